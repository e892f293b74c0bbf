/*
 * Delivers a loaded drawable into an ImageView held by soft reference. It guards against views
 * that now wait for another load by matching an Integer tag against the id given at construction.
 */
package com.mivorio.dev236075.app245542;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableCallback implements DrawableCallback {

    public ImageViewDrawableCallback(ImageView imageview, int i)
    {
        // A soft reference lets the view be collected while a load is pending; if it has been
        // collected, the drawable is dropped.
        imageRef = new SoftReference(imageview);
        tagId = i;
    }
	
    // Sets the drawable only if the view still carries the tag it was requested for.
    @Override
    public final void onDrawableLoaded(Drawable drawable)
    {
        ImageView imageview = (ImageView)imageRef.get();
        if (imageview != null)
        {
            Object obj = imageview.getTag();
            // For example, tag 7 with tagId 7 sets the image, while tag 8 or a non-Integer tag
            // leaves the view unchanged.
            if (obj != null && ((obj instanceof Integer)) && ((Integer)obj).intValue() == tagId)
            {
                // Clearing the tag first makes any later callback with the same id do nothing.
                imageview.setTag(null);
                imageview.setImageDrawable(drawable);
            }
        }
    }
	
    private final SoftReference imageRef;
    private final int tagId;
}
