/*
 * Turns drawable names into resource ids at run time through Resources.getIdentifier. getFlag is
 * built on the same lookup, and a long row of forwarding methods all return getResourceId. The
 * class has no fields, so every call repeats the lookup against the Context it is given. It is not
 * final, and ThemeResources extends it.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

/**
 * Looks up the screens' drawables by name (the home button's "button_grid").
 */
class ThemeHelper
{
    /** Id of the drawable with this name in the app's package, 0 if there is none. */
    int getResourceId(Context context, String name)
    {
        // Searches only the "drawable" type in the context's own package, so a layout or style
        // name, or another package's drawable, gives 0. For example, "button_grid" returns its id
        // if the app has that drawable, else 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Whether the drawable with this name exists. */
    boolean getFlag(Context context, String name)
    {
        // True exactly when getResourceId returns a nonzero id; it only looks up the id and does
        // not load the drawable.
        return getResourceId(context, name) != 0;
    }

    /**
     * Every method from here down returns getResourceId(context, name) unchanged. That includes
     * hasOption and isEnabled, which return the int id rather than a boolean; getFlag gives the
     * true/false answer.
     */
    int get(Context context, String name) { return getResourceId(context, name); }
    int getButtonDrawable(Context context, String name) { return getResourceId(context, name); }
    int getDrawable(Context context, String name) { return getResourceId(context, name); }
    int getDrawableId(Context context, String name) { return getResourceId(context, name); }
    int getGridDrawable(Context context, String name) { return getResourceId(context, name); }
    int getIcon(Context context, String name) { return getResourceId(context, name); }
    int getIconId(Context context, String name) { return getResourceId(context, name); }
    int getIdentifier(Context context, String name) { return getResourceId(context, name); }
    int getResource(Context context, String name) { return getResourceId(context, name); }
    int getSetting(Context context, String name) { return getResourceId(context, name); }
    int getStyle(Context context, String name) { return getResourceId(context, name); }
    int getStyleDrawable(Context context, String name) { return getResourceId(context, name); }
    int getStyleFor(Context context, String name) { return getResourceId(context, name); }
    int getStyleId(Context context, String name) { return getResourceId(context, name); }
    int getStyleValue(Context context, String name) { return getResourceId(context, name); }
    int getStyledDrawable(Context context, String name) { return getResourceId(context, name); }
    int getThemeDrawable(Context context, String name) { return getResourceId(context, name); }
    int getThemeResId(Context context, String name) { return getResourceId(context, name); }
    int getThemeResource(Context context, String name) { return getResourceId(context, name); }
    int getThemeResourceId(Context context, String name) { return getResourceId(context, name); }
    int getThemeValue(Context context, String name) { return getResourceId(context, name); }
    int getThemedDrawable(Context context, String name) { return getResourceId(context, name); }
    int getThemedId(Context context, String name) { return getResourceId(context, name); }
    int getValue(Context context, String name) { return getResourceId(context, name); }
    int hasOption(Context context, String name) { return getResourceId(context, name); }
    int isEnabled(Context context, String name) { return getResourceId(context, name); }
    int load(Context context, String name) { return getResourceId(context, name); }
    int lookup(Context context, String name) { return getResourceId(context, name); }
    int lookupDrawable(Context context, String name) { return getResourceId(context, name); }
    int resolve(Context context, String name) { return getResourceId(context, name); }
    int resolveDrawable(Context context, String name) { return getResourceId(context, name); }
    int resolveIcon(Context context, String name) { return getResourceId(context, name); }
}
