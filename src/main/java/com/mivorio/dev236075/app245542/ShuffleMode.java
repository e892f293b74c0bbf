/*
 * Two values with no fields or methods. Their effect lies in the code that checks them.
 */
package com.mivorio.dev236075.app245542;

/**
 * Track order of a playlist.
 */
enum ShuffleMode
{
    SEQUENTIAL, SHUFFLE
}
