package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.models.entities.ZUProduct;

/**
 * Base home screen. The app fills in its fragments and shop; this class opens the app's player,
 * options and playlist screens, found by the app's package name, and the parental gate.
 */
public abstract class ZUMainActivity extends ZUActivity
{
    protected boolean           isFirstRun = true;

    protected abstract void openFragment(Fragment fragment, String tag, boolean backstack);

    public abstract void openShop(ZUProduct product);

    public abstract void loadCollection();

    public abstract void openShopOnResume();

    // MARK: -
    // MARK: Navigation Methods
    public void openVideo(ZUProduct product)
    {
        // The playlist is set before starting, because the video screen reads its current item
        // when it opens.
        ZUPlaylistManager.getInstance().setItems( product );
        this.startAppActivity( "VideoActivity" );
    }

    public void onClickOptions(View v)
    {
        this.startAppActivity( "OptionsActivity" );
    }

    public void onClickPlaylist(View v)
    {
        this.startAppActivity( "PlaylistActivity" );
    }

    private void startAppActivity(String name)
    {
        Intent intent = new Intent();
        // The class is named inside the app's package, for example package plus ".VideoActivity";
        // startActivity throws if no such activity is declared.
        intent.setClassName( this, getPackageName() + "." + name );
        startActivity( intent );
    }

    // MARK: -
    // MARK: Parental Control Methods
    public void showParentalControl(ZUParentalControl.ParentalControlListenerSuccess listenerSuccess)
    {
        final ZUParentalControl parentalControl = new ZUParentalControl();
        parentalControl.setParentalControlListenerSuccess( listenerSuccess );
        // Any answer, right or wrong, and a tap outside close the gate
        parentalControl.setParentalControlListenerFail( new ZUParentalControl.ParentalControlListenerFail()
        {
            @Override
            public void onParentalControlFail()
            {
                getFragmentManager().beginTransaction().remove( parentalControl ).commitAllowingStateLoss();
            }
        } );

        // The gate is added over the whole window through the framework fragment manager, not the
        // support one. commitAllowingStateLoss lets it open or close even after state is saved.
        getFragmentManager().beginTransaction().add( android.R.id.content, parentalControl, "parental_control" ).commitAllowingStateLoss();
    }
}
