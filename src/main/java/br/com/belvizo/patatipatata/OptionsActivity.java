/*
 * Options screen that gives the base options activity the app name and layout, closes through
 * normal back navigation, and turns on immersive mode once created.
 */
package br.com.belvizo.patatipatata;

import android.os.Bundle;
import android.view.View;

import br.com.belvizo.balboa.activities.ZUOptionsActivity;

public class OptionsActivity extends ZUOptionsActivity {
    
    protected String getAppName(){
        return getResources().getString(R.string.app_name);
    }
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_options;
    }
    
    @Override
    public void onClickClose(View v) { onBackPressed(); }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableImmersiveMode(getWindow().getDecorView());
    }
}
