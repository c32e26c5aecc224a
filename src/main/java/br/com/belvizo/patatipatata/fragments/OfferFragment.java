/*
 * Shows a promotion for the product passed as the "product" argument, comparing the regular price
 * with a ".special" price and counting down to a stored end time. productsID supplies both SKUs,
 * readResponseList parses the returned JSON into oldPrice, newPrice and the revenue data, and
 * didFinishLoadingProducts shows the prices and enables the buy button. The countdown starts in
 * onResume from the time kept in preferences and is cancelled in onPause. When it reaches zero, it
 * closes the fragments and cancels the promotion notification.
 */
package br.com.belvizo.patatipatata.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.balboa.fragments.ZUShopFragment;
import br.com.belvizo.balboa.models.entities.ZURevenue;
import br.com.belvizo.patatipatata.AlarmReceiver;
import br.com.belvizo.patatipatata.MainActivity;
import br.com.belvizo.patatipatata.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OfferFragment extends ZUShopFragment {

    TextView prText;
    TextView prPrice;
    TextView prPriceOld;
    View prButton;

    String oldPrice;
    String newPrice;
    String id;
    CountDownTimer countDownTimer;

    public void onCreate(Bundle savedInstanceState) {

        // mProduct is set before super.onCreate runs, so it is already there during the base
        // class's onCreate.
        mProduct = getArguments().getParcelable("product");
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View offerView = inflater.inflate(R.layout.fragment_offer, container, false);

        // Looks up the string resource whose name is the collection's language code; if none
        // exists, getIdentifier returns 0 and getString throws.
        String language = getResources().getString(getResources().getIdentifier(mProduct.getCollection().getLanguage(), "string", getActivity().getPackageName()));

        this.prText = (TextView) offerView.findViewById(R.id.prText);
        this.prText.setText(String.format(getResources().getString(R.string.prText), language));

        this.prPrice = (TextView) offerView.findViewById(R.id.prPrice);
        this.prButton = offerView.findViewById(R.id.prButton);

        prPriceOld = (TextView) offerView.findViewById(R.id.txtPriceFrom);
        // OR-ing in the flag adds strike-through while keeping the paint flags already set.
        prPriceOld.setPaintFlags(prPriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        return offerView;
    }

    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // The key is the package name plus ".EndCountDownTime". The default of 0 gives a negative
        // time, and a non-positive time makes CountDownTimer finish at once, which closes the
        // offer.
        long endTime = preferences.getLong(getActivity().getPackageName() + ".EndCountDownTime", 0);
        long nowTime = Calendar.getInstance().getTimeInMillis();

        long time = endTime - nowTime;
        setCountDownPromo(time);
    }

    public void onPause() {
        super.onPause();
        // The timer is created in every onResume, so it exists by the time onPause runs.
        countDownTimer.cancel();
    }

    @Override
    protected ArrayList<String> productsID() {
        ArrayList<String> list = new ArrayList<>();
        list.add(mProduct.getPromo().getPromoID());
        list.add(mProduct.getPromo().getPromoID().concat(".special"));

        // The second entry is the ".special" SKU, and that is what the buy button purchases.
        id = list.get(1);

        return list;
    }

    @Override
    protected void didFinishLoadingProducts() {

        prPrice.setText(String.format(getResources().getString(R.string.prPrice), newPrice));
        prPriceOld.setText(String.format(getResources().getString(R.string.prPriceOld), oldPrice));

        this.prButton.setOnClickListener(buyPromoClickListener());

        // Fades both prices in to full opacity once the prices are known.
        prPrice.animate().alpha(1f);
        prPriceOld.animate().alpha(1f);
    }

    public View.OnClickListener buyPromoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads id and revenueLanguageBundle at click time, so it uses whatever productsID
                // and readResponseList stored last.
                buyProduct(id, revenueLanguageBundle);
            }

        };
    }

    @Override
    protected void readResponseList(ArrayList<String> responseList) {
        try {
            for (String responseString : responseList) {
                JSONObject jsonObject = new JSONObject(responseString);
                String sku = jsonObject.getString("productId");
                String price = jsonObject.getString("price");
                // price_amount_micros is the price times one million; for example, 4.99 arrives as
                // 4990000.
                int price_amount_micros = jsonObject.getInt("price_amount_micros");
                String price_currency_code = jsonObject.getString("price_currency_code");

                // The base SKU fills the old price, the ".special" SKU fills the new price and the
                // revenue data, and any other SKU is ignored.
                if (sku.equals(mProduct.getPromo().getPromoID())) {
                    oldPrice = price;
                } else if (sku.equals(mProduct.getPromo().getPromoID().concat(".special"))){
                    newPrice = price;
                    revenueLanguageBundle = new ZURevenue(price_amount_micros, price_currency_code);
                }
            }
        } catch (Exception e) {
            // A single malformed entry stops the loop, so the entries after it are not read.
            e.printStackTrace();
        }
    }

    public void setCountDownPromo(long time) {

        // A timer started on every resume and cancelled on pause.
        countDownTimer = new CountDownTimer(time, 1000) { // 1000 = 1 second interval

            long hour;
            long minute;
            long second;

            public void onTick(long millisUntilFinished) {
                Log.i("TIMEMILLIS 2", String.valueOf(millisUntilFinished));
                // Catches failures such as getView() returning null after the view is gone, so a
                // late tick does not crash.
                try {
                    // For example, 3,725,000 ms gives 1 hour, then 125,000 ms left gives 2
                    // minutes, then 5,000 ms gives 5 seconds, shown as "01:02:05".
                    hour = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    minute = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hour));
                    second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(minute));

                    ((TextView) getView().findViewById(R.id.countDownText)).setText(String.format("%02d:%02d:%02d", hour, minute, second));

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            // On expiry closes the offer and clears the promo notification.
            public void onFinish() {
                // getActivity() can be null if the fragment has already been detached; the catch
                // keeps that from crashing.
                try {
                    ((MainActivity)getActivity()).closeFragments();
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(AlarmReceiver.NOTIFICATION_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
