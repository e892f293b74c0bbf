/*
 * Same constants as PlaylistManagerStatus in the same order, with LOADED added last, so the shared
 * constants keep the same ordinals.
 */
package com.mivorio.dev236075.app245542;

/**
 * Load, expand and save states of a podcast's playlist, broadcast by its PlaylistManager and kept
 * by name under the "STATUS" preference.
 */
enum PlaylistStatus
{
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING, LOADED
}
