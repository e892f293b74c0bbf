/*
 * Holds a context and an intent so that startActivity is deferred until run() is invoked, for
 * example when posted to a handler.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.Intent;

public final class StartActivityTask implements Runnable
{
	private final Context context;
	private final Intent intent;
	
	public StartActivityTask( Context context, Intent intent )
	{
		this.context = context;
		this.intent = intent;
	}
	
	public void run() 
	{
		context.startActivity( intent );
	}
}
