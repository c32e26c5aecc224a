/*
 * Adapts a product list to playlist rows showing a thumbnail, title and collection name on
 * alternating backgrounds. The list is held by reference, not copied, so changes made elsewhere
 * show once the adapter is told its data has changed. The position doubles as the item id.
 */
package br.com.belvizo.patatipatata.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.patatipatata.R;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ZUProduct> playable;

    public PlaylistAdapter(Context context, ArrayList<ZUProduct> playable) {
            this.context = context;
            this.playable = playable;
    }

    @Override
    public int getCount() {
        // Assumes the list passed to the constructor is not null.
        return this.playable.size();
    }

    @Override
    public Object getItem(int position) {
        return this.playable.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ZUProduct prod = (ZUProduct) getItem(position);
        // A new row is inflated on every call and convertView is never reused. Passing the parent
        // with attachToRoot false lets the row's layout params apply without adding it to the
        // parent.
        View view = LayoutInflater.from(this.context).inflate(R.layout.row_playlist, parent,false);

        ImageView thumb = (ImageView) view.findViewById(R.id.pl_thumb);
        // getIdentifier yields 0 when no drawable is named "hm_tb_" plus the asset name.
        thumb.setImageResource(context.getResources().getIdentifier("hm_tb_" + prod.getAssets(), "drawable", context.getPackageName()));

        TextView title = (TextView) view.findViewById(R.id.pl_title);
        title.setText(prod.getName());

        TextView collection = (TextView) view.findViewById(R.id.pl_collection);
        collection.setText(prod.getCollection().getName());

        // Even positions are R.color.transparente and odd ones R.color.amarelo_claro, so position
        // 0 is transparente.
        if (position % 2 == 0) {
            view.setBackgroundColor(context.getResources().getColor(R.color.transparente));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.amarelo_claro));
        }

        return view;
    }
}
