/*
 * Walks the owning Podcast3935's playlist in the background and brings each item's audio cache
 * entry into line with storage and playback. doInBackground marks downloaded entries false when
 * their files are unusable and requests downloads for QUEUED entries. It sets the service's
 * current item to STREAMING, PLAYING or PAUSED and stops stale active entries. Every change sets a
 * flag that is returned as a Boolean. onPostExecute runs on the UI thread and redraws the list
 * adapter only when that flag is true and the task was not cancelled. Without an audio service,
 * only the downloaded-entry check runs.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheUpdateTask extends AsyncTask
{
    final protected Object doInBackground(Object aobj[])
    {
        // Becomes true on any cache write and is the task's result; it stays false when nothing
        // was changed.
        boolean flag = false;
        
        if(podcast.playlist != null && podcast.audioCacheService != null)
        {
            // Read once per run: when storage isn't writable, every downloaded entry gets
            // putBoolean(url, false) below, whether or not its file exists.
            boolean flag2 = StorageChecker.isWritable();									// isWritable?  
            // Gates download requests for QUEUED entries; when false, QUEUED entries are left as
            // they are.
            boolean flag3 = StorageChecker.canDownload();

            if(podcast.audioService != null)									// if audio service available
            {
                boolean flag1;
                AudioItem audioitem;
                int i;

                // True only when the audio service holds this same playlist; the current-item
                // comparison below counts only together with it.
                flag1 = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());	 	// this playlist has now playing audioitem?
                
                if(flag1)													// does have audioitem at now playlist?
                    audioitem = podcast.audioService.getCurrentItem();					// get now playing audioitem 
                else
                    audioitem = AudioItem.empty();							// just returns an empty audioitem
                
                i = podcast.playlist.size();									// get item count
                
                // Cancellation is checked before each item, so a cancelled run stops between items
                // and keeps the changes already written.
                for(int j = 0; j < i && !isCancelled(); j++)
                {														// Loop item count
                	
                    AudioItem audioitem1 = podcast.playlist.getItem(j);		// get audioitem 1
                    
                    if(audioitem1 != null)									// audioitem1 exist
                    {
                        String s 	= audioitem1.getUrl();						// gets audioitem1 url
                        // flag4 compares this entry with the service's current item and is acted
                        // on only when flag1 is also true.
                        boolean flag4 	= audioitem1.isSameAs(audioitem);			// current audioitem is equal audioitem1

                    	// if cache is created.
                        if(podcast.audioCacheService.hasItem(s))					
                        {
                            CacheItem cacheitem = podcast.audioCacheService.getItem(s);		// gets cache item
                            // A downloaded entry is marked false when storage isn't writable or
                            // its downloaded file isn't available, e.g. writable storage with a
                            // missing file still clears it.
                            if(cacheitem.isDownloaded() && (!flag2 || !podcast.isDownloadedFileAvailable(s)))
                            {
                                podcast.audioCacheService.putBoolean(s, false);
                                flag = true;
                            }
                            CacheStatus cachestatus = cacheitem.getStatus();
                            // A QUEUED entry is sent to download only if the item is downloadable
                            // and not stream-only; a QUEUED entry never reaches the stop branch.
                            if(flag3 && cachestatus == CacheStatus.QUEUED)
                            {
                                if(audioitem1.isDownloadable() && !audioitem1.getOptions().isStreamOnly())	//downloadable and not streamonly
                                    podcast.audioCacheService.download(audioitem1.getUrl(), false, false);
                            } else
                            if((cachestatus == CacheStatus.PLAYING ||		//if status is playing
                                    cachestatus == CacheStatus.STREAMING) &&	//or streamming
                               (!flag1 ||							// not a this playlist,
                                !flag4))							// or audioitem current has not same playing item
                            {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // service's current item of this playlist is set to STOPPED.
                                podcast.audioCacheService.setState(s, CacheStatus.STOPPED);					// stop it
                                flag = true;
                            }
                        }
                        
                        // For the service's current item, the state is rewritten from the service
                        // on each run: STREAMING or PLAYING while playing, PAUSED when paused,
                        // unchanged otherwise.
                        if(flag1 && flag4)									// if this playlist is playing this item
                        {
                            if(podcast.audioService.isPlaying())					// audioitem 재생중이면
                            {
                                if(podcast.audioService.isStreaming())				// streamming 중이면
                                {
                                    podcast.audioCacheService.setState(s, CacheStatus.STREAMING);
                                    flag = true;
                                } else
                                {
                                    podcast.audioCacheService.setState(s, CacheStatus.PLAYING);
                                    flag = true;
                                }
                                
                            } else
                            if(podcast.audioService.isPaused())
                            {
                                podcast.audioCacheService.setState(s, CacheStatus.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }

            } else
            {
                // With no audio service there is no current item, so only the downloaded-entry
                // check is applied to each item.
                int k = podcast.playlist.size();
                for(int l = 0; l < k && !isCancelled(); l++)
                {
                    AudioItem audioitem2 = podcast.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUrl();
                        if(podcast.audioCacheService.hasItem(s1) && podcast.audioCacheService.getItem(s1).isDownloaded() && (!flag2 || !podcast.isDownloadedFileAvailable(s1)))
                        {
                            podcast.audioCacheService.putBoolean(s1, false);
                            flag = true;
                        }
                    }
                }

            }
        } else
        if(podcast.playlist != null)
        {
            AudioCacheService audiocacheservice = podcast.audioCacheService;
        }
        // The boxed flag is the value onPostExecute receives.
        return new Boolean(flag);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // Both a cancelled task and an unchanged cache leave the list as drawn. A change calls
        // notifyDataSetChanged so the rows show the new states.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)podcast.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    public AudioCacheUpdateTask(Podcast3935 podcast3935)
    {
        super();
        podcast = podcast3935;
    }

    /**
     * The owning screen, whose playlist, services and adapter are read from the background thread
     * and again on the UI thread.
     */
    private final Podcast3935 podcast;
}
