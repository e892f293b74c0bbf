/*
 * Five cache and playback states; the declaration order fixes each constant's ordinal.
 */
package com.mivorio.dev236075.app245542;

/**
 * Cache states as Podcast3931 names them.
 */
enum DownloadState
{
    QUEUED, DOWNLOADING, DOWNLOADED, PLAYING, STREAMING
}
