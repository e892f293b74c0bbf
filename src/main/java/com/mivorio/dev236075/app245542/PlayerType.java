/*
 * Lists two play modes; only their names and their order are defined here.
 */
package com.mivorio.dev236075.app245542;

/**
 * Play mode as Podcast3925 names it: STREAM plays from the network.
 */
enum PlayerType
{
    STREAM, DOWNLOAD
}
