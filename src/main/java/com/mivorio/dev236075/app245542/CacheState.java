/*
 * Five state names without display text; CacheStatus has the same five names first, each with a
 * label.
 */
package com.mivorio.dev236075.app245542;

/**
 * Cache states as Podcast3907 names them.
 */
enum CacheState
{
    QUEUED, DOWNLOADING, DOWNLOADED, PLAYING, STREAMING
}
