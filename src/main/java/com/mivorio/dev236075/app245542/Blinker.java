/*
 * Adds nothing to ProgressTicker2; it only forwards the runnable to the parent constructor.
 */
package com.mivorio.dev236075.app245542;

/**
 * ProgressTicker2 under the name one screen uses.
 */
final class Blinker extends ProgressTicker2
{
    Blinker(Runnable task)
    {
        super(task);
    }
}
