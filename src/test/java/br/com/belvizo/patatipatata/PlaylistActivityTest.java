/*
 * Buys pt.c2.v2 through the billing object from Host.bindBilling, creates empty files for three
 * products at ZUDownloadManager's paths, and opens PlaylistActivity from MainActivity's playlist
 * button. It checks what each language filter lists, then plays the second Portuguese item in
 * VideoActivity and fires the completion listener to move from one video to the next until the
 * activity finishes. The expected lists leave out the downloaded but unbought paid item. pt.c5.v1,
 * which plays from a raw resource, and es.c3.v1 appear without any file.
 */
package br.com.belvizo.patatipatata;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.android.vending.PlayBillingStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    @Test
    public void listsPlayableItemsOfTheChosenLanguageAndPlaysThemInTurn() throws Exception {
        PlayBillingStandIn billing = Host.bindBilling();
        billing.getBuyIntent(3, "br.com.belvizo.patatipatata", "pt.c2.v2", "inapp", "");
        // Completing the buy request leaves pt.c2.v2 owned before MainActivity starts.
        billing.completePurchase("pt.c2.v2");
        // Downloaded: a free item, a paid one nobody bought, the bought one.
        for (String id : new String[] {"pt.c1.v1", "pt.c1.v2", "pt.c2.v2"})
            assertTrue(file(id).createNewFile());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.btPlaylist).performClick();
        PlaylistActivity list = Robolectric.buildActivity(PlaylistActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.nenhum_conteudo_label).getVisibility());
        assertTrue(list.findViewById(R.id.all_lang).isSelected());
        // The all filter, selected at start, mixes Portuguese and Spanish items; pt.c1.v2 is
        // missing despite its file because it was never bought.
        assertEquals(asList("pt.c1.v1", "pt.c5.v1", "es.c3.v1", "pt.c2.v2"), ids(list));
        list.findViewById(R.id.es_lang).performClick();
        // The Spanish filter keeps only the Spanish item.
        assertEquals(asList("es.c3.v1"), ids(list));
        list.findViewById(R.id.pt_lang).performClick();
        // The language buttons work as a single choice: selecting pt clears all.
        assertTrue(list.findViewById(R.id.pt_lang).isSelected() && !list.findViewById(R.id.all_lang).isSelected());
        assertEquals(asList("pt.c1.v1", "pt.c5.v1", "pt.c2.v2"), ids(list));

        ((ListView) list.findViewById(R.id.pl_listview)).performItemClick(null, 1, 1);
        // Position 1 of the Portuguese list is pt.c5.v1, so the video screen opens on that item
        // and plays it from its raw resource.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.vd_video));
        assertEquals("android.resource://br.com.belvizo.patatipatata/" + R.raw.pt_c5_v1, player.getVideoURIString());
        assertEquals("Coleção 5", ((TextView) video.findViewById(R.id.vd_collection)).getText().toString());
        // Firing the completion listener as the end of a video would moves the player to the next
        // playlist item.
        player.getOnCompletionListener().onCompletion(null);
        // The next item after pt.c5.v1 is the bought pt.c2.v2, loaded from its downloaded file's
        // URI, with the title label updated to match.
        assertEquals(Uri.fromFile(file("pt.c2.v2")).toString(), player.getVideoURIString());
        assertEquals("Clipe 2.2", ((TextView) video.findViewById(R.id.vd_title)).getText().toString());
        player.getOnCompletionListener().onCompletion(null);
        // When the last listed item ends, the video screen finishes rather than wrapping around to
        // the first item.
        assertTrue(video.isFinishing());
    }

    /**
     * Resolves a product ID to the path where ZUDownloadManager keeps its video.
     */
    private static File file(String id) {
        return ZUDownloadManager.getInstance().getFile(ZUProductManager.getInstance().getProductWithID(id));
    }

    /**
     * Reads the product IDs from the list adapter in display order.
     */
    private static List<String> ids(PlaylistActivity list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.pl_listview)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            ids.add(((ZUProduct) adapter.getItem(i)).getProductID());
        return ids;
    }
}
