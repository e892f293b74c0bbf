/*
 * A binder that hands bound clients the Service instance passed to its constructor.
 */
package com.mivorio.dev236075.app245542;

import android.app.Service;

/**
 * Local binder holding the service it was created by.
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
        // The field is final, so this returns the same instance for the binder's whole life.
        return service;
    }

}
