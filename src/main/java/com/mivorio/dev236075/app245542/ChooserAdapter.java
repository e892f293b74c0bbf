/*
 * Supplies the rows of an activity chooser list from an ActivityChooserModel. The rows are the
 * resolved activities, optionally without the default one, capped at maxActivityCount, plus an
 * optional trailing footer row. getCount, getItemViewType and getItem share the same index
 * arithmetic, so any change to the default-skipping or footer rules must be made in all three.
 * getView inflates or reuses list-item views. measureContentWidth lifts the cap for a moment to
 * measure every row. dataModel must be set through setDataModel before the list asks for rows,
 * because the accessors dereference it without a check.
 */
package com.mivorio.dev236075.app245542;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
    /**
     * Null until setDataModel runs. getCount, getItem and the getters use it directly.
     */
    private ActivityChooserModel dataModel;
    /**
     * When true, one extra row is appended after the capped activity rows.
     */
    private boolean footerEnabled;
    /**
     * Row 0 is marked activated only when this and showDefaultActivity are both true.
     */
    private boolean highlightDefault;
    /**
     * Limits the activity rows only; the footer row is not counted against it.
     */
    private int maxActivityCount = 4;
    /**
     * When false and the model has a default activity, that activity is left out and the rows
     * shift by one.
     */
    private boolean showDefaultActivity = true;
    final ActivityChooserView view;

    private ChooserAdapter(final ActivityChooserView view) {
        this.view = view;
    }

    ChooserAdapter(final ActivityChooserView view, byte marker) {
        this(view);
    }

    @Override
    public final int getCount() {
        // The default is subtracted before the cap and the footer is added after it. For example,
        // 6 activities with a default, showDefaultActivity false, cap 4 and footer on: 6 becomes
        // 5, min gives 4, and the footer makes 5.
        int item_count = this.dataModel.getActivityCount();

        if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
            --item_count;
        }

        item_count = Math.min(item_count, this.maxActivityCount);

        if (this.footerEnabled) {
            ++item_count;
        }

        return item_count;
    }

    @Override
    public final Object getItem(final int position) {
        ResolveInfo resolveInfo;

        switch (this.getItemViewType(position)) {
            case 0:
                int chosen_index = position;
                if (!this.showDefaultActivity) {
                    if (this.dataModel.getDefaultActivity() != null) {
                        // With the default hidden, each row reads the model index one higher, so
                        // model index 0 is never requested. For example, row 0 reads index 1.
                        chosen_index = position + 1;
                    }
                }

                resolveInfo = this.dataModel.getActivity(chosen_index);
                break;
            case 1:
                // The footer row has no ResolveInfo, so callers get null for it.
                resolveInfo = null;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return resolveInfo;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final int getItemViewType(final int position) {
        int item_type;
        // The footer is always the last counted position. With a count of 5 and the footer on,
        // position 4 is type 1 and positions 0 to 3 are type 0.
        if (this.footerEnabled && position == this.getCount() - 1) {
            item_type = 1;
        } else {
            item_type = 0;
        }

        return item_type;
    }

    @Override
    public final View getView(final int position, View convert_view, final ViewGroup parent) {
        View item_view;

        switch (this.getItemViewType(position)) {
            case 0:
                // A view is reused only if it carries the list-item id. A recycled footer, whose
                // id is 1, is inflated again instead.
                if (convert_view == null || convert_view.getId() != R.id.abs__list_item) {
                    convert_view = LayoutInflater.from(this.view.getContext()).
                            inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                }

                final PackageManager packageManager = this.view.context.getPackageManager();
                final ImageView iconView = (ImageView) convert_view.findViewById(R.id.abs__icon);
                final ResolveInfo activity = (ResolveInfo) this.getItem(position);

                iconView.setImageDrawable(activity.loadIcon(packageManager));
                ((TextView) convert_view.findViewById(R.id.abs__title)).setText(activity.loadLabel(packageManager));

                // The activated state is set only when ActivityChooserView.t is true; otherwise
                // the reused view keeps whatever state it had.
                if (ActivityChooserView.t) {
                    if (this.showDefaultActivity && position == 0 && this.highlightDefault) {
                        convert_view.setActivated(true);
                    } else {
                        convert_view.setActivated(false);
                    }
                }
                break;
            case 1:
                // The footer's id is set to 1 so later calls recognise it, and its title is set
                // only when it is freshly inflated.
                if (convert_view == null || convert_view.getId() != 1) {
                    convert_view = LayoutInflater.from(this.view.getContext()).
                            inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convert_view.setId(1);
                    ((TextView) convert_view.findViewById(R.id.abs__title))
                            .setText(this.view.context.getString(R.string.activity_chooser_view_see_all));
                }
                break;
            default:
                throw new IllegalArgumentException();
        }

        item_view = convert_view;

        return item_view;
    }

    @Override
    public final int getViewTypeCount() {
        // Must be at least the number of types getItemViewType can return, which is two (0 and 1).
        return 3;
    }

    public final int measureContentWidth() {
        // The cap is lifted so that getCount covers every activity. One view is reused across rows
        // and measured with UNSPECIFIED specs (mode 0), so each row reports its natural width. The
        // cap is then restored without a notifyDataSetChanged call. The footer is measured too
        // when it is enabled.
        final int old_maxActivityCount = this.maxActivityCount;

        this.maxActivityCount = Integer.MAX_VALUE;

        int max = 0;

        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);

        View tempView = null;

        for (int i = 0, count = this.getCount(); i < count; i++) {
            tempView = this.getView(i, tempView, null);
            tempView.measure(widthMeasureSpec, heightMeasureSpec);
            max = Math.max(max, tempView.getMeasuredWidth());
        }

        this.maxActivityCount = old_maxActivityCount;

        return max;
    }

    public final void setMaxActivityCount(final int _maxActivityCount) {
        // The list is refreshed only when the cap actually changes.
        if (this.maxActivityCount != _maxActivityCount) {
            this.maxActivityCount = _maxActivityCount;
            this.notifyDataSetChanged();
        }
    }

    public final void setDataModel(final ActivityChooserModel newDataModel) {
        // The old model is read through the view's adapter field. Its observer is unregistered
        // only while the view is shown, and an IllegalStateException from unregistering is
        // swallowed so the swap still goes on.
        final ActivityChooserModel oldDataModel = this.view.adapter.dataModel;

        if (oldDataModel != null && this.view.isShown()) {
            try {
                oldDataModel.unregisterObserver(this.view.dataObserver);
            } catch (IllegalStateException e) {
            }
        }

        this.dataModel = newDataModel;

        // The new model's observer is registered only while the view is shown. The list is
        // refreshed even when the same model is set again.
        if (newDataModel != null && this.view.isShown()) {
            newDataModel.registerObserver(view.dataObserver);
        }

        this.notifyDataSetChanged();
    }

    public final void setFooterEnabled(final boolean footerEnabled) {
        // The list is refreshed only when the flag actually changes.
        if (this.footerEnabled != footerEnabled) {
            this.footerEnabled = footerEnabled;
            this.notifyDataSetChanged();
        }
    }

    public final void setShowDefaultActivity(final boolean showDefaultActivity,
                                             final boolean highlightDefault) {
        // A change to either flag triggers one refresh that applies both values.
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefault) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefault;
            this.notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    /**
     * Returns the model's full count, ignoring both the cap and the hidden default.
     */
    public final int getHistorySize() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ActivityChooserModel getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowDefaultActivity() {
        return this.showDefaultActivity;
    }
}
