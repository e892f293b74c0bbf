/*
 * Receives track tags for an item and opens the podcast's track-info dialog. It removes dialog 3,
 * drops the task, and takes the title and description from the item. Artist, album and year come
 * from the TrackInfo, or are blank when it is null. The stream section is always empty, the scroll
 * resets, and showingTrackInfo is set before dialog 2 opens.
 */
package com.mivorio.dev236075.app245542;

final class PlaylistLoadedCallback
implements MetadataListener3 {
    final Podcast3913 podcast;
    final AudioItem item;

    PlaylistLoadedCallback(Podcast3913 podcast3913, AudioItem audioItem) {
        this.podcast = podcast3913;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        Podcast3913.clearTrackInfoTask(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast3913.resetTrackInfoScrollY(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast3913.clearTrackInfoItem(this.podcast);
        this.podcast.showDialog(2);
    }
}
