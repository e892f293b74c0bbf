/*
 * The share action. In the action bar it is an ActivityChooserView bound to an
 * ActivityChooserModel, and in the overflow it is a sub-menu rebuilt each time it opens. Every
 * path goes through getModel, which looks the model up by the current history file name on each
 * call. A change of name therefore reaches only later calls. Menu item ids are the activities'
 * indexes in the model, and onMenuItemClick passes them back to chooseActivity.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The menus' share item: offers the activities that can handle the share intent, ranked by the
 * share history kept in the history file (ActivityChooserModel, AppRanker). In the action bar it
 * shows an ActivityChooserView; in the overflow menu, a sub-menu.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener
{
    /**
     * The history file used until setShareHistoryFileName names another.
     */
    public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /** Sub-menu rows before the "see all" entry. */
    private static final int MAX_SHOWN_ACTIVITY_COUNT = 4;

    private final Context context;
    /**
     * Changing it makes every later getModel call look up the model under the new name.
     */
    private String shareHistoryFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;

    public ShareActionProvider(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView()
    {
        // A new view on each call, attached to the model for the current file name.
        ActivityChooserView view = new ActivityChooserView(this.context);
        view.setActivityChooserModel(getModel());

        TypedValue outTypedValue = new TypedValue();
        // The overflow button's drawable is replaced only when the theme resolves
        // actionModeShareDrawable to a real resource. Otherwise the view keeps its own drawable.
        if (this.context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true)
                && outTypedValue.resourceId != 0) {
            view.setExpandActivityOverflowButtonDrawable(this.context.getResources().getDrawable(outTypedValue.resourceId));
        }
        view.setProvider(this);
        return view;
    }

    @Override
    public boolean hasSubMenu()
    {
        // Always true, so the menu calls onPrepareSubMenu before the item's sub-menu is shown.
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu)
    {
        // Cleared first because this runs again on each preparation and would otherwise add the
        // rows twice.
        subMenu.clear();
        ActivityChooserModel model = getModel();
        PackageManager packageManager = this.context.getPackageManager();

        int expandedActivityCount = model.getActivityCount();
        // For example, 7 activities give 4 rows plus a see-all sub-menu listing all 7. Three
        // activities give 3 rows and no sub-menu.
        int collapsedActivityCount = Math.min(expandedActivityCount, MAX_SHOWN_ACTIVITY_COUNT);
        for (int i = 0; i < collapsedActivityCount; i++) {
            ResolveInfo activity = model.getActivity(i);
            // Item id and order are both the model index i, which onMenuItemClick uses to pick the
            // activity.
            subMenu.add(0, i, i, activity.loadLabel(packageManager)).setIcon(activity.loadIcon(packageManager))
                .setOnMenuItemClickListener(this);
        }

        if (collapsedActivityCount < expandedActivityCount) {
            // Given id and order equal to collapsedActivityCount, so it sorts after the short
            // list.
            SubMenu expandedSubMenu = subMenu.addSubMenu(Menu.NONE, collapsedActivityCount, collapsedActivityCount,
                this.context.getString(R.string.activity_chooser_view_see_all));
            // Lists every activity from index 0 again, including those already shown above.
            for (int i = 0; i < expandedActivityCount; i++) {
                ResolveInfo activity = model.getActivity(i);
                expandedSubMenu.add(0, i, i, activity.loadLabel(packageManager)).setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(this);
            }
        }
    }

    /** A sub-menu row: records the choice in the history and starts that activity. */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // The item id is the model index. A null result means nothing is launched.
        Intent launchIntent = getModel().chooseActivity(item.getItemId());
        if (launchIntent != null) {
            // If the task is reset, the share target's activity is cleared, so returning brings
            // back this app's screen.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            this.context.startActivity(launchIntent);
        }
        // Returns true even when nothing was launched, marking the click as handled.
        return true;
    }

    /** Sets the history file; call it before setShareIntent. */
    public void setShareHistoryFileName(String shareHistoryFile)
    {
        this.shareHistoryFileName = shareHistoryFile;
    }

    /**
     * Alias of setShareHistoryFileName.
     */
    public void setHistoryFileName(String shareHistoryFile)
    {
        setShareHistoryFileName(shareHistoryFile);
    }

    /** Sets the intent whose handlers are offered. */
    public void setShareIntent(Intent shareIntent)
    {
        getModel().setIntent(shareIntent);
    }

    private ActivityChooserModel getModel()
    {
        // Not cached, so it always follows the current shareHistoryFileName.
        return ActivityChooserModel.getInstance(this.context, this.shareHistoryFileName);
    }
}
