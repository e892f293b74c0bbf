/*
 * A list screen for one podcast playlist that links it to three services. The audio service plays
 * tracks, the audio cache service downloads files and keeps play positions, and a playlist manager
 * service loads, expands and saves the playlist in the background. onCreate either builds the
 * playlist from resource arrays or asks the manager for it. onStart binds both services and
 * registers four receivers, and onStop saves, unbinds and unregisters them, so the receivers only
 * act between those two calls. The playlist passes to the manager and the episode screen through a
 * static reference. Context menu group ids tie onCreateContextMenu to onContextItemSelected.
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

public class Podcast3895 extends SherlockListActivity implements View.OnClickListener
	{
	/**
	 * Controls whether remote items get Download entries in the context menu. It is static, so
	 * every instance shares it.
	 */
	private static boolean downloadEnabled=true;
	private static ThemeHelper themeHelper=new ThemeHelper();
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it in on first use.
	 */
	int themeId=-1;

	// Track Info fields
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final int DIALOG_ABOUT = 0;
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final int DIALOG_LOADING_TRACK_INFO = 3;

	private static final int DIALOG_TRACK_INFO = 2;

	private PlayMode playerType = PlayMode.STREAM;
	
	/**
	 * Written by the audio receiver on position updates and set to null in onStop.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState saves it and onCreate reads it
	 * back.
	 */
	int trackInfoScrollY;
	/**
	 * When set, onPrepareDialog fills the info dialog, and onCreate loads the playlist with no age
	 * limit instead of one day.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being loaded. It is kept across recreation under GETTING_TRACK_INFO, and
	 * finding it in the bundle makes onCreate load with a max age of 0.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	/**
	 * One toast reused by setRepeatMode and setShuffleMode, so each tap changes the text of the
	 * same toast.
	 */
	private Toast statusToast = null;
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable savedListState;
	/**
	 * Null at creation and after onDestroy. Most callers check it for null before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	Playlist playlist;
	AudioCache playlistAdapterListener;
	private Podcast3895$AudioServiceReceiver audioServiceReceiver;
	private Podcast3895$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast3895$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3895$PlaylistManagerReceiver playlistReceiver;
	/**
	 * serviceBound and bindRequested together stop a second bindService call while a bind is
	 * pending. onStop resets both after unbinding.
	 */
	boolean serviceBound=false;
	private boolean bindRequested=false;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;  // always show share menu item
	private boolean shareMenuEnabled = false;
	/**
	 * Replaced each time a cache scan starts; onStop cancels the task held here and clears the
	 * field.
	 */
	CacheRefreshTask9 cacheScanTask;
	boolean loadingTrackInfo=false;
	TrackInfoTask trackInfoTask;
	private TextView trackTitleView;
	private final Handler handler = new Handler();
	private MenuItem refreshMenuItem;
	private boolean refreshActionNeeded;
	private boolean playlistExpandable;
	private boolean retainingInstance;
	private boolean refreshInProgress;
	/**
	 * Added to each list position to turn it into a playlist index, in onListItemClick and in both
	 * context menu methods.
	 */
	private int listOffset;

	/**
	 * When set, bindListAdapter starts track 0 if the service is idle and then clears it. onCreate
	 * sets it to false.
	 */
	boolean needsListRestore;

	boolean audioCacheBound;

	/**
	 * Stops onStart from binding the cache service again while a bind is pending. onStop resets it
	 * together with audioCacheBound.
	 */
	private boolean audioCacheBinding;

	/**
	 * Last title passed to showTrackTitle. It is saved as StatusText and shown again by onCreate.
	 */
	private String statusText;
	private int displayRotation=-1;

	private ImageView backgroundView;

	/**
	 * Kept in a field because unbindService in onStop must get the same connection object that was
	 * passed to bindService.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection7(this);

	private ServiceConnection audioCacheConnection = new CacheServiceConnection14(this);

	private ProgressTicker2 downloadManager=new ProgressTicker2(new BlinkRunnable5(this));

	Runnable refreshRunnable=new ProgressUpdateRunnable7(this);

	// Accessors used by the receivers and helper classes
	static String access$2800(int position)
		{
		return TimeFormatter.formatTime(position);
		}

	/**
	 * Lets the playlist receiver call the private bindListAdapter.
	 */
	static void access$2900(Podcast3895 podcast, ListView listView)
		{
		podcast.bindListAdapter(listView);
		}

	static boolean access$3000()
		{
		return false;
		}

	/**
	 * True only when the cache service is bound, fileName is non-empty, and the cache path the
	 * service maps it to exists on disk.
	 */
	static boolean access$3100(Podcast3895 podcast, String fileName)
		{
		return podcast.audioCacheService!=null && fileName!=null && fileName.length()>0 && new File(podcast.audioCacheService.getCacheFileName(fileName)).exists();
		}

	/**
	 * Hands newPlaylist to the audio service while keeping the track it is playing selected. The
	 * callers assign activity.playlist before calling, so podcast.playlist is newPlaylist here. If
	 * the service holds a playlist that does not match but is the same playlist, its index is
	 * reused when it still points at the playing item. Otherwise the playing item is searched for
	 * in newPlaylist by item and then by file name. A service playlist for a different list makes
	 * the method return without changing the service.
	 */
	static void access$3500(Podcast3895 podcast, Playlist newPlaylist)
		{
		if (podcast.audioService!=null && newPlaylist!=null)
			{
			Playlist servicePlaylist=podcast.audioService.getPlaylist();
			if (servicePlaylist!=null)
				{
				Playlist.noTrackIndex();
				// If the service already holds this playlist, keep its current selection
				if (!servicePlaylist.matches(podcast.playlist))
					{
					// Returning here leaves the service on its own playlist. The receiver's own
					// currentPlaylist check can still switch it afterwards.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) return;
					int newIndex=servicePlaylist.getCurrentIndex();
					// For example, the service's index is 3, but after a reload item 3 is no
					// longer the playing track. The playing item is then searched for in
					// newPlaylist instead.
					if (newIndex==-1 || !AudioItem.isSameTrack(servicePlaylist.getItem(newIndex), podcast.audioService.getCurrentItem()))
						{
						AudioItem playingItem=podcast.audioService.getCurrentItem();
						if (playingItem!=null)
							{
							newIndex=newPlaylist.indexOf(playingItem);
							// Fall back to matching by file name
							if (newIndex==-1) newIndex=newPlaylist.indexOfFile(playingItem.getFileName());
							}
						else
							{
							newIndex=-1;
							}
						}
					// Only an index that newPlaylist accepts as valid is applied; otherwise its
					// selection stays unchanged.
					if (newPlaylist.isValidIndex(newIndex)) newPlaylist.setCurrentIndex(newIndex);
					}
				// Copies the service's player state so the new playlist reports the same state the
				// service is in.
				newPlaylist.setPlayerState(podcast.audioService.getPlayerState());
				}
			// Reached both when the service had no playlist and after the selection was carried
			// over.
			podcast.audioService.setPlaylist(newPlaylist);
			podcast.audioService.syncPlaylist();
			}
		}

	static boolean access$3600()
		{
		return false;
		}

	static boolean access$4000()
		{
		return true;
		}

	/**
	 * Clears the item whose info was being loaded; the return value is always null.
	 */
	static AudioItem access$4200(Podcast3895 podcast)
		{
		podcast.trackInfoItem=null;
		return null;
		}

	static RepeatMode access$4300()
		{
		return RepeatMode.OFF;
		}

	/**
	 * Resets the saved dialog scroll offset and returns that 0.
	 */
	static int access$4600(Podcast3895 podcast)
		{
		podcast.trackInfoScrollY=0;
		return 0;
		}

	static boolean access$4800()
		{
		return false;
		}

	/**
	 * Drops the reference to the track info task without cancelling it.
	 */
	static TrackInfoTask access$4900(Podcast3895 podcast)
		{
		podcast.trackInfoTask=null;
		return null;
		}

	static void access$5400(Podcast3895 podcast, String time)
		{
		// Looks up the time view once and caches it, as the audio receiver does.
		if (podcast.currentTimeView==null) podcast.currentTimeView=(TextView)podcast.findViewById(R.id.time_current);
		if (podcast.currentTimeView!=null) podcast.currentTimeView.setText(time);
		}

	static void access$5500(Podcast3895 podcast, String title)
		{
		podcast.showTrackTitle(title);
		}

	/**
	 * Starts a new cache scan and replaces the stored task, like the cache receiver's LOADED
	 * branch.
	 */
	static void access$5900(Podcast3895 podcast)
		{
		podcast.cacheScanTask=new CacheRefreshTask9(podcast);
		if (podcast.cacheScanTask!=null) podcast.cacheScanTask.execute(new Void[0]);
		}

	static void access$6500(Podcast3895 podcast)
		{
		podcast.playTrack(0);
		}

	/**
	 * Clears needsListRestore so bindListAdapter no longer starts track 0; always returns false.
	 */
	static boolean access$6600(Podcast3895 podcast)
		{
		podcast.needsListRestore=false;
		return false;
		}

	static AudioCache access$6700(Podcast3895 podcast)
		{
		podcast.playlistAdapterListener=null;
		return null;
		}

	private String getTrackLabel(AudioItem audioItem)
		{
		String trackTitle = "";
		if (audioItem!=null) trackTitle=audioItem.getTitle();
		if (audioItem!=null && trackTitle!=null && trackTitle.length()>0)
			{
			String album=audioItem.getAlbum();
			String artist=audioItem.getArtist();
			String date=audioItem.getDate();
			boolean haveAlbum=(album!=null && album.length()>0);
			boolean haveArtist=(artist!=null && artist.length()>0);
			boolean haveDate=(date!=null && date.length()>0);
			// A separator comma is added only before the second and third parts that are present,
			// so a lone date gives "(<date>)".
			if (haveAlbum || haveArtist || haveDate)
				{
				trackTitle += " (";
				if (haveAlbum)
					{
					trackTitle += album;
					if (haveArtist) trackTitle += ", " + artist;
					if (haveDate) trackTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
				else
					{
					if (haveArtist)
						{
						trackTitle += artist;
						if (haveDate) trackTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					else
						{
						if (haveDate) trackTitle += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}

				trackTitle += ")";
				}

			// trackTitle is non-empty at this point, so a space always separates it from the file
			// name.
			trackTitle = (trackTitle.length()>0 ? trackTitle + " " : trackTitle) + audioItem.getFileName();
			}
		else
			{
			if (audioItem!=null) trackTitle = audioItem.getFileName();
			}

		return getString(R.string.listening_to, trackTitle!=null ? trackTitle : "");
		}

	/**
	 * Checks, in this order, that external storage is mounted, a playlist exists, the index is
	 * valid, the track is not live, and, for TYPE_RINGTONE only, that the device has a phone
	 * radio. Each failed check shows its own toast. Only when every check passes is
	 * SetRingtoneService started with the item, the playlist folder and the type.
	 * SetRingtoneReceiver is registered for that service's broadcasts.
	 */
	private void setRingtone(int trackIndex, int ringtoneType)
		{
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			{
			if (playlist!=null)
				{
				AudioItem audioItem=playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (audioItem!=null)
					{
					// Not available for live streaming
					if (audioItem.getTrackType().isLive())
						{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						}
					else
						{
						// Check if running in WIFI only mode before setting ringtone
						int phoneType = TelephonyManager.PHONE_TYPE_GSM;
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager != null)
							{
							phoneType = telephonyManager.getPhoneType();
							}

						// PHONE_TYPE_NONE means there is no voice radio, so only ringtones are
						// refused. Notification and alarm sounds still go through.
						if (phoneType == TelephonyManager.PHONE_TYPE_NONE && ringtoneType == RingtoneManager.TYPE_RINGTONE)
							{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							}
						else
							{
							// set ringtone
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
							}
						}
					}
				else
					{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
			else
				{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		else
			{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			}
		}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis on as
	 * MAX_AGE_MILLISECS. The playlist receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches
	 * handle the outcome.
	 */
	private void loadPlaylist(long maxAgeMillis)
		{
		// Asynchronously, load the current playlist using PlaylistManager
		Intent playlistIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.action.LOAD", null, this, Podcast3895_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3895_playlist.json");
		playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
		}

	/**
	 * On the first call it creates the PlaylistAdapter; after that it only swaps in the current
	 * playlist and, if bound, the cache service. It then scrolls to the listIndex and listTop
	 * stored by saveListState, which default to 0 and 0. When needsListRestore is set, it starts
	 * track 0 if the service is stopped, or paused on a different playlist, because && binds
	 * tighter than ||.
	 */
	private void bindListAdapter(ListView listView)
		{
		if (listView!=null)
			{
			// Bind playlist to list adapter, displayed in the ListView
			if (getListAdapter()==null)
				{
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast3895));
				}
			else
				{
				// The cast holds because this method is the only shown place that sets an adapter.
				PlaylistAdapter adapter=(PlaylistAdapter)getListAdapter();
				if (adapter!=null)
					{
					adapter.setPlaylist(playlist);
					if (audioCacheService!=null) adapter.setAudioCache(audioCacheService);
					}
				}

			// Restore position in list
			SharedPreferences preferences=getPreferences(Context.MODE_PRIVATE);
			if (preferences!=null)
				{
				int listIndex=preferences.getInt("listIndex", 0);
				int top=preferences.getInt("listTop", 0);
				ListView playlistView=getListView();
				playlistView.setSelectionFromTop(listIndex, top);
				}

			if (needsListRestore && playlist!=null && audioService!=null)
				{
				boolean isCurrentPlaylist=playlist.isSamePlaylist(audioService.getPlaylist());
				// For example, if the service is paused on this same playlist, nothing starts; if
				// it is stopped, track 0 starts whatever playlist it holds.
				if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist)
					{
					playTrack(0);
					}
				needsListRestore=false;
				}
			}
		}

	/**
	 * Applies the mode to the service and the playlist. It then stores it as REPEAT_MODE in the
	 * SoundBoardActivity preferences file, which the repeat indicator reads to pick the next mode.
	 * A non-empty statusText is shown in the shared toast, while the options menu passes null and
	 * shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusText)
		{
		if (audioService!=null) audioService.setRepeatMode(repeatMode);

		if (playlist!=null)
			{
			playlist.setRepeatMode(repeatMode);
			}

		SharedPreferences preferences=getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences!=null)
			{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor!=null)
				{
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so the next tap on the repeat indicator reads the
				// new value.
				editor.commit();
				}
			}
		
		if (statusText!=null && statusText.length()>0)
			{
			if (statusText==null || statusText.length()>0)
				{
				if (statusToast==null) statusToast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (statusToast!=null)
					{
					statusToast.setText(statusText);
					statusToast.show();
					}
				}
			}
		}
	
	/**
	 * Unlike repeat mode, shuffle is not written to preferences; getShuffleMode reads it back from
	 * the playlist or the service.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String statusText)
		{
		if (audioService!=null) audioService.setShuffleMode(shuffleMode);

		if (playlist!=null)
			{
			playlist.setShuffleMode(shuffleMode);
			}

		if (statusText!=null && statusText.length()>0)
			{
			if (statusToast==null) statusToast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
			statusToast.setText(statusText);
			statusToast.show();
			}
		}
	
	private void showTrackTitle(String title)
		{
		// Stored so onSaveInstanceState can save the title and onCreate can show it again.
		statusText=title;
		if (trackTitleView==null) trackTitleView=(TextView)findViewById(R.id.track_title);
		if (trackTitleView!=null) trackTitleView.setText(title);
		}
		
	/**
	 * Marks the track as selected. Then, if the adapter has an item at that index and the service
	 * is bound, it gives the service the playlist and sends the play action with the index and any
	 * saved seek position. getListAdapter() must already be set, because it is used without a
	 * check.
	 */
	final void playTrack(int trackIndex)
		{
		if (playlist!=null) playlist.setCurrentIndex(trackIndex);	// mark track as selected
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audioItem!=null && audioService!=null)
			{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setPlaylistActive(true);
			Intent ai=new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			ai.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null)
				{
				int seekPosition=audioCacheService.getInt(audioItem.getFileName());
				// Only values of 0 or more are sent as SEEK_TO. For example, the 0 stored by the
				// Rewind entry restarts the track from the beginning.
				if (seekPosition>=0) ai.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekPosition);
				}
			startService(ai);

			// Cleared so that showTrackTitle looks the title view up again.
			trackTitleView=null;
			if (!serviceBound)
				{
				// Set before binding so that startAudioService does not bind a second time.
				bindRequested=true;
				bindService(ai, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}

	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager constants
	 * that setRingtone's callers pass.
	 */
	private String getRingtoneTypeName(int ringtoneType)
		{
		String ringtoneTypeName;
		switch (ringtoneType)
			{
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName=getString(R.string.ringtone); 
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName=getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName=getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		return ringtoneTypeName;
		}

	/**
	 * Builds a playlist with the name, modes and episode activity, without setTracks as onCreate
	 * uses, and makes it the manager's current playlist. It then asks the manager to fill it from
	 * the four resource arrays and save it to the JSON file. The playlist receiver's
	 * PLAYLIST_EXPANDED and ERROR branches hide the progress shown here.
	 */
	final void expandPlaylist()
		{
		Intent playlistIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3895_PlaylistManager.class);
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		Playlist expandedPlaylist=playlistExpander
				.setName("Podcast3895/podcast_playlist_245542_236075_3895")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setPlayerActivity("com.mivorio.dev236075.app245542.Podcast3895_Episode")
				.build();
		if (expandedPlaylist!=null)
			{
			Podcast3895_PlaylistManager.setCurrentPlaylist(expandedPlaylist);	// No need to serialize between activities. We'll just pass a reference to it.
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3895_track_files);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3895_track_titles);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3895_track_descriptions);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3895_track_types);
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3895_playlist.json");
			playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
			}
		else
			{
			// When the build fails, the existing playlist, which may be null, is still bound, so
			// the list gets an adapter.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
			}
		}

	/**
	 * Uses the playlist's mode first, then the bound service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getShuffleMode()
		{
		ShuffleMode shuffleMode=null;
		if (shuffleMode==null)
			{
			if (playlist!=null)
				{
				shuffleMode=playlist.getShuffleMode();
				}
			else if (audioService!=null)
				{
				shuffleMode=audioService.getShuffleMode();
				}
			else
				{
				shuffleMode=ShuffleMode.SEQUENTIAL;
				}
			}
		
		return shuffleMode;
		}
	
	/**
	 * Stores the first visible row and its pixel offset for bindListAdapter, along with the
	 * playlist's player state and current track. The offset is child 0's top, which is negative
	 * when that row is partly scrolled off.
	 */
	private void saveListState()
		{
		int top;
		ListView playlistListView=getListView();
		int listIndex=playlistListView.getFirstVisiblePosition();
		if (playlistListView!=null && playlistListView.getChildCount()>0)
			{
			View child=playlistListView.getChildAt(0);
			top = child==null ? 0 : child.getTop();
			}
		else
			{
			top=0;
			}

		SharedPreferences preferences=getPreferences(Context.MODE_PRIVATE);
		if (preferences!=null)
			{
			SharedPreferences.Editor editor= preferences.edit();
			if (editor!=null)
				{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist!=null)
					{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
				editor.commit();
				}
			}
		}

	/**
	 * True whenever the bound service holds the same playlist as this screen, whether it is
	 * playing, paused or stopped.
	 */
	final boolean isCurrentPlaylistPlaying()
		{
		boolean isCurrentPlaylist=audioService!=null && playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist());
		return isCurrentPlaylist;
		}

	/**
	 * Uses the service's now-playing title, unless it is the no_track text, followed by the
	 * playing file name. Without a current service track, it uses getTrackLabel for the playlist's
	 * selected item. If neither gives any text, it uses listening_to with the app title. The
	 * result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent()
		{
		String s="";
		String trackTitle="";
		if (audioService!=null && audioService.hasCurrentTrack())
			{
			trackTitle=audioService.getNowPlayingTitle();
			if (trackTitle!=null && trackTitle.length()>0 && !trackTitle.equals(getString(R.string.no_track)))
				{
				s=getString(R.string.listening_to, trackTitle);
				}
					
			AudioItem audioItem=audioService.getCurrentItem();
			if (audioItem!=null)
				{
				if (s.length()>0) s+=" ";
				s+=audioItem.getFileName();
				}
			}
		else if (playlist!=null && playlist.getCurrentIndex()!=-1)
			{
			// Get the selected item.
			AudioItem audioItem = playlist.getCurrentItem();
			s=getTrackLabel(audioItem);		
			}
		if (s.length()==0)
			s=getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, s);
		return shareIntent;
		}

	/**
	 * Without a menu item, refreshInProgress records that the spinner should start later.
	 * onCreateOptionsMenu calls this again once refreshMenuItem exists, and the flag is saved as
	 * StartProgressWhenActionReady across recreation.
	 */
	private void showRefreshProgress()
		{
		if (refreshMenuItem!=null)
			{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress=false;
			}
		else
			{
			// Can't start because the refresh menu item hasn't been inflated yet. Leave a flag so that it starts when inflated.
			refreshInProgress=true;
			}
		}

	/**
	 * Also clears the pending flag, so a spinner that was waiting for the menu will not start.
	 */
	final void hideRefreshProgress()
		{
		if (refreshMenuItem!=null) refreshMenuItem.setActionView(null);
		refreshInProgress=false;
		}

	/**
	 * The intent carries only the file name; the playlist itself goes through the static reference
	 * set just before startService.
	 */
	final void savePlaylist()
		{
		// Asynchronously save the playlist using PlaylistManager
		Intent playlistIntent = new Intent("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.action.SAVE", null, this, Podcast3895_PlaylistManager.class);
		playlistIntent.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3895_playlist.json");
		Podcast3895_PlaylistManager.setCurrentPlaylist(playlist);	// No need to serialize between activities. We'll just pass a reference to it.
		startService(playlistIntent);
		}

	/**
	 * Binds with BIND_AUTO_CREATE, which creates the service if it is not running. It does nothing
	 * once the activity is bound or while a bind request is pending.
	 */
	final void startAudioService()
		{
		// Bind to the audio service, creating it if needed
		if (!serviceBound && !bindRequested)
			{
			bindRequested=true;
			Intent serviceIntent=new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
		super.onActivityResult(requestCode, resultCode, data);  	
		}

	@Override
	public void onBackPressed()
		{
		AdManager.onActivityBackPressed(this);
		super.onBackPressed();
		}

	@Override
	public void onClick(View view)
		{
		if (view!=null)
			{
			int id = view.getId();
			if (id == R.id.play)
				{
				if (audioService!=null)
					{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent ai=new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					// Uses the playlist's selected index, which is -1 when nothing is selected;
					// with no playlist it uses 0.
					if (playlist!=null) trackIndex=playlist.getCurrentIndex();
					ai.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
					ai.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(ai);
					}
				}
			else if (id == R.id.pause)
				{
				if (audioService!=null)
					{
					Intent ai=new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(ai);
					}
				}
			else if (id == R.id.stop)
				{
				if (audioService!=null)
					{
					Intent ai=new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(ai);
					}
				}
			else if (id == R.id.prev)
				{
				// When the service is on this playlist, the step is passed to the service.
				// Otherwise only the local selection moves and the rows are redrawn, and nothing
				// starts playing.
				if (isCurrentPlaylistPlaying())
					{
					Intent ai=new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(ai);
					}
				else if (playlist!=null)
					{
					playlist.previous();
					BaseAdapter listAdapter =(BaseAdapter)getListAdapter();
					if (listAdapter!=null) listAdapter.notifyDataSetChanged();		// display the new selected row
					}
				else
					{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			else if (id == R.id.next)
				{
				if (isCurrentPlaylistPlaying())
					{
					Intent ai=new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(ai);
					}
				else if (playlist!=null)
					{
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter =(BaseAdapter)getListAdapter();
					if (listAdapter!=null) listAdapter.notifyDataSetChanged();		// display the new selected row
					}
				else
					{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			else if (id == R.id.indicator_shuffle_box)
				{
				// Toggles between the two modes; any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getShuffleMode()==ShuffleMode.SEQUENTIAL)
					{
					ShuffleMode shuffleMode=ShuffleMode.SHUFFLE;
					setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
					}
				else
					{
					ShuffleMode shuffleMode=ShuffleMode.SEQUENTIAL;
					setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
					}
				}
			else if (id == R.id.indicator_repeat_box)
				{
				// Reads the current mode back from the preference written by setRepeatMode,
				// defaulting to OFF. It then cycles from OFF to ONE_TRACK to ALL_TRACKS and back
				// to OFF.
				RepeatMode repeatMode=RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode)
					{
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
	 * Each menu item carries the list position as its item id and the action as its group id, both
	 * set in onCreateContextMenu. The position becomes a playlist index by adding listOffset.
	 * Group ids with no case here go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
		{
		boolean handled=true;
		Intent intent = null;

		int contextMenuRow=menuItem.getItemId();
		// An item id of -1 is passed to the superclass unchanged.
		if (contextMenuRow!=-1)
			{
			contextMenuRow+=listOffset;	// Adjust to account for any rows in the list which are not in the playlist, such as headings
			int menuGroup = menuItem.getGroupId();
			switch (menuGroup)
				{
				case 1: // Set as Ringtone
					{
					if (ringtoneEnabled) setRingtone(contextMenuRow, RingtoneManager.TYPE_RINGTONE);
					break;
					}
				case 2: // Set as Notification
					{
					if (notificationEnabled) setRingtone(contextMenuRow, RingtoneManager.TYPE_NOTIFICATION);
					break;
					}
				case 3: // Set as Alarm
					{
					if (alarmEnabled) setRingtone(contextMenuRow, RingtoneManager.TYPE_ALARM);
					break;
					}
				case 4: // Share
					{
					if (shareEnabled)
						{
						if (playlist!=null)
							{
							// getItem is called without an isValidIndex check; onCreateContextMenu
							// offers entries only for valid rows.
							AudioItem audioItem=playlist.getItem(contextMenuRow);
							if (audioItem!=null)
								{
								String trackTitle=(audioItem!=null ? getTrackLabel(audioItem) : "");
								String call=trackTitle;
								if (call.length()==0) call=getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));

								Intent shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, call);
								intent = shareIntent;
								}
							else
								{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							}
						else
							{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}

						if (intent!=null) startActivity(intent);
						}
					break;
					}
				case 6: // Track Info
					{
					if (playlist!=null)
						{
						AudioItem audioItem=playlist.getItem(contextMenuRow);
						if (audioItem!=null)
							{
							audioItem.getTrackType().isLive();
							trackInfoItem = audioItem;
							// trackInfoItem must be set before showDialog, because onPrepareDialog
							// for this dialog starts the task that loads info for it.
							showDialog( DIALOG_LOADING_TRACK_INFO );
							}
						}
					break;
					}
				case 11:	// Download and Play
					{
					if (playlist!=null)
						{
						AudioItem audioItem=playlist.getItem(contextMenuRow);
						if (audioItem!=null && audioItem.isRemote() && !audioItem.getTrackType().isLive())
							{
							if (audioCacheService!=null)
								{
								// Differs from Download (group 12) only by passing true where that
								// case passes false. On the intent path it sends AUTOPLAY true,
								// which the cache receiver checks on DOWNLOADED before playing.
								audioCacheService.download(audioItem.getFileName(), false, true);
								}
							else
								{
								// Without a bound cache service, the request goes to the service
								// as an intent built with the application context.
								Intent downloadIntent=new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getFileName());
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
								startService(downloadIntent);
								}
							}
						}
					break;
					}
				case 12:	// Download
					{
					if (playlist!=null)
						{
						AudioItem audioItem=playlist.getItem(contextMenuRow);
						if (audioItem!=null && audioItem.isRemote() && !audioItem.getTrackType().isLive())
							{
							if (audioCacheService!=null)
								{
								audioCacheService.download(audioItem.getFileName(), false, false);
								}
							else
								{
								Intent downloadIntent=new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getFileName());
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
								startService(downloadIntent);
								}
							}
						}
					break;
					}
				case 13:	// Cancel
					{
					if (playlist!=null && audioCacheService!=null)
						{
						AudioItem audioItem=playlist.getItem(contextMenuRow);
						if (audioItem!=null) audioCacheService.cancelDownload(audioItem.getFileName());
						}
					break;
					}
				case 14:	// Stream
					{
					// Stream and Play both go through playTrack, which tells the service to play
					// that index.
					playTrack(contextMenuRow);
					break;
					}
				case 15:	// Play
					{
					playTrack(contextMenuRow);
					break;
					}
				case 16: // Pause			
					{
					if (audioService!=null)
						{
						boolean isCurrentPlaylist=playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist());
						if (isCurrentPlaylist)
							{
							// Pause and Stop act only when this row is the current track of the
							// service's playlist.
							isCurrentPlaylist=playlist.isCurrentIndex(contextMenuRow);
							if (isCurrentPlaylist)
								{
								audioService.syncPlaylist();
								audioService.setPlaylistActive(true);
								Intent ai=new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(ai);
								}
							}
						}
					break;
					}
				case 17: // Stop
					{
					if (audioService!=null)
						{
						boolean isCurrentPlaylist=playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist());
						if (isCurrentPlaylist)
							{
							isCurrentPlaylist=playlist.isCurrentIndex(contextMenuRow);
							if (isCurrentPlaylist)
								{
								audioService.syncPlaylist();
								audioService.setPlaylistActive(true);
								Intent ai=new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(ai);
								}
							}
						}
					break;
					}	
				case 18: // Rewind
					{
					// On the playing track it seeks to 0 and also resets the saved position. On
					// any other row only the cache service's saved position is reset to 0, which
					// playTrack later sends as SEEK_TO 0.
					boolean changed=false;
					boolean isCurrentPlaylist=false;
					if (audioService!=null && playlist!=null)
						{
						isCurrentPlaylist=playlist.isSamePlaylist(audioService.getPlaylist());
						if (isCurrentPlaylist) isCurrentPlaylist=playlist.isCurrentIndex(contextMenuRow);
						if (isCurrentPlaylist)
							{
							audioService.syncPlaylist();
							audioService.setPlaylistActive(true);
							audioService.seekTo(0);
							if (audioCacheService!=null) audioCacheService.putInt(playlist.getFileName(contextMenuRow), 0);
							changed=true;
							}
						else
							{
							if (audioCacheService!=null)
								{
								audioCacheService.putInt(playlist.getFileName(contextMenuRow), 0);
								changed=true;
								}
							}
						if (changed)
							{
							BaseAdapter listAdapter =(BaseAdapter)getListAdapter();
							if (listAdapter!=null) listAdapter.notifyDataSetChanged();		// display the new selected row
							}
						}
					break;
					}
				case 19:	// Delete From Device...
					{
					if (playlist!=null)
						{
						AudioItem audioItem=playlist.getItem(contextMenuRow);
						if (audioItem!=null)
							{
							if (audioCacheService!=null)
								{
								// The cache service's DELETED broadcast makes the cache receiver
								// show a toast if the file belongs to this playlist.
								audioCacheService.deleteItem(audioItem.getFileName());
								}
							else
								{
								Intent downloadIntent=new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", audioItem.getFileName());
								startService(downloadIntent);
								}
							}
						}
					break;
					}
				default:
					{
					handled=super.onContextItemSelected(menuItem);
					break;
					}
				}
			}
		else
			{
			handled=super.onContextItemSelected(menuItem);
			}
		
		return handled;
		}

	/**
	 * Restores the track info and title state, then decides how to get the playlist. If the
	 * manager is already loading or expanding, it waits for the manager's broadcast. If the track
	 * types need expansion, it asks for a load. Otherwise it builds the playlist directly from the
	 * resource arrays and binds it to the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		if (themeId==-1) themeId=UiHelper.getThemeId(this);
		boolean gotTrackInfo=false;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar!=null)
			{
			UiHelper.setupActionBar(actionBar, false, themeHelper.getThemeValue(this, "button_grid"));
			UiHelper.applyTheme(this, actionBar, themeId);
			}

		ListView listView=getListView();
		registerForContextMenu(listView);

		View frostingView=findViewById(R.id.background_frosting);
		if (frostingView!=null) frostingView.setBackgroundColor(2134061875);

		if (savedInstanceState!=null)
			{
			showingTrackInfo=savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// Finding an item in the bundle means a track info load was in progress when the
			// activity was destroyed.
			if (trackInfoItem!=null) gotTrackInfo=true;
			trackTitle=savedInstanceState.getString(TRACK_INFO_TITLE);
			trackAlbum=savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackArtist=savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackYear=savedInstanceState.getString(TRACK_INFO_YEAR);
			trackShoutcast=savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackDescription=savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY=savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore title
			statusText=savedInstanceState.getString("StatusText");
			if (statusText!=null)
				{
				showTrackTitle(statusText);
				}
			
			refreshInProgress=savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded=savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}

		needsListRestore=false;
			
		// Load or build the playlist unless the playlist manager is already working on it
		if (Podcast3895_PlaylistManager.isLoadingOrExpanding(this))
			{
			// Only a fresh start computes these flags; after recreation they come from the bundle.
			if (savedInstanceState==null) refreshActionNeeded=playlistExpandable=Playlist.isExpandable(this, R.array.Podcast3895_track_types, R.array.Podcast3895_track_files);
			// Shows the spinner only for an expansion, not for a plain load.
			if (Podcast3895_PlaylistManager.isExpanding(this)) showRefreshProgress();
			}
		else
			{
			// Determine from the track types whether the playlist can be expanded by the PlaylistManager service
			playlistExpandable=Playlist.isExpandable(this, R.array.Podcast3895_track_types, R.array.Podcast3895_track_files);
			if (playlistExpandable)
				{
				// Make the refresh action visible
				refreshActionNeeded=true;

				// For example, with no track info open the load allows one day (86400000 ms); with
				// a dialog open or restored it passes 0.
				boolean reload=(!showingTrackInfo && !gotTrackInfo);
				long maxAgeMillis = reload ? 86400000L : 0;	// one day
				loadPlaylist(maxAgeMillis);
				}
			else
				{
				// Associate playlist with list adapter
				PlaylistExpander playlistExpander = new PlaylistExpander(this);
				playlist=playlistExpander
						.setName("Podcast3895/podcast_playlist_245542_236075_3895")
						.setTracks(this, R.array.Podcast3895_track_files, R.array.Podcast3895_track_titles, R.array.Podcast3895_track_descriptions, R.array.Podcast3895_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setPlayerActivity("com.mivorio.dev236075.app245542.Podcast3895_Episode")
						.build();

				// Associate playlist with adapter
				bindListAdapter(listView);
				}
			}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBannerAd(this, layout);

		ThemeApplier.apply(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display!=null) displayRotation=display.getRotation();
		}

	/**
	 * Entries are offered only for rows with a valid playlist index. Without a bound cache service
	 * only Share and Track info are listed. Group ids must match the cases in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
		{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int selectedRow=info.position;
		// Converted to a playlist index for the checks below. The menu items still carry the raw
		// position, and onContextItemSelected adds listOffset to it.
		selectedRow+=listOffset;

		if (playlist!=null && playlist.isValidIndex(selectedRow))
			{
			AudioItem audioItem = playlist.getItem(selectedRow);
			if (audioItem!=null)
				{
				menu.setHeaderTitle(audioItem.getTitle());
				}
			else
				{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
	
			if (audioCacheService!=null)
				{
				// Items that need no download, because they are local, not remote or already
				// cached, get play, pause, stop, rewind and delete. Remote items that are not
				// cached get the download and stream entries instead.
				if (audioItem==null || !audioItem.isRemote() || audioItem.isLocal() || audioCacheService.isReady(audioItem.getFileName()))
					{
					AudioService audioService2 = audioService;
					boolean isCurrentPlaylist=audioService2!=null && playlist.isSamePlaylist(audioService2.getPlaylist());
					PlayerState playerState=playlist.getPlayerState();
					boolean isCurrentPlaying=(playerState==PlayerState.Playing);
					boolean isCurrentTrack=isCurrentPlaylist && playlist.isCurrentIndex(selectedRow);
					// Play is offered unless this row is the service's current track and the
					// playlist's state is Playing.
					if (!isCurrentTrack || !isCurrentPlaying) menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					if (isCurrentTrack)
						{
						if (playerState==PlayerState.Playing || playerState==PlayerState.Preparing) menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						if (playerState!=PlayerState.Stopped) menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						// Rewind on the current track depends on the live service position; on
						// other rows it depends on the saved position in the cache service.
						if (audioService2!=null && audioService2.getPosition()>0) menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					else
						{
						if (audioCacheService.getInt(audioItem.getFileName())>0) menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
	
					if (audioItem!=null && audioCacheService.isReady(audioItem.getFileName())) menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				else
					{
					if (downloadEnabled)
						{
						boolean unstarted=false;
						String fromUri=audioItem.getFileName();
						if (audioCacheService!=null)
							{
							CacheStatus downloadState=audioCacheService.getState(fromUri);
							// Download entries appear only when the item is not queued,
							// downloading, downloaded or playing.
							unstarted=downloadState!=CacheStatus.QUEUED && downloadState!=CacheStatus.DOWNLOADING && downloadState!=CacheStatus.DOWNLOADED && downloadState!=CacheStatus.PLAYING;
							}
						if (unstarted)
							{
							// Download and Play is also hidden while the item is streaming.
							if (audioCacheService.getState(audioItem.getFileName())!=CacheStatus.STREAMING) menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
							}
						}

					String fromUri=audioItem.getFileName();
					boolean inProgress=audioCacheService!=null && audioCacheService.getState(fromUri)==CacheStatus.DOWNLOADING;
					if (inProgress) menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);

					boolean unstarted2=false;
					String fromUri2=audioItem.getFileName();
					if (audioCacheService!=null)
						{
						CacheStatus downloadState2=audioCacheService.getState(fromUri2);
						// Unlike the download check, QUEUED still allows Stream, while STREAMING
						// hides it.
						unstarted2=downloadState2!=CacheStatus.STREAMING && downloadState2!=CacheStatus.DOWNLOADING && downloadState2!=CacheStatus.DOWNLOADED && downloadState2!=CacheStatus.PLAYING;
						}
					if (unstarted2) menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					boolean isCurrentPlaylist=audioService!=null && playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentPlaylist) isCurrentPlaylist=playlist.isCurrentIndex(selectedRow);
					if (isCurrentPlaylist && audioService.isPlaying()) menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					if (isCurrentPlaylist && (audioService.isPlaying() || audioService.isPaused()))
						{
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService!=null && audioService.getPosition()>0) menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					else
						{
						if (audioCacheService.getInt(audioItem.getFileName())>0) menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				}

			// Share and Track info are added for every valid row, whether or not the cache service
			// is bound.
			if (shareEnabled)
				{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
			}
		}

	/**
	 * Dialogs are created once for each id and then reused; onPrepareDialog fills them each time
	 * one is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
	    switch (id) 
	        {
	    	case DIALOG_ABOUT:
	    		dialog = AboutDialogFactory.createAboutDialog(this);
	    		break;
	        case DIALOG_TRACK_INFO:
	        	// Kept in a field so onPrepareDialog and onSaveInstanceState can find its child
	        	// views.
	        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	            dialog = new AlertDialog.Builder(this)
	            		.setTitle(R.string.track_info_dialog_title)
	            		.setView(trackInfoView)
	                    .setPositiveButton(android.R.string.ok, new DismissClickListener4(this))
	                    .setOnCancelListener(new DismissCancelListener3(this))
	                    .create();
	            break;
	        case DIALOG_LOADING_TRACK_INFO:
	        	ProgressDialog progressDialog=new ProgressDialog(this);
	        	dialog=progressDialog;
	        	progressDialog.setMessage(getString(R.string.getting_track_info));
	        	progressDialog.setIndeterminate(true);
	        	progressDialog.setOnCancelListener(new CancelTaskListener7(this));
	        	break;
	        default:
	        	dialog = super.onCreateDialog(id);
	        }
	    return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		MenuInflater menuInflater=getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled)
			{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem!=null)
				{
				ShareActionProvider shareActionProvider=(ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider!=null)
					{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
					}
				}
			}
		else
			{
			// shareMenuEnabled starts false, so the share action item is removed and sharing goes
			// through onOptionsItemSelected instead.
			menu.removeItem(R.id.share);
			}

		UiHelper.addCommonMenuItems(menuInflater, menu, true);
		// Show the refresh menu item if enabled
		if (refreshActionNeeded)
			{
			// Storing the item lets showRefreshProgress attach the spinner. A refresh that started
			// before the menu existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) showRefreshProgress();
			}
		else
			{
			// Set to null so showRefreshProgress and hideRefreshProgress only set flags when
			// refresh is not offered.
			refreshMenuItem=null;
			menu.removeItem(R.id.refresh);
			}
			
		return super.onCreateOptionsMenu(menu);
		}

	@Override
	protected void onDestroy()
		{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService audioService2=audioService;
		// Cancels a running track info task so it cannot report back after the activity is gone.
		if (trackInfoTask!=null)
			{
			trackInfoTask.cancel(true);
			trackInfoTask=null;
			}
		trackInfoItem=null;
		audioService=null;
		if (backgroundView!=null)
			{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView=null;
			}
		}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
		{
		// Adds listOffset; a negative result opens nothing.
		int trackIndex=position+listOffset;
		if (trackIndex>=0)
			{
			Intent playerIntent = new Intent(this, Podcast3895_Episode.class);
			playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			playerIntent.putExtra("TRACK_INDEX", trackIndex);
			// The episode screen gets the playlist through the manager's static reference.
			// CLEAR_TOP removes activities above an existing episode screen, and AdManager
			// receives the intent inside a StartActivityTask.
			Podcast3895_PlaylistManager.setCurrentPlaylist(playlist);	// No need to serialize between activities. We'll just pass a reference to it.
			AdManager.showInterstitialAd(this, new StartActivityTask(this, playerIntent));
			}
		super.onListItemClick(l, v, position, id);
		}

	/**
	 * Items not handled here go to UiHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		boolean handled=true;
	
		switch (item.getItemId())
			{
			case R.id.stop:
				{
				if (audioService!=null)
					{
					Intent ai=new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(ai);
					}
				break;
				}
			case R.id.preferences:
				{
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
				}
			case R.id.refresh:
				{
				// The list position is saved before expanding so bindListAdapter can restore it
				// when the expanded playlist arrives.
				saveListState();
				expandPlaylist();
				break;
				}
			case R.id.share:
				{
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				break;
				}
			case R.id.shuffle_mode_on:
				{
				ShuffleMode shuffleMode=ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, null);
				break;
				}
			case R.id.shuffle_mode_off:
				{
				ShuffleMode shuffleMode=ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, null);
				break;
				}
			case R.id.repeat_mode_off:
				{
				// Without a playlist the repeat items are left unhandled, so UiHelper and then the
				// superclass get them.
				if (playlist!=null)
					{
					setRepeatMode(RepeatMode.OFF, null);
					break;
					}
				else
					{
					handled=false;
					break;
					}
				}
			case R.id.repeat_mode_single:
				{
				if (playlist!=null)
					{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					break;
					}
				else
					{
					handled=false;
					break;
					}
				}
			case R.id.repeat_mode_all:
				{
				if (playlist!=null)
					{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					break;
					}
				else
					{
					handled=false;
					break;
					}
				}
			case R.id.goto_current_track:
				{
				if (playlist!=null && audioService!=null)
					{
					boolean isCurrent=playlist.isSamePlaylist(audioService.getPlaylist());
					int trackIndex=playlist.getCurrentIndex();
					// A service on another playlist, or no selected index, gives a toast instead
					// of opening the episode screen.
					if (!isCurrent || trackIndex==-1)
						{
						// No track is playing or stopped in the current playlist
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
						}
					else
						{
						Intent playerIntent = new Intent(this, Podcast3895_Episode.class);
						playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						playerIntent.putExtra("TRACK_INDEX", trackIndex);
						Podcast3895_PlaylistManager.setCurrentPlaylist(playlist);	// No need to serialize between activities. We'll just pass a reference to it.
						startActivity(playerIntent);
						}
					}
				else
					{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				break;
				}
			default:
				{
				handled=false;
				break;
				}
			}

		// Process items that are handled by UiHelper
		if (!handled) handled=UiHelper.handleOptionsItem(this, item);

		if (!handled) handled=super.onOptionsItemSelected(item);
	
		return handled;
		}

	@Override  
	protected void onPause()
		{
		AdManager.onActivityPaused(this);

		super.onPause();
	
		// Saves the scroll position each time the screen leaves the foreground, for
		// bindListAdapter to restore.
		saveListState();
		retainingInstance=false;
		}

	/**
	 * For the info dialog, each optional field's heading, divider line and text are shown together
	 * when the value is non-empty and hidden together otherwise. For the loading dialog, it starts
	 * the task that fetches the info.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	    switch (id) 
	        {
	        case DIALOG_TRACK_INFO:
	        	// Nothing is filled unless showingTrackInfo is set and the dialog view exists.
	        	if (showingTrackInfo && trackInfoView!=null)
	        		{
	        		TextView titleTextView=(TextView)trackInfoView.findViewById(R.id.title_text);
	        		if (titleTextView!=null)
	        			{
	        			if (trackTitle!=null && trackTitle.length()>0)
	        				{
	        				titleTextView.setText(trackTitle);
	        				}
	        			else
	        				{
	        				titleTextView.setText(getString(R.string.track_has_no_title));
	        				}
	        			}
					
	        		View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
	        		View artistLineView = trackInfoView.findViewById(R.id.artist_line);
	        		TextView artistTextView=(TextView)trackInfoView.findViewById(R.id.artist_text);
	        		if (trackArtist!=null && trackArtist.length()>0)
	        			{
	    				if (artistHeadingView!=null) artistHeadingView.setVisibility(View.VISIBLE);
	    				if (artistLineView!=null) artistLineView.setVisibility(View.VISIBLE);
	    				if (artistTextView!=null)
		        			{
		        			artistTextView.setText(trackArtist);
		    				artistTextView.setVisibility(View.VISIBLE);
		        			}
	        			}
	        		else
	        			{
						if (artistHeadingView!=null) artistHeadingView.setVisibility(View.GONE);
						if (artistLineView!=null) artistLineView.setVisibility(View.GONE);
						if (artistTextView!=null) artistTextView.setVisibility(View.GONE);
	        			}
	        		
	        		View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
	        		View albumLineView = trackInfoView.findViewById(R.id.album_line);
	        		TextView albumTextView=(TextView)trackInfoView.findViewById(R.id.album_text);
	        		if (trackAlbum!=null && trackAlbum.length()>0)
	        			{
	        			if (albumHeadingView!=null) albumHeadingView.setVisibility(View.VISIBLE);
	        			if (albumLineView!=null) albumLineView.setVisibility(View.VISIBLE);
	        			if (albumTextView!=null)
		        			{
		        			albumTextView.setText(trackAlbum);
		        			albumTextView.setVisibility(View.VISIBLE);
		        			}
	        			}
	        		else
	        			{
						if (albumHeadingView!=null) albumHeadingView.setVisibility(View.GONE);
						if (albumLineView!=null) albumLineView.setVisibility(View.GONE);
						if (albumTextView!=null) albumTextView.setVisibility(View.GONE);
	        			}

	        		View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
	        		View yearLineView = trackInfoView.findViewById(R.id.year_line);
	        		TextView yearTextView=(TextView)trackInfoView.findViewById(R.id.year_text);
	        		if (trackYear!=null && trackYear.length()>0)
	        			{
	        			if (yearHeadingView!=null) yearHeadingView.setVisibility(View.VISIBLE);
	        			if (yearLineView!=null) yearLineView.setVisibility(View.VISIBLE);
	        			if (yearTextView!=null)
		        			{
		        			yearTextView.setText(trackYear);
		    				yearTextView.setVisibility(View.VISIBLE);
		        			}
	        			}
	        		else
	        			{
						if (yearHeadingView!=null) yearHeadingView.setVisibility(View.GONE);
						if (yearLineView!=null) yearLineView.setVisibility(View.GONE);
						if (yearTextView!=null) yearTextView.setVisibility(View.GONE);
	        			}
					
	        		View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	        		View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	        		TextView shoutcastTextView=(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        		if (trackShoutcast!=null && trackShoutcast.length()>0)
	        			{
						if (shoutcastHeadingView!=null) shoutcastHeadingView.setVisibility(View.VISIBLE);
						if (shoutcastLineView!=null) shoutcastLineView.setVisibility(View.VISIBLE);
						if (shoutcastTextView!=null)
		        			{
		        			shoutcastTextView.setText(trackShoutcast);
		        			shoutcastTextView.setVisibility(View.VISIBLE);
		        			}
	        			}
	        		else
	        			{
						if (shoutcastHeadingView!=null) shoutcastHeadingView.setVisibility(View.GONE);
						if (shoutcastLineView!=null) shoutcastLineView.setVisibility(View.GONE);
						if (shoutcastTextView!=null) shoutcastTextView.setVisibility(View.GONE);
	        			}
					
	        		View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
	        		View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	        		TextView descriptionTextView=(TextView)trackInfoView.findViewById(R.id.description_text);
	        		if (trackDescription!=null && trackDescription.length()>0)
	        			{
	        			if (descriptionHeadingView!=null) descriptionHeadingView.setVisibility(View.VISIBLE);
	        			if (descriptionLineView!=null) descriptionLineView.setVisibility(View.VISIBLE);
	        			if (descriptionTextView!=null)
		        			{
		        			descriptionTextView.setText(trackDescription);
		        			descriptionTextView.setVisibility(View.VISIBLE);
	
		        			ScrollView scrollView=(ScrollView)trackInfoView.findViewById(R.id.scrollview);
		        			if (scrollView!=null)
		        				{
		        				// ScrollRunnable4 is posted to the scroll view's queue instead of
		        				// being run right away.
		        				scrollView.post(new ScrollRunnable4(this, scrollView));
		        				}
		        			}
	        			}
	        		else
	        			{
						if (descriptionHeadingView!=null) descriptionHeadingView.setVisibility(View.GONE);
						if (descriptionLineView!=null) descriptionLineView.setVisibility(View.GONE);
						if (descriptionTextView!=null) descriptionTextView.setVisibility(View.GONE);
	        			}
	        			
	        		}
	        	break;
	        case DIALOG_LOADING_TRACK_INFO:
	        	if (trackInfoItem!=null)
	        		{
	        		// Kick off worker task to load track info
	        		boolean isLive=trackInfoItem.getTrackType().isLive();
	        		if (isLive)
	        			{
	        			AudioItem audioItem=trackInfoItem;
	        			trackInfoItem=audioItem;
	                	RingtoneCallback3 ringtoneCallback = new RingtoneCallback3(this, audioItem);
	        			LiveStreamInfoTask liveStreamInfoTask = new LiveStreamInfoTask(ringtoneCallback);
	        			trackInfoTask=liveStreamInfoTask;
	        			liveStreamInfoTask.execute(new String[]{audioItem.getFileName()});
	        			}
	        		else
	        			{
	        			AudioItem audioItem=trackInfoItem;
	        			trackInfoItem=audioItem;
	        			TrackInfoCallback8 trackInfoCallback = new TrackInfoCallback8(this, audioItem);
	        			boolean inAssets = audioItem.isInAssets();
	        			if (inAssets)
	        				{
	        				MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
	        				trackInfoTask=metadataTask;
	        				try
	        					{
	        					String fileName=audioItem.getFileName();
	        					String folderName=playlist!=null ? playlist.getFolder() : null;
	        					// For example, folder "audio" and file "ep1.mp3" open
	        					// "audio/ep1.mp3"; a null or empty folder leaves the name
	        					// unchanged.
	        					if (folderName!=null && !"".equals(folderName)) fileName=folderName + "/" + fileName;
	        					AssetFileDescriptor afd = getAssets().openFd(fileName);
	        					metadataTask.execute(new AssetFileDescriptor[]{afd});
	        					}
	        				catch (IOException e)
	        					{
	        					// If the asset cannot be opened, the task and item are dropped and
	        					// ShowTrackInfoRunnable3 is posted for the item instead.
	        					e.printStackTrace();
	        					trackInfoTask=null;
		        				trackInfoItem=null;
	        					if (handler!=null) handler.post(new ShowTrackInfoRunnable3(this, audioItem));
	        					}
	        				}
	        			else
	        				{
	        				FileLoadTask fileLoadTask = new FileLoadTask(trackInfoCallback);
	        				trackInfoTask=fileLoadTask;
	        				fileLoadTask.execute(new String[]{audioItem.getFileName()});
	        				}
	        			}
	        		}
	        	else
	        		{
    				// With no item to load, TrackInfoErrorRunnable6 is posted through the handler.
    				if (handler!=null) handler.post(new TrackInfoErrorRunnable6(this));
	        		}
	        	break;
	        default:
	        	// no prep for other dialogs
	        }
		}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
		{
		MenuItem gotoCurrentTrackMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackMenuItem!=null)
			{
			// Visible only when the service holds this playlist and the playlist has a selected
			// index, the same test goto_current_track applies when tapped.
			boolean gotoCurrentTrackVisible = playlist!=null && audioService!=null;
			if (gotoCurrentTrackVisible)
				{
				boolean isCurrent=playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex=playlist.getCurrentIndex();
				gotoCurrentTrackVisible = (isCurrent && trackIndex!=-1);
				}

			gotoCurrentTrackMenuItem.setVisible(gotoCurrentTrackVisible);
			}

		return super.onPrepareOptionsMenu(menu);
		}

	@Override
	protected void onRestart()
		{
		super.onRestart();
		// When an expandable playlist returns to the foreground, an EXPANDED status runs
		// expandPlaylist again and a SAVED status reloads it with a one-day age limit. Other
		// statuses do nothing.
		if (playlistExpandable)
			{
			// Check if the playlist needs to be saved or expanded
			boolean adsEnabled=AdManager.isAdsEnabled();
			PlaylistStatus status = Podcast3895_PlaylistManager.readStatus(this);
			if (status==PlaylistStatus.EXPANDED)
				{
				expandPlaylist();
				}
			else
				{
				if (status==PlaylistStatus.SAVED)
					{
					loadPlaylist(86400000L);
					}
				}
			}
		}

	@Override
	protected void onRestoreInstanceState(Bundle map)
		{
		super.onRestoreInstanceState(map);
	
		// Applied once in onResume and then cleared.
		savedListState = map.getParcelable("listState");
		}

	@Override
	protected void onResume()
		{
		super.onResume();

		if (savedListState!=null)
			{
            ListView listView=getListView();
            listView.onRestoreInstanceState(savedListState);
            savedListState=null;
			}

		AdManager.onActivityResumed(this);
		}
	
	@Override
	public Object onRetainNonConfigurationInstance()
		{
		retainingInstance=true;
	
		return super.onRetainNonConfigurationInstance();
		}

	/**
	 * Each key written here is read back in onCreate or onRestoreInstanceState. The dialog scroll
	 * offset is saved only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle map)
		{
		super.onSaveInstanceState(map);
		
		savedListState=getListView().onSaveInstanceState();
		map.putParcelable("listState", savedListState);

		if (trackInfoItem!=null) map.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		map.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView!=null)
			{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view!=null)
				{
				trackInfoScrollY=view.getScrollY();
				map.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		map.putString(TRACK_INFO_TITLE, trackTitle);
		map.putString(TRACK_INFO_ALBUM, trackAlbum);
		map.putString(TRACK_INFO_ARTIST, trackArtist);
		map.putString(TRACK_INFO_YEAR, trackYear);
		map.putString(TRACK_INFO_SHOUTCAST, trackShoutcast);
		map.putString(TRACK_INFO_DESCRIPTION, trackDescription);
		
		map.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		map.putBoolean("NeedRefreshAction", refreshActionNeeded);
		map.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save title
		map.putString("StatusText", statusText);
		}
	/**
	 * Binds the audio and cache services and registers the four receivers, each only if that step
	 * is not already done, so a repeated onStart does not register twice. onStop undoes each step.
	 */
	@Override
	protected void onStart()
		{
		super.onStart();
		AdManager.onActivityStarted(this);

		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType=PodcastPreferences.getDefaultPlayMode(this);
		
		startAudioService();
		
		// Start AudioCache and bind to it
		if (!audioCacheBound && !audioCacheBinding)
			{
			audioCacheBinding=true;
			Intent serviceIntent=new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(serviceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
			}
		
		// Activate receivers
		if (audioCacheReceiver==null)
			{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3895$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver!=null) {
				registerReceiver(audioCacheReceiver, filter);
			}
			}
	
		if (audioServiceReceiver==null)
			{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3895$AudioServiceReceiver(this);
			if (audioServiceReceiver!=null) {
				registerReceiver(audioServiceReceiver, filter);
			}
			}
	
		if (ringtoneReceiver==null)
			{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3895$SetRingtoneReceiver(this);
			if (ringtoneReceiver!=null) {
				registerReceiver(ringtoneReceiver, filter);
			}
			}
	
		if (playlistReceiver==null)
			{
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3895$PlaylistManagerReceiver(this);
			if (playlistReceiver!=null) {
				registerReceiver(playlistReceiver, filter);
			}
			}
		}

	/**
	 * Saves the playlist unless the manager is already saving or expanding, then cancels the cache
	 * scan. It unbinds both services, unregisters all four receivers, drops the cached views and
	 * hides the spinner.
	 */
	@Override  
	protected void onStop()
		{
		super.onStop();

		// Save playlist
		if (playlistExpandable && !Podcast3895_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		
		// Stop the cache scan task in case it is still running
		if (cacheScanTask!=null)
			{
			cacheScanTask.cancel(true);
			cacheScanTask=null;
			}
		
		if (serviceBound)
			{
			unbindService(audioServiceConnection);
			serviceBound=false;
			bindRequested=false;
			}

		PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
		// The adapter's cache reference is cleared first so it holds no reference to the cache
		// service once that service is unbound.
		if (listAdapter!=null) listAdapter.setAudioCache((AudioCache)null);
		if (audioCacheBound)
			{
			unbindService(audioCacheConnection);
			audioCacheBound=false;
			audioCacheBinding=false;
			}
		
		if (audioCacheReceiver!=null)
			{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver=null;
			}
		
		if (audioServiceReceiver!=null)
			{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver=null;
			}
		
		if (ringtoneReceiver!=null)
			{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver=null;
			}

		if (playlistReceiver!=null)
			{
			unregisterReceiver(playlistReceiver);
			playlistReceiver=null;
			}

		// Allow the views to be garbage collected
		trackTitleView=null;
		seekBar=null;

		// Also clears refreshInProgress, so the spinner is not started again when the menu is next
		// created.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
		}

	@Override
	protected void onUserLeaveHint()
		{
		AudioService audioService2=audioService;
		}
	}
