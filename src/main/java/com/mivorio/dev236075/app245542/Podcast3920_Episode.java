/*
 * Shows one podcast track's details, plays, streams or downloads it, and reflects playback and
 * cache state on screen. Playback runs in AudioService and caching in AudioCacheService. onStart
 * binds both services and registers three broadcast receivers; onStop saves the cache, unbinds,
 * unregisters and sets audioService and cacheService to null, so every use checks for null. User
 * actions call a bound service directly, or send it an intent with the matching action when it is
 * not bound. Results come back as broadcasts that the receivers turn into calls on
 * updateStatusText, updateDownloadMenuItems, updateSeekBar and the progress ticker.
 * currentTrackIndex is the track shown, which may differ from the track the service is playing.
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

public class Podcast3920_Episode extends SherlockActivity {
	/**
	 * When false, the context menu leaves out the download actions and the options menu hides
	 * download, cancel and delete.
	 */
	private static boolean cacheFeatureEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Package-visible so the receivers can look it up with findViewById and cache it; it stays
	 * null until first needed.
	 */
	ProgressBar downloadProgress;
	private ImageView frostingView;
	private ImageButton playButton, pauseButton;
	private View buttonsView;
	/**
	 * Shared with the receivers. getSeekBar, resetProgress and updateSeekBar look it up again
	 * after onStop sets it to null.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText, statusText;
	private MenuItem gotoCurrentItem, downloadItem, cancelDownloadItem, deleteItem;
	
	/**
	 * The bound flags are read here and cleared in onStop. The bind-requested flags keep onStart
	 * and startAudioService from binding again while a connection is pending.
	 */
	boolean serviceBound, cacheServiceBound;
	private boolean serviceBindRequested, cacheBindRequested;
	boolean userSeeking;
	
	/**
	 * -1 means the icon has not been looked up yet. onCreate fills it once, and a negative result
	 * makes the action bar use the app_name string.
	 */
	int appIconResId = -1;
	/**
	 * Index of the track shown, which is not necessarily the one playing. It stays -1 until
	 * showTrack accepts an item, and it is saved across recreation.
	 */
	int currentTrackIndex = -1;
	private boolean shareEnabled = false;
	/**
	 * The mode the Play action uses; it is reloaded from preferences on every onStart.
	 */
	PlayMode streamMode = PlayMode.STREAM;
	
	private Podcast3920_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3920_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3920_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Created during activity construction on the main thread, so runnables posted to it, such as
	 * the delayed status clear, run on the UI thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Shared with the receivers; it is filled from Podcast3920_PlaylistManager in onStart and
	 * onNewIntent.
	 */
	Playlist playlist;
	
	/**
	 * Non-null only while bound; onStop sets both services to null.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	
	private PlayClickListener24 playClickListener = new PlayClickListener24(this, (byte) 0);
	private PauseClickListener2 pauseClickListener = new PauseClickListener2(this, (byte) 0);
	
	private ServiceConnection audioConnection = new PlayerServiceConnection7(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection30(this);
	
	/**
	 * Started and stopped through startProgressTicker and stopProgressTicker from both the
	 * broadcast path and showTrack.
	 */
	private ProgressTicker2 progressTicker = new ProgressTicker2(new TickerCallback5(this));
	
	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdater3(this);

	/**
	 * Finds the seek bar on first use and keeps it; returns null when the layout has none.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Returns the cache's state for the URL unless that state is NONE. With no cache service the
	 * state counts as NONE, so the fallback is returned. For example, DOWNLOADED stays DOWNLOADED,
	 * while NONE with fallback PLAYING gives PLAYING.
	 */
	final CacheStatus resolveStatus(String fileUrl, CacheStatus ifInvalid)
	{
		CacheStatus status = cacheService != null ?
				cacheService.getState(fileUrl) : CacheStatus.NONE;
		return status == CacheStatus.NONE ? ifInvalid : status;
	}
	
	/**
	 * Makes trackIndex the shown track and fills every detail view from it, then syncs status,
	 * seek bar, menus and buttons from the cache and the audio service. An index with no item
	 * returns early and leaves everything unchanged, including currentTrackIndex. Each view lookup
	 * is null-checked, so a layout without a view still works.
	 */
	void showTrack(int trackIndex)
	{
		if (this.playlist == null)
			return;
		
		AudioItem track = this.playlist.getItem(trackIndex);
		if (track == null)
			return;
		
		this.currentTrackIndex = trackIndex;
		
		String currentTrackTitle = track.getTitle();
		String currentTrackDescription = track.getDescription();
		String currentTrackDate;
		
		// A readable date is shown as a span relative to now, to the minute, with abbreviated
		// units. Text that DateParser cannot read is shown as it stands, and an empty date hides
		// the date row.
		if (track.getDateText() != null && track.getDateText().length() > 0)
		{
			Date date = DateParser.parseDate(track.getDateText());
			Date now = new Date();
			if (date != null)
			{
				currentTrackDate = DateUtils.getRelativeTimeSpanString(date.getTime(),
						now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else
				currentTrackDate = track.getDateText();
		}
		else
			currentTrackDate = "";
		
		TextView textControl = (TextView)findViewById(R.id.title_text);
		if (textControl != null)
			textControl.setText(currentTrackTitle);	
		
		textControl = (TextView)findViewById(R.id.track_text);
		if (this.currentTrackIndex == -1 || this.playlist == null)
		{
			 if (textControl != null)
				 textControl.setVisibility(View.GONE);
		}
		else
		{
			// The row reads as a one-based position, so index 0 in a 12-item list shows as 1 of
			// 12.
			String s = getString(R.string.x_of_y, this.currentTrackIndex + 1, this.playlist.getSize());
			if (textControl != null)
			{
				textControl.setText(s);
				textControl.setVisibility(View.VISIBLE);
			}
		}
		
		textControl = (TextView)findViewById(R.id.date_text);
		if (currentTrackDate == null || currentTrackDate.length() <= 0)
		{
			if (textControl != null)
				textControl.setVisibility(View.GONE);
		}
		else
		{
			if (textControl != null)
			{
				textControl.setText(currentTrackDate);
				textControl.setVisibility(View.VISIBLE);
			}
		}
		
		textControl = (TextView)findViewById(R.id.description_text);
		if (textControl != null)
		{
			if (currentTrackDescription != null)
				textControl.setText(currentTrackDescription);
			else
				textControl.setText(getString(R.string.no_description));
		}
		
		TextView artistTextHeading =
			(TextView)findViewById(R.id.artist_heading);
		View artistLine =
			findViewById(R.id.artist_line);
		TextView artistText =
			(TextView)findViewById(R.id.artist_text);
		String currentTrackArtist = track.getArtist();
		// getArtist must not return null here. An empty artist hides the heading, the divider line
		// and the text together.
		if (currentTrackArtist.length() > 0)
		{
			if (artistTextHeading != null)
				artistTextHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null)
			{
				artistText.setText(currentTrackArtist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (artistTextHeading != null)
				artistTextHeading.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}
		
		// The status starts from the cache state; the audio-service block below may overwrite it
		// with the live player state.
		updateStatusTextFromCache(track.getFileUrl());
		// A known duration gives the seek bar a maximum in milliseconds, so 90 seconds becomes
		// 90000. With no duration, the previous maximum stays.
		if (track.getDurationSeconds() > 0)
		{
			
			setTotalTimeText(TimeFormatter.formatDuration(track.getDurationSeconds()));
			if (getSeekBar() != null)
				seekBar.setMax(track.getDurationSeconds() * 1000);
		}
		// The stored position is applied after the maximum is set, so a saved position within the
		// track is not clipped by an older, smaller maximum.
		refreshProgressFromCache(track.getFileUrl());
		
		updateGotoCurrentItem();
		updateDownloadMenuItems();
		
		// With the service bound, buttons, ticker and status follow its current state, branch for
		// branch like the state-change broadcast handler.
		if (audioService != null)
		{
			updatePlayPauseButtons(audioService.isPlaying());
			
			PlayerState currentState = audioService.getState();
			if (currentState == PlayerState.Playing)
			{
				updateSeekBar();
				startProgressTicker();
				updateStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
			}
			else if (currentState == PlayerState.Paused)
			{
				stopProgressTicker();
				updateStatusText(CacheStatus.PAUSED);
			}
			else if (currentState == PlayerState.Stopped)
			{
				resetProgress();
				startProgressTicker();
				updateStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
			}
			else if (currentState == PlayerState.Preparing)
			{
				startProgressTicker();
				if (this.playlist != null)
				{
					AudioItem curTrack = this.playlist.getItem(currentTrackIndex);
					if (curTrack != null && curTrack.isDownloadable() && (cacheService == null || !cacheService.isReady(curTrack.getFileUrl())))
						showStatusText(getString(R.string.buffering));
				}
			}
		}
		
		String str = "Podcast (" + UiHelper.getAppTitle(this, appIconResId) + ")";
	}
	
	/**
	 * Starting the service keeps it running apart from this screen's binding. It binds with the
	 * same intent only when not already bound; a bound service just has its seek bar refreshed.
	 */
	void startAudioService(Intent serviceStartIntent)
	{
		startService(serviceStartIntent);
		if (!this.serviceBound)
		{
			this.serviceBindRequested = true;
			bindService(serviceStartIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
			updateSeekBar();
	}
	
	/**
	 * Adds the item only if no item with that id exists yet, so several branches can offer the
	 * same id without duplicates.
	 */
	private static void addContextItem(ContextMenu menu, int id, int resId)
	{
		if (menu.findItem(id) == null)
			menu.add(Menu.NONE, id, Menu.NONE, resId);
	}
	
	/**
	 * STOPPED and READY clear the status text; every other state shows its label.
	 */
	void updateStatusText(CacheStatus status)
	{
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
		{
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// finish follows the ad manager's back handling, so Back always closes this screen.
		AdManager.onBackPressed(this);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3920);
		
		TextView str = (TextView)findViewById(R.id.status_text);
		if (str != null)
		{
			// An IllegalArgumentException from ColorParser is ignored, leaving the layout's
			// default text color.
			try
			{
			str.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException ex)
			{}
		}
		
		
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null)
		{
			this.playButton.setOnClickListener(this.playClickListener);
			// Play, pause and the button row all open the same menu, built in onCreateContextMenu.
			registerForContextMenu(this.playButton);
		}
		
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		}
		
		if (this.buttonsView == null)
			this.buttonsView = findViewById(R.id.buttons);
		if (this.buttonsView != null)
			registerForContextMenu(this.buttonsView);
		
		// The icon lookup runs only while the field still holds its -1 sentinel.
		if (this.appIconResId == -1)
			this.appIconResId = UiHelper.getAppIconResId(this, "com.mivorio.dev236075.app245542.Podcast3920");
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setActionBarIcon(actionBar, true,
				themeHelper.getThemedDrawable(this, "button_grid"));
			if (this.appIconResId >= 0)
				UiHelper.setActionBarTitle(actionBar, UiHelper.getAppTitle(this, this.appIconResId));
			else
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
		}
		
		View view = findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(0x7F333333);
		
		// Only the track index is restored. showTrack runs here only when a playlist already
		// exists; otherwise onStart shows the track after loading the playlist.
		if (savedInstanceState != null)
		{
			this.currentTrackIndex = savedInstanceState.getInt("Track");
			if (this.playlist != null && this.currentTrackIndex != -1)
				showTrack(this.currentTrackIndex);
		}
		
		if (this.playlist != null && this.currentTrackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast3920_PlaylistManager.getCurrentPlaylist();
				showTrack(startTrack);				
			}
		}
		
		AdManager.showAd(this);
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Builds the menu from the shown track and the service states. Tracks that cannot be
	 * downloaded, or are already cached, get play, pause and stop. Other tracks get download,
	 * cancel and stream, plus pause and stop when active. Rewind is added once the seek bar has
	 * moved, and delete once the file is ready in the cache. Without a cache service or playlist,
	 * only the header title is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null)
			return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		if (this.cacheService == null || this.playlist == null)
			return;
		
		AudioItem track = this.playlist.getItem(this.currentTrackIndex);
		if (track == null || !track.isDownloadable() || cacheService.isReady(getCurrentFileUrl()))
		{
			// Not downloadable or already cached: only play/pause/stop options
			if (this.audioService != null)
			{
				// Play is offered unless this very track is playing; pause and stop need the
				// service's item to be the shown track.
				if (!isCurrentTrackActive() || !this.audioService.isPlaying())
					addContextItem(menu, 15, R.string.audio_context_menu_play);

				if (isCurrentTrackActive() && this.audioService.isPlaying())
					addContextItem(menu, 16, R.string.audio_context_menu_pause);

				if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused()))
					addContextItem(menu, 17, R.string.audio_context_menu_stop);
			}
			else
			{
				if (!isCurrentTrackActive() || !this.audioService.isPlaying())
					addContextItem(menu, 15, R.string.audio_context_menu_play);
			}
		}
		else
		{
			if (cacheFeatureEnabled && canDownload(getCurrentFileUrl()))
			{
				addContextItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addContextItem(menu, 12, R.string.audio_context_menu_download);
			}
			
			if (isDownloadPending(getCurrentFileUrl()))
				addContextItem(menu, 13, R.string.audio_context_menu_cancel_download);
			
			String fileUrl = getCurrentFileUrl();
			boolean canStream = true;
			if (cacheService != null)
			{
				CacheStatus status = cacheService.getState(fileUrl);
				// Streaming is offered only while the cache reports none of streaming,
				// downloading, downloaded, playing or paused for the file.
				canStream = status != CacheStatus.STREAMING &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING &&
					status != CacheStatus.PAUSED;
			}
			
			if (canStream)
				addContextItem(menu, 14, R.string.audio_context_menu_stream);
			
			if (isCurrentTrackActive() && this.audioService.isPlaying())
				addContextItem(menu, 16, R.string.audio_context_menu_pause);

			if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused()))
				addContextItem(menu, 17, R.string.audio_context_menu_stop);
		}
		
		if (this.seekBar != null && this.seekBar.getProgress() > 0)
			addContextItem(menu, 18, R.string.audio_context_menu_rewind);
		
		// cacheService is non-null here, because the method returned earlier when it was null.
		if (this.cacheService.isReady(getCurrentFileUrl()))
			addContextItem(menu, 19, R.string.audio_context_menu_delete);
	}

	/**
	 * The ids match those added in onCreateContextMenu. Download and delete call the bound cache
	 * service, or send it an intent carrying the file URL when it is not bound. Cancel needs a
	 * bound service and does nothing otherwise.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean processed = true;
		switch (item.getItemId()) 
		{
		case 11: // Download and play
			// The third argument is true here and false for plain Download, in step with the
			// AUTOPLAY extra that the intent fallback sends.
			if (this.cacheService != null)
				this.cacheService.download(getCurrentFileUrl(), false, true);
			else
			{
				Intent downloadFileIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadFileIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				downloadFileIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				
				startService(downloadFileIntent);
			}
			break;
		case 12: // Download
			if (this.cacheService != null)
				this.cacheService.download(getCurrentFileUrl(), false, false);
			else
			{
				Intent downloadFileIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadFileIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				downloadFileIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				
				startService(downloadFileIntent);
			}
			break;
		case 13: // Cancel download
			if (this.cacheService != null)
				this.cacheService.cancelDownload(getCurrentFileUrl());
			break;
		case 14: // Stream
			startPlayback(PlayMode.STREAM);
			break;
		case 15: // Play
			startPlayback(streamMode);
			break;
		case 16: // Pause
			if (isCurrentTrackActive())
				pausePlayback();
			break;
		case 17: // Stop
			// Stop and rewind check only that the service's item belongs to this playlist, not
			// that it is the shown track.
			if (isCurrentTrackPlaying())
			{
				Intent stopIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			break;
		case 18: // Rewind
			if (isCurrentTrackPlaying())
			{
				// Rewinding resets the service position and the stored position of the playlist's
				// current item. The seek bar is reset only when the shown track is the active one.
				this.audioService.seekTo(0);
				if (this.cacheService != null && this.playlist != null)
				{
					AudioItem firstTrack = this.playlist.getCurrentItem();
					if (firstTrack != null)
						this.cacheService.putInt(firstTrack.getFileUrl(), 0);
				}
				if (getSeekBar() != null && isCurrentTrackActive())
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case 19: // Delete
			if (this.cacheService != null)
				this.cacheService.deleteItem(getCurrentFileUrl());
			else
			{
				Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				startService(deleteIntent);
			}
			break;
		default:
            processed = super.onContextItemSelected(item);
		}
		return processed;
	}	
	
	/**
	 * Dialog id 0 creates the about dialog; every other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Keeps references to four items so later updates can toggle them without inflating again. The
	 * share item is removed unless sharing is enabled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		
		if (this.shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");

					// The shared text is the title, then whichever of artist, album and date exist
					// in parentheses, then the file URL; for example, artist A with a readable
					// date gives title (A, date) url. An unreadable date is dropped but the
					// parentheses stay. With a playlist but no shown track, the text stays empty.
					String textToShare = "";
					String activityTitle = getTitle().toString();
					String currentTrackText = "";
					if (playlist != null)
					{
						AudioItem currentTrack = playlist.getItem(currentTrackIndex);

						if (currentTrack != null)
						{
							currentTrackText = currentTrack.getTitle();
							String artist = currentTrack.getArtist();
							String album = currentTrack.getAlbum();
							String date = currentTrack.getDateText();

							boolean haveArtist = artist != null && artist.length() > 0;
							boolean haveAlbum = album != null && album.length() > 0;
							boolean haveDate = date != null && date.length() > 0;

							if (haveArtist || haveAlbum || haveDate)
							{
								currentTrackText += " (";

								if (haveArtist)
								{
									currentTrackText += artist;

									if (haveAlbum)
										currentTrackText += ", " + album;

									if (haveDate)
									{
										Date trackDate = DateParser.parseDate(date);
										if (trackDate != null)
											currentTrackText += ", " + DateUtils.formatDateTime(this, trackDate.getTime(),
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if (haveAlbum)
								{
									currentTrackText += album;

									if (haveDate)
									{
										Date trackDate = DateParser.parseDate(date);
										if (trackDate != null)
											currentTrackText += ", " + DateUtils.formatDateTime(this, trackDate.getTime(),
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);									
									}
								}
								else if (haveDate)
								{
									Date trackDate = DateParser.parseDate(date);
									if (trackDate != null)
										currentTrackText += DateUtils.formatDateTime(this, trackDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}

								currentTrackText += ")";
							}

							textToShare = currentTrackText + " ";
							textToShare += currentTrack.getFileUrl();
						}
					}
					else
						textToShare = activityTitle;

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT,
							getString(R.string.listening_to, textToShare));

					provider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		UiHelper.styleMenu(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// The ticker posts to the main thread until stopped, so it is stopped with the screen.
		if (this.progressTicker != null)
			this.progressTicker.stop();
		
		// Clearing the frosting view's drawables lets the view stop referencing them once the
		// screen is destroyed.
		if (this.frostingView != null)
		{
			this.frostingView.setImageDrawable(null);
			this.frostingView.setBackgroundDrawable(null);
			this.frostingView = null;			
		}
	}
	
	/**
	 * The new intent replaces what getIntent returns. The playlist is refreshed only when the
	 * manager has one, and the requested track is shown; an intent without TRACK_INDEX keeps the
	 * current track.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);
			
			Playlist list = Podcast3920_PlaylistManager.getCurrentPlaylist();
			if (list != null)
		          this.playlist = list;
			
			int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if (startTrack != -1)
				showTrack(startTrack);
		}
	}
	
	/**
	 * Handled ids return true. Unknown ids go to UiHelper first and then to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
                 
            switch (item.getItemId()) 
            {
            case R.id.stop:
                    if (isCurrentTrackPlaying())
                    {
                            Intent stopIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
                                            getApplicationContext(), AudioService.class);
                            startService(stopIntent);
                    }
                    
                    return true;
            case R.id.rewind:
                    if (isCurrentTrackPlaying())
                    {
                            this.audioService.seekTo(0);
                            if (this.cacheService != null && this.playlist != null)
    							{
    								AudioItem firstTrack = this.playlist.getCurrentItem();
    								if (firstTrack != null)
    									this.cacheService.putInt(firstTrack.getFileUrl(), 0);
    							}
    							if (getSeekBar() != null && isCurrentTrackActive())
    							{
    								seekBar.setProgress(0);
    								setCurrentTimeText("0:00");
    							}
                    }
                    
                    return true;
            case R.id.goto_current_track:
                    if (this.playlist != null)
                    {
                            // Jumps to the track the playlist reports as playing; -1 means nothing
                            // is playing, which is reported with a toast.
                            int playingIndex = this.playlist.getPlayingIndex();
                            if (playingIndex != -1)
                                    showTrack(playingIndex);
                            else
                            {
                                    Toast.makeText(this, R.string.no_current_track,
                                                    Toast.LENGTH_LONG).show();
                            }
                    }
                    else
                    {
                            Toast.makeText(this, R.string.error_no_playlist,
                                            Toast.LENGTH_LONG).show();
                    }
                    
                    return true;
            case R.id.download:
                    if (this.cacheService != null)
                            this.cacheService.download(getCurrentFileUrl(), false, false);
                    else
                    {
                            Intent downloadFileIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            downloadFileIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
                            downloadFileIntent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                            
                            startService(downloadFileIntent);
                    }
                    
                    return true;
            case R.id.cancel_download:
                    if (this.cacheService != null)
                            this.cacheService.cancelDownload(getCurrentFileUrl());
                    
                    return true;
            case R.id.delete:
                    if (this.cacheService != null)
                            this.cacheService.deleteItem(getCurrentFileUrl());
                    else
                    {
                            Intent deleteIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
                            startService(deleteIntent);
                    }
                    
                    return true;
            case R.id.preferences:
                    Intent settingsIntent = new Intent(this, PodcastPreferences.class);
                    startActivity(settingsIntent);
                    
                    return true;
            default:
                    if (UiHelper.handleMenuItem(this, item))
                            return true;
            }
       
            return super.onOptionsItemSelected(item);      
    }	
	
	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    
		// Once a track is playing, enable "Goto current item" menu item
		
		if (this.gotoCurrentItem != null)
		{
			if (this.playlist != null && this.audioService != null)
			{
				boolean setToVisible = this.playlist.contains(audioService.getCurrentItem());
				// True when an item from our playlist is playing
				
				int playingIndex = this.playlist.getPlayingIndex();
				setToVisible &= playingIndex != -1 && playingIndex != currentTrackIndex;
				// True when there is a playing item and it is NOT the current track
				
				gotoCurrentItem.setVisible(setToVisible);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}
	    
	    // Download shows only for a downloadable track that is not ready and whose state allows a
	    // new download. Cancel shows only while the download is queued or downloading, and delete
	    // only once the file is ready.
	    if (cacheFeatureEnabled && this.cacheService != null && this.playlist != null)
	    {
	    	String currentFile = getCurrentFileUrl();
	    	AudioItem track = this.playlist.getItem(this.currentTrackIndex);
	    	boolean showDownloadMenuItems = track != null && track.isDownloadable() &&
	    		!cacheService.isReady(currentFile);
	    
		    if (this.downloadItem != null)
		    	this.downloadItem.setVisible(showDownloadMenuItems && canDownload(currentFile));
		    
		    if (this.cancelDownloadItem != null)
		    	this.cancelDownloadItem.setVisible(showDownloadMenuItems && isDownloadPending(currentFile));
		    
		    if (this.deleteItem != null)
		    	this.deleteItem.setVisible(track != null && track.isDownloadable() && cacheService.isReady(currentFile));
	    }
	    else
	    {
	    	if (this.downloadItem != null)
		    	this.downloadItem.setVisible(false);

	    	if (this.cancelDownloadItem != null)
		    	this.cancelDownloadItem.setVisible(false);
	    	
	    	if (this.deleteItem != null)
		    	this.deleteItem.setVisible(false);
	    }
	    
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Only the shown index survives recreation; the playlist is loaded again from the manager in
	 * onStart.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt("Track", currentTrackIndex);
	}
	
	/**
	 * Loads the playlist and shows the saved or requested track. It then binds both services,
	 * registers the receivers and refreshes the seek bar. The flag and null checks keep repeated
	 * starts without a stop from binding or registering twice.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		if (this.playlist == null)
		{
			this.playlist = Podcast3920_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast3920_PlaylistManager.getCurrentPlaylist();
		}
		
		if (this.playlist != null)
		{
			if (this.currentTrackIndex != -1)
				showTrack(this.currentTrackIndex);
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int startTrack = intent.getIntExtra("TRACK_INDEX", -1);
					if (startTrack != -1)
						showTrack(startTrack);
				}
			}
		}
		
		// The preference is read on each start, so a change made in PodcastPreferences applies
		// when the user returns.
		streamMode = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!this.serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			
			Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// The start intent carries player type 2, the value the state receiver requires before
			// it treats an event as this screen's.
			startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!this.cacheServiceBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			
			Intent startIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			
			bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null)
		{
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
		    filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Podcast3920_Episode$AudioServiceReceiver(Podcast3920_Episode.this);
		    if (audioServiceReceiver != null)
		    	this.registerReceiver(audioServiceReceiver, filter);
		}
		
		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
		    filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    fileDownloaderReceiver = new Podcast3920_Episode$FileDownloaderReceiver(Podcast3920_Episode.this);
		    if (fileDownloaderReceiver != null)
		    	this.registerReceiver(fileDownloaderReceiver, filter);
		}
		
		if (cacheReceiver == null)
		{
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
		    filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    cacheReceiver = new Podcast3920_Episode$AudioCacheServiceReceiver(Podcast3920_Episode.this);
		    if (cacheReceiver != null)
		    	this.registerReceiver(cacheReceiver, filter);
		}
	    
		updateSeekBar();
	}
	
	/**
	 * Saves the cache under the file name the LOADED broadcast is matched against, directly or
	 * through a SAVE_CACHE intent when not bound. It then unbinds both services and unregisters
	 * the receivers, setting each field to null so onStart can set them up again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (this.cacheService != null)
			this.cacheService.saveCache("Podcast3920_cache.dat");
		else
		{
			Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3920_cache.dat");
			startService(saveCacheIntent);
		}
		
		if (this.serviceBound)
		{
			unbindService(audioConnection);
			this.serviceBound = false;
			this.serviceBindRequested = false;
			this.audioService = null;
		}
		
		if (this.cacheServiceBound)
		{
			unbindService(cacheConnection);
			this.cacheServiceBound = false;
			this.cacheBindRequested = false;
			this.cacheService = null;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (fileDownloaderReceiver != null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cached views are dropped, so the lazy lookups find them again after a restart.
		this.statusText = null;
		this.seekBar = null;
		
		AdManager.onActivityStopped(this);
	}

	/**
	 * Returns the seek bar's progress, or 0 with no seek bar; startPlayback sends it as the resume
	 * position.
	 */
	private int getSeekPosition()
	{
		if (this.getSeekBar() != null)
			return seekBar.getProgress();
		else
			return 0;
	}
	
	/**
	 * Pauses only when the service's item is in this playlist and its index is the shown track.
	 * The cache state is set to PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		boolean isCurrent = this.audioService != null &&
			this.playlist != null && this.playlist.contains(this.audioService.getCurrentItem()) &&
			this.audioService.getCurrentIndex() == this.currentTrackIndex;
		
		if (isCurrent)
		{
			if (this.cacheService != null)
				this.cacheService.setState(getCurrentFileUrl(), CacheStatus.PAUSED);
				
			Intent pauseIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}
	
	/**
	 * Sets free text in the status view, where updateStatusText shows a state label instead.
	 */
	final void showStatusText(String text)
	{
		if (this.statusText == null)
			this.statusText = (TextView)findViewById(R.id.status_text);
		if (this.statusText != null)
			this.statusText.setText(text);
	}
	
	/**
	 * True only with a cache service and a state other than queued, downloading, downloaded or
	 * playing. With no service, nothing counts as downloadable.
	 */
	private boolean canDownload(String fileUrl)
	{
		boolean isDownloadable = false;
		if (this.cacheService != null)
 		{
 			CacheStatus status = cacheService.getState(fileUrl);
 			isDownloadable = status != CacheStatus.QUEUED &&
 				status != CacheStatus.DOWNLOADING &&
 				status != CacheStatus.DOWNLOADED &&
 				status != CacheStatus.PLAYING;
 		}
		return isDownloadable;
	}
	
	/**
	 * True while the cache reports QUEUED or DOWNLOADING; false with no cache service.
	 */
	private boolean isDownloadPending(String fileUrl)
	{
		boolean isDownloadable = false;
		if (this.cacheService != null)
 		{
 			CacheStatus status = cacheService.getState(fileUrl);
 			isDownloadable = status == CacheStatus.QUEUED ||
 				status == CacheStatus.DOWNLOADING;
 		}		
		return isDownloadable;
	}
	
	/**
	 * True when the service's current item is in this playlist, whatever the player state and
	 * whichever track is shown.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return this.audioService != null &&
			this.playlist != null && this.playlist.contains(this.audioService.getCurrentItem());
	}

	/**
	 * Adds to isCurrentTrackPlaying the rule that the service's index must equal the shown index.
	 */
	private boolean isCurrentTrackActive()
	{
		boolean isCurrent = isCurrentTrackPlaying() &&
			this.audioService.getCurrentIndex() == this.currentTrackIndex;
		return isCurrent;
	}	
	
	/**
	 * Null and empty names never match, so an empty extra never matches the empty URL that
	 * getCurrentFileUrl returns when no track is shown.
	 */
	final boolean isCurrentFile(String fileUrl)
	{
		return fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentFileUrl());
	}
	
	/**
	 * Empty string when there is no playlist or no item at the shown index.
	 */
	final String getCurrentFileUrl()
	{
		AudioItem track = this.playlist != null ? this.playlist.getItem(this.currentTrackIndex) : null;
		return track != null ? track.getFileUrl() : "";
	}
	
	private void setTotalTimeText(String val)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(val);
	}
	
	final void setCurrentTimeText(String val)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(val);
	}
	
	/**
	 * Chooses how to play the shown track. Local and special items play at once, while stream-only
	 * or non-downloadable items are not played. Other items play from the cache when ready;
	 * otherwise they download with autoplay or stream, depending on playMode. Each playing path
	 * stores the seek bar position in the cache and sends it as SEEK_TO, so playback resumes where
	 * the bar shows.
	 */
	void startPlayback(PlayMode playMode)
	{
		if (this.playlist == null || !this.playlist.isValidIndex(this.currentTrackIndex))
			return;
		
		if (this.audioService != null)
		{
			// The bound service receives this playlist first, so the track index in the play
			// intent refers to the same list.
			this.audioService.setPlaylist(playlist);
			this.audioService.updatePlaylist();
			this.audioService.setAutoPlay(true);
		}
		
		AudioItem track = playlist.getItem(currentTrackIndex);
		if (track != null)
		{
			if (track.isLocalFile() || track.isSpecial())
			{
				Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
						getApplicationContext(), AudioService.class);
				playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
				playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				
				int position = getSeekPosition();
				playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);

				if (this.cacheService != null)
					this.cacheService.putInt(track.getFileUrl(), position);

				updateStatusText(CacheStatus.PLAYING);
				startAudioService(playIntent);
			}
			else if (track.isStreamOnly() || !track.isDownloadable())
			{
				// Don't play
			}
			else if (cacheService != null)
			{
				// Handle stream or download mode
				if (cacheService.isReady(track.getFileUrl()))
				{
					// File is already in cache, play it now
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);

					this.cacheService.putInt(track.getFileUrl(), position);
					
					// Shows STREAMING when the service is already streaming this same file, and
					// PLAYING otherwise.
					if (audioService != null && this.isCurrentFile(
							audioService.getPlayingItem().getFileUrl()
							) && this.audioService.isStreaming())
						updateStatusText(CacheStatus.STREAMING);
					else
						updateStatusText(CacheStatus.PLAYING);
					
					startAudioService(playIntent);
				}
				else
				{
					// Not in cache, download or stream depending on preference
					if (playMode != PlayMode.STREAM)
					{
						// A download starts only if the cache state allows one; a file that is
						// already QUEUED or DOWNLOADING is left alone, with no message.
						if (canDownload(track.getFileUrl()))
						{
							String fileUrl = track.getFileUrl();
							if (fileUrl != null && fileUrl.length() > 0)
							{
								if (StorageChecker.isExternalStorageAvailable())
								{
									this.cacheService.putInt(track.getFileUrl(), getSeekPosition());
									// A false result from download means it could not be started,
									// and the user is told with a toast.
									if (!this.cacheService.download(fileUrl, false, true))
									{
										Toast.makeText(this, R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									}
								}
								else
								{
									Toast.makeText(this, R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else
					{
						// Stream mode selected
						Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrackIndex);
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						int position = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", position);

						this.cacheService.putInt(track.getFileUrl(), position);
						
						// The reverse of the cached case: shows PLAYING only when the service is
						// already playing this file locally, and STREAMING otherwise.
						if (audioService != null && this.isCurrentFile(
								audioService.getPlayingItem().getFileUrl()
								) && this.audioService.isPlayingLocally())
							updateStatusText(CacheStatus.PLAYING);
						else
							updateStatusText(CacheStatus.STREAMING);
						
						startAudioService(playIntent);
					}
				}
			}
			else
			{
				// Downloadable remote tracks need the bound cache service; without it, only a
				// toast is shown.
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Applies a saved position in milliseconds. A zero position resets the seek bar.
	 */
	final void refreshProgressFromCache(String fileUrl)
	{
		// Without a cache service the seek bar keeps what it showed. A stored position of zero or
		// less resets the display to 0:00.
		if (this.cacheService != null)
		{
			int position = cacheService.getInt(fileUrl);
			if (position > 0 && this.getSeekBar() != null)
			{
				this.seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatTime(position));
			}
			else
				resetProgress();
		}
	}
	
	/**
	 * Sets the bar and the time label to zero; the label is reset even when no seek bar exists.
	 */
	final void resetProgress()
	{
		if (this.seekBar == null)
			this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}
	
	final void stopProgressTicker()
	{
		if (this.progressTicker != null)
			this.progressTicker.stop();
	}
	
	final void startProgressTicker()
	{
		// The ticker starts only after the current time label has been found, for example by
		// setCurrentTimeText. Until then this call does nothing.
		if (this.progressTicker != null && this.currentTimeText != null)
		{
			this.progressTicker.start();
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Recomputes whether the download and cancel items should show. The options menu is
	 * invalidated only when some item's visibility actually changed, so repeated progress
	 * broadcasts do not rebuild it each time.
	 */
	final void updateDownloadMenuItems()
	{
		boolean menuChanged = false;
		if (this.cacheService != null && this.playlist != null)
		{
			String currentFileUrl = this.getCurrentFileUrl();
			AudioItem currentTrack = this.playlist.getItem(this.currentTrackIndex);
			boolean enabledItem = currentTrack != null && currentTrack.isDownloadable() &&
				!cacheService.isReady(currentFileUrl);
			
			if (this.downloadItem != null)
			{
				boolean isVisible = this.downloadItem.isVisible();
				boolean shouldBeVisible = enabledItem && canDownload(currentFileUrl);
				
				if (isVisible != shouldBeVisible)
				{
					this.downloadItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			
			if (this.cancelDownloadItem != null)
			{
				boolean isVisible = this.cancelDownloadItem.isVisible();
				// Cancel shows only while the state is DOWNLOADING, a narrower test than
				// isDownloadPending, which onPrepareOptionsMenu uses.
				boolean shouldBeVisible = enabledItem &&
					this.cacheService != null && this.cacheService.getState(currentFileUrl) == CacheStatus.DOWNLOADING;
				
				if (isVisible != shouldBeVisible)
				{
					this.cancelDownloadItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
			
			if (this.deleteItem != null)
			{
				boolean isVisible = this.deleteItem.isVisible();
				boolean shouldBeVisible = enabledItem && cacheService.isReady(getCurrentFileUrl());
				
				if (isVisible != shouldBeVisible)
				{
					this.deleteItem.setVisible(shouldBeVisible);
					menuChanged = true;
				}
			}
		}
		else
		{
			if (this.downloadItem != null && this.downloadItem.isVisible())
			{
				this.downloadItem.setVisible(false);
				menuChanged = true;
			}
			
			if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible())
			{
				this.cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			
			if (this.deleteItem != null && this.deleteItem.isVisible())
			{
				this.deleteItem.setVisible(false);
				menuChanged = true;
			}
		}
		
		if (menuChanged)
			invalidateOptionsMenu();
	}
	
	/**
	 * Shows exactly one of the play and pause buttons, and points the whole button row's click at
	 * the matching action: pause while playing, play otherwise.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.buttonsView == null)
			this.buttonsView = findViewById(R.id.buttons);
		
		if (this.buttonsView != null)
			this.buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
		
		if (this.playButton != null)
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (this.pauseButton != null)
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Uses the service's duration and position when the player is prepared on the shown track, and
	 * the position stored in the cache otherwise. It looks the seek bar up again on every call and
	 * does nothing without a seek bar or a bound audio service.
	 */
	final void updateSeekBar()
	{
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (this.seekBar != null && this.audioService != null)
		{
			boolean useAudioService = (this.playlist != null && this.playlist.contains(audioService.getCurrentItem())) &&
				this.audioService.getCurrentIndex() == this.currentTrackIndex;
			
			if (this.audioService.isPrepared() && useAudioService)
			{
				// The service's duration replaces the maximum that showTrack set from the track's
				// duration.
				this.seekBar.setMax(this.audioService.getDuration());
				int currentPosition = this.audioService.getPosition();
				if (currentPosition > 0)
				{
					this.seekBar.setProgress(currentPosition);
					setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
				}
				else
				{
					this.seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				
				int duration = this.audioService.getDuration();
				if (duration > 0)
					setTotalTimeText(TimeFormatter.formatTime(duration));
				else
					setTotalTimeText("0:00");
				
				// While playing, the position updater is posted one second later to keep the bar
				// moving.
				if (this.audioService.isPlaying())
					this.seekBar.postDelayed(this.positionUpdater, 1000);
			}
			else
			{
				// If no track is shown or the cache is unbound, the bar goes to zero but the time
				// label keeps its old text.
				AudioItem currentTrack = this.playlist != null ? this.playlist.getItem(this.currentTrackIndex) : null;
				if (this.cacheService != null && currentTrack != null)
				{
					int currentPosition = this.cacheService.getInt(currentTrack.getFileUrl());
					if (currentPosition > 0)
					{
						this.seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
					}
					else
					{
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else
					this.seekBar.setProgress(0);
			}
			
			// A new listener is attached on each call, replacing the previous one.
			this.seekBar.setOnSeekBarChangeListener(new SeekBarListener10(this));
			// The pause button shows only when the service is playing the shown track.
			updatePlayPauseButtons(this.audioService.isPlaying() && useAudioService);
		}
	}
	
	final void updateStatusTextFromCache(String fileUrl)
	{
		if (cacheService != null)
		{
			CacheStatus status = cacheService.getState(fileUrl);
			updateStatusText(status);
		}
	}
	
	/**
	 * The item shows only while a playlist item is playing in the service and that item is not the
	 * shown track. The menu is invalidated only when the visibility changes.
	 */
	final void updateGotoCurrentItem()
	{
		if (this.gotoCurrentItem != null)
		{
			boolean currentVisible = this.gotoCurrentItem.isVisible();
			boolean newVisible = this.audioService != null &&
				this.currentTrackIndex != -1 && isCurrentTrackPlaying() &&
				!(this.playlist != null && this.playlist.getPlayingIndex() == this.currentTrackIndex);
			if (currentVisible != newVisible)
			{
				this.gotoCurrentItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
}
