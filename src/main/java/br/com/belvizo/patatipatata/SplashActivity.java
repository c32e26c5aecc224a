/*
 * Shows a splash screen in immersive mode and then sends the user to MainActivity, started as a
 * new task that clears the current one. onCreate goes on at once, and onResume goes on again only
 * after the static flag has recorded a pause, so coming back to this screen skips straight ahead.
 * loadInterstitial loads an interstitial only when shouldLoadAd allows it and shows it as soon as
 * it loads. It moves on to MainActivity when the ad is dismissed, fails to show or fails to load,
 * or when no ad should be loaded at all.
 */
package br.com.belvizo.patatipatata;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.belvizo.balboa.activities.ZUActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashActivity extends ZUActivity {

    /**
     * Static, so the flag outlives any single instance of this activity within the process. It is
     * set in onPause and never reset here, so once any instance has paused, every later resume
     * navigates again.
     */
    private static boolean hasPaused = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called here, on every focus change (gained or lost) and on every resume, so the
        // immersive flags are set again after anything that disturbs the window.
        enableImmersiveMode(getWindow().getDecorView());

        goToMainActivity();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        enableImmersiveMode(getWindow().getDecorView());
    }

    @Override
    public void onPause() {
        super.onPause();
        hasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasPaused) {
            goToMainActivity();
        }
        enableImmersiveMode(getWindow().getDecorView());
    }

    public void goToMainActivity() {
        Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole task with MainActivity, so Back cannot
        // return to the splash. TASK_ON_HOME makes Back from that task go to the home screen.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(mIntent);
    }

    @Override
    public void loadInterstitial() {
        if (shouldLoadAd()) {
            // When an ad is already held, this branch neither loads nor navigates.
            if (interstitialAdMob == null) {
                InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", getAdRequest(),
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitial) {
                                super.onAdLoaded(interstitial);

                                // The field must be set before the callback is attached and before
                                // showAd, which calls show on this field.
                                interstitialAdMob = interstitial;
                                interstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d("TAG", "The ad was dismissed.");
                                        interstitialAdMob = null;
                                        // Navigation waits for dismissal, so the user reaches
                                        // MainActivity only after closing the ad.
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.d("TAG", "The ad failed to show.");

                                        // Set the ad reference to null so you don't show the ad a second time.
                                        interstitialAdMob = null;
                                        goToMainActivity();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        interstitialAdMob = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                                showAd();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // A load failure goes on to MainActivity at once, so the splash
                                // does not stay stuck waiting for an ad.
                                interstitialAdMob = null;
                                goToMainActivity();
                            }
                        });
            }
        } else {
            // No ad is wanted, so the app moves on without loading anything.
            goToMainActivity();
        }
    }

    public void showAd() {
        interstitialAdMob.show(this);
    }
}
