/*
 * Holds four immutable tag strings copied from a MetadataBuilder when it is constructed; the
 * getters return them unchanged.
 */
package com.mivorio.dev276233.app433380;

/**
 * A track's tags as MetadataBuilder collects them. Fields are never null; a tag that is missing
 * reads as "".
 */
public final class TrackInfo {

    private final String title;
    private final String artist;
    private final String album;
    private final String year;

    /**
     * Copies the builder's fields as they are at this moment, so later reassignments on the
     * builder do not reach this object. The byte parameter is not read.
     */
    TrackInfo(MetadataBuilder builder, byte unused) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
    }

    /**
     * A TrackInfo with every tag "", for a track whose tags could not be read.
     */
    public static TrackInfo build() {
        return new MetadataBuilder().build();
    }

    public final String getTitle() {
        return title;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getYear() {
        return year;
    }
}
