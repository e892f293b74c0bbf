/*
 * Forwards each call unchanged to TimeFormatter, changing only the name. Byte counts and progress
 * go to formatProgress, durations to formatSeconds, times to formatTime and progress values to
 * toProgressUnits. It holds no state and cannot be instantiated.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

/**
 * The TimeFormatter names that Podcast3904_Episode uses under this class.
 */
final class FormatHelper
{
    private FormatHelper()
    {
    }

    public static String formatBytesCount(Context context, long bytes, String format) { return TimeFormatter.formatProgress(context, bytes, format); }
    public static String formatBytesProgress(Context context, long done, long total, String format) { return TimeFormatter.formatProgress(context, done, total, format); }
    public static String formatDuration(int time) { return TimeFormatter.formatSeconds(time); }
    public static String formatTime(int time) { return TimeFormatter.formatTime(time); }
    public static int toProgressValue(long bytes) { return TimeFormatter.toProgressUnits(bytes); }
}
