/*
 * One callback only; the passed TrackInfo itself tells success from failure.
 */
package com.mivorio.dev236075.app245542;

/**
 * Receives an audio file's tags from MetadataTask or FileLoadTask: TrackInfo.empty() when the file
 * could not be read.
 */
interface MetadataListener3 {
    void onTrackInfo(TrackInfo info);
}
