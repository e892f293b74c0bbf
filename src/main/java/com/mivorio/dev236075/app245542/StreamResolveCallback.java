/*
 * Uses a resolved stream URL to update the current item and schedule a start; without one, it
 * moves to the playlist's next URL.
 */
package com.mivorio.dev236075.app245542;

final class StreamResolveCallback implements MetadataListener
{
    final AudioService service;

    StreamResolveCallback(AudioService service)
    {
        super();
        this.service = service;
    }

    public final void onStreamInfo(StreamInfo streamInfo)
    {
        // Playback is refreshed first, whatever the result.
        service.refreshPlayback();
        if(streamInfo != null && streamInfo != StreamInfo.empty())
        {
            String url = streamInfo.getUrl();
            if(!(url == null || "".equals(url)))
            {
                if(service.currentItem == null || !url.equals(service.currentItem.getUrl()))
                {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.url = url;
                    service.currentItem = builder.build();
                    service.notifyUrlChanged(service.getCurrentUrl());
                    service.updateNotification();
                }
                // The start delay depends on connectivity at the time of the callback.
                long timerDelay = NetworkHelper.isOnline(service) ? AudioService.onlineRefreshDelay : AudioService.offlineRefreshDelay;
                service.scheduleStartUrl(service.currentItem.getUri(), timerDelay);
                // Returning here leaves the playlist fallback for the cases with no usable URL:
                // null info, the empty marker, or a null or empty URL.
                return;
            }
        }

        if(service.playlist != null)
        {
            service.prepareUrl(service.playlist.getNextUrl());
        }
    }
}
