/*
 * Adds nothing: the constructor passes the task straight to ProgressTicker2.
 */
package com.mivorio.dev236075.app245542;

/**
 * ProgressTicker2 under the name Podcast3923 uses.
 */
final class MessageHandler extends ProgressTicker2
{
    MessageHandler(Runnable task)
    {
        super(task);
    }
}
