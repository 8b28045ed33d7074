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
 * An IntentService that loads, expands and saves a playlist. Progress is reported through
 * broadcasts and through a status value kept in shared preferences.
 */
public class Radio85037_PlaylistManager extends IntentService {
	
    /**
     * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
     * worker thread. A cancel request writes these fields on one thread and the work reads them on
     * the other.
     */
    private volatile PlaylistFile playlistStorage;
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelRequested;
    
    /**
     * Static, so the playlist outlives any one service instance. EXPAND and SAVE read it here
     * rather than taking a playlist in the intent.
     */
    private static Playlist currentPlaylist = null;

    
    /**
     * Returns a reference to the current {@link Playlist} if one has been loaded, null otherwise.
     */
    static Playlist getCurrentPlaylist() { 
    	return currentPlaylist; 
    }
	
    
    /**
     * Loads the contents of a playlist file from internal storage.
     * @param filename  The file name of the {@link Playlist} to be loaded.
     * @param maxAgeMillis  The age above which the stored playlist counts as stale; 0 or less means no limit.
     * @return  The {@link Playlist} object, if loaded, or null if not loaded and status has 
     * been set according to the nature of the load failure (e.g., {@link PlaylistStatus#NOT_FOUND}).
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist thePlaylist = null;
        PlaylistStatus newStatus = null;
        playlistStorage = new PlaylistFile();
        if (null != playlistStorage) {
            try {
                // The clock is read before the load, so time spent reading the file does not add
                // to the age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                // On cancel newStatus stays null, so the status set by the caller is left
                // unchanged and null is returned. On failure it is ERROR_LOADING.
                if (playlistStorage.isCancelled() || playlistStorage.isFailed()) {
                	// Cancelled or failed, so leave thePlaylist as null
                    if (playlistStorage.isFailed()) {
                        newStatus = PlaylistStatus.ERROR_LOADING;
                    }
                }
                else {
                    // With the default limit of 86400000 ms and a file stamped 25 hours ago, the
                    // age is 90000000 ms. That is over the limit, so the file is STALE. A future
                    // timestamp gives a negative age and also counts as stale whenever a limit
                    // applies.
                    long ageMillis = now - playlistStorage.timestamp;
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    	newStatus = PlaylistStatus.STALE;
                    }
                    else {
                        thePlaylist = playlistStorage.getPlaylist(this);
                    	newStatus = PlaylistStatus.FRESH;
                    }
                }
            } 
            catch (FileNotFoundException e) {
	            // FileNotFoundException is a subclass of IOException, so its catch must come first
	            // to report NOT_FOUND rather than ERROR_LOADING.
	            newStatus = PlaylistStatus.NOT_FOUND; 
            }
            catch (IOException e) {
            	newStatus = PlaylistStatus.ERROR_LOADING;
	        e.printStackTrace();
            }
        }
        if (null != newStatus) setStatus(newStatus);
        return thePlaylist;
    } // end loadPlaylist method
    
    
    /**
     * Assigns the given {@link Playlist} to a static variable so that other parts of the app
     * can access it.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    
    /**
     * Saves a {@link Playlist} to internal storage.
     * @param playlist  The {@link Playlist} to be saved.
     * @param filename  The desired file name for the resulting playlist file.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename skips the save and falls through to the
        // ERROR_SAVING broadcast below.
        boolean okToSave = null != playlist && null != filename && !"".equals(filename);
        if (okToSave) { 
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistFile(playlist);
            if (null != playlistStorage) {
                try {
                    playlistStorage.save(this, filename);
                    // Set before the broadcast, so receivers calling readStatus see the final
                    // value.
                    setStatus(PlaylistStatus.SAVED);
                    // broadcast an intent with filename appended as extra
                    Intent finishedIntent = new Intent();
                    finishedIntent.setAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    finishedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(finishedIntent);
                    return;
                } 
                catch (IOException e) {
		    e.printStackTrace();
	        }
            }
        }
        // Broadcast error. Exit without saving.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        return;
    } // end savePlaylist method

    
    /**
     * Stores the status of the service, both in a field and in shared preferences.
     * @param newStatus The new status of the service, with respect to performing its task.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field feeds the error and not-loaded broadcasts. The preference lets isLoading,
        // isSaving and isExpanding read the status without a reference to this service.
        status = newStatus;
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager", Context.MODE_PRIVATE);
        if (null != settings) {
            SharedPreferences.Editor editor = settings.edit();
            if (null != editor) {
                editor.putString("STATUS", newStatus.name());      
                // commit writes synchronously, so a readStatus that follows sees the new value.
                editor.commit();
            }
        }
    }

    
    /**
     * Broadcasts an error that occurred during loading, expanding or saving.
     * @param filename  The playlist file name involved in the error, or null.
     * @param playlistId  The id of the {@link Playlist} whose expansion caused the error, or 
     * null if no expansion error occurred.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so setStatus must be called before this method for the
        // extra to name the right error.
        errorIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) errorIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
        if (null != playlistId) errorIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(errorIntent);
    }
    

    /**
     * Returns true if playlist expansion is in progress, false otherwise.
     * @param context  The {@link ContextWrapper} used to read the status of the PlaylistManager. 
     */
    static boolean isExpanding(final ContextWrapper context) {
        return PlaylistStatus.EXPANDING == readStatus(context);
    }
    
    
    /**
     * Returns true if playlist load or expansion is in progress, false otherwise.
     * @param context  The {@link ContextWrapper} used to read the status of the PlaylistManager. 
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as both loading and saving, so this and isSaving both return true
        // during an expansion.
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }
    
    
    /**
     * Returns true if playlist saving or expansion is in progress, false otherwise.
     * @param context  The {@link ContextWrapper} used to read the status of the PlaylistManager. 
     */
    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }
    
    
    /**
     * Retrieves the current status of the PlaylistManager from shared preferences. 
     * @param context The {@link ContextWrapper} used to read the status of the PlaylistManager. 
     */
    private static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager", Context.MODE_PRIVATE);
        // With no stored value, UNKNOWN is returned. The stored value survives across service
        // instances, so it gives the last status set, not whether the service is running.
        if (null != settings && settings.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant.
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    
    public Radio85037_PlaylistManager() {
        super("Radio85037_PlaylistManager");
    } // end constructor
    
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    
    @Override
    public void onDestroy() {
        // A storage task is left alone while saving, so a save in progress can finish. Loads and
        // expansions still pending or running are cancelled.
        if (status != PlaylistStatus.SAVING && null != playlistStorage
                && (playlistStorage.isPending() || playlistStorage.isRunning())) {
            playlistStorage.state = TaskState.CANCELLED;
        }
        if (null != playlistExpander && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Take action based on intent's contents, which may include extras
        if (null == intent) {
            return; // can't do anything without an intent
        }
        String action = intent.getAction();

        if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
            // The default is 86400000 ms, which is 24 hours. Pass 0 or less to accept a file of
            // any age.
            long maxAgeMillis = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (null == filename || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                // even if a playlist came back.
                if (cancelRequested || (playlistStorage != null && playlistStorage.isCancelled()) || 
                    (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist == null) {
                    // Could be an error, or the playlist could be stale, so broadcast the status
                    // as an extra. 
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // This is the status loadPlaylist set, such as STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    playlistNotLoadedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
                    playlistNotLoadedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(playlistNotLoadedIntent);
                }
                else {
                    // playlist was successfully loaded from internal storage
                    if (playlist != null) { // playlist is not stale
                        Intent finishedIntent = new Intent();
                        finishedIntent.setAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so receivers get the new playlist from
                        // getCurrentPlaylist. The status stays FRESH.
                        setCurrentPlaylist(playlist);
                        finishedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(finishedIntent);
                    }
                }
            }
        }
        else if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = getCurrentPlaylist();
            String playlistId = null;
            if (null != playlist) {
                playlistId = playlist.getId();
                // Each id must name a string-array resource. getStringArray throws
                // Resources.NotFoundException otherwise, including for the default 0.
                int listItemFileArrayResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
                int listItemTitleArrayResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
                int listItemDescriptionArrayResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int listItemTrackTypeArrayResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                // A null filename passes this check, so a save requested without a filename ends
                // in ERROR_SAVING from savePlaylist.
                boolean saveAfterExpand = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                // Catches a cancel that arrived before expansion starts. The isCancelled check
                // after expand covers a cancel during it.
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    playlist = null;
                    return;
                }
                else if (null != playlist) {
                    Resources res = getResources();
                    if (null != res) {
                        playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                        if (null != playlistExpander) {
                            String[] listItemFileArray = res.getStringArray(listItemFileArrayResId);
                            String[] listItemTitleArray = res.getStringArray(listItemTitleArrayResId);
                            String[] listItemDescriptionArray = res.getStringArray(listItemDescriptionArrayResId);
                            String[] listItemTrackTypeArray = res.getStringArray(listItemTrackTypeArrayResId);
                            playlist = playlistExpander.withDescription(playlist.getDescription()).withAuthor(playlist.getAuthor()).
                                withImageUrl(playlist.getImageUrl()).withCategory(playlist.getCategory()).
                                withTracks(listItemFileArray, listItemTitleArray, listItemDescriptionArray, listItemTrackTypeArray).build();
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }
                }
                else {
                    playlist = null;
                }
                
                // Cancellation wins over a result, so a cancelled expansion is reported even if
                // expand returned a playlist.
                if (null != playlistExpander && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (null != playlist) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // broadcast an intent with playlistId appended as extra
                    Intent finishedIntent = new Intent();
                    finishedIntent.setAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast so receivers find the expanded playlist through
                    // getCurrentPlaylist.
                    setCurrentPlaylist(playlist);
                    finishedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                    sendBroadcast(finishedIntent);
                    // The save runs after the EXPANDED broadcast, so the status then moves to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpand) {
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        // If only saving is requested, then the current playlist is saved without expanding it.
        else if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever getCurrentPlaylist holds now. With none, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME"));
        }
        else if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.action.CANCEL".equals(action)) {
            // Handled in onStartCommand method.
        }
    } // end onHandleIntent method

    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (null != intent) {
            String action = intent.getAction();
            // CANCEL is handled here because onStartCommand runs as soon as the intent arrives.
            // onHandleIntent takes intents one at a time and would see it only after the current
            // work ends.
            if ("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.action.CANCEL".equals(action)) {
                // Never cleared in this class, so it holds for the rest of this instance's life.
                cancelRequested = true;
                if (null != playlistStorage) {
                	playlistStorage.state = TaskState.CANCELLED;
                }
                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
