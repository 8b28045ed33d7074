/*
 * Holds an ordered copy of AudioItem tracks and a current index, and walks them in playing order.
 * moveToNext and moveToPrevious turn the current index into a position in that order, step the
 * position and map it back: SEQUENTIAL order is the index itself, and SHUFFLE order is a
 * permutation dealt lazily into shuffleOrder. The repeat mode decides what happens at either end.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.mivorio.dev276233.app433380;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page's station playlist: its tracks, the current track, the order and repeat rules that pick
 * the next track, and the playback state last seen for it. Two pages' playlists are the same
 * playlist when their ids match (isSamePlaylist); the same object is checked with equals.
 */
public class Playlist implements Parcelable {

    /**
     * The Parcelable creator the platform looks up when a Playlist is read from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    /**
     * Compared by isSamePlaylist; the public constructor turns a null id into an empty string, so
     * two playlists built without ids count as the same playlist.
     */
    private final String id;
    private final String title;
    private String description = "";
    private String folder = "";
    private String owner = "";
    private PlaylistSource source;
    private String imageUrl;
    private String author;
    private String category;
    /**
     * A private ArrayList copy of the list passed in, so later changes to the caller's list do not
     * reach the playlist; getItems hands out copies too.
     */
    private final List<AudioItem> items;
    /**
     * -1 means no current track; setCurrentIndex does not check the range, so any value can be
     * stored and getCurrentItem then returns null.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /** Track indexes in shuffled order, made when first needed in SHUFFLE mode. */
    private int[] shuffleOrder;

    public Playlist(String id, String title, List<AudioItem> items) {
        this.id = id != null ? id : "";
        this.title = title != null ? title : "";
        this.items = items != null ? new ArrayList<AudioItem>(items) : new ArrayList<AudioItem>();
    }

    /** Read back what writeToParcel wrote; the byte only tells this constructor apart. */
    Playlist(Parcel in, byte marker) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.folder = in.readString();
        this.owner = in.readString();
        // A null source was written as a null string, so null maps back to no source instead of
        // reaching valueOf.
        String sourceName = in.readString();
        this.source = sourceName != null ? PlaylistSource.valueOf(sourceName) : null;
        this.imageUrl = in.readString();
        this.author = in.readString();
        this.category = in.readString();
        // The tracks travel as a map from their position to the item.
        Map map = ParcelableMaps.readParcelableMap(in, AudioItem.class);
        // Keys are the position strings writeToParcel put in, so each item lands in its own slot
        // whatever order the map iterates; a gap in the keys would leave a null track, and a key
        // at or past the size would throw.
        AudioItem[] tracks = new AudioItem[map.size()];
        for (Object key : map.keySet()) {
            tracks[Integer.parseInt((String) key)] = (AudioItem) map.get(key);
        }
        this.items = new ArrayList<AudioItem>();
        Collections.addAll(this.items, tracks);
        // currentIndex is read right after the map because writeToParcel writes it right after the
        // map; reads must keep the write order.
        this.currentIndex = in.readInt();
        // The mode names are never null here because the setters replace null with defaults before
        // anything is written.
        this.playlistMode = PlaylistMode.valueOf(in.readString());
        this.repeatMode = RepeatMode.valueOf(in.readString());
        // shuffleOrder is not carried over, so a SHUFFLE playlist deals a fresh order, starting at
        // currentIndex, the first time it moves.
        this.playbackState = PlaybackState.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(folder);
        dest.writeString(owner);
        dest.writeString(source != null ? source.name() : null);
        dest.writeString(imageUrl);
        dest.writeString(author);
        dest.writeString(category);
        // A HashMap keyed by position, e.g. three tracks give keys "0", "1" and "2"; map order
        // does not matter since the reader places items by key.
        Map<String, AudioItem> map = new HashMap<String, AudioItem>();
        for (int i = 0; i < items.size(); i++) {
            map.put(String.valueOf(i), items.get(i));
        }
        ParcelableMaps.writeParcelableMap(map, dest);
        dest.writeInt(currentIndex);
        dest.writeString(playlistMode.name());
        dest.writeString(repeatMode.name());
        dest.writeString(playbackState.name());
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    /** The asset folder the bundled tracks' URIs are relative to. */
    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder != null ? folder : "";
    }

    /** Class name of the page that built this playlist. */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner != null ? owner : "";
    }

    public PlaylistSource getSource() {
        return source;
    }

    public void setSource(PlaylistSource source) {
        this.source = source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** A copy of the tracks, in playlist order. */
    public List<AudioItem> getItems() {
        return new ArrayList<AudioItem>(items);
    }

    public int size() {
        return items.size();
    }

    /** The item at index, or null outside the playlist. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The URI of the item at index, or null outside the playlist. */
    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** -1 when no track is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    /** The current item, or null when no track is current. */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** Index of the first item equal to item, or -1. */
    public int indexOf(AudioItem item) {
        // List.indexOf uses equals, so of two distinct items that compare equal the lower index is
        // returned.
        return item != null ? items.indexOf(item) : -1;
    }

    /** Index of the first item with this URI, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null uri matches the first item
            // whose URI is null.
            if (TextUtils.equals(items.get(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /** Switching to SHUFFLE deals a new order that starts at the current track. */
    public void setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode != null ? mode : PlaylistMode.SEQUENTIAL;
        // The order is dropped for every mode, so setting SHUFFLE again while already shuffled
        // also reshuffles.
        this.shuffleOrder = null;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode != null ? mode : RepeatMode.OFF;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        this.playbackState = state != null ? state : PlaybackState.Stopped;
    }

    /** True when other is this playlist (same id), whichever object holds it. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * Moves to the track that follows in the playlist order. An AUTOMATIC advance under ONE_TRACK
     * stays on the current track. After the last track the playlist starts over under ALL_TRACKS
     * (with a new order when shuffled) and otherwise stays where it is.
     *
     * @return false when there is no track to move to
     */
    public boolean moveToNext(AdvanceMode mode) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        // The hold applies only to an AUTOMATIC advance with a valid current track; any other
        // AdvanceMode moves on, and with no current track the method falls through to start the
        // order.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        // With no current track the position is -1, so the step lands on position 0; e.g.
        // SEQUENTIAL with 4 tracks and currentIndex 1 gives position 1 and moves to index 2.
        int position = positionInOrder(currentIndex);
        if (position + 1 < count) {
            currentIndex = indexAt(position + 1);
            return true;
        }
        // At the last position ALL_TRACKS wraps to position 0, while other repeat modes leave
        // currentIndex unchanged and return false.
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // Dealing with -1 puts no track first, so the new round is fully random and may
                // start with the track that just ended.
                shuffleOrder = dealOrder(-1);
            }
            currentIndex = indexAt(0);
            return true;
        }
        return false;
    }

    /**
     * Moves to the track before the current one in the playlist order; from the first track to
     * the last under ALL_TRACKS, otherwise it stays there.
     *
     * @return false when there is no track to move to
     */
    public boolean moveToPrevious() {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        // With no current track the position is -1, which fails position > 0 and, under
        // ALL_TRACKS, jumps to the last track of the order.
        int position = positionInOrder(currentIndex);
        if (position > 0) {
            currentIndex = indexAt(position - 1);
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            // Unlike moveToNext, wrapping backwards keeps the current shuffle order.
            currentIndex = indexAt(count - 1);
            return true;
        }
        return false;
    }

    /** Position of index in the playing order, -1 when it is no track. */
    private int positionInOrder(int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        if (playlistMode != PlaylistMode.SHUFFLE) {
            return index;
        }
        // A linear search, so each step costs time proportional to the track count in SHUFFLE
        // mode.
        int[] order = shuffleOrder();
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        // Not reached while the order holds every index exactly once, which dealOrder ensures.
        return -1;
    }

    private int indexAt(int position) {
        // Calls shuffleOrder() rather than reading the field, so a missing or stale order is dealt
        // here before it is indexed.
        return playlistMode == PlaylistMode.SHUFFLE ? shuffleOrder()[position] : position;
    }

    private int[] shuffleOrder() {
        // A null order, e.g. after setPlaylistMode or unparcelling, or one whose length no longer
        // matches the track count, is redealt with the current track first.
        if (shuffleOrder == null || shuffleOrder.length != items.size()) {
            shuffleOrder = dealOrder(currentIndex);
        }
        return shuffleOrder;
    }

    /** A random order of all indexes; first, when valid, comes first. */
    private int[] dealOrder(int first) {
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            indexes.add(i);
        }
        // Collections.shuffle uses its own default random source, so orders differ between calls
        // and are not reproducible.
        Collections.shuffle(indexes);
        if (isValidIndex(first)) {
            // Integer.valueOf makes remove() drop the value first rather than the element at index
            // first.
            indexes.remove(Integer.valueOf(first));
            indexes.add(0, first);
        }
        int[] order = new int[indexes.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = indexes.get(i);
        }
        return order;
    }

    /**
     * True when the page's track list has an entry to expand (a podcast feed, see
     * PlaylistExpander), so that its playlist manager builds the playlist off the main thread.
     */
    public static boolean isExpandable(android.content.Context context, int trackTypesRes,
            int filesRes) {
        // The type and file arrays are paired by position, as PlaylistExpander.isExpandable reads
        // them.
        android.content.res.Resources res = context.getResources();
        return PlaylistExpander.isExpandable(res.getStringArray(trackTypesRes),
                res.getStringArray(filesRes));
    }
}
