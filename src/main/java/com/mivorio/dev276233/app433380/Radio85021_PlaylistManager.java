/*
 * Serves playlist LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread
 * and announces each result by broadcast. Loading goes through PlaylistFile with an age limit,
 * expanding feeds four string-array resources into PlaylistExpander, and saving writes the current
 * playlist through a new PlaylistFile. The actions share their playlist through the static
 * currentPlaylist. Each status change is kept in a field and committed to private
 * SharedPreferences, which the static isLoading, isSaving and isExpanding helpers read. A CANCEL
 * intent is handled early in onStartCommand on the main thread.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * This service allows the app's playlist to be loaded and saved, and/or expanded, without freezing the UI
 */
public class Radio85021_PlaylistManager extends IntentService {

	/**
	 * Static, so it survives between service instances; LOAD and EXPAND set it, while EXPAND and
	 * SAVE read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the main thread writes these in onStartCommand and onDestroy while the
	 * worker thread reads them. The flag is only ever set to true, so after a cancel, each later
	 * LOAD or EXPAND on this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistExpander expander;
	private volatile PlaylistFile store;
	/**
	 * Last status set. The STATUS extras in broadcastError and PLAYLIST_NOT_LOADED read it, so the
	 * status has to be set before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio85021_PlaylistManager() {
		super("Radio85021_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist, or null when it is missing, unreadable, stale, cancelled or
	 * failed. A failed store sets ERROR_LOADING; a cancelled one leaves the status the caller set.
	 * With maxAgeMillis 86400000 and a timestamp 25 hours old, age is 90000000, so the status is
	 * STALE and the result is null. A maxAgeMillis of zero or less accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new PlaylistFile();
		if (store != null) {
			try {
				// Read before loading, so the read time itself is not counted in the age.
				long now = System.currentTimeMillis();

				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					// a stored playlist older than maxAgeMillis (or dated in the future) is not used
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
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
	 * Broadcasts PLAYLIST_SAVED on success. A null playlist, a null or empty filename, or an
	 * IOException from save leads to ERROR_SAVING and an ERROR broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// Overwrites any store from an earlier load, so a cancel or onDestroy targets this
			// save.
			store = new PlaylistFile(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only reached on a failed guard or a thrown IOException, because success returns early.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit is synchronous, so the new status is stored before any broadcast that follows and
	 * readStatus sees it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * STATUS comes from the field, so callers set the error status first. A null filename or
	 * playlistId is omitted.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.ERROR");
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

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Also true during EXPANDING, as is isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus aStatus = readStatus(context);
		return aStatus == PlaylistStatus.LOADING || aStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus aStatus = readStatus(context);
		return aStatus == PlaylistStatus.SAVING || aStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Works without a live instance because it reads the persisted value; absent a value it gives
	 * UNKNOWN.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException when the stored string is not a
			// PlaylistStatus name.
			retVal = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return retVal;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is allowed to finish; other pending or running store work is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		// Any pending or running expansion is cancelled regardless of status.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		String filename;
		long maxAgeInMillisecs;
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				maxAgeInMillisecs = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);	// 1 day
				// A missing or empty filename goes straight to ERROR_LOADING without touching the
				// store.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					// Checked before the result, so a cancel drops even a playlist that loaded.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast so receivers reading
							// getCurrentPlaylist get this playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Needs a playlist from LOAD or setCurrentPlaylist; without one, ERROR_EXPANDING
				// is broadcast with no id.
				Playlist aPlaylist = currentPlaylist;
				if (aPlaylist != null) {
					// Kept so that error broadcasts name the playlist that was being expanded.
					String playlistId = aPlaylist.getId();
					// Resource ids default to 0 when absent; files, titles, descriptions and track
					// types go to withTracks in that order.
					int filesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
					// A save follows only when SAVE_AFTER_EXPANDING is true and the filename is
					// not empty.
					boolean saveExpandedPlaylist =
							!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist result = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, aPlaylist.getId());
						return;
					} else if (aPlaylist == null) {
						// shouldn't get here
					} else {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(aPlaylist.getId(), aPlaylist.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								result = expander.withDescription(aPlaylist.getDescription())
										.withAuthor(aPlaylist.getAuthor()).withImageUrl(aPlaylist.getImageUrl()).withCategory(aPlaylist.getCategory())
										.withTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// A cancel during the build wins over a built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (result != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before the broadcast
							// and is the one saved below.
							currentPlaylist = result;
							broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", result.getId());
							sendBroadcast(broadcastIntent);
						}
						// Runs after PLAYLIST_EXPANDED, so the status goes EXPANDED, SAVING, then
						// SAVED or ERROR_SAVING.
						if (saveExpandedPlaylist) {
							savePlaylist(result, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.action.SAVE".equals(action)) {
				// Marks SAVING early, so onDestroy will not cancel the store savePlaylist creates.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				// Uses the shared currentPlaylist; when none is set, the outcome is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.action.CANCEL".equals(action)) {
				// doesn't do anything here
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Acts at once on the main thread rather than waiting behind queued intents. It flags
			// the store and expander as cancelled and stops the service, which triggers onDestroy.
			if ("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The intent, CANCEL included, is still queued for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
