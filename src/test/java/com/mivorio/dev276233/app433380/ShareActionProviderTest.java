/*
 * Drives ShareActionProvider end to end. Two package-manager entries are registered as takers of a
 * plain-text ACTION_SEND, and the provider's action view is expected to list both. A click in its
 * popup must start the chosen activity with the shared text and write that choice to the history
 * file named on the provider.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    /**
     * Registering the activity alone is not enough: without a matching filter, a query for the
     * share intent would not return it.
     */
    private static void takesSharedText(ShadowPackageManager pm, ComponentName name) throws Exception {
        pm.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(name, filter);
    }

    @Test
    public void chooserListsTheActivitiesThatTakeTheIntentAndRecordsTheChoice() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Send");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        takesSharedText(pm, mail);
        takesSharedText(pm, chat);

        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("share_test_history.xml");
        provider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "listening"));
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        // The looper is idled so that work posted while the view was built has run before the
        // counts are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, view.getDataModel().getActivityCount());
        assertTrue(view.showPopup());
        // The first activity is on the default button; the list shows the other.
        ListView list = view.getListPopupWindow().getListView();
        ListAdapter rows = list.getAdapter();
        // With two activities and one of them on the default button, exactly one row is expected.
        assertEquals(1, rows.getCount());
        ResolveInfo other = (ResolveInfo) rows.getItem(0);
        ComponentName chosen = new ComponentName(other.activityInfo.packageName, other.activityInfo.name);

        // Position 0 and id 0 match the single row taken from the adapter above.
        list.performItemClick(rows.getView(0, null, list), 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(chosen, started.getComponent());
        assertEquals("listening", started.getStringExtra(Intent.EXTRA_TEXT));
        File history = activity.getFileStreamPath("share_test_history.xml");
        String text = "";
        // The history file may be written after the click returns, so this polls up to 100 times
        // at 50 ms, about five seconds. A file that does not exist yet reads as empty text.
        for (int i = 0; i < 100 && !text.contains(chosen.flattenToString()); i++) {
            Thread.sleep(50);
            text = history.exists() ? new String(Files.readAllBytes(history.toPath()), StandardCharsets.UTF_8) : "";
        }
        // The file's text is the failure message, so a failing run shows what was actually
        // recorded.
        assertTrue(text, text.contains("activity=\"" + chosen.flattenToString() + "\""));
    }
}
