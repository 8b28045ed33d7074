/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. A LOAD reads a file through PlaylistFile, checks its age
 * and, on success, stores the result in the static current playlist. An EXPAND rebuilds that
 * playlist with tracks from four string-array resources through PlaylistExpander and may then save
 * it, and a SAVE writes the current playlist to a named file. Every status change goes through
 * setStatus, which keeps the field and a private SharedPreferences entry in step, so the static
 * isLoading, isSaving and isExpanding checks work from any context. A CANCEL is acted on in
 * onStartCommand, before it is queued, by raising a flag and cancelling the held file task or
 * expander.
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
 * An {@link android.app.IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread.
 */
public class Radio90069_PlaylistManager extends IntentService {
    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     */
    public Radio90069_PlaylistManager() {
        super("Radio90069_PlaylistManager");
    }


    /**
     * Returns the playlist shared by all instances of this class; it stays null until a successful
     * LOAD or EXPAND, or a call to setCurrentPlaylist, sets it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the load finished without cancel or failure and the file is
     * young enough; every other path returns null and leaves the reason in status. An ageLimit of
     * zero or less turns the age check off.
     */
    private Playlist loadPlaylist(String filename, long ageLimit) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // The clock is read before the load, so the time the load itself takes is not
                // counted in the file's age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                // If the load was cancelled or failed without throwing, no playlist is built. A
                // cancel leaves the status as the caller left it; a failure sets ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long age = now - fileStore.timestamp;
                    // With the default one-day limit of 86,400,000 ms, a file stamped 90,000,000
                    // ms ago gives age > limit and is STALE; a timestamp in the future gives a
                    // negative age and is STALE too.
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

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts FILE_SAVED on success; a null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);

                    // SAVED is stored before the broadcast, so a receiver that calls isSaving
                    // already sees the save as over.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_LIST_MANAGER_FILE_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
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
     * The field feeds the broadcast extras and the stored copy feeds the static checks, so both
     * are written together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs!=null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor!=null) {
                editor.putString(PREFS_KEY_STATUS, status.name());
                // commit writes synchronously, so the stored status is updated before any
                // broadcast that follows it is sent.
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so callers must call setStatus before this;
     * filename and id extras are added only when not null.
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
     * These checks read the stored status rather than the field, so any component with a context
     * can ask, whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as both loading and saving, so a caller guarding either kind of work also
     * waits during an expand.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A status key that was never written gives UNKNOWN.
        if (prefs!=null && prefs.contains(PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /**
     * Serves as the preferences file name and as the prefix of every action string, so this class
     * has its own status store and its own actions.
     */
    private static final String PREFS_NAME = "com.mivorio.dev276233.app433380.Radio90069.PlaylistManager";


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
     * The extra keys carry no class prefix, so the same keys are read and written whichever
     * manager class is used.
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
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age limit a LOAD uses when the intent has no
     * max-age extra.
     */
    public static final long MILLIS_IN_ONE_DAY = 24L * 60L * 60L * 1000L;


    private static Playlist currentPlaylist;

    /**
     * The mutable fields are volatile because onStartCommand and onDestroy run on the main thread
     * while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL and never cleared, so for the rest of this instance a LOAD ends as
     * CANCELLED_LOADING and an EXPAND as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Holds the file task of the latest load or save so a cancel or onDestroy can mark it
     * CANCELLED.
     */
    private volatile PlaylistFile fileStore;

    private volatile PlaylistExpander expander;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the file task is left alone, so teardown does not cut off a save;
        // a pending or running load is marked CANCELLED.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles one intent at a time in arrival order. Each LOAD, EXPAND and SAVE sets a working
     * status first and ends with a result status and a broadcast; an expand with save sends the
     * EXPANDED broadcast and then the save's own.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LIST_MANAGER_LOAD.equals(action)) {
                Playlist playlist = null;
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An absent max-age extra means one day.
                long ageLimit = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, MILLIS_IN_ONE_DAY);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, ageLimit);
                    // The cancel test comes first because a cancelled load also returns null and
                    // would otherwise be reported as NOT_LOADED.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent extra = new Intent();
                        extra.setAction(ACTION_LIST_MANAGER_FILE_NOT_LOADED);
                        extra.addCategory(Intent.CATEGORY_DEFAULT);
                        // Says why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                        extra.putExtra(EXTRA_STATUS, status.name());
                        extra.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(extra);
                    } else if (playlist != null) {
                        Intent extra = new Intent();
                        extra.setAction(ACTION_LIST_MANAGER_FILE_LOADED);
                        extra.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a fresh, complete load replaces the shared playlist; stale, missing
                        // or failed loads leave the old one.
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
                // EXPAND works on whatever LOAD or setCurrentPlaylist last left; with none it ends
                // at once with ERROR_EXPANDING and an error broadcast with no id.
                playlist = currentPlaylist;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, but savePlaylist then ends in
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this intent was taken stops the branch before
                    // any resource is read.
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
                    // Checked after build because a cancel from onStartCommand can land while
                    // build runs; a cancelled expander wins even when build returned a list.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedList != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedList != null) {
                            Intent extra = new Intent();
                            extra.setAction(ACTION_LIST_MANAGER_FILE_EXPANDED);
                            extra.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so a receiver
                            // calling getCurrentPlaylist gets the expanded list.
                            currentPlaylist = expandedList;
                            extra.putExtra(EXTRA_PLAYLIST_ID, expandedList.getId());
                            sendBroadcast(extra);
                        }
                        // The save runs after the EXPANDED broadcast, so its SAVING and SAVED or
                        // ERROR_SAVING statuses overwrite EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedList, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_LIST_MANAGER_SAVE.equals(action)) {
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_LIST_MANAGER_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
     * effect while an earlier intent is still being handled.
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
                stopSelf();
            }
        }

        // A CANCEL is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
