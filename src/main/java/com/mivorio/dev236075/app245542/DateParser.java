/*
 * Tries each pattern in turn and returns the first Date that consumes the whole trimmed text. ISO
 * zone suffixes are rewritten first so the Z pattern letter can read them. Patterns without a zone
 * are read as UTC.
 */
package com.mivorio.dev236075.app245542;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the date texts of feeds and tags: RFC-822 (RSS pubDate), ISO-8601 and a bare year.
 * Returns null for text it cannot read, so callers can show the raw text instead.
 */
final class DateParser
{
    /**
     * Patterns with a time zone or more fields come before shorter forms; a pattern counts only if
     * it consumes the whole text, so a shorter pattern that stops early is skipped.
     */
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss Z",
        "EEE, d MMM yyyy HH:mm Z",
        "d MMM yyyy HH:mm:ss Z",
        "d MMM yyyy HH:mm Z",
        "EEE, d MMM yyyy",
        "d MMM yyyy",
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mmZ",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd",
        "yyyy-MM",
        "yyyy",
    };

    private DateParser()
    {
    }

    public static Date parse(String text)
    {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        // ISO zones "Z" and "+hh:mm" become "+0000" and "+hhmm", which pattern letter Z reads.
        if (s.length() > 10 && s.charAt(10) == 'T') {
            if (s.endsWith("Z")) {
                s = s.substring(0, s.length() - 1) + "+0000";
            } else if (s.matches(".*[+-]\\d\\d:\\d\\d$")) {
                s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
            }
        }
        for (String pattern : PATTERNS) {
            // A new formatter for each attempt means no formatter state is shared between calls or
            // threads. Locale.US makes English day and month names parse on any device.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            // Without a zone in the pattern the text would be read in the device's zone, so UTC is
            // set to give the same Date everywhere.
            if (pattern.indexOf('Z') < 0) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(s, position);
            // The end-index check rejects partial matches, for example a year-and-month text
            // against the bare-year pattern, which stops at the dash.
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }

    public static Date parseDate(String text)
    {
        return parse(text);
    }

}
