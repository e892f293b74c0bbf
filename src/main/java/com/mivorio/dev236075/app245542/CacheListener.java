/*
 * Callback that receives an entry's key and its new CacheStatus on a state change.
 */
package com.mivorio.dev236075.app245542;

public interface CacheListener
{
    void onStateChanged(String key, CacheStatus newState);
}
