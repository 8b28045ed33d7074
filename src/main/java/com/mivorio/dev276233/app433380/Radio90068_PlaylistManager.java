/*
 * Carries out playlist work requested by LOAD, EXPAND and SAVE intents on the IntentService worker
 * thread and announces each result by broadcast. LOAD reads a playlist file through PlaylistFile
 * and keeps it as the static current playlist only when it is fresh enough. EXPAND builds a new
 * playlist from that one plus tracks taken from four string-array resources through
 * PlaylistExpander, and may save it afterwards. SAVE writes the current playlist out, so both
 * EXPAND and SAVE depend on an earlier successful LOAD. Status is kept in a field and mirrored
 * into private SharedPreferences for the static isLoading, isExpanding and isSaving, and a CANCEL
 * intent is applied immediately from onStartCommand through volatile fields shared with the
 * worker.
 */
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
 * An {@link IntentService} subclass for loading, expanding and saving playlists.
 */
public class Radio90068_PlaylistManager extends IntentService {
    private static final String APP_PACKAGE_NAME = "com.mivorio.dev276233.app433380";
    /**
     * The class-specific segment in PACKAGE_NAME scopes the actions, broadcasts and preferences
     * file; the extra keys below are built on APP_PACKAGE_NAME alone.
     */
    private static final String PACKAGE_NAME = APP_PACKAGE_NAME + ".Radio90068";

    /**
     * LOAD, SAVE and EXPAND are dispatched in onHandleIntent; CANCEL is acted on in
     * onStartCommand.
     */
    private static final String INTENT_ACTION_LOAD            = PACKAGE_NAME + ".PlaylistManager.action.LOAD";
    private static final String INTENT_ACTION_SAVE            = PACKAGE_NAME + ".PlaylistManager.action.SAVE";
    private static final String INTENT_ACTION_EXPAND          = PACKAGE_NAME + ".PlaylistManager.action.EXPAND";
    private static final String INTENT_ACTION_CANCEL          = PACKAGE_NAME + ".PlaylistManager.action.CANCEL";

    /**
     * FILENAME is both read from requests and copied onto broadcasts; STATUS holds a
     * PlaylistStatus name, PLAYLIST_ID a value from Playlist.getId().
     */
    public static final String INTENT_EXTRA_FILENAME                = APP_PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    public static final String INTENT_EXTRA_MAX_AGE_MILLISECS       = APP_PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String INTENT_EXTRA_FILES_RES_ID            = APP_PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String INTENT_EXTRA_TITLES_RES_ID           = APP_PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID     = APP_PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String INTENT_EXTRA_TRACK_TYPES_RES_ID      = APP_PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING    = APP_PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String INTENT_EXTRA_STATUS                  = APP_PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    public static final String INTENT_EXTRA_PLAYLIST_ID             = APP_PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";

    /**
     * All are sent with CATEGORY_DEFAULT; ERROR always has STATUS, plus FILENAME or PLAYLIST_ID
     * only when broadcastError receives them non-null.
     */
    public static final String BROADCAST_PLAYLIST_LOADED     = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED   = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED      = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR               = PACKAGE_NAME + ".PlaylistManager.broadcast.ERROR";

    /**
     * Keeps the last status under PREFS_PROPERTY_STATUS so it survives this instance and can be
     * read through any Context.
     */
    private static final String PREFS_NAME = PACKAGE_NAME + ".PlaylistManager";
    private static final String PREFS_PROPERTY_STATUS = "STATUS";

    /**
     * Static and so shared across instances and with package code via the accessors; written by
     * LOAD and EXPAND, read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy use these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL sets it and nothing resets it, so it stays in force for all later LOAD and
     * EXPAND intents handled by this instance.
     */
    private volatile boolean cancelled;
    /**
     * Hold the task currently running so a cancel can reach it; playlistStore is replaced by each
     * load or save, expander by each expand.
     */
    private volatile PlaylistFile playlistStore;
    private volatile PlaylistExpander expander;

    static Playlist getCurrentPlaylist() {
        return(currentPlaylist);
    }

    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * The name is handed to IntentService for its worker thread.
     */
    public Radio90068_PlaylistManager() {
        super("Radio90068_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A pending or running store is cancelled only when status is not SAVING, which lets a save in
     * progress go on; a pending or running expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        // Make sure there is no loading or expanding going on
        if (status != PlaylistStatus.SAVING
                && playlistStore != null
                && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService calls this on a single worker thread in arrival order, so the three work
     * actions run one after another and only CANCEL, via onStartCommand, can cut in.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
       if (intent != null) {
            final String action = intent.getAction();
            String filename;
            long maxAgeMillis;
            int filesResId;
            int titlesResId;
            int descriptionsResId;
            int trackTypesResId;
            boolean saveAfterExpanding;
            if (INTENT_ACTION_LOAD.equals(action)) {
                // Persisted first, so isLoading is true for the whole read.
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                // Defaults to one day
                maxAgeMillis = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A missing or empty name never reaches the file; the ERROR broadcast then has an
                // empty or absent FILENAME.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // null means stale, missing, failed or cancelled; the status field records
                    // which.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // This check comes before the result, so a cancel arriving after the read
                    // still yields CANCELLED_LOADING and the playlist is discarded.
                    if (cancelled
                            || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();

                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before sending so a receiver calling getCurrentPlaylist gets
                            // this playlist.
                            setCurrentPlaylist(playlist);

                            loadedIntent.putExtra(INTENT_EXTRA_FILENAME, filename);

                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returns null. Status then holds STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();

                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        notLoadedIntent.putExtra(INTENT_EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(INTENT_EXTRA_FILENAME, filename);

                        sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (INTENT_ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                // EXPANDING makes isLoading, isExpanding and isSaving all return true.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist originalPlaylist = getCurrentPlaylist();

                // If no LOAD has succeeded there is no current playlist, and the last else sends
                // ERROR_EXPANDING without filename or id.
                if (originalPlaylist != null) {
                    // Every id has to name a string-array resource; 0, the value when an extra is
                    // missing, names none.
                    filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);

                    // True only for a filename other than "" and the extra set to true; a null
                    // filename gets through here and savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel already received ends the step here, before resources are read or
                    // an expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                        return;
                     } else if (originalPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Kept in the field before build() so onStartCommand can cancel it
                            // during the build.
                            expander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getTitle());

                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The constructor takes id and title, these calls copy
                                // description, author, image URL and category, and withTracks adds
                                // the four arrays; a null result is treated below as
                                // ERROR_EXPANDING.
                                expandedPlaylist = expander
                                        .withDescription(originalPlaylist.getDescription())
                                        .withAuthor(originalPlaylist.getAuthor())
                                        .withImageUrl(originalPlaylist.getImageUrl())
                                        .withCategory(originalPlaylist.getCategory())
                                        .withTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation wins over the null test, so a cancelled build is reported as
                    // CANCELLED_EXPANDING even when a playlist came back.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();

                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist becomes current before the broadcast, so later
                            // SAVE or EXPAND intents use it.
                            setCurrentPlaylist(expandedPlaylist);

                            expandedIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(expandedIntent);
                        }

                        // Follows the EXPANDED broadcast, so receivers see that before SAVED or
                        // ERROR; status goes EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
           } else if (INTENT_ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // A null current playlist, or a null or empty filename, makes savePlaylist report
                // ERROR_SAVING with an error broadcast.
                Playlist playlist = getCurrentPlaylist();

                filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);

                savePlaylist(playlist, filename);
           } else if (INTENT_ACTION_CANCEL.equals(action)) {
               // Really handled in onStartCommand()
           }
        }
    }

    /**
     * Called on the main thread as each intent arrives and before it is queued, which is what lets
     * CANCEL act while earlier work is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (INTENT_ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    // Cancellation reaches PlaylistFile only through this state; loadPlaylist
                    // checks isCancelled() after load() returns.
                    playlistStore.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() requests that the service stop, leading to onDestroy; the CANCEL
                // intent still goes to super and is ignored in onHandleIntent.
                stopSelf();
            }
        }

        return(super.onStartCommand(intent, flags, startId));
    }

    /**
     * commit() is synchronous, so other components reading through getStatus see the value once
     * this returns; broadcastError uses the field, so status is set before any broadcast.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor outEditor = prefs.edit();

            if (outEditor != null) {
                outEditor.putString(PREFS_PROPERTY_STATUS, status.name());
                outEditor.commit();
            }
        }
    }

    /**
     * Uses the stored name, not the instance field, so it needs no running service; UNKNOWN when
     * nothing is stored, and valueOf throws IllegalArgumentException for a name with no matching
     * constant.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREFS_PROPERTY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_PROPERTY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;

        // Put in the field before load() so onStartCommand and onDestroy can cancel the read.
        playlistStore = new PlaylistFile();

        if (playlistStore != null) {
            try {
                // Read before load() so reading time is not counted in the age.
                long now = System.currentTimeMillis();

                // Load the playlist
                playlistStore.load(this, filename);

                // A cancelled load returns null and leaves status as the caller set it; a failed
                // load returns null with ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = now - playlistStore.timestamp;

                    // Example: with maxAgeMillis 86400000, a timestamp 90000000 ms old gives age
                    // 90000000 and so STALE with a null result; a future timestamp gives a
                    // negative age, also STALE; maxAgeMillis of 0 or less turns the check off.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Create the object
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return(result);
    }

    /**
     * Saves only a non-null playlist to a filename other than null or ""; bad input or an
     * IOException from save() leads to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // While status is SAVING, onDestroy leaves this store uncancelled.
            playlistStore = new PlaylistFile(playlist);

            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;

                    Intent savedIntent = new Intent();

                    savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    savedIntent.putExtra(INTENT_EXTRA_FILENAME, filename);

                    sendBroadcast(savedIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // saved turns true only after save() returns, so any exception leaves it false and reaches
        // this branch.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * STATUS reflects the last value passed to setStatus.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();

        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        errorIntent.putExtra(INTENT_EXTRA_STATUS, status.name());

        if (filename != null) {
            errorIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorIntent);
    }

    /**
     * The three helpers read the persisted status, so a status left by a process that died
     * mid-step remains until the next setStatus; EXPANDING counts as loading and as saving, not
     * only as expanding.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
