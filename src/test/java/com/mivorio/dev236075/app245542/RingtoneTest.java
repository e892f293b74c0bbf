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
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.mivorio.dev236075.app245542.stub.StandInPodcastServer;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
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

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest
{
    /** The device's media store: keeps what is inserted; the file goes to a registered stream. */
    public static class MediaStoreProvider extends ContentProvider
    {
        static ContentValues inserted;

        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues values) { inserted = values; return Uri.withAppendedPath(uri, "7"); }
        public String getType(Uri uri) { return "audio/mpeg"; }
        public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInPodcastServer server;
    private Application app;
    private final List<String> received = new ArrayList<String>();
    private final byte[] sound = {'I', 'D', '3', 1, 2, 3};
    private final Uri stored = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "7");
    private final ByteArrayOutputStream storedFile = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        File www = tmp.newFolder("www");
        Files.write(new File(www, "bell.mp3").toPath(), sound);
        server = new StandInPodcastServer(www).start(0);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        shadowOf(app.getContentResolver()).registerOutputStream(stored, storedFile);
        // Registered as the list screens register their SetRingtoneReceiver.
        IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { received.add(intent.getAction()); }
        }, filter);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private void setAs(String path, int type)
    {
        // The intent the list screens build.
        AudioItem item = new AudioItem(server.url(path), "Bell", "", "", "", "", "", "", "", "", 0, SourceType.REMOTE);
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.AUDIO_FOLDER", "");
        intent.putExtra("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRemoteTrackBecomesTheNotificationSound() throws Exception
    {
        setAs("/bell.mp3", RingtoneManager.TYPE_NOTIFICATION);

        Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(stored, set);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertArrayEquals(sound, storedFile.toByteArray());
        assertEquals(Environment.DIRECTORY_NOTIFICATIONS, MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(MediaStoreProvider.inserted.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertEquals("Bell", MediaStoreProvider.inserted.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals(1, received.size());
        assertEquals("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET", received.get(0));
    }

    @Test
    public void aTrackThatCannotBeFetchedLeavesTheRingtoneAndAnswersError()
    {
        setAs("/missing.mp3", RingtoneManager.TYPE_RINGTONE);

        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(1, received.size());
        assertEquals("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR", received.get(0));
    }
}
