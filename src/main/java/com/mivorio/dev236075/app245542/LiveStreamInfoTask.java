/*
 * Takes a stream URL as its single execute argument, fetches the status page on the background
 * thread, parses it, and hands the result to the MetadataListener on the main thread in
 * onPostExecute. Every failure path (bad URL, I/O error, non-200 reply, malformed body) ends in
 * StreamInfo.empty(), so the listener is called with a result in every case unless the task was
 * cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its SHOUTcast server's status page (scheme, host and port of
 * the stream URL, path /7.html) and delivers it as a {@link StreamInfo}, or StreamInfo.empty()
 * when the page cannot be read.
 */
public class LiveStreamInfoTask extends AsyncTask implements TaskCallbacks
{
    /**
     * Set to null on cancel, so a cancelled task never calls back.
     */
    private MetadataListener listener;

    public LiveStreamInfoTask(MetadataListener listener)
    {
        super();
        this.listener = listener;
    }

    /**
     * The page body is CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE; the song title may itself
     * hold commas, so it takes the rest of the line. Anything else gives StreamInfo.empty().
     */
    static StreamInfo parseStatusPage(String url, String page)
    {
        // Only the first <body> and first </body> are used; a missing or reversed pair gives
        // empty.
        int start = page.indexOf("<body>");
        int end = page.indexOf("</body>");
        if(start < 0 || end < start)
            return StreamInfo.empty();
        // 6 skips the length of "<body>". Limit 7 keeps later commas in the title:
        // "12,1,30,100,9,128,Song, Live" gives a seventh field "Song, Live".
        String[] fields = page.substring(start + 6, end).split(",", 7);
        if(fields.length < 7)
            return StreamInfo.empty();
        try
        {
            // The six numbers go to the constructor in page order; they are trimmed, but the title
            // is kept as sent.
            return new StreamInfo(url,
                Integer.parseInt(fields[0].trim()),
                Integer.parseInt(fields[1].trim()),
                Integer.parseInt(fields[2].trim()),
                Integer.parseInt(fields[3].trim()),
                Integer.parseInt(fields[4].trim()),
                Integer.parseInt(fields[5].trim()),
                fields[6]);
        }
        catch(NumberFormatException e)
        {
            // Also covers values too large for an int, since parseInt throws NumberFormatException
            // for them.
            return StreamInfo.empty();
        }
    }

    private static StreamInfo readStatus(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            URL streamUrl = new URL(url);
            // Keeps the stream's port; getPort() is -1 when the URL names none, and URL then uses
            // the protocol's default.
            URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
            connection = (HttpURLConnection)statusUrl.openConnection();
            // The server answers other agents with the audio stream instead of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // 10000 ms each for connecting and for every read, so a silent server ends in an
            // IOException, which gives empty.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return StreamInfo.empty();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Reads until read() returns -1 at the end of the body, then decodes all the bytes as
            // UTF-8.
            while((count = in.read(buffer)) > 0)
                page.write(buffer, 0, count);
            in.close();
            return parseStatusPage(url, page.toString("UTF-8"));
        }
        catch(IOException e)
        {
            return StreamInfo.empty();
        }
        finally
        {
            // Runs on every path, including the early return for a non-200 reply.
            if(connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // params[0] must be a String, or the cast throws on the background thread.
        return readStatus((String)params[0]);
    }

    @Override
    protected void onCancelled()
    {
        listener = null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // With the listener nulled by onCancelled, a late result is dropped here too.
        if(!isCancelled() && listener != null)
            listener.onStreamInfo((StreamInfo)result);
    }
}
