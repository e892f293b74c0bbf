/*
 * Drains the loader's request queue in order. A cache hit is served from the cache. Otherwise the
 * drawable at the entry's index is read from the loader's TypedArray, cached, and its delivery
 * posted to the loader's handler. The synchronized block keeps two runs of the same task from
 * draining at once. Requests that cannot be resolved are dropped without a callback.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoadTask implements Runnable
{
    final DrawableLoader loader;

    private DrawableLoadTask(DrawableLoader loader)
    {
        super();
        this.loader = loader;
    }

    public final void run()
    {
        synchronized(this)
        {
            while(loader.queue.size() > 0)
            {
                QueueEntry entry = (QueueEntry)loader.queue.remove(0);
                if(entry != null)
                {
                    // Both checks are needed because getDrawable can return null for a stored id,
                    // as BitmapDrawableCache does once its context is gone; such an entry falls
                    // through to a fresh load.
                    if(loader.cache.containsDrawable(entry.resourceId))
                    {
                        Drawable cached = loader.cache.getDrawable(entry.resourceId);
                        if(cached != null)
                        {
                            loader.handler.post(new DrawableCallbackTask(this, entry));
                            continue;
                        }
                    }

                    Context context = null;
                    if(loader.contextRef != null)
                    {
                        context = (Context)loader.contextRef.get();
                    }

                    TypedArray typedArray = null;
                    if(loader.typedArrayRef != null)
                    {
                        typedArray = (TypedArray)loader.typedArrayRef.get();
                    }

                    // The TypedArray is held weakly; if it was collected, it is reloaded from the
                    // context's resources and read back once.
                    if(typedArray == null && context != null)
                    {
                        loader.loadTypedArray(context.getResources());
                        if(loader.typedArrayRef != null)
                        {
                            typedArray = (TypedArray)loader.typedArrayRef.get();
                        }
                    }

                    // resourceId is an index into the TypedArray. For example, with a length of
                    // 10, index 12 is skipped and its callback never runs.
                    if(context != null && typedArray != null
                       && entry != null
                       && entry.resourceId >= 0 && entry.resourceId < 16777215
                       && entry.resourceId < typedArray.length())
                    {
                        try
                        {
                            Drawable drawable = typedArray.getDrawable(entry.resourceId);
                            if(drawable != null)
                            {
                                loader.cache.putDrawable(entry.resourceId, drawable);
                                loader.handler.post(new DrawableReadyTask(this, entry, drawable));
                            }
                        }
                        catch(Resources.NotFoundException ex)
                        {
                        }
                    }
                }
            }
        }
    }

    DrawableLoadTask(DrawableLoader loader, byte unused)
    {
        this(loader);
    }
}
