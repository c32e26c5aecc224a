/*
 * Builds the rows of a list of products the user can delete. Each row shows a thumbnail found by
 * drawable name, the title, the collection name and an alternating background, plus a trash button
 * whose listener comes from the base adapter for that product. Rows are recycled through
 * convertView, so every field of the row is set again on each call.
 */
package br.com.belvizo.patatipatata.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.patatipatata.R;

import java.util.ArrayList;

public class DeleteListAdapter extends ZUDeleteContentAdapter {

    public DeleteListAdapter(Context context, ArrayList<ZUProduct> playable) {
        super(context, playable);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ZUProduct product = (ZUProduct) getItem(position);

        if (convertView == null) {
            // Inflated with no parent, so layout params from the row's root are not applied.
            convertView = inflater.inflate(R.layout.row_delete, null);
        }

        ImageView thumb = (ImageView) convertView.findViewById(R.id.del_thumb);
        thumb.setImageResource(context.getResources().getIdentifier("hm_tb_" + product.getAssets(), "drawable", context.getPackageName()));

        TextView title = (TextView) convertView.findViewById(R.id.del_title);
        title.setText(product.getName());

        TextView collection = (TextView) convertView.findViewById(R.id.del_collection);
        collection.setText(product.getCollection().getName());

        // Even positions use R.color.branco and odd ones R.color.amarelo_claro; for example,
        // position 3 gets amarelo_claro.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.branco));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.amarelo_claro));
        }

        ImageButton ibtn = (ImageButton) convertView.findViewById(R.id.lixeira);
        // The listener is replaced on every bind, so a recycled row deletes the product now at
        // this position, not the one it showed before.
        ibtn.setOnClickListener(deleteContentListener(product));

        return convertView;
    }
}
