/*
 * Builds a plain alert inside a DialogFragment. The positive handler writes the shared static flag
 * and then finishes the hosting activity. The negative button has no listener, so it only
 * dismisses the dialog and the download keeps running.
 */
package com.jalnezo.modern.addons.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalnezo.modern.addons.App;
import com.jalnezo.modern.addons.R;

/**
 * Asks whether to cancel the running download and leave. "Yes" sets App.isCanceled, which the
 * download task checks before each chunk, and closes the screen; "No" lets the download go on.
 */
public class CancelDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cancel_download)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before finish, so the running download still sees the
                        // cancel after this screen is gone; nothing in this dialog resets it.
                        App.isCanceled = true;
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
