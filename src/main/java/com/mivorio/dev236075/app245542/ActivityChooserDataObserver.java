/*
 * Relays change and invalidation events from an observed data set to the chooser view's adapter,
 * so the adapter's own observers refresh whenever the underlying data changes.
 */
package com.mivorio.dev236075.app245542;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver
{
  final ActivityChooserView view;

  ActivityChooserDataObserver(ActivityChooserView paramActivityChooserView)
  {
    this.view = paramActivityChooserView;
  }

  @Override
  public final void onChanged()
  {
    super.onChanged();
    this.view.adapter.notifyDataSetChanged();
  }

  @Override
  public final void onInvalidated()
  {
    super.onInvalidated();
    this.view.adapter.notifyDataSetInvalidated();
  }
}
