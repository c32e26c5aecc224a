/*
 * Checks that tapping the first tile of MainActivity's first row starts VideoActivity on that
 * clip. The intent MainActivity started is replayed into a new VideoActivity, whose title and
 * VideoView URI must name clip 5.1 from the app's raw resources.
 */
package br.com.belvizo.patatipatata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void ownedPlayableTileOpensThePlayerOnItsItem() {
        Host.bindBilling();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // Portuguese starts on collection 5, whose first tile is the free embedded clip.
        ViewGroup row = main.findViewById(R.id.products_linha1);
        row.getChildAt(0).findViewById(R.id.hm_thumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records started activities without launching them, so VideoActivity is built
        // here from the recorded intent.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Clipe 5.1", ((TextView) video.findViewById(R.id.vd_title)).getText().toString());
        assertEquals("android.resource://br.com.belvizo.patatipatata/" + R.raw.pt_c5_v1,
                shadowOf((VideoView) video.findViewById(R.id.vd_video)).getVideoURIString());
    }
}
