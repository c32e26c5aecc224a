/*
 * Keeps one collection's fields read from a JSON object, with the id supplied by the caller rather
 * than read from the JSON. Missing keys become empty strings or 0 through optString and optInt.
 * The product count is never stored: it is asked of the ZUProductManager singleton on each call,
 * by collection id.
 */
package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.json.JSONObject;

/**
 * One collection of balboa_inapps.json: its products are the ZUProducts that point to it.
 */
public class ZUCollection
{
    private String          collectionID;
    private String          name;
    private int             order;
    private String          language;
    private String          group;

    // MARK: -
    // MARK: Initializer Methods
    public ZUCollection(String collectionID, JSONObject jsonObject)
    {
        this.collectionID = collectionID;
        this.name = jsonObject.optString( "name" );
        this.order = jsonObject.optInt( "order" );
        this.language = jsonObject.optString( "language" );
        this.group = jsonObject.optString( "group" );
    }

    // MARK: -
    // MARK: Getter Methods
    public String getCollectionID()
    {
        return this.collectionID;
    }

    public String getName()
    {
        return this.name;
    }

    public int getOrder()
    {
        return this.order;
    }

    public String getLanguage()
    {
        return this.language;
    }

    public String getGroup()
    {
        return this.group;
    }

    /**
     * Computed live by ZUProductManager from this collection's id, so it follows the manager's
     * current catalogue; the flag is passed on unchanged.
     */
    public int getTotalProducts(boolean withFreeProducts)
    {
        return ZUProductManager.getInstance().totalProductsWithFreeProducts( this.collectionID, withFreeProducts );
    }
}
