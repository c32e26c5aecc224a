/*
 * Runs one round of a card-matching game inside a given LinearLayout. start deals shuffled pairs
 * into rows, then after a delay shows every card, hides them again and lets the player turn two at
 * a time. Taps go through onClickCard, which turns a card with a two-stage rotation. The second
 * card's rotation ends in verifyMatch, which either locks the pair or turns both back after a
 * pause. canTap, firstCardTapped, lastTap and the two card fields carry the turn across these
 * callbacks, and each step reports to the activity's listener methods. Delayed steps go through
 * Handlers so the activity can stop and later repost them.
 */
package br.com.belvizo.zumemorygame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

class MemoryGame {

    private ZUMemoryGameActivity memoryGameActivity;
    private LinearLayout activityLayout;
    private Drawable cardBackDrawable;
    private int numColumns, totalCards;
    private ArrayList<Card> cards;
    private ArrayList<Drawable> cardImages;
    private Card firstCard, secondCard;
    private boolean canTap;
    private boolean firstCardTapped;
    private int cardsMatched;
    /**
     * Position in the dealt list of the card last accepted this turn, or -1 when none. A repeat
     * tap on that position is ignored, so one card cannot form both halves of a pair.
     */
    private int lastTap;

    /**
     * Delays and rotation-half durations in milliseconds. None is assigned in this class; one left
     * unassigned stays 0, so its step runs without waiting.
     */
    int timeShow1, timeShow2, timeHide1, timeHide2, timeBeforeShowAllCards, timeBeforeHideAllCards, timeBeforeHideCard;

    /**
     * Static, so every MemoryGame instance shares them; one game's useHandler clears whatever
     * another left pending here.
     */
    private static Handler mHandler = null;
    private static Runnable mRunnable = null;
    private static int mDelayTime;
    // the preview of start(), kept until it runs so that it can be cancelled and posted again
    private final Handler previewHandler = new Handler();
    private Runnable preview;

    /**
     * previewHandler is created with the no-argument Handler, which binds to the constructing
     * thread's Looper, so a MemoryGame must be built on a thread that has one.
     */
    public MemoryGame(ZUMemoryGameActivity memoryGameActivity, LinearLayout activityLayout) {
        this.memoryGameActivity = memoryGameActivity;
        this.activityLayout = activityLayout;
    }

    void start(int numColumns, Drawable cardBackDrawable, ArrayList<Drawable> cardImages, int totalCards) {
        this.numColumns = numColumns;
        this.cardBackDrawable = cardBackDrawable;
        this.cardImages = cardImages;
        this.totalCards = totalCards;
        this.activityLayout.removeAllViews();
        this.lastTap = -1;
        this.firstCardTapped = false;
        // Taps stay off through the preview; hideAllCards turns them back on when the last card
        // finishes turning.
        this.canTap = false;
        this.cardsMatched = 0;
        mRunnable = null; // an earlier game's stopped action is not resumed for this one
        setupView();

        previewHandler.postDelayed(preview = new Runnable() {
            public void run() {
                preview = null;
                canTap = false;
                showAllCards();
            }
        }, timeBeforeShowAllCards);
    }
    /**
     * Deals totalCards/2 pairs from a shuffled copy of cardImages, so the caller's list keeps its
     * order; it needs at least that many images. An odd totalCards deals one card fewer: 7 gives 3
     * pairs and 6 cards.
     */
    private void setupView(){
        cards = new ArrayList<>();
        ArrayList<Drawable> tempDrawableList = new ArrayList<>();
        tempDrawableList.addAll(cardImages);
        Collections.shuffle(tempDrawableList);

        for (int i = 1; i <= totalCards/2; i++) {
            cards.add(new Card(memoryGameActivity, i, tempDrawableList.get(i - 1)));
            cards.add(new Card(memoryGameActivity, i, tempDrawableList.get(i - 1)));
        }
        Collections.shuffle(cards);

        LinearLayout currentRowLayout = null;
        int i = 0;
        for (final Card button:cards) {
            // A row opens every numColumns cards and is added when full or at the last card, so 10
            // cards in 4 columns give rows of 4, 4 and 2. Rows split the height equally and cards
            // split their row's width, so each card in the row of 2 is twice as wide.
            if (i % numColumns == 0) {
                currentRowLayout = new LinearLayout(memoryGameActivity);
                currentRowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 1f));
                currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            }

            button.setImageDrawable(cardBackDrawable);
            LinearLayout.LayoutParams imageButtonParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f);
            imageButtonParams.setMargins(5, 5, 5, 5);
            button.setLayoutParams(imageButtonParams);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The card's shuffled position, which onClickCard stores in lastTap.
            final int finalI = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                onClickCard(button, finalI);
                }
            });
            currentRowLayout.addView(button);
            if(i % numColumns == (numColumns - 1) || i == cards.size() - 1){
                activityLayout.addView(currentRowLayout);
            }
            i++;
        }
    }


    /**
     * The first accepted tap becomes firstCard. The second becomes secondCard and turns taps off
     * until verifyMatch or hideCard turns them back on.
     */
    private void onClickCard (Card card, int cardIndex) {
        if(canTap) {
            if (lastTap == cardIndex) {
                return;
            } else {
                lastTap = cardIndex;
            }

            if (firstCardTapped) {
                canTap = false;
                secondCard = card;
            } else {
                firstCardTapped = true;
                firstCard = card;
            }
            showCard(card);
        }
    }

    /**
     * On a match, both cards lose their click listeners and stay face up, and taps reopen at once;
     * with 12 cards, the sixth match brings cardsMatched to 12 and ends the game. On a mismatch,
     * both cards turn back after timeBeforeHideCard, and taps stay off until that hide ends.
     */
    private void verifyMatch () {
        if (firstCard!=null && secondCard!=null) {
            if (firstCard.getId() == secondCard.getId()) {
                memoryGameActivity.onCardsMatchListener();
                lastTap = -1;
                firstCardTapped = false;
                canTap = true;
                firstCard.disableTap();
                secondCard.disableTap();

                cardsMatched += 2;
                if (cardsMatched == totalCards) {
                    onGameFinish();
                }

            } else {
                memoryGameActivity.onCardsDontMatchListener();
                useHandler(new Runnable(){
                    @Override
                    public void run() {
                        hideCard(firstCard);
                        hideCard(secondCard);
                        memoryGameActivity.onCardHideListener();
                    }
                }, timeBeforeHideCard);
            }
        }
    }

    private void onGameFinish () {
        memoryGameActivity.onGameFinishListener();
    }

    /**
     * Rotates from 0 to 90 degrees over timeShow1, then from 90 to 180 over timeShow2. The face
     * image is swapped in at 90, when the card is edge-on, and scaleX of -1 mirrors it so it reads
     * correctly at 180.
     */
    private void showCard (final Card card) {

        memoryGameActivity.onCardShowListener();

        final ObjectAnimator flipBack = ObjectAnimator.ofFloat(card, "rotationY", 90f, 180f);
        flipBack.setDuration(timeShow2);
        final ObjectAnimator flipToHalf = ObjectAnimator.ofFloat(card, "rotationY", 0f, 90f);
        flipToHalf.setDuration(timeShow1);
        flipToHalf.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                flipBack.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        flipBack.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                card.setImageDrawable(card.getCardImage());
                card.setScaleX(-1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the second card's rotation triggers the check, so both faces are fully
                // shown before matching.
                if (card == secondCard) {
                    verifyMatch();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        flipToHalf.start();
    }

    /**
     * Reverses showCard: 180 to 90 over timeHide1, then unmirror and show the back, then 90 to 0
     * over timeHide2. Its end resets the turn state. After a mismatch both cards' hides do this,
     * leaving the same state twice.
     */
    private void hideCard(final Card card) {
        final ObjectAnimator flipBack = ObjectAnimator.ofFloat(card, "rotationY", 90f, 0f);
        flipBack.setDuration(timeHide2);
        final ObjectAnimator flipToHalf = ObjectAnimator.ofFloat(card, "rotationY", 180f, 90f);
        flipToHalf.setDuration(timeHide1);
        flipToHalf.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                card.setScaleX(1.0f);
                flipBack.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        flipBack.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                card.setImageDrawable(cardBackDrawable);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                lastTap = -1;
                firstCardTapped = false;
                firstCard = null;
                secondCard = null;
                canTap = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        flipToHalf.start();
    }

    /**
     * Turns every card face up with the same two stages as showCard. Only the last card's rotation
     * end schedules hideAllCards after timeBeforeHideAllCards. Since every card uses the same
     * durations, that last rotation ends about when the others do.
     */
    private void showAllCards() {

        memoryGameActivity.onCardShowListener();

        final ArrayList<ObjectAnimator> objectAnimatorList = new ArrayList<>();
        int count = 0;
        for(final Card card: cards) {
            final ObjectAnimator flipBack = ObjectAnimator.ofFloat(card, "rotationY", 90f, 180f);
            flipBack.setDuration(timeShow2);
            final ObjectAnimator flipToHalf = ObjectAnimator.ofFloat(card, "rotationY", 0f, 90f);
            flipToHalf.setDuration(timeShow1);
            flipToHalf.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    flipBack.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });

            final int index = count;
            flipBack.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    card.setImageDrawable(card.getCardImage());
                    card.setScaleX(-1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    if (index == cards.size() - 1) {
                        useHandler(new Runnable() {

                            @Override
                            public void run() {
                                hideAllCards();
                            }
                        }, timeBeforeHideAllCards);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            objectAnimatorList.add(flipToHalf);
            count++;
        }

        // start all flips together so the cards turn in parallel
        for (ObjectAnimator oa : objectAnimatorList) {
            oa.start();
        }

    }

    /**
     * Turns every card back the way hideCard does. Only the last card's end reopens taps; it
     * leaves the turn fields as start already reset them.
     */
    private void hideAllCards() {

        memoryGameActivity.onCardHideListener();

        final ArrayList<ObjectAnimator> objectAnimatorList = new ArrayList<>();

        int count = 0;
        for(final Card card: cards) {
            final ObjectAnimator flipBack = ObjectAnimator.ofFloat(card, "rotationY", 90f, 0f);
            flipBack.setDuration(timeHide2);
            final ObjectAnimator flipToHalf = ObjectAnimator.ofFloat(card, "rotationY", 180f, 90f);
            flipToHalf.setDuration(timeHide1);
            flipToHalf.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    card.setScaleX(1.0f);
                    flipBack.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            final int index = count;
            flipBack.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    card.setImageDrawable(cardBackDrawable);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (index == cards.size() - 1) {
                        canTap = true;
                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            objectAnimatorList.add(flipToHalf);
            count++;
        }

        // start all flips together so the cards turn in parallel
        for (ObjectAnimator oa : objectAnimatorList) {
            oa.start();
        }

    }
    // only one delayed action is kept pending, until it runs; a new one cancels the previous
    private void useHandler(final Runnable runnable, int delayTime) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            // removeCallbacksAndMessages(null) empties the whole shared handler, not just the
            // previous action.
            mHandler.removeCallbacksAndMessages(null);
        }
        mDelayTime = delayTime;
        mRunnable = new Runnable() {
            @Override
            public void run()
            {
                // Cleared before running, so a later resume does not repost an action that has
                // already happened.
                mRunnable = null;
                runnable.run();
            }
        };
        mHandler.postDelayed(mRunnable, delayTime);
    }
    /**
     * Leaves preview and mRunnable set, so resumeHandlerCallbacks can find and repost what was
     * stopped. Animations already running carry on.
     */
    public void cancelHandlerCallbacks() {
        previewHandler.removeCallbacks(preview);
        if (mRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    // posts again, with their whole delays, the actions that cancelHandlerCallbacks stopped before they ran
    public void resumeHandlerCallbacks() {
        if (preview != null) {
            previewHandler.removeCallbacks(preview);
            previewHandler.postDelayed(preview, timeBeforeShowAllCards);
        }
        if (mRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, mDelayTime);
        }
    }
}
