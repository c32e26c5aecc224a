/*
 * Builds one collection page. The "collectionNumber" argument picks the layout: with
 * Language.ptSelected, 1 to 5 map onto five layouts; otherwise the number is capped at 3 and
 * mapped onto collection layouts 2 to 4. The resulting i is also the order used to find the
 * collection among those for Language.language. That collection's products are spread over five
 * row containers by product order / 5, and each product view forwards clicks to MainActivity to
 * open the shop or a video. For pages 1 to 3 a title image is set as well.
 */
package br.com.belvizo.patatipatata.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;
import br.com.belvizo.patatipatata.Language;
import br.com.belvizo.patatipatata.MainActivity;
import br.com.belvizo.patatipatata.ProductView;
import br.com.belvizo.patatipatata.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The value must be at least 1; with ptSelected it must also be at most 5, or the layout
        // lookup goes out of range.
        int i = getArguments().getInt("collectionNumber");

        ViewGroup root;
        if (Language.ptSelected) {
            int[] layouts = {R.layout.main_collection1, R.layout.main_collection2, R.layout.main_collection3, R.layout.main_collection4, R.layout.main_collection5};
            root = (ViewGroup) inflater.inflate(layouts[i-1], container, false);

        } else {
            int array[] = { R.layout.main_collection2, R.layout.main_collection3, R.layout.main_collection4 };
            // For example, argument 5 becomes 3 and inflates main_collection4, while arguments 1
            // and 2 give main_collection2 and main_collection3.
            i = i <= 3 ? i : 3;
            root = (ViewGroup) inflater.inflate(array[i-1], container, false);
        }

        // Uses i after capping, so in the non-pt case the value 3 covers every argument of 3 or
        // more.
        if (Language.ptSelected) {
            if (i == 4) { //colecao do sol
                root.findViewById(R.id.patatiLogo).setVisibility(View.GONE);
                root.findViewById(R.id.sol).setVisibility(View.VISIBLE);
            }
        } else {
            if (i == 3) { // colecao 4
                root.findViewById(R.id.patatiLogo).setVisibility(View.VISIBLE);
                root.findViewById(R.id.sol).setVisibility(View.GONE);
            }
        }

        ArrayList<ZUCollection> collections = ZUProductManager.getInstance().collectionsWithLanguage(Language.language);
        ZUCollection collection = null;
        // There is no break, so the last collection with a matching order wins. If none matches,
        // collection stays null and is passed on as null.
        for (ZUCollection col : collections) {
            if (col.getOrder() == i) {
                collection = col;
            }
        }

        List<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection(collection);

        LinearLayout[] linearLayouts = new LinearLayout[]{
                root.findViewById(R.id.products_linha1),
                root.findViewById(R.id.products_linha2),
                root.findViewById(R.id.products_linha3),
                root.findViewById(R.id.products_linha4),
                root.findViewById(R.id.products_linha5)
        };

        // All rows are cleared first, so only the views added below appear.
        linearLayouts[0].removeAllViews();
        linearLayouts[1].removeAllViews();
        linearLayouts[2].removeAllViews();
        linearLayouts[3].removeAllViews();
        linearLayouts[4].removeAllViews();

        for (final ZUProduct mProduct : products) {
            ZUProductView view = new ProductView(inflater.getContext(), mProduct);
            // The listener casts getActivity() to MainActivity, so this fragment must be hosted by
            // MainActivity.
            view.onProductClickListener = new ZUProductView.OnProductClickListener() {
                @Override
                public void openShopWithProduct(ZUProduct product) {
                    ((MainActivity)getActivity()).openShop(product);
                }

                @Override
                public void openVideoWithProduct(ZUProduct product) {
                    ((MainActivity)getActivity()).openVideo(product);
                }
            };
            // Orders 0 to 4 go to row 0 and 5 to 9 to row 1; order 12 gives 12 / 5 = 2. Orders
            // above 24 would go past the five rows.
            int rowN = mProduct.getOrder() / 5;
            linearLayouts[rowN].addView(view);
        }

        changecollectionsTitles(i, root);

        return root;
    }

    // change title name...
    private void changecollectionsTitles(int i, View root) {

        // Only pages 1 to 3 get a title image here; pages 4 and above keep the one in their
        // layout.
        if (i < 4) {
            int[] titles = new int[] {R.drawable.hm_tb_classicos_normal, R.drawable.hm_tb_nomundoencantado_normal, R.drawable.hm_tb_coletaneadesucessos_normal};
            int[] titlesEs = new int[] {R.drawable.hm_tb_nomundoencantado_es_normal, R.drawable.hm_tb_coletaneadesucessos_es_normal, R.drawable.hm_tb_avidaebela_es_normal};

            ImageView titleImg = (ImageView) root.findViewById(R.id.titleImg);
            if (Language.ptSelected) {
                // Both arrays are indexed by i - 1; for example, Spanish with i = 2 shows
                // hm_tb_coletaneadesucessos_es_normal.
                titleImg.setImageResource(titles[i-1]);
            } else {
                titleImg.setImageResource(titlesEs[i-1]);
            }
        }
    }
}
