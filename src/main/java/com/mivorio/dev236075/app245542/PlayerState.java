/*
 * Playback states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev236075.app245542;

enum PlayerState
{
    Stopped, Preparing, Playing, Paused
}
