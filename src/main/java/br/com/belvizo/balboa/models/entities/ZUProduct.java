/*
 * Wraps one catalogue entry read from JSON and works out most of its state through the managers
 * instead of storing it. Purchase status comes from ZUProductManager, the download from
 * ZUDownloadManager's file, and the bundle from ZUPromoManager. download and restore hand the
 * product to ZUDownloadManager, which reports back to the product's tile. Only the id is
 * parcelled, so unparcelling needs ZUProductManager to still hold a product with that id.
 */
package br.com.belvizo.balboa.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.models.managers.ZUPromoManager;

import org.json.JSONObject;

/**
 * One video of the catalogue. It travels in a Parcel as its id alone, and comes back as the
 * catalogue's own instance.
 */
public class ZUProduct implements Parcelable
{
    /**
     * Public because ZUDownloadManager reads it directly as the key of its tile map and its set of
     * running downloads.
     */
    public String           productID;
    public ZUCollection     collection;

    private String          name;
    private String          assets;
    private int             order;
    private boolean         free;
    private boolean         embedded;

    // MARK: -
    // MARK: Initializer Methods
    public ZUProduct(ZUCollection collection, String productID, JSONObject jsonObject)
    {
        this.collection = collection;
        this.productID = productID;
        this.name = jsonObject.optString( "name" );
        this.assets = jsonObject.optString( "assets" );
        this.order = jsonObject.optInt( "order" );
        this.free = jsonObject.optBoolean( "free" );
        this.embedded = jsonObject.optBoolean( "embedded" );
    }

    // MARK: -
    // MARK: Getter Methods
    public String getProductID()
    {
        return this.productID;
    }

    public String getName()
    {
        return this.name;
    }

    public String getAssets()
    {
        return this.assets;
    }

    public int getOrder()
    {
        return this.order;
    }

    public ZUCollection getCollection()
    {
        return this.collection;
    }

    public ZUPromo getPromo()
    {
        return ZUPromoManager.getInstance().promoWithCollection( this.collection );
    }

    public boolean isFree()
    {
        return this.free;
    }

    /**
     * A free product counts as purchased without asking the manager; the short-circuit skips the
     * lookup for it.
     */
    public boolean isPurchased()
    {
        return this.free || ZUProductManager.getInstance().checkPurchaseWithProductID( this.productID );
    }

    public boolean isEmbedded()
    {
        return this.embedded;
    }

    /**
     * An embedded product counts as downloaded without touching disk. For any other product this
     * checks the file that fetch creates only by renaming a complete download, so a partial .part
     * file never counts.
     */
    public boolean isDownloaded()
    {
        return this.isEmbedded() || ZUDownloadManager.getInstance().getFile( this ).exists();
    }

    // MARK: -
    // MARK: Download Methods
    public void download()
    {
        ZUDownloadManager.getInstance().download( this );
    }

    public void restore()
    {
        ZUDownloadManager.getInstance().restore( this );
    }

    // MARK: -
    // MARK: Parcelable Methods
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString( this.productID );
    }

    public static final Parcelable.Creator<ZUProduct> CREATOR = new Parcelable.Creator<ZUProduct>()
    {
        @Override
        public ZUProduct createFromParcel(Parcel source)
        {
            // Reads back the single string that writeToParcel wrote and looks it up, so the result
            // is the manager's own object rather than a rebuilt copy.
            return ZUProductManager.getInstance().getProductWithID( source.readString() );
        }

        @Override
        public ZUProduct[] newArray(int size)
        {
            return new ZUProduct[size];
        }
    };
}
