/*
 * Holds no state; isConnected only forwards to NetworkHelper.isOnline, so both always answer
 * alike.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

/**
 * Another name some callers use for NetworkHelper.
 */
public final class NetworkChecker
{
    private NetworkChecker()
    {
    }

    public static boolean isConnected(Context context)
    {
        return NetworkHelper.isOnline(context);
    }
}
