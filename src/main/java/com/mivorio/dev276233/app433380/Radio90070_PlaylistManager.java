/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and tells other components the result by broadcast. LOAD fills the static current playlist
 * from a file if the file is not too old, EXPAND rebuilds that playlist with tracks read from
 * string-array resources and can save it, and SAVE writes it to a named file. Progress lives in a
 * status field mirrored into SharedPreferences under this class's own prefs name, which the static
 * status checks read. CANCEL is handled in onStartCommand on the main thread so it can interrupt
 * the worker; EXPAND and SAVE need a current playlist, so a LOAD or setCurrentPlaylist has to come
 * first.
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
 * Both the action strings and the stored status are keyed on PREFS_NAME, so intents and status
 * checks must use this class's constants.
 */
public class Radio90070_PlaylistManager extends IntentService {

    /**
     * The name given to the superclass names the worker thread that runs onHandleIntent.
     */
    public Radio90070_PlaylistManager() {
        super("Radio90070_PlaylistManager");
    }


    /**
     * Returns the static playlist that EXPAND and SAVE work on; null until a LOAD, EXPAND or
     * setCurrentPlaylist fills it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Any null result leaves the reason in status: STALE, NOT_FOUND, ERROR_LOADING, or the
     * caller's status when cancelled. The age check is skipped when ageLimit is zero or less.
     */
    private Playlist loadPlaylist(String filename, long ageLimit) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // Taken before the load so that load time is not added to the file's age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A cancelled or failed load builds nothing. A cancel leaves the status unchanged;
                // a failure sets ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long age = now - fileStore.timestamp;
                    // A negative age means the file's timestamp is later than now and is also
                    // treated as STALE; for example a limit of 3,600,000 ms and a file 4,000,000
                    // ms old gives STALE.
                    if (ageLimit > 0L && (age < 0L || age > ageLimit)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets other code provide the playlist that EXPAND and SAVE use without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Only a non-null playlist with a non-empty filename is written; every other case, and any
     * IOException from the write, ends in ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_LIST_MANAGER_FILE_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                    // Returning here keeps the success path from reaching the error status below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * setStatus must run before any broadcast, because broadcastError reads this field for its
     * status extra and the static checks read the stored copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs!=null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor!=null) {
                editor.putString(PREFS_KEY_STATUS, status.name());
                // commit blocks until the write is done, so the stored status is current before
                // the next broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status; filename and playlist id are attached only when given.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LIST_MANAGER_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads the stored status, so it can be called with any context even when no service instance
     * exists.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here, and as saving in isSaving below.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Falls back to UNKNOWN when nothing has been stored yet.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs!=null && prefs.contains(PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /**
     * Also the prefix of the action strings below, so this class's actions and status store are
     * its own.
     */
    private static final String PREFS_NAME = "com.mivorio.dev276233.app433380.Radio90070.PlaylistManager";


    public static final String ACTION_LIST_MANAGER_LOAD = PREFS_NAME + ".action.LOAD";

    public static final String ACTION_LIST_MANAGER_SAVE = PREFS_NAME + ".action.SAVE";

    public static final String ACTION_LIST_MANAGER_EXPAND = PREFS_NAME + ".action.EXPAND";

    public static final String ACTION_LIST_MANAGER_CANCEL = PREFS_NAME + ".action.CANCEL";


    public static final String ACTION_LIST_MANAGER_FILE_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_LOADED";

    public static final String ACTION_LIST_MANAGER_FILE_NOT_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_LIST_MANAGER_FILE_SAVED = PREFS_NAME + ".broadcast.PLAYLIST_SAVED";

    public static final String ACTION_LIST_MANAGER_FILE_EXPANDED = PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_LIST_MANAGER_ERROR = PREFS_NAME + ".broadcast.ERROR";


    /**
     * Extra keys are not built from PREFS_NAME, so their names stay the same for any manager
     * class.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS = "com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS";


    public static final String PREFS_KEY_STATUS = "STATUS";


    /**
     * 86,400,000 ms; used when a LOAD intent gives no max age.
     */
    public static final long MILLIS_IN_ONE_DAY = 24L * 60L * 60L * 1000L;


    /**
     * Static and shared by all callers of this class, so it outlives one service run.
     */
    private static Playlist currentPlaylist;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the main thread by a CANCEL and read on the worker thread; never reset, so later
     * LOAD and EXPAND intents in this instance end as cancelled.
     */
    private volatile boolean cancelled;

    private volatile PlaylistFile fileStore;

    /**
     * Kept so a cancel or onDestroy can stop the expander of the latest EXPAND.
     */
    private volatile PlaylistExpander expander;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked CANCELLED on teardown, but not while status is
        // SAVING, so a save in progress is left to finish.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each LOAD, EXPAND or SAVE sets its working status first, then a result status, then
     * broadcasts; an expand with save sends the EXPANDED broadcast followed by the save's
     * broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LIST_MANAGER_LOAD.equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // No max-age extra means one day; zero or less switches the age check off.
                long ageLimit = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, MILLIS_IN_ONE_DAY);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, ageLimit);
                    // Checked before the null test, since a cancelled load also returns null.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent extra = new Intent();
                        extra.setAction(ACTION_LIST_MANAGER_FILE_NOT_LOADED);
                        extra.addCategory(Intent.CATEGORY_DEFAULT);
                        // STALE, NOT_FOUND or ERROR_LOADING.
                        extra.putExtra(EXTRA_STATUS, status.name());
                        extra.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(extra);
                    } else if (playlist != null) {
                        Intent extra = new Intent();
                        extra.setAction(ACTION_LIST_MANAGER_FILE_LOADED);
                        extra.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist changes only on a fresh, complete load.
                        currentPlaylist = playlist;
                        extra.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(extra);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_LIST_MANAGER_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                Playlist playlist = null;
                Playlist expandedList = null;
                String filename = null;
                Resources resources = null;
                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] trackTypes = null;
                // Without a current playlist the branch ends with ERROR_EXPANDING and an error
                // broadcast carrying no id.
                playlist = currentPlaylist;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Requires the save extra to be true and the filename not empty; a null
                    // filename still passes and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before this intent was taken ends the branch before any
                    // resource is read.
                    if (cancelled) {
                        expandedList = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies id, title, description, author, image URL and category
                                // from the current playlist and builds tracks from the four
                                // resource arrays.
                                expandedList = expander
                                        .withDescription(playlist.getDescription())
                                        .withAuthor(playlist.getAuthor())
                                        .withImageUrl(playlist.getImageUrl())
                                        .withCategory(playlist.getCategory())
                                        .withTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // The cancel check runs after build, as a cancel can arrive during it, and
                    // takes priority over a returned list.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedList != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedList != null) {
                            Intent extra = new Intent();
                            extra.setAction(ACTION_LIST_MANAGER_FILE_EXPANDED);
                            extra.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers reading getCurrentPlaylist see
                            // the expanded list.
                            currentPlaylist = expandedList;
                            extra.putExtra(EXTRA_PLAYLIST_ID, expandedList.getId());
                            sendBroadcast(extra);
                        }
                        // The save's SAVING and SAVED or ERROR_SAVING statuses replace EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedList, filename);
                        }
                    } else {
                        // Reached when getResources gave null or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_LIST_MANAGER_SAVE.equals(action)) {
                // With no current playlist, savePlaylist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_LIST_MANAGER_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every intent before it is queued, which lets a CANCEL reach
     * the running file task or expander straight away.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LIST_MANAGER_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop; onDestroy then cancels any task still pending or
                // running.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by the superclass, and onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
