// Stand-in for the ad service (com.appodeal.ads), which no registry serves: it keeps the calls the
// app makes and shows no ad. No ad is ever ready.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.utils.Log;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    public static void setLogLevel(Log.LogLevel level) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void setBannerViewId(int id) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    /**
     * Always false in this stub, unlike Appodeal, which returns true once an ad of that type has
     * loaded.
     */
    public static boolean canShow(int adType) {
        return false;
    }

    public static boolean show(Activity activity, int adType, String placement) {
        return false;
    }
}
