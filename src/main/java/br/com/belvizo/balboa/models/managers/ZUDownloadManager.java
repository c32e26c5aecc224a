/*
 * Tracks one tile per product id and the set of ids being fetched, both synchronized because the
 * download thread and the main thread share them. download claims the id, tells the tile on the
 * main thread, then runs fetch on a new thread, which streams the file and posts progress. The
 * outcome is posted back to the main thread, where the id is released and the tile is told of
 * success or failure. Each posted callback looks up the tile only when it runs, so a tile
 * registered mid-download still receives the later events.
 */
package br.com.belvizo.balboa.models.managers;

import android.os.Handler;
import android.os.Looper;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ui.ZUProductView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads the videos of products into the app's files folder, from the address of the config
 * asset, on a background thread; the product's newest tile hears of it on the main thread.
 */
public class ZUDownloadManager
{
    /**
     * One entry per product id; setProductView replaces any earlier tile, so only the newest one
     * is notified.
     */
    private final Map<String, ZUProductView>    productViews = Collections.synchronizedMap( new HashMap<String, ZUProductView>() );
    private final Set<String>                   downloadingProducts = Collections.synchronizedSet( new HashSet<String>() );
    private final Handler                       handler = new Handler( Looper.getMainLooper() );

    private ZUDownloadManager()
    {
    }

    private static class Singleton
    {
        private static final ZUDownloadManager INSTANCE = new ZUDownloadManager();
    }

    public static ZUDownloadManager getInstance()
    {
        return Singleton.INSTANCE;
    }

    public void setProductView(ZUProduct product, ZUProductView view)
    {
        this.productViews.put( product.productID, view );
    }

    public File getFile(ZUProduct product)
    {
        // Shared by the download target and the downloaded check: the assets name plus .mp4 inside
        // the files folder, for example assets clip01 gives files/clip01.mp4.
        return new File( ZUApplication.getContext().getFilesDir(), product.getAssets() + ".mp4" );
    }

    public boolean deleteFile(ZUProduct product)
    {
        return this.getFile( product ).delete();
    }

    public boolean isDownloadingProduct(ZUProduct product)
    {
        return this.downloadingProducts.contains( product.productID );
    }

    public void restore(final ZUProduct product)
    {
        // Only forwards a restore to the tile on the main thread; no download or file work happens
        // here.
        this.handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                ZUProductView view = productViews.get( product.productID );

                if(view != null)
                {
                    view.onRestore();
                }
            }
        } );
    }

    public void download(final ZUProduct product)
    {
        // A product is fetched once at a time; its tile is already showing the running download.
        if(!this.downloadingProducts.add( product.productID ))
        {
            return;
        }

        // Posted before the thread starts, so this start callback is queued ahead of every
        // progress post that fetch makes.
        this.handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                ZUProductView view = productViews.get( product.productID );

                if(view != null)
                {
                    view.onDownloadStarted();
                }
            }
        } );

        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the new thread because fetch blocks on the network and the disk.
                final boolean success = fetch( product );

                handler.post( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The id is released on the main thread only after fetch returns, so any
                        // download call during the whole fetch is ignored. Releasing it before the
                        // callbacks lets a call made from onDownloadFailed start a new attempt.
                        downloadingProducts.remove( product.productID );
                        ZUProductView view = productViews.get( product.productID );

                        // With no tile registered the outcome is dropped; on success the file
                        // stays in place anyway.
                        if(view != null && success)
                        {
                            view.onDownloadFinished();
                        }
                        else if(view != null)
                        {
                            view.onDownloadFailed();
                        }
                    }
                } );
            }
        } ).start();
    }

    // Writes into a temporary file, renamed to the product's file only when complete, so a failed
    // download leaves no file behind.
    private boolean fetch(final ZUProduct product)
    {
        File file = this.getFile( product );
        File temporary = new File( file.getPath() + ".part" );
        HttpURLConnection connection = null;
        boolean success = false;

        try
        {
            URL url = new URL( ZUConfigManager.getInstance().getDownloadUrl() + product.getAssets() + ".mp4" );
            connection = (HttpURLConnection) url.openConnection();

            // Any status other than 200 becomes an IOException, so the catch and finally treat it
            // like a network error.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException( "HTTP " + connection.getResponseCode() + " for " + url );
            }

            // This is -1 when the server sends no length, and onProgress receives that value
            // unchanged as the total.
            final long total = connection.getContentLengthLong();

            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream( temporary ))
            {
                byte[] buffer = new byte[8192];
                long bytes = 0;
                int count;

                while((count = input.read( buffer )) != -1)
                {
                    output.write( buffer, 0, count );
                    bytes += count;

                    // Copied into a final local so the posted Runnable sees a fixed value. There
                    // is one post per read, so a 10 MB body read in full 8 KB chunks queues 1,280
                    // main-thread posts.
                    final long progress = bytes;
                    this.handler.post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ZUProductView view = productViews.get( product.productID );

                            if(view != null)
                            {
                                view.onProgress( progress, total );
                            }
                        }
                    } );
                }
            }

            // Reached only after the copy finished and both streams closed. renameTo can still
            // return false, and that counts as a failed download.
            success = temporary.renameTo( file );
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(connection != null)
            {
                connection.disconnect();
            }

            // Removes the .part file on every failure path, including a failed rename; after a
            // successful rename nothing exists under that name.
            if(!success)
            {
                temporary.delete();
            }
        }

        return success;
    }
}
