/*
 * Handler-posted delivery for a cache hit; it reads the drawable from the cache again at run time.
 */
package com.mivorio.dev236075.app245542;

import android.graphics.drawable.Drawable;

final class DrawableCallbackTask implements Runnable
{
    final DrawableLoadTask task;
    final QueueEntry request;

    DrawableCallbackTask(DrawableLoadTask task, QueueEntry request)
    {
        super();
        this.task = task;
        this.request = request;
    }

    public final void run()
    {
        if(request.callback != null)
        {
            Drawable drawable = task.loader.cache.getDrawable(request.resourceId);
            // If the bitmap was evicted or the cache's context was collected since posting, the
            // callback is skipped.
            if(drawable != null)
            {
                request.callback.onDrawableLoaded(drawable);
            }
        }
    }

}
