/*
 * Adds no behavior; the constructor just passes its task up to ProgressTicker2.
 */
package com.mivorio.dev236075.app245542;

/**
 * ProgressTicker2 under the name one screen uses.
 */
final class Ticker extends ProgressTicker2
{
    Ticker(Runnable task)
    {
        super(task);
    }
}
