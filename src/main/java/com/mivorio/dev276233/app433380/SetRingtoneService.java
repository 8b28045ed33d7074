/*
 * Runs each request on the IntentService worker thread, one at a time. onHandleIntent reads the
 * item, asset folder and sound type; store copies the asset and returns a media store Uri; that
 * Uri becomes the system default for the type. On Android 10 and later the file is written through
 * a pending media store entry under the type's relative folder. Earlier versions write straight
 * into the public folder and then insert a media store row. Any IOException or RuntimeException
 * makes the reply ERROR; otherwise RINGTONE_SET is sent.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Copies a bundled track (the playlist's asset folder + the item's URI) to shared storage, enters
 * it in the media store and makes it the default sound of the given RingtoneManager type. Every
 * start is answered with a RINGTONE_SET or ERROR broadcast (category default).
 */
public class SetRingtoneService extends IntentService {

    /**
     * Intent extras: AUDIO_ITEM holds a Parcelable AudioItem, AUDIO_FOLDER the asset folder
     * string, and RINGTONE_TYPE a RingtoneManager type int.
     */
    public static final String AUDIO_ITEM = "com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM";
    public static final String AUDIO_FOLDER = "com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER";
    public static final String RINGTONE_TYPE = "com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE";
    /**
     * Reply actions; one of them becomes the action string of the broadcast sent after every
     * request.
     */
    public static final String RINGTONE_SET = "com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR";

    private static final String TAG = SetRingtoneService.class.getSimpleName();

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // A missing type falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR and is switched only after the default has been set, so any throw before
        // that still sends ERROR.
        String answer = ERROR;
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, store(item, folder, type));
            answer = RINGTONE_SET;
        } catch (IOException | RuntimeException e) {
            // A missing track, a refused media store entry, or no leave to change system settings.
            Log.e(TAG, "Unable to set " + item + " as sound of type " + type, e);
        }
        Intent reply = new Intent(answer);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(reply);
    }

    /** Copies the track into the type's shared folder and returns its media store entry. */
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        // For example, folder "sounds" and item URI "bells/ding.MP3" open the asset
        // "sounds/bells/ding.MP3". With an empty folder, the URI alone is the asset path.
        String asset = TextUtils.isEmpty(folder) ? item.getUri() : folder + "/" + item.getUri();
        String name = new File(item.getUri()).getName();
        // Takes the text after the last dot and lowercases it, so "ding.MP3" gives "mp3". A name
        // with no dot yields the whole name lowercased, and the MIME lookup may then return null.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        // TYPE_NOTIFICATION and TYPE_ALARM get their own folders. Every other type, TYPE_RINGTONE
        // included, goes to the ringtones folder.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;

        ContentValues values = new ContentValues();
        // A null or empty item title falls back to the file name, for example "ding.MP3".
        values.put(MediaStore.MediaColumns.TITLE, TextUtils.isEmpty(item.getTitle()) ? name : item.getTitle());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // Each flag is true only for its matching type, and IS_MUSIC is always false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        ContentResolver resolver = getContentResolver();
        // Opened before the try, so a missing asset throws IOException straight to onHandleIntent.
        // Once the stream is open, the finally closes it whichever branch runs.
        InputStream in = getAssets().open(asset);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Shared storage is written through the media store; the entry stays pending,
                // hidden from other apps, until the copy is complete.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                uri = insert(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // copy closes the output stream itself, so the pending flag is cleared only after
                // all bytes are written and the stream is closed.
                copy(in, resolver.openOutputStream(uri));
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // The result of mkdirs is ignored. If the folder cannot be made, FileOutputStream
                // throws and the request ends with ERROR.
                dir.mkdirs();
                File file = new File(dir, name);
                // An existing file of the same name in that folder is overwritten.
                copy(in, new FileOutputStream(file));
                String path = file.getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA, path);
                Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
                // An entry left by an earlier copy of the same file gives way to the new one.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
                uri = insert(resolver, table, values);
            }
            return uri;
        } finally {
            in.close();
        }
    }

    /**
     * ContentResolver.insert returns null when the provider refuses the row. Turning that into an
     * IOException makes it an ERROR reply instead of a null default.
     */
    private static Uri insert(ContentResolver resolver, Uri table, ContentValues values) throws IOException {
        Uri uri = resolver.insert(table, values);
        if (uri == null) {
            throw new IOException("The media store refused " + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        return uri;
    }

    /** Copies in to out and closes out. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // The input stream is left open; store closes it.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
