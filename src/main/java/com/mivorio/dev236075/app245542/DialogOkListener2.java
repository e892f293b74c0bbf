/*
 * Clears showingTrackInfo when the dialog button is pressed, like the cancel listener, so either
 * way of closing resets it.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {

    DialogOkListener2(Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        owner.showingTrackInfo = false;
    }

    final Podcast3893 owner;

}
