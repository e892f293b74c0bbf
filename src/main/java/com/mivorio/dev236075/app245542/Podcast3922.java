/*
 * Podcast episode list screen: it shows a playlist, drives playback through AudioService, manages
 * cached downloads through AudioCacheService, and offers ringtone, share and track-info actions
 * from a per-item context menu. The playlist comes from Podcast3922_PlaylistManager, which loads
 * it from a JSON file or expands it from bundled resource arrays and announces the result by
 * broadcast. onStart binds both services and registers four receivers that write straight into
 * this activity's package-private fields, and onStop undoes all of it. Commands to the services go
 * out as intents built from each service's own action strings. Playlists pass to and from the
 * manager and the episode screen through the manager's static current-playlist setter and getter.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast3922 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * When false, the context menu drops its download entries; cancel, stream and playback entries
	 * do not depend on it.
	 */
	static boolean downloadEnabled = true;
	private Podcast3922$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Consumed by updateListAdapter: when set, and the service is preparing or paused on another
	 * source, track 0 starts and the flag is cleared; onCreate resets it to false.
	 */
	boolean needsListRefresh;
	/**
	 * True when bundled playlist resources exist. It decides whether onStop saves and onRestart
	 * reloads, and it survives recreation as PlaylistIsExpandable.
	 */
	private boolean playlistExpandable;
	/**
	 * Refresh item from the options menu; it is null until onCreateOptionsMenu runs or when
	 * needRefreshAction is false.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers that the refresh spinner should show once the refresh menu item exists;
	 * onCreateOptionsMenu applies it, and it is saved as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item at all.
	 */
	private boolean needRefreshAction;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);
	AudioCacheService audioCacheService;
	/**
	 * Cleared in onStop after unbinding; the binding flag stops onStart from starting a second
	 * bind while one is pending.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	CacheRefreshTask2 cacheLoadTask;
	private Podcast3922$AudioCacheServiceReceiver audioCacheReceiver;
	SeekBar progressSeekBar;
	TextView timeCurrentView;
	private final Handler handler = new Handler();
	boolean pendingAction = false;
	Runnable pendingRunnable = new ProgressUpdateTask(this);
	/**
	 * Offset between list positions and playlist indexes, added wherever a list position is turned
	 * into a playlist index.
	 */
	private int listOffset;
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection15(this);
	private Podcast3922$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Overwritten from the preferences on each onStart.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * serviceBound and serviceBinding guard startAudioPlayer and playTrackAt against repeated
	 * binds; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ProgressTicker2 streamHelper = new ProgressTicker2(
			new ViewBlinkTask(this));
	/**
	 * Scroll offset of the track-info dialog; it is saved only while that dialog is showing and
	 * restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The track-info fields below are saved in onSaveInstanceState, restored in onCreate and shown
	 * by onPrepareDialog.
	 */
	boolean showingTrackInfo;
	TrackInfoTask currentLoadTask;
	private View trackInfoView;
	/**
	 * Item whose details are being fetched; if it is present on restore, onCreate asks for an
	 * immediate playlist reload.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * List scroll state: saved in onSaveInstanceState, restored in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	AudioCache adapterFilter;
	/**
	 * Last text passed to setTrackTitle, kept across recreation as StatusText.
	 */
	private String statusText;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	Playlist playlist;
	private Podcast3922$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Feature switches for the context menu: the three ringtone types, the share and track-info
	 * entries, and the share action in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * One Toast is reused so that repeated shuffle or repeat taps replace the text instead of
	 * queuing a toast each.
	 */
	private Toast toast = null;
	/**
	 * Priority order: the activity's playlist, then the bound service, then SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}

	/**
	 * Builds share text of the form title (album, artist, date) followed by the URI, wrapped in
	 * the listening_to string. For example, title Ep 1 with only artist Ann and URI ep1.mp3 gives
	 * "Ep 1 (Ann) ep1.mp3". An item without a title contributes just its URI, and a null item
	 * contributes an empty string.
	 */
	private String describeItem(AudioItem item) {
		String selection = "";
		if (item != null) {
			String itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String itemYear = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = itemYear != null && itemYear.length() > 0;
				selection = itemTitle;
				// The parenthesised part appears only when at least one of album, artist or year
				// is non-empty, and its pieces are joined with ", " in that order.
				if (hasAlbum || hasArtist || hasYear) {
					selection = itemTitle + " (";
					if (hasAlbum) {
						selection += album;
						if (hasArtist) {
							selection += ", " + artist;
						}
						if (hasYear) {
							// The year string goes through DateParser and is shown as an
							// abbreviated localized date.
							selection += ", "
									+ DateUtils.formatDateTime(
											Podcast3922.this, DateParser
													.parse(itemYear).getTime(),
											DateUtils.FORMAT_ABBREV_ALL
													| DateUtils.FORMAT_SHOW_DATE);
						}

					} else if (hasArtist) {
						selection += artist;
						if (hasYear) {
							selection += ", "
									+ DateUtils.formatDateTime(
											Podcast3922.this, DateParser
													.parse(itemYear).getTime(),
											DateUtils.FORMAT_ABBREV_ALL
													| DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						selection += DateUtils.formatDateTime(
								Podcast3922.this,
								DateParser.parse(itemYear).getTime(),
								DateUtils.FORMAT_ABBREV_ALL
										| DateUtils.FORMAT_SHOW_DATE);
					}
					selection += ")";
				}
				// The text already starts with the non-empty title here, so a space always
				// separates it from the URI.
				if (selection.length() > 0) {
					selection += " ";
				}
				selection += item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					selection = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, selection);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and the device can take the chosen type. Only then does it start
	 * SetRingtoneService with the item, folder and type. Each failed check shows its own toast.
	 */
	private void setAsRingtone(int selection, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(selection)) {
					item = playlist.getItem(selection);
				}
				if (item != null) {
					StreamInfo streamInfo = item.getStreamInfo();
					if (streamInfo.isLive()) {
						// getRingtoneTypeName throws for any value other than the three
						// RingtoneManager types the menu passes.
						String typeName = getRingtoneTypeName(type);
						Toast.makeText(Podcast3922.this,
								getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG)
								.show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						boolean phoneCapable;
						// A device is treated as phone-capable unless it reports PHONE_TYPE_NONE;
						// a missing TelephonyManager counts as capable.
						if (telephonyManager != null
								&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							phoneCapable = false;
						} else {
							phoneCapable = true;
						}
						// Without a phone only TYPE_RINGTONE is refused; notification and alarm
						// sounds still go ahead.
						if (phoneCapable || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(Podcast3922.this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						} else {
							Toast.makeText(Podcast3922.this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(Podcast3922.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast3922.this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(
							Podcast3922.this,
							getString(R.string.unable_to_set_no_external_storage,
									typeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing the age limit through unchanged.
	 * The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an
	 * expansion. Callers pass one day (86400000 ms), or 0 from onCreate when track info is being
	 * restored.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.action.LOAD",
				null, this,
				Podcast3922_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3922_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The first call creates the PlaylistAdapter; later calls keep it and swap in the current
	 * playlist and, once bound, the cache service. It then restores the scroll position that
	 * saveListPosition wrote. A null listView does nothing at all.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						audioCacheService,
						R.layout.podcast_list_row_podcast3922));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						listAdapter.setCacheService(audioCacheService);
					}
				}
			}

			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int listIndex = pref.getInt("listIndex", 0);
				int listTop = pref.getInt("listTop", 0);
				// Scrolls with getListView() rather than the parameter; both defaults are 0, so
				// the first run starts at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsListRefresh && playlist != null && audioService != null) {
				boolean sameSource = playlist.isSameSource(audioService
						.getPlaylist());
				// Playback restarts at track 0 only while the service is preparing, or when it is
				// paused on a different playlist source.
				if (audioService.isPreparing()
						|| (audioService.isPaused() && !sameSource)) {
					playTrackAt(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Applies the shuffle mode to the service and the playlist. A null or empty message shows no
	 * toast.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffleMode);
		}
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Applies the mode to the service and playlist and stores its name under REPEAT_MODE in the
	 * SoundBoardActivity preferences. That stored value, not the playlist's, is what the repeat
	 * button reads to pick the next mode. A null or empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode onTrack, String onTrackMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(onTrack);
		}
		if (playlist != null) {
			playlist.setRepeatMode(onTrack);
		}
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", onTrack.name());
				// commit writes synchronously, so the next repeat-button tap reads the new value.
				editor.commit();
			}
		}
		
		if (onTrackMessage != null && onTrackMessage.length() > 0) {
			if (onTrackMessage != null && onTrackMessage.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(onTrackMessage);
					toast.show();
				}
			}
		}
	}

	/**
	 * The title view is looked up lazily; playTrackAt and onStop reset it to null so that the next
	 * call looks it up again.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the service's path for
	 * it exists on disk.
	 */
	boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	// Accessors the helper classes call
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	static boolean refreshCurrentTrackState() {
		return false;
	}

	/**
	 * Each of these helpers resets one track-info field on the given activity and returns that
	 * field's cleared value.
	 */
	static TrackInfoTask resetTrackInfoState(Podcast3922 podcast) {
		podcast.currentLoadTask = null;
		return null;
	}

	static AudioItem updateTrackInfoView(Podcast3922 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	static int loadTrackInfoFields(Podcast3922 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Moves the playlist to the track, hands the playlist to the service, prepares it with
	 * autoplay on, and sends the service's own play action with the index. When the cache service
	 * holds a non-negative stored position for the item's URI, that position goes along as
	 * SEEK_TO. The adapter must already be set, because the item is read through it. With no bound
	 * service, only the playlist index changes.
	 */
	final void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(true);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null) {
				int position = audioCacheService.getInt(item.getUri());
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);
				}
			}
			startService(intent);
			// Forces the next setTrackTitle to look the title view up again.
			trackTitleView = null;
			// Binds with the same play intent when no service connection exists yet.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Before handing a new playlist to the service, keeps whatever the service is doing. If the
	 * service's playlist is not the activity's and comes from another source, the service is left
	 * alone. If it is the same source, the current track carries over: the old index is used when
	 * it still points at the service's current item, otherwise the item is searched in the new
	 * playlist by object and then by URI. For example, with old index 3 still matching, the new
	 * playlist is set to 3.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.reset();
				if (!oldPlaylist.isSameAs(playlist)) {
					// the service keeps playing a playlist from another source
					if (!oldPlaylist.isSameSource(newPlaylist)) {
						return;
					}
					int oldIndex = oldPlaylist.getCurrentIndex();
					if (oldIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(oldIndex),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							oldIndex = newPlaylist.indexOf(currentItem);
							if (oldIndex == -1) {
								oldIndex = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}
					// An index of -1, or one past the new playlist's end, leaves the new
					// playlist's current index unchanged.
					if (newPlaylist.isValidIndex(oldIndex)) {
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// The service's player state is copied even when the sources differ only by
				// object, so the list shows the right playing or paused state.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			
			break;
		default:
			throw new IllegalArgumentException("Invalid type: "+type);
		}
		return typeName;
	}

	/**
	 * Builds an empty playlist description, publishes it as the manager's current playlist, and
	 * asks the manager to fill it from the four bundled resource arrays and save it to the JSON
	 * file. The result arrives as PLAYLIST_EXPANDED or ERROR, and the refresh spinner runs until
	 * then. If the builder returns null, a toast appears and the list is rebound to the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast3922_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this);
		// Repeat starts OFF and shuffle follows the current mode, matching what the playlist
		// receiver applies after expansion.
		Playlist newPlaylist = expander.
				setFileName("Podcast3922/podcast_playlist_245542_236075_3922").
				setExpandMode(ExpandMode.MANUAL).
				setShuffleMode(getShuffleMode()).
				setRepeatMode(RepeatMode.OFF).
				setItemClassName("com.mivorio.dev236075.app245542.Podcast3922_Episode").
				build();
		
		if (newPlaylist != null) {
			Podcast3922_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast3922_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast3922_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast3922_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast3922_track_types);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
					"Podcast3922_playlist.json");
			intent.putExtra(
					"com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Stores the first visible position and its top offset in pixels; the offset is negative when
	 * the row is partly scrolled off and 0 for an empty list. It also stores the playlist's state
	 * name and current index in the activity's private preferences. updateListAdapter reads back
	 * listIndex and listTop.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop;

		View view = getListView().getChildAt(0);
		listTop = view == null ? 0 : view.getTop();

		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only with a bound service, a playlist, and both playlists from the same source; the
	 * receivers and the prev and next buttons use it to decide whether the service is playing this
	 * list.
	 */
	final boolean isCurrentPlaylistActive() {
		boolean active = audioService != null;
		
		if (active) {
			active = playlist != null;
			if (active) {
				active = playlist.isSameSource(audioService.getPlaylist());
			}
		}
		return active;
	}

	/**
	 * Prefers what an active service is playing: its title, unless it equals the no_track
	 * placeholder, then its current item's URI. Without an active service it describes the
	 * playlist's current item. The theme label is the last resort. For example, title Ep 2 with
	 * URI e2.mp3 gives listening_to("Ep 2") followed by " e2.mp3".
	 */
	private Intent createShareIntent() {
		String msg = "";
		AudioItem currentItem;
		if (audioService != null && audioService.isActive()) {
			String currentTitle = audioService.getCurrentTitle();
			if (currentTitle != null && currentTitle.length() > 0
					&& !currentTitle.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, currentTitle);
			}
			currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			currentItem = playlist.getCurrentItem();
			msg = describeItem(currentItem);
		}

		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, UiHelper
					.getThemeLabel(Podcast3922.this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		return shareIntent;
	}
	
	/**
	 * Before the options menu exists the request is only recorded, and onCreateOptionsMenu replays
	 * it; once the spinner is set, the pending flag is cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Safe to call with no menu item; it always clears the pending flag so a later menu creation
	 * shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * The playlist travels through the manager's static setter rather than the intent, so it is
	 * set before the SAVE intent goes out.
	 */
	final void savePlaylist() {

		Intent intent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.action.SAVE",
				null, this,
				Podcast3922_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3922_playlist.json");
		Podcast3922_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * On API 33 and later the receiver is registered as not exported. Earlier versions instead
	 * require senders to hold this package's INTERNAL_BROADCAST permission.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
		}
	}

	/**
	 * Only binds, with auto-create and a START action; the binding flag prevents a second bind
	 * while one is pending, and onStop clears both flags.
	 */
	final void startAudioPlayer() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		super.onBackPressed();
	}
	
	/**
	 * Play hands the playlist and its current index to the service. Pause and stop send the
	 * service's actions. Prev and next go through the service when this playlist is the one
	 * playing; otherwise they only move the playlist's current index and redraw. Shuffle toggles,
	 * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this,
							audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistActive()) {
					startService(new Intent(audioService.getPrevAction(), null,
							this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Podcast3922.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null,
							this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						// MANUAL advance mode is passed when the user steps forward without the
						// service.
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Podcast3922.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				String message;
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					message = getString(R.string.audio_shuffle_is_on);
					setShuffleMode(ShuffleMode.SHUFFLE, message);
				} else {
					message =  getString(R.string.audio_shuffle_is_off);
					setShuffleMode(ShuffleMode.SEQUENTIAL, message);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The stored REPEAT_MODE name drives the cycle, and a missing key counts as OFF.
				// valueOf throws if the stored string names no RepeatMode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Dispatches by group id to the entries that onCreateContextMenu added: 18 rewind, 14 stream,
	 * 15 play, 16 pause, 17 stop, 6 track info, 1 to 3 ringtone types, 19 delete, 11 download and
	 * play, 12 download, 13 cancel, 4 share. The item id is the list position, so listOffset is
	 * added to get the playlist index. Unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		Intent intent = null;

		int selection = item.getItemId();
		if (selection != -1) {
			selection += listOffset;
			
			switch (item.getGroupId()) {
			case 18:
				// Rewind on the track being played seeks the service to 0 and restarts autoplay.
				// On any other track it only resets the stored resume position to 0, and only
				// while the cache service is bound.
				if (playlist != null && audioService != null) {
					boolean used = false;
					boolean isCurrentTrack;
					boolean isCurrentPlaylist = playlist.isSameSource(audioService.getPlaylist());
					if (isCurrentPlaylist) {
						isCurrentTrack = playlist.isCurrentIndex(selection);
					} else {
						isCurrentTrack = false;
					}
					if (isCurrentPlaylist && isCurrentTrack) {
						audioService.prepare();
						audioService.setAutoPlay(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getFileName(selection), 0);
						}
						used = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getFileName(selection), 0);
						used = true;
					}
					if (used) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Stream and play both start the track through playTrackAt.
			case 14:
				playTrackAt(selection);
				break;
			case 15:
				playTrackAt(selection);
				break;
			case 16:
				// Pause and stop act only on the current track of the playlist the service is
				// playing; other selections do nothing.
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.isSameSource(audioService.getPlaylist());
					boolean isCurrentTrack;
					if (isCurrentPlaylist) {
						isCurrentTrack = playlist.isCurrentIndex(selection);
					} else {
						isCurrentTrack = false;
					}
					if (isCurrentPlaylist && isCurrentTrack) {
						audioService.prepare();
						audioService.setAutoPlay(true);
						intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selection);
					if (audioItem != null) {
						StreamInfo streamInfo = audioItem.getStreamInfo();
						streamInfo.isLive();
						trackInfoItem = audioItem;
						// The dialog's onPrepareDialog starts the background fetch for
						// trackInfoItem.
						showDialog(DIALOG_ID_GET_TRACK_INFO);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.isSameSource(audioService.getPlaylist());
					boolean isCurrentTrack;
					if (isCurrentPlaylist) {
						isCurrentTrack = playlist.isCurrentIndex(selection);
					} else {
						isCurrentTrack = false;
					}
					if (isCurrentPlaylist && isCurrentTrack) {
						audioService.prepare();
						audioService.setAutoPlay(true);
						intent = new Intent(audioService.getStopAction(), null,
								Podcast3922.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// With the three ringtone switches off, these groups are handled without doing
			// anything.
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(selection, RingtoneManager.TYPE_RINGTONE);
				}
				
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(selection, RingtoneManager.TYPE_NOTIFICATION);
				}
				
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(selection, RingtoneManager.TYPE_ALARM);
				}
				
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selection);
					if (audioItem != null) {
						// A bound cache service deletes directly; otherwise a DELETE intent starts
						// it, and the result comes back as a DELETED broadcast.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev236075.app245542.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selection);
					if (audioItem != null) {
						// Only downloadable, non-live items are fetched. Groups 11 and 12 differ
						// only in the autoplay flag, passed as the third argument when bound or as
						// the AUTOPLAY extra otherwise.
						if (audioItem.isDownloadable()) {
							StreamInfo streamInfo = audioItem.getStreamInfo();
							if (!streamInfo.isLive()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									intent = new Intent(
											"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev236075.app245542.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 12 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selection);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							StreamInfo streamInfo = audioItem.getStreamInfo();
							if (!streamInfo.isLive()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									intent = new Intent(
											"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.mivorio.dev236075.app245542.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 13 :
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(selection);
						if (audioItem != null) {
							// Cancelling needs a bound cache service; unbound, the selection is
							// ignored.
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 4:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selection);
						if (audioItem != null) {
							// The share text is the same one describeItem builds for the share
							// action in the options menu.
							String msg = describeItem(audioItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, UiHelper
										.getThemeLabel(Podcast3922.this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(Podcast3922.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Podcast3922.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					// The chooser-free send intent starts only when an item was found.
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every listed group counts as handled, including ones whose conditions led to no
			// action.
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up the layout, theme and action bar, registers the list for context menus, and restores
	 * the saved track-info and refresh state. If the manager is idle, it either asks for a load
	 * (bundled playlist present) or builds the playlist synchronously from the resource arrays and
	 * binds it. If the manager is busy, it only sets flags and shows the spinner for an expansion.
	 * Finally it records the display rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// -1 marks the theme as unresolved; it is resolved once per instance.
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false,
					resourceResolver.getResourceId(this,
							"button_grid"));
			UiHelper.applyActionBarTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		boolean shouldReloadPlaylist = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				shouldReloadPlaylist = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;
		
		// Skipping the load while the manager is busy avoids a second request; its pending
		// broadcast will deliver the playlist.
		if (!Podcast3922_PlaylistManager.isLoadingOrExpanding(Podcast3922.this)) {
			playlistExpandable = Playlist.hasBundledPlaylist(this, R.array.Podcast3922_track_types, R.array.Podcast3922_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day in milliseconds; it is 0 when track info was showing or being fetched
				// before recreation.
				long maxAgeMillis = 86400000L;
				if (showingTrackInfo || shouldReloadPlaylist) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// No bundled playlist: the playlist is built here from the four resource arrays,
				// without the manager service.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.
						setFileName("Podcast3922/podcast_playlist_245542_236075_3922").
						setResources(this, R.array.Podcast3922_track_files, R.array.Podcast3922_track_titles,
								R.array.Podcast3922_track_descriptions, R.array.Podcast3922_track_types).
						setExpandMode(ExpandMode.MANUAL).
						setShuffleMode(getShuffleMode()).
						setRepeatMode(RepeatMode.OFF).
						setItemClassName("com.mivorio.dev236075.app245542.Podcast3922_Episode").
						build();
				updateListAdapter(listView);
			}
		} else {
			// Only a fresh start recomputes these flags; a recreated instance keeps the values
			// restored above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.hasBundledPlaylist(this, R.array.Podcast3922_track_types, R.array.Podcast3922_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast3922_PlaylistManager.isExpanding(Podcast3922.this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, contentLayout);
		ThemeApplier.apply(this);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the context menu for one item. Each entry's item id is the raw list position;
	 * onContextItemSelected adds listOffset. Apart from share and track info, entries are added
	 * only while the cache service is bound.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int selection = info.position;
		// Playlist lookups use the offset index, while every menu entry keeps the raw position as
		// its id.
		int listItemIndex = selection + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(listItemIndex)) {

				AudioItem audioItem = playlist.getItem(listItemIndex);

				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (audioCacheService != null) {
					// This branch covers remote downloadable items not yet ready in the cache. The
					// else branch covers items already cached, local or not downloadable, and
					// offers play, pause, stop, rewind and delete based on the playlist's state.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocal() && !audioCacheService.isReady(audioItem.getUri())) {
						if (downloadEnabled) {
							boolean canDownload = false;
							String uri = audioItem.getUri();
							if (audioCacheService != null) {
								CacheStatus status = audioCacheService
										.getState(uri);
								// Download is offered unless the item is queued, downloading,
								// downloaded or playing, and download-and-play is also hidden
								// while it streams.
								canDownload = status != CacheStatus.QUEUED
										&& status != CacheStatus.DOWNLOADING
										&& status != CacheStatus.DOWNLOADED
										&& status != CacheStatus.PLAYING;
							} else {
								canDownload = false;
							}
							if (canDownload) {
								boolean canStream = audioCacheService.getState(audioItem.getUri()) != CacheStatus.STREAMING;
								if (canStream) {
									menu.add(11,
											info.position, 0,
											R.string.audio_context_menu_download_and_play);
								}
								menu.add(12,
										info.position, 0,
										R.string.audio_context_menu_download);
								
							}
						}
							// Cancel and stream are offered independently of downloadEnabled.
							boolean isDownloading;
							String uri = audioItem.getUri();
							if (audioCacheService != null) {
								CacheStatus status = audioCacheService
										.getState(uri);
								isDownloading = (status == CacheStatus.DOWNLOADING);
							} else {
								isDownloading = false;
							}
							
							if (isDownloading) {
								menu.add(13,
										info.position, 0,
										R.string.audio_context_menu_cancel_download);
							}
							boolean canStream;
							String streamUri = audioItem.getUri();
							if (audioCacheService != null) {
								CacheStatus status = audioCacheService
										.getState(streamUri);
								// Streaming is offered only when the item is not already
								// streaming, downloading, downloaded or playing.
								canStream = status != CacheStatus.STREAMING
										&& status != CacheStatus.DOWNLOADING
										&& status != CacheStatus.DOWNLOADED
										&& status != CacheStatus.PLAYING;
							} else {
								canStream = false;
							}
							if (canStream) {
								menu.add(14,
										info.position, 0,
										R.string.audio_context_menu_stream);
							}
			

						boolean sameSource;
							
							sameSource = audioService != null
									&& playlist.isSameSource(audioService.getPlaylist());
							
						boolean isCurrentTrack;
						if (sameSource) {
							isCurrentTrack = playlist.isCurrentIndex(listItemIndex);
						} else {
							isCurrentTrack = false;
						}
						// In this branch pause, stop and rewind follow the service's live state;
						// the else branch reads the playlist's stored PlayerState instead.
						if (sameSource && isCurrentTrack
								&& audioService.isPlaying()) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (sameSource
								&& isCurrentTrack
								&& (audioService.isPlaying() || audioService
										.isPaused())) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);

							if (audioService != null
									&& audioService.getPosition() > 0) {
								menu.add(18, info.position,
										0,
										R.string.audio_context_menu_rewind);
							}
						} else {
							// For a track that is not current, rewind appears only when a positive
							// resume position is stored for its URI.
							int rewindTo = audioCacheService.getInt(audioItem.getUri());
							if (rewindTo > 0) {
								menu.add(18, info.position,
										0,
										R.string.audio_context_menu_rewind);
							}
						}
					} else {

						
						boolean isCurrent = audioService != null
								&& playlist.isSameSource(audioService.getPlaylist());
						boolean isPlayable;
						if (isCurrent) {
							isPlayable = playlist.isCurrentIndex(listItemIndex);
						} else {
							isPlayable = false;
						}
						boolean isCurrentTrack = isCurrent && isPlayable;
										
						PlayerState currentState = playlist.getState();
						// Play is offered unless this track is the current one and the playlist
						// state is Playing.
						if (!isCurrentTrack
								|| currentState != PlayerState.Playing) {
							menu.add(15, info.position, 0,
									R.string.audio_context_menu_play);
						}
						if (isCurrentTrack) {
							if (currentState == PlayerState.Playing
									|| currentState == PlayerState.Preparing) {
								menu.add(16, info.position,
										0, R.string.audio_context_menu_pause);
							}
							// Stop is offered for the current track in any state but Stopped,
							// including Paused and Preparing.
							if (currentState != PlayerState.Stopped) {
								menu.add(17, info.position,
										0, R.string.audio_context_menu_stop);
							}
							if (audioService != null
									&& audioService.getPosition() > 0) {
								menu.add(18, info.position,
										0,
										R.string.audio_context_menu_rewind);
							}
						} else {
							int rewindTo = audioCacheService.getInt(audioItem.getUri());
							if (rewindTo > 0) {
								menu.add(18, info.position,
										0,
										R.string.audio_context_menu_rewind);
							}
						}
						if (audioItem != null) {
							// Delete appears only once the cache reports the item ready.
							if (audioCacheService.isReady(audioItem.getUri())) {
								menu.add(19, info.position,
										0, R.string.audio_context_menu_delete);
							}
						}
					}
				}
				// Share and track info need only a valid index, not the cache service.
				if (shareEnabled) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				}
			}
		}
	}

	/**
	 * Ids for the managed dialogs: onCreateDialog builds each one once, and onPrepareDialog
	 * refreshes it every time it is shown.
	 */
	private static final int DIALOG_ID_TRACK_INFO = 2;
	private static final int DIALOG_ID_ABOUT = 0;
	private static final int DIALOG_ID_GET_TRACK_INFO = 3;
	private static ThemeHelper resourceResolver = new ThemeHelper();
	int themeId = -1;
	private int displayRotation = -1;

	/**
	 * The track-info view is kept in trackInfoView so that onPrepareDialog and onSaveInstanceState
	 * can reach its fields and scroll view. The progress dialog's cancel listener handles the
	 * running fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ID_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_ID_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new DismissOnClickListener(this)).setOnCancelListener(new DismissOnCancelListener(this)).create();
			break;
		case DIALOG_ID_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.
				setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share action gets its provider, history file and intent only when shareMenuEnabled is
	 * set; otherwise the item is removed. The refresh item is kept only when needRefreshAction is
	 * set, and a spinner request that arrived before the menu existed is applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.applyMenuTheme(inflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info fetch and drops references to the service and the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		@SuppressWarnings("unused")
		AudioService readyToFinish = audioService;

		if (currentLoadTask != null) {
			currentLoadTask.cancel(true);
			currentLoadTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped index after the interstitial step. The playlist goes
	 * over through the manager's static setter, and CLEAR_TOP reuses an existing episode screen.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int listItemIndex = position + listOffset;
		if (listItemIndex >= 0) {
			Intent intent = new Intent(this, Podcast3922_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", listItemIndex);
			Podcast3922_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}
	

	/**
	 * Items not handled here go to UiHelper first, then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		ShuffleMode shuffleMode;
		
		int itemId = item.getItemId();
		
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved first so that updateListAdapter restores it once
			// PLAYLIST_EXPANDED arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share :
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			shuffleMode = ShuffleMode.SHUFFLE;
			setShuffleMode(shuffleMode, null);
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			shuffleMode = ShuffleMode.SEQUENTIAL;
			setShuffleMode(shuffleMode, null);
			handled = true;
			break;
		// Repeat items count as handled only when a playlist exists; otherwise they fall through
		// to UiHelper and the superclass.
		case R.id.repeat_mode_off :
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track :
			if (playlist != null && audioService != null) {
				boolean sameSource = playlist.isSameSource(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// The episode screen opens only when the service is playing this playlist and it
				// has a current track; otherwise a toast appears.
				if (sameSource && currentIndex != -1) {
					Intent intent = new Intent(this, Podcast3922_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentIndex);
					Podcast3922_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(Podcast3922.this,
							R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast3922.this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
			
		}
		return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on every pause so that updateListAdapter can restore it after a
	 * reload.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * For the track-info dialog, fills five sections, hiding each section's heading, divider and
	 * text when its value is null or empty. For the fetch dialog, starts a task that suits the
	 * item: live streams and plain files get their URI, and bundled assets get an opened file
	 * descriptor. The task is stored in currentLoadTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_ID_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = null;
				String title = null;
				View heading = null;
				View line = null;

				// A missing title still shows the track_has_no_title text, unlike the other
				// sections, which are hidden.
				textView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
				if (textView != null) {
					title = trackInfoTitle;
					if (title != null && title.length() > 0) {
						textView.setText(title);
					} else {
						textView
								.setText(getString(R.string.track_has_no_title));
					}
				}
				heading = trackInfoView
						.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				title = trackInfoArtist;
				if (title != null && title.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(title);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView
						.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				title = trackInfoAlbum;
				if (title != null && title.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(title);
						textView.setVisibility(View.VISIBLE);
					}

				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				title = trackInfoYear;
				if (title != null && title.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(title);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				title = trackInfoShoutcast;
				if (title != null && title.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(title);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				title = trackInfoDescription;
				if (title != null && title.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(title);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting defers the scroll restore to the scroll view's message queue
							// instead of running it now.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_ID_GET_TRACK_INFO) {
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				if (item != null) {
					StreamInfo streamInfo = item.getStreamInfo();
					if (streamInfo.isLive()) {
						trackInfoItem = item;
						
						// Live streams are queried by URI with LiveStreamInfoTask; the else branch
						// reads file metadata instead.
						LiveStreamInfoListener listener = new LiveStreamInfoListener(Podcast3922.this, item);
						LiveStreamInfoTask task = new LiveStreamInfoTask(listener);
						currentLoadTask = task;
						String[] params = { item.getUri() };
						task.execute(params);
					} else {
						trackInfoItem = item;
						MetadataLoadListener listener = new MetadataLoadListener(Podcast3922.this, item);
						if (item.isAsset()) {
							MetadataTask task = new MetadataTask(listener);
							currentLoadTask = task;
							AssetFileDescriptor assetFileDescriptor = null;
							try {
								String trackName = item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// Assets sit under the playlist folder when one is set; for
								// example, folder Podcast3922 and URI ep1.mp3 open
								// Podcast3922/ep1.mp3.
								if (folder != null && !"".equals(folder)) {
									trackName = folder+"/"+trackName;
								}
								assetFileDescriptor = getAssets().openFd(
										trackName);
								task.execute(assetFileDescriptor);
							} catch (IOException e) {
								e.printStackTrace();
								currentLoadTask = null;
								trackInfoItem = null;

								if (handler != null) {
									handler.post(new ShowMetadataFallbackTask(Podcast3922.this, item));
								}
							}
						} else {
							FileLoadTask task = new FileLoadTask(listener);
							currentLoadTask = task;
							String[] params = { item.getUri() };
							task.execute(params);
						}
					}
				}
			} else if (handler != null) {
				// With no item to fetch, an error task is posted instead of starting a fetch.
				handler.post(new TrackInfoErrorTask(Podcast3922.this));
			}
		}
	}

	/**
	 * The go-to-current-track item is visible only when the service is playing this playlist and
	 * it has a current index; the receivers' invalidateOptionsMenu calls make this run again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoTrack = menu.findItem(R.id.goto_current_track);
		if (gotoTrack != null) {
			if (playlist != null) {
				if (audioService != null) {
					boolean sameSource = playlist.isSameSource(audioService
							.getPlaylist());
					int currentIndex = playlist.getCurrentIndex();
					gotoTrack.setVisible(sameSource && currentIndex != -1);
				} else {
					gotoTrack.setVisible(false);
				}
			} else {
				gotoTrack.setVisible(false);
			}
			
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returning to an expandable list rereads the manager's status: EXPANDED triggers another
	 * expansion, SAVED a load with a one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			
			PlaylistStatus playlistStatus = Podcast3922_PlaylistManager.readStatus(this);
			
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The restored state is applied once and then dropped, so later resumes keep the current
		// scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being kept for a configuration change; onPause clears the
		// mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. The dialog's scroll
	 * offset is captured only while the track-info dialog is showing; otherwise any earlier value
	 * is not saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Reloads the play mode, binds the audio service and, at most once, the cache service. It
	 * registers the four receivers through registerAppReceiver. Each receiver is created only when
	 * its field is null, so onStop must clear the fields for the next onStart to register again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);
		UiHelper.setActionBarTheme(getSupportActionBar(), themeId);
		
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		startAudioPlayer();
		
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
					this,
					AudioCacheService.class);
			bindService(intent, audioCacheConnection, 
					Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			// Adding the default category means an incoming broadcast must carry no other category
			// to match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3922$AudioCacheServiceReceiver(Podcast3922.this);
			if (audioCacheReceiver != null) {
				registerAppReceiver(audioCacheReceiver, filter);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3922$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerAppReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3922$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerAppReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3922$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerAppReceiver(playlistReceiver, filter);
			}
		}
		
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the cache task, unbinds both services, clears the adapter's filter, unregisters
	 * every receiver and nulls its field, and drops the cached views. Finally it hides the spinner
	 * before notifying AdManager.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// Skipping the save while the manager is busy keeps this save from racing the
			// manager's own write.
			if (!Podcast3922_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
		if (listAdapter != null) {
			// The cast to AudioCache selects that overload for the null filter.
			listAdapter.setFilter((AudioCache) null);
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		progressSeekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		@SuppressWarnings("unused")
		AudioService readyToFinish = audioService;
	}
	
}
