/*
 * Supplies the base onboarding activity with its layout, its pager, its next and previous buttons,
 * the page-marker container and the active and inactive marker drawables, and sets the page count
 * to three. Each getter looks its view up on every call, so it works only after the layout is set.
 * onCreate also turns on immersive mode.
 */
package br.com.belvizo.patatipatata;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import br.com.belvizo.balboa.activities.ZULegacyOnBoardActivity;

public class OnBoardActivityOld extends ZULegacyOnBoardActivity {
    
    @Override
    protected int getLayoutResourceId(){
        return R.layout.activity_onboard;
    }
    
    public ViewPager getViewPager() { return (ViewPager) findViewById(R.id.ob_pager); }
    
    public ImageButton getNextButton(){
        return (ImageButton) findViewById(R.id.on_next);
    }
    
    public ImageButton getPrevButton(){
        return (ImageButton) findViewById(R.id.on_prev);
    }
    
    public LinearLayout getPageMarkersLinearLayout(){
        return (LinearLayout) findViewById(R.id.ob_page_markers);
    }
    
    /**
     * Each call loads a new drawable from resources.
     */
    public Drawable getActivePageMakerDrawable(){
        return getResources().getDrawable(R.drawable.ob_active_ball);
    }
    
    public Drawable getInactivePageMakerDrawable(){
        return getResources().getDrawable(R.drawable.ob_inactive_ball);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableImmersiveMode(getWindow().getDecorView());
    }
    
    /**
     * Fixed at three pages.
     */
    @Override
    protected int getNumPages(){ return 3; }
}
