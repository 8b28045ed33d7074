/*
 * Four source kinds with two checks. isLiveStream is true only for LIVE_STREAM, and isLocal only
 * for ASSET and LOCAL_FILE, so REMOTE_FILE and LIVE_STREAM both count as non-local.
 */
package com.mivorio.dev276233.app433380;

/**
 * Where a track's audio comes from: a file bundled in the page's asset folder, a file on the
 * device, a remote file that can be downloaded, or a live stream that never ends.
 */
public enum SourceType {
    ASSET,
    LOCAL_FILE,
    REMOTE_FILE,
    LIVE_STREAM;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    /** True for audio already on the device, which needs neither network nor cache. */
    public boolean isLocal() {
        return this == ASSET || this == LOCAL_FILE;
    }
}
