/*
 * Drives the playlist manager services through their EXPAND, LOAD and CANCEL intents, then checks
 * the broadcasts they send and the static current playlist they leave behind. Each test gets a
 * fresh loopback HttpServer that serves feeds from the test resources. Its /slow/ path holds GET
 * replies on two latches, so a test can cancel a download that is still in progress. A Manager
 * builds one service and swaps in a base context whose resources return that test's track arrays.
 * It starts commands with rising start ids, then idles the service's worker looper so the handled
 * intents' effects can be asserted.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The playlist managers, started by their intents, with a podcast feed served over HTTP on the
 * loopback address from the static files in src/test/resources/playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Ends with a dot, so class names and action strings are built by appending to it.
     */
    private static final String PKG = "com.mivorio.dev276233.app433380.";
    private static final String EXTRA = PKG + "PlaylistManager.extra.";
    /**
     * Each number, put between "Radio" and "_PlaylistManager", names a manager class for
     * Class.forName. Tests that loop over the array build a fresh service for each number.
     */
    private static final String[] MANAGERS = {
        "85020", "85021", "85022", "85023", "85024", "85025", "85026", "85027", "85028", "85029",
        "85030", "85031", "85032", "85033", "85034", "85035", "85036", "85037", "85038", "85039",
        "85040", "85041", "85042", "85043", "90059", "90060", "90061", "90062", "90063", "90064",
        "90065", "90066", "90067", "90068", "90069", "90070"};

    private HttpServer server;
    /**
     * Server root URL with a trailing slash, set in setUp, so feed paths such as "feed.xml" are
     * appended directly.
     */
    private String base;
    /** Counted down when the slow feed's GET arrives; the slow feed answers once released. */
    private final CountDownLatch slowRequested = new CountDownLatch(1);
    /**
     * Counted down by the test or by tearDown. A held handler waits on it for at most ten seconds.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back below. A backlog of 0 leaves
        // the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without an executor, HttpServer handles every exchange on its single dispatcher thread,
        // so one held slow request would block all the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // Releases any slow handler that is still waiting, so its thread finishes instead of
        // sitting out the ten-second timeout after the server stops.
        slowRelease.countDown();
        server.stop(0);
    }

    /** Static files from the test resources; /slow/ serves them after the test releases it. */
    private void serve(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        // HEAD requests skip the wait and never count down, so only a GET tells the test the feed
        // was requested.
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (path.startsWith("/slow/")) {
            // Drops "/slow" but keeps the leading slash. For example, "/slow/feed.xml" becomes
            // "/feed.xml" and is looked up as "/playlists/feed.xml".
            path = path.substring(5);
            if (!head) {
                slowRequested.countDown();
                try {
                    // The await's result is ignored. If the test never releases the latch, the
                    // handler answers anyway after ten seconds.
                    slowRelease.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        InputStream in = getClass().getResourceAsStream("/playlists" + path);
        byte[] body = in != null ? in.readAllBytes() : new byte[0];
        // A length of -1 tells HttpServer no body follows. That is used for HEAD requests and for
        // the 404 sent when no resource matches the path.
        exchange.sendResponseHeaders(in != null ? 200 : 404, head || in == null ? -1 : body.length);
        if (!head && in != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        // Closing ends the exchange even when no response body stream was opened.
        exchange.close();
    }

    /** A page's four track arrays, served under the resource ids 1 to 4. */
    private static final class PageArrays extends ContextWrapper {
        /**
         * The arrays are indexed by id - 1, so ids 1 to 4 give the files, titles, descriptions and
         * types in the order they were passed. Any other id throws ArrayIndexOutOfBoundsException.
         */
        private final Resources resources;

        PageArrays(Context base, String[]... arrays) {
            super(base);
            Resources r = base.getResources();
            // Built from the base context's assets, display metrics and configuration so other
            // lookups resolve as before. Only string arrays are redirected.
            resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    return arrays[id - 1];
                }
            };
        }

        @Override
        public Resources getResources() {
            return resources;
        }
    }

    /**
     * An inner class, so it can read the test's base URL and application.
     */
    private final class Manager {
        final String number;
        final Class<?> type;
        final ServiceController<? extends IntentService> controller;
        /**
         * Pre-incremented on each start, so the service sees start ids 1, 2, 3 and so on.
         */
        int startId;

        @SuppressWarnings("unchecked")
        Manager(String number, String... feedUrls) throws Exception {
            this.number = number;
            type = Class.forName(PKG + "Radio" + number + "_PlaylistManager");
            // create() runs the service's onCreate, which for an IntentService sets up its worker
            // looper. The cast from Class<?> is unchecked, hence the suppression.
            controller = Robolectric.buildService((Class<? extends IntentService>) type).create();
            // The page's arrays: a live stream, then one podcast feed per URL.
            String[] files = new String[feedUrls.length + 1];
            String[] titles = new String[files.length];
            String[] types = new String[files.length];
            // Index 0 is always the live entry, which is why the tests expect a LIVE_STREAM item
            // first and the episodes from index 1.
            files[0] = base + "live";
            titles[0] = "Live";
            types[0] = "LIVE_STREAM";
            for (int i = 0; i < feedUrls.length; i++) {
                files[i + 1] = feedUrls[i];
                titles[i + 1] = "Podcast";
                types[i + 1] = "PODCAST";
            }
            // Replaces ContextWrapper's private mBase field so the service's getResources reaches
            // PageArrays. The descriptions array is empty while the other three have one entry per
            // track.
            ReflectionHelpers.setField(controller.get(), "mBase",
                    new PageArrays(controller.get().getBaseContext(), files, titles, new String[0], types));
        }

        void start(String action, Intent intent) {
            intent.setAction(PKG + "Radio" + number + ".PlaylistManager.action." + action);
            // Only queues the intent for the IntentService worker. Nothing is handled until
            // finish() idles that looper.
            controller.withIntent(intent).startCommand(0, ++startId);
        }

        /** Waits until the worker thread has handled what was started so far. */
        void finish() {
            // Read by reflection from IntentService's private field, since the service does not
            // expose its looper.
            Looper looper = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
            shadowOf(looper).idle();
        }

        /** What the page does in expandPlaylist(): hand over its playlist and ask to expand it. */
        void expand(boolean save) throws Exception {
            // Gives the same folder a page would. The folder later comes back as the PLAYLIST_ID
            // extra, for example "Radio85020/radio_playlist_433380_276233_85020" for 85020.
            Playlist pagePlaylist = new PlaylistExpander(app)
                    .setFolder("Radio" + number + "/radio_playlist_433380_276233_" + number)
                    .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                    .setRepeatMode(RepeatMode.OFF).setOwner("Radio" + number).build();
            staticMethod("setCurrentPlaylist", "setPlaylist", Playlist.class).invoke(null, pagePlaylist);
            Intent intent = new Intent();
            // Ids 1 to 4 match the order PageArrays was given: files, titles, descriptions, track
            // types.
            intent.putExtra(EXTRA + "FILES_RES_ID", 1);
            intent.putExtra(EXTRA + "TITLES_RES_ID", 2);
            intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3);
            intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4);
            // The same file name is used by load(), so a LOAD reads what an earlier EXPAND with
            // save saved.
            intent.putExtra(EXTRA + "FILENAME", "Radio" + number + "_playlist.json");
            intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
            start("EXPAND", intent);
        }

        void load(long maxAge) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA + "FILENAME", "Radio" + number + "_playlist.json");
            // Age limit in milliseconds. The tests pass 86400000 for one day and 0 for no limit.
            intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
            start("LOAD", intent);
        }

        Playlist currentPlaylist() throws Exception {
            return (Playlist) staticMethod("getCurrentPlaylist", "getPlaylist").invoke(null);
        }

        /** The manager's statics carry one of two names (the pages are mended to them later). */
        private Method staticMethod(String name, String otherName, Class<?>... params) throws Exception {
            Method method;
            try {
                method = type.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException e) {
                method = type.getDeclaredMethod(otherName, params);
            }
            method.setAccessible(true);
            return method;
        }

        /** The last broadcast this manager sent, asserting its kind. */
        Intent lastBroadcast(String kind) {
            // All managers broadcast through the one application, so only actions with this
            // manager's prefix count. The last match wins.
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            Intent last = null;
            for (Intent intent : sent) {
                if (intent.getAction().startsWith(PKG + "Radio" + number + ".PlaylistManager.")) {
                    last = intent;
                }
            }
            assertNotNull("Radio" + number + " sent nothing", last);
            assertEquals(PKG + "Radio" + number + ".PlaylistManager.broadcast." + kind, last.getAction());
            return last;
        }
    }

    @Test
    public void expandSavesAndLoadsTheFeedsEpisodes() throws Exception {
        Manager manager = new Manager("85020", base + "feed.xml");
        manager.expand(true);
        manager.finish();
        manager.lastBroadcast("PLAYLIST_SAVED");
        // PLAYLIST_SAVED was the last broadcast, so PLAYLIST_EXPANDED must have been sent earlier
        // in the same command.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals(
                PKG + "Radio85020.PlaylistManager.broadcast.PLAYLIST_EXPANDED")));

        Playlist expanded = manager.currentPlaylist();
        assertEquals(3, expanded.size());
        assertEquals(SourceType.LIVE_STREAM, expanded.getItem(0).getSourceType());
        AudioItem first = expanded.getItem(1);
        assertEquals(base + "episodes/ep2.mp3", first.getUri());
        assertEquals("Episode 2", first.getTitle());
        assertEquals(SourceType.REMOTE_FILE, first.getSourceType());
        assertEquals("Loopback Radio", first.getArtist());
        assertEquals("2024", first.getYear());
        assertEquals(base + "art/cover.png", first.getArtUrl());
        assertEquals(base + "episodes/ep1.mp3", expanded.getItem(2).getUri());
        assertEquals("Guest Host", expanded.getItem(2).getArtist());
        assertEquals("Music", expanded.getCategory());
        assertEquals("Radio85020/radio_playlist_433380_276233_85020", expanded.getFolder());

        // A later LOAD, within a day, gives the saved playlist back.
        manager.staticMethod("setCurrentPlaylist", "setPlaylist", Playlist.class).invoke(null, (Playlist) null);
        manager.load(86400000L);
        manager.finish();
        manager.lastBroadcast("PLAYLIST_LOADED");
        Playlist loaded = manager.currentPlaylist();
        // Items, id and image URL all have to survive the save and load round trip unchanged.
        assertEquals(expanded.getItems(), loaded.getItems());
        assertEquals("Loopback Radio", loaded.getItem(1).getArtist());
        assertEquals(expanded.getId(), loaded.getId());
        assertEquals(expanded.getImageUrl(), loaded.getImageUrl());
    }

    @Test
    public void everyManagerExpandsTheFeed() throws Exception {
        // Each manager gets its own service. The manager number is the assertion message, so a
        // failure names the manager.
        for (String number : MANAGERS) {
            Manager manager = new Manager(number, base + "feed.xml");
            manager.expand(false);
            manager.finish();
            assertEquals(number, "Radio" + number + "/radio_playlist_433380_276233_" + number,
                    manager.lastBroadcast("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
            Playlist expanded = manager.currentPlaylist();
            assertEquals(number, 3, expanded.size());
            assertEquals(number, base + "episodes/ep1.mp3", expanded.getItemUri(2));
        }
    }

    @Test
    public void loadRefusesStaleAndMissingFiles() throws Exception {
        // No feed URLs are given, so the arrays hold only the live entry, and no playlist file
        // exists yet.
        Manager manager = new Manager("85020");
        manager.load(86400000L);
        manager.finish();
        assertEquals("NOT_FOUND", manager.lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        // Saved on 2 January 2024: far older than a day.
        try (InputStream in = getClass().getResourceAsStream("/playlists/stale_playlist.json");
                OutputStream out = app.openFileOutput("Radio85020_playlist.json", Context.MODE_PRIVATE)) {
            // Written into the app's files directory under the name load() reads.
            out.write(in.readAllBytes());
        }
        manager.load(86400000L);
        manager.finish();
        assertEquals("STALE", manager.lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

        // With no age limit the same file is taken.
        manager.load(0L);
        manager.finish();
        manager.lastBroadcast("PLAYLIST_LOADED");
        // The saved file's first item is an episode, not a live entry.
        assertEquals("Episode 2", manager.currentPlaylist().getItem(0).getTitle());
    }

    @Test
    public void aSavedFileThatIsNoPlaylistIsALoadErrorAndAnEarlierCancelIsReportedOnce() throws Exception {
        for (String number : MANAGERS) {
            try (OutputStream out = app.openFileOutput("Radio" + number + "_playlist.json", Context.MODE_PRIVATE)) {
                // Bytes that do not parse as a playlist, so LOAD must report ERROR_LOADING rather
                // than NOT_FOUND.
                out.write("not a playlist".getBytes("UTF-8"));
            }
            Manager manager = new Manager(number, base + "feed.xml");
            manager.load(0L);
            manager.finish();
            assertEquals(number, "ERROR_LOADING",
                    manager.lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

            manager.start("CANCEL", new Intent());
            // Counted after CANCEL is queued. Exactly one new broadcast, the cancelled-expansion
            // error, may follow the cancel and the expansion together.
            int sentBefore = shadowOf(app).getBroadcastIntents().size();
            manager.expand(false);
            manager.finish();
            assertEquals(number, sentBefore + 1, shadowOf(app).getBroadcastIntents().size());
            assertEquals(number, "CANCELLED_EXPANDING",
                    manager.lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void unreachableFeedIsAnExpandError() throws Exception {
        // The second feed has no resource and gets a 404, so the expansion fails even though the
        // first feed is served.
        Manager manager = new Manager("90059", base + "feed.xml", base + "missing.xml");
        manager.expand(true);
        manager.finish();
        assertEquals("ERROR_EXPANDING", manager.lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
        // save was requested, yet nothing may be written when expansion fails.
        assertFalse(app.getFileStreamPath("Radio90059_playlist.json").exists());
    }

    @Test
    public void cancelStopsAnExpansionWaitingForItsFeed() throws Exception {
        Manager manager = new Manager("85042", base + "slow/feed.xml");
        manager.expand(true);
        // The GET has reached the server and is being held, so the CANCEL below arrives while the
        // expansion is still waiting on its feed.
        assertTrue(slowRequested.await(10, TimeUnit.SECONDS));
        manager.start("CANCEL", new Intent());
        manager.finish();
        assertEquals("CANCELLED_EXPANDING",
                manager.lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
    }
}
