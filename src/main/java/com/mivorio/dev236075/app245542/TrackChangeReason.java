/*
 * Holds one constant only, so any switch over it has a single case.
 */
package com.mivorio.dev236075.app245542;

/**
 * Why a playlist moves to its next track: MANUAL = the user asked.
 */
enum TrackChangeReason
{
    MANUAL
}
