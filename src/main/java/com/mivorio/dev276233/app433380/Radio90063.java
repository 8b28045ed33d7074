/*
 * Runs the radio list screen: it builds or loads a playlist, shows it through a PlaylistAdapter,
 * and drives AudioService, AudioCacheService, SetRingtoneService and the playlist manager.
 * Lifecycle order matters: onCreate starts a LOAD or builds the playlist directly, onStart binds
 * the player and registers three receivers, those receivers write back into package-private
 * fields, and onStop saves, unbinds and unregisters. Playlists reach the manager through its
 * static current-playlist slot. The service and the screen may hold different Playlist objects for
 * the same list, which isSamePlaylist and syncServicePlaylist reconcile. Playback commands are
 * started intents aimed at the service's class.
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
import android.widget.ListAdapter;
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
 * Shows the radio playlist with play, pause and stop controls. It binds to AudioService for
 * playback state and drives the playlist manager, cache and ringtone services through started
 * intents and broadcasts.
 */
public class Radio90063 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Added to list positions to get playlist indices, and subtracted nowhere. This class never
	 * assigns it, so positions and indices are the same here.
	 */
	private int indexOffset;
	/**
	 * The shown playlist, replaced wholesale by the playlist manager receiver or built directly in
	 * onCreate. While it is null, most actions show error_no_playlist.
	 */
	Playlist playlist;
    AudioCacheStore playlistAdapter;

	/**
	 * Handed to the service as its autoplay flag when this page connects to it.
	 */
	private static boolean sEnabled = true;
	
	private ImageView backgroundImage;

	/**
	 * Looked up lazily by the Stopped handler in the state receiver and set to null in onStop.
	 */
	SeekBar seekBar;

    private TextView trackTitleView;
    
	/**
	 * Compared against the no_track string by the state receiver to decide whether a stop or a new
	 * text blanks the title.
	 */
	String statusText;

	// Service stuff
	AudioService audioService;
    private Radio90063$AudioServiceReceiver audioServiceReceiver;
    /**
     * While null, download and delete requests fall back to started intents to AudioCacheService,
     * and cancel and size-reset requests are skipped.
     */
    AudioCacheService audioCacheService;
    private Radio90063$SetRingtoneReceiver setRingtoneReceiver;
    private Radio90063$PlaylistManagerReceiver playlistManagerReceiver;
	boolean serviceBound;

    /**
     * Overwritten from PodcastPreferences on every onStart, so this initial value only holds until
     * the first start.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

	private Toast statusToast = null;
	
	/**
	 * Looked up by setTimeText and cached. refreshPlaybackUi posts the progress updater on this
	 * view, so no update is scheduled until it has been found.
	 */
	TextView timeCurrentView;

    /**
     * The track-info dialog's values are carried across recreation through the instance state. A
     * null or empty value hides its heading, line and text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * When true after recreation, onCreate asks the loader for a max age of 0, and onPrepareDialog
     * fills the info dialog.
     */
    boolean showingTrackInfo; 

    /**
     * The three buttons are looked up lazily and cached; onCreate attaches this activity as their
     * click listener.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    /**
     * -1 means the theme is not resolved yet; onCreate fills it once and recreation reuses
     * nothing.
     */
    int themeId = -1;

    /**
     * serviceConnected is true only while the player binding is live. bindRequested stops a second
     * bindService while a bind is pending. onStop clears both when it unbinds.
     */
    boolean serviceConnected = false;    
    private boolean bindRequested = false;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configRetained;
	/**
	 * Carries the ListView state from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable savedListState;

	/**
	 * Set when refresh progress is requested before the options menu exists; onCreateOptionsMenu
	 * replays it once the refresh item is available.
	 */
	private boolean startProgressWhenReady;
	/**
	 * When true, the next updateListAdapter call that has both a playlist and a service may
	 * restart playback at track 0, then clears the flag.
	 */
	boolean needsPlaylistSync;

	/**
	 * Null whenever the menu has no refresh item; showRefreshProgress then only records
	 * startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
	 * expandable and is kept across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Context-menu permissions. With these initial values, only the share entry and the track-info
	 * entry are offered.
	 */
	private boolean allowRingtone = false;

	private boolean allowNotificationSound = false;

	private boolean allowAlarmSound = false;

	private boolean allowShare = true;

	/**
	 * False here, so onCreateOptionsMenu removes the share item instead of configuring its
	 * provider.
	 */
	private boolean hasShareAction = false;

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheRefreshTask6 expandTask;

    /**
     * True when the resource arrays call for expansion through the manager. It chooses between the
     * LOAD round trip and a direct build in onCreate, and it gates saving in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Inflated by onCreateDialog for the info dialog. onPrepareDialog fills its rows, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * The running metadata task for the info dialog, cancelled in onDestroy.
     */
    TrackInfoLoader infoTask;
    boolean dialogShown = false;
    /**
     * The item whose info is being fetched. It is set before
     * showDialog(DIALOG_LOADING_TRACK_INFO), whose prepare step reads it, and it is saved across
     * recreation.
     */
    AudioItem pendingInfoItem;

    /**
     * Created with the activity on the main thread, so runnables posted to it run there and may
     * touch views.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int lastRotation = -1;

	/**
	 * Passed to bindService by onStart and playTrack, and to unbindService by onStop.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection11(this);

	/**
	 * Started for the paused blink and stopped for every other state by the receivers, and started
	 * after a load when the service is found paused.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new ToggleVisibilityRunnable(this));
	
	/**
	 * Posted one second ahead by refreshPlaybackUi, and only while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable7(this);

	/**
	 * Builds the listening_to text for one item: the title, then artist, album and year in
	 * parentheses, then the URI when it is shown. For example, title Song, artist A and year 1999
	 * give Song (A, 1999). An item with no title uses its non-empty URI. A null item, or one with
	 * neither title nor URI, formats listening_to with an empty string.
	 */
	private String describeTrack(AudioItem currentItem) {
		String nowPlaying = "";
		if (currentItem != null) {
			String track = currentItem.getTitle();
			if (track != null && track.length() > 0) {
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					// Only the fields that are present are joined, with ", " between them, so no
					// empty slot or stray comma appears.
					track += " (";
					if (hasArtist) {
						track += artist;
						if (hasAlbum) 
							track += ", " + album;
						if (hasYear) 
							track += ", " + year; 
					} else if (hasAlbum) { 
						track += album;
						if (hasYear) 
							track += ", " + year;
					} else if (hasYear) { /* && not hasArtist && not hasAlbum */
						track += year;
					}
					track += ")";
				}
				if (currentItem.isUriShown()) {
					// The length check keeps a leading space off a URI, although track is
					// non-empty on this path.
					if (track.length() > 0)
						track += " ";
					track += currentItem.getUri();
				}
				nowPlaying = track;
			} else {
				String uri = currentItem.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = currentItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * The checks run in this order: external storage mounted, playlist present, index in range,
	 * item not live, and telephony present for the ringtone type. Only when all pass is the item
	 * handed to SetRingtoneService. type must be a RingtoneManager ringtone, notification or alarm
	 * constant, because the failure messages call getRingtoneTypeName, which throws for anything
	 * else.
	 */
	private void setAsRingtone(int index, int type) {

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) { 
	        if (playlist != null) {
                // hasIndex keeps an out-of-range index from reaching getItem; it becomes the
                // "could not get selected item" toast instead.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(Radio90063.this, 
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Radio90063.this, 
                                R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, its playlist folder and the type travel as extras. The outcome
                        // comes back as a RINGTONE_SET or ERROR broadcast, which
                        // SetRingtoneReceiver receives.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", 
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent); 
                    }
	        	} else {
		            Toast.makeText(Radio90063.this, R.string.error_could_not_get_selected_item, 
		            		Toast.LENGTH_LONG).show();
	        	}
	        } else {
	            Toast.makeText(Radio90063.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
		} else {
			Toast.makeText(Radio90063.this, 
			        getString(R.string.unable_to_set_no_external_storage, 
			                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null list does nothing. On the first call this creates the adapter; later calls swap the
	 * playlist into the existing adapter, which is assumed to be a PlaylistAdapter.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				// The adapter takes the playlist as it is now, which may still be null before a
				// load completes.
				listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90063);
				setListAdapter(listAdapter);
			} else {
			    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			    if (adapter != null) {
			    	adapter.setPlaylist(playlist);
			    }
			}
	
			//---restore the index of the selected row (if any)---
			SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
			if (sharedPref != null) {
				// Restores the first visible row and its pixel offset written by
				// savePlaybackState. It defaults to row 0 at offset 0 when nothing was saved.
				int index = sharedPref.getInt("listIndex", 0); 
				int top = sharedPref.getInt("listTop", 0);
				// Uses the activity's own ListView; every caller passes that same view as list.
				getListView().setSelectionFromTop(index, top);
			}
			
			if (needsPlaylistSync) {
			    if (playlist != null && audioService != null) {
			    	// isSamePlaylist compares list identity, so a reloaded copy of the service's
			    	// list counts as the same.
			    	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			    	// Restarts at track 0 when the service is waiting to start, or is active on a
			    	// different playlist.
			    	if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
			    		playTrack(0);
			    	}
			        // Cleared only when both the playlist and the service were available, so a
			        // call made before either exists leaves the sync pending.
			        needsPlaylistSync = false;
			    }
			}
		}
	}

	// Keeps the position and state of a reloaded playlist in step with what the service is playing.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without both a service and a playlist to install.
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				// The service is on another playlist object that describes the same list as
				// newPlaylist. The current position is carried across, so reloading does not lose
				// the playing track.
				if (!activePlaylist.equals(playlist)) {
					if (!activePlaylist.isSamePlaylist(newPlaylist)) {
						// An unrelated service playlist is left untouched: no state copy, no
						// setPlaylist, no reset.
						return;
					}
					// For example, if the service index is 2 but its current item is found at URI
					// position 5 of newPlaylist, the current index of newPlaylist becomes 5.
					int index = activePlaylist.getCurrentIndex();
					// The service's own index is trusted only if it points at the item actually
					// playing. Otherwise the item is looked up by identity, then by URI, and falls
					// back to -1.
					if (index == -1 
							|| !AudioItem.isSameItem(activePlaylist.getItem(index), 
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// -1 or an out-of-range index leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copied whenever the service has a playlist, including when that playlist is the
				// screen's old object and no position transfer happened.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service has no playlist; newPlaylist is then installed and the
			// service reset without any position transfer.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

    /**
     * Applies the mode both to the shown playlist and to the service's playlist, which may be a
     * different object, then persists it. commit writes synchronously on the calling thread. A
     * null or empty toast shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        
        Playlist activePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (activePlaylist != null) {
            activePlaylist.setPlaylistMode(mode);
        }
        
        // This named file is shared with getPlaylistMode and getRepeatMode, so a mode saved here
        // is what they return next time.
        SharedPreferences prefs = getSharedPreferences(
        		"com.mivorio.dev276233.app433380.AudioActivity", 
        		MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		// Stored by enum name under the preferences file shared with the repeat mode.
        		editor.putString("PLAYLIST_MODE", mode.name());
        		editor.commit();
        	}
        }

        if (toast != null && toast.length() > 0) showToast(toast);
    }

	/**
	 * Same pattern as setPlaylistMode: service, shown playlist and preferences all receive the new
	 * repeat mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            // The service receives the mode directly, not through its playlist, unlike
            // setPlaylistMode.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences(
        		"com.mivorio.dev276233.app433380.AudioActivity", 
        		MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString("REPEAT_MODE", mode.name());
        		editor.commit();
        	}
        }

        if (toast != null && toast.length() > 0) showToast(toast);
	}

	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		// A stored name that is not a RepeatMode constant makes valueOf throw
		// IllegalArgumentException.
		return RepeatMode.valueOf(getSharedPreferences(
				"com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * One Toast is reused, so quick successive messages replace the visible text instead of
	 * queueing. A null or empty message does nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
	        if (statusToast == null) {
	            // Created with empty text; setText replaces it before each show.
	            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (statusToast != null) {
	            statusToast.setText(message);
	            statusToast.show();
	        }
		}
		
	}

	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager constants.
	 */
	private String getRingtoneTypeName(int type) {
	    switch (type) {
            case RingtoneManager.TYPE_RINGTONE: 
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
	    }
	}

	/**
	 * True only when the service is bound and holds the same playlist as this screen. Controls,
	 * broadcasts and UI refresh are all gated on it.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) 
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	void setTimeText(String text) {
        // The view is looked up lazily and cached after the first successful lookup.
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
	}

    /**
     * Its result is the mode applied to playlists after loading or expanding, and what the shuffle
     * toggle compares against.
     */
    final PlaylistMode getPlaylistMode() {
        // A saved name wins; with none saved, the shown playlist, then the service, then
        // SEQUENTIAL supply the mode.
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf never returns null, so the fallbacks below run only when nothing was saved. An
        // unknown saved name throws instead.
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * statusText mirrors the title so it can be saved in the instance state and restored after
     * recreation.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

	/**
	 * Rebuilds the playlist from the resource arrays in the playlist manager service and saves it
	 * to Radio90063_playlist.json. Completion arrives as a PLAYLIST_EXPANDED or ERROR broadcast,
	 * which hides the refresh progress. If the builder returns null, a toast is shown and the list
	 * is rebound to the current playlist.
	 */
	final void expandPlaylist() {
		// An explicit intent to the manager class with the EXPAND action; the playlist itself is
		// not placed in it.
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio90063_PlaylistManager.class);
        Playlist result = new PlaylistExpander(this)
        .setFolder("Radio90063/radio_playlist_433380_276233_90063")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
        if (result != null) {
            // The playlist goes through this static slot rather than the intent, and is set before
            // the service is started.
            Radio90063_PlaylistManager.setCurrentPlaylist(result);
        	// The four resource array ids let the manager read files, titles, descriptions and
        	// types; SAVE_AFTER_EXPANDING makes it write the result to the named file.
        	intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
        			R.array.Radio90063_track_files);
        	intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
        			R.array.Radio90063_track_titles);
        	intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        			R.array.Radio90063_track_descriptions);
        	intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        			R.array.Radio90063_track_types);
        	intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
        			"Radio90063_playlist.json");
        	intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        			true);
        	
        	startService(intent);
        	// The spinner is shown only when an expansion was actually started.
        	showRefreshProgress();
        } else {
            Toast.makeText(Radio90063.this, R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
	}

	/**
	 * Saves the first visible row and how far it is scrolled off the top. For example, row 1
	 * scrolled 30 px up stores listIndex 1 and listTop -30. With no rows visible the offset is 0.
	 * Player state and current track are stored only when a playlist exists.
	 */
	private void savePlaybackState() {
        //---save the selected item index and scroll position---
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // For example, a first row scrolled 30 px up gives top -30, which setSelectionFromTop in
        // updateListAdapter uses to restore the same offset.
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        if (sharedPref != null) {
	        SharedPreferences.Editor editor = sharedPref.edit();
	        if ( editor != null ) {
	        	editor.putInt("listIndex", index); 
	        	editor.putInt("listTop", top);
	        	if (playlist != null) {
                	// Stored by enum name together with the current index; -1 is stored when
                	// nothing is selected.
                	editor.putString("playerState", playlist.getPlaybackState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	        	editor.commit();
	        }
        }
	}

	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) 
		getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
		// blocks ringtones.
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * False without a bound cache service or with a null or empty URI; otherwise it checks whether
	 * the cached file exists.
	 */
	boolean isTrackCached(String uri) {
		// The cache service maps the URI to a path, and the file's existence on disk decides the
		// result.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Prefers the service's loaded track title and URI. The no_track placeholder title is skipped,
	 * leaving just the URI. Next it uses the playlist's current item. As a last resort it shares
	 * the theme name.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		// Only a service that holds a track is used; otherwise the playlist's current item is
		// described.
		if (audioService != null && audioService.hasCurrentTrack()) {
		    String trackTitle = audioService.getNowPlayingText();
		    if (trackTitle != null && trackTitle.length() > 0 
		    		&& !trackTitle.equals(getString(R.string.no_track))) {
		        nowPlaying = getString(R.string.listening_to, trackTitle);
		    }

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriShown()) {
                if (nowPlaying.length() > 0)
                    nowPlaying += " ";
                nowPlaying += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = playlist.getCurrentItem();
            nowPlaying = describeTrack(currentItem);
		}

		// Neither source produced text, so the app title from UiHelper is shared instead.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, 
					UiHelper.getAppTitle(this, themeId));
		}
	
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * If the options menu does not exist yet, the request is only remembered; onCreateOptionsMenu
	 * applies it when the refresh item is found.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
	   		// Replaces the refresh icon with an indeterminate progress view until
	   		// hideRefreshProgress clears it.
	   		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	   		startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears the deferred request, so a spinner asked for before the menu existed is not
	 * shown later.
	 */
	final void hideRefreshProgress() { 
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(null);
	    }
	    startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service is playing this screen's playlist. The title is set only
	 * when trackTitleView is null, which playTrack and onStop arrange.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null) {
		    boolean playingPlaylist = isPlayingPlaylist(); 
		    if (playingPlaylist) {
		        boolean trackLoaded = audioService.hasCurrentTrack();
		        if (trackLoaded) {
		            if (trackTitleView == null) {
		                setTrackTitle(audioService.getNowPlayingText());
		            }
		
		            // Position comes from the service and is passed to TimeFormat.formatDuration
		            // unchanged.
		            int position = audioService.getPosition();
		            // -1 means the position is unknown, so it shows 0:00 like an unloaded track.
		            if (position != -1) {
		                setTimeText(TimeFormat.formatDuration(position));
		            } else {
		                setTimeText("0:00");
		            }
		
		            if (audioService.isPlaying()) {
		                if (timeCurrentView != null) {
		                    // Schedules one progress update a second later, and only while
		                    // playing.
		                    timeCurrentView.postDelayed(progressUpdater, 1000L);
		                }
		            }            
		        } else {
		            setTimeText("0:00");
		        }
                // Pause is shown only if the service is playing; updatePlayControls repeats the
                // isPlayingPlaylist test.
                updatePlayControls(audioService.isPlaying());
		    }

		}

	}

	/**
	 * Play and pause are never visible together. Pause shows only when playing and the service is
	 * on this playlist.
	 */
	void updatePlayControls(boolean isPlaying) {
		// For example, a service playing another screen's playlist still shows the play button
		// here.
		boolean showPause = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks the playlist manager to write the current playlist to Radio90063_playlist.json, handing
	 * it over through the same static slot as expandPlaylist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.action.SAVE", null, 
				this, Radio90063_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
    			"Radio90063_playlist.json");
    	// The slot is set before startService so the manager finds this playlist when it handles
    	// SAVE; a null playlist goes into the slot as is.
    	Radio90063_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			// Hands the shown playlist to the service and starts at its current index, or at 0
			// with no playlist.
			case R.id.play:
				if (audioService != null) { 
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					// An explicit intent built from the service's play action and class. It also
					// starts the service if no instance is running.
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
		        	intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", 
		        			playlist != null ? playlist.getCurrentIndex() : 0);
					// The same PLAYER_TYPE value that onStart sends when binding.
					intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
			        startService(intent);
				}
				break;

			case R.id.pause:
				// Pause and stop act on whatever the service is playing, without the
				// isPlayingPlaylist check that prev and next use.
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());
			        startService(i);				
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
				    startService(i);
				}
				break;

			case R.id.prev:
				// With the service on another playlist, prev and next move only the local
				// selection and redraw the list; playback is not touched.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass()));
				} else {
			        if (playlist != null) {
			            playlist.moveToPrevious();
			            BaseAdapter adapter = (BaseAdapter) getListAdapter();
			            if (adapter != null) adapter.notifyDataSetChanged();			        	
			        } else {
			            Toast.makeText(Radio90063.this, R.string.error_no_playlist, 
			            		Toast.LENGTH_LONG).show();
			        }
				}
				break;

			case R.id.next:
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				} else {
			        if (playlist != null) {
			            // MANUAL is the advance mode for a step asked for by the user.
			            playlist.moveToNext(AdvanceMode.MANUAL);
			            BaseAdapter adapter = (BaseAdapter) getListAdapter();
			            if (adapter != null) adapter.notifyDataSetChanged();
			        } else {
			            Toast.makeText(Radio90063.this, R.string.error_no_playlist, 
			            		Toast.LENGTH_LONG).show();
			        }
				}
				break;

			case R.id.indicator_shuffle_box: 
				// Toggles on the current mode: anything other than SEQUENTIAL switches back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
				break;
				
			case R.id.indicator_repeat_box:
				// Each press cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; every step is
				// saved and toasted.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, 
                            getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, 
                            getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, 
                            getString(R.string.repeat_is_off));
					break;
                default:
                    break;
				}
				break;

			}
		}
	}

	/**
	 * The item id is the list position and the group id selects the action. onCreateContextMenu
	 * adds only groups 1, 2, 3, 4 and 6; the remaining groups are handled here as well. Any listed
	 * group counts as handled even when its allow flag refused the action. An id of -1 or an
	 * unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
 		boolean handled = false;
       int menuItemIndex = item.getItemId(); 
        if (menuItemIndex != -1) {
            // For example, with indexOffset 0, the fourth row, at position 3, maps to playlist
            // index 3.
            int index = menuItemIndex + indexOffset;
            int group = item.getGroupId();
    		handled = true;			
            switch (group) {
            case 1: 
            	if (allowRingtone) {
            		setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
            	}
            	break;
            case 2:
            	if (allowNotificationSound) {
            		setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            case 3:
            	if (allowAlarmSound) {
            		setAsRingtone(index, RingtoneManager.TYPE_ALARM);
            	}
            	break;
            case 4:
            	if (allowShare) {
            		// The share text is built from the chosen row, not from the service's current
            		// track as in createShareIntent.
            		Intent intent = null;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            String nowPlaying = describeTrack(item2);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, 
                                        UiHelper.getAppTitle(Radio90063.this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(Radio90063.this, 
                                R.string.error_could_not_get_selected_item, 
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Radio90063.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
        	            startActivity(intent);
                    }
                }
            	break;
            case 6: {
                // The item is stored before showDialog, because the dialog's prepare step reads
                // pendingInfoItem to choose how to fetch the info. Live and other items open the
                // same dialog.
                AudioItem item2 = playlist != null ? playlist.getItem(index) : null;
                if (item2 != null) {
                    if (!item2.getSourceType().isLiveStream()) {
                        pendingInfoItem = item2;
                        showDialog(DIALOG_LOADING_TRACK_INFO);
                    } else {
                        pendingInfoItem = item2;
                        showDialog(DIALOG_LOADING_TRACK_INFO);
                    }
                }
                break;
            }
            case 11: 
            	if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    // Only cacheable, non-live items are downloaded. Groups 11 and 12 differ only
                    // in autoplay: true for 11, false for 12.
                    if (item2 != null && item2.isCacheable() && !item2.getSourceType().isLiveStream()) {
	                    // With the cache service bound the call is direct; otherwise the same
	                    // request is sent as a started DOWNLOAD intent.
	                    if (audioCacheService != null) {
	                        // The arguments passed differ from group 12 only in the last flag.
	                        audioCacheService.download(item2.getUri(), false, true);
	                    } else {
	                        Intent intent2 = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", 
	        	                    null, Radio90063.this.getApplicationContext(), 
	        	                    AudioCacheService.class);
	        	            intent2.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", 
	        	                    item2.getUri());
	        	            intent2.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
	        	            Radio90063.this.startService(intent2);
	                    }
                    }
            	}
            	break;
            case 12: 
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null && item2.isCacheable() && !item2.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item2.getUri(), false, false);
                        } else {
                            Intent intent2 = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", 
                                    null, Radio90063.this.getApplicationContext(), 
                                    AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", 
                                    item2.getUri());
                            intent2.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                            Radio90063.this.startService(intent2);
                        }
                    }
                }
            	break;
            case 13:
            	// Cancelling needs a bound cache service; there is no intent fallback.
            	if (playlist != null && audioCacheService != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        audioCacheService.cancelDownload(item2.getUri());
                    }
            	}
            	break;
            case 14:
                // Groups 14 and 15 both start playback at the chosen index through playTrack.
                playTrack(index);
            	break;
            case 15:
                playTrack(index);
            	break;
            case 16: 
            	if (audioService != null && playlist != null) {
					boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist()) 
								&& playlist.isCurrentIndex(index);
					// Pause and stop act only on the item that is currently playing from this
					// playlist. Auto-advance is turned off first so the service does not move on
					// to the next track.
					if (isCurrentItem) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent i = new Intent(
							audioService.getPauseAction(), 
					        null, this, audioService.getClass());
				        startService(i);				        
					}
            	}
            	break;
            case 17: 
            	// Same checks as group 16, but sends the stop action instead of pause.
            	if (audioService != null && playlist != null) {
					boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist()) 
								&& playlist.isCurrentIndex(index);
					if (isCurrentItem) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent i = new Intent(audioService.getStopAction(), 
								null, this, audioService.getClass());
					    startService(i);
					}
            	}
            	break;
            // Resets the cached size of the item to 0. If it is the playing item, the service is
            // reset and its current item cleared first. The list is redrawn only when something
            // changed.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        // The player is released only when the reset item is the one currently
                        // playing from this playlist.
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19:
                // Removes the cached copy either directly or through a started DELETE intent to
                // the cache service.
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.removeFromCache(item2.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", 
                                    null, Radio90063.this.getApplicationContext(), 
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", 
                                    item2.getUri());
                            startService(intent);
                        }
                    }
                }
            	break;
            default:
                // Returns the superclass result directly, so handled is not used for unknown
                // groups.
                return super.onContextItemSelected(item);
            }
    		
        } else {
        	handled = super.onContextItemSelected(item);
        }

        return handled;
	}

    /**
     * Order matters: content view, inflated controls, button listeners, theme, context menu,
     * background, restored state, and finally the playlist load that may need the restored flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The controls exist only after this stub is inflated, so the play, pause and stop lookups
        // below depend on it.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            controls.setInflatedId(-1);                
            View inflated = controls.inflate();  
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            } else {
            	TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
    				try {
    					// A color the parser rejects throws IllegalArgumentException; the title
    					// then keeps its layout color.
    					trackTitle.setTextColor(Color.parseColor("#bebebe"));
    				} catch (IllegalArgumentException ex) {
    					// Ignore
    				}
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
        
        // Resolved before the action bar is themed and before createShareIntent can need it for
        // the app title.
        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }
        ListView list = getListView();
        // Long presses on list rows then reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
			ImageSampler.loadBitmapInto(backgroundImage, getResources(), 
					R.drawable.radio90063_background_image);
        }

        boolean restoringTrackInfo;
		if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or a showing dialog both count as restoring, and either forces the
            // loader's max age to 0.
            restoringTrackInfo = pendingInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// The saved title is applied at once, before any broadcast from the service arrives.
			if (statusText != null) setTrackTitle(statusText);

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		needsPlaylistSync = false;
		// Skipped while the manager is already loading or expanding; that run will broadcast its
		// result to this activity.
		if (!Radio90063_PlaylistManager.isLoading(this)) {
            // Decided from the type and file arrays. It chooses the LOAD round trip or the direct
            // build below.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio90063_track_types,
                    R.array.Radio90063_track_files);

            if (playlistExpandable) {
				needRefreshAction = true;

				// One day, 24*60*60*1000 = 86,400,000 ms, is the maximum age passed to the loader.
				// It is 0 while a track-info dialog is being restored.
				long maxAge = 24*60*60*1000;
				if (showingTrackInfo || restoringTrackInfo) {
		    		maxAge = 0L;
				}

				// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
				// makes the receiver call expandPlaylist.
				Intent loader = new Intent("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.action.LOAD",
						null, this, Radio90063_PlaylistManager.class);
				loader.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
						"Radio90063_playlist.json");
				loader.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
					maxAge);

				startService(loader);
			} else {
				// A non-expandable playlist is built directly from the resource arrays, with no
				// service round trip.
				playlist = new PlaylistExpander(this)
				.setFolder("Radio90063/radio_playlist_433380_276233_90063")
				.addTracks(this,
						R.array.Radio90063_track_files,
						R.array.Radio90063_track_titles,
						R.array.Radio90063_track_descriptions,
						R.array.Radio90063_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

				// The freshly built playlist goes to the adapter at once; no broadcast is awaited
				// on this path.
				updateListAdapter(list);
			}
        } else {
			if (savedInstanceState == null) {
		        // A fresh start recomputes the flags here. After recreation they already came from
		        // the bundle.
		        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
		                R.array.Radio90063_track_types,
		                R.array.Radio90063_track_files);	
			}
        	
        	// Restores the spinner when an expansion started by an earlier instance is still
        	// running.
        	if (Radio90063_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
		}
        
        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.trackCreate();
        
        ServiceHelper.init(this);

        // Read once at creation, so lastRotation holds the rotation that this instance started
        // with.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	lastRotation = display.getRotation();
        }
	}
    
	/**
	 * Items use the list position as their id, without indexOffset. onContextItemSelected adds the
	 * offset back. Ringtone also requires telephony; the track-info entry needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info;

		// The cast assumes the menu comes from the list view registered in onCreate.
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position + indexOffset;
        
		// Rows beyond the playlist, or a missing playlist, produce a menu with no entries added
		// here.
		if (playlist != null && playlist.isValidIndex(index)) {

		    int selectedIndex = info.position;
	        AudioItem item = playlist.getItem(selectedIndex + indexOffset);
	        if (item != null) {
	        	menu.setHeaderTitle(item.getTitle());
	            // Uses the list position as the item id, which onContextItemSelected turns back
	            // into a playlist index.
	            menu.add(6, selectedIndex, 0, 
	            		R.string.audio_context_menu_track_info);
	        } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	
	        if (allowRingtone && hasTelephony()) {         
	    		menu.add(1, selectedIndex, 0, 
	    				R.string.audio_context_menu_ringtone);
	        }
	        if (allowNotificationSound) {         
	    		menu.add(2, selectedIndex, 0, 
	    				R.string.audio_context_menu_notification_sound);
	        }
	        if (allowAlarmSound) {         
	    		menu.add(3, selectedIndex, 0, 
	    				R.string.audio_context_menu_alarm_sound);
	        }
	        if (allowShare) {         
	    		menu.add(4, selectedIndex, 0, 
	    				R.string.audio_context_menu_share);
	        }
		}
	}

    private static final int DIALOG_TRACK_INFORMATION = 2;
    /**
     * Both ids are used with showDialog. id 0 is built by DialogFactory.
     */
    private static final int DIALOG_LOADING_TRACK_INFO = 3;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
            case DIALOG_TRACK_INFORMATION: {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in trackInfoView so onPrepareDialog can fill it each time the dialog is shown.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);	
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClickCancelListener(this))
			.setOnCancelListener(new CancelFlagListener(this))
			.create();
			break;
		}
            case DIALOG_LOADING_TRACK_INFO: {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            // An indeterminate spinner; cancelling it is handled by CancelTaskListener3.
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelTaskListener3(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider is kept only when hasShareAction is set. The refresh item stays only when
	 * needRefreshAction is set, and any deferred progress is applied once that item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (hasShareAction) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
		        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
	            // The history file is named before the share intent is set, and the intent is
	            // built from the current track at menu creation time.
	            provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
	        }
        } else {
        	menu.removeItem(R.id.share);
        } 
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	// Replays a spinner requested before this menu existed, such as from onCreate when an
        	// expansion was already running.
        	if (startProgressWhenReady) {
        		showRefreshProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops references to the service, pending item and
     * background image.
     */
    @Override
    protected void onDestroy() {
    	AnalyticsTracker.trackDestroy(this);
        // super.onDestroy runs before the task is cancelled and the references are dropped.
        super.onDestroy();
        AudioService saveService = audioService;
        if (infoTask != null) {
            // Cancels with interruption allowed, then drops the reference so the finished task is
            // not kept.
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Both the image and the background drawable are cleared from the view before the view
			// reference itself is dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// For example, tapping position 2 with offset 0 plays index 2.
		int index = position + indexOffset;
		// Negative indices, possible only with a negative offset, are ignored.
		if (index >= 0) {
		    playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * index must be valid for the list adapter, and the adapter must already be set. The current
	 * index is set before the playlist is handed to the service. The title view is cleared so the
	 * next refresh sets the title again.
	 */
	void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
    	// getItem goes through the list adapter, so it needs the adapter that updateListAdapter
    	// sets.
    	AudioItem item = (AudioItem) getListAdapter().getItem(index);
    	if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
			Intent i = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
        	i.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
	        startService(i);

	        trackTitleView = null;
            // When not yet connected, the play intent is also used to bind. Otherwise the UI is
            // refreshed now.
            if (!serviceConnected) {
            	bindRequested = true;
                // BIND_AUTO_CREATE creates the service if needed. bindRequested stops onStart from
                // issuing a second bind while this one is pending.
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
            	refreshPlaybackUi();
            }
            
    	}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = false;
        switch (item.getItemId()) {
        // Handle item selection
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), 
                		null, Radio90063.this, 
                		audioService.getClass()));
            }
            itemSelected = true;
            break;
        case R.id.refresh:
            // The scroll position and player state are saved before expansion replaces the
            // playlist.
            savePlaybackState();
            expandPlaylist();
            itemSelected = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
        	itemSelected = true;
        	break;
        // Shuffle entries leave itemSelected false, so UiHelper and the superclass also see them.
        case R.id.shuffle_mode_on:
        {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        }
        case R.id.shuffle_mode_off:
        {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        }
        case R.id.repeat_mode_off:
        {
            // Repeat entries count as handled only when a playlist exists.
            if (playlist != null)  {
                setRepeatMode(RepeatMode.OFF, null);
        		itemSelected = true; 
        	}
        	break;
        }
        case R.id.repeat_mode_single:
            if (playlist != null)  {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
        		itemSelected = true; 
            }
        	break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
        		itemSelected = true; 
            }
        	break;
        case R.id.goto_current_track:
        {
            // A service holding a track scrolls the list to the playlist's current one.
            if (playlist != null && audioService != null && audioService.hasCurrentTrack()
                    && playlist.isValidIndex(playlist.getCurrentIndex())) {
                getListView().setSelection(playlist.getCurrentIndex());
                // Returns at once, skipping the toast and the fallback to UiHelper and the
                // superclass.
                return true;
            }
            if (playlist != null) {
                AudioService service = audioService;
            }
            // Reached when the service holds no track or the playlist's current index is not
            // valid.
            Toast.makeText(Radio90063.this, R.string.no_current_track, 
            		Toast.LENGTH_LONG).show();
            itemSelected = true; 
    		break;
        }
        }
        if (!itemSelected) {
            // Items not handled above go to UiHelper first, and only then to the superclass.
            itemSelected = UiHelper.handleOptionsItem(this, item);
            if (!itemSelected) {
                itemSelected = super.onOptionsItemSelected(item);
            }
        }
    
        return itemSelected;
    }

    @Override
	protected void onPause() {
        AnalyticsTracker.trackPause(this);
    	super.onPause();

        // Scroll position and player state are written on every pause, so they survive the process
        // being killed.
        savePlaybackState();

		// Cleared on every pause; only onRetainNonConfigurationInstance sets it again.
		configRetained = false;
	}

	/**
	 * For the info dialog, each field's heading, line and text are shown or hidden together,
	 * depending on whether the value is empty.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	    switch (id) { 
	    case DIALOG_TRACK_INFORMATION: {
            // Filled only while showingTrackInfo is set and onCreateDialog has inflated the view.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text); 
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        // A missing title still shows a placeholder, unlike the other fields,
                        // which are hidden.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text); 

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }                
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text); 
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }                    
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text); 
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }                    
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text); 
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }                    
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text); 
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll offset is applied after the description
                            // has been laid out.
                            scrollView.post(new ScrollPositionRunnable(this, scrollView));
                        }  		
                    }                    
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
	    	break;
	    }
	    // Starts the metadata fetch for pendingInfoItem. Live sources use RemoteTrackInfoTask on
	    // the URI, assets use a file descriptor, and anything else uses MetadataLoader.
	    case DIALOG_LOADING_TRACK_INFO: {
            AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.getSourceType().isLiveStream()) {

                    pendingInfoItem = item;
                    TrackMetadataCallback callback = new TrackMetadataCallback(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    infoTask = task;
                    final String url = item.getUri();
                    task.execute(url);
                } else {
                    pendingInfoItem = item;
                    TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                
                    
                    if (item.isAsset()) {
                    	AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        infoTask = task;
                        try {
                            final String file = item.getUri();
                            // The asset path is built from the playlist's folder and the item's
                            // URI.
                            String assetPath = playlist.getFolder();
                            // Folder "Radio90063" and file "a.mp3" give "Radio90063/a.mp3". A null
                            // or empty folder uses the file name alone.
                            if (assetPath != null && !"".equals(assetPath)) {
                            	assetPath += "/" + file;
                            } else {
                            	assetPath = file;
                            }
                            AssetFileDescriptor fd = this.getAssets().openFd(assetPath);
                            task.execute(fd);
                        } catch (IOException e) {
                            // On an asset that cannot be opened, the task and the pending item are
                            // cleared and TrackInfoRunnable is posted with the item.
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                		// For items that are neither live nor assets, MetadataLoader is run on the
                		// URI string.
                		MetadataLoader task = new MetadataLoader(callback);
                        infoTask = task;
                        final String url = item.getUri();
                        task.execute(url);
                    }
                }
            } else {
                // With nothing pending, for example after the activity was recreated, the error
                // runnable is posted instead of starting a task.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetInfoRunnable2(this));
                }
            }
	    	break;
	    }
	     }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
		}
	}

	/**
	 * The list state is only stored here; onResume applies it, after the adapter may have been
	 * set.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
     	savedListState = savedInstanceState.getParcelable("listState");	
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			// Applied only once, then cleared, so a later resume does not reset the scroll again.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AnalyticsTracker.trackResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
    	// Stays true until the next onPause clears it.
    	configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys must match those read back in onCreate. GettingTrackInfo is written only when non-null,
	 * so onCreate reads null otherwise.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
       	super.onSaveInstanceState(savedInstanceState);
        
        // Also kept on this instance in savedListState, not only in the bundle.
        savedListState = getListView().onSaveInstanceState(); 
        savedInstanceState.putParcelable("listState", savedListState);
        
        if (pendingInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView2 = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView2 != null) {
                // The scroll offset is saved only while the info dialog is showing; otherwise the
                // last saved value is written.
                trackInfoScrollY = scrollView2.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // onCreate reads this back and applies it through setTrackTitle.
        savedInstanceState.putString("StatusText", statusText);
	}

    @Override
    protected void onStart() {
        super.onStart();
        
        AnalyticsTracker.trackStart(this);
        
        // themeId was set in onCreate, which always runs before onStart.
        UiHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlaybackMode(this);

        // Binds at most once per start; onStop clears bindRequested only after a completed
        // connection.
        if (!serviceConnected && !bindRequested) {
        	bindRequested = true;
			// The START intent goes to bindService, so the service receives it in its bind call,
			// not as a started command.
			Intent i = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, 
					Radio90063.this, AudioService.class);
        	// The same player type as the play button uses.
        	i.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if none is held, and onStop unregisters and nulls all
        // three, so registration stays paired.
        if (audioServiceReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio90063$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) { 
	        	registerReceiver(audioServiceReceiver, filter);
	        }
        }

        if (setRingtoneReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio90063$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) { 
	        	registerReceiver(setRingtoneReceiver, filter);
	        }
        }

        if (playlistManagerReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90063.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio90063$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) { 
	        	registerReceiver(playlistManagerReceiver, filter);
	        }
        }
        
        // Brings the controls and time up to date for a service that was already connected.
        refreshPlaybackUi();
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding. It cancels expandTask,
     * unbinds only a live connection, and unregisters the receivers.
     */
    @Override
    protected void onStop() {     
     	super.onStop();

		if (playlistExpandable) {
	        // Skipped while a save is already running, so quickly repeated stops do not queue two
	        // saves.
	        if (!Radio90063_PlaylistManager.isSaving(this)) {
	        	savePlaylist();
	        }
		}
		
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
        
		// A bind that is still pending leaves bindRequested true, so the next onStart does not
		// bind again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped and looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		// Ends any spinner and any deferred spinner request. onCreate restores the spinner for an
		// expansion that is still running.
		hideRefreshProgress();
    	AnalyticsTracker.trackStop(this);
    	
    }

    
    @Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
    
}
