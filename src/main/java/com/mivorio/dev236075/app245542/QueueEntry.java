/*
 * Load request pairing an index with an optional callback; both fields are set after construction.
 */
package com.mivorio.dev236075.app245542;

final class QueueEntry
{
    final DrawableLoader loader;
    public DrawableCallback callback;
    public int resourceId;//NOPMD

    private QueueEntry(DrawableLoader loader)
    {
        super();
        this.loader = loader;
    }

    QueueEntry(DrawableLoader loader, byte unused)
    {
        this(loader);
    }
}
