/*
 * Walks OnBoardActivityOld's three-page ViewPager with the next and previous buttons. It checks
 * that the current page's marker dot has the active colour and every other dot the inactive one.
 * It also checks that the start button on the last page opens VideoActivity with the playlist's
 * current item set to pt.c5.v1.
 */
package br.com.belvizo.patatipatata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnBoardActivityOldTest {

    @Test
    public void threePagesWithMarkersAndStartPlaysOnboardingVideo() {
        OnBoardActivityOld activity = Robolectric.setupActivity(OnBoardActivityOld.class);
        ViewPager pager = activity.findViewById(R.id.ob_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertActiveMarker(activity, 0);

        activity.findViewById(R.id.on_next).performClick();
        activity.findViewById(R.id.on_next).performClick();
        // Runs the looper before reading the pager and markers, so anything the page change queued
        // has taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertActiveMarker(activity, 2);
        activity.findViewById(R.id.on_prev).performClick();
        // No idle is needed after the previous button; the page index has already changed.
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.on_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // btStart is looked up inside the pager, where the last page's view holds it.
        pager.findViewById(R.id.btStart).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("pt.c5.v1", ZUPlaylistManager.getInstance().getCurrentItem().getProductID());
    }

    private void assertActiveMarker(OnBoardActivityOld activity, int page) {
        LinearLayout markers = activity.findViewById(R.id.ob_page_markers);
        assertEquals(3, markers.getChildCount());
        for (int i = 0; i < 3; i++) {
            GradientDrawable ball = (GradientDrawable) ((ImageView) markers.getChildAt(i)).getDrawable();
            // Each marker's drawable is a GradientDrawable whose fill colour is compared: the
            // current page's dot has one colour and each of the other dots the second.
            assertEquals(i == page ? 0xFFE65100 : 0xFFCCCCCC, ball.getColor().getDefaultColor());
        }
    }
}
