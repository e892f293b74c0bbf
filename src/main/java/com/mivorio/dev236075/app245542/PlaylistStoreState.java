/*
 * Five task states; PlaylistStore gives special meaning only to CANCELLED, which it finds by name.
 */
package com.mivorio.dev236075.app245542;

/**
 * States of a playlist store task; the main thread cancels by setting CANCELLED.
 */
enum PlaylistStoreState
{
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
