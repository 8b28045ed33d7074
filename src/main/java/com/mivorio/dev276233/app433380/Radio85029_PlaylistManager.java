/*
 * Loads, expands and saves one playlist on the IntentService worker thread, handling one intent at
 * a time and reporting each result by broadcast. Its action names and preferences file differ from
 * Radio85028_PlaylistManager, and it keeps its own static playlist, so the two do not share status
 * or state. Status goes into a field and into SharedPreferences, so the static is*() helpers can
 * report progress to other components. LOAD or EXPAND store the playlist that later EXPAND and
 * SAVE intents use. CANCEL is handled in onStartCommand, which flags whichever task object the
 * worker holds.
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

public class Radio85029_PlaylistManager extends IntentService {
// -----------------------------------------------------------------------------------------
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the main thread reads it to cancel, while the worker thread creates a new
	 * one for each load or save.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	
	/**
	 * Set to true only by a CANCEL intent. onHandleIntent checks it after a load and before an
	 * expansion starts.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status written. Error and not-loaded broadcasts send its name as the reason.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
// -----------------------------------------------------------------------------------------
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
// -----------------------------------------------------------------------------------------
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		playlistFile = new PlaylistFile();
		if (playlistFile == null) return null;
		
		try {
			long now = System.currentTimeMillis();
			
			playlistFile.load(this, filename);
			if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
				long age = now - playlistFile.timestamp;
				// A maxAge of zero or less skips the age test, and a negative age is treated as
				// stale. Example: with maxAge 3600000 and a file stamped 7200000 ms ago, the
				// status is STALE and null is returned.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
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
		
		return playlist;
	}
// -----------------------------------------------------------------------------------------
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
// -----------------------------------------------------------------------------------------
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			
			return;
		}
		
		// The status may arrive here as EXPANDED. Setting SAVING keeps onDestroy from cancelling
		// the write.
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistFile(playlist);
		if (playlistFile == null) return;
		
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			Intent savedIntent = new Intent();
			
			savedIntent.setAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_SAVED");
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(savedIntent);
		
		} catch (IOException e) {
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
// -----------------------------------------------------------------------------------------
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = 
			getSharedPreferences("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}
// -----------------------------------------------------------------------------------------
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		
		intent.setAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null) intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(intent);
	}
// -----------------------------------------------------------------------------------------
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
// -----------------------------------------------------------------------------------------
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.LOADING 
			|| status == PlaylistStatus.EXPANDING;
	}
// -----------------------------------------------------------------------------------------
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING 
			|| status == PlaylistStatus.EXPANDING;
	}
// -----------------------------------------------------------------------------------------
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = 
			context.getSharedPreferences("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
// -----------------------------------------------------------------------------------------
	public Radio85029_PlaylistManager() {
		super("Radio85029_PlaylistManager");
	}
// -----------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
    	super.onCreate();
    }
// -----------------------------------------------------------------------------------------
	@Override
    public void onDestroy() {
    	if (status != PlaylistStatus.SAVING 
   		 && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
    		playlistFile.state = TaskState.CANCELLED;
    	}
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
    	
    	super.onDestroy();
    }
// -----------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
		String action = intent.getAction();
		
		if ("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.action.LOAD".equals(action)) {
			// Written first, so the load shows up in isLoadingOrExpanding for its whole duration.
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
			// The default max age of 86400000 ms is one day.
			long maxAge = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Any of the three cancellation signals discards the result, so currentPlaylist is
				// left unchanged.
				if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					loadedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
					loadedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(loadedIntent);
				} else if (playlist != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist becomes current before the broadcast goes out, so receivers
					// calling getCurrentPlaylist see it.
					currentPlaylist = playlist;
					loadedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(loadedIntent);
				}
			}
			
		} else if ("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist original = currentPlaylist;
			Playlist expanded = null;
			
			// With no current playlist there is nothing to expand, and the error carries no
			// filename or id.
			if (original == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				
				return;
			}
			
			String copyright = original.getId();
			
			int filesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
			boolean saveAfterExpanding = false;
			
			// The save flag is read only when the filename is not empty. A null filename still
			// reaches savePlaylist if the flag is set, and it then fails there.
			if (!"".equals(filename)) {
				saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", saveAfterExpanding);
			}
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, original.getId());
				
				return;
			} else if (original != null) {
				Resources resources = getResources();
				
				if (resources != null) { 
					// Kept in a field so that a cancel arriving from the main thread can stop the
					// build.
					expander = new PlaylistExpander(original.getId(), original.getTitle());
					
					if (expander != null) {
						String[] filesArray = resources.getStringArray(filesResId);
						String[] titlesArray = resources.getStringArray(titlesResId);
						String[] descriptionsArray = resources.getStringArray(descriptionsResId);
						String[] trackTypesArray = resources.getStringArray(trackTypesResId);

						// @formatter:off
						expanded = expander
									.withDescription(original.getDescription())
									.withAuthor(original.getAuthor())
									.withImageUrl(original.getImageUrl())
									.withCategory(original.getCategory())
									.withTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
									.build();
						// @formatter:on
					}
				}
			}
			
			// A cancelled build is reported as CANCELLED_EXPANDING, and a null result as
			// ERROR_EXPANDING, both with the original id.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, copyright);
			} else if (expanded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, copyright);
			} else {
				setStatus(PlaylistStatus.EXPANDED);
				if (expanded != null) {
					Intent expandedIntent = new Intent();
					expandedIntent.setAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expanded;
					expandedIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
					sendBroadcast(expandedIntent);
				}
				
				// Saving happens only after the EXPANDED broadcast, and it uses the expanded
				// playlist, not the original.
				if (saveAfterExpanding) savePlaylist(expanded, filename);
			}
			
		} else if ("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.action.SAVE".equals(action)) {
			// savePlaylist may replace this status with ERROR_SAVING if nothing is loaded or no
			// filename is given.
			setStatus(PlaylistStatus.SAVING);
			
			savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME"));
				
		} else if ("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancellation is handled in onStartCommand().
		}
	}
// -----------------------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			
			if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
// -----------------------------------------------------------------------------------------
}
