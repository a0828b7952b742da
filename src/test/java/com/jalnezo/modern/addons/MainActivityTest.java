/*
 * Exercises the main screen without a server by building MainActivity from an intent that carries
 * made-up maps, mods and adverts under the same extras the splash screen passes. The helpers build
 * those lists, start the activity with the looper drained, read a carousel's pages back as text,
 * find a page that has a view, and pick drawer items. Each test then clicks a view and checks the
 * intent the activity started. Glide is reset after every test, and FileProvider's roots are
 * forgotten before every start.
 */
package com.jalnezo.modern.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.jalnezo.modern.addons.activities.DetailsActivity;
import com.jalnezo.modern.addons.activities.MainActivity;
import com.jalnezo.modern.addons.activities.PolicyActivity;
import com.jalnezo.modern.addons.fragments.AdsFragment;
import com.jalnezo.modern.addons.fragments.MapModFragment;
import com.jalnezo.modern.addons.model.Ads;
import com.jalnezo.modern.addons.model.MapMod;
import com.jalnezo.modern.addons.model.MapModFile;
import com.jalnezo.modern.addons.utils.CarouselViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/** Jobs 2, 3, 4, 11 and 12: the main screen, its pages, drawer, toolbar and the policy screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every entry gets exactly one file, and the mod flag sets both the name prefix and isMod, so
     * a test can tell maps from mods by name alone.
     */
    private static ArrayList<MapMod> mapMods(int count, boolean mod) {
        ArrayList<MapMod> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ArrayList<MapModFile> files = new ArrayList<>();
            files.add(new MapModFile("File " + i, "files/f" + i + ".mcworld"));
            list.add(new MapMod((mod ? "Mod " : "Map ") + i, "Description " + i, "pics/p1.png", mod, files));
        }
        return list;
    }

    /**
     * Builds the activity from the intent in one step, so onCreate sees the extras as the splash
     * screen would hand them over.
     */
    private static MainActivity start(int maps, int mods, int ads) throws Exception {
        // Sharing goes through FileProvider, so its cached roots must be cleared before each new
        // activity.
        TestSupport.forgetFileProviderRoots();
        ArrayList<Ads> adverts = new ArrayList<>();
        for (int i = 0; i < ads; i++) {
            adverts.add(new Ads("Ad " + i, "pics/p9.png", "https://example.org/ad" + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putParcelableArrayListExtra("maps", mapMods(maps, false))
                .putParcelableArrayListExtra("mods", mapMods(mods, true))
                .putParcelableArrayListExtra("ads", adverts);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs work the activity posted during setup, so the carousels and their pages
        // exist before a test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The pages in order: a map's or mod's name, or A for an advert. */
    private static String pages(PagerAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment page = TestSupport.page(adapter, i);
            // Adverts show as "A" and other pages by the name in their "mapmod" argument, with a
            // space after each, trimmed at the end.
            out.append(page instanceof AdsFragment ? "A " : ((MapMod) page.getArguments().getParcelable("mapmod")).getName() + " ");
        }
        return out.toString().trim();
    }

    private static <T extends Fragment> T shownPage(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages without a view have not been attached by the pager. The first match with a
            // view is returned, which need not be the current page.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void select(MainActivity activity, int item) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Calls the activity's listener directly with the menu item instead of tapping the drawer,
        // then idles so the started activity is recorded.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Resets Glide's shared instance so that the next test, with its new application, starts
        // from a fresh one.
        Glide.tearDown();
    }

    @Test
    public void carouselsPutAnAdvertInEveryThirdSlot() throws Exception {
        MainActivity activity = start(5, 3, 2);
        // An advert follows each full pair of entries, so 5 maps with 2 adverts give two ad slots,
        // and the lone last map gets none.
        assertEquals("Map 0 Map 1 A Map 2 Map 3 A Map 4", pages(((CarouselViewPager) activity.findViewById(R.id.maps)).getAdapter()));
        // 3 mods make only one full pair, so just one advert appears even though two were passed.
        assertEquals("Mod 0 Mod 1 A Mod 2", pages(((CarouselViewPager) activity.findViewById(R.id.mods)).getAdapter()));
        activity = start(2, 0, 2);
        // An advert also closes a list that ends on a full pair: 2 maps give "Map 0 Map 1 A".
        assertEquals("Map 0 Map 1 A", pages(((CarouselViewPager) activity.findViewById(R.id.maps)).getAdapter()));
    }

    @Test
    public void tappingAMapPageOpensItsDetails() throws Exception {
        MainActivity activity = start(5, 3, 2);
        MapModFragment page = shownPage(activity, MapModFragment.class);
        page.getView().performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        MapMod shown = page.getArguments().getParcelable("mapmod");
        // The details screen is checked to get the same entry through its "mapmod" extra, compared
        // by name.
        assertEquals(shown.getName(), ((MapMod) started.getParcelableExtra("mapmod")).getName());
    }

    @Test
    public void tappingAnAdvertPageOpensItsLink() throws Exception {
        MainActivity activity = start(2, 0, 1);
        ((CarouselViewPager) activity.findViewById(R.id.maps)).setCurrentItem(2, false);
        shownPage(activity, AdsFragment.class).getView().performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/ad0"), started.getData());
    }

    @Test
    public void drawerSharesTheAppOpensPolicyAndClosesOnBack() throws Exception {
        MainActivity activity = start(5, 3, 2);
        select(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is expected under the provider's "images" path, named after the encoded
        // app name with a png suffix.
        assertEquals("content://com.jalnezo.modern.addons.provider/images/" + Uri.encode(activity.getString(R.string.app_name)) + ".png", stream.toString());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jalnezo.modern.addons"));

        select(activity, R.id.nav_policy);
        assertEquals(PolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens without animation so that the drawer is fully open before Back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The drawer slides shut on animation frames, which the host does not draw: step them.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back must close the drawer rather than leave the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() throws Exception {
        MainActivity activity = start(5, 3, 2);
        activity.findViewById(R.id.btnRate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rate button first shows a dialog tagged rate_dialog, and the store opens only after
        // its positive button.
        TestSupport.confirm(activity, "rate_dialog");
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.jalnezo.modern.addons", rate.getDataString());
        // Confirming is expected to record the "rate" flag in the "settings" preferences.
        assertTrue(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("rate", false));

        select(activity, R.id.nav_more);
        TestSupport.confirm(activity, "more_dialog");
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(activity.getString(R.string.more_apps_url), more.getDataString());
    }

    @Test
    public void policyScreenShowsTheBundledPolicyAndCloses() throws Exception {
        PolicyActivity activity = Robolectric.setupActivity(PolicyActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        // The web view must load the policy from the app's assets, not from the network.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset fails with an exception if the page is not bundled, so this checks
        // that the loaded URL has a file behind it.
        activity.getAssets().open("privacy_policy.html").close();
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
