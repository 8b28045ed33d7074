/*
 * Drives a radio playlist screen: it lists tracks, sends play, pause, stop, next and previous
 * commands to a bound AudioService, and keeps the list, track title, elapsed time and play/pause
 * buttons in step with that service through broadcast receivers. The playlist is either built at
 * once from resource arrays or, when it can be expanded, loaded or expanded by
 * Radio85031_PlaylistManager. The manager hands its result back through a static slot plus a
 * broadcast that PlaylistManagerReceiver applies. Shuffle and repeat choices are stored in one
 * shared preferences file and pushed into both the activity's playlist and the service's. The
 * service is bound and the receivers registered in onStart and released in onStop, so most
 * commands act only between the two, while context menu groups add per-track actions such as
 * ringtones, sharing, caching and a track info dialog.
 */
package com.mivorio.dev276233.app433380;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Many members are package-private so the nested receivers and the helper objects built from this
 * activity (service connections, timer, runnables, dialog listeners) can read and change its state
 * directly.
 */
public class Radio85031 extends SherlockListActivity implements View.OnClickListener 
{
	// These fields are the overall state of the activity.
	private static boolean enabled=true;
	/**
	 * One helper shared by every instance; onCreate asks it whether the action bar's home icon
	 * should act as Up.
	 */
	private static HomeUpHelper styleHelper=new HomeUpHelper();
	
	// This is the theme id used for the action bar.
	// The default of -1 is a flag to indicate it hasn't been set yet.
	int themeId=-1;
	
	// These fields hold much of the stuff related to playing audio.
	AudioCacheStore loader;
	Playlist playlist;
	/**
	 * Replaced in onStart with the mode from PodcastPreferences, so STREAM holds only until the
	 * first onStart.
	 */
	private PlaybackMode playerType=PlaybackMode.STREAM;
	private Toast toast=null;
	/**
	 * Null until the service connection supplies it and again after onDestroy; nearly every
	 * control checks it before sending anything.
	 */
	AudioService audioService;
	/**
	 * Cleared together with bindRequested in onStop when the connection is unbound.
	 */
	boolean serviceBound=false;
	/**
	 * Set just before bindService so that onStart and playTrack don't issue a second bind while
	 * one is pending.
	 */
	private boolean bindRequested=false;
	/**
	 * The three receivers are registered in onStart and unregistered and nulled in onStop, so a
	 * non-null value means the receiver is registered.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	AudioCacheService cacheService;
	boolean stopping;
	boolean playRequested=false;
	private CacheSyncTask22 loadTask;
	
	// These fields are for the stuff related to the menu, layout and UI.
	private boolean refreshNeeded;
	/**
	 * Decides whether the playlist goes through the playlist manager at all and whether onStop
	 * saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when progress is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows the progress once the item is created.
	 */
	private boolean progressPending;
	private boolean retainingInstance; 
	/**
	 * Captured in onCreateOptionsMenu; null when the menu has no refresh item or hasn't been built
	 * yet.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list view.
	 */
	private Parcelable listState;
	/**
	 * Added to a list row position to get the playlist index, both for row clicks and for context
	 * menu items.
	 */
	private int listOffset;
	/**
	 * Cleared in onCreate; while true, refreshListAdapter compares the activity's playlist with
	 * the service's and may start track 0.
	 */
	boolean needsSync;
	/**
	 * These flags gate both the context menu entries and their handlers: ringtone, notification
	 * and alarm start off, sharing starts on.
	 */
	private boolean ringtoneAllowed=false;
	private boolean notificationAllowed=false;
	private boolean alarmAllowed=false;
	private boolean shareAllowed=true;
	/**
	 * Chooses whether the share menu item gets a ShareActionProvider or is removed from the menu.
	 */
	private boolean shareProviderEnabled=false;
	/**
	 * Saved in instance state; onPrepareDialog fills the info dialog only while this is true.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog's text, captured in onSaveInstanceState and restored
	 * after layout.
	 */
	int trackInfoScrollY;
	/**
	 * The track details shown by the info dialog; all are saved in instance state so the dialog
	 * can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details are being fetched: set by context menu group 6, read by
	 * onPrepareDialog for dialog 3, and saved in instance state.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running detail fetch, cancelled and cleared in onDestroy.
	 */
	TrackInfoLoader trackInfoTask;
	
	// These views don't need to be stored in saved state since they
	// can always be displayed correctly based on the playback state and
	// position.
	private TextView trackTitleView;
	/**
	 * Looked up lazily by the Stopped state handler and cleared in onStop, so the next use looks
	 * it up again.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setElapsedTime; it also serves as the view that posts positionUpdater.
	 */
	TextView currentTimeView;
	
	/**
	 * Its drawables are released in onDestroy.
	 */
	private ImageView backgroundView;

	// These fields are used for the custom audio controls.
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog and searched by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoDialog;
	
	// This field holds the text currently shown as the track title.
	String statusText;
	
	// This is the interval between progress updates.
	private static final long PROGRESS_UPDATE_INTERNAL=1000;
	
	/**
	 * Used by onPrepareDialog to post failure runnables so they run after dialog preparation has
	 * returned.
	 */
	private final Handler handler=new Handler();
	
	// This field contains the rotation of the display when the activity was created.
	private int displayRotation=-1;
	
	// This is our connection to the playback service.
	private ServiceConnection audioServiceConnection=new PlaybackServiceConnection4(this);
	
	// This is our connection to the cache service.
	private ServiceConnection cacheServiceConnection=new CacheServiceConnection6(this);
	
	// This timer makes the elapsed time blink while playback is paused.
	ProgressTimer playbackTimer=new ProgressTimer(new TimeBlinker(this));
	
	// This runnable updates the elapsed time while a track is playing.
	Runnable positionUpdater=new PositionUpdater(this);
	
	// This method builds the text to use to identify an item to the user.
	private String buildNowPlayingText(AudioItem item)
	{
		// Example: title "Song", artist "Band", no album, year "1999" gives "Song (Band, 1999)",
		// and with isUriShown the uri follows after a space. A blank title falls back to the bare
		// uri, and a null item gives an empty name; either way the result is wrapped by the
		// listening_to string.
		String nowPlaying;
		if (item != null)
		{
			nowPlaying=item.getTitle();
			if ((nowPlaying != null) && (nowPlaying.length() > 0))
			{
				String artist=item.getArtist();
				String album=item.getAlbum();
				String comment=item.getYear();
				boolean hasArtist=((artist != null) && (artist.length() > 0));
				boolean hasAlbum=((album != null) && (album.length() > 0));
				boolean hasComment=((comment != null) && (comment.length() > 0));
				// The parts are joined with ", " in artist, album, year order, and the parentheses
				// appear only when at least one of them has text.
				if (hasArtist || hasAlbum || hasComment)
				{
					nowPlaying+=" (";
					if (hasArtist)
					{
						nowPlaying+=artist;
						if (hasAlbum) nowPlaying+=", "+album;
						if (hasComment) nowPlaying+=", "+comment;
					}
					else if (hasAlbum)
					{
						nowPlaying+=album;
						if (hasComment) nowPlaying+=", "+comment;
					}
					else if (hasComment)
					{
						nowPlaying+=comment;
					}
					nowPlaying+=")";
				}
				if (item.isUriShown())
				{
				  if (nowPlaying.length() > 0) nowPlaying+=" ";
					nowPlaying+=item.getUri();
				}
			}
			else
			{
			  nowPlaying=item.getUri();
				if ((nowPlaying == null) || (nowPlaying.length() <= 0))
				{
					nowPlaying="";
				}
			}
		}
		else nowPlaying="";
		
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * The checks run in order: external storage mounted, a playlist present, a valid index with an
	 * item, not a live stream, and a cellular radio for the phone ringtone type; each failure
	 * shows its own toast. On success the item, the playlist folder and the type go to
	 * SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
	 */
	private void requestSetRingtone(int item,int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (this.playlist != null)
			{
			  Playlist playlist=this.playlist;
			  
		    AudioItem audioItem=null;
		    if (playlist.isValidIndex(item)) audioItem=playlist.getItem(item);
		    if (audioItem != null)
		    {
		      if (audioItem.getSourceType().isLiveStream())
		      {
		      	Toast.makeText(this,
		      			getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
		      			Toast.LENGTH_LONG).show();
		      }
		      else if (!hasCellularPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
		      {
		      	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		      }
		      else
		      {
		      	Intent requestIntent=new Intent(this, SetRingtoneService.class);
		        requestIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", audioItem);
		        requestIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        requestIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		        startService(requestIntent);
		      }
		    }
		    else
		    {
		    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    }
				
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, 
										 getString(R.string.unable_to_set_no_external_storage, 
										 					 getRingtoneTypeName(ringtoneType)),
										 Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The adapter is created once and later only given the new playlist, so the same adapter
	 * serves every reload. A null listView makes the whole method a no-op, including the sync
	 * step.
	 */
	private void refreshListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85031));
			}
			else
			{
				PlaylistAdapter adapter=(PlaylistAdapter) getListAdapter();
		  	if (adapter != null) adapter.setPlaylist(playlist);
			}
				
			// Restores the first visible row and its pixel offset that savePlaybackState wrote to
			// the activity's own preferences; with nothing saved the list goes to row 0 at offset
			// 0.
			SharedPreferences preferences=getPreferences(MODE_PRIVATE);
	  	if (preferences != null)
	  	{
	  		int index=preferences.getInt("listIndex", 0);
	  		int top=preferences.getInt("listTop", 0);
	  		getListView().setSelectionFromTop(index, top);
	  	}
	  	
	  	// If we need to sync the activity's playlist with the service's
	  	// then do so now that the playlist is loaded.
			if (needsSync && (playlist != null) && (audioService != null))
	  	{
	  		// Track 0 is played when the service is idle, or when it is stopped and holds a
	  		// different playlist; a stopped service already holding this playlist is left alone.
	  		// needsSync is then cleared so this runs once per request.
	  		boolean needToPlay=false;
	  		boolean activityAlreadyHasPlaylist=playlist.isSamePlaylist(audioService.getPlaylist());
	  		needToPlay=audioService.isIdle();
	  		if (!needToPlay && audioService.isStopped())
	  		{
	  			if (!activityAlreadyHasPlaylist) needToPlay=true;
	  		}
	  		if (needToPlay) playTrack(0);
	  		needsSync=false;
	  	}
		}
	}
	
	// This method sets both the current playlist mode and the one in the service.
	private void setPlaylistMode(PlaylistMode playlistMode,String userMessage)
	{
		if (playlist != null) playlist.setPlaylistMode(playlistMode);
		Playlist servicePlaylist=(audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) servicePlaylist.setPlaylistMode(playlistMode);

		// The mode name goes into the shared file that getPlaylistMode reads, so the choice
		// outlives the activity; commit writes it synchronously. A null or empty message shows
		// nothing, which the options menu paths rely on by passing null.
		SharedPreferences preferences=getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor=preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if ((userMessage != null) && (userMessage.length() > 0))
		{
			showMessage(userMessage);
		}
	}
	
	// This method is used to set both the current playlist repeat mode and the one in the
	// service.
	private void setRepeatMode(RepeatMode repeatMode,String userMessage)
	{
		// Unlike setPlaylistMode, the service receives the repeat mode through its own setter
		// rather than through its playlist, and the name is stored under REPEAT_MODE for
		// getRepeatMode.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) playlist.setRepeatMode(repeatMode);
		
		SharedPreferences preferences=getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor=preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((userMessage != null) && (userMessage.length() > 0))
		{
			showMessage(userMessage);
		}
	}
	
	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode()
	{
		// The stored name is parsed with valueOf, so it must match a RepeatMode constant or an
		// IllegalArgumentException is thrown.
		return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}
	
	// This method shows a short pop-up message, reusing one toast so that multiple taps of the shuffle
	// or repeat buttons give quick feedback.
	private void showMessage(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			if (toast == null) toast=Toast.makeText(this, "", Toast.LENGTH_SHORT);
		    if (toast != null)
		    {
			  toast.setText(text);
			  toast.show();
			}
		}
	}
	
	private void updatePlayPauseButtons(boolean showPlayButton) 
	{
		// A true argument shows the pause button, but only when this activity's playlist is the
		// service's; in every other case the play button shows and pause is hidden.
		boolean audioPlaying=showPlayButton && isPlayingPlaylist();
		
		// Both buttons are looked up on first use and cached; these fields are not cleared in
		// onStop.
		if (playButton == null) playButton=(ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (audioPlaying) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton=(ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (audioPlaying) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}
	
	// Tells whether the cache holds a file for the given uri.
	boolean isFileCached(String uri)
	{
		// False with no bound cache service or a blank uri; otherwise the cache service maps the
		// uri to a file path and the file's existence decides.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	// This method is used internally to start the playing of audio.
	void playTrack(int trackIndex) 
	{
		// Reflect our new playlist in our audio adapter.
		if (playlist != null) playlist.setCurrentIndex(trackIndex);
		
		// The index is marked current in the activity's playlist first, so the list shows the new
		// row before the service reacts. The list adapter must already be set, since the item is
		// read from it.
		AudioItem item=(AudioItem)getListAdapter().getItem(trackIndex);
		if ((item != null) && (audioService != null))
		{
			// The service receives this playlist with auto play off, and the explicit play
			// intent's TRACK_INDEX picks the track; nothing is sent when the row has no item or no
			// service is bound.
			audioService.setPlaylist(playlist);
		  audioService.notifyPlaylistChanged();
		  audioService.setAutoPlay(false);
		  
		  Intent playIntent=new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackIndex);
			
			// Start playing. 
			startService(playIntent);
			
			// Cause setTrackTitle() to look up the title view again.
			trackTitleView=null;
			
			// Bind so we are notified of song changes.
			if (!serviceBound)
			{
				// Marked before binding so a following onStart doesn't start a second bind while
				// this one is pending.
				bindRequested=true;
			  bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else updatePlaybackUi();
		}
	}
	
	// This method hands the newly loaded playlist to the service, keeping the
	// service's current track selected in it.
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// When the service holds another instance of the same playlist, its current track is
		// located in the new list: the service's own index is reused if it still points at the
		// current item, otherwise the item is searched by equality and then by uri. Example: a
		// service on index 4 whose item 4 is the current item gives index 4 in the new list. A
		// service on an unrelated playlist causes an early return and keeps its list.
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist=audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				if (!servicePlaylist.equals(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) return;
					
					int index=servicePlaylist.getCurrentIndex();
					if ((index == -1) || 
							!AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem=audioService.getCurrentItem();
						if (currentItem != null)
						{
							index=newPlaylist.indexOf(currentItem);
							if (index == -1) index=newPlaylist.indexOfUri(currentItem.getUri());
						}
						else index=-1;
					}
					if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
				}
				// The new list takes over the service's playback state so its rows show playing or
				// paused correctly, and the service is then given the new list.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	// This method is used to set the current time in the playback ui.
	void setElapsedTime(String elapsedTimeText)
	{
		// Looked up once and cached; when the layout has no time_current view the text is silently
		// dropped.
		if (currentTimeView == null) currentTimeView=(TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
		{
			currentTimeView.setText(elapsedTimeText);
		}
	}

	
	// This method is used to retrieve the user-visible name of a ringtone type.
	private String getRingtoneTypeName(int ringtoneType)
	{
		String result;
		// Only the three RingtoneManager types have names; any other value throws
		// IllegalArgumentException, so callers pass only those constants.
		switch (ringtoneType) 
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				result=getString(R.string.ringtone);
			    break;
			}
			
		    case RingtoneManager.TYPE_NOTIFICATION:
		    {
		    	result=getString(R.string.notification_sound);
		    	break;
		    }
		    
		    case RingtoneManager.TYPE_ALARM:
		    {
		    	result=getString(R.string.alarm_sound);
		    	break;
		    }
		    
		    default:
		    {
		    	throw new IllegalArgumentException("Invalid type: "+ringtoneType);
		    }
		}
		
		return result;
	}
	
	// This method is used to put the now playing text into the text view.
	private void setTrackTitle(String trackTitle)
	{
	  // statusText changes even when no title view exists, because onSaveInstanceState saves it
	  // and the broadcast handlers compare it against no_track.
	  statusText=trackTitle;
		if (trackTitleView == null) trackTitleView=(TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Builds a playlist shell with folder, source, modes and owner, parks it in the manager's
	 * static slot, and asks the manager service to expand it from the track resource arrays and
	 * save it afterwards. The manager answers with PLAYLIST_EXPANDED or ERROR, and
	 * PlaylistManagerReceiver then hides the progress shown here.
	 */
	final void expandPlaylist()
	{
  	Intent startIntent=new Intent("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.action.EXPAND", 
  																null,
  																getApplicationContext(),
  																Radio85031_PlaylistManager.class);
  	
  	Playlist result=(new PlaylistExpander(this))
  			.setFolder("Radio85031/radio_playlist_433380_276233_85031")
  			.setSource(PlaylistSource.AUTOMATIC)
  			.setPlaylistMode(getPlaylistMode())
  			.setRepeatMode(getRepeatMode())
  			.setOwner(this.getClass().getName())
  			.build();
  	// When the builder returns null no service is started; the list is refreshed with whatever
  	// playlist the activity already holds.
  	if (result != null)
  	{
  		Radio85031_PlaylistManager.setCurrentPlaylist(result);
  		
  	  startIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85031_track_files);
  	  startIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85031_track_titles);
  	  startIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85031_track_descriptions);
	    startIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85031_track_types);
	    startIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85031_playlist.json");
	    startIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    
	    // Start the playlist manager.
			startService(startIntent);
			
			// Show the refresh ui.
			showRefreshProgress();
  	}
  	else
  	{
  		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
  		refreshListAdapter(getListView());
  	}
	}
	
	// This method gets the current mode of the playlist and returns it.
	final PlaylistMode getPlaylistMode()
	{
		// A saved preference wins; without one the activity's playlist, then the service, then
		// SEQUENTIAL supply the mode. A saved name that matches no PlaylistMode constant makes
		// valueOf throw.
		String savedMode=getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode result=savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (result == null)
		{
			if (playlist != null)
			{
				result=playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				result = audioService.getPlaylistMode();
			}
			else result=PlaylistMode.SEQUENTIAL;
		}
		return result;
	}
	
	/**
	 * Records the first visible row and its top offset, which is negative when that row is partly
	 * scrolled off, for refreshListAdapter to restore. The playback state name and current index
	 * are added only when a playlist exists.
	 */
	private void savePlaybackState()
	{
		int listIndex=getListView().getFirstVisiblePosition();
		View view=getListView().getChildAt(0);
		int listTop = (view == null) ? 0 : view.getTop();
		SharedPreferences preferences=getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor=preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
		  		editor.putInt("listTop", listTop);
		  		if (playlist != null)
		  		{
		  			editor.putString("playerState", playlist.getPlaybackState().name());
		  			editor.putInt("currentTrack", playlist.getCurrentIndex());
		  		}
		  		editor.commit();
			}
		}
	}
	
	/**
	 * True only when a service is bound and it holds this playlist by isSamePlaylist; the
	 * receivers and controls use it to decide whether the service's state belongs to this screen.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean result=(audioService != null) &&
													 (playlist != null) &&
				                   playlist.isSamePlaylist(audioService.getPlaylist());
		return result;
	}
	
	/**
	 * A missing telephony service counts as having a phone, so ringtone setting is not blocked on
	 * that account.
	 */
	private boolean hasCellularPhone()
	{
		TelephonyManager telephonyManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean result=(telephonyManager != null) ?
						telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true;
	
		return result;
	}
	
	// This method  builds the sharing intent.
	private Intent createShareIntent()
	{
		// Priority: with a current track in the service, its now playing text, blanked when empty
		// or equal to no_track; else the playlist's current item through buildNowPlayingText; else
		// listening_to with the app title. If the service's text was blanked but the item shows
		// its uri, the message becomes just the uri, so the app title fallback is skipped.
		String statusMessage;
		
		if ((audioService != null) && 
				audioService.hasCurrentTrack()) 
		{
			statusMessage=audioService.getNowPlayingText();
			if ((statusMessage == null) || (statusMessage.length() <= 0) ||
					statusMessage.equals(getString(R.string.no_track)))
			{
				statusMessage="";
			}
			else
			{
			  statusMessage=getString(R.string.listening_to, statusMessage);
			}
			
			AudioItem item=audioService.getCurrentItem();
			if ((item != null) && (item.isUriShown()))
			{
				if (statusMessage.length() > 0)
				{
					statusMessage+=" ";
				}
				statusMessage+=item.getUri();		
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			statusMessage=buildNowPlayingText(playlist.getCurrentItem());
		}
		else
		{
			statusMessage="";
		}
		
		if (statusMessage.length() == 0)
		{
			statusMessage=getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
		}
		
		Intent result=new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, statusMessage);
		return result;
	}
	
	// This method shows an indication to the user that the playlist is being refreshed.
	private void showRefreshProgress()
	{
		// Swaps in an indeterminate progress view when the refresh item exists; otherwise it only
		// sets progressPending for onCreateOptionsMenu to act on.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending=false;
		}
		else
		{
			progressPending=true;
		}
	}
	
	// This method hides the progress indicator and sets the refresh menu item to the way it was
	// before the indicator was shown.
	final void hideRefreshProgress()
	{
		// Clearing progressPending here also cancels a request made before the menu existed, so a
		// later menu build shows no progress.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView((View) null);
		}
		
		progressPending=false;
	}
	
	// We need to make sure that the UI is synced with the state of the audio service when we
	// return to this activity.
	final void updatePlaybackUi()
	{
		// Does nothing unless this playlist is the one the service holds. The title is set only
		// when the cached title view is null, which playTrack and onStop force, so the current
		// title isn't rewritten on every call.
		if ((audioService != null) && isPlayingPlaylist()) 
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition=audioService.getPosition();
				// getPosition reports -1 before the position is known, and that case shows 0:00
				// instead of a formatted duration.
				if (currentPosition != -1)
				{
				  setElapsedTime(TimeFormat.formatDuration(currentPosition));
				}
				else
				{
				  // The position wasn't ready yet so display zero seconds.
				  setElapsedTime("0:00");	  
				}
				
				// If we are playing, then we want to keep posting progress updates until we stop.
				if (audioService.isPlaying() && (currentTimeView != null))
				{
					// Schedules positionUpdater one interval later through the time view, only
					// while the service reports playing and the view exists.
					currentTimeView.postDelayed(positionUpdater,PROGRESS_UPDATE_INTERNAL);
				}
			}
			else
			{
				setElapsedTime("0:00");
			}

			// Passing isPlaying shows the pause button during playback and the play button
			// otherwise.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The manager reads the playlist from its static slot, so the slot is filled before
	 * startService; the manager later answers with PLAYLIST_SAVED, which is ignored.
	 */
	final void savePlaylist()
	{
		// Save the current playlist.
		Intent saveIntent=new Intent("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.action.SAVE",
															null,
															this,
															Radio85031_PlaylistManager.class);
	  saveIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85031_playlist.json");
	  Radio85031_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	// This receiver receives broadcasts from the background audio service that
	// indicate whether it is playing, errored, paused, stopped and when the
	// current track changes.
	public static class AudioServiceReceiver extends BroadcastReceiver
	{

		// This field allows access to the activity.
		final Radio85031 activity;

		public AudioServiceReceiver(Radio85031 radio85031) 
		{
			super();
			activity=radio85031;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action=intent.getAction();
			// Every broadcast is ignored unless this activity's playlist is the service's, so
			// playback started from another playlist leaves this screen alone.
			boolean shouldHandleActions=activity.isPlayingPlaylist();

			if (shouldHandleActions)
		  {
				if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action))
				{
					String stateString=intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
					intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
					
		  		// valueOf throws on a missing or unknown name, so the service must send a
		  		// PlaybackState name in the STATE extra.
		  		PlaybackState state=PlaybackState.valueOf(stateString);
		  		switch (state) 
		  		{
		  			case Stopped:
		  			{
		  				// Stopped resets the seek bar, looking it up if needed, sets the time to
		  				// 0:00 and shows the play button.
		  				if (activity.seekBar == null)
		  				{
		  					activity.seekBar=(SeekBar)activity.findViewById(R.id.seekbar);
		  				}
		  				if (activity.seekBar != null)
		  				{
		  					activity.seekBar.setProgress(0);
		  				}
		  				activity.setElapsedTime("0:00");
		  				activity.updatePlayPauseButtons(false);
		  				
		  				// Cancel the blinking.
		  				if (activity.playbackTimer != null)
		  				{
		  					// The blink timer may have left the time hidden, so it is stopped and
		  					// the view made visible; this is skipped when the time view hasn't
		  					// been looked up yet.
		  					if (activity.currentTimeView != null)
		  					{
		  						activity.playbackTimer.stop();
			  					activity.currentTimeView.setVisibility(View.VISIBLE);
		  					}
		  				}
		  				
		  		    // Clears the title unless it already shows no_track, so that text stays in
		  		    // place.
		  		    if ((activity.statusText != null) && 
		  		    		!activity.statusText.equals(activity.getString(R.string.no_track)))
		  		    {
		  		    	activity.setTrackTitle("");
		  		    }
		  				
		  				break;
		  		   }
		  		
		  		   case Preparing:
		  		   {
		  		   	// Show the user what item the track is playing.
		  			 if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
		  			 
		  			 // True shows the pause button while the track is still preparing, after the
		  			 // now playing text is copied from the service.
		  			 activity.updatePlayPauseButtons(true);
		  			 
		  			 if ((activity.playbackTimer != null) && (activity.currentTimeView != null))
		  			 {
		  				 activity.playbackTimer.stop();
		  			   activity.currentTimeView.setVisibility(View.VISIBLE);
		  			 }
		  			 
		  			 if (activity.seekBar != null)
		  			 {
		  				 activity.seekBar.setProgress(0);
		  			 }
		  			 
		  			 activity.setElapsedTime("0:00");
		  			 
		  			 break;
		  		  }
		  		
		  		  case Playing:
		  		  {
		  			  // updatePlaybackUi restarts the per-second position updates, and any
		  			  // blinking left from a pause is stopped.
		  			  activity.updatePlaybackUi();
		  			  activity.updatePlayPauseButtons(true);
		  				
		  				if ((activity.playbackTimer != null) && (activity.currentTimeView != null))
		  				{
		  					activity.playbackTimer.stop();
		  					activity.currentTimeView.setVisibility(View.VISIBLE);
		  				}
		  					
		  				break;
		  			}
		  			
		  			case Paused:
		  			{
		  				// Paused leaves the seek bar and time where they are, shows the play
		  				// button and starts the blink timer.
		  				activity.updatePlayPauseButtons(false);
		  				if (activity.playbackTimer != null)
		  				{
		  					activity.playbackTimer.start();
		  				}
		  				break;
		  		}	
		  		
		  		default:     
		  		{
		  			break;
		  		}
		  	   }
			  	
			  	// Every state change redraws the list so the row indicators follow the service.
			  	BaseAdapter adapter=(BaseAdapter) activity.getListAdapter();
			  	if (adapter != null) adapter.notifyDataSetChanged();
				}
				else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action))
				{
					// The seek bar moves only if it was already looked up; the time text is
					// updated either way.
					if (activity.seekBar != null) 
					{
						int seekPosition=intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setElapsedTime(TimeFormat.formatDuration(seekPosition));
					}
					else
					{
						int seekPosition=intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
						activity.setElapsedTime(TimeFormat.formatDuration(seekPosition));
					}
				}
				else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String text=intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. While the service is stopped and the title
					// shows something other than no_track, the new text is replaced by an empty
					// title.
					if ((text == null) || (text.length() == 0))
					{
						text=activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null)
					{
						PlaybackState state=activity.audioService.getState();
						if ((state == PlaybackState.Stopped) && (activity.statusText != null) &&
								!activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							text="";
						}
					}
					activity.setTrackTitle(text);
				}
				else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action))
				{
					// Nothing to do when the track changes.
				}
				else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action))
				{
					// Only a non-null error message replaces the title; other broadcasts later
					// overwrite it.
					String errorMessage=intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
					
					if (errorMessage != null)
					{
						activity.setTrackTitle(errorMessage);
					}
				}	
		  }
		}
		
	}
	
	// This broadcast receiver is used to respond to changes in the cache state.
	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Radio85031 activity;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Cache broadcasts need no handling here.
		}
	}
	
	// This receiver receives broadcasts from the background playlist manager that
	// notify the activity that a playlist has been expanded or loaded.
	public static class PlaylistManagerReceiver extends BroadcastReceiver
	{

		// This field allows access to the activity.
		final Radio85031 activity;

		public PlaylistManagerReceiver(Radio85031 radio85031) 
		{
			super();
			activity=radio85031;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action=intent.getAction();
			
			if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// needToPlay and both modes are read before activity.playlist is replaced:
				// needToPlay compares the service's playlist with the old one, and getPlaylistMode
				// falls back to the old playlist's mode when no preference exists. A service with
				// no playlist also counts as needing the new one.
				boolean needToPlay=(activity.audioService != null) &&
														((activity.audioService.getPlaylist() == null) || 
																activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode=activity.getRepeatMode();
				PlaylistMode playlistMode=activity.getPlaylistMode();
				
				// The manager leaves the loaded list in its static slot; a null slot leaves the
				// activity unchanged.
				Playlist newList=Radio85031_PlaylistManager.getCurrentPlaylist();
				if (newList != null)
				{
					activity.playlist=newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					
					activity.refreshListAdapter(activity.getListView());
					// The loaded list is saved right away, which also puts it back in the
					// manager's slot.
					activity.savePlaylist();
					if (needToPlay) 
					{
						activity.audioService.setPlaylist(activity.playlist);
					  activity.audioService.notifyPlaylistChanged();
					}
					activity.updatePlaybackUi();
					
					// When the service is paused on this playlist the blink timer is restarted,
					// since updatePlaybackUi alone shows a steady time.
					if ((activity.audioService != null) && activity.isPlayingPlaylist() &&
							 (activity.audioService.getState() == PlaybackState.Paused))
					{
						if (activity.playbackTimer != null)
						{
							activity.playbackTimer.start();
						}
					}
				}
			}
			else if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Just ask to expand the playlist.
				activity.expandPlaylist();
			}
			else if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same steps as PLAYLIST_LOADED except no save, since the expand request already
				// asked for SAVE_AFTER_EXPANDING; the refresh progress is hidden even when no list
				// came back.
				boolean needToPlay=(activity.audioService != null) &&
														((activity.audioService.getPlaylist() == null) || 
																activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode=activity.getRepeatMode();
				PlaylistMode playlistMode=activity.getPlaylistMode();
				Playlist newList=Radio85031_PlaylistManager.getCurrentPlaylist();
				
				if (newList != null)
				{
					activity.playlist=newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					
					activity.refreshListAdapter(activity.getListView());
					if (needToPlay) 
					{
						activity.audioService.setPlaylist(activity.playlist);
					  activity.audioService.notifyPlaylistChanged();
					}
				}

				activity.hideRefreshProgress();
				
			}
			else if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// Nothing to do once the playlist is saved.
			}
			else if ("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusText=intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
				if (statusText != null)
				{
					// valueOf throws on an unknown status name; only ERROR_EXPANDING has an
					// effect, hiding the refresh progress.
					PlaylistStatus status=PlaylistStatus.valueOf(statusText);
					switch (status) 
					{
						case ERROR_EXPANDING:
						{
							activity.hideRefreshProgress();
							break;
						}
					    
					    default:
					    {
					    	break;
					    }
					}
				}
			}
		}
	}
	
	/**
	 * Registered in onStart for the two result broadcasts of SetRingtoneService; both are accepted
	 * and left without any effect.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver
	{

		// This field allows access to the activity.
		final Radio85031 activity;
		
		public SetRingtoneReceiver(Radio85031 radio85031) 
		{
			super();
			activity=radio85031;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action=intent.getAction();
			
			// No action is taken on these broadcasts.
			if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() 
	{
		// The back press is reported to analytics before the default back handling runs.
		AnalyticsTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop go to the service's own class as explicit intents and do nothing while
	 * no service is bound.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id=v.getId();
			
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play first hands the service this playlist, so it plays from here, starting
					// at the playlist's current index, or 0 with no playlist.
					audioService.setPlaylist(playlist);
				  audioService.notifyPlaylistChanged();
					  
					Intent playIntent=new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// Previous and next go to the service only when it plays this playlist; otherwise
				// only the activity's current index moves and the list is redrawn, so the next
				// play starts from there.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					
					BaseAdapter dataAdapter=(BaseAdapter) getListAdapter();
					if (dataAdapter != null) dataAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist()) 
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceMode.MANUAL);
					
					BaseAdapter dataAdapter=(BaseAdapter) getListAdapter();
					if (dataAdapter != null) dataAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as shuffled, so a tap then switches back
				// to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				RepeatMode repeatMode=getRepeatMode();
					switch (repeatMode) 
				{
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					}
					
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					}
					
					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					}
					
					default:
					{
						break;
					}
				}
			}
		}
	}

	/**
	 * Menu item ids carry the row position, and adding listOffset gives the playlist index; the
	 * group id picks the action. Every known group returns true even when its flag is off or no
	 * playlist exists, so it never reaches super, while unknown groups and an id of -1 go to
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result=false;
		
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			itemId += listOffset;
			switch (item.getGroupId()) 
			{
				case 1:
				{
		       // Group 1 sets a phone ringtone, group 2 a notification sound, group 3 an alarm
		       // sound, each only when its flag allows it.
		       if (ringtoneAllowed) requestSetRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
		       result = true;
		       break;
				}
				
				case 2:
				{
					if (notificationAllowed)
					{
				    requestSetRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				  }
					result = true;
				 break;
				}
				
				case 3:
				{
					if (alarmAllowed) requestSetRingtone(itemId, RingtoneManager.TYPE_ALARM);
					result = true;
					break;
				}

				case 4:
				{
					if (shareAllowed)
					{
						// Shares the chosen row's text rather than the current track's, with a
						// toast when there is no playlist or no item.
						Intent sendIntent = null;
						if (playlist != null)
						{
							AudioItem audioItem=playlist.getItem(itemId);
							if (audioItem != null)
							{
								String statusMessage=buildNowPlayingText(audioItem);
									
									if (statusMessage.length() == 0)
									{
								    statusMessage=getString(R.string.listening_to, 
								    		UiHelper.getAppTitle(this, themeId));
									}
									
									sendIntent=new Intent(Intent.ACTION_SEND);
								  sendIntent.setType("text/plain");
								  sendIntent.putExtra(Intent.EXTRA_TEXT, statusMessage);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
								    		   Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (sendIntent != null) startActivity(sendIntent);
					}
					result = true;
					break;
				}
				
				case 6:
				{
					if (playlist != null)
					{
						AudioItem selectedItem=playlist.getItem(itemId);
						if (selectedItem != null)
						{
							// Remembers the item and opens dialog 3, whose onPrepareDialog starts
							// the fetch for it.
							pendingTrackInfoItem=selectedItem;
							showDialog(3);
						}
					}
					result=true;
					break;
				}
				
				case 11:
				{
					if (playlist != null)
					{
						AudioItem selectedItem=playlist.getItem(itemId);
						// Only cacheable items that aren't live streams are downloaded. With a
						// bound cache service the download is requested directly; otherwise a
						// DOWNLOAD intent starts the cache service. Group 11 asks for AUTOPLAY
						// true, group 12 for false.
						if ((selectedItem != null) && selectedItem.isCacheable()
								  && !selectedItem.getSourceType().isLiveStream())
						{
							if (cacheService != null)
							{
								// The third argument matches the AUTOPLAY value sent in the intent
								// fallback below.
								cacheService.download(selectedItem.getUri(), false, true);
							}
							else
							{
								Intent startIntent=new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
										  										null,
										  										getApplicationContext(),
										 										AudioCacheService.class);
							  startIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
							  startIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
							  startService(startIntent);
							}
						}
					}
					result = true;
					break;
				}
				
				case 12:
				{
					if (playlist != null)
					{
						AudioItem selectedItem=playlist.getItem(itemId);
						if ((selectedItem != null) && selectedItem.isCacheable()
							  && !selectedItem.getSourceType().isLiveStream())
						{
							if (cacheService != null)
							{
								cacheService.download(selectedItem.getUri(), false, false);
							}
							else
							{
								Intent startIntent=new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                												  null,
                												  getApplicationContext(),
                												  AudioCacheService.class);
								startIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
								startIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
								startService(startIntent);
							}
						}
					}
					result = true;
					break;
				}
				
				case 13:
				{
					// Cancelling needs a bound cache service; unlike download and delete there is
					// no intent fallback.
					if ((playlist != null) && (cacheService != null))
					{
				 	  AudioItem selectedItem=playlist.getItem(itemId);
						if (selectedItem != null)
						{
							cacheService.cancelDownload(selectedItem.getUri());
						}
					}
					result = true;
					break;
				}
				
				case 14:
				{
					// Groups 14 and 15 both play the chosen row through playTrack.
					playTrack(itemId);
					result = true;
					break;
				}
				
				case 15:
				{
					playTrack(itemId);
					result=true;
					break;
				}
	
				case 16:
				{
					if ((audioService != null) && (playlist != null))
					{
						// Groups 16 and 17 act only on the current track of the playlist the
						// service is playing; the service is told of the playlist and auto play is
						// turned off before the pause or stop.
						boolean isThisPlaylistPlaying=playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isTrackPlaying=isThisPlaylistPlaying && playlist.isCurrentIndex(itemId);
						if (isTrackPlaying)
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					result=true;
					break;
				}
				
				case 17:
				{
					if ((audioService != null) && (playlist != null))
					{
						boolean isThisPlaylistPlaying=playlist.isSamePlaylist(audioService.getPlaylist());
						boolean isTrackPlaying=isThisPlaylistPlaying && playlist.isCurrentIndex(itemId);
						if (isTrackPlaying)
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					result=true;
					break;
				}
				
				case 18:	
				{
					if ((audioService != null) && (playlist != null))
					{
						// For the current track of the playing playlist the player is released
						// before the cached size is reset to 0; for other rows only the size is
						// reset, which needs a bound cache service. The list is redrawn only when
						// something changed.
						boolean updateUi = false;
						boolean isThisPlaylistPlaying=playlist.isSamePlaylist(audioService.getPlaylist());
						if (isThisPlaylistPlaying && (playlist.isCurrentIndex(itemId)))
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							if (cacheService != null)
							{
								cacheService.setItemSize(playlist.getItemUri(itemId), 0);
							}
							updateUi = true;
						}
						else if (cacheService != null)
						{
						 	cacheService.setItemSize(playlist.getItemUri(itemId), 0);
						 	updateUi = true;
						 }
						if (updateUi) 
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) 
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					result=true;
					break;
				}

				case 19:
				{
					if (playlist != null)
					{
						AudioItem selectedItem=playlist.getItem(itemId);
						if (selectedItem != null)
						{
							// Removes the file through the bound cache service, or else starts the
							// service with a DELETE intent for the uri.
							if (cacheService != null)
							{
				 		    cacheService.removeFromCache(selectedItem.getUri());
							}
							else
							{
								Intent startIntent=new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
										  												null,
										  												getApplicationContext(),
										  												AudioCacheService.class);
							  startIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
							  startService(startIntent);
							}
						}
					}
					result = true;
					break;
				}
				
				default:
				{
					result=super.onContextItemSelected(item);
					break;
				}
			}
		}
		else result=super.onContextItemSelected(item);
		return result;
	}

	/**
	 * Order matters here: layout and controls first, then restored state, then the playlist
	 * decision, which may start the manager or build the list synchronously.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Perform the normal initialization.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Load the playback ui.
		ViewStub stub=(ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			// The stub is replaced by radio_controls; when inflation returns nothing, the stub is
			// hidden.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflatedView=stub.inflate();
			if (inflatedView == null) stub.setVisibility(View.GONE);
			else
			{
				TextView trackTitle=(TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						// parseColor throws IllegalArgumentException for a bad string, and the
						// catch then keeps the layout's own color.
						int textColor=Color.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					}
					catch (IllegalArgumentException e)
					{
						// Keep the default color if the color can't be parsed.
					}
				}
			}
		}
		
		if (playButton == null) playButton=(ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton=(ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton=(ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		
		// The theme index is read once from UiHelper while it still holds the unset value.
		if (themeId == -1) themeId=UiHelper.getActivityIndex(this);
		ActionBar actionBar=getSupportActionBar();
		if (actionBar != null)
		{
			boolean useUp = styleHelper.shouldUseHomeAsUp(this, "gallery");
			UiHelper.setupActionBar(actionBar, false, useUp);
			
			// Establish the theme of the action bar.
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Set up the list view to respond to context menu requests.
		ListView listView=getListView();
		// Long presses on rows now call onCreateContextMenu.
		registerForContextMenu(listView);

		// Load the background image.
		backgroundView=(ImageView) findViewById(R.id.background_image);
		if (backgroundView != null)
		{
			ImageSampler.loadBitmapInto(backgroundView, 
					getResources(), R.drawable.radio85031_background_image);
		}

		// Restore the saved state of the activity.
		boolean trackInfoPending;
		if (savedInstanceState != null)
		{
			showingTrackInfo=savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem=(AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch under way or an open info dialog both count as pending, which makes the load
			// request below ask for a max age of 0.
			trackInfoPending=(pendingTrackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle=savedInstanceState.getString("TrackInfoTitle"); 
			trackInfoAlbum=savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist=savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear=savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast=savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription=savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY=savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText=savedInstanceState.getString("StatusText");
			// The saved title is shown before any broadcast can arrive.
			if (statusText != null) setTrackTitle(statusText);
			progressPending=savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded=savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable=savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoPending=false;
		}

		// Indicate that no sync is needed at this time.
		needsSync=false;
		
		// The playlist manager handles the work of trying to load the playlist, then
		// expanding it if necessary and then saving the expanded list.
		if (!Radio85031_PlaylistManager.isLoading(this))
		{
			// Find out if the current playlist can be expanded.
			playlistExpandable=Playlist.isExpandable(this, R.array.Radio85031_track_types,
		    		R.array.Radio85031_track_files);
			// An expandable playlist asks the manager to load the saved file and marks the refresh
			// action as needed; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
			// the latter leads to expandPlaylist.
			if (playlistExpandable)
			{
				refreshNeeded=true;

				// The max age is 86400000 ms, one day, normally, and 0 while track info is showing
				// or pending.
				long maxAge=((!showingTrackInfo && !trackInfoPending) ? 
							86400000L : 0L) ;
				
				// Try to load the saved playlist.
				Intent startIntent=new Intent("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.action.LOAD", 
																			null, 
																			this, 
																			Radio85031_PlaylistManager.class);
				startIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85031_playlist.json");
				startIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAge);
				startService(startIntent);
			}
			else
			{
				// The playlist can't be expanded, so build it from the resources.
				playlist=new PlaylistExpander(this)
						.setFolder("Radio85031/radio_playlist_433380_276233_85031")
						.addTracks(this, R.array.Radio85031_track_files,
								R.array.Radio85031_track_titles,
								R.array.Radio85031_track_descriptions,
								R.array.Radio85031_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				// A playlist that can't be expanded is built synchronously from the four resource
				// arrays, so the list fills at once without the manager.
				refreshListAdapter(listView);
			}
		}
		else
		{
			// When the manager is already loading, only a fresh start recomputes the flags; a
			// recreated activity keeps its restored ones, and the spinner resumes if an expansion
			// is running.
			if (savedInstanceState == null)
			{
				// See if the current playlist can be expanded.
				refreshNeeded=playlistExpandable=Playlist.isExpandable(this, R.array.Radio85031_track_types,
						R.array.Radio85031_track_files);
			}
					
			if (Radio85031_PlaylistManager.isExpanding(this))
			{
				// Update the progress indicators.
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AnalyticsTracker.trackCreate();
		
		ServiceHelper.init(this);
		
		Display display=((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			// Stays -1 when no default display is returned.
			displayRotation=display.getRotation();
		}
	}

	/**
	 * Entries use the raw row position as their id, and onContextItemSelected adds listOffset
	 * again. Nothing is added for an invalid row, so it gets an empty menu; a null item still gets
	 * a generic header and the flag-gated entries but no track info entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info=
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int itemPos=info.position + listOffset;
		
		// Set the header to indicate what track it applies to.
	  boolean validItem=(playlist != null) &&
				                (playlist.isValidIndex(itemPos));
	  if (validItem)
	  {
	  	AudioItem item=playlist.getItem(itemPos);
	  
	  	// Build the context menu.
	  	if (item != null) 
	  	{
	  		menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, Menu.NONE, 
						R.string.audio_context_menu_track_info);
	  	}
	  	else 
	  	{
	  		menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

	  	// The ringtone entry also needs a cellular phone, matching the check in
	  	// requestSetRingtone.
	  	if (ringtoneAllowed && hasCellularPhone()) 
	  	{
	  		menu.add(1, info.position, 
	  				Menu.NONE, R.string.audio_context_menu_ringtone);
	  	}
	  	
	  	if (notificationAllowed)
	  	{
	  		menu.add(2, info.position, 
	  				       Menu.NONE, R.string.audio_context_menu_notification_sound);
	  	}

    	if (alarmAllowed) 
    	{
    		menu.add(3, info.position, 
    				           Menu.NONE, R.string.audio_context_menu_alarm_sound);
    	}
    	if (shareAllowed) 
    	{
    		menu.add(4, info.position, 
    				           Menu.NONE, R.string.audio_context_menu_share);
    	}
	  }
	}

	/**
	 * Dialog 2 inflates the info view into trackInfoDialog for onPrepareDialog to fill; dialog 3
	 * is the indeterminate wait shown during a fetch, cancellable through CancelTaskListener2;
	 * dialog 0 comes from DialogFactory.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int dialogId) 
	{
		Dialog result=null;
		
		switch (dialogId) 
		{
  		case 0:
			{
				result=DialogFactory.createDialog(this);
				break;
			}
			
  		case 3:
			{
				ProgressDialog progressDialog=new ProgressDialog(this);
				result=progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
			  progressDialog.setOnCancelListener(new CancelTaskListener2(this));
				break;
			}
			
  		case 2:
  		{
  			LayoutInflater inflater=LayoutInflater.from(this);
  			trackInfoDialog=inflater.inflate(R.layout.audio_track_info, null);
  			result=new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
      	.setView(trackInfoDialog)
      	.setPositiveButton(android.R.string.ok, new OkClickListener(this))
      	.setOnCancelListener(new CancelDismissListener(this))
      	.create();
  			break;
  		}
  		
			default:
			{
				result=super.onCreateDialog(dialogId);
				break;
			}
		}
		
		return result;
	}

	/**
	 * The share item either gets a ShareActionProvider with a history file and a share intent
	 * built now, or is removed; the default menu is inflated after it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater=getSupportMenuInflater();	
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);	
		
		if (shareProviderEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) 
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				String historyFile="share_history.xml";
				shareActionProvider.setShareHistoryFileName(historyFile);
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else menu.removeItem(R.id.share);
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		if (refreshNeeded) 
		{
			// A progress request made before the menu existed is honoured now that the refresh
			// item is known.
			refreshMenuItem=menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem=null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The background image's drawables are detached from the view and the field cleared.
	 */
	@Override
	protected void onDestroy() 
	{
		AnalyticsTracker.trackDestroy(this);
		super.onDestroy();
		
		// A running fetch is cancelled and forgotten together with its pending item.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask=null;
		}
		pendingTrackInfoItem=null;
		
		this.audioService=null;
		
		if (backgroundView != null)
		{
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView=null;
		}
	}

	/**
	 * Tapping a row plays it; a negative index after adding the offset is ignored, but the default
	 * handling still runs.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int playPosition=position + listOffset;
		if (playPosition >= 0)
		{
			playTrack(playPosition);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Cases that leave result false fall through to UiHelper.handleOptionsItem and then super; the
	 * shuffle cases do so too, and the repeat cases return true only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result=false;
		
		switch (item.getItemId()) 
		{
			case R.id.stop:
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				result=true;
			  break;
			}
			
			case R.id.refresh:
			{
				// The list position is saved first so refreshListAdapter can restore it after the
				// expansion.
				savePlaybackState();
				expandPlaylist();
				result=true;
				break;
			}
			
		  case R.id.share:
		  {
		  	startActivity(createShareIntent());
		  	result=true;
		    break;
		  }
		  
			case R.id.shuffle_mode_on:
			{
				// Turn on shuffle.
				setPlaylistMode(PlaylistMode.SHUFFLE,null);
				break;
			}

			case R.id.shuffle_mode_off:
			{
				// Turn off shuffle.
				setPlaylistMode(PlaylistMode.SEQUENTIAL,null);
				break;
			}

			case R.id.repeat_mode_off:
			{
				// Turn off repeat.
				if (playlist != null)
				{
				  setRepeatMode(RepeatMode.OFF,null);
				  result=true;
				}
				break;
			}

			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
				  setRepeatMode(RepeatMode.ONE_TRACK,null);
				  result=true;
				}
				break;
			}
			
			case R.id.repeat_mode_all:
			{
				// Repeat songs all the way to the end of the playlist.
				if (playlist != null)
				{
				  setRepeatMode(RepeatMode.ALL_TRACKS,null);
				  result=true;
				}
				break;
			}
			
			case R.id.goto_current_track:
			{
				// A service holding a track scrolls the list to the playlist's current one.
				if (playlist != null && audioService != null && audioService.hasCurrentTrack()
				        && playlist.isValidIndex(playlist.getCurrentIndex())) {
				    getListView().setSelection(playlist.getCurrentIndex());
				    return true;
				}
				// Reached when there is no playlist, no service, no current track in the service
				// or no valid current index.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result=true;
			  break;
			}
			
			default:
			{
				break;
			}
		}
		return result || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Position and playback state are saved on every pause and read back by refreshListAdapter.
	 */
	@Override
	protected void onPause() 
	{
		AnalyticsTracker.trackPause(this);
	  super.onPause();
	  savePlaybackState();
	  retainingInstance=false;
	}

	/**
	 * Dialog 2 is refilled on every show: each detail's heading, line and value are shown or
	 * hidden together, and a blank title shows track_has_no_title instead. Dialog 3 starts the
	 * fetch that suits the pending item's source.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == 2) 
		{
			if (showingTrackInfo && (trackInfoDialog != null)) 
			{
				TextView titleView = (TextView) trackInfoDialog.findViewById(R.id.title_text);
				if (titleView != null) 
				{
					if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) 
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
					else 
					{
						titleView.setText(trackInfoTitle);
					}
				}

				View artistHeading=trackInfoDialog.findViewById(R.id.artist_heading);
				View artistLine=trackInfoDialog.findViewById(R.id.artist_line);
				TextView artistView=(TextView) trackInfoDialog.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistView != null) 
					{
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistView != null) artistView.setVisibility(View.GONE);
				}
				
				View albumHeading=trackInfoDialog.findViewById(R.id.album_heading);
				View albumLine=trackInfoDialog.findViewById(R.id.album_line);
				TextView albumView=(TextView) trackInfoDialog.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumView != null) 
					{
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
			  	if (albumHeading != null) albumHeading.setVisibility(View.GONE);
			  	if (albumLine != null) albumLine.setVisibility(View.GONE);
			  	if (albumView != null) albumView.setVisibility(View.GONE);
				}
				
				View yearHeading=trackInfoDialog.findViewById(R.id.year_heading);
				View yearLine=trackInfoDialog.findViewById(R.id.year_line);
				TextView yearText=(TextView) trackInfoDialog.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) 
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading=trackInfoDialog.findViewById(R.id.shoutcast_heading);
				View shoutcastLine=trackInfoDialog.findViewById(R.id.shoutcast_line);
				TextView shoutcastValue = (TextView) trackInfoDialog.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastValue != null) 
					{
						shoutcastValue.setText(trackInfoShoutcast);
						shoutcastValue.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
            		if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
            		if (shoutcastValue != null) shoutcastValue.setVisibility(View.GONE);
				}
				
				View descriptionHeading=trackInfoDialog.findViewById(R.id.description_heading);
				View descriptionLine=trackInfoDialog.findViewById(R.id.description_line);
				TextView descriptionText=(TextView) trackInfoDialog.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) 
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						// The scroll position can only be restored after layout,
						// so schedule it to be executed later.
						ScrollView scrollView=(ScrollView) trackInfoDialog
								.findViewById(R.id.scrollview);
						if (scrollView != null) 
						{
							scrollView.post(new ScrollRunnable3(this,scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (dialogId == 3)
		{
			// With no pending item UnableToGetInfoRunnable is posted and no fetch starts.
			AudioItem item=pendingTrackInfoItem;
			if (item != null)
			{
				// Live streams are read remotely through RemoteTrackInfoTask and
				// MetadataResultHandler; other items use TrackInfoHandler.
				if (item.getSourceType().isLiveStream())
				{
					pendingTrackInfoItem=item;
					
				  MetadataResultHandler resultHandler=new MetadataResultHandler(this, item);
				  RemoteTrackInfoTask remoteTask=new RemoteTrackInfoTask(resultHandler);
				  trackInfoTask=remoteTask;
				  remoteTask.execute(new String[] { item.getUri() });
				}
				else
				{
					pendingTrackInfoItem=item;
					
					TrackInfoHandler infoHandler=new TrackInfoHandler(this,item);
					
					if (item.isAsset())
					{
						AssetTrackInfoTask assetTask=new AssetTrackInfoTask(infoHandler);
						trackInfoTask=assetTask;
		  			try
		  			{
		  				String path=item.getUri();
		  				// Asset uris are resolved under the playlist's folder, or the fixed folder
		  				// when there is no playlist: folder "F" and uri "a.mp3" give "F/a.mp3",
		  				// while a null or blank folder leaves the uri as it is.
		  				String playlistPath=playlist != null ? playlist.getFolder() : "Radio85031/radio_playlist_433380_276233_85031";
		  				
   						if ((playlistPath != null) && !"".equals(playlistPath))
   						{
   							path=playlistPath+"/"+path;
   						}
   					  assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
	  			  catch (IOException ex)
	  			  {
	  				  // When the asset can't be opened the fetch state is cleared and
	  				  // ResetPlaybackRunnable is posted to run after dialog preparation.
	  				  ex.printStackTrace();
	  				  trackInfoTask=null;
	  				  pendingTrackInfoItem=null;
						if (handler != null) handler.post(new ResetPlaybackRunnable(this, item));
	  			  }
					}
					else
					{
						// Items that are neither live streams nor assets are read by
						// MetadataLoader from their uri.
						MetadataLoader loaderTask=new MetadataLoader(infoHandler);
						trackInfoTask=loaderTask;
					  loaderTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null) handler.post(new UnableToGetInfoRunnable(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// Analytics records the restart only when the playlist is expandable.
		if (playlistExpandable) 
		{
			AnalyticsTracker.trackRestart();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in a field rather than applied here; onResume applies it.
		listState=savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	
		// Applied once and cleared so later resumes don't jump back to this position.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState=null;
		}
		
		AnalyticsTracker.trackResume(this);
	}
	
	// Remembers that the instance is being retained across a configuration change.
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// Set here and cleared again in onPause.
		retainingInstance=true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
	  // The list state is also kept in the field as well as written to the bundle.
	  listState=getListView().onSaveInstanceState();
	  outState.putParcelable("listState", listState);

	  // Store the track whose info is being fetched.
		if (pendingTrackInfoItem != null) 
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll is captured only while the info dialog is showing; otherwise the
		// last captured value is not written.
		if (showingTrackInfo && (trackInfoDialog != null)) 
		{
			View scrollView = trackInfoDialog.findViewById(R.id.scrollview);
			if (scrollView != null) 
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Remember the state of the refresh menu item.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Save the status message.
		outState.putString("StatusText", statusText);
	}

	/**
	 * The bind happens only when neither bound nor already requested; its start intent carries
	 * PLAYER_TYPE 3, the same value the play button sends.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		AnalyticsTracker.trackStart(this);
		
		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Figure out what kind of playback we are supposed to do.
		playerType=PodcastPreferences.getPlaybackMode(this);
		
		if (!serviceBound && !bindRequested)
		{
			bindRequested=true;
			Intent intent=new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Setup the audio handler
		if (audioServiceReceiver == null)
		{
			// Each receiver is created and registered only while its field is null, so onStart
			// never registers one twice; onStop unregisters them.
			IntentFilter filter=new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver=new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}
		
		// Setup for ringtone service
		if (ringtoneReceiver == null)
		{
			IntentFilter filter=new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver=new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
		}
		
		// Setup for playlist manager
		if (playlistReceiver == null)
		{
			IntentFilter filter=new IntentFilter("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.PLAYLIST_LOADED");
	                filter.addAction("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                filter.addAction("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.PLAYLIST_SAVED");
	                filter.addAction("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85031.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver=new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
		}
		
		// UpdateUi
		updatePlaybackUi();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Save the playlist before we stop.
  	if (playlistExpandable && !Radio85031_PlaylistManager.isSaving(this))
  	{
  		// The playlist is saved on stop only when it's expandable and no save is already running.
  		savePlaylist();
  	}
		
		// Get rid of any load task and unbind from audio service.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask=null;
		}
		if (serviceBound)
		{
			// Unbinding resets both flags so the next onStart binds again.
			unbindService(audioServiceConnection);
			serviceBound=false;
			bindRequested=false;
		}

		// Get rid of any receivers
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver=null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver=null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver=null;
		}

		// The cached title and seek bar are cleared so they are looked up again; the buttons and
		// time view stay cached.
		trackTitleView=null;
		seekBar=null;

		// Progress is hidden and progressPending cleared, while refreshMenuItem is kept.
		hideRefreshProgress();

		AnalyticsTracker.trackStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Nothing to do when the user leaves the activity.
	}
}
