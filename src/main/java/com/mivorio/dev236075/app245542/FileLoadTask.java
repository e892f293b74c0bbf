package com.mivorio.dev236075.app245542;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not bundled: a remote file over HTTP, or a file on the device
 * (a downloaded copy), and delivers them as a {@link TrackInfo}, or TrackInfo.empty() when the file
 * cannot be read.
 */
public class FileLoadTask extends AsyncTask implements TaskCallbacks
{
    private MetadataListener3 listener;

    public FileLoadTask(MetadataListener3 listener)
    {
        super();
        this.listener = listener;
    }

    private static TrackInfo extractMetadata(String uri)
    {
        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try
        {
            if(uri.startsWith("http:") || uri.startsWith("https:"))
                metadataRetriever.setDataSource(uri, new HashMap<String, String>());
            else
                metadataRetriever.setDataSource(uri);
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
        catch(RuntimeException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                metadataRetriever.release();
            }
            catch(IOException ignored)
            {
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return extractMetadata((String)params[0]);
    }

    @Override
    protected void onCancelled()
    {
        listener = null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        if(!isCancelled() && listener != null)
            listener.onTrackInfo((TrackInfo)result);
    }
}
