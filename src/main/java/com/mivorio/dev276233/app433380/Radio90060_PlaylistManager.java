/*
 * Handles playlist jobs on an IntentService worker thread: LOAD reads a saved playlist file,
 * EXPAND builds a full playlist from the current one plus string-array resources, and SAVE writes
 * the current playlist to a file, each ending in a broadcast. The static currentPlaylist carries
 * the playlist between jobs, so LOAD or setCurrentPlaylist has to supply it before EXPAND or SAVE
 * can succeed. setStatus stores each status in private SharedPreferences as well, letting the
 * static isLoading, isExpanding and isSaving queries read it from another component. CANCEL is
 * handled in onStartCommand on the main thread, setting volatile flags that the worker checks
 * after each long step.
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

public class Radio90060_PlaylistManager extends IntentService {
	/**
	 * The file task of the latest load or save; onStartCommand and onDestroy mark it cancelled
	 * from the main thread, which is why it is volatile.
	 */
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;
	/**
	 * Last status set by this instance; broadcastError and the not-loaded broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives this service instance; EXPAND and SAVE read it, and a successful LOAD
	 * or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Radio90060_PlaylistManager() {
		super("Radio90060_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is allowed to finish on shutdown; a pending or running load is marked
		// cancelled instead.
		if(status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	// Loads the playlist from the local file.  Marks it stale if it is older than maxAgeMillis, and
	// returns null.
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		storage = new PlaylistFile();
		if(storage != null) {
			try {
				// Captured before load, so the age is measured from when loading began.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A cancelled load sets no status here, leaving LOADING for onHandleIntent to turn
				// into CANCELLED_LOADING.
				if (!storage.isCancelled() && !storage.isFailed()) {
					// Example: with the default 86400000 ms and a file stamped 25 hours ago, diff
					// is 90000000 and the status becomes STALE; a maxAgeMillis of 0 or less
					// disables the check, and a timestamp later than now (diff < 0) is also stale.
					long diff = now - storage.timestamp;
					if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fne) {
				// A missing file is reported as NOT_FOUND rather than ERROR_LOADING, and null is
				// returned as in every non-fresh case.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Saves only with a non-null playlist and a non-empty filename; other input, or an
	 * IOException, falls through to ERROR_SAVING and an error broadcast with the filename. Success
	 * sets SAVED, broadcasts PLAYLIST_SAVED and returns early to skip the error path.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if(p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistFile(p);
			if(storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager." + "extra.FILENAME",filename);
					sendBroadcast(broadcastIntent);

					return;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		// commit writes synchronously, so the status is already stored when the following
		// broadcast reaches a receiver that calls getStatus.
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if(spe != null) {
				spe.putString("STATUS", newStatus.name());
				spe.commit();
			}
		}
	}

	/**
	 * Sends the ERROR broadcast with the current status name, which callers set just before;
	 * filename and playlist ID are included only when non-null, so receivers must allow either to
	 * be missing.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.FILENAME", filename);
		}
		if(playlistID != null) {
			broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Reads the stored status, not the in-memory field, so it works with no service instance;
	 * EXPANDING counts as loading here and as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus s = getStatus(c);
		return(s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper c) {
		PlaylistStatus s = getStatus(c);
		return(s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus s = getStatus(c);
		return(s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * With no stored STATUS key the answer is UNKNOWN; a stored name goes back through valueOf,
	 * which throws IllegalArgumentException if it matches no constant.
	 */
	private static PlaylistStatus getStatus(ContextWrapper c) {
		SharedPreferences sp;
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		
		sp = c.getSharedPreferences("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null) {
			if(sp.contains("STATUS")) {
				String sname = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				s = PlaylistStatus.valueOf(sname);
			}
		}

		return s;
	}
	
	/**
	 * Runs on the IntentService worker thread, handling one intent at a time in arrival order; a
	 * null intent or unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		Intent broadcastIntent;
		
		if(workIntent != null) {
			String action = workIntent.getAction();
			
			if(("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				// A missing or empty filename skips loading and reports ERROR_LOADING; the age
				// limit is 24 hours when its extra is absent.
				String filename = workIntent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.FILENAME");
				long maxAgeMillis = workIntent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.MAX_AGE_MILLISECS", 
						86400000L/*24 hours*/);

				if (filename != null && !"".equals(filename)) {
					// Load the playlist, marking stale if necessary.
					Playlist p = loadPlaylist(filename, maxAgeMillis);
	
					// If we got something (fresh) rebroadcast it.
					if (cancelled || (storage != null && storage.isCancelled() || (expander != null && expander.isCancelled()))) {
						// Cancellation wins over the result, so a playlist loaded just as CANCEL
						// arrived is discarded and currentPlaylist keeps its old value.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						if(p != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so a receiver calling getCurrentPlaylist sees
							// the newly loaded playlist.
							currentPlaylist = p;
                            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.FILENAME",filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind (STALE, NOT_FOUND or
						// ERROR_LOADING).
						broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".action.EXPAND").equals(action)) {
				// With no currentPlaylist this goes directly to ERROR_EXPANDING with a null
				// playlist ID.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist p0 = currentPlaylist;
                String playlistID = null;
				if(p0 != null) {
                    playlistID = p0.getId();
					int filesResID = workIntent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.FILES_RES_ID", 0);
					int titlesResID = workIntent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.TITLES_RES_ID", 0);
					int quotesResID = workIntent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = workIntent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.TRACK_TYPES_RES_ID", 0);
					String filename = workIntent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.FILENAME");
					// An empty filename turns saving off; a null filename still reads the flag,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : workIntent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.SAVE_AFTER_EXPANDING", false);

					// Expand the playlist.
					Playlist p1 = null;
					// A cancel seen before building returns early, before any expander is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p0.getId());
						return;
					} else if (p0 != null) {
						Resources r = getResources();
						if(r != null) {
							expander = new PlaylistExpander(p0.getId(), p0.getTitle());
							if(expander != null) {
								// Each resource ID is 0 when its extra is absent, and
								// getStringArray throws Resources.NotFoundException for an ID
								// naming no array, so callers pass all four.
								String files[] = r.getStringArray(filesResID);
								String titles[] = r.getStringArray(titlesResID);
								String quotes[] = r.getStringArray(quotesResID);
								String trackTypes[] = r.getStringArray(trackTypesResID);

								p1 = expander.withDescription(p0.getDescription()).
										withAuthor(p0.getAuthor()).
										withImageUrl(p0.getImageUrl()).
										withCategory(p0.getCategory()).
										withTracks(files, titles, quotes, trackTypes).
										build();
							}
						}
					}
					// Checked after build because onStartCommand can cancel the expander from the
					// main thread during build; a cancelled build is reported as
					// CANCELLED_EXPANDING regardless of what it returned.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (p1 != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if(p1 != null) {
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = p1;
                            broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.PLAYLIST_ID",p1.getId());
							sendBroadcast(broadcastIntent);
						}

						// Saving follows the EXPANDED broadcast, so status goes EXPANDED, SAVING,
						// then SAVED or ERROR_SAVING.
						if(saveAfterExpanding) {
							savePlaylist(p1, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			} else if(("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".action.SAVE").equals(action)) {
				// savePlaylist sets SAVING again when its inputs are valid; this call makes SAVING
				// visible even when it then fails on a null playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				String filename = workIntent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager" + ".extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if(("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager" + ".action.CANCEL").equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent workIntent, int flags, int startID) {

	    // onStartCommand runs on the main thread before the intent is queued, so CANCEL acts at
	    // once instead of waiting behind the running job. The CANCEL intent still goes to super,
	    // which queues it, and its branch in onHandleIntent does nothing.
	    if((workIntent != null) && "com.mivorio.dev276233.app433380.Radio90060.PlaylistManager".concat(".action.CANCEL").equals(workIntent.getAction())) {
			cancelled = true;
			if(storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
	    
		return(super.onStartCommand(workIntent, flags, startID));
	}

}
