/*
 * applyTheme only forwards to apply, whose body is empty, so the Activity argument is never read.
 * The private constructor stops instances.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;

/**
 * Called at the end of a list screen's onCreate; the screens need nothing more applied to the
 * window, so it does nothing.
 */
final class ThemeApplier
{
    private ThemeApplier()
    {
    }

    static void apply(Activity activity)
    {
    }

    static void applyTheme(Activity activity)
    {
        apply(activity);
    }

}
