package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;

/**
 * Tile of one product. It registers itself with ZUDownloadManager, which tells the newest tile of
 * a product how its download goes through the hooks below.
 */
public abstract class ZUProductView extends FrameLayout
{
    protected ZUProduct                 product;
    public OnProductClickListener       onProductClickListener;

    public interface OnProductClickListener
    {
        void openShopWithProduct(ZUProduct product);
        void openVideoWithProduct(ZUProduct product);
    }

    public ZUProductView(Context context, ZUProduct product)
    {
        super( context );
        this.product = product;

        // Runs inside the super-constructor chain, before the subclass's own constructor body and
        // field setup. getLayoutResourceId must not rely on subclass fields.
        LayoutInflater.from( context ).inflate( this.getLayoutResourceId(), this, true );

        // Makes this the product's newest tile. Callbacks are posted to the main thread, so when
        // built there they arrive after construction ends.
        ZUDownloadManager.getInstance().setProductView( product, this );
    }

    /**
     * Empty hooks, always called on the main thread. Subclasses override only what they show.
     */
    public void onDownloadStarted()
    {
    }

    public void onDownloadFinished()
    {
    }

    public void onDownloadFailed()
    {
    }

    /**
     * total is -1 when the server sent no length.
     */
    public void onProgress(long progress, long total)
    {
    }

    public void onRestore()
    {
    }

    protected abstract int getLayoutResourceId();
}
