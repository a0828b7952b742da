/*
 * Builds the rate alert from a fixed title and a message taken from getMessage, so subclasses such
 * as NiceRateDialog change the text without copying the buttons. The positive handler first
 * records the rating in preferences. It then opens the store page for this app's own package name,
 * so the address always follows the installed package.
 */
package com.jalnezo.modern.addons.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalnezo.modern.addons.R;

/**
 * Asks the user to rate the app. "Rate" opens the app's store page and stores "rate" = true in
 * the "settings" preferences, which stops the rate prompt after downloads.
 */
public class RateDialog extends DialogFragment {

    /**
     * Hook for subclasses; it must return a string resource id, because setMessage takes it as
     * one.
     */
    protected int getMessage() {
        return R.string.rate_message;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(getMessage())
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = getActivity();
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so the flag holds even while the store page takes over.
                        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("rate", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .create();
    }
}
