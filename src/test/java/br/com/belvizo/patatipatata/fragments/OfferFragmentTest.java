/*
 * Checks the offer fragment that MainActivity opens when its countdown bar is clicked. The first
 * test prices the normal and the special language bundle and checks that both prices and the
 * running countdown are shown. It then buys the special bundle through PlayBillingStandIn's result
 * and expects clips of several collections unlocked and the offer closed. The second test stores a
 * countdown that ends five seconds ahead and leaves the offer for the "voavoa" page until that
 * time passes. It then checks that closeFragments removes both fragments.
 */
package br.com.belvizo.patatipatata.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.patatipatata.Host;
import br.com.belvizo.patatipatata.MainActivity;
import br.com.belvizo.patatipatata.R;

import com.android.vending.PlayBillingStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OfferFragmentTest {

    @Test
    public void offerShowsBothPricesCountsDownAndBuysTheSpecialBundle() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PlayBillingStandIn billing = Host.bindBilling();
        billing.setPrice("pt.all", 19990000, "USD");
        billing.setPrice("pt.all.special", 9990000, "USD");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.layoutTimer).performClick();
        // Two seconds of main-looper time let the countdown tick, so it reads 11:59:5x rather than
        // 12:00:00.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        OfferFragment offer = (OfferFragment) main.getSupportFragmentManager().findFragmentByTag("offer");
        assertEquals("De $19.99", ((TextView) offer.getView().findViewById(R.id.txtPriceFrom)).getText().toString());
        assertEquals("Por $9.99", ((TextView) offer.getView().findViewById(R.id.prPrice)).getText().toString());
        String countDown = ((TextView) offer.getView().findViewById(R.id.countDownText)).getText().toString();
        assertTrue(countDown, countDown.matches("11:59:5\\d"));
        assertFalse(ZUProductManager.getInstance().checkPurchaseWithProductID("pt.c1.v2"));

        offer.getView().findViewById(R.id.prButton).performClick();
        // The click sends the buy intent, and the completed pt.all.special purchase is then
        // delivered to MainActivity under that intent's request code.
        shadowOf(main).callOnActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, billing.completePurchase("pt.all.special"));
        ShadowLooper.idleMainLooper();
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID("pt.c1.v2"));
        // The special bundle unlocks clips of collection 1 and of collection 4 alike.
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID("pt.c4.v3"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("offer"));
    }

    @Test
    public void offerLeftForAnotherPageStopsItsTimerAndClosesWhenBack() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host.bindBilling();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong(context.getPackageName() + ".EndCountDownTime", System.currentTimeMillis() + 5000).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.layoutTimer).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btVoaVoa).performClick();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Even after the countdown has ended, the voavoa page opened over the offer is still
        // shown.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("voavoa"));

        main.closeFragments();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("voavoa"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("offer"));
    }
}
