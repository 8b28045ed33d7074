/*
 * Collects track tag strings through chained setters and passes the builder to the TrackInfo
 * constructor in build. Each setter turns null into an empty string.
 */
package com.mivorio.dev276233.app433380;

public final class MetadataBuilder {

    /**
     * Each field starts empty, and no setter ever stores null here, so build reads only non-null
     * strings.
     */
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    public final MetadataBuilder setTitle(String title) {
        this.title = (title == null) ? "" : title;
        return this;
    }

    public final MetadataBuilder setArtist(String artist) {
        this.artist = (artist == null) ? "" : artist;
        return this;
    }

    public final MetadataBuilder setAlbum(String album) {
        this.album = (album == null) ? "" : album;
        return this;
    }

    public final MetadataBuilder setYear(String year) {
        this.year = (year == null) ? "" : year;
        return this;
    }

    public final MetadataBuilder setDuration(String duration) {
        this.duration = (duration == null) ? "" : duration;
        return this;
    }

    public final MetadataBuilder setGenre(String genre) {
        this.genre = (genre == null) ? "" : genre;
        return this;
    }
    
    public final TrackInfo build() {
        // The builder itself is handed over, so TrackInfo reads these package-visible fields
        // directly.
        return new TrackInfo(this, (byte) 0);
    }

}
