/*
 * Unchecked cast to the caller's type: a mismatch throws ClassCastException where the result is
 * assigned.
 */
package br.com.belvizo.balboa.support;

import android.view.View;

/**
 * findViewById typed by the caller.
 */
public class ZUFinder
{
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int id)
    {
        return (T) view.findViewById( id );
    }
}
