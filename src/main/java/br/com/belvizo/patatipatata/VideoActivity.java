/*
 * Gives the video screen a product's thumbnail and collection name. The thumbnail is found by the
 * drawable name "hm_tb_" plus the product's asset name; getIdentifier yields 0 when no such
 * drawable exists.
 */
package br.com.belvizo.patatipatata;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUVideoActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;

public class VideoActivity extends ZUVideoActivity {

    @Override
    public int getImageResouce(ZUProduct product) {
        return getResources().getIdentifier("hm_tb_" + product.getAssets(), "drawable", ZUApplication.getContext().getPackageName());
    }

    @Override
    public String getCollectionName(ZUProduct product) {
        return product.getCollection().getName();
    }
}
