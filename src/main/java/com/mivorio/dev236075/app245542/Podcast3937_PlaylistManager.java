/*
 * Runs playlist jobs as an IntentService: LOAD, EXPAND and SAVE intents are handled one at a time
 * on a worker thread, while CANCEL is caught in onStartCommand on the main thread so it can flag
 * work that is already running. All three jobs share the static currentPlaylist. LOAD fills it
 * from a file through PlaylistStore, EXPAND rebuilds it with tracks from string-array resources
 * through PlaylistExpander, and SAVE writes it back, so EXPAND and SAVE need a playlist loaded or
 * set first. Each status change is written to private SharedPreferences, so the static isLoading,
 * isSaving and isExpanding checks can read it from any context. Each outcome is announced by a
 * broadcast in the default category.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3937_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read or cancelled from onStartCommand and onDestroy on the
     * main thread, hence volatile; a new store replaces it on each load or save.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Set only by EXPAND and kept afterwards, so a later LOAD on the same instance also checks
     * whether this expander was cancelled.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Shared with callers through getCurrentPlaylist and setCurrentPlaylist; LOAD and a successful
     * EXPAND replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last value passed to setStatus; broadcastError and the NOT_LOADED
     * broadcast read this field, while static callers read the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and not cleared in this class, so every later LOAD or EXPAND handled
     * by the same instance takes its cancelled branch.
     */
    private volatile boolean cancelled;

    /**
     * IntentService uses this string as the name of its worker thread.
     */
    public Podcast3937_PlaylistManager() {
        super("Podcast3937_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the store neither fails nor is cancelled and the file is young
     * enough, setting FRESH; otherwise it returns null with the reason left in status, and the
     * caller picks the broadcast from that status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        long timestamp, current;

        playlistStore = new PlaylistStore();
        if(playlistStore != null) {
            try {
                // Taken before the load, so time spent reading the file does not count toward the
                // file's age.
                current = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // If the store reports cancelled, status stays LOADING and null is returned; if it
                // reports failed, status is ERROR_LOADING.
                if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Age is current minus the stored timestamp: with current 1,000,000 and
                    // timestamp 900,000 the age is 100,000, within the default maxAge of
                    // 86,400,000, so the result is FRESH; a timestamp later than current gives a
                    // negative age and is STALE.
                    timestamp = playlistStore.timestamp;
                    // A non-positive maxAge disables the staleness check
                    if(maxAge <= 0 || (current - timestamp >= 0 && current - timestamp <= maxAge)) {
                        // The playlist is only taken from the store when fresh, so a STALE result
                        // still returns null even though the file was read.
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if(playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file gets its own NOT_FOUND status instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, so it works without a service instance; returns
     * UNKNOWN if nothing was stored, and valueOf throws IllegalArgumentException if the stored
     * name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref;
        String statusName;

        // Must be the same preferences name that setStatus writes to, or these static checks would
        // only ever see UNKNOWN.
        pref = context.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager",
                Context.MODE_PRIVATE);
        if(pref != null && pref.contains("STATUS")) {
            statusName = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * Lets a caller supply the playlist that EXPAND and SAVE use without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Podcast3937_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an ERROR
     * broadcast; otherwise the playlist is written through a new PlaylistStore and PLAYLIST_SAVED
     * carries the filename. Called by SAVE and by EXPAND when saveAfter is set.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, (String) null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(playlist);

            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    // Status moves to SAVED before the broadcast is sent, so a receiver calling
                    // isSaving already gets false.
                    setStatus(PlaylistStatus.SAVED);
                    Intent response = new Intent();
                    response.setAction("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    response.addCategory(Intent.CATEGORY_DEFAULT);
                    response.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, (String) null);
                }
            }
        }
    }

    /**
     * Updates the field and persists the name under STATUS; commit writes synchronously, so the
     * stored value is current before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        SharedPreferences pref;

        this.status = status;
        pref = getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager",
                             Context.MODE_PRIVATE);

        if(pref != null) {
            SharedPreferences.Editor edit = pref.edit();

            if(edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers set the failure status first; a null
     * filename or playlistId is left out of the intent rather than sent as an empty extra.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent response = new Intent();
        response.setAction("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.ERROR");
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());

        if(filename != null) {
            response.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
        }

        if(playlistId != null) {
            response.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(response);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status;

        status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too, so a caller waiting for a load keeps waiting while the
     * playlist is expanded.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving here, in the same way it counts in isLoading.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A pending or running store is marked CANCELLED unless status is SAVING, which leaves a save
     * in progress alone; a pending or running expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if(status != PlaylistStatus.SAVING) {
            if(playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time, dispatching on the
     * action string; a null intent does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if(intent != null) {
            action = intent.getAction();

            if("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.action.LOAD".equals(action)) {
                Intent response;
                String filename;
                long maxAge = 0;

                // Status becomes LOADING before the filename is checked, so isLoading is true for
                // the whole request.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms, one day, when the intent carries no such extra.
                maxAge = intent.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename reports ERROR_LOADING without creating a store.
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String) null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation beats any result: the flag from onStartCommand, a cancelled
                    // store or an expander left from an earlier EXPAND all give CANCELLED_LOADING,
                    // even when a playlist was returned.
                    if(cancelled ||
                       (playlistStore != null &&
                        playlistStore.isCancelled()) ||
                       (playlistExpander != null &&
                        playlistExpander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String) null);
                    } else {
                        if(playlist != null) {
                            if (playlist != null) {
                                response = new Intent();
                                response.setAction("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                response.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published to the static field before the broadcast, so a
                                // receiver calling getCurrentPlaylist gets the new playlist.
                                Podcast3937_PlaylistManager.currentPlaylist = playlist;
                                response.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(response);
                            }
                        } else {
                            response = new Intent();
                            response.setAction("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            response.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                            response.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", status.name());
                            response.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(response);
                        }
                    }
                }
            } else if("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist playlist = null;
                int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                String filename, playlist_id;
                boolean saveAfter = false;

                setStatus(PlaylistStatus.EXPANDING);
                playlist = currentPlaylist;

                if(playlist != null) {
                    // Kept apart because playlist may be set to null below, and the error
                    // broadcasts still need the id.
                    playlist_id = playlist.getId();
                    // Each of the four ids must name a string-array resource; getStringArray
                    // throws Resources.NotFoundException for an id that does not resolve, such as
                    // the default 0.
                    filesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");

                    // Only an empty filename stops the flag being read; a missing filename is
                    // null, still reads it, and savePlaylist then reports ERROR_SAVING.
                    if(!"".equals(filename)) {
                        saveAfter = intent.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A cancel seen before any resource is read is reported at once, and playlist
                    // is nulled so nothing gets published.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.getId());

                        playlist = null;
                    } else if(playlist != null) {
                        Resources resources;

                        resources = getResources();
                        if(resources != null) {
                            String[] files;
                            String[] titles;
                            String[] descriptions;
                            String[] trackTypes;

                            // Stored in the field before use so onStartCommand or onDestroy can
                            // cancel it while it builds.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if(playlistExpander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                // The expander starts from the current id and name, copies
                                // description, image, author and category, takes its tracks from
                                // the four string arrays, and build returns the playlist that
                                // replaces the current one.
                                playlist = playlistExpander.withDescription(playlist.getDescription())
                                                 .with(playlist.getImage())
                                                 .with(playlist.getAuthor())
                                                 .with(playlist.getCategory())
                                                 .withTracks(files,
                                                    titles,
                                                    descriptions,
                                                    trackTypes)
                                                 .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // Picks the expand outcome: the early cancel already broadcast, a cancel the
                    // expander saw during build, EXPANDED on success, or ERROR_EXPANDING when no
                    // playlist came out.
                    if(status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above
                    } else if(playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist_id);
                    } else {
                        if (playlist != null) {
                            Intent response;

                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                response = new Intent();
                                response.setAction("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                response.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before PLAYLIST_EXPANDED is sent, so a receiver or a
                                // later SAVE sees the expanded tracks.
                                Podcast3937_PlaylistManager.currentPlaylist = playlist;
                                response.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(response);
                            }

                            // Runs on the same worker thread after the expanded broadcast, so
                            // PLAYLIST_EXPANDED is sent before PLAYLIST_SAVED or ERROR.
                            if(saveAfter) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, playlist_id);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.action.SAVE".equals(action)) {
                String filename;

                // SAVE writes whatever currentPlaylist holds; if nothing was loaded or set,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread when an intent arrives, before IntentService queues it, so a CANCEL
     * can mark running work at once instead of waiting behind it in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            if ("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                // The flag is set first, then the store is marked cancelled and the expander
                // cancelled; unlike onDestroy, this also marks a store that is in the middle of a
                // save.
                cancelled = true;

                if(playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }

                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Asks the system to stop the service, which leads to onDestroy and its own
                // cancellation checks.
                stopSelf();
            }
        }

        // The intent, CANCEL included, is still handed to IntentService like any other.
        return super.onStartCommand(intent, flags, startId);
    }
}
