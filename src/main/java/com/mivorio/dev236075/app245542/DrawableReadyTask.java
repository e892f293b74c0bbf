/*
 * Handler-posted delivery of a freshly loaded drawable. Unlike the cache-hit path, it hands over
 * the exact instance it captured, so eviction in between does not matter.
 */
package com.mivorio.dev236075.app245542;

import android.graphics.drawable.Drawable;

final class DrawableReadyTask implements Runnable
{
    final QueueEntry request;
    final DrawableLoadTask task;
    final Drawable drawable;

    DrawableReadyTask(DrawableLoadTask task, QueueEntry request, Drawable drawable)
    {
        super();
        this.task = task;
        this.request = request;
        this.drawable = drawable;
    }

    public final void run()
    {
        if(request.callback != null)
        {
            request.callback.onDrawableLoaded(drawable);
        }
    }

}
