/*
 * Adds no behavior: the constructor passes the listener straight to MetadataTask.
 */
package com.mivorio.dev236075.app245542;

/**
 * MetadataTask under the name some screens use.
 */
final class AssetTrackInfoTask extends MetadataTask {
    AssetTrackInfoTask(MetadataListener3 listener) {
        super(listener);
    }
}
