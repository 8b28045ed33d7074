/*
 * Shows a fixed radio playlist as a list with play, pause, stop, previous and next controls that
 * drive a bound AudioService through start intents and take feedback from its broadcasts. onCreate
 * either builds the playlist straight from the track resource arrays or, when the tracks are
 * expandable, asks Radio85030_PlaylistManager to load the saved copy, whose reply arrives through
 * the playlist receiver. onStart binds the service and registers three receivers and onStop
 * reverses both, so the receivers only call into the activity between those two callbacks. Repeat
 * and shuffle choices go to shared preferences and into both the screen's and the service's
 * playlist, and the list's scroll position and play state are saved on each pause.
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

public class Radio85030 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sDebugEnabled = true;
	
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * up.
	 */
	private static HomeUpHelper sGalleryHelper = new HomeUpHelper();
	
	/**
	 * Rotation of the default display, read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Set when the activity hands over a configuration instance and cleared on every pause.
	 */
	private boolean retainingConfig = false;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * The refresh action item, or null before the options menu is built and when no refresh action
	 * is needed; while it is null showProgressAction records its request in startProgressWhenReady
	 * instead.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before the menu existed so onCreateOptionsMenu can apply
	 * it; kept across recreation in the saved state.
	 */
	private boolean startProgressWhenReady = false;
	/**
	 * True when the playlist is expandable; decides whether the options menu keeps its refresh
	 * item.
	 */
	private boolean needRefreshAction = false;
	
	/**
	 * Added to list and menu positions to get playlist indexes; this class never changes it, so
	 * positions map one to one onto indexes.
	 */
	private int playlistOffset = 0;
	/**
	 * Whether the tracks can be expanded by the playlist manager; it decides between loading a
	 * saved playlist and building one directly, and whether onStop saves the playlist.
	 */
	private boolean playlistExpandable = false;
	
	/**
	 * -1 means not yet resolved; onCreate fills it in once from UiHelper.
	 */
	int themeStyle = -1;
	
	/**
	 * Re-read from PodcastPreferences on every start.
	 */
	private PlaybackMode playbackSource = PlaybackMode.STREAM;
	
	/**
	 * One Toast reused by showToast, so a new message replaces the one showing instead of queueing
	 * behind it.
	 */
	private Toast toast = null;
	
	/**
	 * Cached title view; playTrack and onStop set it back to null so the next lookup finds it
	 * again, and refreshPlaybackUi takes null as the cue to reload the title from the service.
	 */
	private TextView trackTitleView;
	/**
	 * Item whose info the loading dialog fetches; saved in the instance state so a recreated
	 * activity can carry on.
	 */
	AudioItem pendingTrackInfoItem;
    boolean showingTrackInfo = false;
	private View trackInfoView;
	AudioCacheStore loadTask;
	TrackInfoLoader trackInfoLoadTask;
	private CacheSyncTask3 cacheSyncTask;
	/**
	 * The fields down to trackInfoDescription hold the values the track info dialog shows; they
	 * are saved and restored with the instance state, and a null or empty one hides its section.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * The playlist this screen lists; receivers replace it when the manager loads or expands one.
	 */
	Playlist playlist;
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Stops onStart from binding twice while a bind is outstanding; onStop clears it together with
	 * serviceBound after unbinding.
	 */
	private boolean bindRequested = false;
	
	AudioCacheService audioCacheService;
	
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * These flags gate the context menu entries and their handlers; with the values they start
	 * with, only sharing is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	
	private Radio85030$AudioServiceReceiver audioServiceReceiver;
	private Radio85030$SetRingtoneReceiver setRingtoneReceiver;
	private Radio85030$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * A missing TelephonyManager counts as a phone; only a reported PHONE_TYPE_NONE means no
	 * telephony. Used to hide and refuse the ringtone option on devices without a phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		} else {
			return true;
		}
	}
	
	boolean playerReady;
	
	/*package*/ String statusText;
	/*package*/ TextView currentTimeView;
	/**
	 * Looked up by resetSeekBar and cleared in onStop; the receiver's Preparing and position
	 * branches skip it while null.
	 */
	SeekBar seekBar;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	//Builds a text message describing the item to the user.
	private String buildNowPlayingText(AudioItem item) {
		// Gives the title followed by whichever of artist, album and year are present, in
		// parentheses and comma separated, then the URI when the item asks for it; an untitled
		// item shows just its URI. Example: title T with album A and year 1999 but no artist gives
		// T (A, 1999). The result is always wrapped in listening_to, so a null item still yields
		// that string with an empty title.
		String title = "";
		if (item != null) {
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				title = trackTitle;
				String optArtist = item.getArtist();
				String optAlbum = item.getAlbum();
				String optYear = item.getYear();
				boolean hasArtist = optArtist != null && optArtist.length() > 0;
				boolean hasAlbum = optAlbum != null && optAlbum.length() > 0;
				boolean hasYear = optYear != null && optYear.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					title = title + " (";
					if (hasArtist) {
						title = title + optArtist;
						if (hasAlbum) {
							title = title + ", " + optAlbum;
						}
						if (hasYear) {
							title = title + ", " + optYear;
						}
					} else if (hasAlbum) {
						title = title + optAlbum;
						if (hasYear) {
							title = title + ", " + optYear;
						}
					} else if (hasYear) {
						title = title + optYear;
					}
					title = title + ")";
				}
				if (item.isUriShown()) {
					if (title.length() > 0) {
						title = title + " ";
					}
					title = title + item.getUri();
				}
			} else {
				String filename = item.getUri();
				if (filename != null && filename.length() > 0) {
					title = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Bind callbacks for AudioService; onStart and playTrack bind with it and onStop unbinds it.
	 */
	private ServiceConnection serviceConnection = new Radio85030PlaybackConnection(this);
	
	private ServiceConnection playlistServiceConnection = new Radio85030CacheConnection(this);

	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * then telephony for ringtones, and each failure shows its own toast. On success the item, the
	 * playlist folder and the type go to SetRingtoneService. The failure messages name the sound
	 * type through getSoundTypeName, which throws for any type but the three RingtoneManager ones.
	 */
	private void setAsSound(int position, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem track;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					track = playlist.getItem(position);
				} else {
					track = null;
				}
				if (track != null) {
					if (track.getSourceType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							//ask SetRingtoneService to set the audio item as desired
							Intent intent = new Intent(this,SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Creates the adapter on first use and afterwards points it at the current playlist, then
	 * restores the row and offset savePlaybackState stored. A null listView does nothing.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85030);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (null != playlistAdapter) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences p = getPreferences(MODE_PRIVATE);
			if (p != null) {
				int index = p.getInt("listIndex",0);
				int top = p.getInt("listTop",0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// A pending sync starts the first track when the service is idle, or stopped while
			// holding another playlist; the flag is only cleared once both the playlist and the
			// service exist.
			if (pendingPlaylistSync && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist)) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}
	
	/**
	 * Read and cleared by refreshListView; onCreate resets it to false.
	 */
	boolean pendingPlaylistSync;
	
	/**
	 * Hands the given playlist to the service. If the service holds a different playlist with the same tracks,
	 * the given playlist is moved to the item the service is currently on.
	 */
	static void syncServicePlaylist(Radio85030 activity, Playlist syncPlaylist) {
		if (activity.audioService != null && syncPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The same object skips the index search, and a service playlist with different
				// tracks returns before the service is touched at all.
				if (!servicePlaylist.equals(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(syncPlaylist)) {
						return;
					}
					// The service playlist's index is trusted only when set and pointing at the
					// item the service is playing; otherwise the playing item is looked up in
					// syncPlaylist by item, then by URI. Example: with index -1 and the service
					// playing URI u, position becomes syncPlaylist.indexOfUri(u).
					int position = servicePlaylist.getCurrentIndex();
					if (position == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(position), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							position = syncPlaylist.indexOf(currentItem);
							if (position == -1) {
								position = syncPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							position = -1;
						}
					}
					// A position still -1 or out of range leaves syncPlaylist's own index
					// unchanged.
					if (syncPlaylist.isValidIndex(position)) {
						syncPlaylist.setCurrentIndex(position);
					}
				}
				syncPlaylist.setPlaybackState(activity.audioService.getState());
			}
			// Also runs when the service has no playlist, so a bound service always ends up
			// holding syncPlaylist.
			activity.audioService.setPlaylist(syncPlaylist);
			activity.audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Sets the playlist's mode, saves it, and displays the given toast message
	 * if the given message is not null/empty.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		//If we have a playlist, change the playlist mode.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		//Change the mode on the service's playlist, too.
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		//Always save the new playlist mode, whether or not we have a loaded playlist.
		SharedPreferences appPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (appPreferences != null) {
			SharedPreferences.Editor prefsEditor = appPreferences.edit();
			if (prefsEditor != null) {
				// getPlaylistMode reads this key first, so from now on the stored value wins over
				// the playlist's own mode.
				prefsEditor.putString(PREFERENCE_PLAYLIST_MODE, playlistMode.name());
				prefsEditor.commit();
			}
		}
		//If a toast message was provided, show it now.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Applies the mode to the service and the screen's playlist and stores it under the key
	 * getRepeatMode reads, so PlaylistManagerReceiver carries it onto reloaded playlists; the
	 * toast shows only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences appPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (appPreferences != null) {
			SharedPreferences.Editor prefsEditor = appPreferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREFERENCE_REPEAT_MODE, repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		// valueOf throws IllegalArgumentException if the stored text names no RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString(PREFERENCE_REPEAT_MODE, RepeatMode.OFF.name()));
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Pause replaces play only when playing is true and the service holds this playlist; in every
	 * other case play is shown. Both button views are looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playThisPlaylist = (playing && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Moves the playlist's index before handing the playlist over so the service starts at the
	 * chosen track; the item is read through the list adapter, so the adapter must already be set.
	 * Nothing starts while audioService is null. An unbound service is bound again here, otherwise
	 * the controls refresh at once, and clearing trackTitleView makes that refresh reload the
	 * title.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
				startService(intent);
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}
	
	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String soundType;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				soundType = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundType = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				soundType = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return soundType;
	}
	
	/**
	 * Records the text in statusText even when the view cannot be found, so the saved state and
	 * the receivers' no-track checks see it.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}
	
	boolean pendingNag = false;
	
	/**
	 * Builds a playlist in the radio folder with the current modes but without adding tracks,
	 * publishes it through the manager's static slot, and asks the manager service to expand it
	 * from the four track arrays and save it to the JSON file. The receiver's expanded and error
	 * branches hide the progress indicator started here. If the builder returns null, a toast
	 * shows and the list is redrawn with the playlist it already had.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.action.EXPAND",null,getApplicationContext(),Radio85030_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setFolder("Radio85030/radio_playlist_433380_276233_85030").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist == null) {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		} else {
			Radio85030_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85030_track_files);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85030_track_titles);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85030_track_descriptions);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85030_track_types);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85030_playlist.json");
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		}
	}
	
	final PlaylistMode getPlaylistMode() {
		//Falls back to the playlist's or the service's mode only if no default mode is set.
		String savedMode = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString(PREFERENCE_PLAYLIST_MODE, null);
		// valueOf throws IllegalArgumentException for a stored name that is no PlaylistMode
		// constant.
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
	 * Stores the first visible row and its top offset in the activity's own preferences, not the
	 * PREFERENCES_NAME file, for refreshListView to pass to setSelectionFromTop, plus the
	 * playlist's state and index. Example: with row 5 first and scrolled 12 pixels up, listIndex
	 * is 5 and listTop is -12.
	 */
	private void savePlaybackState() {
		int scrollPosition = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int distance = (view == null ? 0 : view.getTop()); 
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", scrollPosition);
				edit.putInt("listTop", distance);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * False while either side is missing; otherwise compares the playlists with isSamePlaylist
	 * rather than by identity.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/** Stops the time display from blinking and shows it. */
	void showCurrentTime() {
		// Does nothing until setCurrentTime has found the time view.
		if (seekUpdater != null && currentTimeView != null) {
			seekUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/** Starts blinking the time display, as while paused. */
	void blinkCurrentTime() {
		if (seekUpdater != null) {
			seekUpdater.start();
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Started by blinkCurrentTime and stopped by showCurrentTime to blink the time display while
	 * paused.
	 */
	ProgressTimer seekUpdater = new ProgressTimer(new SeekListener(this));
	
	/**
	 * Posted one second ahead by refreshPlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new Radio85030PositionRunnable(this);
	
	/*package*/ static final String PREFERENCES_NAME = "com.mivorio.dev276233.app433380.AudioActivity";
	/**
	 * Keys in the PREFERENCES_NAME file; each holds the name of an enum constant.
	 */
	private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Without the menu item yet, the request is deferred to onCreateOptionsMenu through
	 * startProgressWhenReady.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also drops a deferred request, so a later menu build does not show the indicator.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Does nothing unless the service holds this playlist. The title is fetched only when
	 * trackTitleView is null, a position of -1 shows 0:00, and while playing positionUpdater is
	 * scheduled on the time view, so that view must already have been found.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormat.formatDuration(position));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The save request carries only the file name, so the playlist reaches the manager through
	 * setCurrentPlaylist, which must run before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.action.SAVE", null, this, Radio85030_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85030_playlist.json");
		Radio85030_PlaylistManager.setCurrentPlaylist(playlist);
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
	
	/**
	 * Play hands the playlist to the service and starts at its current index, or 0 without a
	 * playlist; pause and stop only send actions. Prev and next go to the service when it holds
	 * this playlist, otherwise they only move the screen's playlist index and redraw the list. The
	 * shuffle box turns SEQUENTIAL into SHUFFLE and any other mode into SEQUENTIAL, and the repeat
	 * box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				switch (getRepeatMode()) {
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
					default: break;
				}
			}
		}
	}
	
	/**
	 * Prefers the service's now-playing text, skipping the no-track string, plus the current URI
	 * when shown; with no service track it uses the playlist's current item; if both give nothing,
	 * the app title. Returned as a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String intentSubject = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				intentSubject = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isUriShown()) {
				if (intentSubject.length() > 0) {
					intentSubject = intentSubject + " ";
				}
				intentSubject = intentSubject + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			intentSubject = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (intentSubject.length() == 0) {
			intentSubject = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeStyle));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, intentSubject);
		return intent;
	}

	/**
	 * Item ids are list positions and group ids pick the action, so the playlist index is
	 * playlistOffset plus the id. An id of -1 or an unknown group goes to the superclass, while
	 * every handled group returns true even when its flag or checks stopped it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean listenerHandled;
		int pos = item.getItemId();
		if (pos != -1) {
			int index = playlistOffset + pos;
			switch (item.getGroupId()) {
				case 1: { //ringtone
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: { //notification sound
					if (notificationSoundEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: { //alarm sound
					if (alarmSoundEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: { //share
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							AudioItem shareItem = playlist.getItem(index);
							if (shareItem != null) {
								String text = buildNowPlayingText(shareItem);
								String shareText = (text.length() == 0 ? getString(R.string.listening_to, UiHelper.getAppTitle(this, this.themeStyle)) : text);
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								intent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				case 6: { //track info menu
					if (playlist != null) {
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null) {
							pendingItem.getSourceType().isLiveStream();
							// Stored before showDialog because onPrepareDialog reads it to start
							// the loading task.
							pendingTrackInfoItem = pendingItem;
							showDialog(DIALOG_TRACK_INFO_LOADING);
						}
					}
					break;
				}
				// Downloads a cacheable, non-stream item through the bound cache service when
				// there is one, otherwise by a DOWNLOAD intent; this group passes true where the
				// intent sets AUTOPLAY, and group 12 passes false.
				case 11: {
					if (playlist != null) {
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null && pendingItem.isCacheable() && !pendingItem.getSourceType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(pendingItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",null,getApplicationContext(),AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", pendingItem.getUri());
								intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null && pendingItem.isCacheable() && !pendingItem.getSourceType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(pendingItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",null,getApplicationContext(),AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", pendingItem.getUri());
								intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case 13: {
					// Cancelling needs the bound cache service; without it the choice does
					// nothing.
					if (playlist != null && audioCacheService != null) {
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null) {
							audioCacheService.cancelDownload(pendingItem.getUri());
						}
					}
					break;
				}
				case 14: {
					playTrack(index);
					break;
				}
				case 15: { //play
					playTrack(index);
					break;
				}
				case 16: { //pause
					// Pause and stop act only when the service holds this playlist and the chosen
					// row is its current track.
					if (audioService != null && playlist != null) {
						boolean thisAudioService = playlist.isSamePlaylist(audioService.getPlaylist());
						if (thisAudioService && playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				}
				case 17: { //stop
					if (audioService != null && playlist != null) {
						boolean thisAudioService = playlist.isSamePlaylist(audioService.getPlaylist());
						if (thisAudioService && playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				}
				case 18: { //clear
					// Resets the row's cached size to 0; for the current track of this playlist
					// the player is released first, and the list redraws whenever the player was
					// released or a size was reset.
					if (audioService != null && playlist != null) {
						boolean clearCache = false;
						boolean thisAudioService = playlist.isSamePlaylist(audioService.getPlaylist());
						if (thisAudioService && playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setItemSize(playlist.getItemUri(index), 0);
							}
							clearCache = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getItemUri(index), 0);
							clearCache = true;
						}
						if (clearCache) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					// Removes the item from the cache through the bound service, or by a DELETE
					// intent when none is bound.
					if (playlist != null) {
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null) {
							if (audioCacheService != null) {
								audioCacheService.removeFromCache(pendingItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE",null,getApplicationContext(),AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", pendingItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
			listenerHandled = true;
		} else {
			listenerHandled = super.onContextItemSelected(item);
		}
		return listenerHandled;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The control bar is a stub inflated with the radio layout; NO_ID keeps the inflated
        // root's own id instead of replacing it.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        		stub.setLayoutResource(R.layout.radio_controls);
        		stub.setInflatedId(ViewStub.NO_ID);
        		View controlsView = stub.inflate();
            if (controlsView == null) {
            	stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                		try {
                			trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                		} catch (IllegalArgumentException ignored) {
                			//ignored
                		}
                }
            }
        }
        
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        
        if (stopButton == null) {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
        
        // Resolved once; a value already set is kept.
        if (themeStyle == -1) {
        	themeStyle = UiHelper.getActivityIndex((Context)this);
        }
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			UiHelper.setupActionBar(bar, false, sGalleryHelper.shouldUseHomeAsUp(this, "gallery"));
			UiHelper.applyTheme(this, bar, themeStyle);
		}
        
		ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
				ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85030_background_image);
        }
        
		// Track info counts as being restored when an item was being loaded or the dialog was
		// showing.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = (pendingTrackInfoItem != null ? true : showingTrackInfo);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		pendingPlaylistSync = false;
		
		// When the manager is not already loading, an expandable playlist is requested from the
		// saved JSON file, and otherwise built directly from the resource arrays and listed at
		// once. While a load is running no new request is made.
		if (!Radio85030_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio85030_track_types, R.array.Radio85030_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				//A saved playlist older than a day is reloaded, unless track info is being shown.
				long maxAge = (!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
				Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.action.LOAD", null, this, Radio85030_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85030_playlist.json");
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setFolder("Radio85030/radio_playlist_433380_276233_85030").addTracks(this, R.array.Radio85030_track_files, R.array.Radio85030_track_titles, R.array.Radio85030_track_descriptions, R.array.Radio85030_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshListView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// On a fresh start the flags are worked out again; after recreation they come from
				// the saved state.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio85030_track_types, R.array.Radio85030_track_files);
			}
			// An expansion already running shows its progress indicator again.
			if (Radio85030_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AnalyticsTracker.trackCreate();
		ServiceHelper.init(this);
				
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }
    
    /**
     * Item ids are list positions that onContextItemSelected adds playlistOffset back to; no
     * entries are added for an index outside the playlist, and track info is offered only for an
     * existing item. Ringtone needs both its flag and telephony.
     */
    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
	}

	private final static int DIALOG_MESSAGE = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_TRACK_INFO_LOADING = 3;

	/**
	 * Each id is built once by the Activity dialog calls; onPrepareDialog fills or starts work for
	 * every showing, using the view kept in trackInfoView.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_MESSAGE: {
			dialog = DialogFactory.createDialog(this);
			break;
		}
		case DIALOG_TRACK_INFO: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new OkListener(this))
			.setOnCancelListener(new Radio85030CancelListener(this))
			.create();
			break;
		}
		case DIALOG_TRACK_INFO_LOADING: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
			}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}

	/**
	 * The share intent is built from the state at menu creation. The refresh item is kept only
	 * when needRefreshAction is set, and a progress request made before the menu existed is
	 * applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent intent = buildShareIntent();
				provider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu,menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running track info task and drops the service and the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.trackDestroy(this);
		super.onDestroy();
		AudioService svcRef = this.audioService;
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Plays the tapped row; negative positions are skipped.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int originalPosition, long id) {
		int position = playlistOffset + originalPosition;
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(l, v, originalPosition, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// split marks items handled here; the shuffle items leave it false, so they and unknown
		// items also reach UiHelper and then the superclass.
		boolean split = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				split = true;
				break;
			}
			case R.id.refresh: {
				// Saves the scroll position before expanding so the rebuilt list returns to it.
				savePlaybackState();
				expandPlaylist();
				split = true;
				break;
			}
			case R.id.share: {
				Intent intent = buildShareIntent();
				startActivity(intent);
				split = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					split = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					split = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					split = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				// A service holding a track scrolls the list to the playlist's current one.
				if (playlist != null && audioService != null && audioService.hasCurrentTrack()
				        && playlist.isValidIndex(playlist.getCurrentIndex())) {
				    getListView().setSelection(playlist.getCurrentIndex());
				    return true;
				}
				if (playlist != null) {
					AudioService svcRef = this.audioService;
				}
				// Reached when the service has no track or the playlist's index is invalid.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				split = true;
				break;
			}
			default: {
				//do nothing
			}
		}
		return split || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves scroll and playback state on each pause and clears retainingConfig.
	 */
	@Override
	protected void onPause() {
		AnalyticsTracker.trackPause(this);
		super.onPause();
        savePlaybackState();
		this.retainingConfig = false;
	}
		
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field's heading, line and text are hidden when the field is null or empty
		// and shown otherwise; a missing title shows track_has_no_title instead.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}
				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View underlineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.album_heading);
				underlineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.year_heading);
				underlineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				underlineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				headerView = trackInfoView.findViewById(R.id.description_heading);
				underlineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (underlineView != null) {
						underlineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToBottomRunnable(this, scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_LOADING) {
			// The pending item picks the task: a remote lookup for live streams,
			// AssetTrackInfoTask for assets, MetadataLoader otherwise. Each is kept in
			// trackInfoLoadTask so onDestroy can cancel it; with no pending item a runnable is
			// posted instead.
			AudioItem pendingItem = pendingTrackInfoItem;
			if (pendingItem != null) {
				if (pendingItem.getSourceType().isLiveStream()) {
					pendingTrackInfoItem = pendingItem;
					TrackInfoDownloadCallback trackInfoCallback = new TrackInfoDownloadCallback(this, pendingItem);
					RemoteTrackInfoTask trackInfoTask = new RemoteTrackInfoTask(trackInfoCallback);
					trackInfoLoadTask = trackInfoTask;
					trackInfoTask.execute(pendingItem.getUri());
				} else {
					pendingTrackInfoItem = pendingItem;
					TrackInfoResultCallback trackInfoCallback = new TrackInfoResultCallback(this, pendingItem);
					if (pendingItem.isAsset()) {
						AssetTrackInfoTask trackInfoTask = new AssetTrackInfoTask(trackInfoCallback);
						trackInfoLoadTask = trackInfoTask;
						try {
								String assetPath = pendingItem.getUri();
									// Uses the playlist's folder, or the page's folder while no
									// playlist is loaded; an empty or null folder leaves the asset
									// path unprefixed.
									String folder = playlist != null ? playlist.getFolder() : "Radio85030/radio_playlist_433380_276233_85030";
								if (folder != null && !"".equals(folder)) {
									assetPath = folder + "/" + assetPath;
								}
								// openFd throws an IOException for an asset it cannot open as a
								// descriptor; that path clears the task and item and posts an
								// error runnable for the item.
								AssetFileDescriptor afd = getAssets().openFd(assetPath);
									trackInfoTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoadTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio85030TrackInfoErrorRunnable(this,pendingItem));
							}
						}
					} else {
						MetadataLoader trackInfoTask = new MetadataLoader(trackInfoCallback);
						trackInfoLoadTask = trackInfoTask;
						trackInfoTask.execute(pendingItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoNullRunnable(this));
				}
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it after the list has been set up.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
    {
        super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
        AnalyticsTracker.trackResume(this);
    }
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flag is cleared again on the next pause.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The list state is stored both in the bundle and in listState; the dialog's scroll offset
		// is read only while track info is showing. The keys match those read in onCreate and
		// onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
    		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollY = scrollView.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt("TrackInfoScrollY",scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeStyle);
		playbackSource = PodcastPreferences.getPlaybackMode(this);
		// Binds only when neither bound nor a bind is pending. Each receiver is registered only
		// while its field is null, and onStop unregisters and clears them, so each start and stop
		// pair registers them once.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio85030$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio85030$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85030.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio85030$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the controls up to date when the service is already bound.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless a save is already running; the cached title view and
		// seek bar are cleared so the next start looks them up again.
		if (playlistExpandable && !Radio85030_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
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
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		AnalyticsTracker.trackStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svcRef = this.audioService;
	}
}
