/*
 * Each loadDrawable call appends a QueueEntry holding the index and callback to a shared queue,
 * then starts a fresh thread that runs the one shared DrawableLoadTask. Results are reported
 * through the main-looper handler. Context and typed array are held through weak references, so
 * either may be cleared once nothing else holds them. loadTypedArray sets the typed array
 * reference from a Resources.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

/**
 * Loads drawables from the entries of a typed array resource off the main thread, keeps them in an
 * {@link ImageCache} keyed by their index, and reports each on the main thread to its callback.
 */
public final class DrawableLoader
{
    /**
     * Vector's methods are synchronized, since callers and the started threads share this list.
     */
    final List queue = new Vector();
    final ImageCache cache;
    /**
     * Bound to the main looper, whichever thread builds the loader.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    WeakReference contextRef = null;//NOPMD
    WeakReference typedArrayRef = null;//NOPMD
    private final int arrayResourceId;
    /**
     * One task instance, shared by every thread that loadDrawable starts.
     */
    private final DrawableLoadTask loadTask = new DrawableLoadTask(this, (byte)0);

    /**
     * Initializes a new {@link DrawableLoader} instance.
     * @param context Context which contains the typed array
     * @param arrayResourceId Id of the typed array whose entries are loaded
     * @param cache Cache in which loaded drawables are kept
     */
    public DrawableLoader(Context context, int arrayResourceId, ImageCache cache)
    {
        super();
        this.arrayResourceId = arrayResourceId;
        this.cache = cache;
        // Held weakly so the loader does not keep the context alive.
        contextRef = new WeakReference(context);
    }

    void loadTypedArray(Resources resources)
    {
        // Replaces any earlier reference. obtainTypedArray throws for an id that is not an array
        // resource.
        typedArrayRef = new WeakReference(resources.obtainTypedArray(arrayResourceId));
    }

    /**
     * Queues the entry at the given index of the typed array; the callback receives its drawable
     * on the main thread.
     */
    public void loadDrawable(int resourceId, DrawableCallback callback)
    {
        QueueEntry entry = new QueueEntry(this, (byte)0);
        entry.resourceId = resourceId;
        entry.callback = callback;
        queue.add(entry);
        // One new thread per call: ten queued drawables start ten threads, all running the same
        // task object.
        new Thread(loadTask).start();
    }
}
