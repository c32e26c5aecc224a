package br.com.belvizo.balboa;

import android.app.Application;
import android.content.Context;

/**
 * Base application: keeps the application context for the managers, which have no other way to
 * reach it, and the playlist's language filter.
 */
public class ZUApplication extends Application
{
    private static Context          context;

    // Language filter of the playlist: "pt", "es", or "" for all languages
    public static String            mLanguage = "";

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The application context is stored rather than an activity, so this static field never
        // keeps a closed screen alive.
        context = getApplicationContext();
    }

    public static Context getContext()
    {
        return context;
    }
}
