/*
 * Runs a shop screen for subscriptions: it shows a one-page pager, loads subscription details from
 * the billing service in the background on each resume, and then starts a purchase after a
 * parental-control check. DownloadInfoSubsTask calls loadSubscriptions off the main thread, which
 * passes the details list to readResponseList. That method fills the subscription price, revenue
 * and free-trial text, or the per-item price map. onPostExecute then either enables the subscribe
 * button or closes the fragments. subscribe stores a random payload that onActivityResult, keyed
 * by request code 1001, compares before it activates or deactivates the subscription.
 */
package br.com.belvizo.patatipatata.fragments;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.fragments.ZUPurchaseFragment;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUAnalytics;
import br.com.belvizo.balboa.support.ZURandomString;
import br.com.belvizo.patatipatata.MainActivity;
import br.com.belvizo.patatipatata.R;
import br.com.belvizo.patatipatata.subscription.ZUSubscription;
import br.com.belvizo.patatipatata.subscription.ZUSubscriptionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends ZUPurchaseFragment {

    public static final String SUBS_ITEM_TYPE = "subs";
    View btnMoreOptions;
    ViewPager viewPager;
    /**
     * Maps each product ID to its display price string and its revenue, filled by readResponseList
     * for IDs that are not subscriptions.
     */
    private HashMap<String, Pair<String, ZURevenue>> prices = new HashMap<>();
    /**
     * Currency symbol from the last non-subscription entry parsed, used by both discount
     * formatters.
     */
    private  String currencyCode;
    TextView title5;
    TextView btnAll;
    TextView desc5;
    TextView btn5;
    TextView title4;
    TextView desc4;
    TextView btn4;
    TextView title3;
    TextView desc3;
    TextView btn3;
    TextView title2;
    TextView desc2;
    TextView btn2;
    TextView title1;
    TextView desc1;
    TextView btn1;
    TextView descAll;
    TextView btnSubs;
    TextView freeTrialText;
    /**
     * Written by the background task and read in onPostExecute. It starts false and is set true
     * only on a zero response code, so a later failed load that throws resets it.
     */
    private boolean isPriceSubscriptionLoaded;
    /**
     * Random developer payload from the most recent subscribe call; onActivityResult accepts a
     * subscription result only when the returned payload equals it.
     */
    private String payLoad;
    private ZURevenue mSubRevenue;
    private String priceSub;
    private ParallaxView mParallaxViewLogo;
    private ParallaxView mParallaxViewPatati;
    private ParallaxView mParallaxViewPatata;
    private ParallaxView mParallaxViewBG;
    /**
     * Localized free-trial sentence built by parsePeriodToString. It stays empty until a
     * subscription entry is parsed.
     */
    private String freeTimePeriod = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires arguments that carry a "product" parcelable. It is assigned before
        // super.onCreate so the field is already set while the superclass's onCreate runs.
        mProduct = getArguments().getParcelable("product");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, null, false);
        viewPager = (ViewPager) view.findViewById(R.id.shopViewPager);
        // Keeps up to three pages on each side alive instead of recreating them, so the view
        // fields assigned in instantiateItem stay bound.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PagerAdapter() {

            int[] layouts = {R.layout.fragment_shop_subscription};

            @Override
            public int getCount() {
                return layouts.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false because the view is added to the container
                // explicitly before it is returned.
                ViewGroup linearLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(layouts[position], container, false);
                switch (position) {
                    case 0: //SUBSCRIPTIONS
                        btnSubs = (TextView) linearLayout.findViewById(R.id.btnSubs);
                        btnMoreOptions = linearLayout.findViewById(R.id.btnMoreOptions);
                        btnMoreOptions.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The 400 ms delay lets the button's touch feedback play before
                                // the pager scrolls.
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(1, true);
                                    }
                                }, 400);
                            }
                        });
                        freeTrialText = (TextView) linearLayout.findViewById(R.id.freeTrial);

                        // Parallax layers exist only on non-tablet layouts. On tablets these
                        // fields stay null, which onResume and onPause check through
                        // mParallaxViewLogo.
                        if (!getResources().getBoolean(R.bool.is_tablet)) {
                            mParallaxViewLogo = (ParallaxView) linearLayout.findViewById(R.id.title);
                            mParallaxViewLogo.init();
                            mParallaxViewLogo.setMovementMultiplier(9);
                            mParallaxViewLogo.setMinimumMovedPixelsToUpdate(3);

                            mParallaxViewPatati = (ParallaxView) linearLayout.findViewById(R.id.paralax2);
                            mParallaxViewPatati.setMovementMultiplier(6);
                            mParallaxViewPatati.setMinimumMovedPixelsToUpdate(3);
                            mParallaxViewPatati.init();
                            mParallaxViewPatati.registerSensorListener();

                            mParallaxViewPatata = (ParallaxView) linearLayout.findViewById(R.id.paralax3);
                            mParallaxViewPatata.setMinimumMovedPixelsToUpdate(2);
                            mParallaxViewPatata.setMovementMultiplier(6);
                            mParallaxViewPatata.init();
                            mParallaxViewPatata.registerSensorListener();

                            mParallaxViewBG = (ParallaxView) linearLayout.findViewById(R.id.paralaxBG);
                            mParallaxViewBG.setMinimumMovedPixelsToUpdate(2);
                            mParallaxViewBG.init();
                            mParallaxViewBG.registerSensorListener();
                        }

                        // The more-options entry is hidden on the subscription page.
                        btnMoreOptions.setVisibility(View.GONE);
                        break;
                    case 1: //EVERYTHING

                        String lang = mProduct.getCollection().getLanguage();

                        descAll = (TextView) linearLayout.findViewById(R.id.txtDescAll);
                        btnAll = (TextView) linearLayout.findViewById(R.id.btnBuyAll);

                        title5 = (TextView) linearLayout.findViewById(R.id.colTitle5);
                        desc5 = (TextView) linearLayout.findViewById(R.id.txtDesc5);
                        btn5 = (TextView) linearLayout.findViewById(R.id.btnBuy5);

                        title4 = (TextView) linearLayout.findViewById(R.id.colTitle4);
                        desc4 = (TextView) linearLayout.findViewById(R.id.txtDesc4);
                        btn4 = (TextView) linearLayout.findViewById(R.id.btnBuy4);

                        title3 = (TextView) linearLayout.findViewById(R.id.colTitle3);
                        desc3 = (TextView) linearLayout.findViewById(R.id.txtDesc3);
                        btn3 = (TextView) linearLayout.findViewById(R.id.btnBuy3);

                        title2 = (TextView) linearLayout.findViewById(R.id.colTitle2);
                        desc2 = (TextView) linearLayout.findViewById(R.id.txtDesc2);
                        btn2 = (TextView) linearLayout.findViewById(R.id.btnBuy2);

                        title1 = (TextView) linearLayout.findViewById(R.id.colTitle1);
                        desc1 = (TextView) linearLayout.findViewById(R.id.txtDesc1);
                        btn1 = (TextView) linearLayout.findViewById(R.id.btnBuy1);


                        // Fills the row title whose number equals the collection's order;
                        // collections with an order outside 1 to 5 set no title.
                        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage(lang)) {
                            switch (collection.getOrder()) {
                                case 1:
                                    title1.setText(collection.getName());
                                    break;
                                case 2:
                                    title2.setText(collection.getName());
                                    break;
                                case 3:
                                    title3.setText(collection.getName());
                                    break;
                                case 4:
                                    title4.setText(collection.getName());
                                    break;
                                case 5:
                                    title5.setText(collection.getName());
                                    break;
                            }
                        }

                        // Rows 4 and 5 are hidden for Spanish-language content.
                        if(mProduct.getCollection().getLanguage().equals("es")){
                            linearLayout.findViewById(R.id.coll4).setVisibility(View.GONE);
                            linearLayout.findViewById(R.id.coll5).setVisibility(View.GONE);
                        }

                        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage(lang)) {
                            if (hasCollection(collection)) {
                                // Resolves the row view by name, for example order 3 gives the id
                                // "coll3", and hides rows whose products are all purchased.
                                linearLayout.findViewById(getResources().getIdentifier("coll" + collection.getOrder(), "id", getActivity().getPackageName())).setVisibility(View.GONE);
                            }
                        }

                        break;
                }

                container.addView(linearLayout);
                return linearLayout;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task is started on every resume, so subscription prices and trial text are
        // reloaded each time the screen returns.
        new DownloadInfoSubsTask().execute();

        // Re-registers the sensor listeners removed in onPause. A null logo means the phone
        // parallax views were never bound.
        if(mParallaxViewLogo!= null && !getResources().getBoolean(R.bool.is_tablet)) {
            mParallaxViewPatati.registerSensorListener();
            mParallaxViewPatata.registerSensorListener();
            mParallaxViewBG.registerSensorListener();
        }

    }

    @Override
    public void onPause() {
        // Stops sensor updates while the fragment is not in the foreground. This happens before
        // super.onPause.
        if(mParallaxViewLogo!= null && !getResources().getBoolean(R.bool.is_tablet)) {
            mParallaxViewPatati.unregisterSensorListener();
            mParallaxViewPatata.unregisterSensorListener();
            mParallaxViewBG.unregisterSensorListener();
        }
        super.onPause();
    }

    @Override
    protected void didFinishLoadingProducts() {
    }

    /**
     * Returns true only if every product in the collection is purchased. A collection with no
     * products also returns true, so its row gets hidden.
     */
    private boolean hasCollection(ZUCollection collection) {
        for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
            if (!product.isPurchased()) {
                return false;
            }
        }
        return true;
    }

    private String formatPromoDiscount() {
        // Fills the discount text with the promo's product count, a language name looked up as a
        // string resource named after the language code, the currency symbol and the price per
        // product. For example, a price of 9.9 over 3 products formats as "3.3" with at most two
        // decimals. Requires the promo ID to be in prices.
        return getString(R.string.sh_discount_desc, mProduct.getPromo().getTotalProducts(), getResources().getString(getResources().getIdentifier(mProduct.getCollection().getLanguage(), "string", getActivity().getPackageName())), currencyCode, String.format("%s", new DecimalFormat("##.##").format(prices.get(mProduct.getPromo().getPromoID()).second.getPrice()/ (double) mProduct.getPromo().getTotalProducts())));
    }

    private String formatCollectionDiscount(ZUCollection collection) {
        // Same as the promo version, but counts the collection's products with
        // getTotalProducts(false) and looks up the collection's own ID in prices.
        return getString(R.string.sh_discount_desc, collection.getTotalProducts(false), getResources().getString(getResources().getIdentifier(mProduct.getCollection().getLanguage(), "string", getActivity().getPackageName())), currencyCode, String.format("%s", new DecimalFormat("##.##").format(prices.get(collection.getCollectionID()).second.getPrice()/ (double) collection.getTotalProducts(false))));
    }

    @Override
    protected String fragmentName() {
        return "ShopFragment";
    }

    @Override
    protected ArrayList<String> productsID() {

        // The promo ID comes first, then one ID for each collection in the current product's
        // language.
        ArrayList<String> itemIDs = new ArrayList<String>();

        itemIDs.add(mProduct.getPromo().getPromoID());

        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage(mProduct.getCollection().getLanguage())) {
            itemIDs.add(collection.getCollectionID());
        }

        return itemIDs;
    }

    @Override
    protected void readResponseList(ArrayList<String> responseList) {
        // Each entry is a JSON string. An entry that is missing a field is logged and skipped
        // without stopping the loop.
        for (String thisResponse : responseList) {
            try {
                JSONObject object = new JSONObject(thisResponse);
                String pId = object.getString("productId");

                // Subscription entries record the period in the manager and keep the price and
                // revenue for display and analytics. Any other product only updates the price map
                // and the currency symbol.
                if(ZUSubscriptionManager.getInstance().isSubscription(pId)) {
                    String subscriptionPeriod = object.getString("subscriptionPeriod");
                    String price = object.getString("price");
                    int price_amount_micros = object.getInt("price_amount_micros");
                    String price_currency_code = object.getString("price_currency_code");
                    ZUSubscriptionManager.getInstance().setSubscriptionPeriod(pId, subscriptionPeriod);
                    mSubRevenue = new ZURevenue(price_amount_micros, price_currency_code);
                    // priceSub must be assigned before parsePeriodToString runs, because the trial
                    // sentence formats it in.
                    priceSub = price;

                    String freeTrialPeriod = object.getString("freeTrialPeriod");
                    freeTimePeriod = parsePeriodToString(freeTrialPeriod);
                } else {
                    String price = object.getString("price");
                    int price_amount_micros = object.getInt("price_amount_micros");
                    String price_currency_code = object.getString("price_currency_code");
                    // Converts the ISO currency code into its display symbol, so a code such as
                    // "BRL" yields the locale's symbol for it.
                    currencyCode = Currency.getInstance(price_currency_code).getSymbol();
                    prices.put(pId, new Pair<>(price, new ZURevenue(price_amount_micros, price_currency_code)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the blocking billing query off the main thread and returns to the main thread to update
     * the UI or close the screen.
     */
    private class DownloadInfoSubsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadSubscriptions();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Flushes pending fragment transactions so isAdded reflects the current state. Any
                // failure is only logged.
                getFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Views and the activity are touched only while the fragment is still attached,
            // because the query can finish after it has been removed.
            if (isAdded()) {
                if (isPriceSubscriptionLoaded) {
                    didFinishLoadingSubscriptions();
                } else {
                    try {
                        ((MainActivity) getActivity()).closeFragments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    protected void loadSubscriptions() {
        ArrayList<String> skuList = new ArrayList<String>();
        // Requests details for every subscription the manager knows about.
        for(ZUSubscription sub : ZUSubscriptionManager.getInstance().getObjects()) {
            skuList.add(sub.getSubID());
        }

        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            String packageName = getActivity().getPackageName();
            // In-app billing API version 3 with item type "subs". Any exception, including a
            // missing service, leaves the flag false.
            Bundle skuDetails = ZUActivity.mService.getSkuDetails(3, packageName, SUBS_ITEM_TYPE, query);

            int response = skuDetails.getInt("RESPONSE_CODE");
            // Only response code 0 marks the load as done and parses the list. Other codes leave
            // the flag unchanged.
            if (response == 0) {
                isPriceSubscriptionLoaded = true;
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                readResponseList(responseList);
            }
        } catch (Exception e) {
            isPriceSubscriptionLoaded = false;
        }
    }

    protected void didFinishLoadingSubscriptions() {
        // The views exist only after the pager has instantiated page 0, which can happen after
        // this call, so each one is null-checked.
        if (btnSubs!=null) {
            btnSubs.setText(R.string.sh_subs_btn);
            btnSubs.animate().alpha(1);
            // The button always buys the subscription at index 1 of the manager's list.
            btnSubs.setOnClickListener(onClickSubscribe(ZUSubscriptionManager.getInstance().getObjects().get(1).getSubID()));
        }

        if(freeTrialText != null){
            freeTrialText.setText(freeTimePeriod);
            freeTrialText.animate().alpha(1);

        }
    }

    protected View.OnClickListener onClickSubscribe(final String subID) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                    @Override
                    public void onParentalControlSuccess() {
                        super.onParentalControlSuccess();
                        subscribe(subID);
                    }
                });
            }
        };
    }

    protected void subscribe(String subID) {
        try {
            String packageName = getActivity().getPackageName();
            // A fresh 36-character payload is made for each attempt and kept for checking the
            // result.
            payLoad = new ZURandomString(36).nextString();
            Bundle buyIntentBundle = ZUActivity.mService.getBuyIntent(3, packageName, subID, SUBS_ITEM_TYPE, payLoad);

            switch (buyIntentBundle.getInt("RESPONSE_CODE")) {
                case 0: //RESPONSE OK
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Request code 1001 must match the check in onActivityResult.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0, null);
                    break;
                case 6: // ERROR RESULT
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("BILLING_RESPONSE_RESULT_ERROR");
                    builder.setCancelable(true);
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                case 7: // ITEM_ALREADY_OWNED
                    // An already-owned subscription is activated locally without the purchase
                    // flow. Response codes other than 0, 6 and 7 do nothing.
                    ZUSubscriptionManager.getInstance().activateSubscription(subID);

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // A cancelled or empty result carries no data, so there is nothing to process.
            if (data == null) {
                return;
            }
            String data2 = data.getStringExtra("INAPP_PURCHASE_DATA");

            // A missing RESPONSE_CODE extra defaults to 0 and is treated as success.
            if (data.getIntExtra("RESPONSE_CODE", 0) == 0) {
                try {
                    JSONObject purchaseData = new JSONObject(data2);
                    String pId = purchaseData.getString("productId");
                    String payLoadResponse = purchaseData.getString("developerPayload");

                    if (ZUSubscriptionManager.getInstance().isSubscription(pId)) {
                        // A payload that differs from the stored one skips activation and logging,
                        // but the collection animation below still runs.
                        if (payLoadResponse.equals(payLoad)) {
                            ZUAnalytics.logRevenue(mSubRevenue);
                            ZUAnalytics.logPurchaseScreen(fragmentName());

                            int purchaseState = purchaseData.getInt("purchaseState");
                            long purchaseTime = purchaseData.getLong("purchaseTime");

                            // State 0 activates the subscription with the purchase time; any other
                            // state deactivates it.
                            if (purchaseState == 0) {
                                ZUSubscriptionManager.getInstance().activateSubscription(pId, purchaseTime);
                            } else {
                                ZUSubscriptionManager.getInstance().deactivateSubscription(pId);
                            }

                            if(getActivity() instanceof ZUMainActivity) {
                                ((ZUMainActivity) getActivity()).loadCollection();
                                ((ZUMainActivity) getActivity()).closeFragments();
                            }
                        }
                    } else {
                        // Results for non-subscription products go to the superclass's purchase
                        // handling.
                        super.onActivityResult(requestCode, resultCode, data);
                    }

                    try {
                        if (getActivity() instanceof MainActivity){
                            ((MainActivity) getActivity()).animateLoadCollection();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads an ISO 8601 period such as "P1W3D". Digits are collected until a unit letter Y, M, W
     * or D assigns them to that unit, and "P" and other letters are skipped. For example, "P1W3D"
     * gives weeks 1 and days 3.
     */
    public String parsePeriodToString(String period) {
        period.toUpperCase();

        String digits = "";
        String years = "0";
        String months = "0";
        String weeks = "0";
        String days = "0";

        for (int i = 0; i < period.toCharArray().length; i++) {
            if (!Character.toString(period.charAt(i)).equals("P")) {
                if (TextUtils.isDigitsOnly(Character.toString(period.charAt(i)))) {
                    digits = String.format("%s%s", digits, Character.toString(period.charAt(i)));
                } else {
                    switch (Character.toString(period.charAt(i))) {
                        case "Y":
                            years = digits;
                            digits = ""; // restart it
                            break;

                        case "M":
                            months = digits;
                            digits = ""; // restart it
                            break;

                        case "W":
                            weeks = digits;
                            digits = ""; // restart it
                            break;

                        case "D":
                            days = digits;
                            digits = ""; // restart it
                            break;
                    }
                }
            }
        }
        // With no years or months, the count is given in days. For example, "P1W3D" yields 1*7+3 =
        // 10, and an empty period yields 0.
        if (months.equals("0") && years.equals("0")) {
            return getString(R.string.experimente7diasgrtis,
                    String.valueOf(Integer.parseInt(weeks) * 7 + Integer.parseInt(days)), priceSub);
        } else if (years.equals("0")) {
            return getString(R.string.experimente7mesesgrtis,
                    String.valueOf(Integer.parseInt(years) * 12 + Integer.parseInt(months)), priceSub);
        } else {
            // Any year value uses the years sentence with the year count alone, and ignores
            // months, weeks and days.
            return getString(R.string.experimente7anosgrtis, years, priceSub);
        }
    }
}
