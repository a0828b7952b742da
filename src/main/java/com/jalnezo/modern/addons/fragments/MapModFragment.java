/*
 * A page is made through newInstance, which stores the MapMod as a parcelable argument under
 * "mapmod" so the fragment can be recreated from its arguments. onCreateView reads it back and
 * fills item_page with the name and the picture Glide loads from base_url plus pic. A tap passes
 * the same object to DetailsActivity under the same "mapmod" key, which DetailsActivity reads.
 */
package com.jalnezo.modern.addons.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnezo.modern.addons.R;
import com.jalnezo.modern.addons.activities.DetailsActivity;
import com.jalnezo.modern.addons.model.MapMod;

/**
 * A carousel page of one map or mod: its picture and name. Tapping it opens DetailsActivity.
 */
public class MapModFragment extends Fragment {

    public static MapModFragment newInstance(MapMod mapmod) {
        MapModFragment fragment = new MapModFragment();
        Bundle args = new Bundle();
        args.putParcelable("mapmod", mapmod);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_page, container, false);
        // Declared final so the click listener can hand the same object on.
        final MapMod mapmod = getArguments().getParcelable("mapmod");
        ((TextView) view.findViewById(R.id.name)).setText(mapmod.getName());
        // pic is relative, so "pics/p1.png" becomes base_url followed by "pics/p1.png".
        Glide.with(this).load(getString(R.string.base_url) + mapmod.getPic()).into((ImageView) view.findViewById(R.id.picture));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole MapMod, file list included, goes into the intent as a parcel, so
                // DetailsActivity receives its own copy with every file.
                startActivity(new Intent(getActivity(), DetailsActivity.class).putExtra("mapmod", mapmod));
            }
        });
        return view;
    }
}
