/*
 * Inflates the page and wires its two buttons; the fragment keeps no state of its own.
 */
package br.com.belvizo.patatipatata.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.patatipatata.R;

/**
 * Page about the sibling app Voa Voa: one button opens its store page, the other closes the page.
 */
public class VoaVoaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_voavoa, container, false);

        root.findViewById(R.id.voavoaStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: URI is handled by a store app. If no app handles it, startActivity
                // throws ActivityNotFoundException, which nothing here catches.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=br.com.belvizo.patatipatata.voavoa")));
            }
        });

        // Closing casts the host to ZUActivity, so this page must be shown inside one or the tap
        // throws ClassCastException.
        root.findViewById(R.id.voavoaClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZUActivity) getActivity()).closeFragments();
            }
        });

        return root;
    }
}
