/*
 * Runs playlist load, expand and save jobs as an IntentService. onHandleIntent handles one queued
 * intent at a time on a worker thread, choosing the work by the intent's action, while
 * onStartCommand on the main thread flags a running job as soon as a CANCEL comes in. The playlist
 * produced by a LOAD or EXPAND sits in a static field shared by every instance, and later EXPAND
 * and SAVE jobs start from it. Each step's PlaylistStatus goes into a field and into private
 * SharedPreferences, where the static is* queries read it back. Results are announced by
 * broadcasts carrying the filename, the status or the playlist id.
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

public class Radio85025_PlaylistManager extends IntentService {
    /**
     * One value for all instances that lasts while the process lives. It is written by a
     * successful LOAD or EXPAND or by setCurrentPlaylist, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Marked volatile because the main thread reads or changes these in onStartCommand and
     * onDestroy while onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Only a CANCEL in onStartCommand sets this and nothing clears it, so it stays true for every
     * later job of this service instance.
     */
    private volatile boolean cancelled;

    public Radio85025_PlaylistManager() {

        // The IntentService uses this name for its worker thread.
        super("Radio85025_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    /**
     * Returns the playlist only when it loaded and is fresh. Otherwise it returns null and sets
     * the status to STALE, NOT_FOUND or ERROR_LOADING. A load that fails without an exception
     * also sets ERROR_LOADING, and a cancelled load leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;
        // Stored in the field so a CANCEL seen by onStartCommand can mark this load cancelled
        // while it is still running.
        playlistFile = new PlaylistFile();

        if (playlistFile != null) {
            try {
                // Captured before loading, so the read time itself is not counted in the age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                if ((!playlistFile.isCancelled()) && (!playlistFile.isFailed())) {
                    // Under the default max age of 86400000 ms, a file stamped 90000000 ms ago is
                    // STALE. A timestamp ahead of now gives a negative age and is STALE too,
                    // unless the max age is non-positive.
                    long age = (now - playlistFile.timestamp);

                    // a non-positive max age means the saved playlist never goes stale
                    if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
                        // The playlist is built only from a fresh file, so a stale file is read
                        // but yields nothing.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.isFailed()) {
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
     * Saves the playlist under the filename and broadcasts PLAYLIST_SAVED with it. A null
     * playlist, a null or empty filename, or an IOException each end at ERROR_SAVING with an ERROR
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so that onDestroy, finding the status SAVING, does not cancel this
            // write.
            playlistFile = new PlaylistFile(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only failed input checks or an exception from save get here, because success returns
        // early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field, then writes the enum name under STATUS with a synchronous commit, so static
     * queries from elsewhere see the new status once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers must set the status before this.
     * FILENAME and PLAYLIST_ID are added only when they are not null.
     */
    @SuppressWarnings("SameParameterValue")
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the stored status, so it can be asked from any context even with no service instance
     * alive. A status left by an earlier run is returned as stored.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {

        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // True for LOADING and for EXPANDING, because an expand counts as loading.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        // EXPANDING counts as saving as well, since an expand can finish with a save.
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    private static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences name must match the one in setStatus, or the queries find nothing and
        // report UNKNOWN.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager", Context.MODE_PRIVATE);

        if ((prefs != null) && (prefs.contains("STATUS"))) {
            // valueOf throws IllegalArgumentException when the stored name matches no
            // PlaylistStatus constant, so renaming a constant affects statuses already stored.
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

        // A save under way is allowed to finish, and only a load still pending or running is
        // marked cancelled. The test uses this instance's in-memory status.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                // The expander is cancelled regardless of status.
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first, so isLoading is true for the entire job.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                // Without a max-age extra this is 86400000 ms, that is 24 hours.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Any of three cancel sources overrides the status loadPlaylist left: the
                    // service flag, the file task, or an expander still cancelled from an earlier
                    // EXPAND in this instance.
                    if ((!cancelled)
                            && ((playlistFile == null) || (!playlistFile.isCancelled()))
                            && ((playlistExpander == null) || (!playlistExpander.isCancelled()))) {
                        if (playlist != null) {

                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist changes only on a successful load. The
                                // broadcast carries just the filename, so the playlist is reached
                                // through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Reports the status loadPlaylist recorded, such as STALE or
                            // NOT_FOUND, or FRESH when the file loaded but gave no playlist.
                            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename fails immediately, before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes a local snapshot of the shared playlist that shadows the static field, so
                // setCurrentPlaylist running meanwhile does not change what is expanded.
                Playlist currentPlaylist = Radio85025_PlaylistManager.currentPlaylist;
                Playlist playlist;

                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.getId();
                    // Each resource id defaults to 0 if the extra is missing, and getStringArray
                    // throws Resources.NotFoundException for it, so callers must supply all four.
                    int filesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0x0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0x0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0x0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0x0);
                    String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                    // A save needs the extra set to true and a non-empty filename. A null filename
                    // passes this check, and savePlaylist then ends at ERROR_SAVING.
                    boolean saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // If the cancel came before expansion started, the job stops here without
                    // building or saving.
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Built and stored in the field before the build starts, so a CANCEL
                            // can call cancel on it mid-build.
                            playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());

                            if (playlistExpander != null) {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] = resources.getStringArray(descriptionsResId);
                                String trackTypes[] = resources.getStringArray(trackTypesResId);
                                // Copies the current playlist's id, title, description, author,
                                // image URL and category, and builds the tracks from the four
                                // string arrays.
                                playlist = playlistExpander.withDescription(currentPlaylist.getDescription())
                                        .withAuthor(currentPlaylist.getAuthor())
                                        .withImageUrl(currentPlaylist.getImageUrl())
                                        .withCategory(currentPlaylist.getCategory())
                                        .withTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // Tested after the build so that a cancel during expansion throws the result
                    // away: the shared playlist stays as it was and no save runs.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, and any save
                            // below writes this same object.
                            Radio85025_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs within this job after the EXPANDED status and broadcast.
                        // savePlaylist then moves the status to SAVING and on to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries no
                    // filename and no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever the shared playlist holds. If it is null, the job ends at
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every start request before the intent is queued, which lets a
     * CANCEL act while onHandleIntent is still busy with an earlier job.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.action.CANCEL".equals(action)) {
                // The worker thread picks this up through the volatile field at its next check.
                cancelled = true;

                if (playlistFile != null) {
                    // The file task is cancelled by setting its state field, while the expander is
                    // stopped through its cancel method.
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf(); // request to stop...
            }
        }

        // The super call queues the intent, so a CANCEL is also passed to onHandleIntent, which
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
