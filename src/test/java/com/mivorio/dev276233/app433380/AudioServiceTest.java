/*
 * Drives AudioService and SoundboardService through the intents that pages and the system send,
 * using the media player that DeviceMedia installs and a simulated clock. A receiver registered in
 * setUp records every playback broadcast, and last finds the newest one with a given action. send
 * delivers an intent and runs the work it posts; pass only moves simulated time on, which is how
 * preparing and track lengths elapse.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mivorio.dev276233.app433380.device.DeviceMedia;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AudioService and SoundboardService driven by their intents, as pages and the system do. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private static final String P = "com.mivorio.dev276233.app433380.";
    /**
     * A live stream on this machine; the tests check its URI and streaming state, not any audio
     * from it.
     */
    private static final String STREAM = "http://127.0.0.1:8000/stream";

    /**
     * Every playback broadcast received, in order, across one test.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private Application app;

    @Before
    public void setUp() {
        DeviceMedia.install();
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // Only these five broadcast actions are recorded.
        for (String action : new String[] {"STATE_CHANGED", "POSITION_CHANGED",
                "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Test
    public void playsAdvancesAndStopsFromItsIntents() {
        // The START intent sets player type 3, which then shows up in each state broadcast.
        AudioService service = Robolectric.buildService(AudioService.class,
                new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 3))
                .create().startCommand(0, 1).get();
        Playlist playlist = stationPlaylist();
        // The instance returned by binding is the one the rest of the test drives.
        service = (AudioService) ((LocalBinder) service.onBind(new Intent())).getTarget();
        service.setPlaylist(playlist);
        service.notifyPlaylistChanged();

        send(service, new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 0));
        // Play moves to Preparing at once; Playing comes only after PREPARE_MILLIS of simulated
        // time.
        assertEquals(PlaybackState.Preparing, service.getState());
        assertEquals("Preparing", lastState().getStringExtra(P + "extra.STATE"));
        assertEquals(3, lastState().getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals("One", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        pass(DeviceMedia.PREPARE_MILLIS);
        assertEquals("Playing", lastState().getStringExtra(P + "extra.STATE"));
        // A playing service runs in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        pass(5000);
        send(service, new Intent(service.getPauseAction()));
        assertEquals(PlaybackState.Paused, playlist.getPlaybackState());
        int pausedAt = service.getPosition();
        // 5000 ms passed while playing, so the paused position is at least that, and resuming
        // never goes back before it.
        assertTrue(pausedAt >= 5000);
        send(service, new Intent(service.getPlayAction()));
        assertTrue(service.isPlaying());
        assertTrue(service.getPosition() >= pausedAt);

        // The end of track one plays track two.
        pass(DeviceMedia.TRACK_MILLIS);
        pass(DeviceMedia.PREPARE_MILLIS);
        // Track one runs out after TRACK_MILLIS; after a further prepare the service plays index
        // 1.
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("Two", service.getNowPlayingText());
        assertTrue(service.isPlaying());

        send(service, new Intent(service.getNextAction()));
        pass(DeviceMedia.PREPARE_MILLIS);
        // The next item is the live stream at index 2, so the service reports itself as streaming.
        assertEquals(STREAM, service.getCurrentItem().getUri());
        assertTrue(service.isStreaming());

        // Past the end with repeat off the service stops; with repeat all it starts over.
        send(service, new Intent(service.getNextAction()));
        // Next from the last item with repeat off stops playback, and the index stays at 2.
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(2, playlist.getCurrentIndex());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service, new Intent(service.getNextAction()));
        pass(DeviceMedia.PREPARE_MILLIS);
        // With repeat all, next from 2 wraps to 0 and previous from 0 wraps back to 2.
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        send(service, new Intent(service.getPreviousAction()));
        pass(DeviceMedia.PREPARE_MILLIS);
        assertEquals(2, playlist.getCurrentIndex());

        send(service, new Intent(service.getStopAction()));
        assertEquals("Stopped", lastState().getStringExtra(P + "extra.STATE"));
        // Stop leaves the foreground but keeps the current track; only releasePlayer clears it and
        // sets the position to -1.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(service.hasCurrentTrack());
        service.releasePlayer();
        assertNull(service.getCurrentItem());
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void bundledTrackThatCannotBeOpenedReportsAnError() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        Playlist playlist = new Playlist("p", "P", Arrays.asList(
                new AudioItem("missing.mp3", "Missing", "", SourceType.ASSET, false)));
        // The folder does not exist, so the asset cannot be opened.
        playlist.setFolder("NoSuchFolder");
        service.setPlaylist(playlist);
        send(service, new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 0));
        // The failure stops playback and sends an ERROR broadcast with a message.
        assertEquals(PlaybackState.Stopped, service.getState());
        assertNotNull(last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void soundboardActions() {
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        Playlist playlist = stationPlaylist();
        service.setPlaylist(playlist);
        String sb = P + "soundboard.action.";

        // Soundboard actions share a prefix and are named PLAY, PAUSE, SKIP and so on, rather than
        // taken from the get*Action methods.
        send(service, new Intent(sb + "PLAY").putExtra(P + "extra.TRACK_INDEX", 0));
        pass(DeviceMedia.PREPARE_MILLIS);
        assertTrue(service.isPlaying());
        pass(4000);
        assertTrue(service.getPosition() >= 4000);
        // PLAY while playing starts the sound again from the beginning.
        send(service, new Intent(sb + "PLAY").putExtra(P + "extra.TRACK_INDEX", 0));
        assertTrue(service.isPlaying());
        // 4000 ms had played, so a position under 1000 means PLAY started the sound again from the
        // beginning.
        assertTrue(service.getPosition() < 1000);

        send(service, new Intent(sb + "PAUSE_IF_PLAYING"));
        // PAUSE_IF_PLAYING and PLAY_IF_PAUSED each change state only from the one named, and they
        // alternate here.
        assertTrue(service.isPaused());
        send(service, new Intent(sb + "PLAY_IF_PAUSED"));
        assertTrue(service.isPlaying());
        send(service, new Intent(sb + "PAUSE"));
        assertTrue(service.isPaused());
        send(service, new Intent(sb + "PLAY_IF_PAUSED"));

        send(service, new Intent(sb + "SKIP"));
        pass(DeviceMedia.PREPARE_MILLIS);
        // SKIP moves to index 1 and REWIND back to 0, each playing after a prepare.
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        send(service, new Intent(sb + "REWIND"));
        pass(DeviceMedia.PREPARE_MILLIS);
        assertEquals(0, playlist.getCurrentIndex());

        // A URL action carries its stream in the intent's data, not in an extra.
        send(service, new Intent(sb + "URL", android.net.Uri.parse(STREAM)));
        pass(DeviceMedia.PREPARE_MILLIS);
        assertEquals(STREAM, service.getCurrentItem().getUri());
        assertTrue(service.isPlaying());
        send(service, new Intent(sb + "STOP"));
        assertEquals(PlaybackState.Stopped, service.getState());
        assertFalse(service.isPlaying());
    }

    @Test
    public void soundboardPlayIfPausedResumesAUrlItemWhereItPaused() {
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        service.setPlaylist(stationPlaylist());
        String sb = P + "soundboard.action.";
        // A URL outside the playlist, played through the URL action.
        String url = "http://127.0.0.1:8000/rain_loop.mp3";
        send(service, new Intent(sb + "URL", android.net.Uri.parse(url)));
        pass(DeviceMedia.PREPARE_MILLIS);
        pass(3000);
        send(service, new Intent(sb + "PAUSE_IF_PLAYING"));
        int pausedAt = service.getPosition();
        assertTrue(pausedAt >= 3000);
        send(service, new Intent(sb + "PLAY_IF_PAUSED"));
        assertTrue(service.isPlaying());
        assertEquals(url, service.getCurrentItem().getUri());
        // Resuming keeps the same URL item and a position no earlier than where it was paused.
        assertTrue(service.getPosition() >= pausedAt);
    }

    @Test
    public void aPauseWhilePreparingKeepsTheTrackPausedOnceReady() {
        // Both service types must behave the same when a pause comes while a track is still
        // preparing.
        for (Class<? extends AudioService> type : Arrays.asList(AudioService.class, SoundboardService.class)) {
            AudioService service = Robolectric.buildService(type).create().get();
            service.setPlaylist(stationPlaylist());
            send(service, new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 0));
            // The pause arrives before PREPARE_MILLIS has passed, while the track is still
            // preparing.
            send(service, new Intent(service.getPauseAction()));
            pass(DeviceMedia.PREPARE_MILLIS);
            // Once preparing ends, the track is paused rather than playing, and play then starts
            // it.
            assertEquals(type.getSimpleName(), PlaybackState.Paused, service.getState());
            send(service, new Intent(service.getPlayAction()));
            assertTrue(type.getSimpleName(), service.isPlaying());
        }
    }

    /** Two tracks bundled with the app and a live stream on this machine. */
    private Playlist stationPlaylist() {
        List<AudioItem> items = new ArrayList<AudioItem>();
        items.add(new AudioItem("morning_tide.mp3", "One", "first", SourceType.ASSET, false));
        items.add(new AudioItem("lantern_walk.mp3", "Two", "second", SourceType.ASSET, false));
        items.add(new AudioItem(STREAM, "Live", "stream", SourceType.LIVE_STREAM, true));
        Playlist playlist = new Playlist("station", "Station", items);
        // The two bundled tracks are looked up in this asset folder.
        playlist.setFolder("Radio85020/radio_playlist_433380_276233_85020");
        return playlist;
    }

    private static void send(AudioService service, Intent intent) {
        service.onStartCommand(intent, 0, 1);
        // Idling runs the work and broadcasts the intent posted, but does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pass(long millis) {
        // Moves the simulated clock on, running whatever comes due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent lastState() {
        return last("STATE_CHANGED");
    }

    private Intent last(String action) {
        // Searches from the end, so the newest broadcast of that action is returned.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if ((P + "broadcast." + action).equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i);
            }
        }
        // Fails the test when that action was never broadcast.
        throw new AssertionError("no broadcast " + action);
    }
}
