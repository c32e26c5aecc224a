/*
 * Holds one subscription plan read from a JSON object: its title, id and the ids of the items it
 * unlocks, plus a payment date, billing period and active flag that the manager fills in and
 * changes later. The period constants are ISO 8601 duration strings, which the manager matches to
 * decide how long a payment stays valid.
 */
package br.com.belvizo.patatipatata.subscription;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZUSubscription {

    public final static String ONE_WEEK = "P1W";
    public final static String ONE_MONTH = "P1M";
    public final static String THREE_MONTHS = "P3M";
    public final static String SIX_MONTHS = "P6M";
    public final static String ONE_YEAR = "P1Y";



    private String subID, title;
    private String subscriptionPeriod;
    private ArrayList<String> items;
    private long lastPaymentDate;
    private boolean isActive;


    /**
     * Reads "title", "subid" and the "items" array. On a JSONException the trace is printed and
     * construction still finishes. If "title" or "subid" is missing, items stays null. If only
     * "items" is missing, items is left empty.
     */
    public ZUSubscription (JSONObject jsonObject) {
        try {
            title = jsonObject.getString("title");
            subID = jsonObject.getString("subid");
            items = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            for (int j = 0; j < jsonArray.length(); j++) {
                items.add(jsonArray.getString(j));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }
    public String getSubID() {
        return subID;
    }

    public ArrayList<String> getItems() {
        return items;
    }


    public long getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(long lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }


    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
