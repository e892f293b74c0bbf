/*
 * Reports offline as the negation of NetworkChecker.isConnected for the given context.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

public final class OfflineCheck
{
	public static boolean isOffline(Context context)
	{
		return !NetworkChecker.isConnected(context);
	}
}
