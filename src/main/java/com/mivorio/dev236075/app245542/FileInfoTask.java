/*
 * Adds nothing to FileLoadTask; it only passes the listener up.
 */
package com.mivorio.dev236075.app245542;

/**
 * FileLoadTask under the name some screens use.
 */
final class FileInfoTask extends FileLoadTask {
    FileInfoTask(MetadataListener3 listener) {
        super(listener);
    }
}
