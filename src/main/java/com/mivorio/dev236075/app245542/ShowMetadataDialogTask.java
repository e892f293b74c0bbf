/*
 * Shows dialog 2 for an item without fetched metadata: after removing dialog 3 it takes the title
 * and description from the item, blanks artist, album, year and the stream text, and refreshes the
 * view first.
 */
package com.mivorio.dev236075.app245542;

final class ShowMetadataDialogTask implements Runnable
{
    private final Podcast3910 podcast;
    private final AudioItem item;
    
    ShowMetadataDialogTask(Podcast3910 p, AudioItem audioItem)
    {
        podcast = p;
        item = audioItem;
    }
    
    public void run()
    {
        podcast.removeDialog( 3 );

        podcast.clearLoadingState();
        Podcast3910.hideTrackInfoView(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = ""; 
        podcast.trackInfoAlbum = ""; 
        podcast.trackInfoYear = ""; 
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription(); 
        Podcast3910.updateTrackInfoView(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog( 2 );
    }
}
