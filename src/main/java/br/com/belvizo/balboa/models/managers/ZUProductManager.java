/*
 * Loads the in-app catalogue of collections and their products once, from a bundled JSON asset,
 * when the lazily created singleton is built, and answers queries over those two lists sorted by
 * order. Purchase state is kept as boolean flags keyed by product ID in SharedPreferences named
 * after the package. activateProductWithID sets these flags and downloads or restores matching
 * products, and restorePurchases feeds it every SKU the billing service reports as owned. The
 * filter methods build a new list on each call, while getObjects and getCollections return the
 * internal lists themselves.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.patatipatata.subscription.ZUSubscriptionManager;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZUProductManager
{
    /**
     * Sorted by getOrder after load; each product holds a reference to its collection.
     */
    private List<ZUProduct>         objects;
    private List<ZUCollection>      collections;
    private SharedPreferences       sharedPreferences;

    public interface OnRestorePurchasesListener
    {
        void onSuccess();
        void onFail();
    }

    // MARK: -
    // MARK: Initializer Methods
    private ZUProductManager()
    {
        // Preferences are opened before the catalogue is loaded, so both are ready when the
        // constructor returns.
        this.checkPurchasedProductsDatabase();
        this.load();
    }

    public List<ZUCollection> getCollections()
    {
        return this.collections;
    }

    public List<ZUProduct> getObjects()
    {
        return this.objects;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and class initialisation
     * runs once, so every caller receives the same manager.
     */
    private static class Singleton
    {
        private static final ZUProductManager INSTANCE = new ZUProductManager();
    }

    public static ZUProductManager getInstance()
    {
        return Singleton.INSTANCE;
    }

    private void load()
    {
        // If parsing throws partway, the lists keep the items added before the exception and are
        // still sorted below.
        objects = new ArrayList<ZUProduct>();
        collections = new ArrayList<ZUCollection>();

        try {
            // The asset is a top-level array of collection objects, each with an "id" and an
            // "items" array of product objects.
            JSONArray collectionsJSONArray = new JSONArray( ZUFileHelper.loadJSONFromAssets( "balboa_inapps.json" ) );

            for(int i = 0; i < collectionsJSONArray.length(); ++i)
            {
                JSONObject collectionJSONObject = collectionsJSONArray.getJSONObject( i );
                String collectionID = collectionJSONObject.getString( "id" );

                ZUCollection collection = new ZUCollection( collectionID, collectionJSONObject );

                JSONArray productsJSONArray = collectionJSONObject.getJSONArray( "items" );

                for(int j = 0; j < productsJSONArray.length(); ++j)
                {
                    JSONObject productJSONObject = productsJSONArray.getJSONObject( j );
                    String productID = productJSONObject.getString( "id" );
                    ZUProduct product = new ZUProduct( collection, productID, productJSONObject );
                    this.objects.add( product );
                }

                // A collection is appended only after all its products have been parsed.
                this.collections.add( collection );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Ascending by getOrder; for orders 3 and 1 the comparator returns 2, so the product with
        // order 1 comes first. Collections.sort is stable, so equal orders keep their file order.
        Collections.sort(objects, new Comparator<ZUProduct>()
        {
            @Override
            public int compare(final ZUProduct object1, final ZUProduct object2)
            {
                return object1.getOrder() - object2.getOrder();
            }
        });

        Collections.sort(collections, new Comparator<ZUCollection>()
        {
            @Override
            public int compare(final ZUCollection object1, final ZUCollection object2)
            {
                return object1.getOrder() - object2.getOrder();
            }
        });
    }

    private void checkPurchasedProductsDatabase()
    {
        final String name = ZUApplication.getContext().getPackageName();
        // Mode 0 is MODE_PRIVATE; the file name is the package name.
        this.sharedPreferences = ZUApplication.getContext().getSharedPreferences( name, 0 );
    }

    private void addPurchasedProductWithID(String productID)
    {
        // commit writes synchronously; keys are product IDs and are only ever set to true here.
        this.sharedPreferences.edit().putBoolean( productID, true ).commit();
    }

    /**
     * Sums the per-collection counts over every loaded collection; with withFreeProducts false, a
     * collection of 5 products of which 2 are free contributes 3.
     */
    public int totalProductsWithFreeProducts(boolean withFreeProducts)
    {
        int total = 0;

        for(ZUCollection collection : this.collections)
        {
            total += this.totalProductsWithFreeProducts( collection.getCollectionID(), withFreeProducts );
        }

        return total;
    }

    public int totalProductsWithFreeProducts(String collectionID, boolean withFreeProducts)
    {
        int total = 0;

        for(ZUProduct object : this.objects)
        {
            // Free products are counted only when withFreeProducts is true.
            if(object.getCollection().getCollectionID().equals( collectionID ) && (withFreeProducts || !object.isFree()))
            {
                ++total;
            }
        }

        return total;
    }

    /**
     * A collection ID listed twice is counted twice.
     */
    public int totalProductsWithFreeProducts(List<String> collectionsIDs, boolean withFreeProducts)
    {
        int total = 0;

        for(String collectionID : collectionsIDs)
        {
            total += this.totalProductsWithFreeProducts( collectionID, withFreeProducts );
        }

        return total;
    }

    public ArrayList<ZUProduct> downloadedProducts()
    {
        ArrayList<ZUProduct> offlineProducts = new ArrayList<>();

        for (ZUProduct product : this.objects)
        {
            // Embedded products are left out even when downloaded.
            if(product.isDownloaded() && !product.isEmbedded())
            {
                offlineProducts.add( product );
            }
        }

        return offlineProducts;
    }

    public ArrayList<ZUProduct> downloadedProducts(String group)
    {
        ArrayList<ZUProduct> offlineProducts = new ArrayList<>();

        for (ZUProduct product : this.objects)
        {
            if(product.isDownloaded() && !product.isEmbedded() && product.getCollection().getGroup().equals(group))
            {
                offlineProducts.add( product );
            }
        }

        return offlineProducts;
    }

    public ArrayList<ZUProduct> playableProducts()
    {
        ArrayList<ZUProduct> offlineProducts = new ArrayList<>();

        for (ZUProduct product : this.objects)
        {
            // Unlike downloadedProducts, embedded products are not excluded.
            if(product.isDownloaded())
            {
                offlineProducts.add( product );
            }
        }

        return offlineProducts;
    }

    public ArrayList<ZUProduct> playableProducts(String group)
    {
        ArrayList<ZUProduct> offlineProducts = new ArrayList<>();

        for (ZUProduct product : this.objects)
        {
            if(product.isDownloaded() && product.getCollection().getGroup().equals( group ))
            {
                offlineProducts.add( product );
            }
        }

        return offlineProducts;
    }

    public ArrayList<ZUProduct> playableProductsWithLanguage(String language)
    {
        ArrayList<ZUProduct> offlineProducts = new ArrayList<>();

        for (ZUProduct product : this.objects)
        {
            // Matches on the product's collection language, not on a product field.
            if(product.isDownloaded() && product.getCollection().getLanguage().equals( language ))
            {
                offlineProducts.add( product );
            }
        }

        return offlineProducts;
    }

    public ArrayList<ZUCollection> collectionsWithLanguage(String language)
    {
        ArrayList<ZUCollection> collectionsWithLanguage = new ArrayList<>();

        for (ZUCollection collection : this.collections)
        {
            if(collection.getLanguage().equals( language ))
            {
                collectionsWithLanguage.add( collection );
            }
        }

        return collectionsWithLanguage;
    }

    public ArrayList<ZUCollection> collectionsWithLanguage(String language, String group)
    {
        ArrayList<ZUCollection> collectionsWithLanguage = new ArrayList<>();

        for (ZUCollection collection : this.collections)
        {
            if(collection.getLanguage().equals( language ) && collection.getGroup().equals( group ))
            {
                collectionsWithLanguage.add( collection );
            }
        }

        return collectionsWithLanguage;
    }

    public ArrayList<ZUProduct> playableProductsWithCollection(ZUCollection collection)
    {
        ArrayList<ZUProduct> offlineProducts = new ArrayList<>();
        // Reuses productsWithCollection, so the result keeps the sorted catalogue order.
        List<ZUProduct> downloadables = this.productsWithCollection( collection );

        for (ZUProduct product : downloadables)
        {
            if(product.isDownloaded())
            {
                offlineProducts.add( product );
            }
        }

        return offlineProducts;
    }

    public List<ZUProduct> productsWithCollection(ZUCollection collection)
    {
        return this.productsWithCollection( collection.getCollectionID() );
    }

    public List<ZUProduct> productsWithCollection(String collectionID)
    {
        List<ZUProduct> products = new ArrayList<>();

        for (ZUProduct product : this.objects)
        {
            if(product.collection.getCollectionID().equals( collectionID ))
            {
                products.add( product );
            }
        }

        return products;
    }

    /**
     * Returns the first product with the given ID, or null if none matches.
     */
    public ZUProduct getProductWithID(String productID)
    {
        ZUProduct ret = null;
        List<ZUProduct> products = ZUProductManager.getInstance().getObjects();

        for (ZUProduct product : products)
        {
            if(product.getProductID().equals( productID ))
            {
                ret = product;
                break;
            }
        }

        return ret;
    }

    public void activateProductWithID(String productID, boolean download)
    {
        for (ZUProduct product : this.objects)
        {
            boolean hasProduct;

            // An ID counts as a match when it equals the product's own ID, its collection ID, its
            // promo ID, or a legacy item recognised by ZUPromoManager. A collection or promo ID
            // can therefore activate many products in one call.
            hasProduct = product.productID.equals( productID );
            hasProduct = hasProduct || product.collection.getCollectionID().equals( productID );
            hasProduct = hasProduct || product.getPromo().getPromoID().equals( productID );
            hasProduct = hasProduct || ZUPromoManager.getInstance().legacyItemsContainsProduct( product, productID );

            if(hasProduct)
            {
                // Stores the flag under the matched product's own ID, not under the ID passed in.
                this.addPurchasedProductWithID( product.productID );

                // Downloads only when the product is missing and download was requested; in every
                // other case restore is called.
                if(!product.isDownloaded() && download)
                {
                    product.download();
                }
                else
                {
                    product.restore();
                }
            }
        }
    }

    public boolean checkPurchaseWithProductID(String productID)
    {
        // Returns false for any ID never activated.
        return this.sharedPreferences.getBoolean( productID, false );
    }

    /**
     * True only when no product is flagged as purchased and none is unlocked by the subscription
     * manager; the scan stops at the first such product.
     */
    public boolean shouldShowPromo()
    {
        boolean shouldShowPromo = true;

        List<ZUProduct> products = getObjects();

        for (ZUProduct product : products)
        {
            if(checkPurchaseWithProductID( product.productID ))
            {
                shouldShowPromo = false;
                break;
            }
            else if (ZUSubscriptionManager.getInstance().isUnlocked( product ))
            {
                shouldShowPromo = false;
                break;
            }
        }

        return shouldShowPromo;
    }

    public void restorePurchases(IInAppBillingService mService, final OnRestorePurchasesListener listener)
    {
        try
        {
            // API version 3, item type "inapp" and a null continuation token, which requests the
            // first page of owned items.
            Bundle ownedItems = mService.getPurchases( 3, ZUApplication.getContext().getPackageName(), "inapp", null );

            int response = ownedItems.getInt( "RESPONSE_CODE" );

            // Any non-zero response code reports failure without activating anything.
            if (response == 0)
            {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList( "INAPP_PURCHASE_ITEM_LIST" );

                for (int i = 0; i < purchaseDataList.size(); ++i)
                {
                    String sku = purchaseDataList.get( i );
                    // With download false, the check in activateProductWithID always takes the
                    // restore branch for each match.
                    this.activateProductWithID( sku, false );
                }

                // Reported only after every returned SKU has been processed.
                listener.onSuccess();
            }
            else
            {
                listener.onFail();
            }

        }
        catch (RemoteException e)
        {
            // Raised when the call to the billing service fails, which is also reported as
            // failure.
            listener.onFail();
            e.printStackTrace();
        }
    }
}
