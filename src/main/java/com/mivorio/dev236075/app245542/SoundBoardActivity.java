/*
 * The list screen. onCreate fills the list from UiHelper.titles. A tap passes the row position to
 * UiHelper for the class and theme names that ActivityLauncher opens. AdManager is started in
 * onCreate and told about every lifecycle step, after super on the way in and before super on the
 * way out. Menus go to UiHelper and the about dialog to AboutDialogFactory.
 */
package com.mivorio.dev236075.app245542;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The start: lists the podcasts of the catalogue and opens the chosen one through the ad flow.
 */
public class SoundBoardActivity extends SherlockListActivity
{
    /**
     * The only dialog id this activity builds itself.
     */
    private static final int DIALOG_ABOUT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Row positions must match UiHelper.className and getThemeName indexes, because a tap
        // passes its position to both unchanged.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, UiHelper.titles(this)));
        AdManager.startAds();
        AdManager.onActivityCreated(this);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Only position is used; listView, view and id are ignored.
        ActivityLauncher.launchByName(this, UiHelper.className(position), UiHelper.getThemeName(this, position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The true flag goes to UiHelper unchanged. Returning true lets the menu be shown.
        UiHelper.addMenuItems(getSupportMenuInflater(), menu, true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // UiHelper handles an item first. Items it leaves unhandled go to the superclass.
        return UiHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Only DIALOG_ABOUT, id 0, is built here. Other ids go to the superclass, which returns
        // null for them.
        return id == DIALOG_ABOUT ? AboutDialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AdManager.onActivityStarted(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdManager.onActivityResumed(this);
    }

    @Override
    protected void onPause()
    {
        AdManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        AdManager.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
    }
}
