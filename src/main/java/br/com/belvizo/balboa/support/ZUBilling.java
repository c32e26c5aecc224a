package br.com.belvizo.balboa.support;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app billing calls that the purchase fragments and the shop screens share: the details of
 * in-app items, their buy intent, and the check and activation of a purchase result.
 */
public class ZUBilling
{
    public static final String      ITEM_TYPE_INAPP = "inapp";
    /**
     * activatePurchase rejects any result whose request code differs, so the buy intent has to be
     * started with this code.
     */
    public static final int         REQUEST_CODE_BUY = 1001;

    // Loads the details of in-app items off the main thread and hands their DETAILS_LIST to
    // read() there, then calls loaded() on the main thread once billing has answered them
    public abstract static class LoadDetailsTask extends AsyncTask<Void, Void, Boolean>
    {
        private final String                packageName;
        private final ArrayList<String>     skuList;

        public LoadDetailsTask(String packageName, ArrayList<String> skuList)
        {
            this.packageName = packageName;
            this.skuList = skuList;
        }

        /**
         * Runs on the background thread, so it must not touch views. A JSONException here makes
         * the task end as unanswered.
         */
        protected abstract void read(ArrayList<String> details) throws JSONException;

        protected abstract void loaded();

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Bundle query = new Bundle();
            query.putStringArrayList( "ITEM_ID_LIST", this.skuList );

            try
            {
                // In-app billing API version 3. Any exception below ends in false.
                Bundle skuDetails = ZUActivity.mService.getSkuDetails( 3, this.packageName, ITEM_TYPE_INAPP, query );

                if(skuDetails.getInt( "RESPONSE_CODE" ) == 0)
                {
                    // Response code 0 is billing's OK.
                    this.read( skuDetails.getStringArrayList( "DETAILS_LIST" ) );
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
        protected void onPostExecute(Boolean answered)
        {
            // Nothing is called when billing refused or failed, so callers get no failure
            // callback.
            if(answered)
            {
                this.loaded();
            }
        }
    }

    // The buy intent of an in-app item carrying the developer payload, or null when billing refuses
    public static IntentSender buyIntent(String packageName, String sku, String payload) throws RemoteException
    {
        // The payload comes back inside the purchase data, and activatePurchase compares it. The
        // caller must keep the same string until the result arrives.
        Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent( 3, packageName, sku, ITEM_TYPE_INAPP, payload );

        if(buyIntentBundle.getInt( "RESPONSE_CODE" ) != 0)
        {
            return null;
        }

        PendingIntent pendingIntent = buyIntentBundle.getParcelable( "BUY_INTENT" );
        return pendingIntent.getIntentSender();
    }

    // Unlocks what a buy result holds when billing answers it as bought with the payload that was
    // sent, and logs it; false for any other result
    public static boolean activatePurchase(int requestCode, int resultCode, Intent data, String payload, ZURevenue revenue, String screenName)
    {
        // A null payload means this caller started no purchase, so nothing can match.
        if(requestCode != REQUEST_CODE_BUY || resultCode != Activity.RESULT_OK || data == null || data.getIntExtra( "RESPONSE_CODE", 0 ) != 0 || payload == null)
        {
            return false;
        }

        try
        {
            JSONObject purchaseData = new JSONObject( data.getStringExtra( "INAPP_PURCHASE_DATA" ) );

            // A different payload means the result is not of the buy this caller started.
            // purchaseState 0 is purchased; the other states unlock nothing.
            if(!payload.equals( purchaseData.getString( "developerPayload" ) ) || purchaseData.getInt( "purchaseState" ) != 0)
            {
                return false;
            }

            // Unlocks before logging, so logging runs only for an activated product. A null
            // revenue skips only the revenue log.
            ZUProductManager.getInstance().activateProductWithID( purchaseData.getString( "productId" ), true );
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }

        if(revenue != null)
        {
            ZUAnalytics.logRevenue( revenue );
        }
        ZUAnalytics.logPurchaseScreen( screenName );

        return true;
    }
}
