/*
 * Shows one episode of the current playlist and lets the user play, pause, stream, download,
 * cancel, delete or rewind it. The playlist and trackIndex pair picks the item, and
 * getCurrentFileUrl() turns that into the URL that keys cache states and saved seek positions.
 * onStart binds the audio and cache services and registers three broadcast receivers, which call
 * back into the package-private fields and methods here. onStop saves the cache, unbinds and
 * unregisters, so the service fields can be null at any time. The options menu and the context
 * menu share the same download and playback actions.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast3922_Episode extends SherlockActivity {
    
    private static final String AUDIO_ACTION_PLAY = "com.mivorio.dev236075.app245542.audio.action.PLAY";
    private static final String AUDIO_ACTION_PAUSE = "com.mivorio.dev236075.app245542.audio.action.PAUSE";
    private static final String AUDIO_ACTION_STOP = "com.mivorio.dev236075.app245542.audio.action.STOP";
    
    private static final String EXTRA_FILENAME = "com.mivorio.dev236075.app245542.extra.FILENAME";
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev236075.app245542.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_TO = "com.mivorio.dev236075.app245542.extra.SEEK_TO";
    
    private static final String CACHE_ACTION_SAVE_CACHE = "com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE";
    private static final String CACHE_ACTION_DOWNLOAD = "com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD";
    private static final String CACHE_ACTION_DELETE = "com.mivorio.dev236075.app245542.AudioCache.action.DELETE";
    
    /**
     * Ids of context menu items added in onCreateContextMenu and handled by the switch in
     * onContextItemSelected.
     */
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;
    
    /**
     * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
     */
    private static final String EXTRA_TRACK = "Track";
    private static final String RESET_TIME = "0:00";
    
    /**
     * Static, so it holds for every instance. When false, onPrepareOptionsMenu hides download,
     * cancel and delete, and the context menu offers no download choices.
     */
    private static boolean allowDownload = true;
    
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    Playlist playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private ImageView backgroundFrosting;
    /**
     * -1 means no item is shown yet. showTrack sets it only when the playlist has an item at the
     * requested index.
     */
    int trackIndex = -1;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
    SeekBar seekBar;
    private MenuItem goToTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Shared with the cache and downloader receivers, which look it up lazily and toggle its
     * visibility and progress.
     */
    ProgressBar downloadProgress;
    private boolean shareEnabled = false;
    /**
     * Replaced in onStart by the default from PodcastPreferences. MENU_PLAY uses it, while
     * MENU_STREAM always passes STREAM.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Created with the activity on the main thread, so runnables posted to it, such as the cache
     * receiver's delayed task, run on the UI thread.
     */
    final Handler handler = new Handler();
    
    private EpisodeItemClickListener playClickListener = new EpisodeItemClickListener(this, (byte) 0);
    private EpisodeControlClickListener pauseClickListener = new EpisodeControlClickListener(this, (byte) 0);
    AudioService audioService;
    boolean serviceBound;
    /**
     * Set when a bind is requested and cleared in onStop. Together with serviceBound, it keeps
     * onStart from asking for a second binding while one is still pending.
     */
    private boolean serviceBinding;
    private ServiceConnection audioConnection = new EpisodeAudioConnection2(this);
    AudioCacheService cacheService;
    boolean cacheBound;
    /**
     * The same guard for the cache service binding, cleared with cacheBound in onStop.
     */
    private boolean cacheServiceBinding;
    boolean seeking;
    private ServiceConnection cacheConnection = new EpisodeCacheConnection2(this);
    private Podcast3922_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast3922_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast3922_Episode$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Drives an EpisodeBlinkTask. startTicker and stopTicker switch it on and off, and onDestroy
     * stops it.
     */
    private ProgressTicker2 ticker = new ProgressTicker2(new EpisodeBlinkTask(this));
    /**
     * refreshPlaybackUi posts this on the seek bar one second later, but only while audio is
     * playing.
     */
    Runnable positionUpdater = new EpisodeProgressTask(this);
    /**
     * -1 until onCreate looks up this activity's index. A negative result makes the action bar
     * title fall back to the app name.
     */
    int styleId = -1;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast3922);

		// Set the color of the status text
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
		    try {
		        // A colour string the parser rejects throws IllegalArgumentException, and the text
		        // then keeps its layout colour.
		        int statusTextColor = ColorParser.parseColor("#bebebe");
		        statusText.setTextColor(statusTextColor);
		    } catch (IllegalArgumentException e) {
		        // ignore
		    }
		}
		
		// Each button is looked up only if it is not already cached. It then gets its click
		// listener and is registered, so that a long press opens the menu built in
		// onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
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
		if (styleId == -1) {
            // The index found here picks the action bar title below.
            styleId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3922");
		}
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setHomeButton(actionBar, true, themeHelper.getIcon(this, "button_grid"));
            if (styleId >= 0) {
            	UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, styleId));
            } else {
                UiHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
		    // ARGB colour with alpha 0x7F (127 of 255), so the grey is about half transparent.
		    frostingView.setBackgroundColor(0x7F333333);
		}
		// After a restart the saved index is restored. showTrack runs here only if a playlist is
		// already present. Otherwise onStart shows that index once it has fetched the playlist.
		if (savedInstanceState != null) {
		    // Restore the track index
		    trackIndex = savedInstanceState.getInt(EXTRA_TRACK);
		    if (playlist != null && trackIndex != -1) {
		        showTrack(trackIndex);
		    }
		}
		if (playlist != null && trackIndex == -1) {
	        // Get the arguments passed in by the caller
	        Intent callIntent = getIntent();
	        if (callIntent != null) {
	            int trackIndex = callIntent.getIntExtra("TRACK_INDEX", -1);
	            playlist = Podcast3922_PlaylistManager.getCurrentPlaylist();
	            showTrack(trackIndex);
	        }
		}
		
		AdManager.onActivityCreated(this);
		// Hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
	    AdManager.onActivityPaused(this);
		super.onPause();
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        // The ticker posts to the main thread until stopped, so it is stopped with the screen.
        if (ticker != null) {
            ticker.stop();
        }

        // The frosting view's image and background are cleared and the field dropped, so the
        // destroyed screen no longer references those drawables.
        if (backgroundFrosting != null) {
        	backgroundFrosting.setImageDrawable(null);
        	backgroundFrosting.setBackgroundDrawable(null);
        	backgroundFrosting = null;
        }
        
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	    // The new intent replaces the stored one, so later getIntent() calls in onStart see it.
	    // The playlist is replaced only when the manager returns one, and a missing TRACK_INDEX
	    // leaves the shown track unchanged.
	    if (intent != null) {
	        setIntent(intent);
            Playlist updatedPlaylist = Podcast3922_PlaylistManager.getCurrentPlaylist();
            if (updatedPlaylist != null) {
                playlist = updatedPlaylist;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
	    }
	}

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResumed(this);
    }

    /*
     * Saves information about the current state of this activity. (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // -1 is saved too when no track is shown, and onCreate then leaves trackIndex at -1.
        outState.putInt(EXTRA_TRACK, trackIndex);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        if (playlist == null) {
            playlist = Podcast3922_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast3922_PlaylistManager.getCurrentPlaylist();
        }
        // An index that is already set, from saved state or an earlier start, wins over the
        // TRACK_INDEX extra of the launching intent. An extra of -1 shows nothing.
        if (playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        // The flag is raised before bindService, so a second onStart before the connection reports
        // back does not bind again. The START intent carries player type 2, and BIND_AUTO_CREATE
        // creates the service if it is not running.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
            startIntent.putExtra(EXTRA_PLAYER_TYPE, 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The same guard for the cache service binding, which has its own pair of flags.
        if (!cacheBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            final Intent startCacheIntent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(startCacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered at most once per start. onStop unregisters it
        // and sets the field to null, so the next onStart registers a new one with the same
        // filter.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3922_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }        
        }
        if (fileDownloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast3922_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast3922_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Redraws the seek bar, times and buttons from whatever service state is known. While the
        // audio service is not yet bound this does nothing beyond looking up the seek bar.
        refreshPlaybackUi();
        
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The cache is saved to Podcast3922_cache.dat, the same name the cache receiver's LOADED
        // branch checks. It is saved directly when the service is bound. Otherwise a SAVE_CACHE
        // intent with that file name starts the cache service.
        if (cacheService != null) {
            cacheService.saveCache("Podcast3922_cache.dat");
        } else {
            final Intent startCacheIntent = new Intent(CACHE_ACTION_SAVE_CACHE, null, getApplicationContext(), AudioCacheService.class);
            startCacheIntent.putExtra(EXTRA_FILENAME, "Podcast3922_cache.dat");
            startService(startCacheIntent);
        }
        // Unbinding clears both flags and the reference. The next onStart then binds again, and no
        // method here calls a service this screen has let go of.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheServiceBinding = false;
            cacheService = null;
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
        // These cached views are dropped, and showStatus, setStatusMessage and getSeekBar look
        // them up again by id on next use.
        statusText = null;
        seekBar = null;
        AdManager.onActivityStopped(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // Menu items are kept in fields so that updateMenuItems and updateGotoTrackItem can toggle
        // them between menu rebuilds. findItem returns null for items the menu resource lacks, and
        // every user checks for that.
        goToTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The shared text is the item title, then in parentheses any non-empty author
                    // and genre, then a space and the item URL. For example, author Ann and genre
                    // News give Title (Ann, News) followed by the URL. The result fills the
                    // listening_to string.
                    String toShare = "";
                    String title = getTitle().toString();
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String itemToShare = audioItem.getTitle();
		                    boolean hasAuthor = false;
                            String author = audioItem.getAuthor();
		                    if (author != null && author.length() > 0) {
		                        hasAuthor = true;
		                    }
		                    boolean hasGenre = false;
		                    String genre = audioItem.getGenre();
		                    if (genre != null && genre.length() > 0) {
		                        hasGenre = true;
		                    }
		                    boolean hasDate = false;
		                    String dateStr = audioItem.getDate();
		                    if (dateStr != null && dateStr.length() > 0) {
		                        hasDate = true;
		                    }
		                    if (hasAuthor || hasGenre || hasDate) {
		                        itemToShare += " (";
		                        if (hasAuthor) {
		                            itemToShare += author;
		                            if (hasGenre) {
		                                itemToShare += ", " + genre;
		                            }
		                            if (hasDate) {
		                                // A date string the parser cannot read leaves the date out
		                                // of the text.
		                                Date date = DateParser.parse(dateStr);
		                                if (date != null) {
		                                    itemToShare += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		                                }
		                            }
		                        } else if (hasGenre) {
		                            itemToShare += genre;
		                            if (hasDate) {
		                                Date date = DateParser.parse(dateStr);
		                                if (date != null) {
		                                    itemToShare +=  ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		                                }
		                            }
		                        }
		                        if (hasDate) {
		                            Date date = DateParser.parse(dateStr);
		                            if (date != null) {
		                                itemToShare += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		                            }
		                        }
		                        itemToShare += ")";
		                    }
		                    itemToShare += " ";
	                        itemToShare += audioItem.getUrl();
		                    toShare = itemToShare;
                        }
                    } else {
                        // Without a playlist, the activity title is shared instead. toShare stays
                        // empty when the playlist has no item at trackIndex.
                        toShare = title;
                    }
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, toShare));
                    shareProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Menu items common to the app's screens are added after the episode items.
        UiHelper.inflateCommonMenu(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog alertDialog;
        switch (id) {
            // Dialog id 0 is the about dialog. Every other id goes to the default handling.
            case 0:
                alertDialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                alertDialog = super.onCreateDialog(id);
                break;
        }
        return alertDialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        if (goToTrackItem != null) {
            // Go to current track is shown only when the service holds this same playlist and its
            // current index is valid and differs from the shown one. For example, the service on
            // track 3 with this screen on track 5 makes it visible.
            if (playlist != null && audioService != null) {
                boolean visible = playlist.isSame(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                visible = visible && currentTrack != -1 && currentTrack != trackIndex;
                goToTrackItem.setVisible(visible);
            } else {
                goToTrackItem.setVisible(false);
            }
        }
        // Download shows for a remote item not yet ready in the cache, as long as its state allows
        // a new download. Cancel shows for that item while it is queued or downloading. Delete
        // shows once the cached copy is ready. Without the flag, a bound cache service or a
        // playlist, all three are hidden.
        if (allowDownload && cacheService != null && playlist != null) {
            boolean visible = false;
            String url = getCurrentFileUrl();
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null && item.isRemote() && !cacheService.isReady(url)) {
                visible = true;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(visible && isDownloadable(url));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(visible && isDownloadingOrQueued(url));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && cacheService.isReady(url));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.download:
                // With the cache service bound, the download starts by a direct call with autoplay
                // off. Otherwise an intent carries the URL and AUTOPLAY false to the service, so
                // the request does not need a binding.
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUrl(), false, false);
                } else {
                    final Intent intent = new Intent(CACHE_ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                // Cancel has no intent fallback and does nothing while the cache service is
                // unbound.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                // Rewind only acts when the service holds this playlist. It seeks to 0 and stores
                // 0 as the saved position of the playlist's current item. The seek bar is reset
                // only if that item is the one shown.
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.putInt(currentItem.getUrl(), 0);
                        }
                    }
                    // Reset the seek bar and time
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime(RESET_TIME);
                    }
                }
                break;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentFileUrl());
                } else {
                    final Intent intent = new Intent(CACHE_ACTION_DELETE, null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.stop:
                // Stop is sent as an intent, and only when the service holds this playlist.
                if (isServicePlayingPlaylist()) {
                    final Intent startIntent = new Intent(AUDIO_ACTION_STOP, null, getApplicationContext(), AudioService.class);
                    startService(startIntent);
                }
                break;
            default:
                // Other items go to the shared menu handler first, and to the superclass only if
                // that handler returns false.
                if (!UiHelper.onCommonMenuItemSelected(this, item)) {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        return result;
    }

		void showTrack(int trackIndex) {
			// Nothing changes when the playlist is missing or has no item at the index, so
			// trackIndex keeps its previous value.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					this.trackIndex = trackIndex;
					String title = audioItem.getTitle();
					String description = audioItem.getDescription();
					String dateStr = "";
					// Dates are shown relative to now, at minute resolution and abbreviated. A
					// date the parser cannot read is shown as its raw string.
					if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
						Date date = DateParser.parse(audioItem.getDate());
						Date today = new Date();
						if (date != null) {
							dateStr = DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(),
									DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
						} else {
							dateStr = audioItem.getDate();
						}
					}
					TextView titleView = (TextView) findViewById(R.id.title_text);
					if (titleView != null) {
						titleView.setText(title);
					}
					TextView trackText = (TextView) findViewById(R.id.track_text);
					if (this.trackIndex != -1 && playlist != null) {
				        // The position is shown one-based: index 0 in a 12-item playlist reads as
				        // 1 of 12 through the x_of_y string.
				        String trackString = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
				        if (trackText != null) {
				            trackText.setText(trackString);
				            trackText.setVisibility(View.VISIBLE);
				        }
					} else if (trackText != null) {
						trackText.setVisibility(View.GONE);			        
					}
					TextView dateTextView = (TextView) findViewById(R.id.date_text);
					if (dateStr != null && dateStr.length() > 0) {
						if (dateTextView != null) {
							dateTextView.setText(dateStr);
							dateTextView.setVisibility(View.VISIBLE);
						}
					} else if (dateTextView != null) {
						dateTextView.setVisibility(View.GONE);
					}
					TextView descriptionText = (TextView) findViewById(R.id.description_text);
					if (descriptionText != null) {
						// A null description falls back to the no_description text. An empty one
						// is shown as empty.
						if (description != null) {
							descriptionText.setText(description);
						} else {
							descriptionText.setText(getString(R.string.no_description));
						}
					}
		            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		            View artistLine = findViewById(R.id.artist_line);
		            TextView artistText = (TextView) findViewById(R.id.artist_text);
		            String artistTextString = audioItem.getArtist();
		            // The heading, line and text of the artist row are shown or hidden together,
		            // so no heading is left without text.
		            if (artistTextString != null && artistTextString.length() > 0) {
		                if (artistHeading != null) {
		                    artistHeading.setVisibility(View.VISIBLE);
		                }
		                if (artistLine != null) {
		                    artistLine.setVisibility(View.VISIBLE);
		                }
		                if (artistText != null) {
		                    artistText.setText(artistTextString);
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
		            // Status, total time and saved position come from the cache service and the
		            // item first. The bound audio service's live state below can then override
		            // them.
		            refreshCacheStatus(audioItem.getUrl());
					// Item durations are in seconds and the seek bar works in milliseconds, so 90
					// s gives a max of 90000. A zero duration leaves the previous max and total
					// text in place.
					if (audioItem.getDuration() > 0) {
						setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
						if (getSeekBar() != null) {
							seekBar.setMax(audioItem.getDuration() * 1000);
						}
					}
					restoreSavedPosition(audioItem.getUrl());
					updateGotoTrackItem();
		            updateMenuItems();
		            // When the audio service is bound, its state decides buttons, ticker and
		            // status, in the same way the audio receiver handles a STATE_CHANGED
		            // broadcast.
		            if (audioService != null) {
		                updatePlayButtons(audioService.isPlaying());

		                final PlayerState playState = audioService.getState();
		                if (playState == PlayerState.Playing) {
		                    refreshPlaybackUi();
		                    startTicker();
		                    showStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
		                } else if (playState == PlayerState.Paused) {
		                    stopTicker();
		                    showStatus(CacheStatus.PAUSED);
		                } else if (playState == PlayerState.Stopped) {
		                    resetPosition();
		                    startTicker();
                            showStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
		                } else if (playState == PlayerState.Preparing) {
		                    startTicker();
		                    if (playlist != null) {
                                AudioItem playItem = playlist.getItem(trackIndex);
                                if (playItem != null && playItem.isRemote()) {
                                    // Show "Buffering" unless the file is already cached
                                    if (cacheService == null || !cacheService.isReady(playItem.getUrl())) {
                                        setStatusMessage(getString(R.string.buffering));
                                    }
                                }
		                    }
		                }

		            }
	                final String episodeText = UiHelper.getActivityTitle(this, styleId);
	                final String trackingTitle = "Podcast (" + episodeText + ")";
				}
			}
			
		}

		/**
		 * Starts the audio service with the specified Intent.
		 * @param startIntent The Intent to use to start the service.
		 */
		void startAudioService(Intent startIntent) {
			// The service is started as well as bound, so it keeps running after onStop unbinds.
			// It is bound only if not already bound. With an existing binding, the UI is refreshed
			// from it at once.
			startService(startIntent);
			if (!serviceBound) {
				serviceBinding = true;
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}

		/**
		 * Adds a new item to the menu if it does not already exist.
		 * @param menu The menu to add the item to.
		 * @param id The item id to add.
		 * @param resourceId The item strings resource id.
		 */
		private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
			// The context menu is built for each long press on any of the registered views. Ids
			// already present are skipped rather than added twice.
			android.view.MenuItem item = menu.findItem(id);
			if (item == null) {
				menu.add(0, id, 0, resourceId);
			} 
		}
		
		/* (non-Javadoc)
		 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
		        ContextMenu.ContextMenuInfo menuInfo) {
		    super.onCreateContextMenu(menu, v, menuInfo);
		    if (menu != null) {
    		    menu.setHeaderTitle(R.string.audio_context_menu_title);
    			// Without a bound cache service or a playlist, the menu gets only its header
    			// title.
    			if (cacheService != null && playlist != null) {
    				AudioItem item = playlist.getItem(trackIndex);
    				// A remote item that is not yet cached gets download, cancel and stream
    				// choices according to its cache state. Other items get play, pause and stop
    				// according to whether the service is on this track.
    				if (item != null && item.isRemote() && !cacheService.isReady(getCurrentFileUrl())) {
    					if (allowDownload && isDownloadable(getCurrentFileUrl())) {
                    	    addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    	    addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
    					}
                        if (isDownloadingOrQueued(getCurrentFileUrl())) {
                            addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                        }
                        CacheStatus currentStatus = cacheService.getState(getCurrentFileUrl());
                        // Stream is offered only when the cache state is none of STREAMING,
                        // DOWNLOADING, DOWNLOADED, PLAYING or PAUSED, for example NONE or ERROR.
                        if (currentStatus != CacheStatus.STREAMING 
                        && currentStatus != CacheStatus.DOWNLOADING 
                        && currentStatus != CacheStatus.DOWNLOADED 
                        && currentStatus != CacheStatus.PLAYING
                        && currentStatus != CacheStatus.PAUSED
                        ) {
                            addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                        }
                        // isCurrentTrackActive() is true only with a bound service, so
                        // audioService is not null when isPlaying() is reached.
                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                        }
    				} else {
                        // With no service bound, isCurrentTrackActive() is false, so the condition
                        // short-circuits and Play is added without touching audioService.
                        if (audioService == null) {
                            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                                addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                            }
                        } else {
                            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                                addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                            }
                            if (isCurrentTrackActive() && audioService.isPlaying()) {
                                addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                            }
                            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                                addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                            }
                        }
    				}
    				// Rewind appears only when the seek bar has moved past 0.
    				if (seekBar != null && seekBar.getProgress() > 0) {
    	        	    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
    				}
                    // Delete is offered for any ready cached copy, whichever branch ran above.
                    if (cacheService.isReady(getCurrentFileUrl())) {
                        addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
                    }
    			}
		    }
		}
		
		/**
		 * Returns the cached seek bar, looking it up by id on first use or after onStop cleared
		 * it. It is null when the layout has none, and every caller checks for that.
		 */
		final SeekBar getSeekBar() {
		    if (seekBar == null) {
		        seekBar = (SeekBar) findViewById(R.id.seekbar);
		    }
		    return seekBar;
		}
		
		/**
		 * The cached state wins. NONE, or no bound cache service, gives the fallback. For example,
		 * a fallback of PLAYING is shown only when the cache has no state for the URL.
		 */
		final CacheStatus resolveStatus(String songUrl, CacheStatus fallback) {
		    CacheStatus result = CacheStatus.NONE;
		    if (cacheService != null) {
		        result = cacheService.getState(songUrl);
		    }
		    if (result == CacheStatus.NONE) {
		        result = fallback;
		    }
		    return result;
		}

		void showStatus(CacheStatus status) {
		    if (statusText == null) {
		        statusText = (TextView) findViewById(R.id.status_text);
		    }
		    if (statusText != null) {
                // STOPPED and READY clear the status line instead of showing a label.
                if (status == CacheStatus.STOPPED ||status == CacheStatus.READY) {
                    statusText.setText("");
                } else {
                    statusText.setText(status.getLabel(this));
                }
            }
		}
		
        /**
         * Starts playback of the shown item according to its kind. Local and live items are played
         * directly. Remote items play from the cache when ready, and otherwise stream or download
         * depending on playMode. Each play request carries the seek bar position, which is also
         * stored as the item's saved position.
         */
        void playEpisode(PlayMode playMode) {
            if (playlist != null && playlist.isValidIndex(trackIndex)) {
                if (audioService != null) {
                    // The service is given this playlist and made active before the play intent,
                    // so the TRACK_INDEX in that intent refers to this list.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    audioService.setPlaylistActive(true);
                }
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (item.isLocal() || item.isLiveStream()) {
                        final Intent startIntent = new Intent(AUDIO_ACTION_PLAY, null, getApplicationContext(), AudioService.class);
                        startIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                        startIntent.putExtra(EXTRA_PLAYER_TYPE, 2);
                        int seekPosition = getSeekPosition();
                        startIntent.putExtra(EXTRA_SEEK_TO, seekPosition);
                        if (cacheService != null) {
                            cacheService.putInt(item.getUrl(), seekPosition);
                        }
                        showStatus(CacheStatus.PLAYING);
                        startAudioService(startIntent);
                    } else if (item.isUnplayable()) {
                        // nothing to play
                    } else if (item.isRemote()) {
                        if (cacheService != null) {
                            boolean isReady = cacheService.isReady(item.getUrl());
                            if (isReady) {
                                // cached - play from cache
                                final Intent startIntent = new Intent(AUDIO_ACTION_PLAY, null, getApplicationContext(), AudioService.class);
                                startIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                                startIntent.putExtra(EXTRA_PLAYER_TYPE, 2);
                                int seekPosition = getSeekPosition();
                                startIntent.putExtra(EXTRA_SEEK_TO, seekPosition);
                                cacheService.putInt(item.getUrl(), seekPosition);
                                CacheStatus status;
                                // The status follows what the service is already doing with this
                                // same file: STREAMING if it streams, otherwise PLAYING.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl())) {
                                    if (audioService.isStreaming()) {
                                        status = CacheStatus.STREAMING;
                                    } else {
                                        status = CacheStatus.PLAYING;
                                    }
                                } else {
                                    status = CacheStatus.PLAYING;
                                }
                                showStatus(status);
                                startAudioService(startIntent);
                            } else {
                                // An uncached remote item streams in STREAM mode. In any other
                                // mode it is downloaded with autoplay, and only if its cache state
                                // allows a new download.
                                if (playMode == PlayMode.STREAM) {
                                    // stream
                                     final Intent startIntent = new Intent(AUDIO_ACTION_PLAY, null, getApplicationContext(), AudioService.class);
                                     startIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                                     startIntent.putExtra(EXTRA_PLAYER_TYPE, 2);
                                     int seekPosition = getSeekPosition();
                                     startIntent.putExtra(EXTRA_SEEK_TO, seekPosition);
                                     cacheService.putInt(item.getUrl(), seekPosition);
                                     CacheStatus status;
                                     // PLAYING is shown only when the service already plays this
                                     // file from a local copy. Every other case shows STREAMING.
                                     if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl())) {
                                        if (audioService.isPlayingLocalFile()) {
                                            status = CacheStatus.PLAYING;
                                        } else {
                                            status = CacheStatus.STREAMING;
                                        }
                                     } else {
                                         status = CacheStatus.STREAMING;
                                     }
                                     showStatus(status);
                                     startAudioService(startIntent);
                                } else {
                                    if (isDownloadable(item.getUrl())) {
                                        // download
                                        String currentFileUrl = item.getUrl();
                                        if (currentFileUrl != null && currentFileUrl.length() > 0) {
                                            // Downloading needs external storage. The seek
                                            // position is stored before the download request, and
                                            // a missing storage is reported in a toast.
                                            if (StorageChecker.isExternalStorageAvailable()) {
                                                cacheService.putInt(item.getUrl(), getSeekPosition());
                                                // The final true asks the cache to autoplay when
                                                // done, which the cache receiver's AUTOPLAY branch
                                                // handles. A false return means the service did not
                                                // start the download.
                                                boolean started = cacheService.download(currentFileUrl, false, true);
                                                if (!started) {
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
                            // A remote item cannot be played at all while the cache service is
                            // unbound.
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
        
		/* (non-Javadoc)
		 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
		 */
		@Override
		public boolean onContextItemSelected(android.view.MenuItem item) {
			boolean result = true;
			switch (item.getItemId()) {
				// Download and play passes autoplay true by the direct call or, without a binding,
				// by the AUTOPLAY extra of the intent.
				case MENU_DOWNLOAD_AND_PLAY:
					if (cacheService != null) {
						cacheService.download(getCurrentFileUrl(), false, true);
					} else {
						final Intent intent = new Intent(CACHE_ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
						intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
						startService(intent);
					}
					break;
				case MENU_DOWNLOAD:
					if (cacheService != null) {
						cacheService.download(getCurrentFileUrl(), false, false);
					} else {
						final Intent intent = new Intent(CACHE_ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
						intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
						startService(intent);
					}
					break;
				case MENU_STREAM:
                    // Stream ignores the preferred mode. Play uses the playMode read from the
                    // preferences in onStart.
                    playEpisode(PlayMode.STREAM);
					break;
				case MENU_PLAY:
					playEpisode(playMode);
					break;
				case MENU_PAUSE:
                    // Pause only acts when the service is bound and on this playlist.
                    // pausePlayback also checks that the service is on the shown track.
                    if (isCurrentTrackActive()) {
                        pausePlayback();
                    }
					break;
				case MENU_STOP:
                    if (isServicePlayingPlaylist()) {
                        final Intent startIntent = new Intent(AUDIO_ACTION_STOP, null, getApplicationContext(), AudioService.class);
                        startService(startIntent);
                    }
					break;
				case MENU_REWIND:
	                // Same rewind steps as the options menu.
	                if (isServicePlayingPlaylist()) {
	                	audioService.seekTo(0);
	                    if (cacheService != null && playlist != null) {
	                        AudioItem currentItem = playlist.getCurrentItem();
	                        if (currentItem != null) {
	                            cacheService.putInt(currentItem.getUrl(), 0);
	                        }
	                    }
	                    // Reset the seek bar and time
	                    if (getSeekBar() != null && isCurrentTrackActive()) {
	                        seekBar.setProgress(0);
	                        setCurrentTime(RESET_TIME);
	                    }
	                }
	                break;
				case MENU_CANCEL_DOWNLOAD:
                    if (cacheService != null) {
                        cacheService.cancelDownload(getCurrentFileUrl());
                    }
                    break;
				case MENU_DELETE:
					if (cacheService != null) {
						cacheService.deleteItem(getCurrentFileUrl());
					} else {
						final Intent intent = new Intent(CACHE_ACTION_DELETE, null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
						startService(intent);
					}
					break;
				default:
					result = super.onContextItemSelected(item);
					break;
			}
			return result;
		}

		/* (non-Javadoc)
		 * @see android.app.Activity#onBackPressed()
		 */
		@Override
		public void onBackPressed() {
	        AdManager.onBackPressed(this);
			finish();
		}
        
        /**
         * The seek bar progress in milliseconds, or 0 when there is no seek bar.
         */
        private int getSeekPosition() {
            int result = 0;
            if (getSeekBar() != null) {
                result = seekBar.getProgress();
            }
            return result;
        }
        
        /**
         * False without a cache service. Otherwise true for every state except QUEUED,
         * DOWNLOADING, DOWNLOADED and PLAYING, so NONE, CANCELLED or ERROR allow a new download.
         */
        private boolean isDownloadable(String url) {
            boolean result = false;
            if (cacheService != null) {
                CacheStatus status = cacheService.getState(url);
                result = status != CacheStatus.QUEUED 
                && status != CacheStatus.DOWNLOADING 
                && status != CacheStatus.DOWNLOADED 
                && status != CacheStatus.PLAYING;
            }
            return result;
        }
        
        /**
         * False without a cache service. Otherwise true only for QUEUED and DOWNLOADING.
         */
        private boolean isDownloadingOrQueued(String url) {
            boolean result = false;
            if (cacheService != null) {
                CacheStatus status = cacheService.getState(url);
                result = status == CacheStatus.QUEUED 
                || status == CacheStatus.DOWNLOADING;
            }
            return result;
        }

        /**
         * True only when the service is bound, holds this same playlist, and is on the shown track
         * index.
         */
        private boolean isCurrentTrackActive() {
            return audioService != null
                    && playlist != null 
                    && playlist.isSame(audioService.getPlaylist())
                    && audioService.getTrackIndex() == trackIndex;
        }
        
        /**
         * Like isCurrentTrackActive, but true for any track of this playlist.
         */
        private boolean isServicePlayingPlaylist() {
            return audioService != null
                    && playlist != null 
                    && playlist.isSame(audioService.getPlaylist());
        }

        /**
         * Returns true if the specified file is the currently selected file.
         * @param url The url of the file to check.
         * @return boolean Returns true if the specified file is the currently
         * selected file.
         */
        final boolean isCurrentFile(String url) {
            // The empty check matters because getCurrentFileUrl() returns "" when no item is
            // shown.
            return url != null 
            && url.length() > 0 
            && url.equals(getCurrentFileUrl());
        }
        
        /**
         * Returns "" without a playlist or when trackIndex does not point at an existing item.
         */
        final String getCurrentFileUrl() {
            AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
            return item != null ? item.getUrl() : "";
        }
        
        final void resetPosition() {
            // Unlike getSeekBar, this keeps a cached bar. The time text is reset even when no bar
            // exists.
            if (seekBar == null) {
                seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            setCurrentTime(RESET_TIME);
        }

        final void refreshPlaybackUi() {
            // The seek bar is looked up again on each call, so a view cleared in onStop is found
            // anew.
            seekBar = (SeekBar) findViewById(R.id.seekbar);
            if (seekBar != null && audioService != null) {
                boolean isLoadedIntoPlayer = playlist != null && playlist.isSame(audioService.getPlaylist());
                // Live service data is used only when the prepared player holds this playlist on
                // the shown track. Otherwise the saved position from the cache is shown.
                boolean isPlayingOrPlaying = isLoadedIntoPlayer && audioService.getTrackIndex() == trackIndex;
                if (audioService.isPrepared() && isPlayingOrPlaying) {
                    // Here the max comes from the player in milliseconds. It replaces the value
                    // showTrack derived from the item's duration in seconds.
                    seekBar.setMax(audioService.getDuration());
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime(RESET_TIME);
                    }
                    int duration = audioService.getDuration();
                    if (duration > 0) {
                        setTotalTime(TimeFormatter.formatMillis(duration));
                    } else {
                        setTotalTime(RESET_TIME);
                    }
                    if (audioService.isPlaying()) {
                        // positionUpdater is scheduled one second later, and only while playing.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                    }
                    if (cacheService != null && audioItem != null) {
                        int position = cacheService.getInt(audioItem.getUrl());
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.formatMillis(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime(RESET_TIME);
                        }
                    } else {
                        // Without cache data only the bar is reset, and the time text keeps its
                        // current value.
                        seekBar.setProgress(0);
                    }
                }
                // A new listener replaces the previous one on each refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
		        // The pause button shows only when this screen's track is the one playing.
		        updatePlayButtons(isPlayingOrPlaying && audioService.isPlaying());
            }
        }

        final void pausePlayback() {
            // PAUSED is recorded in the cache before the PAUSE intent is sent. The cache state
            // therefore reads PAUSED even before the service reports the change.
            if (isServicePlayingPlaylist() && audioService.getTrackIndex() == trackIndex) {
                // pause  
                if (cacheService != null) {
                    cacheService.setState(getCurrentFileUrl(), CacheStatus.PAUSED);
                }
                final Intent startIntent = new Intent(AUDIO_ACTION_PAUSE, null, getApplicationContext(), AudioService.class);
                startService(startIntent);
            }
        }

        final void setCurrentTime(String title) {
            if (timeCurrent == null) {
                timeCurrent = (TextView) findViewById(R.id.time_current);
            }
            if (timeCurrent != null) {
                timeCurrent.setText(title);
            }
        }
        
        private void setTotalTime(String title) {
            if (timeTotal == null) {
                timeTotal = (TextView) findViewById(R.id.time_total);
            }
            if (timeTotal != null) {
                timeTotal.setText(title);
            }
        }

        /**
         * Free text written here is replaced by the next showStatus call, which writes to the same
         * view.
         */
        final void setStatusMessage(String status) {
            if (statusText == null) {
                statusText = (TextView) findViewById(R.id.status_text);
            }
            if (statusText != null) {
                statusText.setText(status);
            }
        }

        void updatePlayButtons(boolean isPlaying) {
		    if (playButton == null) {
		        playButton = (ImageButton) findViewById(R.id.play);
		    }
		    if (pauseButton == null) {
		        pauseButton = (ImageButton) findViewById(R.id.pause);
            }
		    if (buttonsView == null) {
		        buttonsView = findViewById(R.id.buttons);
		    }
		    if (buttonsView != null) {
	            // A tap on the buttons area goes to the pause listener while playing and to the
	            // play listener otherwise. This matches which of the two buttons is visible.
	            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
	        }
            if (playButton != null) {
                playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Called by the receivers after cache and download events. It compares each item's
         * visibility with the wanted one, and invalidates the options menu only if something
         * changed, so onPrepareOptionsMenu runs again.
         */
        final void updateMenuItems() {
	        boolean changed = false;
	        if (cacheService != null && playlist != null) {
	            String url = getCurrentFileUrl();
	            AudioItem item = playlist.getItem(trackIndex);
	            boolean visible = false;
	            // visible means a remote item whose cached copy is not ready yet. The three items
	            // below each add their own state check to it.
	            if (item != null && item.isRemote() && !cacheService.isReady(url)) {
	                visible = true;
	            }
                if (downloadItem != null) {
                    boolean currentItemVisible = downloadItem.isVisible();
                    boolean nextItemVisible = visible && isDownloadable(url);
	                if (currentItemVisible != nextItemVisible) {
	                    downloadItem.setVisible(nextItemVisible);
	                    changed = true;
	                }
                }
                if (cancelDownloadItem != null) {
                    boolean currentItemVisible = cancelDownloadItem.isVisible();
                    // Unlike onPrepareOptionsMenu, cancel here follows DOWNLOADING only, not
                    // QUEUED.
                    boolean nextItemVisible = visible && cacheService != null && cacheService.getState(url) == CacheStatus.DOWNLOADING;
	                if (currentItemVisible != nextItemVisible) {
	                    cancelDownloadItem.setVisible(nextItemVisible);
	                    changed = true;
	                }
                }
                if (deleteItem != null) {
                    boolean currentItemVisible = deleteItem.isVisible();
                    boolean nextItemVisible = visible && cacheService.isReady(getCurrentFileUrl());
                    if (currentItemVisible != nextItemVisible) {
                        deleteItem.setVisible(nextItemVisible);
                        changed = true;
                    }
                }
                
	        } else {
                if (downloadItem != null && downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    changed = true;
                }
                if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    changed = true;
                }
                if (deleteItem != null && deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    changed = true;
                }
	        }
	        if (changed) {
		        invalidateOptionsMenu();
	        }
	    }

        final void refreshCacheStatus(String fileUrl) {
            if (cacheService != null) {
                showStatus(cacheService.getState(fileUrl));
            }
        }

        final void restoreSavedPosition(String fileUrl) {
            // Without a cache service, the seek bar and time are left as they are.
            if (cacheService != null) {
                int position = cacheService.getInt(fileUrl);
                // Only positive positions are applied. A saved 0 resets the seek bar.
                if (position > 0) {
                    if (getSeekBar() != null) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    }
                } else {
                    resetPosition();
                }
            }
        }

        final void updateGotoTrackItem() {
            if (goToTrackItem != null) {
                boolean currentItemVisible = goToTrackItem.isVisible();
                // Visible when the bound service holds this playlist, a track is shown, and the
                // playlist's current index differs from it. For example, current index 2 with
                // trackIndex 4 shows it, and equal indexes hide it.
                boolean nextItemVisible = audioService != null && trackIndex != -1 && isServicePlayingPlaylist() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
                if (currentItemVisible != nextItemVisible) {
                    goToTrackItem.setVisible(nextItemVisible);
                    // The menu is invalidated only on an actual change.
                    invalidateOptionsMenu();
                }
            }
        }

        final void stopTicker() {
            if (ticker != null) {
                ticker.stop();
            }
        }

        final void startTicker() {
            // The ticker starts only if the current-time view was already found by setCurrentTime.
            // Before that, the call does nothing.
            if (ticker != null && timeCurrent != null) {
                ticker.start();
                timeCurrent.setVisibility(View.VISIBLE);
            }
        }
        
}
