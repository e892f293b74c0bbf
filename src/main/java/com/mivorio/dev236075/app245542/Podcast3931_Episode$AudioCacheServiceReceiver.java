/*
 * Turns audio cache broadcasts into updates on the episode screen. Each action gets one branch of
 * onReceive. Most branches first check that the broadcast's URI names the episode's current track,
 * then change the status text, the download progress bar and the download menu items. The receiver
 * reads and writes the activity's package-private fields (downloadProgress, cacheService,
 * audioService, playlist, handler) directly, so it shares that state with Podcast3931_Episode and
 * its other receivers.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3931_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity this receiver updates. Every branch reads from or writes back to it.
     */
    final Podcast3931_Episode episode;
    
    public Podcast3931_Episode$AudioCacheServiceReceiver(Podcast3931_Episode episode2)
    {
        super();
        episode = episode2;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action matches no branch, because each test calls equals on the string literal.
        final String action = intent.getAction();
        
        if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
        {
            // Load the file name out of the extras
            final String fileName = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FILENAME");
            
            // Reacts only to the cache file that the activity's onStop asks the cache service to
            // save, so loading any other cache file changes nothing here.
            if(fileName != null && fileName.equals("Podcast3931_cache.dat"))
            {
                // Update the UI to allow menu items to be enabled and disabled
                // given this new information is now loaded
                episode.updateMenuItems();
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            // Only react to the current file
            final String fromUri = intent.getStringExtra(
            "com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            // The length check matters because getCurrentUri returns "" when no track is loaded.
            // Without it, an empty FROM_URI would match and update a screen with no track.
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                // Update the UI to allow menu items to be enabled and disabled
                episode.updateMenuItems();
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            // Only react to the current file
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                // The progress bar is looked up once and kept in the activity field. The file
                // downloader receiver shares the same field and uses the same lazy lookup.
                if(episode.downloadProgress == null)
                {
                    episode.downloadProgress = (ProgressBar)
                            episode.findViewById(R.id.download_progress);
                }
                
                if(episode.downloadProgress != null)
                {
                    // Hide progress when the file is downloaded
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                
                // Update the UI to allow menu items to be enabled and disabled
                episode.updateMenuItems();
                
                // Attempt to autoplay the media file
                final boolean autoplay = intent.getBooleanExtra(
                        "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                
                // AUTOPLAY defaults to false. The activity sets it to true only on the DOWNLOAD
                // action intent it sends for "download and play" when the cache service is not
                // bound.
                if(autoplay)
                {
                    // Start the player, playing the downloaded file
                    Intent i = new Intent(
                            "com.mivorio.dev236075.app245542.audio.action.PLAY",
                            null, episode.getApplicationContext(),
                            AudioService.class);
                    
                    // The status is shown before the service is started, so the screen reads
                    // PLAYING at once, before any player state broadcast arrives.
                    episode.showStatus(CacheStatus.PLAYING);
                    
                    // The cache state is recorded only when the cache service is bound and a
                    // playlist is loaded. Otherwise the player is started without updating the
                    // cache.
                    if(fromUri != null && episode.cacheService != null &&
                            episode.playlist != null)
                    {
                        // -1 means no audio service is bound. For example, with the player at
                        // 42000 ms the state is stored at that position; with no service it goes
                        // through setState without a position.
                        int seekPos = episode.audioService != null ?
                                episode.audioService.getPosition() : -1;
                        
                        if(seekPos != -1)
                        {
                            episode.cacheService.setStateAt(fromUri, seekPos,
                                    CacheStatus.PLAYING);
                        }
                        else
                        {
                            episode.cacheService.setState(fromUri, CacheStatus.PLAYING);
                        }
                    }
                    
                    // PLAYER_TYPE 2 is the value the audio service receiver requires before it
                    // treats a state broadcast as meant for this screen.
                    i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
                    i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    // startAudioService starts the service and binds to it if not already bound.
                    // If it is already bound, it resyncs the seek bar and buttons instead.
                    episode.startAudioService(i);
                }
                else
                {
                    // Without autoplay, this mirrors the branch above but records DOWNLOADED
                    // instead of PLAYING.
                    episode.showStatus(CacheStatus.DOWNLOADED);
                    
                    if(fromUri != null && episode.cacheService != null &&
                            episode.playlist != null)
                    {
                        int seekPos = episode.audioService != null ?
                                episode.audioService.getPosition() : -1;
                        
                        if(seekPos != -1)
                        {
                            episode.cacheService.setStateAt(fromUri, seekPos,
                                    CacheStatus.DOWNLOADED);
                        }
                        else
                        {
                            episode.cacheService.setState(fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
        {
            // Only react to the current file
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                // Update the status and reset it
                episode.setStatusText(context.getString(R.string.status_deleted));
                
                // The "deleted" text stays visible for at least 4500 ms before the posted
                // CacheStateUpdater2 runs.
                if(episode.handler != null)
                {
                    episode.handler.postDelayed(new CacheStateUpdater2(
                            this), 4500);
                }

                // Uses the activity as the toast's context, not the receiver's context argument.
                Toast.makeText(episode,
                        context.getString(R.string.downloaded_file_deleted),
                        Toast.LENGTH_LONG).show();
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
        {
            // Only react to the current file
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                episode.showStatus(CacheStatus.CANCELLED);
                
                // Update the UI to allow menu items to be enabled and disabled
                episode.updateMenuItems();
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
        {
            // Only react to the current file
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                final String errorText = intent.getStringExtra(
                        "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                
                // A non-empty message is put into the error_message string. A missing or empty one
                // falls back to the generic ERROR status text.
                if(errorText != null && errorText.length() > 0)
                {
                    episode.setStatusText(
                            context.getString(R.string.error_message, errorText));
                }
                else
                {
                    episode.showStatus(CacheStatus.ERROR);
                }
                
                // Update the UI to allow menu items to be enabled and disabled
                episode.updateMenuItems();
            }
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // Only react to the current file
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FILE");
            
            // Status changes carry the file URI in the FILE extra, not FROM_URI, but the same
            // current-track match applies.
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                final String strState = intent.getStringExtra(
                        "com.mivorio.dev236075.app245542.extra.STATUS");
                
                if(strState != null)
                {
                    // The STATUS extra must be the exact name of a CacheStatus constant. Any other
                    // string makes valueOf throw IllegalArgumentException.
                    final CacheStatus newState = CacheStatus.valueOf(strState);

                    // Show the new status and update menu items
                    episode.showStatus(newState);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
