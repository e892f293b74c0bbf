/*
 * Routes cache-service broadcasts to the episode screen that owns this receiver. The action string
 * picks a branch, and most branches compare the sender's FROM_URI (or FILE) extra with
 * episode.getCurrentUri(), so events for other tracks are ignored. A matching event updates the
 * status text, download bar and options menu. On a finished or already-cached download it also
 * records the new state through storeCacheState and, when AUTOPLAY is set, starts playback by
 * sending a PLAY intent through startAudioService. The receiver keeps no state of its own beyond
 * the episode it writes into.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Receive broadcast from AudioCacheService when background state changes.
 *
 */
public class Podcast3902_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity that every branch writes into; assigned once in the constructor and never replaced.
	 */
	final Podcast3902_Episode episode;
	
	public Podcast3902_Episode$AudioCacheServiceReceiver(Podcast3902_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		// LOADED is matched on a cache filename rather than a track URI: only the name that
		// Podcast3902_Episode.onStop saves under refreshes the menu, and a missing extra is
		// ignored.
		if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals( action ) ) {
            String cacheFilename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FILENAME" );
            if ( cacheFilename != null && cacheFilename.equals( "Podcast3902_cache.dat" ) )
                episode.updateOptionsMenu();
		} else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals( action ) ) {
            String fromUri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
            if ( fromUri != null && fromUri.length() > 0 ) {
                // getCurrentUri returns an empty string when no track is shown, and the length
                // check above keeps an empty FROM_URI from ever matching it.
                if ( fromUri.equals(episode.getCurrentUri()) ) {
                    episode.updateOptionsMenu();
                }
            }
		}  else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals( action ) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals( action ) ) {
            String fromUri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
            if ( fromUri != null && fromUri.length() > 0 ) {
                if ( fromUri.equals(episode.getCurrentUri()) ) {
					// The download bar is hidden before the menu refresh, so a completed or
					// already-cached file no longer shows progress.
					Podcast3902_Episode.updateDownloadProgressBar( episode );
                    episode.updateOptionsMenu();
                    // AUTOPLAY defaults to false, so a sender that omits it only gets the
                    // DOWNLOADED status stored and shown.
                    boolean playback = intent.getBooleanExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false );
                    if ( playback ) {
                        // Built like the PLAY intents in startPlayback, with the episode's current
                        // track index and player type 2, but without a SEEK_TO extra.
                        Intent runtimeService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                        Podcast3902_Episode.displayStatus( episode, CacheStatus.PLAYING );
                        // PLAYING is shown and stored before the service is started;
                        // storeCacheState saves the bound audio service's position alongside the
                        // state when there is one.
                        Podcast3902_Episode.storeCacheState( episode, fromUri, CacheStatus.PLAYING );
                        runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex);
                        runtimeService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        Podcast3902_Episode.startAudioService( episode, runtimeService );
                    } else {
                        Podcast3902_Episode.displayStatus( episode, CacheStatus.DOWNLOADED );
                        Podcast3902_Episode.storeCacheState( episode, fromUri, CacheStatus.DOWNLOADED );
                    }
                }
            }
		}else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals( action ) ) {
            String fromUri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
            if ( fromUri != null && fromUri.length() > 0 ) {
                if ( fromUri.equals(episode.getCurrentUri()) ) {
					// A deletion shows literal status text rather than a CacheStatus label, and a
					// CacheStateUpdater3 is posted to the episode's handler to run 4500 ms later.
					episode.setStatusText( context.getString( R.string.status_deleted ) );
					if ( episode.handler != null )
						episode.handler.postDelayed( new CacheStateUpdater3(this), 4500 );
                    Toast.makeText( episode, context.getString( R.string.downloaded_file_deleted ), Toast.LENGTH_LONG ).show();
                }
            } 
		} else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals( action ) ) {
            String fromUri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
            if ( fromUri != null && fromUri.length() > 0 ) {
                if ( fromUri.equals(episode.getCurrentUri()) ) {
					Podcast3902_Episode.displayStatus( episode, CacheStatus.CANCELLED );
					episode.updateOptionsMenu();
                }
            } 
		} else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals( action ) ) {
            String fromUri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
            if ( fromUri != null && fromUri.length() > 0 ) {
                if ( fromUri.equals(episode.getCurrentUri()) ) {
                    // A non-empty ERROR_MESSAGE is formatted into the error_message string; a null
                    // or empty one falls back to the generic ERROR label.
                    String errorMessage = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE" );
                    if ( errorMessage != null && errorMessage.length() > 0 )
						episode.setStatusText( context.getString( R.string.error_message, errorMessage ) );
                    else
						Podcast3902_Episode.displayStatus( episode, CacheStatus.ERROR );
					episode.updateOptionsMenu();
                }
            } 
		} else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals( action ) ) {
            String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FILE" );
            if ( filename != null && filename.length() > 0 ) {
                // STATUS_CHANGE names the track in the FILE extra instead of FROM_URI, but is
                // compared against the same current URI.
                if ( filename.equals( episode.getCurrentUri() ) ) {
                    String state = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.STATUS" );
                    if ( state != null ) {
                        // valueOf needs STATUS to be the exact name of a CacheStatus constant; any
                        // other string throws IllegalArgumentException out of onReceive.
                        CacheStatus status = CacheStatus.valueOf(state);
                        Podcast3902_Episode.displayStatus( episode, status );
						episode.updateOptionsMenu();
                    }
                }
            }
		}
	}

}
