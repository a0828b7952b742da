/*
 * Changes only the text, by overriding getMessage, which RateDialog reads while building its
 * alert.
 */
package com.jalnezo.modern.addons.dialogs;

import com.jalnezo.modern.addons.R;

/**
 * The rate ask that follows every third download: RateDialog with its own text.
 */
public class NiceRateDialog extends RateDialog {

    @Override
    protected int getMessage() {
        return R.string.nice_rate_message;
    }
}
