package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Playlist managment service for the Radio90066 Radio Station.
 * 
 */
public class Radio90066_PlaylistManager extends IntentService {
	/**
	 * It is static so broadcast receivers can read the result here, and this service replaces it
	 * only after a successful load or expand.
	 */
	private static Playlist				currentPlaylist			= null;

	/**
	 * These fields are volatile because onStartCommand runs on the main thread while
	 * onHandleIntent runs on the worker thread, and a CANCEL must reach the task in progress.
	 */
	private volatile PlaylistFile				store				= null;
	private volatile PlaylistExpander			expander			= null;
	private	volatile PlaylistStatus			status				= PlaylistStatus.UNKNOWN;
	/**
	 * It is never cleared once CANCEL sets it, so later LOAD or EXPAND requests in this instance
	 * report cancellation.
	 */
	private volatile boolean				cancelled			= false;

	/**
	 * Get the storage object.
	 * @return Storage oriented object version of the current playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Loads the playlist from the local file cache. 
	 * @param filename The filename where the playlist is stored.
	 * @param cacheOlderThanMilliseconds The file is checked to see if it is older than this age.  If so, it is considered out-of-date and is not returned.
	 * @return Null returned if not found, error or stale.  Otherwise a storage object with the loaded playlist.  
	 */
	private Playlist loadPlaylist(String filename, long cacheOlderThanMilliseconds)
	{
		Playlist playlist = null;
		
		store = new PlaylistFile();
		
		if (store != null)
			try {
				// The time is taken before the load, so reading time is not counted in the age.
				long now = System.currentTimeMillis();
				
				store.load(this, filename);
				
				if (!store.isCancelled() && !store.isFailed())
				{
					long age = now - store.timestamp;
					// A limit of zero or less disables the check, and a timestamp in the future
					// gives a negative age that counts as stale. Example: with a limit of
					// 86,400,000 (one day) and a file written 25 hours ago, the age is 90,000,000,
					// so the status is STALE and null is returned.
					if ((cacheOlderThanMilliseconds <= 0) || ((age >= 0) && (age <= cacheOlderThanMilliseconds)))
					{
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (store.isFailed())
				{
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

	/**
	 * Set the current playlist.
	 * @param playlist Playlist storage object.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Save the current playlist.
	 * @param filename The name of the file to write the playlist to.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename ends in ERROR_SAVING with an error
		// broadcast.
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			
			store = new PlaylistFile(playlist);
			
			if (store == null)
				return;
			
			try {
				store.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast that the playlist has been saved.
				Intent msg = new Intent();
				msg.setAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_SAVED");
				msg.addCategory(Intent.CATEGORY_DEFAULT);
				msg.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);			
				
				sendBroadcast(msg);
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	/**
	 * Set the status of the playlist management service based upon the current activity.
	 * @param status Current status of what the service is doing.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		// The status is mirrored to private preferences so the static checks can read it from any
		// context, and the file name must match readStatus. commit is synchronous, so the value is
		// stored before any broadcast that follows.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager", MODE_PRIVATE);
		
		if (preferences != null)
		{
			SharedPreferences.Editor registry = preferences.edit();
			
			if (registry != null)
			{
				registry.putString("STATUS", status.name());
				
				registry.commit();
			}
		}
	}
	
	/**
	 * Broadcast an error message.
	 * @param filename The filename to include in error packet.
	 * @param playlistId The playlist id to include in error packet.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Broadcast an error together with the current status.
		Intent msg = new Intent();
		msg.setAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.ERROR");
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the status field, so callers must set the failure status first.
		msg.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
			msg.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			msg.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(msg);		
	}
	
	/**
	 * Returns a flag that indicates if the playlist service is currently expanding a playlist.
	 * @param context Android system context.
	 * @return True if expanding.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns a flag that indicates if the playlist service is currently loading a playlist.
	 * @param context Android system context.
	 * @return True if loading.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns a flag that indicates if the playlist service is currently saving a playlist.
	 * @param context Android system context.
	 * @return True if saving.
	 */
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Reads the playlist service status.
	 * @param context Android system context.
	 * @return Status of playlist service.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager", MODE_PRIVATE);
		
		// valueOf throws on any string that is not a status name. The value outlives the service,
		// so this gives the last status written, not proof that a task is running.
		if ((preferences != null) && (preferences.contains("STATUS")))
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}
	
	public Radio90066_PlaylistManager() {
		super("Radio90066_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
	    super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, while a load is cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if ((store != null) && (store.isPending() || store.isRunning()))
				store.state = TaskState.CANCELLED;
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.action.LOAD".equals(action)) 
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");	
				// The default is 24 × 3600 × 1000 = 86,400,000 ms, one day.
				final long maxAge = intent.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", (24L * 3600L * 1000L));
				
				if ((filename != null) && (!"".equals(filename)))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// A CANCEL that arrives while the file is read discards the result, and
					// CANCELLED_LOADING overwrites the FRESH or STALE status.
					if (!cancelled && ((store == null) || (!store.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								// Now notify that we are done and where we put it.
								Intent msg = new Intent();
								msg.setAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_LOADED");
								msg.addCategory(Intent.CATEGORY_DEFAULT);
								
								// It is set before the broadcast so receivers already see it
								// through getCurrentPlaylist.
								setCurrentPlaylist(playlist);
								
								// Indicate where the file was stored.
								msg.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
								
								sendBroadcast(msg);
							}
						}
						else
						{
							// Broadcast that the playlist has not been loaded.
							Intent msg = new Intent();
							msg.setAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							
							// This carries the status left by loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING.
							msg.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
							msg.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
							
							sendBroadcast(msg);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.action.EXPAND".equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// This works on the shared playlist, so a LOAD must have succeeded first.
				Playlist playlist = getCurrentPlaylist();
				
				if (playlist != null)
				{
					String playlistId = playlist.getId();
					
					// Every resource id must be supplied, because 0 is not a valid id and
					// getStringArray throws for it.
					final int filesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);	
					final String filename = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");	
					// Only an empty filename forces this off; a null filename with the flag set
					// ends in ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					final Playlist ex;
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlist.getId());
						
						ex = null;
						
						return;
					}
					else
						ex = expand(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
					
					// This is checked first, so a cancelled expander wins even if a playlist was
					// returned.
					if ((expander != null) && (expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
					}
					else if (ex != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (ex != null)
						{
							// Now notify that we are done.
							Intent msg = new Intent();
							msg.setAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							msg.addCategory(Intent.CATEGORY_DEFAULT);
							
							setCurrentPlaylist(ex);
							
							// Indicate the playlist was expanded.
							msg.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", ex.getId());
							
							sendBroadcast(msg);
						}
						
						// Now since we expanded the playlist, do we save it?
						if (saveAfterExpanding)
							savePlaylist(ex, filename);				
					} else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.action.SAVE".equals(action)) 
			{
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME"));				
			}
			else if ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.action.CANCEL".equals(action)) 
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread, not in the one-at-a-time queue, so it can stop the task in
		// progress.
		if ((intent != null) && ("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.action.CANCEL".equals(intent.getAction())))
		{	
			cancelled = true;
			
			if (store != null)
				store.state = TaskState.CANCELLED;
			
			if (expander != null)
				expander.cancel();
				
			// Requests still queued behind the current one are not handled once the service stops.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Expands a playlist using alternate track data from string array resources.
	 * @param playlist Storage for a playlist.
	 * @param filesResId Resource identifier for a string array for alternate file locations.
	 * @param titlesResId Resource identifier for a string array for alternate track titles.
	 * @param descriptionsResId Resource identifier for a string array for alternate track descriptions.
	 * @param trackTypesResId Resource identifier for a string array for alternate track types.
	 * @return Storage for a playlist or null over error.
	 */
	private Playlist expand(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		Playlist ex = null;
		
		final Resources res = this.getResources();
	
		if (res != null)
		{
			// The expander is held in the field so CANCEL and onDestroy can cancel it.
			expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
			
			if (expander != null)
			{
				String[] files = res.getStringArray(filesResId);
				String[] titles = res.getStringArray(titlesResId);
				String[] descriptions = res.getStringArray(descriptionsResId);
				String[] trackTypes = res.getStringArray(trackTypesResId);
					
				ex = expander.withDescription(playlist.getDescription()).withAuthor(playlist.getAuthor()).withImageUrl(playlist.getImageUrl()).withCategory(playlist.getCategory()).withTracks(files, titles, descriptions, trackTypes).build();
			}
		}
		
		return ex;
	}
}
