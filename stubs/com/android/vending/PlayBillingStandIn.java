// Stand-in for the Play Store's in-app billing service (v3), which can't be had here. It answers
// unpaid: it sells nothing by itself. Prices are the ones its host or a test gives it; a purchase
// is completed only by a test's own call to completePurchase, which also records the item owned.
package com.android.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Play Store service, nothing is bought through the buy intent here: an item is owned
 * only once completePurchase is called. Only skus given a price through setPrice or
 * setSubscription appear in getSkuDetails.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Context context;
    private final Map<String, JSONObject> details = new HashMap<>();
    private final Map<String, String> payloads = new HashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    public void setPrice(String sku, int micros, String currency) {
        details.put(sku, detail(sku, "inapp", micros, currency));
    }

    public void setSubscription(String sku, int micros, String currency, String period, String freeTrialPeriod) {
        JSONObject detail = detail(sku, "subs", micros, currency);
        try {
            detail.put("subscriptionPeriod", period).put("freeTrialPeriod", freeTrialPeriod);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        details.put(sku, detail);
    }

    /** A test's own call: the buyer completed the purchase of the last buy intent for this sku. */
    public Intent completePurchase(String sku) {
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", payloads.get(sku))
                    .put("purchaseToken", "token." + sku);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(sku, purchase);
        return new Intent()
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject detail = details.get(sku);
            if (detail != null && type.equals(detail.optString("type"))) {
                list.add(detail.toString());
            }
        }
        Bundle response = response(RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", list);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (owned.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        payloads.put(sku, developerPayload);
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("type", type);
        Bundle response = response(RESULT_OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, sku.hashCode(), buy, PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            JSONObject detail = details.get(purchase.getKey());
            String ownedType = detail == null ? "inapp" : detail.optString("type");
            if (ownedType.equals(type)) {
                items.add(purchase.getKey());
                data.add(purchase.getValue().toString());
                // Signatures are empty strings here, whereas the Play Store signs each purchase's
                // data.
                signatures.add("");
            }
        }
        Bundle response = response(RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Returns OK for every type, whereas the real service reports whether that type, such as
        // subscriptions, is supported.
        return RESULT_OK;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Consuming is refused here and the item stays owned, whereas the real service consumes it
        // so it can be bought again.
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return response(RESULT_BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static JSONObject detail(String sku, String type, int micros, String currency) {
        try {
            return new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("price", String.format(Locale.US, "%s%.2f", Currency.getInstance(currency).getSymbol(Locale.US), micros / 1000000.0))
                    .put("price_amount_micros", micros)
                    .put("price_currency_code", currency);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
