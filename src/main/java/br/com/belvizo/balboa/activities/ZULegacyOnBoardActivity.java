/*
 * Paged on-boarding screen. A ViewPager shows getNumPages pages, and each page is a fragment
 * created by reflection from the app package's fragments.OnBoardPage class, with its index as
 * argument. The next and previous buttons move the pager one page. Every page change rebuilds the
 * row of markers so that only the current page's marker uses the active drawable.
 */
package br.com.belvizo.balboa.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public abstract class ZULegacyOnBoardActivity extends ZUActivity
{
    /**
     * Bundle key under which each page fragment gets its index. ZUOnBoardPage reads it to pick its
     * layout.
     */
    public static final String  ARG_PAGE = "page";

    private ViewPager           mPager;

    protected abstract ViewPager getViewPager();

    protected abstract ImageButton getNextButton();

    protected abstract ImageButton getPrevButton();

    protected abstract LinearLayout getPageMarkersLinearLayout();

    protected abstract Drawable getActivePageMakerDrawable();

    protected abstract Drawable getInactivePageMakerDrawable();

    protected abstract int getNumPages();

    // MARK: -
    // MARK: Initializer Methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

        mPager = getViewPager();
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager. It calls
        // getItem only for positions it has not made yet.
        mPager.setAdapter( new FragmentPagerAdapter( getSupportFragmentManager() )
        {
            @Override
            public Fragment getItem(int position)
            {
                return newPage( position );
            }

            @Override
            public int getCount()
            {
                return getNumPages();
            }
        });

        mPager.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                updatePage( position );
            }
        });

        getNextButton().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ViewPager clamps the index to the page range, so next on the last page and
                // previous on the first page do nothing.
                mPager.setCurrentItem( mPager.getCurrentItem() + 1 );
            }
        });

        getPrevButton().setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPager.setCurrentItem( mPager.getCurrentItem() - 1 );
            }
        });

        // The listener fires only on a change, so the markers for the starting page are drawn
        // here.
        updatePage( mPager.getCurrentItem() );
    }

    private Fragment newPage(int position)
    {
        try
        {
            // The class is looked up by name under the app's package, so each app must provide
            // fragments.OnBoardPage there. The argument is attached before the pager adds the
            // fragment.
            Fragment page = (Fragment) Class.forName( getPackageName() + ".fragments.OnBoardPage" ).newInstance();
            Bundle arguments = new Bundle();
            arguments.putInt( ARG_PAGE, position );
            page.setArguments( arguments );

            return page;
        }
        catch (Exception e)
        {
            // Any failure of the reflective creation, such as a missing class, no usable
            // no-argument constructor or a class that is not a Fragment, becomes an unchecked
            // exception.
            throw new RuntimeException( e );
        }
    }

    // MARK: -
    // MARK: Configurator Methods
    private void updatePage(int position)
    {
        LinearLayout markers = getPageMarkersLinearLayout();
        // The markers are rebuilt from scratch each time instead of being updated. For example,
        // with 3 pages and position 1 the row becomes inactive, active, inactive.
        markers.removeAllViews();

        for(int i = 0; i < getNumPages(); ++i)
        {
            ImageView marker = new ImageView( this );
            marker.setImageDrawable( i == position ? getActivePageMakerDrawable() : getInactivePageMakerDrawable() );
            // The padding is in raw pixels, 8 on each side.
            marker.setPadding( 8, 0, 8, 0 );
            markers.addView( marker );
        }
    }
}
