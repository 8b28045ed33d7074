/*
 * Drives AudioCacheService through its intents, then runs each service it started, so downloads,
 * saves and loads really happen against a loopback HTTP server. The tests cover a download that
 * fills the cache and a delete that empties it, an HTML answer that is refused, and a saved cache
 * map that loads into a new service instance. Broadcasts are read back through the shadow
 * application with the common prefix removed.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The cache service driven by its intents; the services it starts are run in turn, downloading
 * from an HTTP server on the loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Common package prefix of the cache's actions, extras and broadcasts.
	 */
	private static final String P = "com.mivorio.dev276233.app433380.";
	/**
	 * 100000 bytes, so the download is large enough that a truncated file would fail the byte
	 * comparison.
	 */
	private static final byte[] AUDIO = new byte[100000];

	private HttpServer server;
	private String base;
	private Application app;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < AUDIO.length; i++) {
			// Each byte is its index cut to 8 bits, so 255 gives -1 and 256 gives 0 again; a
			// shifted or truncated copy then differs.
			AUDIO[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/track.mp3", exchange -> reply(exchange, "audio/mpeg", AUDIO));
		// Answers with status 200 but an HTML body, so only the content is wrong, not the status.
		server.createContext("/missing.mp3", exchange -> reply(exchange, "text/html; charset=utf-8", "<html>Not here</html>".getBytes("UTF-8")));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The cache needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTasks run at once on the calling thread, so a command's work has finished when
		// command returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// Created, not started; each test then calls onStartCommand directly.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void command(String action, String extra, String value) {
		// The action is the prefix plus AudioCache.action. plus the name, for example DOWNLOAD;
		// the extra key is the prefix plus extra. plus the name, for example FROM_URI.
		Intent intent = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
		intent.putExtra(P + "extra." + extra, value);
		service.onStartCommand(intent, 0, 1);
		runStartedServices();
	}

	/** Runs each service the cache service started, then delivers the broadcasts. */
	private void runStartedServices() {
		Intent next;
		// Started services are taken from the queue one at a time until it is empty, so services
		// started by a service that just ran are run as well.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			String name = next.getComponent().getClassName();
			if (name.equals(FileDownloader.class.getName())) {
				Robolectric.buildIntentService(FileDownloader.class, next).create().handleIntent().destroy();
			} else if (name.equals(AudioCacheSaver.class.getName())) {
				Robolectric.buildIntentService(AudioCacheSaver.class, next).create().handleIntent().destroy();
			} else {
				// Any other started service is run as AudioCacheLoader.
				Robolectric.buildIntentService(AudioCacheLoader.class, next).create().handleIntent().destroy();
			}
			// Idling after each service delivers the broadcasts it sent before the next one runs.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private List<String> cacheBroadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().startsWith(P + "AudioCache.broadcast.")) {
				// Only cache broadcasts are kept, with the prefix cut off: P +
				// AudioCache.broadcast.DOWNLOADED becomes DOWNLOADED.
				actions.add(intent.getAction().substring((P + "AudioCache.broadcast.").length()));
			}
		}
		return actions;
	}

	@Test
	public void downloadFillsTheCacheAndDeleteEmptiesIt() throws Exception {
		String uri = base + "/track.mp3";
		command("DOWNLOAD", "FROM_URI", uri);

		File file = new File(service.getPath(uri));
		// The downloaded file lives directly in the cache directory, and its content must equal
		// the served bytes.
		assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertTrue(service.isCached(uri));
		assertTrue(cacheBroadcasts().containsAll(List.of("DOWNLOADING", "DOWNLOADED")));

		// Clearing first means the next assertion sees only what the second download sent.
		shadowOf(app).clearBroadcastIntents();
		command("DOWNLOAD", "FROM_URI", uri);
		// A URI already cached sends exactly these two broadcasts, in this order, and no
		// DOWNLOADING.
		assertEquals(List.of("STATUS_CHANGE", "ALREADY_IN_CACHE"), cacheBroadcasts());

		command("DELETE", "FROM_URI", uri);
		// Idled once more so that the work and broadcasts of the delete have finished before the
		// file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		assertTrue(cacheBroadcasts().contains("DELETED"));
	}

	@Test
	public void htmlAnswerIsRefused() {
		String uri = base + "/missing.mp3";
		command("DOWNLOAD", "FROM_URI", uri);

		// The HTML answer leaves the item in ERROR with no file, and DOWNLOADED is never
		// broadcast.
		assertEquals(CacheState.ERROR, service.getStatus(uri));
		assertFalse(new File(service.getPath(uri)).exists());
		assertTrue(cacheBroadcasts().contains("ERROR"));
		assertFalse(cacheBroadcasts().contains("DOWNLOADED"));
	}

	@Test
	public void savedMapLoadsBack() {
		String uri = base + "/track.mp3";
		// Item state is set directly, with no download, so only the save and load path is tested.
		service.setItemState(uri, 1234, CacheState.DOWNLOADED);
		service.setItemPath(uri, "/somewhere/track.mp3");
		service.setItemFlag(uri, true);
		command("SAVE_CACHE", "FILENAME", "test_cache.dat");
		assertTrue(cacheBroadcasts().contains("SAVED"));

		// A new instance starts with an empty map, so any item found after LOAD_CACHE came from
		// the saved file.
		service = Robolectric.buildService(AudioCacheService.class).create().get();
		assertFalse(service.hasItem(uri));
		command("LOAD_CACHE", "FILENAME", "test_cache.dat");

		assertTrue(cacheBroadcasts().contains("LOADED"));
		CacheItem item = service.getItem(uri);
		// Size, path, state and cached flag all come back as they were saved.
		assertEquals(1234, item.getSize());
		assertEquals("/somewhere/track.mp3", item.getPath());
		assertEquals(CacheState.DOWNLOADED, item.getState());
		assertTrue(item.isCached());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
