/*
 * Checks the model classes on their own. AudioItem must keep its fields and source kind through a
 * Parcel round trip and through an AudioItemBuilder copy. DateParser must map feed and ISO 8601
 * dates to one instant, or return null. TimeFormatter must render times as the player shows them.
 * The tests share only roundTrip and need no call order.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreModelTest
{
    /**
     * Writes the item into a pooled Parcel and reads a new instance back with AudioItem's class
     * loader, so the item's own write and CREATOR code both run.
     */
    private static AudioItem roundTrip(AudioItem item)
    {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinds to the start; otherwise the read begins after the written data and finds no
        // item.
        parcel.setDataPosition(0);
        AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void itemsKeepTheirKindThroughParcelsAndBuilderCopies()
    {
        AudioItem remote = new AudioItem("http://localhost:8080/ep1.mp3", "Episode 1", "About it", "", "", "",
                "", "Tue, 10 Jun 2003 04:00:00 GMT", "", "", 754, SourceType.fromTrackType("remote"));
        AudioItem copy = roundTrip(remote);
        assertEquals("http://localhost:8080/ep1.mp3", copy.getUri());
        assertEquals("Episode 1", copy.getTitle());
        assertEquals("About it", copy.getDescription());
        assertEquals(754, copy.getDuration());
        assertTrue(copy.isDownloadable());
        assertTrue(copy.isSameAs(remote));

        // AudioService swaps a live stream's URL through AudioItemBuilder: it must stay live.
        AudioItem live = new AudioItem("http://localhost:8000/live.pls", "Radio", "", "", "", "", "", "", "", "", 0,
                SourceType.fromTrackType("stream"));
        // The live item is parcelled first, so its live kind must survive both the Parcel and the
        // builder.
        AudioItemBuilder builder = new AudioItemBuilder(roundTrip(live));
        builder.url = "http://localhost:8000/";
        AudioItem resolved = builder.build();
        assertTrue(resolved.isLiveStream());
        assertTrue(resolved.getPlayMode().isLiveStream());
        assertFalse(resolved.isDownloadable());

        AudioItem asset = roundTrip(new AudioItem("intro.mp3", "Intro", "", "", "", "", "", "", "", "", 5,
                SourceType.fromTrackType("asset")));
        assertTrue(asset.isAsset());
        assertFalse(asset.isCacheable());
    }

    @Test
    public void dateParserReadsFeedDatesAndYearsAndRejectsJunk()
    {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clears every field, milliseconds included, so the expected instant holds no leftover
        // current time.
        utc.clear();
        utc.set(2003, Calendar.JUNE, 10, 4, 0, 0);
        long expected = utc.getTimeInMillis();
        assertEquals(expected, DateParser.parse("Tue, 10 Jun 2003 04:00:00 GMT").getTime());
        // 06:00 at +0200 and 05:00 at +01:00 are both 04:00 UTC, so all four strings must give the
        // same value.
        assertEquals(expected, DateParser.parse("Tue, 10 Jun 2003 06:00:00 +0200").getTime());
        assertEquals(expected, DateParser.parse("2003-06-10T04:00:00Z").getTime());
        assertEquals(expected, DateParser.parse("2003-06-10T05:00:00+01:00").getTime());

        Date year = DateParser.parse("2003");
        Calendar local = Calendar.getInstance();
        local.setTime(year);
        // Both years pass because a bare year read as 1 January 00:00 UTC shows as 31 December
        // 2002 in a local zone west of UTC.
        assertTrue(local.get(Calendar.YEAR) == 2003 || local.get(Calendar.YEAR) == 2002);

        assertNull(DateParser.parse("not a date"));
        // Month 13 and day 45 must be rejected, not rolled over into a later date.
        assertNull(DateParser.parse("2003-13-45"));
        assertNull(DateParser.parse(""));
    }

    @Test
    public void timesFormatFromMillisecondsAndSeconds()
    {
        assertEquals("0:00", TimeFormatter.formatTime(0));
        assertEquals("0:00", TimeFormatter.formatTime(-5));
        // 65999 ms is 65.999 s, shown as 1:05, so partial seconds are dropped; 3661000 ms is 3661
        // s, the first case with an hours field.
        assertEquals("1:05", TimeFormatter.formatTime(65999));
        assertEquals("1:01:01", TimeFormatter.formatTime(3661000));
        assertEquals("12:34", TimeFormatter.formatSeconds(754));
        // 3071 / 1024 is 2.999, so the expected 2 means whole units of 1024 with the remainder
        // dropped.
        assertEquals(2, TimeFormatter.toProgressUnits(2048 + 1023));
    }
}
