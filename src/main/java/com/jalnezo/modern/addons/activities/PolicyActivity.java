/*
 * Shows the privacy policy, an HTML file bundled in the app's assets, inside a WebView. A tinted
 * back button closes the screen.
 */
package com.jalnezo.modern.addons.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalnezo.modern.addons.R;
import com.jalnezo.modern.addons.utils.Utils;

/**
 * This class shows Privacy policy WebView to user.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final WebView webView = findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        ImageView back = findViewById(R.id.btnBack);
        Utils.changeSrc(this, back, R.drawable.back, R.color.colorPrimary);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps the default behaviour, which finishes the activity just as the back button does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
