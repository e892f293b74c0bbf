/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, so the flag matches a
 * closed dialog.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {

    DialogCancelListener6(Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        owner.showingTrackInfo = false;
    }

    final Podcast3893 owner;

}
