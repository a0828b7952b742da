/*
 * A page is made through newInstance, which stores the advert as a parcelable argument under "ads"
 * so the system can rebuild the fragment from its arguments. onCreateView reads the advert back
 * and fills the shared item_page layout with its name. It turns on the adLabel view, which
 * MapModFragment never touches. Glide loads the picture from base_url plus the advert's pic path,
 * and a tap anywhere on the page opens the link.
 */
package com.jalnezo.modern.addons.fragments;

import android.content.Intent;
import android.net.Uri;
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
import com.jalnezo.modern.addons.model.Ads;

/**
 * A carousel page of one advert: its picture and name, marked as an advert. Tapping it opens the
 * advert's link.
 */
public class AdsFragment extends Fragment {

    public static AdsFragment newInstance(Ads ads) {
        AdsFragment fragment = new AdsFragment();
        Bundle args = new Bundle();
        args.putParcelable("ads", ads);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_page, container, false);
        // Declared final so the click listener can use it; the key must match the one newInstance
        // writes.
        final Ads ads = getArguments().getParcelable("ads");
        ((TextView) view.findViewById(R.id.name)).setText(ads.getName());
        view.findViewById(R.id.adLabel).setVisibility(View.VISIBLE);
        // pic is a path relative to the content server, so it is joined to base_url; with base_url
        // plus "pics/p1.png", Glide loads that full address.
        Glide.with(this).load(getString(R.string.base_url) + ads.getPic()).into((ImageView) view.findViewById(R.id.picture));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike pic, link is used as a full address, so the catalogue must give it with
                // its scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getLink())));
            }
        });
        return view;
    }
}
