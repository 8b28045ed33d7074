/*
 * Collects a page's playlist settings through chained setters; build() then walks the track arrays
 * by position, turning plain entries into AudioItems and feed entries into their episodes, and
 * wraps the result in a Playlist. A volatile TaskState moves from PENDING to RUNNING and then to
 * FINISHED, FAILED or CANCELLED. build() checks it between entries, and cancel() from another
 * thread also disconnects the open feed connection so a blocked read ends. The state is never
 * reset, so after cancel() every build returns null.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a page's playlist from its four track arrays (files, titles, descriptions, types). A
 * type names the track's {@link SourceType} (ASSET, LOCAL_FILE, REMOTE_FILE, LIVE_STREAM; an
 * unknown type is an asset); the type PODCAST marks an entry whose file is the URL of a podcast
 * feed, which build() fetches and replaces by the feed's episodes. Fetching blocks, so a list
 * with such an entry is built on the playlist manager's worker thread, where cancel() stops it.
 */
public class PlaylistExpander {

    /** The track type of an entry that expands into the episodes of a podcast feed. */
    static final String PODCAST = "PODCAST";

    /**
     * Empty by default, so build() uses the folder as the id of a page-built playlist.
     */
    private String id = "";
    private String title = "";
    private String description = "";
    private String author;
    private String imageUrl;
    private String category;
    /**
     * When null, build() uses the id as the folder.
     */
    private String folder;
    private String owner;
    private PlaylistSource source;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    /**
     * The four arrays are paired by position; at() turns a short array or a null entry into an
     * empty string, so only files sets how many tracks there are.
     */
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] trackTypes = new String[0];

    private volatile TaskState state = TaskState.PENDING;
    /**
     * A field rather than a local, so cancel() on another thread can disconnect the feed being
     * read; volatile makes that write visible.
     */
    private volatile HttpURLConnection connection;

    /** For a page: the playlist's id is the folder it sets. */
    public PlaylistExpander(Context context) {
    }

    /** For a playlist manager expanding the playlist a page handed over. */
    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public PlaylistExpander setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /** The four string arrays of the page's tracks, read from the context's resources. */
    public PlaylistExpander addTracks(Context context, int filesRes, int titlesRes,
            int descriptionsRes, int trackTypesRes) {
        Resources res = context.getResources();
        // Arrays are passed in the files, titles, descriptions, types order of withTracks, which
        // differs from this method's parameter order.
        return withTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                res.getStringArray(descriptionsRes), res.getStringArray(trackTypesRes));
    }

    public PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** Class name of the page the playlist belongs to. */
    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander withAuthor(String author) {
        this.author = author;
        return this;
    }

    public PlaylistExpander withImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander withCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistExpander withTracks(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        // The arrays are kept, not copied, so a caller changing them before build() changes the
        // playlist.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /** True when an entry of these arrays is a podcast feed to fetch. */
    static boolean isExpandable(String[] trackTypes, String[] files) {
        for (int i = 0; i < trackTypes.length; i++) {
            // Types are compared trimmed and ignoring case, e.g. " podcast " counts, but a feed
            // entry with an empty file does not.
            if (PODCAST.equalsIgnoreCase(at(trackTypes, i).trim()) && at(files, i).length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The playlist, with each feed entry replaced by the feed's episodes. Null when it was
     * cancelled or a feed could not be read; the playlist's author, image and category, when not
     * given, come from the first feed that has them.
     */
    public Playlist build() {
        // A cancel() that came before build() started wins, so the task never moves to RUNNING.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        // The state is checked before every entry, so a cancel or a failed fetch stops the loop
        // after the current entry.
        for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
            // Locale.US keeps the upper-casing independent of the device locale, so the type names
            // compare the same everywhere.
            String type = at(trackTypes, i).trim().toUpperCase(Locale.US);
            if (PODCAST.equals(type)) {
                PodcastDescriptor feed = fetch(files[i]);
                if (feed == null) {
                    // fetch() has already set FAILED or the task was cancelled, so the check after
                    // the loop returns null.
                    break;
                }
                addEpisodes(feed, items);
            } else {
                SourceType sourceType = SourceType.ASSET;
                // An exact match on the upper-cased name; with no match the track stays an ASSET.
                for (SourceType t : SourceType.values()) {
                    if (t.name().equals(type)) {
                        sourceType = t;
                    }
                }
                items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), sourceType,
                        !sourceType.isLocal()));
            }
        }
        // Any state other than RUNNING here means cancelled or failed, and the partial list is
        // dropped.
        if (state != TaskState.RUNNING) {
            return null;
        }
        // An expander made with only a context has an empty id, so the folder becomes the id; e.g.
        // setFolder("jazz") gives the id "jazz".
        Playlist playlist = new Playlist(id.length() > 0 ? id : folder, title, items);
        playlist.setDescription(description);
        playlist.setAuthor(author);
        playlist.setImageUrl(imageUrl);
        playlist.setCategory(category);
        playlist.setFolder(folder != null ? folder : id);
        playlist.setOwner(owner);
        playlist.setSource(source);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        state = TaskState.FINISHED;
        return playlist;
    }

    /** The feed at url, or null (state FAILED, unless cancelled) when it cannot be had. */
    private PodcastDescriptor fetch(String url) {
        try {
            // An unreachable URL skips the connection and falls through to the FAILED step below.
            if (UrlUtils.isUrlReachable(url)) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // 30 s to connect and 60 s between reads bound how long a stalled feed blocks the
                // worker thread.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                InputStream in = connection.getInputStream();
                try {
                    return PodcastDescriptor.parse(in, url);
                } finally {
                    in.close();
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // A cancel that disconnected the connection also surfaces as an IOException; leaving
        // CANCELLED in place keeps the result a cancellation rather than a failure.
        if (state == TaskState.RUNNING) {
            state = TaskState.FAILED;
        }
        return null;
    }

    private void addEpisodes(PodcastDescriptor feed, List<AudioItem> items) {
        for (PodcastDescriptor episode : feed.episodes) {
            // Episodes with no media URL are skipped, since they cannot be played.
            if (episode.url.length() == 0) {
                continue;
            }
            String year = null;
            // A zero timestamp means no date, so the year stays null; otherwise the year is taken
            // in the device's default time zone.
            if (episode.timestamp != 0L) {
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(episode.timestamp);
                year = String.valueOf(date.get(Calendar.YEAR));
            }
            items.add(new AudioItem(episode.url, episode.title, episode.description,
                    SourceType.REMOTE_FILE, true, feed.title,
                    episode.author.length() > 0 ? episode.author : feed.author, year,
                    episode.imageUrl.length() > 0 ? episode.imageUrl : feed.imageUrl));
        }
        // Only empty fields are filled, so with several feeds the first one to supply a value
        // wins, and values given through the setters are kept.
        if (author == null || author.length() == 0) {
            author = feed.author;
        }
        if (imageUrl == null || imageUrl.length() == 0) {
            imageUrl = feed.imageUrl;
        }
        if (category == null || category.length() == 0) {
            category = feed.category;
        }
    }

    private static String at(String[] array, int index) {
        return index < array.length && array[index] != null ? array[index] : "";
    }

    /** Stops a build in progress, closing a feed connection that is open. */
    public void cancel() {
        // The state is set before disconnecting so the build loop, woken by the failed read, sees
        // CANCELLED and not FAILED.
        state = TaskState.CANCELLED;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
