/*
 * Drives the download of the free tile pt.c1.v1 on MainActivity's collection 1 screen. A tap on
 * the thumbnail starts a download, and the test pumps the main looper until ZUDownloadManager
 * reports it finished, then inspects the tile's progress bar, its download marker and the app's
 * files directory. Before each test, setup binds billing and shows collection 1. A test that needs
 * the video server starts it, and stopServer shuts it down afterwards. One test serves real videos
 * and expects a full download followed by playback; the other expects failure both with no server
 * and with a server whose folder is empty.
 */
package br.com.belvizo.balboa.models.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.patatipatata.Host;
import br.com.belvizo.patatipatata.MainActivity;
import br.com.belvizo.patatipatata.ProductView;
import br.com.belvizo.patatipatata.R;
import br.com.belvizo.patatipatata.VideoActivity;
import br.com.belvizo.stubs.VideoServer;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZUDownloadManagerTest {

    /**
     * A fresh empty folder for each test, served as the video root so that every requested file is
     * missing.
     */
    @Rule public TemporaryFolder emptyFolder = new TemporaryFolder();
    private VideoServer server;
    private MainActivity activity;
    private View tile;
    private ZUProduct product;

    @Before
    public void showTheFreeTileOfCollection1() {
        // Billing is bound before MainActivity is built, so the activity's bind request resolves
        // to the billing object.
        Host.bindBilling();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.bt1).performClick();
        // Runs the work the button click queued on the main looper before the tiles are searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        product = ZUProductManager.getInstance().getProductWithID("pt.c1.v1");
        tile = find(activity.findViewById(R.id.view1), product.getName());
        // The download marker shows on a free tile whose video is not on disk yet; every test
        // starts from this state.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void tapDownloadsWithProgressThenPlays() throws Exception {
        server = Host.startVideoServer();
        // 100 is the highest value the progress bar reached during the download, as returned by
        // tapAndAwaitDownload.
        assertEquals(100, tapAndAwaitDownload());
        assertTrue(product.isDownloaded());
        // After a successful download the marker is hidden but keeps its space: INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());

        tile.findViewById(R.id.hm_thumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap finds the file on disk and starts VideoActivity instead of downloading
        // again.
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadLeavesNoFileAndTheMarker() throws Exception {
        // The first attempt runs with no server listening at the download URL's port.
        tapAndAwaitDownload();
        assertFailed();
        // Uses the same port as the configured download URL but serves an empty folder, so the
        // request reaches a server and still fails.
        server = new VideoServer(URI.create(ZUConfigManager.getInstance().getDownloadUrl()).getPort(), emptyFolder.getRoot());
        server.start();
        tapAndAwaitDownload();
        assertFailed();
    }

    private void assertFailed() {
        assertEquals(View.VISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());
        // The files directory must be empty, so a failed download leaves no partial file behind.
        assertEquals(0, activity.getFilesDir().list().length);
        assertFalse(product.isDownloaded());
    }

    // Runs the main looper's posts one by one while the download runs, returning the highest
    // progress the bar showed.
    private int tapAndAwaitDownload() throws InterruptedException {
        tile.findViewById(R.id.hm_thumb).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ProgressBar bar = tile.findViewById(R.id.download_progressbar);
        int progress = 0;
        // Continues while the download is active or the looper still has queued work, so callbacks
        // posted after the worker ends also run. The 1000 rounds cap the total sleep at about ten
        // seconds.
        for (int i = 0; i < 1000 && (ZUDownloadManager.getInstance().isDownloadingProduct(product) || !looper.isIdle()); i++) {
            // Sleeps only when nothing is queued, giving the download thread time to post.
            // Otherwise it runs a single task, so every progress update is observed in turn.
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
            // Keeps the peak rather than the last value, so the result holds what the bar reached
            // even if the bar changes afterwards.
            progress = Math.max(progress, bar.getProgress());
        }
        // Fails if the 1000 rounds ran out while the download was still active.
        assertFalse(ZUDownloadManager.getInstance().isDownloadingProduct(product));
        return progress;
    }

    /**
     * Depth-first search for the ProductView whose title text matches; returns null when no view
     * matches.
     */
    private static View find(View view, String title) {
        if (view instanceof ProductView && ((TextView) view.findViewById(R.id.hm_title)).getText().toString().equals(title)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }
}
