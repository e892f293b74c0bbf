/*
 * Robolectric tests for the share action provider: the package manager offers two send targets,
 * and the tests check which one starts and how the share-history file orders them. setUp builds
 * the activity and registers the targets. showProvider then gives the provider that same intent
 * and a history file name, and attaches its chooser view to the window. Each click is checked
 * through startedPackage, which takes one started intent off the activity shadow's queue. Both
 * history checks poll instead of asserting at once, because the record or ranking may only appear
 * after the call that caused it has returned.
 */
package com.mivorio.dev236075.app245542;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The share item's provider: it offers the share targets, the most used first by the share
 * history.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest
{
    SoundBoardActivity activity;
    /**
     * The same Intent object is used to register the targets and as the provider's share intent,
     * so the package manager's answer to the provider's query is exactly the two targets added in
     * setUp.
     */
    Intent share;

    @Before
    public void setUp()
    {
        // setup() takes the activity through create, start, resume and visible, so the support
        // action bar and its themed context already exist when showProvider reads them.
        activity = Robolectric.buildActivity(SoundBoardActivity.class).setup().get();
        share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to Podcast 3893");
        // Registration order matters: with an empty history the first test expects mail,
        // registered first, on the default button.
        addTarget("com.example.mail");
        addTarget("com.example.chat");
    }

    /**
     * Builds the least ResolveInfo the chooser needs; the activity name is the package plus
     * ".Share", e.g. com.example.chat.Share, which is the class the history record is checked for.
     */
    void addTarget(String packageName)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // A plain label, so showing the target needs no string resource from a package that does
        // not exist.
        info.nonLocalizedLabel = packageName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, info);
    }

    /**
     * Each test passes its own history file name, so the records one test writes cannot rank
     * targets in the other.
     */
    ActivityChooserView showProvider(String historyFile)
    {
        // The menu inflater builds the provider with the action bar's themed context.
        ShareActionProvider provider = new ShareActionProvider(activity.getSupportActionBar().getThemedContext());
        provider.setShareHistoryFileName(historyFile);
        provider.setShareIntent(share);
        ActivityChooserView view = (ActivityChooserView)provider.onCreateActionView();
        // Attaching the view to the activity's window lets the buttons take clicks and the popup
        // list show.
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Each call consumes one started intent; if nothing was started, started is null and the test
     * fails at getAction.
     */
    String startedPackage()
    {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        return started.getComponent().getPackageName();
    }

    @Test
    public void choosingATargetSharesAndMakesItTheDefault() throws Exception
    {
        ActivityChooserView view = showProvider("share_history_choose.xml");
        view.defaultActivityButton.performClick();
        assertEquals("com.example.mail", startedPackage());

        // The list holds the other target; picking it shares there and ranks it first.
        view.expandButton.performClick();
        ListView list = view.getListPopupWindow().getListView();
        // The popup leaves out the target on the default button, so position 0 is chat; after this
        // pick chat is expected on the default button.
        list.performItemClick(null, 0, 0);
        assertEquals("com.example.chat", startedPackage());

        view.defaultActivityButton.performClick();
        assertEquals("com.example.chat", startedPackage());

        // The choices are kept in the history file for the next start.
        File history = new File(activity.getFilesDir(), "share_history_choose.xml");
        // The record names the component as package/class, using the names addTarget set.
        String record = "activity=\"com.example.chat/com.example.chat.Share\"";
        // Waits at most 3000 × 10 ms = 30 s before the final assertion decides.
        for (int i = 0; i < 3000 && !read(history).contains(record); i++)
        {
            Thread.sleep(10);
        }
        assertTrue(read(history).contains(record));
    }

    static String read(File file) throws Exception
    {
        // A file not yet written reads as "", so the polling loop keeps waiting instead of
        // throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    @Test
    public void historyFileRanksFrequentTargetsAboveTheLatestOne() throws Exception
    {
        // Newest last: chat twice, then mail once. Each older record counts 5% less, so chat
        // (0.95 + 0.9025) outranks mail (1).
        FileOutputStream out = activity.openFileOutput("share_history_ranked.xml", Activity.MODE_PRIVATE);
        // The records use the short component form, where a leading dot stands for the package, so
        // com.example.chat/.Share names com.example.chat.Share as registered by addTarget.
        out.write(("<historical-records>"
            + "<historical-record activity=\"com.example.chat/.Share\" time=\"1\" weight=\"1.0\"/>"
            + "<historical-record activity=\"com.example.chat/.Share\" time=\"2\" weight=\"1.0\"/>"
            + "<historical-record activity=\"com.example.mail/.Share\" time=\"3\" weight=\"1.0\"/>"
            + "</historical-records>").getBytes("UTF-8"));
        out.close();

        ActivityChooserModel model = ActivityChooserModel.getInstance(activity, "share_history_ranked.xml");
        model.setIntent(share);
        // Each pass idles the main looper so work posted to it can run; the loop stops early once
        // chat is the default.
        for (int i = 0; i < 3000 && !"com.example.chat".equals(model.getDefaultActivity().activityInfo.packageName); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.example.chat", model.getDefaultActivity().activityInfo.packageName);
        assertEquals("com.example.mail", model.getActivity(1).activityInfo.packageName);
        // Only the two registered targets are listed; the three history records add no entries.
        assertTrue(model.getActivityCount() == 2);
    }
}
