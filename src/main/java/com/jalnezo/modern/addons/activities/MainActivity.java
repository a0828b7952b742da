/*
 * Runs the main screen: a navigation drawer plus two carousels, one of maps and one of mods. They
 * are filled from the "maps", "mods" and "ads" lists carried by the launching intent. Each
 * carousel gets its own shuffled copy of the same native ads, mixed in so that every third slot
 * holds an ad while ads remain. Drawer items open the rate dialog, share the app with its launcher
 * icon attached, open the more-apps dialog, or open the privacy policy. The banner is shown again
 * on each resume.
 */
package com.jalnezo.modern.addons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.appodeal.ads.Appodeal;
import com.jalnezo.modern.addons.R;
import com.jalnezo.modern.addons.adapters.MapsPagerAdapter;
import com.jalnezo.modern.addons.adapters.ModsPagerAdapter;
import com.jalnezo.modern.addons.dialogs.MoreAppsDialog;
import com.jalnezo.modern.addons.dialogs.RateDialog;
import com.jalnezo.modern.addons.model.MapMod;
import com.jalnezo.modern.addons.utils.CarouselViewPager;
import com.jalnezo.modern.addons.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class implements application main screen, that shows mods and maps lists.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorPrimary));
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        final CarouselViewPager maps = findViewById(R.id.maps);
        final CarouselViewPager mods = findViewById(R.id.mods);
        // All three extras must be present, because a null list throws at the copy or size calls
        // below.
        ArrayList<MapMod> mapsLoaded = getIntent().getParcelableArrayListExtra("maps");
        ArrayList<MapMod> modsLoaded = getIntent().getParcelableArrayListExtra("mods");
        ArrayList<Parcelable> nativeAds = getIntent().getParcelableArrayListExtra("ads");
        // A separate list lets the mods carousel get an ad order of its own. It is a shallow copy,
        // so both lists hold the same ad objects.
        ArrayList<Parcelable> nativeAdsForMods = new ArrayList<>(nativeAds);
        Collections.shuffle(nativeAds);
        Collections.shuffle(nativeAdsForMods);
        // Every third item is an advert while adverts remain
        int position = 0;
        int nextAdvert = 0;
        int nextMap = 0;
        ArrayList<Object> items = new ArrayList<>();
        // With 5 maps and 1 ad, the loop yields map, map, ad, map, map, map. At position 6 no ad
        // is left, so the map branch takes the slot. With 2 maps and 3 ads it yields map, map, ad,
        // and then position 4 finds no map and breaks, so the 2 leftover ads are dropped.
        for (int i = 0; i < mapsLoaded.size() + nativeAds.size(); i++) {
            position++;
            // An ad slot with no ads left falls through to the map branch instead of staying
            // empty.
            if (position % 3 == 0 && nextAdvert < nativeAds.size()) {
                items.add(nativeAds.get(nextAdvert));
                nextAdvert++;
            } else if (nextMap < mapsLoaded.size()) {
                items.add(mapsLoaded.get(nextMap));
                nextMap++;
            } else {
                // This is reached only when maps run out at a non-ad slot, so trailing ads are
                // never appended.
                break;
            }
        }
        // The counters restart so the mods list follows the same pattern from position 1.
        position = 0;
        nextAdvert = 0;
        int nextMod = 0;
        ArrayList<Object> itemsForMods = new ArrayList<>();
        for (int i = 0; i < modsLoaded.size() + nativeAdsForMods.size(); i++) {
            position++;
            if (position % 3 == 0 && nextAdvert < nativeAdsForMods.size()) {
                itemsForMods.add(nativeAdsForMods.get(nextAdvert));
                nextAdvert++;
            } else if (nextMod < modsLoaded.size()) {
                itemsForMods.add(modsLoaded.get(nextMod));
                nextMod++;
            } else {
                break;
            }
        }
        // Both adapters receive mixed lists holding MapMod items and native ad Parcelables, in
        // display order.
        maps.setAdapter(new MapsPagerAdapter(getSupportFragmentManager(), items));
        mods.setAdapter(new ModsPagerAdapter(getSupportFragmentManager(), itemsForMods));
        ImageButton btnRate = findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RateDialog().show(getSupportFragmentManager(), "rate_dialog");
            }
        });
        Utils.changeSrc(this, btnRate, R.drawable.star, R.color.colorPrimary);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreate, so the banner is requested again every time
        // this screen comes back to the foreground.
        Appodeal.setBannerViewId(R.id.adView);
        Appodeal.show(this, Appodeal.BANNER_VIEW, "mainActivityBanner");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_rate) {
            new RateDialog().show(getSupportFragmentManager(), "rate_dialog");
        } else if (id == R.id.nav_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The launcher icon is turned into a bitmap and saved under the app name to serve as
            // the shared attachment.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Utils.saveImage(
                    MainActivity.this,
                    Utils.getBitmapFromDrawable(getResources().getDrawable(R.mipmap.ic_launcher)),
                    getResources().getString(R.string.app_name)));
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s. %shttps://play.google.com/store/apps/details?id=%s. %s",
                    getResources().getString(R.string.hello_i_installed_new_mods_and_maps_in_app),
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.here_is_the_link),
                    getPackageName(),
                    getResources().getString(R.string.install_and_try)));
            shareIntent.setType("*/*");
            startActivity(shareIntent);
        } else if (id == R.id.nav_more) {
            new MoreAppsDialog().show(getSupportFragmentManager(), "more_dialog");
        } else if (id == R.id.nav_policy) {
            startActivity(new Intent(this, PolicyActivity.class));
        }
        // Every branch closes the drawer and returns true, so the chosen item is treated as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
