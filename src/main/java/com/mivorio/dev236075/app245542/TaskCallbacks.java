package com.mivorio.dev236075.app245542;

/**
 * Implemented by every metadata task, so a screen can hold one under any of these types and cancel
 * it (AsyncTask.cancel).
 */
interface TaskCallbacks extends TrackInfoTask, CacheTrackInfoTask, CoverTask, PodcastMetadataTask2, BaseAsyncTask {
}
