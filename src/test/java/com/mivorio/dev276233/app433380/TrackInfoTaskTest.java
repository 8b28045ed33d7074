/*
 * Feeds an MP3 from the test resources to two tag readers: AssetTrackInfoTask receives an
 * AssetFileDescriptor, and MetadataLoader receives a path registered with DeviceTags. The shared
 * listener stores each TrackInfo in result. Every test waits up to 10 seconds for its task, idles
 * the main looper so the callback runs, and then compares title, artist, album and year.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.mivorio.dev276233.app433380.device.DeviceTags;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tags of a bundled track (AssetTrackInfoTask) and of a stored one (MetadataLoader). */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {

    private TrackInfo result;
    private final MetadataListener2 listener = info -> result = info;

    @Before
    public void setUp() {
        DeviceTags.install();
    }

    private static File sample() throws Exception {
        return new File(TrackInfoTaskTest.class.getResource("/tracks/sample.mp3").toURI());
    }

    private static AssetFileDescriptor open(File file) throws Exception {
        // The descriptor spans the whole file, from offset 0 to file.length(), so the reader sees
        // every byte as one asset.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    }

    private void assertTags(String title, String artist, String album, String year) {
        assertEquals(title, result.getTitle());
        assertEquals(artist, result.getArtist());
        assertEquals(album, result.getAlbum());
        assertEquals(year, result.getYear());
    }

    @Test
    public void bundledTrackGivesItsTags() throws Exception {
        AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
        task.execute(open(sample())).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTags("Harbour Lights", "The Test Band", "Loopback Sessions", "2013");
    }

    @Test
    public void trackThatIsNoAudioGivesEmptyInfo() throws Exception {
        File text = File.createTempFile("track", ".mp3");
        text.deleteOnExit();
        Files.write(text.toPath(), "not an audio file".getBytes("UTF-8"));
        new AssetTrackInfoTask(listener).execute(open(text)).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTags("", "", "", "");
    }

    @Test
    public void storedTrackGivesItsTagsByPath() throws Exception {
        // The path is registered with DeviceTags before the load, in this order, so the loader has
        // tags to find for it.
        DeviceTags.addFile(sample().getPath());
        new MetadataLoader(listener).execute(sample().getPath()).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTags("Harbour Lights", "The Test Band", "Loopback Sessions", "2013");
    }
}
