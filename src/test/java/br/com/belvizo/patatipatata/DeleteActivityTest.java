/*
 * Checks DeleteActivity's list of downloaded videos. One test creates an empty file where
 * ZUDownloadManager keeps pt.c1.v1, opens the screen, checks the row's thumbnail, title and
 * collection, and then taps its bin. The other opens the screen with nothing on disk and expects
 * the no-content label and an empty adapter.
 */
package br.com.belvizo.patatipatata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteActivityTest {

    @Test
    public void binRemovesDownloadedFileAndRow() throws Exception {
        ZUProduct product = ZUProductManager.getInstance().getProductWithID("pt.c1.v1");
        // This is the path the manager uses for the product; an empty file there is enough for the
        // row to appear.
        File file = ZUDownloadManager.getInstance().getFile(product);
        // The parent folder may not exist yet, and createNewFile fails without it.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());

        DeleteActivity activity = Robolectric.setupActivity(DeleteActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.nenhum_conteudo_label).getVisibility());
        ListView list = activity.findViewById(R.id.del_listview);
        // A ListView builds its rows only during layout; populateItems makes the shadow create
        // them so getChildAt returns a row.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.del_thumb)).getDrawable());
        assertEquals("Clipe 1.1", ((TextView) row.findViewById(R.id.del_title)).getText().toString());
        assertEquals("Coleção 1", ((TextView) row.findViewById(R.id.del_collection)).getText().toString());

        // One click removes both the file and the row, with no confirmation step between them.
        row.findViewById(R.id.lixeira).performClick();
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getCount());
        // Once the file is gone, the product no longer reports itself as downloaded.
        assertFalse(product.isDownloaded());
    }

    @Test
    public void nothingDownloadedShowsNoContentLabel() {
        DeleteActivity activity = Robolectric.setupActivity(DeleteActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nenhum_conteudo_label).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.del_listview)).getAdapter().getCount());
    }
}
