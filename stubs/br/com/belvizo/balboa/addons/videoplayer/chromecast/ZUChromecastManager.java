/*
 * Stand-in for the Cast device: the Google Cast SDK is not served and no cast device is here.
 * isCasting stays false, so tiles keep their casting branch switched off; loadMediaChromecast hands
 * the playlist's current product to nothing but a log line.
 */
package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import android.app.Activity;
import android.util.Log;

import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;

public class ZUChromecastManager
{
    public static boolean isCasting = false;

    public static void loadMediaChromecast(Activity activity)
    {
        Log.d( "ZUChromecastManager", "No cast device: " + ZUPlaylistManager.getInstance().getCurrentItem().getProductID() );
    }
}
