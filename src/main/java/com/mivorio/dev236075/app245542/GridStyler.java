/*
 * Looks up a named resource id through ThemeHelper.getResourceId and adds no lookup logic of its
 * own.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

/**
 * ThemeHelper under the name Podcast3935 uses.
 */
class GridStyler extends ThemeHelper
{
    int getGridStyle(Context context, String name)
    {
        return getResourceId(context, name);
    }
}
