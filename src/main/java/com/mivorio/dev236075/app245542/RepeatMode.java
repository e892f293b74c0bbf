/*
 * Renaming a constant changes the name it is saved under.
 */
package com.mivorio.dev236075.app245542;

/**
 * Repeat modes of a playlist, saved by name.
 */
enum RepeatMode
{
    OFF, ONE_TRACK, ALL_TRACKS
}
