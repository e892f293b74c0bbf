/*
 * Handles the loader's LOADED, CANCELLED and ERROR broadcasts for an AudioCacheService. A
 * broadcast is acted on only when its FILENAME extra equals the service's loadingFileName, so
 * results for a load that is no longer current are ignored. On LOADED it installs the map carried
 * in the intent as the service's cache and re-broadcasts. Every matching outcome then clears the
 * loading flag and name, which lets loadCache start another load of that same name later.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String filename;
        if ("com.mivorio.dev236075.app245542.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName))
            {
                // The name is recorded before the map is swapped in; a later requestCache for a
                // different name saves this map under this name first.
                service.cacheFileName = filename;
                // The cast needs the loader to put an AudioCacheMap under this key; the service's
                // previous map reference is replaced here.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.AUDIO_CACHE");
                // Clear the pending load before hooking up the new listener
                if (filename.equals(service.pendingLoadFileName))
                {
                    service.pendingLoadFileName = "";
                }
                // The listener wrapping this receiver goes on the newly received map object, after
                // the pending name has been cleared.
                service.cache.addListener(new ReceiverCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                // Emptying loadingFileName matters because loadCache refuses a name equal to it;
                // leaving it set would block reloading this file.
                service.loadingFileName = "";
            }

        }
        else if ("com.mivorio.dev236075.app245542.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName))
            {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }

    /**
     * Service whose load fields this receiver reads and resets; it is set once in the constructor.
     */
    final AudioCacheService service;
}
