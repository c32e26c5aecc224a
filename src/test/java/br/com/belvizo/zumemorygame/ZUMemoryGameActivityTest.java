/*
 * Checks ZUMemoryGameActivity's level tables for portrait, landscape and tablet landscape, which
 * the resource qualifiers select. It also checks that MemoryGame lays out a last row that is
 * shorter than the others.
 */
package br.com.belvizo.zumemorygame;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.belvizo.patatipatata.MemoryGameActivity;

@RunWith(RobolectricTestRunner.class)
public class ZUMemoryGameActivityTest {

    // {cards, columns} of each level, first to last
    private static void levels(int[][] levels) {
        ZUMemoryGameActivity game = Robolectric.setupActivity(MemoryGameActivity.class);
        for (int i = 0; i < levels.length; i++) {
            // Each later level is reached by one step forward. checkIsLastLevel(false) is true
            // only on the first level, and checkIsLastLevel(true) only on the last.
            if (i > 0) game.chooseNextAvailableLevel(true);
            assertEquals(levels[i][0], game.getNumCards());
            assertEquals(levels[i][1], game.getNumColumns());
            assertEquals(i == 0, game.checkIsLastLevel(false));
            assertEquals(i == levels.length - 1, game.checkIsLastLevel(true));
        }
        // A step forward from the last level stays on it. As many steps back as there are levels
        // end on the first level.
        game.chooseNextAvailableLevel(true);
        assertEquals(levels[levels.length - 1][0], game.getNumCards());
        for (int i = 0; i < levels.length; i++) game.chooseNextAvailableLevel(false);
        assertEquals(levels[0][0], game.getNumCards());
        assertTrue(game.checkIsLastLevel(false));
    }

    @Test
    public void cardsOfAShortLastRowAreShownToo() {
        ZUMemoryGameActivity game = Robolectric.setupActivity(MemoryGameActivity.class);
        LinearLayout area = new LinearLayout(game);
        new MemoryGame(game, area).start(4, game.cardsBackDrawable, game.cardsDrawable, 10);
        assertEquals(3, area.getChildCount());
        // With 4 per row, 10 cards give rows of 4, 4 and 2, so the third row holds two children.
        assertEquals(2, ((ViewGroup) area.getChildAt(2)).getChildCount());
    }

    @Test
    public void portraitRunsEasyNormalHard() {
        levels(new int[][] {{6, 2}, {12, 3}, {20, 4}});
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeRunsVeryEasyToVeryHard() {
        levels(new int[][] {{4, 2}, {6, 3}, {12, 4}, {20, 5}, {24, 6}});
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLandscapeHardHas18CardsIn6Columns() {
        levels(new int[][] {{4, 2}, {6, 3}, {12, 4}, {18, 6}, {24, 6}});
    }
}
