/*
 * Runs SetRingtoneService's work directly under Robolectric and checks both its effect and its
 * answer. A bundled asset is expected to become the default ringtone, backed by a row and a file
 * in the store that DeviceMediaStore installs. Every request is expected to answer with exactly
 * one broadcast, RINGTONE_SET or ERROR, which the receiver registered in setUp records in answers.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.mivorio.dev276233.app433380.device.DeviceMediaStore;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private Application app;
    /**
     * The tests use this handle to read back the file and the row behind the ringtone URI.
     */
    private DeviceMediaStore store;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = DeviceMediaStore.install();
        // The filter the pages register their SetRingtoneReceiver with.
        IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
        filter.addAction(SetRingtoneService.ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver records actions in arrival order, so the tests can check both which answer
        // came and that it came only once.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getAction());
            }
        }, filter);
    }

    private void setAsRingtone(String uri) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, new AudioItem(uri, "Test tone", "", SourceType.ASSET, false))
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "Radio85020/radio_playlist_433380_276233_85020")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // onHandleIntent is called on the test thread rather than through startService, so all the
        // work is done before the next line runs. create() runs onCreate first, so the service is
        // set up before it gets the intent.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // Idling the main looper delivers the broadcasts sent during the work to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundledTrackBecomesTheDefaultRingtone() throws Exception {
        setAsRingtone("morning_tide.mp3");

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        byte[] track;
        // The asset path is the AUDIO_FOLDER extra plus the item's uri, the same pair that
        // setAsRingtone sends.
        try (InputStream in = app.getAssets().open("Radio85020/radio_playlist_433380_276233_85020/morning_tide.mp3")) {
            track = in.readAllBytes();
        }
        assertArrayEquals(track, Files.readAllBytes(store.file(ringtone).toPath()));
        assertEquals(Boolean.TRUE, store.row(ringtone).getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // IS_PENDING 0 means the row was published and is no longer hidden as pending.
        assertEquals(Integer.valueOf(0), store.row(ringtone).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertEquals("audio/mpeg", app.getContentResolver().getType(ringtone));
        assertEquals(List.of(SetRingtoneService.RINGTONE_SET), answers);
    }

    @Test
    public void missingTrackAnswersError() {
        setAsRingtone("no_such_track.mp3");

        // A null URI here means the default ringtone was left unset after the failure.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(List.of(SetRingtoneService.ERROR), answers);
    }
}
