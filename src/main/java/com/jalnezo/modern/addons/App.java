/*
 * Configures app-wide services once, when the process starts and before any activity runs. It
 * excludes a fixed set of ad networks from Appodeal and turns on debug logging. It then activates
 * Yandex AppMetrica with the key from resources and enables automatic tracking of activity
 * lifecycles.
 */
package com.jalnezo.modern.addons;

import android.support.multidex.MultiDexApplication;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.utils.Log;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

/**
 * Main application class.
 */
public class App extends MultiDexApplication {
    /**
     * Process-wide flag read by DetailsActivity's back handling: while it is true, leaving that
     * screen opens a CancelDialog instead of finishing.
     */
    public static boolean isDownloading = false;
    public static boolean isCanceled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Appodeal.setLogLevel(Log.LogLevel.debug);
        // Every ad placement shown later by the activities runs under these exclusions, because
        // Application.onCreate runs first.
        Appodeal.disableNetwork(this, "facebook");
        Appodeal.disableNetwork(this, "flurry");
        Appodeal.disableNetwork(this, "admob");
        Appodeal.disableNetwork(this, "amazon_ads");
        Appodeal.disableNetwork(this, "inmobi");
        Appodeal.disableNetwork(this, "my_target");
        Appodeal.disableNetwork(this, "mintegral");
        Appodeal.disableNetwork(this, "mopub");
        Appodeal.disableNetwork(this, "appnexus");
        Appodeal.disableNetwork(this, "ogury");
        Appodeal.disableNetwork(this, "tapjoy");
        Appodeal.disableNetwork(this, "yandex");
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.metrica_id)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
