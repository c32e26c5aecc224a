package br.com.belvizo.balboa.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment that sells in-app items through the billing service: loads the details of its SKUs,
 * buys one of them and unlocks it when the billing answers it as bought with the same payload.
 */
public abstract class ZUPurchaseFragment extends Fragment
{
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final int REQUEST_CODE_BUY = 1001;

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
        new LoadProductsTask( getActivity().getPackageName(), productsID() ).execute();
    }

    private class LoadProductsTask extends AsyncTask<Void, Void, Boolean>
    {
        private final String packageName;
        private final ArrayList<String> skuList;

        LoadProductsTask(String packageName, ArrayList<String> skuList)
        {
            this.packageName = packageName;
            this.skuList = skuList;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Bundle query = new Bundle();
            query.putStringArrayList( "ITEM_ID_LIST", skuList );

            try
            {
                Bundle skuDetails = ZUActivity.mService.getSkuDetails( 3, packageName, ITEM_TYPE_INAPP, query );

                if (skuDetails.getInt( "RESPONSE_CODE" ) == 0)
                {
                    readResponseList( skuDetails.getStringArrayList( "DETAILS_LIST" ) );
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean loaded)
        {
            if (loaded && isAdded())
            {
                didFinishLoadingProducts();
            }
        }
    }

    // MARK: -
    // MARK: Purchase Methods
    protected void buyProduct(String sku, ZURevenue revenue)
    {
        try
        {
            mPayload = new ZURandomString( 36 ).nextString();
            mRevenue = revenue;

            Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent( 3, getActivity().getPackageName(), sku, ITEM_TYPE_INAPP, mPayload );

            if (buyIntentBundle.getInt( "RESPONSE_CODE" ) == 0)
            {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable( "BUY_INTENT" );
                startIntentSenderForResult( pendingIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0, null );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE_BUY || resultCode != Activity.RESULT_OK || data == null || data.getIntExtra( "RESPONSE_CODE", 0 ) != 0)
        {
            return;
        }

        try
        {
            JSONObject purchaseData = new JSONObject( data.getStringExtra( "INAPP_PURCHASE_DATA" ) );
            String sku = purchaseData.getString( "productId" );

            // Only a purchase carrying the payload this fragment sent is accepted
            if (mPayload == null || !mPayload.equals( purchaseData.getString( "developerPayload" ) ) || purchaseData.getInt( "purchaseState" ) != 0)
            {
                return;
            }

            ZUProductManager.getInstance().activateProductWithID( sku, true );
            if (mRevenue != null)
            {
                ZUAnalytics.logRevenue( mRevenue );
            }
            ZUAnalytics.logPurchaseScreen( fragmentName() );

            if (getActivity() instanceof ZUMainActivity)
            {
                ((ZUMainActivity) getActivity()).loadCollection();
                ((ZUMainActivity) getActivity()).closeFragments();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
