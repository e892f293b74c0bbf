/*
 * Shows one track of the shared podcast playlist and controls its playback and offline caching.
 * onStart takes the playlist from the playlist manager and loads a track index taken from saved
 * state, the current index or the intent. It then binds to the audio service and the audio-cache
 * service and registers three receivers, and onStop undoes all of this after asking the cache to
 * save itself. Button clicks, the context menu and the options menu go through startPlayback,
 * pausePlayback, download, cancel and delete actions, calling a bound service directly or sending
 * an intent when it is not bound. The playlist, currentTrackIndex and the two service references
 * are package-private and are read by the receivers and helper classes; both services stay null
 * until bound, so most methods check for null first.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast3924_Episode extends SherlockActivity
{
   /**
    * This flag is only read in the shown code; it gates the download entries in the context menu
    * and all download, cancel and delete items in onPrepareOptionsMenu.
    */
   private static boolean cacheEnabled = true;

   /**
    * Each receiver is created and registered in onStart only while its field is null, and it is
    * unregistered and nulled in onStop, so it is registered at most once per start.
    */
   private Podcast3924_Episode$FileDownloaderReceiver fileDownloaderReceiver;
   private Podcast3924_Episode$AudioServiceReceiver audioServiceReceiver;
   private Podcast3924_Episode$AudioCacheServiceReceiver audioCacheReceiver;

   /**
    * This is the shared playlist taken from the playlist manager in onStart and onNewIntent; it is
    * null until one of them runs.
    */
   Playlist playlist;

   private static ThemeHelper themeHelper = new ThemeHelper();
   /**
    * Stays -1 until onCreate looks up an index; any negative value makes the action bar show
    * app_name instead.
    */
   int titleResId = -1;

   /**
    * These references are taken from the inflated options menu in onCreateOptionsMenu and stay
    * null until it runs, so every use checks for null.
    */
   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;
   private MenuItem gotoCurrentTrackItem;
   /**
    * serviceBound is read here and cleared in onStop. The matching serviceBindRequested flag keeps
    * onStart and startAudioService from calling bindService again while a bind is pending.
    */
   boolean serviceBound;
   private boolean serviceBindRequested;
   /**
    * These flags follow the same pattern as the audio-service pair, but for the audio-cache
    * service binding.
    */
   boolean cacheBound;
   private boolean cacheBindRequested;
   boolean userSeeking;

   private boolean shareEnabled = false;
   
   private ImageView frostingView;
   /**
    * -1 means no track is loaded; in that case getCurrentUrl returns "" and the URL checks in the
    * receivers match nothing.
    */
   int currentTrackIndex = -1;
   
   /**
    * Replaced in each onStart by the user's default play mode; startPlayback takes it for
    * context-menu item 15.
    */
   PlayMode playbackMode = PlayMode.STREAM;

   /**
    * Created with the activity, so it posts to the thread that built the activity; the cache
    * receiver uses it for the delayed post after a delete.
    */
   final Handler handler = new Handler();

   SeekBar seekBar;
   TextView currentTimeText;
   private TextView totalTimeText;
   private View buttonsView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private TextView statusText;
   ProgressBar downloadProgress;
 
   /**
    * Both services stay null until their connections deliver them, and they are reset to null in
    * onStop.
    */
   AudioService audioService;
   AudioCacheService audioCacheService;
   
   private EpisodeActionClickListener playClickListener = new EpisodeActionClickListener(this, (byte) 0);
   private EpisodeControlClickListener2 pauseClickListener = new EpisodeControlClickListener2(this, (byte) 0);
   /**
    * Ticker built in the constructor around EpisodeBlinkRunnable3. It is started for the paused
    * state and stopped for the others, as well as in onDestroy.
    */
   private ProgressTicker2 positionUpdater;
   private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection2(this);
   private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection2(this);
   
   /**
    * updateSeekBar posts this runnable on the seek bar one second later while the service is
    * playing.
    */
   Runnable positionRunnable = new EpisodeProgressRunnable(this);

   public Podcast3924_Episode()
   {
      super();
      this.positionUpdater = new ProgressTicker2(new EpisodeBlinkRunnable3(this));
   }

   /**
    * Looks up the view only when the field is null; onStop clears the field, so the view is found
    * again after a restart.
    */
   final SeekBar getSeekBar()
   {
      if (this.seekBar == null)
      {
         this.seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      return this.seekBar;
   }

   /**
    * The cache service's state wins unless the service is unbound or reports NONE. For example,
    * DOWNLOADED stays DOWNLOADED, while NONE with a fallback of PLAYING gives PLAYING.
    */
   final CacheStatus getCacheStateOr(String file, CacheStatus status)
   {
      CacheStatus cacheState = CacheStatus.NONE;
      if (audioCacheService != null)
      {
         cacheState = audioCacheService.getState(file);
      }
      if (cacheState == CacheStatus.NONE) cacheState = status;
      return cacheState;
   }

   /**
    * Loads one track into the screen: texts and visibility first, then cache status, duration and
    * saved position, then the menus, then play controls and status matched to the service's state.
    * An index with no playlist item leaves everything unchanged, including currentTrackIndex.
    */
   void loadTrack(int trackIndex)
   {
      if (playlist != null)
      {
         AudioItem track = playlist.getItem(trackIndex);
         if (track != null)
         {
            // The index is set first so that getCurrentUrl in the later steps refers to the new
            // track.
            currentTrackIndex = trackIndex;
            String title = track.getTitle();
            String desc = track.getDescription();
            String date = null;
            // A date that can be parsed is shown relative to now, an unparseable one is shown raw,
            // and a missing one hides the date view.
            if (track.getDate() != null && track.getDate().length() > 0)
            {
               Date dt = DateParser.parse(track.getDate());
               Date currentDt = new Date();
               if (dt != null)
               {
                  // The span is measured against the current time in minute resolution, with
                  // relative words and month names both abbreviated.
                  date = DateUtils.getRelativeTimeSpanString(dt.getTime(), currentDt.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();;
               }
               else
               {
                  date = track.getDate();
               }
            }
            else
            {
               date = "";
            }

            TextView titleText = (TextView) findViewById(R.id.title_text);
            if (titleText != null)
            {
               titleText.setText(title);
            }

            TextView trackText = (TextView) findViewById(R.id.track_text);
            if (currentTrackIndex != -1 && playlist != null)
            {
               // The display is 1-based: index 0 in a playlist of 12 gives the x_of_y text with 1
               // and 12.
               String trackStr = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.getCount());
               if (trackText != null)
               {
                  trackText.setText(trackStr);
                  trackText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (trackText != null)
               {
                  trackText.setVisibility(View.GONE);
               }
            }

            TextView dateText = (TextView) findViewById(R.id.date_text);
            if (date != null && date.length() > 0)
            {
               if (dateText != null)
               {
                  dateText.setText(date);
                  dateText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (dateText != null)
               {
                  dateText.setVisibility(View.GONE);
               }
            }

            TextView descriptionText = (TextView) findViewById(R.id.description_text);
            if (descriptionText != null)
            {
               if (desc != null)
               {
                  descriptionText.setText(desc);
               }
               else
               {
                  descriptionText.setText(getString(R.string.no_description));
               }
            }

            TextView artistHeader = (TextView) findViewById(R.id.artist_heading);
            View artistUnderline = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);
            String credit = track.getArtist();
            // An empty artist hides the heading, the underline and the artist text together.
            if (credit.length() > 0)
            {
               if (artistHeader != null)
               {
                  artistHeader.setVisibility(View.VISIBLE);
               }
               if (artistUnderline != null)
               {
                  artistUnderline.setVisibility(View.VISIBLE);
               }
               if (artistText != null)
               {
                  artistText.setText(credit);
                  artistText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeader != null)
               {
                  artistHeader.setVisibility(View.GONE);
               }
               if (artistUnderline != null)
               {
                  artistUnderline.setVisibility(View.GONE);
               }
               if (artistText != null)
               {
                  artistText.setVisibility(View.GONE);
               }
            }

            // The status text reflects whatever state the cache reports for this URL.
            updateCacheState(track.getUrl());
            int dur = track.getDuration();
            if (dur > 0)
            {
               setTotalTime(TimeFormatter.formatSeconds(dur));
               if (getSeekBar() != null)
               {
                  // The duration is in seconds and the bar works in milliseconds; for example, 90
                  // s gives a maximum of 90000, which matches the positions in POSITION_CHANGED.
                  seekBar.setMax(dur * 1000);
               }
            }
            // The maximum is set first because a ProgressBar clamps progress to its maximum, so
            // restoring the position under an older, smaller maximum would cut it short.
            restoreSavedPosition(track.getUrl());
            updateGotoMenuItem();
            updateMenuItems();

            // These branches follow the same per-state steps as applyPlayerState, except that the
            // controls are set from isPlaying() instead of from the state.
            if (audioService != null)
            {
               setPlayControls(audioService.isPlaying());
               PlayerState state = audioService.getState();
               if (state == PlayerState.Playing)
               {
                  updateSeekBar();
                  stopPositionUpdates();
                  showStatus(getCacheStateOr(getCurrentUrl(), CacheStatus.PLAYING));
               }
               else if (state == PlayerState.Paused)
               {
                  startPositionUpdates();
                  showStatus(CacheStatus.PAUSED);
               }
               else if (state == PlayerState.Stopped)
               {
                  resetProgress();
                  stopPositionUpdates();
                  showStatus(getCacheStateOr(getCurrentUrl(), CacheStatus.STOPPED));
               }
               else if (state == PlayerState.Preparing)
               {
                  stopPositionUpdates();
                  if (playlist != null)
                  {
                     AudioItem playlistItem = playlist.getItem(currentTrackIndex);
                     if (playlistItem != null && playlistItem.isRemote())
                     {
                        // The buffering text appears only for remote items; a remote item is
                        // treated as streaming unless the cache service is bound and reports it
                        // ready.
                        boolean streaming = true;
                        if (audioCacheService != null)
                        {
                           streaming = !audioCacheService.isReady(playlistItem.getUrl());
                        }
                        if (streaming)
                        {
                           setStatusText(getString(R.string.buffering));
                        }
                     }
                  }
               }
            }
            String currentTitlString = "Podcast (" + UiHelper.getTitle(this, titleResId) + ")";
         }
      }
   }

   /**
    * Always starts the service. It binds only when not yet bound and marks the bind as requested
    * so that onStart will not bind again; when already bound, it refreshes the seek bar instead.
    */
   void startAudioService(Intent intent)
   {
      startService(intent);
      if (!serviceBound)
      {
         serviceBindRequested = true;
         bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      else
      {
         updateSeekBar();
      }
   }

   /**
    * Skips ids that are already in the menu, so a repeated call cannot add the same entry twice.
    */
   private static void addMenuItem(ContextMenu menu, int id, int resId)
   {
      if (menu.findItem(id) == null)
      {
         menu.add(0, id, 0, resId);
      }
   }
   
   /**
    * The bar stays visible while downloaded < total. For example, 40 of 100 shows the bar and 100
    * of 100 hides it.
    */
   void updateDownloadProgress(int downloaded, int total)
   {
      if (downloadProgress == null)
      {
         downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
      }
      if (downloadProgress != null)
      {
         downloadProgress.setMax(total);
         downloadProgress.setProgress(downloaded);
         downloadProgress.setVisibility(downloaded < total ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Playing shows pause, refreshes the seek bar, stops the ticker and shows the cache state or
    * PLAYING. Paused starts the ticker. Stopped resets progress. Preparing shows buffering for
    * remote items that are not cached.
    */
   void applyPlayerState(PlayerState state)
   {
      setPlayControls(state == PlayerState.Playing);
      if (state == PlayerState.Playing)
      {
         updateSeekBar();
         stopPositionUpdates();
         showStatus(getCacheStateOr(getCurrentUrl(), CacheStatus.PLAYING));
      }
      else if (state == PlayerState.Paused)
      {
         startPositionUpdates();
         showStatus(CacheStatus.PAUSED);
      }
      else if (state == PlayerState.Stopped)
      {
         resetProgress();
         stopPositionUpdates();
         showStatus(getCacheStateOr(getCurrentUrl(), CacheStatus.STOPPED));
      }
      else if (state == PlayerState.Preparing)
      {
         stopPositionUpdates();
         if (playlist != null)
         {
            AudioItem playlistItem = playlist.getItem(currentTrackIndex);
            if (playlistItem != null && playlistItem.isRemote())
            {
               boolean streaming = true;
               if (audioCacheService != null)
               {
                  streaming = !audioCacheService.isReady(playlistItem.getUrl());
               }
               if (streaming)
               {
                  setStatusText(getString(R.string.buffering));
               }
            }
         }
      }
   }

   /**
    * Does nothing unless the URL, the cache service and the playlist are all present. Without a
    * bound audio service the position is -1, and the state is stored without one.
    */
   void applyCacheState(String url, CacheStatus state)
   {
      if (url != null && audioCacheService != null && playlist != null)
      {
         int position;
         if (audioService != null)
         {
            position = audioService.getCurrentPosition();
         }
         else
         {
            position = -1;
         }
         if (position != -1)
         {
            audioCacheService.setStateAt(url, position, state);
         }
         else
         {
            audioCacheService.setState(url, state);
         }
      }
   }

   /**
    * Shares the lazily found status view with setStatusText; all other states show their own
    * label.
    */
   void showStatus(CacheStatus state)
   {
      if (statusText == null)
      {
         statusText = (TextView)findViewById(R.id.status_text);
      }
      if (statusText != null)
      {
         // No need to show the status text if it's just stopped or ready
         if (state == CacheStatus.STOPPED || state == CacheStatus.READY)
         {
            statusText.setText("");
         }
         else
         {
            statusText.setText(state.getLabel(this));
         }
      }
   }

   /**
    * Picks one of three routes for the current track: local or saved files play at once; remote
    * non-stream items play from cache when ready, stream in STREAM mode, or are otherwise queued
    * for download. Stream items, invalid indexes and a null playlist do nothing.
    */
   void startPlayback(PlayMode playMode)
   {
      if (playlist != null)
      {
         if (playlist.isValidIndex(currentTrackIndex))
         {
            if (audioService != null)
            {
               // The bound service receives the playlist before the PLAY intent, whose TRACK_INDEX
               // refers to that playlist.
               audioService.setPlaylist(playlist);
               audioService.updatePlaylist();
               audioService.setActive(true);
            }
            AudioItem playlistItem = playlist.getItem(currentTrackIndex);
            if (playlistItem != null && (playlistItem.isLocalFile() ||
                                         playlistItem.isSavedFile()))
            {
               Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
               intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
               intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
               // The seek-bar position in milliseconds becomes SEEK_TO and is also saved under the
               // URL, so playback resumes from where the bar stands.
               int seekBarPos = getSeekPosition();
               intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekBarPos);
               if (audioCacheService != null)
               {
                  audioCacheService.putInt(playlistItem.getUrl(), seekBarPos);
               }
               showStatus(CacheStatus.PLAYING);
               startAudioService(intent);
            }
            else if (playlistItem != null && !playlistItem.isStream() && playlistItem.isRemote())
            {
               if (audioCacheService != null)
               {
                  if (audioCacheService.isReady(playlistItem.getUrl()))
                  {
                     Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                     intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                     intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                     int seekBarPos = getSeekPosition();
                     intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekBarPos);
                     audioCacheService.putInt(playlistItem.getUrl(), seekBarPos);
                     // The label says STREAMING when the service is already streaming this same
                     // file; otherwise it says PLAYING.
                     if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming())
                     {
                        showStatus(CacheStatus.STREAMING);
                     }
                     else
                     {
                        showStatus(CacheStatus.PLAYING);
                     }
                     startAudioService(intent);
                  }
                  else if (playMode == PlayMode.STREAM)
                  {
                     Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                     intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
                     intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                     int seekBarPos = getSeekPosition();
                     intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekBarPos);
                     audioCacheService.putInt(playlistItem.getUrl(), seekBarPos);
                     // The label says PLAYING when the service is already playing this file
                     // locally; otherwise it says STREAMING.
                     if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingLocal())
                     {
                        showStatus(CacheStatus.PLAYING);
                     }
                     else
                     {
                        showStatus(CacheStatus.STREAMING);
                     }
                     startAudioService(intent);
                  }
                  else
                  {
                     // Neither cached nor in stream mode: a download starts only when canDownload
                     // allows it, the URL is non-empty and external storage is available.
                     if (canDownload(playlistItem.getUrl()))
                     {
                        String fromUri = playlistItem.getUrl();
                        if (fromUri != null && fromUri.length() > 0)
                        {
                           if (StorageChecker.isExternalStorageAvailable())
                           {
                              audioCacheService.putInt(playlistItem.getUrl(), getSeekPosition());
                              // The saved position is stored before the download starts; a false
                              // return from download shows an error toast.
                              if (!audioCacheService.download(fromUri, false, true))
                              {
                                 Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                              }
                           }
                           else
                           {
                              Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                           }
                        }
                     }
                  }
               }
               else
               {
                  Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }
   
   /**
    * With showPause true, pause is visible, play is hidden and a click on the button container
    * pauses; with false, all three are reversed.
    */
   void setPlayControls(boolean showPause)
   {
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (buttonsView == null)
      {
         buttonsView = findViewById(R.id.buttons);
      }
      if (buttonsView != null)
      {
         buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
      }
      if (playButton != null)
      {
         playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
      }
      if (pauseButton != null)
      {
         pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
      }
   }
   
   /**
    * Returns false without a cache service, and also when the URL is already queued, downloading,
    * downloaded or playing.
    */
   private boolean canDownload(String fromUri)
   {
      CacheStatus state;
      boolean canDownload = false;
      if (audioCacheService != null)
      {
         state = audioCacheService.getState(fromUri);
         if (state != CacheStatus.QUEUED &&
             state != CacheStatus.DOWNLOADING &&
             state != CacheStatus.DOWNLOADED &&
             state != CacheStatus.PLAYING)
         {
          canDownload = true;
         }
      }
      return canDownload;
   }
   
   /**
    * True when the bound service's playlist matches this screen's playlist, whatever track it is
    * on.
    */
   private boolean isPlaylistPlaying()
   {
      return (audioService != null &&
              playlist != null &&
              playlist.matches(audioService.getPlaylist()));
   }
   
   /**
    * True only for QUEUED or DOWNLOADING, which are the states in which the context menu offers
    * cancel.
    */
   private boolean isQueuedOrDownloading(String fromUri)
   {
      CacheStatus state;
      boolean canCancel = false;
      if (audioCacheService != null)
      {
         state = audioCacheService.getState(fromUri);
         if (state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING)
         {
            canCancel = true;
         }
      }
      return canCancel;
   }
   
   void hideDownloadProgress()
   {
      if (downloadProgress == null)
      {
         downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
      }
      if (downloadProgress != null)
      {
         downloadProgress.setVisibility(View.GONE);
      }
   }
   
   /**
    * Adds a track-index test to isPlaylistPlaying, so it is true only when the service is on the
    * track this screen shows.
    */
   private boolean isCurrentTrackPlaying()
   {
      return (audioService != null &&
              playlist != null &&
              playlist.matches(audioService.getPlaylist()) &&
              audioService.getTrackIndex() == currentTrackIndex);
   }
   
   /**
    * Null and empty names never match, even though getCurrentUrl returns "" when no track is
    * loaded.
    */
   final boolean isCurrentFile(String fileName)
   {
      return (fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl()));
   }
   
   /**
    * Uses the same test as isCurrentTrackPlaying; PAUSED is written to the cache before the PAUSE
    * intent is sent.
    */
   final void pausePlayback()
   {
      boolean canPause = (audioService != null &&
                          playlist != null &&
                          playlist.matches(audioService.getPlaylist()) &&
                          audioService.getTrackIndex() == currentTrackIndex);
      if (canPause)
      {
         if (audioCacheService != null)
         {
            audioCacheService.setState(getCurrentUrl(), CacheStatus.PAUSED);
         }
         Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
         startService(intent);
      }
   }
   
   final void setStatusText(String text)
   {
      if (statusText == null)
      {
         statusText = (TextView)findViewById(R.id.status_text);
      }
      if (statusText != null)
      {
         statusText.setText(text);
      }
   }
   
   /**
    * Returns 0 when the seek bar cannot be found, so playback then starts from the beginning.
    */
   private int getSeekPosition()
   {
      return (getSeekBar() != null) ? seekBar.getProgress() : 0;
   }

   /**
    * Does nothing without a cache service, so the status text keeps its previous value.
    */
   final void updateCacheState(String url)
   {
      CacheStatus state;
      if (audioCacheService != null)
      {
         state = audioCacheService.getState(url);
         showStatus(state);
      }
   }
   
   /**
    * Returns "" when there is no playlist or no item at the current index; callers rely on this to
    * avoid matching event URLs.
    */
   final String getCurrentUrl()
   {
      AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
      return (item != null) ? item.getUrl() : "";
   }
   
   /**
    * A saved position of 0 or less resets the seek bar.
    */
   final void restoreSavedPosition(String url)
   {
      // Restore saved position
      int seekBarPos;
      // Without a cache service, the seek bar and the time are left as they are.
      if (audioCacheService != null)
      {
         seekBarPos = audioCacheService.getInt(url);
         if (seekBarPos > 0)
         {
            if (getSeekBar() != null)
            {
               seekBar.setProgress(seekBarPos);
               setCurrentTime(TimeFormatter.formatMillis(seekBarPos));
            }
         }
         else
         {
            resetProgress();
         }
      }
   }
   
   /**
    * Visible only while the service plays this playlist on a track other than the one shown here.
    * The options menu is invalidated only when the visibility actually changes.
    */
   final void updateGotoMenuItem()
   {
      if (gotoCurrentTrackItem != null)
      {
         boolean oldVisible = gotoCurrentTrackItem.isVisible();
         boolean canShowGotoCurrent = false;
         if (audioService != null && currentTrackIndex != -1)
         {
            canShowGotoCurrent = (isPlaylistPlaying() &&
                                  (playlist == null || playlist.getCurrentIndex() != currentTrackIndex));
         }
         if (oldVisible != canShowGotoCurrent)
         {
            gotoCurrentTrackItem.setVisible(canShowGotoCurrent);
            invalidateOptionsMenu();
         }
      }
   }
   
   private void setTotalTime(String time)
   {
      if (totalTimeText == null)
      {
         totalTimeText = (TextView)findViewById(R.id.time_total);
      }
      if (totalTimeText != null)
      {
         totalTimeText.setText(time);
      }
   }
   
   /**
    * Recomputes the download, cancel and delete entries from the cache state and invalidates the
    * options menu once, only when at least one visibility changed. Without a cache service or
    * playlist, all three are hidden.
    */
   final void updateMenuItems()
   {
      boolean isDirty = false;
      if (audioCacheService != null && playlist != null)
      {
         String fromUri = getCurrentUrl();
         AudioItem playlistItem = playlist.getItem(currentTrackIndex);
         boolean canDownload = (playlistItem != null && playlistItem.isRemote());
         canDownload = (canDownload && !audioCacheService.isReady(fromUri));
         if (downloadItem != null)
         {
            boolean oldVisible = downloadItem.isVisible();
            boolean showDownload = (canDownload && canDownload(fromUri));
            if (oldVisible != showDownload)
            {
               downloadItem.setVisible(showDownload);
               isDirty = true;
            }
         }
         if (cancelDownloadItem != null)
         {
            boolean oldVisible = cancelDownloadItem.isVisible();
            // Here cancel requires DOWNLOADING, while onPrepareOptionsMenu also accepts QUEUED.
            boolean canCancelDownload = (canDownload &&
                                         audioCacheService != null &&
                                         audioCacheService.getState(fromUri) == CacheStatus.DOWNLOADING);
            if (oldVisible != canCancelDownload)
            {
               cancelDownloadItem.setVisible(canCancelDownload);
               isDirty = true;
            }
         }
         if (deleteItem != null)
         {
            boolean oldVisible = deleteItem.isVisible();
            // Delete is shown only for remote items that the cache reports ready.
            boolean canDelete = (playlistItem != null && playlistItem.isRemote() && audioCacheService.isReady(fromUri));
            if (oldVisible != canDelete)
            {
               deleteItem.setVisible(canDelete);
               isDirty = true;
            }
         }
      }
      else
      {
         if (downloadItem != null)
         {
            if (downloadItem.isVisible())
            {
               downloadItem.setVisible(false);
               isDirty = true;
            }
         }
         if (cancelDownloadItem != null)
         {
            if (cancelDownloadItem.isVisible())
            {
               cancelDownloadItem.setVisible(false);
               isDirty = true;
            }
         }
         if (deleteItem != null)
         {
            if (deleteItem.isVisible())
            {
               deleteItem.setVisible(false);
               isDirty = true;
            }
         }
      }
      if (isDirty)
      {
         invalidateOptionsMenu();
      }
   }
   
   final void setCurrentTime(String time)
   {
      if (currentTimeText == null)
      {
         currentTimeText = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeText != null)
      {
         currentTimeText.setText(time);
      }
   }
   
   /**
    * Sets the bar to 0 and the time to "0:00", looking the bar up first if needed.
    */
   final void resetProgress()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }
   
   /**
    * Re-finds the bar on every call. When the service is prepared on this track, its duration and
    * position drive the bar, the times and a one-second update post; otherwise the cache's saved
    * position is used. Finally it re-attaches the listener and sets the controls.
    */
   final void updateSeekBar()
   {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null && audioService != null)
      {
         boolean canPlay = (playlist != null) && playlist.matches(audioService.getPlaylist());
         canPlay = (canPlay && audioService.getTrackIndex() == currentTrackIndex);
         // canPlay repeats the isCurrentTrackPlaying test inline.
         if (audioService.isPrepared() && canPlay)
         {
            seekBar.setMax(audioService.getDuration());
            int currentTrackTime = audioService.getCurrentPosition();
            if (currentTrackTime > 0)
            {
               seekBar.setProgress(currentTrackTime);
               setCurrentTime(TimeFormatter.formatMillis(currentTrackTime));
            }
            else
            {
               seekBar.setProgress(0);
               setCurrentTime("0:00");
            }
            int audioDuration = audioService.getDuration();
            if (audioDuration > 0)
            {
               setTotalTime(TimeFormatter.formatMillis(audioDuration));
            }
            else
            {
               setTotalTime("0:00");
            }
            if (audioService.isPlaying())
            {
               seekBar.postDelayed(positionRunnable, 1000);
            }
         }
         else
         {
            AudioItem playlistItem = null;
            if (playlist != null)
            {
               playlistItem = playlist.getItem(currentTrackIndex);
            }
            if (audioCacheService != null && playlistItem != null)
            {
               // The saved position is in milliseconds; 0 or less shows the start.
               int seekBarPos = audioCacheService.getInt(playlistItem.getUrl());
               if (seekBarPos > 0)
               {
                  seekBar.setProgress(seekBarPos);
                  setCurrentTime(TimeFormatter.formatMillis(seekBarPos));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }
            else
            {
               seekBar.setProgress(0);
            }

         }
         // A new listener is attached on each call.
         seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
         boolean showControls = audioService.isPlaying();
         showControls = showControls && canPlay;
         // Pause is shown only when the service is playing this track.
         setPlayControls(showControls);
      }
   }
   
   final void startPositionUpdates()
   {
      if (positionUpdater != null)
      {
         positionUpdater.start();
      }
   }
   
   /**
    * Stops the ticker only once the time view is known, and it leaves the time visible afterwards.
    */
   final void stopPositionUpdates()
   {
      if (positionUpdater != null && currentTimeText != null)
      {
         positionUpdater.stop();
         currentTimeText.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onBackPressed()
   {
	   AdManager.onActivitySaved(this);
	   finish();
   }

   /**
    * The ids 11 to 19 match those added in onCreateContextMenu. When a service is unbound, the
    * download and delete entries fall back to intents sent to the cache service.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      switch (item.getItemId())
      {
         case 11:
         {
            if (audioCacheService != null)
            {
               audioCacheService.download(getCurrentUrl(), false, true);
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
               // Item 11 downloads and then plays, so its fallback intent sets AUTOPLAY to true,
               // while item 12 sets it to false.
               intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
               startService(intent);
            }
            return true;
         }
         case 12: // Download
         {
            if (audioCacheService != null)
            {
               audioCacheService.download(getCurrentUrl(), false, false);
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
               intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
               startService(intent);
            }
            return true;
         }
         case 13:
            if (audioCacheService != null)
            {
               audioCacheService.cancelDownload(getCurrentUrl());
            }
            return true;
         case 14:
            // Item 14 forces streaming, while item 15 uses the mode taken from preferences in
            // onStart.
            startPlayback(PlayMode.STREAM);
            return true;
         case 15:
            startPlayback(playbackMode);
            return true;
         case 16:
            if (isCurrentTrackPlaying())
            {
               pausePlayback();
            }
            return true;
         case 17:
            if (isPlaylistPlaying())
            {
               Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(intent);
            }
            return true;
         case 18:
            if (isPlaylistPlaying())
            {
               // Rewinding seeks the service to 0 and clears the position saved under the
               // playlist's current item; the bar is reset only when the service is on the shown
               // track.
               audioService.seekTo(0);
               if (audioCacheService != null && playlist != null)
               {
                  AudioItem playlistItem = playlist.getCurrentItem();
                  if (playlistItem != null)
                  {
                     audioCacheService.putInt(playlistItem.getUrl(), 0);
                  }
               }
               if (getSeekBar() != null && isCurrentTrackPlaying())
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }
            return true;
         case 19:
            if (audioCacheService != null)
            {
               audioCacheService.deleteItem(getCurrentUrl());
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
               startService(intent);
            }
            return true;
         default:
            return super.onContextItemSelected(item);
      }
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      // Builds the screen: layout, status colour, button listeners and context menus, the
      // action-bar title, and the track from saved state or the intent.
      super.onCreate(savedInstanceState);

      setContentView(R.layout.podcast_episode_podcast3924);
      TextView statusTextView = (TextView)findViewById(R.id.status_text);
      if (statusTextView != null)
      {
         try
         {
            // If the colour string cannot be parsed, the exception is caught and the default
            // colour stays.
            statusTextView.setTextColor(ColorParser.parse("#bebebe"));
         }
         catch (IllegalArgumentException e)
         {
            // Keep the default text colour
         }
      }
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null)
      {
         // Both buttons and their container open the same context menu on a long press.
         playButton.setOnClickListener(playClickListener);
         registerForContextMenu(playButton);
      }
      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(pauseClickListener);
         registerForContextMenu(pauseButton);
      }
      if (buttonsView == null)
      {
         buttonsView = findViewById(R.id.buttons);
      }
      if (buttonsView != null)
      {
         registerForContextMenu(buttonsView);
      }

      // The index is looked up only once, while it is still -1.
      if (titleResId == -1)
      {
         titleResId = UiHelper.getIndex(this, "com.mivorio.dev236075.app245542.Podcast3924");
      }

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         UiHelper.setupActionBar(actionBar, 
                    true, 
                    themeHelper.getResourceId(this, "button_grid") 
            );

         if (titleResId >= 0)
         {
            UiHelper.setTitle(actionBar, UiHelper.getTitle(this, titleResId));
         }
         else
         {
            UiHelper.setTitle(actionBar, getString(R.string.app_name));
         }
      }
      View frostingImageView = findViewById(R.id.background_frosting);
      if (frostingImageView != null)
      {
         frostingImageView.setBackgroundColor(0x7F333333);
      }

      if (savedInstanceState != null)
      {
         // getInt returns 0 when the "Track" key is missing; onSaveInstanceState writes that key.
         currentTrackIndex = savedInstanceState.getInt("Track");
         if (playlist != null && currentTrackIndex != -1)
         {
            loadTrack(currentTrackIndex);
         }
      }
      // The intent's index is used only when a playlist is already set and no saved index was
      // applied.
      if (playlist != null && currentTrackIndex == -1)
      {
         // Load from Intent
         Intent intent = getIntent();
         if (intent != null)
         {
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            playlist = Podcast3924_PlaylistManager.getCurrentPlaylist();
            loadTrack(trackIndex);
         }
      }
      AdManager.onActivityCreated(this);
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
   }

   /**
    * Rebuilds the context menu each time it opens. Remote items that are not cached get download,
    * cancel, stream, pause and stop entries; other items get play, pause and stop. Rewind is added
    * when progress is above 0, and delete when the cache is ready.
    */
   @Override
   public void onCreateContextMenu(ContextMenu contextMenu, 
                                   View view,
                                   ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(contextMenu, view, menuInfo);
      if (contextMenu != null)
      {
         contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
         if (audioCacheService != null && playlist != null)
         {
            AudioItem playlistItem = playlist.getItem(currentTrackIndex);
            boolean canDownload = (playlistItem != null && playlistItem.isRemote());
            canDownload = (canDownload && !audioCacheService.isReady(getCurrentUrl()));
            if (canDownload)
            {
               if (cacheEnabled && canDownload(getCurrentUrl()))
               {
                  addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play);
                  addMenuItem(contextMenu, 12, R.string.audio_context_menu_download);
               }
               if (isQueuedOrDownloading(getCurrentUrl()))
               {
                  addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download);
               }
               boolean canStream = true;
               String fromUri = getCurrentUrl();
               if (audioCacheService != null)
               {
                  CacheStatus state = audioCacheService.getState(fromUri);
                  // Stream is withheld while the URL is streaming, downloading, downloaded,
                  // playing or paused.
                  if (state == CacheStatus.STREAMING ||
                      state == CacheStatus.DOWNLOADING ||
                      state == CacheStatus.DOWNLOADED ||
                      state == CacheStatus.PLAYING ||
                      state == CacheStatus.PAUSED)
                  {
                     canStream = false;
                  }
               }
               if (canStream)
               {
                  addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream);
               }
               if (isCurrentTrackPlaying() && audioService.isPlaying())
               {
                  addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
               }
               if (isCurrentTrackPlaying() && 
                   (audioService.isPlaying() || audioService.isPaused()))
               {
                  addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
               }
            }
            else if (audioService != null)
            {
               if (!isCurrentTrackPlaying() || !audioService.isPlaying())
               {
                  addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
               }
               if (isCurrentTrackPlaying() && audioService.isPlaying())
               {
                  addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause);
               }
               if (isCurrentTrackPlaying() && 
                  (audioService.isPlaying() || audioService.isPaused()))
               {
                  addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop);
               }
            }
            else
            {
               if (!isCurrentTrackPlaying() || !audioService.isPlaying())
               {
                  addMenuItem(contextMenu, 15, R.string.audio_context_menu_play);
               }
            }
            if (seekBar != null && seekBar.getProgress() > 0)
            {
               addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind);
            }
            if (audioCacheService.isReady(getCurrentUrl()))
            {
               addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete);
            }
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;
      switch (id)
      {
         // Dialog id 0 is the about dialog; every other id goes to the superclass.
         case 0:
         {
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
         }
         default:
            dialog = super.onCreateDialog(id);
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // Keeps references to the inflated items so that updateMenuItems and onPrepareOptionsMenu
      // can toggle them later.
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);
      gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);
      // The share item is filled only while shareEnabled is true; otherwise it is removed from the
      // menu.
      if (shareEnabled)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
            if (actionProvider != null)
            {
               actionProvider.setShareHistoryFileName("share_history.xml");
               String text = "";
               String albumName = getTitle().toString();
               if (playlist != null)
               {
                  AudioItem playlistItem = playlist.getItem(currentTrackIndex);
                  if (playlistItem != null)
                  {
                     String trackTitle = playlistItem.getTitle();
                     String artist = playlistItem.getArtist();
                     String genre = playlistItem.getGenre();
                     String date = playlistItem.getDate();
                     boolean hasArtist = (artist != null && artist.length() > 0);
                     boolean hasGenre = (genre != null && genre.length() > 0);
                     boolean hasDate = (date != null && date.length() > 0);
                     // A parenthesised suffix starting with the artist, or with the genre when
                     // there is no artist, is appended to the title; the share text is then the
                     // title, a space and the URL.
                     if (hasArtist || hasGenre || hasDate)
                     {
                        trackTitle += " (";
                        if (hasArtist)
                        {
                           trackTitle += artist;
                           if (hasGenre)
                           {
                              trackTitle += ", " + genre;
                           }
                           if (hasDate)
                           {
                              Date dt = DateParser.parse(date);
                              if (dt != null)
                              {
                                 trackTitle += ", " + DateUtils.formatDateTime(this, 
                                                                               dt.getTime(),
                                                                               DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                              }
                           }
                        }
                        else if (hasGenre)
                        {
                           trackTitle += genre;
                           if (hasDate)
                           {
                              Date dt = DateParser.parse(date);
                              if (dt != null)
                              {
                                 trackTitle += ", " + DateUtils.formatDateTime(this, 
                                                                               dt.getTime(),
                                                                               DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                              }
                           }
                        }
                        if (hasDate)
                        {
                           Date dt = DateParser.parse(date);
                           if (dt != null)
                           {
                              trackTitle += DateUtils.formatDateTime(this, 
                                                                     dt.getTime(),
                                                                     DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                           }
                        }
                        trackTitle += ")";
                     }
                     text += trackTitle + " ";
                     text += playlistItem.getUrl();
                  }
               }
               else
               {
                  // Without a playlist, the share text is the activity title.
                  text = albumName;
               }
               Intent shareIntent = new Intent(Intent.ACTION_SEND);
               shareIntent.setType("text/plain");
               shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
               actionProvider.setShareIntent(shareIntent);
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }
      UiHelper.addCommonItems(inflater, menu, true);
      return super.onCreateOptionsMenu(menu);
   }
   
   @Override
   protected void onDestroy()
   {
      // Notifies the ad manager, then tears down the activity and releases the ticker and the
      // frosting view's drawables.
      AdManager.onActivityDestroyed(this);
      super.onDestroy();
      // The ticker posts to the main thread until stopped, so it is stopped with the screen.
      if (positionUpdater != null)
         positionUpdater.stop();
      if (frostingView != null)
      {
         frostingView.setImageDrawable(null);
         frostingView.setBackgroundDrawable(null);
         frostingView = null;
      }
   }
   
   /**
    * Adopts the manager's current playlist when it has one, and loads the intent's index only when
    * it is not -1.
    */
   @Override
   protected void onNewIntent(Intent intent)
   {
      if (intent != null)
      {
         setIntent(intent);
         Playlist newPlaylist = Podcast3924_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null)
         {
            playlist = newPlaylist;
         }
         int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
         if (trackIndex != -1)
         {
            loadTrack(trackIndex);
         }
      }
   }

   /**
    * Handles the options-menu items; entries it does not handle go to UiHelper first and then to
    * the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem)
   {
      boolean result = false;
      switch (menuItem.getItemId())
      {
         case R.id.stop:
            if (isPlaylistPlaying())
            {
               // Stop is sent only while the service plays this playlist.
               Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(intent);
            }
            result = true;
            break;
         case R.id.preferences:
         {
            Intent i = new Intent(this, PodcastPreferences.class);
            startActivity(i);
            result = true;
            break;
         }
         case R.id.download: // Download
         {
            if (audioCacheService != null)
            {
               audioCacheService.download(getCurrentUrl(), false, false);
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
               intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
               startService(intent);
            }
            result = true;
            break;
         }
         case R.id.cancel_download:
            if (audioCacheService != null)
            {
               audioCacheService.cancelDownload(getCurrentUrl());
            }
            result = true;
            break;
         case R.id.goto_current_track:
            if (playlist != null)
            {
               // Goes to the playlist's current index; -1 shows the no-current-track toast.
               int currentIndex = playlist.getCurrentIndex();
               if (currentIndex != -1)
               {
                  loadTrack(currentIndex);
               }
               else
               {
                  Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            result = true;
            break;
         case R.id.rewind:
            if (isPlaylistPlaying())
            {
               audioService.seekTo(0);
               if (audioCacheService != null && playlist != null)
               {
                  AudioItem playlistItem = playlist.getCurrentItem();
                  if (playlistItem != null)
                  {
                     audioCacheService.putInt(playlistItem.getUrl(), 0);
                  }
               }
               if (getSeekBar() != null && isCurrentTrackPlaying())
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }
            result = true;
            break;
         case R.id.delete: // Delete
         {
            if (audioCacheService != null)
            {
               audioCacheService.deleteItem(getCurrentUrl());
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUrl());
               startService(intent);
            }
            result = true;
            break;
         }
         default:
            if (UiHelper.handleOptionsItem(this, menuItem))
            {
               return true;
            }
            result = super.onOptionsItemSelected(menuItem);
            break;
      }
      return result;
   }

   @Override
   protected void onPause()
   {
      AdManager.onActivityPaused(this);
      super.onPause();
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
   }

   /**
    * Runs each time the menu is shown and sets every visibility directly, unlike updateMenuItems,
    * which changes only what differs.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      if (gotoCurrentTrackItem != null)
      {
         if (playlist != null && audioService != null)
         {
            boolean canGoToCurrentTrack = (playlist != null && playlist.matches(audioService.getPlaylist()));
            int currentIndex = playlist.getCurrentIndex();
            // Goto is hidden when the playlist has no current index or that index is already on
            // screen.
            canGoToCurrentTrack = (canGoToCurrentTrack &&
                                   currentIndex != -1 &&
                                   currentIndex != currentTrackIndex);
            gotoCurrentTrackItem.setVisible(canGoToCurrentTrack);
         }
         else
         {
            gotoCurrentTrackItem.setVisible(false);
         }
      }
      if (cacheEnabled && audioCacheService != null && playlist != null)
      {
         String fromUri = getCurrentUrl();
         AudioItem playlistItem = playlist.getItem(currentTrackIndex);
         boolean canDownload = (playlistItem != null && playlistItem.isRemote());
         canDownload = (canDownload && !audioCacheService.isReady(fromUri));
         if (downloadItem != null)
         {
            downloadItem.setVisible((canDownload && canDownload(fromUri)));
         }
         if (cancelDownloadItem != null)
         {
            cancelDownloadItem.setVisible((canDownload && isQueuedOrDownloading(fromUri)));
         }
         if (deleteItem != null)
         {
            deleteItem.setVisible((playlistItem != null && playlistItem.isRemote() && audioCacheService.isReady(fromUri)));
         }
      }
      else
      {
         if (downloadItem != null)
         {
            downloadItem.setVisible(false);
         }
         if (cancelDownloadItem != null)
         {
            cancelDownloadItem.setVisible(false);
         }
         if (deleteItem != null)
         {
            deleteItem.setVisible(false);
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      AdManager.onActivityResumed(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // The index is saved under "Track", which onCreate reads back.
      outState.putInt("Track", currentTrackIndex);
   }

   /**
    * Order: playlist, track, play mode, service binds, receivers, then the seek bar. The playlist
    * and track come first so that the views are filled before the services connect.
    */
   @Override
   protected void onStart()
   {
      super.onStart();
      AdManager.onActivityStarted(this);

      if (this.playlist == null)
      {
         this.playlist = Podcast3924_PlaylistManager.getCurrentPlaylist();
         this.playlist = Podcast3924_PlaylistManager.getCurrentPlaylist();
      }
      if (this.playlist != null)
      {
         if (currentTrackIndex != -1)
         {
            loadTrack(currentTrackIndex);
         }
         else
         {
            Intent intent = getIntent();
            if (intent != null)
            {
               int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
               if (trackIndex != -1)
               {
                  loadTrack(trackIndex);
               }
            }
         }
      }
      // Read on every start, so a change in preferences takes effect the next time the screen is
      // shown.
      playbackMode = PodcastPreferences.getDefaultPlayMode(this);
      
      // BIND_AUTO_CREATE creates the service if it is not running; the requested flag blocks a
      // second bind before the first connects.
      if (!serviceBound && !serviceBindRequested)
      {
         serviceBindRequested = true;
         Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
         intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
         bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      if (!cacheBound && !cacheBindRequested)
      {
         cacheBindRequested = true;
         Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
         bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE);
      }
      if (audioServiceReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
         // Each filter also lists CATEGORY_DEFAULT, like the filters for the other two receivers.
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Podcast3924_Episode$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (fileDownloaderReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
         filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         fileDownloaderReceiver = new Podcast3924_Episode$FileDownloaderReceiver(this);
         if (fileDownloaderReceiver != null)
         {
            registerReceiver(fileDownloaderReceiver, filter);
         }
      }
      if (audioCacheReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
         filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
         filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
         filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioCacheReceiver = new Podcast3924_Episode$AudioCacheServiceReceiver(this);
         if (audioCacheReceiver != null)
         {
            registerReceiver(audioCacheReceiver, filter);
         }
      }
      // This does nothing until the audio service is bound, because updateSeekBar requires
      // audioService.
      updateSeekBar();
   }

   @Override
   protected void onStop()
   {
      super.onStop();
      
      // The cache is saved under the file name that the cache receiver's LOADED branch checks;
      // without a bound service, the save is sent as an intent instead.
      if (audioCacheService != null)
      {
         audioCacheService.saveCache("Podcast3924_cache.dat");
      }
      else
      {
         Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
         intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3924_cache.dat");
         startService(intent);
      }
      // Unbinding clears both flags and the reference, so the next onStart binds again.
      if (serviceBound)
      {
         unbindService(audioServiceConnection);
         serviceBound = false;
         serviceBindRequested = false;
         audioService = null;
      }
      if (cacheBound)
      {
         unbindService(cacheServiceConnection);
         cacheBound = false;
         cacheBindRequested = false;
         audioCacheService = null;
      }
      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (fileDownloaderReceiver != null)
      {
         unregisterReceiver(fileDownloaderReceiver);
         fileDownloaderReceiver = null;
      }
      if (audioCacheReceiver != null)
      {
         unregisterReceiver(audioCacheReceiver);
         audioCacheReceiver = null;
      }
      // The cached views are dropped so that the lazy lookups find them again after a restart.
      statusText = null;
      seekBar = null;
      AdManager.onActivityStopped(this);
   }
}
