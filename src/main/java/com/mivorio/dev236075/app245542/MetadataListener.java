/*
 * LiveStreamInfoTask calls it from onPostExecute, so it runs on the main thread.
 */
package com.mivorio.dev236075.app245542;

/**
 * Receives a live stream's status from LiveStreamInfoTask: StreamInfo.empty() when the status page
 * could not be read.
 */
interface MetadataListener {
    void onStreamInfo(StreamInfo info);
}
