/*
 * Fourteen status constants; ordinals follow this declaration order.
 */
package com.mivorio.dev236075.app245542;

/**
 * PlaylistStatus under the name the synthetic switch maps use.
 */
enum ErrorType
{
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
