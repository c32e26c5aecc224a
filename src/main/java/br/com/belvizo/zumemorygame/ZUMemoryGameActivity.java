/*
 * Base activity for a memory card game: it picks a difficulty level, derives the grid's columns
 * and card count from that level, the screen orientation and a tablet flag, loads card images by
 * resource name, and builds a fresh MemoryGame for each round. The protected listener methods
 * forward to overridable hooks that play sounds. The plus and minus buttons step through an
 * orientation-dependent level list and start a new game. A finished game shows the game-over view,
 * plays a delayed win sound and restarts itself after getFinishDelay(). onStop cancels pending
 * callbacks and onStart posts them again, so delayed actions survive the screen being hidden.
 */
package br.com.belvizo.zumemorygame;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;

public abstract class ZUMemoryGameActivity extends ZUActivity {

    /**
     * These are final fields with constant initializers, which makes them constant variables, so
     * the switches below can use them as case labels.
     */
    public final int MemoryCardLevelVeryEasy = 0;
    public final int MemoryCardLevelEasy = 1;
    public final int MemoryCardLevelNormal = 2;
    public final int MemoryCardLevelHard = 3;
    public final int MemoryCardLevelVeryHard = 4;

    /**
     * These timings are copied into each new MemoryGame in startNewGame, so a subclass must change
     * them before a game starts for the change to apply.
     */
    protected int timeBeforeHideCard = 350;
    protected int timeBeforeHideAllCards = 2500;
    protected int timeBeforeShowAllCards = 500;

    protected int timeHide1 = 100;
    protected int timeHide2 = 150;
    protected int timeShow1 = 100;
    protected int timeShow2 = 150;

    protected View viewRestart;

    protected Drawable cardsBackDrawable;
    protected ArrayList<Drawable> cardsDrawable = new ArrayList<>();

    protected View btnPlus;
    protected View btnMinus;

    /**
     * Zero means both "very easy" and "not chosen yet". startNewGame replaces it with the first
     * available level, which is Easy (1) in portrait and VeryEasy (0) in landscape.
     */
    private int currentLevel = 0;

    protected MemoryGame memoryGame;

    // the delayed win sound and auto-restart of a finished game, each cleared once it has run
    protected Runnable winSound, autoRestart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSoundManager.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();

        // What onStop cancelled is posted again, with its whole delay.
        if (memoryGame != null) {
            memoryGame.resumeHandlerCallbacks();
            // viewRestart is set here, because memoryGame is only created by startNewGame after
            // getLayoutViews has run.
            if (winSound != null) viewRestart.postDelayed(winSound, 600);
            if (autoRestart != null) viewRestart.postDelayed(autoRestart, getFinishDelay());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (memoryGame != null) {
            memoryGame.cancelHandlerCallbacks();
            viewRestart.removeCallbacks(winSound);
            viewRestart.removeCallbacks(autoRestart);
        }
    }

    protected void startNewGame() {
        getLayoutViews();
        loadCardDrawables();
        loadCardsBackDrawable();

        // On the first game the minus button is dimmed and disabled, because the level is set to
        // the lowest one available.
        if (currentLevel == 0) {
            btnMinus.setAlpha(0.25f);
            btnMinus.setClickable(false);
            currentLevel = getAvailableLevels().get(0);
        }

        LinearLayout linearLayout = (LinearLayout) findViewById(getGameLinearLayoutId());
        linearLayout.setAlpha(0.0f);
        linearLayout.animate()
                .alpha(1.0f)
                .setDuration(1000);

        // The old game's pending callbacks are cancelled before it is replaced, so none of them
        // runs against the rebuilt layout.
        if (memoryGame != null) {
            memoryGame.cancelHandlerCallbacks();
        }

        memoryGame = new MemoryGame(this, linearLayout);

        memoryGame.timeBeforeHideCard = this.timeBeforeHideCard;
        memoryGame.timeBeforeHideAllCards = this.timeBeforeHideAllCards;
        memoryGame.timeBeforeShowAllCards = this.timeBeforeShowAllCards;

        memoryGame.timeHide1 = this.timeHide1;
        memoryGame.timeHide2 = this.timeHide2;
        memoryGame.timeShow1 = this.timeShow1;
        memoryGame.timeShow2 = this.timeShow2;

        memoryGame.start(getNumColumns(), cardsBackDrawable, cardsDrawable, getNumCards());
    }

    public void getLayoutViews() {
        // The views are looked up by resource name in the app's own package, so each subclass
        // layout must define these ids. A missing name gives id 0, and findViewById then finds no
        // view.
        viewRestart = findViewById(getResources().getIdentifier("gameOverView", "id", getPackageName()));
        btnPlus = findViewById(getResources().getIdentifier("btnPlus","id", getPackageName()));
        btnMinus = findViewById(getResources().getIdentifier("btnMinus","id", getPackageName()));
    }

    abstract public int getGameLinearLayoutId();

    public void loadCardDrawables() {
        ArrayList<Drawable> drawables = new ArrayList<>();

        // This loads ga_card_1 through ga_card_N, where N is getNumberOfCards() (12 by default).
        // The list is filled first and then copied into the same cardsDrawable instance.
        for (int i = 1; i <= getNumberOfCards(); i++) {
            int id = getResources().getIdentifier("ga_card_"+ i,  "drawable", getPackageName());
            drawables.add(getResources().getDrawable(id));
        }
        cardsDrawable.clear();
        cardsDrawable.addAll(drawables);
    }

    public void loadCardsBackDrawable() {
        int id = getResources().getIdentifier("ga_cardback",  "drawable", getPackageName());
        cardsBackDrawable = getResources().getDrawable(id);
    }

    /**
     * Hard in landscape gives 5 columns on a phone with 20 cards (4 rows) and 6 columns on a
     * tablet with 18 cards (3 rows). Hard in portrait gives 4 columns with 20 cards (5 rows).
     */
    public int getNumColumns() {

        switch (currentLevel) {
            case MemoryCardLevelVeryEasy:
                return 2;
            case MemoryCardLevelEasy:

                if (getTableOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    return 2;
                }

                return 3;
            case MemoryCardLevelNormal:

                if (getTableOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    return 3;
                }

                return 4;
            case MemoryCardLevelHard:

                if (getTableOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    return 4;
                }
                return (!getResources().getBoolean(R.bool.is_tablet)) ? 5 : 6;
            case MemoryCardLevelVeryHard:
                return 6;
            default:
                return 2;

        }
    }

    /**
     * Each count here must suit the column count for the same level and orientation. For example,
     * VeryHard gives 24 cards across 6 columns, which makes 4 rows.
     */
    public int getNumCards() {
        switch (currentLevel) {
            case MemoryCardLevelVeryEasy:
                return 4;
            case MemoryCardLevelEasy:
                return 6;
            case MemoryCardLevelNormal:
                return 12;
            case MemoryCardLevelHard:
                return (getTableOrientation() == Configuration.ORIENTATION_PORTRAIT) ? 20 : ((getResources().getBoolean(R.bool.is_tablet)) ? 18 : 20);
            case MemoryCardLevelVeryHard:
                return 24;
            default:
                return 2;
        }
    }

    public int getNumberOfCards() {
        return 12;
    }

    /**
     * Any orientation other than portrait, including undefined, is treated as landscape.
     */
    public int getTableOrientation() {
        return (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The list is in ascending order and is rebuilt on every call. chooseNextAvailableLevel and
     * checkIsLastLevel depend on that order.
     */
    public ArrayList<Integer> getAvailableLevels() {
        ArrayList<Integer> levels = new ArrayList<>();

        if (getTableOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            levels.add(MemoryCardLevelEasy);
            levels.add(MemoryCardLevelNormal);
            levels.add(MemoryCardLevelHard);
        } else {
            levels.add(MemoryCardLevelVeryEasy);
            levels.add(MemoryCardLevelEasy);
            levels.add(MemoryCardLevelNormal);
            levels.add(MemoryCardLevelHard);
            levels.add(MemoryCardLevelVeryHard);
        }

        return levels;
    }

    public void onCardsMatch() {
        GameSoundManager.getInstance().playAnswerRight();
    }

    public void onCardsDontMatch() {
        GameSoundManager.getInstance().playAnswerWrong();
    }

    public void onCardShow() {
        GameSoundManager.getInstance().playFlipCard();
    }

    public void onCardHide() {
        GameSoundManager.getInstance().playFlipCard();
    }

    /**
     * These protected entry points only forward to the public hooks, so a subclass can change the
     * sounds without touching the listeners.
     */
    protected void onGameFinishListener() {
        onGameFinish();
    }

    protected void onCardsMatchListener() {
        onCardsMatch();
    }

    protected void onCardsDontMatchListener() {
        onCardsDontMatch();
    }

    protected void onCardShowListener() {
        onCardShow();
    }

    protected void onCardHideListener() {
        onCardHide();
    }

    public void onClickMinus(View view) {

        // A selected button is ignored, and the level does not change.
        if (view.isSelected()) {
            return;
        }

        btnPlus.setAlpha(1.0f);
        btnPlus.setClickable(true);

        chooseNextAvailableLevel(false);

        if (checkIsLastLevel(false)) {
            view.setAlpha(0.25f);
            view.setClickable(false);
        }

        startNewGame();
    }

    public void onClickPlus(View view) {

        if (view.isSelected()) {
            return;
        }

        // The promo takes the place of a level change. From VeryEasy (0), 0+1 is below Normal and
        // the level advances. From Easy (1), 1+1 reaches Normal, so the promo opens while
        // shouldShowPromo() is true.
        if (((currentLevel + 1 >= MemoryCardLevelNormal) && ZUProductManager.getInstance().shouldShowPromo())) {
            this.onPromoFragment();

            return;
        }

        btnMinus.setClickable(true);
        btnMinus.setAlpha(1.0f);

        chooseNextAvailableLevel(true);

        if (checkIsLastLevel(true)) {
            view.setAlpha(0.25f);
            view.setClickable(false);
        }

        startNewGame();
    }

    /**
     * Hiding the view makes a pending autoRestart skip its restart, because that runnable checks
     * for visibility first.
     */
    public void onClickRestart(View view) {
        startNewGame();
        viewRestart.setVisibility(View.GONE);
    }

    public int getFinishDelay() {
        return 4000;
    }

    public void onGameFinish() {

        viewRestart.setVisibility(View.VISIBLE);

        postWinSound();


        // The runnable clears its own field so onStart will not post it again. It restarts only if
        // the game-over view is still visible, so an earlier manual restart is not repeated.
        viewRestart.postDelayed(autoRestart = new Runnable() {
            @Override
            public void run() {
                autoRestart = null;
                if (viewRestart.getVisibility() == View.VISIBLE) {
                    onClickRestart(viewRestart);
                }
            }
        }, getFinishDelay());

    }

    // The win sound plays 600 ms after the game-over view appears, or after the screen is back.
    protected void postWinSound() {
        viewRestart.postDelayed(winSound = new Runnable() {
            @Override
            public void run() {
                winSound = null;
                GameSoundManager.getInstance().playWin();
            }
        }, 600);
    }

    /**
     * Going forward takes the first available level above the current one and leaves the level
     * unchanged at the top. Going back moves to the level before the current one. In portrait,
     * Normal (2) at index 1 becomes Easy. If the current level is not in the list, such as
     * VeryEasy after a rotation to portrait, the level stays as it is.
     */
    protected void chooseNextAvailableLevel(boolean forward) {
        if (forward) {
            for (int level : getAvailableLevels()) {
                if (level > currentLevel) {
                    currentLevel = level;
                    break;
                }
            }
        } else {
            for (int level : getAvailableLevels()) {
                if (level == currentLevel) {
                    if (getAvailableLevels().indexOf(level) != 0) {
                        currentLevel = getAvailableLevels().get(getAvailableLevels().indexOf(level) - 1);
                    }
                    break;
                }
            }
        }
    }

    protected boolean checkIsLastLevel(boolean forward) {
        if (forward) {
            // true when the last available level is not above the current one
            boolean isLast = false;
            for (int level : getAvailableLevels()) {
                // After the loop, isLast holds only the result for the last element. In landscape
                // with the level at VeryHard (4), that gives 4 <= 4, which is true.
                isLast = level <= currentLevel;
            }
            return isLast;
        }

        // A level that is not in the list gives indexOf -1, and the result is false.
        return (getAvailableLevels().indexOf(currentLevel) == 0);
    }

    public abstract void openPromoFragment(Fragment fragment, String tag, boolean addToBackStack);

    public void onPromoFragment() {
        Log.i("promo", "openPromoCalled");

        if (!ZUProductManager.getInstance().shouldShowPromo()) {
            return;
        }

        try {

            // The fragment class is loaded by name from the app's package. Any failure, such as a
            // missing class or constructor, is silently ignored.
            Class<?> promoFragmentClazz = Class.forName(ZUApplication.getContext().getPackageName() + ".fragments.PromoFragment");

            // The "promo" tag check stops a second copy being stacked when the fragment is already
            // shown.
            if (getSupportFragmentManager().findFragmentByTag("promo") == null) {
                Fragment promoFragment = (Fragment) promoFragmentClazz.getConstructor().newInstance();
                openPromoFragment(promoFragment, "promo", true);
            }

        } catch (Exception ignored) {

        }
    }
}
