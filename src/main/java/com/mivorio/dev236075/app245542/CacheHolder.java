/*
 * Keeps one refresh runnable, fixed at construction; the holder itself never runs it.
 */
package com.mivorio.dev236075.app245542;

/**
 * Holds the runnable that refreshes a list when its cache changes.
 */
final class CacheHolder
{
    final Runnable refresh;

    CacheHolder(Runnable refresh)
    {
        this.refresh = refresh;
    }
}
