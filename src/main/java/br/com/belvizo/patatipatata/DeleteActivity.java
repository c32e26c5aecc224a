/*
 * Screen for deleting downloaded content. The shared delete activity supplies the behaviour, and
 * this subclass only plugs in the layout, the list view and an adapter filled with the product
 * manager's downloaded products.
 */
package br.com.belvizo.patatipatata;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import br.com.belvizo.balboa.activities.ZUDeleteContentActivity;
import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.patatipatata.adapters.DeleteListAdapter;

/**
 * Activity para deleçao de filmes
 */
public class DeleteActivity extends ZUDeleteContentActivity {

    @Override
    protected ListView getListViewResourceId() {
        return findViewById(R.id.del_listview);
    }

    @Override
    protected ZUDeleteContentAdapter getAdapter() {
        return new DeleteListAdapter(Application.getContext(),  ZUProductManager.getInstance().downloadedProducts());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_delete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The empty-list label stays visible unless at least one downloaded product exists.
        if(ZUProductManager.getInstance().downloadedProducts().size() > 0) findViewById(R.id.nenhum_conteudo_label).setVisibility(View.GONE);
    }
}
