/*
 * Feeds a ViewPager with one fragment per list element. An Ads element becomes an AdsFragment, and
 * any other element is cast to MapMod for a MapModFragment, so the list may hold only these two
 * types.
 */
package com.jalnezo.modern.addons.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalnezo.modern.addons.fragments.AdsFragment;
import com.jalnezo.modern.addons.fragments.MapModFragment;
import com.jalnezo.modern.addons.model.Ads;
import com.jalnezo.modern.addons.model.MapMod;

import java.util.ArrayList;

/**
 * FragmentPagerAdapter keeps fragments it has created in the manager, so getItem usually runs only
 * the first time a position is shown.
 */
public class MapsPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Object> data;

    public MapsPagerAdapter(FragmentManager fm, ArrayList<Object> data) {
        super(fm);
        this.data = data;
    }

    @Override
    public Fragment getItem(int i) {
        return (data.get(i) instanceof Ads) ? AdsFragment.newInstance((Ads) data.get(i)) : MapModFragment.newInstance((MapMod) data.get(i));
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
