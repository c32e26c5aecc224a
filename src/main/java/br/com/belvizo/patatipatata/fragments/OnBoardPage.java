/*
 * Sets up the onboarding pager with three page layouts in order, the start button taken from the
 * page layout, and the product to play, looked up by the ID in the video_onboard string resource.
 * Both getters read pageLayout, so it must already hold an inflated page when they run.
 */
package br.com.belvizo.patatipatata.fragments;

import android.view.View;

import br.com.belvizo.balboa.fragments.ZUOnBoardPage;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.patatipatata.R;

import java.util.ArrayList;

public class OnBoardPage extends ZUOnBoardPage {

    @Override
    public View getPlayVideoButton() {
        return pageLayout.findViewById(R.id.btStart);
    }

    @Override
    public ZUProduct getProductToPlay() {
        return ZUProductManager.getInstance().getProductWithID(pageLayout.getResources().getString(R.string.video_onboard));
    }

    @Override
    public ArrayList<Integer> getPagesLayouts() {
        // The order of adding is the order the pages appear in.
        ArrayList<Integer> pages = new ArrayList<>();

        pages.add(R.layout.onboard_page1);
        pages.add(R.layout.onboard_page2);
        pages.add(R.layout.onboard_page3);

        return pages;
    }
}
