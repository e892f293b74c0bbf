/*
 * Adds no behaviour; ticking, start and stop all come from ProgressTicker2.
 */
package com.mivorio.dev236075.app245542;

/**
 * ProgressTicker2 under the name one screen uses.
 */
final class RepeatingTimer extends ProgressTicker2
{
    RepeatingTimer(Runnable task)
    {
        super(task);
    }
}
