/*
 * Ties an AudioService to the cache service. On connect it stores the AudioCacheService taken from
 * the binder and sets cacheBound, and on disconnect it clears both. The two fields live on the
 * AudioService passed in, so that service sees the cache only while this connection holds.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheServiceConnection implements ServiceConnection
{
    final AudioService service;

    PlayerCacheServiceConnection(AudioService service)
    {
        super();
        this.service = service;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        service.cacheService = (AudioCacheService)(((ServiceBinder)binder).getService());
        // The flag is set only after cacheService is assigned, so here a true flag never goes with
        // an unset field.
        service.cacheBound = true;
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Called when the connection is lost unexpectedly; both fields are reset so no stale
        // service is used.
        service.cacheBound = false;
        service.cacheService = null;
    }
}
