/*
 * Shows a podcast episode list and sits between it and three background services. The audio player
 * and audio cache services are bound; the playlist manager service loads, expands and saves the
 * playlist through startService and answers by broadcast. onStart binds the services and registers
 * four receivers, which write results into the shared fields playlist, audioService and
 * audioCacheService. onStop saves, unbinds and unregisters, so those fields can be null and most
 * methods check them. List clicks, context-menu choices and player buttons become intents to the
 * services. Track info is fetched behind a progress dialog and shown in a second dialog, and its
 * fields are saved across recreation.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Podcast3914 
		extends SherlockListActivity
		implements View.OnClickListener {
	
	/**
	 * Starts at -1 so onCreate asks UiHelper for the mode only once per instance.
	 */
	int listeningToMode = -1;	
	private PlayMode playerType = PlayMode.STREAM; 	
	/**
	 * The activity's copy of the playlist. The manager receiver replaces it, and isSamePlaylist
	 * against the service's playlist decides whether player controls go to the service.
	 */
	Playlist playlist;
    private Toast statusToast = null;
    
	/**
	 * The bound and binding flags together stop bindAudioService from binding again while a bind
	 * is pending; onStop clears both.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	AudioService audioService;
    private Podcast3914$AudioServiceReceiver audioServiceReceiver;
	private boolean showRingtoneOptions = false;
	private boolean showNotificationOptions = false;
	private boolean showAlarmOptions = false;
	private boolean showShareOption = true;
    private boolean playlistExpandable;
	private static ThemeHelper actionBarHelper = new ThemeHelper();    
    private boolean showShareMenu = false;
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    private boolean configChanging;
   	/**
   	 * List scroll state kept by onSaveInstanceState and onRestoreInstanceState, and applied once
   	 * by onResume.
   	 */
   	private Parcelable listState; 
   	AudioCache listAdapterListener;
    private Podcast3914$PlaylistManagerReceiver playlistManagerReceiver;
	private static boolean showDownloadOptions = true;
	/**
	 * Null until the cache connection sets it and after the activity stops, which is why every
	 * cache call is guarded.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	private Podcast3914$AudioCacheServiceReceiver cacheServiceReceiver;
	private Podcast3914$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Held so onStop can cancel the sync when the activity leaves the screen.
     */
    PlaylistCacheSyncTask2 loadCacheTask;
	/**
	 * Added to list positions to get playlist indexes; it is private and never assigned, so it
	 * stays 0 and positions equal indexes.
	 */
	private int listOffset;
    /**
     * Last text given to setTrackTitle, saved in the instance state so onCreate can show it again.
     */
    private String statusText;
	SeekBar progressBar;
	TextView timeCurrentView;
    /**
     * Display rotation read in onCreate; stays -1 if no display is returned.
     */
    private int displayRotation = -1;

    private View trackInfoView;
    /**
     * Controls whether onPrepareDialog fills the info dialog; saved and restored with the other
     * track-info fields.
     */
    boolean showingTrackInfo;
    TrackInfoTask trackInfoTask;
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * When set, the next refreshList plays track 0 if the service is idle and then clears the
     * flag; onCreate resets it to false.
     */
    boolean ignoreNextPlaylistLoad;
    boolean updatePending = false;
	
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();
		
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection13(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection26(this);
	private ProgressTicker2 playerStateListener = new ProgressTicker2(new StatusBlinkRunnable(this));
	private ImageView frostingImage;
	private TextView trackTitleView;
    
	/**
	 * Builds share text for an item: the title, then album, artist and formatted date in
	 * parentheses, then the uri, all wrapped in the listening_to string. An untitled item uses its
	 * uri instead. For example, title "Ep 1" with artist "Ann", a year and no album gives "Ep 1
	 * (Ann, <date>) <uri>" inside listening_to.
	 */
	private String getItemDescription(AudioItem item) {
		String itemDescription = "";
		
		if (item != null) {
			itemDescription = item.getTitle();
			
			// An untitled item falls back to its uri, and with no uri either the description is
			// empty.
			if ((itemDescription == null) || (itemDescription.length() == 0)) {
				String uri = item.getUri();
				
				if ((uri != null) 
						&& (uri.length() > 0)) {
					itemDescription = item.getUri();
				} else {
					itemDescription = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
	    		String year = item.getYear();
	    		boolean hasAlbum = (album != null) && (album.length() > 0);
	    		boolean hasArtist = (artist != null) && (artist.length() > 0);
	    		boolean hasYear = (year != null) && (year.length() > 0);
	    		
	    		// Parts are comma-joined in the fixed order album, artist, date, and the
	    		// parentheses appear only when at least one part exists.
	    		if (hasAlbum || hasArtist || hasYear) {
	    			itemDescription = itemDescription + " (";
	    			
	    			if (hasAlbum) {
	    				itemDescription = itemDescription + album;
	        			if (hasArtist) {
	        				itemDescription = itemDescription + ", " + artist;
	        			}
	        			if (hasYear) {
							// The year string is parsed as a date and formatted with abbreviated
							// date fields, so the text follows the device locale.
							long time = DateParser.parse(year).getTime();
							String formattedTime = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	        				itemDescription = itemDescription + ", " + formattedTime;
	        			}
	    			} else if (hasArtist) {
	    				itemDescription = itemDescription + artist;
	        			if (hasYear) {
							long time = DateParser.parse(year).getTime();
							String formattedTime = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	        				itemDescription = itemDescription + ", " + formattedTime;
	        			}
	    			} else if (hasYear) {
						long time = DateParser.parse(year).getTime();
						String formattedTime = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	        			itemDescription = itemDescription + formattedTime;
	    			}
	    			
        			itemDescription = itemDescription + ")"; 
	    		}
	    		
	    		// Always true here, since this branch runs only for a non-empty title; the space
	    		// separates the title from the uri.
	    		if (itemDescription.length() > 0) {
	    			itemDescription = itemDescription + " ";
	    		}
	    		
	    		itemDescription = itemDescription + item.getUri();
			}
		}
		
		return getString(R.string.listening_to, itemDescription);
	}

	/**
	 * Checks a set-as-sound request before passing the item to SetRingtoneService. External
	 * storage must be mounted, a playlist and a valid index must exist, the item must not be a
	 * live stream, and a ringtone needs a phone-capable device. Each failure shows its own toast
	 * and starts nothing.
	 */
	private void setAsRingtone(int index, int type) {
		String storageState = Environment.getExternalStorageState();
    	boolean isStorageAvailable =  Environment.MEDIA_MOUNTED.equals(storageState);    	
    	
		if (isStorageAvailable) {
    		if (playlist != null) {
        		AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        		
    			if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						boolean networkTypeIsOk;
						TelephonyManager telephoneManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone, so only a device reporting
						// PHONE_TYPE_NONE is refused.
						boolean isPhone = (telephoneManager == null) || (telephoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						
						if (!isPhone) {
							// Notification and alarm sounds are still allowed on a device without
							// telephony; only the ringtone type is refused.
							if (type == RingtoneManager.TYPE_RINGTONE) {
								// ringtones can only be set on devices with phone capability
								networkTypeIsOk = false; 
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							} else {
	        			    	networkTypeIsOk = true;
							}
						} else {
	        			    networkTypeIsOk = true;
						}
						
						if (networkTypeIsOk) {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
		    				setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    				setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
		    				startService(setRingtoneIntent);
						}
					}
    			} else {
        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
			} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
    	} else {
    		// getRingtoneTypeName throws for any type other than ringtone, notification or alarm,
    		// so callers pass only those three.
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}			
	}

	/**
	 * Asks the playlist manager to load the saved playlist from Podcast3914_playlist.json, passing
	 * maxAgeMillisecs along. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
	 * the playlist manager receiver, which expands from resources in the second case.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent loadIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.action.LOAD",
				null, this, Podcast3914_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME",
				"Podcast3914_playlist.json");
		loadIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on first use, or points the existing one at the current playlist and
	 * cache service. It then restores the scroll position written by saveListState and runs the
	 * auto-play that ignoreNextPlaylistLoad asks for. A null list view makes it do nothing.
	 */
	void refreshList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// no list adapter yet, so create one
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3914);
				setListAdapter(playlistAdapter);
			} else {
				// use existing adapter
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				
				if (playlistAdapter != null) {
	        		playlistAdapter.setPlaylist(playlist);
	        		
	    			// A null cache service is not pushed into an existing adapter, so the adapter
	    			// keeps its previous one.
	    			if (audioCacheService != null) {
	    				playlistAdapter.setCacheService(audioCacheService);
	    			}
				}
			}
			
			SharedPreferences myPrefs = getPreferences(MODE_PRIVATE);
	        
			if (myPrefs != null) {
				// Both default to 0, which scrolls to the top when nothing was saved.
				int firstVisibleItem = myPrefs.getInt("listIndex", 0);
				int firstVisiblePosition = myPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisibleItem, firstVisiblePosition);
    		}
			
			if ((ignoreNextPlaylistLoad) && (playlist != null) && (audioService != null)) {
				boolean isAudioServicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Plays when the service is stopped, or paused on a different playlist; a pause on
				// this same playlist is left for the user to resume.
				boolean autoPlay = audioService.isStopped() || (audioService.isPaused() && !isAudioServicePlayingThisPlaylist);
				
				if (autoPlay) {
					playTrack(0);
				}
				
				ignoreNextPlaylistLoad = false;
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the playlist, and stores it under REPEAT_MODE in
	 * the SoundBoardActivity preferences, where the repeat toggle in onClick reads the current
	 * mode back. A non-empty message is shown in the shared status toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// save preference
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
			
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putString("REPEAT_MODE", repeatMode.name());
				sharedPrefsEditor.commit();
			}
		}

		if ((statusMessage != null) && (statusMessage.length() > 0)) {
			if ((statusMessage != null) && (statusMessage.length() > 0)) {
			 	// One toast is reused, so quick taps replace its text instead of queuing several
			 	// toasts.
			 	if (statusToast == null) {
			 		statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			 	} 
			 	
			 	if (statusToast != null) {			 		
					statusToast.setText(statusMessage);
					statusToast.show();
			 	}
			}
		}
	}

	/**
	 * Shuffle is applied to the service and the playlist but not stored in preferences;
	 * getShuffleMode reads it back from the playlist or the service.
	 */
	private void setShuffleMode(final ShuffleMode shuffleMode, final String statusMessage) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffleMode);
		}
		
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		
		if ((statusMessage != null) && (statusMessage.length() > 0)) {
		 	if (statusToast == null) {
		 		statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		 	}
			statusToast.setText(statusMessage);
			statusToast.show();
		}
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and the file the service
	 * maps it to exists on disk.
	 */
	boolean isDownloaded(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Hands a new playlist to the audio service without moving playback. If the service holds
	 * another list that is still the same playlist, the service's current item is found in the new
	 * list, first as an item and then by uri, and made current; the player state is copied over
	 * too. If the service is on an unrelated playlist, the method returns and leaves it alone.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
        	Playlist audioServicePlaylist = audioService.getPlaylist();
        	
        	if (audioServicePlaylist != null) {
            	Playlist.getDefaultType();
            	
        		// Compares against the activity's field rather than the argument; the callers
        		// shown pass that same field.
        		if (!audioServicePlaylist.isIdentical(playlist)) {
            		if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
            			// A service playing some other playlist is left untouched.
            			return;
            		}
            		
    				int position = audioServicePlaylist.getCurrentIndex();
    				
	    			// The stored index is used only if it still points at the item the service is
	    			// playing; otherwise the item is searched for.
	    			if ((position == -1) || !AudioItem.isSame(audioServicePlaylist.getItem(position), audioService.getCurrentItem())) {
	    				// find the service's current item in the new playlist
		    			AudioItem item = audioService.getCurrentItem();
		    			
		    			if (item != null) {
		    				position = newPlaylist.indexOf(item);
		    				
			    			if (position == -1) {
			    				// try finding an item with the same uri
			    				position = newPlaylist.indexOfUri(item.getUri());
			    			}
		    			} else {
		    				position = -1;
		    			}
	    			}
	    				
	    			// A position of -1 or out of range leaves the new playlist's own current index
	    			// as it was.
	    			if (newPlaylist.isValidIndex(position)) {
	    				newPlaylist.setCurrentIndex(position);
	    			}
        		} 

        		// Runs for an identical list too, so the new list reports the service's current
        		// player state.
        		newPlaylist.setPlayerState(audioService.getPlayerState());
        	}
			
			audioService.setPlaylist(newPlaylist);
			audioService.update();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onActivityBackPressed(this);
		
		super.onBackPressed();
	}

	/**
	 * Handles the player bar. Play, pause and stop reach the audio service only when it is bound.
	 * Previous and next go to the service when it holds this playlist, and otherwise only move the
	 * list's current index and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
	    	if (id == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist first so TRACK_INDEX refers to it; with
					// no playlist the index is 0.
					audioService.setPlaylist(playlist);
					audioService.update();
			        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
			        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);					
			        startService(playIntent);
				}
	    	} else if (id == R.id.pause) {
				if (audioService != null) {
		        	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				boolean canSkip = isPlayingPlaylist();
	        	
				if (canSkip) {
					// isPlayingPlaylist is true only when audioService is non-null, so this call
					// cannot reach a null service.
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
				        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
	    		boolean canSkip = isPlayingPlaylist();

	    		if (canSkip) {
		        	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
	        	} else {
					if (playlist != null) {
		    			playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
	        	}
			} else if (id == R.id.indicator_shuffle_box) {
	    		// Toggles from whatever getShuffleMode reports at the moment.
	    		ShuffleMode newShuffleMode = (getShuffleMode() == ShuffleMode.SEQUENTIAL) 
	    				? ShuffleMode.SHUFFLE 
	    				: ShuffleMode.SEQUENTIAL;
				String statusMessage = (newShuffleMode == ShuffleMode.SHUFFLE) 
	    		    	? getString(R.string.audio_shuffle_is_on)
	    		    	: getString(R.string.audio_shuffle_is_off);
				setShuffleMode(newShuffleMode, statusMessage);
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode comes from preferences, not from the playlist, and cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF; valueOf throws if the stored name is not
				// a RepeatMode constant.
				RepeatMode oldRepeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				
				switch(oldRepeatMode) {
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
	 * Acts on a context-menu choice. The item id is the list position the menu was built for, and
	 * adding listOffset turns it into the playlist index; the group id chooses the action. An id
	 * of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed;

		int index = item.getItemId();
		
		if (index != -1) {
			index += listOffset;
			
			switch (item.getGroupId()) {
				case 14: /* Play in streaming mode */
					playTrack(index);
					break;
				case 15: /* Play */
					playTrack(index);
					break;
				case 17: /* Stop */
		    		// Stop, pause and rewind act on the service only when it holds this playlist
		    		// at this row's index; for other rows stop and pause do nothing.
		    		final boolean canSkip = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	        		
		    		if (canSkip) {
		    			audioService.update();
		    			audioService.setActive(true);
			        	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    		}			    		
				    break;
				case 16: /* Pause */
		    		final boolean canPause = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	        		
		    		if (canPause) {
		    			audioService.update();
		    			audioService.setActive(true);
			        	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		    		}			    		
			    	
				    break;
				case 18: /* Rewind */
		    		final boolean canPause2 = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	        		boolean playerStateChanged = false;
	        		
		    		if (canPause2) {
		    			audioService.update();
		    			audioService.setActive(true);
		    			// Both the player and the cache's remembered position go back to 0, so a
		    			// later playTrack does not resume from the old offset.
		    			audioService.seekTo(0);
		    			if (audioCacheService != null) {
		        			audioCacheService.setPosition(playlist.getItemUri(index), 0);
		    			}
		    			playerStateChanged = true;
		    		} else if (audioCacheService != null) {
		    			audioCacheService.setPosition(playlist.getItemUri(index), 0);
		    			playerStateChanged = true;
		    		}
		    		
	    			if (playerStateChanged) {
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    			
					break;
				case 12: /* Download */
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							// With the cache service bound, the call goes straight to it;
							// otherwise a DOWNLOAD intent with AUTOPLAY false starts the service.
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
			    	
				    break;
				case 13: /* Cancel download */
					// Cancelling needs the bound service; there is no intent route for it.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
			    	
				    break;
				case 11: /* Download and play */
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								// The intent route sets AUTOPLAY true, which the cache receiver
								// acts on when DOWNLOADED or ALREADY_IN_CACHE arrives for a uri in
								// this playlist.
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
			    	
				    break;
				case 19: /* Delete */
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							// Deletion uses the bound service if present and otherwise a DELETE
							// intent; the DELETED broadcast then triggers the cache receiver's
							// toast.
							if (audioCacheService != null) {
							    audioCacheService.delete(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
			    	
				    break;
				case 1: /* Set as ringtone */
				    if (showRingtoneOptions) {
				    	setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				    }
				    break;
				case 2: /* Set as notification */ 
			    	if (showNotificationOptions) {
			    		setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			    	}
				    break;
				case 3: /* Set as alarm */
				    if (showAlarmOptions) {
				    	setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				    }
				    break;
				case 4: /* Share */
				    if (showShareOption) {
						Intent sendIntent = null;
				    	
				    	if (playlist != null) {
				    		AudioItem audioItem = playlist.getItem(index);
			    			
			    			if (audioItem != null) {
        						String body = getItemDescription(audioItem);
        						
        						if (body.length() == 0) {
        							body = getString(R.string.listening_to, UiHelper.getTitle(this, listeningToMode));
        						}
        		    		    				    			
        		    		    sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			    			} else {
			        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    			}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
				    	
						if (sendIntent != null) {
							startActivity(sendIntent);					    		
						}
				    }
				    break;
				case 6: /* Info */
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							// The progress dialog is shown next, and its preparation in
							// onPrepareDialog starts the fetch for this item.
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					
    			    break;
				default:
					return super.onContextItemSelected(item);
			}
			
			consumed = true;
		} else {
			consumed = super.onContextItemSelected(item);
		}
		
		return consumed;
	}	
	
	/**
	 * Sets up the list, action bar and theme, restores track-info and refresh state, then gets a
	 * playlist by one of three routes. A non-expandable playlist is built directly from resource
	 * arrays; an expandable one is requested from the playlist manager; while the manager is
	 * already busy, the activity only waits for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
        if (listeningToMode == -1) {
        	listeningToMode = UiHelper.getListeningToMode(this);
        }
    	
	    ActionBar actionBar = getSupportActionBar();
	    
	    if (actionBar != null) {
	    	UiHelper.setupActionBar(actionBar, false, actionBarHelper.get(this, "button_grid"));
	    	UiHelper.applyTheme(this, actionBar, listeningToMode);
	    }
	    
		ListView listView = getListView();
		registerForContextMenu(listView);
	    
	    View frosting = findViewById(R.id.background_frosting);
	    if (frosting != null) {
	    	frosting.setBackgroundColor(0x7F333333);
	    }
		
	    boolean isRestoring = false;
	    
	    // Reads back what onSaveInstanceState wrote; isRestoring is true when a track-info fetch
	    // or dialog was in progress.
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	isRestoring = (trackInfoItem != null) || showingTrackInfo;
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
	    
        ignoreNextPlaylistLoad = false;
        
        // A busy manager is not sent a second request; the receiver registered in onStart picks up
        // its result.
        if (!Podcast3914_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3914_track_types, R.array.Podcast3914_track_files); 
     	   	
     	   	if (playlistExpandable) {
         		// Expandable playlists get the refresh action, whose handler calls expandPlaylist.
         		needRefreshAction = true;
				
	        	// The max age passed depends on whether a track-info fetch or dialog is being
	        	// restored.
	        	loadPlaylist(!showingTrackInfo && !isRestoring ? 86400000L : 0L);	        	
     	   	} else {
				final ExpandMode expandMode = ExpandMode.MANUAL;
	
				// Built synchronously from the four resource arrays with repeat OFF;
				// getShuffleMode yields SEQUENTIAL here because neither playlist nor service is
				// set yet.
				playlist = new PlaylistExpander(this)
				.setName("Podcast3914/podcast_playlist_245542_236075_3914")
				.addTracks(this, 
					   R.array.Podcast3914_track_files, 
					   R.array.Podcast3914_track_titles, 
					   R.array.Podcast3914_track_descriptions, 
					   R.array.Podcast3914_track_types)
	        	.setExpandMode(expandMode)
			    .setShuffleMode(getShuffleMode())
			    .setRepeatMode(RepeatMode.OFF)
			    .setPlayerActivity("com.mivorio.dev236075.app245542.Podcast3914_Episode")
			    .build();
				
				refreshList(listView);
     	   	}
        } else {
        	if (savedInstanceState == null) {
        		// Only on a fresh start, since a restore already brought both flags back from the
        		// bundle.
        		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3914_track_types, R.array.Podcast3914_track_files);
        	}
        	
        	if (Podcast3914_PlaylistManager.isExpanding(this)) {
        		// showProgress only records the request while the refresh item does not exist;
        		// onCreateOptionsMenu then shows the spinner.
        		showProgress();
        	}
        }
        
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	    LinearLayout outerLayout = (LinearLayout)findViewById(R.id.contentLayout);
	    AdManager.showBannerAd(this, outerLayout);

		ThemeApplier.apply(this);
		
	    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    
	    if (display != null) {
	    	displayRotation = display.getRotation();
	    }
	}

	/**
	 * Item ids are list positions, not playlist indexes. An invalid index adds no items and no
	 * header. With the cache service unbound, only Share and Track info are offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int listIndex = info.position;
		// The item id stays the list position, so onContextItemSelected adds listOffset again to
		// reach the same index.
		final int index = listOffset + listIndex;
		
        if ((playlist != null) && playlist.isValidIndex(index)) {
	        AudioItem item = playlist.getItem(index);
	        
	        if (item != null) {
				menu.setHeaderTitle(item.getTitle());
	        } else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);	        	
	        }
	        
	        if (audioCacheService != null) {
    	        // Items that are not downloadable, are local files or are already cached get
    	        // player actions; all others get download and stream actions.
    	        if ((item == null) || !item.isDownloadable() || item.isLocalFile() || audioCacheService.isReady(item.getUri())) {
            		final boolean canSkip = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
    	        	
    	        	// The state is read from the activity's playlist, not from the service.
    	        	PlayerState audioServicePlayerstate = playlist.getPlayerState();
    	        	
    	        	// Play is offered unless this exact track is the one currently playing.
    	        	if (!canSkip || (audioServicePlayerstate != PlayerState.Playing)) {
        				menu.add(15 /* Play */, info.position, 0, R.string.audio_context_menu_play);
    	        	}
    				if (canSkip) {
    					// Pause also covers Preparing, so a track that is still loading can be
    					// paused.
    					if (audioServicePlayerstate == PlayerState.Playing || audioServicePlayerstate == PlayerState.Preparing) {
            				menu.add(16 /* Pause */, info.position, 0, R.string.audio_context_menu_pause);
    					}
    					if (audioServicePlayerstate != PlayerState.Stopped) {
            				menu.add(17 /* Stop */, info.position, 0, R.string.audio_context_menu_stop);
    					}
    	    			if (audioService != null && audioService.getPosition() > 0) {
    	    				menu.add(18 /* Rewind */, info.position, 0, R.string.audio_context_menu_rewind);
    	    			}
    				} else if (audioCacheService.getPosition(item.getUri()) > 0) {
	        			menu.add(18 /* Rewind */, info.position, 0, R.string.audio_context_menu_rewind);
	        		}
    				
    				if (item != null) {
    		        	if (audioCacheService.isReady(item.getUri())) {
    		        		menu.add(19 /* Delete */, info.position, 0, R.string.audio_context_menu_delete);
    	        		}
    				}
	    		} else {
    	    		if (showDownloadOptions) {
	    				String audioStreamUri = item.getUri();
	    				CacheStatus status;
	    				// Download is offered unless the uri is queued, downloading, downloaded or
	    				// playing, and download-and-play is also hidden while the uri is
	    				// streaming.
	    				boolean canDownload = (audioCacheService != null) && ((status = audioCacheService.getStatus(audioStreamUri)) != CacheStatus.QUEUED)
	            										&& (status != CacheStatus.DOWNLOADING)
	            										&& (status != CacheStatus.DOWNLOADED)
	            										&& (status != CacheStatus.PLAYING); 
	    				
		    	   		if (canDownload) {   
		    	   			if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
			    				menu.add(11 /* download and play */, info.position, 0, R.string.audio_context_menu_download_and_play);    	   				
		    	   			}
		    				menu.add(12 /* download */, info.position, 0, R.string.audio_context_menu_download);    	    			
		    			}
	    			}
	    	    		
    				String downloadUri = item.getUri();
    				// Cancel appears only during an active download; a queued uri gets no cancel
    				// item.
    				boolean canCancel = (audioCacheService != null) && (audioCacheService.getStatus(downloadUri) == CacheStatus.DOWNLOADING);

    				if (canCancel) {	    				
	    				menu.add(13 /* cancel */, info.position, 0, R.string.audio_context_menu_cancel_download);
	    			}
	    			
	   				String audioStreamUri = item.getUri();
    				CacheStatus status;
    				// Stream uses the same exclusions as download, except that a queued uri may
    				// stream and a streaming one may not.
    				boolean canStream = (audioCacheService != null) && ((status = audioCacheService.getStatus(audioStreamUri)) != CacheStatus.STREAMING)
        										&& (status != CacheStatus.DOWNLOADING)
        										&& (status != CacheStatus.DOWNLOADED)
        										&& (status != CacheStatus.PLAYING); 
	   				
	    			if (canStream) {
	    				menu.add(14 /* Play */, info.position, 0, R.string.audio_context_menu_stream);
	    			}
	    			
	        		final boolean canSkip = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    
	        		if (canSkip && audioService.isPlaying()) {
            			menu.add(16 /* Pause */, info.position, 0, R.string.audio_context_menu_pause);
	    			}
	        		if (canSkip && (audioService.isPlaying() || audioService.isPaused())) {
	    				menu.add(17 /* Stop */, info.position, 0, R.string.audio_context_menu_stop);
	    				if (audioService != null && audioService.getPosition() > 0) {
		        			menu.add(18 /* Rewind */, info.position, 0, R.string.audio_context_menu_rewind);
		    			}
	    			} else if (audioCacheService.getPosition(item.getUri()) > 0) {
	        			menu.add(18 /* Rewind */, info.position, 0, R.string.audio_context_menu_rewind);
	    			}
    	    	}
   	   		}
	    	
    		// Share and Info both depend on showShareOption.
    		if (showShareOption) {
    			menu.add(4 /* Share */, info.position, 0, R.string.audio_context_menu_share);
    			menu.add(6 /* Info */, info.position, 0, R.string.audio_context_menu_track_info);
    		}
        }
	}

	/**
	 * Creates dialogs by id: 0 is the about box, 2 the track-info view and 3 the indeterminate
	 * progress shown while metadata loads. Dialogs made through showDialog are reused, so their
	 * content is filled in onPrepareDialog each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retVal;
		
	    switch (id) {
	    	case 0:
		        retVal = AboutDialogFactory.createAboutDialog(this);
	            break;
	    	case 2:
	    		// Kept on the activity so onPrepareDialog and onSaveInstanceState can reach its
	    		// fields and scroll view.
	    		trackInfoView = LayoutInflater.from(this)
		                          .inflate(R.layout.audio_track_info, null);
	            retVal = new AlertDialog.Builder(this)
	                      .setTitle(R.string.track_info_dialog_title)
	                      .setView(trackInfoView)
	                      .setPositiveButton(android.R.string.ok,
						  new DialogOkListener5(this))
			              .setOnCancelListener(new DialogCancelListener9(this))
						  .create();
	            break;
	    	case 3:
	           	ProgressDialog progressDialog = new ProgressDialog(this);
	           	retVal = progressDialog;
	            progressDialog.setMessage(getString(R.string.getting_track_info));
	            progressDialog.setIndeterminate(true);
	           	progressDialog.setOnCancelListener(new DownloadCancelListener3(this));
	           	break;
	    	default:
	    		retVal = super.onCreateDialog(id);
		}

		return retVal;
	}

	/**
	 * Inflates the list menu, removing share unless showShareMenu is set and refresh unless
	 * needRefreshAction is set. If showProgress ran before the menu existed, refreshInProgress is
	 * set and the spinner is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareMenu) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        
	        if (shareItem != null) {
	        	ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
	    		
	        	if (shareActionProvider != null) {
	        		shareActionProvider.setShareHistoryFileName("share_history.xml");
	            	shareActionProvider.setShareIntent(createShareIntent());
	        	}
	        }
	    } else {
	    	menu.removeItem(R.id.share);
	    }

    	UiHelper.inflateMenu(menuInflater, menu, true);
        
        if (needRefreshAction) {
        	// Kept so showProgress and hideProgress can swap this item's action view.
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	
        	if (refreshInProgress) {
        		showProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info fetch and drops the service, track-info item and frosting
	 * image references; unbinding and receivers are handled in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
            
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
	    audioService = null;
		
        if (frostingImage != null) {
        	frostingImage.setImageDrawable(null);
        	frostingImage.setBackgroundDrawable(null);
        	frostingImage = null;
        }
	}
	
	/**
	 * Opens the episode player at the clicked index. The playlist goes through
	 * Podcast3914_PlaylistManager's static holder rather than the intent, and the start is handed
	 * to AdManager.showInterstitialAd as a StartActivityTask.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int listPosition, long id) {
		final int playlistPosition = listOffset + listPosition;
		
		if (playlistPosition >= 0) {		
			Intent playerIntent = new Intent(this, Podcast3914_Episode.class);
		    // If an episode screen is already in the task, CLEAR_TOP brings it forward and
		    // finishes the activities above it.
		    playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			playerIntent.putExtra("TRACK_INDEX", playlistPosition);
			Podcast3914_PlaylistManager.setPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, playerIntent));
		}
		
		super.onListItemClick(l, v, listPosition, id);
	}

	/**
	 * Handles action-bar items; anything not consumed here goes to UiHelper and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;

        switch (item.getItemId()) {
	    	case R.id.stop:
				if (audioService != null) {
		        	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				consumed = true;
			    break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
				consumed = true;
                break;
            case R.id.refresh:
            	// The scroll position is saved first so refreshList can restore it when the
            	// expanded playlist arrives.
            	saveListState();
    			expandPlaylist();
             	consumed = true;
            	break;
	    	case R.id.share:
				startActivity(createShareIntent());
				consumed = true;
	    		break;
	    	case R.id.shuffle_mode_on:
	    		ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
	    		setShuffleMode(newShuffleMode, null);
	    		consumed = true;
	    		break;
	    	case R.id.shuffle_mode_off:
	    		ShuffleMode newShuffleMode2 = ShuffleMode.SEQUENTIAL;
	    		setShuffleMode(newShuffleMode2, null);
	    		consumed = true;
	    		break;
	    	case R.id.repeat_mode_off:
				// Repeat items are consumed only when a playlist exists; otherwise they fall
				// through to UiHelper and the superclass.
				if (playlist != null) {	
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				} else {
					consumed = false;
	    		}
	    		break;
	    	case R.id.repeat_mode_single:
				if (playlist != null) {	
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				} else {
					consumed = false;
	    		}
	    		break;
	    	case R.id.repeat_mode_all:
				if (playlist != null) {	
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				} else {
					consumed = false;
	    		}
	    		break;
	    	case R.id.goto_current_track:
	    		if ((playlist != null) && (audioService != null)) {	
					boolean isAudioServicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    			int currentTrack = playlist.getCurrentIndex();
					
	    			// Opens the player only when the service holds this playlist and a current
	    			// track is set, the same test onPrepareOptionsMenu uses to show the item.
	    			if (isAudioServicePlayingThisPlaylist && (currentTrack != -1)) {
	    				Intent playerIntent = new Intent(this, Podcast3914_Episode.class);
	    			    playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				playerIntent.putExtra("TRACK_INDEX", currentTrack);
	    				Podcast3914_PlaylistManager.setPlaylist(playlist);
						startActivity(playerIntent);
	    			} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();	    				
	    			}
	    		} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();	    				
	    		}
				
	    		consumed = true;
	    		break;
	    	default:
	    		consumed = false;
        }

        if (!consumed) {
            consumed = UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        
		return consumed;
	}

    /**
     * Stores the first visible position and its top offset in the activity preferences for
     * refreshList, together with the player state and current track. It runs on every pause and
     * before a refresh.
     */
    private void saveListState() {
		int firstVisibleItem = getListView().getFirstVisiblePosition();
		final int firstVisibleItemViewTop;
		final View firstVisibleItemView = getListView().getChildAt(0);
		
		if (firstVisibleItemView == null) {
			// An empty list has no child view, so the offset is 0.
			firstVisibleItemViewTop = 0;
		} else {
			firstVisibleItemViewTop = firstVisibleItemView.getTop();
		}
		
		final SharedPreferences myPrefs = this.getPreferences(MODE_PRIVATE);
		
		if (myPrefs != null) { 
			final SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
			
	    	if (myPrefsEditor != null) {
		    	myPrefsEditor.putInt("listIndex", firstVisibleItem);
		    	myPrefsEditor.putInt("listTop", firstVisibleItemViewTop);
		    	
		    	if (playlist != null) {
			    	myPrefsEditor.putString("playerState", playlist.getPlayerState().name());
			    	myPrefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
		    	} 
		    			    	
		    	myPrefsEditor.commit();
	    	}
		}
    }

	/**
	 * True when the bound service holds the same playlist as the activity; false while unbound or
	 * with no playlist. Receivers and the previous and next buttons use it to decide whether to
	 * address the service.
	 */
	final boolean isPlayingPlaylist() {
		boolean canSkip;
		if (audioService != null) {
			final AudioService service = audioService;
			canSkip = (playlist != null) && playlist.isSamePlaylist(service.getPlaylist());
		} else {
			canSkip = false;
		}
		return canSkip;
	}

	/**
	 * Saves the list position on each pause and clears configChanging, which
	 * onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		
		super.onPause();
		
		saveListState();
		
		configChanging = false;
	}

	/**
	 * Fills dialogs before each showing. For the info dialog, each field's heading, line and text
	 * are shown when its value is non-empty and hidden otherwise, and a missing title shows a
	 * placeholder. For the progress dialog, it starts the fetch that fits the item: live-stream
	 * metadata from the uri, an asset file descriptor for bundled items, or file info for anything
	 * else.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch(id) {
			case 2:
				// The view is filled only while showingTrackInfo is set.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
		    			
						if (textView != null) {
							if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
								textView.setText(trackInfoTitle);
							} else {
								textView.setText(getString(R.string.track_has_no_title));
							}
						}
		    			
		    			View heading = trackInfoView.findViewById(R.id.artist_heading);
		    			View line = trackInfoView.findViewById(R.id.artist_line);
						textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
		    			
						if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
						
						if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
						
		    			if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
						
		    			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
						
		    			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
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
    			    	    		// Posted so the scroll view has been laid out before
    			    	    		// ScrollRunnable5 runs.
    			    	    		scrollView.post(new ScrollRunnable5(this, scrollView));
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
			
				break;
	        case 3: // Track info    	 
	        	// trackInfoItem is what onSaveInstanceState stores under GettingTrackInfo while a
	        	// fetch is running.
	        	AudioItem item = trackInfoItem;
	        	
		        if (item != null) {
		    		if (item.getType().isLiveStream()) {
		    			// Get live stream meta data
		    			
		    			if (item != null) {
		    				trackInfoItem = item;
		    				MetadataLoadListener2 listener = new MetadataLoadListener2(this, item);
		    				LiveStreamInfoTask liveStreamInfoTask = new LiveStreamInfoTask(listener);
		    		    	trackInfoTask = liveStreamInfoTask;
		    				liveStreamInfoTask.execute(item.getUri());
		    			}
		    		} else {
		    			// Get file meta data
		    			
		    			if (item != null) {
		    				trackInfoItem = item;
		    				MetadataResultListener2 listener = new MetadataResultListener2(this, item);
		    	
		    				if (item.isAsset()) {
		    					MetadataTask metadataTask = new MetadataTask(listener);
		    					trackInfoTask = metadataTask;
		    					
		    			    	try {
		    		        		String filename = item.getUri();
		    			    		// Asset names are relative to the playlist folder; for example
		    			    		// folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3", while
		    			    		// a null or empty folder leaves the name unchanged.
		    			    		String baseFolder = playlist.getFolder();
		    			    		String fullFilename = (baseFolder != null) && !("".equals(baseFolder)) 
		    			    				? baseFolder + "/" + filename
		    				    		    : filename;
		    			    		AssetFileDescriptor fd = getAssets().openFd(fullFilename);
			    					metadataTask.execute(fd);
		    			    	} catch(IOException e) {
		    			    		e.printStackTrace();
		    			    		trackInfoTask = null;
					            	trackInfoItem = null;
					            	
		    			    		if (handler != null) {
			    						handler.post(new MetadataDisplayRunnable(this, item));
		    			    		}
		    			    	}
		    				} else {
		    					FileInfoTask fileInfoTask = new FileInfoTask(listener);
		    					trackInfoTask = fileInfoTask;
		    					fileInfoTask.execute(item.getUri());
		    				}
		    			}		    			
		    		}
		    	} else {	
		    		// With no item to look up, TrackInfoErrorRunnable10 is posted instead.
		    		if (handler != null) {
						handler.post(new TrackInfoErrorRunnable10(this));
		    		}
		    	}
		
		        break;
	        default:
	            break;
		}
	}

	/**
	 * Shows go-to-current-track only when the service holds this playlist and the playlist has a
	 * current index.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		
		if (item != null) {
			if ((playlist != null) && (audioService != null)) {	
				boolean isAudioServicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
    			int currentTrack = playlist.getCurrentIndex();
				
    			item.setVisible(isAudioServicePlayingThisPlaylist && (currentTrack != -1));	    				
		    } else {
				item.setVisible(false);
		    }
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, re-syncs with the manager on return: an EXPANDED status triggers
	 * a new expansion, a SAVED one a load from disk, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();	
		
        if (playlistExpandable) {
        	AdManager.onActivityRestarted();
        	PlaylistStatus status = Podcast3914_PlaylistManager.getStatus(this);
        	
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(86400000L);
        	}
        }
	}

	/**
	 * Only stores the list state; onResume applies it and clears the field so it is used once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		Parcelable listState = savedInstanceState.getParcelable("listState");
		this.listState = listState;	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // restore list view state
	 	Parcelable listState = this.listState;
	 	
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	this.listState = null;
        } 
        
        AdManager.onActivityResumed(this);
	}

	/**
	 * Marks a configuration change in progress; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, track-info fields, refresh flags and status text that onCreate and
	 * onRestoreInstanceState read back. The scroll offset is written only while the info dialog is
	 * showing and its scroll view is found.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Parcelable listState = getListView().onSaveInstanceState();
		this.listState = listState;
		outState.putParcelable("listState", listState);
    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
	    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    outState.putString("StatusText", statusText);
	}
	
	/**
	 * Reads the play mode preference, binds the audio and cache services and registers the four
	 * receivers. Each step checks its flag or field first, so repeated starts do not bind or
	 * register twice, and onStop undoes each one.
	 */
	@Override
	protected void onStart() {
		super.onStart();		
		
		AdManager.onActivityStarted(this);
		
	    UiHelper.updateActionBar(getSupportActionBar(), listeningToMode);
    	    
		// preference
    	playerType = PodcastPreferences.getDefaultPlayMode(this);
		
    	// start service if not running already
		bindAudioService();
    	    	
		// The binding flag blocks a second bind while one is still pending.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START",
					null, this, AudioCacheService.class);
			bindService(cacheIntent, cacheServiceConnection, BIND_AUTO_CREATE);
		}

		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast3914$AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null) {
				registerReceiver(cacheServiceReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3914$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3914$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast3914$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}	
		}	
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// A save is skipped while the manager is already saving or expanding, so two writes of
		// Podcast3914_playlist.json are not started at once.
		if (playlistExpandable && !Podcast3914_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadCacheTask != null) {
			loadCacheTask.cancel(true);
			loadCacheTask = null;
		}
		
		if (audioServiceBound) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		
		PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
		
		if (playlistAdapter != null) {
			// The adapter's cache reference is cleared before the cache service is unbound.
			playlistAdapter.setAudioCache(null);
		}
		
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		progressBar = null;
		
		hideProgress();
		
		AdManager.onActivityStopped(this);
	}

	/**
	 * Binds the audio service once, skipping the bind when it is already bound or a bind is
	 * pending; onStart and the cache receiver's auto-play path call it.
	 */
	final void bindAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
	        Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START",
	        		null, this, AudioService.class);
	        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
	        bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;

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
	 * Asks the playlist manager to rebuild the playlist from the resource arrays. An empty
	 * playlist with the same name and modes goes through the manager's static holder and the
	 * resource ids go in the intent. The manager saves the result to Podcast3914_playlist.json and
	 * answers with PLAYLIST_EXPANDED or ERROR. If no playlist is built, the list is only
	 * refreshed.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Podcast3914_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
        .setName("Podcast3914/podcast_playlist_245542_236075_3914")
    	.setExpandMode(ExpandMode.MANUAL)
	    .setShuffleMode(getShuffleMode())
	    .setRepeatMode(RepeatMode.OFF)
	    .setPlayerActivity("com.mivorio.dev236075.app245542.Podcast3914_Episode")
	    .build();

		if (playlist != null) {
			Podcast3914_PlaylistManager.setPlaylist(playlist);
			expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3914_track_files);
			expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3914_track_titles);
			expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3914_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3914_track_types);
	        expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3914_playlist.json");
	        expandIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner stays until the receiver calls hideProgress.
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();	    				
		    refreshList(getListView());
		}
	}

	/**
	 * Takes the playlist's mode first, then the service's, and SEQUENTIAL when neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode retVal = null;
		
		if (retVal == null) {
			if (playlist != null) {
				retVal = playlist.getShuffleMode();
			} else if (audioService != null) {
				retVal = audioService.getShuffleMode();
			} else {
				retVal = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return retVal;
	}

	/**
	 * Before the refresh item exists, the request is kept in refreshInProgress and
	 * onCreateOptionsMenu shows the spinner later; once the spinner is shown, the flag is cleared.
	 */
	private void showProgress() {
	    if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        refreshInProgress = false;
	    } else {
	    	refreshInProgress = true;
	    }
	}

	/**
	 * Also clears the pending flag, so a menu created later shows no spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Places the activity's playlist in the manager's static holder and starts a SAVE to
	 * Podcast3914_playlist.json; the result comes back as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev236075.app245542.Podcast3914.PlaylistManager.action.SAVE",
				null, this, Podcast3914_PlaylistManager.class);

        saveIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3914_playlist.json");
		Podcast3914_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}
	
	/**
	 * Builds a plain-text share intent. While the service has a current track, the text is its
	 * title wrapped in listening_to, followed by the uri. Otherwise the playlist's current item is
	 * described with getItemDescription. An empty result falls back to the UiHelper title for
	 * listeningToMode.
	 */
	private Intent createShareIntent() {
		String body = "";
		
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getTrackTitle();
			// The no_track placeholder is never shared as a title.
			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
				body = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (body.length() > 0) {
					body = body + " ";
				}
				body = body + item.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				body = getItemDescription(playlist.getCurrentItem());
			}
		}
		
		if (body.length() == 0) {
			body = getString(R.string.listening_to, UiHelper.getTitle(this, listeningToMode));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		return sendIntent;
	}
	
	@Override
	protected void onUserLeaveHint() {	
		AudioService service = audioService;
	}

	/**
	 * Starts playback at a list position. The playlist's current index moves first; then the
	 * service gets the playlist and a play intent, with SEEK_TO set from the cache's remembered
	 * position when that is 0 or more. When the service is unbound or the row has no item, only
	 * the index moves.
	 */
	final void playTrack(int listPosition) {
		if (playlist != null) {
			playlist.setCurrentIndex(listPosition);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(listPosition);
		
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.update();
			audioService.setActive(true);
			
	        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", listPosition);
	        
			if (audioCacheService != null) {
				int offset = audioCacheService.getPosition(audioItem.getUri());
				
				if (offset >= 0) {
		        	playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", offset);
				}
			}
			
	        startService(playIntent);
			
			// The title view is looked up again on the next setTrackTitle.
			trackTitleView = null;
			
			// If the connection is not yet marked bound, the play intent itself is used to bind.
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
			}						
		}
	}

	/**
	 * Stores the text in statusText for saving, then shows it in the track title view, which is
	 * looked up lazily and cached until onStop or playTrack drops it.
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

	Runnable refreshRunnable = new ProgressRunnable6(this);

	/**
	 * Static accessors for the helper classes. The setters return the value they stored so they can
	 * be used as expressions.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Same lazy lookup and caching of the elapsed-time view that the audio service receiver uses.
	 */
	static void setCurrentTimeText(Podcast3914 podcast, String text) {
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(text);
		}
	}

	static boolean isSeekBarEnabled() {
		return false;
	}

	static boolean isCacheEnabled() {
		return true;
	}

	/**
	 * Brings the rows' cache marks in line with the files and the player once a service is connected.
	 */
	static void refreshViews(Podcast3914 podcast) {
		podcast.loadCacheTask = new PlaylistCacheSyncTask2(podcast);
		if (podcast.loadCacheTask != null) {
			podcast.loadCacheTask.execute();
		}
	}

	static void playFirstTrack(Podcast3914 podcast) {
		podcast.playTrack(0);
	}

	static boolean clearIgnoreNextPlaylistLoad(Podcast3914 podcast) {
		podcast.ignoreNextPlaylistLoad = false;
		return false;
	}

	static AudioCache clearCacheReferences(Podcast3914 podcast) {
		podcast.listAdapterListener = null;
		return null;
	}

	static TrackInfoTask clearTrackInfoTask(Podcast3914 podcast) {
		podcast.trackInfoTask = null;
		return null;
	}

	static int resetTrackInfoScroll(Podcast3914 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearTrackInfoItem(Podcast3914 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}
}
