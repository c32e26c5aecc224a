package br.com.belvizo.balboa.support;

import android.util.Log;

import br.com.belvizo.balboa.models.entities.ZURevenue;

/**
 * Purchase events. No analytics service can be reached, so they are written to the log.
 */
public class ZUAnalytics
{
    private static final String     TAG = "ZUAnalytics";

    public static void logRevenue(ZURevenue revenue)
    {
        // Micros are shown as units, so 1990000 logs as 1.99.
        Log.i( TAG, "revenue " + revenue.getPrice() + " " + revenue.getCurrencyCode() );
    }

    /**
     * A null screen name logs as "null".
     */
    public static void logPurchaseScreen(String screenName)
    {
        Log.i( TAG, "purchase screen " + screenName );
    }
}
