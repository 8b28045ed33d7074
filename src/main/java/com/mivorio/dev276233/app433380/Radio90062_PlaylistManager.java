/*
 * Handles playlist loading, expansion and saving requests sequentially on an IntentService worker
 * thread and announces results through broadcasts. A load checks a cached playlist file against a
 * maximum age and, when fresh, makes it the static currentPlaylist. An expand merges that
 * playlist's metadata with track arrays from resources into a new playlist and can save it
 * afterwards. A save writes the current playlist to a file. Status changes go to both an instance
 * field and private SharedPreferences, which the static helpers read. Cancellation is handled in
 * onStartCommand on the main thread through volatile flags the worker checks.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio90062_PlaylistManager extends IntentService {

	/**
	 * Static, so it is shared across instances and static callers. Successful LOAD and EXPAND set
	 * it; EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Holds the task of the most recent load or save. It is volatile because the main thread marks
	 * it cancelled while the worker uses it.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Only EXPAND sets it; it is kept so that a cancel or destroy can stop a running build.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Mirrors the last setStatus call; onDestroy consults it to spare a save in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Raised by CANCEL and never lowered here; it is checked after a load and before an expansion.
	 */
	private volatile boolean cancelled;

	public Radio90062_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio90062_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only for a completed, uncancelled load of a file within maxAgeMillis.
	 * Otherwise it returns null and leaves STALE, NOT_FOUND or ERROR_LOADING as the status for the
	 * caller to report.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist result = null;

		playlistFile = new PlaylistFile();
		if (playlistFile != null) {

			try {
				// Read before loading, so slow reads do not age the file.
				long now = System.currentTimeMillis();

				playlistFile.load(this, filename);

				// A cancelled load leaves the status at LOADING and returns null; a failed load
				// sets ERROR_LOADING and returns null.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// The cached file is stale when older than maxAgeMillis or dated in the future
					long age = now - playlistFile.timestamp;
					// With the default of 86400000 ms, a file stamped 3600000 ms ago gives age
					// 3600000, which is FRESH. A timestamp ahead of now gives a negative age,
					// which is STALE.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// Must precede the IOException catch, since it is a subclass; it gives a missing
				// file its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;

	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio90062_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an ERROR
	 * broadcast. Otherwise it saves and sends PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// While the status is SAVING, onDestroy does not cancel the file task.
		setStatus(PlaylistStatus.SAVING);

		// Overwrites the load task reference, so CANCEL now targets this save.
		playlistFile = new PlaylistFile(playlist);
		if (playlistFile == null) {
			return;
		}

		try {

			playlistFile.save(this, filename);

			setStatus(PlaylistStatus.SAVED);

			Intent broadcast = new Intent();
			broadcast.setAction("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcast);

		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field serves this instance; the synchronously committed preference serves readStatus
	 * callers elsewhere.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;

		SharedPreferences statusPrefs = getSharedPreferences("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager",
			MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor editor = statusPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}

	}

	/**
	 * The STATUS extra takes the current status, so it must be set before this call. Null
	 * arguments are left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent broadcast = new Intent();

		broadcast.setAction("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(broadcast);

	}

	/**
	 * Works from any context through the persisted status, without needing the service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gives UNKNOWN until setStatus has stored something, and otherwise converts the stored name
	 * with valueOf.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences statusPrefs = context.getSharedPreferences("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager",
			MODE_PRIVATE);
		if (statusPrefs != null && statusPrefs.contains("STATUS")) {
			result = PlaylistStatus.valueOf(statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// If destroyed while loading and not saving, cancel loading
		if (status != PlaylistStatus.SAVING && playlistFile != null) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				// The worker's later isCancelled checks see this state.
				playlistFile.state = TaskState.CANCELLED;
			}
		}

		// If destroyed while expanding, cancel expanding
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			String action = intent.getAction();
			// LOAD: an empty or missing FILENAME extra fails immediately; MAX_AGE_MILLISECS sets
			// the freshness limit.
			if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				// Defaults to one day
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} else {

					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// A CANCEL can land on the main thread while loading, so it is tested after
					// the load and overrides any result.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else {

						// The STATUS extra explains the failure with whatever loadPlaylist
						// recorded.
						if (playlist == null) {

							Intent broadcast = new Intent();

							broadcast.setAction("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);

						} else {

							if (playlist != null) {

								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast goes out, so receivers find it
								// through getCurrentPlaylist.
								currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
					}
				}

			} else if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.action.EXPAND".equals(action)) {

				// EXPAND needs a current playlist; with none, it reports ERROR_EXPANDING without
				// an id.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;

				// Copied to a local, so reassignments of the shared field during the build do not
				// affect it.
				Playlist sourcePlaylist = currentPlaylist;

				if (sourcePlaylist != null) {

					String sourcePlaylistId = sourcePlaylist.getId();

					// A missing resource-id extra yields 0.
					int filesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");

					// Needs the SAVE_AFTER_EXPANDING flag and a non-empty filename. A null
					// filename still passes and is turned down by savePlaylist.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// An early CANCEL returns before any expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else {

						if (sourcePlaylist != null) {

							Resources resources = getResources();
							if (resources != null) {

								playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
								if (playlistExpander != null) {
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									playlist = playlistExpander.withDescription(sourcePlaylist.getDescription()).
										withAuthor(sourcePlaylist.getAuthor()).
										withImageUrl(sourcePlaylist.getImageUrl()).
										withCategory(sourcePlaylist.getCategory()).
										withTracks(files, titles, descriptions, trackTypes).
										build();
								}
							}
						}
					}

					// Cancellation during the build discards its result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);

					} else {

						if (playlist != null) {

							setStatus(PlaylistStatus.EXPANDED);

							if (playlist != null) {

								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The new playlist becomes the shared current one and is announced
								// by its own id.
								currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(broadcast);
							}

							// Saving follows the EXPANDED broadcast, so receivers learn of the
							// expansion first.
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}

						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, sourcePlaylistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist reads no extra besides FILENAME and writes the playlist that is
				// current at this moment.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME"));

			} else if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			// Handled here, on the main thread, so it takes effect while a job is still running on
			// the worker.
			if ("com.mivorio.dev276233.app433380.Radio90062.PlaylistManager.action.CANCEL".equals(action)) {

				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// Stopping triggers onDestroy, which cancels the tasks again if they are still
				// pending or running.
				stopSelf();

			}
		}

		// The superclass still queues the intent; onHandleIntent then does nothing with CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

}
