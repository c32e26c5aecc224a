/*
 * Main screen that shows one numbered collection at a time, switches between Portuguese (five
 * collections) and Spanish (three), and routes products to the shop, offer, video or VoaVoa
 * screens. Changing collection or language sets colecaoAtual and starts a fade-out; its end
 * handler rebuilds the collection fragment and fades it back in. Each resume also loads an
 * interstitial ad and checks a 12-hour promo countdown kept in shared preferences. That countdown
 * drives the on-screen timer, the isFirst12h offer flag and a reminder alarm requested through
 * ZUAlarmManager. On the first billing service connection, purchases are restored.
 */
package br.com.belvizo.patatipatata;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.patatipatata.fragments.CollectionFragment;
import br.com.belvizo.patatipatata.fragments.OfferFragment;
import br.com.belvizo.patatipatata.fragments.ShopFragment;
import br.com.belvizo.patatipatata.fragments.VoaVoaFragment;
import br.com.belvizo.patatipatata.subscription.ZUSubscriptionManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends ZUMainActivity {

    /**
     * Static references to the five collection buttons, reassigned on every onCreate and
     * highlighted together by enableCollectionNumberButton.
     */
    private static ImageButton bt1;
    private static ImageButton bt2;
    private static ImageButton bt3;
    private static ImageButton bt4;
    private static ImageButton bt5;
    Animation fadeIn;
    Animation fadeOut;
    ScrollView scroll;
    ImageButton changeLangBt;
    /**
     * True while the promo countdown runs; openShopOrOffer then shows the offer screen instead of
     * the shop.
     */
    boolean isFirst12h = false;
    CountDownTimer countDownTimer;
    /**
     * Selected collection number. It defaults to the last visible collection, 5 in Portuguese and
     * 3 in Spanish.
     */
    int colecaoAtual = 1;

    @Override
    protected ServiceConnection getServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                ZUActivity.mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ZUActivity.mService = IInAppBillingService.Stub.asInterface(service);
                // isFirstRun comes from the base activity. The restore and the delayed shop check
                // run only on the first connection, and clearing the flag makes later
                // reconnections skip them.
                if (isFirstRun) {
                    restore();
                    isFirstRun = false;

                    Runnable r = new Runnable() {
                        @Override
                        public void run() {

                            if (ZUActivity.mService != null) {
                                openShopOnResume();
                            }
                        }
                    };
                    // Runs openShopOnResume 500 ms later, and only if the billing service is still
                    // connected by then.
                    new Handler().postDelayed(r, 500);
                }
            }
        };
    }

    private void restore() {
        // Products and subscriptions are restored independently, and each success triggers its own
        // fade-and-reload of the collection, so the list can refresh twice. Only a product restore
        // failure shows an alert; a subscription failure is ignored.
        ZUProductManager.getInstance().restorePurchases(mService, new ZUProductManager.OnRestorePurchasesListener() {
            @Override
            public void onSuccess() {
                animateLoadCollection();
            }

            @Override
            public void onFail() {
                showAlertDialog(getString(R.string.error), getString(R.string.balboa_restore_fail), false);
            }
        });

        ZUSubscriptionManager.getInstance().restorePurchases(mService, new ZUSubscriptionManager.OnRestorePurchasesListener() {
            @Override
            public void onSuccess() {
                animateLoadCollection();
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Immersive mode is applied before super.onCreate and again on every resume.
        enableImmersiveMode(getWindow().getDecorView());
        super.onCreate(savedInstanceState);

        // Always starts in Portuguese, so any earlier toggle is reset each time the activity is
        // created.
        Language.initLanguage();

        bt1 = (ImageButton) findViewById(R.id.bt1);
        bt2 = (ImageButton) findViewById(R.id.bt2);
        bt3 = (ImageButton) findViewById(R.id.bt3);
        bt4 = (ImageButton) findViewById(R.id.bt4);
        bt5 = (ImageButton) findViewById(R.id.bt5);

        // Portuguese shows five collection buttons and opens on collection 5. Spanish hides
        // buttons 4 and 5 and opens on collection 3.
        if (Language.ptSelected) {
            bt4.setVisibility(View.VISIBLE);
            bt5.setVisibility(View.VISIBLE);
            colecaoAtual = 5;

        } else {
            bt4.setVisibility(View.GONE);
            bt5.setVisibility(View.GONE);
            colecaoAtual = 3;
        }

        changeLangBt = (ImageButton) findViewById(R.id.changeLangBt);
        changeLangBt.setSelected(Language.ptSelected);
        // Only dims the button while it is pressed. Returning false leaves the event unconsumed,
        // so normal click handling still runs.
        changeLangBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        changeLangBt.setAlpha(.5f);
                        break;
                    }
                    case MotionEvent.ACTION_HOVER_EXIT: {
                        changeLangBt.setAlpha(1f);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        changeLangBt.setAlpha(1f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        changeLangBt.setAlpha(1f);
                        break;
                    }
                }

                return false;
            }
        });

        scroll = (ScrollView) findViewById(R.id.scroll);

        setupAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the collection fragment for colecaoAtual and syncs the button highlight before
        // the ad and promo checks.
        setupCollectionFragment();

        enableCollectionNumberButton(colecaoAtual);

        enableImmersiveMode(getWindow().getDecorView());

        loadInterstitial();

        checkCountDownPromo();
    }

    @Override
    public void onPause() {
        super.onPause();

        // checkCountDownPromo starts the countdown again on resume.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    public void onClickVoaVoa(View v) {
        // Launches the VoaVoa app when it is installed; otherwise openVoaVoa may show its promo
        // fragment.
        if (isVoaVoaInstalled()) {
            openVoaVoaApp();
        } else {
            openVoaVoa();
        }
    }

    public void openVoaVoaApp() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("br.com.belvizo.patatipatata.voavoa");
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        }
    }

    public boolean isVoaVoaInstalled() {
        return isPackageInstalled("br.com.belvizo.patatipatata.voavoa", getPackageManager());
    }

    protected void openVoaVoa() {
        boolean isInstalled = isVoaVoaInstalled();

        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Flag stored under the package name plus ".voavoa" in the app's private preferences. Once
        // it is true, the promo fragment is no longer shown.
        boolean alreadyOpened = sharedPref.getBoolean(getPackageName() + ".voavoa", false);
        if (!isInstalled) {
            if (!alreadyOpened) {
                VoaVoaFragment f = new VoaVoaFragment();
                f.setArguments(new Bundle());
                openFragment(f, "voavoa", true);
            }

        } else {
            // Reached only when the package is installed. It marks VoaVoa as seen, so the promo
            // stays hidden later even if the app is removed.
            sharedPref.edit().putBoolean(getPackageName() + ".voavoa", true).apply();
        }
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is turned
            // into false.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public int getRandom() {
        Random random = new Random();
        // nextInt(101) gives a uniform integer from 0 to 100 inclusive.
        return random.nextInt(100 - 0 + 1) + 0;
    }


    @Override
    protected void openFragment(Fragment fragment, String tag, boolean backstack) {

        // A fragment already attached under the same tag blocks a second copy, so repeated taps
        // open it only once.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {

            // On tablets a blackout view fades in behind the fragment; closeFragments fades it out
            // again.
            if (getResources().getBoolean(R.bool.is_tablet)) findViewById(R.id.blackout).animate().alpha(1f);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (backstack) transaction.addToBackStack(tag);

            // The "promo" fragment appears without an enter animation but still slides down when
            // removed. Every other fragment slides up in and down out.
            if (tag.equals("promo")) {
                transaction.setCustomAnimations(
                        0, R.anim.slide_down,
                        0, R.anim.slide_down);
            } else {
                transaction.setCustomAnimations(
                        R.anim.slide_up, R.anim.slide_down,
                        R.anim.slide_up, R.anim.slide_down);
            }

            transaction.replace(R.id.fragContainer, fragment, tag);
            // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing,
            // but the transaction may then not be restored with the saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openShop(ZUProduct product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);

        ShopFragment f = new ShopFragment();
        f.setArguments(bundle);

        openFragment(f, "shop", true);
    }

    public void openShopOrOffer(ZUProduct product) {
        // While the promo countdown runs, products lead to the offer screen; after it ends they
        // lead to the regular shop.
        if (isFirst12h) {
            OfferFragment f = new OfferFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", product);
            f.setArguments(bundle);
            openFragment(f, "offer", true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("product", product);
            ShopFragment f = new ShopFragment();
            f.setArguments(bundle);
            openFragment(f, "shop", true);
        }
    }

    @Override
    public void openVideo(ZUProduct product) {
        // When an interstitial is ready, the player opens only after the ad is dismissed or fails
        // to show. Otherwise the video opens directly.
        if (canShowAd()) {
            interstitialAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d("TAG", "The ad was dismissed.");
                    // Clearing the reference lets loadInterstitial fetch a fresh ad on the next
                    // resume, since it loads only when none is held.
                    interstitialAdMob = null;
                    openPlayer(product);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                    interstitialAdMob = null;
                    openPlayer(product);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAdMob = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
            interstitialAdMob.show(this);
        } else {
            openPlayer(product);
        }
    }

    public void openPlayer(ZUProduct product) {
        // Calls the base openVideo directly, bypassing the ad check in this class's override.
        super.openVideo(product);
    }

    @Override
    public void closeFragments() {
        // With at most one back stack entry, this pop leaves no fragment on the stack, so the
        // tablet blackout fades out.
        if (getResources().getBoolean(R.bool.is_tablet) && getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            findViewById(R.id.blackout).animate().alpha(0f);
        }
        getSupportFragmentManager().popBackStack();
    }

    private void setupAnimations() {
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeIn.setDuration(600);
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setDuration(300);
        // The end of the fade-out is the reload point: it scrolls back to the top and rebuilds the
        // collection fragment, which in turn starts the fade-in.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ObjectAnimator anim = ObjectAnimator.ofInt(scroll, "scrollY", 0);
                anim.setDuration(50);
                anim.start();

                setupCollectionFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setupCollectionFragment() {
        CollectionFragment frag = new CollectionFragment();
        Bundle b = new Bundle();
        b.putInt("collectionNumber", colecaoAtual);
        frag.setArguments(b);
        // Uses the framework fragment manager with the tag "colecao". The first call adds the
        // fragment to view1 and later calls replace it, so only one collection fragment stays
        // attached.
        if (getFragmentManager().findFragmentByTag("colecao") == null) {
            getFragmentManager().beginTransaction().add(R.id.view1, frag, "colecao").commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.view1, frag, "colecao").commitAllowingStateLoss();
        }

        scrollFadeIn();
    }

    public void animateLoadCollection() {
        // Starts the fade-out chain; the visible reload happens in the fadeOut listener.
        scroll.startAnimation(fadeOut);
    }

    private void scrollFadeIn() {
        scroll.startAnimation(fadeIn);
    }

    @Override
    public void loadCollection() {

    }

    @Override
    public void openShopOnResume() {

    }

    private void enableCollectionNumberButton(int number) {
        // Highlights exactly the button that matches number; a value outside 1 to 5 clears all
        // five.
        bt1.setSelected(number == 1);
        bt2.setSelected(number == 2);
        bt3.setSelected(number == 3);
        bt4.setSelected(number == 4);
        bt5.setSelected(number == 5);
    }

    public void changeLang(View v) {
        // Switches the language, then jumps to that language's last collection (5 or 3) and
        // reloads.
        Language.toggleLanguage();
        changeLangBt.setSelected(Language.ptSelected);

        if (Language.ptSelected) {
            colecaoAtual = 5;
            bt4.setVisibility(View.VISIBLE);
            bt5.setVisibility(View.VISIBLE);
        } else {
            colecaoAtual = 3;
            bt4.setVisibility(View.GONE);
            bt5.setVisibility(View.GONE);
        }

        animateLoadCollection();
        enableCollectionNumberButton(colecaoAtual);
    }

    public void click01(View v) {
        // Tapping the collection already shown does nothing, so no fade and reload run.
        if (colecaoAtual != 1) {
            colecaoAtual = 1;
            animateLoadCollection();
            enableCollectionNumberButton(colecaoAtual);
        }
    }

    public void click02(View v) {
        if (colecaoAtual != 2) {
            colecaoAtual = 2;
            animateLoadCollection();
            enableCollectionNumberButton(colecaoAtual);
        }
    }

    public void click03(View v) {
        if (colecaoAtual != 3) {
            colecaoAtual = 3;
            animateLoadCollection();
            enableCollectionNumberButton(colecaoAtual);
        }
    }

    public void click04(View v) {
        if (colecaoAtual != 4) {
            colecaoAtual = 4;
            animateLoadCollection();
            enableCollectionNumberButton(colecaoAtual);
        }
    }

    public void click05(View v) {
        if (colecaoAtual != 5) {
            colecaoAtual = 5;
            animateLoadCollection();
            enableCollectionNumberButton(colecaoAtual);
        }
    }

    public void onClickOffer(View view) {
        final OfferFragment fragment = new OfferFragment();
        Bundle bundle = new Bundle();
        // The offer is built around the first playable product for the configured language.
        bundle.putParcelable("product", ZUProductManager.getInstance().playableProductsWithLanguage(ZUConfigManager.getInstance().getCurrentLanguage()).get(0));
        fragment.setArguments(bundle);
        openFragment(fragment, "offer", true);
    }

    public void onClickGame(View view) {
        startActivity(new Intent(this, MemoryGameActivity.class));
    }

    public void checkCountDownPromo() {
        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // End time of the 12-hour promo in epoch milliseconds; 0 means the countdown has never
        // started.
        long countDownEnd = sharedPref.getLong(getPackageName() + ".EndCountDownTime", 0);
        if (ZUProductManager.getInstance().shouldShowPromo()) {
            // First promo visit: it stores now plus 12 hours and recurses. commit writes
            // synchronously, so the recursive call reads the new end time and takes the
            // running-countdown branch.
            if (countDownEnd == 0) {
                final Calendar date = Calendar.getInstance();

                date.add(Calendar.HOUR_OF_DAY, 12);
                sharedPref.edit().putLong(getPackageName() + ".EndCountDownTime", date.getTimeInMillis()).commit();
                checkIfAlarmIsSet(date.getTimeInMillis());
                isFirst12h = true;

                checkCountDownPromo();
            } else if (countDownEnd > Calendar.getInstance().getTimeInMillis()) {
                animatePromoClock();
                setCountDownPromo(countDownEnd - Calendar.getInstance().getTimeInMillis());
                checkIfAlarmIsSet(countDownEnd);
                isFirst12h = true;
            } else {
                findViewById(R.id.layoutTimer).setVisibility(View.GONE);
                isFirst12h = false;
            }
        } else {
            // No promo: any pending alarm is removed and the timer is hidden.
            ZUAlarmManager.getInstance().removeAlarm();
            findViewById(R.id.layoutTimer).setVisibility(View.GONE);
            isFirst12h = false;
        }
    }

    public void checkIfAlarmIsSet(long countDownEnd) {
        long alarmTimeTimeMillis = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getLong("AlarmManager.time", 0);
        // Reads "AlarmManager.time" from preferences. An alarm is requested one hour before
        // countDownEnd when no time is stored or the stored time is more than an hour away;
        // otherwise the alarm is removed. Example: with a countdown ending in 12 hours and nothing
        // stored, the alarm is requested for 11 hours from now.
        if (alarmTimeTimeMillis == 0 || alarmTimeTimeMillis - DateUtils.HOUR_IN_MILLIS > Calendar.getInstance().getTimeInMillis()) {
            ZUAlarmManager.getInstance().addAlarm(countDownEnd - DateUtils.HOUR_IN_MILLIS);
        } else {
            ZUAlarmManager.getInstance().removeAlarm();
        }
    }

    public void animatePromoClock() {
        // Expects the clock ImageView's drawable to be an AnimationDrawable; the cast fails for
        // any other drawable.
        AnimationDrawable ani = (AnimationDrawable) ((ImageView) findViewById(R.id.clock)).getDrawable();
        ani.start();
    }

    public void setCountDownPromo(long timemillis) {
        findViewById(R.id.layoutTimer).setVisibility(View.VISIBLE);
        Log.i("TIMEMILLIS", String.valueOf(timemillis));
        // Ticks every second until the promo end. It is cancelled in onPause and created anew by
        // checkCountDownPromo on resume.
        countDownTimer = new CountDownTimer(timemillis, 1000) {
            long hour;
            long minute;
            long second;

            public void onTick(long millisUntilFinished) {
                // Used for formatting digit to be in 2 digits only
                Log.i("TIMEMILLIS 2", String.valueOf(millisUntilFinished));
                try {
                    // Splits the remaining time into hours, minutes and seconds. For example,
                    // 3,725,000 ms becomes 1 h, 2 min and 5 s, shown as 01:02:05. Hours are not
                    // capped at 24.
                    hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hour));
                    second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(minute));

                    ((TextView) findViewById(R.id.countDownText)).setText(String.format("%02d:%02d:%02d", hour, minute, second));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {
                // When the promo ends, the timer hides, offers stop and the AlarmReceiver
                // notification is cancelled by its shared id.
                findViewById(R.id.layoutTimer).setVisibility(View.GONE);
                isFirst12h = false;
                try {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(AlarmReceiver.NOTIFICATION_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void loadInterstitial() {
        // Loads only when the base class allows ads and no interstitial is already held. A failed
        // load leaves the reference null, so the next resume tries again.
        if (shouldLoadAd() && interstitialAdMob == null) {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", getAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull  InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    MainActivity.this.interstitialAdMob = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    MainActivity.this.interstitialAdMob = null;
                }
            });
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }
}
