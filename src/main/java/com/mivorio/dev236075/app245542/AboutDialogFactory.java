package com.mivorio.dev236075.app245542;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory
{
    /**
     * Both create and createDialog only forward to createAboutDialog, so each call builds a new
     * dialog.
     */
    static AlertDialog create(Context context)
    {
        return createAboutDialog(context);
    }

    static AlertDialog createDialog(Context context)
    {
        return createAboutDialog(context);
    }

    static AlertDialog createAboutDialog(Context context)
    {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // The themed context is used for inflation and for the builder, so the views and the
        // dialog pick up the AboutDialog style; strings still come from the plain context.
        Context wrappedContext = new ContextThemeWrapper(context, R.style.AboutDialog);

        View layout = View.inflate(wrappedContext, R.layout.about_dialog, null);

        TextView textView = (TextView)layout.findViewById(R.id.app_version);
        if(textView != null)
        {
            // The version format string goes through Html.fromHtml, so markup in the resource is
            // rendered. If the package lookup fails, the version is an empty string.
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        textView = (TextView)layout.findViewById(R.id.app_developer);
        if (textView != null)
        {
            // The movement method must be set for the anchor in the formatted text to respond to
            // taps; the view is then forced visible.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b><a href=\"http://www.profiles.example/sampledev\">sampledev</a></b>")));
            textView.setVisibility(View.VISIBLE);
        }

        textView = (TextView)layout.findViewById(R.id.build_version);
        if(textView != null)
        {
            textView.setText(context.getString(R.string.about_dialog_build_version, "4.5.1/329"));
        }

        textView = (TextView)layout.findViewById(R.id.copyright);
        if(textView != null)
        {
            textView.setText(context.getString(R.string.about_dialog_copyright, "2015"));
        }

        // One listener instance serves both the logo and the banner clicks below.
        MivorioLinkListener mivorioListener = new MivorioLinkListener(context);

        View view = layout.findViewById(R.id.about_separator);
        if(view != null)
        {
            view.setVisibility(View.GONE);
        }

        textView = (TextView)layout.findViewById(R.id.about_mivorio);
        if(textView != null)
        {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb,
                "<b><a href=\"http://www.profiles.example/sampledev\">Mivorio</a></b>")));
        }

        view = layout.findViewById(R.id.mivorio_logo);
        if(view != null)
        {
            view.setOnClickListener(mivorioListener);
        }

        view = layout.findViewById(R.id.mivorio_banner);
        if(view != null)
        {
            view.setOnClickListener(mivorioListener);
        }

        textView = (TextView)layout.findViewById(R.id.custom_text);
        if(textView != null)
        {
            textView.setVisibility(View.GONE);
        }

        // This is recorded each time a dialog is built, before any show call.
        AnalyticsHelper.recordDialogShown();
        view = layout.findViewById(R.id.analytics_notice);
        if(view != null)
        {
            view.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(wrappedContext);

        // A null listener makes OK simply dismiss the dialog.
        AlertDialog dialog = builder.setTitle(title).setView(layout).setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon).create();

        return dialog;
    }

    private static String getAppVersion(Context context)
    {
        // The version stays empty if the lookup throws NameNotFoundException.
        String version = "";
        try{
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch(PackageManager.NameNotFoundException nex)
        {
        }

        return version;
    }
}
