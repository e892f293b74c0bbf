package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, e.g. by the back key, so the flag matches
 * the closed dialog.
 */
final class CancelListener2 implements DialogInterface.OnCancelListener {
    /** The parent. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new cancel listener.
     * 
     * @param parent
     *            the parent
     */
    CancelListener2(final Podcast3931 parent) {
        podcast = parent;
    }

    /* (non-Javadoc)
     * @see
     * android.content.DialogInterface.OnCancelListener#onCancel(android.content
     * .DialogInterface) */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
