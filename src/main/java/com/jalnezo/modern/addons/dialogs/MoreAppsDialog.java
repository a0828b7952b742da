/*
 * Builds a two-button alert. Its positive button sends an ACTION_VIEW intent for the more_apps_url
 * string, and the system picks the app that opens that address. "Later" has no listener and only
 * dismisses the dialog.
 */
package com.jalnezo.modern.addons.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalnezo.modern.addons.R;

/**
 * Offers the maker's other apps; its button opens their store page.
 */
public class MoreAppsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.more_apps)
                .setMessage(R.string.more_apps_message)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This startActivity and getString are the fragment's own, so the fragment
                        // must still be attached when the button is pressed.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url))));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .create();
    }
}
