/*
 * Turns audio-cache broadcasts into updates on the episode screen this receiver was built with.
 * onReceive branches on the intent action. Most branches act only when the URI extra is non-null,
 * non-empty and equal to the episode's getCurrentUri(), so events about other items are ignored. A
 * matching event refreshes the status line through showStatus or setStatusText and brings the
 * download menu up to date through updateDownloadMenu. When a download finishes, or the file is
 * already cached, it also hides the progress bar and records the new cache state; if the AUTOPLAY
 * extra is true, it starts playback through the episode's startAudioService.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3916_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose fields and methods every branch reads and writes; the receiver keeps no state
     * of its own.
     */
    final Podcast3916_Episode episode;

    public Podcast3916_Episode$AudioCacheServiceReceiver(Podcast3916_Episode episodeactivity)
    {
        super();
        episode = episodeactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // LOADED is matched by cache file name rather than by URI, so the menu is refreshed only
        // when the same cache file that the episode saves in onStop has been loaded.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename != null && filename.equals("Podcast3916_cache.dat"))
                episode.updateDownloadMenu();
        }
        else
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (from != null)
            {
                if (from.length() > 0)
                {
                    // getCurrentUri returns an empty string when no item is shown; the length
                    // check above keeps an empty URI from matching that empty result.
                    if (from.equals(episode.getCurrentUri()))
                        episode.updateDownloadMenu();
                }
            }
        }
        else
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            if (from != null)
            {
                if (from.length() > 0)
                {
                    if (from.equals(episode.getCurrentUri()))
                    {
                        // The progress bar is looked up once and kept on the activity for the
                        // other receivers. If the view is missing, findViewById gives null and
                        // hiding is skipped.
                        if (episode.downloadProgress == null)
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                        
                        if (episode.downloadProgress != null)
                            episode.downloadProgress.setVisibility(View.GONE);
                        
                        episode.updateDownloadMenu();
                        
                        // AUTOPLAY defaults to false, so a broadcast without the extra takes the
                        // download-only branch below.
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);

                        if (autoplay)
                        {
                            // The PLAY intent gets its track index and player type further down.
                            // Before startAudioService starts the service and binds it if needed,
                            // the PLAYING status is shown and written to the cache.
                            Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                                    episode.getApplicationContext(), AudioService.class);
                            episode.showStatus(CacheStatus.PLAYING);

                            if (from != null)
                            {
                                if (episode.audioCache != null && episode.playlist != null)
                                {
                                    // -1 means no position is known. With a bound service its
                                    // current position is stored along with the state through
                                    // setStateAt; otherwise setState records the state alone.
                                    int position = -1;
                                    if (episode.audioService != null)
                                        position = episode.audioService.getPosition();
                                    
                                    if (position != -1)
                                        episode.audioCache.setStateAt(from, position, CacheStatus.PLAYING);
                                    else
                                        episode.audioCache.setState(from, CacheStatus.PLAYING);
                                }
                            }
                                
                            intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex);
                            intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            episode.startAudioService(intent2);
                        }
                        else
                        {
                            episode.showStatus(CacheStatus.DOWNLOADED);

                            if (from != null)
                            {
                                if (episode.audioCache != null && episode.playlist != null)
                                {
                                    // Same position handling as the autoplay branch, but the
                                    // recorded state is DOWNLOADED.
                                    int position = -1;
                                    if (episode.audioService != null)
                                        position = episode.audioService.getPosition();
                                    
                                    if (position != -1)
                                        episode.audioCache.setStateAt(from, position, CacheStatus.DOWNLOADED);
                                    else
                                        episode.audioCache.setState(from, CacheStatus.DOWNLOADED);
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (from != null)
            {
                if (from.length() > 0)
                {
                    if (from.equals(episode.getCurrentUri()))
                    {
                        // Shows the deleted status at once, and posts a CacheStateUpdater built
                        // from this receiver to run 4500 ms later on the activity's handler.
                        episode.setStatusText(context.getString(R.string.status_deleted));
                        if (episode.handler != null)
                            episode.handler.postDelayed(new CacheStateUpdater(this), 4500L);

                        Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (from != null)
            {
                if (from.length() > 0)
                {
                    if (from.equals(episode.getCurrentUri()))
                    {
                        episode.showStatus(CacheStatus.CANCELLED);
                        episode.updateDownloadMenu();
                    }
                }
            }
        }
        else
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (from != null)
            {
                if (from.length() > 0)
                {
                    if (from.equals(episode.getCurrentUri()))
                    {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");

                        // A non-empty message is shown through the formatted error string; a null
                        // or empty message falls back to the generic ERROR label.
                        if (errorMessage != null && errorMessage.length() > 0)
                        {
                            episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                        }
                        else
                        {
                            episode.showStatus(CacheStatus.ERROR);
                        }
                        
                        episode.updateDownloadMenu();
                    }
                }
            }
        }
        else
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE names the item with the FILE extra instead of FROM_URI, but compares
            // it with the current URI in the same way.
            String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

            if (file != null)
            {
                if (file.length() > 0)
                {
                    if (file.equals(episode.getCurrentUri()))
                    {
                        String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                        if (statusName != null)
                        {
                            // valueOf throws IllegalArgumentException for any name that is not a
                            // CacheStatus constant, so the sender must use the enum's exact
                            // constant names.
                            CacheStatus status = CacheStatus.valueOf(statusName);

                            episode.showStatus(status);
                            episode.updateDownloadMenu();
                        }
                    }
                }
            }
        }
    }
}
