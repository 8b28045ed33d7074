/*
 * Checks how Playlist steps between tracks under each repeat mode, both sequentially and in
 * shuffle, and that a playlist and its items come through a Parcel intact. Every test uses a
 * helper playlist whose index 2 is a live stream and whose other tracks are assets.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void sequentialAdvanceFollowsRepeatMode() {
        Playlist playlist = playlist(3);
        playlist.setCurrentIndex(2);
        // With repeat OFF at the last of three tracks, automatic advance fails and leaves the
        // index at 2.
        assertFalse(playlist.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps an automatic advance on the same track, but a manual next from 0 still
        // moves to 1.
        assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setCurrentIndex(0);
        assertTrue(playlist.moveToNext(AdvanceMode.MANUAL));
        assertEquals(1, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(2);
        // ALL_TRACKS wraps forward from 2 to 0, and previous wraps back from 0 to 2.
        assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.moveToPrevious());
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setCurrentIndex(0);
        assertFalse(playlist.moveToPrevious());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEachTrackOncePerRound() {
        Playlist playlist = playlist(6);
        playlist.setCurrentIndex(3);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Starting from index 3, one shuffled round visits all six tracks with no repeats. With
        // repeat OFF, no further automatic advance is allowed.
        assertEquals(6, oneRound(playlist).size());
        assertFalse(playlist.moveToNext(AdvanceMode.AUTOMATIC));

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
        assertEquals(6, oneRound(playlist).size());
        int last = playlist.getCurrentIndex();
        // Previous followed by manual next returns to the same track, so shuffle order is kept
        // rather than drawn anew.
        assertTrue(playlist.moveToPrevious());
        assertTrue(playlist.moveToNext(AdvanceMode.MANUAL));
        assertEquals(last, playlist.getCurrentIndex());
    }

    @Test
    public void playlistAndItemsSurviveAParcel() {
        // Every field is set away from its default, so the round trip has to carry each one.
        Playlist playlist = playlist(3);
        playlist.setFolder("Radio/folder");
        playlist.setDescription("desc");
        playlist.setOwner("com.example.Page");
        playlist.setSource(PlaylistSource.AUTOMATIC);
        playlist.setImageUrl("http://127.0.0.1/logo.png");
        playlist.setCurrentIndex(2);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        playlist.setPlaybackState(PlaybackState.Paused);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist, 0);
        // Rewinds the parcel to its start before reading back what was written.
        parcel.setDataPosition(0);
        Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
        parcel.recycle();

        assertTrue(copy.isSamePlaylist(playlist));
        assertEquals(3, copy.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(AudioItem.isSameItem(playlist.getItem(i), copy.getItem(i)));
        }
        // Item 2 was built as a live stream with its URI shown.
        assertTrue(copy.getItem(2).isUriShown());
        assertTrue(copy.getItem(2).getSourceType().isLiveStream());
        assertEquals("Radio/folder", copy.getFolder());
        assertEquals("desc", copy.getDescription());
        assertEquals("com.example.Page", copy.getOwner());
        assertEquals(PlaylistSource.AUTOMATIC, copy.getSource());
        assertEquals("http://127.0.0.1/logo.png", copy.getImageUrl());
        assertEquals(2, copy.getCurrentIndex());
        assertEquals(PlaylistMode.SHUFFLE, copy.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, copy.getRepeatMode());
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertEquals(1, copy.indexOfUri("t1.mp3"));
    }

    /**
     * Starts from the current index and advances until every index has been seen or an advance
     * fails. It stops at size(), so it never begins the next round. A failed add means a track
     * came twice in one round.
     */
    private static Set<Integer> oneRound(Playlist playlist) {
        Set<Integer> seen = new HashSet<Integer>();
        seen.add(playlist.getCurrentIndex());
        while (seen.size() < playlist.size() && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            assertTrue(seen.add(playlist.getCurrentIndex()));
        }
        return seen;
    }

    /**
     * Item i is "t<i>.mp3" titled "Track i", except index 2, which is a live stream URL with its
     * URI shown. With count 3 the stream is last; with 6, indices 3 to 5 are assets again.
     */
    private static Playlist playlist(int count) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < count; i++) {
            boolean stream = i == 2;
            items.add(new AudioItem(stream ? "http://127.0.0.1/s" : "t" + i + ".mp3", "Track " + i, "",
                    stream ? SourceType.LIVE_STREAM : SourceType.ASSET, stream));
        }
        return new Playlist("id", "Title", items);
    }
}
