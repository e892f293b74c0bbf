/*
 * Shows a podcast playlist as a list and drives playback, caching, sharing and track details from
 * it. onStart binds the audio service and the cache service and registers four broadcast
 * receivers, and onStop saves, unbinds and unregisters them again. Loading, expanding and saving
 * the playlist are requests to Podcast3903_PlaylistManager, whose broadcasts come back through a
 * receiver that replaces the playlist field and rebinds the list. Context menu entries carry the
 * adapter position as item id and the action as group id, and onContextItemSelected dispatches on
 * both. For track details, dialog 3 runs a loader and dialog 2 shows the trackInfo fields, which
 * survive recreation through the saved instance state.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
import android.widget.ListAdapter;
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

public class Podcast3903 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; onCreate asks it for the button_grid resource id used for the home
	 * button.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * -1 means no theme chosen yet; onCreate replaces it with UiHelper's default theme index
	 * before the action bar is themed.
	 */
	int themeId = -1;
	/**
	 * Last text passed to setTitleText, kept even when the title view is missing so
	 * onSaveInstanceState can store it under StatusText.
	 */
	private String statusText;
	/**
	 * Added to adapter positions to turn them into playlist indices in the context menu and list
	 * click handlers; it starts at 0.
	 */
	private int listOffset;
	/**
	 * Looked up lazily by setTitleText; playTrack and onStop set it to null so the next call finds
	 * the view again.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	/**
	 * Seek bar moved by the audio service receiver; null skips those updates, and onStop sets it
	 * to null.
	 */
	SeekBar progressBar;
	/**
	 * Current playlist; the playlist receiver replaces it with the manager's list after each load
	 * or expand.
	 */
	Playlist playlist;
	/**
	 * Null when no audio service is attached and set to null in onDestroy, so it is checked before
	 * use.
	 */
	AudioService audioService;
	AudioCache audioCache;
	private ImageView backgroundImage;
	/**
	 * Refreshed from PodcastPreferences.getDefaultPlayMode in each onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * One Toast reused by setRepeatMode and setShuffleMode, so a new message replaces the text
	 * already shown instead of queuing another toast.
	 */
	private Toast toast = null;
	/**
	 * With serviceStarting, keeps the audio service from being bound twice: startAudioService
	 * binds only while both are false, playTrack only while this one is, and onStop clears both
	 * after unbinding.
	 */
	boolean audioBound = false;
	private boolean serviceStarting = false;
	/**
	 * Cache binding state: onStart binds only when this and audioCacheBinding are both false, and
	 * onStop clears both after unbinding.
	 */
	boolean audioCacheConnected;
	private boolean audioCacheBinding;
	/**
	 * The ringtone, notification and alarm actions in onContextItemSelected run only when the
	 * matching flag is true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Gates the share and track info context menu entries and the share action.
	 */
	private boolean shareEnabled = true;
	/**
	 * When true, onCreateOptionsMenu wires a ShareActionProvider to the share item; otherwise the
	 * item is removed.
	 */
	private boolean shareMenuVisible = false;
	/**
	 * Decides whether the playlist is loaded and expanded through the manager or built directly
	 * from resources. It is saved as PlaylistIsExpandable and checked again in onRestart and
	 * onStop.
	 */
	private boolean playlistExpandable;
	boolean headerEnabled = false;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists;
	 * onCreateOptionsMenu shows the progress once it finds the item.
	 */
	private boolean progressVisible;
	/**
	 * Keeps the refresh item in the options menu; when false the item is removed.
	 */
	private boolean refreshActionNeeded;
	/**
	 * Refresh item found in onCreateOptionsMenu, or null when the menu is not built or has no
	 * refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Used by onPrepareDialog to post follow-up work so it runs after the dialog preparation
	 * returns.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * When true, bindListView may start track 0 once and then clears it; onCreate starts it at
	 * false.
	 */
	boolean pendingResume;
	AudioCacheService audioCacheService;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, which applies and clears
	 * it.
	 */
	private Parcelable listState;
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection10(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection18(this);
		
	/**
	 * Receivers registered in onStart and unregistered and set to null in onStop; null means not
	 * registered.
	 */
	private Podcast3903$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast3903$AudioServiceReceiver audioServiceReceiver;
	private Podcast3903$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3903$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Static, so shared by all instances; onCreateContextMenu offers download entries only while
	 * it is true.
	 */
	static boolean allowDownload = true;

	private ProgressTicker2 refreshHelper = new ProgressTicker2(new BlinkIndicatorTaskTwo(this));
	Runnable refreshRunnable = new PlaybackProgressTicker(this);
		
	/**
	 * Saved as ShowingTrackInfo; onPrepareDialog fills dialog 2 only when it is true. The
	 * trackInfo strings below are saved and restored along with it by onSaveInstanceState and
	 * onCreate.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the description, saved only while showingTrackInfo is true and the scroll
	 * view exists.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose details are being fetched. The track info menu action sets it, and it is saved as
	 * GettingTrackInfo so onCreate knows a fetch was pending.
	 */
	AudioItem trackInfoItem;
	/**
	 * Started by startTrackInfoTask and cancelled in onStop.
	 */
	CacheRefreshTask11 trackInfoTask;
	/**
	 * Metadata loader started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask currentLoadTask;
	/**
	 * Display rotation captured at the end of onCreate; stays -1 when no display is returned.
	 */
	private int displayRotation = -1;
	
	/**
	 * Builds the share text: name, then album, artist and date in parentheses joined by ", ", then
	 * a space and item.getUri(). Example: name "Ep 1", album "Show", no artist, no year gives "Ep 1
	 * (Show) " followed by item.getUri(). With an empty name only item.getUri() is used, or "" when that is
	 * empty too.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			String name = item.getTitle();
			if (name != null && name.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title Ep 1, album Show, artist Ann and a year give Ep 1 (Show, Ann,
				// date) followed by a space and the URI. Artist and year alone give Ep 1 (Ann,
				// date).
				if (hasAlbum || hasArtist || hasYear) {
					name += " (";
					if (hasAlbum) {
						name += album;
						if (hasArtist) {
							name += ", " + artist;
						}
						if (hasYear) {
							// The year string goes through DateParser.parse and is shown as an
							// abbreviated date, not as the raw text.
							name += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (hasArtist) {
						name += artist;
						if (hasYear) {
							name += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (hasYear) {
						name += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					name += ")";
				}
				if (name.length() > 0) {
					name += " ";
				}
				name += item.getUri();
				label = name;
			}
			else {
				// Without a title the label is just the URI, or empty when the URI is null or
				// empty.
				label = item.getUri();
				if (label == null || label.length() <= 0) {
					label = "";
				}
			}
		}
		// The label is wrapped in the listening_to format string, so the share text is that string
		// and not the raw label.
		return getString(R.string.listening_to, label);
	}

	/**
	 * Preconditions, checked in order, each with its own toast: external storage mounted, a
	 * playlist, an item at the position, and an item whose getSourceType().isLiveStream() is false. type must be one of
	 * the three RingtoneManager types, because getRingtoneTypeName throws for anything else, even
	 * on the error paths.
	 */
	private void setRingtoneFromItem(int position, int type) {
		String mountState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(mountState)) {
			if (playlist != null) {
				// isValidIndex guards getItem, so an out-of-range position falls to the item error
				// toast.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					boolean liveStream = item.getSourceType().isLiveStream();
					if (liveStream) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// With no TelephonyManager the device is treated as GSM, so it counts as a
						// phone.
						int phoneType = (telephonyManager != null ? telephonyManager.getPhoneType(): TelephonyManager.PHONE_TYPE_GSM);
						boolean isPhone = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
						// Only the ringtone type needs a phone; notification and alarm sounds are
						// set on any device. For example, a device reporting PHONE_TYPE_NONE gets
						// the wifi toast for TYPE_RINGTONE but starts the service for TYPE_ALARM.
						if (isPhone || type != RingtoneManager.TYPE_RINGTONE) {
							// The item, the playlist folder and the type go to SetRingtoneService;
							// its outcome arrives as RINGTONE_SET or ERROR at SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * AdManager is told before super, which may finish the activity.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		super.onBackPressed();
	}

	/**
	 * Sends the playback controls as intents built from the bound service's own action strings,
	 * and toggles the shuffle and repeat modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// The service gets this playlist first so TRACK_INDEX below refers to it; the
					// index is the playlist's current one, or 0 without a playlist.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.updatePlaylist();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					this.startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist it moves to the previous track itself.
				// Otherwise only the playlist's current index moves and the list is redrawn,
				// without starting playback.
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = this.getPlayOrder();
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, and SEQUENTIAL switches
				// to SHUFFLE.
				ShuffleMode nextMode = (mode == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL);
				String message = (nextMode == ShuffleMode.SHUFFLE ? this.getString(R.string.audio_shuffle_is_on) : this.getString(R.string.audio_shuffle_is_off));
				this.setShuffleMode(nextMode, message);
			}
			else if (id == R.id.indicator_repeat_box) {
				// The current repeat mode is read back from the SoundBoardActivity preferences
				// that setRepeatMode writes, with OFF when nothing is stored. valueOf throws for a
				// stored name that is not a RepeatMode.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new state.
				switch (mode) {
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
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE, so
	 * the repeat button can cycle from it. A non-empty message is toasted through the shared
	 * toast, and commit() writes synchronously.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sp = this.getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("REPEAT_MODE", mode.name());
				spe.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Unlike setRepeatMode this does not store the mode; getPlayOrder later reads it back from the
	 * playlist or the service. A null or empty message shows nothing.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (audioService != null) {
			audioService.setShuffleMode(mode);
		}
		if (playlist != null) {
			playlist.setShuffleMode(mode);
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
	 * Menu items are added with the adapter position as item id and the action as group id, so the
	 * id plus listOffset gives the playlist index and the group picks the action. An id of -1 or
	 * an unknown group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int selectedIndex = item.getItemId();
		if (selectedIndex != -1) {
			handled = true;
			selectedIndex += this.listOffset;
			switch (item.getGroupId()) {
				// Groups 1 to 3 set the item as ringtone, notification or alarm sound, each only
				// when its flag is on.
				case 1: {
					if (ringtoneEnabled) {
						setRingtoneFromItem(selectedIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setRingtoneFromItem(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setRingtoneFromItem(selectedIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: {
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(selectedIndex);
							if (audioItem != null) {
								String msg = this.buildTrackLabel(audioItem);
								if (msg.length() == 0) {
									msg = getString(R.string.listening_to, UiHelper.getThemeName(this, themeId));
								}
								// Sent as a text/plain ACTION_SEND intent.
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							audioItem.getSourceType().isLiveStream();
							// The item is stored before showDialog(3), because onPrepareDialog for
							// dialog 3 reads trackInfoItem to choose and start the loader.
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				}
				case 11: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							if (audioItem.isDownloadable()) {
								boolean isRemote = audioItem.getSourceType().isLiveStream();
								// Skipped when getSourceType().isLiveStream() is true, the same check setRingtoneFromItem
								// rejects.
								if (!isRemote) {
									// With the cache service bound, the download is requested
									// directly. Otherwise the DOWNLOAD intent starts the service,
									// and AUTOPLAY true makes the cache receiver play the track
									// once it reports DOWNLOADED or ALREADY_IN_CACHE.
									if (audioCacheService != null) {
										audioCacheService.download(audioItem.getUri(), false, true);
									}
									else {
										Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
										this.startService(intent);
									}
								}
							}
						}
					}
					break;
				}
				// Same as group 11, except that false is passed where 11 passes true, both to
				// download() and as AUTOPLAY, so the track is only cached.
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedIndex);
						if (audioItem != null) {
							if (audioItem.isDownloadable()) {
								boolean isRemote = audioItem.getSourceType().isLiveStream();
								if (!isRemote) {
									if (audioCacheService != null) {
										audioCacheService.download(audioItem.getUri(), false, false);
									}
									else {
										Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
										this.startService(intent);
									}
								}
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (this.playlist != null && audioCacheService != null) {
						AudioItem item2 = this.playlist.getItem(selectedIndex);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
					break;
				// Groups 14 (stream) and 15 (play) both go through playTrack, which also passes
				// any stored resume position.
				case 14:
					playTrack(selectedIndex);
					break;
				case 15:
					playTrack(selectedIndex);
					break;
				case 16:
					// Pause and stop act only when the service is on this playlist and the
					// selected row is its current track; the intent goes to the service's own
					// pause or stop action.
					if (audioService != null && playlist != null) {
						boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
						if (isPlaylist && playlist.isCurrentIndex(selectedIndex)) {
							audioService.updatePlaylist();
							audioService.setUserRequested(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
						if (isPlaylist && playlist.isCurrentIndex(selectedIndex)) {
							audioService.updatePlaylist();
							audioService.setUserRequested(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				// Rewind: for the current track the player seeks to 0 and the stored position is
				// reset. For any other track only the stored position in the cache service is set
				// to 0, which playTrack later sends as SEEK_TO. The list is redrawn only when
				// something changed.
				case 18: {
					boolean positionChanged = false;
					if (audioService != null) {
						if (playlist != null) {
							boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
							if (isPlaylist && playlist.isCurrentIndex(selectedIndex)) {
								audioService.updatePlaylist();
								audioService.setUserRequested(true);
								audioService.seekTo(0);
								positionChanged = true;
								if (audioCacheService != null) {
									audioCacheService.putInt(this.playlist.getUri(selectedIndex), 0);
								}
							}
							else if (audioCacheService != null) {
								audioCacheService.putInt(this.playlist.getUri(selectedIndex), 0);
								positionChanged = true;
							}
						}
					}
					if (positionChanged) {
						BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
				// Deletes through the bound cache service or, when not bound, with a DELETE
				// intent. The cache receiver toasts when the DELETED broadcast names a track in
				// this playlist.
				case 19:
					if (this.playlist != null) {
						AudioItem item2 = this.playlist.getItem(selectedIndex);
						if (item2 != null) {
							if (this.audioCacheService != null) {
								audioCacheService.deleteItem(item2.getUri());
							}
							else {
								Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item2.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Only a field still at -1 gets the default theme index.
		if (this.themeId == -1) {
			this.themeId = UiHelper.getDefaultThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupHomeButton(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
			UiHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		this.registerForContextMenu(listView);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		boolean gettingTrackInfo = false;
		// Restores the dialog, title and refresh flags written by onSaveInstanceState;
		// gettingTrackInfo is true when a details fetch was pending or the dialog was showing.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (this.trackInfoItem != null ? true : false);
			gettingTrackInfo = (gettingTrackInfo || this.showingTrackInfo);
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTitleText(statusText);
			}
			this.progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.pendingResume = false;
		// When the manager is not already loading or expanding, an expandable playlist is loaded
		// through it, and any other playlist is built from resources and bound at once.
		if (!Podcast3903_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3903_track_types, R.array.Podcast3903_track_files);
			if (this.playlistExpandable) {
				this.refreshActionNeeded = true;
				// Passes a max age of 0 when track details are pending, otherwise one day: 24 * 60
				// * 60 * 1000 = 86,400,000 ms.
				loadPlaylist((gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000));
			}
			else {
				playlist = (new PlaylistExpander(this))
			        .setAssetFolder("Podcast3903/podcast_playlist_245542_236075_3903")
					.setTrackResources(this, R.array.Podcast3903_track_files, R.array.Podcast3903_track_titles, R.array.Podcast3903_track_descriptions, R.array.Podcast3903_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getPlayOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3903_Episode")
					.build();
				this.bindListView(listView);
			}
		}
		else {
			// While the manager is busy, the flags are only recomputed on a fresh start and a
			// running expand shows the refresh progress. The playlist receiver binds the list when
			// the result arrives.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3903_track_types, R.array.Podcast3903_track_files);
				this.refreshActionNeeded = this.playlistExpandable;
			}
			if (Podcast3903_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout ll = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, ll);
		ThemeApplier.apply(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with acmi.position, not selectedIndex, as their id, and
		// onContextItemSelected adds listOffset again.
		int selectedIndex = acmi.position + this.listOffset;
		if (playlist != null && playlist.isValidIndex(selectedIndex)) {
			AudioItem selectedItem = playlist.getItem(selectedIndex);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only the share and track info entries can be added.
			if (audioCacheService != null) {
				boolean isMp3File = (selectedItem != null && selectedItem.isDownloadable());
				// Download entries apply to downloadable items that are not assets and not ready
				// in the cache; every other item gets play, pause, stop, rewind and delete entries
				// instead.
				boolean needDownloadMenu = (isMp3File && !selectedItem.isAsset() && !audioCacheService.isReady(selectedItem.getUri()));
				if (needDownloadMenu) {
					if (allowDownload) {
						String remoteUri = selectedItem.getUri();
						CacheStatus downloadStatus = (audioCacheService != null ? audioCacheService.getState(remoteUri) : null);
						// Downloading is offered unless the item is queued, downloading,
						// downloaded or playing; download-and-play is also hidden while streaming.
						boolean canDownload = (audioCacheService != null
								&& downloadStatus != CacheStatus.QUEUED
								&& downloadStatus != CacheStatus.DOWNLOADING
								&& downloadStatus != CacheStatus.DOWNLOADED
								&& downloadStatus != CacheStatus.PLAYING);
						if (canDownload) {
							if (CacheStatus.STREAMING != audioCacheService.getState(remoteUri)) {
								menu.add(11, acmi.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, acmi.position, 0, R.string.audio_context_menu_download);
						}
					}
					boolean canCancelDownload = (audioCacheService != null ? (CacheStatus.DOWNLOADING == audioCacheService.getState(selectedItem.getUri())): false);
					if (canCancelDownload) {
						menu.add(13, acmi.position, 0, R.string.audio_context_menu_cancel_download);
					}
					CacheStatus streamStatus = (audioCacheService != null ? audioCacheService.getState(selectedItem.getUri()) : null);
					// Streaming is offered unless the item is streaming, downloading, downloaded
					// or playing.
					boolean canPlayStream = (audioCacheService != null
							&& streamStatus != CacheStatus.STREAMING
							&& streamStatus != CacheStatus.DOWNLOADING
							&& streamStatus != CacheStatus.DOWNLOADED
							&& streamStatus != CacheStatus.PLAYING);
					if (canPlayStream) {
						menu.add(14, acmi.position, 0, R.string.audio_context_menu_stream);
					}
					// playlist is non-null here because of the check at the start of this method.
					boolean isCurrentSong = (this.audioService != null && playlist.isSameAs(this.audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex));
					if (isCurrentSong && this.audioService.isPlaying()) {
						menu.add(16, acmi.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentSong && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						menu.add(17, acmi.position, 0, R.string.audio_context_menu_stop);
						if (this.audioService != null) {
							// Rewind appears only when the position is past 0: the player position
							// for the current track, otherwise the cache service's getInt() value.
							if (this.audioService.getPosition() > 0) {
								menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
							}
						}
					}
					else if (audioCacheService.getInt(selectedItem.getUri()) > 0) {
						menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					boolean isCurrentSong = (this.audioService != null && playlist.isSameAs(this.audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex));
					PlayerState playerState = playlist.getPlayerState();
					// Play is offered unless this is the service's current track and the playlist
					// reports Playing.
					if (!isCurrentSong || playerState != PlayerState.Playing) {
						menu.add(15, acmi.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentSong) {
						// Pause needs Playing or Preparing; stop needs anything but Stopped.
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(16, acmi.position, 0, R.string.audio_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) {
							menu.add(17, acmi.position, 0, R.string.audio_context_menu_stop);
						}
						if (this.audioService != null) {
							if (this.audioService.getPosition() > 0) {
								menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
							}
						}
					}
					else if (audioCacheService.getInt(selectedItem.getUri()) > 0) {
						menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
					}
					if (selectedItem != null) {
						if (audioCacheService.isReady(selectedItem.getUri())) {
							menu.add(19, acmi.position, 0, R.string.audio_context_menu_delete);
						}
					}
				}
			}
			// Share and track info are added for every valid row, whether or not the cache service
			// is bound.
			if (shareEnabled) {
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
				menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}
	
	/**
	 * Dialog 0 is the about box. Dialog 2 shows the track details that onPrepareDialog fills in,
	 * and dialog 3 is the indeterminate progress shown while onPrepareDialog's loader runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field because onPrepareDialog and onSaveInstanceState look up its
				// child views.
				this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
			    	.setPositiveButton(android.R.string.ok, new DialogOkClickListener2(this))
					.setOnCancelListener(new DialogDismissListener(this))
					.create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new LoadCancelListener2(this));
				dialog = pd;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
		        ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
		        if (shareActionProvider != null) {
		        	shareActionProvider.setShareHistoryFileName("share_history.xml");
		        	// The share intent is computed once here, from the state at the moment the
		        	// menu is created.
		        	shareActionProvider.setShareIntent(createShareIntent());
		        }
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addMenuItems(inflater, menu, true);
		// The refresh item is kept so showRefreshProgress can swap in a spinner; progress
		// requested before the menu existed is shown now.
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Prefers what the service reports when its isActive() is true, leaving out the no_track placeholder
	 * title. Otherwise it uses the playlist's current entry when getCurrentIndex() is not -1. An empty result
	 * falls back to the listening_to text with UiHelper.getThemeName(this, themeId).
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0) {
				if (!title.equals(getString(R.string.no_track))) {
					msg = getString(R.string.listening_to, title);
				}
			}
			// The current item's URI is appended after a space, giving for example the
			// listening_to text, a space, then the URI.
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.getUri();
			}
		} else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                msg = buildTrackLabel(playlist.getCurrentItem());
            }
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, UiHelper.getThemeName(this, themeId));
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, msg);
		return i;
	}
	
	/**
	 * Cancels the details loader with interruption allowed and releases the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (currentLoadTask != null) {
			currentLoadTask.cancel(true);
			currentLoadTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;
	    if (backgroundImage != null) {
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
	}

	/**
	 * Opens Podcast3903_Episode for the row's playlist index. The playlist is placed with
	 * Podcast3903_PlaylistManager.setCurrentPlaylist, and the start is wrapped in
	 * StartActivityTask and handed to AdManager.showInterstitialAd instead of being started
	 * directly.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast3903_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast3903_PlaylistManager.setCurrentPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.refresh:
				// The list position is saved first; bindListView restores it from the same
				// preferences when the expanded playlist is bound.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on: {
				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				this.setShuffleMode(shuffleMode, null);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off: {
				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				this.setShuffleMode(shuffleMode, null);
				handled = true;
				break;
			}
			// Repeat items count as handled only with a playlist; otherwise they fall through to
			// UiHelper and then super.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					// Same test as onPrepareOptionsMenu, which shows this item only when the test
					// passes.
					boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					if (isPlaying && trackIndex != -1) {
						intent = new Intent(this, Podcast3903_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", trackIndex);
						Podcast3903_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		if (!handled) {
			handled = UiHelper.onMenuItemSelected(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Saves the list position, along with the playlist's player state and index, each time the
	 * activity leaves the front.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
	    super.onPause();
		this.saveListPosition();
	    this.retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// For each field, the heading, its rule line and its text are shown together when the
			// value is non-empty and hidden together otherwise. A missing title shows
			// track_has_no_title instead.
			if (this.showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistRule = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistRule != null) {
						artistRule.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistRule != null) {
						artistRule.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View folderHeading = trackInfoView.findViewById(R.id.album_heading);
				View folderRule = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (folderHeading != null) {
						folderHeading.setVisibility(View.VISIBLE);
					}
					if (folderRule != null) {
						folderRule.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (folderHeading != null) {
						folderHeading.setVisibility(View.GONE);
					}
					if (folderRule != null) {
						folderRule.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearRule = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearRule != null) {
						yearRule.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearRule != null) {
						yearRule.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastRule = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastRule != null) {
						shoutcastRule.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastRule != null) {
						shoutcastRule.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionRule = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionRule != null) {
						descriptionRule.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// ScrollRestorer is posted to the scroll view rather than run here, so
							// it runs after this pass has set the text.
							sv.post(new ScrollRestorer(this, sv));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionRule != null) {
						descriptionRule.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Chooses the loader. When getSourceType().isLiveStream() is true the URI goes to LiveStreamInfoTask. When
			// isAsset() is true the asset is opened. Otherwise FileLoadTask reads getUri().
			AudioItem track = trackInfoItem;
			if (track != null) {
				if (track.getSourceType().isLiveStream()) {
					this.trackInfoItem = track;
					MetadataDialogCallback3 callback = new MetadataDialogCallback3(this, track);
					LiveStreamInfoTask trackInfoTask = new LiveStreamInfoTask(callback);
					currentLoadTask = trackInfoTask;
					trackInfoTask.execute(track.getUri());
				}
				else {
					this.trackInfoItem = track;
					InfoDialogCallback callback = new InfoDialogCallback(this, track);
					if (track.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						currentLoadTask = task;
						try {
							String filename = track.getUri();
							String folder = (playlist != null ? playlist.getFolder() : null);
							// Assets are opened relative to the playlist folder: folder f and URI
							// a.mp3 give f/a.mp3. With no folder the URI is used as is.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						}
						catch (IOException e) {
							e.printStackTrace();
							currentLoadTask = null;
							this.trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new DialogResetTask(this, track));
							}
						}
					}
					else {
						FileLoadTask fileTask = new FileLoadTask(callback);
						currentLoadTask = fileTask;
						fileTask.execute(track.getUri());
					}
				}
			}
			else {
				// Without an item no loader starts and UnableToGetInfoToastTask is posted.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoToastTask(this));
				}
			}
		}
	}

	/**
	 * Shows go to current track only when the service is on this playlist and the playlist has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem goToCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
		if (goToCurrentTrackMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				goToCurrentTrackMenuItem.setVisible(isPlaying && trackIndex != -1);
			}
			else {
				goToCurrentTrackMenuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists the stored status picks the refresh: EXPANDED expands again, SAVED
	 * loads with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			final PlaylistStatus status = Podcast3903_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	/**
	 * Only the list state is taken here; onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		this.listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/**
	 * Marks that the instance is being kept across a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys match the ones read in onCreate and onRestoreInstanceState. The scroll offset is read
	 * live from the dialog's scroll view only while the dialog is showing; otherwise the key is
	 * left out and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Each binding and receiver is set up only when absent. onStop undoes each one and clears its
	 * reference, so each start and stop stays paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds the audio service unless it is already bound or binding.
		startAudioService();
		if (!audioCacheConnected && !audioCacheBinding) {
			// Marked as binding before bindService so a later onStart does not bind again while
			// this bind is still pending.
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter intf = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			intf.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			intf.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			intf.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			intf.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			intf.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			intf.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			intf.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioCacheReceiver = new Podcast3903$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				this.registerReceiver(audioCacheReceiver, intf);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Podcast3903$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Podcast3903$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intf = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intf.addAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intf.addAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intf.addAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intf.addAction("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.broadcast.ERROR");
			intf.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Podcast3903$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intf);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved on stop unless Podcast3903_PlaylistManager.isSavingOrExpanding(this) is
		// true.
		if (playlistExpandable) {
			if (!Podcast3903_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		// Cancels CacheRefreshTask11 with interruption allowed.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
	    if (audioBound) {
	        unbindService(audioServiceConnection);
	        audioBound = false;
	        serviceStarting = false;
	    }
		// The adapter drops its cache reference before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCache((AudioCache)null);
		}
		if (audioCacheConnected) {
			unbindService(audioCacheConnection);
			audioCacheConnected = false;
			audioCacheBinding = false;
		}
		// All four receivers are unregistered and cleared, matching onStart.
		if (audioCacheReceiver != null) {
			this.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
        // setTitleText looks trackTitleView up again later. progressBar stays null, which makes
        // the audio receiver skip position updates, and hideRefreshProgress also clears a pending
        // progressVisible.
        trackTitleView = null;
        progressBar = null;
        hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}

	/**
	 * Stores the text even when the title view is missing, so onSaveInstanceState can save it and
	 * onCreate can reapply it.
	 */
	void setTitleText(String text) {
		this.statusText = text;
		if (this.trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	// True when the cache service has a local file for the given track URI
	boolean isCacheFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Makes index the playlist's current track and asks the service to play it from the stored
	 * position. index serves both as playlist index and as adapter position, and listOffset is not
	 * added here.
	 */
	final void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		ListAdapter listAdapter = getListAdapter();
		AudioItem item = (AudioItem) listAdapter.getItem(index);
		if (item != null && this.audioService != null) {
			// The service takes this playlist before the PLAY intent so that TRACK_INDEX refers to
			// it.
			this.audioService.setPlaylist(this.playlist);
		    this.audioService.updatePlaylist();
		    this.audioService.setUserRequested(true);
		    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
		    intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
		    if (audioCacheService != null) {
		    	// A stored value of 0 or more becomes SEEK_TO; rewind stores 0 for tracks that are
		    	// not current, so they start from the beginning.
		    	int seekPos = audioCacheService.getInt(item.getUri());
		    	if (seekPos >= 0) {
		    		intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPos);
		    	}
		    }
		    startService(intent);
		    trackTitleView = null;
		    // When not yet bound, the same PLAY intent is used to bind, and serviceStarting keeps
		    // startAudioService from binding again.
		    if (!this.audioBound) {
		    	this.serviceStarting = true;
		    	this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		    }
		}
	}

    /**
     * Brings a new playlist instance into line with the service. If the service's playlist differs
     * from the current field and its isSameAs() accepts the new list, the service's current item is found
     * in the new list, first by item and then by its getUri() URI. The result is -1 when it is not
     * found.
     */
    void syncServicePlaylist(Playlist currentPlaylist) {
    	// With no service or no new list nothing happens.
    	if (audioService != null && currentPlaylist != null) {
    		Playlist servicePlaylist = audioService.getPlaylist();
        	// A service without a playlist gets the new list directly, with no index or state
        	// copied.
        	if (servicePlaylist != null) {
        		Playlist.m();
        		if (!servicePlaylist.a((Object) playlist)) {
        			if (servicePlaylist.isSameAs(currentPlaylist)) {
        				// The service's own current index is kept while it still points at the
        				// item the service reports as current; otherwise the item is searched for
        				// in the new list.
        				int newIndex = servicePlaylist.getCurrentIndex();
        				if (newIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
        					AudioItem currentItem = audioService.getCurrentItem();
        					if (currentItem != null) {
	        					newIndex = currentPlaylist.indexOf(currentItem);
	        					if (newIndex == -1) {
	        						newIndex = currentPlaylist.indexOf(currentItem.getUri());
	        					}
        					}
        					else {
        						newIndex = -1;
        					}
        				}
        				// The index is applied only when currentPlaylist.isValidIndex accepts it, so -1
        				// leaves the selection alone.
        				if (currentPlaylist.isValidIndex(newIndex)) {
        					currentPlaylist.setCurrentIndex(newIndex);
        				}
        			}
        			else {
        				// The service keeps its own playlist when isSameAs() rejects the new list.
        				return;
        			}
        		}
    			// getPlayerState() from the service is copied into the new list before the new list is handed
    			// over.
    			currentPlaylist.setPlayerState(audioService.getPlayerState());
        	}
    		// The path that matched an index and the path where the service had no playlist both
    		// end here by handing the new list to the service.
    		audioService.setPlaylist(currentPlaylist);
    		audioService.updatePlaylist();
    	}
    }

	/**
	 * Maps a RingtoneManager type to its label for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Builds a playlist from the asset folder only, without the track resource arrays onCreate
	 * uses, and stores it with the manager. The resource ids travel in the intent instead, with
	 * SAVE_AFTER_EXPANDING true. The result returns to the playlist receiver as PLAYLIST_EXPANDED
	 * or ERROR, and the receiver hides the progress shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast3903_PlaylistManager.class);
		ShuffleMode sm = this.getPlayOrder();
		Playlist playlist = (new PlaylistExpander(this))
			.setAssetFolder("Podcast3903/podcast_playlist_245542_236075_3903")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(sm)
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3903_Episode")
			.build();
		if (playlist != null) {
			Podcast3903_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3903_track_files);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3903_track_titles);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3903_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3903_track_types);
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3903_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		}
		else {
			// When the builder returns null, a toast reports the failure and the current playlist
			// is bound again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.bindListView(getListView());
		}
	}

	/**
	 * Takes the shuffle mode from the playlist, then from the service, and defaults to SEQUENTIAL
	 * when neither exists.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode sm = null;
		if (sm == null) {
			if (playlist != null) {
				sm = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				sm = audioService.getShuffleMode();
			}
			else {
				sm = ShuffleMode.SEQUENTIAL;
			}
		}
		return sm;
	}

	/**
	 * Asks the manager to load Podcast3903_playlist.json with the given max age. The playlist
	 * receiver installs it on PLAYLIST_LOADED and expands instead on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.action.LOAD", null, this, Podcast3903_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3903_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		this.startService(intent);
	}

	void bindListView(final ListView listView) {
		if (listView != null) {
			// The first call creates the adapter with the playlist and whatever cache service is
			// bound, possibly null. Later calls swap the playlist and attach the cache only when
			// it is bound.
			if (getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3903));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}
			// Restores the first visible row and its top offset saved by saveListPosition,
			// defaulting to row 0 at offset 0.
			SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
			if (sp != null) {
				int position = sp.getInt("listIndex", 0);
				int offset = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, offset);
			}
			// A pending resume is handled at most once. Track 0 starts when isStopped() is true, or when
			// isPaused() is true and the service is not on this playlist.
			if (pendingResume && playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaying)) {
					playTrack(0);
				}
				pendingResume = false;
			}
		}
	}
	
	/**
	 * The playlist is handed over through the manager's static slot before the SAVE intent, which
	 * carries only the filename.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3903.PlaylistManager.action.SAVE", null, this, Podcast3903_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3903_playlist.json");
		Podcast3903_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The top offset of the first child is 0 when the list shows no rows. Values go to the
	 * activity's own preferences, which bindListView reads back.
	 */
	private void saveListPosition() {
		int mFirstVisiblePosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int mFirstVisibleTop = v == null ? 0 : v.getTop();
		SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putInt("listIndex", mFirstVisiblePosition);
				spe.putInt("listTop", mFirstVisibleTop);
				if (playlist != null) {
					// The player state is stored by enum name and the current track as the raw getCurrentIndex()
					// value, which can be -1.
					spe.putString("playerState", playlist.getPlayerState().name());
					spe.putInt("currentTrack", playlist.getCurrentIndex());
				}
				spe.commit();
			}
		}
	}

	/**
	 * serviceStarting is set before bindService, so calls from onStart and the cache receiver
	 * during binding do not bind twice.
	 */
	final void startAudioService() {
		if (!audioBound && !serviceStarting) {
			serviceStarting = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Finds the time view on first use and skips the update when the layout has none.
	 */
	void setCurrentTimeText(String stringForTime) {
		if (this.currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(stringForTime);
		}
	}

	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	final void onCacheServiceDisconnected() {
		audioCache = null;
	}

	final void clearPendingResume() {
		pendingResume = false;
	}

	final void resumeOrPlay() {
		playTrack(0);
	}

	final void updateContextMenuItem() {
		trackInfoItem = null;
	}

	final void prepareTrackInfo() {
		trackInfoScrollY = 0;
	}

	final void clearLoadTask() {
		currentLoadTask = null;
	}

	/**
	 * A new task is created per call and replaces the stored reference, so onStop cancels only the
	 * latest one.
	 */
	void startTrackInfoTask() {
		trackInfoTask = new CacheRefreshTask11(this);
		if (trackInfoTask != null) {
			trackInfoTask.execute();
		}
	}

	/**
	 * True when the service is on a playlist that this playlist's isSameAs() accepts; the audio
	 * receiver ignores broadcasts otherwise.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Shows a spinner in the refresh item. Before that item exists it only sets progressVisible,
	 * which onCreateOptionsMenu acts on.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else {
			this.progressVisible = true;
		}
	}

	/**
	 * Also clears a pending progressVisible so a later menu build does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}
}
