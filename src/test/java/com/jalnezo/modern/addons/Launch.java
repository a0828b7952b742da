/*
 * Runs the app's real start path under Robolectric. The splash screen is set up and the main
 * looper is pumped until the splash screen finishes. The activity it started is then built from
 * that same intent, so the main screen receives whatever catalogue the splash screen loaded. Both
 * carousels are then walked page by page, reading each page's arguments. If nothing was started,
 * only the latest toast is printed.
 */
package com.jalnezo.modern.addons;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;

import com.jalnezo.modern.addons.activities.MainActivity;
import com.jalnezo.modern.addons.activities.SplashActivity;
import com.jalnezo.modern.addons.model.Ads;
import com.jalnezo.modern.addons.model.MapMod;
import com.jalnezo.modern.addons.utils.CarouselViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, against the content server that base_url names,
 * and prints what the main screen's carousels show. Not a test: run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // waitFor idles the main looper and sleeps between checks, because the load's result
        // reaches the splash screen there; it fails after 15 seconds.
        TestSupport.waitFor(() -> splash.isFinishing());
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // A null intent means the splash screen gave up; StartTest shows that its toast then
        // carries the no_connection text.
        if (intent == null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        print(main.getString(R.string.maps), ((CarouselViewPager) main.findViewById(R.id.maps)).getAdapter());
        print(main.getString(R.string.mods), ((CarouselViewPager) main.findViewById(R.id.mods)).getAdapter());
    }

    private static void print(String heading, PagerAdapter adapter) {
        System.out.println(heading + ":");
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment page = TestSupport.page(adapter, i);
            // Each page carries either an "ads" or a "mapmod" argument, so a null advert means the
            // map or mod is read instead.
            Ads ads = page.getArguments().getParcelable("ads");
            MapMod mapmod = page.getArguments().getParcelable("mapmod");
            System.out.println("  " + (i + 1) + ". " + (ads != null ? "[ad] " + ads.getName() + " -> " + ads.getLink()
                    : mapmod.getName() + " (" + mapmod.getFiles().size() + " file(s)): " + mapmod.getDesc()));
        }
    }
}
