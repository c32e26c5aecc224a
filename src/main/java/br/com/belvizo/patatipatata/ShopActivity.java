/*
 * Purchase screen for one product with three options: the single item, its collection, and the
 * bundle of every collection in the same language. productsID gives the product, collection and
 * promo IDs, in that order, for the base class. onCreate fills in the title, collection name and
 * thumbnail and wires each button to the base's listener. didFinishLoadingProducts then writes the
 * prices, discounts and item counts.
 */
package br.com.belvizo.patatipatata;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUShopActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;

public class ShopActivity extends ZUShopActivity {

	Button singleButton;
	Button collectionButton;
	Button collectionAllButton;
	TextView collectionSingleDiscount;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_shop;
	}

	@Override
	protected ArrayList<String> productsID() {
		// The product's collection and promo must be non-null, since their IDs are read directly.
		ArrayList<String> productsIds = new ArrayList<String>();
		productsIds.add(mProduct.getProductID());
		productsIds.add(mProduct.collection.getCollectionID());
		productsIds.add(mProduct.getPromo().getPromoID());

		return productsIds;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView title = (TextView) findViewById(R.id.sh_movie_title);
		title.setText(mProduct.getName());

		singleButton = (Button) findViewById(R.id.sh_bt1_value);
		collectionButton = (Button) findViewById(R.id.sh_bt2_value);
		collectionAllButton = (Button) findViewById(R.id.sh_bt3_value);


		TextView colectionSingle = (TextView) findViewById(R.id.sh_colection_single_name);
		colectionSingle.setText(mProduct.getCollection().getName());

		collectionSingleDiscount = (TextView) findViewById(R.id.sh_colection_single_discount);

		// All three buttons use the font file named by the font_vanilla string in assets/fonts/.
		singleButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.font_vanilla)));
		collectionButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.font_vanilla)));
		collectionAllButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.font_vanilla)));

		int resourceID;
		// Tablets use the hm_tb_ thumbnail, the same one as the product tiles; phones use st_tb_.
		// Both take the product's assets value.
		if (getResources().getBoolean(R.bool.is_tablet)) {
			resourceID = getResources().getIdentifier("hm_tb_" + mProduct.getAssets(), "drawable", getPackageName());
		}
		else {
			resourceID = getResources().getIdentifier("st_tb_" + mProduct.getAssets(), "drawable", getPackageName());
		}
		ImageView tb_movie = (ImageView) findViewById(R.id.sh_movie_icon);
		tb_movie.setImageResource(resourceID);

		singleButton.setOnClickListener(singleClickListener);
		collectionButton.setOnClickListener(collectionClickListener);
		collectionAllButton.setOnClickListener(languageBundleClickListener);
	}

	@Override
	protected void didFinishLoadingProducts(){
		singleButton.setText(priceSingle);
		collectionButton.setText(priceBundle);
		collectionAllButton.setText(priceLanguageBundle);

		// Counts this collection's products, then sums the counts of every collection in the same
		// language. For example, with pt collections A (5) and B (7), es collection C (4) and the
		// product in A, the counts are 5 and 12.
		int collectionProductsCount = mProduct.getCollection().getTotalProducts(false);
		int languageProducts = 0;
		for (ZUCollection zuCollection : ZUProductManager.getInstance().getCollections()) {
			if (zuCollection.getLanguage().equals(mProduct.getCollection().getLanguage())) {
				languageProducts += zuCollection.getTotalProducts(false);
			}
		}

		TextView languageText = (TextView) findViewById(R.id.sh_colection_all_name);
		// The bundle name follows Language.language, not the collection's language; any value
		// other than "pt" gets the es string.
		String text = Language.language.equals("pt") ? getResources().getString(R.string.collection_all_name_pt) : getResources().getString(R.string.collection_all_name_es);
		languageText.setText(text);

		TextView singleDiscount = (TextView) findViewById(R.id.sh_colection_single_discount);
		singleDiscount.setText(String.format(getResources().getString(R.string.desconto1), discountForCollection()));
		singleDiscount.setVisibility(View.VISIBLE);

		TextView languageDiscount = (TextView) findViewById(R.id.sh_colection_all_discount);
		languageDiscount.setText(String.format(getResources().getString(R.string.desconto2), discountForLanguageBundle()));
		languageDiscount.setVisibility(View.VISIBLE);

		TextView singleProductDescription = (TextView) findViewById(R.id.sh_colection_single_description);
		// The clipes1 and clipes2 format strings take the collection count and the language-wide
		// count computed above.
		singleProductDescription.setText(String.format(getResources().getString(R.string.clipes1), collectionProductsCount));
		singleProductDescription.setVisibility(View.VISIBLE);

		TextView languageProductsDescription = (TextView) findViewById(R.id.sh_colection_all_description);
		languageProductsDescription.setText(String.format(getResources().getString(R.string.clipes2), languageProducts));
		languageProductsDescription.setVisibility(View.VISIBLE);
	}
}
