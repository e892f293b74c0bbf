/*
 * Runnable that calls prepareUrl on the service with the URL captured at construction.
 */
package com.mivorio.dev236075.app245542;

final class PrepareUrlTask implements Runnable
{
    final AudioService service;
    final String url;

    PrepareUrlTask(AudioService service, String url)
    {
        super();
        this.service = service;
        this.url = url;
    }

    public final void run()
    {
        service.prepareUrl(url);
    }
}
