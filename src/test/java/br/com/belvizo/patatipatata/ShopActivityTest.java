/*
 * Drives ShopActivity and PromoActivity against PlayBillingStandIn. Prices are set before each
 * test, a screen is started, a buy button is clicked, and the completed purchase comes back
 * through onActivityResult. Tests run in name order. They check the shown prices and collection
 * discounts, that a purchase with a different developer payload unlocks nothing, and which clips
 * each bundle unlocks.
 */
package br.com.belvizo.patatipatata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.android.vending.PlayBillingStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopActivityTest {

    private PlayBillingStandIn billing;
    private Activity shop;

    @Before
    public void prices() {
        // Makes every AsyncTask run at once on the calling thread, so its work is done before the
        // views are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        billing = Host.bindBilling();
        // Prices are given in micros: 1990000 is shown as "$1.99".
        billing.setPrice("pt.c1.v2", 1990000, "USD");
        billing.setPrice("pt.c2.v2", 1990000, "USD");
        billing.setPrice("pt.collection2", 2990000, "USD");
        billing.setPrice("pt.all", 9990000, "USD");
    }

    private void startShop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("product", ZUProductManager.getInstance().getProductWithID("pt.c2.v2"));
        shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void buy(int button, String sku, String payload) throws Exception {
        shop.findViewById(button).performClick();
        // completePurchase records the sku as owned and copies into the purchase the payload the
        // shop passed to getBuyIntent. A non-null payload argument overwrites it in the purchase
        // JSON.
        Intent result = billing.completePurchase(sku);
        if (payload != null) {
            String data = new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA")).put("developerPayload", payload).toString();
            result.putExtra("INAPP_PURCHASE_DATA", data);
        }
        // The request code comes from the shop's last startIntentSenderForResult call, so the
        // result answers the request that the click opened.
        shadowOf(shop).callOnActivityResult(shadowOf(shop).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, result);
    }

    private String text(int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    @Test
    public void a_resultWithAnotherPayloadUnlocksNothing() throws Exception {
        startShop();
        // Payload "other" differs from the one the shop sent, so the purchase must be rejected and
        // the shop must stay open.
        buy(R.id.sh_bt2_value, "pt.collection2", "other");
        assertFalse(ZUProductManager.getInstance().checkPurchaseWithProductID("pt.c2.v2"));
        assertFalse(shop.isFinishing());
    }

    @Test
    public void b_shopShowsPricesAndDiscountsAndBuysTheCollection() throws Exception {
        startShop();
        assertEquals("$1.99", text(R.id.sh_bt1_value));
        assertEquals("$2.99", text(R.id.sh_bt2_value));
        assertEquals("$9.99", text(R.id.sh_bt3_value));
        // 2 paid clips singly: 3.98, saving 24.9%; 10 in the language: 19.90, saving 49.8%
        assertEquals("24% de desconto", text(R.id.sh_colection_single_discount));
        // Both percentages are truncated, not rounded: 24.9 shows as 24 and 49.8 as 49.
        assertEquals("49% de desconto", text(R.id.sh_colection_all_discount));
        assertEquals("2 clipes", text(R.id.sh_colection_single_description));
        assertEquals("10 clipes", text(R.id.sh_colection_all_description));

        buy(R.id.sh_bt2_value, "pt.collection2", null);
        // Buying collection 2 unlocks its other clips (pt.c2.v3) but not collection 3's.
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID("pt.c2.v3"));
        assertFalse(ZUProductManager.getInstance().checkPurchaseWithProductID("pt.c3.v2"));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void c_promoShowsDiscountAndBuysTheLanguageBundle() throws Exception {
        shop = Robolectric.setupActivity(PromoActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals("$9.99", text(R.id.sh_bt_value));
        // The language bundle at $9.99 shows the same 49% saving as the shop's all-clips button.
        assertEquals("Economize 49%", text(R.id.sh_colection_all_discount));

        buy(R.id.sh_bt_value, "pt.all", null);
        assertTrue(ZUProductManager.getInstance().checkPurchaseWithProductID("pt.c3.v2"));
        // pt.all unlocks Portuguese clips only, so Spanish ones such as es.c1.v2 stay locked.
        assertFalse(ZUProductManager.getInstance().checkPurchaseWithProductID("es.c1.v2"));
    }
}
