/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {

    TrackInfoErrorRunnable5(Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Podcast3893 owner;

}
