/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * shares the result through the static currentPlaylist, and reports each outcome as a broadcast. A
 * load reads a file into currentPlaylist. An expand rebuilds currentPlaylist with tracks from four
 * string-array resources and may then save it. A save writes currentPlaylist to a file, so both
 * expand and save depend on an earlier successful load or expand. Every status change is written
 * to private shared preferences, which the static is… checks read from any context, while a cancel
 * intent is caught in onStartCommand on the main thread so it can stop work already running.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio85034_PlaylistManager extends IntentService {
		
    /**
     * Receivers must register for these exact action strings; details of the outcome travel in the
     * EXTRA_ keys below, not in the action.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.ERROR";
    
    /**
     * Callers reach the service only through intents carrying one of these actions; an intent with
     * any other action passes every branch of onHandleIntent and does nothing.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.action.CANCEL";

    /**
     * Status is kept in this preferences file as well as in the field, so the static readers below
     * can see it from another component without holding the service instance.
     */
    private static final String PREFS_NAME = "com.mivorio.dev276233.app433380.Radio85034.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";
    
    /**
     * The four _RES_ID extras hold string-array resource IDs and are read only by the expand
     * branch; FILENAME is used by load, save and save-after-expand.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME = "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; broadcastError reports whatever value this holds.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a cancel intent and never cleared, so once true every later load and expand
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared by all requests: load and expand replace it, expand and save read it, and receivers
	 * of the loaded and expanded broadcasts fetch the playlist from here because the intent
	 * carries only a filename or id.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * The name given to super labels the worker thread that runs onHandleIntent.
	 */
	public Radio85034_PlaylistManager() {
		super("Radio85034_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
	   return currentPlaylist;
	}
	
	/**
	 * Returns null when the file is missing, unreadable, stale, failed or cancelled. A failed load
	 * sets ERROR_LOADING, and a cancelled load leaves the caller's LOADING status in place.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
       Playlist result = null;
       playlistStore = new PlaylistFile();
       if(playlistStore != null) {
           try {
               // The clock is read before load, so the time spent loading is not counted in the
               // file's age.
               long now = System.currentTimeMillis();
               playlistStore.load(this, filename);
               if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                   long age = now - playlistStore.timestamp;
                   // A limit of 0 or less turns the age check off; otherwise a timestamp in the
                   // future (negative age) also counts as stale. Example: with the 86,400,000 ms
                   // default and a file stamped 90,000,000 ms before now, age exceeds the limit,
                   // status becomes STALE and null is returned.
                   if(maxAgeInMilliSecs>0 && (age < 0 || age > maxAgeInMilliSecs)) {
                       setStatus(PlaylistStatus.STALE);
                   } else {
                       result = playlistStore.getPlaylist(this);
                       setStatus(PlaylistStatus.FRESH);
                   }
               } else if(playlistStore.isFailed()) {
                   setStatus(PlaylistStatus.ERROR_LOADING);
               }
           } catch (FileNotFoundException e) {
               // A missing file is kept apart from other read errors so the not-loaded broadcast
               // can report NOT_FOUND instead of ERROR_LOADING.
               setStatus(PlaylistStatus.NOT_FOUND);
           } catch (IOException e) {
               e.printStackTrace();
               setStatus(PlaylistStatus.ERROR_LOADING);
           }
       }
       return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
	    currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename is rejected before any file is touched,
	 * reporting ERROR_SAVING with whatever filename was given.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
       if(playlistToSave == null || filename == null || "".equals(filename)) {
           setStatus(PlaylistStatus.ERROR_SAVING);
           broadcastError(filename, null);
           return;
       }
	    setStatus(PlaylistStatus.SAVING);
       // Once playlistStore points at this save task, a cancel intent sets its state, while
       // onDestroy leaves it alone as long as status is SAVING.
       playlistStore = new PlaylistFile(playlistToSave);
       if(playlistStore != null) {
           try {
               playlistStore.save(this, filename);
               // SAVED is committed before the broadcast, so a receiver calling
               // isSavingOrExpanding already sees the save as finished.
               setStatus(PlaylistStatus.SAVED);
               Intent broadCast = new Intent();
               broadCast.setAction(BROADCAST_PLAYLIST_SAVED);
               broadCast.addCategory(Intent.CATEGORY_DEFAULT);
               broadCast.putExtra(EXTRA_FILENAME, filename);
               sendBroadcast(broadCast);
           } catch (IOException e) {
               e.printStackTrace();
               setStatus(PlaylistStatus.ERROR_SAVING);
               broadcastError(filename, null);
           }
       }
	}
	
    /**
     * The field and the preferences are both updated on every call; commit writes synchronously,
     * so when a broadcast follows, readStatus elsewhere already returns the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
       status = newStatus;
       SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
       if(prefs != null) {
           SharedPreferences.Editor prefsEditor = prefs.edit();
           if(prefsEditor != null) {
               prefsEditor.putString(PREFS_STATUS_KEY, newStatus.name());
               prefsEditor.commit();
           }
       }
    }

    /**
     * The broadcast carries the current status field, so callers must call setStatus first; a null
     * filename or playlist id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadCast = new Intent();
        broadCast.setAction(BROADCAST_ERROR);
        broadCast.addCategory(Intent.CATEGORY_DEFAULT);
        broadCast.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            broadCast.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            broadCast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadCast);
    }
    
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx)==PlaylistStatus.EXPANDING;
    }

    /**
     * These checks read only the preferences, so they reflect the last status written even after
     * the service has stopped; a LOADING or EXPANDING value stays until the next setStatus call.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING;
    }
    
    private static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // With no stored key the result stays UNKNOWN; stored values come only from setStatus
        // writing name(), so valueOf receives a constant name.
        if(prefs != null && prefs.contains(PREFS_STATUS_KEY))
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return result;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled here, so a write begun by SAVE or save-after-expand
        // is not marked cancelled; a pending or running load task is.
        if(status != PlaylistStatus.SAVING) {
            if(playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
                playlistStore.state = TaskState.CANCELLED;
        }
        if(playlistExpander != null && (playlistExpander.isPending()||playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) return;
		final String action = intent.getAction();
		
		// Load the playlist from a file
		if(ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename check, so isLoadingOrExpanding is true from
			// the start of the request.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default limit of 86,400,000 ms equals 24 hours (24 × 60 × 60 × 1000).
            final long maxAgeInMilliSecs = intent.getLongExtra(
                EXTRA_MAX_AGE_MILLISECS, 
                86400000L);
            
            if(filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            
			Playlist playlist = loadPlaylist(filename, maxAgeInMilliSecs);
			// Any cancellation outranks the load result: the flag, a cancelled load task or a
			// cancelled expander all lead to CANCELLED_LOADING, and a playlist that was read is
			// then dropped without touching currentPlaylist.
			if(!cancelled && (playlistStore==null || !playlistStore.isCancelled()) &&
			   (playlistExpander == null || !playlistExpander.isCancelled())) {
			    if(playlist != null) {
			        // broadcast result
			        if(playlist != null) {
	                    Intent broadCast = new Intent();
	                    broadCast.setAction(BROADCAST_PLAYLIST_LOADED);
	                    broadCast.addCategory(Intent.CATEGORY_DEFAULT);
	                    // currentPlaylist is set before sendBroadcast, so a receiver calling
	                    // getCurrentPlaylist gets the newly loaded playlist.
	                    setCurrentPlaylist(playlist);
	                    broadCast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadCast);
			        }
			    } else {
		            Intent broadCast = new Intent();
		            broadCast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		            broadCast.addCategory(Intent.CATEGORY_DEFAULT);
		            // The status is STALE, NOT_FOUND or ERROR_LOADING.
		            broadCast.putExtra(EXTRA_STATUS, status.name());
		            broadCast.putExtra(EXTRA_FILENAME, filename);
		            sendBroadcast(broadCast);
			    }
			} else {
			    setStatus(PlaylistStatus.CANCELLED_LOADING);
			    broadcastError(filename, null);    
			}
		}
		// Expand the playlist using the equivalent resources arrays
		else if(ACTION_EXPAND.equals(action)) {
			Playlist playlist = null;
			setStatus(PlaylistStatus.EXPANDING);
			Playlist unexpandedPlaylist = getCurrentPlaylist();
	        // Expand works on the playlist already held in currentPlaylist; without one the error
	        // broadcast carries neither filename nor id.
	        if(unexpandedPlaylist == null) {
	            setStatus(PlaylistStatus.ERROR_EXPANDING);
	            broadcastError(null, null);
	            return;
	        }
	        // The source id is kept so the error broadcasts can name the playlist even when no
	        // expanded playlist is built.
	        String unexpandedId = unexpandedPlaylist.getId();
			// Callers must supply all four array IDs: a missing extra gives 0, which names no
			// resource, and getStringArray throws for it.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving after expanding needs the save extra set to true and a filename that is not
			// empty; savePlaylist checks the filename again before writing.
			final boolean savePlaylist = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false; 
			// A cancel that arrived before the expander was built stops the request here, before
			// any resources are read.
			if(cancelled) {
	            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            broadcastError(null, unexpandedPlaylist.getId());
	            return;
			} else if(unexpandedPlaylist != null) {
	            Resources res = getResources();
	            if(res != null) {
	               // The expander gets the source playlist's id and title, and the builder calls
	               // copy description, author, image URL and category across before adding the
	               // tracks from the four arrays.
	               playlistExpander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
	               if(playlistExpander != null) {
    	               String[] files = res.getStringArray(filesResId);
    	               String[] titles = res.getStringArray(titlesResId);
    	               String[] descriptions = res.getStringArray(descriptionsResId);;
    	               String[] trackTypeStrings = res.getStringArray(trackTypesResId);
		               playlist = playlistExpander.withDescription(unexpandedPlaylist.getDescription())
		                                          .withAuthor(unexpandedPlaylist.getAuthor())
		                                          .withImageUrl(unexpandedPlaylist.getImageUrl())
		                                          .withCategory(unexpandedPlaylist.getCategory())
		                                          .withTracks(files, titles, descriptions, trackTypeStrings)
		                                          .build();
	               }
	            }			    
			} 
			// Cancellation is checked before success, so a playlist built while a cancel arrived
			// is dropped and currentPlaylist keeps the unexpanded one.
			if(playlistExpander != null && playlistExpander.isCancelled()) {
	            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            broadcastError(null, unexpandedId);
		    } else if(playlist!=null) {
				setStatus(PlaylistStatus.EXPANDED);
				if(playlist != null) {
	                Intent broadCast = new Intent();
	                broadCast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                broadCast.addCategory(Intent.CATEGORY_DEFAULT);
	                setCurrentPlaylist(playlist);
	                broadCast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
	                sendBroadcast(broadCast);
				}
				// The save runs after the expanded broadcast and moves status from EXPANDED
				// through SAVING to SAVED or ERROR_SAVING, with its own broadcast.
				if(savePlaylist)
					savePlaylist(playlist, filename);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, unexpandedId);
			}
		}
		// Save the playlist to a file
		else if(ACTION_SAVE.equals(action)) {
			// SAVING is stored before the filename is read; savePlaylist sets it again, or
			// replaces it with ERROR_SAVING when there is no current playlist or no filename.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(getCurrentPlaylist(), filename);
		}
		// Cancel any outstanding operations by the playlist manager
		else if(ACTION_CANCEL.equals(action)) {
			// Nothing to do here, but the flag set in onStartCommand will 
			//  cause any current processing to stop
		}
	}
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread before the intent is queued, so the flag
				// and task states change while an earlier request may still be running in
				// onHandleIntent.
				cancelled = true;
				if(playlistStore != null)
				    playlistStore.state = TaskState.CANCELLED;
				if(playlistExpander != null)
				    playlistExpander.cancel();
                // stopSelf without a start id asks the service to stop even with requests still
                // queued, and onDestroy then marks any pending or running task cancelled.
                stopSelf();
			}
		}
		// The cancel intent is still queued by super, and onHandleIntent treats it as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
}
