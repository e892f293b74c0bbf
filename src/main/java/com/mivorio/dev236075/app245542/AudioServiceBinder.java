/*
 * Declares a Binder base type that gives bound clients their Service through one abstract
 * accessor.
 */
package com.mivorio.dev236075.app245542;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed out by the app's local services; getService returns the bound service.
 */
public abstract class AudioServiceBinder extends Binder
{
    public abstract Service getService();
}
