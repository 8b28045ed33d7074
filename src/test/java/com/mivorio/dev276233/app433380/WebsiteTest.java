/*
 * Drives the Website273580 and Website273581 pages under Robolectric, with DeviceWebView shadowing
 * WebView. The tests cover the bundled start page, a page chosen by an intent extra, links and
 * back through the history, the refresh progress bar, up navigation and the about dialog. A page
 * load finishes only once the main looper's clock passes DeviceWebView.LOAD_MILLIS, so every step
 * that loads a page is followed by loaded().
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mivorio.dev276233.app433380.device.DeviceWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebView.class)
public class WebsiteTest {

    /**
     * This is the URL prefix a WebView uses for files in the app's assets folder.
     */
    private static final String ASSETS = "file:///android_asset/";

    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        // setup takes the activity through create, start and resume before its page is allowed to
        // load.
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        loaded();
        return activity;
    }

    private static void loaded() {
        // idleFor advances the looper's clock and runs whatever comes due. A plain idle would only
        // run work due now and would leave a delayed load pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DeviceWebView.LOAD_MILLIS));
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView1);
    }

    private static void back(Activity activity) {
        // Both key down and key up are sent, because an activity handles back when the key comes
        // up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        loaded();
    }

    /**
     * Searches depth first for a ProgressBar. isShown is true only when the view and all its
     * ancestors are visible, so a bar inside a hidden parent does not count.
     */
    private static boolean progressShown(View view) {
        if (view instanceof ProgressBar && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (progressShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void opensWithItsBundledContentOrTheNavigationPage() {
        Website273580 first = open(Website273580.class, null);
        assertEquals(ASSETS + "Website273580/index.html", webView(first).getUrl());
        assertTrue(DeviceWebView.text(webView(first)).startsWith("Website 273580"));
        assertEquals("Website 273580", first.getSupportActionBar().getTitle());

        Website273581 second = open(Website273581.class, null);
        assertEquals(ASSETS + "Website273581/index.html", webView(second).getUrl());

        // The path in the extra is appended to the page's asset folder: "/second.html" gives
        // ASSETS + "Website273581/second.html".
        Intent intent = new Intent().putExtra(
                "com.mivorio.dev276233.app433380.NAVIGATION_PAGE", "/second.html");
        Website273581 navigated = open(Website273581.class, intent);
        assertEquals(ASSETS + "Website273581/second.html", webView(navigated).getUrl());
    }

    @Test
    public void aLinkOpensTheSecondPageAndBackReturnsThroughTheHistory() {
        Website273580 page = open(Website273580.class, null);

        // Link 0 on index.html is expected to lead to second.html.
        DeviceWebView.clickLink(webView(page), 0);
        loaded();
        assertEquals(ASSETS + "Website273580/second.html", webView(page).getUrl());

        back(page);
        assertEquals(ASSETS + "Website273580/index.html", webView(page).getUrl());
        assertFalse(page.isFinishing());

        // With no page left in the history, back is expected to finish the activity.
        back(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void refreshShowsTheProgressWhileThePageLoads() {
        for (Activity page : new Activity[] {open(Website273580.class, null),
                open(Website273581.class, null)}) {
            View decor = page.getWindow().getDecorView();
            assertFalse(progressShown(decor));

            // Picks the refresh item as a tap on the options menu would.
            page.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0);
            // Only plain idle runs here, without advancing time, so the reload is still pending
            // and the progress bar must be showing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(progressShown(decor));

            loaded();
            assertFalse(progressShown(decor));
        }
    }

    @Test
    public void upReturnsToTheStartPage() {
        Website273581 page = open(Website273581.class, null);
        View home = page.getWindow().getDecorView().findViewById(android.R.id.home);
        // Walks up from android.R.id.home to the ancestor that holds the click listener, which may
        // be a parent and not the icon itself.
        while (!home.hasOnClickListeners()) {
            home = (View) home.getParent();
        }

        home.performClick();

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP is expected, so returning to Gallery removes the pages stacked above it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theDefaultMenuOpensTheAboutDialog() {
        Website273580 page = open(Website273580.class, null);

        page.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.about, 0);

        // getLatestDialog returns the most recently created dialog, so it must be the one that the
        // about item opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Radio Gallery", shadowOf(dialog).getTitle());
    }
}
