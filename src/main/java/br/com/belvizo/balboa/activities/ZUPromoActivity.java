package br.com.belvizo.balboa.activities;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;

import java.util.ArrayList;

/**
 * Promo screen for the language bundle of the library's current language; a paid item of the
 * bundle gives the single price that the discount is measured against.
 */
public abstract class ZUPromoActivity extends ZUShopActivity
{
    @Override
    protected ZUProduct loadProduct()
    {
        ZUPromo promo = ZUPromoManager.getInstance().promoWithLanguage( ZUConfigManager.getInstance().getCurrentLanguage() );

        for (ZUProduct product : ZUProductManager.getInstance().getObjects())
        {
            // Free items are skipped because they have no price to compare, and the first paid
            // item of the promo wins. If there is no such item, mProduct is null.
            if (!product.isFree() && product.getPromo().getPromoID().equals( promo.getPromoID() ))
            {
                return product;
            }
        }

        return null;
    }

    @Override
    protected ArrayList<String> productsID()
    {
        ArrayList<String> productsIds = new ArrayList<String>();
        // Only the single item and the language bundle are priced here, not the collection.
        productsIds.add( mProduct.getProductID() );
        productsIds.add( mProduct.getPromo().getPromoID() );

        return productsIds;
    }
}
