/*
 * Drives one MediaPlayer for the current item of a screen-supplied Playlist. Start commands such
 * as PLAY, PAUSE, NEXT and STOP arrive in onStartCommand and funnel into processPlay, skip, pause,
 * resume or stop. playCurrent releases the old player, and prepareItem opens an asset, a cached
 * file or a URL asynchronously. onPrepared starts playback, while onCompletion and onError decide
 * what comes next. Every transition goes through setState, which keeps the playlist, the cache
 * statuses, the broadcasts, the position ticker and the foreground notification in step.
 * Live-stream checks and retries are delayed tasks posted on the main Handler, with at most one
 * pending watchdog.
 */
package com.mivorio.dev236075.app245542;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;

/**
 * Plays the current item of the playlist it is given, from a bundled asset, the cached download
 * or the remote URL, and reports its state, position and track by broadcast.
 */
public class AudioService extends Service implements FocusListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    /**
     * Prefix of every action, broadcast and extra name below.
     */
    static final String PACKAGE = "com.mivorio.dev236075.app245542";

    /**
     * Actions dispatched by onStartCommand. An action not matched there does nothing, and the
     * command still returns START_NOT_STICKY.
     */
    public static final String ACTION_PLAY = PACKAGE + ".audio.action.PLAY";
    public static final String ACTION_PAUSE = PACKAGE + ".audio.action.PAUSE";
    public static final String ACTION_STOP = PACKAGE + ".audio.action.STOP";
    public static final String ACTION_START = PACKAGE + ".audio.action.START";
    public static final String ACTION_PLAY_IF_PAUSED = PACKAGE + ".audio.action.PLAY_IF_PAUSED";
    public static final String ACTION_NEXT = PACKAGE + ".audio.action.NEXT";
    public static final String ACTION_PREVIOUS = PACKAGE + ".audio.action.PREVIOUS";

    /**
     * All of these are sent through newBroadcast, so only receivers inside this app package get
     * them.
     */
    public static final String BROADCAST_STATE_CHANGED = PACKAGE + ".broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PACKAGE + ".broadcast.POSITION_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PACKAGE + ".broadcast.TRACK_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PACKAGE + ".broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_ERROR = PACKAGE + ".broadcast.ERROR";

    /**
     * Extra keys. SEEK_POSITION and SEEK_TO are milliseconds, and TRACK_INDEX is a playlist index,
     * with -1 meaning "keep the current one".
     */
    public static final String EXTRA_STATE = PACKAGE + ".extra.STATE";
    public static final String EXTRA_PLAYER_TYPE = PACKAGE + ".extra.PLAYER_TYPE";
    public static final String EXTRA_CURRENT_ITEM = PACKAGE + ".extra.CURRENT_ITEM";
    public static final String EXTRA_SEEK_POSITION = PACKAGE + ".extra.SEEK_POSITION";
    public static final String EXTRA_FILE = PACKAGE + ".extra.FILE";
    public static final String EXTRA_TRACK_INDEX = PACKAGE + ".extra.TRACK_INDEX";
    public static final String EXTRA_ERROR_MESSAGE = PACKAGE + ".extra.ERROR_MESSAGE";
    public static final String EXTRA_SEEK_TO = PACKAGE + ".extra.SEEK_TO";
    public static final String EXTRA_AUDIO_ITEM = PACKAGE + ".extra.AUDIO_ITEM";

    /** The only player type; screens reset their controls for any other. */
    static final int PLAYER_TYPE = 2;
    /**
     * Volume for both channels while another app holds transient focus that allows ducking.
     */
    static final float DUCK_VOLUME = 0.1f;
    /**
     * One id for startForeground, notify and cancel, so one notification is replaced in place.
     */
    static final int NOTIFICATION_ID = 2;
    /**
     * Notification channel id, created on API 26 and later before building.
     */
    static final String CHANNEL_ID = "playback";

    /**
     * Where the current player reads from. prepareItem sets it before prepareAsync, and
     * releasePlayer resets it to SOURCE_NONE. isStreaming, isPlayingFromCache and isPlayingLocal
     * read it, and so does writeCacheStatus when choosing STREAMING or PLAYING.
     */
    static final int SOURCE_NONE = 0;
    static final int SOURCE_ASSET = 1;
    static final int SOURCE_CACHE = 2;
    static final int SOURCE_STREAM = 3;

    // Delays (ms) and retry limits of the live-stream URL checks, online and offline.
    static long onlineFirstDelay = 10000;
    static long offlineFirstDelay = 30000;
    static long onlineRetryDelay = 15000;
    static long offlineRetryDelay = 60000;
    static long onlineRefreshDelay = 30000;
    static long offlineRefreshDelay = 120000;
    static int maxOnlineRetries = 5;
    static int maxOfflineRetries = 2;

    // The player state, read directly under three names; setState keeps them equal.
    PlayerState state = PlayerState.Stopped;
    PlayerState playerState = PlayerState.Stopped;
    PlayerState a = PlayerState.Stopped;

    /**
     * The item last given to the player. releasePlayer and stopPlayback leave it in place, so a
     * later PLAY can be compared with it by URI.
     */
    AudioItem currentItem;
    /**
     * Set by the screens. While it is null, PLAY, NEXT and PREVIOUS do nothing, and playCurrent
     * stops.
     */
    Playlist playlist;
    Handler handler;
    Runnable retryRunnable;
    AudioFocusHelper focusHelper;
    /**
     * Set by retryRunnable before its replay. Cleared by processPlay, by a track change and by
     * onPrepared.
     */
    boolean fileError;
    boolean cacheBound;
    /**
     * Reset to 0 whenever a different track starts.
     */
    int retryCount;
    AudioCacheService cacheService;

    MediaPlayer player;
    private final IBinder binder = new LocalBinder();
    private PlayerCacheServiceConnection cacheConnection;
    /**
     * True only between onPrepared and the next releasePlayer; seeking and position reads need it.
     */
    private boolean prepared;
    /**
     * Milliseconds from the prepared player, or 0 for live streams, unknown lengths and released
     * players.
     */
    private int duration;
    /**
     * A position to apply once prepared, in milliseconds. -1 means none, and only values above 0
     * are applied.
     */
    private int seekOnPrepare = -1;
    private int source = SOURCE_NONE;
    /**
     * Used only while the playlist has no mode of its own (see getRepeatMode and getShuffleMode).
     */
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /**
     * Written by setUserRequested and its many aliases, read by isAutoPlay.
     */
    private boolean autoPlay;
    private boolean cacheAvailable;
    /**
     * True while the volume is lowered to DUCK_VOLUME, so onFocusGained knows to restore it.
     */
    private boolean ducked;
    /**
     * Marks a pause caused by focus loss, so only that pause is undone when focus returns.
     */
    private boolean pausedByFocusLoss;
    /**
     * The single pending delayed live-stream task. schedule cancels the old one before posting a
     * new one.
     */
    private Runnable watchdog;

    /** Sends the position about once a second while playing. */
    private final Runnable positionTicker = new Runnable()
    {
        public void run()
        {
            // The ticker stops itself once the state is not Playing. setState removes and reposts
            // it, so only one chain runs.
            if(state == PlayerState.Playing)
            {
                sendPosition(getPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    /** Binder whose getService returns this AudioService. */
    public class LocalBinder extends ServiceBinder
    {
        public LocalBinder()
        {
            // Hands the outer service to ServiceBinder as well, so both getService paths give the
            // same object.
            super(AudioService.this);
        }

        @Override
        public AudioService getService()
        {
            return AudioService.this;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created on the thread running onCreate, which is the main thread, so every posted task
        // and ticker runs there.
        handler = new Handler();
        // This service is the FocusListener, so focus changes arrive at onFocusGained and
        // onFocusLost.
        focusHelper = new AudioFocusHelper(this, this);
        // Replays the current item once after a failed live stream that is online; a second
        // failure then counts as a file error.
        retryRunnable = new Runnable()
        {
            public void run()
            {
                fileError = true;
                playCurrent(-1);
            }
        };
        // Binding starts here with BIND_AUTO_CREATE. Until cacheService is set, prepareItem never
        // looks for a cached file and writeCacheStatus does nothing.
        cacheConnection = new PlayerCacheServiceConnection(this);
        bindService(new Intent(PACKAGE + ".AudioCache.action.START", null, this, AudioCacheService.class),
                cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every client gets the same binder and so the same service object.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The intent can be null, and then no branch matches.
        String action = intent != null ? intent.getAction() : null;
        if(ACTION_PLAY.equals(action))
        {
            // -1 means "play the current item". For example, an empty selection (current index -1)
            // becomes index 0.
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            // Nothing chosen yet: PLAY starts at the first track.
            if(index < 0 && playlist != null && playlist.getCurrentIndex() < 0)
                index = 0;
            // An absent seek extra gives -1, so playback starts from the beginning.
            processPlay(index, intent.getIntExtra(EXTRA_SEEK_TO, -1));
        }
        else if(ACTION_PAUSE.equals(action))
        {
            pause();
        }
        else if(ACTION_STOP.equals(action))
        {
            stop();
        }
        else if(ACTION_PLAY_IF_PAUSED.equals(action))
        {
            AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
            // With no item in the extra, any paused item resumes. With one, its URI must match the
            // current item.
            if(state == PlayerState.Paused && (item == null || item.isSameAs(currentItem)))
                resume();
        }
        else if(ACTION_NEXT.equals(action))
        {
            skip(true);
        }
        else if(ACTION_PREVIOUS.equals(action))
        {
            skip(false);
        }
        // START_NOT_STICKY stops the system from restarting the service after a kill unless a new
        // start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Drops the ticker, retry, watchdog and any task posted by onError before the player goes
        // away, so none runs on a destroyed service.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        focusHelper.abandonFocus();
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // Nulling the connection keeps unbindService from running twice.
        if(cacheConnection != null)
        {
            unbindService(cacheConnection);
            cacheConnection = null;
        }
        cacheBound = false;
        cacheService = null;
        super.onDestroy();
    }

    // ---- playback ----

    /** PLAY: selects index (or keeps the current one) and plays it; a paused item resumes. */
    void processPlay(int index, int seekTo)
    {
        // Example: index -1 with current index 3 and the same URI as currentItem while a player
        // exists gives a resume, which does nothing if already playing. A different URI starts
        // item 3 fresh.
        if(playlist == null)
            return;
        if(index < 0)
            index = playlist.getCurrentIndex();
        AudioItem item = playlist.getItem(index);
        if(item == null)
            return;
        // Set before the comparison, so the playlist shows the selection even when playback only
        // resumes.
        playlist.setCurrentIndex(index);
        if(player != null && item.isSameAs(currentItem))
        {
            // A paused item resumes; one playing or preparing goes on.
            resume();
            return;
        }
        // An explicit start clears any earlier file error before the new attempt.
        fileError = false;
        playCurrent(seekTo);
    }

    /** Starts the playlist's current item from its best source, seeking to seekTo (ms) when set. */
    void playCurrent(int seekTo)
    {
        // Cancels delayed work from an earlier failure so it cannot restart playback over this
        // start.
        handler.removeCallbacks(retryRunnable);
        stopWatchdog();
        AudioItem item = playlist != null ? playlist.getItem(playlist.getCurrentIndex()) : null;
        if(item == null)
        {
            // An index with no item, such as one past the end, ends playback instead of leaving
            // the old player running.
            stopPlayback(this);
            return;
        }
        releasePlayer();
        // Replaying the same URI (ONE_TRACK repeat, a retry) is not a change. In that case the old
        // status, retryCount and fileError stay, and no TRACK_CHANGED is sent.
        boolean trackChanged = currentItem == null || !item.isSameAs(currentItem);
        if(trackChanged)
            writeCacheStatus(currentItem, PlayerState.Stopped);
        currentItem = item;
        seekOnPrepare = seekTo;
        if(trackChanged)
        {
            retryCount = 0;
            fileError = false;
            sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()));
            sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
        }
        // The item's own URI is the stream address here; prepareUrl passes a different one.
        prepareItem(item, item.getUri());
    }

    /** Sets the data source for item (played from uri when it is remote) and prepares it. */
    private void prepareItem(AudioItem item, String uri)
    {
        // A new player for every attempt. The partial wake lock keeps the CPU running while audio
        // plays with the screen off.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try
        {
            // A cached path is looked up only when the service exists and reports the item ready.
            String cachedPath = cacheService != null && cacheService.isReady(item.getUri())
                    ? cacheService.getFilePath(item.getUri()) : null;
            // Precedence is asset, then an existing cached file, then the given uri. For example,
            // a ready cache entry whose file is gone falls back to streaming.
            if(item.isAsset())
            {
                String folder = playlist.getFolder();
                // With folder "music" and URI "a.mp3" the asset path is "music/a.mp3". With no
                // folder, the URI is the asset path as it stands.
                String path = folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri();
                AssetFileDescriptor fd = getAssets().openFd(path);
                // The descriptor points into the app package, so the player gets the start offset
                // and length of just this asset.
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                source = SOURCE_ASSET;
            }
            else if(cachedPath != null && new File(cachedPath).exists())
            {
                player.setDataSource(cachedPath);
                source = SOURCE_CACHE;
            }
            else
            {
                player.setDataSource(uri);
                source = SOURCE_STREAM;
            }
            // The state is set before prepareAsync so listeners see Preparing. Preparing writes no
            // cache status.
            setState(PlayerState.Preparing);
            player.prepareAsync();
        }
        catch(Exception e)
        {
            // The player passed in is the one just created, so onError's stale-player check
            // passes. A missing asset or a bad data source then follows the same live or non-live
            // path as a playback error.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void onPrepared(MediaPlayer mp)
    {
        // Ignores callbacks from a player that has since been replaced.
        if(mp != player)
            return;
        prepared = true;
        fileError = false;
        // A negative duration from the player becomes 0, and live streams always get 0.
        duration = isLive() ? 0 : Math.max(0, mp.getDuration());
        if(seekOnPrepare > 0 && !isLive())
            mp.seekTo(seekOnPrepare);
        // Cleared after use, so a later re-prepare of the same item starts at the beginning.
        seekOnPrepare = -1;
        focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
        // Full volume on every start undoes any duck left over from an earlier player.
        mp.setVolume(1.0f, 1.0f);
        ducked = false;
        mp.start();
        // Comes after the source is known, so writeCacheStatus records STREAMING or PLAYING
        // correctly.
        setState(PlayerState.Playing);
        sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    public void onCompletion(MediaPlayer mp)
    {
        if(mp != player)
            return;
        // The final position sent is the full duration, so screens show the end of the track.
        sendPosition(duration);
        // ONE_TRACK plays the track again; the last track of a sequential playlist ends playback
        // unless ALL_TRACKS repeats it; otherwise the playlist moves on (at random when shuffled).
        RepeatMode repeat = getRepeatMode();
        // Example: OFF and SEQUENTIAL at index 4 of 5 gives 4 + 1 >= 5, so playback stops. At
        // index 2 it skips to the next track.
        if(repeat == RepeatMode.ONE_TRACK)
            playCurrent(-1);
        else if(repeat == RepeatMode.OFF && getShuffleMode() == ShuffleMode.SEQUENTIAL
                && playlist.getCurrentIndex() + 1 >= playlist.size())
            stopPlayback(this);
        else
            skip(true);
    }

    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning true marks every error handled, so MediaPlayer never follows it with
        // onCompletion.
        if(mp != player)
            return true;
        if(isLive())
        {
            // A live stream may only be offline: its status page decides (StreamCheckCallback).
            handler.post(new DelayedActionTask(this));
        }
        else
        {
            // Stops playback and broadcasts ERROR with the localised message.
            showError(this, getString(R.string.error_accessing_audio_file));
        }
        return true;
    }

    /** NEXT/PREVIOUS: the playlist moves as the user asked, and its new current item plays. */
    void skip(boolean forward)
    {
        // An empty or absent playlist ignores NEXT and PREVIOUS.
        if(playlist == null || playlist.size() == 0)
            return;
        if(forward)
            playlist.advance(AdvanceMode.MANUAL);
        else
            playlist.previous();
        // The new current item always starts from position 0.
        playCurrent(-1);
    }

    void pause()
    {
        // Only a playing player pauses; a preparing one keeps preparing.
        if(state == PlayerState.Playing && player != null)
        {
            player.pause();
            setState(PlayerState.Paused);
            // Sends the paused position so screens show where playback stopped.
            sendPosition(getPosition());
        }
    }

    void resume()
    {
        // Only a paused player resumes. Focus is asked for again because it may have been given up
        // meanwhile.
        if(state == PlayerState.Paused && player != null)
        {
            pausedByFocusLoss = false;
            focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
            player.start();
            setState(PlayerState.Playing);
        }
    }

    public void stop()
    {
        // Pending retry and watchdog tasks go first, so nothing restarts the track after this
        // stop.
        handler.removeCallbacks(retryRunnable);
        stopWatchdog();
        stopPlayback(this);
    }

    public void seekTo(int position)
    {
        // A prepared live stream ignores seeks. An unprepared player stores the position for
        // onPrepared.
        if(prepared && player != null && !isLive())
        {
            player.seekTo(position);
            sendPosition(position);
        }
        else if(!prepared)
        {
            seekOnPrepare = position;
        }
    }

    private void releasePlayer()
    {
        // The ticker stops with the player, because positions of a released player mean nothing.
        handler.removeCallbacks(positionTicker);
        if(player != null)
        {
            // Listeners are detached before release, so no late callback reaches this service.
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.release();
            player = null;
        }
        // Only player-bound fields are reset. The state and currentItem stay as they are, and
        // callers that need a new state call setState.
        prepared = false;
        duration = 0;
        source = SOURCE_NONE;
    }

    /** Every transition: the three state fields, the playlist, the cache status, a STATE_CHANGED
     * broadcast, the position ticker and the notification. */
    void setState(PlayerState newState)
    {
        state = newState;
        playerState = newState;
        a = newState;
        if(playlist != null)
            playlist.setPlayerState(newState);
        // The cache status is updated before the broadcast, so screens refreshing on STATE_CHANGED
        // read the new status.
        writeCacheStatus(currentItem, newState);
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE);
        // getCurrentItem is never null, so the extra is always an item parcel.
        intent.putExtra(EXTRA_CURRENT_ITEM, getCurrentItem());
        sendBroadcast(intent);
        // Removing first keeps two ticker chains from running at once.
        handler.removeCallbacks(positionTicker);
        if(newState == PlayerState.Playing)
            handler.postDelayed(positionTicker, 1000);
        updateNotification();
    }

    /** Writes item's status into the bound cache, by the rule of the screens' cache refresh tasks:
     * STREAMING or PLAYING while it plays, PAUSED, and STOPPED once a playing or paused item stops. */
    private void writeCacheStatus(AudioItem item, PlayerState newState)
    {
        // No bound cache or no item means there is nothing to record.
        if(cacheService == null || item == null)
            return;
        String url = item.getUrl();
        if(newState == PlayerState.Playing)
            cacheService.setState(url, isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
        else if(newState == PlayerState.Paused)
            cacheService.setState(url, CacheStatus.PAUSED);
        else if(newState == PlayerState.Stopped)
        {
            CacheStatus status = cacheService.getState(url);
            // Stopping downgrades only an active status. Any other status of the URI is left as it
            // is.
            if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING || status == CacheStatus.PAUSED)
                cacheService.setState(url, CacheStatus.STOPPED);
        }
    }

    private Intent newBroadcast(String action)
    {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        return intent;
    }

    void sendPosition(int position)
    {
        Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        // Pairs the position with the current URI, so a screen can ignore positions for another
        // track.
        intent.putExtra(EXTRA_FILE, getCurrentItem().getUri());
        sendBroadcast(intent);
    }

    /** Shows what plays in a notification, in the foreground while playing or preparing. */
    void updateNotification()
    {
        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Stopped leaves the foreground and removes the notification altogether.
        if(state == PlayerState.Stopped)
        {
            stopForeground(true);
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        // API 26 and later need a channel. IMPORTANCE_LOW shows it without sound.
        if(Build.VERSION.SDK_INT >= 26)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(this);
        }
        // With no launch intent, the notification simply has no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if(launch != null)
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder
                .setSmallIcon(state == PlayerState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setContentText(getString(R.string.app_name))
                .setOngoing(state != PlayerState.Paused)
                .getNotification();
        // Paused leaves the foreground but keeps a swipeable notification, updated with notify.
        // Playing and Preparing keep the service in the foreground.
        if(state == PlayerState.Paused)
        {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
        else
        {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    // ---- audio focus ----

    public void onFocusGained()
    {
        // Undoes a duck from onFocusLost.
        if(ducked && player != null)
            player.setVolume(1.0f, 1.0f);
        ducked = false;
        // A pause the user made is never undone here, only one caused by focus loss.
        if(pausedByFocusLoss)
            resume();
        pausedByFocusLoss = false;
    }

    public void onFocusLost(boolean canDuck)
    {
        // Focus loss while paused, stopped or preparing changes nothing.
        if(state != PlayerState.Playing || player == null)
            return;
        if(canDuck)
        {
            player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            ducked = true;
        }
        else
        {
            // pause() runs first because the flag must mark a pause that really happened.
            pause();
            pausedByFocusLoss = true;
        }
    }

    // ---- live streams ----

    /** Asks the stream's status page whether the live stream is online (StreamCheckCallback). */
    void checkStream()
    {
        // Checks the current item's URI. The answer goes to StreamCheckCallback.
        new LiveStreamInfoTask(new StreamCheckCallback(this)).execute(getCurrentItem().getUri());
    }

    /** Plays url for the current item. */
    void prepareUrl(String url)
    {
        // An empty url or no current item is ignored.
        if(url == null || url.length() == 0 || currentItem == null)
            return;
        releasePlayer();
        // For an asset or an item with a cached file, prepareItem still takes those sources, and
        // url is not used.
        prepareItem(currentItem, url);
    }

    /** Re-reads the status of the live stream at url while it is the current item. */
    void startUrl(String url)
    {
        // Drops a stale request when the track has changed or playback stopped in the meantime.
        if(url != null && currentItem != null && url.equals(currentItem.getUri()) && state != PlayerState.Stopped)
            new LiveStreamInfoTask(new StreamResolveCallback(this)).execute(url);
    }

    void scheduleRetry(String url, long delay)
    {
        // Both schedulers go through schedule, so a new one replaces any pending watchdog.
        schedule(new PrepareUrlTask(this, url), delay);
    }

    void scheduleStartUrl(String url, long delay)
    {
        schedule(new StartUrlTask(this, url), delay);
    }

    private void schedule(Runnable task, long delay)
    {
        // At most one watchdog is ever pending.
        stopWatchdog();
        watchdog = task;
        handler.postDelayed(task, delay);
    }

    void stopWatchdog()
    {
        if(watchdog != null)
            handler.removeCallbacks(watchdog);
        watchdog = null;
    }

    void refreshPlayback()
    {
        // Makes the screens re-read the now-playing text.
        sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    void notifyUrlChanged(String url)
    {
        // Sends the same broadcast as refreshPlayback.
        sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    static void showError(AudioService service, String message)
    {
        // Pending retry and watchdog are cancelled first, so no delayed task restarts the failed
        // track after the error.
        service.handler.removeCallbacks(service.retryRunnable);
        service.stopWatchdog();
        stopPlayback(service);
        Intent intent = service.newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        service.sendBroadcast(intent);
    }

    static void stopPlayback(AudioService service)
    {
        // Releases the player, gives up focus and clears the focus-pause flag. Stopped then
        // removes the notification and marks the cache entry STOPPED. currentItem is kept.
        service.releasePlayer();
        service.focusHelper.abandonFocus();
        service.pausedByFocusLoss = false;
        service.setState(PlayerState.Stopped);
    }

    static void resolveNextUrl(AudioService service)
    {
        // Prepares the current item again from its own URI.
        service.prepareUrl(service.getCurrentUrl());
    }

    static void onRetryComplete(AudioService service)
    {
        service.updateNotification();
    }

    static void onMetadataComplete(AudioService service)
    {
        service.refreshPlayback();
    }

    // ---- state read by the screens ----

    public Playlist getPlaylist()
    {
        return playlist;
    }

    public void setPlaylist(Playlist playlist)
    {
        // Only stores the playlist; updatePlaylist pushes the player state into it.
        this.playlist = playlist;
    }

    /** Brings a (re)assigned playlist in step with the player; playback goes on. */
    public void updatePlaylist()
    {
        // Copies the service state into the playlist without touching the player.
        if(playlist != null)
            playlist.setPlayerState(state);
    }

    public void setUserRequested(boolean value)
    {
        autoPlay = value;
    }

    public boolean isAutoPlay()
    {
        return autoPlay;
    }

    /** Cache-ready flag set by the screens when their cache connects. */
    public void setCacheAvailable(boolean value)
    {
        cacheAvailable = value;
    }

    public RepeatMode getRepeatMode()
    {
        // The playlist's mode wins, and the field is the fallback when there is no playlist or it
        // has no mode.
        RepeatMode mode = playlist != null ? playlist.getRepeatMode() : null;
        return mode != null ? mode : repeatMode;
    }

    public void setRepeatMode(RepeatMode mode)
    {
        // Written to both places, so the value survives a playlist swap.
        repeatMode = mode;
        if(playlist != null)
            playlist.setRepeatMode(mode);
    }

    public ShuffleMode getShuffleMode()
    {
        ShuffleMode mode = playlist != null ? playlist.getShuffleMode() : null;
        return mode != null ? mode : shuffleMode;
    }

    public void setShuffleMode(ShuffleMode mode)
    {
        // Same two-place write as setRepeatMode.
        shuffleMode = mode;
        if(playlist != null)
            playlist.setShuffleMode(mode);
    }

    public String getPlayAction()
    {
        return ACTION_PLAY;
    }

    public String getPauseAction()
    {
        return ACTION_PAUSE;
    }

    public String getStopAction()
    {
        return ACTION_STOP;
    }

    public String getNextAction()
    {
        return ACTION_NEXT;
    }

    public String getPrevAction()
    {
        return ACTION_PREVIOUS;
    }

    public PlayerState getPlayerState()
    {
        return state;
    }

    public int getMode()
    {
        return PLAYER_TYPE;
    }

    public boolean isPlaying()
    {
        return state == PlayerState.Playing;
    }

    public boolean isPaused()
    {
        return state == PlayerState.Paused;
    }

    public boolean isStopped()
    {
        return state == PlayerState.Stopped;
    }

    public boolean isPreparing()
    {
        return state == PlayerState.Preparing;
    }

    public boolean isPrepared()
    {
        return prepared;
    }

    public boolean isSeekable()
    {
        // Seekable needs a prepared player and a non-live item.
        return prepared && !isLive();
    }

    public boolean isActive()
    {
        // Active needs a state other than Stopped and an item.
        return state != PlayerState.Stopped && currentItem != null;
    }

    public boolean isStreaming()
    {
        return source == SOURCE_STREAM;
    }

    public boolean isPlayingFromCache()
    {
        return source == SOURCE_CACHE;
    }

    public boolean isPlayingLocal()
    {
        return source == SOURCE_ASSET || source == SOURCE_CACHE;
    }

    private boolean isLive()
    {
        // False with no current item.
        return currentItem != null && currentItem.isLive();
    }

    public int getCurrentIndex()
    {
        // -1 when there is no playlist.
        return playlist != null ? playlist.getCurrentIndex() : -1;
    }

    /** Never null: the empty item when nothing was played. */
    public AudioItem getCurrentItem()
    {
        // Callers can chain calls on the result without a null check.
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public String getCurrentUrl()
    {
        return getCurrentItem().getUrl();
    }

    public String getPlayingUri()
    {
        return getCurrentItem().getUri();
    }

    public String getNowPlayingText()
    {
        // isActive guarantees currentItem is non-null. Otherwise the no_track string is shown.
        return isActive() ? currentItem.getTitle() : getString(R.string.no_track);
    }

    public int getPosition()
    {
        // Live streams and unprepared players report 0.
        return prepared && player != null && !isLive() ? player.getCurrentPosition() : 0;
    }

    public int getDuration()
    {
        return duration;
    }

    // ---- other names callers use ----

    public void load(Playlist playlist) { setPlaylist(playlist); }

    /**
     * Every alias below only calls updatePlaylist.
     */
    public void prepare() { updatePlaylist(); }
    public void refresh() { updatePlaylist(); }
    public void refreshPlaylist() { updatePlaylist(); }
    public void syncPlaylist() { updatePlaylist(); }
    public void reloadPlaylist() { updatePlaylist(); }
    public void preparePlaylist() { updatePlaylist(); }
    public void applyPlaylist() { updatePlaylist(); }
    public void bindPlaylist() { updatePlaylist(); }
    public void update() { updatePlaylist(); }
    public void updateState() { updatePlaylist(); }
    public void syncState() { updatePlaylist(); }
    public void resetQueue() { updatePlaylist(); }
    public void refreshQueue() { updatePlaylist(); }
    public void prepareQueue() { updatePlaylist(); }
    public void prepareTrack() { updatePlaylist(); }
    public void notifyPlaylistChanged() { updatePlaylist(); }

    /**
     * Every alias below only sets autoPlay.
     */
    public void setActive(boolean value) { setUserRequested(value); }
    public void setAutoPlay(boolean value) { setUserRequested(value); }
    public void setAutoplay(boolean value) { setUserRequested(value); }
    public void setAutoAdvance(boolean value) { setUserRequested(value); }
    public void setAutoResume(boolean value) { setUserRequested(value); }
    public void setAutoStart(boolean value) { setUserRequested(value); }
    public void setManualControl(boolean value) { setUserRequested(value); }
    public void setStartedByUser(boolean value) { setUserRequested(value); }
    public void setUserInitiated(boolean value) { setUserRequested(value); }
    public void setUserInvoked(boolean value) { setUserRequested(value); }
    public void setUserAction(boolean value) { setUserRequested(value); }
    public void setPlayRequested(boolean value) { setUserRequested(value); }
    public void setPlayWhenReady(boolean value) { setUserRequested(value); }
    public void setPlayOnLoad(boolean value) { setUserRequested(value); }
    public void setPlayOnStart(boolean value) { setUserRequested(value); }
    public void setNeedsPlay(boolean value) { setUserRequested(value); }
    public void setShouldPlay(boolean value) { setUserRequested(value); }
    public void setStartPlaying(boolean value) { setUserRequested(value); }
    public void setPendingPlay(boolean value) { setUserRequested(value); }
    public void setPendingStart(boolean value) { setUserRequested(value); }
    public void setStartOnReady(boolean value) { setUserRequested(value); }
    public void setPlaylistActive(boolean value) { setUserRequested(value); }
    public void setPlaylistEnabled(boolean value) { setUserRequested(value); }
    public void setPlaybackEnabled(boolean value) { setUserRequested(value); }
    public void setPlayInBackground(boolean value) { setUserRequested(value); }
    public void setKeepAlive(boolean value) { setUserRequested(value); }
    public void setResumeOnConnect(boolean value) { setUserRequested(value); }

    /**
     * Every alias below only sets cacheAvailable.
     */
    public void setCacheEnabled(boolean value) { setCacheAvailable(value); }
    public void setCacheActive(boolean value) { setCacheAvailable(value); }
    public void setCacheMode(boolean value) { setCacheAvailable(value); }
    public void setCaching(boolean value) { setCacheAvailable(value); }
    public void setCachingEnabled(boolean value) { setCacheAvailable(value); }
    public void setUseCache(boolean value) { setCacheAvailable(value); }


    public ShuffleMode getShuffleState() { return getShuffleMode(); }
    public ShuffleMode getSavedShuffleMode() { return getShuffleMode(); }

    public String getActionPlay() { return getPlayAction(); }
    public String getPlayContext() { return getPlayAction(); }
    public String getActionPause() { return getPauseAction(); }
    public String getPauseContext() { return getPauseAction(); }
    public String getActionStop() { return getStopAction(); }
    public String getStopContext() { return getStopAction(); }
    public String getActionNext() { return getNextAction(); }
    public String getNextContext() { return getNextAction(); }
    public String getPreviousAction() { return getPrevAction(); }
    public String getActionPrevious() { return getPrevAction(); }
    public String getPrevContext() { return getPrevAction(); }

    public PlayerState getState() { return getPlayerState(); }

    /**
     * All of these return the constant PLAYER_TYPE (2), not the player state.
     */
    public int getPlayMode() { return getMode(); }
    public int getPlaybackMode() { return getMode(); }
    public int getPlaybackState() { return getMode(); }
    public int getStatus() { return getMode(); }
    public int getPlayerStatus() { return getMode(); }
    public int getPlaybackStatus() { return getMode(); }
    public int getPlayerMode() { return getMode(); }

    /**
     * Aliases of the state predicates above, each returning its target unchanged.
     */
    public boolean isIdle() { return isStopped(); }
    public boolean isLoading() { return isPreparing(); }
    public boolean isBuffering() { return isPreparing(); }
    public boolean isLoaded() { return isPrepared(); }
    public boolean isMediaLoaded() { return isPrepared(); }
    public boolean isBuffered() { return isPrepared(); }
    public boolean isReady() { return isPrepared(); }
    public boolean hasNowPlaying() { return isActive(); }
    public boolean hasCurrentTrack() { return isActive(); }
    public boolean hasTrack() { return isActive(); }
    public boolean hasCurrentSession() { return isActive(); }
    public boolean isPlayerActive() { return isActive(); }
    public boolean isStreamingNow() { return isStreaming(); }
    public boolean isStreamingPlayback() { return isStreaming(); }
    public boolean isPlayingStream() { return isStreaming(); }
    public boolean isPlayingFromStream() { return isStreaming(); }
    public boolean isStreamed() { return isStreaming(); }
    public boolean isStreamActive() { return isStreaming(); }
    public boolean isPlayingCached() { return isPlayingFromCache(); }
    public boolean isPlayingCachedFile() { return isPlayingFromCache(); }
    public boolean isCachePlaying() { return isPlayingFromCache(); }
    public boolean isCachedPlayback() { return isPlayingFromCache(); }
    public boolean isPlayingLocalFile() { return isPlayingLocal(); }
    public boolean isPlayingLocally() { return isPlayingLocal(); }
    public boolean isLocalPlayback() { return isPlayingLocal(); }
    public boolean isLocal() { return isPlayingLocal(); }
    public boolean isLocalActive() { return isPlayingLocal(); }
    public boolean isLocalNow() { return isPlayingLocal(); }
    public boolean isPlayingFromFile() { return isPlayingLocal(); }

    public int getTrackIndex() { return getCurrentIndex(); }
    public int getCurrentTrackIndex() { return getCurrentIndex(); }
    public int getPlayingIndex() { return getCurrentIndex(); }
    public int getPlaylistIndex() { return getCurrentIndex(); }
    public int getPlaybackIndex() { return getCurrentIndex(); }
    public int getPlaylistPosition() { return getCurrentIndex(); }

    public AudioItem getPlayingItem() { return getCurrentItem(); }
    public AudioItem getLoadedItem() { return getCurrentItem(); }

    /**
     * All return the now-playing text, including no_track when nothing is active.
     */
    public String getNowPlayingTitle() { return getNowPlayingText(); }
    public String getCurrentTitle() { return getNowPlayingText(); }
    public String getTrackTitle() { return getNowPlayingText(); }
    public String getCurrentTrackTitle() { return getNowPlayingText(); }
    public String getTrackName() { return getNowPlayingText(); }
    public String getTitle() { return getNowPlayingText(); }

    /**
     * Position and duration aliases, in milliseconds.
     */
    public int getCurrentPosition() { return getPosition(); }
    public int getPositionMillis() { return getPosition(); }
    public int getPlaybackPosition() { return getPosition(); }
    public int getSeekPosition() { return getPosition(); }
    public int getDurationMillis() { return getDuration(); }

    /**
     * Same rules as seekTo.
     */
    public void seek(int position) { seekTo(position); }
}
