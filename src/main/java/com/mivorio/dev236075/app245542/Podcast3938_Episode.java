package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

/**
 * Screen for one playlist track. Between onStart and onStop it binds AudioService and
 * AudioCacheService and registers three broadcast receivers; onStop undoes all of them.
 */
public class Podcast3938_Episode extends SherlockActivity
{
	/**
	 * When false, the download, cancel and delete menu items stay hidden and the context menu
	 * omits the download commands.
	 */
	private static boolean downloadsEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	private static final int ABOUT_DIALOG_ID = 0;
	/**
	 * Context menu IDs go to menu.add and are matched in onContextItemSelected. addMenuItem skips
	 * an ID that is already present, so two actions sharing an ID would show as one.
	 */
	private static final int MENU_ACTION_PLAY = 15;
	private static final int MENU_ACTION_PLAY_STREAM = 14;
	private static final int MENU_ACTION_PAUSE = 16;
	private static final int MENU_ACTION_STOP = 17;
	private static final int MENU_ACTION_REWIND = 18;
	private static final int MENU_ACTION_DOWNLOAD = 12;
	private static final int MENU_ACTION_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_ACTION_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ACTION_DELETE = 19;

	Playlist playlist;
	/**
	 * -1 means the style is not resolved yet and onCreate looks up the default. A negative value
	 * after lookup makes the title fall back to the app name.
	 */
	int styleId = -1;
	/**
	 * -1 means no track is shown. Only showTrack changes it, and only for an index the playlist
	 * has an item for.
	 */
	int currentTrack = -1;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private boolean shareEnabled = false;
	/** True if the audio service is currently bound.  This is false while the service is being bound. */
	boolean audioBound;
	/** True if the audio cache service is currently bound.  This is false while the service is being bound. */
	boolean cacheBound;
	/** True if the audio service is currently being bound.  This is only true while binding is in progress. */
	private boolean audioBinding;
	/** True if the audio cache service is currently being bound.  This is only true while binding is in progress. */
	private boolean cacheBinding;
	/** The play mode (streaming vs download) to use when the play button is clicked. */
	PlayMode playerMode = PlayMode.STREAM;
	/**
	 * Used by the cache receiver to post a delayed status update after a delete.
	 */
	final Handler handler = new Handler();
	SeekBar seekBar;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	boolean cacheFlag;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private RetryClickListener playClickListener = new RetryClickListener(this, (byte) 0);
	private PlayClickListener9 pauseClickListener = new PlayClickListener9(this, (byte) 0);
	private Podcast3938_Episode$AudioServiceReceiver audioReceiver;
	private Podcast3938_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast3938_Episode$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Binding runs asynchronously. The flags move from "binding" to "bound" here, and only then
	 * can the UI read player state.
	 */
	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Podcast3938_Episode.this.audioService = ((AudioService.LocalBinder) service).getService();
			audioBound = true;
			audioBinding = false;
			syncPlaybackUi();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clearing the reference makes every audioService null check treat the service as
			// absent.
			Podcast3938_Episode.this.audioService = null;
			audioBound = false;
		}
	};
	/**
	 * Before this connects, status, menu items and saved position show defaults. All three are
	 * refreshed for the shown file once the cache service can be queried.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Podcast3938_Episode.this.audioCacheService = ((AudioCacheService.LocalBinder) service).getService();
			cacheBound = true;
			cacheBinding = false;
			updateStatusFor(getCurrentFile());
			updateMenuItems();
			restoreProgress(getCurrentFile());
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Podcast3938_Episode.this.audioCacheService = null;
			cacheBound = false;
		}
	};
	/** Periodic task started and stopped together with the playback progress display. */
	private ProgressTicker2 progressTimer = new ProgressTicker2(new CacheIndicatorBlinkRunnable(this));
	// Updates the seekbar to indicate the current playback progress
	Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null // Service is available
				&& audioService.isLoaded() // Audio is loaded
				&& audioService.isPlaying()) // Audio is playing
			{
				int progress = audioService.getPosition();
				if (progress > 0)
				{
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
			}
			if (seekBar != null)
			{
				seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3938);

		// A color string that fails to parse leaves the layout's own text color.
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{
			try
			{
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e)
			{
				// Leave default text color
			}
		}
		
		// Views are looked up lazily. setPlayPauseVisible uses the same null-check pattern, so
		// either place can run first.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Play, pause and their container all open the audio context menu on long press.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}
		
		if (styleId == -1)
		{   // Get the default style
			styleId = UiHelper.getStyleId(this, "com.mivorio.dev236075.app245542.Podcast3938");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setupHomeButton(actionBar, true, themeHelper.lookup(this, "button_grid"));
			if (styleId >= 0)
			{
				UiHelper.setTitle(actionBar, UiHelper.getStyleTitle(this, styleId));
			}
			else
			{
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			// ARGB value: alpha 0x7f (about half opacity) over dark gray.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// The saved track is shown here only if a playlist is already present. Otherwise onStart
		// shows currentTrack once it has loaded the playlist.
		if (savedInstanceState != null)
		{
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1)
			{   // We were on a specific track, so go there
				showTrack(currentTrack);
			}
		}

		// Get the playlist if we were just launched
		if (playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				// A missing extra gives -1. showTrack ignores any index with no item.
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast3938_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}
		
		Podcast3938_AdManager.showAd(this);
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Items depend on whether the track must be cached, its cache state and the player state.
	 * Without a bound cache service or a playlist, only the header title is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		
			if (this.audioCacheService != null && playlist != null)
			{
				AudioItem item = playlist.getItem(currentTrack);
				if ((item != null && item.requiresCaching()) // Requires caching, so show download commands
					&& !audioCacheService.isReady(getCurrentFile())) // But the file is not already cached
				{
					if (downloadsEnabled && isDownloadable(getCurrentFile()))
					{
						addMenuItem(menu, MENU_ACTION_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_ACTION_DOWNLOAD, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFile()))
					{
						addMenuItem(menu, MENU_ACTION_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}
					if (audioCacheService != null)
					{
						CacheStatus status = audioCacheService.getState(getCurrentFile());
						// Streaming is offered only when the file is none of streaming,
						// downloading, downloaded, playing or paused.
						if ((status != CacheStatus.STREAMING)
							&& (status != CacheStatus.DOWNLOADING)
							&& (status != CacheStatus.DOWNLOADED)
							&& (status != CacheStatus.PLAYING)
							&& (status != CacheStatus.PAUSED))
						{   // We may stream this file
							addMenuItem(menu, MENU_ACTION_PLAY_STREAM, R.string.audio_context_menu_stream);
						}
					}
					// isCurrentTrackActive() is false when audioService is null, so the short
					// circuit guards the isPlaying() call.
					if (isCurrentTrackActive() && audioService.isPlaying())
					{
						addMenuItem(menu, MENU_ACTION_PAUSE, R.string.audio_context_menu_pause);
					}
					// If we are playing/paused and it is this track, allow the user to stop playback
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, MENU_ACTION_STOP, R.string.audio_context_menu_stop);
					}
				}
				else // This audio item is not required to be cached or it is already cached
				{
					if (audioService != null)
					{
						if ((isCurrentTrackActive() && !audioService.isPlaying()) // We're playing, but it's paused
							|| !isCurrentTrackActive()) // Not even playing anything
						{
							addMenuItem(menu, MENU_ACTION_PLAY, R.string.audio_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying())
						{
							addMenuItem(menu, MENU_ACTION_PAUSE, R.string.audio_context_menu_pause);
						}
						// If we are playing/paused and it is this track, allow the user to stop playback
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItem(menu, MENU_ACTION_STOP, R.string.audio_context_menu_stop);
						}
					}
					else if (!isCurrentTrackActive() || !audioService.isPlaying())
					{   // Either we're not playing, or we're paused
						addMenuItem(menu, MENU_ACTION_PLAY, R.string.audio_context_menu_play);
					}
				}
				
				// Rewind is offered only once the seek bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0)
				{
					addMenuItem(menu, MENU_ACTION_REWIND, R.string.audio_context_menu_rewind);
				}
				// Delete is offered whenever the file is cached, whichever branch ran above.
				if (audioCacheService.isReady(getCurrentFile()))
				{
					addMenuItem(menu, MENU_ACTION_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	/**
	 * While the cache service is unbound, download and delete go out as start-service intents so
	 * the request is still delivered. Cancel has no such fallback and does nothing while unbound.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
		case MENU_ACTION_DOWNLOAD_AND_PLAY:
		{
			if (this.audioCacheService != null)
			{
				// The last argument mirrors the AUTOPLAY extra used on the unbound path: true
				// here, false for a plain download.
				this.audioCacheService.download(getCurrentFile(), false, true);
			}
			else
			{   // Cache not bound yet, so just send a request to the service
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				startService(intent);
			}
			handled = true;
			break;
		}
		case MENU_ACTION_DOWNLOAD:
		{
			if (this.audioCacheService != null)
			{
				this.audioCacheService.download(getCurrentFile(), false, false);
			}
			else
			{   // Cache not bound yet, so just send a request to the service
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;
		}
		case MENU_ACTION_CANCEL_DOWNLOAD:
		{
			if (this.audioCacheService != null)
			{
				this.audioCacheService.cancelDownload(getCurrentFile());
			}
			handled = true;
			break;
		}
		case MENU_ACTION_PLAY_STREAM:
		{
			playTrack(PlayMode.STREAM);
			handled = true;
			break;
		}
		case MENU_ACTION_PLAY:
		{   // Either not paused or the paused track is not the current track
			playTrack(this.playerMode);
			handled = true;
			break;
		}
		case MENU_ACTION_PAUSE:
		{
			if (isCurrentTrackActive())
			{   // It is this track, so pause
				pausePlayback();
			}
			handled = true;
			break;
		}
		case MENU_ACTION_STOP:
		{
			// STOP is sent only when the service holds this activity's playlist.
			if (isPlaylistTrackPlaying())
			{
				startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
					getApplicationContext(), AudioService.class));
			}
			handled = true;
			break;
		}
		case MENU_ACTION_REWIND:
		{
			if (isPlaylistTrackPlaying())
			{
				// Both the player position and the stored position are reset to 0, so a later play
				// does not resume from the old point. The stored value is keyed by the playlist's
				// current item.
				this.audioService.seekTo(0);
				if (this.audioCacheService != null && playlist != null)
				{
					AudioItem current = playlist.getCurrentItem();
					if (current != null)
					{
						this.audioCacheService.putInt(current.getUri(), 0);
					}
				}
				// Update the progress bar
				if (getSeekBar() != null && isCurrentTrackActive())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		}
		case MENU_ACTION_DELETE:
		{
			if (this.audioCacheService != null)
			{
				this.audioCacheService.deleteItem(getCurrentFile());
			}
			else
			{   // Cache not bound yet, so just send a request to the service
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
					getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			handled = true;
			break;
		}
		}

		// IDs not handled here go to the superclass.
		return handled || super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch (id)
		{
		case ABOUT_DIALOG_ID:
		{
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		}
		default:
		{
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		
		return dialog;
	}
	
	@Override
	protected void onDestroy()
	{
		// The ad manager is notified before the superclass tears down.
		Podcast3938_AdManager.onActivityDestroyed(this);
		super.onDestroy();
		stopProgressTimer();
		if (backgroundImage != null)
		{
			// Drops drawable references so the image is not held after the activity is gone.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// Replacing the intent makes later getIntent() calls, as in onStart, see the new track
			// index.
			setIntent(intent);
			int track;
			Playlist pl = Podcast3938_PlaylistManager.getCurrentPlaylist();
			if (pl != null)
			{
				// The existing playlist is kept when the manager has none. A missing TRACK_INDEX
				// (-1) leaves the shown track unchanged.
				playlist = pl;
			}
			track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1)
			{
				showTrack(track);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// References are kept so visibility can be toggled later without re-inflating the menu.
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		if (this.shareEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
				if (share != null)
				{
					share.setShareHistoryFileName("share_history.xml");
					String url = "";
					String title = getTitle().toString();
					String author = "";
					String date = "";
					if (playlist != null)
					{
						AudioItem current = playlist.getItem(currentTrack);
						if (current != null)
						{
							title = current.getTitle();
							author = current.getAuthor();
							boolean hasAuthor = author != null && author.length() > 0;
							String album = current.getAlbum();
							boolean hasAlbum = album != null && album.length() > 0;
							date = current.getDate();
							boolean hasDate = date != null && date.length() > 0;
							// Extra info goes in parentheses after the title, for example "Episode
							// (Ann, Show, <short date>)". Fields that are missing, and dates that
							// fail to parse, are left out.
							if (hasAuthor || hasAlbum || hasDate)
							{   // We will add extra info to the title
								title += " (";
								if (hasAuthor)
								{   // At minimum, append the author's name
									title += author;
									if (hasAlbum)
									{   // Append the album
										title += ", " + album;
									}
									if (hasDate)
									{   // Append the date
										Date d = DateParser.parse(date);
										if (d != null)
										{
											title += ", " + DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasAlbum)
								{   // Just append the album
									title += album;
									if (hasDate)
									{   // Append the date
										Date d = DateParser.parse(date);
										if (d != null)
										{
											title += ", " + DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasDate)
								{   // Just append the date
									Date d = DateParser.parse(date);
									if (d != null)
									{
										title += DateUtils.formatDateTime(this, d.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
							// Shared text is the decorated title, a space, then the item's source.
							// If the playlist has no item at currentTrack, url stays empty.
							url = title + " ";
							url += current.getUri();
						}
					}
					else
					{
						// With no playlist, only the activity title is shared.
						url = title;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, url));
					share.setShareIntent(intent);
				}
			}
		}
		else
		{
			// With sharing disabled, the share item is removed rather than hidden.
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.download:
		{
			if (this.audioCacheService != null)
			{
				this.audioCacheService.download(getCurrentFile(), false, false);
			}
			else
			{   // Cache not bound yet, so just send a request to the service
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;
		}
		case R.id.preferences:
		{
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		}
		case R.id.stop:
		{
			if (isPlaylistTrackPlaying())
			{
				startService(new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null,
					getApplicationContext(), AudioService.class));
			}
			handled = true;
			break;
		}
		case R.id.goto_current_track:
		{
			if (playlist != null)
			{
				// Goes to the track the playlist reports as current, which may differ from the one
				// shown. A toast is shown when there is none or when no playlist is loaded.
				int track = playlist.getCurrentIndex();
				if (track != -1)
				{   // Show the track
					showTrack(track);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
		case R.id.rewind:
		{
			if (isPlaylistTrackPlaying())
			{
				this.audioService.seekTo(0);
				if (this.audioCacheService != null && playlist != null)
				{
					AudioItem current = playlist.getCurrentItem();
					if (current != null)
					{
						this.audioCacheService.putInt(current.getUri(), 0);
					}
				}
				// Update the progress bar
				if (getSeekBar() != null && isCurrentTrackActive())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		}
		case R.id.cancel_download:
		{
			if (this.audioCacheService != null)
			{
				this.audioCacheService.cancelDownload(getCurrentFile());
			}
			handled = true;
			break;
		}
		case R.id.delete:
		{
			if (this.audioCacheService != null)
			{
				this.audioCacheService.deleteItem(getCurrentFile());
			}
			else
			{   // Cache not bound yet, so just send a request to the service
				Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null,
					getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			handled = true;
			break;
		}
		default:
		{
			// Items not listed above go to the shared helper first, then to the superclass.
			if (UiHelper.handleCommonMenuItem(this, item))
			{
				handled = true;
			}
			else
			{
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		}

		return handled;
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
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoTrackItem != null)
		{
			if ((playlist != null)
				&& (audioService != null))
			{
				// Go-to is visible only when the service holds this playlist, the playlist has a
				// current index, and that index is not the shown track.
				boolean playingFromPlaylist = playlist.isSameAs(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(playingFromPlaylist && (currentTrackIndex != -1) && (currentTrackIndex != currentTrack));
			}
			else
			{
				gotoTrackItem.setVisible(false);
			}
		}
		// All three download items are hidden when downloads are disabled, the cache is unbound or
		// no playlist is loaded.
		if (downloadsEnabled && (audioCacheService != null) && (playlist != null))
		{
			String currentFile = getCurrentFile();
			AudioItem current = playlist.getItem(currentTrack);
			boolean cachingRequired = (current != null) && current.requiresCaching()
				&& !audioCacheService.isReady(currentFile);
			if ((downloadItem != null))
			{   // Show the download item if this file is downloadable
				boolean newVisible = cachingRequired && isDownloadable(currentFile);
				downloadItem.setVisible(newVisible);
			}
			if ((cancelDownloadItem != null))
			{   // Show the cancel item if this file is queued to download or actually downloading
				boolean newVisible = cachingRequired && isQueuedOrDownloading(currentFile);
				cancelDownloadItem.setVisible(newVisible);
			}
			if ((deleteItem != null))
			{
				boolean newVisible = (current != null) && current.requiresCaching() && audioCacheService.isReady(getCurrentFile());
				deleteItem.setVisible(newVisible);
			}
		}
		else
		{	// Hide all download-related menu items
			if (downloadItem != null)
			{
			    downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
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
		Podcast3938_AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same "Track" key.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Podcast3938_AdManager.onActivityStarted(this);
		// Get the current playlist
		if (playlist == null)
		{
			playlist = Podcast3938_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3938_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null)
		{
			if (currentTrack != -1)
			{   // We're already on a track
				showTrack(currentTrack);
			}
			else
			{   // We know what track to display from the intent that launched us
				Intent intent = getIntent();
				if (intent != null)
				{
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1)
					{
						showTrack(track);
					}
				}
			}
		}

		// Get the play mode
		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		// The binding flag stops a second bindService while an earlier one is still pending.
		if (!audioBound && !audioBinding)
		{   // Make sure we have an audio service
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null,
				getApplicationContext(), AudioService.class);
			// Receivers react to STATE_CHANGED only with PLAYER_TYPE 2, so this value must match
			// theirs.
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding)
		{   // Make sure we have an audio cache service
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null,
				getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered once per start. onStop unregisters it and nulls
		// the field, which lets the next onStart register it again.
		if (audioReceiver == null)
		{   // Create and register broadcast receiver
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast3938_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, filter);
			}
		}
		if (downloaderReceiver == null)
		{   // Create and register broadcast receiver
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast3938_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
			{
				registerReceiver(downloaderReceiver, filter);
			}
		}
		if (cacheReceiver == null)
		{   // Create and register broadcast receiver
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3938_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
			{
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Runs after binding is requested. If the service is not connected yet, onServiceConnected
		// syncs again.
		syncPlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (audioCacheService != null)
		{
			// Same file name that the cache receiver matches against in the LOADED broadcast.
			audioCacheService.saveCache("Podcast3938_cache.dat");
		}
		else
		{   // Cache not bound, so ask the service to save its cache
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null,
				getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3938_cache.dat");
			startService(intent);
		}
		// Unbinding happens only when a connection completed, and the reference is cleared so null
		// checks treat the service as gone.
		if (audioBound)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		statusText = null;
		// Nulling seekBar ends the progressUpdater loop. Both views are looked up again on next
		// use.
		seekBar = null;
		Podcast3938_AdManager.onActivityStopped(this);
	}

	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Gets the cache status of the specified file.  If the audio cache service is not bound or
	 * reports no status for the file, this method returns the value of the defaultStatus parameter.
	 * 
	 * @param file The file whose cache state is to be queried.
	 * @param defaultStatus The default status to return.
	 * @return The current cache state, or defaultStatus if there is none.
	 */
	final CacheStatus statusOr(String file, CacheStatus defaultStatus)
	{
		CacheStatus status;
		if (this.audioCacheService != null)
		{
			status = this.audioCacheService.getState(file);
		}
		else
		{
			status = CacheStatus.NONE;
		}
		if (status == CacheStatus.NONE)
		{
			status = defaultStatus;
		}
		return status;
	}
	
	/**
	 * Fills the screen for the track at index. An index with no item leaves everything unchanged,
	 * including currentTrack.
	 */
	void showTrack(int index)
	{
		if (playlist != null)
		{   // See if this is a valid track
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{   // It is valid
				currentTrack = index;
				String title;
				String trackName;
				String date = "";
				title = item.getTitle();
				trackName = item.getDescription();
				if (item.getDate() != null && item.getDate().length() > 0)
				{
					Date d = DateParser.parse(item.getDate());
					Date now = new Date();
					if (d != null)
					{
						// A parsed date is shown relative to now at minute resolution. An
						// unparsable date is shown as the raw string.
						date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(),
							DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					}
					else
					{
						date = item.getDate();
					}
				}
				TextView view = (TextView) findViewById(R.id.title_text);
				if (view != null)
				{
					view.setText(title);
				}
				view = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null)
				{
					// Shown one-based: index 0 in a 12-item playlist reads "1 of 12".
					String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.getCount());
					if (view != null)
					{
						view.setText(trackText);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (view != null)
					{
						view.setVisibility(View.GONE);
					}
				}
				view = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (view != null)
					{
						view.setText(date);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (view != null)
					{
						view.setVisibility(View.GONE);
					}
				}
				view = (TextView) findViewById(R.id.description_text);
				if (view != null)
				{
					if (trackName != null)
					{
						view.setText(trackName);
					}
					else
					{
						view.setText(getString(R.string.no_description));
					}
				}
				TextView label = (TextView) findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				view = (TextView) findViewById(R.id.artist_text);
				String artistText = item.getAuthor();
				if (artistText.length() > 0)
				{   // Show the artist
					if (label != null)
					{
						label.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (view != null)
					{
						view.setText(artistText);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{   // Hide the artist
					if (label != null)
					{
						label.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (view != null)
					{
						view.setVisibility(View.GONE);
					}
				}
	
				updateStatusFor(item.getUri());
				// Duration is in seconds but the seek bar works in ms: 1800 s gives a max of
				// 1,800,000. A duration of 0 or less leaves the total and max as they were.
				if (item.getDuration() > 0)
				{   // Show the duration
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null)
					{
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				restoreProgress(item.getUri());
				updateGotoItem();
				updateMenuItems();
				// These state branches repeat the STATE_CHANGED handling in AudioServiceReceiver,
				// so the two must change together.
				if (audioService != null)
				{
					setPlayPauseVisible(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing)
					{
						syncPlaybackUi();
						startProgressTimer();
						setStatus(statusOr(getCurrentFile(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						stopProgressTimer();
						setStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetProgress();
						startProgressTimer();
						setStatus(statusOr(getCurrentFile(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						startProgressTimer();
						boolean waitingToCache = false;
						if (playlist != null)
						{
							AudioItem playlistItem = playlist.getItem(currentTrack);
							if (playlistItem != null)
							{
								waitingToCache = playlistItem.requiresCaching()
									&& (audioCacheService == null || !audioCacheService.isReady(playlistItem.getUri()));
							}
						}
						if (waitingToCache)
						{   // We're preparing after caching
							setStatusText(getString(R.string.buffering));
						}
					}
				}
				String imageKey = "Podcast (" + UiHelper.getStyleTitle(this, styleId) + ")";
			}
		}
	}

	/**
	 * Starts or binds to the audio service and optionally sends a playback request
	 */
	void startAudioService(Intent intent)
	{
		startService(intent);
		if (!audioBound)
		{   // Make sure we have an audio service
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{   // We need to sync the UI with the new playback properties
			syncPlaybackUi();
		}
	}
	
	/**
	 * Skips an ID already in the menu, so several branches may add the same action safely.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
	{
		if (menu.findItem(itemId) == null)
		{   // The item isn't already present
			menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
		}
	}
	
	/**
	 * Update the status text based on the specified state
	 * @param state The cache state
	 */
	void setStatus(CacheStatus state)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			if (state != CacheStatus.STOPPED && state != CacheStatus.READY)
			{
				statusText.setText(state.getLabel(this));
			}
			else
			{   // No status to show
				statusText.setText("");
			}
		}
	}

	/**
	 * Plays directly if the item is stream-only or local. If it needs caching, it plays from the
	 * cache, streams, or downloads with autoplay. An item needing neither starts nothing.
	 */
	void playTrack(PlayMode mode)
	{
		if (playlist == null || !playlist.isValidIndex(currentTrack))
		{   // Invalid track
			return;
		}

		// Make sure we have an up-to-date playlist
		if (this.audioService != null)
		{
			// The playlist is pushed before PLAY so TRACK_INDEX refers to this playlist in the
			// service.
			this.audioService.setPlaylist(playlist);
			this.audioService.refresh();
			this.audioService.setUserRequested(true);
		}

		AudioItem currentItem = playlist.getItem(currentTrack);
		if (currentItem == null)
		{   // Can't play the item
			return;
		}
		
		// Some items are played directly.  Otherwise, if the file must be cached, play it from
		// the cache, stream it or download it via the cache service.
		if (currentItem.isStreamOnly() || currentItem.isLocalFile())
		{   // Play directly
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
				getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			// The seek bar position is sent as SEEK_TO and, when the cache service is bound, also
			// stored as the saved position, so playback resumes where the bar shows.
			int progress = getSeekPosition();
			intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
			if (this.audioCacheService != null)
			{
				audioCacheService.putInt(currentItem.getUri(), progress);
			}
			setStatus(CacheStatus.PLAYING);
			startAudioService(intent);
		}
		else if (!currentItem.isCacheDisabled() && currentItem.requiresCaching())
		{   // This file must be cached
			if (this.audioCacheService != null)
			{
				if (this.audioCacheService.isReady(currentItem.getUri()))
				{   // The file is in the cache, so start the audio service
					Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
						getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					int progress = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
					audioCacheService.putInt(currentItem.getUri(), progress);
					// Update the status text
					// However, if the audio is streaming now, don't change the state to "playing"
					if (this.audioService == null || !isCurrentFile(this.audioService.getCurrentItem().getUri()) || !this.audioService.isStreaming())
					{
						setStatus(CacheStatus.PLAYING);
					}
					else
					{   // We're still downloading this file as we play it
						setStatus(CacheStatus.STREAMING);
					}
					startAudioService(intent);
				}
				else if (mode == PlayMode.STREAM)
				{   // Stream the file
					Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
						getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					int progress = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", progress);
					audioCacheService.putInt(currentItem.getUri(), progress);
					// Update the status text
					// However, if the audio is playing from the cache now, don't change the state to "streaming".
					if (this.audioService == null || !isCurrentFile(this.audioService.getCurrentItem().getUri()) || !this.audioService.isPlayingCachedFile())
					{
						setStatus(CacheStatus.STREAMING);
					}
					else
					{
						setStatus(CacheStatus.PLAYING);
					}
					startAudioService(intent);
				}
				else if (isDownloadable(currentItem.getUri()))
				{   // Just download the file
					String source = currentItem.getUri();
					if (source != null && source.length() > 0)
					{
						if (StorageChecker.isExternalStorageAvailable())
						{   // External storage is available
							int progress = getSeekPosition();
							audioCacheService.putInt(currentItem.getUri(), progress);
							// Autoplay is requested, so the DOWNLOADED broadcast starts playback
							// in AudioCacheServiceReceiver.
							if (!audioCacheService.download(source, false, true))
							{   // Couldn't start the download
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						}
						else
						{   // Can't cache files without external storage
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			else
			{   // Couldn't access the cache
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * pause=true shows the pause button and routes container clicks to pause. At most one of the
	 * two buttons is visible.
	 */
	void setPlayPauseVisible(boolean pause)
	{
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null)
		{
			buttonsView.setOnClickListener(pause ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
		{
			playButton.setVisibility(pause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(pause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns a value indicating if the specified file can be downloaded.  This is true if the
	 * file isn't already queued, downloading, downloaded or playing.
	 * 
	 * @param source The source file path or URI.
	 * @return True if the file is downloadable; otherwise, false.
	 */
	private boolean isDownloadable(String source)
	{
		// Unbound cache service means not downloadable.
		boolean enabled = false;
		if (this.audioCacheService != null)
		{
			CacheStatus state = this.audioCacheService.getState(source);
			enabled = state != CacheStatus.QUEUED &&
				state != CacheStatus.DOWNLOADING &&
				state != CacheStatus.DOWNLOADED &&
				state != CacheStatus.PLAYING;
		}
		return enabled;
	}
	
	/**
	 * Checks only that the service holds this playlist, not the track or whether anything is
	 * playing.
	 */
	private boolean isPlaylistTrackPlaying()
	{
		return (this.audioService != null && playlist != null && playlist.isSameAs(this.audioService.getPlaylist()));
	}

	/**
	 * False while the cache service is unbound.
	 */
	private boolean isQueuedOrDownloading(String source)
	{
		boolean enabled = false;
		if (this.audioCacheService != null)
		{
			CacheStatus state = this.audioCacheService.getState(source);
			enabled = state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
		}
		return enabled;
	}
	
	/**
	 * Gets a value indicating if the currently selected track is playing or is paused.
	 */
	private boolean isCurrentTrackActive()
	{
		// Compares only playlist identity and track index. Play or pause state is not checked.
		boolean active = this.audioService != null &&
			playlist != null && playlist.isSameAs(this.audioService.getPlaylist())
			&& (this.audioService.getTrackIndex() == currentTrack);
		return active;
	}

	final boolean isCurrentFile(String source)
	{
		// A null or empty source never matches.
		return !(source == null || source.length() <= 0) && source.equals(getCurrentFile());
	}

	final void pausePlayback()
	{
		// Same test as isCurrentTrackActive(). The cache records PAUSED before the pause request
		// is sent.
		if ((this.audioService != null && playlist != null) && (playlist.isSameAs(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == currentTrack))
		{   // If there is a cache service, tell it to save a pause state
			if (this.audioCacheService != null)
			{
				this.audioCacheService.setState(getCurrentFile(), CacheStatus.PAUSED);
			}
			// Send a request to the service to pause
			startService(new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null,
				getApplicationContext(), AudioService.class));
		}
	}

	/**
	 * Set the status text to the specified value
	 * @param text The status text
	 */
	final void setStatusText(String text)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}

	/**
	 * Gets the progress value of the seek bar, or 0 if the seekbar is not available.
	 */
	private int getSeekPosition()
	{
		int progress = 0;
		if (getSeekBar() != null)
		{
			progress = seekBar.getProgress();
		}
		return progress;
	}

	/**
	 * Updates the status based on the file's cache status
	 * @param source The source path or URI
	 */
	final void updateStatusFor(String source)
	{
		if (this.audioCacheService != null)
		{
			CacheStatus state = this.audioCacheService.getState(source);
			setStatus(state);
		}
	}

	/**
	 * Gets the currently selected file's source path or URI
	 */
	final String getCurrentFile()
	{
		// Empty string when no playlist is loaded or it has no item at currentTrack.
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Restores the playback position for the specified file
	 * @param source The source path or URI
	 */
	final void restoreProgress(String source)
	{
		if (this.audioCacheService != null)
		{
			int progress = this.audioCacheService.getInt(source);
			// A saved position of 0 or less resets the bar.
			if (progress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
			else
			{
				resetProgress();
			}
		}
	}

	/**
	 * Updates the visibility of the "go to current track" menu item.
	 */
	final void updateGotoItem()
	{
		if (gotoTrackItem != null)
		{
			boolean visible = gotoTrackItem.isVisible();
			boolean newVisible = audioService != null &&
				currentTrack != -1 && isPlaylistTrackPlaying() &&
				!(playlist != null && (playlist.getCurrentIndex() == currentTrack));

			// The menu is invalidated only when visibility actually changes, so repeated calls
			// cost nothing.
			if (visible != newVisible)
			{
				gotoTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String text)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null)
		{
			totalTimeText.setText(text);
		}
	}

	@Override
	public void onBackPressed()
	{
		Podcast3938_AdManager.onActivitySaved(this);
		finish();
	}

	/** Updates the visibility of the download-related menu items. */
	final void updateMenuItems()
	{
		// Same visibility rules as onPrepareOptionsMenu, but the menu is invalidated only when an
		// item changes. Here the cancel item follows DOWNLOADING only.
		if (audioCacheService != null && playlist != null)
		{
			String item = getCurrentFile();
			AudioItem audioItem = playlist.getItem(currentTrack);
			boolean cachingRequired = (audioItem != null) && audioItem.requiresCaching()
				&& !audioCacheService.isReady(item);

			boolean dirty = false;
			if (downloadItem != null)
			{   // Show/hide the download menu item as needed
				boolean visible = downloadItem.isVisible();
				boolean newVisible = cachingRequired && isDownloadable(item);
				if (visible != newVisible)
				{
					downloadItem.setVisible(newVisible);
					dirty = true;
				}
			}
			if (cancelDownloadItem != null)
			{   // Show/hide the cancel download menu item as needed
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = cachingRequired && audioCacheService != null &&
					audioCacheService.getState(item) == CacheStatus.DOWNLOADING;
				if (visible != newVisible)
				{
					cancelDownloadItem.setVisible(newVisible);
					dirty = true;
				}
			}
			if (deleteItem != null)
			{   // Show/hide the delete menu item as needed
				boolean visible = deleteItem.isVisible();
				boolean newVisible = (audioItem != null) && audioItem.requiresCaching() && audioCacheService.isReady(getCurrentFile());
				if (visible != newVisible)
				{
					deleteItem.setVisible(newVisible);
					dirty = true;
				}
			}
			
			// Invalidate the menu only if we show/hide any items
			if (dirty)
			{
				invalidateOptionsMenu();
			}
		}
		else
		{   // The cache is not bound to this activity yet
			boolean dirty = false;
			
			// Hide all download-related menu items
			if (downloadItem != null && downloadItem.isVisible())
			{
			    downloadItem.setVisible(false);
			    dirty = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				dirty = true;
			}
			
			// Invalidate the menu if we changed anything
			if (dirty)
			{
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Sets the playback timer progress
	 * @param text The time span to set
	 */
	final void setCurrentTime(String text)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null)
		{
			currentTimeText.setText(text);
		}
	}

	/** Resets the progress timers to zero. */
	final void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Synchronizes the player buttons' visibility with the actual audio playback state.  This
	 * method also synchronizes the seek bars and progress timers.
	 */
	final void syncPlaybackUi()
	{
		// Looked up again on every call because onStop nulls seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && this.audioService != null)
		{   // Check if the audio service has content loaded and if it is the current track
			boolean isCurrentTrack = playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist())
					&& (this.audioService.getTrackIndex() == this.currentTrack);
			// Live values come from the service only when it has this exact track loaded.
			// Otherwise the saved position for the shown track is used.
			if (this.audioService.isLoaded() && isCurrentTrack)
			{   // Sync the seek bar to the current recording
				seekBar.setMax(this.audioService.getDuration());
				int progress = this.audioService.getPosition();
				if (progress > 0)
				{
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = this.audioService.getDuration();
				if (duration > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else
				{
					setTotalTime("0:00");
				}
				if (this.audioService.isPlaying())
				{   // Start the timer since we're playing
					// Starts the 1-second progressUpdater loop.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else
			{   // Show the saved position of the selected track
				AudioItem item = null;
				if (playlist != null)
				{
					item = playlist.getItem(currentTrack);
				}
				if (this.audioCacheService != null && item != null)
				{
					int progress = this.audioCacheService.getInt(item.getUri());
					if (progress > 0)
					{
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{   // No cache
					seekBar.setProgress(0);
				}
			}
			// The listener is reattached on each sync because the view may have been looked up
			// afresh.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
			setPlayPauseVisible(audioService.isPlaying() && isCurrentTrack);
		}
	}

	/** Stops the progress timer. */
	final void stopProgressTimer()
	{
		if (progressTimer != null)
		{
			progressTimer.stop();
		}
	}

	/** Starts the progress timer and shows the current time. */
	final void startProgressTimer()
	{
		// Starts only once the time view has been looked up, which happens through setCurrentTime.
		if (progressTimer != null
			&& currentTimeText != null)
		{
			progressTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

}
