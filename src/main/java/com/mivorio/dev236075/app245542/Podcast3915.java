/*
 * Shows a podcast feed's episodes as a list and controls their playback, downloads and sharing.
 * The playlist is built directly from string-array resources, unless Playlist.hasResourceTracks
 * reports tracks that need expansion; then Podcast3915_PlaylistManager is asked to load or expand
 * it, and the result arrives through a broadcast receiver. Playback goes to AudioService and
 * downloads to AudioCacheService. Both services are bound in onStart and unbound in onStop,
 * together with four receivers that write back into package-private fields such as playlist,
 * audioService and seekBar. Context-menu entries carry an action group id and the row position,
 * which onContextItemSelected turns back into an action and a playlist index. Playlists handed to
 * other components always go through the manager's static setPlaylist before the intent is sent.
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
import android.content.res.AssetFileDescriptor;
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

public class Podcast3915 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Never changed in this class; it gates the download entries of the context menu.
	 */
	private static boolean downloadEnabled = true;
	
	private static ThemeHelper styleHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate looks the theme up once and keeps it for the action bar
	 * and share text.
	 */
	int themeId = -1;

	/**
	 * Shared with the receivers, which replace it when a load or expansion completes; it stays
	 * null until a playlist exists.
	 */
	Playlist playlist;

	Runnable updateRunnable = new PodcastProgressUpdater5(this);

	private PlayMode streamMode = PlayMode.STREAM;

	private final static int DIALOG_ABOUT = 0;
	
	private final static int DIALOG_TRACK_INFO = 2;
	
	private final static int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Inflated when the track-info dialog is first created; onPrepareDialog fills it on every
	 * showing.
	 */
	private View trackInfoView;

	boolean showingTrackInfo;

	private Toast toast = null;

	private boolean retainingInstance;

	private final Handler handler = new Handler();
	
	/**
	 * Item whose info is being fetched. A non-null value is saved as "GettingTrackInfo" so a
	 * recreated activity can resume the fetch dialog.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * Track-info values are written to the instance state bundle so the dialog can be refilled
	 * after recreation without fetching again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	TrackInfoTask trackInfoTask;

	/**
	 * The bound/binding flag pairs stop a second bindService while one is pending; onStop clears
	 * both after unbinding.
	 */
	boolean cacheServiceBound;

	private boolean cacheServiceBinding;
	
	boolean serviceBound = false;
	
	private boolean serviceBinding = false;

	/**
	 * Added to list positions to get playlist indices. Nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int indexOffset;
	
	/**
	 * Null until the options menu keeps the refresh item; showRefreshProgress defers through
	 * progressWhenReady until then.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Set when the spinner was requested before the menu existed; onCreateOptionsMenu applies it,
	 * and it is saved across recreation.
	 */
	private boolean progressWhenReady;
	
	/**
	 * Whether the refresh action stays in the menu; it is true only for expandable playlists.
	 */
	private boolean refreshActionNeeded;
	
	private boolean playlistExpandable;

	private ImageView backgroundImage;

	/**
	 * List scroll state taken from the restored bundle and applied once in onResume.
	 */
	private Parcelable listState;

	private int lastRotation = -1;

	AudioCache playbackSource;

	AudioService audioService;
	
	/**
	 * The same connection instance must be passed to unbindService in onStop, or the binding
	 * cannot be released.
	 */
	private ServiceConnection audioServiceConnection = new PodcastPlaybackConnection(this);

	AudioCacheService audioCacheService;
	
	private ServiceConnection cacheServiceConnection = new PodcastCacheConnection6(this);

	PodcastCacheTask cacheLoadTask;

	private Podcast3915$SetRingtoneReceiver ringtoneReceiver;
	
	private Podcast3915$PlaylistManagerReceiver playlistReceiver;
	
	private ProgressTicker2 cacheQueue = new ProgressTicker2(new PodcastBlinkTask4(this));
	
	private boolean ringtoneMenuEnabled = false;
	
	private boolean notificationMenuEnabled = false;
	
	private boolean alarmMenuEnabled = false;
	
	/**
	 * Gates both the share and the track-info context-menu entries.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * While false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean shareMenuEnabled = false;

	TextView currentTimeView;

	SeekBar seekBar;

	private TextView trackTitleView;

	private String statusText;

	private Podcast3915$AudioServiceReceiver audioServiceReceiver;

	private Podcast3915$AudioCacheServiceReceiver cacheReceiver;

	boolean pendingReload = false;

	/**
	 * One-shot request consumed by updateListAdapter, which clears it after checking whether
	 * playback must restart.
	 */
	boolean needsPlaylistSync;
	
	/**
	 * Builds the share text for one item: title, then "(artist, album, date)" using whichever
	 * parts are present, then the URI. For example, a title "Ep 1" with artist "A" and a year
	 * gives "Ep 1 (A, <abbreviated date>) <uri>". With an empty title only the URI is used, and a
	 * null item gives an empty value; in every case the result goes through the listening_to
	 * format.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		String artist = null;
		String album = null;
		String year = null;
		
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				artist = item.getArtist();
				album = item.getAlbum();
				year = item.getYear();
				
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				
				if (haveArtist || haveAlbum || haveYear) {
					nowPlaying += " (";
					
					if (haveArtist) {
						nowPlaying += artist;
						
						if (haveAlbum) {
							nowPlaying += ", ";
							nowPlaying += album;
						}
						
						if (haveYear) {
							nowPlaying += ", ";
							// The year string is parsed by DateParser and shown as an abbreviated
							// date, not as the raw year text.
							nowPlaying += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (haveAlbum) {
						nowPlaying += album;
						
						if (haveYear) {
							nowPlaying += ", ";
							nowPlaying += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
									DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (haveYear) {
						nowPlaying += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					
					nowPlaying += ")";
				}
				
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				
				nowPlaying += item.getUri();
			} else {
				// With no title, the URI alone is the text; a null or empty URI becomes "" so the
				// format below never receives null.
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Sets a playlist item as ringtone, notification or alarm sound after checks made in a fixed
	 * order: external storage mounted, playlist present, index valid, item not a live stream, and
	 * phone capability for ringtones. Each failure shows its own toast. On success the work is
	 * handed to SetRingtoneService, whose outcome comes back through SetRingtoneReceiver.
	 */
	private void setAsSound(int index, int type) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				
				if (item != null) {
					if (!item.getStreamInfo().isLive()) {
						TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone. Only a device that reports
						// PHONE_TYPE_NONE is refused, and only for the ringtone type.
						boolean telephonyActive = !(telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						
						if (telephonyActive || type != RingtoneManager.TYPE_RINGTONE) {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
							
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the allowed age in
	 * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist
	 * receiver.
	 */
	private void loadPlaylist(long maxAgeInMillisecs) {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.action.LOAD", 
				null, this, Podcast3915_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3915_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
		startService(intent);
	}

	/**
	 * Creates the list adapter the first time, and on later calls rebinds the existing one to the
	 * current playlist and cache service. It then restores the scroll position saved by
	 * saveListPosition and handles a pending playlist sync. A null ListView makes the whole call a
	 * no-op.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, 
						playlist, 
						audioCacheService, 
						R.layout.podcast_list_row_podcast3915);
				setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						// Only a bound cache service is handed over, so a later call made before
						// binding does not wipe a cache service the adapter already has.
						listAdapter.setCacheService(audioCacheService);
					}
				}
			}
			
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				// Both values default to 0, so a first run starts at the top of the list.
				int listIndex = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(listIndex, top);
			}
			
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				// Playback restarts from track 0 when the service is still preparing, or is paused
				// on a different playlist. The flag is cleared whether or not playTrack ran.
				if (audioService.isPreparing() || (audioService.isPaused() && !isPlaylistPlaying)) {
					playTrack(0);
				}
				
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist and persists it under REPEAT_MODE.
	 * The repeat button in onClick reads that preference, not the playlist, to pick the next mode.
	 * One toast is reused, so quick taps replace its text instead of stacking toasts.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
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
	 * Applies shuffle to the service and playlist without persisting it; getShuffleMode reads it
	 * back from the playlist, or from the service when no playlist exists.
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

	void setTrackTitle(String title) {
		// Stored so onSaveInstanceState keeps it and onCreate can show it again after recreation.
		statusText = title;
		
		// The view lookup is cached; playTrack and onStop clear the cache so the next call finds
		// the view again.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	boolean isCached(String uri) {
		// A URI counts as cached only when the file at the cache service's path for it exists. The
		// answer is false whenever the service is unbound or the URI is empty.
		return audioCacheService != null && uri != null && uri.length() > 0 
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts playback of one playlist index. It sets the playlist cursor, pushes the playlist to
	 * the service with play-on-load, and sends the service's play action with the index. Any saved
	 * resume position is added as SEEK_TO. Nothing is sent unless the adapter has an item at that
	 * position and the audio service is bound; after sending, it binds the service if it is not
	 * already bound.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem)adapter.getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setPlayOnLoad(true);
	
			Intent startIntent = new Intent(audioService.getPlayAction(), 
					null, 
					this,
					audioService.getClass());
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
			
			// See if we have a saved position for this track
			if (audioCacheService != null) {
				int savedLocation = audioCacheService.getInt(item.getUri());
				// Zero is passed on too, so a position reset to 0 by the rewind entry makes
				// playback start explicitly from the beginning; negative means no position stored.
				if (savedLocation >= 0) {
					startIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", savedLocation);
				}
			}
			
			startService(startIntent);
			
			// Dropped so the next setTrackTitle looks the view up again.
			trackTitleView = null;
			
			if (!serviceBound) {
				serviceBinding = true;
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands a playlist to the audio service while keeping the service's notion of the current
	 * track. Suppose the service holds a different playlist object that matches: if its current
	 * index no longer points at the item the service is playing, that item is found in the new
	 * playlist, first as an item and then by URI. For example, the service plays Y while its index
	 * 2 points at X; Y sits at index 5 in the new playlist, so the new playlist's current index
	 * becomes 5. A non-matching service playlist makes the method return without pushing anything.
	 */
	void syncServicePlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist tempPlaylist = audioService.getPlaylist();
			
			if (tempPlaylist != null) {
				Playlist.prepare();
				
				// The identity check compares against the activity's field, while the match check
				// uses the argument; callers pass the field, so the two refer to the same
				// playlist.
				if (!tempPlaylist.isSameAs(this.playlist)) {
					if (!tempPlaylist.matches(playlist)) {
						return;
					}
					
					int tempIndex = tempPlaylist.getCurrentIndex();
					if (tempIndex == -1 || !AudioItem.isSameTrack(tempPlaylist.getItem(tempIndex), audioService.getCurrentItem())) {
						AudioItem tempItem = audioService.getCurrentItem();
						if (tempItem != null) {
							tempIndex = playlist.indexOf(tempItem);
							// Falls back to a URI lookup when the item itself is not found in the
							// new playlist.
							if (tempIndex == -1) {
								tempIndex = playlist.indexOf(tempItem.getUri());
							}
						} else {
							tempIndex = -1;
						}
					}
					
					// An index that is still -1 or out of range leaves the playlist's current
					// index unchanged.
					if (playlist.isValidIndex(tempIndex)) {
						playlist.setCurrentIndex(tempIndex);
					}
				}
				
				// Copies the service's playing index even when the service already holds this same
				// playlist object.
				playlist.setPosition(audioService.getPlayingIndex());
			}
			
			// Also reached when the service has no playlist at all, so a new service always
			// receives ours.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other type throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String name = "";
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return name;
	}

	/**
	 * Rebuilds the playlist from the track resources through the playlist manager. It builds the
	 * playlist settings with PlaylistExpander, places them in the manager's static slot, and sends
	 * EXPAND with the resource array ids, asking the manager to save afterwards. The spinner stays
	 * visible until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If no
	 * playlist could be built, a toast is shown and the list is refreshed with the current
	 * playlist instead.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Podcast3915_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist2 = expander
				.setPlaylistName("Podcast3915/podcast_playlist_245542_236075_3915")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setItemClassName("com.mivorio.dev236075.app245542.Podcast3915_Episode")
				.build();
		
		if (playlist2 != null) {
			// The built playlist must be in the static slot before the intent is sent; the intent
			// carries only resource ids and the file name.
			Podcast3915_PlaylistManager.setPlaylist(playlist2);

			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3915_track_files);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3915_track_titles);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3915_track_descriptions);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3915_track_types);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3915_playlist.json");
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(serviceIntent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * mode starts as null, so the check always passes. The source is chosen in order: the
	 * playlist, then the service, then SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	/**
	 * Saves the first visible row and its pixel offset, which updateListAdapter restores, along
	 * with the playlist's player state and current index. An empty list saves top 0.
	 */
	private void saveListPosition() {
		int top = 0, listPos = getListView().getFirstVisiblePosition();
		View visibleItem = getListView().getChildAt(0);
		if (visibleItem != null) {
			top = visibleItem.getTop();
		}
		
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
			if (stateEditor != null) {
				stateEditor.putInt("listIndex", listPos);
				stateEditor.putInt("listTop", top);
				
				if (playlist != null) {
					stateEditor.putString("playerState", playlist.getPlayerState().name());
					stateEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				stateEditor.commit();
			}
		}
	}

	/**
	 * True only while the service is bound and its playlist matches ours. AudioServiceReceiver
	 * uses it to filter broadcasts, and prev/next use it to choose between the service and the
	 * local cursor.
	 */
	final boolean isPlaylistPlaying() {
		boolean isPlaylistPlaying = false;
		
		if (audioService != null) {
			isPlaylistPlaying = playlist != null && playlist.matches(audioService.getPlaylist());
		}
		
		return isPlaylistPlaying;
	}

	/**
	 * Builds the share text from, in order: the service's active track name and URI, then the
	 * playlist's current item, then the theme subtitle as a last resort.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		
		if (audioService != null && audioService.isActive()) {
			String trackName = audioService.getTrackName();
			if (trackName != null && trackName.length() > 0) {
				// The placeholder shown when nothing is loaded counts as no track name, so it is
				// never shared.
				if (!trackName.equals(getString(R.string.no_track))) {
					shareText = getString(R.string.listening_to, trackName);
				}
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				
				shareText += item.getUri();
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			
			if (index != -1) {
				AudioItem item = playlist.getCurrentItem();
				shareText = buildNowPlayingText(item);
			}
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, UiHelper.getSubtitle(this, themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Before the menu exists, the request is only remembered; onCreateOptionsMenu calls this again
	 * once it has found the refresh item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		// Also clears the deferred request, so a menu built later does not show a spinner for
		// finished work.
		progressWhenReady = false;
	}

	/**
	 * A new PodcastCacheTask is created on every call; onStop cancels only the one started last.
	 */
	void startCacheLoadTask() {
		cacheLoadTask = new PodcastCacheTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	/**
	 * Asks the playlist manager to write the current playlist to the JSON file; the playlist goes
	 * through the static slot, which is filled before the intent is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.action.SAVE", 
				null, this, Podcast3915_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3915_playlist.json");
		
		Podcast3915_PlaylistManager.setPlaylist(playlist);
		
		startService(intent);
	}

	/**
	 * Binds the audio service with a START intent and player type 2. The flags make repeated calls
	 * from onStart and from the cache receiver bind only once.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			
			Intent startIntent = new Intent(
					"com.mivorio.dev236075.app245542.audio.action.START", 
					null, 
					this, 
					AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons. Play pushes the playlist and plays its current index. Prev and
	 * next go to the service when it is playing our playlist; otherwise they only move the local
	 * cursor and redraw, without starting playback. Shuffle toggles, and repeat cycles OFF to
	 * ONE_TRACK to ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View target) {
		if (target != null) {
			int id = target.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, 
							this,
							audioService.getClass());
					// With no playlist, index 0 is sent.
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(), 
							null, 
							this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(), 
							null, 
							this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(
							audioService.getPrevAction(), 
							null, 
							this, 
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(
							audioService.getNextAction(), 
							null, 
							this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
				// valueOf throws if the stored name is not a RepeatMode constant; a missing
				// preference counts as OFF.
				RepeatMode repeatMode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		int index = item.getItemId();
		
		if (index != -1) {
			boolean trackIsLocal = false;
			index += indexOffset;
			
			switch (item.getGroupId()) {
			// Groups 1 to 3 act only when their menu flag is on.
			case 1:
				if (ringtoneMenuEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				
				break;
			case 2:
				if (notificationMenuEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				
				break;
			case 3:
				if (alarmMenuEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				
				break;
			// Shares a single row, with the same text fallback that buildShareIntent uses.
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null; 
					
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						
						if (track != null) {
							String shareText = buildNowPlayingText(track);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, UiHelper.getSubtitle(this, themeId));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				
				break;
			case 6:
				// Track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getStreamInfo().isLive();
						// Only records the item and opens the progress dialog; onPrepareDialog
						// starts the matching fetch task.
						trackInfoItem = item2;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				
				break;
			case 11:
				if (playlist != null) {
					AudioItem item4 = playlist.getItem(index);
					
					// Download file and play it when done
					if (item4 != null && item4.isDownloadable() && !item4.getStreamInfo().isLive()) {
						if (audioCacheService != null) {
							// The last argument matches the AUTOPLAY extra of the unbound path:
							// true here, false in the plain download below. The cache receiver
							// later starts playback when the completion broadcast carries
							// autoplay.
							audioCacheService.download(item4.getUri(), false, true);
						} else {
							// With no bound cache service, the request goes as an intent, which
							// also starts the service.
							Intent downloadIntent = new Intent(
									"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item4.getUri());
							downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				
				break;
			case 12:
				if (playlist != null) {
					AudioItem item5 = playlist.getItem(index);
					
					// Download file
					if (item5 != null && item5.isDownloadable() && !item5.getStreamInfo().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(item5.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item5.getUri());
							downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				
				break;
			case 13:
				// Cancelling has no intent fallback; it needs a bound cache service.
				if (playlist != null && audioCacheService != null) {
					AudioItem item6 = playlist.getItem(index);
					if (item6 != null) {
						// Cancel download
						audioCacheService.cancelDownload(item6.getUri());
					}
				}
				
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause, stop and rewind act only when the row is the current track of a service
				// playing our playlist.
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							trackIsLocal = true;
						}
					}
					
					if (trackIsLocal) {
						audioService.updatePlaylist();
						audioService.setPlayOnLoad(true);
						
						Intent intent = new Intent(audioService.getPauseAction(), 
								null, 
								this,
								audioService.getClass());
						startService(intent);
					}
				}
				
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							trackIsLocal = true;
						}
					}
					
					if (trackIsLocal) {
						audioService.updatePlaylist();
						audioService.setPlayOnLoad(true);
						
						Intent intent = new Intent(audioService.getStopAction(), 
								null, 
								this,
								audioService.getClass());
						startService(intent);
					}
				}
				
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean handledIt = false;
					
					if (playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							trackIsLocal = true;
						}
					}
					
					// The current track is also seeked to 0 in the service. Otherwise only the
					// stored position, kept under the item's name, is reset to 0.
					if (trackIsLocal) {
						audioService.updatePlaylist();
						audioService.setPlayOnLoad(true);
						
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemName(index), 0);
						}
						
						handledIt = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemName(index), 0);
						
						handledIt = true;
					}
					
					// The list is redrawn so rows showing a saved position pick up the reset.
					if (handledIt) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				break;
			case 19:
				// Delete cached file
				if (playlist != null) {
					AudioItem item7 = playlist.getItem(index);
					if (item7 != null) {
						if (audioCacheService != null) {
							// The DELETED broadcast that follows makes the cache receiver show a
							// toast when the file belongs to this playlist.
							audioCacheService.deleteItem(item7.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.mivorio.dev236075.app245542.AudioCache.action.DELETE", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", item7.getUri());
							startService(deleteIntent);
						}
					}
				}
				
				break;
			default:
				return super.onContextItemSelected(item);
			}
			
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Sets up the layout, theme and context menu, restores track-info and spinner state from the
	 * bundle, and then chooses how to get the playlist. If the manager is already loading, it only
	 * restores the flags and the spinner. Otherwise an expandable playlist is requested from the
	 * manager, and a plain one is built synchronously and shown at once.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		
		final ActionBar actionBar;
		
		setContentView(R.layout.audio_list);
		
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.styleActionBar(actionBar, false, styleHelper.getStyle(this, "button_grid"));
			
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frostedBackground = findViewById(R.id.background_frosting);
		if (frostedBackground != null) {
			frostedBackground.setBackgroundColor(0x7f333333);
		}
		
		boolean showingGetTrackInfo = false;

		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			
			trackInfoItem = (AudioItem)state.getParcelable("GettingTrackInfo");
			// The fetch dialog is treated as open when an item was being fetched or the info
			// dialog was showing.
			showingGetTrackInfo = trackInfoItem != null || showingTrackInfo;
			
			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
			
			statusText = state.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressWhenReady = state.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}
		
		needsPlaylistSync = false;
		
		// Skipped while the manager is still loading, so a recreated activity does not start a
		// second load; the receiver delivers the pending result.
		if (!Podcast3915_PlaylistManager.isLoading(this)) {
			// An expandable playlist is loaded through the playlist manager;
			// otherwise it is built directly from the track resources.
			playlistExpandable = Playlist.hasResourceTracks(this, 
					R.array.Podcast3915_track_types, R.array.Podcast3915_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				
				boolean reusePlaylist = true;
				
				if (!showingTrackInfo && !showingGetTrackInfo) {
					reusePlaylist = false;
				}
				
				// 0 ms is passed while a track-info dialog is being restored; otherwise one day,
				// 60*60*24*1000 = 86,400,000 ms, is passed.
				loadPlaylist(reusePlaylist ? 0L : (60L * 60L * 24L * 1000L));
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setPlaylistName("Podcast3915/podcast_playlist_245542_236075_3915")
						.setTrackResources(this, 
								R.array.Podcast3915_track_files, 
								R.array.Podcast3915_track_titles, 
								R.array.Podcast3915_track_descriptions, 
								R.array.Podcast3915_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setItemClassName("com.mivorio.dev236075.app245542.Podcast3915_Episode")
						.build();
				
				updateListAdapter(listView);
			}
		} else {
			// Only a fresh start recomputes the flags; after recreation they come from the bundle.
			if (state == null) {
				playlistExpandable = Playlist.hasResourceTracks(this, 
						R.array.Podcast3915_track_types, R.array.Podcast3915_track_files);
				
				refreshActionNeeded = playlistExpandable;
			}

			if (Podcast3915_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBannerAd(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ThemeApplier.apply(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {	
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View target, ContextMenu.ContextMenuInfo menuInfo) {
		boolean trackIsLocal = false;
		
		super.onCreateContextMenu(menu, target, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int index = adapterMenuInfo.position + indexOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			boolean trackDownloadable = false;
			
			if (audioCacheService != null) {
				// Downloadable here means the item allows downloading, is not local, and is not
				// yet ready in the cache.
				if (item != null && item.isDownloadable() && !item.isLocal() && !audioCacheService.isReady(item.getUri())) {
					trackDownloadable = true;
				}
				
				if (trackDownloadable) {
					if (downloadEnabled) {
						if (showDownloadOptions(item, audioCacheService)) {
							// If we are already streaming this file, don't present an option to
							// download and play it.
							if (!(audioCacheService.getState(item.getUri()) == CacheStatus.STREAMING))
								menu.add(11, adapterMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
							menu.add(12, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
						}
					}
					
					if (showCancelDownload(item, audioCacheService)) {
						menu.add(13, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
					}
					
					if (showStreamOption(item, audioCacheService)) {
						menu.add(14, adapterMenuInfo.position, 0, R.string.audio_context_menu_stream);
					}
					
					if (audioService != null) {
						if (playlist.matches(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								trackIsLocal = true;
							}
						}
					}
					
					// trackIsLocal can only be true when audioService was non-null above; these
					// calls depend on that.
					if (trackIsLocal && audioService.isPlaying()) {
						menu.add(16, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
					}
					
					if (trackIsLocal && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					if (audioService != null) {
						if (playlist.matches(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								trackIsLocal = true;
							}
						}
					}
					
					// This branch uses the playlist's player state, not the service's, to pick
					// which entries appear.
					PlayerState state = playlist.getPlayerState();
					
					// Play is offered unless this row is the current track and is already playing.
					if (!trackIsLocal || state != PlayerState.Playing) { 
						menu.add(15, adapterMenuInfo.position, 0, R.string.audio_context_menu_play);
					}

					if (trackIsLocal) {
						if ((state == PlayerState.Playing || state == PlayerState.Preparing)) {
							menu.add(16, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
						}

						if (state != PlayerState.Stopped) {
							menu.add(17, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
						}

						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
					}
					
					// Delete appears only for items the cache reports as ready.
					if (item != null && audioCacheService.isReady(item.getUri())) {
						menu.add(19, adapterMenuInfo.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PodcastDismissListener2(this))
				.setOnCancelListener(new PodcastCancelListener4(this))
				.create();
			break;
			
		case DIALOG_GETTING_TRACK_INFO:
			final ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new PodcastTaskCancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.applyMenuTheme(inflater, menu, true);
		
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			// Cleared so showRefreshProgress does not touch an item removed from the menu.
			refreshMenuItem = null;
			
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		
		return result;
	}
	
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {
		int index = position + indexOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast3915_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);

			Podcast3915_PlaylistManager.setPlaylist(playlist);
			
			AdManager.showInterstitialAd(this, new StartActivityTask(this, intent));
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Handles options-menu items. Anything not handled here goes first to UiHelper.handleMenuItem
	 * and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(), 
						null, 
						this,
						audioService.getClass()));
			}
			
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so updateListAdapter restores it
			// after the new playlist arrives.
			saveListPosition();
			
			expandPlaylist();
			
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			handled = true;
			break;
		case R.id.repeat_mode_off:
			// Without a playlist the repeat items are not handled here and fall through to
			// UiHelper or the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			
			break;
		case R.id.goto_current_track:
			boolean needToast = true;
			
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				
				// The episode screen opens only when the service is playing our playlist and a
				// current index exists; otherwise a toast says there is no current track.
				if (isPlaying && index != -1) {
					Intent intent = new Intent(this, Podcast3915_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					
					Podcast3915_PlaylistManager.setPlaylist(playlist);
					
					startActivity(intent);
					
					needToast = false;
				}
			}
			
			if (needToast) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			
			handled = true;
			break;
		}
		
		if (handled || UiHelper.handleMenuItem(this, item)) {
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();
		
		saveListPosition();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		boolean trackInfoShowing = false;
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				trackInfoShowing = trackInfoView != null;
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			
			if (item != null) {
				if (item.getStreamInfo().isLive()) {
					trackInfoItem = item;
					
					PlaylistMetadataCallback callback = new PlaylistMetadataCallback(this, item);
					
					LiveStreamInfoTask liveTask = new LiveStreamInfoTask(callback);
					trackInfoTask = liveTask;
					liveTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					
					PodcastInfoCallback callback = new PodcastInfoCallback(this, item);
					
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						try {
							String path = item.getUri();
							
							String folder = playlist.getFolder();
							
							if (folder != null && !"".equals(folder)) {
								// A non-empty playlist folder is prefixed to the asset path, so
								// folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3".
								path = folder + "/" + path;
							}
							
							AssetFileDescriptor afd = getAssets().openFd(path);
							
							metadataTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// runnable is posted with the item instead of leaving the dialog
							// waiting.
							e.printStackTrace();
							
							trackInfoTask = null;
							trackInfoItem = null;
							
							if (handler != null) {
								handler.post(new PodcastUpdateRunnable(this, item));
							}
						}
					} else {
						FileLoadTask fileTask = new FileLoadTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item to fetch, only a toast runnable is posted.
				if (handler != null) {
					handler.post(new PodcastTrackInfoToast(this));
				}
			}
		}
		
		// Fills the fields only when the info dialog is marked showing and its view has been
		// inflated.
		if (trackInfoShowing) {
			TextView titleView;
			TextView textView;
			
			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
				titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(trackInfoTitle);
				}
			} else {
				titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(getString(R.string.track_has_no_title));
				}
			}
			
			View heading;
			View line;
			
			heading = trackInfoView.findViewById(R.id.artist_heading);
			line = trackInfoView.findViewById(R.id.artist_line);
			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				
				if (textView != null) {
					textView.setText(trackInfoArtist);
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
			
			heading = trackInfoView.findViewById(R.id.album_heading);
			line = trackInfoView.findViewById(R.id.album_line);
			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				

				if (textView != null) {
					textView.setText(trackInfoAlbum);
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
			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}

				if (textView != null) {
					textView.setText(trackInfoYear);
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
			
			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
			line = trackInfoView.findViewById(R.id.shoutcast_line);
			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}

				if (textView != null) {
					textView.setText(trackInfoShoutcast);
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
			
			heading = trackInfoView.findViewById(R.id.description_heading);
			line = trackInfoView.findViewById(R.id.description_line);
			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (heading != null) {
					heading.setVisibility(View.VISIBLE);
				}
				
				if (line != null) {
					line.setVisibility(View.VISIBLE);
				}
				
				if (textView != null) {
					textView.setText(trackInfoDescription);
					textView.setVisibility(View.VISIBLE);
					
					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// Posted rather than run directly, so it executes after this method has
						// returned and the view holds the new text.
						scrollView.post(new PodcastScrollRunnable4(this, scrollView));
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
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = false;
		
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				
				item.setVisible(isPlaying && index != -1);
			} else {
				item.setVisible(false);
			}
		}
		
		handled = super.onPrepareOptionsMenu(menu);
		
		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists are refreshed on restart: an expanded status triggers a new
		// expansion, and a saved status reloads with a one-day limit.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();

			PlaylistStatus status = Podcast3915_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(60L * 60L * 24L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept in a field and applied in onResume, so the restore happens after the list may have
		// been refilled.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after use, so later resumes do not jump back to an old position.
			listState = null;
		}
		
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause resets this flag.
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState",  listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog scroll offset is saved only while the info dialog is showing and its scroll
		// view exists.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		
		streamMode = PodcastPreferences.getPlayMode(this);

		startAudioService();

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			
			Intent serviceIntent = new Intent(
					"com.mivorio.dev236075.app245542.AudioCache.action.START", 
					null, 
					this, 
					AudioCacheService.class);
			bindService(serviceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			// Matching a filter that has a category requires the broadcast to carry it too, so
			// senders must add CATEGORY_DEFAULT to reach these receivers.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			cacheReceiver = new Podcast3915$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, intentFilter);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Podcast3915$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Podcast3915$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev236075.app245542.Podcast3915.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Podcast3915$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Podcast3915_PlaylistManager.isSaving(this)) {
			savePlaylist();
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
		
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			// The adapter's cache reference is cleared before the cache service is unbound, so
			// rows stop using it.
			adapter.setCache((AudioCache)null);
		}
		
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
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

		seekBar = null;
		
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Cancel is offered only while the item is downloading; the item must be non-null because its
	 * URI is read before the cache check.
	 */
	private static boolean showCancelDownload(AudioItem item, AudioCacheService cache) {
		boolean show = false;
		
		String uri = item.getUri();
		if (cache != null) {
			show = cache.getState(uri) == CacheStatus.DOWNLOADING;
		}
		
		return show;
	}

	/**
	 * Download entries are hidden while the item is queued, downloading, downloaded or playing.
	 */
	private static boolean showDownloadOptions(AudioItem item, AudioCacheService cache) {
		boolean show = false;
		
		String uri = item.getUri();
		if (cache != null) {
			CacheStatus status = cache.getState(uri);
			show = status != CacheStatus.QUEUED 
					&& status != CacheStatus.DOWNLOADING 
					&& status != CacheStatus.DOWNLOADED 
					&& status != CacheStatus.PLAYING;
		}
		
		return show;
	}

	/**
	 * The stream entry is hidden while the item is streaming, downloading, downloaded or playing.
	 */
	private static boolean showStreamOption(AudioItem item, AudioCacheService cache) {
		boolean show = false;
		
		String uri = item.getUri();
		if (cache != null) {
			CacheStatus status = cache.getState(uri);
			show = status != CacheStatus.STREAMING 
					&& status != CacheStatus.DOWNLOADING 
					&& status != CacheStatus.DOWNLOADED 
					&& status != CacheStatus.PLAYING;
		}
		
		return show;
	}

	/**
	 * Static accessors for the helper classes. The setters return the value they stored so they can
	 * be used as expressions.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static boolean isSeekBarEnabled() {
		return false;
	}

	static RepeatMode getRepeatModeValue() {
		return RepeatMode.OFF;
	}

	/**
	 * Brings the rows' cache marks in line with the files and the player once a service is connected.
	 */
	static void updateControls(Podcast3915 podcast) {
		// Only starts a new cache load task; the rows are refreshed when that task completes.
		podcast.startCacheLoadTask();
	}

	static void playFirstTrack(Podcast3915 podcast) {
		podcast.playTrack(0);
	}

	static boolean clearNeedsPlaylistSync(Podcast3915 podcast) {
		podcast.needsPlaylistSync = false;
		return false;
	}

	static AudioCache releaseCacheState(Podcast3915 podcast) {
		podcast.playbackSource = null;
		return null;
	}

	static TrackInfoTask clearTrackInfoTask(Podcast3915 podcast) {
		podcast.trackInfoTask = null;
		return null;
	}

	static int resetTrackInfoScroll(Podcast3915 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearTrackInfoItem(Podcast3915 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}
}
