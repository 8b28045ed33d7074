/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * dispatched by intent action in onHandleIntent, while onStartCommand handles CANCEL on the main
 * thread as each intent arrives. Every step records its state through updateStatus, both in the
 * volatile status field and in a private preferences file, and the static isLoading, isSaving and
 * isExpanding read it back from there through getStatus. The loaded or expanded playlist lives in
 * a static field shared with callers through getCurrentPlaylist and setCurrentPlaylist. EXPAND and
 * SAVE both start from that field, so a LOAD or a setCurrentPlaylist call has to come first. Each
 * outcome is reported by broadcast: a success action, or an ERROR or PLAYLIST_NOT_LOADED broadcast
 * that carries the status name.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper service for managing a {@link Playlist}, primarily loading and expanding it.
 * <p/>
 */
public class Radio85032_PlaylistManager extends IntentService {

    /**
     * Set by a CANCEL intent on the main thread and read on the worker thread, hence volatile;
     * nothing in this class clears it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Builder for the latest EXPAND request, kept in a field so onStartCommand and onDestroy can
     * cancel it from another thread.
     */
    private volatile PlaylistExpander expandTask;
    /**
     * Task for the latest load or save, replaced on each one; onStartCommand and onDestroy write
     * its state field directly to mark it cancelled.
     */
    private volatile PlaylistFile fileTask;
    /**
     * In-memory copy of the last value written by updateStatus; the error and not-loaded
     * broadcasts read its name, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives each service instance (an IntentService stops itself once its queue
     * is empty) and callers can read it without binding.
     */
    private static Playlist currentPlaylist;

    public Radio85032_PlaylistManager() {
        // The simple class name becomes the name of the worker thread.
        super(Radio85032_PlaylistManager.class.getSimpleName());
    }

    /**
     * Retrieve the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Set the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio85032_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Determine whether this service is expanding the playlist
     *
     * @return True if expanding, False if not
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, not an instance field, so any component can call it without
        // a service reference; after a run ends, the last stored value stays there.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Determine whether this service is loading the playlist
     *
     * @return True if loading or expanding, False if not
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts here too, so a stored EXPANDING makes isLoading, isSaving and
        // isExpanding all return true at once.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Determine whether this service is saving the playlist
     *
     * @return True if saving or expanding, False if not
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Retrieve the current status of the service
     *
     * @return {@link PlaylistStatus}
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is the result when the preferences file has no STATUS key yet, as before the
        // first updateStatus call.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences name must match the one used in updateStatus, or these static queries
        // would never see the status change.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev276233.app433380.Radio85032.PlaylistManager", MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a string that is no PlaylistStatus
            // constant name; in this class only updateStatus writes the key, and it writes name().
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS",
                            PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Load an existing playlist from its file
     *
     * @param filename Name of the file containing the playlist
     * @return The previously-saved playlist, or {@code null} if an error occurs
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Stored in the field before load starts, so a CANCEL that arrives while the file is being
        // read marks this same task.
        fileTask = new PlaylistFile();
        if (null != fileTask) {
            try {
                // The time is taken before the load, so age is measured from when the request
                // started rather than from when reading finished.
                long now = System.currentTimeMillis();
                fileTask.load(this, filename);
                if (!fileTask.isCancelled() && !fileTask.isFailed()) {
                    // loaded successfully
                    long age = now - fileTask.timestamp;
                    // A maxAge of 0 or less turns the age check off. With the default 86400000 ms
                    // (24 h), a file stamped 90000000 ms before now gives age 90000000 > 86400000,
                    // so the result is STALE and null. A timestamp later than now gives a negative
                    // age and is also treated as stale.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        // too old, don't use
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // not too old, read and use
                        playlist = fileTask.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileTask.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null when stale, missing or failed. If the store reports busy without throwing, no
        // status is set here and LOADING remains; an error without throwing sets ERROR_LOADING.
        return playlist;
    }

    /**
     * Save the supplied playlist to the specified file
     *
     * @param playlist Playlist to save
     * @param filename Name of the file to save
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the write and falls through to
        // ERROR_SAVING and an ERROR broadcast.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // to save a playlist, specify it in the constructor
            fileTask = new PlaylistFile(playlist);
            if (null != fileTask) {
                try {
                    fileTask.save(this, filename);
                    // SAVED is set only when save returns normally; the return below keeps the
                    // ERROR_SAVING steps for the failure paths.
                    updateStatus(PlaylistStatus.SAVED);

                    Intent resultIntent = new Intent();
                    resultIntent.setAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(resultIntent);
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached when the arguments were rejected or save threw. The status must be set before
        // broadcastError, because that method reads the status field.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Update the status of the service and save to preferences
     */
    private void updateStatus(PlaylistStatus newStatus) {
        // The field is set before the preferences write, so a broadcast sent right after sees the
        // new value. commit writes synchronously, so the static queries see the change as soon as
        // this returns.
        this.status = newStatus;
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev276233.app433380.Radio85032.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Send a broadcast of the current error
     */
    private void broadcastError(String filename, String playlistId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra comes from the field, so callers run updateStatus first. FILENAME and
        // PLAYLIST_ID are added only when non-null, so a receiver must allow either one to be
        // absent.
        resultIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) {
            resultIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != playlistId) {
            resultIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(resultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Task should have completed, but just in case...
        if ((status != PlaylistStatus.SAVING) && (null != fileTask) &&
                (fileTask.isPending() || fileTask.isRunning())) {
            // While status is SAVING, the file task is left alone so a write in progress is not
            // marked cancelled; otherwise a pending or running task is marked cancelled.
            fileTask.state = TaskState.CANCELLED;
        }
        if ((null != expandTask) && (expandTask.isPending() || expandTask.isRunning())) {
            // An expansion still pending or running when the service is destroyed is cancelled
            // through its own cancel method.
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the single worker thread, so LOAD, EXPAND and SAVE requests to one instance
        // never overlap; a null intent or an unmatched action does nothing.
        if (null != intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename check, so a missing or empty filename
                // moves it straight on to ERROR_LOADING.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                // default maximum age is one day
                long maxAge = intent.getLongExtra(
                        "com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if ((null != filename) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a CANCEL during the load wins
                    // even if a playlist was read; the cancelled flag or a cancelled expand task
                    // from earlier in this instance has the same effect.
                    if (cancelled || (null != fileTask) && fileTask.isCancelled() ||
                            (null != expandTask) && expandTask.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (null != playlist) {
                        // loaded a saved version of the playlist
                        if (null != playlist) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is updated before the broadcast goes out, so a
                            // receiver calling getCurrentPlaylist sees the new playlist.
                            currentPlaylist = playlist;
                            resultIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(resultIntent);
                        }
                    } else {
                        // Null result without cancellation; the STATUS extra tells the cause left
                        // by loadPlaylist, e.g. STALE, NOT_FOUND or ERROR_LOADING, or FRESH if
                        // getPlaylist itself returned null.
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
                        errorIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(errorIntent);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion builds a new playlist from the current one's metadata plus four
                // parallel track arrays read from string-array resources named by the intent
                // extras.
                updateStatus(PlaylistStatus.EXPANDING);
                // start from the current playlist
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                if (null != playlist) {
                    playlistId = playlist.getId();
                    // Each resource ID defaults to 0 when its extra is absent.
                    int contentResourceId = intent.getIntExtra(
                            "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra(
                            "com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra(
                            "com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra(
                            "com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                    // A save after expansion needs SAVE_AFTER_EXPANDING set to true and a filename
                    // other than empty. A null filename with the extra set still gives true, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean save = (("".equals(filename)) ? false :
                            intent.getBooleanExtra(
                                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // A CANCEL received before this point ends the request before any resources
                    // are read.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (null != playlist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // Assigned to the field before build runs, so onStartCommand can
                            // cancel it mid-build.
                            expandTask = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (null != expandTask) {
                                String[] filenames = resources.getStringArray(contentResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                expandedPlaylist = expandTask.withDescription(playlist.getDescription()).
                                        withAuthor(playlist.getAuthor()).
                                        withImageUrl(playlist.getImageUrl()).
                                        withCategory(playlist.getCategory()).
                                        withTracks(filenames, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // Checked before the result, so a cancelled build reports CANCELLED_EXPANDING
                    // even if build returned a playlist.
                    if ((null != expandTask) && expandTask.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null != expandedPlaylist) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (null != expandedPlaylist) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the static current one before the
                            // broadcast, so a later SAVE action writes the expanded version.
                            currentPlaylist = expandedPlaylist;
                            resultIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(resultIntent);
                        }
                        // Runs after the EXPANDED broadcast, so status moves on to SAVING and then
                        // to SAVED or ERROR_SAVING, each with its own broadcast.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand, so the ERROR broadcast carries
                    // neither a filename nor an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever the static field holds when this intent is dequeued, which
                // may be a playlist loaded or expanded by an earlier queued request.
                updateStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach
        // a task that onHandleIntent is still running. The CANCEL intent is still passed to super
        // and later reaches onHandleIntent, where it does nothing.
        if ((null != intent) &&
                "com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (null != fileTask) {
                fileTask.state = TaskState.CANCELLED;
            }
            if (null != expandTask) {
                expandTask.cancel();
            }
            // stopSelf leads to onDestroy, which repeats the cancellation for any task still
            // pending or running.
            stopSelf();
        }
        // Handle super class work
        return super.onStartCommand(intent, flags, startId);
    }

}
