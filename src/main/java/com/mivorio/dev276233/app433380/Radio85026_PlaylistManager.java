/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: LOAD reads a saved
 * playlist and checks its age, EXPAND builds a full playlist from the current one plus
 * string-array resources, and SAVE writes the current playlist to a file. Results leave the
 * service only as broadcasts and as a status name written to private shared preferences, which the
 * static is* helpers read back from any context. The loaded or expanded playlist is kept in a
 * static field, so EXPAND and SAVE act on whatever an earlier LOAD, EXPAND or setPlaylist left
 * there. CANCEL is acted on in onStartCommand on the main thread, so it can flag the task that is
 * already running.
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

public class Radio85026_PlaylistManager extends IntentService {

	/**
	 * Written by onStartCommand and onDestroy on the main thread and used by the worker thread,
	 * hence volatile; each load or save replaces it with a new PlaylistFile.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent and never cleared here, so once true every later LOAD on this
	 * instance ends as CANCELLED_LOADING, as does every EXPAND that finds a current playlist.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status; setStatus keeps it equal to the stored value, and
	 * broadcastError and PLAYLIST_NOT_LOADED report it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives this service instance and is shared by every instance of this class
	 * in the process; LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Radio85026_PlaylistManager() {
		super("Radio85026_PlaylistManager");
	}
	
	/**
	 * Returns the stored playlist only when the load neither failed nor was cancelled and its age
	 * passes the check, else null with the reason left in status. With the default limit of
	 * 86,400,000 ms, a file stamped 3,600,000 ms ago is FRESH, one stamped 90,000,000 ms ago is
	 * STALE, and a future timestamp gives a negative age and is STALE. A limit of 0 or below
	 * accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		// Read before the load, so the time the load takes is not added to the age.
		final long currentTime = System.currentTimeMillis();
		// Stored in the field before load starts, so a CANCEL arriving meanwhile can mark this
		// store cancelled.
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				playlistStore.load(this, filename);
				// When the store reports cancelled without throwing, no status is set here and the
				// caller's LOADING stays in place. A failed store sets ERROR_LOADING.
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
	 * A null playlist or a null or empty filename skips writing and goes straight to ERROR_SAVING
	 * with an error broadcast; a write failure ends the same way. On success status becomes SAVED
	 * and PLAYLIST_SAVED carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = (playlist == null || filename == null || "".equals(filename));
		if (!error) {
			// Set again here because EXPAND reaches this method with status EXPANDED, and
			// onDestroy must see SAVING to leave the write uncancelled.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					//broadcast
					final Intent intent = new Intent()
						.setAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_SAVED")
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
	 * commit writes synchronously, so a readStatus call made right after returns the new value.
	 */
	private void setStatus(PlaylistStatus pStatus) {
		status = pStatus;
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final Editor ed = prefs.edit(); 
			if (ed != null) {
				ed.putString("STATUS", pStatus.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Reports the current status, so callers set it first; the filename and playlist id extras are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {
		final Intent intent = new Intent()
			.setAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.ERROR")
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
	 * EXPANDING counts as both loading and saving for these two checks.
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
	 * Returns UNKNOWN when nothing has been stored yet. The stored text goes through valueOf,
	 * which needs an exact PlaylistStatus constant name, as setStatus writes.
	 */
	private static PlaylistStatus readStatus(ContextWrapper cwrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = cwrapper.getSharedPreferences("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager", Context.MODE_PRIVATE);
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
		// A save in progress is left to finish; only a pending or running load is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status is.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {

			final String action = intent.getAction();
			
			// A missing or empty filename gives ERROR_LOADING. Otherwise a cancel seen by the
			// flag, the store or the expander gives CANCELLED_LOADING; a loaded playlist becomes
			// current and PLAYLIST_LOADED is sent; a null result sends PLAYLIST_NOT_LOADED with
			// the status loadPlaylist left, such as NOT_FOUND or STALE.
			if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				// Defaults to 86,400,000 ms, one day, when the extra is absent; the int product
				// fits below Integer.MAX_VALUE before widening to long.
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
									.setAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_LOADED")
									.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								sticky.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(sticky);
							}
						} else {
							//broadcast
							final Intent sticky = new Intent()
								.setAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED")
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
			} else if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.action.EXPAND".equals(action)) {
				// Needs a current playlist; with none it ends as ERROR_EXPANDING with no playlist
				// id. Its id, title, description, author, image URL and category are copied, and
				// tracks come from four string arrays whose resource ids arrive as extras, each 0
				// when absent.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist_src = currentPlaylist;
				if (playlist_src != null) {
					final String playlist_id = playlist_src.getId();
					final int filesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so save can be true with no filename;
					// savePlaylist then reports ERROR_SAVING.
					final boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					Playlist playlist = null;
					// Checked before reading resources, so an earlier cancel skips the build;
					// return ends this intent with status CANCELLED_EXPANDING.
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
					// Checked after build, so a cancel that reached the expander during the build
					// discards its result even if non-null.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							//broadcast
							final Intent sticky = new Intent()
								.setAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
								.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							sticky.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							this.sendBroadcast(sticky);
						}
						// PLAYLIST_EXPANDED is sent before the save starts, and a save failure
						// does not undo the new current playlist.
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
			} else if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current; savePlaylist itself rejects a null playlist
				// or filename.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.action.CANCEL".equals(action)) {
				//NO-OP
			}
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so CANCEL reaches a
		// task onHandleIntent is still running; super still queues the CANCEL intent, which does
		// nothing there.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Asks the service to stop; onDestroy then cancels the expander again if it is
				// still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
