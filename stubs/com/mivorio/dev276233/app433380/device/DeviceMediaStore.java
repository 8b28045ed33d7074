/*
 * Stand-in for the device's media store (stubs/): Robolectric has no provider behind
 * content://media, so this one keeps the rows inserted into any of its tables (the values as
 * given, the new id appended to the table's URI), updates them, lets each row's file be written, and
 * answers a row's MIME type. install() registers it, with the MIME type of the bundled
 * tracks' extension that the device's MimeTypeMap knows.
 */
package com.mivorio.dev276233.app433380.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

public final class DeviceMediaStore extends ContentProvider {

    private final Map<Long, ContentValues> rows = new HashMap<>();
    private long lastId;

    public static DeviceMediaStore install() {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The row behind an entry's URI, or null. */
    public ContentValues row(Uri uri) {
        return rows.get(ContentUris.parseId(uri));
    }

    /** Where an entry's content is kept. */
    public File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query gets no cursor here, while the device's media provider answers queries with
        // rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.put(++lastId, new ContentValues(values));
        Uri entry = ContentUris.withAppendedId(uri, lastId);
        // Robolectric serves openOutputStream from its registry, not through openFile.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(entry, () -> {
            try {
                return new FileOutputStream(file(entry));
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return entry;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only an entry URI that ends in an id works here, and the selection is ignored; the
        // device's provider also accepts a table URI with a selection.
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }
}
