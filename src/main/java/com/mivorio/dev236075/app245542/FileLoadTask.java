/*
 * Reads a track's tags off the main thread. doInBackground takes the URI as its first parameter,
 * and onPostExecute passes the TrackInfo to the listener on the main thread unless the task was
 * cancelled. A local cached copy is read in preference to the URI, so a downloaded track needs no
 * network access. Any RuntimeException from the retriever is printed and ends in TrackInfo.empty()
 * rather than reaching the caller.
 */
package com.mivorio.dev236075.app245542;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not bundled, from its downloaded copy in the audio cache when
 * there is one, else from the file at its URI (over HTTP for a remote one), and delivers them as a
 * {@link TrackInfo}, or TrackInfo.empty() when the file cannot be read.
 */
public class FileLoadTask extends AsyncTask implements TaskCallbacks
{
    private MetadataListener3 listener;

    public FileLoadTask(MetadataListener3 listener)
    {
        super();
        this.listener = listener;
    }

    /**
     * The downloaded copy of a remote track, under the name AudioCacheMap gives it in the cache
     * directory; it may not exist.
     */
    static File cachedCopy(String uri)
    {
        return new File(AudioCacheMap.EMPTY.getCacheDirectory() + AudioCacheMap.EMPTY.getUrl(uri));
    }

    private static TrackInfo extractMetadata(String uri)
    {
        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try
        {
            File cached = cachedCopy(uri);
            // isFile is false for both a missing path and a directory, so either case falls
            // through to the URI.
            if(cached.isFile())
                metadataRetriever.setDataSource(cached.getPath());
            else if(uri.startsWith("http:") || uri.startsWith("https:"))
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
                // Release runs in finally, so the retriever is freed on success and failure alike.
                // The IOException that release declares is ignored.
                metadataRetriever.release();
            }
            catch(IOException ignored)
            {
            }
        }
        // Reached only after a RuntimeException; a successful read returns from inside the try.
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
        // Dropping the listener ensures that a cancelled task can never call back into its screen.
        listener = null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Both checks are kept, so no result is delivered after a cancel, even if onPostExecute
        // still runs.
        if(!isCancelled() && listener != null)
            listener.onTrackInfo((TrackInfo)result);
    }
}
