/*
 * Reconciles the cache service's per-URL records with the podcast screen's playlist on a
 * background thread, then repaints the list if anything changed. doInBackground walks the playlist
 * items in order and clears the cached mark on any entry whose file can't be found on readable
 * storage. When a playback service is bound, it also starts downloads for QUEUED entries and
 * brings PLAYING, STREAMING and PAUSED statuses in line with what the service is doing. It returns
 * Boolean true when it changed a record, and onPostExecute then calls notifyDataSetChanged on the
 * podcast's list adapter unless the task was cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    final Podcast3929 podcast;

    public CacheRefreshTask3(Podcast3929 podcast3929) {
        podcast = podcast3929;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag;
        // Without both a playlist and a cache service there is nothing to reconcile, so the task
        // reports no change.
        if (podcast.playlist == null || podcast.audioCacheService == null) {
            if (podcast.playlist != null && podcast.audioCacheService == null);
            flag = false;
        } else {
            // Storage state is read once before the loop: the readable result gates the
            // cached-file check and the writable result gates starting downloads.
            boolean flag1 = StorageChecker.isReadable();
            boolean flag2 = StorageChecker.isWritable();
            if (podcast.audioService != null) {
                int j;
                int k;
                boolean flag3;
                AudioItem audioitem;
                // flag3 is true only when the service holds this screen's playlist; otherwise the
                // current item is taken as AudioItem.empty() for the comparisons below.
                if (podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
                    flag3 = true;
                } else {
                    flag3 = false;
                }
                if (flag3)
                    audioitem = podcast.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                j = podcast.playlist.size();
                flag = false;
                k = 0;
                // Indexes run from 0 to size-1, stopping early once the task is cancelled; null
                // items are skipped.
                do {
                    if (k >= j || isCancelled())
                        break;
                    AudioItem audioitem1 = podcast.playlist.getItem(k);
                    if (audioitem1 != null) {
                        String s3 = audioitem1.getUrl();
                        boolean flag5 = audioitem1.isSameAs(audioitem);
                        // Only URLs that already have a cache record are checked against storage
                        // and status; others are not touched here.
                        if (podcast.audioCacheService.contains(s3)) {
                            CacheItem cacheitem = podcast.audioCacheService.getItem(s3);
                            boolean flag6;
                            if (cacheitem.isCached()) {
                                // A record marked cached keeps that mark only when storage is
                                // readable and the podcast reports the file available; with
                                // storage unreadable, every cached entry in the playlist is
                                // unmarked.
                                if (flag1 && podcast.isCachedFileAvailable(s3))
                                    flag6 = true;
                                else
                                    flag6 = false;
                                if (!flag6) {
                                    podcast.audioCacheService.setCached(s3, false);
                                    flag = true;
                                }
                            }
                            CacheStatus cachestatus = cacheitem.getStatus();
                            // A QUEUED entry starts a download only when storage is writable and
                            // the item is downloadable and not a stream; with storage unwritable,
                            // QUEUED falls through to the playback check, which it does not match.
                            if (flag2 && cachestatus == CacheStatus.QUEUED) {
                                if (audioitem1.isDownloadable() && !audioitem1.getMediaInfo().isStream())
                                    podcast.audioCacheService.download(audioitem1.getUrl(), false, false);
                            } else if (cachestatus == CacheStatus.PLAYING || cachestatus == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING record is set to STOPPED unless it is the
                                // service's current item in this playlist, so only the item the
                                // service is on keeps a playback status.
                                if (!flag3 || !flag5) {
                                    podcast.audioCacheService.setStatus(s3, CacheStatus.STOPPED);
                                    flag = true;
                                }
                            }
                        }
                        // For the service's current item the status comes from the live service:
                        // STREAMING or PLAYING while playing, PAUSED while paused, unchanged
                        // otherwise; this runs even when the URL had no cache record.
                        if (flag3 && flag5)
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setStatus(s3, CacheStatus.STREAMING);
                                    flag = true;
                                } else {
                                    podcast.audioCacheService.setStatus(s3, CacheStatus.PLAYING);
                                    flag = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setStatus(s3, CacheStatus.PAUSED);
                                flag = true;
                            }
                    }
                    k++;
                } while (true);
            } else {
                // With no playback service bound, only the cached-file check is done for each
                // item.
                int i = podcast.playlist.size();
                flag = false;
                int l = 0;
                do {
                    if (l >= i || isCancelled())
                        break;
                    AudioItem audioitem2 = podcast.playlist.getItem(l);
                    if (audioitem2 != null) {
                        String s = audioitem2.getUrl();
                        if (podcast.audioCacheService.contains(s)) {
                            CacheItem cacheitem1 = podcast.audioCacheService.getItem(s);
                            if (cacheitem1.isCached()) {
                                boolean flag7;
                                if (flag1 && podcast.isCachedFileAvailable(s))
                                    flag7 = true;
                                else
                                    flag7 = false;
                                if (!flag7) {
                                    podcast.audioCacheService.setCached(s, false);
                                    flag = true;
                                }
                            }
                        }
                    }
                    l++;
                } while (true);
            }
        }
        // True when at least one record was changed; this is the value onPostExecute receives.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // The list is redrawn only when something changed and the task was not cancelled.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)podcast.getListAdapter();
            // A null adapter means nothing is redrawn.
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
