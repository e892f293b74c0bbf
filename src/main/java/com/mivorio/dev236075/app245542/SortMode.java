/*
 * A single-value enum: MANUAL is the only sort order defined.
 */
package com.mivorio.dev236075.app245542;

/**
 * Order of a built playlist: MANUAL = the order of the track arrays.
 */
enum SortMode
{
    MANUAL
}
