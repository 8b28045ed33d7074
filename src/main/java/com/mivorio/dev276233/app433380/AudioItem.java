/*
 * An immutable Parcelable track description. The constructor turns a null URI, title or
 * description into an empty string and a null type into ASSET, so equals, hashCode and toString
 * never meet null in those fields, while album, artist, year and art URL may stay null. Equality
 * uses URI, title, description and type only. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.mivorio.dev276233.app433380;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. The URI is a name inside the playlist folder for a bundled track, and a
 * URL for a remote file or a live stream.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final SourceType sourceType;
    private final boolean uriShown;
    private final String album;
    private final String artist;
    private final String year;
    private final String artUrl;

    public AudioItem(String uri, String title, String description, SourceType sourceType,
            boolean uriShown) {
        // The tag fields stay null with this form.
        this(uri, title, description, sourceType, uriShown, null, null, null, null);
    }

    public AudioItem(String uri, String title, String description, SourceType sourceType,
            boolean uriShown, String album, String artist, String year, String artUrl) {
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.sourceType = sourceType != null ? sourceType : SourceType.ASSET;
        this.uriShown = uriShown;
        // Tag fields are kept as given, null included.
        this.album = album;
        this.artist = artist;
        this.year = year;
        this.artUrl = artUrl;
    }

    private AudioItem(Parcel in) {
        // Java evaluates these arguments left to right, matching writeToParcel's order; an unknown
        // type name makes valueOf throw IllegalArgumentException.
        this(in.readString(), in.readString(), in.readString(), SourceType.valueOf(in.readString()),
                in.readInt() != 0, in.readString(), in.readString(), in.readString(), in.readString());
    }

    /** An item with no URI and no title, standing in where there is no track. */
    public static AudioItem empty() {
        // Equal only to another item with empty URI, title and description of type ASSET.
        return new AudioItem("", "", "", SourceType.ASSET, false);
    }

    /** Null-safe: two nulls are the same item, a null and an item are not. */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // For example isSameItem(null, null) is true, while isSameItem(null, x) and isSameItem(x,
        // null) are false.
        return a == null ? b == null : a.equals(b);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /** True for a remote file, which the audio cache can download. */
    public boolean isCacheable() {
        return sourceType == SourceType.REMOTE_FILE;
    }

    /** True for a track bundled in the page's asset folder. */
    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /** True when the share and now-playing texts show the URI after the title. */
    public boolean isUriShown() {
        return uriShown;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public String getArtUrl() {
        return artUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        // uriShown and the tag fields take no part, so two items differing only in those are
        // equal.
        return uri.equals(other.uri) && title.equals(other.title)
                && description.equals(other.description) && sourceType == other.sourceType;
    }

    @Override
    public int hashCode() {
        // The description is left out of the hash; equal items still hash alike since they share
        // URI, title and type. Two items differing only in description get the same hash but are
        // not equal.
        return (uri.hashCode() * 31 + title.hashCode()) * 31 + sourceType.hashCode();
    }

    @Override
    public String toString() {
        // For example an item with an empty title and the URI song.mp3 prints as song.mp3.
        return TextUtils.isEmpty(title) ? uri : title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        // The type travels by name and is read back with valueOf.
        dest.writeString(sourceType.name());
        // The flag is written as 1 or 0, and any non-zero int reads back as true.
        dest.writeInt(uriShown ? 1 : 0);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(year);
        dest.writeString(artUrl);
    }
}
