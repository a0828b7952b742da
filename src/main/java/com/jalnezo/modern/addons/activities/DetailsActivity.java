/*
 * Shows one MapMod taken from the launching intent's "mapmod" extra: its name, its description, a
 * picture Glide loads from the server, and a list of its files driven by DownloadAdapter. Sharing
 * becomes possible only once the picture has loaded, because the share intent attaches that
 * bitmap. Back navigation follows one rule from both the toolbar button and the system key. While
 * App.isDownloading is set, it asks the user through CancelDialog. Otherwise it shows an
 * interstitial if one is ready and finishes when the ad closes, or it finishes at once. A granted
 * permission result replays the download click for the row that asked.
 */
package com.jalnezo.modern.addons.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.jalnezo.modern.addons.App;
import com.jalnezo.modern.addons.R;
import com.jalnezo.modern.addons.adapters.DownloadAdapter;
import com.jalnezo.modern.addons.dialogs.CancelDialog;
import com.jalnezo.modern.addons.model.MapMod;
import com.jalnezo.modern.addons.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * This class shows mod or map details to user.
 */
public class DetailsActivity extends AppCompatActivity {
    private ImageView btnShare;
    private RecyclerView downloads;
    /**
     * Loaded picture; it stays null until Glide delivers it and is read only by the share
     * listener, which is installed after it is set.
     */
    private Bitmap img;
    public static boolean isDownloading = false;
    public static boolean isCanceled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The banner view id must be set before show so the banner is placed in this layout's
        // adView.
        Appodeal.setBannerViewId(R.id.adView);
        Appodeal.show(this, Appodeal.BANNER_VIEW, "detailActivityBanner");
        setSupportActionBar(findViewById(R.id.toolbar));
        final ImageView btnBack = findViewById(R.id.btnBack);
        btnShare = findViewById(R.id.btnShare);
        final ImageView picture = findViewById(R.id.picture);
        downloads = findViewById(R.id.downloadsList);
        final TextView title = findViewById(R.id.mapmodTitle);
        TextView description = findViewById(R.id.description);
        // The launching intent must carry a MapMod under "mapmod"; without it, the getDesc call
        // below throws a NullPointerException.
        final MapMod mapmod = getIntent().getParcelableExtra("mapmod");
        description.setText(mapmod.getDesc());
        img = null;
        title.setText(mapmod.getName());
        // The picture path is appended to the base_url string resource as is, so the two must join
        // into a full URL without an added separator.
        Glide.with(this)
                .asBitmap()
                .load(getResources().getString(R.string.base_url) + mapmod.getPic())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        img = resource;
                        picture.setImageBitmap(img);
                        // The share listener is attached only here, so tapping share does nothing
                        // until the image has arrived, and nothing at all if loading fails.
                        btnShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                // Utils.saveImage stores the bitmap under the item's name, and its
                                // return value is attached as the shared stream.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Utils.saveImage(DetailsActivity.this, img, mapmod.getName()));
                                // The text joins a mod-or-map greeting chosen by isMod, the item
                                // name, a link phrase, the store link built from this package
                                // name, and a closing invitation.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s. %shttps://play.google.com/store/apps/details?id=%s. %s",
                                        mapmod.isMod() ? getResources().getString(R.string.hello_i_installed_new_mod) : getResources().getString(R.string.hello_i_installed_new_map),
                                        mapmod.getName(),
                                        getResources().getString(R.string.here_is_the_link_on_app),
                                        getPackageName(),
                                        getResources().getString(R.string.install_and_try)));
                                // A wildcard MIME type is used because the intent carries both an
                                // image stream and text.
                                shareIntent.setType("*/*");
                                startActivity(shareIntent);
                            }
                        });
                    }

                    // Glide clears nothing that this target owns, so the ImageView keeps the last
                    // bitmap.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed below, so the two copies must be changed together.
                if (App.isDownloading) {
                    new CancelDialog().show(getSupportFragmentManager(), "cancel_dialog");
                } else {
                    if (Appodeal.canShow(Appodeal.INTERSTITIAL)) {
                        // Callbacks are registered before show so that closing the ad finishes the
                        // activity. Every other interstitial event is ignored.
                        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                            @Override
                            public void onInterstitialLoaded(boolean b) {

                            }

                            @Override
                            public void onInterstitialFailedToLoad() {

                            }

                            @Override
                            public void onInterstitialShown() {

                            }

                            @Override
                            public void onInterstitialClicked() {

                            }

                            @Override
                            public void onInterstitialClosed() {
                                finish();
                            }

                            @Override
                            public void onInterstitialExpired() {

                            }
                        });
                        Appodeal.show(DetailsActivity.this, Appodeal.INTERSTITIAL, "backspaceInter");
                    } else {
                        // No interstitial is ready, so the screen closes immediately.
                        finish();
                    }
                }
            }
        });
        downloads.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity as its context along with the item's file list.
        downloads.setAdapter(new DownloadAdapter(this, mapmod.getFiles()));
        Utils.changeBackColor(this, btnBack, R.drawable.back, R.color.colorPrimary);
        Utils.changeSrc(this, btnShare, R.drawable.share_toolbar, R.color.colorPrimary);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of the result is checked.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The request code is the adapter position of the item whose download asked for the permission
            downloads.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs 200 ms after the result. If the row at that position has no bound
                    // view holder, for example because it has scrolled away, the click is not
                    // replayed.
                    if (downloads.findViewHolderForAdapterPosition(requestCode) != null) {
                        // Clicking the row's download button again restarts its download now that
                        // permission is held.
                        downloads.findViewHolderForAdapterPosition(requestCode).itemView.findViewById(R.id.btnDownload).performClick();
                    }
                }
            }, 200);
        }
    }

    /**
     * super is never called here, so the activity closes only through the finish() calls below.
     */
    @Override
    public void onBackPressed() {
        // While a download runs, the dialog is shown and the activity stays open.
        if (App.isDownloading) {
            new CancelDialog().show(getSupportFragmentManager(), "cancel_dialog");
        } else {
            if (Appodeal.canShow(Appodeal.INTERSTITIAL)) {
                Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                    @Override
                    public void onInterstitialLoaded(boolean b) {

                    }

                    @Override
                    public void onInterstitialFailedToLoad() {

                    }

                    @Override
                    public void onInterstitialShown() {

                    }

                    @Override
                    public void onInterstitialClicked() {

                    }

                    @Override
                    public void onInterstitialClosed() {
                        finish();
                    }

                    @Override
                    public void onInterstitialExpired() {

                    }
                });
                Appodeal.show(DetailsActivity.this, Appodeal.INTERSTITIAL, "backspaceInter");
            } else {
                finish();
            }
        }
    }
}
