/*
 * Exercises MainActivity's home screen with billing bound. It covers the collection and tiles
 * shown at start, the number and language buttons that switch collections, the locked tile that
 * opens the shop fragment, the Voa Voa page, and the buttons that start other screens. Every click
 * goes through click(), which runs two seconds of main-looper time so the screen has settled
 * before tiles() reads it. tiles() flattens the shown collection into "title:locked" pairs, so a
 * whole screen can be compared as one string.
 */
package br.com.belvizo.patatipatata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void start() {
        Host.bindBilling();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the start-up posts run before any test reads the screen.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    // "name:locked" per tile of the collection shown
    private String tiles(View view) {
        // A ProductView ends the recursion. For example, a tile titled Clipe 5.1 with its lock
        // hidden yields "Clipe 5.1:false ".
        if (view instanceof ProductView) {
            return ((TextView) view.findViewById(R.id.hm_title)).getText() + ":"
                    + (view.findViewById(R.id.hm_lock).getVisibility() == View.VISIBLE) + " ";
        }
        String text = "";
        // A view that is not a group ends the loop at once and adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += tiles(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private String tiles() {
        // trim drops the trailing space left by the last tile.
        return tiles(main.findViewById(R.id.view1)).trim();
    }

    @Test
    public void startsOnPortugueseCollection5() {
        // Only the first clip of the collection is free; the others show a lock.
        assertEquals("Clipe 5.1:false Clipe 5.2:true Clipe 5.3:true", tiles());
        assertTrue(main.findViewById(R.id.bt5).isSelected());
    }

    @Test
    public void numberButtonsSwitchCollections() {
        int[] buttons = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5};
        for (int n = 1; n <= 5; n++) {
            click(buttons[n - 1]);
            // Only the first two tiles are checked, so the test does not depend on how many tiles
            // each collection holds.
            assertTrue(tiles().startsWith("Clipe " + n + ".1:false Clipe " + n + ".2:true"));
            assertTrue(main.findViewById(buttons[n - 1]).isSelected());
        }
    }

    @Test
    public void languageButtonSwitchesToSpanishAndBack() {
        click(R.id.changeLangBt);
        // In Spanish, buttons 4 and 5 disappear and the screen moves to Spanish collection 3.
        assertEquals(View.GONE, main.findViewById(R.id.bt4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bt5).getVisibility());
        assertEquals("Clip 3.1:false Clip 3.2:true Clip 3.3:true", tiles());

        click(R.id.changeLangBt);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt5).getVisibility());
        // Switching back restores Portuguese collection 5, the starting collection.
        assertTrue(tiles().startsWith("Clipe 5.1"));
    }

    /**
     * At start every tile except Clipe 5.1 is locked, so the second tile of the first row opens
     * the fragment tagged "shop".
     */
    @Test
    public void lockedTileOpensShop() {
        ((ViewGroup) main.findViewById(R.id.products_linha1)).getChildAt(1).findViewById(R.id.hm_thumb).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("shop"));
    }

    @Test
    public void voaVoaButtonOpensItsPage() {
        click(R.id.btVoaVoa);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("voavoa"));

        click(R.id.voavoaStore);
        assertEquals("market://details?id=br.com.belvizo.patatipatata.voavoa", shadowOf(main).getNextStartedActivity().getDataString());

        click(R.id.voavoaClose);
        // Closing removes the fragment, so its tag no longer resolves.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("voavoa"));
    }

    @Test
    public void buttonsStartTheirScreens() {
        int[] buttons = {R.id.btGame, R.id.btOptions, R.id.btPlaylist};
        Class<?>[] screens = {MemoryGameActivity.class, OptionsActivity.class, PlaylistActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            // getNextStartedActivity takes each intent off the queue, so each round sees only the
            // screen started by its own button.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
