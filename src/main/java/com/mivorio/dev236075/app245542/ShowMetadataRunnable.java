/*
 * Shows the track info dialog from the AudioItem alone: it clears dialog 3 and the pending task,
 * fills the title and description, blanks the other fields, applies them and opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

/**
     * Displays the basic track information dialog without extra metadata.
     */
final class ShowMetadataRunnable implements Runnable {

    final Podcast3919 podcast;

    final AudioItem item;

    ShowMetadataRunnable(Podcast3919 activity, AudioItem audioItem) {
        this.podcast = activity;
        this.item = audioItem;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Podcast3919.clearPendingTask(podcast);
        // Here the state is reset before the fields are filled, unlike the metadata callbacks,
        // which reset it after applying the fields.
        Podcast3919.resetTrackInfoState(podcast);

        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        Podcast3919.applyTrackInfo(podcast);

        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
