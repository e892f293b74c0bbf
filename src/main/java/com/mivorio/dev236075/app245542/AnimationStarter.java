/*
 * Starts the given animation on a view when run. The view is held through a WeakReference, so a
 * pending runnable does not keep the view reachable.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable
{
	public AnimationStarter(View v, Animation a)
	{
		viewRef = new WeakReference(v);
		animation = a;
	}

	public final void run()
	{
		View view = (View) viewRef.get();
		Animation a = animation;
		// The start is skipped when the view has been collected or is GONE.
		if (view != null && a != null && view.getVisibility() != View.GONE)
			view.startAnimation(a);
	}

	private final WeakReference viewRef;
	private final Animation animation;
}
