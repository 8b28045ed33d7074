package com.mivorio.dev276233.app433380;

/**
 * Implemented by callers of RemoteTrackInfoTask to receive a live stream's status after loading.
 */
public interface MetadataListener {

    /**
     * Callback method, which is called with the stream's status, or with StreamMetadata.empty()
     * when the server gave none.
     */
    public void onStreamMetadataLoaded(StreamMetadata metadata);
}
