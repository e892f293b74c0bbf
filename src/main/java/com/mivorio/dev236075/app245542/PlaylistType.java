/*
 * Two play modes; DOWNLOAD is the alternative to streaming.
 */
package com.mivorio.dev236075.app245542;

/**
 * Play mode as Podcast3935 names it: STREAM plays from the network.
 */
enum PlaylistType
{
    STREAM, DOWNLOAD
}
