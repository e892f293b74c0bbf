package com.mivorio.dev236075.app245542;

/**
 * A source of cache state for the list adapters; AudioCacheService is the one handed to them.
 */
public interface CacheProvider extends AudioCache
{
}
