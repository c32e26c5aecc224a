/*
 * The base screen sets the subclass's layout, then starts binding the billing service. The binder
 * reaches the static mService only later, through the connection callbacks, and onDestroy unbinds
 * only if bindService returned true. Subclasses may wrap getServiceConnection to react once the
 * service connects, as the shop screen does. showInterstitial needs both the product manager's
 * promo rule and an interstitial that a subclass has assigned.
 */
package br.com.belvizo.balboa.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Base screen: sets the layout, binds Play's billing service while the screen lives, keeps the
 * interstitial ad shown to users who own nothing, and holds the dialogs and fragment helpers.
 */
public abstract class ZUActivity extends FragmentActivity
{
    /**
     * Static, so every screen shares one binder. It is null until onServiceConnected runs, goes
     * back to null on disconnect, and is overwritten by whichever screen connects last.
     */
    public static IInAppBillingService      mService;

    /**
     * Never assigned here. canShowAd treats null as no ad, so showInterstitial does nothing until
     * a subclass sets this field.
     */
    protected InterstitialAd                interstitialAdMob;

    private ServiceConnection               mServiceConn;
    /**
     * Holds the result of bindService, so onDestroy unbinds only a connection that was made.
     * Calling unbindService on a connection that was never bound throws.
     */
    private boolean                         mServiceBound;

    protected abstract int getLayoutResourceId();

    // MARK: -
    // MARK: Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // The layout is set before the bind starts, so a subclass's onCreate code after the super
        // call can already find its views.
        setContentView( this.getLayoutResourceId() );

        // Taken through the overridable method so a subclass can wrap the callbacks. The same
        // object must be kept, because unbindService needs it later.
        this.mServiceConn = this.getServiceConnection();

        Intent serviceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
        // Binding with an implicit action needs an explicit package on recent Android versions.
        // Setting it also limits the bind to the Play Store app.
        serviceIntent.setPackage( "com.android.vending" );
        // Binding is asynchronous. mService stays null until onServiceConnected arrives, so
        // nothing can use it directly after onCreate.
        this.mServiceBound = bindService( serviceIntent, this.mServiceConn, Context.BIND_AUTO_CREATE );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(this.mServiceBound)
        {
            unbindService( this.mServiceConn );
            // Reset so that a later pass through onDestroy cannot unbind a second time.
            this.mServiceBound = false;
        }
    }

    /**
     * The default callbacks only publish or clear the shared binder. A wrapper that calls through
     * to them keeps mService current.
     */
    protected ServiceConnection getServiceConnection()
    {
        return new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // asInterface turns the raw binder into the typed billing interface that the
                // billing helpers call.
                mService = IInAppBillingService.Stub.asInterface( service );
            }
        };
    }

    public void enableImmersiveMode(View decorView)
    {
        // With sticky immersive mode the bars hide, reappear on a swipe and hide again. The LAYOUT
        // flags lay out content as if the bars were gone, so it does not jump when they show.
        decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
    }

    // MARK: -
    // MARK: Ads Methods
    protected boolean shouldLoadAd()
    {
        // Ads are only for users who have bought nothing
        return ZUProductManager.getInstance().shouldShowPromo();
    }

    protected boolean canShowAd()
    {
        // Both conditions must hold: the user has bought nothing, and a subclass has put an ad in
        // interstitialAdMob.
        return this.shouldLoadAd() && this.interstitialAdMob != null;
    }

    protected AdRequest getAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    public void loadInterstitial()
    {
    }

    public void showInterstitial()
    {
        if(this.canShowAd())
        {
            this.interstitialAdMob.show( this );
        }
    }

    // MARK: -
    // MARK: Interface Methods
    public void showAlertDialog(String title, String message, boolean cancelable)
    {
        // The OK button has no listener, so a tap on it only dismisses the dialog. The cancelable
        // flag decides whether back or an outside tap can also dismiss it.
        new AlertDialog.Builder( this )
                .setTitle( title )
                .setMessage( message )
                .setCancelable( cancelable )
                .setPositiveButton( android.R.string.ok, null )
                .show();
    }

    public void closeFragments()
    {
        // Pops only the topmost back-stack entry, and the pop runs asynchronously.
        getSupportFragmentManager().popBackStack();
    }

    public void onClickClose(View v)
    {
        finish();
    }
}
