/*
 * Handles the end of a Podcast3894 track info lookup for one AudioItem. It closes the loading
 * dialog 3 and menus, copies the title, tags and description into the screen's trackInfo fields,
 * and marks the screen as showing track info. It then opens dialog 2.
 */
package com.mivorio.dev236075.app245542;

/**
 * Fills track info from TrackInfo tags, then shows dialog 2 in place of dialog 3.
 */
final class PodcastMetadataListener3 implements MetadataListener3 {
   private final Podcast3894 podcast;
   private final AudioItem item;
   
   PodcastMetadataListener3(final Podcast3894 podcast, final AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }
   
	@Override
	public void onTrackInfo(TrackInfo info) {
		podcast.removeDialog(3);
      podcast.dismissMenus();
      podcast.trackInfoTitle = item.getTitle();
      // With no info, artist, album and year become empty. Title and description always come from
      // the item.
      if (info != null) {
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// The shoutcast field is always cleared here, whatever the info holds.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.configureProducts();
		podcast.showingTrackInfo = true;
		// finishTrackInfoTask runs after the fields and flag are set and before dialog 2 opens.
		podcast.finishTrackInfoTask();
		podcast.showDialog(2);
	}
}
