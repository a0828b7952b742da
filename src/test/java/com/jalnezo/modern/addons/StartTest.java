/*
 * Drives the splash screen twice: once against a local server that hands out the catalogue from
 * stubs/server, and once with nothing listening. Each run waits on the main looper until the
 * splash screen finishes. It then checks either the MainActivity intent and its "maps", "mods" and
 * "ads" extras, or that nothing was started and a toast was shown.
 */
package com.jalnezo.modern.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;

import com.jalnezo.modern.addons.activities.MainActivity;
import com.jalnezo.modern.addons.activities.SplashActivity;
import com.jalnezo.modern.addons.model.Ads;
import com.jalnezo.modern.addons.model.MapMod;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Job 1: the launcher loads the catalogue and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithTheCatalogue() throws Exception {
        // Listens on localhost:8080, the port of base_url, and must be stopped even when an
        // assertion fails, or later tests could not bind the port.
        HttpServer server = TestSupport.serve();
        try {
            final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
            TestSupport.waitFor(() -> splash.isFinishing());
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            ArrayList<MapMod> maps = intent.getParcelableArrayListExtra("maps");
            ArrayList<MapMod> mods = intent.getParcelableArrayListExtra("mods");
            ArrayList<Parcelable> ads = intent.getParcelableArrayListExtra("ads");
            // These counts, names and links are read from the files under stubs/server, so
            // changing those files means changing these expectations.
            assertEquals(5, maps.size());
            assertEquals("Sky Castle", maps.get(0).getName());
            assertEquals("files/sky_castle.mcworld", maps.get(0).getFiles().get(0).getLink());
            // Maps must arrive with isMod false and mods with it true, since the carousels and
            // details screen rely on the flag.
            assertEquals(false, maps.get(0).isMod());
            assertEquals(3, mods.size());
            assertTrue(mods.get(0).isMod());
            assertEquals(2, ads.size());
            // Adverts arrive as a Parcelable list and are cast to Ads to read their link.
            assertEquals("https://example.org/block-builder", ((Ads) ads.get(0)).getLink());
        } finally {
            // A delay of 0 closes the listener at once instead of waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void launcherWithoutServerShowsNoConnection() throws Exception {
        // With no server on the port, the load fails and the splash screen must still finish.
        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        TestSupport.waitFor(() -> splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }
}
