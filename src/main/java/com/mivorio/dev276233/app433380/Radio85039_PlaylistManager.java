/*
 * Handles playlist jobs one by one on a worker thread: a LOAD intent reads a playlist file and
 * accepts it only if it is recent enough, an EXPAND intent rebuilds the current playlist with
 * tracks drawn from string-array resources and may save it, and a SAVE intent writes the current
 * playlist out. Results go out as broadcasts, and the accepted or rebuilt playlist is kept in a
 * static field read and replaced through the static accessors. Each status is stored in a volatile
 * field and in private shared preferences, which lets the static status checks answer from any
 * context. CANCEL is handled in onStartCommand before queuing, setting flags that the job in
 * progress looks at.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio85039_PlaylistManager extends IntentService {

	/**
	 * One slot shared by all instances and by callers of the static accessors; it changes only on
	 * a successful LOAD or EXPAND or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

    /**
     * The main thread reads and cancels these in onStartCommand and onDestroy while the worker
     * thread writes them, hence volatile.
     */
    private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Tracks the last status written by setStatus; its name is sent in ERROR and
	 * PLAYLIST_NOT_LOADED broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Never reset once a CANCEL sets it, so a later LOAD on this instance ends as
	 * CANCELLED_LOADING and a later EXPAND with a current playlist ends as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;

	public Radio85039_PlaylistManager() {
		// The superclass uses this name for its worker thread.
		super("Radio85039_PlaylistManager");
	}

    /**
     * Returns the loaded playlist, or null if none.
     *
     * @return The loaded Playlist object, or null if none
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
	/**
	 * Produces a playlist only for a file within the age limit; for any other outcome it returns
	 * null with STALE, NOT_FOUND or ERROR_LOADING left as the status.
	 */
	private Playlist loadPlaylist(String filename, 
			long maxAgeInMilliseconds) {
		Playlist playlist = null;
		// Assigned to the field so a CANCEL or onDestroy on the main thread can reach it during
		// load.
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Captured before load, so time spent reading does not add to the file's age.
				long now = System.currentTimeMillis();
			    playlistFile.load(this, filename);
			    // If load reports a cancel without throwing, no status is set here and it stays
			    // LOADING. An error without throwing sets ERROR_LOADING.
			    if (!playlistFile.isCancelled()  &&  !playlistFile.isFailed()) {
                    long fileAge = now - playlistFile.timestamp;
                    // Example: now 20,000 and timestamp 18,000 give fileAge 2,000, which is FRESH
                    // for a limit of 2,000 and STALE for 1,999; a limit of 0 or below skips the
                    // check. A negative age, from a timestamp ahead of now, is STALE while a limit
                    // applies.
                    if (maxAgeInMilliseconds <= 0  ||
                            (fileAge >= 0  &&  fileAge <= maxAgeInMilliseconds)) {
                        // Only a fresh file is turned into a playlist; a stale one leaves the
                        // result null.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
			    }
			    else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
			    }
			}
			catch (FileNotFoundException e) {
				// Must precede the IOException catch, since FileNotFoundException is its subclass
				// and the reverse order does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Swaps the playlist that EXPAND and SAVE use; no status is written and nothing is broadcast.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio85039_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * On success broadcasts PLAYLIST_SAVED with the filename; a null playlist, a null or empty
	 * filename, or an IOException from save leads to ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null  &&  filename != null  &&  !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
				    playlistFile.save(this, filename);
				    setStatus(PlaylistStatus.SAVED);
				    
	                Intent broadcastIntent = new Intent();
	                broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.broadcast.PLAYLIST_SAVED");
	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);       
					// Without this return the success path would fall into the error status and
					// broadcast below.
					return;
				}
				catch (IOException e) {
                    e.printStackTrace();
				}

			}
		}
	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
	}

	/**
	 * commit is synchronous, so the stored status is already readable by the static checks when a
	 * following broadcast goes out.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"com.mivorio.dev276233.app433380.Radio85039.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * The STATUS extra tells receivers which failure happened; FILENAME and PLAYLIST_ID are
	 * attached only when not null.
	 */
	private void broadcastError(String filename, 
			String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.broadcast.ERROR");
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
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING makes both isLoading and isSaving true, so callers asking either question wait on
	 * an expand too.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING)  ||  (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING)  ||  (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Gives UNKNOWN until setStatus has stored a value.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"com.mivorio.dev276233.app433380.Radio85039.PlaylistManager", MODE_PRIVATE);
		if (sharedPrefs != null  &&  sharedPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(
					sharedPrefs.getString(
							"STATUS", PlaylistStatus.UNKNOWN.name()
					)
			);
		}
		return status;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Leaves an in-progress save running; a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING  &&  
				playlistFile != null  && 
				(playlistFile.isPending()  ||
				 playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null  && 
				(expander.isPending()  || 
				 expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Called on the worker thread for one intent at a time, so no two jobs overlap; the LOAD,
	 * EXPAND and SAVE branches each end with one broadcast, or two when a successful expand is
	 * followed by a save.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				// 86,400,000 ms is one day, used when no limit is given; a value of 0 or less
				// disables the age check.
				long maxAge = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
				if (filename == null  ||  "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
				}
				else {
	           	    Playlist playlist = loadPlaylist(filename, maxAge);
	           	    // Tested after loading, so a CANCEL arriving mid-load replaces the status
	           	    // loadPlaylist set and the loaded playlist is thrown away.
	           	    if (cancelled  || 
	           	    		(playlistFile != null  &&  playlistFile.isCancelled())  ||  
	           	    		(expander != null  &&  expander.isCancelled())) {
	           	        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
	           	    }
	           	    else if (playlist != null) {
	           	        if (playlist != null) {
	        	            Intent broadcastIntent = new Intent();
	        	            broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        	            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so a receiver calling getCurrentPlaylist
							// gets the new playlist.
							Radio85039_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
	        	            sendBroadcast(broadcastIntent);
	           	        }
	           	    }
	           	    else {
	        	        Intent broadcastIntent = new Intent();
	        	        broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        	        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
	        	        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
	        	        sendBroadcast(broadcastIntent);
	           	    }
				}
			}

			else if ("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Copied once so the expand uses a single playlist throughout, even if
				// setCurrentPlaylist is called during it.
				Playlist currentPlaylist = Radio85039_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.getId();

                    // Absent resource id extras read as 0.
                    int filesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrsResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename still passes here and SAVE_AFTER_EXPANDING is read;
                    // savePlaylist then refuses the null name and reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

					// A cancel that came in before the expander was created stops the job here,
					// before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
					}
					else if (currentPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Id, title, description, author, image URL and category carry over
							// from the current playlist; the tracks are built from the four
							// resource arrays.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
							if (expander != null) {
								String[] filenames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descrsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlist = 
										expander.withDescription(currentPlaylist.getDescription()).
										withAuthor(currentPlaylist.getAuthor()).
										withImageUrl(currentPlaylist.getImageUrl()).
										withCategory(currentPlaylist.getCategory()).
										withTracks(filenames, titles, descriptions, trackTypes).
										build();		
								
							}
						}
					}
					// A cancel during the build takes precedence, and the built playlist is
					// discarded.
					if (expander != null  &&  expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced only on success; an error or cancel leaves the earlier
							// playlist in place.
							Radio85039_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Saving happens in the same job after the EXPANDED broadcast, so
						// PLAYLIST_EXPANDED reaches receivers before PLAYLIST_SAVED or an ERROR
						// with ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
					}
					
				}
				else {
					// No current playlist exists, so the error has no filename and no id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
				}
			}

			else if ("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.action.SAVE".equals(action)) {
				// Written even when savePlaylist will refuse the input, so the stored status goes
				// through SAVING before ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Radio85039_PlaylistManager.currentPlaylist, 
						intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME"));
			}
			
			else if ("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
			
		}
	}

	/**
	 * Called on the main thread for each incoming intent before the superclass queues it, so a
	 * CANCEL reaches the running job without waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, 
			int flags, 
			int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev276233.app433380.Radio85039.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf requests that the service stop; the CANCEL intent is still passed on to
				// the superclass below.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
