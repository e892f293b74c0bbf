/*
 * Activity that shows one episode of the current podcast playlist and controls its playback and
 * download. It binds to AudioService for playback and to AudioCacheService for download state and
 * saved positions. It also registers three receivers that feed service broadcasts back into the
 * view through package-level accessors and static wrappers. onStart loads the playlist, shows the
 * track, binds both services and registers the receivers; onStop saves the cache, then undoes each
 * of those steps. Every service use checks for null, because either connection may be missing at
 * any time. Play, download, stream, rewind and delete requests go directly to a bound service or,
 * for some actions, fall back to a service intent.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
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

public class Podcast3921_Episode extends SherlockActivity {

	/**
	 * Item ids for the context menu built in onCreateContextMenu and dispatched in
	 * onContextItemSelected; they must stay distinct from one another.
	 */
	private static final int ACTION_AUDIO_PLAY_DOWNLOAD = 11;
	private static final int ACTION_AUDIO_DOWNLOAD = 12;
	private static final int ACTION_AUDIO_CANCEL_DOWNLOAD = 13;
	private static final int ACTION_AUDIO_STREAM = 14;
	private static final int ACTION_AUDIO_PLAY = 15;
	private static final int ACTION_AUDIO_PAUSE = 16;
	private static final int ACTION_AUDIO_STOP = 17;
	private static final int ACTION_AUDIO_REWIND = 18;
	private static final int ACTION_AUDIO_DELETE = 19;

	/**
	 * -1 means the themed title id has not been looked up yet; onCreate resolves it once per
	 * instance.
	 */
	int titleResId = -1;
	/**
	 * Index of the shown track in the playlist, or -1 before showTrack accepts an index.
	 * onSaveInstanceState saves it under "Track", and onCreate restores it.
	 */
	int currentTrack = -1;
	private boolean shareEnabled = false;
	private ImageView backgroundImage;
	private View buttonsView;
	Playlist playlist;
	/**
	 * Mode used by plain Play. onStart reloads it from preferences, and it decides whether an
	 * uncached remote item is streamed or downloaded first.
	 */
	PlayMode streamMode = PlayMode.STREAM;

	/**
	 * Main-thread handler that AudioCacheServiceReceiver uses to post the delayed status clear.
	 */
	final Handler handler = new Handler();
	/**
	 * The Bound flags say a connection is up, and the Binding flags say a bindService call is
	 * pending. onStart checks both so it never binds twice, and onStop clears both along with the
	 * service references.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	AudioService audioService;
	private ServiceConnection audioConnection = new AudioServiceConnection17(this);
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCache;
	private ServiceConnection cacheConnection = new AudioCacheConnection(this);

	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Both listeners live as long as the activity, and updatePlayButtons swaps them on the buttons
	 * area depending on whether playback is running.
	 */
	private PlayClickListener22 playClickListener = new PlayClickListener22(this, (byte) 0);
	private PauseClickListener4 pauseClickListener = new PauseClickListener4(this, (byte) 0);
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;

	/**
	 * The receivers are non-null only between registration in onStart and unregistration in
	 * onStop; the null checks there keep each one from being registered twice.
	 */
	private Podcast3921_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3921_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3921_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	ProgressBar downloadProgress;
	/**
	 * Menu item references are kept from onCreateOptionsMenu and are null until the action bar
	 * menu exists, so every visibility update checks them.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoTrackItem;
	boolean cacheFlag;

    /**
     * Class-wide switch that, when false, hides the download entries in both the context menu and
     * the options menu.
     */
    private static boolean downloadEnabled = true;
    private static ThemeHelper styleHelper = new ThemeHelper();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		//--- Keep references so the visibility can be updated later
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		
		// When sharing is on, the share text is built once as the menu is created. For example, a
		// title T with an author and a parseable date but no genre gives "T (author, date) URL",
		// and an item with no metadata gives "T URL".
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (shareActionProvider != null) {
	                shareActionProvider.setShareHistoryFileName("share_history.xml");

        			String shareText = "";
        			String dialogTitle = getTitle().toString();
        			if (playlist != null) {
        				AudioItem item = playlist.getItem(currentTrack);
        				if (item != null) {
        					String title = item.getTitle();
        					String author = item.getAuthor();
        					String genre = item.getGenre();
        					String dateString = item.getDateString();
        					boolean hasAuthor = author != null && author.length() > 0;
        					boolean hasGenre = genre != null && genre.length() > 0;
        					boolean hasDate = dateString != null && dateString.length() > 0;
        					if (hasAuthor || hasGenre || hasDate) {
        						// Abbreviated date only, without a time of day.
        						int flags = DateUtils.FORMAT_ABBREV_ALL
        								| DateUtils.FORMAT_SHOW_DATE;
        						
        						title += " (";
        						if (hasAuthor) {
        							title += author;
        							if (hasGenre) {
        								title += ", " + genre;
        							}
        							if (hasDate) {
        								Date date = DateParser.parse(dateString);
        								if (date != null) {
        									title += ", " + DateUtils.formatDateTime(this, date.getTime(), flags);
        								}
        							}
        						}
        						else if (hasGenre) {
        							title += genre;
        							if (hasDate) {
        								Date date = DateParser.parse(dateString);
        								if (date != null) {
        									title += ", " + DateUtils.formatDateTime(this, date.getTime(), flags);
        								}
        							}
        						}
        						else if (hasDate) {
    								Date date = DateParser.parse(dateString);
    								if (date != null) {
    									// With only a date present, no comma is needed, so the
    									// text reads "T (date) URL".
    									title += DateUtils.formatDateTime(this, date.getTime(), flags);
    								}
        						}
        						title += ")";
        					}
        					title += " ";
        					title += item.getUrl();
        					shareText = title;
        				}
        			}
        			else {
        				// With no playlist, the screen title is shared. If a playlist exists but
        				// has no item at currentTrack, shareText stays empty.
        				shareText = dialogTitle;
        			}
        			
        			Intent shareIntent = new Intent(Intent.ACTION_SEND);
        			shareIntent.setType("text/plain");
        			
        			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
        			
        			shareActionProvider.setShareIntent(shareIntent);
	            }
	        }
		}
		else {
			// With sharing disabled, the item is removed rather than hidden, so
			// onPrepareOptionsMenu never needs to handle it.
			menu.removeItem(R.id.share);
		}

        UiHelper.applyMenuStyle(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}
		
	/**
	 * Finds the seek bar lazily. onStop clears the field, so the view is found again after a
	 * restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.podcast_episode_podcast3921);
                
        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null) {
	        try {
		        // If the color cannot be parsed, the exception is swallowed and the layout's own
		        // text color stays.
		        statusView.setTextColor(ColorParser.parseColor("#bebebe"));
	        }
	        catch (IllegalArgumentException ex) {
	        }
        }
        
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

        if (titleResId == -1) {
	        titleResId = UiHelper.getThemeTitleId(this, "com.mivorio.dev236075.app245542.Podcast3921");
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
	        UiHelper.styleActionBar(bar, true, styleHelper.getThemedId(this, "button_grid"));
	        
	        if (titleResId >= 0) {
		        String appTitle = UiHelper.getThemeTitle(this, titleResId);
		        UiHelper.setActionBarTitle(bar, appTitle);
	        }
	        else {
	        	UiHelper.setActionBarTitle(bar, getString(R.string.app_name));
	        }        
		}
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	// setBackgroundColor takes ARGB, so the leading 0x7f alpha makes the frosting layer
        	// roughly half transparent over the background.
        	frostingView.setBackgroundColor(0x7f333333);
        }
        
        if (savedInstanceState != null) {
        	//--- Recover the current track in case the system destroyed us
        	currentTrack = savedInstanceState.getInt("Track");
        	// The track is shown here only when a playlist is already held; otherwise onStart
        	// shows currentTrack after loading the playlist.
        	if (playlist != null && currentTrack != -1) {
        		showTrack(currentTrack);
        	}
        }

        if (playlist != null && currentTrack == -1){
	        Intent startSource = getIntent();
	        if (startSource != null) {
		        int trackIndex = startSource.getIntExtra("TRACK_INDEX", -1);
		        playlist = Podcast3921_PlaylistManager.getCurrentPlaylist();
		        showTrack(trackIndex);
	        }
        }

        AdManager.showAd(this);
        
        // Volume keys adjust the music stream while this screen is in front, even when nothing is
        // playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}	
	
	/**
	 * Fills every detail view for the given index and brings controls and status in line with the
	 * cache and player. If getItem yields null, nothing changes, and currentTrack keeps its old
	 * value.
	 */
	private void showTrack(int index) {
		if (playlist != null) {
	        AudioItem item = playlist.getItem(index);
	        if (item != null) {
	        	
	        	currentTrack = index;
	            
	            String title = item.getTitle();
	            String description = item.getDescription();
	            String date = "";
	            String dateStringSource = item.getDateString();
	            if (dateStringSource != null && dateStringSource.length() > 0) {
		            Date pubDate = DateParser.parse(dateStringSource);
		            Date now = new Date();
		            if (pubDate != null) {
			    	    // Shown as a relative span at minute resolution with abbreviated words. An
			    	    // unparseable date falls back to the raw string from the feed.
			    	    date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
		            }
		            else {
		            	date = item.getDateString();
		            }
	            }
	            
	            TextView titleView = (TextView) findViewById(R.id.title_text);
	            if (titleView != null) {
	            	titleView.setText(title);
	            }
	            
	            TextView whichView = (TextView) findViewById(R.id.track_text);            
	            if (currentTrack != -1 && playlist != null) {
	            	// The label is one-based: index 0 in a 12-item playlist reads as 1 of 12.
	            	String episodeName = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
	            	if (whichView != null) {
	            		whichView.setText(episodeName);
	            		whichView.setVisibility(View.VISIBLE);
	            	}
	            }
	            else {
	            	if (whichView != null) {
	            		whichView.setVisibility(View.GONE);
	            	}
	            }
	            
	            TextView dateView = (TextView) findViewById(R.id.date_text);
	            if (date != null && date.length() > 0) {
	                if (dateView != null) {
	                	dateView.setText(date);
	                	dateView.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	            	if (dateView != null) {
	            		dateView.setVisibility(View.GONE);
	            	}
	            }
	            
	            TextView descriptionView = (TextView) findViewById(R.id.description_text);
	            if (descriptionView != null) {
	            	if (description != null) {
	            		descriptionView.setText(description);
	            	}
	            	else {
	            		descriptionView.setText(getString(R.string.no_description));
	            	}
	            }
	            
	            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
	            View artistLine = findViewById(R.id.artist_line);
	            TextView artistView = (TextView) findViewById(R.id.artist_text);
	            String artist = item.getArtist();
	            if (artist.length() > 0) {
	            	if (artistHeading != null) {
	            		artistHeading.setVisibility(View.VISIBLE);
	            	}
	            	if (artistLine != null) {
	            		artistLine.setVisibility(View.VISIBLE);
	            	}
	            	if (artistView != null) {
	            		artistView.setText(artist);
	            		artistView.setVisibility(View.VISIBLE);
	            	}
	            }
	            else {
	            	if (artistHeading != null) {
	            		artistHeading.setVisibility(View.GONE);
	            	}
	            	if (artistLine != null) {
	            		artistLine.setVisibility(View.GONE);
	            	}
	            	if (artistView != null) {
	            		artistView.setVisibility(View.GONE);
	            	}
	            }

	            // The status line starts from the cache's state for this URL, and the player-state
	            // block below may overwrite it.
	            refreshStatus(item.getUrl());

	            int duration = item.getDuration();
	            if (duration > 0) {
            		setTotalTime(TimeFormatter.formatDuration(duration));
	            	if (getSeekBar() != null) {
	            		// The duration is in seconds, the seek bar works in milliseconds
	            		seekBar.setMax(duration * 1000);
	            	}
	            }
	    		// Restores the position saved for this URL, or resets to 0:00 when none is saved.
	    		updateProgressFor(item.getUrl());
	            
	            updateGotoItem();
	            updateDownloadMenu();
	            
	            // The same state branches as applyPlayerState, applied against the bound service's
	            // current state.
	            if (audioService != null) {
	            	updatePlayButtons(audioService.isPlaying());
        			PlayerState playerState = audioService.getPlayerState();
        			if (playerState == PlayerState.Playing) {
        				updateProgress();
        				startProgressTimer();
        				// A cache state other than NONE wins, so for example a DOWNLOADED track
        				// stays labelled DOWNLOADED while playing.
        				showStatus(stateOrDefault(getCurrentUri(), CacheStatus.PLAYING));
        			}
        			else if (playerState == PlayerState.Paused) {
        				stopProgressTimer();
        				showStatus(CacheStatus.PAUSED);
        			}
        			else if (playerState == PlayerState.Stopped) {
        				resetProgress();
        				startProgressTimer();
        				showStatus(stateOrDefault(getCurrentUri(), CacheStatus.STOPPED));
        			}
        			else if (playerState == PlayerState.Preparing) {
        				startProgressTimer();
        				if (playlist != null) {
        					AudioItem playing = playlist.getItem(currentTrack);
        					if (playing != null && playing.isRemote()) {
        						if (audioCache == null || !audioCache.isReady(playing.getUrl())) {
        							// The buffering text shows only for a remote item that the
        							// cache has not yet made ready.
        							setStatusText(getString(R.string.buffering));
        						}
        					}
        				}
        			}            		                
	            }

	            String pageTitle = "Podcast (";
	            String screenTitle = UiHelper.getThemeTitle(this, titleResId);
				pageTitle += screenTitle;
			    pageTitle += ")";
	        }
		}		
	}
	
	/**
	 * Returns the cache's state for the URL, or def when the cache is unbound or reports NONE. For
	 * example, with the cache unbound and def PLAYING, the result is PLAYING.
	 */
	final CacheStatus stateOrDefault(String url, CacheStatus def) {
		CacheStatus retval;
		if (audioCache != null) {
			retval = audioCache.getState(url);
		}
		else {
			retval = CacheStatus.NONE;
		}
		if (retval == CacheStatus.NONE) {
			retval = def;
		}
		return retval;
	}

	/**
	 * startService is called first so the service keeps running after this screen unbinds. A new
	 * bind is made only when no connection exists; with an existing connection, the progress view
	 * is refreshed immediately.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
    		audioServiceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		else {
			updateProgress();
		}
	}
	
	/**
	 * Several branches of onCreateContextMenu can request the same entry, so an id already in the
	 * menu is not added again.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int label) {
    	if (menu.findItem(id) == null) {
        	menu.add(0, id, 0, label);    		
    	}
	}

	//--- Accessors used by the receivers and listeners of this screen
	static void changeTrack(Podcast3921_Episode episode, int index) {
		episode.showTrack(index);
	}

	/**
	 * Progress and maximum share a unit. Example: 300 of 1000 keeps the bar visible, and 1000 of
	 * 1000 hides it.
	 */
	static void setDownloadProgress(Podcast3921_Episode episode, int progress, int maxProgress) {
    	if (episode.downloadProgress == null) {
        	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
    	}
    	if (episode.downloadProgress != null) {
        	episode.downloadProgress.setMax(maxProgress);
        	episode.downloadProgress.setProgress(progress);
        	episode.downloadProgress.setVisibility(progress < maxProgress ? View.VISIBLE : View.GONE);
    	}
	}

	static void launchAudioService(Podcast3921_Episode episode, Intent intent) {
		episode.startAudioService(intent);
	}

	/**
	 * Playing shows the pause button, refreshes the seek bar, starts the timer and shows the
	 * cache-aware status. Paused stops the timer. Stopped rewinds the display to 0:00 with the
	 * timer running. Preparing may show buffering for uncached remote items.
	 */
	static void applyPlayerState(Podcast3921_Episode episode, PlayerState playerState) {
		episode.updatePlayButtons(playerState == PlayerState.Playing);
		if (playerState == PlayerState.Playing) {
			episode.updateProgress();
			episode.startProgressTimer();
			episode.showStatus(episode.stateOrDefault(episode.getCurrentUri(), CacheStatus.PLAYING));
		}
		else if (playerState == PlayerState.Paused) {
			episode.stopProgressTimer();
			episode.showStatus(CacheStatus.PAUSED);
		}
		else if (playerState == PlayerState.Stopped) {
			episode.resetProgress();
			episode.startProgressTimer();
			episode.showStatus(episode.stateOrDefault(episode.getCurrentUri(), CacheStatus.STOPPED));
		}
		else if (playerState == PlayerState.Preparing) {
			episode.startProgressTimer();
			if (episode.playlist != null) {
				AudioItem playing = episode.playlist.getItem(episode.currentTrack);
				if (playing != null && playing.isRemote()) {
					if (episode.audioCache == null || !episode.audioCache.isReady(playing.getUrl())) {
						episode.setStatusText(episode.getString(R.string.buffering));
					}
				}
			}
		}
	}

	static void displayStatus(Podcast3921_Episode episode, CacheStatus status) {
		episode.showStatus(status);
	}

	static void playWith(Podcast3921_Episode episode, PlayMode mode) {
		episode.play(mode);
	}

	/**
	 * Does nothing unless a URL, the cache and a playlist are all present. The player position is
	 * stored with the state only when AudioService is bound and reports a position other than -1.
	 */
	static void saveCacheState(Podcast3921_Episode episode, String url, CacheStatus status) {
		if (url != null && episode.audioCache != null && episode.playlist != null) {
			int resumePosition;
			if (episode.audioService != null) {
				resumePosition = episode.audioService.getPosition();
			}
			else {
				resumePosition = -1;
			}
			if (resumePosition != -1) {
				episode.audioCache.setStateAt(url, resumePosition, status);
			}
			else {
				episode.audioCache.setState(url, status);
			}
		}
	}

	static void hideDownloadProgress(Podcast3921_Episode episode) {
    	if (episode.downloadProgress == null) {
        	episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
    	}
    	if (episode.downloadProgress != null) {
        	episode.downloadProgress.setVisibility(View.GONE);
    	}
	}

	static void showPlayButton(Podcast3921_Episode episode) {
		episode.updatePlayButtons(false);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Everything below needs the cache and a playlist; without them, the menu gets only its
        // header.
        if (menu != null) {
        	menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCache != null && playlist != null) {
            	AudioItem currentItem = playlist.getItem(currentTrack);
    	        // This branch is for a remote item that is not cached yet: it offers download,
    	        // cancel, stream and, if this track is active, pause and stop.
    	        if (currentItem != null && currentItem.isRemote() && !audioCache.isReady(getCurrentUri())) {
    	        	if (downloadEnabled && isDownloadable(getCurrentUri())) {
                    	addMenuItem(menu, 
				                	ACTION_AUDIO_PLAY_DOWNLOAD, 
				                	R.string.audio_context_menu_download_and_play);
		                addMenuItem(menu, 
		                        	ACTION_AUDIO_DOWNLOAD, 
		                        	R.string.audio_context_menu_download);
	    	        }
    	        	if (isQueuedOrDownloading(getCurrentUri())) {
	    	            addMenuItem(menu, 
	    	            			ACTION_AUDIO_CANCEL_DOWNLOAD, 
	    	            			R.string.audio_context_menu_cancel_download);
    	        	}
	    	        
		            String currentUri = getCurrentUri();
					boolean isStreamable = false;
					if (audioCache != null) {
						CacheStatus status = audioCache.getState(currentUri);
						// A track counts as streamable unless it is already streaming,
						// downloading, downloaded, playing or paused; for example, NONE or QUEUED
						// offers Stream.
						isStreamable = status != CacheStatus.STREAMING
								&& status != CacheStatus.DOWNLOADING 
								&& status != CacheStatus.DOWNLOADED 
								&& status != CacheStatus.PLAYING 
								&& status != CacheStatus.PAUSED;
					}
		            if (isStreamable) {
		                addMenuItem(menu,
		                        	ACTION_AUDIO_STREAM, 
		                        	R.string.audio_context_menu_stream);
		            }
	    	        // isCurrentTrackActive checks audioService for null first, so the && stops
	    	        // before isPlaying is called on a missing service.
	    	        if (isCurrentTrackActive() && audioService.isPlaying()) {
		                addMenuItem(menu,
		                         	ACTION_AUDIO_PAUSE, 
		                         	R.string.audio_context_menu_pause);
	    	        }
	    	        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
		                addMenuItem(menu,
		                        	ACTION_AUDIO_STOP, 
		                        	R.string.audio_context_menu_stop);    	            
	    	        }
    	        }
                else if (audioService != null) {
		            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
		                addMenuItem(menu,
		                        	ACTION_AUDIO_PLAY, 
		                        	R.string.audio_context_menu_play);
		            }
		            if (isCurrentTrackActive() && audioService.isPlaying()) {
		                addMenuItem(menu,
		                         	ACTION_AUDIO_PAUSE, 
		                         	R.string.audio_context_menu_pause);
		            }
		            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
		                addMenuItem(menu,
		                        	ACTION_AUDIO_STOP, 
		                        	R.string.audio_context_menu_stop);    	            
		            }
                }
		        else {
		            // audioService is null in this branch, so isCurrentTrackActive is false and
		            // Play is always added; the || never reaches isPlaying.
		            if (!isCurrentTrackActive() || !audioService.isPlaying()) {
		                addMenuItem(menu,
		                        	ACTION_AUDIO_PLAY, 
		                        	R.string.audio_context_menu_play);
		            }
		        }
		        if (seekBar != null && seekBar.getProgress() > 0) {
		            addMenuItem(menu,
		                    	ACTION_AUDIO_REWIND, 
		                    	R.string.audio_context_menu_rewind);
		        }
		        // Delete is offered whenever the cache reports the file ready, whichever branch
		        // above ran.
		        if (audioCache.isReady(getCurrentUri())) {
		            addMenuItem(menu,
		                    	ACTION_AUDIO_DELETE, 
		                    	R.string.audio_context_menu_delete);
		        }
            }
        }
    }

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// With the cache bound, the call goes straight to the service; otherwise a DOWNLOAD intent
		// carries the URI and AUTOPLAY true. AUTOPLAY is the flag AudioCacheServiceReceiver reads
		// on DOWNLOADED and ALREADY_IN_CACHE broadcasts.
		case ACTION_AUDIO_PLAY_DOWNLOAD:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			}
			else {
	            Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	            download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
	            startService(download);
			}
			break;
		case ACTION_AUDIO_DOWNLOAD:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			}
			else {
	            Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	            download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
	            startService(download);
			}
			break;
		// Cancel has no intent fallback, so it does nothing while the cache is unbound.
		case ACTION_AUDIO_CANCEL_DOWNLOAD:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;
		case ACTION_AUDIO_STREAM:
			play(PlayMode.STREAM);
			break;
		case ACTION_AUDIO_PLAY:
			// Plain Play follows the preferred mode, while the Stream entry above forces STREAM.
			play(streamMode);
			break;
		case ACTION_AUDIO_PAUSE:
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case ACTION_AUDIO_STOP:
			// A STOP intent is sent only when the service's playing item belongs to this playlist,
			// so playback from other screens is left alone.
			if (isPlaylistPlaying()) {
	            Intent stop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    		startService(stop);
			}
			break;
		case ACTION_AUDIO_REWIND:
        	// The player seeks to 0 and the playlist's selected item has its saved position
        	// cleared. The seek bar and time are reset only when the shown track is the one
        	// playing.
        	if (isPlaylistPlaying()) {
	        	audioService.seekTo(0);
        		if (audioCache != null && playlist != null) {
        			AudioItem selected = playlist.getSelectedItem();
        			if (selected != null) {
        				audioCache.putInt(selected.getUrl(), 0);
        			}        			
        		}
        		if (getSeekBar() != null && isCurrentTrackActive()) {
	        		seekBar.setProgress(0);
	        		setCurrentTime("0:00");
        		}
        	}
			break;
		case ACTION_AUDIO_DELETE:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			}
			else {
	            Intent delete = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	            delete.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	            startService(delete);
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * STOPPED and READY show an empty status line; every other state shows its own text.
	 */
	private void showStatus(CacheStatus status) {
		if (statusText == null) {
		    statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");													
			}
			else {
				statusText.setText(status.getText(this));													
			}
		}
	}
	
	/**
	 * Chooses how to start the shown track. Local and stream items play directly. Remote
	 * unprotected items play from cache when ready, stream when the mode is STREAM, and are
	 * otherwise downloaded with autoplay when downloadable. Protected remote items do nothing.
	 * Before each direct play, the current seek position goes into the intent and into the cache.
	 */
	private void play(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
		        // The service gets this playlist before the PLAY intent, so the TRACK_INDEX it
		        // receives refers to this playlist.
		        audioService.setPlaylist(playlist);
		        audioService.updatePlaylist();
				audioService.setAutoAdvance(true);
			}

            AudioItem item = playlist.getItem(currentTrack);
            
            if (item != null) {
	        	
	            //--- Local or stream, so play it directly
	            if (item.isLocal() || item.isStream()) {
	                Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	                play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
	    			play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
		            
	    			// Example: a seek bar at 65000 resumes playback at 65000 ms, and the same
	    			// value is saved under the item URL.
	    			int seekTo = getSeekProgress();
	    			play.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
	    			if (audioCache != null) {
	    				audioCache.putInt(item.getUrl(), seekTo);
	    			}
	    			
	    			showStatus(CacheStatus.PLAYING);
	    			startAudioService(play);
	            }
	            //--- Remote, so check the cache first
	            else if (!item.isProtected() && item.isRemote()) {
	                if (audioCache != null) {
		                //--- Already cached
	                	if (audioCache.isReady(item.getUrl())) {
			                Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			                play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
			    			play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				            
			    			int seekTo = getSeekProgress();
			    			play.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
			    			audioCache.putInt(item.getUrl(), seekTo);
			    			
			    			// Even a cached item is labelled STREAMING when the service is already
			    			// streaming this same file.
			    			if (audioService != null 
			    					&& isCurrentFile(audioService.getCurrentItem().getUrl()) 
			    					&& audioService.isStreaming()) {
			    				showStatus(CacheStatus.STREAMING);
			    			}
			    			else {
			    				showStatus(CacheStatus.PLAYING);
			    			}
			    			startAudioService(play);
			    		}
	                	//--- Not cached, so stream it
	                	else if (mode == PlayMode.STREAM) {
			                Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			                play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", currentTrack);
			    			play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				            
			    			int seekTo = getSeekProgress();
			    			play.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", seekTo);
			    			audioCache.putInt(item.getUrl(), seekTo);
			    			
			    			// Conversely, an uncached item is labelled PLAYING when the service is
			    			// already playing this file from local storage.
			    			if (audioService != null 
			    					&& isCurrentFile(audioService.getCurrentItem().getUrl()) 
			    					&& audioService.isLocal()) {
			    				showStatus(CacheStatus.PLAYING);
			    			}
			    			else {
			    				showStatus(CacheStatus.STREAMING);
			    			}
			    			startAudioService(play);
	                	}
	                	//--- Not cached, so download and play it
	                	else if (isDownloadable(item.getUrl())) {
	                		String url = item.getUrl();
	                		if (url != null && url.length() > 0) {
	                			if (StorageChecker.isExternalStorageAvailable()) {
	                				// The seek position is saved before the download starts, so
	                				// playback after download can resume where the bar was.
	                				audioCache.putInt(item.getUrl(), getSeekProgress());
	                				if (!audioCache.download(url, false, true)) {
	                					Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
	                				}
	                			}
	                			else {
	                				Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
	                			}
	                		}
	                	}
	                }
	                //--- Cache error
	                else {
	                	// Remote items cannot be played without the cache service, so the user is
	                	// told instead.
	                	Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	                }
	            }
            }
		}		
		
	}

	/**
	 * Exactly one of Play and Pause is visible. The whole buttons area gets the matching click
	 * listener, so tapping anywhere in it toggles playback.
	 */
	private void updatePlayButtons(boolean isPlaying) {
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
			View.OnClickListener clickListener;
			if (isPlaying) {
				clickListener = pauseClickListener;
			}
			else {
				clickListener = playClickListener;
			}
			buttonsView.setOnClickListener(clickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False while the cache is unbound. Otherwise, any state except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING allows a download; for example, PAUSED still does.
	 */
	private boolean isDownloadable(String uri) {
		boolean retval = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getState(uri);
			retval = status != CacheStatus.QUEUED 
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED 
					&& status != CacheStatus.PLAYING;
		}
		return retval;
	}
	
	/**
	 * True when the service's playing item is in this playlist, whichever track it is.
	 */
	private boolean isPlaylistPlaying() {
		boolean retval = audioService != null 
				&& playlist != null 
				&& playlist.containsItem(audioService.getPlayingItem());
		return retval;
	}

	private boolean isQueuedOrDownloading(String uri) {
		CacheStatus status = null;
		boolean retval = false;
		if (audioCache != null) {
			status = audioCache.getState(uri);
			retval = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}
		return retval;
	}

	/**
	 * Stricter than isPlaylistPlaying: the service's current index must also equal the shown
	 * track.
	 */
	private boolean isCurrentTrackActive() {
		boolean retval = audioService != null 
				&& playlist != null 
				&& playlist.containsItem(audioService.getPlayingItem()) 
				&& audioService.getCurrentIndex() == currentTrack;
		return retval;
	}
	
	final boolean isCurrentFile(String url) {
		// The non-empty check keeps an empty URL from matching the empty string that getCurrentUri
		// returns when no item is shown.
		boolean retval = url != null
				&& url.length() > 0
				&& url.equals(getCurrentUri());
		return retval;
	}

	/**
	 * Pauses playback if the track shown on this screen is the one being played.
	 */
	final void pausePlayback() {
		// PAUSED is written to the cache before the PAUSE intent, so status queries made before
		// the service reacts already read it.
		boolean isActive = isPlaylistPlaying()
				&& audioService.getCurrentIndex() == currentTrack;
		if (isActive) {
			if (audioCache != null) {
  	  			audioCache.setState(getCurrentUri(), CacheStatus.PAUSED);
			}
			Intent pause = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pause);
		}
	}

	final void setStatusText(String status) {
		if (statusText == null) {
		    statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Returns the current seek position
	 * 
	 * @return The current seek position or 0 if the Seek Bar is not available
	 */
	private int getSeekProgress() {
		int retval = 0;
		if (getSeekBar() != null) {
			retval = seekBar.getProgress();
		}
		return retval;
	}

	/**
	 * Does nothing while the cache is unbound, leaving the status text as it was.
	 */
	final void refreshStatus(String url) {
		if (audioCache != null) {
	        CacheStatus cacheStatus = audioCache.getState(url);
	        showStatus(cacheStatus);
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at currentTrack.
	 */
	final String getCurrentUri() {
		String retval = "";
		if (playlist != null && playlist.getItem(currentTrack) != null) {
			retval = playlist.getItem(currentTrack).getUrl();			
		}
		return retval;
	}

	/**
	 * A saved position of 0 or less resets the seek bar and time.
	 */
	final void updateProgressFor(String url) {
		if (audioCache != null) {
			int savedProgress = audioCache.getInt(url);
			// A saved position is restored only when it is positive and the seek bar exists.
			if (savedProgress > 0 && getSeekBar() != null) { 
	            seekBar.setProgress(savedProgress);
	            setCurrentTime(TimeFormatter.formatPosition(savedProgress));
			} else {
				resetProgress();
			}
		}
	}

	/**
	 * Shows the go-to item only when a track is shown, this playlist is playing, and the playing
	 * index differs from the shown track. The menu is invalidated only when visibility actually
	 * flips, so repeated calls are cheap.
	 */
	final void updateGotoItem() {
		boolean visible = false;
		if (gotoTrackItem != null) {
			boolean wasVisible = gotoTrackItem.isVisible();
			visible = audioService != null 
					&& currentTrack != -1 
					&& isPlaylistPlaying()
					&& !(playlist != null && playlist.getPlayingIndex() == currentTrack);
			if (wasVisible != visible) {
				gotoTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String time) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}
	
	/**
	 * Recomputes Download, Cancel and Delete visibility and invalidates the options menu only if
	 * one of them changed. onPrepareOptionsMenu then recomputes visibility while the menu is
	 * rebuilt.
	 */
	final void updateDownloadMenu() {
        boolean changed = false;
		if (audioCache != null && playlist != null) {
			String current = getCurrentUri();
            AudioItem currentItem = playlist.getItem(currentTrack);
	        // Download and Cancel apply only to a remote item that the cache does not yet hold.
	        boolean downloadFlag = currentItem != null && currentItem.isRemote() && !audioCache.isReady(current);
			
	        if (downloadItem != null) {
		    	boolean visible = downloadFlag 
		    			&& isDownloadable(current);
		    	if (downloadItem.isVisible() != visible) {
		    		downloadItem.setVisible(visible);
		            changed = true;
		    	}
	        }
	        
			if (cancelDownloadItem != null) {
		    	boolean visible = downloadFlag
		    			&& audioCache != null 
		    			&& audioCache.getState(current) == CacheStatus.DOWNLOADING;
		    	if (cancelDownloadItem.isVisible() != visible) {
		    		cancelDownloadItem.setVisible(visible);
		            changed = true;
		    	}
			}
		
			if (deleteItem != null) {
				boolean visible = currentItem != null && currentItem.isRemote()
						&& audioCache.isReady(current);
				if (deleteItem.isVisible() != visible) {
					deleteItem.setVisible(visible);
		            changed = true;
				}
			}
		}
		else {
			// With the cache or playlist missing, all three entries are hidden.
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

	final void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}
	
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	final void updateProgress() {
		// The seek bar is looked up again on every call, not lazily, and the method returns
		// without changes while the service is unbound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isValid = playlist != null 
					&& playlist.containsItem(audioService.getPlayingItem())
					&& audioService.getCurrentIndex() == currentTrack;
			// While the service is prepared on the shown track, the live duration and position are
			// shown; otherwise the position saved in the cache for the shown item is shown.
			if (audioService.isPrepared() && isValid) {
	            seekBar.setMax(audioService.getDuration());
	            int position = audioService.getPosition();
	            if (position > 0) {
	        		int progress = position;
		            seekBar.setProgress(progress);
		            setCurrentTime(TimeFormatter.formatPosition(progress));
	            }
	            else {
    	            seekBar.setProgress(0);
    	            setCurrentTime("0:00");	        		
	            }            	
	            int duration = audioService.getDuration();
	            if (duration > 0) {
		            setTotalTime(TimeFormatter.formatPosition(duration));           		
	            }
	            else {
		            setTotalTime("0:00");           		
	            }            	
	            
	            if (audioService.isPlaying()) { 
	                // While playing, progressUpdater is posted one second later on the seek bar.
	                seekBar.postDelayed(progressUpdater, 1000);
	            }
			}
			else {
				AudioItem current = null;
				if (playlist != null) {
					current = playlist.getItem(currentTrack);
				}
				if (audioCache != null && current != null) {
					int progress = audioCache.getInt(current.getUrl());
		            if (progress > 0) {
	    	            seekBar.setProgress(progress);
	    	            setCurrentTime(TimeFormatter.formatPosition(progress));
		            }
		            else {
		            	seekBar.setProgress(0);
		            	setCurrentTime("0:00");		            		
		            }           
	            }
				else {
					seekBar.setProgress(0);							
				}
			}
			
			// A new seek listener is attached on every call, and the buttons reflect whether this
			// track, not just any track, is playing.
			seekBar.setOnSeekBarChangeListener(new SeekListener3(this));
			boolean isPlaying = audioService.isPlaying() 
					&& isValid;
			updatePlayButtons(isPlaying);
		}
	}
	
	Runnable progressUpdater = new ProgressUpdater15(this);

	private ProgressTicker2 progressTimer = new ProgressTicker2(new ProgressCallback(this));
	
	final void stopProgressTimer() {
		if(progressTimer != null){
			progressTimer.stop();
		}
	}

	final void startProgressTimer() {
		// The timer starts only after setCurrentTime has found the time label, which then becomes
		// visible.
		if(progressTimer != null && timeCurrent != null){
			progressTimer.start();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
    // Show the main podcast details and track position
    @Override
	protected void onStart() {
		// Loads the playlist and shows the track before binding, so the track is on screen while
		// the connections are still pending.
		super.onStart();
	    AdManager.onActivityStarted(this);

		if (playlist == null) {
	        playlist = Podcast3921_PlaylistManager.getCurrentPlaylist();
	        playlist = Podcast3921_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
	    	if (currentTrack != -1) {
	        	showTrack(currentTrack);
	    	}
	    	else {
		        Intent startSource = getIntent();
		        if (startSource != null) {
			        // Without a restored track, the track comes from the TRACK_INDEX extra of the
			        // launching intent; -1 shows nothing.
			        int trackIndex = startSource.getIntExtra("TRACK_INDEX", -1);
			        if (trackIndex != -1) {
			        	showTrack(trackIndex);
			        }
		        }
	        }
		}
		
		//--- Used for determining when to stream vs. download-and-play
		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		// The Binding flag is set before bindService so that a second onStart before the
		// connection completes does not bind again.
		if (!audioServiceBound && !audioServiceBinding) {
    		audioServiceBinding = true;
        	Intent start = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
        	start.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(start, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
        	Intent start = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(start, cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			// With the DEFAULT category in each filter, broadcasts that carry that category still
			// match.
			filter.addCategory("android.intent.category.DEFAULT");
			
			audioServiceReceiver = new Podcast3921_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			
			fileDownloaderReceiver = new Podcast3921_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			
			audioCacheReceiver = new Podcast3921_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
    	// Does nothing while audioService is null, which is usual right after the asynchronous
    	// bind above.
    	updateProgress();
    }

    @Override
    protected void onPause() {
		AdManager.onActivityPaused(this);
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	AdManager.onActivityResumed(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        
        if(audioCache != null){
			// The cache is saved under the same file name that AudioCacheServiceReceiver compares
			// on LOADED broadcasts; with no connection, a SAVE_CACHE intent asks the service to do
			// it.
			audioCache.saveCache("Podcast3921_cache.dat");
		}
		else{
			Intent saveCache = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveCache.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3921_cache.dat");
			startService(saveCache);
		}
		// Unbinding also resets both flags and the service reference, so onStart binds afresh and
		// null checks elsewhere see the service as gone.
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}
		// Setting each receiver to null lets onStart register a new one next time.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		// The cached views are cleared so that the lazy lookups find them again after a restart.
		statusText = null;
		seekBar = null;
        AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onNewIntent (Intent intent) {
    	if (intent != null) {
    		// setIntent makes later getIntent calls, including the one in onStart, see the new
    		// TRACK_INDEX.
    		setIntent(intent);
    		
            Playlist newPlaylist = Podcast3921_PlaylistManager.getCurrentPlaylist();
            // The previous playlist is kept when the manager has none.
            if (newPlaylist != null) {
            	playlist = newPlaylist;
            }
        	int which = intent.getIntExtra("TRACK_INDEX", -1);
	    	if (which != -1) {
	    		showTrack(which);
	    	}
    	}
    }
    
    @Override
    public void onBackPressed() {
		AdManager.onActivitySaved(this);
        // Finishes directly instead of using the default back handling, right after the ad manager
        // is notified.
        finish();
    }

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
    	super.onDestroy();
		// The ticker posts to the main thread until stopped, so it is stopped with the screen.
		if (progressTimer != null) {
			progressTimer.stop();
		}
		// Clean-up the background image
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 is the only one built here; other ids go to the superclass.
		case 0:
			dialog = DialogFactory.create(this);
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
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.containsItem(audioService.getPlayingItem());
				int playingIndex = playlist.getPlayingIndex();
				// Example: playing index 3 with track 5 shown makes the item visible; with track 3
				// shown it is hidden.
				gotoTrackItem.setVisible(isPlaying && playingIndex != -1 && playingIndex != currentTrack);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCache != null && playlist != null) {
			String current = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrack);
	        boolean downloadFlag = currentItem != null && currentItem.isRemote() && !audioCache.isReady(current);
	        if (downloadItem != null) {
	        	downloadItem.setVisible(downloadFlag && isDownloadable(current));
	        }
	        if (cancelDownloadItem != null) {
	        	// Here Cancel shows for both QUEUED and DOWNLOADING, while Download needs
	        	// isDownloadable.
	        	cancelDownloadItem.setVisible(downloadFlag && isQueuedOrDownloading(current));
	        }
	        if (deleteItem != null) {
	        	deleteItem.setVisible(currentItem != null && currentItem.isRemote() && audioCache.isReady(current));
	        }
		}
		else {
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this value back when the system recreates the activity.
		outState.putInt("Track", currentTrack);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
        switch (item.getItemId()) {
        case R.id.stop:
        	// Stop is sent only when the playing item belongs to this playlist.
        	if (isPlaylistPlaying()) {
                Intent stop = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        		startService(stop);
        	}
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
	        	int which = playlist.getPlayingIndex();
	        	if (which != -1) {
	        		showTrack(which);
	        	}
	        	else {
	            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	}
            }
            else {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        	break;
        // The same rewind steps as the context-menu entry: seek to 0, clear the selected item's
        // saved position, and reset the view if this track is active.
        case R.id.rewind:
        	if (isPlaylistPlaying()) {
	        	audioService.seekTo(0);
        		if (audioCache != null && playlist != null) {
        			AudioItem selected = playlist.getSelectedItem();
        			if (selected != null) {
        				audioCache.putInt(selected.getUrl(), 0);
        			}        			
        		}
        		if (getSeekBar() != null) {
        			if (isCurrentTrackActive()) {
		        		seekBar.setProgress(0);
		        		setCurrentTime("0:00");
        			}
        		}
        	}
        	break;
        case R.id.download:
    		if (audioCache != null) {
    			audioCache.download(getCurrentUri(), false, false);
    		}
    		else {
	            Intent download = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            download.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	            download.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
	            startService(download);
    		}
            break;
        case R.id.cancel_download:
    		if (audioCache != null) {
    			audioCache.cancelDownload(getCurrentUri());
    		}
            break;
        case R.id.delete:
    		if (audioCache != null) {
    			audioCache.deleteItem(getCurrentUri());
    			// Any status messages will be set via the AudioCacheReceiver
    		}
    		else {
	            Intent delete = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	            delete.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentUri());
	            startService(delete);
    		}
    		break;
        case R.id.preferences: {
            Intent prefs = new Intent(Podcast3921_Episode.this, PodcastPreferences.class);
        	startActivity(prefs);
        	break;
        }
    	default:
            // The item counts as unhandled only when both the shared menu helper and the
            // superclass decline it.
            if (!UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
            	handled = false;
            }
    		break;
        }
    	return handled;
    }
}
