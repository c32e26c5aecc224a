/*
 * Loads the bundles from balboa_promos.json once, on the first getInstance call. Lookups scan the
 * list in file order, so the first matching bundle wins.
 */
package br.com.belvizo.balboa.models.managers;

import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.support.ZUFileHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The language bundles of balboa_promos.json.
 */
public class ZUPromoManager
{
    private List<ZUPromo>       objects;

    // MARK: -
    // MARK: Initializer Methods
    private ZUPromoManager()
    {
        this.load();
    }

    private static class Singleton
    {
        private static final ZUPromoManager INSTANCE = new ZUPromoManager();
    }

    public static ZUPromoManager getInstance()
    {
        return Singleton.INSTANCE;
    }

    private void load()
    {
        objects = new ArrayList<ZUPromo>();

        // If one entry fails, the bundles added before it are kept. An unreadable asset leaves the
        // list empty, and every lookup then returns null.
        try {
            JSONArray promosJSONArray = new JSONArray( ZUFileHelper.loadJSONFromAssets( "balboa_promos.json" ) );

            for(int i = 0; i < promosJSONArray.length(); ++i)
            {
                this.objects.add( new ZUPromo( promosJSONArray.getJSONObject( i ) ) );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // MARK: -
    // MARK: Search Methods
    public ZUPromo promoWithCollection(ZUCollection collection)
    {
        for (ZUPromo promo : this.objects)
        {
            // Compares collection ids as strings; a collection listed in two bundles maps to the
            // earlier one.
            if(promo.getCollections().contains( collection.getCollectionID() ))
            {
                return promo;
            }
        }

        return null;
    }

    public ZUPromo promoWithLanguage(String language)
    {
        for (ZUPromo promo : this.objects)
        {
            // A bundle without a language key has an empty string there, as optString gives, so it
            // matches only an empty argument and never throws.
            if(promo.getLanguage().equals( language ))
            {
                return promo;
            }
        }

        return null;
    }

    public boolean legacyItemsContainsProduct(ZUProduct product, String sku)
    {
        ZUPromo promo = product.getPromo();

        // True only when the product's collection belongs to some bundle and the sku is one of
        // that bundle's legacy ids; a product outside every bundle gives false.
        return promo != null && promo.getLegacyItems().contains( sku );
    }
}
