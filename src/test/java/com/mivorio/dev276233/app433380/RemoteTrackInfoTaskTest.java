/*
 * Checks that RemoteTrackInfoTask turns a stream server's status page into StreamMetadata, with
 * the page served from a local StreamStatusServer. Each test builds a stream URL with serve, and
 * request runs the task against that URL and returns the shared result field. tearDown stops
 * whichever server the last serve started.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivorio.dev276233.app433380.server.StreamStatusServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A live stream's status from its server, through RemoteTrackInfoTask. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTrackInfoTaskTest {

    private StreamMetadata result;
    private StreamStatusServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private StreamMetadata request(String streamUri) throws Exception {
        // The 30 second limit on get makes a hung request fail the test instead of blocking the
        // run. The listener's value is read only after the main looper has been idled on the next
        // line, so a callback posted there has run.
        new RemoteTrackInfoTask(metadata -> result = metadata).execute(streamUri).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private String serve(File statusFile) throws Exception {
        // Port 0 asks for any free port, and the URL is built from getPort, so tests never depend
        // on a fixed port.
        server = new StreamStatusServer(0, statusFile);
        server.start();
        return "http://127.0.0.1:" + server.getPort() + "/stream";
    }

    @Test
    public void serverStatusGivesListenersBitrateAndOnline() throws Exception {
        File status = new File(getClass().getResource("/stream/status.xml").toURI());
        StreamMetadata metadata = request(serve(status));
        assertEquals("The Test Band - Harbour Lights", metadata.getSongTitle());
        assertEquals(1, metadata.getStreamStatus());
        assertEquals(12, metadata.getCurrentListeners());
        assertEquals(9, metadata.getUniqueListeners());
        assertEquals(40, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(128, metadata.getBitrate());
    }

    @Test
    public void serverDownOrGarbageGivesEmpty() throws Exception {
        // All three cases expect the very instance that StreamMetadata.empty() returns, since
        // assertSame compares references and not contents.
        File garbage = File.createTempFile("status", ".xml");
        garbage.deleteOnExit();
        Files.write(garbage.toPath(), "ICY 200 OK, not a status report".getBytes("UTF-8"));
        assertSame(StreamMetadata.empty(), request(serve(garbage)));

        // Comma-separated numbers inside an HTML page must still count as garbage and give empty
        // metadata.
        Files.write(garbage.toPath(), "<html><body>12,1,40,100,9,128,Song</body></html>".getBytes("UTF-8"));
        // The field is cleared so that the empty value left by the previous call cannot satisfy
        // this assertion.
        result = null;
        assertSame(StreamMetadata.empty(), request(serve(garbage)));

        // The server is started and then stopped, so the URL points at a port where nothing
        // answers any more.
        String down = serve(garbage);
        server.stop();
        server = null;
        result = null;
        assertSame(StreamMetadata.empty(), request(down));
    }
}
