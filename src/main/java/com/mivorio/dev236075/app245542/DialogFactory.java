/*
 * Two static entry points, create and createDialog, both build the same dialog by passing the
 * context to AboutDialogFactory.createAboutDialog.
 */
package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AboutDialogFactory under the name some screens use.
 */
final class DialogFactory
{
    /**
     * Private, so the class is used only through its static methods.
     */
    private DialogFactory()
    {
    }

    static AlertDialog create(Context context)
    {
        return AboutDialogFactory.createAboutDialog(context);
    }

    static AlertDialog createDialog(Context context)
    {
        return AboutDialogFactory.createAboutDialog(context);
    }
}
