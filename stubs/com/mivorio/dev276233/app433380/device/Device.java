/*
 * Stand-in for a device (stubs/): boots the app under Robolectric as a phone would, from the
 * manifest's launcher activity, keeps the activity stack (startActivity, CLEAR_TOP, finish, back)
 * and takes typed commands on standard input, one a line, printing the screen's visible texts after
 * each, and before them the text of a toast that the command showed, as "(toast) TEXT". Commands:
 *   open TITLE|N        open a page from the start list (by title or position)
 *   tap ID              tap the view with that id name (the app's, else android's)
 *   row N               tap row N of the list on screen (a dialog's list when one shows)
 *   longpress N [M]     long-press row N; with M, pick entry M of the context menu
 *   menu ID             pick the options-menu item with that id name
 *   link N              tap link N of the web page on screen
 *   back | up           press back, or home/up in the action bar
 *   wait MS             let MS milliseconds pass on the main looper
 *   screen              print the visible texts
 *   png FILE            save a PNG of the screen
 *   quit                end the session; lines starting with # are skipped
 * Run with: mvn -q test-compile exec:java < stubs/device/session.txt
 */
package com.mivorio.dev276233.app433380.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivorio.dev276233.app433380.AudioService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public final class Device {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceServices services = DeviceServices.install(app, AudioService.class);
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final PrintStream out;

    private Device(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session, run inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {DeviceWebView.class, DeviceDialogs.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws IOException {
            DeviceMedia.install();
            DeviceTags.install();
            new Device(System.out).run(new BufferedReader(new InputStreamReader(System.in)));
        }
    }

    private void run(BufferedReader in) throws IOException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        launch(main.setClassName(app, launcher.activityInfo.name));
        settle();
        print();
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            if (words[0].equals("quit")) {
                break;
            }
            int toasts = ShadowToast.shownToastCount();
            try {
                command(words[0], arg);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            settle();
            if (ShadowToast.shownToastCount() > toasts) {
                out.println("(toast) " + ShadowToast.getTextOfLatestToast());
            }
            if (stack.isEmpty()) {
                out.println("(app closed)");
            } else {
                print();
            }
        }
        out.flush();
    }

    private void command(String name, String arg) {
        switch (name) {
            case "open":
                row(arg.matches("\\d+") ? Integer.parseInt(arg) : titles().indexOf(arg));
                break;
            case "tap":
                find(arg).performClick();
                break;
            case "row":
                row(Integer.parseInt(arg));
                break;
            case "longpress":
                String[] n = arg.split("\\s+");
                rowView(Integer.parseInt(n[0])).performLongClick();
                if (n.length > 1) {
                    settle();
                    row(Integer.parseInt(n[1]));
                }
                break;
            case "menu":
                if (!activity().getWindow().performPanelIdentifierAction(
                        Window.FEATURE_OPTIONS_PANEL, id(arg), 0)) {
                    out.println("(menu item not handled: " + arg + ")");
                }
                break;
            case "link":
                DeviceWebView.clickLink(webView(root()), Integer.parseInt(arg));
                break;
            case "back":
                Window.Callback target = dialog() != null ? dialog() : activity();
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "up":
                View home = activity().getWindow().getDecorView().findViewById(android.R.id.home);
                while (home != null && !home.hasOnClickListeners()) {
                    home = home.getParent() instanceof View ? (View) home.getParent() : null;
                }
                if (home == null || !home.isEnabled()) {
                    throw new IllegalStateException("no home/up on this page");
                }
                home.performClick();
                break;
            case "wait":
                // Work on other threads (a feed's download) takes real time, as on a device.
                for (long left = Long.parseLong(arg); left > 0; left -= 100) {
                    long step = Math.min(100, left);
                    try {
                        Thread.sleep(step);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                    settle();
                }
                break;
            case "screen":
                break;
            case "png":
                png(arg);
                out.println("(saved " + arg + ")");
                break;
            default:
                out.println("unknown command: " + name);
        }
    }

    // ---- the activity stack ----

    /** Runs what is due on the looper and carries out started and finished activities. */
    private void settle() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = services.run();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
                changed = true;
            } else if (!stack.isEmpty() && activity().isFinishing()) {
                ActivityController<? extends Activity> top = stack.pop();
                top.pause();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                top.stop().destroy();
                changed = true;
            }
        }
    }

    private void launch(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // On a device, an intent that resolves to another app's activity would start that
            // activity. Here it is only printed, and the stack is left as it was.
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                out.println("(handed to another app: " + intent + ")");
                return;
            }
            intent.setClassName(app, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean present = stack.stream().anyMatch(c -> c.get().getClass() == type);
        // Only the intent's flags are read here. Android also honors a launchMode such as
        // singleTop declared in the manifest, but such an attribute changes nothing in this stack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && present) {
            while (activity().getClass() != type) {
                stack.pop().pause().stop().destroy();
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                stack.peek().newIntent(intent).restart().resume();
                return;
            }
            stack.pop().pause().stop().destroy();
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
        if (below != null && !below.get().isFinishing()) {
            below.saveInstanceState(new Bundle()).stop();
        }
        stack.push(started);
    }

    // ---- the screen ----

    private Activity activity() {
        return stack.peek().get();
    }

    /** The dialog on top of the screen, or null. */
    private Dialog dialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                top = d;
            }
        }
        return top;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + name);
        }
        return id;
    }

    private View find(String name) {
        View view = root().findViewById(id(name));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on screen");
        }
        return view;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView webView(View root) {
        WebView view = first(root, WebView.class);
        if (view == null) {
            throw new IllegalStateException("no web page on screen");
        }
        return view;
    }

    private AbsListView list() {
        AbsListView list = first(root(), AbsListView.class);
        if (list == null) {
            throw new IllegalStateException("no list on screen");
        }
        return list;
    }

    /** The row's view, scrolled into sight. */
    private View rowView(int position) {
        AbsListView list = list();
        if (position < 0 || position >= list.getCount()) {
            throw new IllegalArgumentException("no row " + position);
        }
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void row(int position) {
        View view = rowView(position);
        AbsListView list = list();
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** The rows' texts of the list on screen. */
    private List<String> titles() {
        AbsListView list = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return titles;
    }

    private void print() {
        out.println("== " + activity().getClass().getSimpleName() + " ==");
        texts(activity().getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            out.println("-- dialog --");
            texts(d.getWindow().getDecorView(), "  ");
        }
    }

    private void texts(View view, String prefix) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            for (String line : DeviceWebView.text((WebView) view).split("\n")) {
                out.println(prefix + line);
            }
            List<String> links = DeviceWebView.links((WebView) view);
            for (int i = 0; i < links.size(); i++) {
                out.println(prefix + "link " + i + ": " + links.get(i));
            }
            return;
        }
        if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate()) {
            out.println(prefix + "(progress)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(prefix + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String inner = view instanceof AdapterView
                        ? "  row " + (((AdapterView<?>) view).getFirstVisiblePosition() + i) + ": "
                        : prefix;
                texts(group.getChildAt(i), inner);
            }
        }
    }

    private void png(String file) {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View view = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f,
                    (decor.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
