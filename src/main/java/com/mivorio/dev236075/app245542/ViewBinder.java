/*
 * Contract for binding a view to an activity and later releasing it.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;

public interface ViewBinder {
  void bindView(Activity activity, View view);

  void release();
}
