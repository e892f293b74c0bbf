/*
 * Keeps drawables as bitmaps in a Picasso LruCache keyed by the decimal form of the int id, and
 * wraps the bitmap in a new BitmapDrawable on each read. The context is held weakly. Once it is
 * collected, reads return null even though containsDrawable still reports the bitmap.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class BitmapDrawableCache implements ImageCache
{
    private WeakReference contextRef = null;//NOPMD
    private final LruCache cache;

    /**
     * Initializes a new {@link BitmapDrawableCache} instance.
     * @param context Context which contains resources from which Drawables will be returned
     */
    public BitmapDrawableCache(Context context)
    {
        super();
        // Picasso sizes this cache from the memory available to the context's app.
        this.cache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    @Override
    public Drawable getDrawable(int resourceId)
    {
        Drawable drawable = null;
        Bitmap b = cache.get(Integer.toString(resourceId));

        Context context = null;
        Resources resources = null;
        if(contextRef != null)
            context = (Context)contextRef.get();
        if(context != null)
            resources = context.getResources();

        if(b != null && resources != null)
        {
            // Each call makes a new BitmapDrawable; all of them share the one cached bitmap.
            drawable = new BitmapDrawable(resources, b);
        }
        return drawable;//NOPMD
    }

    @Override
    public void putDrawable(int resourceId, Drawable drawable)
    {
        Bitmap bitmap = null;
        if(drawable instanceof BitmapDrawable)
        {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        else
        {
            // Non-bitmap drawables are rasterized at their intrinsic size. Sizes of zero or below,
            // such as -1 from a ColorDrawable, become 1, so the color fills a 1x1 bitmap.
            int width = drawable.getIntrinsicWidth();
            if(width <= 0)
            {
                width = 1;
            }

            int height = drawable.getIntrinsicHeight();
            if(height <= 0)
            {
                height = 1;
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // A BitmapDrawable that has no bitmap is not cached.
        if(bitmap != null)
        {
            cache.set(Integer.toString(resourceId), bitmap);
        }
    }

    @Override
    public boolean containsDrawable(int resourceId)
    {
        return cache.get(Integer.toString(resourceId)) != null;
    }
}
