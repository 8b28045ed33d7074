/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * picking the job from the intent action and reporting each outcome by broadcast. Each step
 * records a PlaylistStatus in the status field and under the STATUS key of a private
 * SharedPreferences file, which the static isLoading, isSaving and isExpanding helpers read back
 * without a service instance. A loaded or expanded playlist is kept in the static currentPlaylist,
 * which later EXPAND and SAVE requests read, so a successful LOAD must come first. A CANCEL intent
 * is handled in onStartCommand on the main thread, which flags the service and cancels the store
 * and expander the worker may be using.
 */
package com.mivorio.dev276233.app433380;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio85022_PlaylistManager extends IntentService
{
	/**
	 * Last status written by writeStatus. broadcastError copies its name into the error intent, so
	 * a status has to be written before each error broadcast, and onDestroy reads it to leave a
	 * save alone.
	 */
	private volatile PlaylistStatus      status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the worker thread replaces it in loadPlaylist and savePlaylist while the
	 * main thread marks it cancelled in onStartCommand and onDestroy.
	 */
	private volatile PlaylistFile store;
	/**
	 * Created anew by each EXPAND on the worker thread and cancelled from the main thread, hence
	 * volatile.
	 */
	private volatile PlaylistExpander     expander;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so every later LOAD and EXPAND
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives a single service instance. It is set after a successful load or
	 * expand and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	public Radio85022_PlaylistManager() { super("Radio85022_PlaylistManager"); }
	
	//-------------------------------------------------------------------------

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	//-------------------------------------------------------------------------

	private Playlist loadPlaylist(final String filename,
	                              final long   maxAgeMilliSecs)
	{
		Playlist playlist = null;
		store = new PlaylistFile();

		if (store != null)
		{
			// FileNotFoundException is a subclass of IOException, so its catch has to come first
			// to give NOT_FOUND rather than ERROR_LOADING.
			try
			{
				// Read before the load starts, so time spent loading is not counted in the file's
				// age.
				final long currentTime = System.currentTimeMillis();
				store.load(this, filename);
				
				// A cancelled store writes no status here, so the status stays LOADING. A failed
				// store sets ERROR_LOADING.
				if (!store.isCancelled() &&
				    !store.isFailed())
				{
					// Example: timestamp 10,000 and current time 20,000 give age 10,000, within
					// the default limit of 86,400,000, so FRESH. A timestamp later than the
					// current time gives a negative age and STALE. A limit of zero or less skips
					// the age check.
					final long age = currentTime - store.timestamp;
					
					if ( (maxAgeMilliSecs <= 0) ||
					     ( (age >= 0) &&
					       (age <= maxAgeMilliSecs) ) )
					{
						// Only the FRESH case yields a playlist. STALE, NOT_FOUND, failures and
						// cancellation all return null.
						playlist = store.getPlaylist(this);
						writeStatus(PlaylistStatus.FRESH);
					}
					else
					{
						writeStatus(PlaylistStatus.STALE);
					}
				}
				else if (store.isFailed())
				{
					writeStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (final FileNotFoundException exc)
			{writeStatus(PlaylistStatus.NOT_FOUND);}
			catch (final IOException           exc)
			{exc.printStackTrace(); writeStatus(PlaylistStatus.ERROR_LOADING); }
		}
		return playlist;
	}

	//-------------------------------------------------------------------------
	
	static void setCurrentPlaylist(final Playlist playlist) {currentPlaylist = playlist;}
	
	//-------------------------------------------------------------------------

	private void savePlaylist(final Playlist playlist,
	                          final String   filename)
	{
		// Needs a non-null playlist and a non-empty filename. Otherwise control drops to
		// ERROR_SAVING and an error broadcast that carries the filename only if it is non-null.
		if ( (playlist != null) &&
			    (filename != null) &&
			    !"".equals(filename) )
		{
			writeStatus(PlaylistStatus.SAVING);
		
			// Replacing store points a CANCEL at this save. onDestroy skips cancelling it while
			// the status is SAVING.
			store = new PlaylistFile(playlist);
			
			if (store == null)
			{return;}
			
			try
			{
				store.save(this, filename);
				writeStatus(PlaylistStatus.SAVED);
				
				final Intent intent = new Intent();
				intent.setAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				
				// Returning here keeps the success path from reaching the ERROR_SAVING write
				// below.
				return;
			}
			catch (final IOException exc)
			{ exc.printStackTrace();}
		}
		
		// Reached on rejected input or when save throws an IOException.
		writeStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	//-------------------------------------------------------------------------
	
	private void writeStatus(final PlaylistStatus newStatus)
	{
		status = newStatus;
		// This file name must match the one in readStatus, or the static helpers read a different
		// store.
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager", MODE_PRIVATE);
		
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows, and a receiver calling readStatus sees it.
				editor.commit();
			}
		}
	}
	
	//-------------------------------------------------------------------------

	private void broadcastError(final String filename,
	                            final String playlistID)
	{
		// Null filename or playlist ID extras are left out, so receivers can tell them apart with
		// hasExtra.
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);}
		if (playlistID != null) {intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", playlistID);}
		sendBroadcast(intent);
	}
	
	//-------------------------------------------------------------------------

	static boolean isExpanding(final ContextWrapper wrapper) {return (readStatus(wrapper) == PlaylistStatus.EXPANDING);}
	
	//-------------------------------------------------------------------------

	static boolean isLoading(final ContextWrapper wrapper)
	{
		// EXPANDING counts as loading here and as saving in isSaving, so both return true during
		// an expand.
		final PlaylistStatus         status  = readStatus(wrapper);
		return ( (status == PlaylistStatus.LOADING) ||
		                                  (status == PlaylistStatus.EXPANDING) );
	}
	
	//-------------------------------------------------------------------------

	static boolean isSaving(final ContextWrapper wrapper)
	{
		final PlaylistStatus         status  = readStatus(wrapper);
		return ( (status == PlaylistStatus.SAVING) ||
		                                  (status == PlaylistStatus.EXPANDING) );
	}
	
	//-------------------------------------------------------------------------

	private static PlaylistStatus readStatus(final ContextWrapper wrapper)
	{
		// Stays UNKNOWN when the file holds no STATUS key yet, for example before the first
		// writeStatus.
		PlaylistStatus     retVal = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs  = wrapper.getSharedPreferences("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager", MODE_PRIVATE);
		
		if ( (prefs != null) &&
		    prefs.contains("STATUS") )
		{
			final String value = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException for a name that is not a constant. Renaming
			// a PlaylistStatus constant therefore breaks reading a status stored under the
			// old name.
			retVal = PlaylistStatus.valueOf(value);
		}
		return retVal;
	}
	
	//-------------------------------------------------------------------------

	@Override
	public void onCreate() {super.onCreate();}
	
	//-------------------------------------------------------------------------

	@Override
	public void onDestroy()
	{
		// The store is cancelled only while pending or running and not while the status is SAVING,
		// which lets a save finish writing.
		if ( (status != PlaylistStatus.SAVING) &&
		     (store != null) &&
		                         (store.isPending() ||
		     					store.isRunning()) )
		{store.state = TaskState.CANCELLED;}
		
		if ( (expander != null) &&
		     (expander.isPending() ||
		      expander.isRunning()) )
		{expander.cancel();}
		
		super.onDestroy();
	}
	
	//-----------------------------------------------------------------------------
	
	@Override
	protected void onHandleIntent(final Intent intentIn)
	{
		// Called on the worker thread for one intent at a time, in arrival order. A null intent
		// does nothing.
		if (intentIn != null)
		{
			final String action = intentIn.getAction();
			
			if ("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.action.LOAD".equals(action))
			{
				// Written first so isLoading reports true for the whole request.
				writeStatus(PlaylistStatus.LOADING);
				final String filename = intentIn.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
				// With no extra, the limit is 86,400,000 ms, which is 24 hours.
				final long   maxAgeMilliSecs = intentIn.getLongExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if ( (filename == null) ||
				     ("".equals(filename)) )
				{
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
				else
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					
					// Covers three cancellation routes: the flag set by CANCEL, a store cancelled
					// during the load, and an expander cancelled by an earlier request.
					if ( (!cancelled) &&
					     ( (store == null) ||
					                        (!store.isCancelled()) ) &&
					     ( (expander == null) ||
					                        (!expander.isCancelled()) ) )
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								final Intent intent = new Intent();
								
								intent.setAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so a receiver calling
								// getCurrentPlaylist gets the new playlist.
								setCurrentPlaylist(playlist);
								intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);		   
								sendBroadcast(intent);
							}
						}
						else // if (playlist != null)
						{
							final Intent intent = new Intent();
							
							intent.setAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells why: STALE, NOT_FOUND or ERROR_LOADING.
							intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS", status.name());
							intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", filename);		   
								
							sendBroadcast(intent);
						}
					}
					else // if ( (!cancelled) &&
					{
						// Replaces whatever status loadPlaylist wrote, so receivers see
						// CANCELLED_LOADING.
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
				}
			}
			// if expanding, write our status
		
			else if ("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.action.EXPAND".equals(action))
			{
				writeStatus(PlaylistStatus.EXPANDING);
				
				// Uses the playlist left by an earlier LOAD or EXPAND. If there is none, it ends
				// with ERROR_EXPANDING and an error broadcast without filename or ID.
				final Playlist playlist = getCurrentPlaylist();
				
				if (playlist != null)
				{
					final String playlistID = playlist.getId();
					
					// read from the playlist template resources
					
					final int     filenamesID        = intentIn.getIntExtra    ("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",        0);
					final int     locationInfosID    = intentIn.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",    0);
					final int     subjectInfosID     = intentIn.getIntExtra ("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",     0);
					final int     textInfosID        = intentIn.getIntExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",     0);
					final String  filename           = intentIn.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME");
					
					// "".equals(null) is false, so a missing filename still enables saving when
					// the flag is set, and savePlaylist then ends with ERROR_SAVING.
					final boolean saveAfterExpanding = ( (!"".equals(filename)) &&
					                                                               intentIn.getBooleanExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );
					
					Playlist expandedPlaylist = null;
					
					// A CANCEL received earlier stops the request before an expander is built.
					if (cancelled)
					{
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					
					else if (playlist != null)
					{
						final Resources res = getResources();
						
						if (res != null)
						{
							expander = new PlaylistExpander(playlist.getId(),
							                                                             playlist.getTitle());
							if (expander != null)
							{
									final String[] filenames    = res.getStringArray(filenamesID);
									final String[] titles       = res.getStringArray(locationInfosID);
									final String[] descriptions = res.getStringArray(subjectInfosID);
									final String[] trackTypes   = res.getStringArray(textInfosID);
									expandedPlaylist = expander
										.withDescription(playlist.getDescription())
										.withAuthor(playlist.getAuthor())
										.withImageUrl(playlist.getImageUrl())
										.withCategory(playlist.getCategory())
										.withTracks(filenames,
												titles,
												descriptions,
												trackTypes)
										.build();
							}
						}
					}
					
					// A CANCEL that arrives while build runs is reported as cancelled even if
					// build returned a playlist.
					if ( (expander != null) &&
					                           (expander.isCancelled()) )
					{
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					
					else if (expandedPlaylist != null)
					{
						// When saving follows, the status goes EXPANDED, SAVING, then SAVED or
						// ERROR_SAVING.
						writeStatus(PlaylistStatus.EXPANDED);
						
						// broadcast the expanded playlist and save it if requested
						if (expandedPlaylist != null)
						{
							final Intent intent = new Intent();
							intent.setAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers read the expanded
							// playlist.
							setCurrentPlaylist(expandedPlaylist);
							intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());		   
							sendBroadcast(intent);
						}
						
						if (saveAfterExpanding)
						{savePlaylist(expandedPlaylist, filename);}
					}
					
					else
					{
						// Reached when getResources returned null, so nothing was built, or when
						// build returned null.
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else // if (playlist != null)
				{
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			
			else if ("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.action.SAVE".equals(action))
			{
				// savePlaylist writes SAVING again for valid input. With no current playlist it
				// goes straight to ERROR_SAVING.
				writeStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intentIn.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME"));
			}
			
			else 
			{
				if ("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.action.CANCEL".equals(action))
				{
					// cancelling is handled in onStartCommand()
				}
			} // else
		}
	}
	
	//-----------------------------------------------------------------------------

	@Override
	public int onStartCommand(final Intent intent,
	                          final int    flags,
	                          final int    startID)
	{
		// Runs on the main thread as each intent arrives, before super queues it, so a CANCEL
		// reaches a load or expand already running on the worker.
		if ( (intent != null) &&
		     "com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.action.CANCEL".equals(intent.getAction()) )
		{
			cancelled = true;
			// Unlike onDestroy, this cancels the store even during a save.
			if (store != null) {store.state = TaskState.CANCELLED;}
			if (expander != null) {expander.cancel();}
			stopSelf();
		} // if
		
		// The CANCEL intent is still queued here, and onHandleIntent passes over it.
		return super.onStartCommand(intent, flags, startID);
	}
	
	//-----------------------------------------------------------------------------

}
