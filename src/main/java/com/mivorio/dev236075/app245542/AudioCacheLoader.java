/*
 * Handles each intent on the IntentService worker thread, one at a time: it opens the named
 * private file, parses it with AudioCacheMap.read and broadcasts the result to this package only.
 * The broadcast always carries the requested file name, so receivers can tell one load from
 * another; only a LOADED broadcast carries the map.
 */
package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap from the private file FILENAME and broadcasts LOADED with it in
 * AUDIO_CACHE. A file that does not exist yet loads as an empty cache; a file that can't be read
 * gives ERROR.
 */
public class AudioCacheLoader extends IntentService
{
    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
        AudioCacheMap cache = null;
        // A missing or empty file name skips reading, so cache stays null and ERROR is sent.
        if (filename != null && filename.length() > 0)
        {
            try
            {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
                try
                {
                    cache = AudioCacheMap.read(in);
                }
                finally
                {
                    // Closed in finally, so a parse failure still releases the file.
                    in.close();
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file becomes an empty cache rather than an error.
                cache = new AudioCacheMap();
            }
            catch (IOException e)
            {
                // A bad version, an unknown status or a truncated file all end up here and produce
                // ERROR.
                cache = null;
            }
        }
        Intent broadcast = new Intent("com.mivorio.dev236075.app245542.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits delivery to receivers in this app.
        broadcast.setPackage(getPackageName());
        broadcast.putExtra("com.mivorio.dev236075.app245542.extra.FILENAME", filename);
        if (cache != null)
        {
            broadcast.putExtra("com.mivorio.dev236075.app245542.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(broadcast);
    }
}
