/*
 * Shows one podcast episode from the current playlist, with play and pause buttons, a seek bar,
 * status text and menus for downloading, deleting, sharing and playback. onStart takes the
 * playlist, loads the track from currentTrackIndex or the TRACK_INDEX extra, binds AudioService
 * and AudioCacheService and registers the three receivers. onStop saves the cache, unbinds,
 * unregisters and clears audioService and audioCache, so every use of those fields checks for
 * null. currentTrackIndex selects the shown item, and getCurrentFileUri turns it into the URI the
 * receivers compare broadcasts against. Playback commands go to the service as action intents,
 * while cache operations call the bound cache or fall back to service intents when it is unbound.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast3937_Episode extends SherlockActivity {
 /**
  * The file name under which onStop saves the cache state, and the name the cache LOADED broadcast
  * is matched against.
  */
 static final String CACHE_FILENAME = "Podcast3937_cache.dat";
  /**
   * Bundle key for currentTrackIndex; it is written in onSaveInstanceState and read in onCreate.
   */
  private static final String TRACK = "Track";
  
 /**
  * -1 until onCreate resolves it; a negative result makes the action bar show the app name instead
  * of the activity title.
  */
 int themeId = -1;
     private static ThemeHelper themeResolver = new ThemeHelper();

 private boolean shareEnabled = false;
 /**
  * Static, so it applies to every instance. When false, the download, cancel and delete options
  * are hidden.
  */
 private static boolean downloadEnabled = true;
 
 SeekBar seekBar;
 /**
  * The Bound flags are cleared in onStop so the next onStart binds again. The Binding flags keep
  * onStart from binding a second time while a connection is pending.
  */
 boolean audioServiceBound;
 private boolean audioServiceBinding;
 boolean audioCacheBound;
 private boolean audioCacheBinding;
 
 private MenuItem gotoCurrentTrackItem;
 private MenuItem downloadItem;
 private MenuItem cancelDownloadItem;
 private MenuItem deleteItem;
 private View buttonsView;
 private ImageButton pauseButton;
 private ImageButton playButton;
 TextView timeCurrent;
 private TextView timeTotal;
 ProgressBar downloadProgress;
 
 private ImageView frostingView;
 AudioService audioService;
 /**
  * The container click listener is swapped between these two by updatePlayPauseButtons, and each
  * button is given its own listener in onCreate.
  */
 private EpisodeActionClickListener4 playClickListener = new EpisodeActionClickListener4(this, (byte) 0);
 private EpisodePlayClickListener4 pauseClickListener = new EpisodePlayClickListener4(this, (byte) 0);
 AudioCacheService audioCache;
 private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection4(this);
 private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection7(this);
 private Podcast3937_Episode$AudioServiceReceiver audioServiceReceiver;
 private Podcast3937_Episode$FileDownloaderReceiver fileDownloaderReceiver;
 private Podcast3937_Episode$AudioCacheServiceReceiver audioCacheReceiver;
 boolean autoPlayPending;
 /**
  * The ticker that startProgressTimer starts and stopProgressTimer stops while playback is paused.
  */
 private ProgressTicker progressTimer = new ProgressTicker(new EpisodeBlinkRunnable6(this));
 Runnable progressRunnable = new EpisodeProgressRunnable4(this);
 /**
  * Starting mode for the Play context item; onStart replaces it with the preference value.
  */
 PlayMode playMode = PlayMode.STREAM;
 private static final String EXTRA_TRACK_INDEX = "TRACK_INDEX";
 private TextView statusText;
 /**
  * Created with the activity, and used by the cache receiver for its delayed post after a delete.
  */
 final Handler handler = new Handler();
 /**
  * -1 means no track is shown yet; loadTrack sets it only when the playlist has an item at the
  * requested index.
  */
 int currentTrackIndex = -1;
 Playlist playlist;

  
 /**
  * Looks the seek bar up only while the field is null. onStop clears the field, so it is found
  * again after a restart. Returns null if the layout has no seek bar.
  */
 final SeekBar getSeekBar()
 {
 if (seekBar == null)
 {
 seekBar = (SeekBar)findViewById(R.id.seekbar);
 }
 return seekBar;
 }

 /**
  * Returns the cache's state for the file unless that state is NONE. For example, a cached
  * DOWNLOADED is returned as is, while NONE or an unbound cache yields defaultStatus.
  */
 final CacheStatus resolveStatus(String file, CacheStatus defaultStatus)
 {
 CacheStatus cacheState = CacheStatus.NONE;
 if (audioCache != null)
 {
 cacheState = audioCache.getState(file);
 }
 if (cacheState == CacheStatus.NONE)
 {
 cacheState = defaultStatus;
 }
 return cacheState;
 }
 
  /**
   * Fills every episode view for the item at trackIndex, then syncs the status, seek bar, menus
   * and play buttons. Nothing happens without a playlist or without an item at that index, and
   * currentTrackIndex changes only once an item is found.
   */
  void loadTrack(int trackIndex)
 {
  if (playlist == null) return;
 AudioItem track = playlist.getItem(trackIndex);
 if (track != null)
 {
 currentTrackIndex = trackIndex;
 
 android.widget.TextView text;
 String name = track.getTitle();
 String description = track.getDescription();
 String dateText = "";
 android.widget.TextView dateView;
 String artistText = track.getArtist();
 android.widget.TextView artistView;
 android.view.View artistLine;
 android.widget.TextView artistHeader;
 android.widget.TextView progress;
 
 // A date that parses is shown as a relative span to now in minute steps, with abbreviated
 // relative and month forms. A date that does not parse is shown as the raw text.
 String date = track.getDate();
 if (date != null && date.length() > 0)
 {
 Date itemDate = DateParser.parse(date);
 Date now = new Date();
 if (itemDate != null)
 {
 dateText = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), now.getTime(),
 DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
 .toString();
 }
 else
 {
 dateText = date;
 }
 }

 text = (android.widget.TextView)findViewById(R.id.title_text);
 if (text != null)
 {
 text.setText(name);
 }
 
 progress = (android.widget.TextView)findViewById(R.id.track_text);
 if (currentTrackIndex != -1 && playlist != null)
 {
 // Shows the position counting from 1. For example, index 2 in a 10-item playlist passes 3 and 10
 // to R.string.x_of_y.
 String message = getString(R.string.x_of_y, (currentTrackIndex + 1),
 playlist.size());
 if (progress != null)
 {
 progress.setText(message);
 progress.setVisibility(android.view.View.VISIBLE);
 }
 }
 else
 {
 if (progress != null)
 {
 progress.setVisibility(android.view.View.GONE);
 }
 }

 dateView = (android.widget.TextView)findViewById(R.id.date_text);
 if (dateText != null && dateText.length() > 0)
 {
 if (dateView != null)
 {
 dateView.setText(dateText);
 dateView.setVisibility(android.view.View.VISIBLE);
 }
 }
 else
 {
 if (dateView != null)
 {
 dateView.setVisibility(android.view.View.GONE);
 }
 }
 
 text = (android.widget.TextView)findViewById(R.id.description_text);
 if (text != null)
 {
 if (description != null) text.setText(description);
 else text.setText(getString(R.string.no_description));
 }
 
 artistLine = findViewById(R.id.artist_line);
 artistHeader = (android.widget.TextView)findViewById(R.id.artist_heading);
 artistView = (android.widget.TextView)findViewById(R.id.artist_text);
 
  if (artistText.length() > 0)
 {
 if (artistHeader != null)
 {
 artistHeader.setVisibility(android.view.View.VISIBLE);
 }
 if (artistLine != null)
 {
 artistLine.setVisibility(android.view.View.VISIBLE);
 }
 if (artistView != null)
 {
 artistView.setText(artistText);
 artistView.setVisibility(android.view.View.VISIBLE);
 }
 }
 else
 {
 if (artistHeader != null)
 {
 artistHeader.setVisibility(android.view.View.GONE);
 }
 if (artistLine != null)
 {
 artistLine.setVisibility(android.view.View.GONE);
 }
 if (artistView != null)
 {
 artistView.setVisibility(android.view.View.GONE);
 }
 }

  // The status comes from the cache alone here; when the service is bound, the state handling
  // below may replace it.
  updateStatusFor(track.getUri());
 
 // The duration is in seconds, while the seek bar works in milliseconds: 90 seconds gives a max of
 // 90000, matching the millisecond positions stored in the cache. A non-positive duration leaves
 // the total time and max as they were.
 int duration = track.getDuration();
 if (duration > 0)
 {
 setTotalTimeText(TimeFormatter.formatSeconds(duration));
 if (getSeekBar() != null)
 {
 seekBar.setMax(duration * 1000);
 }
 }
 // The saved position is restored after the max is set, because ProgressBar clamps progress to its
 // current max.
 updateProgressFor(track.getUri());

 updateGotoMenuItem();
 updateDownloadMenuItems();
 
 
 // Mirrors the STATE_CHANGED handling in AudioServiceReceiver, but without its check that the
 // service is on this track.
 if (audioService != null)
 {
 updatePlayPauseButtons(audioService.isPlaying());
  PlayerState state = audioService.getPlayerState();
 if (state == PlayerState.Playing)
 {
 updateSeekBar();
 stopProgressTimer();
 showStatus(resolveStatus(getCurrentFileUri(), CacheStatus.PLAYING));
 }
 else if (state == PlayerState.Paused)
 {
  startProgressTimer();
 
 showStatus(CacheStatus.PAUSED);
 }
 else if (state == PlayerState.Stopped)
 {
 resetProgress();
 stopProgressTimer();
 showStatus(resolveStatus(getCurrentFileUri(), CacheStatus.STOPPED));
 }
 else if (state == PlayerState.Preparing)
 {
  stopProgressTimer();
 if (playlist != null)
 {
  AudioItem currentTrack = playlist.getItem(currentTrackIndex);
 if (currentTrack != null)
 {
 if (currentTrack.isRemote())
 {
 if (audioCache == null || !audioCache.isReady(currentTrack.getUri()))
 {
 setStatusMessage(getString(R.string.buffering));
 }
 }
 }
 }
 }
 }

 String screenName = "Podcast (" + UiHelper.getActivityTitle(Podcast3937_Episode.this, themeId) + ")";

 }
 }

  /**
   * startService keeps the service running independently of the binding, and it is bound here only
   * if not already bound. When already bound, the seek bar is refreshed right away from the live
   * service.
   */
  void startAudioService(Intent intent) {
 startService(intent);
 if (!audioServiceBound) {
 audioServiceBinding = true;
 bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
 }
 else {
 updateSeekBar();
 }
 }

 /**
  * Adds the entry only when no item with that id is already in the menu, so the same action never
  * appears twice.
  */
 private static void addMenuItem(ContextMenu menu, int itemId, int menuText) {
 android.view.MenuItem item = menu.findItem(itemId);
 if (item == null) {
 menu.add(android.view.Menu.NONE, itemId, android.view.Menu.NONE, menuText);
 }
 }

  /**
   * Views are looked up lazily. While playing, only the pause button shows and the container gets
   * pauseClickListener; otherwise only play shows and the container gets playClickListener.
   */
  void updatePlayPauseButtons(boolean isPlaying)
 {
 if (buttonsView == null)
 {
 buttonsView = findViewById(R.id.buttons);
 }
 if (playButton == null)
 {
 playButton = (android.widget.ImageButton)findViewById(R.id.play);
 }
 if (pauseButton == null)
 {
 pauseButton = (android.widget.ImageButton)findViewById(R.id.pause);
 }
 
 if (buttonsView != null)
 {
 buttonsView.setOnClickListener(isPlaying ? pauseClickListener
 : playClickListener);
 }
 if (playButton != null)
 {
 playButton.setVisibility(isPlaying ? android.view.View.GONE : android.view.View.VISIBLE);
 }
 if (pauseButton != null)
 {
 pauseButton.setVisibility(isPlaying ? android.view.View.VISIBLE : android.view.View.GONE);
 }
 }

 /** Shows the status text with the specified CacheStatus. */
  void showStatus(CacheStatus status)
 {
 if (statusText == null)
 {
 statusText = (android.widget.TextView)findViewById(R.id.status_text);
 }
 if (statusText != null)
 {
 // STOPPED and READY clear the text instead of showing a label.
 if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
 {
 statusText.setText("");
 }
 else
 {
 statusText.setText(status.getText(this));
 }
 }
 }


 @Override
 public void onSaveInstanceState(Bundle state)
 {
  super.onSaveInstanceState(state);
  // The index is saved so that onCreate can restore which track was shown.
  state.putInt(TRACK, currentTrackIndex);
 }
 
 @Override
 protected void onRestoreInstanceState(Bundle state)
 {
  super.onRestoreInstanceState(state);
 }

 @Override
 public Object onRetainNonConfigurationInstance()
 {
 return super.onRetainNonConfigurationInstance();
 }
  
 @Override
  public void onCreate(Bundle icicle)
  {
 super.onCreate(icicle);
  setContentView(R.layout.podcast_episode_podcast3937 );
  // The color parse is wrapped in a try so that an IllegalArgumentException leaves the layout's
  // own color in place.
  android.widget.TextView statusText = (android.widget.TextView)findViewById(R.id.status_text);
 if (statusText != null)
 {
 try
 {
 statusText.setTextColor(ColorParser.parseColor("#bebebe"));
 }
 catch (IllegalArgumentException e)
 {
 }
  }

 if (playButton == null)
 {
 playButton = (android.widget.ImageButton)findViewById(R.id.play);
 }
 if (playButton != null)
 {
 playButton.setOnClickListener(playClickListener);
 // The play button, pause button and button container all open the same context menu, built in
 // onCreateContextMenu.
 registerForContextMenu(playButton);
 }
 if (pauseButton == null)
 {
 pauseButton = (android.widget.ImageButton)findViewById(R.id.pause);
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

 // The theme index is resolved from the activity name only once, while themeId still holds its -1
 // start value.
 if (themeId == -1)
 {
 themeId = UiHelper.getActivityIndex(Podcast3937_Episode.this, "com.mivorio.dev236075.app245542.Podcast3937");
 }

  ActionBar bar  = getSupportActionBar();
 if (bar != null)
 {

 UiHelper.setupActionBar(bar, true, themeResolver.getDrawableId(this, "button_grid"));
  if (themeId >= 0)
 {
 UiHelper.setActionBarTitle(bar, UiHelper.getActivityTitle(Podcast3937_Episode.this, themeId));
 }
 else
 {
 UiHelper.setActionBarTitle(bar, getString(R.string.app_name));
 }
 }

  android.view.View background = findViewById(R.id.background_frosting);
 if (background != null) {
 // An ARGB value: alpha 0x7F, about half opacity, over the gray 0x333333.
 int color = 0x7F333333;
 background.setBackgroundColor(color);
 }

 if (icicle != null)
  {
 // An index saved from the previous instance. The track itself is loaded in onStart once a
 // playlist is present.
 currentTrackIndex = icicle.getInt(TRACK);
 if (playlist != null && currentTrackIndex != -1)
 {
 loadTrack(currentTrackIndex);
 }
 }
 
 
 if (playlist != null && currentTrackIndex == -1)
 {
 Intent intent = getIntent();
 if (intent != null) {
 int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
 playlist = Podcast3937_PlaylistManager.getCurrentPlaylist();
 loadTrack(trackIndex);
 }
 }
  AdManager.showAd(this);
 setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
  }

 @Override
 public void onBackPressed()
 {
 AdManager.onBackPressed(this);
 finish();
 }

 /**
  * Builds a context menu whose ids 11 to 19 are handled in onContextItemSelected. For a remote
  * track not yet in the cache, it offers download, cancel, stream, pause and stop. For other
  * tracks, it offers play, pause and stop. Rewind is added when the seek bar shows progress above
  * zero, and delete when the cache holds the file.
  */
 @Override
 public void onCreateContextMenu(ContextMenu menu, android.view.View v,
 ContextMenu.ContextMenuInfo menuInfo) {
 super.onCreateContextMenu(menu, v, menuInfo);
 if (menu != null) {
 menu.setHeaderTitle(R.string.audio_context_menu_title);
  if (audioCache != null && playlist != null)
 {
 AudioItem item = playlist.getItem(currentTrackIndex);
 if (item != null && item.isRemote() && !audioCache.isReady(getCurrentFileUri())) {
 if (downloadEnabled && canDownload(getCurrentFileUri())) {
  addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
  addMenuItem(menu, 12, R.string.audio_context_menu_download);
 }
 if (isDownloadingOrQueued(getCurrentFileUri())) {
 addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
 }
  // Streaming is offered only when the cache state is none of STREAMING, DOWNLOADING, DOWNLOADED,
  // PLAYING or PAUSED, for example NONE or QUEUED.
  boolean streamEnabled = false;
 String file = getCurrentFileUri();
 if (audioCache != null)
 {
 CacheStatus state = audioCache.getState(file);
 if (state != CacheStatus.STREAMING
 && state != CacheStatus.DOWNLOADING
 && state != CacheStatus.DOWNLOADED
 && state != CacheStatus.PLAYING
 && state != CacheStatus.PAUSED)
 {
 streamEnabled = true;
 }
 }
 if (streamEnabled)
 {
 addMenuItem(menu, 14, R.string.audio_context_menu_stream);
 }
 // isCurrentTrackActive is false when audioService is null, so the && stops before audioService is
 // dereferenced.
 if (isCurrentTrackActive() && audioService.isPlaying())
 {
 addMenuItem(menu, 16, R.string.audio_context_menu_pause);
 }
 if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
 {
 addMenuItem(menu, 17, R.string.audio_context_menu_stop);
 }
 } else {
 if (audioService != null)
 {
  if (!isCurrentTrackActive()
 || (isCurrentTrackActive() && !audioService.isPlaying()))
 {
 addMenuItem(menu, 15, R.string.audio_context_menu_play);
 }
 if (isCurrentTrackActive() && audioService.isPlaying())
 {
 addMenuItem(menu, 16, R.string.audio_context_menu_pause);
 }
 if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
 {
 addMenuItem(menu, 17, R.string.audio_context_menu_stop);
 }
 }
 else
 {
 // Here audioService is null, so isCurrentTrackActive is false and the first operand decides: Play
 // is always added.
 if (!isCurrentTrackActive() || (isCurrentTrackActive() && !audioService.isPlaying()))
 {
 addMenuItem(menu, 15, R.string.audio_context_menu_play);
 }
 }
  }
 // Rewind is offered only when the seek bar exists and shows a position above zero.
 if (seekBar != null && seekBar.getProgress() > 0) {
 addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
 }
 if (audioCache.isReady(getCurrentFileUri()))
 {
 addMenuItem(menu, 19, R.string.audio_context_menu_delete);
 }
  }
 }
  }

 @Override
 protected Dialog onCreateDialog(int id)
  {
  Dialog dialog;
  switch (id)
  {
 case 0:
 dialog = AboutDialogFactory.createAboutDialog(this);
 break;
 default:
 dialog = super.onCreateDialog(id);
 }
  return dialog;
  }

 @Override
 protected void onDestroy()
 {
 AdManager.onActivityDestroyed(this);
  super.onDestroy();
 // Stops the blink ticker so it does not keep running after the activity is gone.
 stopProgressTimer();
  if (frostingView != null)
 {
 frostingView.setImageDrawable(null);
  frostingView.setBackgroundDrawable(null);
 frostingView = null;
 }
 }

 @Override
 protected void onNewIntent(Intent intent)
  {

 if (intent != null)
 {
 setIntent(intent);
  // The playlist is replaced only when the manager has one, and a track is loaded only when the
  // new intent names an index.
  Playlist newPlaylist = Podcast3937_PlaylistManager.getCurrentPlaylist();
 if (newPlaylist != null)
 {
 playlist = newPlaylist;
 }
 int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
 if (trackIndex != -1)
  {
 loadTrack(trackIndex);
 }
 }
  }

 @Override
  protected void onPause()
  {
 AdManager.onActivityPaused(this);
  super.onPause();
  }
 
 /**
 * Shows or hides the track navigation and download related items
 * depending on the current playlist and cache state.
 */
 @Override
 public boolean onPrepareOptionsMenu(Menu menu) {
  // The go-to item is visible only when this playlist is the service's playlist and its current
  // index is a real track other than the one shown.
  if (gotoCurrentTrackItem != null) {
 boolean validState = playlist != null && audioService != null;
 if (validState) {
 boolean isPlaylistActive = playlist.isSameAs(audioService.getPlaylist());
 int currentPlaylistTrack = playlist.getCurrentIndex();
 gotoCurrentTrackItem.setVisible(isPlaylistActive && currentPlaylistTrack != -1
 && currentPlaylistTrack != currentTrackIndex);
 }
 else {
 gotoCurrentTrackItem.setVisible(false);
 }
 }

 // Without downloads enabled, a bound cache and a playlist, all three download-related items are
 // hidden.
 if (!downloadEnabled || audioCache == null || playlist == null) {
 if (downloadItem != null) {
 downloadItem.setVisible(false);
 }
 if (cancelDownloadItem != null) {
 cancelDownloadItem.setVisible(false);
 }
 if (deleteItem != null) {
 deleteItem.setVisible(false);
 }
 }
 else {
 String file = getCurrentFileUri();
 AudioItem item = playlist.getItem(currentTrackIndex);
 // Download and cancel apply only to remote items the cache cannot serve yet. Cancel is shown for
 // both QUEUED and DOWNLOADING states.
 boolean canDownloadItem = item != null && item.isRemote() && !audioCache.isReady(file);
 if (downloadItem != null) {
 downloadItem.setVisible(canDownloadItem && canDownload(file));
 }
 if (cancelDownloadItem != null) {
 cancelDownloadItem.setVisible(canDownloadItem && isDownloadingOrQueued(file));
 }
 if (deleteItem != null) {
 deleteItem.setVisible(audioCache.isReady(getCurrentFileUri()));
 }
 }
 return super.onPrepareOptionsMenu(menu);
 }
  
 /**
  * Returns "" without a playlist or when currentTrackIndex names no item. Otherwise returns the
  * uri of the item at currentTrackIndex.
  */
 final String getCurrentFileUri()
 {
 AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
 return item != null ? item.getUri() : "";
 }
  
 @Override
 protected void onPrepareDialog(int id, Dialog dialog)
 {
 super.onPrepareDialog(id, dialog);

 }


 final boolean isCurrentTrack(String file)
 {
 // Empty names are rejected because getCurrentFileUri returns "" when no track is selected, so an
 // empty name would otherwise match.
 boolean isCurrent = file != null && file.length() > 0 && file.equals(getCurrentFileUri());
 return isCurrent;
 }

 @Override
 protected void onResume() {
  super.onResume();
 AdManager.onActivityResumed(this);
 
  }

 @Override
  protected void onStart()
  {

  super.onStart();
 AdManager.onActivityStarted(this);
 
 // The playlist is taken from the manager when none is set. The track is then loaded from
 // currentTrackIndex, or else from the intent's TRACK_INDEX extra.
 if (playlist == null)
 {
 this.playlist = Podcast3937_PlaylistManager.getCurrentPlaylist();
 playlist = Podcast3937_PlaylistManager.getCurrentPlaylist();
 }
 if (playlist != null) 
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
 int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
 if (trackIndex != -1)
 {
 loadTrack(trackIndex);
 }
 }
 }
 }
 
 // Re-reads the play mode preference on every start, so changes made in the preferences screen
 // apply on return.
 playMode = PodcastPreferences.getDefaultPlayMode(this);
 
 
 // The audio service is bound with a START action and player type 2, the same value used in the
 // PLAY intents.
 if (!audioServiceBound && !audioServiceBinding)
 {
 audioServiceBinding = true;
 Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
 getApplicationContext(), AudioService.class);
 intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
 bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
 }
 
 if (!audioCacheBound && !audioCacheBinding) {
 audioCacheBinding = true;
 Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
 getApplicationContext(), AudioCacheService.class);
  bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
 }

 // Each receiver is created and registered only while its field is null. onStop unregisters it and
 // clears the field, so each start registers exactly once.
 if (audioServiceReceiver == null) {
 IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
 filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
 filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
 filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
 filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
 filter.addCategory(Intent.CATEGORY_DEFAULT);
 audioServiceReceiver = new Podcast3937_Episode$AudioServiceReceiver(this);
 if (audioServiceReceiver != null) {
 registerReceiver(audioServiceReceiver, filter);
 }
 }

 if (fileDownloaderReceiver == null) {
 IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
 filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
 filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
 filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
 filter.addCategory(Intent.CATEGORY_DEFAULT);
 fileDownloaderReceiver = new Podcast3937_Episode$FileDownloaderReceiver(this);
 if (fileDownloaderReceiver != null) {
 registerReceiver(fileDownloaderReceiver, filter);
 }
 }

 if (audioCacheReceiver == null) {
 IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
 filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
 filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
 filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
 filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
 filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
 filter.addCategory(Intent.CATEGORY_DEFAULT);
 audioCacheReceiver = new Podcast3937_Episode$AudioCacheServiceReceiver(this);
 if (audioCacheReceiver != null) {
 registerReceiver(audioCacheReceiver, filter);
 }
 }
 
 // updateSeekBar does nothing until audioService is set, so this call has an effect only when the
 // service is already connected.
 updateSeekBar();
 
  }

 @Override
  protected void onStop() {
 super.onStop();

 // Save the audio cache state
 if (audioCache != null)
 {
 audioCache.saveCache(CACHE_FILENAME);
 }
 else
 {
 Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
 getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", CACHE_FILENAME);
 startService(intent);
 }
 
 // Clearing both flags and the service field lets the next onStart bind again, and makes every
 // later check treat the service as absent.
 if (audioServiceBound)
 {
 unbindService(audioServiceConnection);
 audioServiceBound = false;
 audioServiceBinding = false;
 audioService = null;
 }
 
 if (audioCacheBound)
 {
 unbindService(audioCacheConnection);
 audioCacheBound = false;
 audioCacheBinding = false;
 audioCache = null;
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
 
 // Cached view references are dropped; the lazy lookups find them again when needed.
 statusText = null;
 seekBar = null;
 AdManager.onActivityStopped(this);
 }

 /**
  * True only when the service holds this playlist and is positioned on the shown track, whatever
  * its playing state.
  */
 private boolean isCurrentTrackActive()
 {
 return audioService != null
 && playlist != null && playlist.isSameAs(audioService.getPlaylist())
 && audioService.getTrackIndex() == currentTrackIndex;
 }

  final void setStatusMessage(String message)
 {
 if (statusText == null)
 {
 statusText = (android.widget.TextView)findViewById(R.id.status_text);
 }
 if (statusText != null)
 {
 statusText.setText(message);
 }
 }

 /**
  * Pauses only when the service is on the shown track. The cache state is set to PAUSED before the
  * PAUSE intent is sent.
  */
 final void pause()
 {
 if (audioService != null)
 {
 boolean isCurrentTrack = isCurrentTrackActive();
 if (playlist != null && isCurrentTrack)
 {
 if (audioCache != null)
 {
 audioCache.setState(getCurrentFileUri(), CacheStatus.PAUSED);
 }
 startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
 getApplicationContext(), AudioService.class));
 }
 }
 }

 // Makes the current time blink while playback is paused
 final void startProgressTimer()
 {
 if (progressTimer != null)
 {
 progressTimer.start();
 }
 }

 /**
  * Stops only once timeCurrent has been looked up, and then makes the time text visible after the
  * ticker stops.
  */
 final void stopProgressTimer()
 {
 if (progressTimer != null)
 {
 if (timeCurrent != null)
 {
 progressTimer.stop();
 timeCurrent.setVisibility(android.view.View.VISIBLE);
 }
 }
 }

 /**
  * Returns 0 when there is no seek bar; the value is in milliseconds and is sent as the SEEK_TO
  * position.
  */
 private int getSeekProgress() {
 return (getSeekBar() != null ? seekBar.getProgress() : 0);
 }

 /**
  * Checks only that the service holds this playlist; unlike isCurrentTrackActive, the track index
  * is not compared.
  */
 private boolean isCurrentTrackPlaying()
 {
 return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
 }

 /**
  * False without a cache. Otherwise a state of QUEUED, DOWNLOADING, DOWNLOADED or PLAYING blocks a
  * download; for example, NONE gives true and QUEUED gives false.
  */
 private boolean canDownload(String audioFileUri) {
 boolean canDownloadItem = false;
 if (audioCache != null)
 {
 CacheStatus state = audioCache.getState(audioFileUri);
 canDownloadItem = state != CacheStatus.QUEUED
 && state != CacheStatus.DOWNLOADING
 && state != CacheStatus.DOWNLOADED
 && state != CacheStatus.PLAYING;
 }
 return canDownloadItem;
 }

 /**
  * False without a cache; true only for the QUEUED and DOWNLOADING states.
  */
 private boolean isDownloadingOrQueued(String audioFileUri) {
 boolean isDownloadingOrQueued = false;
 if (audioCache != null)
 {
 CacheStatus state = audioCache.getState(audioFileUri);
 isDownloadingOrQueued = state == CacheStatus.QUEUED
 || state == CacheStatus.DOWNLOADING;
 }
 return isDownloadingOrQueued;
 }

 
 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
 MenuInflater mi = getSupportMenuInflater();
 mi.inflate(R.menu.podcast_episode_options_menu, menu);
 // Keeps the menu items in fields so that the update methods can change their visibility later.
 gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
 downloadItem = menu.findItem(R.id.download);
 cancelDownloadItem = menu.findItem(R.id.cancel_download);
 deleteItem = menu.findItem(R.id.delete);

 if (shareEnabled)
 {
 MenuItem shareItem = menu.findItem(R.id.share);
 if (shareItem != null)
 {
  ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
 
 if (shareActionProvider != null)
 {
 shareActionProvider.setShareHistoryFileName("share_history.xml");
 String shareText = "";
 String title = getTitle().toString();
 if (playlist != null)
 {
 AudioItem track = playlist.getItem(currentTrackIndex);
 if (track != null)
 {
 title = track.getTitle();
  String series = track.getSeries();
 String artist = track.getArtist();
 String rawDate = track.getDate();
 boolean hasSeries = series != null && series.length() > 0;
 boolean hasArtist = artist != null && artist.length() > 0;
 boolean hasDate = rawDate != null && rawDate.length() > 0;
 // Appends the non-empty series, artist and date in brackets, separated by commas. For example, an
 // empty series, artist "A" and a date that parses give "Title (A, <date>)". A date that fails to
 // parse is left out.
 if (hasSeries || hasArtist || hasDate)
 {
 title = title + " (";
 if (hasSeries)
 {
 title = title + series;
 if (hasArtist)
 {
 title = title + ", " + artist;
 }
 if (hasDate)
 {
 Date date = DateParser.parse(rawDate);
 if (date != null)
 {
 title = title + ", " + DateUtils.formatDateTime(this, date.getTime(),
 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
 }
 }
 }
 else if (hasArtist)
 {
 title = title + artist;
 if (hasDate)
 {
 Date date = DateParser.parse(rawDate);
 if (date != null)
 {
 title = title + ", " + DateUtils.formatDateTime(this, date.getTime(),
 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
 }
 }
 }
 else if (hasDate)
 {
 Date date = DateParser.parse(rawDate);
 if (date != null)
 {
 title = title + DateUtils.formatDateTime(this, date.getTime(),
 DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
 }
 }
 title = title + ")";
 }

  // The share text is the decorated title followed by the track URI, and it is wrapped by
  // R.string.listening_to below.
  shareText = title + " " + track.getUri();
 }
 }
 else
 {
 shareText = title;
 }

 Intent intent = new Intent(Intent.ACTION_SEND);
  intent.setType("text/plain");
 
 intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
  shareActionProvider.setShareIntent(intent);
 }
 }
  }
  else
  {
 // When sharing is disabled, the share item is removed from the inflated menu.
 menu.removeItem(R.id.share);
  }
 UiHelper.setupOptionsMenu(mi, menu, true);
 return super.onCreateOptionsMenu(menu);
 }


 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  boolean result = true;
 switch (item.getItemId()) {
 case R.id.preferences:
 startActivity(new Intent(this, PodcastPreferences.class));
 break;
 case R.id.stop:
 // Stop is sent only when the service holds this playlist.
 if (isCurrentTrackPlaying()) {
 startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
 getApplicationContext(), AudioService.class));
 }
 break;
 case R.id.goto_current_track:
 if (playlist != null)
 {
 int trackIndex = playlist.getCurrentIndex();
 if (trackIndex != -1)
 {
 loadTrack(trackIndex);
 }
 else
 {
 Toast.makeText(this,
 R.string.no_current_track, Toast.LENGTH_LONG).show();
 }
 }
 else
 {
 Toast.makeText(this,
 R.string.error_no_playlist, Toast.LENGTH_LONG).show();
 }
 break;
 case R.id.download:
 if (audioCache != null) {
 // The bound cache starts the download without autoplay. When the cache is unbound, the same
 // request goes as a DOWNLOAD intent with AUTOPLAY false.
 audioCache.download(getCurrentFileUri(), false, false);
 }
  else {
 Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
 getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri())
 .putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
 startService(intent);
 }
 break;
 case R.id.cancel_download:
 if (audioCache != null) {
 audioCache.cancelDownload(getCurrentFileUri());
 }
 break;
 case R.id.rewind:
 // Seeks the service to 0 and clears the saved position of the playlist's current item. The seek
 // bar is reset only when the service is on the shown track.
 if (isCurrentTrackPlaying()) {
 audioService.seekTo(0);
 // Clear the stored position of the current track
 if (audioCache != null && playlist != null) {
 AudioItem currentItem = playlist.getCurrentItem();
 if (currentItem != null) {
 audioCache.putInt(currentItem.getUri(), 0);
 }
 }
 // Clear the seek bar progress
 if (getSeekBar() != null && isCurrentTrackActive())
 {
 seekBar.setProgress(0);
 setCurrentTimeText("0:00");
 }
 }
 break;
 case R.id.delete:
 if (audioCache != null)
 {
 audioCache.deleteItem(getCurrentFileUri());
 }
 else
 {
 Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
 getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri());
 startService(intent);
 }
 break;
 default:
  

 // Other items go to the shared helper first and then to the superclass; the item counts as
 // handled if either one handles it.
 if (UiHelper.handleOptionsItem(Podcast3937_Episode.this, item)
 || super.onOptionsItemSelected(item))
  {
 result = true;
 }
 else
 {
 result = false;
 }
 }
  return result;
 }
 
  
 @Override
 public boolean onContextItemSelected(android.view.MenuItem item) {
 boolean result=false;
 // Ids match onCreateContextMenu: 11 download and play, 12 download, 13 cancel, 14 stream, 15 play
 // in the preferred mode, 16 pause, 17 stop, 18 rewind, 19 delete.
 switch (item.getItemId()) {
 case 12:
  if (audioCache != null) {
 audioCache.download(getCurrentFileUri(), false, false);
 }
  else {
 Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
 getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri())
 .putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
 startService(intent);
 }
 result=true;
 break;
 case 11:
  if (audioCache != null) {
 // The last argument is true, matching the fallback intent below, which sets AUTOPLAY to true.
 audioCache.download(getCurrentFileUri(), false, true);
 }
  else {
 Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
 getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri())
 .putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
 startService(intent);
 }
 result=true;
 break;
 case 14:
 play(PlayMode.STREAM);
 result=true;
 break;
 case 15:
 play(playMode);
 result=true;
 break;
 case 19:
  if (audioCache != null)
 {
 audioCache.deleteItem(getCurrentFileUri());
 }
  else
 {
 Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
 getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUri());
 startService(intent);
 }
 result=true;
 break;
 case 13:
 if (audioCache != null) {
 audioCache.cancelDownload(getCurrentFileUri());
 }
 result=true;
 break;
 case 16:
 // Pause applies only when the service is on the shown track.
 if (isCurrentTrackActive())
  {
 pause();
 }
 result=true;
 break;
 case 17:
 if (isCurrentTrackPlaying()) {
 startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
 getApplicationContext(), AudioService.class));
 }
 result=true;
 break;
 case 18:
 if (isCurrentTrackPlaying()) {
 audioService.seekTo(0);
 // Clear the stored position of the current track
 if (audioCache != null && playlist != null) {
  AudioItem currentItem = playlist.getCurrentItem();
 if (currentItem != null) {
 audioCache.putInt(currentItem.getUri(), 0);
 }
 }
 // Clear the seek bar progress
  if (getSeekBar() != null && isCurrentTrackActive())
 {
 seekBar.setProgress(0);
 setCurrentTimeText("0:00");
 }
 }
 result=true;
 break;
 default:
 result = super.onContextItemSelected(item);
 break;
 }
 return result;
 }

 /**
  * Shows the cache's state for the file; without a bound cache, the status text is left as it was.
  */
 final void updateStatusFor(String file) {
 if (audioCache != null)
 {
 CacheStatus state = audioCache.getState(file);
 showStatus(state);
 }
 }

 final void updateProgressFor(String file) {
 if (audioCache != null)
 {
 // The saved position is in milliseconds. A value of zero or less resets the seek bar and time
 // text.
 int position = audioCache.getInt(file);
 if (position > 0)
 {
 if (getSeekBar() != null)
 {
 seekBar.setProgress(position);
 setCurrentTimeText(TimeFormatter.formatMillis(position));
 }
 }
 else
 {
 resetProgress();
 }
 }
 }

 /**
  * Visibility is computed from the service and the playlist, and invalidateOptionsMenu runs only
  * when the visibility actually changes.
  */
 final void updateGotoMenuItem() {
 if (gotoCurrentTrackItem != null)
 {
 boolean isVisible = gotoCurrentTrackItem.isVisible();
 boolean shouldBeVisible = audioService != null && currentTrackIndex != -1 && isCurrentTrackPlaying()
 && (playlist == null || playlist.getCurrentIndex() != currentTrackIndex);
 if (isVisible != shouldBeVisible)
 {
 gotoCurrentTrackItem.setVisible(shouldBeVisible);
 invalidateOptionsMenu();
 }
 }
 }

 /**
  * Compares each item's current visibility with the wanted one, and invalidates the options menu
  * only if at least one item changed. Here cancel is shown only for the DOWNLOADING state. Without
  * a cache or a playlist, all three items are hidden.
  */
 final void updateDownloadMenuItems() {
 boolean needRefresh = false;
 if (audioCache != null && playlist != null)
 {
 AudioItem playlistItem = null;
 String file = getCurrentFileUri();
 playlistItem = playlist.getItem(currentTrackIndex);
 boolean isUncached = playlistItem != null && playlistItem.isRemote()
 && !audioCache.isReady(file);
 if (downloadItem != null)
 {
 boolean isDownloadable = downloadItem.isVisible();
 boolean shouldBeDownloadable = isUncached && canDownload(file);
 if (isDownloadable != shouldBeDownloadable)
 {
 downloadItem.setVisible(shouldBeDownloadable);
 needRefresh = true;
 }
 }
 if (cancelDownloadItem != null)
 {
 boolean isDownloading = cancelDownloadItem.isVisible();
 boolean shouldBeDownloading = isUncached
 && audioCache != null
 && audioCache.getState(file) == CacheStatus.DOWNLOADING;
 if (isDownloading != shouldBeDownloading)
 {
 cancelDownloadItem.setVisible(shouldBeDownloading);
 needRefresh = true;
 }
 }
 if (deleteItem != null)
 {
 boolean isDeletable = deleteItem.isVisible();
 boolean shouldBeDeletable = audioCache.isReady(getCurrentFileUri());
 if (isDeletable != shouldBeDeletable)
 {
 deleteItem.setVisible(shouldBeDeletable);
 needRefresh = true;
 }
 }
 }
 else
 {
 if (downloadItem != null && downloadItem.isVisible())
 {
 downloadItem.setVisible(false);
 needRefresh = true;
 }
 if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
 {
 cancelDownloadItem.setVisible(false);
 needRefresh = true;
 }
 if (deleteItem != null && deleteItem.isVisible())
 {
 deleteItem.setVisible(false);
 needRefresh = true;
 }
 }
 if (needRefresh)
 {
 invalidateOptionsMenu();
 }
 }

 /**
  * timeCurrent is looked up lazily and then reused by stopProgressTimer.
  */
 final void setCurrentTimeText(String timeText) {
 if (timeCurrent == null) {
 timeCurrent = (android.widget.TextView)findViewById(R.id.time_current);
 }
 if (timeCurrent != null) {
 timeCurrent.setText(timeText);
 }
 }

 private void setTotalTimeText(String timeText) {
 if (timeTotal == null)
 {
 timeTotal = (android.widget.TextView)findViewById(R.id.time_total);
 }
 if (timeTotal != null)
 {
 timeTotal.setText(timeText);
 }
 }

 /**
  * Resets the seek bar to 0 and the time text to "0:00"; the total time is left unchanged.
  */
 final void resetProgress() {
 if (seekBar == null) {
 seekBar = (SeekBar)findViewById(R.id.seekbar);
 }
 if (seekBar != null) {
 seekBar.setProgress(0);
 }
 setCurrentTimeText("0:00");
 }

 /**
  * Always looks the seek bar up again. While the service is prepared and on the shown track, the
  * max, position and total time come from the service, and progressRunnable is scheduled 1000 ms
  * later if it is playing. Otherwise the position saved in the cache is shown. The listener and
  * buttons are then refreshed.
  */
 final void updateSeekBar() {
 seekBar = (SeekBar)findViewById(R.id.seekbar);
 if (seekBar != null && audioService != null) {
 boolean isPlaylistActive = playlist != null && playlist.isSameAs(audioService.getPlaylist());
 boolean isCurrentTrack = isPlaylistActive && audioService.getTrackIndex() == currentTrackIndex;
 AudioItem playingItem = null;
 if (audioService.isPrepared() && isCurrentTrack) {
 seekBar.setMax(audioService.getDuration());
 int progress = audioService.getPosition();
 if (progress > 0) {
 seekBar.setProgress(progress);
 setCurrentTimeText(TimeFormatter.formatMillis(progress));
 }
 else {
 seekBar.setProgress(0);
 setCurrentTimeText("0:00");
 }
 int duration = audioService.getDuration();
 if (duration > 0) {
 setTotalTimeText(TimeFormatter.formatMillis(duration));
 }
 else {
 setTotalTimeText("0:00");
 }
 if (audioService.isPlaying()) {
 seekBar.postDelayed(progressRunnable, 1000);
 }
 }
 else {
 playingItem = playlist != null ? playlist.getItem(currentTrackIndex) : null;
 if (audioCache != null && playingItem != null) {
 int progress = audioCache.getInt(playingItem.getUri());
 if (progress > 0) {
 seekBar.setProgress(progress);
 setCurrentTimeText(TimeFormatter.formatMillis(progress));
 }
 else {
 seekBar.setProgress(0);
 setCurrentTimeText("0:00");
 }
 }
 else {
 seekBar.setProgress(0);
 }
 }
 seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener7(this));
 updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
 }
 }

  /**
   * Needs a valid currentTrackIndex. Local files and live streams are played directly. For remote
   * items: no cache shows an error toast; a cached file or STREAM mode plays; any other mode
   * downloads with autoplay when canDownload allows it. In each branch that plays or downloads,
   * the current seek position is saved for the file first.
   */
  void play(PlayMode playMode)
 {
 if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
 if (audioService != null)
 {
 // The service is given this playlist before any PLAY intent, so the TRACK_INDEX extra refers to
 // this playlist.
 audioService.setPlaylist(playlist);
 audioService.updatePlaylist();
 audioService.setActive(true);
 }
 
 AudioItem playingItem = playlist.getItem(currentTrackIndex);
 if (playingItem == null) return;
 
 if (playingItem.isLocalFile() || playingItem.isLiveStream())
 {
 Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
 getApplicationContext(), AudioService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex)
 .putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
 int seekTo = getSeekProgress();
 intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
 if (audioCache != null)
 {
 audioCache.putInt(playingItem.getUri(), seekTo);
 }
 showStatus(CacheStatus.PLAYING);
 startAudioService(intent);
 }
 else if (!playingItem.isLiveStream() && playingItem.isRemote())
 {
 if (audioCache == null) {
 Toast.makeText(Podcast3937_Episode.this,
 R.string.error_unable_to_access_cache, Toast.LENGTH_LONG)
 .show();
 }
 else if (audioCache.isReady(playingItem.getUri()))
 {
 Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
 getApplicationContext(), AudioService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex)
 .putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
 int seekTo = getSeekProgress();
 intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);

 audioCache.putInt(playingItem.getUri(), seekTo);
 // The status shows STREAMING when the service is already streaming this track, and PLAYING
 // otherwise.
 if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
 && audioService.isStreaming())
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
 Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
 getApplicationContext(), AudioService.class);
  intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex)
 .putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
 int seekTo = getSeekProgress();
 intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);

 // audioCache is non-null here, because the null case was handled by the first remote branch.
 audioCache.putInt(playingItem.getUri(), seekTo);
 if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
 && audioService.isPlayingLocal())
 {
 showStatus(CacheStatus.PLAYING);
 }
 else
 {
 showStatus(CacheStatus.STREAMING);
 }
 startAudioService(intent);
 }
 else if (canDownload(playingItem.getUri()))
 {
 String file = playingItem.getUri();
 if (file != null && file.length() > 0)
 {
 // The download starts only when external storage is available; a false return from download shows
 // its own error toast.
 if (StorageChecker.isExternalStorageAvailable())
 {
 audioCache.putInt(playingItem.getUri(), getSeekProgress());
 boolean started = audioCache.download(file, false, true);

 if (!started)
 {
 Toast.makeText(Podcast3937_Episode.this,
 R.string.error_unable_to_start_download,
 Toast.LENGTH_LONG).show();
 }
 }
 else
 {
 Toast.makeText(Podcast3937_Episode.this,
 R.string.error_external_storage_not_available,
 Toast.LENGTH_LONG).show();
 }
 }
 }
 }
 }
 }
}
