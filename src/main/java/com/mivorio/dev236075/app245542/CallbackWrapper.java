/*
 * Adds nothing to ProgressTicker2; the constructor passes the task straight through.
 */
package com.mivorio.dev236075.app245542;

/**
 * ProgressTicker2 under the name Podcast3919 uses.
 */
final class CallbackWrapper extends ProgressTicker2
{
    CallbackWrapper(Runnable task)
    {
        super(task);
    }
}
