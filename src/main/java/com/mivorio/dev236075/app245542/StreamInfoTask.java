/*
 * Adds nothing to LiveStreamInfoTask; the constructor only passes the listener through.
 */
package com.mivorio.dev236075.app245542;

/**
 * LiveStreamInfoTask under the name some screens use.
 */
final class StreamInfoTask extends LiveStreamInfoTask {
    StreamInfoTask(MetadataListener listener) {
        super(listener);
    }
}
