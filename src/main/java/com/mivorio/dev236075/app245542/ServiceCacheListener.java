/*
 * Forwards cache state changes the same way as the receiver variant but holds the service
 * directly: broadcast first, then the optional callback.
 */
package com.mivorio.dev236075.app245542;

final class ServiceCacheListener implements CacheListener
{
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service)
    {
        super();
        this.service = service;
    }

    public final void onStateChanged(String key, CacheStatus newState)
    {
        service.broadcastStatusChange(key, newState);
        if(service.callback != null)
        {
            service.callback.onStateChanged(key, newState);
        }
    }
}
