/*
 * Plays MemoryGameActivity with the Choreographer paused, so card flips advance only when run()
 * moves the main looper's clock. The board is read from the gameArea rows as ImageViews. Two cards
 * form a pair when their view IDs are equal, and a face-down card shows the same Drawable object
 * card 0 showed at start. The tests cover the preview that shows and then hides the cards,
 * matching and mismatching picks, the win overlay and restart, level changes with plus and minus,
 * and how stopping the activity holds back the flips and the win sound until it returns.
 */
package br.com.belvizo.patatipatata;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import br.com.belvizo.zumemorygame.GameSoundManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameActivityTest {

    private ActivityController<MemoryGameActivity> controller;
    private MemoryGameActivity game;

    @Before
    public void setUp() {
        // frames (the card flips) run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume, so the game is live before
        // any test step.
        controller = Robolectric.buildActivity(MemoryGameActivity.class).setup();
        game = controller.get();
    }

    private List<ImageView> cards() {
        List<ImageView> cards = new ArrayList<>();
        ViewGroup area = game.findViewById(R.id.gameArea);
        // Each child of gameArea is a row, and each row's children are its cards, collected
        // top-left to bottom-right.
        for (int r = 0; r < area.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) area.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) cards.add((ImageView) row.getChildAt(c));
        }
        return cards;
    }

    private void board(int cards, int columns) {
        assertEquals(cards, cards().size());
        // The row count is cards divided by columns: easy is 6/2 = 3 rows, then 12/3 = 4 and 20/4
        // = 5.
        assertEquals(cards / columns, ((ViewGroup) game.findViewById(R.id.gameArea)).getChildCount());
    }

    // in steps, so flips that a timer starts run within the same time
    private static void run(long ms) {
        // For example, run(1500) makes 150 steps of 10 ms. A length that is not a multiple of 10
        // rounds up, so run(1505) idles 151 steps, or 1510 ms.
        for (long t = 0; t < ms; t += 10) ShadowLooper.idleMainLooper(10, MILLISECONDS);
    }

    private static void pick(View a, View b) {
        a.performClick();
        b.performClick();
        // 1500 ms covers flipping both cards and, for an unequal pair, turning them back.
        run(1500);
    }

    @Test
    public void opensAtEasyShowsThenHidesCards() {
        board(6, 2);
        // Card 0 starts face down, so its drawable serves as the back image for the whole test.
        Drawable back = cards().get(0).getDrawable();
        run(1000);
        // Within the first second the preview has turned every card face up.
        for (ImageView card : cards()) assertNotSame(back, card.getDrawable());
        run(3000);
        // By four seconds every card is face down again, all sharing the one back drawable.
        for (ImageView card : cards()) assertSame(back, card.getDrawable());
    }

    @Test
    public void equalCardsStayTurnedUnequalTurnBack() {
        List<ImageView> cards = cards();
        Drawable back = cards.get(0).getDrawable();
        // Waits out the four-second preview so every card is face down before the picks.
        run(4000);
        ImageView a = cards.get(0), same = null, other = null;
        for (ImageView card : cards) {
            // Cards of one pair share a view ID, so an equal ID finds card 0's partner and any
            // other ID gives a non-matching card.
            if (card != a && card.getId() == a.getId()) same = card;
            if (card.getId() != a.getId()) other = card;
        }
        pick(a, other);
        // The unequal pair is turned face down again within the 1500 ms.
        assertSame(back, a.getDrawable());
        assertSame(back, other.getDrawable());
        pick(a, same);
        // Card a, turned back above, can be picked again, and now stays face up together with its
        // partner.
        assertNotSame(back, a.getDrawable());
        assertNotSame(back, same.getDrawable());
    }

    @Test
    public void winShowsPictureAndRestartStartsNewGame() {
        List<ImageView> cards = cards();
        run(4000);
        // Goes through all 15 index pairs of the 6 cards and picks those with equal IDs, which
        // matches all three pairs.
        for (int i = 0; i < 6; i++)
            for (int j = i + 1; j < 6; j++)
                if (cards.get(i).getId() == cards.get(j).getId()) pick(cards.get(i), cards.get(j));
        View over = game.findViewById(R.id.gameOverView);
        assertEquals(View.VISIBLE, over.getVisibility());
        assertNotNull(((ImageView) game.findViewById(R.id.ga_win_img)).getDrawable());

        game.findViewById(R.id.btnRestart).performClick();
        assertEquals(View.VISIBLE, over.getVisibility()); // the interstitial shows first
        // After 100 ms the overlay is gone and a new 6-card board has replaced the old views.
        run(100);
        assertEquals(View.GONE, over.getVisibility());
        board(6, 2);
        // The old board's first card is no longer in the grid, so the board was rebuilt rather
        // than reset in place.
        assertFalse(cards().contains(cards.get(0)));
    }

    @Test
    public void restartOrLeavingDuringThePreviewLeavesNoStrayOrLostFlips() {
        List<ImageView> first = cards();
        Drawable back = first.get(0).getDrawable();
        // Plus is tapped while the first preview is still showing, which replaces the 6-card
        // board.
        game.findViewById(R.id.btnPlus).performClick();
        Drawable newBack = cards().get(0).getDrawable();
        run(1000);
        // The discarded cards keep their back: nothing from the first preview flips them after
        // they have left the board.
        for (ImageView card : first) assertSame(back, card.getDrawable());
        controller.pause().stop(); // while the new cards show
        // Four seconds pass while the activity is stopped, longer than the whole preview.
        run(4000);
        controller.start().resume();
        run(3000);
        // After resuming, the new board's preview still ends with every card face down, so no hide
        // step was lost while the activity was away.
        for (ImageView card : cards()) assertSame(newBack, card.getDrawable());
    }

    @Test
    public void winSoundWaitsWhileTheGameIsAway() {
        // The pool is read by reflection from the GameSoundManager singleton, so its shadow can
        // report which resources were played.
        SoundPool sounds = ReflectionHelpers.getField(GameSoundManager.getInstance(), "soundPool");
        // Clears any plays already recorded, because the singleton's pool may carry them from
        // earlier.
        shadowOf(sounds).clearPlayed();
        List<ImageView> cards = cards();
        run(4000);
        for (int i = 0; i < 6; i++)
            for (int j = i + 1; j < 6; j++)
                if (cards.get(i).getId() == cards.get(j).getId()) {
                    cards.get(i).performClick();
                    cards.get(j).performClick();
                    // 300 ms per pair is enough here because equal cards are never turned back.
                    run(300);
                }
        assertEquals(View.VISIBLE, game.findViewById(R.id.gameOverView).getVisibility());
        controller.pause().stop();
        run(1000);
        // While the game is stopped, the win sound is held back even after a full second.
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.ga_win));
        controller.start().resume();
        run(1000);
        // On resume the held win sound plays.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.ga_win));
    }

    @Test
    public void plusAndMinusChangeLevelCloseLeaves() {
        View plus = game.findViewById(R.id.btnPlus), minus = game.findViewById(R.id.btnMinus);
        // At the easiest level, minus starts out unclickable.
        assertFalse(minus.isClickable());
        plus.performClick();
        board(12, 3);
        plus.performClick();
        board(20, 4);
        // At the top level (20 cards in 4 columns) plus fades to 0.25 alpha and stops responding;
        // minus does the same at 6 cards.
        assertEquals(0.25f, plus.getAlpha(), 0);
        assertFalse(plus.isClickable());
        minus.performClick();
        minus.performClick();
        board(6, 2);
        assertEquals(0.25f, minus.getAlpha(), 0);
        assertFalse(minus.isClickable());
        assertTrue(plus.isClickable());

        game.findViewById(R.id.btnClose).performClick();
        assertTrue(game.isFinishing());
    }
}
