/*
 * Opens every Radio page in the start page's table under Robolectric, checks its track list and
 * taps the first track to confirm AudioService plays it. A local HTTP server serves the files
 * under src/test/resources/feeds for pages whose lists expand from a feed. Each page runs in
 * checkPage; its errors are collected rather than thrown, so one run names every failing page.
 * pass drives the main looper and the installed services together, and it must run after each step
 * that posts work.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.dev276233.app433380.device.DeviceDialogs;
import com.mivorio.dev276233.app433380.device.DeviceMedia;
import com.mivorio.dev276233.app433380.device.DeviceServices;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Every radio page of the start page's table opens, lists its tracks and plays the first one
 * through AudioService. The feeds of expandable entries are served from this machine, as in the
 * README's try.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDialogs.class)
public class AllPagesTest {

    /**
     * Set up before any page is checked; pass and checkPage both use it to reach and run the
     * installed services.
     */
    private DeviceServices services;

    @Test
    public void everyRadioPageOpensListsAndPlays() throws Exception {
        // A fixed port on the loopback address; the run fails at this line if that port is already
        // in use.
        HttpServer feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 8001), 0);
        File root = new File("src/test/resources/feeds");
        feeds.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            // A request for a missing path is answered 404 with no body, since -1 as the length
            // tells the server there is none.
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        feeds.start();
        try {
            // Media and services are installed before the first page opens, so every page finds
            // them.
            DeviceMedia.install();
            Application app = RuntimeEnvironment.getApplication();
            services = DeviceServices.install(app, AudioService.class);
            Resources res = app.getResources();
            List<String> failures = new ArrayList<>();
            int pages = 0;
            for (String name : res.getStringArray(R.array.page_classes)) {
                // Only pages whose names start with Radio are checked; the others in the table are
                // skipped.
                if (!name.startsWith("Radio")) {
                    continue;
                }
                pages++;
                try {
                    checkPage(res, name);
                } catch (Throwable e) {
                    // Recording failures, not rethrowing them, keeps the loop going, so the final
                    // assertion lists every page that failed.
                    failures.add(name + ": " + e);
                }
            }
            // Guards against a table with no radio pages, which would otherwise pass with nothing
            // checked.
            assertTrue(pages > 0);
            assertEquals(new ArrayList<String>(), failures);
        } finally {
            feeds.stop(0);
        }
    }

    @SuppressWarnings("unchecked")
    private void checkPage(Resources res, String name) throws Exception {
        // Each table entry is a simple class name in this test's package, so the page class is
        // loaded by name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                getClass().getPackage().getName() + "." + name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Activity page = controller.get();
        String pkg = page.getPackageName();
        // The track arrays are found by naming convention: the page name followed by _track_types,
        // _track_files or _track_titles.
        int typesRes = res.getIdentifier(name + "_track_types", "array", pkg);
        int filesRes = res.getIdentifier(name + "_track_files", "array", pkg);
        String[] titles = res.getStringArray(res.getIdentifier(name + "_track_titles", "array", pkg));
        boolean expandable = Playlist.isExpandable(page, typesRes, filesRes);
        ListView list = ((android.app.ListActivity) page).getListView();
        // The list may fill from a background load; this waits up to 100 rounds, each 50 ms of
        // real time plus 100 ms of simulated time, stopping as soon as any row appears.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            pass(100);
        }
        if (expandable) {
            boolean episodes = false;
            for (int i = 0; i < list.getCount(); i++) {
                // An expandable page passes if at least one row is a remote file, since episode
                // counts depend on the feed.
                episodes |= ((AudioItem) list.getItemAtPosition(i)).getSourceType() == SourceType.REMOTE_FILE;
            }
            assertTrue(name + " lists the feed's episodes", episodes);
        } else {
            // A fixed page must list exactly one row per title, with the first row matching the
            // first title.
            assertEquals(name + " lists its tracks", titles.length, list.getCount());
            assertEquals(titles[0], ((AudioItem) list.getItemAtPosition(0)).getTitle());
        }
        pass(0);
        // Tapping row 0 starts playback, and PREPARE_MILLIS of simulated time lets the player
        // finish preparing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        pass(DeviceMedia.PREPARE_MILLIS);
        AudioService service = (AudioService) services.service(AudioService.class.getName());
        assertTrue(name + " plays", service.isPlaying());
        String title = ((AudioItem) list.getItemAtPosition(0)).getTitle();
        assertEquals(title, service.getCurrentItem().getTitle());
        // The service's current item and the page's title view must both name the tapped track.
        assertEquals(title, ((TextView) page.findViewById(R.id.track_title)).getText().toString());
        // Tearing the page down and flushing the looper keeps its state and callbacks from
        // reaching the next page.
        controller.pause().stop().destroy();
        pass(0);
    }

    private void pass(long ms) {
        do {
            // Runs pending main looper work and then the services, again and again until
            // services.run() returns false, so work each one posts for the other is drained.
            shadowOf(Looper.getMainLooper()).idle();
        } while (services.run());
        // Only then is the simulated clock moved on by ms, and the drain runs again for whatever
        // came due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (services.run());
    }
}
