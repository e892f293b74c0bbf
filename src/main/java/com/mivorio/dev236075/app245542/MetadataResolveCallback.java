/*
 * Applies a resolved stream URL, or failing that a fallback URL, to the service's current item,
 * then schedules the next retry.
 */
package com.mivorio.dev236075.app245542;

final class MetadataResolveCallback implements MetadataResolveListener
{
    final AudioService service;

    MetadataResolveCallback(AudioService service)
    {
        super();
        this.service = service;
    }

    public final void onMetadataResolved(String url, String fallbackUrl)
    {
        long timerDelay = 10000;
        boolean online = NetworkHelper.isOnline(service);
        // The first-try delay is floored at 10000 ms, so a configured 5000 becomes 10000; the
        // initial 10000 is always overwritten.
        timerDelay = online ? AudioService.onlineFirstDelay : AudioService.offlineFirstDelay;

        if(timerDelay < 10000)
            timerDelay = 10000;

        // An empty string or any casing of "unspecified" counts as no URL.
        if(url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url))
        {
            // The item is rebuilt and listeners are notified only when the URL actually differs.
            if(service.currentItem == null || !url.equals(service.currentItem.getUrl()))
            {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.url = url;
                service.currentItem = builder.build();
                service.notifyUrlChanged(service.getCurrentUrl());
                service.updateNotification();
            }

            AudioService.resolveNextUrl(service);
        }
        else
        {
            if(fallbackUrl != null && !"".equals(fallbackUrl) && !"unspecified".equalsIgnoreCase(fallbackUrl))
            {
                if(service.currentItem == null || !fallbackUrl.equals(service.currentItem.getUrl()))
                {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.url = fallbackUrl;
                    service.currentItem = builder.build();

                    service.notifyUrlChanged(service.getCurrentUrl());
                    service.updateNotification();
                }
            }
            // Each unresolved attempt counts toward the retry limit and switches to the retry
            // delay. That delay is capped at 60000 ms but not floored, so a configured 90000
            // becomes 60000.
            service.retryCount++;
            timerDelay = online ? AudioService.onlineRetryDelay : AudioService.offlineRetryDelay;

            if(timerDelay > 60000)
                timerDelay = 60000;
        }

        service.stopWatchdog();

        int maxRetries = online ? AudioService.maxOnlineRetries : AudioService.maxOfflineRetries;
        // A retry is scheduled only while the count is under the online or offline limit;
        // onRetryComplete runs either way.
        if(service.retryCount < maxRetries)
            service.scheduleRetry(service.currentItem.getUri(), timerDelay);

        AudioService.onRetryComplete(service);
    }
}
