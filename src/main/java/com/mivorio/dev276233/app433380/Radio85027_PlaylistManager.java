/*
 * Handles playlist work sequentially on the IntentService worker thread: LOAD reads a stored
 * playlist and judges its age, EXPAND rebuilds the current playlist with tracks taken from
 * string-array resources, and SAVE writes the current playlist to a file. Outcomes are published
 * only as broadcasts and as a status name in private shared preferences, which the static is*
 * methods read from any context. The current playlist lives in a static field, so EXPAND and SAVE
 * depend on an earlier LOAD, EXPAND or setPlaylist. CANCEL takes effect in onStartCommand on the
 * main thread, marking whatever task is under way.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio85027_PlaylistManager extends IntentService {

	/**
	 * volatile because onStartCommand and onDestroy touch it on the main thread while
	 * onHandleIntent uses it on the worker thread; each load or save installs a fresh
	 * PlaylistFile.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Only a CANCEL intent sets it and nothing here resets it, so afterwards each LOAD on this
	 * instance ends as CANCELLED_LOADING, and so does each EXPAND that has a current playlist.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the stored status through setStatus; broadcastError and PLAYLIST_NOT_LOADED send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it survives this instance and is shared by all instances of this class in the
	 * process; only successful LOAD and EXPAND replace it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Radio85027_PlaylistManager() {
		super("Radio85027_PlaylistManager");
	}
	
	/**
	 * Gives back the stored playlist only when the load did not fail or get cancelled and the age
	 * passes, otherwise null with the reason in status. With a limit of 86,400,000 ms, a file
	 * written 60,000 ms ago is FRESH, one written 100,000,000 ms ago is STALE, and a timestamp
	 * ahead of now makes the age negative and STALE. A limit at or below 0 skips the age test.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		// Taken before loading, so the load's own duration does not count toward the age.
		final long currentTime = System.currentTimeMillis();
		// Put in the field before load, so a CANCEL during the load can mark this store cancelled.
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				playlistStore.load(this, filename);
				// A cancelled load that throws nothing sets no status, leaving LOADING from the
				// caller. A failed one sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					final long playlistAge = currentTime - playlistStore.timestamp;
					if (maxAgeMilliSecs <= 0 || playlistAge >= 0 && playlistAge <= maxAgeMilliSecs) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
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
		return playlist;
	}
	
	/**
	 * Invalid input, meaning a null playlist or a null or empty filename, and any write failure
	 * both end as ERROR_SAVING with an error broadcast. A successful write sets SAVED and sends
	 * PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = (playlist == null || filename == null || "".equals(filename));
		if (!error) {
			// Needed because EXPAND calls this with status EXPANDED; onDestroy leaves the store
			// alone only while status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					//broadcast
					final Intent intent = new Intent()
						.setAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_SAVED")
						.addCategory(Intent.CATEGORY_DEFAULT)
						.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(intent);
				} catch (IOException e) {
					error = true;
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit writes synchronously, so readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus pStatus) {
		status = pStatus;
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final Editor ed = prefs.edit(); 
			if (ed != null) {
				ed.putString("STATUS", pStatus.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Sends the current status, so it must follow setStatus; filename and playlist id are attached
	 * only when non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {
		final Intent intent = new Intent()
			.setAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.ERROR")
			.addCategory(Intent.CATEGORY_DEFAULT)
			.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlist_id != null) {
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		}
		this.sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper cwrapper) {
		return (readStatus(cwrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING makes both this check and isSaving true.
	 */
	static boolean isLoading(ContextWrapper cwrapper) {
		final PlaylistStatus status = readStatus(cwrapper); 
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper cwrapper) {
		final PlaylistStatus status = readStatus(cwrapper); 
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * UNKNOWN when no status has been stored. valueOf requires the stored text to match a
	 * PlaylistStatus constant name, which setStatus guarantees by writing name().
	 */
	private static PlaylistStatus readStatus(ContextWrapper cwrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = cwrapper.getSharedPreferences("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Leaves a running save alone; a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled in every status.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {

			final String action = intent.getAction();
			
			// An absent or empty filename gives ERROR_LOADING. Otherwise a cancel noticed by the
			// flag, the store or the expander gives CANCELLED_LOADING; a loaded playlist becomes
			// current with PLAYLIST_LOADED; a null result sends PLAYLIST_NOT_LOADED carrying the
			// status left by loadPlaylist, such as STALE or NOT_FOUND.
			if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				// One day, 86,400,000 ms, when the extra is missing; the int product stays below
				// Integer.MAX_VALUE before it becomes long.
				final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				
				final boolean error = (filename == null || "".equals(filename));
				Playlist playlist = null;
				if (!error) {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								//broadcast
								final Intent sticky = new Intent()
									.setAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_LOADED")
									.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								sticky.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(sticky);
							}
						} else {
							//broadcast
							final Intent sticky = new Intent()
								.setAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED")
								.addCategory(Intent.CATEGORY_DEFAULT)
								.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name())
								.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(sticky);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.action.EXPAND".equals(action)) {
				// Requires a current playlist, else ERROR_EXPANDING with no playlist id. The new
				// playlist copies its id, title, description, author, image URL and category and
				// takes tracks from four string arrays named by resource-id extras that default to
				// 0.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist_src = currentPlaylist;
				if (playlist_src != null) {
					final String playlist_id = playlist_src.getId();
					final int filesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
					// Only an empty filename blocks saving here; a null one leaves save true and
					// savePlaylist then reports ERROR_SAVING.
					final boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					Playlist playlist = null;
					// Tested before any resource is read, so an earlier cancel avoids the build;
					// returning ends the intent with CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_src.getId());
						return;
					} else if (playlist_src != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(playlist_src.getId(), playlist_src.getTitle());
							if (playlistExpander != null) {
				    			final String[] files = resources.getStringArray(filesResId);
				    			final String[] titles = resources.getStringArray(titlesResId);
				    			final String[] descriptions = resources.getStringArray(descriptionsResId);
				    			final String[] trackTypes = resources.getStringArray(trackTypesResId);
				    			playlist = playlistExpander.withDescription(playlist_src.getDescription()).withAuthor(playlist_src.getAuthor()).withImageUrl(playlist_src.getImageUrl()).withCategory(playlist_src.getCategory()).withTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Tested after build, so a cancel the expander received during building throws
					// the result away even when non-null.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							//broadcast
							final Intent sticky = new Intent()
								.setAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
								.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							sticky.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							this.sendBroadcast(sticky);
						}
						// The save begins only after PLAYLIST_EXPANDED is sent, and a failed save
						// keeps the expanded playlist current.
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.action.SAVE".equals(action)) {
				// Acts on the current playlist; savePlaylist rejects a null playlist or filename.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.action.CANCEL".equals(action)) {
				//NO-OP
			}
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for each arriving intent, before it is queued, so CANCEL can
		// stop a task onHandleIntent is in the middle of; super still queues the CANCEL intent,
		// where it does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Requests a stop; onDestroy cancels the expander again if it is still pending or
				// running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
