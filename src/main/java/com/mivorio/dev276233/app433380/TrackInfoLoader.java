package com.mivorio.dev276233.app433380;

/**
 * A running track info lookup, as a page holds it so that it can cancel it. The lookups are
 * AsyncTasks, whose cancel(boolean) this is.
 */
public interface TrackInfoLoader {

    /**
     * Cancels the lookup; a cancelled lookup does not call its listener.
     */
    public boolean cancel(boolean mayInterruptIfRunning);
}
