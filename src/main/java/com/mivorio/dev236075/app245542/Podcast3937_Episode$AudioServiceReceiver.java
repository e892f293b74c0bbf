/*
 * Keeps the episode screen's play buttons, seek bar and status text in step with the audio
 * service's broadcasts. STATE_CHANGED is the main path. It drives the controls only when the
 * broadcast comes from player type 2, the playlist's current index equals the shown track and the
 * item is the same; otherwise the screen is reset to a not-playing look. POSITION_CHANGED moves
 * the seek bar and saves the position in the audio cache under the file's URI. TRACK_CHANGED loads
 * the new track, and ERROR shows the error status while the service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3937_Episode$AudioServiceReceiver extends BroadcastReceiver
{
 final Podcast3937_Episode episode;

  public Podcast3937_Episode$AudioServiceReceiver(Podcast3937_Episode main) {
  super();
 episode = main;
 }

 /**
  * Parses a PlayerState name and handles null first. Unknown names give null instead of throwing,
  * and the caller then ignores the broadcast.
  */
 private static PlayerState parsePlayerState(String state) {
 if (state == null) {
 return null;
 }
 try {
 return PlayerState.valueOf(state);
 }
 catch (IllegalArgumentException e) {
 return null;
 }
 }

 @Override
 public void onReceive(Context context, Intent intent) {
 String action = intent.getAction();
 if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
  String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
 int playerType = intent
 .getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
  AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
 // Any mismatch means the broadcast concerns something other than this track: another player type,
 // no playlist, no item, a playlist index different from currentTrackIndex, or a different item.
 // In that case the progress, buttons and blink timer are reset.
 if (playerType != 2 || episode.playlist == null
 || currentItem == null || episode.playlist.getCurrentIndex() != episode.currentTrackIndex
 || !currentItem.isSameAs(episode.playlist.getCurrentItem())) {
 episode.resetProgress();
 episode.updatePlayPauseButtons(false);
 episode.stopProgressTimer();
 }
 else {
  PlayerState playerState = parsePlayerState(state);
 if (playerState == null) {
 return;
 }

 // Only the Playing state shows the pause button; every other state shows play.
 episode.updatePlayPauseButtons(playerState == PlayerState.Playing);

 if (playerState == PlayerState.Playing)
 {
 episode.updateSeekBar();
 episode.stopProgressTimer();
 // resolveStatus prefers the cache's state for the file. For example, DOWNLOADED stays DOWNLOADED,
 // and it falls back to PLAYING when the cache reports NONE or is unbound.
 episode.showStatus(episode.resolveStatus(episode.getCurrentFileUri(), CacheStatus.PLAYING));
 }
 else if (playerState == PlayerState.Paused)
 {
  // Paused starts the ticker that makes the current time blink.
  episode.startProgressTimer();
 
 episode.showStatus(CacheStatus.PAUSED);
 }
 else if (playerState == PlayerState.Stopped)
 {
 episode.resetProgress();
 episode.stopProgressTimer();
 episode.showStatus(episode.resolveStatus(episode.getCurrentFileUri(), CacheStatus.STOPPED));
 }
 else if (playerState == PlayerState.Preparing)
 {
  episode.stopProgressTimer();
 if (episode.playlist != null)
 {
  AudioItem currentTrack = episode.playlist.getItem(episode.currentTrackIndex);
 if (currentTrack != null)
 {
 if (currentTrack.isRemote())
 {
 // Buffering is shown only for remote tracks that the cache cannot serve yet; an unbound cache
 // counts as not ready.
 if (episode.audioCache == null || !episode.audioCache.isReady(currentTrack.getUri()))
 {
 episode.setStatusMessage(episode.getString(R.string.buffering));
 }
 }
 }
 }
 }
 
 if (playerState == PlayerState.Playing) {
 episode.updateGotoMenuItem();
 }
 }
 }
 else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
 // isCurrentTrack rejects null and empty names, so position updates for other tracks leave the
 // seek bar alone.
 if (episode.isCurrentTrack(file)) {
 int progress = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
 if (episode.getSeekBar() != null) {
 episode.seekBar.setProgress(progress);
 episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
 }
 if (episode.audioCache != null) {
 // The position is kept per file so that updateProgressFor can restore it when this track is
 // loaded again.
 episode.audioCache.putInt(file, progress);
 }
 }
 }
 else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
 // The now playing text is not shown on this screen
 }
 else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
 // loadTrack runs only when the index differs from the shown track, so a repeated broadcast does
 // not redraw the views.
 int currentTrack = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
 if (currentTrack != episode.currentTrackIndex)
 {
 episode.loadTrack(currentTrack);
 }
 }
 else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
 if (episode.audioService != null)
 {
 episode.showStatus(CacheStatus.ERROR);
 }
 }
 }
}
