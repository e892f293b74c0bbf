/*
 * Updates the episode screen when the audio cache service reports on a file. onReceive branches on
 * the intent action. Most branches act only when the broadcast's FROM_URI (or FILE) extra equals
 * the activity's current file URI, so news about other tracks is ignored. It writes directly into
 * the activity's package-visible fields (downloadProgress, audioCache) and calls the activity's
 * status and menu helpers. When a finished download carries the autoplay flag, it records the
 * PLAYING state in the cache and starts the audio service on the current track.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3937_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
 /**
  * The activity whose views and fields this receiver reads and changes; it is set once in the
  * constructor.
  */
 final Podcast3937_Episode episode;

  public Podcast3937_Episode$AudioCacheServiceReceiver(Podcast3937_Episode main) {
  super();
 episode = main;
 }

 /**
  * Maps a status name from a broadcast to a CacheStatus. valueOf throws IllegalArgumentException
  * for a name that matches no constant; that case is turned into null so the caller can drop the
  * broadcast.
  */
 private static CacheStatus parseCacheStatus(String statusText) {
 try {
 return CacheStatus.valueOf(statusText);
 }
 catch (IllegalArgumentException e) {
 return null;
 }
 }

 @Override
 public void onReceive(Context context, Intent intent) {
  String action = intent.getAction();
 // LOADED names a file, not a source URI, and the menus are refreshed only when that file is the
 // activity's CACHE_FILENAME. After the saved cache state has been read back, cached and
 // downloadable items can change.
 if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
 String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
 if (filename != null && filename.equals(Podcast3937_Episode.CACHE_FILENAME)) {
 episode.updateDownloadMenuItems();
 }
 }
 else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
 // Null and empty URIs are dropped before the comparison. getCurrentFileUri returns "" when no
 // track is selected, so an empty extra would otherwise match that.
 if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri()))
 {
 episode.updateDownloadMenuItems();
 }
 }
 }
 else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
  "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
  if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri())) {
 // The progress bar is looked up lazily and cached on the activity. It can still be null if the
 // layout has no such view, hence the second check.
 if (episode.downloadProgress == null) {
 episode.downloadProgress = (ProgressBar)episode
 .findViewById(R.id.download_progress);
 }
 if (episode.downloadProgress != null)
 {
 episode.downloadProgress.setVisibility(android.view.View.GONE);
 }
 episode.updateDownloadMenuItems();
 // AUTOPLAY defaults to false, so a broadcast without it only marks the file as downloaded.
 boolean autoPlay = intent.getBooleanExtra(
 "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
 if (autoPlay) {
 Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
 episode.getApplicationContext(), AudioService.class);
 episode.showStatus(CacheStatus.PLAYING);
  if (file != null && episode.audioCache != null &&
 episode.playlist != null) {
 // -1 means no position is known. With a bound audio service, its current position is stored
 // together with the state through setStateAt; otherwise only the state is stored through
 // setState.
 int progress = -1;
  if (episode.audioService != null) {
 progress = episode.audioService.getPosition();
 }
 if (progress != -1) {
  episode.audioCache.setStateAt(file, progress, CacheStatus.PLAYING);
 }
 else {
 episode.audioCache.setState(file, CacheStatus.PLAYING);
 }
 }
 // Uses player type 2, the only value AudioServiceReceiver accepts for STATE_CHANGED, and the
 // track currently shown.
 serviceIntent.putExtra(
 "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex)
 .putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
 // startAudioService starts the service and binds to it if this activity is not yet bound.
 episode.startAudioService(serviceIntent);
 }
 else {
 episode.showStatus(CacheStatus.DOWNLOADED);
  if (file != null && episode.audioCache != null && episode.playlist != null) {
 int progress = -1;
  if (episode.audioService != null) {
 progress = episode.audioService.getPosition();
 }
 if (progress != -1) {
  episode.audioCache.setStateAt(file, progress, CacheStatus.DOWNLOADED);
 }
 else {
 episode.audioCache.setState(file, CacheStatus.DOWNLOADED);
 }
 }
 }
 }
 }
 }
 else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
 {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
 if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri()))
 {
  episode.setStatusMessage(context.getString(R.string.status_deleted));
 if (episode.handler != null)
 {
 // Posts EpisodeStateSyncRunnable, built with this receiver, on the activity handler 4500 ms
 // later, after the deleted message has been on screen for that time.
 episode.handler.postDelayed(new EpisodeStateSyncRunnable(this), 4500);
 }
 Toast.makeText(episode,
 context.getString(R.string.downloaded_file_deleted),
 Toast.LENGTH_LONG).show();
 }
 }
 }
 else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
 {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
 if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri()))
 {
 episode.showStatus(CacheStatus.CANCELLED);
 episode.updateDownloadMenuItems();
 }
 }
 }
 else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
 {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
 if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri()))
 {
 // A non-empty service message is shown through the R.string.error_message format; a missing or
 // empty one falls back to the generic ERROR status text.
 String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
 if (errorMessage != null && errorMessage.length() > 0)
 {
 episode.setStatusMessage(context.getString(
 R.string.error_message, errorMessage));
 }
 else
 {
 episode.showStatus(CacheStatus.ERROR);
 }
 episode.updateDownloadMenuItems();
  }
 }
 }
 else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
 {
  // STATUS_CHANGE names its file in the FILE extra rather than FROM_URI.
  String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
  if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri()))
 {
 String statusText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
 if (statusText != null)
 {
 CacheStatus status = parseCacheStatus(statusText);
 // An unknown status name ends the handler here and leaves the status text and menus as they were.
 if (status == null)
 {
 return;
 }

 episode.showStatus(status);
 episode.updateDownloadMenuItems();
 }
 }
 }
 }
 }
}
