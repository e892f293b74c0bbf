/*
 * Activity that shows one playlist track, with its title, description, date, artist, position and
 * cache status, plus play/pause buttons, an options menu and a context menu for playing,
 * streaming, downloading, cancelling, deleting and rewinding. onStart loads the track, binds the
 * audio player and audio cache services and registers three broadcast receivers; onStop saves the
 * cache and undoes the bindings and registrations. Methods that use the services check the bound
 * fields for null, and several fall back to sending intents to the cache service instead. The
 * receivers read and update trackIndex, playlist, audioService and audioCache, the state these
 * methods share.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast3897_Episode extends SherlockActivity {
	/**
	 * Bundle key for the shown track index, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String SAVED_TRACK_INDEX = "Track";

	/**
	 * Context-menu item ids; addMenuItem adds them at runtime and onContextItemSelected dispatches
	 * on them.
	 */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM_AGAIN = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	Playlist playlist;
	/**
	 * -1 means no track is chosen; loadTrack changes it only to an index for which the playlist
	 * returns an item.
	 */
	int trackIndex = -1;
	AudioService audioService;
	/**
	 * Cleared in onStop together with playerBindRequested; startAndBindService and onStart bind
	 * only while it is false.
	 */
	boolean playerBound;
	/**
	 * Keeps onStart from issuing a second bindService while a bind is already pending.
	 */
	private boolean playerBindRequested;
	ProgressBar downloadProgress;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView frostingView;
	private boolean shareEnabled = false;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	PlayMode playerMode = PlayMode.STREAM;
	/**
	 * Static, so every instance shares it; it gates the cache items in onPrepareOptionsMenu and
	 * the download entries of the context menu.
	 */
	private static boolean downloadEnabled = true;
	private static ThemeHelper styleHelper = new ThemeHelper();
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Handler created with the activity, which the cache receiver uses to post its delayed status
	 * refresh.
	 */
	final Handler handler = new Handler();	
	private EpisodeModeClickListener playClickListener = new EpisodeModeClickListener(this, (byte) 0);
	private EpisodePauseClickListener pauseClickListener = new EpisodePauseClickListener(this, (byte) 0);
	
	private ServiceConnection playerConnection = new PlayerServiceConnection4(this);

	AudioCacheService audioCache;

	private Podcast3897_Episode$AudioServiceReceiver audioServiceReceiver;

	private Podcast3897_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3897_Episode$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * onStart binds the cache only while this flag and cacheBindRequested are both false; onStop
	 * unbinds only when it is true and then resets both flags.
	 */
	boolean cacheBoundFlag;
	boolean cacheBound;

	boolean isRestoringPosition;

	private boolean cacheBindRequested;
	private ServiceConnection cacheConnection = new CacheServiceConnection16(this);

	private ProgressTicker progressTicker = new ProgressTicker(new EpisodeTimeBlinker(this));

	Runnable progressUpdater = new ProgressRunnable3(this);


	/**
	 * The item shows when the service is playing an item from this playlist and the playlist's
	 * current index differs from the shown track; the menu is invalidated only when the visibility
	 * actually changes.
	 */
	final void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean showItem = ((audioService != null) && (trackIndex != -1) && isCurrentTrackPlaying() && ((playlist == null) || (playlist.getCurrentIndex() != trackIndex)));
			if (visible != showItem) {
				gotoTrackItem.setVisible(showItem);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Also swaps the listener on the buttons container, so a tap there pauses while playing and
	 * plays otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			buttonsView.setOnClickListener((playing ? pauseClickListener : playClickListener));
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * With no bound cache the state counts as NONE, so the default is returned; for example NONE
	 * with default STOPPED gives STOPPED.
	 */
	final CacheStatus getCacheStatusOrDefault(String uri, CacheStatus defaultIfUnknown) {
		CacheStatus st = (audioCache != null ? audioCache.getState(uri) : CacheStatus.NONE);
		return ((st == CacheStatus.NONE) ? defaultIfUnknown : st);
	}

	void updateStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the status line instead of showing a label.
			if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY))
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}

	/**
	 * Chooses how to play the shown track. Local or streamable items play directly. Other
	 * non-external cacheable items play from the cache when it is ready, stream when the mode is
	 * STREAM, and otherwise start a download the same way as the download-and-play entry. Every
	 * play path first stores the seek bar position in the cache under the item URL, then sends it
	 * as the start position.
	 */
	void playTrack(PlayMode playMode) {
		if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
			// The service gets this playlist before the PLAY intent, so the track index in the
			// intent refers to the same list.
			if (this.audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocal() || item.isStreamable()) {
					// Each PLAY intent names the track index and player type 2, the type the state
					// receiver accepts for this screen.
					Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
					i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					int curProgress = getSeekProgress();
					i.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", curProgress);
					if (audioCache != null) audioCache.putInt(item.getUrl(), curProgress);
					updateStatusText(CacheStatus.PLAYING);
					startAndBindService(i);
				} else if (!item.isExternal() && item.isCacheable()) {
					if (audioCache != null) {
						if (audioCache.isReady(item.getUrl())) {
							Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
							i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
							int curProgress = getSeekProgress();
							i.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", curProgress);
							audioCache.putInt(item.getUrl(), curProgress);
							// The status reads STREAMING only when the service already has this
							// file loaded and is streaming it; otherwise it reads PLAYING.
							if ((this.audioService != null) && isCurrentFile(this.audioService.getLoadedItem().getUrl()) && (this.audioService.isStreaming()))
								updateStatusText(CacheStatus.STREAMING);
							else
								updateStatusText(CacheStatus.PLAYING);
							startAndBindService(i);
						} else {
							// When the cache does not hold the file yet, STREAM mode plays from
							// the network; any other mode downloads it instead.
							if (playMode == PlayMode.STREAM) {
								Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
								i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
								int curProgress = getSeekProgress();
								i.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", curProgress);
								audioCache.putInt(item.getUrl(), curProgress);
								// If the service already plays this file from local storage, the
								// label stays PLAYING rather than STREAMING.
								if ((this.audioService != null) && isCurrentFile(this.audioService.getLoadedItem().getUrl()) && (this.audioService.isPlayingLocally()))
									updateStatusText(CacheStatus.PLAYING);
								else
									updateStatusText(CacheStatus.STREAMING);
								startAndBindService(i);
							} else {
								// No download starts while the cache already has this URL queued,
								// downloading, downloaded or playing.
								if (isDownloadable(item.getUrl())) {
									String uri = item.getUrl();
									if ((uri != null) && (uri.length() > 0)) {
										if (StorageChecker.isExternalStorageAvailable()) {
											int curProgress = getSeekProgress();
											audioCache.putInt(item.getUrl(), curProgress);
											// download returning false means the download could
											// not be started, and the user is told with a toast.
											if (!audioCache.download(uri, false, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						// Reached only for cacheable items when no cache service is bound.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Empty strings never match, since getCurrentUri returns an empty string when no track is
	 * loaded.
	 */
	final boolean isCurrentFile(String uri) {
		return (((uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()))));
	}

	final void setStatusText(String format) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(format);
		}
	}

	/**
	 * True when the service's current item is in this playlist at any index; isCurrentTrackActive
	 * below additionally requires the service's track index to equal trackIndex.
	 */
	private boolean isCurrentTrackPlaying() {
		if ((this.audioService != null) 
				&& (playlist != null) && playlist.containsItem(this.audioService.getCurrentItem())) {
			return true;
		}
		return false;		
	}

	private boolean isCurrentTrackActive() {
		if ((this.audioService != null) 
				&& (playlist != null) && playlist.containsItem(this.audioService.getCurrentItem())
				&& (this.audioService.getCurrentTrackIndex() == trackIndex)) {
			return true;
		}
		return false;		
	}

	/**
	 * PAUSED is written to the cache before the PAUSE intent is sent, so the cache status changes
	 * without waiting for the service.
	 */
	final void pausePlayback() {
		if (isCurrentTrackActive()) {
			if (audioCache != null) audioCache.setState(getCurrentUri(), CacheStatus.PAUSED);
			Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(i);
		}
	}

	/**
	 * False when no cache is bound; otherwise true for every state except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING.
	 */
	private boolean isDownloadable(String uri) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(uri);
			if ((state != CacheStatus.QUEUED) && (state != CacheStatus.DOWNLOADING) && (state != CacheStatus.DOWNLOADED) && (state != CacheStatus.PLAYING))
				return true;
		}
		return false;
	}

	/**
	 * Only QUEUED and DOWNLOADING count; the cancel entries in both menus use this test.
	 */
	private boolean isDownloadingOrQueued(String uri) {
		if (audioCache != null) {
			CacheStatus state = audioCache.getState(uri);
			if ((state == CacheStatus.QUEUED) || (state == CacheStatus.DOWNLOADING))
				return true;
		}
		return false;
	}

	/**
	 * Returns 0 when the layout has no seek bar, so callers then pass 0 as the seek position.
	 */
	private int getSeekProgress() {
		return (getSeekBar() != null ? seekBar.getProgress() : 0);
	}

	/**
	 * Does nothing without a bound cache, leaving the previous status text in place.
	 */
	final void refreshCacheStatus(String uri) {
		if (audioCache != null) updateStatusText(audioCache.getState(uri));
	}

	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex.
	 */
	final String getCurrentUri() {
		AudioItem item = ((playlist != null) ? playlist.getItem(trackIndex) : null);
		return ((item != null) ? item.getUrl() : "");
	}

	/**
	 * Only a positive stored position is applied; 0 resets the seek bar and time text.
	 */
	final void restoreSavedPosition(String uri) {
		if (audioCache != null) {
			int pos = audioCache.getInt(uri);
			if (pos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(pos);
					setCurrentTimeText(TimeFormatter.formatPosition(pos));
				}
			} else {
				resetProgress();
			}
		}
	}

	/**
	 * Download needs a cacheable item that is not yet ready and a downloadable state; cancel needs
	 * state DOWNLOADING; delete needs a cacheable item that is ready. Without a cache or a
	 * playlist all three are hidden. The menu is invalidated only when one of them changed.
	 */
	final void updateMenuItemVisibility() {
		boolean updated = false;
		if ((audioCache != null) && (playlist != null)) {
			String uri = getCurrentUri();
			boolean cacheable = false;
			AudioItem item = playlist.getItem(trackIndex);
			// A cacheable item already ready in the cache is not cacheable here, which hides
			// download and cancel.
			if ((item != null) && (item.isCacheable()) && (!audioCache.isReady(uri)))
				cacheable = true;
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean showItem = (cacheable && isDownloadable(uri));
				if (visible != showItem) {
					downloadItem.setVisible(showItem);
					updated = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean showItem = (cacheable && ((audioCache != null) && (audioCache.getState(uri) == CacheStatus.DOWNLOADING)));
				if (visible != showItem) {
					cancelDownloadItem.setVisible(showItem);
					updated = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean showItem = ((item != null) && item.isCacheable() && audioCache.isReady(uri));
				if (visible != showItem) {
					deleteItem.setVisible(showItem);
					updated = true;
				}
			}
		} else {
			// Only visible items are hidden, so an already hidden menu does not trigger
			// invalidation.
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				updated = true;
			}
			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				updated = true;
			}
			if ((deleteItem != null) && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				updated = true;
			}
		}
		if (updated) {
			invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The item references are kept so the visibility helpers can toggle them later, outside
		// menu creation.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				// The share history file name and the ACTION_SEND text intent are handed to the
				// action provider.
				ShareActionProvider shareAction = (ShareActionProvider) shareMenu.getActionProvider();
				if (shareAction != null) {
					shareAction.setShareHistoryFileName("share_history.xml");
					String text = "";
					String subject = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String title = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDateText();
							boolean hasArtist = ((artist != null) && (artist.length() > 0));
							boolean hasAlbum = ((album != null) && (album.length() > 0));
							boolean hasDate = ((date != null) && (date.length() > 0));
							if (hasArtist || hasAlbum || hasDate) {
								// Builds title (artist, album, date) from whichever parts are
								// present, adding the date only when DateParser can parse it. For
								// example, an album and a date with no artist give title (album,
								// date).
								StringBuilder sb = new StringBuilder(title).append(" (");
								if (hasArtist) {
									sb.append(artist);
									if (hasAlbum) sb.append(", ").append(album);
									if (hasDate) {
										Date dateValue = DateParser.parse(date);
										if (dateValue != null)
											sb.append(", ").append(DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
									}
								} else if (hasAlbum) {
									sb.append(album);
									if (hasDate) {
										Date dateValue = DateParser.parse(date);
										if (dateValue != null)
											sb.append(", ").append(DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
									}
								} else if (hasDate) {
									Date dateValue = DateParser.parse(date);
									if (dateValue != null)
										sb.append(DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
								}
								sb.append(")");
								title = sb.toString();
							}
							// The share text is the possibly decorated title, a space, then the
							// item URL.
							text = new StringBuilder(title).append(" ").append(item.getUrl()).toString();
						}
					} else {
						// Without a playlist the activity title is shared instead.
						text = subject;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
					shareAction.setShareIntent(intent);
				}
			}
		}	else {
			// When sharing is off, the share item is removed from the menu rather than hidden.
			menu.removeItem(R.id.share);
		}
		UiHelper.applyMenuTheme(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.rewind:
				// Seeks to 0 only when the service plays an item of this playlist, and saves 0 for
				// the playlist's playing item. The seek bar is reset only when that item is also
				// the shown track.
				if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);
					if (audioCache != null) {
						if (playlist != null) {
							AudioItem current = playlist.getPlayingItem();
							if (current != null) {
								audioCache.putInt(current.getUrl(),  0);
							}
						}
					}
					if ((getSeekBar() != null) && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				handled = true;
				break;
			case R.id.delete:
				// Without a bound cache, the delete goes to the cache service as an intent
				// carrying the URI; download uses the same fallback.
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentUri());
				} else {
					Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					startService(i);
				}
				handled = true;
				break;
			case R.id.cancel_download:
				handled = true;
				// Cancelling goes only through a bound cache; with none bound, nothing is sent.
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				break;
			case R.id.download:
				handled = true;
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, false);
				} else {
					Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(i);
				}
				break;
			case R.id.preferences:
				handled = true;
				Intent i = new Intent(this, PodcastPreferences.class);
				startActivity(i);
				break;
			case R.id.stop:
				if (isCurrentTrackPlaying()) {
					Intent stop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stop);
				}
				handled = true;
				break;
			case R.id.goto_current_track:
				if (playlist  != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						loadTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			}
		// Ids not handled above go first to the shared UiHelper handler and then to the
		// superclass.
		if (!handled) {
			handled = UiHelper.handleExtraMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Visibility is set in full each time the menu is prepared. Unlike
		// updateMenuItemVisibility, this shows cancel for QUEUED as well as DOWNLOADING, and
		// downloadEnabled also gates all three cache items.
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean isCurrent = playlist.containsItem(audioService.getCurrentItem());
				int currentIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(isCurrent && (currentIndex != -1) && (currentIndex != trackIndex));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadEnabled && (audioCache != null) && (playlist != null)) {
			String uri = getCurrentUri();
			boolean cacheable = false;
			AudioItem item = playlist.getItem(trackIndex);
			if ((item != null) && (item.isCacheable()) && (!audioCache.isReady(uri)))
				cacheable = true;
			if (downloadItem != null)
				downloadItem.setVisible(cacheable && isDownloadable(uri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(cacheable && isDownloadingOrQueued(uri));
			if (deleteItem != null)
				deleteItem.setVisible((item != null) && item.isCacheable() && audioCache.isReady(uri));
		} else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Skips ids already in the menu, so repeated long presses never add duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int labelId) {
		if (menu.findItem(menuId) == null)
			menu.add(0, menuId, 0, labelId);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if ((audioCache != null) && (playlist != null)) {
				AudioItem item = playlist.getItem(trackIndex);
				// A cacheable item that is not yet cached gets download, cancel, stream, pause and
				// stop as its state allows; any other item gets play, pause and stop based on the
				// player. Rewind and delete are decided after both branches.
				if ((item != null) && (item.isCacheable()) && (!audioCache.isReady(getCurrentUri()))) {
					if (downloadEnabled && (isDownloadable(getCurrentUri()))) {
						addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}
					if (isDownloadingOrQueued(getCurrentUri()))
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					CacheStatus st = CacheStatus.NONE;
					boolean showStreamMenu = false;
					String uri = getCurrentUri();
					if (audioCache != null) {
						st = audioCache.getState(uri);
						// Stream is offered only while the cache state is none of STREAMING,
						// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
						showStreamMenu = (
								(st != CacheStatus.STREAMING)
								&& (st != CacheStatus.DOWNLOADING)
								&& (st != CacheStatus.DOWNLOADED)
								&& (st != CacheStatus.PLAYING)
								&& (st != CacheStatus.PAUSED)
								);
					}
					if (showStreamMenu)
						addMenuItem(menu, MENU_STREAM_AGAIN, R.string.audio_context_menu_stream);
					// isCurrentTrackActive is false without a bound service, so the isPlaying call
					// after it is reached only when a service exists.
					if (isCurrentTrackActive() && this.audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive()
							&& (this.audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					if (this.audioService != null) {
						if (!(isCurrentTrackActive() && this.audioService.isPlaying()))
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
						if (isCurrentTrackActive() && this.audioService.isPlaying()) {
							addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackActive()
								&& (this.audioService.isPlaying() || this.audioService.isPaused())) {
							addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
						}
					} else {
						// Here isCurrentTrackActive is false because there is no service, so the
						// negation short-circuits before isPlaying and Play is always added.
						if (!(isCurrentTrackActive() && this.audioService.isPlaying())) {
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
						}
					}
				}
				// Rewind appears only when the seek bar shows a position past 0.
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
				}
				if (this.audioCache.isReady(getCurrentUri())) {
					addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Always starts the service so it keeps running beyond the binding, then binds only when not
	 * already bound; when already bound it refreshes the seek bar directly.
	 */
	void startAndBindService(Intent service) {
		startService(service);
		if (!playerBound) {
			// Set before bindService so onStart does not bind a second time while this bind is
			// pending.
			this.playerBindRequested = true;
			bindService(service, this.playerConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncSeekBar();
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Known ids report handled; any other id takes its result from the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
			case MENU_PLAY:
				// Play uses the default play mode that onStart reads from preferences.
				playTrack(playerMode);
				break;
			case MENU_DOWNLOAD_AND_PLAY:
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, true);
				} else {
					Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
					startService(i);
				}
				break;
			case MENU_DOWNLOAD:
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, false);
				} else {
					Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					startService(i);
				}
				break;
			case MENU_STREAM_AGAIN:
				// Stream forces STREAM mode, so an uncached item streams instead of being
				// downloaded.
				playTrack(PlayMode.STREAM);
				break;
			case MENU_PAUSE:
				// pausePlayback repeats this check itself, so the pause is sent only for the shown
				// track.
				if (isCurrentTrackActive())
					pausePlayback();
				break;
			case MENU_STOP:
				if (isCurrentTrackPlaying()) {
					Intent stop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stop);
				}
				break;
			case MENU_REWIND:
				if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);
					if (audioCache != null) {
						if (playlist != null) {
							AudioItem current = playlist.getPlayingItem();
							if (current != null) {
								audioCache.putInt(current.getUrl(),  0);
							}
						}
					}
					if ((getSeekBar() != null) && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;
			case MENU_DELETE:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentUri());
				} else {
					Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
					startService(i);
				}
				break;
			case MENU_CANCEL_DOWNLOAD:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		return (handled);
	}



	final void setCurrentTimeText(String format) {
		if (currentTimeText == null) currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null) currentTimeText.setText(format);
	}
	
	final void resetProgress() {
		if (getSeekBar() != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	final void syncSeekBar() {
		// Looks the seek bar up again on every call instead of trusting the stored field, which
		// onStop clears.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				boolean isCurrent = ((playlist != null) && playlist.containsItem(this.audioService.getCurrentItem()));
				boolean isTrackPlaying = (isCurrent && (this.audioService.getCurrentTrackIndex() == trackIndex));
				// Service values are used only when the service has prepared exactly the shown
				// track. Otherwise the position saved in the cache for that track is shown, or 0
				// when none is saved.
				if (audioService.isPrepared() && isTrackPlaying) {
					seekBar.setMax(audioService.getDuration());
					int progress = audioService.getPosition();
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormatter.formatPosition(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration > 0) {
						String textDuration = TimeFormatter.formatPosition(duration);
						setTotalTimeText(textDuration);
					} else {
						setTotalTimeText("0:00");
					}
					// progressUpdater is posted one second later only while the service is
					// playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				} else {
					// Without a cache or an item, the bar is set to 0 but the time text is left as
					// it was.
					AudioItem currentItem = ((playlist != null) ? playlist.getItem(trackIndex) : null);
					if ((audioCache != null) && (currentItem != null)) {
						int progress = audioCache.getInt(currentItem.getUrl());
						if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTimeText(TimeFormatter.formatPosition(progress));
						} else {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					} else {
						seekBar.setProgress(0);
					}
				}
				// A new listener is attached on each sync, and the buttons show pause only when
				// this track is the one playing.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener4(this));
				updatePlayPauseButtons(audioService.isPlaying() && isTrackPlaying);
			}
		}
	}

	private void setTotalTimeText(String textDuration) {
		if (totalTimeText == null) totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null) totalTimeText.setText(textDuration);
	}

	/**
	 * An index without an item is ignored and trackIndex stays unchanged. Otherwise every text
	 * view, the status, the duration and the saved position are filled in, and the menu items are
	 * refreshed. When the service is bound, the same per-state steps as the state receiver are
	 * applied.
	 */
	void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				// A parsable date is shown relative to now in minutes resolution; an unparsable
				// one is shown as its raw text.
				if ((item.getDateText() != null) && (item.getDateText().length() > 0)) {
					Date dateValue = DateParser.parse(item.getDateText());
					Date today = new Date();
					if (dateValue != null)
						date = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					else
						date = item.getDateText();
				}
				TextView view = (TextView) findViewById(R.id.title_text);
				if (view != null)
					view.setText(title);
				view = (TextView) findViewById(R.id.track_text);
				if ((trackIndex != -1) && (playlist != null)) {
					// Shown one-based: trackIndex 0 in a 12-item playlist gives 1 and 12 to the
					// x_of_y string.
					String trackText = getString(R.string.x_of_y, new Object[] { trackIndex+1, playlist.size() });
					if (view != null) {
						view.setText(trackText);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				view = (TextView) findViewById(R.id.date_text);
				if ((date != null) && (date.length() > 0)) {
					if (view != null) {
						view.setText(date);
						view.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				view = (TextView) findViewById(R.id.description_text);
				if (view != null) {
					if (description != null)
						view.setText(description);
					else
						view.setText(getString(R.string.no_description));
				}

				TextView heading = (TextView) findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				TextView artistView = (TextView) findViewById(R.id.artist_text);
				String artist = item.getArtist();
				// An empty artist hides the heading, the divider line and the text together.
				if (artist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (artistView != null) artistView.setVisibility(View.GONE);
				}
				refreshCacheStatus(item.getUrl());
				// Duration is in seconds, but the seek bar uses thousandths of it: 125 seconds
				// gives a max of 125000.
				if (item.getDurationSeconds() > 0) {
					setTotalTimeText(TimeFormatter.formatDuration(item.getDurationSeconds()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDurationSeconds() * 1000);
					}
				}
				// Runs after the max is set, so a saved position is applied against the new range.
				restoreSavedPosition(item.getUrl());
				updateGotoTrackItem();
				updateMenuItemVisibility();
				// Applies the player's current state at once, so a freshly loaded track does not
				// wait for the next state broadcast.
				if (this.audioService != null) {
					updatePlayPauseButtons(this.audioService.isPlaying());
					PlayerState state = audioService.getPlayerState();
					if (state == PlayerState.Playing) {
						syncSeekBar();
						stopProgressTicker();
						CacheStatus st = getCacheStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING);
						updateStatusText(st);
					} else if (state == PlayerState.Paused) {
						startProgressTicker();
						updateStatusText(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						stopProgressTicker();
						CacheStatus st = getCacheStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED);
						updateStatusText(st);							
					} else if (state == PlayerState.Preparing) {
						stopProgressTicker();
						if (playlist != null) {
							AudioItem playing = playlist.getItem(trackIndex);
							if ((playing != null) && (playing.isCacheable()) && ((audioCache == null) || ((audioCache != null) && (!audioCache.isReady(playing.getUrl())))))
								setStatusText(getString(R.string.buffering));
						}
					}
				}
				String podcastName = "Podcast (" + UiHelper.getThemeTitle(this, titleResId) + ")";
			}
		}
	}

	final void startProgressTicker() {
		if (progressTicker != null)
			progressTicker.start();
	}

	final void stopProgressTicker() {
		// Acts only once the time view has been looked up, and leaves the time visible after
		// stopping.
		if ((progressTicker != null) && (currentTimeText != null)) {
			progressTicker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3897);
		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			try {
				// On IllegalArgumentException the status text keeps the color from the layout.
				status.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Registering the buttons lets a long press open the menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		// The theme id is resolved only once; a negative id makes the action bar show the app
		// name.
		if (titleResId == -1) titleResId = UiHelper.getThemeId(this, "com.mivorio.dev236075.app245542.Podcast3897");
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			UiHelper.setActionBarBackground(bar, true, styleHelper.getStyleDrawable(this, "button_grid"));
			if (titleResId >= 0)
				UiHelper.setActionBarTitle(bar, UiHelper.getThemeTitle(this, titleResId));
			else
				UiHelper.setActionBarTitle(bar, getString(R.string.app_name));
		}
		View frostView = findViewById(R.id.background_frosting);
		if (frostView != null)
			frostView.setBackgroundColor(0x7f333333);
		// Restores the index written in onSaveInstanceState; Bundle.getInt gives 0 when the key is
		// absent.
		if (savedInstanceState != null) {
			int track = savedInstanceState.getInt(SAVED_TRACK_INDEX);
			trackIndex = track;
			if (playlist != null) {
				if (trackIndex != -1)
					loadTrack(track);
			}
		}
		if (playlist != null) {
			if (trackIndex == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					// The TRACK_INDEX extra of the launching intent selects the track, with the
					// playlist taken from the playlist manager.
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast3897_PlaylistManager.getCurrentPlaylist();
					loadTrack(track);
				}
			}
		}
		AdManager.showAd(this);
		// Makes the volume keys adjust the music stream on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can reopen the same track after recreation.
		outState.putInt(SAVED_TRACK_INDEX, trackIndex);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		// Stops the ticker so it does not keep running after the activity is gone.
		if (progressTicker != null)
			progressTicker.stop();
		super.onDestroy();
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Replaces the stored intent so that later getIntent calls see the new extras; a null
			// playlist from the manager keeps the current one.
			setIntent(intent);
			Playlist playlist = Podcast3897_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				loadTrack(track);
			}
		}
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		if (this.playlist == null) {
			this.playlist = Podcast3897_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast3897_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A track that is already chosen takes priority over the intent extra, so returning to
			// the screen keeps the track last shown.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						loadTrack(track);
					}
				}
			}
		}
		// Read on every start, so a preference changed in the preferences screen applies when the
		// user returns.
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		// BIND_AUTO_CREATE creates the service if needed, and the requested flag prevents repeated
		// binds until onStop clears it.
		if (!playerBound && !playerBindRequested) {
			this.playerBindRequested = true;
			Intent service = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
			service.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(service, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBoundFlag && !cacheBindRequested) {
			this.cacheBindRequested = true;
			Intent serviceCache = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(serviceCache, this.cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null; onStop unregisters it and nulls
		// the field, so each start and stop pair registers it once.
		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceIntentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3897_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
		}
		if (fileDownloaderReceiver == null) {
			final IntentFilter fileDownloaderIntentFilter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			fileDownloaderIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			fileDownloaderIntentFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			fileDownloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3897_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, fileDownloaderIntentFilter);
		}
		if (cacheReceiver == null) {
			final IntentFilter audioCacheIntentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			audioCacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			audioCacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			audioCacheIntentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			audioCacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3897_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, audioCacheIntentFilter);
		}
		// Runs last so the seek bar reflects the loaded track; it does nothing while audioService
		// is null.
		syncSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (audioCache != null) {
			// The cache is saved to the file name that the cache receiver matches on load; without
			// a bound cache, a SAVE_CACHE intent asks the service to save it.
			audioCache.saveCache("Podcast3897_cache.dat");
		} else {
			Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			i.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3897_cache.dat");
			startService(i);
		}

		// Unbinding also resets the requested flags and the service fields, so the next onStart
		// binds again.
		if (this.playerBound) {
			unbindService(this.playerConnection);
			this.playerBound = false;
			this.playerBindRequested = false;
			this.audioService = null;
		}
		if (cacheBoundFlag) {
			unbindService(cacheConnection);
			this.cacheBoundFlag = false;
			this.cacheBindRequested = false;
			audioCache = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Cleared so the lazy lookups find these views again the next time they are used.
		statusText = null;
		seekBar = null;
		AdManager.onActivityStopped(this);
	}

	/**
	 * -1 until onCreate resolves the theme id, which loadTrack also reads for the theme title.
	 */
	int titleResId = -1;



}
