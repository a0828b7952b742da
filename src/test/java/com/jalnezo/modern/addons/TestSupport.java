/*
 * Helpers shared by the Robolectric tests. serve answers every path with the matching file under
 * stubs/server or a 404, standing in for the content server. forgetFileProviderRoots clears
 * FileProvider's static cache before each activity start. page, confirm and waitFor reach into
 * carousel adapters and dialogs and pump the main looper, where the app delivers its results, so a
 * test sees them before asserting.
 */
package com.jalnezo.modern.addons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Serves stubs/server on the port of base_url, as `python3 -m http.server` does, and waits for
 * work that is delivered on the main looper.
 */
public class TestSupport {
    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    public static final File SERVER_DIR = new File("stubs/server");

    public static HttpServer serve() throws Exception {
        // A backlog of 0 lets the system choose its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            // The request path is appended as-is under SERVER_DIR, so "/x/y.json" reads
            // stubs/server/x/y.json.
            File file = new File(SERVER_DIR, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer there is no body; 0 would mean chunked. So a missing
            // file gives 404 with no body, and an existing but empty file gives 200 with none.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            // Closing the body stream completes the exchange, even when nothing was written.
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * FileProvider keeps the folders of its first use for good, while the host gives each test new
     * ones: forget them.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map of authority to roots, reached by
        // reflection, so this depends on the support library keeping that field name.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The fragment that a carousel's adapter gives for a page. */
    public static Fragment page(PagerAdapter adapter, int position) {
        // The two adapter types share no supertype with getItem, hence the two casts; any other
        // adapter throws ClassCastException. The fragment is used only for its arguments.
        return adapter instanceof FragmentPagerAdapter ? ((FragmentPagerAdapter) adapter).getItem(position)
                : ((FragmentStatePagerAdapter) adapter).getItem(position);
    }

    /** Taps the positive button of the dialog shown under the tag; it is delivered on the main looper. */
    public static void confirm(FragmentActivity activity, String tag) {
        // Expects a DialogFragment under the tag whose dialog is a support AlertDialog; a missing
        // tag gives a NullPointerException here.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks done first, so a condition that already holds returns without idling. Otherwise each
     * round fails once 15000 ms have passed, idles the main looper, then sleeps 20 ms so
     * background threads can post. A condition met on the third round returns after about 60 ms.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
