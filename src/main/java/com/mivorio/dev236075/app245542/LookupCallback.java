/*
 * Receives a track-info lookup result for one item. It removes dialog 3, fills the owner's
 * track-info fields and shows dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev236075.app245542;

final class LookupCallback implements MetadataListener3 {
    
    LookupCallback(Podcast3893 parent, AudioItem item) {
        this.owner = parent;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo incomingInfo) {
        owner.removeDialog(3);
        Podcast3893.access$4200(owner);
        // Title and description always come from the item. Only artist, album and year come from
        // the result, and they become empty strings when it is null.
        owner.trackInfoTitle = item.getTitle();
        if (incomingInfo != null) {
            owner.trackInfoArtist = incomingInfo.getArtist();
            owner.trackInfoAlbum = incomingInfo.getAlbum();
            owner.trackInfoYear = incomingInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // This lookup supplies no shoutcast value, so it is always blank.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Podcast3893.access$4600(owner);
        owner.showingTrackInfo = true;
        Podcast3893.access$4900(owner);
        owner.showDialog(2);
    }

    final Podcast3893 owner;
    final AudioItem item;
}
