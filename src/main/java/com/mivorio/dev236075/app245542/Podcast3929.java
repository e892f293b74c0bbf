/*
 * Drives a podcast episode list screen. It shows a playlist, plays, pauses and steps tracks
 * through a bound audio service, manages episode downloads through a bound audio cache service,
 * and shows per-track info dialogs. The playlist is loaded, expanded and saved by a separate
 * playlist manager service, whose results arrive through the broadcast receivers registered in
 * onStart; those receivers write back into package-visible fields such as playlist. onStart binds
 * both services and registers the receivers, and onStop saves, unbinds and unregisters, so the
 * service fields are only dependable between the two. Track-info and refresh state survive
 * configuration changes through the saved-instance bundle, and list position through preferences.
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

public class Podcast3929 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances; onCreate uses it to look up the action bar icon resource by name.
	 */
	private static ThemeHelper resourceResolver = new ThemeHelper();
	
	/**
	 * The playlist shown in the list; the playlist manager receiver replaces it when a load or
	 * expand finishes, and it can be null until then.
	 */
	Playlist playlist;
	
	/**
	 * Overwritten from preferences in every onStart.
	 */
	private PlayMode playbackMode = PlayMode.STREAM;
	
	/**
	 * Dialog IDs for showDialog; onCreateDialog builds each dialog once, and onPrepareDialog fills
	 * the two track-info dialogs every time they are shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Many paths check this for null because a playback request can come before the binding
	 * finishes; onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * audioServiceBound means the binding is live and audioServiceBinding means a bind call is
	 * outstanding; startAudioService checks both so it never binds twice, and onStop resets both
	 * after unbinding.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;

	AudioCacheService audioCacheService;
	AudioCache audioCache;

	/**
	 * The same pair of flags for the cache service: onStart binds only when neither is set, and
	 * onStop clears both after unbinding.
	 */
	boolean audioCacheConnected;
	private boolean audioCacheBinding;

	/**
	 * One toast reused by setRepeatMode and setShuffleMode, so quick repeated toggles replace the
	 * text instead of queueing several toasts.
	 */
	private Toast toast = null;

	/**
	 * Null until the options menu is built or when the menu has no refresh item;
	 * showRefreshProgress uses it to decide between showing the spinner now and deferring it.
	 */
	private MenuItem refreshMenuItem;
	
    /**
     * Static, so it applies to every instance; it gates the download entries of the row context
     * menu.
     */
    private static boolean downloadOptionsEnabled = true;

	/**
	 * Each flag gates one context action in onContextItemSelected: groups 1 to 3 set a ringtone, a
	 * notification sound or an alarm sound, and shareEnabled gates both the share and the
	 * track-info entries.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;

	/**
	 * Decides whether the action bar share item is kept with a share intent or removed.
	 */
	private boolean shareMenuEnabled = false;
	
	/**
	 * needsRefreshAction keeps the refresh item in the options menu; refreshInProgress records a
	 * spinner requested before that item existed and is saved across configuration changes.
	 */
	private boolean needsRefreshAction;
	private boolean refreshInProgress;

	/**
	 * Cleared in onCreate; while true, updateList starts track 0 if the service is idle or paused
	 * on another playlist, then clears it.
	 */
	boolean pendingSync;
	boolean pendingRefresh = false;
	
	/**
	 * -1 means not loaded; onCreate loads the theme from UiHelper only in that case.
	 */
	int themeId = -1;
	
	private final Handler uiHandler = new Handler();

	private int displayRotation = -1;
			
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume and then dropped, so it is
	 * applied once.
	 */
	private Parcelable listState;

	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingInstance;

	// The following are only needed for storing state for configuration changes:
	boolean showingTrackInfo;
	/**
	 * Track being queried for the info dialog; it is saved to the bundle so the query can resume
	 * after recreation, and resetTrackInfo and onDestroy clear it.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Running metadata task for the info dialog; onDestroy cancels it and clearTrackInfoTask drops
	 * it.
	 */
	TrackInfoTask loadTask;
	private View trackInfoView;
	private ImageView artworkView;

	/**
	 * Added to every list position to turn it into a playlist index in click and context-menu
	 * handling.
	 */
	private int listOffset;
	/**
	 * True when the track resources must be expanded by the playlist manager; it decides whether
	 * onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Last text passed to setTrackTitle, saved so the title can be restored after recreation.
	 */
	private String statusText;
	private Podcast3929$AudioServiceReceiver audioServiceReceiver;
	private Podcast3929$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast3929$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast3929$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cache refresh task started by startCacheRefresh or updatePlaybackButtons; onStop cancels
	 * whichever was started last.
	 */
	CacheRefreshTask3 cacheLoadTask;

	/**
	 * The same connection object must be passed to bindService and unbindService, so each one is
	 * created once per activity and kept here.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection3(this);

	private ServiceConnection audioCacheConnection = new CacheServiceConnection6(this);

	/**
	 * Builds the share text for one track. With a title it is the title, then artist, album and a
	 * formatted date in parentheses, comma-joined for whichever are non-empty, then a space and
	 * the URI. Example: title Ep 1, artist Host, no album and no year give Ep 1 (Host) followed by
	 * the URI. With no title only the URI is used. A null item gives an empty description, which
	 * is still passed into the listening_to format string.
	 */
	private String getTrackDescription(AudioItem item) {
		String description = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				description = title;

				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasYear) {
							// The year field is parsed by DateParser and printed as an abbreviated
							// date, not as the raw text.
							description += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						description += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}

					description += ")";
				}
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			} else {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					description = item.getUri();
				}
			} 
		}
		
		return getString(R.string.listening_to, description);
	} // private String getTrackDescription(AudioItem item)

	/**
	 * Hands one track to SetRingtoneService to become a ringtone, notification or alarm sound; the
	 * service does the work. The checks run in order: external storage mounted, playlist present,
	 * index valid, not a live stream, and for a ringtone a phone radio present; each failure shows
	 * its own toast instead. The failure toasts call getSoundTypeName, which throws
	 * IllegalArgumentException for a type that is not one of the three RingtoneManager constants.
	 */
	private void setItemAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (playlist != null) {
				AudioItem selectedItem;
				
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				} else {
					selectedItem = null;					
				}
				
				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// See whether the user has a phone before we try to set a ringtone:
						boolean noPhone = false;
						
						TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
						// A device without telephony cannot take a ringtone, but notification and
						// alarm sounds are still allowed on it.
						if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							noPhone = true;
						}

						if (noPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", selectedItem);
							serviceIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
							startService(serviceIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();			
				}
			} else{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			
			} // if (playlist != null)
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();			
		} // if (external storage is mounted)
	} // private void setItemAsSound(int position, int type)
	
	/**
	 * Asks the playlist manager to load the saved playlist file; the answer comes back as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. maxAge is passed through in milliseconds:
	 * onCreate and onRestart pass one day, and onCreate passes 0 while a track-info dialog is
	 * being restored.
	 */
	private void loadPlaylist(long maxAge) {
		Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.action.LOAD", null, this, Podcast3929_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3929_playlist.json");
		serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(serviceIntent);
	}

	/**
	 * Shows the current playlist in the list. It creates the adapter the first time and afterwards
	 * swaps the adapter's playlist and cache service, then restores the scroll position that
	 * saveListState wrote to preferences. While pendingSync is set, it also starts track 0 when
	 * the service is idle or paused on a different playlist, and clears the flag so this happens
	 * once. A null list makes the call do nothing.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3929));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
					
					if (audioCacheService != null) {
						// A null cache service is not pushed, so an earlier one stays on the
						// adapter until onStop clears it.
						adapter.setAudioCache(audioCacheService);
					}
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);

				// When nothing was saved, the defaults of 0 and 0 scroll to the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (	pendingSync									&& 
					playlist		!= null						&&
					audioService	!= null) {

				boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isPaused() && !currentPlaylist)) {
					playTrack(0);
				}

				pendingSync = false;
			}
		} // if (list != null)
	} // void updateList(ListView list)

	/**
	 * Applies the repeat mode to the service and to the playlist, whichever exist. It stores the
	 * enum name under REPEAT_MODE, which the repeat indicator click reads back to pick the next
	 * mode. A null or empty message skips the toast.
	 */
	private void setRepeatMode(RepeatMode repeat, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				// commit writes synchronously, so the next toggle reads the value just stored.
				editor.commit();
			}			
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			if (toastMessage != null && toastMessage.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(Podcast3929.this, "", Toast.LENGTH_SHORT);
				}

				if (toast != null) {
					toast.setText(toastMessage);
					toast.show();
				}
			}
		} // if (toastMessage != null && toastMessage.length() > 0)
	} // private void setRepeatMode(RepeatMode repeat, String toastMessage)

	/**
	 * Applies the shuffle mode to the service and the playlist without persisting it; getPlayOrder
	 * later reads it back from whichever of them exists.
	 */
	private void setShuffleMode(ShuffleMode shuffle, String toastMessage) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffle);
		}
		
		if (playlist != null) {
			playlist.setShuffleMode(shuffle);
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Podcast3929.this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(toastMessage);
			toast.show();
		}
	}
	
	/**
	 * Stores the text in statusText even when no view is found; the view is looked up lazily
	 * because playTrack and onStop set the reference to null.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * True only when a cache service is bound and the file path it gives for the URI exists on
	 * disk; a null or empty URI gives false without asking the service.
	 */
	boolean isCachedFileAvailable(String uri) {
		return	audioCacheService != null &&
				uri != null &&
				uri.length() > 0 &&
				new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Each call starts a new CacheRefreshTask3 and keeps only the newest in cacheLoadTask.
	 */
	void startCacheRefresh() {
		cacheLoadTask = new CacheRefreshTask3(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	// Hands a newly loaded playlist to the audio service, trying to keep the service's current track.
	// The service's playlist may be an earlier version of the new one, so the current item is matched
	// by the item itself first and by its URI if that fails.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.initialize();
				// If the service holds the very object in the playlist field, index matching is
				// skipped; otherwise a service playlist that is not the same playlist as
				// newPlaylist is left in place by returning before setPlaylist.
				if (!current.isSameInstance(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service playlist's index is kept only if its item there is the one the
					// service is playing; otherwise the playing item is searched in newPlaylist,
					// first by item and then by URI. Example: index -1 while playing an item that
					// sits at position 5 in newPlaylist gives 5, which becomes newPlaylist's
					// current index.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An unmatched item leaves -1, which fails isValidIndex, so newPlaylist keeps
					// its own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The player state is copied whenever the service had a playlist, whichever branch
				// ran above.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	} // void syncServicePlaylist(Playlist newPlaylist)
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager sees the back press before the default handling finishes the activity.
		AdManager.onBackPressed(this);

		super.onBackPressed();
	}
	
	/**
	 * Handles the transport and mode buttons. Play hands the playlist to the service and starts at
	 * the playlist's current index, or 0 with no playlist; pause and stop send service actions.
	 * Previous and next go to the service only while it plays this playlist, and otherwise move
	 * the playlist's own cursor and redraw the list. The repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF, and the shuffle box flips between SEQUENTIAL and SHUFFLE.
	 */
	@Override
	public void onClick(View v) {
		// Handle the click
		if (v != null) {
			int viewId = v.getId();
			
			if (viewId == R.id.play) {
				// Play
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					
					audioService.syncPlaylist();
					
					int startAt = 0;
					
					if (playlist != null) {
						startAt = playlist.getCurrentIndex();
					}
					
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", startAt);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(playIntent);
				} // if (audioService != null)				
			} else if (viewId == R.id.pause) {
				// Pause
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);		
				}
			} else if (viewId == R.id.stop) {
				// Stop
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);		
				}
			} else if (viewId == R.id.prev) {
				// Previous
				if (isCurrentPlaylistPlaying()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);		
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			
					} // if (playlist != null)
				} // if (isCurrentPlaylistPlaying())
			} else if (viewId == R.id.next) {
				// Next
				if (isCurrentPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);		
				} else {
					if (playlist != null) {
						AdvanceMode advanceMode = AdvanceMode.MANUAL;
						playlist.moveToNext(advanceMode);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			
					}
				} // if (isCurrentPlaylistPlaying())
			} else if (viewId == R.id.indicator_repeat_box) {
				SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
				// The stored name is read rather than the playlist's mode, so the cycle continues
				// from what setRepeatMode last saved; a missing key counts as OFF.
				RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				String toastMessage = null;
				
				switch (mode) {
					case OFF:
						mode = 	RepeatMode.ONE_TRACK;
						toastMessage = getString(R.string.repeating_current_song);
						
						break;

					case ONE_TRACK:
						mode = 	RepeatMode.ALL_TRACKS;
						toastMessage = getString(R.string.repeating_all_songs);
						
						break;
					
					case ALL_TRACKS:
						mode = 	RepeatMode.OFF;
						toastMessage = getString(R.string.repeat_is_off);				
						break;

				} // switch (mode)
				
				setRepeatMode(mode, toastMessage);
				
			} else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode mode = getPlayOrder();
				String toastMessage = null;
				
				if (mode == ShuffleMode.SEQUENTIAL) {
					mode = 	ShuffleMode.SHUFFLE;
					toastMessage = getString(R.string.audio_shuffle_is_on);
				} else {
					mode = 	ShuffleMode.SEQUENTIAL;
					toastMessage = getString(R.string.audio_shuffle_is_off);
				}					
				setShuffleMode(mode, toastMessage);
			} // if (viewId == R.id.play) ... else if (viewId == R.id.indicator_shuffle_box) {...}
		} // if (v != null)
	} // public void onClick(View v)

	/**
	 * Starts one track. It sets the playlist's current index, reads the item through the list
	 * adapter and hands the playlist to the service. It then sends a play intent with the track
	 * index and, when the cache has a saved position of 0 or more, a SEEK_TO so playback resumes
	 * there. Nothing is sent while audioService is null. position serves as both a playlist index
	 * and an adapter position, so the two must line up.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if (item != null) {
			if (audioService != null) {

				audioService.setPlaylist(playlist);
				
				audioService.syncPlaylist();

				AudioService as = audioService;
				as.setUserRequested(true);
				
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, as.getClass());
				serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
				
				if (audioCacheService != null) {
					int seekTo = audioCacheService.getSavedPosition(item.getUri());
					// Negative saved positions are not sent; a saved 0 is.
					if (seekTo >= 0) {
						serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);				
					}					
				}
				
				startService(serviceIntent);				
				
				// Set to null so the next setTrackTitle looks the title view up again.
				trackTitleView = null;
				
				// If the service is not bound yet, the same intent is used to bind, and
				// audioServiceBinding is set so startAudioService does not bind a second time.
				if (!audioServiceBound) {
					audioServiceBinding = true;
					bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			} // if (audioService != null)				
		} // if (item != null)
	} // final void playTrack(int position)

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name;
		
		switch(type) {
			case RingtoneManager.TYPE_ALARM:
				name		= getString(R.string.alarm_sound);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				name 	= getString(R.string.notification_sound);
				break;
			
			case RingtoneManager.TYPE_RINGTONE:
				name 		= getString(R.string.ringtone);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + type);				
		}
		
		return name;
	} // private String getSoundTypeName(int type)

	/**
	 * Builds a fresh playlist from the bundled asset folder with manual expansion, the current
	 * shuffle order and repeat off. It publishes that playlist as the manager's current playlist
	 * and asks the manager to expand it from the track resource arrays and save the result to the
	 * playlist file. The spinner stays up until the PLAYLIST_EXPANDED or ERROR broadcast hides it.
	 * If the builder returns null, a toast is shown and the list is redrawn with the current
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3929_PlaylistManager.class);
		
		Playlist tempPlaylist = new PlaylistExpander(this)
				.setAssetFolder("Podcast3929/podcast_playlist_245542_236075_3929")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3929_Episode")
				.build();
		
		if (tempPlaylist != null) {
			// The intent carries only resource IDs and the file name, so the playlist goes through
			// this static slot, which is set before the service is started.
			Podcast3929_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3929_track_files);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3929_track_titles);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3929_track_descriptions);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3929_track_types);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3929_playlist.json");
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(serviceIntent);
			
			showRefreshProgress();
		} else {			
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			updateList(getListView());
		} // if (tempPlaylist != null)
	} // final void expandPlaylist()

	/**
	 * Returns the shuffle mode from the playlist if there is one, else from the audio service,
	 * else SEQUENTIAL.
	 */
	final ShuffleMode getPlayOrder() {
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
	} // final ShuffleMode getPlayOrder()

	/**
	 * Stores the first visible row and its pixel offset, which updateList passes back into
	 * setSelectionFromTop, plus the player state name and current track when a playlist exists.
	 * Example: with row 7 first and scrolled 12 pixels past the top, listIndex is 7 and listTop is
	 * -12.
	 */
	private void saveListState() {
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					PlayerState state = playlist.getPlayerState();
					String stateString = state.name();
					editor.putString("playerState", stateString);

					int track = playlist.getCurrentIndex();
					editor.putInt("currentTrack", track);
				}

				editor.commit();
			}
		}		
	} // private void saveListState()

	/**
	 * True only when the service is connected and holds the same playlist as this screen;
	 * receivers and the previous and next buttons use it to choose between acting on the service
	 * and moving only the local playlist.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return	audioService != null && 
				playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist());
	} // final boolean isCurrentPlaylistPlaying()

	/**
	 * Builds a plain-text send intent describing what is playing. While the service is active, it
	 * uses the now-playing text, unless that is empty or equals the no_track string, followed by
	 * the current item's URI. Otherwise it describes the playlist's current item. If neither gives
	 * any text, it falls back to the theme's share title.
	 */
	private Intent buildShareIntent() {
		String playing = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText(); 
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				playing = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (playing.length() > 0) {
					playing += " ";
				}
				playing += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			playing = getTrackDescription(item);
		}

		if (playing.length() == 0) {
			String theme = UiHelper.getShareTitle(this, themeId);
			playing = getString(R.string.listening_to, theme);
		}
		
		Intent wantsToDo = new Intent(Intent.ACTION_SEND);
		wantsToDo.setType("text/plain");
		wantsToDo.putExtra(Intent.EXTRA_TEXT, playing);
		
		return wantsToDo;
	} // Intent buildShareIntent()

	/**
	 * Shows the indeterminate spinner in the refresh item when the menu exists; otherwise it sets
	 * refreshInProgress so onCreateOptionsMenu shows the spinner once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears both the shown spinner and any deferred request for it.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		refreshInProgress = false;
	}
	
	/**
	 * Publishes the activity's playlist through the manager's static slot and asks the manager to
	 * write it to the playlist file; the PLAYLIST_SAVED broadcast that follows is ignored by the
	 * receiver.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.action.SAVE", null, this, Podcast3929_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3929_playlist.json");
		Podcast3929_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	/**
	 * Binds to the audio service with a START action unless a binding exists or is in progress;
	 * BIND_AUTO_CREATE creates the service if it is not running.
	 */
	final void startAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent audioIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}		
	}
	
	/**
	 * Sets up the layout, theme and action bar, restores track-info and refresh state from the
	 * bundle, then gets a playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		if (themeId == -1) {
			themeId = UiHelper.loadThemeId(this);
		}
		
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			int iconId = resourceResolver.getResourceId(this, "button_grid");
			UiHelper.setupActionBarIcon(actionBar, false, iconId);
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView list = getListView();

		registerForContextMenu(list);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean trackInfoPending = false;
		
		// Restores what onSaveInstanceState wrote; trackInfoPending becomes true if an info query
		// or an info dialog was active, which later makes loadPlaylist get a max age of 0.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			trackInfoPending = trackInfoItem != null || showingTrackInfo;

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
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} // if (savedInstanceState != null)

		// Cleared on every creation, so updateList does not auto-play unless something sets it
		// again.
		pendingSync = false;
		
		// While the manager is already loading, its result arrives by broadcast, so only the flags
		// and the spinner are set up here; otherwise an expandable playlist is loaded through the
		// manager and a fixed one is built directly from the resource arrays.
		if (!Podcast3929_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3929_track_types, R.array.Podcast3929_track_files);

			if (playlistExpandable) {
				needsRefreshAction = true;
				
				// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
				long ageOfEligiblePlaylist = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || trackInfoPending) {
					ageOfEligiblePlaylist = 0;
				}
				loadPlaylist(ageOfEligiblePlaylist);
			} else {
				playlist = new PlaylistExpander(this)
								.setAssetFolder("Podcast3929/podcast_playlist_245542_236075_3929")
								.setTrackResources(this, R.array.Podcast3929_track_files, R.array.Podcast3929_track_titles, R.array.Podcast3929_track_descriptions, R.array.Podcast3929_track_types)
								.setExpandMode(ExpandMode.MANUAL)
								.setShuffleMode(getPlayOrder())
								.setRepeatMode(RepeatMode.OFF)
								.setDetailActivity("com.mivorio.dev236075.app245542.Podcast3929_Episode")
								.build();

				updateList(list);
			}
		} else {
			// With a saved bundle, the flags restored above are kept; only a fresh start
			// recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3929_track_types, R.array.Podcast3929_track_files);
				needsRefreshAction = playlistExpandable;
			}
			
			if (Podcast3929_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeApplier.apply(this);

		WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	} // public void onCreate(Bundle savedInstanceState)

	/**
	 * Builds the long-press menu for one playlist row. The group ID names the action handled in
	 * onContextItemSelected, and the item ID is the list position, which that method converts back
	 * with listOffset. Rows that are downloadable, remote and not yet ready in the cache get
	 * download, cancel, stream and control entries chosen by cache status. Every other row gets
	 * play, pause, stop, rewind and delete entries chosen by player state. While the cache service
	 * is unbound, only share and track info can be added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);       

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				// The negated condition sends null, local, non-downloadable and already-ready
				// items to the playback branch.
				if (!(item != null &&
					  item.isDownloadable() &&
					  !item.isLocalFile() &&
					  !audioCacheService.isReady(item.getUri()))) {
					
					boolean playingCurrent =	audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean currentTrack = 		playingCurrent && playlist.isCurrentIndex(position);
					// This reads the playlist's stored player state, such as the one
					// syncServicePlaylist copies from the service, rather than asking the service.
					PlayerState state = 		playlist.getPlayerState();

					// Play is offered unless this row is the service's current track and is
					// playing.
					if (!currentTrack || state != PlayerState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					
					if (currentTrack) {
						// For the current track, pause needs Playing or Preparing, stop needs any
						// state but Stopped, and rewind needs a service position above 0.
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						
						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						// For any other row, rewind appears only when the cache holds a saved
						// position above 0.
						if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					
					if (item != null && audioCacheService.isReady(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				} else {
					if (downloadOptionsEnabled) {
						String uri = item.getUri();
						CacheStatus downloadStatus;
						// The assignment inside the condition reads the status once for all
						// comparisons; download is offered only when the track is not queued,
						// downloading, downloaded or playing, and download-and-play is also hidden
						// while it streams.
						boolean downloadable =	audioCacheService != null &&
												((downloadStatus = audioCacheService.getStatus(uri)) != CacheStatus.QUEUED	&&
												 downloadStatus != CacheStatus.DOWNLOADING		&&
												 downloadStatus != CacheStatus.DOWNLOADED		&&
												 downloadStatus != CacheStatus.PLAYING);				

						if (downloadable) {
							if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);			
							}
						
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					String uri = item.getUri();
					boolean cancelable = audioCacheService != null && audioCacheService.getStatus(uri) == CacheStatus.DOWNLOADING;

					if (cancelable) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);			
					}

					String uri2 = item.getUri();
					CacheStatus streamStatus;
					// Stream is offered only when the track is not already streaming, downloading,
					// downloaded or playing.
					boolean playable =			audioCacheService != null &&
												((streamStatus = audioCacheService.getStatus(uri2)) != CacheStatus.STREAMING && 
												 streamStatus != CacheStatus.DOWNLOADING && 
												 streamStatus != CacheStatus.DOWNLOADED && 
												 streamStatus != CacheStatus.PLAYING);				

					if (playable) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
				
					// This branch asks the service directly whether it is playing or paused,
					// unlike the branch above, which reads the playlist's stored state.
					boolean playingCurrent2 =	audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean currentTrack2 = 	playingCurrent2 && playlist.isCurrentIndex(position);

					if (currentTrack2 && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
						
					if (currentTrack2 && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getSavedPosition(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				}
			} // if (audioCacheService != null)

			// Share and track info are added under one flag.
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
		} // if (playlist != null && playlist.isValidIndex(position))
	} // onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)

	/**
	 * Each id's dialog is created once; onPrepareDialog fills it on every show. The track info
	 * dialog keeps its inflated view in trackInfoView, so onPrepareDialog and onSaveInstanceState
	 * can reach its fields and its scroll view.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {
	        case DIALOG_ABOUT:
	        	dialog = AboutDialogFactory.createAboutDialog(this);
	            break;

			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);

				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                .setOnCancelListener(new CancelDismissListener(this))
                .create();
			    break;
			    
			case DIALOG_GETTING_TRACK_INFO:
				// The progress dialog spins without a percentage while the metadata task started
				// in onPrepareDialog runs.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener3(this));
			    break;

			default:
				dialog = super.onCreateDialog(id);
				break;
				
		}
		
		return dialog;
	}

	/**
	 * Inflates the options menu, then removes the share and refresh items when they are not
	 * enabled. When the refresh item stays, it is kept in refreshMenuItem, and a spinner deferred
	 * by showRefreshProgress is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		int menuId = R.menu.podcast_list_options_menu;
		inflater.inflate(menuId, menu);

		if (shareMenuEnabled) {
			int shareId = R.id.share;
			MenuItem wantsToDo = menu.findItem(shareId);

			if (wantsToDo != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)wantsToDo.getActionProvider();
	
				if (shareProvider != null) {
					// Set the share history file name
			        shareProvider.setShareHistoryFileName("share_history.xml");
			        
			        // The share intent is built once, at menu creation, so it describes what was
			        // playing at that moment.
			        shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

        // Add the theme submenu:
		UiHelper.addThemeMenu(inflater, menu, true);

		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			int refreshId = R.id.refresh;
			menu.removeItem(refreshId);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the running track-info task and drops the references to the service, the queried
	 * item and the artwork drawables; unbinding and receiver removal are handled in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService as = audioService;
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	} // protected void onDestroy()

	/**
	 * Opens the episode screen for the tapped track after the interstitial ad step. The playlist
	 * goes through the manager's static slot and only the index travels in the intent. CLEAR_TOP
	 * closes activities above an existing episode screen in the task instead of stacking a new
	 * one.
	 */
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {

		int trackIndex = position + listOffset;
		
		if (trackIndex >= 0) {
			Intent detailIntent = new Intent(this, Podcast3929_Episode.class);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("TRACK_INDEX", trackIndex);

			Podcast3929_PlaylistManager.setCurrentPlaylist(playlist);
			
			AdManager.showInterstitialAd(this, new StartActivityTask(this, detailIntent));
		}

		super.onListItemClick(list, v, position, id);
	} // protected void onListItemClick(ListView list, View v, int position, long id)

	/**
	 * Runs the action chosen in onCreateContextMenu: the group ID names the action, and the item
	 * ID holds the list position, which gets listOffset added to become a playlist index. Download
	 * actions go straight to the cache service when it is bound, and otherwise start it with an
	 * intent carrying the URI and an autoplay flag. Pause, stop and rewind act on the service only
	 * if the row is its current track. Unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = true;
		
		int position;
		int itemId = item.getItemId();
		if (itemId != AdapterView.INVALID_POSITION) {
			position = itemId;
			
			AudioItem audioItem;

			position += listOffset;
			
	        switch (item.getGroupId()) {
		    	case 1:
		    		if (ringtoneEnabled) {
			         	setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
		    		}

		        	break;

		    	case 2:
		    		if (notificationEnabled) {
			         	setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
		    		}

		        	break;

		    	case 3:
		    		if (alarmEnabled) {
			         	setItemAsSound(position, RingtoneManager.TYPE_ALARM);
		    		}

		        	break;

		    	case 4:
		    		if (shareEnabled) {
	    				Intent wantsToDo = null;

	    				if (playlist != null) {

	    					audioItem = playlist.getItem(position);
	    					if (audioItem != null) {
	    						String playing = getTrackDescription(audioItem);
	    						if (playing.length() == 0) {
	    							String theme = UiHelper.getShareTitle(this, themeId);
	    							playing = getString(R.string.listening_to, theme);
	    						}
	    						
	    						wantsToDo = new Intent(Intent.ACTION_SEND);
	    				        wantsToDo.setType("text/plain");
	    				        wantsToDo.putExtra(Intent.EXTRA_TEXT, playing);
	    					} else {
	    						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();			
	    					} 	// if (audioItem != null);
	    				} else{
	    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			
	    				} // if (playlist != null)

	    				if (wantsToDo != null) {
	    					startActivity(wantsToDo);
	    				}		    			
		    		}
		        	break;

		    	case 6:
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Stored so that onPrepareDialog, run through showDialog, knows which
							// track to query.
							trackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}

					}

					break;

		    	case 11:
    				if (playlist != null) {
    					AudioItem toDownloadAndPlay = playlist.getItem(position);
    					// Only downloadable, non-live items are sent; with the cache service
    					// unbound, AUTOPLAY true lets the cache receiver start playback once the
    					// download arrives.
    					if (toDownloadAndPlay != null && toDownloadAndPlay.isDownloadable() && !toDownloadAndPlay.getTrackType().isLiveStream()) {
    						if (audioCacheService != null) {
    							audioCacheService.download(toDownloadAndPlay.getUri(), false, true);
    						} else {
    	        				Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    	        				serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", toDownloadAndPlay.getUri());
    	        				serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
    							startService(serviceIntent);
    						}
    					}
    				}

	        		break;

		    	case 12:
    				if (playlist != null) {
    					AudioItem toDownload = playlist.getItem(position);
    					if (toDownload != null && toDownload.isDownloadable() && !toDownload.getTrackType().isLiveStream()) {
    						if (audioCacheService != null) {
    							audioCacheService.download(toDownload.getUri(), false, false);
    						} else {
    	        				Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    	        				serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", toDownload.getUri());
    	        				serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
    							startService(serviceIntent);
    						}
    					}
    				}
	        		
	        		break;

		    	case 13:
    				if (playlist != null && audioCacheService != null) {
    					AudioItem toCancel = playlist.getItem(position);
    					if (toCancel != null) {
    						audioCacheService.cancelDownload(toCancel.getUri());
    					}	
    				}

	        		break;

		    	case 14:
		    		playTrack(position);
		    		break;

	        	case 15:
	        		playTrack(position);

	        		break;

	        	case 16:
	    			if (	audioService 		!= null 							&& 
	    					playlist		!= null) {

	    				// Pause acts only when the chosen row is the current track of the playlist
	    				// the service is playing; otherwise the selection does nothing.
	    				boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
	    				if (playingCurrent && playlist.isCurrentIndex(position)) {
	    					audioService.syncPlaylist();

	    					audioService.setUserRequested(true);
	    					
		    				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    				startService(pauseIntent);		
	    				}
	    			} // if (audioService != null)

	        		break;

	        	case 17:
	    			if (	audioService 		!= null 							&& 
	    					playlist		!= null) {

	    				boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
	    				if (playingCurrent && playlist.isCurrentIndex(position)) {
	    					audioService.syncPlaylist();

	    					audioService.setUserRequested(true);
			        	
		    				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    				startService(stopIntent);		
	    				}
	    			} // if (audioService != null)

	        		break;

	        	case 18:
	    			if (	audioService 		!= null 							&& 
	    					playlist		!= null) {

	    				// Rewind resets the stored position to 0 so that playTrack later starts
	    				// from the beginning; for the current track it also seeks the player to 0.
	    				boolean refresh = false;

	    				boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
	    				if (playingCurrent && playlist.isCurrentIndex(position)) {
	    					audioService.syncPlaylist();
	    					audioService.setUserRequested(true);

	    					audioService.seekTo(0);
			        	
	        				if (audioCacheService != null) {
	        					audioCacheService.setSavedPosition(playlist.getUri(position), 0);
	    					}
	    					
	    					refresh = true;
	    				} else {
	        				if (audioCacheService != null) {
	    						audioCacheService.setSavedPosition(playlist.getUri(position), 0);
	    						refresh = true;
	    					}
	    				}
	    				
	    				if (refresh) {
		    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    				if (adapter != null) {
		    					adapter.notifyDataSetChanged();
		    				}
	    				}

	    			} // if (audioService != null)

	        		break;

	        	case 19:
    				if (playlist != null) {
    					AudioItem toDelete = playlist.getItem(position);
    					if (toDelete != null) {
    						if (audioCacheService != null) {
    							audioCacheService.delete(toDelete.getUri());
    						} else {
            					Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            					serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", toDelete.getUri());
            					startService(serviceIntent);
    						}
    					}
    				}

	        		break;

	        	default:
	        		consumed = super.onContextItemSelected(item);
	        		
	        		break;
	        }
		} else {
			consumed = super.onContextItemSelected(item);
		} // if (itemId != AdapterView.INVALID_POSITION)
		
		return consumed;
	} // public boolean onContextItemSelected(MenuItem item)

	/**
	 * Handles action bar items; the repeat items report unhandled when there is no playlist, so
	 * they fall through to the theme handler and the superclass like any unknown item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}

				break;

			case R.id.preferences :
				Intent settingsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(settingsIntent);

				break;

			case R.id.refresh:
				// The scroll position is saved before expanding because the receiver's updateList
				// restores it from preferences.
				saveListState();
				
				expandPlaylist();

				break;

			case R.id.share:
				startActivity(buildShareIntent());
				break;
				
			case R.id.shuffle_mode_on:
			{
				ShuffleMode shuffle = ShuffleMode.SHUFFLE; 
				// Menu choices change shuffle without a toast, unlike the shuffle box.
				setShuffleMode(shuffle, null);
			}

				break;

			case R.id.shuffle_mode_off:
			{
				ShuffleMode shuffle = ShuffleMode.SEQUENTIAL; 
				setShuffleMode(shuffle, null);
			}
    				
				break;
				
			case R.id.repeat_mode_off:
				if (playlist == null) {
					consumed = false;
				} else {
					setRepeatMode(RepeatMode.OFF, null);
				}

				break;

			case R.id.repeat_mode_single:
				if (playlist == null) {
					consumed = false;
				} else {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				
				break;

			case R.id.repeat_mode_all:
				if (playlist == null) {
					consumed = false;
				} else {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}

				break;

			case R.id.goto_current_track: {
				boolean playingCurrent = false;
				int track = -1;
				
				// The episode screen opens only for the current track of the playlist the service
				// is playing, the same rule onPrepareOptionsMenu uses to show this item.
				if (playlist != null && audioService != null) {
					playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
					track = playlist.getCurrentIndex(); 
				}
				
				if (playingCurrent && track != -1) {
					Intent detailIntent = new Intent(this, Podcast3929_Episode.class);
		            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					detailIntent.putExtra("TRACK_INDEX", track);
					
					Podcast3929_PlaylistManager.setCurrentPlaylist(playlist);
					
					startActivity(detailIntent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				
				break;
			}

			default:
				consumed = false;
				break;
		}

		if (!consumed) {
			// Items not handled above go to the theme menu handler, then to the superclass
			consumed = UiHelper.handleThemeMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	protected void onPause() {
		// Scroll position and player state are saved each time the screen leaves the front, so
		// updateList can restore them later.
		AdManager.onActivityPaused(this);

		super.onPause();

		saveListState();
		
		retainingInstance = false;
	} // protected void onPause()

	/**
	 * For the track-info dialog, fills each field from the trackInfo strings and hides the
	 * heading, line and text of any field that is empty. For the progress dialog, starts the
	 * metadata query for trackInfoItem. Live streams use LiveStreamInfoTask, bundled assets use
	 * MetadataTask on an asset file descriptor, and other files use FileLoadTask. With no item, a
	 * toast runnable is posted instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				// ARTIST	
				View divider = trackInfoView.findViewById(R.id.artist_heading);			
				View line = trackInfoView.findViewById(R.id.artist_line);			
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// ALBUM	
				divider = trackInfoView.findViewById(R.id.album_heading);			
				line = trackInfoView.findViewById(R.id.album_line);			
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// YEAR
				divider = trackInfoView.findViewById(R.id.year_heading);			
				line = trackInfoView.findViewById(R.id.year_line);			
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// SHOUTCAST
				divider = trackInfoView.findViewById(R.id.shoutcast_heading);			
				line = trackInfoView.findViewById(R.id.shoutcast_line);			
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// DESCRIPTION
				divider = trackInfoView.findViewById(R.id.description_heading);			
				line = trackInfoView.findViewById(R.id.description_line);			
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						// Posted so it runs after the dialog has laid out the new description
						// text.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}					
				} else {
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;

					MetadataLoadCallback loadCallback = new MetadataLoadCallback(this, item);
					LiveStreamInfoTask streamInfoTask = new LiveStreamInfoTask(loadCallback);
					loadTask = streamInfoTask;
				
					streamInfoTask.execute(item.getUri());
				} else {
					trackInfoItem = item;

					TrackInfoCallback4 loadCallback = new TrackInfoCallback4(this, item);

					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(loadCallback);
						loadTask = task;
					
						try {
							String fileName = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							
							// Assets sit under the playlist's folder when one is set, so the name
							// becomes folder/uri.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							
							loadTask = null;
							trackInfoItem = null;

							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable(this, item));
							}
						} // try {...} catch (IOException e)
					} else {
						FileLoadTask fileTask = new FileLoadTask(loadCallback);
						loadTask = fileTask;
	
						fileTask.execute(item.getUri());
					}				
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoToast(this));			
				}
			}
		}
	} // protected void onPrepareDialog(int id, Dialog dialog)

	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only enable the goto current song button if the user is listening to a song from the playlist:
		MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);

		if (gotoCurrent != null) {
			if (playlist != null && audioService != null) {
				boolean playingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int track = playlist.getCurrentIndex(); 

				gotoCurrent.setVisible(playingCurrent && track != -1);
			} else {
				gotoCurrent.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Coming back from stopped, an expandable playlist follows the manager's last status: EXPANDED
	 * leads to a new expand, SAVED to a reload accepting a file up to one day old, and any other
	 * status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.isAdsEnabled();

			PlaylistStatus status = Podcast3929_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long ageOfEligiblePlaylist = 24 * 60 * 60 * 1000;
				loadPlaylist(ageOfEligiblePlaylist);
			}
		}
	} // protected void onRestart()

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    // Kept until onResume, where the list view restores it once.
	    listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The framework calls this when the activity is recreated for a configuration change;
		// onPause clears the flag again.
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Writes the list scroll state and every field onCreate reads back, including the track-info
	 * strings and the dialog's current scroll offset, so a pending query or an open dialog can be
	 * rebuilt. The keys must match the ones read in onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Only a non-null item is written; onCreate reads an absent key as null.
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
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Reads the play mode preference, binds the audio and cache services unless already bound or
	 * binding, and registers the four receivers, each only if it is not already registered. onStop
	 * undoes each step, so the two methods must stay balanced.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		UiHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playbackMode 	= PodcastPreferences.getDefaultPlayMode(this);

		startAudioService();

		if (!audioCacheConnected && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		//
	    // Register the receiver for the messages broadcast by the AudioCacheService here:
	    //
	     
		if (audioCacheReceiver == null) {
			// Registered at runtime rather than in the manifest, so cache broadcasts reach this
			// screen only while it is started.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast3929$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		} // if (audioCacheReceiver == null)
		
		//
	    // Register the receiver for the messages broadcast by the AudioService here:
	    //
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast3929$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		} // if (audioServiceReceiver == null)

		//
	    // Register the receiver for the messages broadcast by the SetRingtoneService here:
	    //
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Podcast3929$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		} // if (setRingtoneReceiver == null)

		if (playlistManagerReceiver == null) {
			// Register the receiver for the messages broadcast by the playlist manager:
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3929.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Podcast3929$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		} // if (playlistManagerReceiver == null)
	} // protected void onStart()
	
    /**
     * Saves an expandable playlist unless the manager is busy, then cancels the cache refresh,
     * unbinds both services and unregisters all receivers. Each reference is set to null so
     * onStart sets it up again. The adapter's cache reference is cleared before the cache service
     * is unbound, so rows stop consulting a disconnected service.
     */
    @Override
    protected void onStop(){
        super.onStop();
        
        if (playlistExpandable) {
			if (!Podcast3929_PlaylistManager.isBusy(this)) {
				savePlaylist();
			}
        }
        
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
    	} // if (cacheLoadTask != null)

		// Unbinding only while bound avoids the IllegalArgumentException that unbindService throws
		// for a connection that is not registered.
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
		    audioServiceBound = false;
		    audioServiceBinding = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		
		if (adapter != null) {
			adapter.setAudioCache(null);
		}
		
	    if( audioCacheConnected ){
			unbindService(audioCacheConnection);
			audioCacheConnected = false;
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

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The views are looked up again later, and a null seekBar makes position broadcasts skip
		// the UI.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
        AdManager.onActivityStopped(this);
	} // protected void onStop(){

    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    } // protected void onUserLeaveHint()


	private ProgressTicker2 fileHelper = new ProgressTicker2(new PodcastBlinkTask2(this));
	TextView currentTimeView;
	SeekBar seekBar;
	private TextView trackTitleView;
	Runnable progressUpdater = new PodcastProgressUpdater2(this);

	//  Static accessors the helper classes call.
	static String formatTime(int position) {
		return TimeFormatter.formatTime(position);
	}

	static boolean getDebugFlag() {
		return false;
	}

	static boolean getDefaultPlayOrder() {
		// Returns the static downloadOptionsEnabled flag.
		return downloadOptionsEnabled;
	}

	static void resetTrackInfo(Podcast3929 podcast) {
		// Once cleared, onSaveInstanceState no longer stores an item to query.
		podcast.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Podcast3929 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	static void clearTrackInfoTask(Podcast3929 podcast) {
		podcast.loadTask = null;
	}

	//  Rescans the cache state of the list rows; onStop cancels the task held in cacheLoadTask.
	static void updatePlaybackButtons(Podcast3929 podcast) {
		// Unlike startCacheRefresh, this passes an explicit empty Void array to execute.
		podcast.cacheLoadTask = new CacheRefreshTask3(podcast);
		podcast.cacheLoadTask.execute(new Void[0]);
	}

	static void clearCacheState(Podcast3929 podcast) {
		// Clears the audioCache reference, leaving audioCacheService untouched.
		podcast.audioCache = null;
	}

} // public class Podcast3929 extends SherlockListActivity implements View.OnClickListener {...}
