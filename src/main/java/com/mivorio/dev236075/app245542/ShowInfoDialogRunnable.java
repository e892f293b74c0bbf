/*
 * Shows track info for an item without a lookup result. It removes dialog 3, takes the title and
 * description from the item, blanks the other fields, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev236075.app245542;

final class ShowInfoDialogRunnable implements Runnable {

    ShowInfoDialogRunnable(Podcast3893 parent, AudioItem infoItem) {
        this.owner = parent;
        this.item = infoItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Podcast3893.access$4200(owner);
        // Unlike in the lookup callback, access$4900 runs before the fields are filled.
        Podcast3893.access$4900(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Podcast3893.access$4600(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Podcast3893 owner;
    final AudioItem item;

}
