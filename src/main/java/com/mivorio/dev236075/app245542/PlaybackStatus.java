/*
 * Renaming a constant breaks saved values, since they are stored by name.
 */
package com.mivorio.dev236075.app245542;

/**
 * Player state as Podcast3920 names it; saved by name like PlayerState.
 */
enum PlaybackStatus
{
    Stopped, Preparing, Playing, Paused
}
