/*
 * Turns audio-cache broadcasts into updates on the owning episode screen: status text, menu items,
 * the download bar and, when asked, the start of playback. Every branch except LOADED reads a URL
 * extra and acts only when it equals the episode's current track URL, so events about other tracks
 * are dropped. A DOWNLOADED or ALREADY_IN_CACHE event with the autoplay extra set starts the audio
 * service for the current track. The receiver keeps no state beyond the episode passed to its
 * constructor, and it works through that activity's package-private fields and methods.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3924_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{

   /**
    * The activity whose views, handler and services every branch updates; it is set once in the
    * constructor and is never replaced.
    */
   final Podcast3924_Episode episode;

   public Podcast3924_Episode$AudioCacheServiceReceiver(Podcast3924_Episode podcast3924Episode)
   {
		super();
      this.episode = podcast3924Episode;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // The action alone picks the branch, and the branches are checked in order; an action that
      // matches none of the strings has no effect.
      String action = intent.getAction();
      
      if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
      {
         String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
         // This is the same file name that the episode's onStop asks the cache to save under, so
         // only a load of that file refreshes the menu.
         if (fileName != null && fileName.equals("Podcast3924_cache.dat"))
         {
            this.episode.updateMenuItems();
         }
      }
      else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
         // Null or empty URLs are skipped. This matters because getCurrentUrl returns "" when no
         // track is loaded, and an empty extra would otherwise match that "".
         if (fromUri != null && fromUri.length() > 0)
         {
            if (fromUri.equals(this.episode.getCurrentUrl()))
            {
               this.episode.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
               "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0)
         {
            if (fromUri.equals(this.episode.getCurrentUrl()))
            {
               // The bar is hidden first and the menu is then rebuilt against the new cache state,
               // so the download and delete entries follow the finished download.
               this.episode.hideDownloadProgress();
               this.episode.updateMenuItems();
               // The autoplay flag defaults to false when the extra is missing, so an event
               // without it only marks the track as downloaded.
               boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
               if (autoPlay)
               {
                  // This builds the same PLAY intent that startPlayback sends, but with no SEEK_TO
                  // extra, and it uses the application context, as startPlayback does.
                  Intent newIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                  this.episode.showStatus(CacheStatus.PLAYING);
                  // applyCacheState records PLAYING against the service's current position when
                  // the audio service is bound, and without a position otherwise.
                  this.episode.applyCacheState(fromUri, CacheStatus.PLAYING);
                  // The index comes from the episode rather than from the broadcast; this is
                  // consistent because the URL check above has already tied the event to the
                  // episode's current track.
                  newIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.episode.currentTrackIndex);
                  // Player type 2 is the value the audio-service receiver requires before it
                  // accepts state changes, so later state broadcasts for this playback reach the
                  // screen.
                  newIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                  // startAudioService also binds to the service when the screen is not bound yet;
                  // if it is already bound, it refreshes the seek bar.
                  this.episode.startAudioService(newIntent);
               }
               else
               {
                  this.episode.showStatus(CacheStatus.DOWNLOADED);
                  this.episode.applyCacheState(fromUri, CacheStatus.DOWNLOADED);
               }
            }
         }
      }
      else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0)
         {
            if (fromUri.equals(this.episode.getCurrentUrl()))
            {
               // The deleted message appears at once. An AudioCacheStateRunnable built around this
               // receiver is then posted to run 4500 ms later on the episode's handler.
               this.episode.setStatusText(context.getString(R.string.status_deleted));
               if (this.episode.handler != null)
               {
                  this.episode.handler.postDelayed(new AudioCacheStateRunnable(this), 4500L);
               }
               // The toast uses the episode as its context and shows for the long duration.
               Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
         }
      }
      else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0)
         {
            if (fromUri.equals(this.episode.getCurrentUrl()))
            {
               this.episode.showStatus(CacheStatus.CANCELLED);
               this.episode.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0)
         {
            if (fromUri.equals(this.episode.getCurrentUrl()))
            {
               String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
               // A non-empty message is put into the error_message template; a missing or empty
               // one falls back to the generic ERROR label.
               if (error != null && error.length() > 0)
               {
                  this.episode.setStatusText(context.getString(R.string.error_message, error));
               }
               else
               {
                  this.episode.showStatus(CacheStatus.ERROR);
               }
               this.episode.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
         // This event carries its URL in the FILE extra, not in FROM_URI as the other cache events
         // do.
         String urlChanged = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
         if (urlChanged != null && urlChanged.length() > 0)
         {
            if (urlChanged.equals(this.episode.getCurrentUrl()))
            {
               String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
               if (state != null)
               {
                  CacheStatus cacheState;
                  try
                  {
                     // valueOf needs the exact constant name: "DOWNLOADING" maps to
                     // CacheStatus.DOWNLOADING, while "downloading" throws and ends the method
                     // without any screen change.
                     cacheState = CacheStatus.valueOf(state);
                  }
                  catch (IllegalArgumentException e)
                  {
                     return;
                  }
                  this.episode.showStatus(cacheState);
                  this.episode.updateMenuItems();
               }
            }
         }
      }
   }

}
