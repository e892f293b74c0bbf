/*
 * Forwards cache state changes to the service reached through the receiver. It always broadcasts
 * the change, then calls the service's callback if one is set.
 */
package com.mivorio.dev236075.app245542;

final class ReceiverCacheListener implements CacheListener
{
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    ReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
    {
        super();
        this.receiver = receiver;
    }

    public final void onStateChanged(String key, CacheStatus newState)
    {
        receiver.service.broadcastStatusChange(key, newState);
        if(receiver.service.callback != null)
        {
            receiver.service.callback.onStateChanged(key, newState);
        }
    }
}
