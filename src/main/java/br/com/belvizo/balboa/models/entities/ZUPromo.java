package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A language bundle of balboa_promos.json: all collections of one language, sold as one item,
 * plus the ids of older items that unlocked the same products.
 */
public class ZUPromo
{
    private String          promoID;
    private String          language;
    private List<String>    collections;
    private List<String>    legacyItems;

    // MARK: -
    // MARK: Initializer Methods
    public ZUPromo(JSONObject jsonObject)
    {
        // opt readers never throw, so a promo missing a key still loads.
        this.promoID = jsonObject.optString( "id" );
        this.language = jsonObject.optString( "language" );
        this.collections = stringList( jsonObject.optJSONArray( "collections" ) );
        this.legacyItems = stringList( jsonObject.optJSONArray( "legacy_items" ) );
    }

    /**
     * A missing "collections" or "legacy_items" key gives an empty list. Entries that are not
     * strings come back as their text.
     */
    private static List<String> stringList(JSONArray jsonArray)
    {
        List<String> list = new ArrayList<>();

        for(int i = 0; jsonArray != null && i < jsonArray.length(); ++i)
        {
            list.add( jsonArray.optString( i ) );
        }

        return list;
    }

    // MARK: -
    // MARK: Getter Methods
    public String getPromoID()
    {
        return this.promoID;
    }

    public String getLanguage()
    {
        return this.language;
    }

    /**
     * This is the promo's own list, not a copy. Changing it changes what
     * ZUPromoManager.promoWithCollection matches.
     */
    public List<String> getCollections()
    {
        return this.collections;
    }

    public List<String> getLegacyItems()
    {
        return this.legacyItems;
    }

    public int getTotalProducts()
    {
        // Free products come with the app, so the bundle counts only the paid ones
        return ZUProductManager.getInstance().totalProductsWithFreeProducts( this.collections, false );
    }
}
