/*
 * Stateless static helpers for the screens: the catalogue turns an index from 0 to 47 into a class
 * name and a title, getThemeId turns a class name back into that index, and the action bar and
 * menu code use the same index to choose the title and what home does. Every method works only
 * from its arguments and the app's resources, so call order does not matter. The one-line methods
 * at the end hold no logic of their own, so behaviour changes go in the method they call, and
 * several of their names do not match what they do.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' shared helpers: the catalogue of the podcasts (index, list class, title from
 * R.array.podcast_titles), the action bar title and home button, and the common menu (About).
 * Each screen calls these under its own names; the aliases below all forward to one
 * implementation per role.
 */
public class UiHelper
{
    /** First podcast number; index i is the list class PodcastNNNN with NNNN = FIRST_PODCAST + i. */
    static final int FIRST_PODCAST = 3893;
    /** Number of podcasts in the catalogue. */
    static final int PODCAST_COUNT = 48;

    /**
     * Prefix for both the class-name parsing and the launcher Intent; it has to match the runtime
     * names of the screen classes, or getThemeId returns -1 for every screen and home always
     * finishes the activity.
     */
    private static final String PACKAGE = "com.mivorio.dev236075.app245542";

    /**
     * Protected, so no helper object is created here, yet subclasses remain possible; every member
     * is static.
     */
    protected UiHelper()
    {
    }

    // ---- catalogue

    /** Number of podcasts in the catalogue. */
    public static int getCount()
    {
        // Returns the constant rather than counting R.array.podcast_titles; getThemeName bounds
        // its lookup by the array's length instead, so the two limits are independent.
        return PODCAST_COUNT;
    }

    /** Simple class name of the list screen at index, e.g. "Podcast3893". */
    public static String className(int index)
    {
        // No range check here: index 7 gives "Podcast3900", index 48 gives "Podcast3941" and -1
        // gives "Podcast3892"; getClassName adds the package to the same result.
        return "Podcast" + (FIRST_PODCAST + index);
    }

    /** Fully qualified class name of the list screen at index. */
    public static String getClassName(int index)
    {
        // getThemeId only accepts this full form; the bare name from className fails its prefix
        // test and yields -1.
        return PACKAGE + "." + className(index);
    }

    /** Titles of all podcasts, in catalogue order. */
    public static String[] titles(Context context)
    {
        // Loads the array from resources on every call with nothing cached; its order is the
        // catalogue order, so entry i has to belong to the class numbered 3893 + i.
        return context.getResources().getStringArray(R.array.podcast_titles);
    }

    /** Index of the calling screen's list class, -1 if it is not a list screen. */
    public static int getDefaultThemeIndex(Context context)
    {
        // Goes by the runtime class of context, so a subclass of a list screen, or any Context
        // whose class is not a list class, resolves to -1.
        return getThemeId(context, context.getClass().getName());
    }

    /** Index of a list class given by its fully qualified name, -1 if unknown. */
    public static int getThemeId(Context context, String className)
    {
        // The prefix test rejects null, classes from other packages and names not starting with
        // Podcast before any parsing.
        if (className != null && className.startsWith(PACKAGE + ".Podcast"))
        {
            // Worked example: PACKAGE + ".Podcast3900" leaves "3900", and 3900 - 3893 = 7, inside
            // 0 to 47, so 7 is returned; "Podcast3950" gives 57, which fails the range test, and
            // "Podcast3893_Episode" throws in parseInt and ends at -1.
            String number = className.substring(PACKAGE.length() + ".Podcast".length());
            try
            {
                int index = Integer.parseInt(number) - FIRST_PODCAST;
                // Subtracting first makes numbers below 3893 negative, so this one test rejects
                // values on both sides of the catalogue.
                if (index >= 0 && index < PODCAST_COUNT)
                {
                    return index;
                }
            }
            catch (NumberFormatException e)
            {
                // Not a list class (e.g. PodcastNNNN_Episode).
            }
        }
        // -1 is the single answer for every rejection, so callers test for it or for a negative
        // value.
        return -1;
    }

    /** Title of the podcast at index; the app name for an index outside the catalogue. */
    public static String getThemeName(Context context, int index)
    {
        // The bound is the array's length, not PODCAST_COUNT, so an index past the array's end
        // falls back to the app name instead of throwing.
        String[] titles = titles(context);
        if (index >= 0 && index < titles.length)
        {
            return titles[index];
        }
        // Also the result for -1 from getDefaultThemeIndex, so a screen that is not a list screen
        // shows the app name.
        return context.getString(R.string.app_name);
    }

    // ---- action bar

    public static void setActionBarTitle(ActionBar actionBar, CharSequence title)
    {
        actionBar.setTitle(title);
    }

    public static void setTitle(ActionBar actionBar, CharSequence title)
    {
        setActionBarTitle(actionBar, title);
    }

    /** Home button: up arrow when up is true (an episode going back to its list); the grid icon when iconResId is not 0. */
    public static void setupHomeButton(ActionBar actionBar, boolean up, int iconResId)
    {
        // The home button is enabled in every case; only the up arrow follows the flag.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(up);
        // 0 skips setIcon, so the action bar keeps whatever icon it had; any other value is passed
        // on as a resource id.
        if (iconResId != 0)
        {
            actionBar.setIcon(iconResId);
        }
    }

    /** Home button without an icon resource (the flag only tells whether the caller has one). */
    public static void setupActionBar(ActionBar actionBar, boolean up, boolean hasIcon)
    {
        // hasIcon is never read: 0 is always passed, so both true and false set no icon, and only
        // the int overloads further down can change it.
        setupHomeButton(actionBar, up, 0);
    }

    public static void configureActionBar(ActionBar actionBar, boolean up, boolean hasIcon)
    {
        // Java picks this overload for a boolean third argument and the int one below for a
        // resource id, so configureActionBar(bar, true, true) sets no icon while
        // configureActionBar(bar, true, id) does.
        setupActionBar(actionBar, up, hasIcon);
    }

    /** Applies the podcast at index to the action bar: its title. */
    public static void applyTheme(Activity activity, ActionBar actionBar, int index)
    {
        // getThemeName supplies the text, so -1 or an index past the array shows the app name
        // instead.
        actionBar.setTitle(getThemeName(activity, index));
    }

    /** Refresh in onStart: the title set by applyTheme stays, nothing to redo. */
    public static void updateActionBar(ActionBar actionBar, int index)
    {
    }

    // ---- common menu

    /** Adds the common items (About). */
    public static void addMenuItems(MenuInflater inflater, Menu menu, boolean add)
    {
        // With add false the menu is left as it was, letting a screen decide per call whether the
        // common items appear.
        if (add)
        {
            inflater.inflate(R.menu.common_options_menu, menu);
        }
    }

    /**
     * Handles the common items: About shows dialog 0; home in a list screen goes back to the
     * launcher, in any other screen finishes it. Returns false for other items.
     */
    @SuppressWarnings("deprecation")
    public static boolean onMenuItemSelected(Activity activity, MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.about)
        {
            activity.showDialog(0);
            return true;
        }
        if (id == android.R.id.home)
        {
            // A list screen is recognized by its own class name: Podcast3900 resolves to 7 and
            // starts SoundBoardActivity, while Podcast3900_Episode fails the number parse, gets -1
            // and is finished.
            if (getDefaultThemeIndex(activity) >= 0)
            {
                // The target is named by a string, not a class literal, so a renamed
                // SoundBoardActivity breaks here only at run time.
                Intent intent = new Intent().setClassName(activity, PACKAGE + ".SoundBoardActivity");
                // CLEAR_TOP finishes the activities above an existing SoundBoardActivity in the
                // task, and SINGLE_TOP makes that instance take the intent through onNewIntent
                // instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            }
            else
            {
                activity.finish();
            }
            // Home counts as handled on both paths.
            return true;
        }
        // false tells the caller to go on with its own items.
        return false;
    }

    // ---- the names the screens use

    public static int getThemeId(Context context) { return getDefaultThemeIndex(context); }
    /**
     * Context-only aliases, all giving the calling screen's catalogue index or -1;
     * getThemeId(Context) just above belongs to the group, and names such as getListeningToMode
     * still return that index.
     */
    public static int getThemeIndex(Context context) { return getDefaultThemeIndex(context); }
    public static int getThemeStyle(Context context) { return getDefaultThemeIndex(context); }
    public static int getStyleId(Context context) { return getDefaultThemeIndex(context); }
    public static int getActivityId(Context context) { return getDefaultThemeIndex(context); }
    public static int getDefaultIndex(Context context) { return getDefaultThemeIndex(context); }
    public static int loadTheme(Context context) { return getDefaultThemeIndex(context); }
    public static int loadThemeId(Context context) { return getDefaultThemeIndex(context); }
    public static int resolveTheme(Context context) { return getDefaultThemeIndex(context); }
    public static int getListeningToMode(Context context) { return getDefaultThemeIndex(context); }

    /**
     * Aliases of getThemeId(Context, String): despite names such as getAppIconResId, getResourceId
     * or getTitleResId, each returns a catalogue index or -1, never a resource id, so the result
     * cannot be used where a resource id is expected.
     */
    public static int getActivityIndex(Context context, String className) { return getThemeId(context, className); }
    public static int findActivityIndex(Context context, String className) { return getThemeId(context, className); }
    public static int findResourceId(Context context, String className) { return getThemeId(context, className); }
    public static int getAppIconResId(Context context, String className) { return getThemeId(context, className); }
    public static int getIdentifier(Context context, String className) { return getThemeId(context, className); }
    public static int getIndex(Context context, String className) { return getThemeId(context, className); }
    public static int getModuleIndex(Context context, String className) { return getThemeId(context, className); }
    public static int getPageIndex(Context context, String className) { return getThemeId(context, className); }
    public static int getResourceId(Context context, String className) { return getThemeId(context, className); }
    public static int getSectionIndex(Context context, String className) { return getThemeId(context, className); }
    /**
     * getStyleId and getThemeIndex also exist with only a Context; both forms agree whenever
     * className is the context's own runtime class name.
     */
    public static int getStyleId(Context context, String className) { return getThemeId(context, className); }
    public static int getThemeIndex(Context context, String className) { return getThemeId(context, className); }
    public static int getThemeResId(Context context, String className) { return getThemeId(context, className); }
    public static int getThemeTitleId(Context context, String className) { return getThemeId(context, className); }
    public static int getTitleIndex(Context context, String className) { return getThemeId(context, className); }
    public static int getTitleResId(Context context, String className) { return getThemeId(context, className); }
    public static int resolveThemeId(Context context, String className) { return getThemeId(context, className); }
    public static int resolveThemeStyle(Context context, String className) { return getThemeId(context, className); }

    /**
     * Aliases of getThemeName; getStringById and getStringFromId take a catalogue index, not a
     * string resource id, so any out-of-range value yields the app name rather than an error.
     */
    public static String getActivityTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getAppName(Context context, int index) { return getThemeName(context, index); }
    public static String getAppTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getThemeTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getTitle(Context context, int index) { return getThemeName(context, index); }
    public static String resolveTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getTitleText(Context context, int index) { return getThemeName(context, index); }
    public static String getDisplayName(Context context, int index) { return getThemeName(context, index); }
    public static String getDefaultTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getThemeLabel(Context context, int index) { return getThemeName(context, index); }
    public static String getLabel(Context context, int index) { return getThemeName(context, index); }
    public static String getShareTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getSubtitle(Context context, int index) { return getThemeName(context, index); }
    public static String getStyleTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getModuleTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getPageTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getSectionTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getStringById(Context context, int index) { return getThemeName(context, index); }
    public static String getStringFromId(Context context, int index) { return getThemeName(context, index); }
    public static String getThemedTitle(Context context, int index) { return getThemeName(context, index); }
    public static String getActivityName(Context context, int index) { return getThemeName(context, index); }
    public static String getDefaultLabel(Context context, int index) { return getThemeName(context, index); }
    public static String getPageName(Context context, int index) { return getThemeName(context, index); }

    /**
     * int overloads of the two home-button names above: these pass the icon resource through,
     * while the boolean versions always drop it.
     */
    public static void setupActionBar(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void configureActionBar(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void setHomeButton(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void styleActionBar(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void applyActionBarStyle(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    /**
     * setActionBarBackground, like its neighbours, changes no background or style; it only enables
     * home, sets the up arrow and maybe the icon.
     */
    public static void setActionBarBackground(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void setActionBarStyle(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void setActionBarIcon(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void setActionBarOptions(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void setActionBarDisplay(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void setHomeIcon(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void setUpButton(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }
    public static void setupActionBarIcon(ActionBar actionBar, boolean up, int iconResId) { setupHomeButton(actionBar, up, iconResId); }

    /**
     * Title setters from an index; this setTitle takes an Activity and an index, while the
     * two-argument setTitle near the top takes the text itself.
     */
    public static void applyActionBarTheme(Activity activity, ActionBar actionBar, int index) { applyTheme(activity, actionBar, index); }
    public static void applyActionBarStyle(Activity activity, ActionBar actionBar, int index) { applyTheme(activity, actionBar, index); }
    public static void applyActionBar(Activity activity, ActionBar actionBar, int index) { applyTheme(activity, actionBar, index); }
    public static void applyThemeToActionBar(Activity activity, ActionBar actionBar, int index) { applyTheme(activity, actionBar, index); }
    public static void setTitle(Activity activity, ActionBar actionBar, int index) { applyTheme(activity, actionBar, index); }

    /**
     * Aliases of the empty updateActionBar, so all of these do nothing; applyTheme(ActionBar, int)
     * here is a no-op while applyTheme(Activity, ActionBar, int) sets the title, so dropping the
     * Activity argument silently turns the call into nothing.
     */
    public static void updateActionBarTheme(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    public static void refreshActionBar(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    public static void refreshActionBarTheme(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    public static void refreshTheme(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    public static void applyActionBarTheme(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    public static void applyTheme(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    /**
     * applyActionBarStyle has three overloads with three effects: with a boolean and an int it
     * sets up home, with an Activity first it sets the title, and this form does nothing;
     * setActionBarStyle and styleActionBar likewise have a home-button form and a no-op form.
     */
    public static void applyActionBarStyle(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    public static void setActionBarTheme(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    public static void setActionBarStyle(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    public static void styleActionBar(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }
    /**
     * setIcon leaves the icon unchanged, as empty as the rest of this group.
     */
    public static void setIcon(ActionBar actionBar, int index) { updateActionBar(actionBar, index); }

    /**
     * Aliases of addMenuItems; names such as tintMenu or applyMenuStyle still only inflate
     * common_options_menu, and only when add is true.
     */
    public static void addCommonItems(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void addCommonMenuItems(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void addCommonOptions(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void addThemeMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void applyMenuExtras(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void applyMenuStyle(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void applyMenuTheme(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void applyThemeToMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void configureMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void inflateCommonMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void inflateCommonMenuItems(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void inflateMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void inflateThemedMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void setupMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void setupOptionsMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void styleMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }
    public static void tintMenu(MenuInflater inflater, Menu menu, boolean add) { addMenuItems(inflater, menu, add); }

    /**
     * Aliases of onMenuItemSelected with its result: true for About and home, false for anything
     * else.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean handleOptionsItem(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean handleCommonMenuItem(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean handleCommonItem(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean handleCommonOption(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean handleExtraMenuItem(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean handleThemeItem(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean handleThemeMenuItem(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean handleThemeSelection(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean onCommonMenuItemSelected(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean onCommonItemSelected(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean onThemeItemSelected(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
    public static boolean onThemedMenuItemSelected(Activity activity, MenuItem item) { return onMenuItemSelected(activity, item); }
}
