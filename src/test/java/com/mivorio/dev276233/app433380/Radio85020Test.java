/*
 * Runs the Radio85020 page with DeviceMedia and DeviceTags installed and AudioService provided
 * through DeviceServices. The tests act like a user, tapping rows and buttons and picking menu and
 * context-menu entries. They then read the resulting views, toasts, dialogs and started intents.
 * pass and settle alternate main-looper idling with running the services' pending intents, so an
 * action's effects land before the asserts. Track info is polled with short real sleeps, since
 * showingTrackInfo turns true only after work that idling alone does not finish.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.dev276233.app433380.device.DeviceDialogs;
import com.mivorio.dev276233.app433380.device.DeviceMedia;
import com.mivorio.dev276233.app433380.device.DeviceServices;
import com.mivorio.dev276233.app433380.device.DeviceTags;
import com.mivorio.dev276233.app433380.server.StreamStatusServer;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the first radio page, Radio85020, through the page with its services running, and
 * the track info of a page on the other callback model (Radio90068).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDialogs.class)
public class Radio85020Test {

    private Application app;
    private DeviceServices services;
    private Radio85020 page;

    @Before
    public void setUp() {
        // Installed before the page is built so its playback and tag reading go through the device
        // fakes. Services are installed before setup so the page's service start is captured.
        DeviceMedia.install();
        DeviceTags.install();
        app = RuntimeEnvironment.getApplication();
        services = DeviceServices.install(app, AudioService.class);
        page = Robolectric.buildActivity(Radio85020.class).setup().get();
        // Drains whatever the page and service queued while starting.
        pass(0);
    }

    /** Lets ms of looper time pass, with the services taking their intents as they come. */
    private void pass(long ms) {
        // Settling first lets queued work run before the clock moves. Settling again runs what the
        // timers posted during idleFor.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    private void settle() {
        // Repeats while the services report they ran something, because a service's work can post
        // main-looper messages and main-looper work can start services.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (services.run());
    }

    private AudioService service() {
        return (AudioService) services.service(AudioService.class.getName());
    }

    private ListView list() {
        return page.getListView();
    }

    private void tapRow(int position) {
        // The row's view, position and id are passed alike. Waiting PREPARE_MILLIS lets the player
        // finish preparing before the asserts.
        list().performItemClick(list().getChildAt(position), position, position);
        pass(DeviceMedia.PREPARE_MILLIS);
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        pass(DeviceMedia.PREPARE_MILLIS);
    }

    private void menu(int id) {
        // Invokes the options-menu item with this id as if the user had picked it.
        page.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        pass(DeviceMedia.PREPARE_MILLIS);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Picks the entry of the given group in a row's context menu. */
    private void contextMenu(int position, int group) {
        // The item id carries the row position and the group id picks the entry. Group 6 is track
        // info and group 4 is share, as used below.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        page.onContextItemSelected(item);
    }

    /** Picks track info in a row's context menu, then waits for the track info dialog. */
    private View trackInfo(int position) throws InterruptedException {
        contextMenu(position, 6);
        // Polls for at most 100 rounds of 50 ms, about five seconds.
        for (int i = 0; i < 100 && !page.showingTrackInfo; i++) {
            Thread.sleep(50);
            pass(0);
        }
        assertTrue(page.showingTrackInfo);
        // Once the info is shown, no loading ProgressDialog may still be up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheTracksOverTheBackground() {
        // Three bundled tracks and the live stream, which is the last row.
        assertEquals(4, list().getCount());
        assertEquals("Morning Tide", text(list().getChildAt(0), android.R.id.text1));
        assertEquals("Loopback Radio", ((AudioItem) list().getItemAtPosition(3)).getTitle());
        assertNotNull(((ImageView) page.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void tappingARowPlaysIt() {
        tapRow(1);
        assertEquals("Lantern Walk", text(R.id.track_title));
        assertTrue(service().isPlaying());
        // While playing, play is GONE and pause is shown in its place.
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        assertTrue(shown(R.id.pause));
    }

    @Test
    public void pauseResumesAndStopsFromButtonsAndMenu() {
        tapRow(0);
        tap(R.id.pause);
        assertEquals(PlaybackState.Paused, service().getState());
        assertTrue(shown(R.id.play));
        tap(R.id.play);
        assertEquals(PlaybackState.Playing, service().getState());
        tap(R.id.stop);
        assertEquals(PlaybackState.Stopped, service().getState());
        // Stopping clears the track title.
        assertEquals("", text(R.id.track_title));
        tapRow(2);
        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, service().getState());
        assertTrue(shown(R.id.play));
    }

    @Test
    public void nextAndPreviousChangeTheTrack() {
        tapRow(0);
        tap(R.id.next);
        assertEquals("Lantern Walk", text(R.id.track_title));
        tap(R.id.prev);
        assertEquals("Morning Tide", text(R.id.track_title));
    }

    @Test
    public void goToCurrentTrackScrollsToItOnlyWhileOneIsLoaded() {
        // With no track loaded, this only toasts. After row 3 is played and the selection moved to
        // 0, it selects row 3 again.
        menu(R.id.goto_current_track);
        assertEquals(page.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        tapRow(3);
        list().setSelection(0);
        menu(R.id.goto_current_track);
        assertEquals(3, list().getSelectedItemPosition());
    }

    @Test
    public void elapsedTimeMovesWhilePlayingAndBlinksWhilePaused() {
        tapRow(0);
        pass(3500);
        // 3500 ms of playback shows as whole seconds, "0:03".
        assertEquals("0:03", text(R.id.time_current));
        tap(R.id.pause);
        pass(500);
        // Half a second into a pause the elapsed time is hidden, which is one phase of its
        // blinking.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void repeatAndShuffleMenuItemsRuleTheOrder() {
        menu(R.id.repeat_mode_single);
        tapRow(0);
        // After a full track plus preparing time, single repeat still shows the first track and is
        // still playing.
        pass(DeviceMedia.TRACK_MILLIS + DeviceMedia.PREPARE_MILLIS);
        assertEquals("Morning Tide", text(R.id.track_title));
        assertTrue(service().isPlaying());
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service().getPlaylist().getPlaylistMode());
        menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service().getPlaylist().getPlaylistMode());
    }

    @Test
    public void shuffleAndRepeatBoxesStepThroughTheModesAndASavedRepeatOutlivesThePage() {
        // The shuffle box toggles between the two modes. Two taps on the repeat box from a fresh
        // page reach ALL_TRACKS.
        tap(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, page.playlist.getPlaylistMode());
        tap(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, page.playlist.getPlaylistMode());
        assertEquals(page.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        tap(R.id.indicator_repeat_box);
        tap(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, page.playlist.getRepeatMode());
        assertEquals(page.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());

        // A newly built page reads the saved repeat mode, and one more tap from ALL_TRACKS returns
        // it to OFF.
        Radio85020 reopened = Robolectric.buildActivity(Radio85020.class).setup().get();
        assertEquals(RepeatMode.ALL_TRACKS, reopened.playlist.getRepeatMode());
        reopened.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.OFF, reopened.playlist.getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheBundledTracksTags() throws InterruptedException {
        View info = trackInfo(1);
        assertEquals("Lantern Walk", text(info, R.id.title_text));
        assertEquals("Mira Vale", text(info, R.id.artist_text));
        assertEquals("Night Paths", text(info, R.id.album_text));
        assertEquals("2014", text(info, R.id.year_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void trackInfoShowsTheLiveStreamsStatus() throws Exception {
        // Stopped in finally, so the fixed port is freed even when an assertion fails.
        StreamStatusServer server = new StreamStatusServer(8000,
                new File(getClass().getResource("/stream/status.xml").toURI()));
        server.start();
        try {
            View info = trackInfo(3);
            assertTrue(text(info, R.id.title_text).endsWith("The Test Band - Harbour Lights"));
            assertTrue(text(info, R.id.shoutcast_text).startsWith("Stream is online"));
            assertTrue(text(info, R.id.shoutcast_text).contains("Listeners: 12 (9 unique)"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void trackInfoOfAPageOnTheOtherModelShowsTheRowsDescription() throws InterruptedException {
        // Its row 0 has a description, which must be shown in the info dialog.
        Radio90068 other = Robolectric.buildActivity(Radio90068.class).setup().get();
        pass(0);
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        other.onContextItemSelected(item);
        for (int i = 0; i < 100 && !other.showingTrackInfo; i++) {
            Thread.sleep(50);
            pass(0);
        }
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Iron Bridge", text(info, R.id.title_text));
        assertEquals("A short tone, bundled with the app.", text(info, R.id.description_text));
        assertTrue(info.findViewById(R.id.description_text).isShown());
    }

    @Test
    public void aPageTurnedWhileTrackInfoLoadsReadsTheBundledTrackBeforeItsPlaylistIsBack()
            throws InterruptedException {
        ActivityController<Radio85022> controller = Robolectric.buildActivity(Radio85022.class).setup();
        Radio85022 turned = controller.get();
        // The playlist and pending item are set directly before dialog 3 is shown, the state a
        // page has while track info is loading.
        turned.playlist = new PlaylistExpander(turned)
                .setFolder("Radio85022/radio_playlist_433380_276233_85022").build();
        turned.pendingTrackInfoItem = new AudioItem("copper_field.mp3", "Copper Field", "",
                SourceType.ASSET, false);
        turned.showDialog(3);
        turned = controller.recreate().get();
        // After recreation the playlist is null, so the dialog can only read the track from the
        // restored pending item.
        assertNull(turned.playlist);
        // A device prepares the restored dialog again; Robolectric keeps no managed dialogs.
        turned.showDialog(3);
        // Polls until the dialog's content view appears, for at most 100 rounds of 50 ms.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.scrollview) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Copper Field", text(info, R.id.title_text));
    }

    @Test
    public void shareSendsTheTrack() {
        // Share on row 2 sends its title as plain text.
        contextMenu(2, 4);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Paper Kites", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theDefaultMenuOpensTheAboutDialog() {
        menu(R.id.about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Radio Gallery", shadowOf(dialog).getTitle());
    }

    @Test
    public void upGoesBackToTheStartPage() {
        assertEquals("Radio 85020", page.getSupportActionBar().getTitle());
        View home = page.getWindow().getDecorView().findViewById(android.R.id.home);
        // Climbs from android.R.id.home to the first ancestor with a click listener, which is
        // where the up action is attached.
        while (!home.hasOnClickListeners()) {
            home = (View) home.getParent();
        }
        home.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
    }
}
