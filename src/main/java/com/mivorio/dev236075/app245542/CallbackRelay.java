/*
 * Adds nothing to ProgressTicker2; the constructor passes the task straight through.
 */
package com.mivorio.dev236075.app245542;

/**
 * ProgressTicker2 under the name Podcast3921 uses.
 */
final class CallbackRelay extends ProgressTicker2
{
    CallbackRelay(Runnable task)
    {
        super(task);
    }
}
