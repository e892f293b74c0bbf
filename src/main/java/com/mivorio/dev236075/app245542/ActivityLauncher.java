/*
 * Starts screens by class name or by intent, with each intent launch going through
 * AdManager.showInterstitialAd first. launchByName resolves a class relative to the calling
 * activity's package. Activity subclasses become an intent that is passed to launch. Any other
 * class is created with its no-argument constructor and has its runIntent methods called with the
 * activity.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
	public static void launch(Activity activity, Intent intent) {
		AdManager.isAdsEnabled();
		// The intent is not started here: it is wrapped with the activity in a DeferredStartAction
		// and handed to showInterstitialAd, so whether and when it starts is up to that object.
		AdManager.showInterstitialAd(activity, new DeferredStartAction(activity, intent));
	}

	public static void launchByName(Activity activity, String className, String activityName) {
		// The name is the package plus a dot plus className, so package "a.b" and className
		// "Settings" give "a.b.Settings"; className must be relative to the package.
		final String longName = activity.getPackageName() + "." + className;
		try {
			final Class<?> theClass;
			theClass = Class.forName(longName);
			
			final Class<Activity> activityClass = Activity.class;
			if (activityClass.isAssignableFrom(theClass)) {
				final Intent intent = new Intent(activity, theClass);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a running instance of the target and removes the
                // activities above it rather than stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launch(activity, intent);
			} else {
                // Non-activity classes are instantiated and their runIntent method is invoked.
                Object activityObject;

                // newInstance needs an accessible no-argument constructor; if it fails, the
                // Instantiation or IllegalAccess catch ends the call with nothing run.
                activityObject = theClass.newInstance();

                final Method[] methods = theClass.getDeclaredMethods();
                // Every declared method named runIntent is invoked, whatever its overloads, with
                // the activity as its only argument; an exception thrown inside one is caught and
                // the loop goes on.
                for (Method method : methods) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(activityObject, activity);
                        } catch (InvocationTargetException e) { }
                    }
                }
			}
		} catch (ClassNotFoundException e) {
            String message = "Unknown class '" + longName + "' for '" + activityName +"' activity.";
        } catch (InstantiationException ignored) {
        } catch (IllegalAccessException ignored) {
        }
    }
}
