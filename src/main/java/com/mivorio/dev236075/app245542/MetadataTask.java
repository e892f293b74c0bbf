/*
 * Runs the extraction on AsyncTask's background thread, using the first AssetFileDescriptor
 * parameter, and hands the TrackInfo to the listener on the main thread. A read failure or a null
 * descriptor yields TrackInfo.empty() instead of an exception. Cancelling clears the listener, so
 * a finished result is dropped.
 */
package com.mivorio.dev236075.app245542;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Loads metadata from an audio file and builds a {@link TrackInfo} object which
 * represents the information.
 */
public class MetadataTask extends AsyncTask implements TaskCallbacks
{
    private MetadataListener3 listener;

    public MetadataTask(MetadataListener3 listener)
    {
        super();
        this.listener = listener;
    }

    private static TrackInfo extractMetadata(AssetFileDescriptor... params)
    {
        // A new retriever is made for each call and released in the finally block on every path
        // through the try.
        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        if(params[0] != null)
        {
            try
            {
                AssetFileDescriptor fd = params[0];
                // The offset and length limit reading to the descriptor's slice, so audio stored
                // inside a larger file can be read.
                metadataRetriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

                return new TrackInfoBuilder()
                    .setTitle(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch(RuntimeException rex)
            {
                rex.printStackTrace();
            }
            finally
            {
                // The builder result is computed before this block runs, so release never cuts off
                // a read; an IOException from release is ignored.
                try
                {
                    metadataRetriever.release();
                }
                catch(IOException ignored)
                {
                }
            }
        }

        return TrackInfo.empty();
    }


    @Override
    protected Object doInBackground(Object[] params)
    {
        return extractMetadata((AssetFileDescriptor)params[0]);
    }

    @Override
    protected void onCancelled()
    {
        listener = null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        TrackInfo track = (TrackInfo)result;
        // Both guards together keep a cancelled task from ever reaching the listener.
        if(!isCancelled() && listener != null)
            listener.onTrackInfo(track);
    }
}
