/*
 * Runnable that calls startUrl on the service with the URL captured at construction.
 */
package com.mivorio.dev236075.app245542;

final class StartUrlTask implements Runnable
{
    final String url;
    final AudioService service;

    StartUrlTask(AudioService service, String url)
    {
        super();
        this.service = service;
        this.url = url;
    }

    public final void run()
    {
        service.startUrl(url);
    }
}
