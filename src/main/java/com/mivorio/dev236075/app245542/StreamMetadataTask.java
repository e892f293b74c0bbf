/*
 * Adds no behavior; its constructor hands the listener straight to LiveStreamInfoTask.
 */
package com.mivorio.dev236075.app245542;

/**
 * LiveStreamInfoTask under the name some screens use.
 */
final class StreamMetadataTask extends LiveStreamInfoTask {
    StreamMetadataTask(MetadataListener listener) {
        super(listener);
    }
}
