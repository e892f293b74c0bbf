package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a button click. Every button does this, since which is ignored.
 */
final class DismissListener2 implements DialogInterface.OnClickListener {
    /** The parent. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new dismiss listener.
     * 
     * @param parent
     *            the parent
     */
    DismissListener2(final Podcast3931 parent) {
        podcast = parent;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick
     *  (android.content.DialogInterface, int) */
    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which) {
        podcast.showingTrackInfo = false;
    }

}
