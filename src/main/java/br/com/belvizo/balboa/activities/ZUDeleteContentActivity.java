/*
 * Base for the screen that lists downloaded content for deletion: once the base screen has set the
 * layout, it gives the subclass's adapter to the subclass's list view.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.widget.ListView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;

public abstract class ZUDeleteContentActivity extends ZUActivity
{
    protected abstract ListView getListViewResourceId();

    protected abstract ZUDeleteContentAdapter getAdapter();

    // MARK: -
    // MARK: Initializer Methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        // Runs after super.onCreate, so the layout exists when the subclass looks up its list
        // view.
        getListViewResourceId().setAdapter( getAdapter() );
    }
}
