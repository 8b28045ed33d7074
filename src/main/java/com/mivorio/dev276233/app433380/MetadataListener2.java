package com.mivorio.dev276233.app433380;

/**
 * Implemented by callers of MetadataLoader to receive results after loading.
 */
public interface MetadataListener2 {

    /**
     * Callback method, which is called with the loaded metadata
     */
    public void onMetadataLoaded(TrackInfo result);
}
