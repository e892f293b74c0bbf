/*
 * On every global layout pass while the popup is showing, the listener dismisses the list popup if
 * the view is no longer shown, and otherwise calls show() again so the popup follows the new
 * layout.
 */
package com.mivorio.dev236075.app245542;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ActivityChooserLayoutListener(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        // Nothing happens unless isShowingPopup() holds.
        if (this.view.isShowingPopup()) {
            // isShown() is false when the view or any ancestor is hidden, and then the popup is
            // closed without the visibility callback.
            if (!this.view.isShown()) {
                this.view.getListPopupWindow().dismiss();
                return;
            }
            this.view.getListPopupWindow().show();
            if (this.view.a != null) {
                this.view.a.subUiVisibilityChanged(true);
            }
        }
    }
}
