package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>This class is the file load/save and expansion factory.
 * This class handles requests to load, expand and save playlists.
 */
public class Radio90063_PlaylistManager extends IntentService {
    /** Current instance of the Playlist. */
    private static Playlist currentPlaylist;

    /** Current playlist store instance when loading/saving playlist. */
    private volatile PlaylistFile playlistStore;

    /** Current expander instance when expanding a playlist. */
    private volatile PlaylistExpander expander;

    /** Volatile flag to signal that current activity has been cancelled. */
    private volatile boolean cancelled;

    /** Status of last file operation. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;



    /**
     * Construct an instance of the file manager IntentService.
     */
    public Radio90063_PlaylistManager() {
        // The name labels the single worker thread. Every LOAD, EXPAND and SAVE request runs on it
        // one at a time, while onStartCommand runs on the main thread.
        super("Radio90063_PlaylistManager");
    }

    /**
     * Get the current playlist.
     * @return Current instance of the playlist or null if no playlist has been loaded.
     */
    static Playlist getCurrentPlaylist() {
        // The playlist is static, so it outlives this service instance and is shared by every
        // caller of this class. It is separate from the one kept by Radio90064_PlaylistManager.
        return currentPlaylist;
    }

    /**
     * Load a playlist from the specified local filename, optionally checking maximum age
     * of the playlist file.
     * @param filename  Name of the file we're loading from this application's internal storage.
     * @param maxAgeMilliSecs   Maximum age in milliseconds, or zero or less for no limit.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)  {
        // Returns null unless the file loads without cancellation or failure and passes the age
        // check. A cancelled load that throws nothing sets no status here; a failed one sets
        // ERROR_LOADING.
        Playlist playlist = null;

        // Create the playlist file store instance 
        playlistStore = new PlaylistFile();
        if(playlistStore != null) {
            // Try to load the playlist
            try {
                // First determine the date and time now
                long now = System.currentTimeMillis();

                // Load file & check file dates
                playlistStore.load(this, filename);
                // When the store reports cancelled without throwing, no status is set, so the
                // caller's LOADING remains. A failed store sets ERROR_LOADING.
                if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Compare file date and current date
                    long diffMilliSecs = now - playlistStore.timestamp;

                    // Check to see if the playlist file is too old to use
                    boolean isExpired;
                    // Age is measured from the time taken before the load, so time spent reading
                    // does not count. With the default limit of 86400000 ms (24 × 60 × 60 × 1000),
                    // a file stamped 90000000 ms ago is expired and one stamped 3600000 ms ago is
                    // not.
                    if(maxAgeMilliSecs > 0) {
                        // A timestamp later than now gives a negative difference and is also
                        // treated as expired.
                        isExpired = ((diffMilliSecs < 0) || (diffMilliSecs > maxAgeMilliSecs));
                    } else {
                        // A limit of zero or less disables the check, including for future
                        // timestamps. The playlist is then reported FRESH whatever its age.
                        isExpired = false;
                    }

                    // Decide whether stale data is acceptable or not
                    if(isExpired) {
                        // Stale data not acceptable
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Fresh data or stale acceptable
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if(playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException fileNotFoundException) {
                // Cannot find the required file
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                // FileNotFoundException is a subclass of IOException, so its catch must stay first
                // for NOT_FOUND to be reported instead of ERROR_LOADING.
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // STALE, NOT_FOUND and ERROR_LOADING all return null, and the caller tells them apart only
        // by status.
        return playlist;
    }

    /**
     * Set the current playlist.
     * @param playlist Current instance of the playlist to set or null to discard current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // onHandleIntent sets this before sending the LOADED or EXPANDED broadcast.
        currentPlaylist = playlist;
    }

    /**
     * Save the specified playlist to the local filename file.
     * @param playlist      Instance of the playlist to save.
     * @param filename      Name to save the playlist with.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, null filename or empty filename skips the save and falls through to
        // ERROR_SAVING. The filename is then broadcast as given, which may be null or empty.
        if((playlist != null) && (filename != null) && (!"".equals(filename))) {
            // Save the playlist
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFile(playlist);
            if(playlistStore == null) {
                return;
            }

            // Try to save the playlist
            try {
                // An IOException here skips SAVED and its broadcast and falls through to
                // ERROR_SAVING below.
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast about playlist being saved
                Intent broadcastPlaylistSaved = new Intent();
                broadcastPlaylistSaved.setAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastPlaylistSaved.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastPlaylistSaved);
                // This return keeps a successful save from also broadcasting an error.
                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        // Broadcast that playlist failed to save
        setStatus(PlaylistStatus.ERROR_SAVING);
        // broadcastError reads the status field, so ERROR_SAVING must be set before this call.
        broadcastError(filename, null);
    }

    /**
     * Set the status which records current state of this intent service.
     * Observers listen to the broadcasts or if they are activities or fragments
     * query the service status using the static status check methods.
     * @param status    Status to set.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is read by onDestroy and broadcastError in this instance. The stored copy is
        // what the static is* checks read from other components.
        this.status = status;

        // Persist the service status to shared preferences
        SharedPreferences intentServiceActiveFlag = getSharedPreferences(
                "com.mivorio.dev276233.app433380.Radio90063.PlaylistManager",
                Context.MODE_PRIVATE);
        if(intentServiceActiveFlag != null) {
            // Store the name of the status
            SharedPreferences.Editor intentServiceActiveFlagEditor = intentServiceActiveFlag.edit();
            if(intentServiceActiveFlagEditor != null) {
                intentServiceActiveFlagEditor.putString("STATUS", status.name());
                // commit writes synchronously, so the stored status is current before any
                // broadcast that follows it. This blocks the worker thread for the write.
                intentServiceActiveFlagEditor.commit();
            }
        }
    }

    /**
     * Broadcast an error occurred with relevant information.
     * @param filename          Name of file we're loading/saving.
     * @param playlistId        ID of the playlist we are trying to expand.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast about the error
        Intent broadcastErrorOccurred = new Intent();
        broadcastErrorOccurred.setAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.ERROR");
        broadcastErrorOccurred.addCategory(Intent.CATEGORY_DEFAULT);
        // Extra keys carry no class prefix and match those of Radio90064_PlaylistManager. Only the
        // action names tell the two services apart.
        broadcastErrorOccurred.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());

        // If a filename was involved, add to the Intent this information
        if(filename != null) {
            broadcastErrorOccurred.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
        }

        // If a playlist ID was involved, add to the Intent this information
        if(playlistId != null) {
            broadcastErrorOccurred.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }

        // Broadcast the status
        sendBroadcast(broadcastErrorOccurred);
    }

    /**
     * Check if the file manager intent service is busy expanding a playlist.
     * @param contextWrapper    Instance of ContextWrapper.
     * @return              TRUE if it is busy expanding a playlist, else FALSE.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Only EXPANDING counts here, while isLoading and isSaving also accept it.
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if the file manager intent service is busy loading a playlist.
     * @param contextWrapper    Instance of ContextWrapper.
     * @return                  TRUE if it is busy loading a file, else FALSE.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING also counts as loading.
        return ((status == PlaylistStatus.LOADING)
                    || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Check if the file manager intent service is busy saving a file.
     * @param contextWrapper    Instance of ContextWrapper.
     * @return                  TRUE if it is busy saving a file, else FALSE.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING also counts as saving, since an EXPAND request may save afterwards.
        return ((status == PlaylistStatus.SAVING)
                    || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Get the current playlist manager status.
     * @param contextWrapper    Instance of ContextWrapper.
     * @return  Current playlist manager status from the shared preferences.
     */
    private static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status;

        // Set a default status value
        status = PlaylistStatus.UNKNOWN;

        // Attempt to read the value of the playlist intent service status
        // from shared preferences
        SharedPreferences intentServiceActiveFlag = contextWrapper.getSharedPreferences(
                "com.mivorio.dev276233.app433380.Radio90063.PlaylistManager",
                Context.MODE_PRIVATE);
        // The preferences name must match the one in setStatus, or this reads UNKNOWN.
        if(intentServiceActiveFlag != null) {
            // Read the status value from the shared preferences
            String statusName;
            // A missing key gives UNKNOWN. The contains check yields the same result as the
            // getString default.
            statusName = intentServiceActiveFlag.contains("STATUS")
                    ? intentServiceActiveFlag.getString("STATUS", PlaylistStatus.UNKNOWN.name())
                    : PlaylistStatus.UNKNOWN.name();
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant, for instance after a constant is renamed.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }



    /**
     * Perform the necessary startup operations.
     */
    @Override
    public void onCreate() {
        // Forward to parent class to perform continued initialisation
        super.onCreate();
    }

    /**
     * Perform the necessary shutdown operations.
     */
    @Override
    public void onDestroy() {
        // If there is a playlist op running cancel it
        // to free up resources
        if(status != PlaylistStatus.SAVING
                && (playlistStore != null
                    && (playlistStore.isPending() || playlistStore.isRunning()))) {
            // The store is not marked cancelled while status is SAVING, so destroying the service
            // leaves a save in progress unmarked.
            playlistStore.state = TaskState.CANCELLED;
        }

        // If there is a current expansion operation cancel it
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        // Forward to parent class to perform continued destruction
        super.onDestroy();
    }

    /**
     * Process an intended request to load, expand or save a playlist.
     * @param intent    Intent which defines the file operation to execute.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            // A CANCEL intent also arrives here after onStartCommand and matches no branch that
            // does anything.
            final String action = intent.getAction();
            if("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.action.LOAD".equals(action)) {
                // Load the playlist
                setStatus(PlaylistStatus.LOADING);
                final String filename
                        = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                // Default maximum age is one day
                final long maxAgeMilliSecs
                        = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
                            86400000L);
                // A null or empty filename is rejected before any file access.
                if((filename != null) && (!"".equals(filename))) {
                    // Load the playlist from it's local store
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Check there is no cancellation
                    if((cancelled)
                            || ((playlistStore != null) && (playlistStore.isCancelled()))
                            || ((expander != null) && (expander.isCancelled()))) {
                        // There was a cancellation so don't process any
                        // remaining store or expander objects
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // This branch is taken after a cancel from onStartCommand, a cancelled
                        // store, or an expander still marked cancelled from an earlier EXPAND on
                        // this instance, even if a playlist was read. cancelled is only ever set
                        // to true, so every later LOAD on this instance also ends here.
                        broadcastError(filename, null);
                    } else {
                        // There was no cancellation so proceed with processing
                        // the playlist if the load was successful
                        if(playlist != null) {
                            // Store the playlist & broadcast about playlist being loaded
                            if(playlist != null) {
                                Intent broadcastPlaylistLoaded = new Intent();
                                broadcastPlaylistLoaded.setAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is set before the broadcast so receivers
                                // calling getCurrentPlaylist see the new one.
                                Radio90063_PlaylistManager.setCurrentPlaylist(playlist);
                                broadcastPlaylistLoaded.putExtra(
                                        "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastPlaylistLoaded);
                            }
                        } else {
                            // There is no playlist available,
                            // so broadcast that the load failed
                            Intent broadcastPlaylistNotLoaded = new Intent();
                            broadcastPlaylistNotLoaded.setAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                            broadcastPlaylistNotLoaded.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
                            broadcastPlaylistNotLoaded.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastPlaylistNotLoaded);
                        }
                    }
                } else {
                    // The filename parameter of the intent is either null or empty
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.action.EXPAND".equals(action)) {
                // Expand the current playlist
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the static playlist, so a LOAD of this class must already have
                // succeeded.
                final Playlist playlist = Radio90063_PlaylistManager.getCurrentPlaylist();
                if(playlist != null) {
                    // The id is captured before expansion so error broadcasts name the original
                    // playlist.
                    String playlistId = playlist.getId();
                    // A missing res-id extra gives 0, and getStringArray(0) throws
                    // Resources.NotFoundException, which this method does not catch.
                    int filesResId
                            = intent.getIntExtra(
                                "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId
                            = intent.getIntExtra(
                                "com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId
                            = intent.getIntExtra(
                                "com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId
                            = intent.getIntExtra(
                                "com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename
                            = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a missing filename still lets the save run.
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            (!"".equals(filename))
                            && intent.getBooleanExtra(
                                "com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);

                    // Check if the op was cancelled or not
                    Playlist expandedPlaylist;
                    // The flag is checked only before expansion starts. A cancel arriving during
                    // expand is caught by the expander check below.
                    if(cancelled) {
                        // The expansion was cancelled, so don't try to expand the current playlist
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        expandedPlaylist = null;
                        return;
                    } else {
                        // Proceed with the playlist expansion since it wasn't cancelled
                        if(playlist != null) {
                            Resources resources = getResources();
                            if(resources != null) {
                                expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                if(expander != null) {
                                    // Get the resource strings
                                    String[] filesArr = resources.getStringArray(filesResId);
                                    String[] titlesArr = resources.getStringArray(titlesResId);
                                    String[] descriptionsArr
                                            = resources.getStringArray(descriptionsResId);
                                    String[] trackTypesArr
                                            = resources.getStringArray(trackTypesResId);

                                    // Expand the current playlist file
                                    expandedPlaylist
                                            = expander.withDescription(playlist.getDescription())
                                                .withAuthor(playlist.getAuthor())
                                                .withImageUrl(playlist.getImageUrl())
                                                .withCategory(playlist.getCategory())
                                                .withTracks(filesArr, titlesArr, descriptionsArr, trackTypesArr)
                                                .build();
                                } else {
                                    // Expander failed create so expandedPlaylist unsuccessful
                                    expandedPlaylist = null;
                                }
                            } else {
                                // No resources so expandedPlaylist unsuccessful
                                expandedPlaylist = null;
                            }
                        } else {
                            // Invalid current playlist so expandedPlaylist unsuccessful
                            expandedPlaylist = null;
                        }
                    }

                    // Check there is no cancellation before continuing with processing
                    // the expander object
                    if((expander != null) && (expander.isCancelled())) {
                        // There was a cancellation so don't process the expander object
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // A cancel that reached the expander during expand lands here even if
                        // expand returned a playlist, which is then dropped.
                        broadcastError(null, playlistId);
                    } else {
                        // There was no cancellation so proceed with processing
                        // the playlist if the expansion was successful
                        if(expandedPlaylist != null) {
                            // Store the playlist & broadcast about playlist being expanded
                            setStatus(PlaylistStatus.EXPANDED);
                            if(expandedPlaylist != null) {
                                Intent broadcastPlaylistExpanded = new Intent();
                                broadcastPlaylistExpanded.setAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so receivers read the expanded
                                // playlist.
                                Radio90063_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                                broadcastPlaylistExpanded.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(broadcastPlaylistExpanded);
                            }

                            // Check to see if this intent was also requested to save the playlist to disk
                            if(saveAfterExpanding) {
                                // Status then moves from EXPANDED to SAVING and on to SAVED or
                                // ERROR_SAVING, after the EXPANDED broadcast has already gone out.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            // Failed to expand the playlist
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Failed to expand the playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist is loaded, so neither a filename nor an id is known.
                    broadcastError(null, null);
                }
            } else if("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.action.SAVE".equals(action)) {
                // Save the current playlist
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes whichever playlist is shared when this request runs, not when it was
                // queued.
                savePlaylist(Radio90063_PlaylistManager.getCurrentPlaylist(),
                        intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME"));
            } else if("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing - this action is handled by the onStartCommand method.
            }
        }
    }

    /**
     * Handle instructions such as <code>cancel</code>.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread while onHandleIntent may be busy on the worker, which is
        // why the fields it touches are volatile.
        if((intent != null)
                && ("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            // Signal the cancellation to any concurrently running task objects
            // and within this intent service.
            cancelled = true;
            if(playlistStore != null) {
                // Unlike onDestroy, this also marks a store that is saving as cancelled.
                playlistStore.state = TaskState.CANCELLED;
            }

            if(expander != null) {
                expander.cancel();
            }

            // Request the file manager service to stop itself once current action completes.
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
