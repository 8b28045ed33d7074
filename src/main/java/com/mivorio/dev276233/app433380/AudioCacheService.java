/*
 * A background Android service that owns the audio cache map and presents it through the
 * AudioCacheStore interface. Each store call is delegated to the map, and while the map is null
 * after onDestroy, neutral defaults (false, "", NONE, an empty item) are returned instead. Work is
 * handed to three other services by intent: FileDownloader for files, and AudioCacheSaver and
 * AudioCacheLoader for persisting the map. Their results come back as broadcasts to the three
 * receivers registered in onCreate, which update this service's package-visible fields directly.
 * loadingFile, savingFile and pendingFile link these steps: switchCache saves the current file,
 * and the saver receiver loads the pending one once that save ends.
 */
package com.mivorio.dev276233.app433380;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

	/**
	 * The receivers replace this map on a load, and onDestroy sets it to null, which is why every
	 * delegating method checks for null.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * Empty until a load succeeds, and used by switchCache and onDestroy as the name to save the
	 * current map under.
	 */
	String loadedFile = "";
	/**
	 * loadingFile and savingFile hold the name of the request in progress, or "" when there is
	 * none. The receivers compare incoming names against them, and loadCache and saveCache compare
	 * against them to skip a repeat of the same request.
	 */
	String loadingFile;
	String savingFile;
	/**
	 * The file switchCache wants loaded next. The saver receiver loads it once the current save
	 * ends.
	 */
	String pendingFile = "";
	boolean saving;
	boolean loading;

	private final Handler handler = new Handler();

	CacheListener listener;
	
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true as soon as the source is known to be cached and storage is writable, before the
	 * file itself has been dealt with. An existing file is handed to a FileCheckTask that reports
	 * to a CheckResultListener for this source and path. A missing file instead resets the item to
	 * unflagged and READY immediately. False means nothing was done: the map was null, the source
	 * was empty, storage was not writable, or the source was not cached.
	 */
	public final boolean removeFromCache(final String source) {
		boolean result = false;
		if (this.cache != null && source != null && source.length() > 0 && SettingsFlags.isStorageWritable() && this.cache.isCached(source)) {
			result = true;
			String path = this.cache.getPath(source);
			if (path != null && path.length() > 0) {
				File file = new File(path);
				if (file.exists()) {
					FileCheckTask task = new FileCheckTask(new CheckResultListener(this, source, path));
				   	task.execute(path);
				} else {
					this.cache.setItemFlag(source, false);
					this.cache.setStatus(source, CacheState.READY);
				}
			}		
		}
		return result;		
	}
	
	/**
	 * Overwrite forces a fetch. Otherwise a fetch happens only when the source is not cached or
	 * its recorded file no longer exists. For example, a cached source whose file is present, with
	 * overwrite false, gets no fetch: its status becomes READY and an ALREADY_IN_CACHE broadcast
	 * carries the existing path. Returns true when a request or broadcast was sent. Returns false
	 * for a null map or an empty source, or when a fetch is needed but storage is not writable.
	 */
	public final boolean download(final String source, boolean overwrite, boolean autoPlay) {
		boolean result = false;
		if (this.cache != null && source != null && source.length() > 0) {
			boolean download = overwrite;
			String cachedPath = null;
			if (!download) {
				if (!this.cache.isCached(source)) {
					download = true;
				} else {
					cachedPath = this.cache.getPath(source);
					File file = new File(cachedPath);
					if (!file.exists()) {
						download = true;
					}
				}
			}
			if (download) {
				if (SettingsFlags.isStorageWritable()) {
					// The item is marked QUEUED before the downloader is started. cancelDownload
					// ignores QUEUED items and can cancel only after the receiver moves them to
					// DOWNLOADING.
					this.cache.setStatus(source, CacheState.QUEUED);
					// The directory is created before the path is resolved and stored, so the
					// TO_PATH extra read back from the item points inside a directory that exists.
					new File(this.cache.getCacheDirectory()).mkdirs();
					String path = this.cache.resolvePath(source);
					this.cache.setItemPath(source, path);
					Intent download_intent = new Intent(this, FileDownloader.class);
					download_intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", source);
					download_intent.putExtra("com.mivorio.dev276233.app433380.extra.TO_PATH", this.cache.getPath(source));
					// The accept header and the list of unacceptable MIME types go with the
					// request as extras for FileDownloader to use.
					download_intent.putExtra("com.mivorio.dev276233.app433380.extra.ACCEPT_HEADER", "audio/*");	
					download_intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", autoPlay);	
					download_intent.putExtra("com.mivorio.dev276233.app433380.extra.OVERWRITE", false);
					ArrayList<String> unacceptable_mime_types = new ArrayList<String>();
					unacceptable_mime_types.add("text/html");
					download_intent.putStringArrayListExtra("com.mivorio.dev276233.app433380.extra.UNACCEPTABLE_MIME_TYPES", unacceptable_mime_types);
		
					startService(download_intent);		
					result = true;
				}
			} else {
				// No downloader call is made here. Listeners get the existing file from TO_PATH
				// and the AUTOPLAY choice, in the same form that broadcastDownloaded uses.
				this.cache.setStatus(source, CacheState.READY);
				Intent broadcastIntent = new Intent();
		        broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.ALREADY_IN_CACHE");
		        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", source);
		        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.TO_PATH", cachedPath);
		        broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", autoPlay);		       
		        sendBroadcast(broadcastIntent);
				result = true;
			}
		}		
	    return result;
	}

	@Override
	public final boolean hasItem(String source) {
		boolean result = false;
		if (this.cache != null) {
			result = this.cache.hasItem(source);
		}
		return result;
	}

	/**
	 * With no map, an empty item is returned rather than null, so callers can use the result
	 * without a null check.
	 */
	@Override
	public final CacheItem getItem(String source) {
		CacheItem result;
		if (this.cache != null) {
			result = this.cache.getItem(source);
		} else {
			result = CacheItem.empty();
		}
		return result;
	}

	@Override
	public final boolean isCached(String source) {
		boolean result = false;
		if (this.cache != null) {
			result = this.cache.isCached(source);
		}
		return result;
	}

	@Override
	public final CacheState getStatus(String source) {
		CacheState result = CacheState.NONE;
		if (this.cache != null) {
			result = this.cache.getStatus(source);
		}
		return result;
	}

	@Override
	public final String getPath(String source) {
		String result = "";
		if (this.cache != null) {
			result = this.cache.getPath(source);
		}
		return result;
	}
	
	@Override
	public final String getLabel(String source) {
		String result = "";
		if (this.cache != null) {
			result = this.cache.getLabel(source);
		}
		return result;
	}


	@Override
	public final String getCacheDirectory() {
		String result = "";
		if (this.cache != null) {
			result = this.cache.getCacheDirectory();
		}
		return result;
	}

	@Override
	public final void setStatus(String source, CacheState status) {
		if (this.cache != null) {
			this.cache.setStatus(source, status);
		}
	}
	
	@Override
	public final void setItemState(String source, int size, CacheState status) {
		if (this.cache != null) {
			this.cache.setItemState(source, size, status);
		}
	}
	
	@Override
	public final void setItemSize(String source, int size) {
		if (this.cache != null) {
			this.cache.setItemSize(source, size);
		}
	}
	
	/**
	 * Only a DOWNLOADING item gets a CANCEL action sent to FileDownloader for its source; QUEUED
	 * items and any other status are left alone. The CANCELLED status is set later, when the
	 * downloader receiver handles the reply.
	 */
	public final void cancelDownload(String source) {
		if (this.cache != null && source != null && source.length() > 0) {
			CacheState status = this.cache.getStatus(source);
			if (status == CacheState.QUEUED) {
				// Queued downloads are not cancelled
			} else if (status == CacheState.DOWNLOADING) {
				Intent cancelIntent = new Intent("com.mivorio.dev276233.app433380.FileDownloader.action.CANCEL", null, AudioCacheService.this.getApplicationContext(), FileDownloader.class);
				cancelIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", source);
				startService(cancelIntent);
			}
		}
	}
	
	@Override
	public final String resolvePath(String source) {
		String result = "";
		if (this.cache != null) {
			result = this.cache.resolvePath(source);
		}
		return result;
	}
	
	@Override
	public final void setItemPath(String source, String path) {
		if (this.cache != null) {
			this.cache.setItemPath(source, path);
		}
	}
	
	@Override
	public final void setItemFlag(String source, boolean flag) {
		if (this.cache != null) {
			this.cache.setItemFlag(source, flag);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		IBinder result = new LocalBinder(this);
		return result;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	@Override
	public void onCreate() {

		// A null or EMPTY map is replaced with a new one, so the listener and the receivers below
		// always work on a real map.
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
			this.cache = new AudioCacheMap();
		}
		// The listener is removed again in onDestroy, before the map is dropped.
		this.cache.setListener(new CacheEventListener(this));
	
		// Each receiver is created and registered only when its field is null, and onDestroy pairs
		// each one with an unregister that sets the field back to null.
		if (this.downloaderReceiver == null) {
	      IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev276233.app433380.FileDownloader.broadcast.DOWNLOADED");
	      downloaderFilter.addAction("com.mivorio.dev276233.app433380.FileDownloader.broadcast.DOWNLOADING");
	      downloaderFilter.addAction("com.mivorio.dev276233.app433380.FileDownloader.broadcast.CANCELLED");
	      downloaderFilter.addAction("com.mivorio.dev276233.app433380.FileDownloader.broadcast.ERROR");
	      downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	      this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
	      if (this.downloaderReceiver != null) {
	    	  registerAppReceiver(this.downloaderReceiver, downloaderFilter);
	      } 		
		}
		
		if (this.saverReceiver == null) {
	      IntentFilter saverFilter = new IntentFilter("com.mivorio.dev276233.app433380.AudioCacheSaver.broadcast.SAVED");
	      saverFilter.addAction("com.mivorio.dev276233.app433380.AudioCacheSaver.broadcast.CANCELLED");
	      saverFilter.addAction("com.mivorio.dev276233.app433380.AudioCacheSaver.broadcast.ERROR");
	      saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
	      this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
	      if (this.saverReceiver != null) {
	    	  registerAppReceiver(this.saverReceiver, saverFilter);
	    	  // The in-progress save and load state is reset along with registration, so the first
	    	  // saveCache or loadCache call is not skipped because of a stale matching name.
	    	  this.saving = false;
	    	  this.savingFile = "";
	      } 		
		}
		
		if (this.loaderReceiver == null) {
	      IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev276233.app433380.AudioCacheLoader.broadcast.LOADED");
	      loaderFilter.addAction("com.mivorio.dev276233.app433380.AudioCacheLoader.broadcast.CANCELLED");
	      loaderFilter.addAction("com.mivorio.dev276233.app433380.AudioCacheLoader.broadcast.ERROR");
	      loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	      this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
	      if (this.loaderReceiver != null) {
	    	  registerAppReceiver(this.loaderReceiver, loaderFilter);
	    	  this.loading = false;
	    	  this.loadingFile = "";
	      } 		
		}

	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the RECEIVER_NOT_EXPORTED flag keeps these receivers from getting broadcasts
		// sent by other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		
	      // The receivers are unregistered first, so the result of the save started below is never
	      // handled by this instance. Resetting savingFile to "" also stops saveCache from
	      // skipping that save as a repeat.
	      if (this.downloaderReceiver != null) {
	    	  unregisterReceiver(this.downloaderReceiver);
	    	  this.downloaderReceiver = null;
	      }
	      if (this.saverReceiver != null) {
	    	  unregisterReceiver(this.saverReceiver);
	    	  this.saverReceiver = null;
	    	  this.saving = false;
	    	  this.savingFile = "";
	      }
	      if (this.loaderReceiver != null) {
	    	  unregisterReceiver(this.loaderReceiver);
	    	  this.loaderReceiver = null;
	    	  this.loading = false;
	    	  this.loadingFile = "";
	      }
	      
	      // Sends the current map to be saved under loadedFile. If nothing was ever loaded,
	      // loadedFile is empty and saveCache does nothing.
	      saveCache(this.loadedFile);

	      // Detaching the listener and dropping the map makes every delegating method return its
	      // default from now on.
	      if (this.cache != null) {
			  this.cache.setListener(null);
	      }
	      this.cache = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// The action strings must match the ones other components use when they start this
		// service. START only brings the service up.
		if (action.equals("com.mivorio.dev276233.app433380.AudioCache.action.START")) {
			// Nothing to do
		} else if (action.equals("com.mivorio.dev276233.app433380.AudioCache.action.SAVE_CACHE")) {
			String saveFilename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
			if (saveFilename == null || saveFilename.length() == 0) {
				// A missing or empty FILENAME falls back to the same default file for both save
				// and load, so the two actions meet without naming a file.
				saveFilename = "com.mivorio.dev276233.app433380" + "_cache.dat";
			}
			saveCache(saveFilename);
		} else if (action.equals("com.mivorio.dev276233.app433380.AudioCache.action.LOAD_CACHE")) {
			String saveFilename = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FILENAME");
			if (saveFilename == null || saveFilename.length() == 0) {
				saveFilename = "com.mivorio.dev276233.app433380" + "_cache.dat";
			}
			loadCache(saveFilename);
		} else if (action.equals("com.mivorio.dev276233.app433380.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD")) {
			String source = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev276233.app433380.extra.OVERWRITE",  false);
			boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY",  false);
			download(source, overwrite, autoPlay);
		} else if (action.equals("com.mivorio.dev276233.app433380.AudioCache.action.DELETE")) {
			String source = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.FROM_URI");
			removeFromCache(source);
		}
		
		// START_NOT_STICKY means the system does not restart the service on its own after killing
		// it.
		return START_NOT_STICKY;
	}
	
	/**
	 * There are three cases. If nothing is loaded, the file is loaded directly. If it is a
	 * different file, it becomes pendingFile and the current file is saved, and the saver receiver
	 * loads it afterwards. If it is the same file, pendingFile is cleared. For example, with
	 * loadedFile "a.dat", switchCache("b.dat") sets pendingFile to "b.dat" and saves "a.dat"; on
	 * SAVED the receiver loads "b.dat", and on LOADED loadedFile becomes "b.dat". A null or empty
	 * name is ignored.
	 */
	public final void switchCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (this.loadedFile == null || this.loadedFile.length() == 0) {
				loadCache(filename);				
			} else if (!filename.equals(this.loadedFile)) {
				// Save the current cache first; the pending file is loaded once saving finishes
				this.pendingFile = filename;		
				saveCache(this.loadedFile);
			} else {
				this.pendingFile = "";	
			}
		} 
	}

	/**
	 * The map itself is sent as a Parcelable extra, so the cache must be an AudioCacheMap for the
	 * cast to succeed. A request for the name that is already being saved is skipped.
	 */
	private void saveCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (this.cache != null) {
				if (!filename.equals(this.savingFile)) {
			      	Intent saveIntent = new Intent(this, AudioCacheSaver.class);
			      	AudioCacheMap cacheToSave = (AudioCacheMap) this.cache;
			      	saveIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUDIO_CACHE", cacheToSave);
			      	saveIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILENAME", filename);
			      	this.saving = true;
			      	// savingFile is set before startService, so the saver's result already finds a
			      	// matching name.
			      	this.savingFile = filename;
			        startService(saveIntent);
				}
			}
		}
	}
	
	/**
	 * Package-private so the saver receiver can chain a pending load. A request for the name
	 * already in loadingFile is skipped.
	 */
	final void loadCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (this.cache != null) {
				if (!filename.equals(this.loadingFile)) {
				    Intent loadIntent = new Intent(this, AudioCacheLoader.class);
				    loadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILENAME", filename);
				    this.loading = true;
				    this.loadingFile = filename;
			        startService(loadIntent);
			        // Once this file's load has been requested, it is cleared as pendingFile, so a
			        // later save result does not request it a second time.
			        if (filename.equals(this.pendingFile)) {
			        	this.pendingFile = "";
			        }
				}
			}
		}
	}

	/**
	 * Each helper sends one AudioCache broadcast with CATEGORY_DEFAULT, the same category this
	 * service adds to its own receivers' filters.
	 */
	final void broadcastCancelled(String filename) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.CANCELLED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILENAME", filename);
      sendBroadcast(broadcastIntent);
	}

	/**
	 * The argument goes into the FILE extra. broadcastError sends it empty, and
	 * broadcastErrorMessage adds ERROR_MESSAGE to the same ERROR action.
	 */
	final void broadcastErrorFile(String filename) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.ERROR");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILE", filename);
      sendBroadcast(broadcastIntent);
	}

	final void broadcastSaved(String filename) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.SAVED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILENAME", filename);
      sendBroadcast(broadcastIntent);
	}
	
	final void broadcastLoaded(String filename) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.LOADED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILENAME", filename);
      sendBroadcast(broadcastIntent);
	}


	final void broadcastErrorMessage(String sourcePath, String error) {
	      Intent broadcastIntent = new Intent();
	      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.ERROR");
	      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE", error);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILE", sourcePath);
	      sendBroadcast(broadcastIntent);
	}
	
	final void broadcastError() {
		broadcastErrorFile("");
	}
	
	final void broadcastDownloading(String sourcePath, String cachePath) {
	      Intent broadcastIntent = new Intent();
	      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.DOWNLOADING");
	      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", sourcePath);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.TO_PATH", cachePath);
	      sendBroadcast(broadcastIntent);	
	}
	
	/**
	 * The status travels as its enum name, which receivers can turn back into a value with
	 * CacheState.valueOf.
	 */
	final void broadcastStatusChange(String source, CacheState status) {
	      Intent broadcastIntent = new Intent();
	      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.STATUS_CHANGE");
	      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.STATUS", status.name());
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FILE", source);
	      sendBroadcast(broadcastIntent);
	}

	final void broadcastDeleted(String sourcePath, String cachePath) {
	      Intent broadcastIntent = new Intent();
	      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.DELETED");
	      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", sourcePath);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.TO_PATH", cachePath);
	      sendBroadcast(broadcastIntent);
	}

	/**
	 * Carries AUTOPLAY just as the ALREADY_IN_CACHE broadcast does, so a listener can handle both
	 * outcomes of download() the same way.
	 */
	final void broadcastDownloaded(String sourcePath, String cachePath, boolean autoPlay) {
	      Intent broadcastIntent = new Intent();
	      broadcastIntent.setAction("com.mivorio.dev276233.app433380.AudioCache.broadcast.DOWNLOADED");
	      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", sourcePath);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.TO_PATH", cachePath);
	      broadcastIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", autoPlay);
	      sendBroadcast(broadcastIntent);
	}
}
