/*
 * Plays a radio playlist through a bound AudioService and shows it as a list with transport
 * controls. The playlist is either built in-process from resource arrays or loaded and expanded by
 * the PlaylistManager service. The manager's results come back as broadcasts to the receivers
 * registered in onStart. Those receivers, the service connection and helper tasks read and write
 * this activity's package-private fields directly. onCreate builds the UI and requests the
 * playlist, onStart binds and registers, and onStop saves, unbinds and unregisters. Scroll
 * position and modes persist in SharedPreferences, and the track info and title persist in the
 * saved bundle.
 */
package com.mivorio.dev276233.app433380;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
 * Also acts as the click listener for the transport controls. onClick dispatches on the view id.
 */
public class Radio85037 extends SherlockListActivity 
	implements View.OnClickListener
{
	/**
	 * -1 means not yet resolved. onCreate fills it from UiHelper.getActivityIndex, and it is then
	 * passed to the theme and title helpers.
	 */
	int themeId = -1;
	
	/**
	 * The page's playlist. The PlaylistManager receiver replaces it on each load or expansion, and
	 * playTrack and the play button hand it to the service.
	 */
	Playlist playlist;
	/**
	 * List scroll state taken from the restored bundle. onResume applies it once and then clears
	 * it.
	 */
	private Parcelable listState;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The last title passed to setTrackTitle. It is saved as StatusText and compared with no_track
	 * by the audio receiver.
	 */
	String statusText;
	TextView currentTimeText;
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * True when refresh progress was requested before the refresh menu item existed. It is saved
	 * in the bundle so the request survives recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item. It is true for expandable playlists and
	 * saved in the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until the menu is created, and also when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Created with the activity on the main thread. Track info results and errors are posted to
	 * it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * May be null. onStop clears it, and the Stopped broadcast looks it up again from the layout.
	 */
	SeekBar seekBar;

	private TextView trackTitleView;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast statusToast = null;
	/**
	 * Cleared in onStop after unbinding. playTrack binds again when it is false.
	 */
	boolean serviceBound = false;
	private boolean serviceBindPending = false;
	private static boolean firstRun = true;
	/**
	 * Whether the track types allow expansion by PlaylistManager. It chooses between a LOAD
	 * request and an in-process build in onCreate, and decides whether onStop saves.
	 */
	private boolean playlistIsExpandable;
	private Radio85037$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio85037$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask pendingTask;
	/**
	 * When set, refreshList may start track 0 once the list, the playlist and the service are all
	 * ready. onCreate clears it on every create.
	 */
	boolean pendingPlaylistSync;
	private Radio85037$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Feature flags for the context menu. Each one controls both whether its entry is added and
	 * whether its handler acts. Share is on by default, and the three sound types are off.
	 */
	private boolean shareEnabled = true;
	private boolean ringtoneEnabled = false, notificationSoundEnabled = false, alarmSoundEnabled = false;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of configuring it.
	 */
	private boolean showShareAction = false;
	
	/**
	 * The connected player service. onDestroy clears it, but onStop does not, so after unbinding
	 * it can still hold the last service. Most methods check it for null first.
	 */
	AudioService audioService;
	/**
	 * Null while the cache service is not bound. Cache actions then go through startService
	 * intents instead.
	 */
	AudioCacheService cacheService;
	/**
	 * The display rotation recorded when the activity was created.
	 */
	private int lastRotation = -1;
	/**
	 * Static, so all instances share one helper.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper(); 
	private View trackInfoView;
	/**
	 * A list position plus this offset gives the playlist index. No method in this class assigns
	 * it, so it stays 0 and the two numbers agree.
	 */
	private int listOffset;
	/**
	 * Scroll offset of the track info dialog. It is saved in the bundle and read back with a
	 * default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Track info texts shown by onPrepareDialog. A null or empty value hides its section, and they
	 * all survive recreation through the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private ImageView backgroundImage;
	/**
	 * The item whose info is being fetched. A non-null value makes onCreate request a load with
	 * max age 0.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info fetch. onDestroy cancels it.
	 */
	TrackInfoLoader trackInfoTask;
	/**
	 * Gates both the filling of the track info dialog and the reading of its scroll offset on
	 * save.
	 */
	boolean showingTrackInfo;
    boolean blinkVisible = false;
    /**
     * Drives BlinkTask. The audio receiver starts it on Preparing, Playing and Stopped, and stops
     * it on Paused.
     */
    ProgressTimer timeUpdater = new ProgressTimer(new BlinkTask(this));
    /**
     * Posted on the time view one second later by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdater85037(this);

	/**
	 * Used by both onStart and playTrack to bind, and by onStop to unbind.
	 */
	private ServiceConnection serviceConnection = new RadioServiceConnection(this);
	private ServiceConnection secondaryConnection = new CacheServiceConnection85037(this);
	AudioCacheStore loader;
	boolean audioCacheReady;
	
	/**
	 * Builds the share/now-playing text. With a title it is "title (artist, album, year)", leaving
	 * out empty parts; a title "Song" with artist "A" and year "1999" gives "Song (A, 1999)". With
	 * no title only the URI is used, and no metadata or label is added.
	 */
	private String getNowPlayingText(AudioItem item)
	{
        String nowPlaying = "";
        if (item != null)
        { 
            // Use the title with any artist / album / year details, otherwise fall back to the URI.
            nowPlaying = item.getTitle();
            if (nowPlaying == null || nowPlaying.length() <= 0)
            {
                nowPlaying = item.getUri();
                if (nowPlaying != null && nowPlaying.length() > 0) { nowPlaying = item.getUri(); } else { nowPlaying = ""; }
            }
            else 
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                // A part counts only when it is non-null and non-empty.
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                
                // Example: album "B" alone gives "Song (B)", and artist "A" with album "B" gives
                // "Song (A, B)". With no parts, the title stays bare with no brackets.
                if (hasArtist || hasAlbum || hasYear) 
                {   // Significant metadata 
                    nowPlaying += " (";
                    if (hasArtist) 
                    { 
                        nowPlaying += artist; 
                        if (hasAlbum) 
                        {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear)
                        {
                            nowPlaying += ", " + year;
                        }
                    } 
                    else if (hasAlbum)
                    {
                        nowPlaying += album;
                        if (hasYear)
                        {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // A labelled item gets its URI appended after a space. This happens only on the
                // titled path, so the URI never appears twice.
                if (item.isUriShown()) 
                {
                	// Example: "Song (A)" with URI "u" becomes "Song (A) u".
                	if (nowPlaying.length() > 0) { nowPlaying += " "; }
                	nowPlaying += item.getUri();
                }
            }
        }
        // A null item still produces the formatted string, with an empty argument.
        return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * Ringtone setting needs mounted external storage, a loaded playlist and a valid index. Live
	 * streams are refused for every type; TYPE_RINGTONE is also refused on devices without
	 * telephony. SetRingtoneService does the work and reports back through SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type)
	{
        // Storage is checked first. Without mounted storage no other check runs, and the toast
        // names the requested type through getRingtoneTypeName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
        	if (playlist != null)
        	{
            	// An out-of-range index yields null and an error toast instead of an exception.
            	AudioItem item = playlist.isValidIndex(index)? playlist.getItem(index) : null;
            	if (item != null) 
            	{
            		// Live streams are refused before the telephony check. On a device without
            		// telephony, a live item therefore gets the live-stream toast.
            		if (item.getSourceType().isLiveStream())
            		{
                        Toast.makeText(this, 
                        		getString(R.string.unable_to_set_live_stream, 
                        			getRingtoneTypeName(type)), 
                        		Toast.LENGTH_LONG)
                            .show();
            		}
            		/* Don't allow ringtone on devices without telephony */
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, 
                        		R.string.unable_to_set_ringtone_on_wifi, 
                        		Toast.LENGTH_LONG)
                            .show();
                    }
                    else
            		{
                        // These extra keys are the contract with SetRingtoneService and must match
                        // its names exactly.
                        Intent svc = new Intent(this, SetRingtoneService.class);
                        svc.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                        svc.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        svc.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                        // startService returns at once, and no toast is shown here on success.
                        startService(svc);
            		}
            	}
            	else 
            	{
                    Toast.makeText(this, 
                    		R.string.error_could_not_get_selected_item, 
                    		Toast.LENGTH_LONG)
                        .show();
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
            		getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
            		Toast.LENGTH_LONG)
                .show();
        }
	}

	/** 
	 * Refresh the list of audio files.
	 * @param listView The ListView to refresh.
	 */
	void refreshList(ListView listView)
	{
		// A null listView makes this a no-op, and a pending sync is then kept for a later call.
		// The adapter is created once and afterwards only has its playlist swapped.
		if (listView != null) 
		{
			if (getListAdapter() == null) 
			{
				// Created on the first call only. A null playlist at that point is handed to the
				// adapter as it is.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85037));
			}
			else 
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) { adapter.setPlaylist(playlist); }
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) 
			{
				// Restores the scroll position written by savePreferences; with no saved values
				// the list opens at the top (0, 0).
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Applied on every refresh, so after a reload the list opens at the saved position
				// instead of keeping its current scroll.
				getListView().setSelectionFromTop(index, top);
			}
			/* If a playlist is pending, and we are ready, start playing now. */
			if (pendingPlaylistSync && playlist != null && audioService != null)
			{
				// The pending sync is consumed once, and cleared even when nothing is started.
				// Track 0 plays only if the service is idle, or is stopped on a different
				// playlist.
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean isSamePlaylist = playlist.isSamePlaylist(currentPlaylist);
				// Example: a service stopped on the same playlist starts nothing, and the flag is
				// still cleared. A service stopped on another playlist gets track 0.
				if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) 
				{
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}


	/**
	 * The mode is applied to both the local playlist and the service's playlist, so the two stay
	 * consistent. It is persisted under PLAYLIST_MODE, and commit writes synchronously.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusMessage) 
	{
		if (playlist != null) { playlist.setPlaylistMode(mode); }

		Playlist currentPlaylist = audioService != null? audioService.getPlaylist() : null;
		// The service's playlist may be a different object from the page's, so both get the mode.
		if (currentPlaylist != null) { currentPlaylist.setPlaylistMode(mode); }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) 
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) { showStatus(statusMessage); }
	}

	/**
	 * Same pattern as setPlaylistMode: service, local playlist, then the REPEAT_MODE preference.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) 
	{
		// Unlike setPlaylistMode, this tells the service directly through its own setter, not
		// through its playlist.
		if (audioService != null) { audioService.setRepeatMode(mode); }
		if (playlist != null) { playlist.setRepeatMode(mode); }
        
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) 
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
		
        if (statusMessage != null && statusMessage.length() > 0) { showStatus(statusMessage); }
	}

	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode()
	{
		// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
		return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
			.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

    private void showStatus(String message)
    {
        if (message != null && message.length() > 0)
        {
            // One toast is reused, so a quick run of status messages replaces the text rather than
            // queueing several toasts.
            if (statusToast == null) { statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT); }
            if (statusToast != null) { statusToast.setText(message); statusToast.show(); }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) 
    {
        // Pause is shown only while the service is playing this activity's playlist. Playback of
        // any other playlist leaves the play button visible here.
        isPlaying = isPlaying && isPlayingPlaylist();
        // The buttons are looked up once. onStop does not clear them, so they stay cached across
        // restarts.
        if (playButton == null) { playButton = ((ImageButton)findViewById(R.id.play)); }
        // Exactly one of the two is visible: true shows pause and hides play, and false does the
        // reverse.
        if (playButton != null) { playButton.setVisibility(isPlaying? View.GONE : View.VISIBLE); }
        if (pauseButton == null) { pauseButton = ((ImageButton)findViewById(R.id.pause)); }
        if (pauseButton != null) { pauseButton.setVisibility(isPlaying? View.VISIBLE : View.GONE); }
    }

    /** Whether the cached file for the given URI exists. */
    boolean isTrackCached(String uri)
    {
        // Returns false when no cache service is bound or the URI is null or empty, without
        // touching the file system.
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getPath(uri)).exists();
    }


	/**
	 * Takes a playlist index, not a list position; callers add listOffset. The list adapter must
	 * already be set, because the item is read from it.
	 */
	void playTrack(int index)
	{
		// The selection moves even with no service bound, so the list can highlight a track that
		// is not playing.
		if (playlist != null) { playlist.setCurrentIndex(index); }
		// The item comes from the adapter, not the playlist. A null item or a missing service
		// skips everything after this.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) 
		{
			/* Reset the player. If there is a track playing, stop it. */
			audioService.setPlaylist(playlist);
			// The playlist is handed to the service before reset and the play intent, so
			// TRACK_INDEX is resolved against this playlist.
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			// The intent targets the service's runtime class with its own play action.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
			startService(intent);
			// Cleared so the next setTrackTitle looks the view up again, and updatePlaybackUi then
			// sets the title.
			trackTitleView = null;
			
			/* If we aren't connected to the service, do that now. When the connection is made, continue setting up. */
			if (!serviceBound) 
			{ 
				// Marks the bind as in flight so onStart does not issue a second bindService;
				// updatePlaybackUi then waits for the connection.
				serviceBindPending = true;
				// The play intent also serves as the bind intent.
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE); 
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	void updateTimeText(String time) 
    {
        // Looked up once and kept. onStop does not clear this view.
        if (currentTimeText == null) { currentTimeText = ((TextView) findViewById(R.id.time_current)); }
        if (currentTimeText != null) { currentTimeText.setText(time); }
	}

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        String result;
        switch (type)
        {
            case RingtoneManager.TYPE_ALARM: result = getString(R.string.alarm_sound); break;
            case RingtoneManager.TYPE_NOTIFICATION: result = getString(R.string.notification_sound); break;
            case RingtoneManager.TYPE_RINGTONE: result = getString(R.string.ringtone); break;
            default: throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }
    
    void setTrackTitle(String title)
    {
    	// Kept in a field so the title survives in the saved instance state.
    	statusText = title;
        // playTrack and onStop set the field to null to force a fresh lookup here.
        // updatePlaybackUi reads that null as "the title still needs setting".
        if (trackTitleView == null) { trackTitleView = (TextView) findViewById(R.id.track_title); }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Asks PlaylistManager to expand the playlist from the resource arrays and save it as
     * Radio85037_playlist.json. The result arrives as PLAYLIST_EXPANDED or ERROR, and both hide
     * the refresh progress.
     */
    final void expandPlaylist() 
    {
    	/* Invoke PlaylistManager service to create our playlist. */
    	Intent svc = new Intent("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio85037_PlaylistManager.class);
		// Built without fromResources, unlike the in-process path in onCreate; the service
		// receives the resource ids as extras instead.
		PlaylistExpander expander = new PlaylistExpander(this);
		// Same folder as the in-process build in onCreate and the asset path fallback in
		// onPrepareDialog.
		Playlist expandedPlaylist = expander.setFolder("Radio85037/radio_playlist_433380_276233_85037")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (expandedPlaylist != null)
		{
			// The playlist reaches the service through this static slot, so it must be set before
			// startService.
			Radio85037_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
	    	// Resource ids are passed as plain ints, and the manager resolves the arrays itself.
	    	svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85037_track_files);
    		svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85037_track_titles);
    		svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85037_track_descriptions);
	    	svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85037_track_types);
	    	svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85037_playlist.json");
	    	// Asks the manager to save after expanding. The expanded branch of the receiver does
	    	// not call savePlaylist itself.
	    	svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(svc);	
	    	// Shown after the request is sent. The receiver hides it again on PLAYLIST_EXPANDED or
	    	// an ERROR_EXPANDING status.
	    	showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// On failure the list is redrawn with whatever playlist is already held.
			refreshList(getListView());
		}    	
    }

    final PlaylistMode getPlaylistMode()
	{
		String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// A stored string that is not a PlaylistMode name makes valueOf throw
		// IllegalArgumentException. With no saved mode, the fallback order is the page playlist,
		// then the service, then SEQUENTIAL.
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null)
		{
			mode = playlist != null? playlist.getPlaylistMode()
				: (audioService != null? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL);
		}
		return mode;
	}
    	
	/** Save any preferences that need to be persisted. */
	private void savePreferences()
	{
		/* Save the list position */
		int index = getListView().getFirstVisiblePosition();
		// Saves the first visible position and the pixel offset of its top; an empty list stores
		// offset 0. refreshList reads these back.
		View itemView = getListView().getChildAt(0);
		int top = (itemView == null) ? 0 : itemView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) 
				{ 
					// Player state and current track are only written when a playlist exists; the
					// list keys are always written.
					editor.putString("playerState", playlist.getPlaybackState().name());
					// The playlist's state and index are written beside the scroll keys in this
					// activity's own preferences.
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * The gate for every audio broadcast, for prev and next routing, and for showing the pause
	 * button.
	 */
	final boolean isPlayingPlaylist()
	{
		// False when either the service or the local playlist is missing.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

    private boolean hasTelephony()
    {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager is treated as having telephony, which keeps the ringtone option
        // available.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes from the first of these that is available: the service's live track title
     * (the no_track placeholder is skipped), the local playlist's current item, or the app name.
     */
    private Intent createShareIntent()
    {
        String nowPlaying = "";
        // hasCurrentTrack picks the source. If the service has a track but its title is no_track,
        // the text holds only the URI when the item shows it, or falls back to the app name.
        if (audioService != null && audioService.hasCurrentTrack()) 
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.isUriShown()) 
            {
            	if (nowPlaying.length() > 0) { nowPlaying += " "; }
            	nowPlaying += current.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
        	// getCurrentIndex must not be -1 here. getNowPlayingText then formats the item's title
        	// with its details, or its URI.
        	AudioItem item = playlist.getCurrentItem();
    		nowPlaying = getNowPlayingText(item);
        }
        
        if (nowPlaying.length() == 0)
        {
            String appName = UiHelper.getAppTitle(this, themeId);
            nowPlaying = getString(R.string.listening_to, appName);
        }

        // Plain-text ACTION_SEND that carries only EXTRA_TEXT.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        
        return intent;
    }
    
    /**
     * If the options menu does not exist yet, the request is remembered in progressWhenReady and
     * applied in onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) { refreshMenuItem.setActionView(null); }
        // Cleared even when there is no menu item, so a pending request is cancelled as well.
        progressWhenReady = false;
    }

    /**
     * Acts only when the service is playing this activity's playlist. The title is set only when
     * the view has not been looked up since it was last cleared.
     */
    final void updatePlaybackUi()
    {
        if (audioService != null && isPlayingPlaylist()) 
        {
            if (audioService.hasCurrentTrack())
            {
	            if (trackTitleView == null) 
	            { 
	            	setTrackTitle(audioService.getNowPlayingText());
	            }
	            // -1 is the only position treated as unknown. Any other value is formatted as it
	            // is.
	            int position = audioService.getPosition();
            	// A position of -1 means none is known and is shown as "0:00".
            	if (position != -1)
            	{
                    updateTimeText(TimeFormat.formatDuration(position));
            	}
            	else
            	{
                    updateTimeText("0:00");
            	}
            	// Reschedules positionUpdater one second later while playing. updateTimeText above
            	// has just resolved currentTimeText, so this check only fails if the layout lacks
            	// it.
            	if (audioService.isPlaying() && currentTimeText != null) 
            	{ 
                    currentTimeText.postDelayed(positionUpdater, 1000); 
            	}
            }
            else
            {
                updateTimeText("0:00");
            }
            // The buttons follow the service's own isPlaying, not the last broadcast state.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The file name must match the LOAD and EXPAND intents, so a save is read back by the next
     * load.
     */
    final void savePlaylist()
    {
        Intent svc = new Intent("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.action.SAVE", null, this, Radio85037_PlaylistManager.class);
    	svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85037_playlist.json");
    	// The playlist goes through the same static slot that expandPlaylist uses, just before
    	// startService. A null playlist is passed through as it is.
    	Radio85037_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(svc);
    }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) 
	{
		super.onActivityResult(requestCode, resultCode, resultData);
    }

	@Override
    	public void onBackPressed()
    	{
	    	AnalyticsTracker.trackBackPressed(this);
	    	super.onBackPressed();
    	}

	@Override
	public void onClick(final View view) 
	{
		if (view != null) 
		{
			int id = view.getId();
			if (id == R.id.play) 
			{
				if (audioService != null) {
					// Every play press pushes the page's playlist into the service, replacing
					// whatever it held.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes from the playlist's current index, or 0 with no playlist.
					// PLAYER_TYPE uses the same value as the bind intent in onStart.
					intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) 
			{
				if (audioService != null) 
				{
					// Pause and stop do not check which playlist the service is on. They act on
					// whatever it is playing.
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
				// If the service is playing this playlist, the service moves tracks. Otherwise
				// only the local selection moves and the list is redrawn; nothing starts playing.
				if (isPlayingPlaylist()) 
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) { adapter.notifyDataSetChanged(); }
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
					// MANUAL is passed so the playlist knows the advance came from the user.
					playlist.moveToNext(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) { adapter.notifyDataSetChanged(); }
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) 
			{
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL.
				PlaylistMode oldMode = getPlaylistMode();
				if (oldMode == PlaylistMode.SEQUENTIAL) 
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else 
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) 
			{
				RepeatMode oldRepeat = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new
				// mode.
				switch (oldRepeat) 
				{
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
				}
			}
		}
	}

	/**
	 * Menu item ids carry the list position, set in onCreateContextMenu, and listOffset turns that
	 * into a playlist index. The group id picks the action. Every listed group reports handled
	 * even when its feature flag is off or its checks fail, so super only sees unknown groups or
	 * id -1.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) 
	{
        boolean handled = false;
        // Example: a long press on list position 4 with listOffset 0 acts on playlist index 4.
        int index = item.getItemId();
        if (index != -1) 
        {
        	index += listOffset;
        	switch (item.getGroupId()) 
        	{
	        	case 1: /* Set as ringtone */
	                // The handlers keep their own flag checks, so an entry added while a flag was
	                // on does nothing once the flag is off.
	                if (ringtoneEnabled) { setRingtone(index, RingtoneManager.TYPE_RINGTONE); }
	                handled = true;
	                break;
	            case 2: /* Set as notification sound */
	                if (notificationSoundEnabled) { setRingtone(index, RingtoneManager.TYPE_NOTIFICATION); }
	                handled = true;
	                break;
	            case 3: /* Set as alarm sound */
	                if (alarmSoundEnabled) { setRingtone(index, RingtoneManager.TYPE_ALARM); }
	                handled = true;
	                break;
	        	case 4: /* Share */
                    if (shareEnabled) 
                    {
                    	// intent stays null when the playlist or the item is missing, and then no
                    	// activity starts.
                    	Intent intent = null;
                    	if (playlist != null)
                    	{
                        	AudioItem ringtone = playlist.getItem(index);
                        	if (ringtone != null)
                        	{
                        		String nowPlaying = getNowPlayingText(ringtone);
	                	        if (nowPlaying.length() == 0)
	                	        {
	                	            String appName = UiHelper.getAppTitle(this, themeId);
	                	            nowPlaying = getString(R.string.listening_to, appName);
	                	        }
	
	                	        intent = new Intent(Intent.ACTION_SEND);
	                	        intent.setType("text/plain");
	                	        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        	}
                        	else
                        	{
                                Toast.makeText(this, 
                            		R.string.error_could_not_get_selected_item, 
                            		Toast.LENGTH_LONG)
                                .show();
                        	}
                    	}
                    	else
                    	{
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    	}
                    	if (intent != null) 
                    	{
                	        startActivity(intent); 
                    	}
                    }
            		handled = true;
            		break;
            	case 6: /* Track Info */ 
					{
						if (playlist != null)
						{
							// Only records the item and opens TASK_DIALOG; onPrepareDialog starts
							// the actual fetch.
							AudioItem item0 = playlist.getItem(index);
							if (item0 != null)
							{
								item0.getSourceType().isLiveStream();
								// The item is kept in a field so the fetch survives recreation
								// through the saved bundle.
								pendingTrackItem = item0;
								showDialog(TASK_DIALOG);
							}
						}
						handled = true;
					}
					break;
            	// Groups 11 and 12 differ only in autoplay: true here and false in 12, on both the
            	// bound and unbound paths.
            	case 11: /* Download and play */
					{
						if (playlist != null)
						{
							AudioItem item0 = playlist.getItem(index);
							// Only downloadable, non-live items are fetched.
							if (item0 != null && item0.isCacheable() && !item0.getSourceType().isLiveStream())
							{
								if (cacheService != null)
								{
									// The third argument matches the AUTOPLAY extra sent on the
									// unbound path below.
									cacheService.download(item0.getUri(), false, true);
								}
								else
								{
		                            Intent svc = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                            svc.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item0.getUri());
		                            svc.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
		                            startService(svc);	
								}
							}
						}
						handled = true;
					}
					break;
            	case 12: /* Download */
					{
						if (playlist != null)
						{
							AudioItem item0 = playlist.getItem(index);
                            if (item0 != null && item0.isCacheable() && !item0.getSourceType().isLiveStream())
                            {
	                            if (cacheService != null)
								{
									cacheService.download(item0.getUri(), false, false);
								}
								else
								{
		                            Intent svc = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                            svc.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item0.getUri());
		                            svc.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
		                            startService(svc);	
								}
                            }
						}
						handled = true;
					}
					break;
            	// Works only through the bound cache service. With none bound, nothing happens.
            	case 13:
					{
						if (playlist != null && cacheService != null)
						{
							AudioItem item0 = playlist.getItem(index);
							if (item0 != null)
							{
								cacheService.removeFromCache(item0.getUri());
							}
						}
						handled = true;
					}
					break;
            	// Groups 14 and 15 both just play the track at the index.
            	case 14:
					{
						playTrack(index);
						handled = true;
					}
					break;
            	case 15:
					{
						playTrack(index);
						handled = true;
					}
					break;
            	case 16: /* Pause */
					{
						if (audioService != null && playlist != null)
						{
							// Pause and stop act only when the service is on this playlist and the
							// index is playable; otherwise the menu choice does nothing.
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
	    		    		{
	    						audioService.notifyPlaylistChanged();
	    						audioService.setAutoPlay(false);
	    						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	    		    		}
						}
						handled = true;
					}
					break;
            	case 17: /* Stop */
					{
						if (audioService != null && playlist != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
	    		    		{
	    						audioService.notifyPlaylistChanged();
	    						audioService.setAutoPlay(false);
	    						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    		    		}
						}
						handled = true;
					}
					break;
            	// Resets the item's cached size to 0. If it is the current track of the service's
            	// playlist, the player is released first.
            	case 18:
					{
						if (audioService != null && playlist != null)
						{
    						boolean updateList = false;
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
	    		    		{
	    						audioService.notifyPlaylistChanged();
	    						audioService.setAutoPlay(false);
	    						// The service's queue is cleared and the cached size set to 0
	    						// before the list is redrawn, so the row reflects the new size.
	    						audioService.releasePlayer();
	    						if (cacheService != null) { cacheService.setItemSize(playlist.getItemUri(index), 0); }
	    						updateList = true;
	    		    		}
							else if (cacheService != null)
							{
								// Not the current track, so only the size is reset and the player
								// keeps running.
								cacheService.setItemSize(playlist.getItemUri(index), 0);
								updateList = true;
							}
    						
    						if (updateList)
    						{
    							BaseAdapter adapter = (BaseAdapter) getListAdapter();
    							if (adapter != null) { adapter.notifyDataSetChanged(); }
    						}
						}
						handled = true;
					}
					break;
            	// With a bound service this cancels the download. Without one, a DELETE intent
            	// goes to the cache service.
            	case 19: /* Delete from cache */
					{
						if (playlist != null)
						{
							AudioItem ringtone = playlist.getItem(index);
							if (ringtone != null)
							{
								if (cacheService != null)
								{
									cacheService.cancelDownload(ringtone.getUri());
								}
								else
								{
		                            Intent svc = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		                            svc.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", ringtone.getUri());
		                            startService(svc);	
								}
							}
						}
						handled = true;
					}
					break;
        	}
        }
        if (!handled) { handled = super.onContextItemSelected(item); }
        return handled;
	}

	/**
	 * Order matters: the control stub is inflated before the buttons are looked up, because
	 * findViewById cannot see views inside an uninflated ViewStub.
	 */
	@Override
	public void onCreate(final Bundle bundle) 
	{
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
        // The controls are inflated from the stub at run time, so one list layout can host
        // different control layouts.
        final ViewStub buttonStub = (ViewStub) findViewById(R.id.music_controls); 
        if (buttonStub != null) 
        { 
        	buttonStub.setLayoutResource(R.layout.radio_controls);
        	// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
        	buttonStub.setInflatedId(-1);
        	View buttonView = buttonStub.inflate();
        	if (buttonView == null) 
        	{
        		buttonStub.setVisibility(View.GONE);
        	}
        	else
        	{
                TextView trackTitleView = (TextView)buttonView.findViewById(R.id.track_title);
                if (trackTitleView != null) 
                {
                	try
                	{
                		// If the colour cannot be parsed the exception is swallowed and the
                		// layout's colour stays.
                		trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                	}
                	catch (IllegalArgumentException e) {}
                }
        	} 
        }
        
		if (playButton == null) { playButton = ((ImageButton)findViewById(R.id.play)); }
		if (playButton != null) { playButton.setOnClickListener(this); }
		if (pauseButton == null) { pauseButton = ((ImageButton)findViewById(R.id.pause)); }
		if (pauseButton != null) { pauseButton.setOnClickListener(this); }
		if (stopButton == null) { stopButton = ((ImageButton)findViewById(R.id.stop)); }
		if (stopButton != null) { stopButton.setOnClickListener(this); }
	
        // Resolved only once. -1 marks it as unset.
        if (themeId == -1) { themeId = UiHelper.getActivityIndex(this); }
        
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            UiHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }
        
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (backgroundImage != null)
		{
			// Loaded through ImageSampler. onDestroy detaches the drawables again.
			ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85037_background_image);
		}

		// State is restored before the playlist load below, because doNotRefresh depends on the
		// restored track info fields.
		if (bundle != null) 
		{
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
            // The restored title is shown at once, before any service broadcast arrives.
            if (statusText != null) { setTrackTitle(statusText); }
            progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		
		// Cleared on every create, and nothing later in onCreate sets it.
		pendingPlaylistSync = false;
		// Skipped while PlaylistManager is already loading, for example after a rotation, so two
		// loads never run at once.
		if (!Radio85037_PlaylistManager.isLoading(this))
		{
	        // The result is also saved in the bundle and read by onStop to decide whether to save.
	        playlistIsExpandable = Playlist.isExpandable(this
				, R.array.Radio85037_track_types
		    	, R.array.Radio85037_track_files);
			if (playlistIsExpandable)
			{
	            needRefreshAction = true;

	            final boolean doNotRefresh = showingTrackInfo || pendingTrackItem != null;
				// The max age is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, or 0 while track
				// info is being restored.
				final long maxAge = doNotRefresh ? 0L : (24 * 60 * 60 * 1000L /* 1 day */);
	        	Intent svc = new Intent("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.action.LOAD", null, this, Radio85037_PlaylistManager.class);
	        	svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85037_playlist.json");
	        	svc.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	        	// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. The receiver
	        	// reacts to the second by calling expandPlaylist.
	        	startService(svc);
			}
			else
			{
				// Local only, do expansion in-process
		    	playlist = new PlaylistExpander(this).setFolder("Radio85037/radio_playlist_433380_276233_85037")
		    		.addTracks(this, R.array.Radio85037_track_files, R.array.Radio85037_track_titles, R.array.Radio85037_track_descriptions, R.array.Radio85037_track_types)
		    		.setSource(PlaylistSource.AUTOMATIC)
		    		.setPlaylistMode(getPlaylistMode())
		    		.setRepeatMode(getRepeatMode())
		    		.setOwner(getClass().getName())
		    		.build();
		    	// The local-only playlist is built synchronously, so the list can be filled right
		    	// away.
		    	refreshList(listView);
			}
		}
		else
		{
			// On a fresh start the flags are recomputed; after recreation they come from the
			// bundle. Progress is shown again if an expansion is still running.
			if (bundle == null)
			{
		        needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this
					, R.array.Radio85037_track_types
			    	, R.array.Radio85037_track_files);
			}
			// A run still under way shows its progress again. It appears as soon as the menu
			// exists.
			if (Radio85037_PlaylistManager.isExpanding(this)) { showRefreshProgress(); }
		}
        
        // Set volume controls to Music stream for device
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.trackCreate();

		ServiceHelper.init(this);
		
        // Records the rotation at creation time.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
        	lastRotation = display.getRotation();
        }
	}

	/**
	 * Menu item ids are list positions, not playlist indices; onContextItemSelected adds
	 * listOffset back. Group ids must match the cases there.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) 
	{
		// The cast assumes the menu was opened from the list view, the only view registered in
		// onCreate.
		final AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) info;
		super.onCreateContextMenu(menu, view, info);
		// Example: position 2 with offset 0 gives index 2. An invalid index leaves only the
		// entries super added.
		int index = contextInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
		        // Track info needs a non-null item. The other entries need only a valid index.
		        menu.add(6, contextInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else 
			{ 
				menu.setHeaderTitle(R.string.audio_context_menu_title); 
			}
			// The ringtone entry is also hidden on devices without telephony, matching the check
			// in setRingtone.
			if (ringtoneEnabled && hasTelephony())
			{
			    menu.add(1, contextInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) 
			{
				menu.add(2, contextInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) 
			{
				menu.add(3, contextInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) 
			{
				menu.add(4, contextInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids must stay distinct from each other and from 0, which DialogHelper handles.
	 */
	private static final int TASK_DIALOG = 3;
	/**
	 * TASK_DIALOG is the progress dialog shown while info loads, and TRACK_INFO_DIALOG shows the
	 * results.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	@Override
	protected Dialog onCreateDialog(final int id) 
	{
		Dialog dialog;
		switch (id)
		{
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;

            case TASK_DIALOG: 
               	{
                    ProgressDialog progress = new ProgressDialog(this);
                    progress.setMessage(getString(R.string.getting_track_info));
                    progress.setIndeterminate(true);
                    progress.setOnCancelListener(new DialogTaskCancelListener(this));
                    dialog = progress;
            	}
                break;
                    
            case TRACK_INFO_DIALOG: /* Track info dialog */
				{
	                LayoutInflater inflater = LayoutInflater.from(this);
	                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can
	                // read its scroll position.
	                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		            // showDialog creates each id once and reuses the dialog. onPrepareDialog
		            // refreshes the contents every time it is shown.
		            dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
		    		.setOnCancelListener(new DialogCancelListener85037(this)) 
					.create();
				}
				break;
                    
           default: dialog = super.onCreateDialog(id); break;
        }
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu items for use in the action bar
		MenuInflater inflater = getSupportMenuInflater();

		// The share item is configured only when showShareAction is set, and removed otherwise.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction)
        {
	        MenuItem menuItem = menu.findItem(R.id.share);
	        if (menuItem != null) 
	        {
	            ShareActionProvider provider = (ShareActionProvider)menuItem.getActionProvider();
	            provider.setShareHistoryFileName("share_history.xml");
	            // The share intent is built when the menu is created, so it reflects the track
	            // playing at that moment.
	            Intent shareIntent = createShareIntent();
	            provider.setShareIntent(shareIntent);
	        }
        }
		else
		{
			menu.removeItem(R.id.share);
		}

		// The default items are inflated after the share handling, so they follow it in the menu.
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only when the refresh action is needed. A progress request made
		// before the menu existed is applied here.
		if (needRefreshAction) 
		{	
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) { showRefreshProgress(); }
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}


        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() 
	{
        AnalyticsTracker.trackDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
        // The running track info fetch is cancelled and the service reference dropped. The
        // background drawables are then detached from the image view.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
		pendingTrackItem = null;
		// The service is not unbound here. onStop already did that.
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) 
	{
		// Converts the list position to a playlist index; negative results are ignored.
		int index = position + listOffset;
		if (index >= 0) 
		{
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) 
	{
		boolean handled = true;
        switch (item.getItemId())
        {
        	case R.id.refresh:
        	{
				// Scroll position is saved before expanding, so refreshList restores it after the
				// reload.
				savePreferences();
	        	expandPlaylist();
        		handled = true;
        		break;
        	}
        	// Stops whatever the service is playing, even a playlist that is not this one.
        	case R.id.stop:
        	{
        		if (audioService != null) 
        		{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        		}
        		handled = true;
        		break;
        	}
	        case R.id.share:
	            Intent shareIntent = createShareIntent();
	            // The send intent starts directly, without a chooser.
	            startActivity(shareIntent);
	            handled = true;
	            break;
            case R.id.shuffle_mode_on: 
            {
            	setPlaylistMode(PlaylistMode.SHUFFLE, null);
            	// Shuffle items apply the mode and still return false, so UiHelper and super also
            	// see them.
            	handled = false;
            	break;
            }
            case R.id.shuffle_mode_off: 
            {
            	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            	handled = false;
            	break;
            }
            case R.id.repeat_mode_off: 
            {
            	// Without a playlist, repeat items fall through to UiHelper and super.
            	if (playlist != null) { setRepeatMode(RepeatMode.OFF, null); }
            	else { handled = false; }
            	break;
            }
            case R.id.repeat_mode_single: 
            {
            	if (playlist != null) { setRepeatMode(RepeatMode.ONE_TRACK, null); }
            	else { handled = false; }
            	break;
            }
            case R.id.repeat_mode_all: 
            {
            	if (playlist != null) { setRepeatMode(RepeatMode.ALL_TRACKS, null); }
            	else { handled = false; }
            	break;
            }
            case R.id.goto_current_track: 
            {
            	// A service holding a track scrolls the list to the playlist's current one.
            	if (playlist != null && audioService != null && audioService.hasCurrentTrack()
            	        && playlist.isValidIndex(playlist.getCurrentIndex())) {
            	    // The playlist index is used as the list position. listOffset stays 0 in this
            	    // class, so the two agree.
            	    getListView().setSelection(playlist.getCurrentIndex());
            	    // Returns early and skips UiHelper and super.
            	    return true;
            	}
            	if (playlist != null) 
            	{ 
            		AudioService service = audioService;
            	} 
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	handled = true;
            	break;
            }
            default:
                handled = false;
                break;
        }
        
        if (!handled) { handled = UiHelper.handleOptionsItem(this, item); }
        if (!handled) { handled = super.onOptionsItemSelected(item); }
        return handled;
	}

	@Override
	protected void onPause() 
	{
        AnalyticsTracker.trackPause(this);
		super.onPause();
		// Saves the scroll position each time the activity leaves the foreground.
		savePreferences();
		// Reset on every pause.
		retainingConfig = false;
	}

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) 
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case TASK_DIALOG:
                break;
                
            case TRACK_INFO_DIALOG:
            	// Each field left empty hides its heading, divider line and text; a missing title
            	// shows the track_has_no_title string instead.
            	if (showingTrackInfo && trackInfoView != null) 
	            {
            		TextView textView;
            		View headingView, lineView;
            		textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            		if (textView != null) 
            		{
                		if (trackInfoTitle != null && trackInfoTitle.length() > 0) { textView.setText(trackInfoTitle); }
                		else { textView.setText(getString(R.string.track_has_no_title)); }
            		}

            		headingView = trackInfoView.findViewById(R.id.artist_heading); 
            		lineView = trackInfoView.findViewById(R.id.artist_line); 
            		textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            		if (trackInfoArtist != null && trackInfoArtist.length() > 0) 
            		{
            			if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
            			if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
            			if (textView != null) { textView.setText(trackInfoArtist); textView.setVisibility(View.VISIBLE); }
            		}
            		else
            		{
            			if (headingView != null) { headingView.setVisibility(View.GONE); }
            			if (lineView != null) { lineView.setVisibility(View.GONE); }
            			if (textView != null) { textView.setVisibility(View.GONE); }
            		}
            		
            		headingView = trackInfoView.findViewById(R.id.album_heading); 
            		lineView = trackInfoView.findViewById(R.id.album_line); 
            		textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) 
            		{
            			if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
            			if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
            			if (textView != null) { textView.setText(trackInfoAlbum); textView.setVisibility(View.VISIBLE); }
            		}
            		else
            		{
            			if (headingView != null) { headingView.setVisibility(View.GONE); }
            			if (lineView != null) { lineView.setVisibility(View.GONE); }
            			if (textView != null) { textView.setVisibility(View.GONE); }
            		}
            		
            		headingView = trackInfoView.findViewById(R.id.year_heading); 
            		lineView = trackInfoView.findViewById(R.id.year_line); 
            		textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            		if (trackInfoYear != null && trackInfoYear.length() > 0) 
            		{
            			if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
            			if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
            			if (textView != null) { textView.setText(trackInfoYear); textView.setVisibility(View.VISIBLE); }
            		}
            		else
            		{
            			if (headingView != null) { headingView.setVisibility(View.GONE); }
            			if (lineView != null) { lineView.setVisibility(View.GONE); }
            			if (textView != null) { textView.setVisibility(View.GONE); }
            		}

            		headingView = trackInfoView.findViewById(R.id.shoutcast_heading); 
            		lineView = trackInfoView.findViewById(R.id.shoutcast_line); 
            		textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) 
            		{
            			if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
            			if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
            			if (textView != null) { textView.setText(trackInfoShoutcast); textView.setVisibility(View.VISIBLE); }
            		}
            		else
            		{
            			if (headingView != null) { headingView.setVisibility(View.GONE); }
            			if (lineView != null) { lineView.setVisibility(View.GONE); }
            			if (textView != null) { textView.setVisibility(View.GONE); }
            		}

            		headingView = trackInfoView.findViewById(R.id.description_heading); 
            		lineView = trackInfoView.findViewById(R.id.description_line); 
            		textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            		if (trackInfoDescription != null && trackInfoDescription.length() > 0) 
            		{
            			if (headingView != null) { headingView.setVisibility(View.VISIBLE); }
            			if (lineView != null) { lineView.setVisibility(View.VISIBLE); }
            			if (textView != null) 
            			{ 
            				textView.setText(trackInfoDescription); 
            				textView.setVisibility(View.VISIBLE); 
                    		// Only the description section restores the scroll, and only when a
                    		// description is shown.
                    		ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    		if (scrollView != null)
                    		{
                    			// Posted so it runs on the UI thread after the pending layout
                    			// pass.
                    			scrollView.post(new ScrollToPositionTask85037(this, scrollView));
                    		}
            			}
            		}
            		else
            		{
            			if (headingView != null) { headingView.setVisibility(View.GONE); }
            			if (lineView != null) { lineView.setVisibility(View.GONE); }
            			if (textView != null) { textView.setVisibility(View.GONE); }
            		}
	            }
                break;
        } 
        
   		// A track info fetch starts every time TASK_DIALOG is prepared. Live items use
   		// RemoteTrackInfoTask, assets use AssetTrackInfoTask, and other items use MetadataLoader.
   		// The task is kept in trackInfoTask so onDestroy can cancel it.
   		if (id == TASK_DIALOG)
   		{
   			AudioItem item0 = pendingTrackItem;
   			if (item0 != null)
   			{
   		        boolean persistent = item0.getSourceType().isLiveStream();
   		        if (persistent)
   		        {
                    pendingTrackItem = item0;
                    StreamInfoCallback callback = new StreamInfoCallback(this, item0);
   		            RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
   					trackInfoTask = remoteTask;
   					// The fetch gets the item's URI, and the callback keeps the item to match the
   					// results.
   					remoteTask.execute(item0.getUri());
   		        }
   		        else 
   		        {
                    pendingTrackItem = item0;
                    TrackInfoCallback85037 callback = new TrackInfoCallback85037(this, item0);
   		            if (item0.isAsset()) 
	            	{    // Retrieve metadata from asset
	            		AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
	    				trackInfoTask = assetTask;

	    				try
	    				{
	    					String path = item0.getUri();
	    		            // The playlist's folder prefixes the asset path; the page's folder is
	    		            // used while no playlist is loaded.
	    		            String ringtoneFolder = playlist != null? playlist.getFolder() : "Radio85037/radio_playlist_433380_276233_85037";
	    		            if (ringtoneFolder != null && !"".equals(ringtoneFolder))
	    		            {
	    		            	// A folder "f" and a URI "x.mp3" give "f/x.mp3"; a null or empty
	    		            	// folder leaves the URI unchanged.
	    		            	path = ringtoneFolder + "/" + path;
	    		            }
	    					// openFd throws IOException if the asset is missing or stored
	    					// compressed.
	    					assetTask.execute(getAssets().openFd(path));
	    				}
	    				catch (IOException e)
	    				{
	    					// On failure the pending state is cleared and the UI update is posted
	    					// with the item.
	    					e.printStackTrace();
	    		        	trackInfoTask = null;
	    					pendingTrackItem = null;
	    		            if (uiHandler != null) { uiHandler.post(new PlaybackStartTask(this, item0)); }
	    				}
	            	}
	            	else 
	            	{   // Retrieve metadata from local file
	                    MetadataLoader localLoader = new MetadataLoader(callback);
	    				trackInfoTask = localLoader;
	                    // Non-asset, non-live items are read from their URI by MetadataLoader.
	                    localLoader.execute(item0.getUri());	
	            	}
   		        } 
   			}
   			else 
   			{ 
   	            // With no pending item, an error is posted instead of starting a fetch.
   	            if (uiHandler != null) { uiHandler.post(new UnableToGetInfoTask(this)); } 
   			}
   		}
    }

    @Override
	public boolean onPrepareOptionsMenu(final Menu menu) 
	{
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
	}

	@Override
    	protected void onRestart()
    	{
	    	super.onRestart();
	    	// A restart is tracked only for expandable playlists.
	    	if (playlistIsExpandable)
	    	{
    	    	AnalyticsTracker.trackRestart();
	    	}
    	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Held until onResume, then applied once and cleared.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		if (listState != null) 
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

        AnalyticsTracker.trackResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		retainingConfig = true;
		// Returns super's value, so no custom object is retained.
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) 
    {
		super.onSaveInstanceState(bundle);
		// Also kept in the field, so onResume applies it if this same instance resumes without
		// being recreated.
		listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        // Save current track being fetched (if any)
        if (pendingTrackItem != null) { bundle.putParcelable("GettingTrackInfo", pendingTrackItem); }
        // Keys must match those read in onCreate. The scroll offset is read from the live dialog
        // only while it is showing; otherwise the last stored value is saved.
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) 
        {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollView != null)
    		{
    			trackInfoScrollY = scrollView.getScrollY();
    			bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        
        // Read back in onCreate, which shows it again through setTrackTitle.
        bundle.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() 
	{
		super.onStart();
        AnalyticsTracker.trackStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Re-read on every start, so a changed preference applies after the activity returns to
		// the foreground.
		playerType = PodcastPreferences.getPlaybackMode(this);
		
        // Both flags guard against binding twice while a bind from playTrack is still in flight.
        if (!serviceBound && !serviceBindPending) 
        {
        	serviceBindPending = true;
            Intent svc = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            // Same PLAYER_TYPE value as the play intent in onClick.
            svc.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        
    	// Receivers live from onStart to onStop, so broadcasts update the UI only while the
    	// activity is visible. The null checks keep each one from being registered twice.
    	if (audioServiceReceiver == null)
    	{
            IntentFilter audioReceiverFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            audioReceiverFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioReceiverFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            audioReceiverFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            audioReceiverFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            audioReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);  
            audioServiceReceiver = new Radio85037$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) { registerReceiver(audioServiceReceiver, audioReceiverFilter); }
    	}
		
    	if (setRingtoneReceiver == null)
    	{
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);  
            setRingtoneReceiver = new Radio85037$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) { registerReceiver(setRingtoneReceiver, receiverFilter); }
    	}
		
		
    	if (playlistManagerReceiver == null)
    	{
            IntentFilter managerReceiverFilter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerReceiverFilter.addAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerReceiverFilter.addAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerReceiverFilter.addAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerReceiverFilter.addAction("com.mivorio.dev276233.app433380.Radio85037.PlaylistManager.broadcast.ERROR");
            managerReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);  
            playlistManagerReceiver = new Radio85037$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) { registerReceiver(playlistManagerReceiver, managerReceiverFilter); }
    	}
		// Does nothing until the service is connected.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// The playlist is not saved again while a save is already running.
		if (playlistIsExpandable && !Radio85037_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}
        if (pendingTask != null) { pendingTask.cancel(true); pendingTask = null; }

        // Both flags are reset so the next onStart binds again.
        if (serviceBound) 
        { 
        	// audioService is not cleared here, so methods that only null-check it can still reach
        	// the last service after unbinding.
        	unbindService(serviceConnection);
        	serviceBound = false;
        	serviceBindPending = false;
        }
		
    	if (audioServiceReceiver != null)
    	{
	        unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
    	}
		
    	if (setRingtoneReceiver != null)
    	{
	        unregisterReceiver(setRingtoneReceiver);
	        setRingtoneReceiver = null;
    	}
		
    	if (playlistManagerReceiver != null)
    	{
	        unregisterReceiver(playlistManagerReceiver);
	        playlistManagerReceiver = null;
    	}
    	
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// Also clears progressWhenReady, so a progress request that was never shown is dropped.
		hideRefreshProgress();
		
		AnalyticsTracker.trackStop(this);
	}

	@Override
	protected void onUserLeaveHint() 
	{
		if (audioService != null) { }
	}

}
