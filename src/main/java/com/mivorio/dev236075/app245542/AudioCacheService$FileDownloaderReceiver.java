/*
 * Relays FileDownloader progress broadcasts into the service's cache map and then out again as the
 * service's own broadcasts. Each of DOWNLOADING, DOWNLOADED, CANCELLED and ERROR needs a non-empty
 * FROM_URI that the cache already reports as cached; broadcasts for other URIs are ignored. The
 * entry's state moves to the matching CacheStatus, and DOWNLOADED also sets the entry's boolean to
 * true. DOWNLOADING, DOWNLOADED and ERROR are re-broadcast by the service, while CANCELLED only
 * updates the stored state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String from_uri;
        String to_path;
        boolean autoplay;
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADING".equals(action))
        {
            from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // isCached limits updates to locations the map already holds, so a download for an
            // unknown URI leaves no trace in the cache.
            if (from_uri != null && from_uri.length() > 0 && service.cache.isCached(from_uri))
            {
                // TO_PATH is forwarded as received; getStringExtra gives null when the downloader
                // omitted it.
                to_path = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.TO_PATH");
                service.cache.setState(from_uri, CacheStatus.DOWNLOADING);
                service.broadcastDownloading(from_uri, to_path);
            }
        }
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (from_uri != null && from_uri.length() > 0 && service.cache.isCached(from_uri))
            {
                to_path = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.TO_PATH");
                // The boolean is set before the state, so the entry is already marked as holding a
                // file by the time its state reads DOWNLOADED.
                service.cache.putBoolean(from_uri, true);
                service.cache.setState(from_uri, CacheStatus.DOWNLOADED);
                // AUTOPLAY defaults to false when the downloader's broadcast lacks it, and is
                // passed on unchanged in the service's DOWNLOADED broadcast.
                autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                service.broadcastDownloaded(from_uri, to_path, autoplay);
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (from_uri != null && from_uri.length() > 0 && service.cache.isCached(from_uri))
            {
                // A cancelled download changes only the stored state; no broadcast goes out from
                // here.
                service.cache.setState(from_uri, CacheStatus.CANCELLED);
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
        {
            from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (from_uri != null && from_uri.length() > 0 && service.cache.isCached(from_uri))
            {
                service.cache.setState(from_uri, CacheStatus.ERROR);
                String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A non-empty message goes out through broadcastErrorMessage; otherwise the generic
                // error broadcast is used.
                if (message != null && message.length() > 0)
                {
                    // Broadcast an error message
                    service.broadcastErrorMessage(from_uri, message);
                }
                else
                {
                    // broadcastError sends an empty FILE extra, so listeners cannot tell which URI
                    // failed when the downloader gave no message.
                    service.broadcastError();
                }
            }
        }
    }

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }

    /**
     * Service whose cache map this receiver updates and whose broadcast methods it calls; set once
     * in the constructor.
     */
    final AudioCacheService service;
}
