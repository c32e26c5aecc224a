/*
 * Checks the subscription shop that a locked tile opens in MainActivity, and the sum question that
 * guards its subscribe button. Before each test the yearly subscription is priced and the first
 * locked tile in view1 is clicked. gate opens the question when needed and returns one of its
 * views, option adds the two shown numbers to pick a right or a wrong answer, and locked finds a
 * tile that still shows its lock. The question sits in the platform FragmentManager, the shop in
 * the support one.
 */
package br.com.belvizo.patatipatata.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.patatipatata.Host;
import br.com.belvizo.patatipatata.MainActivity;
import br.com.belvizo.patatipatata.ProductView;
import br.com.belvizo.patatipatata.R;
import br.com.belvizo.patatipatata.subscription.ZUSubscriptionManager;

import com.android.vending.PlayBillingStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopFragmentTest {

    private PlayBillingStandIn billing;
    private MainActivity main;

    @Before
    public void openShopFromLockedTile() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        billing = Host.bindBilling();
        billing.setSubscription("sub.yearly", 49990000, "USD", "P1Y", "P7D");
        main = Robolectric.setupActivity(MainActivity.class);
        idle();
        // A NullPointerException here means no tile in view1 was locked.
        locked(main.findViewById(R.id.view1)).performClick();
        idle();
    }

    @Test
    public void a_wrongAnswerOrBackgroundClosesGateBuyingNothing() {
        // A background click closes the question. option then reopens it through gate before
        // answering wrong.
        gate(R.id.parental_background).performClick();
        idle();
        assertNull(main.getFragmentManager().findFragmentByTag("parental_control"));
        option(false).performClick();
        idle();
        assertNull(main.getFragmentManager().findFragmentByTag("parental_control"));
        // No buy intent was ever sent, and the yearly subscription (index 1) stays inactive.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertFalse(ZUSubscriptionManager.getInstance().getObjects().get(1).isActive());
        assertNotNull(locked(main.findViewById(R.id.view1)));
    }

    @Test
    public void b_subscribeUnlocksAndCloses() {
        View shop = main.getSupportFragmentManager().findFragmentByTag("shop").getView();
        assertEquals("Assinar", text(shop.findViewById(R.id.btnSubs)));
        // The text joins the P7D trial as 7 days with the $49.99 price that the 49990000 micros
        // give.
        assertEquals("Experimente 7 dias grátis, depois $49.99", text(shop.findViewById(R.id.freeTrial)));
        option(true).performClick();
        idle();
        assertNull(main.getFragmentManager().findFragmentByTag("parental_control"));
        shadowOf(main).callOnActivityResult(shadowOf(main).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, billing.completePurchase("sub.yearly"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(ZUSubscriptionManager.getInstance().getObjects().get(1).isActive());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("shop"));
        assertNull(locked(main.findViewById(R.id.view1)));
    }

    private View gate(int id) {
        // Reopens the question whenever it has closed, so callers can ask for its views at any
        // time.
        if (main.getFragmentManager().findFragmentByTag("parental_control") == null) {
            main.getSupportFragmentManager().findFragmentByTag("shop").getView().findViewById(R.id.btnSubs).performClick();
            idle();
        }
        return main.getFragmentManager().findFragmentByTag("parental_control").getView().findViewById(id);
    }

    private View option(boolean right) {
        // For example, 3 and 4 give 7: option(true) returns the option reading 7, option(false)
        // the first one that doesn't. The result is null when none fits.
        int sum = Integer.parseInt(text(gate(R.id.parental_control_firstNumber))) + Integer.parseInt(text(gate(R.id.parental_control_secondNumber)));
        for (int id : new int[]{R.id.parental_control_firstOption, R.id.parental_control_secondOption, R.id.parental_control_thirdOption}) {
            if (text(gate(id)).equals(String.valueOf(sum)) == right) {
                return gate(id);
            }
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View locked(View v) {
        // Searches depth-first: a ProductView whose lock is visible yields its thumbnail, and
        // otherwise the children are searched in order. The result is null when no tile is locked.
        if (v instanceof ProductView && v.findViewById(R.id.hm_lock).getVisibility() == View.VISIBLE) {
            return v.findViewById(R.id.hm_thumb);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View thumb = locked(((ViewGroup) v).getChildAt(i));
            if (thumb != null) {
                return thumb;
            }
        }
        return null;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
