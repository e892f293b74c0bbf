/*
 * Four core methods do the work: formatTime, formatProgress in its one-size and two-size forms,
 * and toProgressUnits. Every other method forwards to one of them unchanged, and formatSeconds
 * scales to milliseconds first. The class is stateless and cannot be instantiated. Size text comes
 * from Android's Formatter.formatFileSize, which needs the Context, while times use no Context.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Text for play times and download sizes. Times come in milliseconds (formatTime and its other
 * names) or seconds (formatSeconds, formatDuration) and read "m:ss" or "h:mm:ss"; zero or less is
 * "0:00". Sizes fill a format such as R.string.downloading_x_bytesize ("%1$s") or
 * downloading_x_of_y_bytesize ("%1$s of %2$s"). Progress bars count in kilobytes.
 */
final class TimeFormatter
{
    private TimeFormatter()
    {
    }

    /** "m:ss" or "h:mm:ss" for a time in milliseconds; zero or less gives "0:00". */
    public static String formatTime(int millis)
    {
        // Guarding <= 0 keeps negative input from producing text such as "0:-5", which -5000 ms
        // would otherwise give.
        if (millis <= 0) {
            return "0:00";
        }
        // Integer division drops the leftover milliseconds: 65999 gives 65 seconds, so the result
        // is "1:05".
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        // Minutes wrap at 60 because the hours take the rest. For example, 3723000 ms is 3723 s,
        // giving hours 1, minutes 62 % 60 = 2 and seconds 3, so "1:02:03".
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII in any device locale. Only the hour field is
            // unpadded, so 36000000 ms reads "10:00:00".
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Under an hour the minutes are unpadded: 540000 ms gives "9:00" and 599999 gives "9:59".
        return String.format(java.util.Locale.US, "%d:%02d", minutes, seconds);
    }
    public static String format(int millis) { return formatTime(millis); }
    public static String formatMillis(int millis) { return formatTime(millis); }
    public static String formatPosition(int millis) { return formatTime(millis); }

    /** Like formatTime, for a time in seconds. */
    public static String formatSeconds(int seconds)
    {
        // The product is int arithmetic, so seconds must stay at or below 2147483 to fit. For
        // example, 90 gives 90000 ms and "1:30".
        return formatTime(seconds * 1000);
    }
    public static String formatDuration(int seconds) { return formatSeconds(seconds); }

    /** format filled with the size of bytes (e.g. "Downloading 1.2 MB"). */
    public static String formatProgress(Context context, long bytes, String format)
    {
        // format is a java.util.Formatter pattern, applied in the default locale, that receives
        // one string argument. A pattern with a second %s, such as the two-size resource, throws
        // MissingFormatArgumentException here.
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }
    public static String formatByteCount(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatByteProgress(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatBytes(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatByteSize(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatBytesProgress(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatDownloadBytes(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatDownloadedBytes(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatDownloadedMessage(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatDownloadedSize(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatDownloadSize(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatProgressText(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }
    public static String formatSize(Context context, long bytes, String format) { return formatProgress(context, bytes, format); }

    /** format filled with the sizes of done and total (e.g. "Downloading 1.2 MB of 3.4 MB"). */
    public static String formatProgress(Context context, long done, long total, String format)
    {
        // done comes first and total second, and both are formatted the same way. A one-argument
        // pattern like downloading_x_bytesize just ignores the extra total.
        return String.format(format, Formatter.formatFileSize(context, done), Formatter.formatFileSize(context, total));
    }
    public static String formatByteProgress(Context context, long done, long total, String format) { return formatProgress(context, done, total, format); }
    public static String formatByteProgressOfTotal(Context context, long done, long total, String format) { return formatProgress(context, done, total, format); }
    public static String formatBytesOfTotal(Context context, long done, long total, String format) { return formatProgress(context, done, total, format); }
    public static String formatDownloadBytes(Context context, long done, long total, String format) { return formatProgress(context, done, total, format); }
    public static String formatDownloadProgress(Context context, long done, long total, String format) { return formatProgress(context, done, total, format); }
    public static String formatProgressMessage(Context context, long done, long total, String format) { return formatProgress(context, done, total, format); }
    public static String formatProgressOf(Context context, long done, long total, String format) { return formatProgress(context, done, total, format); }
    public static String formatProgressText(Context context, long done, long total, String format) { return formatProgress(context, done, total, format); }

    /** Bytes in progress bar units (kilobytes), the same scale for progress and max. */
    public static int toProgressUnits(long bytes)
    {
        // Truncates toward zero: 1536 bytes gives 1 and 1023 gives 0, so a bar only moves after
        // each whole kilobyte. The cast keeps the low 32 bits, so sizes must stay under 2 TiB to
        // give a positive value.
        return (int)(bytes / 1024);
    }
    /**
     * These int aliases, including formatBytes, formatByteSize and formatSize with a single long,
     * return kilobytes, not text. The overloads that take a Context and format return strings.
     */
    public static int bytesToProgress(long bytes) { return toProgressUnits(bytes); }
    public static int formatBytes(long bytes) { return toProgressUnits(bytes); }
    public static int formatByteSize(long bytes) { return toProgressUnits(bytes); }
    public static int formatSize(long bytes) { return toProgressUnits(bytes); }
    public static int scaleBytes(long bytes) { return toProgressUnits(bytes); }
    public static int toDisplayValue(long bytes) { return toProgressUnits(bytes); }
    public static int toKilobytes(long bytes) { return toProgressUnits(bytes); }
    public static int toProgress(long bytes) { return toProgressUnits(bytes); }
    public static int toProgressValue(long bytes) { return toProgressUnits(bytes); }
}
