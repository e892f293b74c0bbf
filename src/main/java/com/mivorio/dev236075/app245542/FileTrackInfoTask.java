/*
 * Adds nothing to FileLoadTask beyond passing the listener to it.
 */
package com.mivorio.dev236075.app245542;

/**
 * FileLoadTask under the name some screens use.
 */
final class FileTrackInfoTask extends FileLoadTask {
    FileTrackInfoTask(MetadataListener3 listener) {
        super(listener);
    }
}
