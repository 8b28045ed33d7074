/*
 * Loads, expands and saves a playlist on the IntentService worker thread, driven by LOAD, EXPAND,
 * SAVE and CANCEL intent actions, and reports each outcome as a broadcast. Each step records a
 * status both in a volatile field and in a private SharedPreferences file, so the static
 * isLoading, isSaving and isExpanding helpers can read it without a service instance. The loaded
 * or expanded playlist is kept in a static field, and EXPAND and SAVE work on that field, so a
 * LOAD or setCurrentPlaylist must come first. CANCEL is acted on in onStartCommand on the main
 * thread, because onHandleIntent takes queued intents one at a time and would reach it only after
 * the current work.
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

public class Radio85031_PlaylistManager extends IntentService
{
	/**
	 * The status is persisted under this name so that the static readers, which only have a
	 * caller's context, see the same value the worker wrote.
	 */
	private static final String SHARED_PREFS_NAME =	"com.mivorio.dev276233.app433380.Radio85031.PlaylistManager";
	private static final String STATUS_SHARED_PREF = "STATUS";

	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus 								status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by every loadPlaylist and savePlaylist call, and read by onStartCommand and
	 * onDestroy to cancel whichever task is current.
	 */
	private volatile PlaylistFile 									playlistFile;
	private volatile PlaylistExpander								expander;
	/**
	 * Static, so the playlist outlives this service instance; the next start of the service
	 * creates a new instance that still sees it.
	 */
	private static Playlist 										currentPlaylist;
	/**
	 * Set only by a CANCEL in onStartCommand and not cleared afterwards, so LOAD and EXPAND
	 * handled later by this instance report cancellation.
	 */
	private volatile boolean										cancelled;

	
	public Radio85031_PlaylistManager()
	{
		super("Radio85031_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return Radio85031_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Returns null unless the file loads uncancelled, without error and within the age limit. On
	 * cancel the status set by the caller stays.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis)
	{
		Playlist playlist = null;

		playlistFile = new PlaylistFile();

		if (playlistFile != null)
		{
			try
			{
				// The clock is read before loading, so the age is measured from when the load
				// began, not when it finished.
				long currentTimeMillis = System.currentTimeMillis();
				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					long playlistAge = currentTimeMillis - playlistFile.timestamp;
					// Example: with the default limit 86400000, a file stamped 90000000 ms before
					// the load began is STALE and null is returned. A limit of 0 or less turns the
					// check off. A negative age, meaning a timestamp after the start time, also
					// counts as stale.
					if (maxPlaylistAgeMillis <= 0
							|| ((playlistAge >= 0)
					&& (playlistAge <= maxPlaylistAgeMillis)))
					{
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistFile.isFailed())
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

	static void setCurrentPlaylist(Playlist playlist)
	{
		Radio85031_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a new PlaylistFile. On success it broadcasts PLAYLIST_SAVED with
	 * the filename, and on failure it broadcasts ERROR with status ERROR_SAVING. Because
	 * playlistFile is replaced, a later CANCEL targets this save.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, for example after SAVE with no prior LOAD, or a null or empty filename
		// ends with ERROR_SAVING. broadcastError adds the filename extra only when it is non-null.
		if (playlist == null
				|| filename == null
				|| "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

			return;
		}

		// SAVING is set here as well, because the EXPAND path calls this method right after
		// setting EXPANDED. onDestroy checks for SAVING to leave a running save alone.
		setStatus(PlaylistStatus.SAVING);
		
		playlistFile = new PlaylistFile(playlist);

		if (playlistFile == null)
		{
			return;
		}
		
		try
		{
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);

			Intent intent = new Intent();
			intent.setAction(
				"com.mivorio.dev276233.app433380.Radio85031" +
				".PlaylistManager" +
				".broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.FILENAME",
				filename);
			sendBroadcast(intent);

		}
			catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so the new status is readable through getStatus as soon as
	 * this returns. broadcastError reads the field, so callers set the status before broadcasting.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences sharedPrefs =
			getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putString(STATUS_SHARED_PREF, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name, so the outcome must be set first. The filename and
	 * playlist-id extras are added only when non-null, which lets receivers tell which operation
	 * failed.
	 */
	private void broadcastError(String filename, String playlistId)
	{	
		Intent intent = new Intent();
		intent.setAction(
				"com.mivorio.dev276233.app433380.Radio85031" +
				".PlaylistManager" +
				".broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null)
		{
			intent.putExtra(
					"com.mivorio.dev276233.app433380" +
					".PlaylistManager.extra.FILENAME",
					filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(
					"com.mivorio.dev276233.app433380" +
					".PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so during an expand all three
	 * static helpers return true.
	 */
	static boolean isLoading(ContextWrapper context)
	{	
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context)
	{	
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns UNKNOWN until a status has been written. valueOf throws IllegalArgumentException if
	 * the stored text matches no PlaylistStatus constant.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs =
			context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(STATUS_SHARED_PREF))
		{
			status = PlaylistStatus.valueOf(
					sharedPrefs.getString(
						STATUS_SHARED_PREF,
						PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// On destruction, an in-flight load is cancelled by writing its state directly. It is not
		// cancelled while the status is SAVING, so a running save is left to finish.
		if (status != PlaylistStatus.SAVING
			&& playlistFile != null
			&& (playlistFile.isPending() || playlistFile.isRunning()))
		{
			playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		
		// The action strings are compared by value, and an action matching none of the four
		// branches is ignored without any broadcast.
		String action = intent.getAction();

		if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.action.LOAD".equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.FILENAME");
			// The default is 86400000 ms, which is 24 hours. A caller can pass 0 or less to accept
			// a file of any age.
			long maxPlaylistAgeMillis = intent.getLongExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.MAX_AGE_MILLISECS",
				86400000L);
			
			// An empty or missing filename is rejected before any file access, with ERROR_LOADING
			// and the filename extra only if it is non-null.
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillis);
			
			// Cancellation is checked after the load because CANCEL can arrive while the load
			// runs, and it wins over any loaded playlist. An expander left cancelled by an earlier
			// EXPAND in this instance also makes the load report cancellation.
			if (cancelled
				|| (playlistFile != null && playlistFile.isCancelled())
				|| (expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else if (playlist != null) // all is OK
			{
				if (playlist != null)
				{
					Intent intent2 = new Intent();
					intent2.setAction(
						"com.mivorio.dev276233.app433380." +
						"Radio85031.PlaylistManager" +
						".broadcast.PLAYLIST_LOADED");
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is published before the broadcast, so a receiver can fetch it
					// with getCurrentPlaylist. The status stays FRESH, as set by loadPlaylist.
					Radio85031_PlaylistManager.currentPlaylist = playlist;
					intent2.putExtra(
						"com.mivorio.dev276233.app433380" +
						".PlaylistManager.extra.FILENAME",
						filename);
					sendBroadcast(intent2);
				}
			}
			else // playlist couldn't be loaded
			{
				// The status sent here is the one loadPlaylist left, such as STALE, NOT_FOUND or
				// ERROR_LOADING.
				Intent intent2 = new Intent();
				intent2.setAction(
					"com.mivorio.dev276233.app433380." +
					"Radio85031.PlaylistManager" +
					".broadcast.PLAYLIST_NOT_LOADED");
				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				intent2.putExtra(
					"com.mivorio.dev276233.app433380" +
					".PlaylistManager.extra.STATUS",
					status.name());
				intent2.putExtra(
					"com.mivorio.dev276233.app433380" +
					".PlaylistManager.extra.FILENAME",
					filename);
				sendBroadcast(intent2);
			}
		}
		else if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.action.EXPAND".equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			// EXPAND always starts from the static playlist, not from data in the intent.
			Playlist sourcePlaylist = Radio85031_PlaylistManager.currentPlaylist;

			if (sourcePlaylist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			String playlistId = sourcePlaylist.getId();

			// Each resource id defaults to 0, which names no resource, so the caller must supply
			// all four ids for getStringArray to succeed.
			int filesResId = intent.getIntExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.FILES_RES_ID",
				0);
			int titlesResId = intent.getIntExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.TITLES_RES_ID",
				0);
			int descriptionsResId = intent.getIntExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				0);
			int trackTypesResId = intent.getIntExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.TRACK_TYPES_RES_ID",
				0);
			String filename = intent.getStringExtra(
				"com.mivorio.dev276233.app433380" +
				".PlaylistManager.extra.FILENAME");
			boolean saveAfterExpanding = false;
			// A null filename passes this test, and savePlaylist then reports ERROR_SAVING. Only
			// an empty filename or a missing or false flag skips the save.
			if (!"".equals(filename) && intent.getBooleanExtra(
				"com.mivorio.dev276233.app433380." +
					"PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					false))
			{
				saveAfterExpanding = true;
			}

			Playlist playlist = null;

			// A CANCEL that arrived before this point stops the expand before any resource is
			// read.
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.getId());
				return;
			}
			else if (sourcePlaylist != null)
			{
				Resources resources = getResources();

				if (resources != null)
				{
					expander = new PlaylistExpander(
						sourcePlaylist.getId(), sourcePlaylist.getTitle());
					if (expander != null)
					{
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						// The new playlist copies the source's id, title, description, author,
						// image URL and category, and takes its tracks from the four resource
						// arrays.
						playlist = expander.withDescription(sourcePlaylist.getDescription())
							.withAuthor(sourcePlaylist.getAuthor())
							.withImageUrl(sourcePlaylist.getImageUrl())
							.withCategory(sourcePlaylist.getCategory())
							.withTracks(files, titles, descriptions, trackTypes)
							.build();
					}
				}
			}

			// A cancel that reached the expander while build ran is reported even if a playlist
			// was built, and the static playlist is then left unchanged.
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else if (playlist != null)
			{
				setStatus(PlaylistStatus.EXPANDED);
				
				if (playlist != null)
				{
					Intent intent2 = new Intent();
					intent2.setAction(
						"com.mivorio.dev276233.app433380." +
						"Radio85031.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced before the broadcast, so receivers read the
					// expanded one.
					Radio85031_PlaylistManager.currentPlaylist = playlist;
					intent2.putExtra(
						"com.mivorio.dev276233.app433380" +
						".PlaylistManager.extra.PLAYLIST_ID",
						playlist.getId());
					sendBroadcast(intent2);
				}

				// The save runs after the PLAYLIST_EXPANDED broadcast, so listeners receive that
				// first and then PLAYLIST_SAVED or ERROR.
				if (saveAfterExpanding)
				{
					savePlaylist(playlist, filename);
				}
			}
			else // playlist couldn't be expanded
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.action.SAVE".equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			// SAVE writes whatever playlist the static field holds, so it depends on an earlier
			// LOAD, EXPAND or setCurrentPlaylist.
			savePlaylist(Radio85031_PlaylistManager.currentPlaylist,
					intent.getStringExtra(
						"com.mivorio.dev276233.app433380" +
						".PlaylistManager.extra.FILENAME"));
		}
		else if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.action.CANCEL".equals(action))
		{
			// This action is ignored here. It's already been handled in
			// onStartCommand()
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread before the intent is queued, so a CANCEL reaches a load or
		// expand that is still running on the worker. The intent is still passed to super, which
		// queues it, and onHandleIntent then ignores it.
		if (intent != null && "com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistFile != null)
			{
				playlistFile.state = TaskState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}

			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
