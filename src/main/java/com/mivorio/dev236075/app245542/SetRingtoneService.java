/*
 * Runs on IntentService's worker thread, one intent at a time. onHandleIntent reads the item,
 * folder and sound type from the extras. openTrack opens the first source that exists,
 * addToMediaStore writes the bytes into the shared folder and registers them, and RingtoneManager
 * is then pointed at the new entry. The input stream from openTrack belongs to addToMediaStore,
 * which closes it, while copy closes the output. Any IOException or RuntimeException along the way
 * ends in the ERROR broadcast, so every intent gets exactly one answer.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification or alarm sound. The track is copied from the assets
 * (AUDIO_FOLDER is its folder there), from its downloaded copy in the audio cache, or else from
 * its URL, into the shared Ringtones, Notifications or Alarms folder; it is added to the media
 * store and RingtoneManager is pointed at it. Answers with the broadcast RINGTONE_SET, or ERROR when
 * any step fails.
 */
public class SetRingtoneService extends IntentService
{
    /**
     * Extra key of the AudioItem, passed as a Parcelable.
     */
    static final String AUDIO_ITEM = "com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM";
    /**
     * Optional string extra. When null or empty, the item's URI is used as the asset path
     * directly.
     */
    static final String AUDIO_FOLDER = "com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER";
    /**
     * Int extra holding a RingtoneManager TYPE_ value. When it is missing, TYPE_RINGTONE is used.
     */
    static final String RINGTONE_TYPE = "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE";
    /**
     * The two broadcast actions of the answer. The answer intent's action is one of them.
     */
    static final String RINGTONE_SET = "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR";

    public SetRingtoneService()
    {
        // The name labels IntentService's worker thread.
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Starts as ERROR and changes only after every step has succeeded, so any thrown exception
        // leaves the failure answer.
        String result = ERROR;
        try
        {
            // A missing extra gives null here. The NullPointerException openTrack then raises is
            // caught below as a RuntimeException.
            AudioItem item = (AudioItem)intent.getParcelableExtra(AUDIO_ITEM);
            String folder = intent.getStringExtra(AUDIO_FOLDER);
            int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            // openTrack runs first, so a missing source fails before anything is written to the
            // media store.
            Uri sound = addToMediaStore(item, openTrack(item, folder), type);
            // Needs the WRITE_SETTINGS grant. The track is already in the media store if this
            // throws.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            result = RINGTONE_SET;
        }
        catch(IOException e)
        {
            Log.w("SetRingtoneService", e);
        }
        catch(RuntimeException e)
        {
            // Also a missing WRITE_SETTINGS grant (SecurityException).
            Log.w("SetRingtoneService", e);
        }
        Intent answer = new Intent(result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricts delivery to this app's own receivers.
        answer.setPackage(getPackageName());
        sendBroadcast(answer);
    }

    /**
     * Returns an open stream that the caller must close. Sources are tried in order: bundled
     * asset, cached download, a plain file path, then HTTP.
     */
    private InputStream openTrack(AudioItem item, String folder) throws IOException
    {
        String uri = item.getUri();
        if(item.isAsset())
        {
            // For example, folder sounds and uri bell.mp3 open sounds/bell.mp3. A null or empty
            // folder opens uri as it stands.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        }
        // isFile is checked next, so a path that does not exist, or that is a directory, falls
        // through to the next source.
        File cached = FileLoadTask.cachedCopy(uri);
        if(cached.isFile())
        {
            return new FileInputStream(cached);
        }
        // Covers a URI that is itself a local filesystem path.
        if(new File(uri).isFile())
        {
            return new FileInputStream(uri);
        }
        // A URI that is not a valid URL makes new URL throw. A non-HTTP URL fails the cast. Both
        // end as ERROR.
        HttpURLConnection connection = (HttpURLConnection)new URL(uri).openConnection();
        // Ten seconds for connecting and ten for each read, so a stalled server fails instead of
        // holding the worker thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        int code = connection.getResponseCode();
        // Integer division accepts every 2xx code: 206 / 100 is 2. A 301 gives 3 and a 404 gives
        // 4, and both throw.
        if(code / 100 != 2)
        {
            // Released here because no stream is returned through which it could be closed.
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + uri);
        }
        return connection.getInputStream();
    }

    /**
     * Copies the track into the folder of its sound type and returns its media store URI.
     */
    private Uri addToMediaStore(AudioItem item, InputStream in, int type) throws IOException
    {
        // Alarm and notification types get their own folders. Any other value, TYPE_RINGTONE
        // included, uses Ringtones.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
            : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        // The file name is the last path segment. For example, a URI whose path is /a/bell.mp3
        // gives bell.mp3. With no parsable path, the whole URI string is used.
        String path = Uri.parse(item.getUri()).getPath();
        String fileName = new File(path != null ? path : item.getUri()).getName();
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        // An unknown or missing extension leaves this null, and audio/mpeg is stored instead.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        ContentValues values = new ContentValues();
        // An empty title falls back to the file name.
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // For the three known types exactly one of these flags is true. Any other type value sets
        // none of them.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        // Marks the copy as not music.
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        ContentResolver resolver = getContentResolver();
        Uri sound;
        try
        {
            // API 29 and later write through the resolver into RELATIVE_PATH. Older versions write
            // the file directly and register its path in DATA.
            if(Build.VERSION.SDK_INT >= 29)
            {
                // Shared folders are written through the media store, which then owns the file.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                // IS_PENDING 1 keeps the entry hidden from other apps until the copy has finished
                // and the flag is set back to 0 below.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                sound = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                if(sound == null)
                    throw new IOException("Media store refused " + fileName);
                OutputStream out = resolver.openOutputStream(sound);
                if(out == null)
                    throw new IOException("Cannot write " + sound);
                copy(in, out);
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(sound, done, null, null);
            }
            else
            {
                // Should the folder still be missing, the FileOutputStream below throws
                // FileNotFoundException, which is an IOException.
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                dir.mkdirs();
                File file = new File(dir, fileName);
                // An existing file with the same name in that folder is overwritten.
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // A copy made before replaces its old entry.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
                // Inserted into the table for the file's volume, with DATA pointing at the file
                // just written.
                sound = resolver.insert(table, values);
                if(sound == null)
                    throw new IOException("Media store refused " + file);
            }
        }
        finally
        {
            // Closes the source on every path, including when an insert is refused.
            in.close();
        }
        return sound;
    }

    /**
     * Copies until end of stream. It always closes out, but leaves in open for the caller to
     * close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        try
        {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream; the greater-than-zero test stops the loop there.
            while((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        }
        finally
        {
            out.close();
        }
    }
}
