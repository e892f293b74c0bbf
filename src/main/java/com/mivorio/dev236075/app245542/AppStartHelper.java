/*
 * A single static call that forwards the activity unchanged to AdManager.onActivityCreated.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;

/**
 * AdManager's onActivityCreated under the name Podcast3920 uses.
 */
final class AppStartHelper {
    static void onActivityCreated(Activity activity) { AdManager.onActivityCreated(activity); }
}
