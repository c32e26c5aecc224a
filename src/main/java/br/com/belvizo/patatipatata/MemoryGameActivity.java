/*
 * A memory card game screen built on a shared base game activity. It supplies the layout, loads
 * the card and win drawables, and shows a win scene when the base reports a finished game: the
 * menu is hidden, the balloon rises, one of two win images appears and the restart view shows.
 * Each new game hides the restart view, shows the menu, lowers the balloon and requests an
 * interstitial ad before handing over to the base. The restart button shows that ad when allowed,
 * and the ad's dismissal triggers the restart; otherwise the restart runs at once. The inherited
 * interstitialAdMob reference links loading and showing, and is cleared on show, dismissal and any
 * failure.
 */
package br.com.belvizo.patatipatata;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.belvizo.balboa.support.sound.ZUSoundManager;
import br.com.belvizo.zumemorygame.ZUMemoryGameActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemoryGameActivity extends ZUMemoryGameActivity {

    /**
     * Holds the two win pictures, filled in loadCardDrawables; onGameFinish reads index 0, so the
     * list must be filled before a game ends.
     */
    private ArrayList<Drawable> images;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_game;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because startNewGame looks up the menu and balloon views.
        startNewGame();

        ((TextView)findViewById(R.id.btnRestart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart goes through the ad check; if an ad is shown, the restart waits for its
                // dismissal callback.
                showAdOrRestart();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        enableImmersiveMode(getWindow().getDecorView());
        ZUSoundManager.getInstance().playOpen();
    }

    @Override
    public void onPause() {
        super.onPause();
        ZUSoundManager.getInstance().playClose();
    }

    // region Events

    @Override
    public void onClickClose(View v) { close(); }

    private void close() {
        // A promo fragment opened through openPromoFragment sits on the back stack, so close pops
        // it first and finishes the activity only when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            closeFragments();
        }
        else {
            finish();
        }
    }

    @Override
    public void closeFragments() {
        super.closeFragments();

        // On tablets this fades the blackout overlay back out, undoing the alpha(1) set in
        // openPromoFragment.
        if (getResources().getBoolean(R.bool.is_tablet))
            findViewById(R.id.blackout).animate().alpha(0);
    }

    @Override
    public void onClickPlus(View v) {
        // Moving up a level means a lower level now exists, so minus is re-enabled; plus is dimmed
        // to 0.25 and disabled only when the new level is the last one.
        btnMinus.setClickable(true);
        btnMinus.setAlpha(1);
        chooseNextAvailableLevel(true);
        if(checkIsLastLevel(true)){
            v.setAlpha(0.25f);
            v.setClickable(false);
        }
        startNewGame();
    }

    // endregion

    // region Setup Methods

    @Override
    public void loadCardDrawables () {
        images = new ArrayList<>();
        images.add(getResources().getDrawable(R.drawable.ga_1_win_img1));
        images.add(getResources().getDrawable(R.drawable.ga_1_win_img2));

        List<Drawable> allCards = new ArrayList<>();
        int resourceID;

        // Card drawables must be named ga_card_1 to ga_card_N, where N is getNumberOfCards(); for
        // example, 6 cards loads ga_card_1 through ga_card_6. A missing name yields id 0, which
        // getDrawable rejects.
        for (int i = 1; i <= getNumberOfCards(); i ++){
            resourceID = getResources().getIdentifier("ga_card_" + (i), "drawable", getPackageName());
            allCards.add(getResources().getDrawable(resourceID));
        }
        // Clears and refills the inherited list instead of assigning a new one, so any other
        // holder of that list sees the new cards.
        cardsDrawable.clear();
        cardsDrawable.addAll(allCards);

    }

    @Override
    public int getGameLinearLayoutId() {
        return R.id.gameArea;
    }

    @Override
    public void openPromoFragment(Fragment fragment, String tag, boolean addToBackStack ){
        if (getResources().getBoolean(R.bool.is_tablet))
            findViewById(R.id.blackout).animate().alpha(1);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_up,R.anim.slide_down, R.anim.slide_up,R.anim.slide_down);
        // Adding the transaction to the back stack under the tag is what makes close() pop the
        // fragment; the same slide animations are used for enter, exit and pop.
        ft.replace(R.id.frag_container, fragment, tag);
        ft.addToBackStack(tag);
        ft.show(fragment);
        ft.commit();
    }

    @Override
    public void onGameFinish () {
        findViewById(R.id.gameMenu).setVisibility(View.GONE);

        // Shuffling and then taking index 0 picks one of the two win images at random for each
        // win.
        Collections.shuffle(images);

        ImageView balloon = (ImageView) findViewById(R.id.ga_win_ballon);
        ImageView winImage = (ImageView) findViewById(R.id.ga_win_img);
        // translationY is an absolute offset, so the balloon moves from +200 (set in startNewGame)
        // to -200, a 400 px rise over 5 seconds.
        balloon.animate().translationY(-200).setDuration(5000);
        winImage.setImageDrawable(images.get(0));

        viewRestart.setVisibility(View.VISIBLE);
        postWinSound();
    }

    public void showAdOrRestart(){
        // When canShowAd is false, the game restarts directly with the inherited restart view.
        if(canShowAd())
            showInterstitial();
        else
            onClickRestart(viewRestart);
    }

    @Override
    protected void startNewGame() {
        // viewRestart can be null at this point, so it is hidden only when it is set.
        if(viewRestart != null)
            viewRestart.setVisibility(View.GONE);

        findViewById(R.id.gameMenu).setVisibility(View.VISIBLE);
        ImageView balloon = (ImageView) findViewById(R.id.ga_win_ballon);
        balloon.animate().translationY(200).setDuration(2000);

        // Requested before each game; loadInterstitial returns early if an ad is already held, so
        // an unshown ad is kept.
        loadInterstitial();
        super.startNewGame();
    }

    @Override
    public void loadInterstitial() {
        // Skips loading when ads are disabled or an ad is already loaded.
        if(!shouldLoadAd() || interstitialAdMob != null)
            return;

        String adUnitID = "ca-app-pub-0000000000000000/0000000000";
        InterstitialAd.load(this, adUnitID, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // Stores the loaded ad so canShowAd and showInterstitial can use it, then attaches
                // callbacks that clear it after use.
                interstitialAdMob = interstitialAd;
                interstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        super.onAdDismissedFullScreenContent();
                        Log.d("TAG", "The ad was dismissed.");
                        // Clears the used ad, then completes the restart that showAdOrRestart
                        // deferred.
                        interstitialAdMob = null;
                        onClickRestart(viewRestart);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        // Clearing the reference lets the next startNewGame load a new ad; no
                        // restart is triggered from here.
                        interstitialAdMob = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAdMob = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load leaves the reference null, so the next new game tries again.
                interstitialAdMob = null;
            }
        });
    }

    // endregion
}
