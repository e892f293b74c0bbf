/*
 * Every click builds an ACTION_VIEW intent for a fixed web address and starts it from the stored
 * context; the clicked view is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page when the About dialog's logo or banner is clicked.
 */
final class MivorioLinkListener implements View.OnClickListener
{
    private final Context context;

    MivorioLinkListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.profiles.example/sampledev"));
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
