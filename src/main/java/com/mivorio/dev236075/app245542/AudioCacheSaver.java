/*
 * Persists one cache map and reports the outcome by broadcast. IntentService runs onHandleIntent
 * on a worker thread, one intent at a time. The intent carries the target file name and an
 * AudioCacheMap parcel. The map writes itself into a private file through a buffered
 * DataOutputStream. A broadcast whose action ends in SAVED or ERROR then goes back to this app
 * only, with the file name attached.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in AUDIO_CACHE to the private file FILENAME, then broadcasts SAVED, or
 * ERROR when the map is missing or the file can't be written.
 */
public class AudioCacheSaver extends IntentService
{
    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.AUDIO_CACHE");
        String result = "ERROR";
        // A missing or empty file name, or a missing map, skips all file work, so the result stays
        // ERROR and no file is touched.
        if (filename != null && filename.length() > 0 && cache != null)
        {
            try
            {
                // MODE_PRIVATE replaces any earlier file of the same name.
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
                try
                {
                    cache.write(out);
                }
                finally
                {
                    // Closing in finally flushes the buffer even when write throws. A close
                    // failure is also an IOException and lands in the catch below.
                    out.close();
                }
                // Reached only when both the write and the close succeeded.
                result = "SAVED";
            }
            catch (IOException e)
            {
                // Removes the partly written file so a later read never sees half a map.
                deleteFile(filename);
            }
        }
        Intent broadcast = new Intent("com.mivorio.dev236075.app245542.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        // The file name goes back unchanged, so a listener can tell which save finished. It can be
        // null on the ERROR path.
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
