// Stand-in for the podcasts' remote host (web server of the audio files and feeds, SHOUTcast status page): see the class comment.
package com.mivorio.dev236075.app245542.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the podcasts' remote host, which can't be reached from here: the web server that
 * serves the channels' audio files and feeds, and the SHOUTcast (v1) server of their live streams.
 * A plain HTTP server on 127.0.0.1 (default port 8089) that serves the files under
 * stubs/server/www/ with their real Content-Type and Content-Length, 404 for a missing file, and:
 * <ul>
 * <li>/7.html: the SHOUTcast status page, {@code <html><body>CURRENT,STATUS,PEAK,MAX,UNIQUE,BITRATE,SONGTITLE</body></html>};
 * <li>/live/PodcastNNNN: a live stream, an endless audio/mpeg body sent at about its bit rate
 * (the file www/live/stream.mp3 in a loop), or 503 while the stream is offline;
 * <li>/slow/PATH: the file PATH, sent slowly (1 KB every 50 ms), so that a download can be
 * watched and cancelled;
 * <li>/error/NNN: answers with the HTTP status NNN, e.g. /error/500.
 * </ul>
 * Tests start it with {@link #start(int)} (port 0 picks a free port), and make it fail with
 * {@link #setFailing(boolean)} (every request answers 500) or {@link #stop()}, and take the live
 * stream offline with {@link #setLiveOnline(boolean)}.
 * <p>
 * Alone: {@code java stubs/server/com/mivorio/dev236075/app245542/stub/StandInPodcastServer.java [port] [www folder]}
 * from the project folder (or -Dpodcast.server.port / -Dpodcast.server.root).
 */
public class StandInPodcastServer
{
    public static final int DEFAULT_PORT = 8089;
    static final int LIVE_BITRATE_KBPS = 32;
    static final int LIVE_MAX_LISTENERS = 100;

    private final File root;
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean failing;
    private volatile boolean liveOnline = true;
    private volatile String songTitle = "Stand-in Artist - Live Test Tone";
    private final AtomicInteger listeners = new AtomicInteger();
    private final AtomicInteger peakListeners = new AtomicInteger();
    private final AtomicInteger uniqueListeners = new AtomicInteger();

    public StandInPodcastServer()
    {
        this(new File(System.getProperty("podcast.server.root", "stubs/server/www")));
    }

    public StandInPodcastServer(File root)
    {
        this.root = root.getAbsoluteFile();
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("podcast.server.port", DEFAULT_PORT);
        StandInPodcastServer s = args.length > 1 ? new StandInPodcastServer(new File(args[1])) : new StandInPodcastServer();
        s.start(port);
        System.out.println("Stand-in podcast server on http://127.0.0.1:" + s.getPort() + "/ serving " + s.root);
    }

    public synchronized StandInPodcastServer start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new Handler());
        server.start();
        return this;
    }

    public synchronized void stop()
    {
        if (server != null)
        {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /**
     * The address of a path on this server, e.g. url("/Podcast3893/episode1.mp3").
     */
    public String url(String path)
    {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void setFailing(boolean failing)
    {
        this.failing = failing;
    }

    public void setLiveOnline(boolean online)
    {
        this.liveOnline = online;
    }

    public void setSongTitle(String title)
    {
        this.songTitle = title;
    }

    static String contentType(String name)
    {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".ogg")) return "audio/ogg";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
        if (n.endsWith(".wav")) return "audio/x-wav";
        if (n.endsWith(".xml") || n.endsWith(".rss")) return "application/rss+xml";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    private final class Handler implements HttpHandler
    {
        @Override
        public void handle(HttpExchange ex) throws IOException
        {
            try
            {
                String method = ex.getRequestMethod();
                String path = ex.getRequestURI().getPath();
                if (!"GET".equals(method) && !"HEAD".equals(method))
                {
                    text(ex, 405, "Method Not Allowed");
                }
                else if (failing)
                {
                    text(ex, 500, "Internal Server Error");
                }
                else if (path.equals("/7.html"))
                {
                    status(ex);
                }
                else if (path.startsWith("/live/"))
                {
                    live(ex);
                }
                else if (path.startsWith("/error/"))
                {
                    int code;
                    try
                    {
                        code = Integer.parseInt(path.substring("/error/".length()));
                    }
                    catch (NumberFormatException e)
                    {
                        code = 500;
                    }
                    text(ex, code, "Error " + code);
                }
                else if (path.startsWith("/slow/"))
                {
                    file(ex, path.substring("/slow".length()), 50);
                }
                else
                {
                    file(ex, path, 0);
                }
            }
            catch (IOException e)
            {
                // The client went away
            }
            finally
            {
                ex.close();
            }
        }

        private void text(HttpExchange ex, int code, String message) throws IOException
        {
            byte[] body = ("<html><body>" + message + "</body></html>").getBytes(StandardCharsets.UTF_8);
            send(ex, code, "text/html", body);
        }

        private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
        {
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
            if (!head && body.length > 0)
            {
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        }

        private void status(HttpExchange ex) throws IOException
        {
            String line = liveOnline
                    ? listeners.get() + ",1," + peakListeners.get() + "," + LIVE_MAX_LISTENERS + "," + uniqueListeners.get()
                      + "," + LIVE_BITRATE_KBPS + "," + songTitle
                    : "0,0," + peakListeners.get() + "," + LIVE_MAX_LISTENERS + "," + uniqueListeners.get() + ",0,";
            send(ex, 200, "text/html", ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }

        private void live(HttpExchange ex) throws IOException
        {
            File sample = new File(root, "live/stream.mp3");
            if (!liveOnline || !sample.isFile())
            {
                text(ex, 503, "Stream offline");
                return;
            }
            // A SHOUTcast v1 server answers a listener with an "ICY 200 OK" status line. This one
            // sends an ordinary HTTP 200 with only the icy-br and icy-name headers.
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.getResponseHeaders().set("icy-br", String.valueOf(LIVE_BITRATE_KBPS));
            // Here icy-name is the rest of the path, e.g. Podcast3907 for /live/Podcast3907, where
            // a SHOUTcast server sends its configured station name.
            ex.getResponseHeaders().set("icy-name", ex.getRequestURI().getPath().substring("/live/".length()));
            if ("HEAD".equals(ex.getRequestMethod()))
            {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            byte[] data = Files.readAllBytes(sample.toPath());
            // Length 0 makes HttpServer send the endless body in chunked encoding, where a
            // SHOUTcast v1 server sends raw bytes. No icy-metaint header or in-stream titles are
            // sent even when the client asks with Icy-MetaData: 1, so the song title is only in
            // /7.html.
            ex.sendResponseHeaders(200, 0);
            // Listeners are never refused at LIVE_MAX_LISTENERS, which appears only in the status
            // line; a SHOUTcast server turns listeners away once its maximum is reached.
            int now = listeners.incrementAndGet();
            uniqueListeners.incrementAndGet();
            peakListeners.accumulateAndGet(now, Math::max);
            OutputStream out = ex.getResponseBody();
            try
            {
                // About the stream's bit rate: a quarter of a second of audio every 250 ms.
                int chunk = LIVE_BITRATE_KBPS * 1000 / 8 / 4;
                int pos = 0;
                while (liveOnline && !failing)
                {
                    int n = Math.min(chunk, data.length - pos);
                    out.write(data, pos, n);
                    out.flush();
                    pos = (pos + n) % data.length;
                    Thread.sleep(250);
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            finally
            {
                listeners.decrementAndGet();
                out.close();
            }
        }

        private void file(HttpExchange ex, String path, long pauseMs) throws IOException
        {
            File f = new File(root, path);
            if (path.contains("..") || !f.isFile())
            {
                text(ex, 404, "Not Found");
                return;
            }
            byte[] data = Files.readAllBytes(f.toPath());
            if (pauseMs <= 0 || "HEAD".equals(ex.getRequestMethod()))
            {
                send(ex, 200, contentType(f.getName()), data);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
            ex.sendResponseHeaders(200, data.length);
            OutputStream out = ex.getResponseBody();
            try
            {
                for (int pos = 0; pos < data.length; pos += 1024)
                {
                    out.write(data, pos, Math.min(1024, data.length - pos));
                    out.flush();
                    Thread.sleep(pauseMs);
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            finally
            {
                out.close();
            }
        }
    }
}
