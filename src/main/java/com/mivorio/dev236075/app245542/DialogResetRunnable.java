/*
 * Fills the playlist screen's track info fields from an audio item alone, with artist, album, year
 * and stream info blanked. It then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class DialogResetRunnable implements Runnable {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /** Target item. */
    final AudioItem item;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     * @param item       Target audio item.
     */
    DialogResetRunnable(final Podcast3927 podcast,
                               final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        // The task reference is released before the fields are filled, so the finished task is no
        // longer held by the screen.
        podcast.removeDialog(3);

        // Release task reference.
        Podcast3927.clearTrackInfoTask(podcast);

        // Populate fields.
        Podcast3927.clearTrackInfoItem(podcast);
        // Only title and description come from the item; the other fields are reset to empty
        // strings so values from an earlier item do not remain.
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Refresh views.
        Podcast3927.clearTrackInfoScrollY(podcast);

        // Display updated dialog.
        podcast.showingTrackInfo = true;
        // showingTrackInfo is set before the dialog is shown, so the flag is already true when
        // dialog 2 opens.
        podcast.showDialog(2);
    }
}
