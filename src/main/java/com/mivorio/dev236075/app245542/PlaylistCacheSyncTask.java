package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that brings each cached item's stored state in line with
 * storage conditions and the player. The Boolean result tells the UI thread whether any entry was
 * written.
 */
final class PlaylistCacheSyncTask extends AsyncTask {

    final Podcast3939 podcast; // Instance of parent (outer) class

    public PlaylistCacheSyncTask( Podcast3939 podcast ) {
        super();
        this.podcast = podcast;
    }
    @Override
    protected final Object doInBackground( Object[] params ) {
        // Set whenever a cache entry is written; only then does onPostExecute refresh the list.
        boolean status = false;
        // With no playlist or no cache service, nothing is touched and the task reports false.
        if( (podcast.playlist != null) && (podcast.audioCacheService != null) ) { // Got instances
            // Both storage flags are read once per run, so every item in this pass sees the same
            // values.
            boolean lowStorage = StorageChecker.isLowStorage();
            boolean queuedDownloading = StorageChecker.isQueuedDownloading();
            int i;
            int count;
            String key;
            AudioItem item;
            CacheItem cacheItem;
            CacheStatus itemStatus;

            if( podcast.audioService != null ) { // Player service active
                // If the player holds a different playlist, the empty item stands in for its
                // current track, so no item here can match it.
                boolean contains = podcast.playlist.isSameAs( podcast.audioService.getPlaylist() );
                AudioItem currentItem;
                boolean isSameTrack;
                if( contains ) { 
                    currentItem = podcast.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }
                count = podcast.playlist.size();
                // Cancellation is checked before each item. A cancelled run stops early but still
                // returns the status it reached.
                for( i = 0; (i < count) && !isCancelled(); i++ ) {
                    item = podcast.playlist.getItem( i );
                    if( item != null ) {
                        key = item.getKey();
                        isSameTrack = item.isSameAs( currentItem );
                        if( podcast.audioCacheService.isCached( key ) ) {
                            // Reset expired cache items
                            cacheItem = podcast.audioCacheService.getCacheItem( key );
                            // An expired entry keeps its state only when storage is low and
                            // podcast.isFileCached returns true for the key. Otherwise its flag
                            // is reset to false.
                            if( cacheItem.isExpired() ) {
                                if( lowStorage && podcast.isFileCached( key ) ) {
                                    // do nothing (leave status of episode as is)
                                }
                                else {
                                    podcast.audioCacheService.putBoolean( key, false );
                                    status = true;
                                }
                            } // end if item too old
                            itemStatus = cacheItem.getState();
                            // Re-queue downloads left in the queued state
                            if( queuedDownloading && (itemStatus == CacheStatus.QUEUED) ) {
                                // Streams and non-downloadable items stay queued and are not sent
                                // to the downloader.
                                if( item.isDownloadable() && !item.getMediaType().isStream() ) {
                                    podcast.audioCacheService.download( item.getKey(), false, false );
                                }
                            }
                            else if( (itemStatus == CacheStatus.PLAYING) || (itemStatus == CacheStatus.STREAMING) ) {
                                // A cached playing or streaming state survives only for the track
                                // the player actually has loaded; any other such entry becomes
                                // STOPPED.
                                if( !contains || !isSameTrack  ) {
                                    // If the audio service hasn't been restored 
                                    // to currently playing track, assume it stopped.
                                    podcast.audioCacheService.setState( key, CacheStatus.STOPPED );
                                    status = true;
                                } // end if differs
                            } // end if playing or streaming
                        } // end if is cached
                        // This runs whether or not the item is cached. A player that is neither
                        // playing nor paused writes nothing here.
                        if( contains && isSameTrack ) { // Item is the player's current track
                            // Apply the player's state to the cache status
                            if( podcast.audioService.isPlaying() ) { // playing
                                if( podcast.audioService.isStreaming() ) { // streaming
                                    podcast.audioCacheService.setState( key, CacheStatus.STREAMING );
                                    status = true;
                                }
                                else { // not streaming
                                    podcast.audioCacheService.setState( key, CacheStatus.PLAYING );
                                    status = true;
                                }
                            } // end if isPlaying
                            else if( podcast.audioService.isPaused() ) { // paused
                                podcast.audioCacheService.setState( key, CacheStatus.PAUSED );
                                status = true;
                            }
                        }
                    } // end if item != null
                } // end for
            } // end if player service active
            else { // no player service
                // Without a player, only expiry is handled; queued and playing states are left as
                // they are.
                count = podcast.playlist.size();
                for( i = 0; (i < count) && !isCancelled(); i++ ) {
                    item = podcast.playlist.getItem( i );
                    if( item != null ) {
                        key = item.getKey();
                        if( podcast.audioCacheService.isCached( key ) ) {
                            // Reset expired cache items
                            cacheItem = podcast.audioCacheService.getCacheItem( key );
                            if( cacheItem.isExpired() ) {
                                if( lowStorage && podcast.isFileCached( key ) ) {
                                    // do nothing (leave status of episode as is)
                                }
                                else {
                                    podcast.audioCacheService.putBoolean( key, false );
                                    status = true;
                                }
                            } // end if item too old
                        } // end if is cached
                    } // end if item != null
                } // end for
            } // end if player service not active
        } // end if good instances
        // Boxed because the raw AsyncTask passes its result as Object.
        return new Boolean( status );
    }
    @Override
    protected final void onPostExecute( Object result ) {
        boolean updated = ((Boolean)result).booleanValue();
        // The list is not refreshed if the task was cancelled or wrote nothing.
        if( !isCancelled() && updated  ) { // Was not cancelled while running, and did work
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if( adapter != null ) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected final void onCancelled() {
        // Nothing to do here...
    }
}
