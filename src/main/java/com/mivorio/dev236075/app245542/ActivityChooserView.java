/*
 * Builds a two-button chooser from an inflated layout and keeps it in step with an
 * ActivityChooserModel held by ChooserAdapter. Adapter changes reach refreshAppearance through
 * ActivityChooserDataObserver2, while the model itself gets dataObserver only while the view is
 * attached. showPopup sets the adapter's row limit and footer, creates the ListPopupWindow on
 * first use and registers layoutListener, which dismissPopup and onDetachedFromWindow remove
 * again. setActivityChooserModel must be called before any showPopup call, which otherwise throws
 * IllegalStateException.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share button of the action bar: a button for the default (top ranked) activity and an
 * expand button that opens a popup list of the model's activities (ChooserAdapter), handled by
 * ChooserListener.
 */
class ActivityChooserView extends ViewGroup
{
    /** Whether rows can be shown activated (API 11+). */
    static boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ChooserAdapter adapter;
    final ChooserListener listener;
    /**
     * Registered on the model in onAttachedToWindow and removed in onDetachedFromWindow; it is a
     * different observer from the ActivityChooserDataObserver2 placed on the adapter.
     */
    final DataSetObserver dataObserver = new ActivityChooserDataObserver(this);
    /**
     * Added to the view tree by showPopup and removed by dismissPopup and on detach.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ActivityChooserLayoutListener(this);
    private final View content;
    final View defaultActivityButton;
    final View expandButton;
    private final ImageView defaultActivityButtonImage;
    private final ImageView expandButtonImage;
    /**
     * Half the display width in pixels, used to cap the popup's content width; a 1080-pixel-wide
     * display gives 540.
     */
    private final int popupMaxWidth;
    /**
     * Null until getListPopupWindow first runs.
     */
    private ListPopupWindow popup;
    PopupWindow.OnDismissListener dismissListener;
    /** The provider told when the popup shows or hides; set through setProvider. */
    ActionProvider actionProvider;
    /** Same provider, as ActivityChooserLayoutListener names it. */
    ActionProvider a;
    /**
     * When true, showPopup lists the default activity even while its button is shown.
     */
    boolean selectingDefaultActivity;
    /**
     * Row limit used when setActivityChooserModel reopens a popup that was showing.
     */
    int initialActivityCount = 4;

    ActivityChooserView(Context context)
    {
        super(context);
        this.context = context;
        // One listener handles clicks and long clicks on both buttons, as well as item clicks and
        // dismissal of the popup.
        this.listener = new ChooserListener(this, (byte)0);

        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        this.content = findViewById(R.id.abs__activity_chooser_view_content);

        this.defaultActivityButton = findViewById(R.id.abs__default_activity_button);
        this.defaultActivityButton.setOnClickListener(this.listener);
        this.defaultActivityButton.setOnLongClickListener(this.listener);
        this.defaultActivityButtonImage = (ImageView)this.defaultActivityButton.findViewById(R.id.abs__image);

        this.expandButton = findViewById(R.id.abs__expand_activities_button);
        this.expandButton.setOnClickListener(this.listener);
        this.expandButtonImage = (ImageView)this.expandButton.findViewById(R.id.abs__image);

        this.adapter = new ChooserAdapter(this, (byte)0);
        // This observer stays on the adapter for the view's whole life, so the buttons refresh on
        // every adapter change whether or not the view is attached.
        this.adapter.registerDataSetObserver(new ActivityChooserDataObserver2(this));

        this.popupMaxWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    void setActivityChooserModel(ActivityChooserModel model)
    {
        this.adapter.setDataModel(model);
        // A showing popup is closed and reopened so that its rows are rebuilt from the new model
        // with the initial row limit.
        if (isShowingPopup()) {
            dismissPopup();
            showPopup(this, this.initialActivityCount);
        }
    }

    void setExpandActivityOverflowButtonDrawable(Drawable drawable)
    {
        this.expandButtonImage.setImageDrawable(drawable);
    }

    void setProvider(ActionProvider provider)
    {
        this.actionProvider = provider;
        // Both fields are set because showPopup reads actionProvider and
        // ActivityChooserLayoutListener reads a.
        this.a = provider;
    }

    /**
     * Opens the popup with at most maxActivityCount rows; when more activities exist, the last row
     * is the "see all" footer.
     */
    static void showPopup(ActivityChooserView view, int maxActivityCount)
    {
        ChooserAdapter adapter = view.adapter;
        if (adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setDataModel?");
        }
        // Registered on every call, even when the popup is already showing.
        view.getViewTreeObserver().addOnGlobalLayoutListener(view.layoutListener);

        boolean defaultActivityButtonShown = view.defaultActivityButton.getVisibility() == VISIBLE;
        int activityCount = adapter.getHistorySize();
        // The default button's activity counts as one extra allowed entry. With maxActivityCount
        // 4, the button shown and 6 activities, 6 > 5, so the footer is enabled and 3 activity
        // rows plus the footer fill the 4 rows; with 5 activities there is no footer and the limit
        // stays 4. Integer.MAX_VALUE lists everything and never adds the footer.
        int maxActivityCountOffset = defaultActivityButtonShown ? 1 : 0;
        if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + maxActivityCountOffset) {
            adapter.setFooterEnabled(true);
            adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            adapter.setFooterEnabled(false);
            adapter.setMaxActivityCount(maxActivityCount);
        }

        ListPopupWindow popup = view.getListPopupWindow();
        // The row limit and footer settings above also apply to a popup that is already open, but
        // only a closed popup gets its default-row choice, its width and the show call.
        if (!popup.isShowing()) {
            // The default activity is listed when the user is choosing a default or when its
            // button is hidden; the second argument passes whether that button is shown.
            if (view.selectingDefaultActivity || !defaultActivityButtonShown) {
                adapter.setShowDefaultActivity(true, defaultActivityButtonShown);
            } else {
                adapter.setShowDefaultActivity(false, false);
            }
            // The width is the adapter's widest measured row, capped at half the display width.
            popup.setContentWidth(Math.min(adapter.measureContentWidth(), view.popupMaxWidth));
            popup.show();
            // The provider is told the sub-UI became visible only when the popup is actually
            // opened here.
            if (view.actionProvider != null) {
                view.actionProvider.subUiVisibilityChanged(true);
            }
        }
    }

    void dismissPopup()
    {
        // The layout listener is removed only when a popup was showing.
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws on use, so removal is skipped for
            // it.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
            }
        }
    }

    /** Whether the popup is showing. */
    boolean isShowingPopup()
    {
        return this.popup != null && this.popup.isShowing();
    }

    /** The popup, made on first use. */
    ListPopupWindow getListPopupWindow()
    {
        // The popup is anchored to this view, modal, and backed by the shared adapter and
        // listener.
        if (this.popup == null) {
            this.popup = new ListPopupWindow(getContext());
            this.popup.setAdapter(this.adapter);
            this.popup.setAnchorView(this);
            this.popup.setModal(true);
            this.popup.setOnItemClickListener(this.listener);
            this.popup.setOnDismissListener(this.listener);
        }
        return this.popup;
    }

    /**
     * Shows the default button with the top ranked activity's icon when there is one, and enables
     * the expand button when there is something to list.
     */
    void refreshAppearance()
    {
        // The expand button is enabled whenever the adapter has any row, even while the default
        // button is hidden.
        this.expandButton.setEnabled(this.adapter.getCount() > 0);
        // The model check comes first, so getHistorySize and getDefaultActivity run only when a
        // model exists.
        if (this.adapter.getDataModel() != null && this.adapter.getHistorySize() > 0) {
            this.defaultActivityButton.setVisibility(VISIBLE);
            ResolveInfo activity = this.adapter.getDefaultActivity();
            PackageManager packageManager = this.context.getPackageManager();
            // Icon and label are loaded through the package manager again on every refresh.
            this.defaultActivityButtonImage.setImageDrawable(activity.loadIcon(packageManager));
            this.defaultActivityButton.setContentDescription(activity.loadLabel(packageManager));
        } else {
            this.defaultActivityButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        ActivityChooserModel dataModel = this.adapter.getDataModel();
        if (dataModel != null) {
            try {
                dataModel.registerObserver(this.dataObserver);
            } catch (IllegalStateException e) {
                // Already registered by ChooserAdapter.setDataModel.
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        ActivityChooserModel dataModel = this.adapter.getDataModel();
        if (dataModel != null) {
            try {
                // Unregistering an observer that was never registered throws
                // IllegalStateException; that is ignored so that detach still goes on to remove
                // the layout listener.
                dataModel.unregisterObserver(this.dataObserver);
            } catch (IllegalStateException e) {
            }
        }
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        View child = this.content;
        // Without the default button the expand button takes the full height.
        if (this.defaultActivityButton.getVisibility() != VISIBLE) {
            // An AT_MOST height of 100 becomes EXACTLY 100, so the content has to fill it.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        // The view takes its single content child's measured size.
        setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // The content fills the view's own bounds, in local coordinates.
        this.content.layout(0, 0, right - left, bottom - top);
        if (!isShowingPopup()) {
            dismissPopup();
        }
    }
}
