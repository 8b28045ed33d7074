package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that performs background playlist management tasks
 * 
 * BROADCASTS
 * When a playlist is loaded successfully a "*.PlaylistManager.broadcast.PLAYLIST_LOADED"
 * broadcast is sent via sendBroadcast() with a "filename" extra
 * 
 * When no playlist could be loaded a "*.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
 * broadcast is sent via sendBroadcast() with "status" and "filename" extras
 * 
 * When a playlist is expanded successfully a "*.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
 * broadcast is sent via sendBroadcast() with a "playlistId" extra
 * 
 * When a playlist is saved successfully a "*.PlaylistManager.broadcast.PLAYLIST_SAVED"
 * broadcast is sent via sendBroadcast() with a "filename" extra
 * 
 * When an error occurs or an operation is cancelled a "*.PlaylistManager.broadcast.ERROR"
 * broadcast is sent via sendBroadcast() with a "status" extra containing the relevant status name
 * and, where known, a "filename" extra or a "playlistId" extra identifying the affected playlist
 * 
 * ACTION STRINGS
 * 
 * CANCEL 			Cancels any playlist load, expand, or save operations
 * 
 * LOAD 			Loads a playlist from the specified filename
 * 	FILENAME					Filename to load from
 * 	MAX_AGE_MILLISECS			Max age in milliseconds for loaded file (defaults to 1 day,
 * 								zero or less disables the age check)
 * 
 * EXPAND 			Expands the current playlist with the track details taken from the
 * 					given resources, generating a new playlist
 * 					The current playlist after expansion can be obtained by calling getCurrentPlaylist()
 * 	SAVE_AFTER_EXPANDING		If "true" then the playlist will be saved to disk after processing
 * 	FILENAME					Filename to save to (if SAVE_AFTER_EXPANDING is "true")
 * 	FILES_RES_ID				Required for EXPAND only - string-array resource containing audio filepaths
 * 	TITLES_RES_ID				Required for EXPAND only - string-array resource containing track titles
 * 	DESCRIPTIONS_RES_ID			Required for EXPAND only - string-array resource containing track descriptions
 * 	TRACK_TYPES_RES_ID			Required for EXPAND only - string-array resource containing track types
 * 
 * SAVE 			Saves the current playlist to disk
 * 	FILENAME					Filename to save to
 */
public class Radio85042_PlaylistManager extends IntentService
	{
	/**
	 * Static, so the playlist outlives any one service instance and other components can read it
	 * through getCurrentPlaylist(). It is written from the worker thread.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand() and onDestroy() run on the main thread, while
	 * onHandleIntent() uses these fields on the worker thread. Each load or save replaces
	 * fileStore and each expand replaces expander, so a cancel reaches only the most recent task.
	 */
	private volatile PlaylistFile fileStore = null;
	private volatile PlaylistExpander expander = null;
	private volatile boolean cancelled = false;
	
	/**
	 * In-memory copy of the last status written to shared preferences. broadcastError() and the
	 * not-loaded broadcast read it, so setStatus() must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio85042_PlaylistManager()
		{
		super("Radio85042_PlaylistManager");
		}
	
	/**
	 * Get a reference to the current playlist so that it may be obtained and updated 
	 * (perhaps after an expand or load operation)
	 * @return the current playlist, or null if there is none
	 */
	static Playlist getCurrentPlaylist()
		{
		return currentPlaylist;		
		}
	
	/**
	 * Loads an entire playlist from a filename
	 * @param filePath filename or full path of a playlist file
	 * @param maxAgeMs maximum age of the file in milliseconds, zero or less to accept any age
	 */
	private Playlist loadPlaylist(String filePath, long maxAgeMs)
		{
		Playlist playlist = null;
		
		fileStore = new PlaylistFile();
		if (fileStore != null)
			{
			try
				{
				// The time is taken before open(), so the time spent opening does not count
				// towards the file's age.
				long now = System.currentTimeMillis();
				fileStore.load(this, filePath);
				if (!fileStore.isCancelled() && !fileStore.isFailed())
					{
					long fileAge = now - fileStore.timestamp;
					// fileAge must also be non-negative, so a timestamp later than now counts as
					// stale. With the default limit of 86,400,000 ms, a file written 90,000,000 ms
					// ago is STALE, and so is one stamped 1,000 ms in the future.
					if ((maxAgeMs <= 0) || (fileAge >= 0 && fileAge <= maxAgeMs))
						{
						// Read and populate the entire playlist from the file
						playlist = fileStore.getPlaylist(this);
						// If read() returns null, the status is still FRESH and the caller then
						// sends PLAYLIST_NOT_LOADED.
						setStatus(PlaylistStatus.FRESH);
						}
					else
						setStatus(PlaylistStatus.STALE);
					}
				else if (fileStore.isFailed())
					{
					setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			catch (FileNotFoundException e)
				{
				setStatus(PlaylistStatus.NOT_FOUND);
				}
			catch (IOException e)
				{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		
		return playlist;
		}
	
	/**
	 * Sets the current playlist
	 * @param playlist Playlist instance
	 */
	static void setCurrentPlaylist(Playlist playlist)
		{
		currentPlaylist = playlist;
		}
	
	/**
	 * Saves an entire playlist to a filename
	 * @param playlist Playlist instance
	 * @param filePath filename or full path of a playlist file
	 */
	private void savePlaylist(Playlist playlist, String filePath)
		{
		// A null playlist, a null or empty path and an IOException all fall through to
		// ERROR_SAVING and an ERROR broadcast. Only a completed save returns early.
		if (playlist != null && filePath != null && !"".equals(filePath))
			{
			setStatus(PlaylistStatus.SAVING);
			
			fileStore = new PlaylistFile(playlist);
			if (fileStore != null)
				{
				try
					{
					fileStore.save(this, filePath);
					setStatus(PlaylistStatus.SAVED);
					
					// Tell listeners that a playlist save has successfully occured
					Intent intent = new Intent();
					intent.setAction(ACTION_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(
							EXTRA_FILENAME,
							filePath
							);
					sendBroadcast(intent);
					return;
					}
				catch (IOException e)
					{
					e.printStackTrace();
					}
				}
			}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filePath,null);
		}
	
	/**
	 * Store the current playlist-manager status into shared preferences so that it
	 * can be read statically via readStatus()
	 * @param status PlaylistStatus value to be saved
	 */
	private void setStatus(PlaylistStatus status)
		{
		this.status = status;
		
		// The preference file name carries the Radio85042 prefix, so each playlist manager keeps
		// its own status. readStatus() must use the same name.
		SharedPreferences prefs =
				getSharedPreferences(
						"com.mivorio.dev276233.app433380.Radio85042.PlaylistManager",
						Context.MODE_PRIVATE
						);
		if (prefs != null)
			{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so a readStatus() call made after this returns
				// sees the new value.
				editor.commit();
				}
			}
		}
	
	/**
	 * Sends a broadcast indicating that an action-specific problem has occured
	 * @param filename when a file-related error occurs, provide the name of the file in question
	 * @param playlistId when a playlist-related error occurs, provide the ID of the playlist in question
	 */
	private void broadcastError(
			String filename,
			String playlistId
			)
		{
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries whatever status was set last, which is why callers set the specific error
		// or cancellation status first.
		errorIntent.putExtra(
				EXTRA_STATUS,
				status.name()
				);
		
		if (filename != null)
			{
			errorIntent.putExtra(
					EXTRA_FILENAME,
					filename
					);
			}
		
		if (playlistId != null)
			{
			errorIntent.putExtra(
					EXTRA_PLAYLIST_ID,
					playlistId
					);
			}
		
		sendBroadcast(errorIntent);
		}
	
	/**
	 * Obtain a static indication of whether a playlist expand routine is currently executing
	 */
	static boolean isExpanding(ContextWrapper context)
		{
		return readStatus(context) == PlaylistStatus.EXPANDING;
		}
	
	/**
	 * Obtain a static indication of whether a playlist load or expand routine is currently executing
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
		{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		}
	
	/**
	 * Obtain a static indication of whether a playlist expand or save routine is currently executing
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
		{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		}
	
	/**
	 * Helper method to read the current status when called either internally or externally
	 */
	private static PlaylistStatus readStatus(ContextWrapper context)
		{
		// UNKNOWN is returned when no status has ever been stored.
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs =
				context.getSharedPreferences(
						"com.mivorio.dev276233.app433380.Radio85042.PlaylistManager",
						Context.MODE_PRIVATE
						);
		
		// valueOf() throws IllegalArgumentException for a name that is not a PlaylistStatus
		// constant, so renaming a constant breaks reading a value stored under the old name.
		if (prefs != null && prefs.contains("STATUS"))
			value = PlaylistStatus.valueOf(
					prefs.getString(
							"STATUS",
							PlaylistStatus.UNKNOWN.name())
					);
		
		return value;
		}
	
	/**
	 * Handle startup of the service
	 */
	@Override
	public void onCreate()
		{
		super.onCreate();
		}
	
	/**
	 * Handle shutdown of the service
	 */
	@Override
	public void onDestroy()
		{
		// A save in progress is left to finish. Only a pending or running file task of another
		// kind is marked cancelled.
		if (status != PlaylistStatus.SAVING)
			{
			if (fileStore != null)
				if (fileStore.isRunning() || fileStore.isPending())
					fileStore.state = TaskState.CANCELLED;
			}
		
		if (expander != null)
			if (expander.isRunning() || expander.isPending())
				expander.cancel();
		
		super.onDestroy();
		}

	/*
	 * Broadcast from this worker thread
	 */
	final static String ACTION_PLAYLIST_LOADED = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_LOADED";
	final static String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	final static String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	final static String ACTION_PLAYLIST_SAVED = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_SAVED";
	final static String ACTION_ERROR = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.ERROR";
	
	/*
	 * These commands are used to start or stop the worker thread
	 */
	final static String ACTION_CANCEL = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.action.CANCEL";
	final static String ACTION_LOAD = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.action.LOAD";
	final static String ACTION_EXPAND = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.action.EXPAND";	
	final static String ACTION_SAVE = "com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.action.SAVE";

	/*
	 * Parameters for issuing commands
	 */
	final static String EXTRA_FILENAME = "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME";
	final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final static String EXTRA_FILES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID";
	final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID";
	final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/*
	 * Parameters for broadcasts
	 */
	final static String EXTRA_STATUS = "com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS";
	final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID";
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
		{
		if (intent != null)
			{
			String action = intent.getAction();
			
			// CANCEL is handled here on the main thread, before the intent is queued, so it can
			// stop a task that onHandleIntent() is already running. The flag is never reset, so
			// any later LOAD or EXPAND handled by this instance reports cancellation.
			if (ACTION_CANCEL.equals(action))
				{
				cancelled = true;
				if (fileStore != null)
					fileStore.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
				}
			}
		// The CANCEL intent is still passed on and queued, and onHandleIntent() ignores it.
		return super.onStartCommand(intent,flags,startId);
		}
	
	/**
	 * This method is invoked on a "background" thread
	 */
	@Override
	protected void onHandleIntent(Intent intent)
		{
		if (intent != null)
			{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
				{
				setStatus(PlaylistStatus.LOADING);
				
				boolean errorOccured = false;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default age limit is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,24L*60L*60L*1000L);
				if (filename == null || "".equals(filename))
					errorOccured = true;
				
				Playlist playlist = null;
				
				if (!errorOccured)
					playlist = loadPlaylist(filename, maxAgeMillis);
				
				// Order matters here. A missing filename wins, then cancellation, so a playlist
				// read before a cancel arrived is discarded and currentPlaylist keeps its old
				// value.
				if (errorOccured)
					{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
					}
				else if (cancelled || fileStore != null && fileStore.isCancelled() || expander != null && expander.isCancelled())
					{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename,null);
					}
				else if (playlist != null)
					{
					if (playlist != null)
						{
						// Tell listeners that a new playlist is available
						Intent loadedIntent = new Intent();
						// currentPlaylist is assigned before sendBroadcast(), so receivers calling
						// getCurrentPlaylist() see the new playlist.
						loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Keep the playlist for use by listeners
						currentPlaylist = playlist; 
						loadedIntent.putExtra(
								EXTRA_FILENAME,
								filename
								);
						sendBroadcast(loadedIntent);
						}
					}
				else
					{
					// The status here comes from loadPlaylist(): NOT_FOUND, STALE, ERROR_LOADING,
					// or FRESH if read() gave nothing.
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra(
							EXTRA_STATUS,
							status.name()
							);
					notLoadedIntent.putExtra(
							EXTRA_FILENAME,
							filename
							);
					sendBroadcast(notLoadedIntent);
					}
				}
			else if (ACTION_EXPAND.equals(action))
				{
				setStatus(PlaylistStatus.EXPANDING);
				
				boolean errorOccured = false;
				Playlist playlist = null;
				// Captured once, so the playlist expanded is the one current at the start, even if
				// setCurrentPlaylist() is called meanwhile. The result still replaces whatever is
				// current when expansion ends.
				Playlist playlistToExpand = currentPlaylist;
				String playlistId = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				
				if (playlistToExpand == null)
					errorOccured = true;
				else
					playlistId = playlistToExpand.getId();
				
				if (!errorOccured)
					{
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					}
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Only an empty filename is excluded here. A null filename with
				// SAVE_AFTER_EXPANDING set reaches savePlaylist(), which rejects it and broadcasts
				// ERROR_SAVING.
				final boolean saveAfterExpanding = (
						!"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
						) ?
						true : false;
				
				if (playlistToExpand == null)
					{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// No playlist ID is known here, so the error broadcast carries only the
					// status.
					broadcastError(null,null);
					}
				else
					{
					if (cancelled)
						{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistToExpand.getId());
						return;
						}
					else
						{
						Resources resources = getResources();
						if (resources != null)
							{
							expander = new PlaylistExpander(
									playlistToExpand.getId(),
									playlistToExpand.getTitle()
									);
							
							if (expander != null)
								{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(trackTypesResId);
								
								playlist = expander
										.withDescription(playlistToExpand.getDescription())
										.withAuthor(playlistToExpand.getAuthor())
										.withImageUrl(playlistToExpand.getImageUrl())
										.withCategory(playlistToExpand.getCategory())
										.withTracks(
												files,
												titles,
												descriptions,
												types
												)
										.build()
										;						
								}
							}
						}
					
					// A cancel before the expansion has returned above, so this catches one during it
					if (expander != null && expander.isCancelled())
						{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
						}
					else if (playlist != null)
						{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null)
							{
							// Tell listeners that a playlist update has successfully occured
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Keep the playlist for use by listeners
							currentPlaylist = playlist; 
							expandedIntent.putExtra(
									EXTRA_PLAYLIST_ID,
									playlist.getId()
									);
							sendBroadcast(expandedIntent);
							}
						
						if (saveAfterExpanding)
							{
							savePlaylist(playlist, filename);
							}
						}
					else
						{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
						}
					}
				}
			else if (ACTION_SAVE.equals(action))
				{
				// Set before savePlaylist() so isSavingOrExpanding() reports true from the start.
				// A rejected save still ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist,filename);
				}
			else if (ACTION_CANCEL.equals(action))
				{
				// Cancellation is handled in onStartCommand()
				}
			}
		}
	
	}
