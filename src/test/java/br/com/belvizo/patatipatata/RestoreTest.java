/*
 * Checks what MainActivity unlocks from purchases PlayBillingStandIn already holds when the app
 * first connects, and how ZUSubscriptionManager expires subscriptions by their period. Tests run
 * in name order (a, b, c). The first two prepare billing and then start MainActivity. The third
 * works on the subscription manager alone, with explicit activation times.
 */
package br.com.belvizo.patatipatata;

import static org.junit.Assert.*;

import android.text.format.DateUtils;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.patatipatata.subscription.ZUSubscription;
import br.com.belvizo.patatipatata.subscription.ZUSubscriptionManager;

import com.android.vending.PlayBillingStandIn;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestoreTest {

    private final ZUProductManager products = ZUProductManager.getInstance();
    private final ZUSubscriptionManager subscriptions = ZUSubscriptionManager.getInstance();

    /**
     * setupActivity creates, starts and resumes the activity. Idling the main looper then runs
     * whatever it posted before the asserts read any state.
     */
    private void start() {
        Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void a_nothingOwnedUnlocksNothing() {
        Host.bindBilling();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (ZUProduct product : products.getObjects()) {
            // With nothing owned, each product must count as unlocked exactly when it is free,
            // whether the unlock would come from a purchase or from a subscription.
            assertEquals(product.getProductID(), product.isFree(), product.isPurchased() || subscriptions.isUnlocked(product));
        }
    }

    @Test
    public void b_ownedItemsAndSubscriptionsAreUnlockedOnFirstConnection() {
        PlayBillingStandIn billing = Host.bindBilling();
        billing.setSubscription("sub.monthly", 9990000, "USD", "P1M", "P7D");
        // Purchases are recorded before start, so they are found on the first connection. Owning
        // collection3 must unlock pt.c3.v3 but not pt.c4.v3.
        billing.completePurchase("pt.collection3");
        billing.completePurchase("sub.monthly");
        start();
        assertTrue(products.checkPurchaseWithProductID("pt.c3.v3"));
        assertFalse(products.checkPurchaseWithProductID("pt.c4.v3"));
        assertTrue(subscriptions.getObjects().get(0).isActive());
        // The active subscription also unlocks a clip of another language, es.c2.v2.
        assertTrue(subscriptions.isUnlocked(products.getProductWithID("es.c2.v2")));
    }

    @Test
    public void c_subscriptionExpiresAfterItsPeriod() {
        long fortyDaysAgo = System.currentTimeMillis() - 40 * DateUtils.DAY_IN_MILLIS;
        subscriptions.setSubscriptionPeriod("sub.monthly", ZUSubscription.ONE_MONTH);
        subscriptions.setSubscriptionPeriod("sub.yearly", ZUSubscription.ONE_YEAR);
        // Both were activated 40 days ago, which is past one month but within one year. So only
        // the monthly one, read at index 0, turns inactive on validation.
        subscriptions.activateSubscription("sub.monthly", fortyDaysAgo);
        subscriptions.activateSubscription("sub.yearly", fortyDaysAgo);
        subscriptions.validateActiveSubscriptions();
        assertFalse(subscriptions.getObjects().get(0).isActive());
        assertTrue(subscriptions.getObjects().get(1).isActive());
    }
}
