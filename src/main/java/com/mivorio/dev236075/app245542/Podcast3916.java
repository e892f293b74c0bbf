/*
 * Runs the podcast episode list screen. It gets its playlist either by building it straight from
 * resource arrays or by asking the playlist manager service to load, expand or save it, taking
 * results back through broadcast receivers. onStart binds the audio and cache services and
 * registers four receivers, and onStop undoes each of these, so code that talks to a service
 * checks audioService and cacheService for null. The playlist field is the shared state: receivers
 * replace it, syncServicePlaylist and the playback helpers hand it to the audio service, and the
 * adapter renders it. Long-pressing a row builds a context menu from cache status and player
 * state, and the chosen group id selects the action. Track info runs through dialog 3, which
 * starts a background fetch, and dialog 2, which shows the collected fields.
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

public class Podcast3916 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * When false, the download and download-and-play entries are left out of the context menu for
	 * remote tracks not yet cached. Being static, it applies to every instance of this screen.
	 */
	static boolean showDownloadOptions = true;
	private static ThemeHelper buttonStyler = new ThemeHelper();
	CacheRefreshTask cacheLoadTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True when the track resources need expansion by the playlist manager. It picks loading over
	 * direct building in onCreate, and onStop and onRestart save or reload only when it is set. It
	 * survives recreation through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Cleared in onCreate. When true, the next refreshList starts track 0 if the service is
	 * stopped, or paused on another playlist, and then clears it.
	 */
	boolean pendingPlayerSync;
	private boolean configChanging;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and nulled.
	 */
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Records that the refresh spinner must appear before the refresh menu item exists, and
	 * onCreateOptionsMenu replays it once the item is found.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to an adapter row position to get the playlist index in list clicks and context menus.
	 * For example, row 2 with an offset of 1 addresses playlist item 3.
	 */
	private int playlistOffset;
	Playlist playlist;
	AudioCache audioCache;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private String statusText;
	AudioService audioService;
	private Podcast3916$AudioServiceReceiver audioReceiver;
	/**
	 * cacheBound and cacheBinding together keep onStart from binding the cache service twice, and
	 * onStop clears both after unbinding.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	AudioCacheService cacheService;
	private Podcast3916$AudioCacheServiceReceiver cacheReceiver;
	private Podcast3916$SetRingtoneReceiver ringtoneReceiver;
	private Podcast3916$PlaylistManagerReceiver playlistReceiver;
	/**
	 * -1 means the theme has not been resolved yet, and onCreate looks it up only in that case.
	 */
	int themeId = -1;
	private PlayMode playerType = PlayMode.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Set when a bind to the audio service is requested and cleared in onStop. It keeps
	 * startAudioService and playTrack from issuing a second bind while one is pending.
	 */
	private boolean serviceBinding = false;
	/**
	 * These flags gate context menu actions. The ringtone, notification and alarm groups call
	 * setAsRingtone only when their flag is set, and shareEnabled adds both the share and
	 * track-info entries.
	 */
	private boolean ringtoneSetEnabled = false;
	private boolean notificationSetEnabled = false;
	private boolean alarmSetEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareInMenu = false;
	boolean startPlayback = false;
	
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Each bind and unbind of a service in this class uses the same connection object, which
	 * unbindService requires.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection16(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection31(this);
	private CallbackHandler callbackHandler = new CallbackHandler(new BlinkOnTask(this));
	Runnable updateRunnable = new ProgressUpdater(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			UiHelper.setupActionBar(bar, false, buttonStyler.getSetting(this, "button_grid"));
			UiHelper.applyActionBarTheme(this, bar, themeId);
		}
		
		ListView lv = getListView();
		// Registering the list makes a long press call onCreateContextMenu with the row's
		// AdapterContextMenuInfo.
		registerForContextMenu(lv);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean isShowingTrackInfo = false;

		// Restores the fields written by onSaveInstanceState. The local flag is true when the info
		// dialog was open or an info fetch was in flight (GettingTrackInfo present), and it
		// changes the playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			isShowingTrackInfo = showingTrackInfo;
			if (trackInfoItem != null) {
				isShowingTrackInfo = true;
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
				setStatusText(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingPlayerSync = false;

		// When the manager is not already loading, an expandable playlist is requested from the
		// manager and arrives later as a broadcast. A plain one is built right here and shown at
		// once.
		if (!Podcast3916_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3916_track_types, R.array.Podcast3916_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The saved playlist may normally be up to 86,400,000 ms (one day) old, but while
				// track info state is being restored the maximum age passed is 0.
				loadPlaylist(showingTrackInfo || isShowingTrackInfo ? 0 : 86400000);
			} else {
				// Built synchronously from the file, title, description and type arrays, with
				// manual expansion and repeat off.
				playlist = new PlaylistBuilder(this).setFolder("Podcast3916/podcast_playlist_245542_236075_3916")
						.setTracks(this, R.array.Podcast3916_track_files, R.array.Podcast3916_track_titles, R.array.Podcast3916_track_descriptions, R.array.Podcast3916_track_types)
						.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
						.setDetailsActivity("com.mivorio.dev236075.app245542.Podcast3916_Episode").build();
				refreshList(lv);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast3916_track_types, R.array.Podcast3916_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast3916_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBannerAd(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeApplier.apply(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list scroll state goes into the bundle and is read back by onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is taken only while it is showing. Otherwise the key is
		// omitted, and onCreate reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View infoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (infoScrollView != null) {
				trackInfoScrollY = infoScrollView.getScrollY();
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
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then dropped, so later resumes keep the user's current scroll.
		if (listState != null) {
			ListView lv = getListView();
			lv.onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPausing(this);
		super.onPause();
		// Persists scroll position and player state to preferences on each pause, and refreshList
		// reads the scroll values back.
		savePlayerState();
		configChanging = false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// When coming back to an expandable list, the manager's status decides what happens.
		// EXPANDED re-runs the expansion, SAVED reloads with a one-day maximum age, and any other
		// status leaves the playlist as it is.
		if (playlistExpandable) {
			AdManager.isAdsEnabled();
			PlaylistStatus status = Podcast3916_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivitySaved(this);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving it.
		if (playlistExpandable && !Podcast3916_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		// Tear-down mirrors onStart. The cache task is cancelled, services are unbound and
		// receivers unregistered, and each reference or flag is reset so onStart sets it up again.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// The adapter drops its cache reference before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setAudioCache((AudioCache) null);
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// setStatusText looks the title view up again when needed. The seek bar stays null, which
		// makes the audio receiver skip position updates.
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and any pending request for it.
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		// A running info fetch is cancelled, and the service reference and the background image
		// are released.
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
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		// Dialog 2 shows the collected track info. Its view is kept in trackInfoView so
		// onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset.
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
					.setOnCancelListener(new DismissFlagListener(this))
					.create();
			break;
		// Dialog 3 is an indeterminate progress dialog shown while the info task runs, and
		// cancelling it goes through CancelTaskListener.
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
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
		// Artist, album, year, Shoutcast and description each show their heading, divider and text
		// only when the value is non-empty; otherwise all three are GONE. For example, a year of
		// "" hides the year rows. An empty title falls back to the no-title string.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Restore the saved scroll position once the layout is done
						ScrollView infoScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (infoScrollView != null) {
							infoScrollView.post(new ScrollToPositionRunnable(this, infoScrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Preparing dialog 3 starts the fetch for trackInfoItem. Live streams go to
			// StreamInfoTask with the URI, bundled assets go to AssetTrackInfoTask with an opened
			// descriptor, and anything else goes to FileTrackInfoTask. The running task is kept in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem infoItem = trackInfoItem;
			if (infoItem != null) {
				if (infoItem.getSourceType().isLiveStream()) {
					trackInfoItem = infoItem;
					StreamInfoCallback8 streamCallback = new StreamInfoCallback8(this, infoItem);
					StreamInfoTask streamTask = new StreamInfoTask(streamCallback);
					trackInfoTask = streamTask;
					streamTask.execute(new String[]{infoItem.getUri()});
				} else {
					trackInfoItem = infoItem;
					PlaylistLoadCallback infoCallback = new PlaylistLoadCallback(this, infoItem);
					if (infoItem.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(infoCallback);
						trackInfoTask = assetTask;
						try {
							String fileName = infoItem.getUri();
							String folder = playlist.getFolder();
							// The asset path joins the playlist folder and the file name. For
							// example, folder "pods" and "ep1.mp3" give "pods/ep1.mp3", while a
							// null or empty folder leaves just the file name.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetInfoRunnable(this, infoItem));
							}
						}
					} else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(infoCallback);
						trackInfoTask = fileTask;
						fileTask.execute(new String[]{infoItem.getUri()});
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// With shareInMenu set, the share item gets a ShareActionProvider fed by
		// createShareIntent. Otherwise the item is removed from the options menu.
		if (shareInMenu) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		// The refresh item stays only when needRefreshAction is set, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
		if (currentTrackItem != null) {
			boolean enable = false;
			
			// Go-to-current-track is visible only while the service holds this playlist and the
			// playlist has a current index.
			if (playlist != null && audioService != null) {
				boolean currentTrackOnPlaylist = playlist.isSameAs(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentTrackIndex();
				
				if (currentTrackOnPlaylist && currentTrackIndex != -1) {
					enable = true;
				}
			}
			
			currentTrackItem.setVisible(enable);
		}
    	
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
 		boolean handled = false;
 		
    	switch (item.getItemId()) {
    	case R.id.stop:
    		handled = true;
    		if (audioService != null) {
    			// Stop uses the service's own action string and class, so nothing is sent while
    			// the service is unbound.
    			startService(new Intent(audioService.getStopAction(), null, Podcast3916.this, audioService.getClass()));
    		}
    		break;
    	case R.id.share:
    		handled = true;
        	startActivity(createShareIntent());
    		break;
    	case R.id.shuffle_mode_on:
    		handled = true;
    		setShuffleMode(ShuffleMode.SHUFFLE, null);
    		break;
    	case R.id.shuffle_mode_off:
    		handled = true;
    		setShuffleMode(ShuffleMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_off:
    		// Repeat changes need a playlist; without one, the item is left to the common handler
    		// and super.
    		if (playlist != null) {
    			handled = true;
				setRepeatMode(RepeatMode.OFF, null);
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
    			handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
    			handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
    		}
    		break;
    	case R.id.goto_current_track:
    		handled = true;
    		boolean currentTrackOnPlaylist = false;
    		int currentTrackIndex = -1;
    		if (playlist != null && audioService != null) {
    			currentTrackOnPlaylist = playlist.isSameAs(audioService.getPlaylist());
    			currentTrackIndex = playlist.getCurrentTrackIndex();
    		}
    		
    		// The episode screen gets the index, and the playlist itself is handed over through
    		// the manager's static slot before the activity starts.
    		if (currentTrackOnPlaylist && currentTrackIndex != -1) {
    			Intent i = new Intent(this, Podcast3916_Episode.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			i.putExtra("TRACK_INDEX", currentTrackIndex);
    			Podcast3916_PlaylistManager.setPlaylist(playlist);
    			startActivity(i);
    		} else {
    			Toast.makeText(Podcast3916.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		}
    		break;
    	case R.id.preferences:
    		handled = true;
    		startActivity(new Intent(Podcast3916.this, PodcastPreferences.class));
    		break;
    	case R.id.refresh:
    		handled = true;
    		// Scroll and player state are saved before the expansion replaces the playlist.
    		savePlayerState();
    		expandPlaylist();
    		break;
    	}
    	
    	return handled || UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean handled = false;
		Intent i = null;
		
		// The item id carries the raw row position set in onCreateContextMenu, and the offset is
		// added here exactly once. The group id picks the action.
		int position = item.getItemId();
		if (position != AdapterView.INVALID_POSITION) {
			position += playlistOffset;
			
			switch (item.getGroupId()) {
			case 1:
				// Ringtone, notification and alarm items are consumed even when their flag is off.
				if (ringtoneSetEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationSetEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmSetEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String whatsPlaying = describeItem(audioItem);
							
							if (whatsPlaying.length() == 0) {
								String appName = UiHelper.getAppName(this, themeId);
								whatsPlaying = getString(R.string.listening_to, appName);
							}
							
					       	i = new Intent(Intent.ACTION_SEND);
					       	i.setType("text/plain");
					       	i.putExtra(Intent.EXTRA_TEXT, whatsPlaying);
						} else {
							Toast.makeText(Podcast3916.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Podcast3916.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				handled = true;
				break;
			case 6:
				handled = true;
				if (playlist != null) {
					AudioItem trackInfoStream = playlist.getItem(position);
					if (trackInfoStream != null) {
						trackInfoStream.getSourceType().isLiveStream();
						trackInfoItem = trackInfoStream;
						// Showing dialog 3 leads to onPrepareDialog, which starts the info fetch
						// for this item.
						showDialog(3);
					}
				}
				break;
			case 11:
				handled = true;
				if (playlist != null) {
					AudioItem trackToDownloadAndPlay = playlist.getItem(position);
					if (trackToDownloadAndPlay != null &&
							trackToDownloadAndPlay.isRemote() &&
							!trackToDownloadAndPlay.getSourceType().isLiveStream()) {
						// Download-and-play calls the bound cache service directly, or sends a
						// DOWNLOAD intent with AUTOPLAY true while it is unbound.
						// AudioCacheServiceReceiver starts playback when a DOWNLOADED or
						// ALREADY_IN_CACHE broadcast carries that flag. Group 12 below differs
						// only in passing false.
						if (cacheService != null) {
							cacheService.download(trackToDownloadAndPlay.getUri(), false, true);
						} else {
							i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", trackToDownloadAndPlay.getUri());
							i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
							startService(i);
						}
					}
				}
				break;
			case 12:
				handled = true;
				if (playlist != null) {
					AudioItem trackToDownload = playlist.getItem(position);
					if (trackToDownload != null &&
							trackToDownload.isRemote() &&
							!trackToDownload.getSourceType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackToDownload.getUri(), false, false);
						} else {
							i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", trackToDownload.getUri());
							i.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
							startService(i);
						}
					}
				}
				break;
			case 13:
				handled = true;
				// Cancelling needs the bound cache service; there is no intent path for it.
				if (playlist != null && cacheService != null) {
					AudioItem trackToCancel = playlist.getItem(position);
					if (trackToCancel != null) {
						cacheService.cancelDownload(trackToCancel.getUri());
					}
				}
				break;
			// Stream (14) and Play (15) both start the row through playTrack.
			case 14:
				playTrack(position);
				handled = true;
				break;
			case 15:
				playTrack(position);
				handled = true;
				break;
			case 16:
				handled = true;
				// Pause and stop act only on the service's current track of this playlist. The
				// service is synced and put under manual control before the action is sent.
				if (audioService != null && playlist != null) {
					boolean isCurrentList = playlist.isSameAs(audioService.getPlaylist());
					boolean isCurrentTrack = false;
					if (isCurrentList) {
						isCurrentTrack = playlist.isCurrentTrack(position);
					}
					
					if (isCurrentTrack) {
						audioService.syncState();
						audioService.setManualControl(true);
						i = new Intent(audioService.getPauseAction(), null, Podcast3916.this, audioService.getClass());
						startService(i);
					}
				}
				break;
			case 17:
				handled = true;
				if (audioService != null && playlist != null) {
					boolean isCurrentList = playlist.isSameAs(audioService.getPlaylist());
					boolean isCurrentTrack = false;
					if (isCurrentList) {
						isCurrentTrack = playlist.isCurrentTrack(position);
					}

					if (isCurrentTrack) {
						audioService.syncState();
						audioService.setManualControl(true);
						i = new Intent(audioService.getStopAction(), null, Podcast3916.this, audioService.getClass());
						startService(i);
					}
				}
				break;
			case 18:
				// Rewind on the current track seeks the player to 0 and zeroes the stored
				// position. On another track it only zeroes the position in the cache, which
				// playTrack later sends as SEEK_TO 0. The rows are redrawn when either happened.
				if (audioService != null && playlist != null) {
					boolean isCurrentList = playlist.isSameAs(audioService.getPlaylist());
					boolean isCurrentTrack = false;
					if (isCurrentList) {
						isCurrentTrack = playlist.isCurrentTrack(position);
					}

					boolean listChanged = false;
					if (isCurrentTrack) {
						audioService.syncState();
						audioService.setManualControl(true);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.putInt(playlist.getTrackUri(position), 0);
						}
						listChanged = true;
					} else if (cacheService != null) {
						cacheService.putInt(playlist.getTrackUri(position), 0);
						listChanged = true;
					}

					if (listChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				handled = true;
				if (playlist != null) {
					AudioItem trackToDelete = playlist.getItem(position);
					if (trackToDelete != null) {
						// Deletion goes to the bound cache service, or to a DELETE intent while it
						// is unbound. A DELETED broadcast for a listed URI then shows a toast.
						if (cacheService != null) {
							cacheService.deleteItem(trackToDelete.getUri());
						} else {
							i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", trackToDelete.getUri());
							startService(i);
						}
					}
				}
				break;
			}
		}
		return handled || super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The playlist index includes the offset. Each item added below stores the raw
		// info.position as its id, so onContextItemSelected applies the offset once.
		int position = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			boolean isCurrentPlaylist;
			AudioItem activeItem = playlist.getItem(position);
			if (activeItem != null) {
				menu.setHeaderTitle(activeItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}


			// Without a bound cache service, only Share and Track info are offered.
			if (cacheService != null) {
				// Items playable without downloading take this branch: a null item, a non-remote
				// or local file, or a remote file the cache reports ready. Remote items not yet
				// cached fall through to the download and stream options below.
				if (activeItem == null || !activeItem.isRemote() || activeItem.isLocalFile() ||
						cacheService.isReady(activeItem.getUri())) {
					isCurrentPlaylist = false;
					if (audioService != null) {
						isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					}
					
					boolean isCurrentTrack = false;

					if (isCurrentPlaylist) {
						isCurrentTrack = playlist.isCurrentTrack(position);
					}

					PlayerState state = playlist.getPlayerState();

					// Play is offered unless this row is the service's current track and is
					// already Playing.
					if (!isCurrentPlaylist || !isCurrentTrack || state != PlayerState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}

					// For the current track, pause appears while Playing or Preparing, stop
					// appears unless Stopped, and rewind appears once the player position is past
					// 0. Other rows get rewind when the cache holds a saved position above 0.
					if (isCurrentPlaylist && isCurrentTrack) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getCurrentPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getInt(activeItem.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}

					// Delete is offered only when the cache reports the file ready.
					if (activeItem != null && cacheService.isReady(activeItem.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				} else {
					// Download options are hidden while the URI is queued, downloading, downloaded
					// or playing, and while it streams only plain download is offered. For
					// example, status STREAMING yields Download but not Download and play.
					if (showDownloadOptions) {
						boolean canDownload = true;
						String downloadUri = activeItem.getUri();
						if (cacheService != null) {
							CacheStatus status = cacheService.getCacheStatus(downloadUri);
							if (status == CacheStatus.QUEUED ||
									status == CacheStatus.DOWNLOADING ||
									status == CacheStatus.DOWNLOADED ||
									status == CacheStatus.PLAYING){
								canDownload = false;
							}
						}

						if (canDownload) {
							if (cacheService.getCacheStatus(activeItem.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					boolean canCancelDownload = false;
					String cancelUri = activeItem.getUri();
					if (cacheService != null) {
						canCancelDownload = cacheService.getCacheStatus(cancelUri) == CacheStatus.DOWNLOADING;
					}
					if (canCancelDownload) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					// Stream is offered unless the URI is streaming, downloading, downloaded or
					// playing, while cancel above appears only during a download.
					boolean canStream = true;
					String streamUri = activeItem.getUri();
					if (cacheService != null) {
						CacheStatus status = cacheService.getCacheStatus(streamUri);
						if (status == CacheStatus.STREAMING ||
								status == CacheStatus.DOWNLOADING ||
								status == CacheStatus.DOWNLOADED ||
								status == CacheStatus.PLAYING){
							canStream = false;
						}
					}

					if (canStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					isCurrentPlaylist = false;
					if (audioService != null) {
						isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
					}
					
					boolean isCurrentTrack = false;

					if (isCurrentPlaylist) {
						isCurrentTrack = playlist.isCurrentTrack(position);
					}

					// In this branch, pause and stop follow the service's isPlaying and isPaused
					// rather than the playlist's player state.
					if (isCurrentPlaylist && isCurrentTrack && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}

					if (isCurrentPlaylist && isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getCurrentPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getInt(activeItem.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				}

			}
			// Share and track info come after the other entries and are gated only by
			// shareEnabled.
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				// Play hands this playlist to the service and starts its current index. With no
				// playlist the index is 0, and with no current track -1 is sent.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncState();
					Intent i = new Intent(audioService.getPlayAction(), null, Podcast3916.this, audioService.getClass());
					
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentTrackIndex();
					}
					
					i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
					i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					startService(i);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, Podcast3916.this, audioService.getClass());
					startService(i);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, Podcast3916.this, audioService.getClass());
					startService(i);
				}
				break;
			case R.id.prev:
				// When the service is not playing this list, prev and next only move this
				// playlist's cursor and redraw. Otherwise the service's previous and next actions
				// are sent.
				if (!isPlayingPlaylist()) {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Podcast3916.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} else {
					Intent i = new Intent(audioService.getPreviousAction(), null, Podcast3916.this, audioService.getClass());
					startService(i);
				}
				break;
			case R.id.next:
				if (!isPlayingPlaylist()) {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Podcast3916.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				} else {
					Intent i = new Intent(audioService.getNextAction(), null, Podcast3916.this, audioService.getClass());
					startService(i);
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles between SEQUENTIAL and SHUFFLE and toasts the new state. Shuffle is not
				// written to preferences.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Rotate
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				// The current mode comes from the preferences that setRepeatMode writes, with a
				// missing key meaning OFF, and it cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. An
				// unknown stored name makes valueOf throw.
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
				break;
			}
		}
	}
	
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Negative indexes are ignored. The playlist goes through the manager's static slot, and
		// the episode activity is launched by the StartActivityTask handed to the interstitial ad
		// call.
		int index = position + playlistOffset;
		
		if (index >= 0) {
			// Start details activity
			Intent i = new Intent(this, Podcast3916_Episode.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("TRACK_INDEX", index);
			Podcast3916_PlaylistManager.setPlaylist(playlist);
			AdManager.showInterstitialAd(this, new StartActivityTask(this, i));
		}
		
		super.onListItemClick(lv, v, position, id);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		// The default play mode is re-read from preferences on each start.
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		startAudioService();

		// Binding is skipped while bound or while a bind is pending, and onStop clears both flags.
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent i = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, which onStop restores, so
		// registrations do not pile up. The action strings here must match those compared in the
		// receiver classes.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3916$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast3916$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast3916$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast3916$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}
	
	/**
	 * True only when both the service and a playlist exist and the service's playlist isSameAs
	 * this one. Receivers and prev/next use it to decide whether the service drives this screen.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying = false;

		if (audioService != null && playlist != null) {
			isPlaying = playlist.isSameAs(audioService.getPlaylist());
		}

		return isPlaying;
	}

	/**
	 * Checks that a file exists at the cache service's path for the URI. It returns false when the
	 * service is unbound or the URI is null or empty.
	 */
	boolean isTrackCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks the row current. Then, if the adapter has an item there and the service is bound, it
	 * pushes the playlist to the service under manual control and sends PLAY with the index and a
	 * cached SEEK_TO. The same intent then binds the service if it is not bound yet.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentTrack(position);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncState();
			audioService.setManualControl(true);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
			if (cacheService != null) {
				// Resume from the position saved in the cache
				int seekTo = cacheService.getInt(audioItem.getUri());
				// A stored position of 0 or more is sent, for example 0 after a rewind, while a
				// negative value sends no SEEK_TO.
				if (seekTo >= 0) {
					i.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
				}
			}
			startService(i);
			// Cleared so that setStatusText finds the title view again.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands newPlaylist to the bound service while keeping the service's state. When the service's
	 * list neither matches the screen's nor is the same list as the new one, the method returns
	 * and the service keeps its own playlist. Otherwise the current track and player state are
	 * carried over before setPlaylist and syncState.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Keep the service's current track selected in the new playlist
					int currentTrack = servicePlaylist.getCurrentTrackIndex();
					// The service's index is trusted only if its item is what the service is
					// playing. Otherwise the playing item is searched in the new list by item,
					// then by URI. For example, an item now at new index 2 gives 2, while not
					// found gives -1, which isValidIndex rejects.
					if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = newPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentTrack(currentTrack);
					}
				}
				// The player state is copied even when the lists match and no index is carried
				// over.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncState();
		}
	}
	
	/**
	 * Builds "title (artist, album, date) uri" from the parts present, then wraps it in the
	 * listening_to string. For example, title "Ep 1" and artist "A" with no album or date give "Ep
	 * 1 (A) " followed by the URI. An empty title gives just the URI, and a null item formats an
	 * empty string.
	 */
	private String describeItem(AudioItem audioItem) {
		String whatsPlaying = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String pubDateString = audioItem.getPubDate();
				boolean hasArtistName = (artist != null && artist.length() > 0);
				boolean hasAlbumTitle = (album != null && album.length() > 0);
				boolean hasDate = (pubDateString != null && pubDateString.length() > 0);
				
				// The parentheses appear only when at least one of artist, album or date exists.
				// Dates are parsed by DateParser and shown with an abbreviated month.
				if (hasArtistName || hasAlbumTitle || hasDate) {
					title += " (";
					if (hasArtistName) {
						title += artist;
						if (hasAlbumTitle) {
							title += ", ";
							title += album;
						}
						if (hasDate) {
							title += ", ";
							title += DateUtils.formatDateTime(this, DateParser.parse(pubDateString).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasAlbumTitle) {
						title += album;
						if (hasDate) {
							title += ", ";
							title += DateUtils.formatDateTime(this, DateParser.parse(pubDateString).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					} else if (hasDate) {
						title += DateUtils.formatDateTime(this, DateParser.parse(pubDateString).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
					title += ")";
				}
				
				if (title.length() > 0) {
					whatsPlaying = title + " ";
				}
				
				whatsPlaying += audioItem.getUri();
			} else {
				String source = audioItem.getUri();
				if (source != null && source.length() > 0) {
					whatsPlaying = audioItem.getUri();
				}
			}
		}
		
		whatsPlaying = getString(R.string.listening_to, whatsPlaying);
		
		return whatsPlaying;
	}

	private Intent createShareIntent() {
		String whatsPlaying = "";

		// An active service is described by its now-playing text, skipped when it equals the
		// no-track string, plus the current URI. Otherwise the playlist's current item goes
		// through describeItem. If nothing was found, the app name is used.
		if (audioService != null && audioService.isActive()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				whatsPlaying = getString(R.string.listening_to, trackName);
			}
			
			AudioItem myAudioItem = audioService.getCurrentItem();
			if (myAudioItem != null) {
				if (whatsPlaying.length() > 0) {
					whatsPlaying += " ";
				}
				whatsPlaying += myAudioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			whatsPlaying = describeItem(audioItem);
		}
		
		if (whatsPlaying.length() == 0) {
			String appName = UiHelper.getAppName(this, themeId);
			whatsPlaying = getString(R.string.listening_to, appName);
		}
		
       	Intent i = new Intent(Intent.ACTION_SEND);
       	i.setType("text/plain");
       	i.putExtra(Intent.EXTRA_TEXT, whatsPlaying);
		
       	return i;
	}

	/**
	 * Creates the adapter on the first call, or points the existing one at the current playlist
	 * and cache service. It then restores the scroll saved by savePlayerState, and does nothing
	 * for a null list view.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast3916));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null) {
						adapter.setCacheService(cacheService);
					}
				}
			}

			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int idx = state.getInt("listIndex", 0);
				int t = state.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(idx, t);
			}
			
			// Consumes a pending player sync: track 0 starts when the service is stopped, or
			// paused on a different playlist.
			if (pendingPlayerSync && playlist != null && audioService != null) {
				boolean b = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !b)) {
					playTrack(0);
				}
				pendingPlayerSync = false;
			}
		}
	}

	private void savePlayerState() {
		// Stores the first visible row and its top pixel offset, so setSelectionFromTop in
		// refreshList restores the exact scroll. An empty list stores a top of 0, and commit
		// writes synchronously.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
			if (stateEditor != null) {
				stateEditor.putInt("listIndex", listIndex);
				stateEditor.putInt("listTop", top);
				if (playlist != null) {
					stateEditor.putString("playerState", playlist.getPlayerState().name());
					stateEditor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				stateEditor.commit();
			}
		}
	}
	
	/**
	 * Starts the manager's EXPAND action on an empty playlist placed in its static slot, passing
	 * the resource array ids and the file to save to afterwards, and shows the spinner. The result
	 * comes back as PLAYLIST_EXPANDED or as an ERROR with ERROR_EXPANDING, and both hide the
	 * spinner.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast3916_PlaylistManager.class);
		String cacheFolder = "Podcast3916/podcast_playlist_245542_236075_3916";

		Playlist p = new PlaylistBuilder(this).setFolder(cacheFolder)
				.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
				.setDetailsActivity("com.mivorio.dev236075.app245542.Podcast3916_Episode").build();
		
		if (p != null) {
			Podcast3916_PlaylistManager.setPlaylist(p);
			i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast3916_track_files);
			i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast3916_track_titles);
			i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast3916_track_descriptions);
			i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast3916_track_types);
			
			i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3916_playlist.json");
			i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			
			showRefreshProgress();
		} else {
			// If no playlist could be built, a toast is shown and the list is refreshed with the
			// current playlist.
			Toast.makeText(Podcast3916.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Asks the manager to load the saved playlist file, passing the maximum age in milliseconds.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an
	 * expansion.
	 */
	private void loadPlaylist(long cacheExpiryTime) {
		Intent i = new Intent("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.action.LOAD", null, Podcast3916.this, Podcast3916_PlaylistManager.class);
		i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3916_playlist.json");
		i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheExpiryTime);
		startService(i);
	}
	
	/**
	 * The manager takes the playlist from its static slot, so it is set right before the SAVE
	 * intent.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.action.SAVE", null, Podcast3916.this, Podcast3916_PlaylistManager.class);
		i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", "Podcast3916_playlist.json");
		Podcast3916_PlaylistManager.setPlaylist(playlist);
		startService(i);
	}

	/**
	 * Binds only when neither bound nor binding, and the bind auto-creates the service.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * If the refresh item exists, the spinner replaces its view and any pending request is
	 * cleared.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// Show the progress once the action item exists
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Applies the mode to the service and the playlist, and persists it under REPEAT_MODE in the
	 * preferences file that the repeat indicator reads. A non-empty msg is shown in a single
	 * reused toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences dataStore = null;
		dataStore = getSharedPreferences("com.mivorio.dev236075.app245542.SoundBoardActivity", MODE_PRIVATE);
		if (dataStore != null) {
			SharedPreferences.Editor dsEditor = dataStore.edit();
			if (dsEditor != null) {
				dsEditor.putString("REPEAT_MODE", repeatMode.name());
				dsEditor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(msg);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist only, without persisting it. A non-empty
	 * msg reuses the same toast as setRepeatMode.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String msg) {
		if (audioService != null) {
			audioService.setShuffleMode(shuffleMode);
		}

		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}

		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(msg);
			toast.show();
		}
	}
	
	/**
	 * Prefers the playlist's mode, then the service's, and falls back to SEQUENTIAL.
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
	 * Yields OFF in every case. The stored REPEAT_MODE is read only by the repeat indicator click.
	 */
	RepeatMode getRepeatMode() {
		RepeatMode repeatMode = RepeatMode.OFF;
		return repeatMode;
	}

	/**
	 * Requires mounted external storage and a valid playlist item. Live streams are refused, and a
	 * ringtone (but not a notification or alarm) is refused on a device with no phone radio.
	 * Otherwise SetRingtoneService gets the item, folder and type, and its result is broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {
		String extStorageState = Environment.getExternalStorageState();
		boolean canSetRingtone = Environment.MEDIA_MOUNTED.equals(extStorageState);

		if (canSetRingtone) {
			if (playlist != null) {
				AudioItem ringtoneItem = null;
				
				if (playlist.isValidIndex(position)) {
					ringtoneItem = playlist.getItem(position);
				}
				
				if (ringtoneItem != null) {
					boolean isLiveStream = ringtoneItem.getSourceType().isLiveStream();
					
					if (isLiveStream) {
						String typeName = getRingtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// hasNoPhone is false when the telephony service is unavailable, so only a
						// reported PHONE_TYPE_NONE blocks the ringtone.
						boolean hasNoPhone = phoneManager != null && phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;

						if (hasNoPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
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
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings, and any other value throws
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Stores the text for onSaveInstanceState and writes it into the title view. The view is
	 * looked up on first use and again after onStop or playTrack clear it.
	 */
	void setStatusText(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * Accessors for the helper classes.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static boolean updateProgress() {
		return false;
	}

	/**
	 * Brings the rows' cache marks in line with the files and the player once a service is connected.
	 */
	void startCacheRefresh() {
		// Each call replaces cacheLoadTask with a new task, and onStop cancels whichever is
		// current.
		cacheLoadTask = new CacheRefreshTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	void clearTrackInfo() {
		trackInfoTask = null;
	}

	void refreshTrackInfo() {
		trackInfoScrollY = 0;
	}

	/**
	 * With the item cleared, onSaveInstanceState no longer writes GettingTrackInfo, so a recreated
	 * screen does not see a pending fetch.
	 */
	void resetTrackInfo() {
		trackInfoItem = null;
	}
}
