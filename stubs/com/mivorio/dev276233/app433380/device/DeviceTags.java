/*
 * Stand-in for the device's tag reader (stubs/): under Robolectric a MediaMetadataRetriever knows
 * only what ShadowMediaMetadataRetriever is given. Installed, it reads the ID3v2 tags (title,
 * artist, album artist, album, year, genre) of a track handed over as a file descriptor, such as a
 * bundled track's AssetFileDescriptor, from the file itself at the descriptor's offset, as the
 * device would, and gives them to ShadowMediaMetadataRetriever. addFile does the same for a track
 * opened by its path. Data that is no MP3 fails in setDataSource, as on a device.
 */
package com.mivorio.dev276233.app433380.device;

import android.media.MediaMetadataRetriever;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public final class DeviceTags {

    private static final AtomicInteger descriptors = new AtomicInteger();

    private DeviceTags() {
    }

    /** Reads the tags of every file descriptor a data source is made from. */
    public static void install() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String source = "fd" + descriptors.incrementAndGet() + "@" + offset;
            // The stream is not closed: that would close the caller's descriptor.
            give(source, new FileInputStream(fd).getChannel(), offset);
            return source;
        });
    }

    /** Reads the tags of the file at path, for a data source made from that path. */
    public static void addFile(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            give(path, file.getChannel(), 0);
        }
    }

    private static void give(String source, FileChannel channel, long offset) {
        try {
            byte[] header = read(channel, offset, 10);
            if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                // Tag size: four 7-bit bytes after the header's flags, plus a footer if flagged.
                int size = ((header[6] & 0x7f) << 21) | ((header[7] & 0x7f) << 14)
                        | ((header[8] & 0x7f) << 7) | (header[9] & 0x7f);
                ID3v2 tag = ID3v2TagFactory.createTag(read(channel, offset, 10 + size + ((header[5] & 0x10) != 0 ? 10 : 0)));
                put(source, MediaMetadataRetriever.METADATA_KEY_TITLE, tag.getTitle());
                put(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, tag.getArtist());
                put(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, tag.getAlbumArtist());
                put(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, tag.getAlbum());
                put(source, MediaMetadataRetriever.METADATA_KEY_YEAR, tag.getYear());
                put(source, MediaMetadataRetriever.METADATA_KEY_GENRE, tag.getGenreDescription());
                return;
            }
            // An MP3 without tags starts with a frame sync: eleven set bits.
            if ((header[0] & 0xff) == 0xff && (header[1] & 0xe0) == 0xe0) {
                return;
            }
        } catch (Exception e) {
            // Unreadable or a broken tag: fails as data that is no MP3.
        }
        // Anything that is not an MP3 fails here, such as an M4A or FLAC track, which a device's
        // retriever reads.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(source),
                new RuntimeException("setDataSource failed: status = 0x80000000"));
    }

    private static byte[] read(FileChannel channel, long offset, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining() && channel.read(buffer, offset + buffer.position()) > 0) {
        }
        return buffer.array();
    }

    private static void put(String source, int key, String value) {
        if (value != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, key, value);
        }
    }
}
