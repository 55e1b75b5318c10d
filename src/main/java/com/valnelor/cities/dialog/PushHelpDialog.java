/*
 * A dialog fragment whose dialog comes straight from the DialogFragment default, with the public
 * no-argument constructor the framework uses to recreate it.
 */
package com.valnelor.cities.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class PushHelpDialog extends DialogFragment {

    /* LIFECYCLE */
    public PushHelpDialog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
