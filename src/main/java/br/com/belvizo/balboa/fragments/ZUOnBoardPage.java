/*
 * One page of the on-boarding pager. It reads its page index from the arguments the pager set,
 * inflates that page's layout from the subclass's list, and wires the subclass's optional play
 * button. Play makes the subclass's product the only item of the shared playlist, then opens the
 * app's VideoActivity, looked up by name under the package.
 */
package br.com.belvizo.balboa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.activities.ZULegacyOnBoardActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.ArrayList;

public abstract class ZUOnBoardPage extends Fragment
{
    /**
     * Set in onCreateView before getPlayVideoButton is called, so a subclass can find its button
     * in this view.
     */
    protected View          pageLayout;

    public abstract View getPlayVideoButton();

    public abstract ZUProduct getProductToPlay();

    public abstract ArrayList<Integer> getPagesLayouts();

    // MARK: -
    // MARK: Initializer Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The index is set under ARG_PAGE by the on-boarding activity. It must fall within
        // getPagesLayouts, or get throws.
        int page = getArguments().getInt( ZULegacyOnBoardActivity.ARG_PAGE );
        pageLayout = inflater.inflate( getPagesLayouts().get( page ), container, false );

        View playVideoButton = getPlayVideoButton();

        // Pages without a play button return null and get no listener.
        if(playVideoButton != null)
        {
            playVideoButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    playVideo();
                }
            });
        }

        return pageLayout;
    }

    // MARK: -
    // MARK: Action Methods
    private void playVideo()
    {
        // The playlist is set before the activity starts, because the player reads the current
        // item in its onCreate.
        ZUPlaylistManager.getInstance().setItems( getProductToPlay() );

        try
        {
            startActivity( new Intent( getActivity(), Class.forName( getActivity().getPackageName() + ".VideoActivity" ) ) );
        }
        catch (ClassNotFoundException e)
        {
            // If VideoActivity is missing, the click only logs, and the playlist has already been
            // replaced.
            e.printStackTrace();
        }
    }
}
