/*
 * Playlist screen base. The three language buttons work as a single choice: a click stores the
 * language in the app-wide filter, marks only the clicked button as selected, and asks the
 * subclass to reload the list for that language.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;

/**
 * Playlist screen whose language buttons choose the filter of the list.
 */
public abstract class ZUPlaylistActivity extends ZUActivity
{
    protected abstract ListView getListViewResourceId();

    protected abstract void updatePlaylistData(String language);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        setupLanguageButton( R.id.pt_lang, "pt" );
        setupLanguageButton( R.id.es_lang, "es" );
        // The empty string is the filter value for all languages.
        setupLanguageButton( R.id.all_lang, "" );
    }

    private void setupLanguageButton(int buttonID, final String language)
    {
        findViewById( buttonID ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A static field, so the choice outlives this screen for as long as the process
                // runs.
                ZUApplication.mLanguage = language;

                findViewById( R.id.pt_lang ).setSelected( false );
                findViewById( R.id.es_lang ).setSelected( false );
                findViewById( R.id.all_lang ).setSelected( false );
                // All three buttons are cleared first, so exactly one button shows as selected.
                view.setSelected( true );

                updatePlaylistData( language );
            }
        } );
    }
}
