/*
 * Adds only a package-private constructor to ActivityEntry, which passes the model and ResolveInfo
 * through unchanged.
 */
package com.mivorio.dev236075.app245542;

import android.content.pm.ResolveInfo;

/**
 * An activity of the chooser model's list; its weight is set by the model's ResultCallback.
 */
final class ActivityRecord extends ActivityEntry
{
    ActivityRecord(ActivityChooserModel model, ResolveInfo resolveInfo)
    {
        super(model, resolveInfo);
    }
}
