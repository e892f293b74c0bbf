/*
 * Runs HTTP downloads one at a time on a single worker thread. Each download streams into TO_PATH
 * plus ".part" and is renamed to TO_PATH only after the whole body has arrived. The main thread
 * owns the request bookkeeping: onStartCommand registers a download in the downloads map, and the
 * worker removes it when done. The worker then posts back so that pending drops and the service
 * can stop itself once nothing is left. A cancel request reaches the running Download directly and
 * closes its connection, so it is not queued behind other downloads.
 */
package com.mivorio.dev236075.app245542;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one file at a time, and reports through the
 * FileDownloader broadcasts: DOWNLOADING when a download starts, PROGRESS while it runs, then
 * DOWNLOADED, CANCELLED or ERROR. The data goes to a temporary file that is renamed to TO_PATH
 * once complete. The CANCEL action is handled as soon as it arrives, not behind the running
 * download.
 */
public class FileDownloader extends Service
{
    static final String ACTION_CANCEL = "com.mivorio.dev236075.app245542.FileDownloader.action.CANCEL";
    static final String BROADCAST = "com.mivorio.dev236075.app245542.FileDownloader.broadcast.";
    static final String EXTRA = "com.mivorio.dev236075.app245542.extra.";
    /**
     * Least time between two PROGRESS broadcasts for one download.
     */
    static final long PROGRESS_INTERVAL_MS = 250;

    /**
     * A single thread is what makes downloads run strictly one after another, in the order they
     * were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created while the service is constructed, so posted runnables run on the main thread, the
     * same thread as onStartCommand.
     */
    private final Handler handler = new Handler();
    /**
     * Downloads queued or running, by source URI.
     */
    private final Map<String, Download> downloads = new ConcurrentHashMap<String, Download>();
    /**
     * Number of downloads accepted but not yet finished. It is changed only on the main thread:
     * raised in onStartCommand and lowered through handler posts.
     */
    private int pending;
    /**
     * Kept so that stopSelf(lastStartId) stops the service only if no newer start request has
     * arrived since.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        lastStartId = startId;
        String from_uri = intent != null ? intent.getStringExtra(EXTRA + "FROM_URI") : null;
        // An intent with no source URI, or a null intent from a restart, does no work; the service
        // just stops if it is idle.
        if (from_uri == null || from_uri.length() == 0)
        {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        // A cancel is handled right here on the main thread. A cancel for a URI that is not queued
        // is ignored.
        if (ACTION_CANCEL.equals(intent.getAction()))
        {
            Download download = downloads.get(from_uri);
            if (download != null)
            {
                download.cancel();
            }
            stopIfIdle();
            return START_NOT_STICKY;
        }
        // A second request for a URI that is already queued or running is dropped, even if its
        // TO_PATH or flags differ.
        if (downloads.containsKey(from_uri))
        {
            // Already queued or running
            return START_NOT_STICKY;
        }
        ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
        final Download download = new Download(from_uri, intent.getStringExtra(EXTRA + "TO_PATH"),
                intent.getStringExtra(EXTRA + "ACCEPT_HEADER"),
                intent.getBooleanExtra(EXTRA + "AUTOPLAY", false),
                intent.getBooleanExtra(EXTRA + "OVERWRITE", false),
                unacceptable != null ? unacceptable : new ArrayList<String>());
        // The map entry is added before the task is queued, so an immediate repeat request already
        // counts as a duplicate.
        downloads.put(from_uri, download);
        pending++;
        executor.execute(new Runnable()
        {
            public void run()
            {
                download.run();
                // The decrement is posted to the main thread rather than done on the worker, so
                // pending is never touched by two threads.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        pending--;
                        stopIfIdle();
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    private void stopIfIdle()
    {
        if (pending == 0)
        {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancelling sets each download's flag, so queued ones report CANCELLED without connecting
        // and the running one stops reading.
        for (Download download : downloads.values())
        {
            download.cancel();
        }
        executor.shutdown();
    }

    private void broadcast(String what, String from_uri, Intent extras)
    {
        Intent broadcast = new Intent(BROADCAST + what);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the broadcast to this app's package keeps other apps from receiving it.
        broadcast.setPackage(getPackageName());
        if (extras != null)
        {
            broadcast.putExtras(extras);
        }
        // FROM_URI is added after the extras are copied, so it always overrides any FROM_URI the
        // extras might carry.
        broadcast.putExtra(EXTRA + "FROM_URI", from_uri);
        sendBroadcast(broadcast);
    }

    final class Download
    {
        final String from_uri;
        final String to_path;
        final String accept;
        final boolean autoplay;
        final boolean overwrite;
        final ArrayList<String> unacceptable;
        /**
         * Both fields are volatile because cancel() runs on the main thread while run() and
         * transfer() read them on the worker.
         */
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Download(String from_uri, String to_path, String accept, boolean autoplay, boolean overwrite, ArrayList<String> unacceptable)
        {
            this.from_uri = from_uri;
            this.to_path = to_path;
            this.accept = accept;
            this.autoplay = autoplay;
            this.overwrite = overwrite;
            this.unacceptable = unacceptable;
        }

        /**
         * Stops the transfer at once: the open connection is closed, so a blocked read ends too.
         */
        void cancel()
        {
            // The flag is set before disconnecting. A read that fails because of the disconnect is
            // then seen as a cancel, not an error.
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null)
            {
                c.disconnect();
            }
        }

        void run()
        {
            File target = new File(to_path);
            File temp = new File(to_path + ".part");
            try
            {
                // A download cancelled while still queued reports only CANCELLED, with no
                // DOWNLOADING before it.
                if (cancelled)
                {
                    broadcast("CANCELLED", from_uri, null);
                    return;
                }
                Intent paths = new Intent();
                paths.putExtra(EXTRA + "TO_PATH", to_path);
                broadcast("DOWNLOADING", from_uri, paths);
                // With overwrite off, an existing target counts as downloaded and no network
                // request is made.
                if (!overwrite && target.exists())
                {
                    downloaded();
                    return;
                }
                String error = transfer(temp);
                // The cancel check comes before the error check, because a cancelled transfer
                // usually returns the IOException message from the closed connection.
                if (cancelled)
                {
                    temp.delete();
                    broadcast("CANCELLED", from_uri, null);
                }
                else if (error != null)
                {
                    temp.delete();
                    Intent message = new Intent();
                    message.putExtra(EXTRA + "ERROR_MESSAGE", error);
                    broadcast("ERROR", from_uri, message);
                }
                else if ((target.exists() && !target.delete()) || !temp.renameTo(target))
                {
                    temp.delete();
                    Intent message = new Intent();
                    message.putExtra(EXTRA + "ERROR_MESSAGE", "Unable to write " + to_path);
                    broadcast("ERROR", from_uri, message);
                }
                else
                {
                    downloaded();
                }
            }
            finally
            {
                // Removal in finally runs on every outcome, so a later request for the same URI is
                // accepted again.
                downloads.remove(from_uri);
            }
        }

        private void downloaded()
        {
            Intent extras = new Intent();
            extras.putExtra(EXTRA + "TO_PATH", to_path);
            extras.putExtra(EXTRA + "AUTOPLAY", autoplay);
            broadcast("DOWNLOADED", from_uri, extras);
        }

        /**
         * Returns null when the whole body is in the file, or else the error message. After a
         * cancel the result does not matter.
         */
        private String transfer(File temp)
        {
            HttpURLConnection c = null;
            try
            {
                c = (HttpURLConnection) new URL(from_uri).openConnection();
                c.setInstanceFollowRedirects(true);
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (accept != null && accept.length() > 0)
                {
                    c.setRequestProperty("Accept", accept);
                }
                // The connection is made visible before the cancelled check. A cancel that arrives
                // earlier is caught by the check, and one that arrives later finds the connection
                // and disconnects it.
                connection = c;
                if (cancelled)
                {
                    return null;
                }
                int code = c.getResponseCode();
                // Any status outside 200 to 299 is an error, for example "HTTP 404 Not Found".
                if (code < 200 || code >= 300)
                {
                    return "HTTP " + code + (c.getResponseMessage() != null ? " " + c.getResponseMessage() : "");
                }
                String type = c.getContentType();
                if (type != null)
                {
                    // Parameters are dropped before comparing, and case is ignored. For example,
                    // "Audio/MPEG; charset=x" becomes "Audio/MPEG" and matches "audio/mpeg".
                    String mime = type.split(";")[0].trim();
                    for (String bad : unacceptable)
                    {
                        if (bad.equalsIgnoreCase(mime))
                        {
                            return "Unacceptable content type " + mime;
                        }
                    }
                }
                // An unknown length (-1) becomes 0. TOTAL_BYTES is then 0, and done can never
                // equal it after a read.
                long total = Math.max(c.getContentLength(), 0);
                InputStream in = c.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try
                {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    long lastProgress = 0;
                    int n;
                    // The flag is checked before each read, so a cancel ends the loop after at
                    // most one more buffer.
                    while (!cancelled && (n = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        // The first chunk always triggers a broadcast, because lastProgress starts
                        // at 0. After that, a chunk at 100 ms is skipped and one at 260 ms is
                        // sent. The chunk that makes done equal total is always sent, so the final
                        // count arrives.
                        if (now - lastProgress >= PROGRESS_INTERVAL_MS || done == total)
                        {
                            lastProgress = now;
                            Intent progress = new Intent();
                            progress.putExtra(EXTRA + "PROGRESS_BYTES", done);
                            progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                            broadcast("PROGRESS", from_uri, progress);
                        }
                    }
                }
                finally
                {
                    // The output is closed before the input, so the file is closed even if closing
                    // the stream fails.
                    out.close();
                    in.close();
                }
                return null;
            }
            catch (IOException e)
            {
                // Some IOExceptions have no message; their toString is used so the error text is
                // never null.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
            finally
            {
                // The field is cleared first, so a cancel that comes after this point does not
                // disconnect a connection that is already finished.
                connection = null;
                if (c != null)
                {
                    c.disconnect();
                }
            }
        }
    }
}
