/*
 * Robolectric tests that run DetailsActivity against a local HTTP server and check what a user
 * sees: the title, description and file rows, sharing, downloads into the public MineDev folder,
 * failed and cancelled downloads, the install button, and the rating and cancel dialogs. Every
 * test builds the activity through start, which wraps a MapMod in the "mapmod" extra and idles the
 * main looper. The tests then drive rows of downloadsList by adapter position. setUp and tearDown
 * bracket each test so that the server, Glide and the static App flags start fresh.
 */
package com.jalnezo.modern.addons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnezo.modern.addons.activities.DetailsActivity;
import com.jalnezo.modern.addons.model.MapMod;
import com.jalnezo.modern.addons.model.MapModFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Jobs 5 to 10: the details screen, its share button, downloads, install buttons and leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class DetailsActivityTest {
    /**
     * The tint the download button takes once its file exists; tests wait for it as the sign that
     * a download has finished and written its file.
     */
    private static final int INSTALL_COLOR = Color.parseColor("#349F33");
    /**
     * A fresh server for each test; single tests add their own contexts to it before starting the
     * activity.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.serve();
        TestSupport.forgetFileProviderRoots();
        // As on a device, the public folders lie in the external storage that FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Glide is torn down so that one test's picture loads and caches do not reach the next.
        Glide.tearDown();
        // The App flags are static and outlive the activity, so each test resets them; otherwise a
        // cancel left set by one test would stop the downloads of the next.
        App.isDownloading = false;
        App.isCanceled = false;
    }

    private static DetailsActivity start() {
        // The default four rows: two files the server has (positions 0 and 1), one it lacks
        // (position 2), and one under broken/ that the failure test answers with its own handler
        // (position 3).
        return start(new MapModFile("Sky Castle", "files/sky_castle.mcworld"), new MapModFile("Lucky Blocks", "files/lucky_blocks.mcpack"),
                new MapModFile("Lost", "files/missing.mcworld"), new MapModFile("Broken", "broken/harbour_town.mcworld"));
    }

    private static DetailsActivity start(MapModFile... files) {
        MapMod map = new MapMod("Sky Castle", "A castle on floating islands.", "pics/p1.png", false, new ArrayList<>(Arrays.asList(files)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("mapmod", map);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // list can lay out its rows.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // Idling runs the posted main-thread work, so rows and their bindings exist before tests
        // look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(DetailsActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // positions visible on the h720dp screen can be used here.
        return ((RecyclerView) activity.findViewById(R.id.downloadsList)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static FloatingActionButton button(DetailsActivity activity, int position) {
        return row(activity, position).findViewById(R.id.btnDownload);
    }

    /** Taps the row's button and waits until its download has ended. */
    private static void download(DetailsActivity activity, int position) throws Exception {
        button(activity, position).performClick();
        final View loading = row(activity, position).findViewById(R.id.loadingView);
        // The loading view must show at once, which also shows the storage permission was already
        // granted; without it the click only asks for the permission.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The wait ends when the task hides the loading view again, whether the download
        // succeeded, failed or was cancelled.
        TestSupport.waitFor(() -> loading.getVisibility() == View.INVISIBLE);
    }

    private static File downloaded(String name) {
        // Downloads are expected in the public MineDev folder; an empty name gives the folder
        // itself, which one test lists.
        return new File(Environment.getExternalStoragePublicDirectory("MineDev"), name);
    }

    private static void grantStorage() {
        // Granting through the shadow application lets the activity's permission check pass
        // without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTheMapItsFilesAndPictureAndSharesThem() throws Exception {
        DetailsActivity activity = start();
        assertEquals("Sky Castle", ((TextView) activity.findViewById(R.id.mapmodTitle)).getText().toString());
        assertEquals("A castle on floating islands.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        assertEquals("Lucky Blocks", ((TextView) row(activity, 1).findViewById(R.id.name)).getText().toString());
        // The file name shown is the last segment of the link "files/lucky_blocks.mcpack".
        assertEquals("lucky_blocks.mcpack", ((TextView) row(activity, 1).findViewById(R.id.fileName)).getText().toString());
        final ImageView picture = activity.findViewById(R.id.picture);
        // Glide loads the picture off the main thread, so sharing is tried only once the view has
        // a drawable to save.
        TestSupport.waitFor(() -> picture.getDrawable() != null);

        activity.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream Uri has the images path shape that Utils.saveImage gives, named after the
        // map; the space in "Sky Castle" is percent-encoded.
        assertEquals("content://com.jalnezo.modern.addons.provider/images/Sky%20Castle.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.hello_i_installed_new_map) + " Sky Castle."));
        // The text starts with the localized message and the map's name and links to this app's
        // store listing by package name.
        assertTrue(text.contains("details?id=com.jalnezo.modern.addons"));
    }

    @Test
    public void downloadAsksForStorageThenWritesTheServedFile() throws Exception {
        final DetailsActivity activity = start();
        button(activity, 1).performClick();
        // Without the permission the click asks for it, using request code 1, the row's position,
        // and starts nothing, so the loading view stays hidden.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.loadingView).getVisibility());

        grantStorage();
        // The permission answer is delivered directly with code 1, so the handler starts the
        // download for row 1.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The short idle runs delayed main-thread work posted by the handler before the wait
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.waitFor(() -> button(activity, 1).getBackgroundTintList().getDefaultColor() == INSTALL_COLOR);

        // The written file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(TestSupport.SERVER_DIR, "files/lucky_blocks.mcpack").toPath()),
                Files.readAllBytes(downloaded("lucky_blocks.mcpack").toPath()));
    }

    @Test
    public void aFileTheServerLacksOrBreaksOffGivesNoConnectionAndNoFile() throws Exception {
        // The handler declares a body of unknown length, sends 8 KiB and then throws, so the
        // client sees the stream end early, after part of the file has arrived.
        server.createContext("/broken/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[8192]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        grantStorage();
        DetailsActivity activity = start();
        download(activity, 3);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // The partial file from the broken transfer must be removed, not left in MineDev.
        assertFalse(downloaded("harbour_town.mcworld").exists());
        // Nor does a redirect that is not followed, such as one to https.
        server.removeContext("/broken/");
        // HttpURLConnection does not follow a redirect from http to https, so the download
        // receives the five-byte "moved" body with a 301 status and still must not save it.
        server.createContext("/broken/", exchange -> {
            exchange.getResponseHeaders().add("Location", "https://localhost/");
            exchange.sendResponseHeaders(301, 5);
            exchange.getResponseBody().write("moved".getBytes());
            exchange.close();
        });
        download(activity, 3);
        assertFalse(downloaded("harbour_town.mcworld").exists());
        // Clearing the toasts makes sure the next toast checked comes from the missing-file
        // download.
        ShadowToast.reset();
        // Position 2 asks for files/missing.mcworld, which the server lacks.
        download(activity, 2);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(downloaded("missing.mcworld").exists());
        // After a failure the button returns to the primary colour rather than the install colour.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), button(activity, 2).getBackgroundTintList().getDefaultColor());
        // The download button is back; without the permission it asks with the row's position.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(activity, 2).performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aRowScrolledAwayDuringItsDownloadGetsItsFile() throws Exception {
        // The latch holds back the slow response until the row has scrolled away, so the download
        // is still running when its view is reused.
        final CountDownLatch release = new CountDownLatch(1);
        server.createContext("/slow/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = Files.readAllBytes(new File(TestSupport.SERVER_DIR, "files/sky_castle.mcworld").toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        grantStorage();
        // Twelve rows are more than the h720dp screen shows, so scrolling can rebind row 0's view
        // to a later file.
        MapModFile[] files = new MapModFile[12];
        files[0] = new MapModFile("Sky Castle", "slow/sky_castle.mcworld");
        for (int i = 1; i < files.length; i++) {
            files[i] = new MapModFile("Part " + i, "files/part" + i + ".mcpack");
        }
        DetailsActivity activity = start(files);
        final View first = row(activity, 0);
        button(activity, 0).performClick();
        RecyclerView list = activity.findViewById(R.id.downloadsList);
        // Scrolls until the view that started the download no longer shows row 0: a position above
        // 0 means it was recycled for another file.
        while (list.getChildAdapterPosition(first) <= 0) {
            list.scrollBy(0, first.getHeight());
        }
        // shown is the position the reused view now displays; that row's button must keep the
        // primary colour after row 0's download ends.
        int shown = list.getChildAdapterPosition(first);
        release.countDown();
        TestSupport.waitFor(() -> first.findViewById(R.id.loadingView).getVisibility() == View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only sky_castle.mcworld may exist in MineDev: the finished task wrote row 0's file, not
        // a file for the row the view now shows.
        assertArrayEquals(new String[]{"sky_castle.mcworld"}, downloaded("").list());
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), button(activity, shown).getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void installButtonOpensTheFileInTheGame() throws Exception {
        File file = downloaded("sky_castle.mcworld");
        file.getParentFile().mkdirs();
        // A file already in MineDev makes row 0 start in install state without any download.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DetailsActivity activity = start();
        assertEquals(INSTALL_COLOR, button(activity, 0).getBackgroundTintList().getDefaultColor());
        button(activity, 0).performClick();
        assertEquals(activity.getString(R.string.minecraft_not_found), ShadowToast.getTextOfLatestToast());
        // With the game absent, the click shows a toast and opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        // Installing a package of this name into the shadow package manager makes the game count
        // as present.
        shadowOf(activity.getPackageManager()).installPackage(game);
        button(activity, 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is opened through the provider's downloads path, with read permission granted
        // so the receiving app can read it.
        assertEquals(Uri.parse("content://com.jalnezo.modern.addons.provider/downloads/sky_castle.mcworld"), open.getData());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void everyThirdDownloadAsksForARatingUntilRated() throws Exception {
        grantStorage();
        Context context = RuntimeEnvironment.getApplication();
        // Each download raises count. Starting from 1, the first download brings it to 2 and shows
        // nothing; the second reaches 3, shows dialog_rate_nice and stores 0.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("count", 1).apply();
        DetailsActivity activity = start();
        download(activity, 0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_rate_nice"));
        download(activity, 1);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_rate_nice"));
        assertEquals(0, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("count", -1));

        // Once rate is true, the download that would bring count to 3 shows nothing.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("count", 2).putBoolean("rate", true).apply();
        activity = start();
        download(activity, 2);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_rate_nice"));
    }

    @Test
    public void leavingOffersToCancelARunningDownload() throws Exception {
        DetailsActivity activity = start();
        // Setting the flag directly makes back behave as if a download were running.
        App.isDownloading = true;
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back does not close the screen while a download runs; it closes only after the cancel
        // dialog is confirmed.
        assertFalse(activity.isFinishing());
        TestSupport.confirm(activity, "cancel_dialog");
        assertTrue(App.isCanceled);
        assertTrue(activity.isFinishing());

        App.isDownloading = false;
        activity = start();
        // With no download running, the back button finishes the screen at once.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledDownloadDeletesItsFileAndTheNextOneCompletes() throws Exception {
        grantStorage();
        DetailsActivity activity = start();
        // With the flag already set, the download must stop and delete its file. The next download
        // still completes, so the flag must be cleared again during the cancelled download.
        App.isCanceled = true;
        download(activity, 0);
        assertFalse(downloaded("sky_castle.mcworld").exists());
        download(activity, 1);
        assertTrue(downloaded("lucky_blocks.mcpack").exists());
        assertEquals(INSTALL_COLOR, button(activity, 1).getBackgroundTintList().getDefaultColor());
    }
}
