/*
 * Handles the saver's SAVED, CANCELLED and ERROR broadcasts for an AudioCacheService, acting only
 * when the FILENAME extra equals the service's savingFileName. Each matching outcome sends the
 * service's own broadcast and clears saving and savingFileName. It then starts any load that
 * requestCache queued in pendingLoadFileName. A switch to another cache file therefore runs as
 * save first, then load, and the load goes ahead whether the save succeeded, was cancelled or
 * failed.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String filename;
        if ("com.mivorio.dev236075.app245542.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // A result for an earlier save whose name was overwritten by a later saveCache call no
            // longer matches and is ignored.
            if (filename != null && filename.equals(service.savingFileName))
            {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                {
                    // Example: after requestCache("b.dat") while "a.dat" is current, the SAVED
                    // broadcast for "a.dat" arrives here and this call starts loading "b.dat".
                    service.loadCache(service.pendingLoadFileName);
                    // loadCache already empties pendingLoadFileName when it starts the load; this
                    // line also empties it when loadCache returned early, such as for a null cache
                    // or a name already loading.
                    service.pendingLoadFileName = "";
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName))
            {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                {
                    // Same hand-off as after SAVED: a cancelled save still lets the queued load
                    // proceed.
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCacheSaver.broadcast.ERROR".equals(action))
        {
            filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName))
            {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                {
                    // Same hand-off again: a failed save does not block the queued load.
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        }
    }

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
    {
        super();
        this.service = service;
    }

    /**
     * Service whose save and pending-load fields this receiver reads and resets; set once in the
     * constructor.
     */
    final AudioCacheService service;
}
