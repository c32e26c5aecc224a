/*
 * The product is loaded before the base onCreate starts the bind. When the service connects, the
 * wrapped connection asks for details of the subclass's SKU list, and readResponseList sorts each
 * reply by its productId into the single, collection or language-bundle price and revenue. The
 * subclass is told when loading ends, but only while the screen is still open. Each purchase sends
 * a fresh random payload, and the billing result is checked against that payload and revenue; the
 * screen closes on success.
 */
package br.com.belvizo.balboa.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUBilling;
import br.com.belvizo.balboa.support.ZURandomString;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop screen for one product: loads the prices of the single item, its collection and its
 * language bundle once billing connects, and buys each of them.
 */
public abstract class ZUShopActivity extends ZUActivity
{
    /**
     * Set before super.onCreate, so it is ready when the billing callbacks and the click listeners
     * use it.
     */
    protected ZUProduct mProduct;

    protected String priceSingle;
    protected String priceBundle;
    protected String priceLanguageBundle;

    /**
     * Each stays null until details arrive for its SKU. discount returns 0 while the single
     * revenue or the bundle revenue it needs is still null.
     */
    protected ZURevenue revenueSingle;
    protected ZURevenue revenueBundle;
    protected ZURevenue revenueLanguageBundle;

    /**
     * The payload and revenue of the purchase in progress, kept so onActivityResult can match the
     * result. A newer buy overwrites them.
     */
    private String mPayload;
    private ZURevenue mRevenue;

    // MARK: -
    // MARK: Subclass Methods
    protected abstract ArrayList<String> productsID();

    protected abstract void didFinishLoadingProducts();

    protected ZUProduct loadProduct()
    {
        // By default reads the Parcelable extra "product"; the result is null if the intent does
        // not carry it.
        return getIntent().getParcelableExtra( "product" );
    }

    // MARK: -
    // MARK: Initializer Methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate, which starts the bind, so mProduct is set before any later
        // callback reads it.
        mProduct = loadProduct();
        super.onCreate( savedInstanceState );
    }

    @Override
    protected ServiceConnection getServiceConnection()
    {
        // The base callbacks are kept and called first, so the shared mService is set before
        // loadProducts runs.
        final ServiceConnection connection = super.getServiceConnection();

        return new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                connection.onServiceConnected( name, service );
                // Details load on every connect, including a reconnect after the service dropped.
                loadProducts();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                connection.onServiceDisconnected( name );
            }
        };
    }

    private void loadProducts()
    {
        // The task queries the subclass's SKU list. read receives the detail replies, and loaded
        // is called afterwards.
        new ZUBilling.LoadDetailsTask( getPackageName(), productsID() )
        {
            @Override
            protected void read(ArrayList<String> details) throws JSONException
            {
                readResponseList( details );
            }

            @Override
            protected void loaded()
            {
                // The screen may have closed while the request ran; in that case the subclass's
                // update is skipped.
                if (!isFinishing())
                {
                    didFinishLoadingProducts();
                }
            }
        }.execute();
    }

    private void readResponseList(ArrayList<String> responseList) throws JSONException
    {
        for (String response : responseList)
        {
            // Each entry is one SKU's JSON details. A missing field throws JSONException out of
            // read.
            JSONObject object = new JSONObject( response );
            String sku = object.getString( "productId" );
            String price = object.getString( "price" );
            // price_amount_micros is the price times one million, for example 2990000 for 2.99,
            // and getInt reads it as an int.
            ZURevenue revenue = new ZURevenue( object.getInt( "price_amount_micros" ), object.getString( "price_currency_code" ) );

            // A SKU that matches none of the three ids is ignored. A later reply for the same SKU
            // overwrites the earlier values.
            if (sku.equals( mProduct.getProductID() ))
            {
                priceSingle = price;
                revenueSingle = revenue;
            }
            else if (sku.equals( mProduct.getCollection().getCollectionID() ))
            {
                priceBundle = price;
                revenueBundle = revenue;
            }
            else if (sku.equals( mProduct.getPromo().getPromoID() ))
            {
                priceLanguageBundle = price;
                revenueLanguageBundle = revenue;
            }
        }
    }

    // MARK: -
    // MARK: Discount Methods
    protected int discountForCollection()
    {
        // The number that the single price is multiplied by, counted for this product's collection
        // with false passed as the method's free-products flag.
        int paidProducts = ZUProductManager.getInstance().totalProductsWithFreeProducts( mProduct.getCollection().getCollectionID(), false );
        return discount( revenueBundle, paidProducts );
    }

    protected int discountForLanguageBundle()
    {
        int paidProducts = ZUProductManager.getInstance().totalProductsWithFreeProducts( mProduct.getPromo().getCollections(), false );
        return discount( revenueLanguageBundle, paidProducts );
    }

    // Whole percent saved by the bundle against buying its paid items singly
    private int discount(ZURevenue bundle, int paidProducts)
    {
        // Returns 0 when a price is missing, when the single price is zero or below, or when there
        // are no items. This also keeps the division below away from zero.
        if (bundle == null || revenueSingle == null || revenueSingle.getPrice() <= 0 || paidProducts <= 0)
        {
            return 0;
        }

        double singly = revenueSingle.getPrice() * paidProducts;
        // The result is floored and never negative. Example: a single price of 2990000 micros and
        // 5 items give singly = 14950000; a bundle of 9990000 gives 4960000 * 100 / 14950000 =
        // 33.17, so 33. The 1e-9 keeps a result that should be whole, such as 50, from dropping to
        // 49 through double rounding.
        return Math.max( 0, (int) Math.floor( (singly - bundle.getPrice()) * 100 / singly + 1e-9 ) );
    }

    // MARK: -
    // MARK: Purchase Methods
    protected View.OnClickListener singleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each listener reads the revenue field at click time, so the purchase uses whatever
            // value the details have filled in by then.
            buyProduct( mProduct.getProductID(), revenueSingle );
        }
    };

    protected View.OnClickListener collectionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            buyProduct( mProduct.getCollection().getCollectionID(), revenueBundle );
        }
    };

    protected View.OnClickListener languageBundleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            buyProduct( mProduct.getPromo().getPromoID(), revenueLanguageBundle );
        }
    };

    protected void buyProduct(String sku, ZURevenue revenue)
    {
        try
        {
            // A new 36-character payload for each attempt. It is sent with the purchase and
            // compared again in activatePurchase.
            mPayload = new ZURandomString( 36 ).nextString();
            mRevenue = revenue;

            // When the helper returns null, no purchase flow is started.
            IntentSender buyIntent = ZUBilling.buyIntent( getPackageName(), sku, mPayload );

            if (buyIntent != null)
            {
                // The empty Intent and the zero flags are the fill-in values that
                // startIntentSenderForResult needs. The result comes back to onActivityResult
                // under REQUEST_CODE_BUY.
                startIntentSenderForResult( buyIntent, ZUBilling.REQUEST_CODE_BUY, new Intent(), 0, 0, 0 );
            }
        }
        catch (Exception e)
        {
            // Any failure, including a sender that can no longer be started, is only logged.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Only a purchase carrying the payload this screen sent is accepted
        if (ZUBilling.activatePurchase( requestCode, resultCode, data, mPayload, mRevenue, getClass().getSimpleName() ))
        {
            // The screen closes only when the billing helper accepts the result. A cancel or a
            // mismatch keeps it open.
            finish();
        }
    }
}
