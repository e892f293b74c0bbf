/*
 * Cancelling the dialog calls cancel(true) on the owner's current media task, runs two owner
 * helpers and removes dialog 3. Nothing happens while no task is set.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelLookupListener implements DialogInterface.OnCancelListener {

    CancelLookupListener(Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        if (owner.currentMediaTask != null) {
            owner.currentMediaTask.cancel(true);
            Podcast3893.access$4900(owner);
            Podcast3893.access$4200(owner);
            owner.removeDialog(3);
        }
    }

    final Podcast3893 owner;

}
