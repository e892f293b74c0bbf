/*
 * Int-keyed drawable store with get, put and presence checks.
 */
package com.mivorio.dev236075.app245542;

import android.graphics.drawable.Drawable;

public interface ImageCache
{
    Drawable getDrawable(int resourceId);

    void putDrawable(int resourceId, Drawable drawable);

    boolean containsDrawable(int resourceId);
}
