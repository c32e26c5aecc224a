package br.com.belvizo.balboa.fragments;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.support.ZUBilling;
import br.com.belvizo.balboa.support.ZURandomString;

import java.util.ArrayList;

/**
 * Fragment that sells in-app items through the billing service: loads the details of its SKUs,
 * buys one of them and unlocks it when the billing answers it as bought with the same payload.
 */
public abstract class ZUPurchaseFragment extends Fragment
{
    protected ZUProduct mProduct;
    private String mPayload;
    private ZURevenue mRevenue;

    // MARK: -
    // MARK: Subclass Methods
    protected abstract ArrayList<String> productsID();

    protected abstract void readResponseList(ArrayList<String> responseList);

    protected abstract void didFinishLoadingProducts();

    protected abstract String fragmentName();

    // MARK: -
    // MARK: Initializer Methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // Details load from onCreate, while the activity is attached but before the view exists.
        new ZUBilling.LoadDetailsTask( getActivity().getPackageName(), productsID() )
        {
            @Override
            protected void read(ArrayList<String> details)
            {
                readResponseList( details );
            }

            @Override
            protected void loaded()
            {
                // The load finishes later; a fragment that is no longer added skips the update.
                if (isAdded())
                {
                    didFinishLoadingProducts();
                }
            }
        }.execute();
    }

    // MARK: -
    // MARK: Purchase Methods
    protected void buyProduct(String sku, ZURevenue revenue)
    {
        try
        {
            // Each buy gets a new payload, and only the latest one is kept for the match.
            mPayload = new ZURandomString( 36 ).nextString();
            mRevenue = revenue;

            IntentSender buyIntent = ZUBilling.buyIntent( getActivity().getPackageName(), sku, mPayload );

            if (buyIntent != null)
            {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startIntentSenderForResult( buyIntent, ZUBilling.REQUEST_CODE_BUY, new Intent(), 0, 0, 0, null );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The host reloads and closes fragments only when it is a ZUMainActivity; any other host
     * leaves the fragment open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a purchase carrying the payload this fragment sent is accepted
        if (ZUBilling.activatePurchase( requestCode, resultCode, data, mPayload, mRevenue, fragmentName() ) && getActivity() instanceof ZUMainActivity)
        {
            ((ZUMainActivity) getActivity()).loadCollection();
            ((ZUMainActivity) getActivity()).closeFragments();
        }
    }
}
