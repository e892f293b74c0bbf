/*
 * Adds nothing to ProgressTicker2; the constructor passes the task straight through.
 */
package com.mivorio.dev236075.app245542;

/**
 * ProgressTicker2 under the name three list screens use.
 */
final class CallbackHandler extends ProgressTicker2
{
    CallbackHandler(Runnable task)
    {
        super(task);
    }
}
