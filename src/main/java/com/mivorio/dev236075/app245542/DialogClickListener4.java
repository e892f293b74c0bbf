/*
 * Any button on the attached dialog clears showingTrackInfo, which is set just before dialog 2 is
 * shown; the button index is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
    final Podcast3905 podcast;

    DialogClickListener4(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.showingTrackInfo = false;
    }
}
