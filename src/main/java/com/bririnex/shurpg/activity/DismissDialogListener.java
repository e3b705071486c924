/*
 * A dialog button handler that only dismisses its dialog. Its constructor argument is accepted but
 * not kept.
 */
package com.bririnex.shurpg.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(SummonUpdateListener summonUpdateListener) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
