/*
 * Any button click clears showingTrackInfo; the button index is ignored, so every button has the
 * same effect.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogOkClickListener2 implements DialogInterface.OnClickListener {
    DialogOkClickListener2(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }

    final Podcast3903 podcast;
}
