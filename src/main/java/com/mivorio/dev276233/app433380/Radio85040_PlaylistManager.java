/*
 * Runs playlist load, expand and save jobs for the Radio85040 actions on an IntentService worker
 * thread, one intent at a time, and reports each outcome by broadcast. A loaded or expanded
 * playlist becomes the class-wide currentPlaylist. A later EXPAND reads it as its source and a
 * later SAVE writes it to a file, so both need an earlier LOAD, EXPAND or setCurrentPlaylist.
 * Progress and outcomes are recorded as a PlaylistStatus, both in a field and in private
 * SharedPreferences, so other components can poll them through the static isLoading, isSaving and
 * isExpanding. CANCEL is caught in onStartCommand on the main thread, which sets volatile flags
 * that the worker checks around loading and building.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio85040_PlaylistManager extends IntentService {
    
    /**
     * Held per class rather than per instance, so it outlives each service instance that
     * IntentService creates and destroys. LOAD and EXPAND replace it on success, EXPAND and SAVE
     * read it, and other code can set it directly through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    
    /**
     * Volatile because onStartCommand and onDestroy mark this task cancelled on the main thread
     * while onHandleIntent uses it on the worker thread. It refers to whichever file was last
     * loaded or saved.
     */
    private volatile PlaylistFile playlistFile;
    
    /**
     * Set by each EXPAND. The LOAD branch also tests it, so a cancelled expander left from an
     * earlier expand makes a later load in the same instance report CANCELLED_LOADING.
     */
    private volatile PlaylistExpander expander;
    
    /**
     * Set only by a CANCEL intent and never cleared. Once set, every later LOAD, and every later
     * EXPAND that finds a source playlist, reports a cancelled status in this instance.
     */
    private volatile boolean cancelled;
    
    /**
     * In-memory copy of the persisted status. broadcastError and the NOT_LOADED broadcast read
     * this field, and onDestroy uses it to leave a save in progress alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    
    /**
     * The name given to super becomes the name of the IntentService worker thread.
     */
    public Radio85040_PlaylistManager() {
        super("Radio85040_PlaylistManager");
    }
    
    /**
     * Returns null unless the file loads, is neither cancelled nor failed, and is fresh enough.
     * The status it leaves explains a null result (STALE, NOT_FOUND, ERROR_LOADING); a failed
     * load sets ERROR_LOADING and a cancelled load sets none.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist playlist = null;
        
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before load, so the time spent reading the file is not counted toward its
                // age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long ageInMilliseconds = now - playlistFile.timestamp;
                    // A max age of zero or less turns the check off. Otherwise a timestamp in the
                    // future (negative age) or one older than the limit counts as stale. With the
                    // default of 86,400,000 ms, a file written 90,000,000 ms before now gives
                    // STALE and a null result, while one written 3,600,000 ms before gives FRESH.
                    if (maxAgeInMilliseconds <= 0 || (ageInMilliseconds >= 0 && ageInMilliseconds <= maxAgeInMilliseconds)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /**
     * Lets other code supply the source for a later EXPAND or SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    
    /**
     * Writes the playlist to filename and broadcasts PLAYLIST_SAVED with the filename. A null
     * playlist, a null or empty filename, or an IOException falls through to ERROR_SAVING and an
     * error broadcast, which carries the filename only when there is one.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                // lets the IOException handler below compile
                if (false) {
                    throw (IOException) null;
                }
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Writes the field first, then persists the name synchronously with commit, so the static
     * getStatus readers see the new value before any broadcast that follows is sent.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Sends the ERROR broadcast with the status the caller set just before, so setStatus must run
     * first. The filename and playlistId extras are added only when non-null; for example, an
     * expand error carries only the playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads the persisted status rather than an instance field, so it works from any component
     * without a service instance. It reflects the last setStatus even after the service has
     * stopped.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * True from the SAVE action until savePlaylist ends in SAVED or ERROR_SAVING, and for the
     * whole of any expand.
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored string that names no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A pending or running file task is marked cancelled unless the status is SAVING, so a
        // save in progress is left to finish. The expander is cancelled whenever it is still
        // pending or running.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD reads FILENAME and MAX_AGE_MILLISECS, and its outcome is a new currentPlaylist
            // with one LOADED broadcast, or a NOT_LOADED or ERROR broadcast.
            if ("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                // Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, when the extra is
                // absent. Passing 0 or less accepts a file of any age.
                final long maxAgeInMilliseconds = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
                    // Checked before the result, so a playlist that did load is dropped if a
                    // CANCEL arrived meanwhile. The status set here replaces FRESH or whatever
                    // else loadPlaylist left.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending, so receivers of PLAYLIST_LOADED can fetch
                            // it at once through getCurrentPlaylist. The status stays FRESH from
                            // loadPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left.
                        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Copied once so the whole expand works from one playlist even if
                // setCurrentPlaylist replaces the static field meanwhile. Its id is also kept for
                // the error broadcasts below.
                final Playlist sourcePlaylist = currentPlaylist;
                
                String currentPlaylistId = null;
                if (sourcePlaylist != null) {
                    currentPlaylistId = sourcePlaylist.getId();
                    
                    // Each resource id defaults to 0 when its extra is missing. 0 names no
                    // resource, so getStringArray below throws Resources.NotFoundException for it.
                    final int filesResource = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResource = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResource = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResource = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                    // Saving after the expand needs SAVE_AFTER_EXPANDING set true, and an empty
                    // filename turns it off. A null filename passes this test, and savePlaylist
                    // then reports ERROR_SAVING.
                    final boolean savePlaylist = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before this point stops the expand before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    }
                    else if (sourcePlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResource);
                                final String[] titles = resources.getStringArray(titlesResource);
                                final String[] descriptions = resources.getStringArray(descriptionsResource);
                                final String[] trackTypes = resources.getStringArray(trackTypesResource);
                                // Copies the source's description, author, image URL and category
                                // onto a new expander created with the source's id and title, then
                                // adds tracks from the four string arrays before building.
                                playlist = expander.withDescription(sourcePlaylist.getDescription()) .withAuthor(sourcePlaylist.getAuthor()) .withImageUrl(sourcePlaylist.getImageUrl()) .withCategory(sourcePlaylist.getCategory()) .withTracks(files, titles, descriptions, trackTypes) .build();
                            }
                        }
                    }
                    
                    // A cancel that reached the expander during the build takes precedence over
                    // any playlist it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                            // The save then moves the status on to SAVING and then SAVED or
                            // ERROR_SAVING, so EXPANDED is the final status only when no save was
                            // requested.
                            if (savePlaylist) {
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand. currentPlaylistId is
                    // still null, so the error broadcast carries neither an id nor a filename.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
            }
            else if ("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.action.SAVE".equals(action)) {
                // The status is set to SAVING before savePlaylist checks its inputs, so a SAVE
                // with no current playlist or no filename moves from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }
    
    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it. This lets
     * CANCEL take effect while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.Radio85040.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }
                
                // stopSelf with no start id asks the system to stop the service even if other
                // intents are queued. super.onStartCommand below still passes this intent on, and
                // onHandleIntent does nothing for CANCEL.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
