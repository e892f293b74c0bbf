/*
 * Runs the audio cache as an Android service. It keeps one AudioCache map of entries keyed by
 * location (state, file path, a string, a boolean, an int), starts separate FileDownloader,
 * AudioCacheSaver and AudioCacheLoader services for the slow work, and learns their outcomes
 * through three broadcast receivers registered in onCreate. Callers reach it by binding through
 * LocalBinder or by start intents whose actions onStartCommand maps to download, deleteItem,
 * saveCache and loadCache. Results go back out as AudioCache.broadcast.* intents. The fields
 * cacheFileName, savingFileName, loadingFileName and pendingLoadFileName are shared with the
 * receivers, so a switch of cache file saves the current map first and loads the next one once the
 * saver reports back.
 */
package com.mivorio.dev236075.app245542;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCache by forwarding each call to the cache field; while cache is null, as it is
 * after onDestroy, the forwarding methods return fixed defaults instead.
 */
public class AudioCacheService extends Service implements AudioCache
{
    /**
     * Returns false when nothing can be done (no cache, empty URI, storage unavailable, or isReady
     * false) and true otherwise, even when the entry has no path and nothing changes. An existing
     * file is handed to a DeleteFileTask whose DeleteResultHandler receives the outcome. A path
     * whose file is already gone is reset on the spot instead.
     */
    public final boolean deleteItem(String from_uri)
    {
        if (cache == null || from_uri == null || from_uri.length() <= 0 || !StorageChecker.isStorageAvailable() || !cache.isReady(from_uri)) {
            return false;
        }
        String path = cache.getFilePath(from_uri);
        if (path != null && path.length() > 0)
        {
            // Delete the file
            final File file = new File(path);
            if (file.exists())
            {
                // Delete the file with a task that passes the result to the handler
                final DeleteResultHandler handler = new DeleteResultHandler(this, from_uri, path);
                new DeleteFileTask(handler).execute(path);
            }
            else
            {
                // The file is missing, so the boolean is cleared and the state set to READY,
                // making the entry match the disk without starting a task.
                cache.putBoolean(from_uri, false);
                cache.setState(from_uri, CacheStatus.READY);
            }
        }        
        return true;
    }
    /**
     * Returns false only for no cache, an empty URI, or unavailable storage. Otherwise it either
     * reports ALREADY_IN_CACHE or queues a FileDownloader request, and returns true in both cases.
     * The overwrite flag only decides whether the shortcut check runs; the request itself always
     * carries OVERWRITE false.
     */
    public final boolean download(String from_uri, boolean overwrite, boolean autoplay)
    {
        if (cache == null || from_uri == null || from_uri.length() <= 0)
        {
            return false;
        }
        
        // If download should not overwrite and the file already exists, just send a
        // message to indicate it is complete.
        if (!overwrite && cache.isReady(from_uri))
        {
            String to_path = cache.getFilePath(from_uri);
            // The shortcut also needs the file really on disk, so a ready entry whose file was
            // removed falls through to a fresh download.
            if (new File(to_path).exists())
            {
                cache.setState(from_uri, CacheStatus.READY);
                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", from_uri);
                broadcast.putExtra("com.mivorio.dev236075.app245542.extra.TO_PATH", to_path);
                broadcast.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", autoplay);
                this.sendBroadcast(broadcast);
                return true;
            }
        }
        
        // Check that storage is available
        if (StorageChecker.isStorageAvailable())
        {
            // QUEUED is set before the downloader is started; cancelDownload leaves QUEUED entries
            // alone, and the DOWNLOADING broadcast later moves the state on.
            cache.setState(from_uri, CacheStatus.QUEUED);
            // The cache folder is created on demand; mkdirs' result is ignored, so an existing
            // folder does not stop the download.
            new File(cache.getCacheDirectory()).mkdirs();
            String to_path = cache.getUrl(from_uri);
            cache.putString(from_uri, to_path);
            final Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", from_uri);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.TO_PATH", cache.getFilePath(from_uri));
            intent.putExtra("com.mivorio.dev236075.app245542.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", autoplay);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.OVERWRITE", false);
            ArrayList<String> badMimeTypes = new ArrayList<String>();
            badMimeTypes.add("text/html"); // This is not a good mime type
            intent.putStringArrayListExtra("com.mivorio.dev236075.app245542.extra.UNACCEPTABLE_MIME_TYPES", badMimeTypes);
            startService(intent);
            return true;
        }
        return false;
    }
    /**
     * Keeps one listener in callback; each call replaces the previous one, and the value is not
     * passed on to the cache map.
     */
    @Override
    public final void addListener(CacheListener val)
    {
        callback = val;
    }
    /**
     * Each forwarding method below checks cache for null first, because onDestroy sets it to null.
     */
    @Override
    public final CacheItem getCacheItem(String location)
    {
        return cache!=null?cache.getCacheItem(location):CacheItem.empty();
    }
    @Override
    public final CacheStatus getState(String location)
    {
        return cache!=null?cache.getState(location):CacheStatus.NONE;
    }
    @Override
    public final void setState(String location, CacheStatus state)
    {
        if (cache!=null)
        {
            cache.setState(location, state);
        }
    }
    @Override
    public final void setStateAt(String location, int position, CacheStatus state)
    {
        if (cache!=null)
        {
            cache.setStateAt(location, position, state);
        }
    }
    @Override
    public final String getUrl(String location)
    {
        return cache!=null?cache.getUrl(location):"";
    }
    @Override
    public final String getString(String location)
    {
        return cache!=null?cache.getString(location):"";
    }
    @Override
    public final void putString(String location, String value)
    {
        if (cache!=null)
        {
            cache.putString(location, value);
        }
    }
    @Override
    public final boolean isReady(String location)
    {
        return cache!=null?cache.isReady(location):false;
    }
    @Override
    public final boolean isCached(String location)
    {
        return cache!=null?cache.isCached(location):false;
    }
    @Override
    public final int getInt(String location)
    {
        // With no cache the int reads -1, not 0, so callers can tell a missing value apart from a
        // stored zero.
        return cache!=null?cache.getInt(location):-1;
    }
    @Override
    public final void putBoolean(String location, boolean value)
    {
        if (cache!=null)
        {
            cache.putBoolean(location, value);
        }
    }
    @Override
    public final void putInt(String location, int value)
    {
        if (cache!=null)
        {
            cache.putInt(location, value);
        }
    }
    @Override
    public final String getFilePath(String location)
    {
        return cache!=null?cache.getFilePath(location):"";
    }
    @Override
    public final String getCacheDirectory()
    {
        return cache!=null?cache.getCacheDirectory():"";
    }
    /**
     * Each broadcast* method builds an implicit intent with CATEGORY_DEFAULT and sends it with
     * sendBroadcast, setting no package or permission; a receiver needs a filter with both the
     * action and that category.
     */
    final void broadcastDownloading(String from_uri, String to_path)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", from_uri);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.TO_PATH", to_path);
        this.sendBroadcast(broadcast);
    }
    /**
     * The status is sent as its enum name string, and the URI goes under FILE rather than
     * FROM_URI, unlike the download broadcasts.
     */
    final void broadcastStatusChange(String from_uri, CacheStatus status)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.STATUS", status.name());
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILE", from_uri);
        this.sendBroadcast(broadcast);
    }
    /**
     * Uses the same ERROR action as broadcastFileError and broadcastErrorMessage, but FILE is
     * empty and neither ERROR_MESSAGE nor FROM_URI is set.
     */
    final void broadcastError()
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILE", "");
        this.sendBroadcast(broadcast);
    }
    final void broadcastFileError(String file)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILE", file);
        this.sendBroadcast(broadcast);
    }
    /**
     * The URI goes under both FILE and FROM_URI, so receivers that read either extra get it.
     */
    final void broadcastErrorMessage(String file, String message)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE", message);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILE", file);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", file);
        this.sendBroadcast(broadcast);
    }
    final void broadcastDownloaded(String from_uri, String to_path, boolean autoplay)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", from_uri);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.TO_PATH", to_path);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(broadcast);
    }
    final void broadcastDeleted(String from_uri, String to_path)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", from_uri);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.TO_PATH", to_path);
        this.sendBroadcast(broadcast);
    }
    final void broadcastSaved(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", filename);
        this.sendBroadcast(broadcast);
    }
    /**
     * Starts AudioCacheSaver with the whole map parcelled into the intent, and records the name so
     * the saver receiver can match the result. A repeat save of the name already being saved is
     * ignored. A save under another name overwrites savingFileName, so the earlier save's result
     * will no longer match and its outcome is dropped.
     */
    final void saveCache(String filename)
    {
        if (filename == null || filename.length() <= 0 || cache == null ||
            filename.equals(savingFileName))
        {
            return;
        }
        final Intent intent = new Intent(this, AudioCacheSaver.class);
        // The cast needs cache to be an AudioCacheMap, which is the only type this class ever
        // assigns to it.
        intent.putExtra("com.mivorio.dev236075.app245542.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", filename);
        // The flags are set before startService, so they are in place when the saver's broadcast
        // comes back.
        saving = true;
        savingFileName = filename;
        startService(intent);
    }
    final void broadcastCancelled(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", filename);
        this.sendBroadcast(broadcast);
    }
    final void broadcastLoaded(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", filename);
        this.sendBroadcast(broadcast);
    }
    /**
     * Starts AudioCacheLoader for the named file; the loaded map arrives later through the loader
     * receiver, which installs it as cache. Returns early for an empty name, a null cache, or a
     * name already loading, so repeated requests for one file start only one load. It does not
     * check for a running save; requestCache and the saver receiver arrange that order when the
     * file changes.
     */
    final void loadCache(String filename)
    {
        if (filename == null || filename.length() <= 0 || cache == null
         || filename.equals(loadingFileName))
        {
            return;
        }
        

        final Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", filename);
        loading = true;
        loadingFileName = filename;
        startService(intent);
        // Clears the queued name if this is the load that was waiting, so the saver receiver will
        // not start it a second time.
        if (filename.equals(pendingLoadFileName))
        {
            pendingLoadFileName = "";
        }
    }
    /**
     * There are three cases. With no current cache file, the load starts at once. With a different
     * current file, the new name is queued and the current map is saved first, and the saver
     * receiver starts the load. With the same file, any queued load is dropped. Example: with
     * cacheFileName "a.dat", requestCache("b.dat") sets pendingLoadFileName to "b.dat" and calls
     * saveCache("a.dat").
     */
    public final void requestCache(String filename)
    {
        if (filename == null || filename.length() <= 0)
        {
            return;
        }
        if (cacheFileName == null || cacheFileName.length() == 0)
        {
            loadCache(filename);
        }
        else if (!filename.equals(cacheFileName))
        {
            pendingLoadFileName = filename;
            saveCache(cacheFileName);
        }
        else
        {
            pendingLoadFileName = "";
        }
    }
    /**
     * Only a DOWNLOADING entry leads to a CANCEL intent to FileDownloader; QUEUED and all other
     * states are left untouched. The entry's state changes later, if at all, when the downloader's
     * CANCELLED broadcast reaches the receiver.
     */
    public final void cancelDownload(String from_uri)
    {
        if (cache == null || from_uri == null || from_uri.length() <= 0)
        {
            return;
        }
        CacheStatus status = cache.getState(from_uri);
        if (status == CacheStatus.QUEUED)
        {
            // Nothing to do for a queued download
        }
        else if (status == CacheStatus.DOWNLOADING)
        {
            // Fire an intent to the file downloader to cancel the download
            final Intent intent = new Intent("com.mivorio.dev236075.app245542.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);
            intent.putExtra("com.mivorio.dev236075.app245542.extra.FROM_URI", from_uri);
            startService(intent);
        }
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new LocalBinder wrapping this service.
        return new LocalBinder(this);
    }

    /**
     * Binder whose getService returns this service's own type, for clients that do not cast.
     */
    public static class LocalBinder extends ServiceBinder
    {
        public LocalBinder(AudioCacheService service)
        {
            super(service);
        }

        @Override
        public AudioCacheService getService()
        {
            // The cast holds as long as ServiceBinder returns the service passed to its
            // constructor, which here is always an AudioCacheService.
            return (AudioCacheService) super.getService();
        }
    }

    // Other names the screens use for the methods above.
    public final CacheStatus getStatus(String location) { return getState(location); }
    public final CacheStatus getCacheStatus(String location) { return getState(location); }
    public final String getCachedFilePath(String location) { return getFilePath(location); }
    public final String getCacheFilePath(String location) { return getFilePath(location); }
    public final String getCachePath(String location) { return getFilePath(location); }
    public final String getCachedPath(String location) { return getFilePath(location); }
    public final String getLocalPath(String location) { return getFilePath(location); }
    public final String getCacheFileName(String location) { return getFilePath(location); }
    public final String getCacheFilename(String location) { return getFilePath(location); }
    public final CacheItem getItem(String location) { return getCacheItem(location); }
    public final CacheItem get(String location) { return getCacheItem(location); }
    public final boolean contains(String location) { return isCached(location); }
    public final boolean hasItem(String location) { return isCached(location); }
    public final void setCached(String location, boolean value) { putBoolean(location, value); }
    public final void setDownloaded(String location, boolean value) { putBoolean(location, value); }
    public final int getPlaybackPosition(String location) { return getInt(location); }
    public final int getPosition(String location) { return getInt(location); }
    public final int getSavedPosition(String location) { return getInt(location); }
    public final int getSeekPosition(String location) { return getInt(location); }
    public final void setPosition(String location, int value) { putInt(location, value); }
    public final void savePosition(String location, int value) { putInt(location, value); }
    public final void setPlaybackPosition(String location, int value) { putInt(location, value); }
    public final void setSavedPosition(String location, int value) { putInt(location, value); }
    public final void setSeekPosition(String location, int value) { putInt(location, value); }
    public final void setStatus(String location, CacheStatus state) { setState(location, state); }
    public final void setPositionAndStatus(String location, int position, CacheStatus state) { setStateAt(location, position, state); }
    public final void setStateAndPosition(String location, int position, CacheStatus state) { setStateAt(location, position, state); }
    public final void setStateAtPosition(String location, int position, CacheStatus state) { setStateAt(location, position, state); }
    /**
     * Every delete alias returns deleteItem's result, so true can mean the file removal was only
     * started.
     */
    public final boolean delete(String from_uri) { return deleteItem(from_uri); }
    public final boolean deleteDownload(String from_uri) { return deleteItem(from_uri); }
    public final boolean deleteFromCache(String from_uri) { return deleteItem(from_uri); }
    public final boolean deleteCached(String from_uri) { return deleteItem(from_uri); }
    public final boolean deleteCachedFile(String from_uri) { return deleteItem(from_uri); }
    public final boolean removeFromCache(String from_uri) { return deleteItem(from_uri); }
    /**
     * setQueued does more than set a state: it runs the whole download path, including the
     * ALREADY_IN_CACHE shortcut.
     */
    public final boolean startDownload(String from_uri, boolean overwrite, boolean autoplay) { return download(from_uri, overwrite, autoplay); }
    public final boolean setQueued(String from_uri, boolean overwrite, boolean autoplay) { return download(from_uri, overwrite, autoplay); }
    /**
     * Sets the static cache folder first, then makes sure cache is a usable map and listens to it,
     * then registers the three receivers. Each receiver is registered only if its field is null,
     * and the matching saving or loading fields are reset alongside it. The service therefore
     * starts with no save or load marked in flight.
     */
    @Override
    public void onCreate()
    {
        // The cache maps keep file names only; their folder is the app's external cache folder.
        AudioCacheMap.setCacheDirectory(getExternalCacheDir());
        // If we don't have an audio cache then create one now
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }
        
        
        // Listen for changes to the cache
        cache.addListener(new ServiceCacheListener(this));

        // Register a broadcast receiver to listen for file downloader events
        if (downloaderReceiver == null)
        {
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADED");
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.DOWNLOADING");
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED");
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
            {
                registerAppReceiver(downloaderReceiver, broadcastFilter);
            }
        }
        
        // Register a broadcast receiver to listen for cache saver events
        if (saverReceiver == null)
        {
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.AudioCacheSaver.broadcast.SAVED");
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.AudioCacheSaver.broadcast.CANCELLED");
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.AudioCacheSaver.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, broadcastFilter);
                savingFileName = "";
                saving = false;
            }
        }
        
        // Register a broadcast receiver to listen for cache loader events
        if (loaderReceiver == null)
        {
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.AudioCacheLoader.broadcast.LOADED");
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.AudioCacheLoader.broadcast.CANCELLED");
            broadcastFilter.addAction("com.mivorio.dev236075.app245542.AudioCacheLoader.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, broadcastFilter);
                loadingFileName = "";
                loading = false;
            }
        }
    }
    /**
     * On TIRAMISU and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps are not delivered to it; earlier versions have no such flag and use the
     * two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, filter);
        }
    }
    /**
     * The receivers are unregistered first, so results of a save or load still running are no
     * longer handled here. The final save below is started with no receiver left to hear its
     * result.
     */
    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null)
        {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
            saving = false;
        }
        if (loaderReceiver != null)
        {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
            loading = false;
        }
        // Save changes to the cache
        saveCache(cacheFileName);
        if (cache != null)
        {
            cache.addListener(null);
        }
        cache = null;
    }
    /**
     * Maps start actions to the methods above; START and SET_ITEM do nothing beyond keeping the
     * service started. START_NOT_STICKY means the system does not recreate the service with a null
     * intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev236075.app245542.AudioCache.action.START"))
        {
            // Nothing to do
        }
        else if (action.equals("com.mivorio.dev236075.app245542.AudioCache.action.SAVE_CACHE"))
        {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename == null || filename.length() == 0)
            {
                // Save and load share this default name, so a save and a later load, both sent
                // without FILENAME, refer to the same file.
                filename = "com.mivorio.dev236075.app245542_cache.dat";
            }
            saveCache(filename);
        }
        else if (action.equals("com.mivorio.dev236075.app245542.AudioCache.action.LOAD_CACHE"))
        {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename == null || filename.length() == 0)
            {
                filename = "com.mivorio.dev236075.app245542_cache.dat";
            }
            loadCache(filename);
        }
        else if (action.equals("com.mivorio.dev236075.app245542.AudioCache.action.SET_ITEM"))
        {
            // Nothing to do
        }
        else if (action.equals("com.mivorio.dev236075.app245542.AudioCache.action.DOWNLOAD"))
        {
            String from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
            download(from_uri, overwrite, autoplay);
        }
        else if (action.equals("com.mivorio.dev236075.app245542.AudioCache.action.DELETE"))
        {
            String from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            deleteItem(from_uri);
        }
        return Service.START_NOT_STICKY;
    }
    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind when clients bind again; onRebind is not
        // overridden here.
        return true;
    }


    /**
     * saving and savingFileName describe the save in flight; the saver receiver matches results
     * against savingFileName and clears both.
     */
    boolean saving;
    /**
     * Name of the file the current map came from; only the loader receiver sets it, and
     * requestCache and onDestroy save under it.
     */
    String cacheFileName = "";
    String savingFileName;
    /**
     * Name of the load in flight, used by loadCache to skip duplicates and by the loader receiver
     * to match results.
     */
    String loadingFileName;
    /**
     * A load waiting for the current save to finish; empty means none is waiting.
     */
    String pendingLoadFileName = "";
    boolean loading;
    private final Handler handler = new Handler();
    CacheListener callback;    
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Starts as a fresh AudioCacheMap, is replaced by each loaded map, and is set to null in
     * onDestroy.
     */
    AudioCache cache = new AudioCacheMap();
    
}
