/*
 * Receives a drawable that the loader tasks deliver.
 */
package com.mivorio.dev236075.app245542;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    void onDrawableLoaded(Drawable drawable);
}
