/*
 * play reads the shared playlist's current item, fills the title, collection name and image, picks
 * the source and starts the view. The completion listener is the only place that calls next, so
 * the playlist moves one item forward for each finished video. Downloaded items are played from
 * the file that the download manager returns for the product.
 */
package br.com.belvizo.balboa.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;

/**
 * Plays the playlist's current item and then the following ones; closes after the last.
 */
public abstract class ZUVideoActivity extends ZUActivity
{
    private VideoView videoView;

    public abstract int getImageResouce(ZUProduct product);

    public abstract String getCollectionName(ZUProduct product);

    @Override
    protected int getLayoutResourceId()
    {
        // The layout comes from the library, so subclasses supply only the image and the
        // collection name for each product.
        return R.layout.balboa_activity_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        videoView = (VideoView) findViewById( R.id.vd_video );
        videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                // At the end, next returns false without moving the index, so the screen finishes
                // after the last video.
                if(ZUPlaylistManager.getInstance().next())
                {
                    play();
                }
                else
                {
                    finish();
                }
            }
        } );

        // The playlist must be set before this screen starts, because getCurrentItem throws on an
        // empty list.
        play();
    }

    private void play()
    {
        ZUProduct product = ZUPlaylistManager.getInstance().getCurrentItem();

        ((TextView) findViewById( R.id.vd_title )).setText( product.getName() );
        ((TextView) findViewById( R.id.vd_collection )).setText( getCollectionName( product ) );
        ((ImageView) findViewById( R.id.vd_image )).setImageResource( getImageResouce( product ) );

        // Bundled videos live in res/raw under the product's assets name; the others were downloaded.
        if(product.isEmbedded())
        {
            // getIdentifier returns 0 when no raw resource has that name.
            int rawID = getResources().getIdentifier( product.getAssets(), "raw", getPackageName() );
            videoView.setVideoURI( Uri.parse( "android.resource://" + getPackageName() + "/" + rawID ) );
        }
        else
        {
            videoView.setVideoURI( Uri.fromFile( ZUDownloadManager.getInstance().getFile( product ) ) );
        }

        // The same VideoView is reused for each item; setVideoURI replaces its source before each
        // start.
        videoView.start();
    }
}
