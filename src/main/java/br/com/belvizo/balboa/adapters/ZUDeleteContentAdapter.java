/*
 * List adapter over products offered for deletion: positions index straight into the given list,
 * and subclasses build the rows and attach deleteContentListener to a row's control. A click
 * deletes the product's downloaded file through the download manager, removes the product from the
 * list and refreshes the view.
 */
package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;

import java.util.ArrayList;

public abstract class ZUDeleteContentAdapter extends BaseAdapter
{
    protected Context                   context;
    protected LayoutInflater            inflater;
    /**
     * The caller's list is kept as the same object, so removals made here also show in the
     * caller's list.
     */
    private ArrayList<ZUProduct>        products;

    // MARK: -
    // MARK: Initializer Methods
    public ZUDeleteContentAdapter(Context context, ArrayList<ZUProduct> products)
    {
        this.context = context;
        this.inflater = LayoutInflater.from( context );
        this.products = products;
    }

    @Override
    public int getCount()
    {
        return this.products.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.products.get( position );
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they shift after a removal.
        return position;
    }

    // MARK: -
    // MARK: Action Methods
    public View.OnClickListener deleteContentListener(final ZUProduct product)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ZUDownloadManager.getInstance().deleteFile( product );
                // remove matches by equals and drops the first equal product; notifyDataSetChanged
                // then redraws the list.
                products.remove( product );
                notifyDataSetChanged();
            }
        };
    }
}
