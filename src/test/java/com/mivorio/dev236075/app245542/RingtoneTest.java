/*
 * Drives SetRingtoneService under Robolectric. Each test gives it an intent naming an AudioItem
 * and a ringtone type and runs onHandleIntent directly. It then checks the default URI
 * RingtoneManager reports, the bytes written for the media store row, the ContentValues inserted
 * and the action of the last broadcast. A local server started in setUp serves the track files.
 * MediaStoreProvider, registered under the "media" authority, records the insert, while the file
 * bytes go to the output stream registered for the URI it returns. The first test starts from a
 * list screen and takes the intent that screen starts.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest
{
    /** The device's media store: keeps what is inserted; the file goes to a registered stream. */
    public static class MediaStoreProvider extends ContentProvider
    {
        /**
         * Static so the test can read the last insert after the provider instance is out of reach;
         * each insert overwrites it and nothing clears it between tests.
         */
        static ContentValues inserted;

        public boolean onCreate() { return true; }
        /**
         * Appending "7" makes the returned URI equal to the stored field, whose output stream
         * setUp registers, so the service's write of the sound lands in storedFile.
         */
        public Uri insert(Uri uri, ContentValues values) { inserted = values; return Uri.withAppendedPath(uri, "7"); }
        public String getType(Uri uri) { return "audio/mpeg"; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    }

    private static final String RINGTONE_SET = "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET";
    private static final String ERROR = "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInPodcastServer server;
    private Application app;
    /**
     * Must equal the URI insert returns: the primary external volume's audio content URI with "7"
     * appended.
     */
    private final Uri stored = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "7");
    private final ByteArrayOutputStream storedFile = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take a free port; server.url builds addresses against it, so no
        // test hard-codes the port.
        server = new StandInPodcastServer(new File("stubs/server/www")).start(0);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        shadowOf(app.getContentResolver()).registerOutputStream(stored, storedFile);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private static void bind(Application app, Intent intent, IBinder binder)
    {
        // Makes bindService for this exact intent connect to the given binder, so the screen binds
        // to the services built in the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    private void runService(Intent intent)
    {
        // onHandleIntent runs on the calling thread, so the service's work is done when it
        // returns; idling the main looper then runs what was posted there before the assertions.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastAnswer()
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reads only the most recent broadcast; if the service sent none, get(-1) throws.
        return sent.get(sent.size() - 1).getAction();
    }

    private Intent intentFor(String path, int type)
    {
        // The item is marked REMOTE with a server URL as its address, so its bytes come from the
        // server; the empty strings and 0 fill the remaining constructor arguments.
        AudioItem item = new AudioItem(server.url(path), "Bell", "", "", "", "", "", "", "", "", 0, SourceType.REMOTE);
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
        return intent;
    }

    @Test
    public void aListScreensDownloadedTrackBecomesTheNotificationSound() throws Exception
    {
        bind(app, new Intent("com.mivorio.dev236075.app245542.AudioCache.action.START", null, app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
        bind(app, new Intent("com.mivorio.dev236075.app245542.audio.action.START", null, app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(null));
        Podcast3907 screen = Robolectric.buildActivity(Podcast3907.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Drains the services the screen started while opening, so the next getNextStartedService
        // call returns the one setAsRingtone starts.
        while (shadowOf(screen).getNextStartedService() != null)
        {
            // The services the screen started itself.
        }
        // The screen's own checks and intent (its menu entries for this are kept off).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setAsRingtone is private, so it is reached by reflection; it gets row 1, the same item
        // whose cached copy is written below, and the notification type.
        Method setAsRingtone = Podcast3907.class.getDeclaredMethod("setAsRingtone", int.class, int.class);
        setAsRingtone.setAccessible(true);
        setAsRingtone.invoke(screen, 1, RingtoneManager.TYPE_NOTIFICATION);
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), started.getComponent().getClassName());
        // Its downloaded copy is in the audio cache.
        byte[] sound = {'I', 'D', '3', 1, 2, 3};
        // The cache directory is set before cachedCopy is asked for the path, and the copy's
        // parent folders are created because the temporary folder starts empty.
        AudioCacheMap.setCacheDirectory(tmp.newFolder("cache"));
        File copy = FileLoadTask.cachedCopy(screen.playlist.getItem(1).getUri());
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), sound);
        runService(started);

        assertEquals(stored, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        // Only the requested type changes; the phone ringtone default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // storedFile must hold exactly the cached bytes, so the service copied the cached file
        // rather than fetching the track from the server.
        assertArrayEquals(sound, storedFile.toByteArray());
        assertEquals(Environment.DIRECTORY_NOTIFICATIONS, MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(MediaStoreProvider.inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertEquals(screen.playlist.getItem(1).getTitle(), MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.TITLE));

        // The answer reaches the screen's SetRingtoneReceiver.
        assertEquals(RINGTONE_SET, lastAnswer());
        boolean heard = false;
        // Searches the receivers registered for RINGTONE_SET with the default category; at least
        // one must be the screen's Podcast3907$SetRingtoneReceiver.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(
                new Intent(RINGTONE_SET).addCategory(Intent.CATEGORY_DEFAULT)))
        {
            heard |= receiver instanceof Podcast3907$SetRingtoneReceiver;
        }
        assertTrue(heard);
    }

    @Test
    public void aRemoteTrackIsFetchedFromItsServer() throws Exception
    {
        // The alarm type also decides the folder, so the inserted relative path must be
        // DIRECTORY_ALARMS.
        runService(intentFor("/Podcast3907/episode2.mp3", RingtoneManager.TYPE_ALARM));

        assertEquals(stored, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        // The expected bytes are read straight from the directory the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/Podcast3907/episode2.mp3").toPath()),
                storedFile.toByteArray());
        assertEquals(Environment.DIRECTORY_ALARMS, MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(RINGTONE_SET, lastAnswer());
    }

    @Test
    public void aTrackThatCannotBeFetchedLeavesTheRingtoneAndAnswersError()
    {
        // The server has no such file, so no ringtone may be set and the last broadcast must be
        // ERROR.
        runService(intentFor("/missing.mp3", RingtoneManager.TYPE_RINGTONE));

        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(ERROR, lastAnswer());
    }
}
