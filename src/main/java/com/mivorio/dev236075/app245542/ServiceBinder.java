package com.mivorio.dev236075.app245542;

import android.app.Service;

/**
 * Local binder holding the service it was created by; a() is the short name some callers use.
 */
public class ServiceBinder extends AudioServiceBinder
{
    private final Service service;

    public ServiceBinder(Service service)
    {
        super();
        this.service = service;
    }

    @Override
    public Service getService()
    {
        return service;
    }

}
