/*
 * Replaces a view in its parent with a newly inflated layout at the same child index, so the
 * siblings keep their order.
 */
package com.mivorio.dev236075.app245542;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    // swaps the view for a freshly inflated layout at the same position in its parent
    public static View replaceView(View view, int layoutResId) {
        View newView = null;
        // Returns null and leaves the tree unchanged when the view is null, no inflater is
        // available, or the view has no parent.
        if (view != null) {
            LayoutInflater layoutInflater = (LayoutInflater)view.getContext().getSystemService("layout_inflater");
            newView = null;
            if (layoutInflater != null) {
                ViewGroup viewGroup = (ViewGroup)view.getParent();
                newView = null;
                if (viewGroup != null) {
                    int index = viewGroup.indexOfChild(view);
                    viewGroup.removeView(view);
                    // Inflating with attachToRoot false takes layout params from the parent
                    // without adding the view, so addView can put it at the old index.
                    newView = layoutInflater.inflate(layoutResId, viewGroup, false);
                    viewGroup.addView(newView, index);
                }
            }
        }
        return newView;
    }
}
