/*
 * A home-screen tile for one product, with thumbnail, title, lock badge, download icon and
 * progress bar. setupInterface sets the starting state from ownership and download status and
 * loads the thumbnail by asset name. It dims the thumbnail while pressed, and on tap it plays the
 * video (locally or by casting), starts a download or opens the shop. The base class's download
 * callbacks then switch clickability, the progress bar and the download icon. A tile built while
 * its download is already running goes straight into the downloading state.
 */
package br.com.belvizo.patatipatata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;
import br.com.belvizo.patatipatata.subscription.ZUSubscriptionManager;

@SuppressLint("ViewConstructor")
public class ProductView extends ZUProductView {
    
    private ImageButton    thumb;
    private ImageView      lock;
    private ImageView      downloading;
    private TextView       title;
    private ProgressBar    progressBar;
    
    /**
     * setupInterface reads the product field, so it must run after the super constructor has taken
     * the product.
     */
    public ProductView(Context context, ZUProduct produt) {
        super(context, produt);
        setupInterface();
    }
    
    private void setupInterface(){
        thumb = (ImageButton) findViewById(R.id.hm_thumb);
        lock = (ImageView) findViewById(R.id.hm_lock);
        title = (TextView) findViewById(R.id.hm_title);
        downloading = (ImageView) findViewById(R.id.hm_downloading);
        progressBar = (ProgressBar) findViewById(R.id.download_progressbar);
    
        // Owned content shows the download icon only when it is neither embedded nor downloaded;
        // content that is not owned shows the lock and hides the icon.
        if(product.isPurchased() || ZUSubscriptionManager.getInstance().isUnlocked(product)){
            if(!product.isEmbedded() && !product.isDownloaded()){
                downloading.setVisibility(View.VISIBLE);
            }
            else
                downloading.setVisibility(View.INVISIBLE);
        }
        else{
            lock.setVisibility(View.VISIBLE);
            downloading.setVisibility(View.INVISIBLE);
        }
    
        // The thumbnail is the drawable named hm_tb_ plus the product's assets value; for example,
        // assets "abc" gives hm_tb_abc.
        int resourceID = getResources().getIdentifier("hm_tb_" + product.getAssets(), "drawable", getContext().getPackageName());
        thumb.setImageResource(resourceID);
    
        thumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        thumb.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        thumb.setAlpha(1.0f);
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        thumb.setAlpha(1.0f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires; the alpha change is only visual feedback.
                return false;
            }
        });
    
        thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (product.isPurchased() || ZUSubscriptionManager.getInstance().isUnlocked(product)) {
                    if(product.isDownloaded()) {
                        // While casting, the playlist is set to this single product and sent to
                        // Chromecast; the context is cast to Activity, so the tile must be created
                        // with an Activity context.
                        if (ZUChromecastManager.isCasting) {
                            ZUPlaylistManager.getInstance().setItems(product);
                            ZUChromecastManager.loadMediaChromecast((Activity) getContext());
                        } else
                            onProductClickListener.openVideoWithProduct(product);
                    }
                    else
                        product.download();
                }
                else
                    onProductClickListener.openShopWithProduct(product);
            }
        });
    
        title.setText(product.getName());
        
        // Restores the downloading state for a tile rebuilt while its download is still in
        // progress.
        if (ZUDownloadManager.getInstance().isDownloadingProduct(product))
        {
            ProductView.this.onDownloadStarted();
        }
    }
    
    @Override
    public void onDownloadStarted() {
        super.onDownloadStarted();
        // The thumbnail stays unclickable during a download, so a tap cannot start a second
        // download or play incomplete content.
        thumb.setClickable(false);
        lock.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        downloading.setVisibility(VISIBLE);
    }
    
    @Override
    public void onDownloadFinished() {
        super.onDownloadFinished();
        thumb.setClickable(true);
        progressBar.setVisibility(INVISIBLE);
        progressBar.setProgress(0);
        downloading.setVisibility(INVISIBLE);
    }
    
    @Override
    public void onDownloadFailed() {
        super.onDownloadFailed();
        thumb.setClickable(true);
        progressBar.setVisibility(INVISIBLE);
        progressBar.setProgress(0);
        // Unlike a finished download, a failure leaves the download icon visible because the
        // content is still not on the device.
        downloading.setVisibility(VISIBLE);
    }
    
    @Override
    public void onProgress(long progress, long total) {
        super.onProgress(progress, total);
        thumb.setAlpha(1f);
        // Computed in double to avoid integer division: 512 of 2048 gives 0.25 × 100 = 25. A total
        // of 0 gives NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE).
        progressBar.setProgress((int) (progress * 1.0 / total * 100.0));
    }
    
    @Override
    public void onRestore () {
        // Unlocks the tile and shows the download icon if content is missing; it does not hide the
        // icon otherwise.
        super.onRestore();
        thumb.setClickable(true);
        lock.setVisibility(INVISIBLE);
        if(!product.isDownloaded()){
            downloading.setVisibility(VISIBLE);
        }
    }
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.product_view;
    }
}
