/*
 * Promotion screen for the language bundle. setupInterface shows the bundle name, wires the buy
 * button to the base class's language-bundle listener and sets the button's font. When the base
 * finishes loading products, the discount text and the price are filled in. setupInterface runs in
 * onCreate, so the fields are ready before didFinishLoadingProducts uses them.
 */
package br.com.belvizo.patatipatata;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUPromoActivity;

public class PromoActivity extends ZUPromoActivity {

    TextView    nome;
    TextView    desconto;
    Button      botao;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_promo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupInterface();
    }

    private void setupInterface(){
        nome = (TextView) findViewById(R.id.sh_colection_all_name);
        nome.setVisibility(View.VISIBLE);
        desconto = (TextView) findViewById(R.id.sh_colection_all_discount);
        botao = (Button) findViewById(R.id.sh_bt_value);
        botao.setOnClickListener(languageBundleClickListener);
        // Loads the font from assets/fonts/ under the file name held in the font_vanilla string
        // resource.
        botao.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + getResources().getString(R.string.font_vanilla)));
    }

    @Override
    protected void didFinishLoadingProducts() {
        desconto.setText(String.format(getResources().getString(R.string.descontoPromo), discountForLanguageBundle()));
        desconto.setVisibility(View.VISIBLE);

        botao.setText(priceLanguageBundle);
    }
}
