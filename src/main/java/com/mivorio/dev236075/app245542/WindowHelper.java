/*
 * Static hooks for activities: setupWindow, applyFlags and apply all forward to setup, whose body
 * is empty, so every call returns at once.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;

/**
 * Called at the end of a list screen's onCreate; the screens need no window flags, so it does
 * nothing.
 */
final class WindowHelper
{
    private WindowHelper()
    {
    }

    static void setup(Activity activity)
    {
    }

    static void setupWindow(Activity activity)
    {
        setup(activity);
    }

    static void applyFlags(Activity activity)
    {
        setup(activity);
    }

    static void apply(Activity activity)
    {
        setup(activity);
    }
}
