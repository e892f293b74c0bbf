/*
 * Copies the URL from loaded track info into a rebuilt current item and notifies listeners.
 * onMetadataComplete is always called, even for null or empty info.
 */
package com.mivorio.dev236075.app245542;

final class TrackInfoLoadCallback implements MetadataListener3
{
    final AudioService service;

    TrackInfoLoadCallback(AudioService service)
    {
        super();
        this.service = service;
    }

    public final void onTrackInfo(TrackInfo trackInfo)
    {
        if(trackInfo != null && trackInfo != TrackInfo.empty())
        {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            // The URL is replaced even when it equals the current one.
            builder.url = trackInfo.getUrl();
            service.currentItem = builder.build();
            service.notifyUrlChanged(service.getCurrentUrl());
            service.updateNotification();
        }

        AudioService.onMetadataComplete(service);
    }
}
