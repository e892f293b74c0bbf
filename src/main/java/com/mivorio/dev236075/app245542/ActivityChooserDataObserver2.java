/*
 * Listens to a data set and, after the base handling of each change, asks the owning
 * ActivityChooserView to refresh its default and expand buttons.
 */
package com.mivorio.dev236075.app245542;

import android.database.DataSetObserver;

/**
 * Refreshes the chooser view's appearance whenever the observed data changes.
 */
final class ActivityChooserDataObserver2 extends DataSetObserver {

    final ActivityChooserView chooserView;

    ActivityChooserDataObserver2(ActivityChooserView ref) {
        chooserView = ref;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        chooserView.refreshAppearance();
    }
}
