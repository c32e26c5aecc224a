/*
 * Keeps the subscription plans and the set of ids they unlock, as a singleton created on first
 * use. Creation reads the plans from a bundled asset. It restores each plan's payment date, period
 * and active flag from a preferences file named after the plan's id, then gathers the items of
 * active plans into the unlocked set. Activating or deactivating writes the flag to that file,
 * flips the plan's flag and adds or removes its items, keeping the set in step. restorePurchases
 * syncs plans with the billing service, and validateActiveSubscriptions expires them locally by
 * date.
 */
package br.com.belvizo.patatipatata.subscription;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZUSubscriptionManager {

    private ArrayList<ZUSubscription> objects;
    /**
     * Ids of products, collections or promos currently unlocked. It is rebuilt from active plans
     * in load, then updated by the activate and deactivate methods.
     */
    private Set<String> unlocked;

    private static ZUSubscriptionManager instance = null;
    private ZUSubscriptionManager () {
        load();
    }
    /**
     * Created on first call without locking. That call runs load, so ZUApplication's context must
     * already be available.
     */
    public static ZUSubscriptionManager getInstance(){
        if (instance == null) {
            instance = new ZUSubscriptionManager();
        }
        return instance;
    }

    private void load() {

        objects = new ArrayList<ZUSubscription>();
        try {
            // A parse error here stops the loop and keeps the plans read so far. A plan object
            // with bad fields is still added, with whatever its constructor managed to read.
            JSONArray jsonArray = new JSONArray(ZUFileHelper.loadJSONFromAssets("balboa_subs.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ZUSubscription subscription = new ZUSubscription(jsonObject);
                objects.add(subscription);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (ZUSubscription subscription : objects) {
            // Defaults when nothing is stored are payment date 0, period "" and inactive, so a
            // plan never saved starts locked.
            SharedPreferences prefs = ZUApplication.getContext().getSharedPreferences(subscription.getSubID(), Context.MODE_PRIVATE);
            subscription.setLastPaymentDate(prefs.getLong("lastPaymentDate", 0));
            subscription.setSubscriptionPeriod(prefs.getString("subscriptionPeriod", ""));
            subscription.setActive(prefs.getBoolean("isActive", false));
        }
        unlocked = new HashSet<>();
        for (ZUSubscription subscription : objects) {
            if(subscription.isActive()) {
                unlocked.addAll(subscription.getItems());
            }
        }
    }

    /**
     * A product counts as unlocked when its own id, its collection's id or its promo's id is in
     * the unlocked set.
     */
    public boolean isUnlocked(ZUProduct product){
        if(unlocked.contains(product.getProductID()) || unlocked.contains(product.getCollection().getCollectionID()) || unlocked.contains(product.getPromo().getPromoID())){
            return true;
        }
        return false;
    }

    public boolean isSubscription(String subID) {
        for (ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)){
                return true;
            }
        }
        return false;
    }


    /**
     * Asks the version 3 billing interface for owned items of type "subs" with no continuation
     * token. A RESPONSE_CODE of 0 means success.
     */
    public void restorePurchases(IInAppBillingService service, OnRestorePurchasesListener listener) {

        try {
            Bundle ownedItems = service.getPurchases(3, ZUApplication.getContext().getPackageName(), "subs", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                // An empty owned list means the store reports no subscriptions, so every plan is
                // deactivated.
                if (purchaseDataList.isEmpty()) {
                    for (ZUSubscription subscription : objects) {
                        deactivateSubscription(subscription);
                    }
                }
                else {
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        try {
                            JSONObject jsonObject = new JSONObject(purchaseDataList.get(i));
                            String subID = jsonObject.getString("productId");
                            // A purchaseState of 0 means purchased and activates the plan; any
                            // other state deactivates it. The purchase time is set in memory
                            // first, and it is only written to preferences by the activation path.
                            int purchaseState = jsonObject.getInt("purchaseState");
                            long lastPaymentDate = jsonObject.getLong("purchaseTime");

                            ZUSubscription subscription = objects.get(0);
                            for (ZUSubscription sub : objects)
                                if (sub.getSubID().equals(subID)) {
                                    subscription = sub;
                                    break;
                                }
                            subscription.setLastPaymentDate(lastPaymentDate);
                            if(purchaseState == 0) {
                                activateSubscription(subscription);
                            } else {
                                deactivateSubscription(subscription);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                listener.onSuccess();
            }
            else {
                // When the store returns an error code, the locally stored payment dates decide
                // which plans stay active.
                listener.onFail();
                validateActiveSubscriptions();
            }
        } catch (RemoteException e) {
            listener.onFail();
            e.printStackTrace();
        }

    }



    /**
     * For each active plan with a payment date, adds its period to that date and deactivates the
     * plan once now is later. Calendar clamps month arithmetic, so a P1M payment on the 31st ends
     * on the last day of a shorter following month. A period matching no case, such as the default
     * "", adds nothing, so the plan expires as soon as now passes its payment date.
     */
    public void validateActiveSubscriptions(){
        for (ZUSubscription subscription : objects) {
            if(subscription.isActive() && subscription.getLastPaymentDate() > 0){
                Date now = Calendar.getInstance().getTime();
                Calendar cal = Calendar.getInstance();

                cal.setTimeInMillis(subscription.getLastPaymentDate());

                switch (subscription.getSubscriptionPeriod()) {
                    case ZUSubscription.ONE_WEEK:
                        cal.add(Calendar.WEEK_OF_YEAR, 1);
                        break;

                    case ZUSubscription.ONE_MONTH:
                        cal.add(Calendar.MONTH, 1);
                        break;

                    case ZUSubscription.THREE_MONTHS:
                        cal.add(Calendar.MONTH, 3);
                        break;

                    case ZUSubscription.SIX_MONTHS:
                        cal.add(Calendar.MONTH, 6);
                        break;

                    case ZUSubscription.ONE_YEAR:
                        cal.add(Calendar.YEAR, 1);
                        break;
                }

                if (now.after(cal.getTime())){
                    deactivateSubscription(subscription);
                }
            }
        }
    }


    /**
     * The start time becomes the payment date before activation, so it is the value persisted.
     */
    public void activateSubscription(String subID, long startAt) {
        for (ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                subscription.setLastPaymentDate(startAt);
                activateSubscription(subscription);
                return;
            }
        }
    }

    public void activateSubscription(String subID) {
        for (ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                activateSubscription(subscription);
                break;
            }
        }
    }

    /**
     * Persists the plan's current in-memory payment date and period. A new period set through
     * setSubscriptionPeriod is only stored if that call comes before this one.
     */
    public void activateSubscription(ZUSubscription subscription){
        SharedPreferences.Editor editor = ZUApplication.getContext().getSharedPreferences(subscription.getSubID(), Context.MODE_PRIVATE).edit();
        editor.putLong("lastPaymentDate", subscription.getLastPaymentDate());
        editor.putString("subscriptionPeriod", subscription.getSubscriptionPeriod());
        editor.putBoolean("isActive", true);
        editor.apply();
        subscription.setActive(true);
        unlocked.addAll(subscription.getItems());
    }


    public void deactivateSubscription(String subID) {
        for (ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                deactivateSubscription(subscription);
                return;
            }
        }

    }

    /**
     * Only the flag is written. A payment date changed in memory just before, as restorePurchases
     * does, is not stored.
     */
    public void deactivateSubscription(ZUSubscription subscription){
        SharedPreferences.Editor editor = ZUApplication.getContext().getSharedPreferences(subscription.getSubID(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("isActive", false);
        editor.apply();


        subscription.setActive(false);
        for (String id : subscription.getItems()) {
            unlocked.remove(id);
        }
    }

    /**
     * Changes only the in-memory period; the next activation writes it to preferences.
     */
    public void setSubscriptionPeriod(String subID, String subscriptionPeriod) {
        for (ZUSubscription subscription : objects) {
            if (subscription.getSubID().equals(subID)) {
                subscription.setSubscriptionPeriod(subscriptionPeriod);
                break;
            }
        }

    }
    public boolean shouldShowPromo(){
        return unlocked.isEmpty();
    }

    public ArrayList<ZUSubscription> getObjects() {
        return objects;
    }


    /**
     * Each restorePurchases call ends in exactly one of these: onSuccess when the store answered
     * with code 0, onFail on any other code or a RemoteException.
     */
    public interface OnRestorePurchasesListener {
        public void onSuccess();
        public void onFail();
    }

}
