/*
 * Shows one episode from a playlist and controls its playback and its offline copy. onStart binds
 * two services: one plays audio, the other caches files and keeps state and saved positions per
 * URL. onStart also registers three broadcast receivers, which call back into this class's
 * package-visible fields and methods; onStop releases both services and all three receivers.
 * loadTrack fills the views for a track index. Menu items, context items and the play/pause
 * buttons become direct service calls when a service is bound, or intents started on the service
 * when it is not.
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

public class Podcast3917_Episode extends SherlockActivity {
	private static ThemeHelper themeHelper;
	/**
	 * Static and never reassigned in this class. It gates the download entries in both the context
	 * menu and the options menu.
	 */
	private static boolean downloadEnabled = true;
	private ImageView backgroundFrosting;
	private TextView statusText;
	TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Posted on the seek bar one second ahead by updateSeekBarProgress while the service is
	 * playing.
	 */
	Runnable progressUpdater;
	/**
	 * Passed to bindService in onStart and startAudioService, and to unbindService in onStop.
	 */
	private ServiceConnection mCac;
	private ServiceConnection mCon;
	/**
	 * Bound service references. They are null until connected and set back to null in onStop,
	 * which is why nearly every use checks for null first.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	Playlist playlist;
	/**
	 * Index of the shown item in playlist. -1 means no track has been loaded.
	 */
	int trackIndex;
	/**
	 * Read from preferences on each onStart. It is used by the generic play context item (id 15);
	 * the stream item forces STREAM.
	 */
	PlayMode playMode;
	boolean cacheActive;
	
	static {
		themeHelper = new ThemeHelper();
	}
	
	/**
	 * Services, receivers and views are attached later in the lifecycle, so all of them start null
	 * or false here. The Handler is created on the thread that builds the activity, which is the
	 * main thread.
	 */
	public Podcast3917_Episode() {
		trackIndex = -1;
		playlist = null;
		playMode = PlayMode.STREAM;
		iconResId = -1;
		progressUpdater = new ProgressRunnable(this);
		seekBar = null;
		progressTimer = new ProgressTicker(new BlinkRunnable(this));
		audioBound = false;
		audioBinding = false;
		cacheBound = false;
		cacheBinding = false;
		downloadProgress = null;
		mCac = new CacheServiceConnection2(this);
		mCon = new AudioServiceConnection2(this);
		cacheReceiver = null;
		audioReceiver = null;
		fileDownloaderReceiver = null;
		backgroundFrosting = null;
		shareEnabled = false;
		currentTimeText = null;
		handler = new Handler();
		playClickListener = new ToggleClickListener2(this, (byte) 0);
		pauseClickListener = new ActionClickListener(this, (byte) 0);
	}

	final SeekBar getSeekBar()
	{
		// The bar is looked up once and then kept. onStop clears the field, so the next call looks
		// it up again.
		if(seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	final CacheStatus getStateOrDefault(String s, CacheStatus cachestatus)
	{
		// Returns the cache's state for the URL. If no cache is bound, or the state is NONE, the
		// caller's default is returned instead. Example: a URL in state STREAMING returns
		// STREAMING even when PLAYING is passed.
		CacheStatus cachestatus1 = cacheService != null ? cacheService.getState(s) : CacheStatus.NONE;
		if(cachestatus1 == CacheStatus.NONE) cachestatus1 = cachestatus;
		return cachestatus1;
	}
	
	/**
	 * Shows playlist item i in every view, then syncs the status, the seek bar, the saved
	 * position, the menu items and the play/pause state. If the playlist is missing or has no item
	 * at i, nothing changes, not even trackIndex.
	 */
	final void loadTrack(int i)
	{
		if(playlist == null) return;
		AudioItem audioitem = playlist.getItem(i);
		if(audioitem == null) return;
		
		this.trackIndex = i;
		String s = audioitem.getTitle();
		String s1 = audioitem.getDescription();
		String s2 = "";
		// A date that parses becomes a relative time span against now. A date that does not parse
		// is shown exactly as given.
		if(audioitem.getDate() != null && audioitem.getDate().length() > 0) {
			Date pubdate = DateParser.parse(audioitem.getDate());
			Date date1 = new Date();
			
			if(pubdate != null)
				s2 = DateUtils.getRelativeTimeSpanString(pubdate.getTime(), date1.getTime(), 60000L, 0x50000).toString();
			else
				s2 = audioitem.getDate();
		}
		TextView textView = (TextView)findViewById(R.id.title_text);
		if(textView != null) textView.setText(s);
		
		TextView textView1 = (TextView)findViewById(R.id.track_text);
		
		// Example: trackIndex 0 in a 12-item playlist fills the x_of_y string with 1 and 12.
		if(trackIndex != -1 && playlist != null) {
			String s4 = getString(R.string.x_of_y, new Object[] {
					Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.getCount())
			});
			if(textView1 != null) {
				textView1.setText(s4);
				textView1.setVisibility(0);
			}
		} else {
			if(textView1 != null)
				textView1.setVisibility(8);
		}
		
		TextView textView2 = (TextView)findViewById(R.id.date_text);
		if(s2 != null && s2.length() > 0) {
			if(textView2 != null) {
				textView2.setText(s2);
				textView2.setVisibility(0);
			}
		} else {
			if(textView2 != null)
				textView2.setVisibility(8);
		}
		
		TextView textView3 = (TextView)findViewById(R.id.description_text);
		if(textView3 != null) {
			if(s1 != null) textView3.setText(s1);
				else textView3.setText(getString(R.string.no_description));
		}
		
        TextView textView4 = (TextView) findViewById(R.id.artist_heading);
        View view = findViewById(R.id.artist_line);
        TextView textView5 = (TextView) findViewById(R.id.artist_text);
        String s3 = audioitem.getArtist();
        
		// The artist heading, its divider line and the artist text are shown together only when
		// the artist is non-empty.
		if(s3.length() > 0)
        {
            if (textView4 != null)
                textView4.setVisibility(0);
            if (view != null)
                view.setVisibility(0);
            if (textView5 != null)
            {
                textView5.setText(s3);
                textView5.setVisibility(0);
            }
        } else
        {
            if (textView4 != null)
                textView4.setVisibility(8);
            if (view != null)
                view.setVisibility(8);
            if (textView5 != null)
                textView5.setVisibility(8);
        }
		refreshStateFor(audioitem.getUrl());
		// The item's duration is in seconds, but the seek bar works in ms. Example: 95 s gives a
		// max of 95000, which matches the ms positions the service reports.
		if(audioitem.getDuration() > 0) {
            setTotalTime(TimeFormatter.formatSeconds(audioitem.getDuration()));
            if(getSeekBar() != null) seekBar.setMax(1000 * audioitem.getDuration());
        }
		// This must run after the max is set, because ProgressBar.setProgress clamps the value to
		// the current max.
		restoreSavedPosition(audioitem.getUrl());
		updateGotoItem();
		updateDownloadItems();
		// With a bound service, the UI follows the service's current player state in the same way
		// the audio receiver does.
		if(audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
            PlayerState playerstate = audioService.getPlayerState();
            
			if(playerstate == PlayerState.Playing) {
				updateSeekBarProgress();
                startProgressTimer();
                setStatusText(getStateOrDefault(getCurrentFileUrl(), CacheStatus.PLAYING));
			} else
			if(playerstate == PlayerState.Paused) {
				stopProgressTimer();
				setStatusText(CacheStatus.PAUSED);
			} else
			if(playerstate == PlayerState.Stopped) {
				resetProgress();
				startProgressTimer();
				setStatusText(getStateOrDefault(getCurrentFileUrl(), CacheStatus.STOPPED));
			} else
			if(playerstate == PlayerState.Preparing) {
				startProgressTimer();
				if(playlist != null) {
					AudioItem audioitem1 = playlist.getItem(trackIndex);
					if(audioitem1 != null && audioitem1.isRemote() && (cacheService == null || !cacheService.isReady(audioitem1.getUrl())))
						setStatusMessage(getString(R.string.buffering));
				}
			}
		}
		
		// Screen label; nothing reads it
		String s5 = "Podcast (" + UiHelper.getActivityTitle(this, iconResId) + ")";
	}

	final void startAudioService(Intent intent)
	{
		// The service is started so that it keeps running after unbinding. When it is not bound
		// yet, it is also bound, and audioBinding marks the request in flight so onStart does not
		// bind a second time. When it is already bound, only the seek bar is refreshed.
		startService(intent);
		if(!audioBound) {
			audioBinding = true;
			bindService(intent, mCon, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBarProgress();
		}
	}
	
	private static void addMenuItemIfMissing(ContextMenu contextmenu, int i, int j)
	{
		 // An item is added only when its id is absent, so repeated calls never create duplicate
		 // entries.
		 if(contextmenu.findItem(i) == null) contextmenu.add(0, i, 0, j);
	}
	
	final void setStatusText(CacheStatus cachestatus)
	{
		if(statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);

		// STOPPED and READY clear the status line; every other state shows its own label.
		if(statusText != null)
			if(cachestatus == CacheStatus.STOPPED
					|| cachestatus == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(cachestatus.getLabel(this));
	}

	final void playWithMode(PlayMode playmode)
	{
		// Plays the shown track by one of four routes. Local and asset files play at once. A
		// remote file the cache already holds plays from the cache. Otherwise, STREAM mode streams
		// it and any other mode queues a download that autoplays. Every PLAY intent carries the
		// seek bar position as SEEK_TO, so playback resumes from where the bar stands.
		if(playlist == null || !playlist.isValidIndex(trackIndex))
			return;
		if(audioService != null) {
			// The bound service receives this playlist before PLAY is sent, so TRACK_INDEX refers
			// to the same list.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setActive(true);
		}
		AudioItem audioitem = playlist.getItem(trackIndex);
		if(audioitem != null)
		{
			if(audioitem.isLocalFile() || audioitem.isAssetFile())
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
				int k1 = getSeekPosition();
				intent.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", k1);
				if(cacheService != null)
					cacheService.putInt(audioitem.getUrl(), k1);
				setStatusText(CacheStatus.PLAYING);
				startAudioService(intent);					
			} else
			if(!audioitem.isUnplayable() && audioitem.isRemote())
				if(cacheService != null)
				{
					if(cacheService.isReady(audioitem.getUrl()))
					{
						Intent intent1 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent1.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
						intent1.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						int l = getSeekPosition();
						intent1.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", l);
						cacheService.putInt(audioitem.getUrl(), l);
						// The label follows what the service already does with this URL: STREAMING
						// if it is streaming it, PLAYING otherwise.
						if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isStreaming())
							setStatusText(CacheStatus.STREAMING);
						else
							setStatusText(CacheStatus.PLAYING);
						startAudioService(intent1);
					} else
					if(playmode == PlayMode.STREAM)
					{
						Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
						intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						int i1 = getSeekPosition();
						intent2.putExtra("com.mivorio.dev236075.app245542.extra.SEEK_TO", i1);
						cacheService.putInt(audioitem.getUrl(), i1);
						if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUrl()) && audioService.isPlayingCached())
							setStatusText(CacheStatus.PLAYING);
						else
							setStatusText(CacheStatus.STREAMING);
						startAudioService(intent2);
					} else
					if(canDownload(audioitem.getUrl()))
					{
						String s = audioitem.getUrl();
						if(s != null && s.length() > 0)
							if(StorageChecker.isExternalStorageWritable())
							{
								cacheService.putInt(audioitem.getUrl(), getSeekPosition());
								if(!cacheService.download(s, false, true))
									Toast.makeText(this, R.string.error_unable_to_start_download, 1).show();
							} else
							{
								Toast.makeText(this, R.string.error_external_storage_not_available, 1).show();
							}
					}
				} else
				{
					Toast.makeText(this, R.string.error_unable_to_access_cache, 1).show();
				}
		}
	}

	final void updatePlayPauseButtons(boolean flag)
	{
		// flag true means playing: the pause button shows, the play button hides, and a tap on the
		// button row pauses. false does the reverse.
		if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if(buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if(buttonsView != null)
			buttonsView.setOnClickListener(flag ? pauseClickListener : playClickListener);
		if(playButton != null) playButton.setVisibility(((flag) ? ((byte)(8)) : ((byte)(0))));
		if(pauseButton != null) pauseButton.setVisibility(((flag) ? ((byte)(0)) : ((byte)(8))));
	}

	private boolean canDownload(String s)
	{
		// Returns false when no cache is bound, or when the entry is queued, downloading,
		// downloaded or playing. Any other state, including NONE, allows a download.
		boolean flag = false;
		if(cacheService != null) {
			CacheStatus cachestatus = cacheService.getState(s);
			if(cachestatus != CacheStatus.QUEUED
					&& cachestatus != CacheStatus.DOWNLOADING
					&& cachestatus != CacheStatus.DOWNLOADED
					&& cachestatus != CacheStatus.PLAYING)
				flag = true;
		}
		return flag;
	}

	private boolean isServicePlayingPlaylistItem()
	{
		// True when the bound service holds the same playlist, whatever track it is on.
		boolean flag = false;
		
		if(audioService != null)
			if(playlist != null)
				flag = playlist.isSame(audioService.getPlaylist());
		return flag;
	}

	private boolean isQueuedOrDownloading(String s)
	{
		boolean flag = false;
		if(cacheService != null) {
			CacheStatus cachestatus = cacheService.getState(s);
			if(cachestatus == CacheStatus.QUEUED || cachestatus == CacheStatus.DOWNLOADING)
				flag = true;
		}
		return flag;
	}

	private boolean isPlayingCurrentTrack()
	{
		// Stricter than isServicePlayingPlaylistItem, because the service must also be on the
		// shown track index.
		boolean flag = false;
		if(audioService != null) {
			if(playlist != null) {
				flag = playlist.isSame(audioService.getPlaylist())
						&& audioService.getTrackIndex() == trackIndex;
			}
		}
		return flag;
	}

	final boolean isCurrentFile(String s)
	{
		// A null or empty URL never counts as current.
		return s != null && s.length() > 0 && s.equals(getCurrentFileUrl());
	}

	final void pausePlayback()
	{
		// Pauses only when the service is on this playlist and on this track. The cache entry is
		// marked PAUSED before the PAUSE intent is sent.
		boolean flag = audioService != null
				&& playlist != null
				&& playlist.isSame(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex;
		
		if(flag) {
			if(cacheService != null)
				cacheService.setState(getCurrentFileUrl(), CacheStatus.PAUSED);
			
			Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}

	final void setStatusMessage(String s)
	{
		// Sets raw text, unlike setStatusText, which maps a CacheStatus to its label.
		if(statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if(statusText != null) statusText.setText(s);
	}

	private int getSeekPosition()
	{
		// Returns the seek bar's progress in ms, or 0 when the bar is not in the layout.
		int i = 0;
		if(getSeekBar() != null) i = seekBar.getProgress();
		return i;
	}

	final void refreshStateFor(String s)
	{
		// Without a bound cache, the status line is left unchanged.
		if(cacheService == null)
			return;

		setStatusText(cacheService.getState(s));
	}

	final String getCurrentFileUrl()
	{
		// Returns an empty string, never null, when there is no playlist or no item at trackIndex.
		// The item's own getUrl result is returned as it is.
		String s = "";
		if(playlist != null && playlist.getItem(trackIndex) != null)
			s = playlist.getItem(trackIndex).getUrl();
		return s;
	}

	/**
	 * A saved position of zero or less resets the seek bar.
	 */
	final void restoreSavedPosition(String s)
	{
		// Without a bound cache, nothing changes, not even a reset of the bar.
		if(cacheService != null) {
			int i = cacheService.getInt(s);
			if(i > 0 && getSeekBar() != null) {
				seekBar.setProgress(i);
				setCurrentTime(TimeFormatter.formatMillis(i));				
			} else {
				resetProgress();
			}
		}
	}

	final void updateGotoItem()
	{
		// The goto item shows when the service plays this playlist but the playlist's current
		// index differs from the shown track. The menu is invalidated only when the visibility
		// actually changes.
		if(gotoTrackItem != null) {
			boolean flag = gotoTrackItem.isVisible();
			boolean flag1 = audioService != null
					&& trackIndex != -1
					&& isServicePlayingPlaylistItem()
					&& (playlist == null || playlist.getCurrentIndex() != trackIndex);
			
			if(flag != flag1) {
				gotoTrackItem.setVisible(flag1);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String s)
	{
		if(totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
		if(totalTimeText != null) totalTimeText.setText(s);
	}
	
	final void updateDownloadItems()
	{
		// Download shows for a remote item that is not cached and that canDownload allows. Cancel
		// shows while that item is DOWNLOADING, and delete shows once a remote item is cached.
		// Without a cache or a playlist, all three are hidden. The menu is rebuilt only if some
		// visibility changed.
		boolean flag = false;
		if(cacheService != null && playlist != null)
		{
			String s = getCurrentFileUrl();
			AudioItem audioitem = playlist.getItem(trackIndex);
			boolean flag1 = audioitem != null && audioitem.isRemote() && !cacheService.isReady(s);
			if(downloadItem != null)
			{
				boolean flag2 = downloadItem.isVisible();
				boolean flag4 = flag1 && canDownload(s);
				if(flag2 != flag4)
				{
					downloadItem.setVisible(flag4);
					flag = true;
				}
			}
			if(cancelDownloadItem != null)
			{
				boolean flag3 = cancelDownloadItem.isVisible();
				boolean flag5 = flag1 && cacheService != null && cacheService.getState(s) == CacheStatus.DOWNLOADING;
				if(flag3 != flag5)
				{
					cancelDownloadItem.setVisible(flag5);
					flag = true;
				}
			}
			if(deleteItem != null)
			{
				boolean flag6 = deleteItem.isVisible();
				boolean flag7 = audioitem != null && audioitem.isRemote() && cacheService.isReady(s);
				if(flag6 != flag7)
				{
					deleteItem.setVisible(flag7);
					flag = true;
				}
			}
		} else
		{
			if(downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				flag = true;
			}
			if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				flag = true;
			}
			if(deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				flag = true;
			}
		}
		if(flag)
			invalidateOptionsMenu();
	}

	final void setCurrentTime(String s)
	{
		if(currentTimeText == null) currentTimeText = (TextView)findViewById(R.id.time_current);
		if(currentTimeText != null) currentTimeText.setText(s);
	}

	final void resetProgress()
	{
		// Resets both the bar and the time label to 0:00.
		if(seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	final void updateSeekBarProgress()
	{
		// The bar is always looked up fresh here. Without a bound service, nothing else happens.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar == null || audioService == null)
			return;
		boolean flag = playlist != null
				&& playlist.isSame(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex;
		// When the service has prepared this screen's track, the bar takes the service's duration
		// and position. While it plays, progressUpdater is posted one second ahead to keep the bar
		// moving.
		if(audioService.isPrepared() && flag) {
			seekBar.setMax(audioService.getDuration());
			int i = audioService.getPosition();
			if(i > 0) {
				seekBar.setProgress(i);
				setCurrentTime(TimeFormatter.formatMillis(i));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			int j = audioService.getDuration();
			if(j > 0) setTotalTime(TimeFormatter.formatMillis(j));
			else setTotalTime("0:00");
			if(audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000L);
		} else {
			// Not this service's track: show the position saved in the cache
			AudioItem audioitem = null;
			if(playlist != null) audioitem = playlist.getItem(trackIndex); 
			if(cacheService != null && audioitem != null) {
				int k = cacheService.getInt(audioitem.getUrl());
				if(k > 0) {
					seekBar.setProgress(k);
					setCurrentTime(TimeFormatter.formatMillis(k));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}
		// A new listener is attached on every call.
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		// The pause button shows only when the service is playing this very track.
		updatePlayPauseButtons(audioService.isPlaying() && flag);
	}

	final void stopProgressTimer()
	{
		if(progressTimer != null)
			progressTimer.stop();
	}

	final void startProgressTimer()
	{
		// Starts the ticker only after currentTimeText has been looked up, for example by
		// setCurrentTime, because this checks the stored field and does not perform a lookup.
		if(progressTimer != null && currentTimeText != null) {
			progressTimer.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		AdManager.onActivitySaved(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuitem)
	{
		// Ids 11 to 19 match the ones added in onCreateContextMenu. Any other id goes to the
		// superclass, and its result is returned.
		boolean flag1 = true;
		int j = menuitem.getItemId();
		switch(j)
		{
		default:
			flag1 = super.onContextItemSelected(menuitem);
			break;

		case 14: // '\016'
			playWithMode(PlayMode.STREAM);
			break;

		case 15: // '\017'
			playWithMode(playMode);
			break;

		case 16: // '\020'
			if(isPlayingCurrentTrack())
				pausePlayback();
			break;

		case 17: // '\021'
			if(isServicePlayingPlaylistItem())
			{
				Intent intent = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);					
				startService(intent);
			}
			break;

		case 11: // '\013'
			if(cacheService != null)
			{
				cacheService.download(getCurrentFileUrl(), false, true);
			} else
			{
				// Without a bound cache, the download is requested by intent with AUTOPLAY true.
				// The cache receiver then starts playback when the download completes.
				Intent intent2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				intent2.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", true);
				startService(intent2);
			}
			break;

		case 12: // '\f'
			if(cacheService != null)
			{
				cacheService.download(getCurrentFileUrl(), false, false);
			} else
			{
				Intent intent1 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent1.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				intent1.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent1);
			}
			break;

		// Cancel acts only through a bound cache; there is no intent fallback.
		case 13: // '\r'
			if(cacheService != null)
				cacheService.cancelDownload(getCurrentFileUrl());
			break;

		case 19: // '\023'
			if(cacheService != null)
			{
				cacheService.deleteItem(getCurrentFileUrl());
			} else
			{
				Intent intent3 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent3.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				startService(intent3);
			}
			break;

		case 18: // '\022'
			// Rewind seeks the service to 0 and zeroes the saved position of the playlist's
			// current item, which can differ from the shown track. The bar itself resets only when
			// the shown track is the one playing.
			if(isServicePlayingPlaylistItem())
			{
				audioService.seekTo(0);
				if(cacheService != null && playlist != null)
				{
					AudioItem audioitem = playlist.getCurrentItem();
					if(audioitem != null)
						cacheService.putInt(audioitem.getUrl(), 0);
				}
				if(getSeekBar() != null && isPlayingCurrentTrack())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
		}
		
		return flag1;
	}

	@Override
	public void onCreate(Bundle savedinstancestate)
	{
        // Builds the layout, wires the buttons to their click listeners and context menus, and
        // sets the action bar title from the activity index. It then tries to restore a track.
        super.onCreate(savedinstancestate);

        setContentView(R.layout.podcast_episode_podcast3917);
		        
        TextView textView = (TextView)findViewById(R.id.status_text);
        // If the colour parser throws IllegalArgumentException, the default text colour is kept.
        if(textView != null) try
		{
			int clr = ColorParser.parse("#bebebe");
			textView.setTextColor(clr);
		}
		catch(IllegalArgumentException e) { }
		
		if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if(buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if(buttonsView != null) registerForContextMenu(buttonsView);
		if(iconResId == -1) iconResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app245542.Podcast3917");
		ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
        	UiHelper.setHomeButton(actionBar, true, themeHelper.getDrawable(this, "button_grid"));
			// A negative index, meaning none was found, falls back to the app name as the title.
			if(iconResId >= 0) UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, iconResId));
				else UiHelper.setTitle(actionBar, getString(R.string.app_name));
		}
       
        View contentView = findViewById(R.id.background_frosting);
        if(contentView != null) contentView.setBackgroundColor(0x7F333333);
        // A saved track index is loaded here only if a playlist is already set. onStart loads it
        // once the playlist has been fetched.
        if(savedinstancestate != null) {
        	trackIndex = savedinstancestate.getInt("Track");
        	if(playlist != null && trackIndex != -1) loadTrack(trackIndex);
        }
        if(playlist != null && trackIndex == -1)
        {
	        Intent intent = getIntent();
	        if(intent != null) {
		        int i = intent.getIntExtra("TRACK_INDEX", -1);
		    	playlist = Podcast3917_PlaylistManager.getCurrentPlaylist();
		        loadTrack(i);
		    }
	    }
        
        AdManager.showAd(this);
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		// Builds the items from the cache state. A local or cached item gets play, pause and stop
		// as the player allows. An uncached remote item gets download, cancel, stream, pause and
		// stop as allowed. Rewind and delete are checked in both cases. Without a bound cache and
		// a playlist, only the header is set.
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		if(contextmenu != null)
		{
			contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			if(cacheService == null || playlist == null)
				return;
			AudioItem audioitem = playlist.getItem(trackIndex);
			if(audioitem == null || !audioitem.isRemote() || cacheService.isReady(getCurrentFileUrl()))
			{
				if(audioService != null)
				{
					if(!isPlayingCurrentTrack() || !audioService.isPlaying())
						addMenuItemIfMissing(contextmenu, 15, R.string.audio_context_menu_play);
					if(isPlayingCurrentTrack() && audioService.isPlaying())
						addMenuItemIfMissing(contextmenu, 16, R.string.audio_context_menu_pause);
					if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItemIfMissing(contextmenu, 17, R.string.audio_context_menu_stop);
				} else
				if(!isPlayingCurrentTrack() || !audioService.isPlaying())
					addMenuItemIfMissing(contextmenu, 15, R.string.audio_context_menu_play);
			} else
			{
				if(downloadEnabled && canDownload(getCurrentFileUrl()))
				{
					addMenuItemIfMissing(contextmenu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItemIfMissing(contextmenu, 12, R.string.audio_context_menu_download);
				}
				if(isQueuedOrDownloading(getCurrentFileUrl()))
					addMenuItemIfMissing(contextmenu, 13, R.string.audio_context_menu_cancel_download);
				String s = getCurrentFileUrl();
				boolean flag = false;
				if(cacheService != null)
				{
					CacheStatus cachestatus = cacheService.getState(s);
					// Stream is offered only when the entry is not already streaming, downloading,
					// downloaded, playing or paused.
					flag = cachestatus != CacheStatus.STREAMING
							&& cachestatus != CacheStatus.DOWNLOADING
							&& cachestatus != CacheStatus.DOWNLOADED
							&& cachestatus != CacheStatus.PLAYING
							&& cachestatus != CacheStatus.PAUSED;
				}
				if(flag)
					addMenuItemIfMissing(contextmenu, 14, R.string.audio_context_menu_stream);
				if(isPlayingCurrentTrack() && audioService.isPlaying())
					addMenuItemIfMissing(contextmenu, 16, R.string.audio_context_menu_pause);
				if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItemIfMissing(contextmenu, 17, R.string.audio_context_menu_stop);
			}
			// Rewind is offered once the seek bar is past 0.
			if(seekBar != null && seekBar.getProgress() > 0)
				addMenuItemIfMissing(contextmenu, 18, R.string.audio_context_menu_rewind);
			if(cacheService.isReady(getCurrentFileUrl()))
				addMenuItemIfMissing(contextmenu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	protected Dialog onCreateDialog(int i)
	{
		Dialog dialog;
		// Dialog id 0 is built by DialogFactory; any other id is handled by the superclass.
		switch(i)
		{
		default:
			dialog = super.onCreateDialog(i);
			break;

		case 0: // '\0'
			dialog = DialogFactory.create(this);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// References to these four items are kept so that updateGotoItem, updateDownloadItems and
		// onPrepareOptionsMenu can toggle them later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if(shareEnabled)
		{
		    MenuItem menuitem = menu.findItem(R.id.share);
		    
		    if(menuitem != null) {
			    ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
			    
			    if(shareactionprovider != null) {
				    shareactionprovider.setShareHistoryFileName("share_history.xml");
					String s = "";
				    String s2 = getTitle().toString();
				    
					if(playlist != null) {
						AudioItem audioitem = playlist.getItem(trackIndex);
						
						if(audioitem != null)
						{
							String s3 = audioitem.getTitle();
							String s4 = audioitem.getAuthor();
							String s5 = audioitem.getAlbum();
							String s6 = audioitem.getDate();
							boolean flag = s4 != null && s4.length() > 0;
							boolean flag1 = s5 != null && s5.length() > 0;
							boolean flag2 = s6 != null && s6.length() > 0;
							
							// Share text: "title (author, album, date) url"
							if(flag || flag1 || flag2) {
								// Example: title "Ep 1", author "A", with no album or date, gives
								// "Ep 1 (A) " followed by the URL. A date with no author or album
								// is added without a leading comma.
								String s7 = s3 + " (";
								Date date;
								
								if(flag) {
									s7 = s7 + s4;
									if(flag1 )
										s7 = s7 + ", " + s5;
									
									if(flag2) {
										date = DateParser.parse(s6);
										if(date != null)
											s7 = s7 + ", " + DateUtils.formatDateTime(this, date.getTime(), 0x80010);
									}
								} else if(flag1) {
									s7 = s7 + s5;
									
									if(flag2 ) {
										date = DateParser.parse(s6);
										
										if(date != null)
											s7 = s7 + ", " + DateUtils.formatDateTime(this, date.getTime(), 0x80010);
									}
								} else if(flag2) {
									date = DateParser.parse(s6);
									if(date != null)
										s7 = s7 + DateUtils.formatDateTime(this, date.getTime(), 524304);
								}
								s7 = s7 + ")";
								s3 = s7;
							}
							s = s3 + " ";
							s = s + audioitem.getUrl();
						}
					}else
					{
						// Without a playlist, the activity title is shared instead.
						s = s2;
					}
					
					// The share provider gets a plain-text SEND intent, with the text wrapped in
					// the listening_to string.
					Intent intent = new Intent("android.intent.action.SEND");

					intent.setType("text/plain");
					intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, new Object[] {
						s
					}));
					shareactionprovider.setShareIntent(intent);
				}
			}
		} else
		{
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonItems(menuinflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// The ticker posts to the main thread until stopped, so it is stopped with the screen.
		if (progressTimer != null)
			progressTimer.stop();
		// The frosting view's drawables are cleared before the reference is dropped.
		if(backgroundFrosting != null)
		{
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new launch intent replaces the stored one, and the manager's current playlist replaces
		// this one if it exists. A TRACK_INDEX of -1 keeps the shown track.
		if(intent != null)
		{
			setIntent(intent);
			Playlist playlist1 = Podcast3917_PlaylistManager.getCurrentPlaylist();
			if(playlist1 != null)
				playlist = playlist1;
			int i = intent.getIntExtra("TRACK_INDEX", -1);
			if(i != -1)
				loadTrack(i);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		boolean flag2 = true;
		int j = menuitem.getItemId();
		switch(j)
		{
		default:
			// Ids handled by neither branch go first to UiHelper and then to the superclass.
			flag2 = UiHelper.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
			break;

		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;

		case R.id.stop:
			if(isServicePlayingPlaylistItem())
			{
				Intent intent1 = new Intent("com.mivorio.dev236075.app245542.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent1);
			}
			break;

		case R.id.download:
			// The menu's download never autoplays. It calls download(url, false, false), or sends
			// an intent with AUTOPLAY false.
			if(cacheService != null)
			{
				cacheService.download(getCurrentFileUrl(), false, false);
			} else
			{
				Intent intent2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent2.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				intent2.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				startService(intent2);
			}
			break;

		case R.id.cancel_download:
			if(cacheService != null)
			{
				cacheService.cancelDownload(getCurrentFileUrl());
			}
			break;

		case R.id.goto_current_track:
			if(playlist != null)
			{
				// Jumps to the playlist's current index. -1 means nothing is current, and a toast
				// says so.
				int k = playlist.getCurrentIndex();
				if(k != -1)
				{
					loadTrack(k);
				} else
				{
					Toast toast = Toast.makeText(this, R.string.no_current_track, 1);
					toast.show();
				}
			} else
			{
				Toast toast1 = Toast.makeText(this, R.string.error_no_playlist, 1);
				toast1.show();
			}
			break;

		case R.id.rewind:
			if(isServicePlayingPlaylistItem())
			{
				audioService.seekTo(0);
				if(cacheService != null && playlist != null)
				{
					AudioItem audioitem = playlist.getCurrentItem();
					if(audioitem != null)
						cacheService.putInt(audioitem.getUrl(), 0);
				}
				if(getSeekBar() != null && isPlayingCurrentTrack())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;

		case R.id.delete:
			if(cacheService != null)
			{
				cacheService.deleteItem(getCurrentFileUrl());
			} else
			{
				Intent intent4 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent4.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", getCurrentFileUrl());
				startService(intent4);
			}
			break;
		}
		
		return flag2;
	}

	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int i, Dialog dialog)
	{
		super.onPrepareDialog(i, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Recomputes all four tracked items each time the menu is prepared. Unlike
		// updateDownloadItems, this also checks downloadEnabled and shows cancel for QUEUED as
		// well as for DOWNLOADING.
		if(gotoTrackItem != null)
			if(playlist != null && audioService != null) {
				boolean flag = playlist.isSame(audioService.getPlaylist());
				int j = playlist.getCurrentIndex();
				// The goto item shows when the service holds this playlist and its current index
				// is set and differs from the shown track.
				gotoTrackItem.setVisible(flag && j != -1 && j != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		
		if(downloadEnabled && cacheService != null && playlist != null) {
			String s = getCurrentFileUrl();
			AudioItem audioitem = playlist.getItem(trackIndex);
			boolean flag1 = audioitem != null && audioitem.isRemote() && !cacheService.isReady(s);
			if(downloadItem != null)
				downloadItem.setVisible(flag1 && canDownload(s));
			
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(flag1 && isQueuedOrDownloading(s));
			
			if(deleteItem != null)
				deleteItem.setVisible(audioitem != null && audioitem.isRemote() && cacheService.isReady(s));
		} else {
			if(downloadItem != null)
				downloadItem.setVisible(false);
			
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			
			if(deleteItem != null)
				deleteItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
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

	@Override
	public void onSaveInstanceState(Bundle outstate)
	{
		super.onSaveInstanceState(outstate);
		// Only the track index is saved; onCreate reads it back under the same "Track" key.
		outstate.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart()
	{
		// Loads the shown track, trying a restored index first and then TRACK_INDEX from the
		// intent. It then reads the play mode, binds both services unless they are bound or being
		// bound, registers the three receivers if they are absent, and refreshes the seek bar.
		// onStop undoes each step.
		super.onStart();
		AdManager.onActivityStarted(this);
		if(playlist == null)
		{
			playlist = Podcast3917_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast3917_PlaylistManager.getCurrentPlaylist();
			Playlist playlist1 = playlist;
		}
		if(playlist != null)
			if(trackIndex != -1)
			{
				loadTrack(trackIndex);
			} else
			{
				Intent intent = getIntent();
				if(intent != null)
				{
					int i = intent.getIntExtra("TRACK_INDEX", -1);
					if(i != -1)
						loadTrack(i);
				}
			}
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		if(!audioBound && !audioBinding)
		{
			audioBinding = true;
			// Binding with BIND_AUTO_CREATE creates the service without delivering this START
			// intent to onStartCommand. PLAY later goes through startAudioService, which also
			// calls startService.
			Intent intent1 = new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent1.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
			bindService(intent1, mCon, Context.BIND_AUTO_CREATE);
		}
		if(!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			Intent intent2 = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent2, mCac, Context.BIND_AUTO_CREATE);
		}
		if(audioReceiver == null)
		{
			IntentFilter intentfilter = new IntentFilter("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED");
			intentfilter.addAction("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter.addAction("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED");
			intentfilter.addAction("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED");
			intentfilter.addAction("com.mivorio.dev236075.app245542.broadcast.ERROR");
			intentfilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Podcast3917_Episode$AudioServiceReceiver(this);
			if(audioReceiver != null)
				registerReceiver(audioReceiver, intentfilter);
		}
		if(fileDownloaderReceiver == null)
		{
			IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
			intentfilter1.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS");
			intentfilter1.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
			intentfilter1.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			fileDownloaderReceiver = new Podcast3917_Episode$FileDownloaderReceiver(this);
			if(fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, intentfilter1);
		}
		if(cacheReceiver == null)
		{
			IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
			intentfilter2.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
			intentfilter2.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentfilter2.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
			intentfilter2.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
			intentfilter2.addAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new Podcast3917_Episode$AudioCacheServiceReceiver(this);
			if(cacheReceiver != null)
				registerReceiver(cacheReceiver, intentfilter2);
		}
		// Service connections arrive asynchronously, so audioService can still be null here. In
		// that case this call only looks up the bar.
		updateSeekBarProgress();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if(cacheService != null)
		{
			// The cache is saved under the file name that the cache receiver's LOADED branch
			// checks for, either directly or through a SAVE_CACHE intent when no cache is bound.
			cacheService.saveCache("Podcast3917_cache.dat");
		} else
		{
			Intent intent = new Intent("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", "Podcast3917_cache.dat");
			startService(intent);
		}
		
		// Clearing the bound and binding flags together with the references lets the next onStart
		// bind again.
		if(audioBound) {
			unbindService(mCon);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		
		if(cacheBound) {
			unbindService(mCac);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if(fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if(cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// These views are dropped so they are looked up again after a restart.
		statusText = null;
		seekBar = null;
		AdManager.onActivityStopped(this);
	}

	/**
	 * The ticker that wraps BlinkRunnable. It is started and stopped through startProgressTimer
	 * and stopProgressTimer, and stopped in onDestroy.
	 */
	private ProgressTicker progressTimer;
	/**
	 * onStart and startAudioService check these flags before binding, and onStop clears them after
	 * unbinding.
	 */
	boolean audioBound;
	private boolean audioBinding;
	boolean cacheBound;
	private boolean cacheBinding;
	boolean userSeeking;
	private Podcast3917_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast3917_Episode$AudioServiceReceiver audioReceiver;
	private Podcast3917_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Stays -1 until onCreate looks up the activity index. A negative value gives the app name as
	 * the title.
	 */
	int iconResId;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private boolean shareEnabled;
	/**
	 * Created in the constructor. The cache receiver posts a delayed update to it after a delete.
	 */
	final Handler handler;
	private ToggleClickListener2 playClickListener;
	private ActionClickListener pauseClickListener;

}
