/*
 * Runs once at launch. onCreate starts the ad service and hands the catalogue address to LoadTask.
 * LoadTask downloads the whole JSON body on a worker thread, builds the advert list itself, builds
 * the map and mod lists through readMapMods, and packs all three into one intent. onPostExecute
 * runs back on the main thread: it either starts MainActivity with that intent or shows a
 * no-connection toast. It closes this screen in both cases, so pressing back never returns here.
 */
package com.jalnezo.modern.addons.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.jalnezo.modern.addons.R;
import com.jalnezo.modern.addons.model.Ads;
import com.jalnezo.modern.addons.model.MapMod;
import com.jalnezo.modern.addons.model.MapModFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Launcher screen: starts the ad service, loads the catalogue from base_url and opens MainActivity
 * with its maps, mods and adverts.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two ad types are joined with a bitwise OR into one mask, so both are set up by this
        // single call.
        Appodeal.initialize(this, getString(R.string.appodeal_key), Appodeal.BANNER | Appodeal.INTERSTITIAL);
        // The address is base_url with content.json appended directly, so base_url must end in a
        // slash; the fragments join the same base_url to every picture path.
        new LoadTask().execute(getString(R.string.base_url) + "content.json");
    }

    /**
     * Turns each element of a maps or mods array into a MapMod and stamps every one with the given
     * mod flag, because the JSON items carry no such field. Each item needs name, desc, pic and a
     * files array whose entries have name and link. A missing key throws JSONException, which
     * LoadTask turns into the no-connection path. An empty array gives an empty list. Example:
     * [{name:"A",desc:"d",pic:"p.png",files:[{name:"f",link:"x.mcworld"}]}] with mod false gives
     * one map with one file.
     */
    private static ArrayList<MapMod> readMapMods(JSONArray array, boolean mod) throws JSONException {
        ArrayList<MapMod> mapMods = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONArray filesArray = item.getJSONArray("files");
            ArrayList<MapModFile> files = new ArrayList<>();
            for (int j = 0; j < filesArray.length(); j++) {
                JSONObject file = filesArray.getJSONObject(j);
                files.add(new MapModFile(file.getString("name"), file.getString("link")));
            }
            mapMods.add(new MapMod(item.getString("name"), item.getString("desc"), item.getString("pic"), mod, files));
        }
        return mapMods;
    }

    /**
     * Fetches and parses the catalogue on a background thread. It gives the intent that opens
     * MainActivity, or null when the catalogue could not be fetched or read.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadTask extends AsyncTask<String, Void, Intent> {

        @Override
        protected Intent doInBackground(String... sUrl) {
            HttpURLConnection connection = null;
            try {
                // Only sUrl[0] is read; onCreate passes exactly one address.
                connection = (HttpURLConnection) new URL(sUrl[0]).openConnection();
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte data[] = new byte[4096];
                int count;
                // read returns -1 at the end of the stream. Each pass copies only the count bytes
                // just read, so a short final read of, say, 1000 bytes adds no stale data from the
                // rest of the 4096-byte buffer.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                input.close();
                // The text is decoded only once the body is complete, so a multi-byte UTF-8
                // character split across two reads stays intact.
                JSONObject content = new JSONObject(output.toString("UTF-8"));
                ArrayList<Ads> ads = new ArrayList<>();
                // ads, maps and mods are all required top-level arrays; if any one is absent,
                // getJSONArray throws and no intent is made.
                JSONArray adsArray = content.getJSONArray("ads");
                for (int i = 0; i < adsArray.length(); i++) {
                    JSONObject ad = adsArray.getJSONObject(i);
                    ads.add(new Ads(ad.getString("name"), ad.getString("pic"), ad.getString("link")));
                }
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // The lists travel as parcelable extras, which is why MapMod, MapModFile and Ads
                // implement Parcelable.
                intent.putParcelableArrayListExtra("maps", readMapMods(content.getJSONArray("maps"), false));
                intent.putParcelableArrayListExtra("mods", readMapMods(content.getJSONArray("mods"), true));
                intent.putParcelableArrayListExtra("ads", ads);
                return intent;
            } catch (Exception e) {
                return null;
            } finally {
                // The connection is released on success and failure alike; it is null here only
                // when the URL or openConnection itself failed.
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Intent intent) {
            if (intent != null) {
                startActivity(intent);
            } else {
                Toast.makeText(SplashActivity.this, R.string.no_connection, Toast.LENGTH_LONG).show();
            }
            // finish runs after either branch, so the splash never stays on the back stack behind
            // MainActivity.
            finish();
        }
    }
}
