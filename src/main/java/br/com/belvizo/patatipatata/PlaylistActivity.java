/*
 * Lists the playable videos, optionally filtered by the current app language, and opens the video
 * player at the tapped entry. onCreate hides the empty-content label, marks the language button
 * that matches Application.mLanguage, then builds the list. updatePlaylistData selects products by
 * language and keeps those the user may play. It binds them through PlaylistAdapter, and a tap
 * passes the same list and the tapped position to the playlist manager before starting
 * VideoActivity.
 */
package br.com.belvizo.patatipatata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.belvizo.balboa.activities.ZUPlaylistActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.patatipatata.adapters.PlaylistAdapter;
import br.com.belvizo.patatipatata.subscription.ZUSubscriptionManager;

import java.util.ArrayList;
import java.util.List;

public class PlaylistActivity extends ZUPlaylistActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableImmersiveMode(getWindow().getDecorView());
    
        // Checks every playable product regardless of language, so the label stays hidden even
        // when the language-filtered list turns out empty.
        if (ZUProductManager.getInstance().playableProducts().size() != 0)
            findViewById(R.id.nenhum_conteudo_label).setVisibility(View.GONE);
    
        // Only "pt" and "es" have their own buttons; any other value, including null-free others,
        // selects the all-languages button.
        switch (Application.mLanguage) {
            case "pt":
                findViewById(R.id.pt_lang).setSelected(true);
                break;
            case "es":
                findViewById(R.id.es_lang).setSelected(true);
                break;
            default:
                findViewById(R.id.all_lang).setSelected(true);
                break;
        }
    
        updatePlaylistData(Application.mLanguage);
    }
    
    /**
     * Looks the list view up on each call.
     */
    protected ListView getListViewResourceId() {
        return (ListView) findViewById(R.id.pl_listview);
    }
    
    protected void updatePlaylistData(String language) {
        
        List<ZUProduct> allProducts;
        
        // A null or empty language means no filter, so every playable product is used.
        if (language != null && !language.equals("")) {
            allProducts = ZUProductManager.getInstance().playableProductsWithLanguage(language);
        }
        else {
            allProducts = ZUProductManager.getInstance().playableProducts();
        }
        
        final ArrayList<ZUProduct> products = checkIfProductIsPlayable(allProducts);
        PlaylistAdapter objAdapter = new PlaylistAdapter(this, products);
        getListViewResourceId().setAdapter(objAdapter);
        
        getListViewResourceId().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Uses the same filtered list given to the adapter, so position i refers to the
                // product that was tapped.
                ZUPlaylistManager.getInstance().setItems(products, i);
                startActivity(new Intent(getApplicationContext(), VideoActivity.class));
            }
        });
    }
    
    public ArrayList<ZUProduct> checkIfProductIsPlayable(List<ZUProduct> products) {
        
        ArrayList<ZUProduct> returnProducts = new ArrayList<>();
        
        for (ZUProduct product : products) {
            // A product is kept when any one of the three holds: it is free, it is purchased, or a
            // subscription unlocks it.
            if (product.isFree() || product.isPurchased() || ZUSubscriptionManager.getInstance().isUnlocked(product))
                returnProducts.add(product);
        }
        
        return returnProducts;
    }
    
    @Override
    public void onClickClose(View v) {
        onBackPressed();
    }
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_playlist;
    }
}
