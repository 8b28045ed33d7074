/*
 * Saves a Playlist's metadata and tracks as one JSON object stamped with the save time, and reads
 * it back into a new Playlist. load() and save() move the volatile state through RUNNING to
 * FINISHED or FAILED; load() returns at once when already cancelled and checks again after reading
 * the bytes. The current index, play modes and playback state are not written, so a loaded
 * playlist starts with the Playlist defaults.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playlist saved as JSON in the app's private files together with the time it was saved, so a
 * playlist manager can tell a fresh file from a stale one. A missing file makes load() throw
 * FileNotFoundException; a file that is not a saved playlist leaves the state FAILED.
 * Setting state to CANCELLED from another thread stops a load before it reads the playlist.
 */
public class PlaylistFile {

    /**
     * Public and volatile so another thread can write CANCELLED while load() runs on a worker.
     */
    public volatile TaskState state = TaskState.PENDING;
    /** When the playlist was saved, in milliseconds since the epoch. */
    public long timestamp;
    /**
     * Set by the saving constructor or by a successful load(); getPlaylist returns it.
     */
    private Playlist playlist;

    public PlaylistFile() {
    }

    /** A file to save playlist to. */
    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String filename) throws IOException {
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        try {
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                // The whole file is buffered in memory, in 8 KiB reads, before it is parsed.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // A cancel during the read stops here: the bytes are dropped and the state stays
            // CANCELLED, so timestamp and playlist keep their old values.
            if (state != TaskState.CANCELLED) {
                // Decoded as UTF-8 to match the bytes save() writes.
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                // A file without a numeric timestamp throws JSONException and ends FAILED before
                // any playlist is read.
                timestamp = json.getLong("timestamp");
                playlist = readPlaylist(json);
                state = TaskState.FINISHED;
            }
        } catch (JSONException | IllegalArgumentException e) {
            // Not a saved playlist, or one naming a source type this version lacks.
            e.printStackTrace();
            state = TaskState.FAILED;
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    /** Writes the playlist with the current time as its timestamp. */
    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            // The timestamp is set before the write, so a failed write still leaves the new time
            // in timestamp.
            timestamp = System.currentTimeMillis();
            JSONObject out = new JSONObject();
            out.put("timestamp", timestamp);
            // playlist must be set here: the no-argument constructor leaves it null, so save()
            // needs the saving constructor or an earlier successful load().
            out.put("id", playlist.getId());
            out.put("title", playlist.getTitle());
            out.put("description", playlist.getDescription());
            out.put("author", playlist.getAuthor());
            out.put("imageUrl", playlist.getImageUrl());
            out.put("category", playlist.getCategory());
            out.put("folder", playlist.getFolder());
            out.put("owner", playlist.getOwner());
            // JSONObject.put with a null value removes the key, so a null source is simply absent
            // from the file, as are a null author, image or category.
            out.put("source", playlist.getSource() != null ? playlist.getSource().name() : null);
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getItems()) {
                JSONObject track = new JSONObject();
                track.put("uri", item.getUri());
                track.put("title", item.getTitle());
                track.put("description", item.getDescription());
                track.put("sourceType", item.getSourceType().name());
                track.put("uriShown", item.isUriShown());
                track.put("album", item.getAlbum());
                track.put("artist", item.getArtist());
                track.put("year", item.getYear());
                track.put("artUrl", item.getArtUrl());
                tracks.put(track);
            }
            out.put("tracks", tracks);
            // MODE_PRIVATE replaces any earlier file of the same name.
            OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                stream.write(out.toString().getBytes("UTF-8"));
            } finally {
                stream.close();
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // Wrapped so callers handle one exception type; only the JSON error's text survives.
            throw new IOException(e.toString());
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    /** The playlist load() read, or null when there is none. */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    private static Playlist readPlaylist(JSONObject json) throws JSONException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        // tracks and each track's uri and sourceType are required; a missing one throws
        // JSONException, and an unknown sourceType name makes valueOf throw
        // IllegalArgumentException.
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            items.add(new AudioItem(track.getString("uri"), track.optString("title"),
                    track.optString("description"),
                    SourceType.valueOf(track.getString("sourceType")),
                    track.optBoolean("uriShown"), optString(track, "album"),
                    optString(track, "artist"), optString(track, "year"),
                    optString(track, "artUrl")));
        }
        // id is required too; title, description, folder and owner fall back to empty strings
        // through optString.
        Playlist loaded = new Playlist(json.getString("id"), json.optString("title"), items);
        loaded.setDescription(json.optString("description"));
        loaded.setAuthor(optString(json, "author"));
        loaded.setImageUrl(optString(json, "imageUrl"));
        loaded.setCategory(optString(json, "category"));
        loaded.setFolder(json.optString("folder"));
        loaded.setOwner(json.optString("owner"));
        String source = optString(json, "source");
        // An absent source stays null; an unknown name makes valueOf throw, which load() treats as
        // a failed file.
        loaded.setSource(source != null ? PlaylistSource.valueOf(source) : null);
        return loaded;
    }

    /** The value, or null where save() wrote none (JSONObject leaves null values out). */
    private static String optString(JSONObject object, String name) {
        // optString alone gives an empty string for a missing key; has() keeps absent and empty
        // apart.
        return object.has(name) ? object.optString(name) : null;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
