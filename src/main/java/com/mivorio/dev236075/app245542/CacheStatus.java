/*
 * Each constant carries a string resource id and turns it into display text through a Context.
 * Every text method returns the same label, so one resource per constant decides what is shown
 * wherever the status appears.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

/**
 * Cache and playback state of one item of the audio cache, with the text shown for it.
 */
enum CacheStatus
{
    QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading),
    DOWNLOADED(R.string.cache_status_downloaded),
    PLAYING(R.string.cache_status_playing),
    STREAMING(R.string.cache_status_streaming),
    READY(R.string.cache_status_ready),
    NONE(R.string.cache_status_none),
    STOPPED(R.string.cache_status_stopped),
    PAUSED(R.string.cache_status_paused),
    CANCELLED(R.string.cache_status_cancelled),
    ERROR(R.string.cache_status_error);

    /**
     * Resolved on each call rather than stored as text, so the label follows the Context's current
     * resources and locale.
     */
    private final int labelId;

    CacheStatus(int labelId)
    {
        this.labelId = labelId;
    }

    public String getLabel(Context context)
    {
        return context.getString(labelId);
    }

    /**
     * getText, getDisplayText, describe and getMessage all delegate to getLabel, so each returns
     * exactly the same string for a given constant.
     */
    public String getText(Context context)
    {
        return getLabel(context);
    }

    public String getDisplayText(Context context)
    {
        return getLabel(context);
    }

    public String describe(Context context)
    {
        return getLabel(context);
    }

    public String getMessage(Context context)
    {
        return getLabel(context);
    }
}
