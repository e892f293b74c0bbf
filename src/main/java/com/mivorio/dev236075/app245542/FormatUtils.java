/*
 * Static aliases for TimeFormatter under the names several screens call. Each method forwards its
 * arguments unchanged and adds no logic, so two aliases that reach the same target always give the
 * same result. The class cannot be instantiated.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

/**
 * The TimeFormatter names that Podcast3919/3932/3935 use under this class.
 */
final class FormatUtils
{
    private FormatUtils()
    {
    }

    /**
     * formatByteCount, formatBytes and formatProgress with a single count all reach the same
     * one-count formatProgress. Their four-argument forms reach the done/total overload.
     */
    public static String formatByteCount(Context context, long bytes, String format) { return TimeFormatter.formatProgress(context, bytes, format); }
    public static String formatByteProgress(Context context, long done, long total, String format) { return TimeFormatter.formatProgress(context, done, total, format); }
    public static String formatBytes(Context context, long bytes, String format) { return TimeFormatter.formatProgress(context, bytes, format); }
    public static String formatBytes(Context context, long done, long total, String format) { return TimeFormatter.formatProgress(context, done, total, format); }
    /**
     * formatDuration and formatSeconds both go to formatSeconds, while formatMillis and
     * formatPosition both go to formatTime.
     */
    public static String formatDuration(int time) { return TimeFormatter.formatSeconds(time); }
    public static String formatMillis(int time) { return TimeFormatter.formatTime(time); }
    public static String formatPosition(int time) { return TimeFormatter.formatTime(time); }
    public static String formatProgress(Context context, long bytes, String format) { return TimeFormatter.formatProgress(context, bytes, format); }
    public static String formatProgress(Context context, long done, long total, String format) { return TimeFormatter.formatProgress(context, done, total, format); }
    public static String formatSeconds(int time) { return TimeFormatter.formatSeconds(time); }
    /**
     * scaleBytes, toKilobytes and toProgressUnits return the same value for the same input.
     */
    public static int scaleBytes(long bytes) { return TimeFormatter.toProgressUnits(bytes); }
    public static int toKilobytes(long bytes) { return TimeFormatter.toProgressUnits(bytes); }
    public static int toProgressUnits(long bytes) { return TimeFormatter.toProgressUnits(bytes); }
}
