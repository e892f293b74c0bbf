/*
 * Runnable that asks the held AudioService to check its stream when run.
 */
package com.mivorio.dev236075.app245542;

final class DelayedActionTask implements Runnable
{
    final AudioService service;

    DelayedActionTask(AudioService service)
    {
        super();
        this.service = service;
    }

    public final void run()
    {
        service.checkStream();
    }
}
