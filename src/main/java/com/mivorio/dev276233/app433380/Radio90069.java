/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a separately
 * running audio service through start intents and a service binding. onCreate either asks the
 * playlist manager service to load a saved playlist file or builds the playlist directly from
 * resource arrays; PlaylistManagerReceiver then installs a loaded or expanded playlist, fills the
 * list adapter and hands the list to the audio service. onStart binds the player service and
 * registers three broadcast receivers, and onStop saves the playlist, unbinds and unregisters
 * them, so the receivers only update the screen while the activity is started.
 * AudioServiceReceiver, the buttons and updateNowPlaying act on playback only while
 * isPlayingThisPlaylist holds, meaning the service's playlist matches the `playlist` field.
 * Shuffle and repeat modes live in a shared preferences file that both the setters and getters
 * use, while scroll position and playback state go to the activity's own preferences.
 */
package com.mivorio.dev276233.app433380;

import android.app.AlertDialog;
import android.graphics.Color;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
 * onCreate registers this listener on the play, pause and stop buttons; onClick also handles the
 * prev, next, shuffle and repeat ids for any other view that registers it.
 */
public class Radio90069 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	
	// Used to get & set Home-as-Up appropriately.
	private static HomeUpHelper galleryHelper = new HomeUpHelper();

	// Dialog IDs.
	private static final int FACTORY_DIALOG = 0;
	/**
	 * Passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills it
	 * before every showing, starting the info loader for the progress dialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	// Context menu groups.
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACKINFO = 6;
	/**
	 * For the cache and download groups the selected item must be cacheable and not a live stream;
	 * the bound cache service is called directly, and when it is unbound the action goes out as an
	 * intent instead.
	 */
	private static final int GROUP_CACHE = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_RESUME = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_DOWNLOAD_STOP = 18;
	private static final int GROUP_DELETE_CACHE = 19;
	
	/**
	 * Registered in onStart and unregistered in onStop; null means not registered, which is how
	 * onStart avoids registering a second time.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistCacheSyncTaskAlt refreshTask;
	/**
	 * Inflated in onCreateDialog for TRACK_INFO_DIALOG; onPrepareDialog fills its rows and
	 * onSaveInstanceState reads its scroll offset from it.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog's ScrollView, kept across rotation through the
	 * instance bundle and set back to 0 by fillInTrackInfo.
	 */
	int trackInfoScrollY;
	/**
	 * The info dialog's values; in onPrepareDialog each null or empty one hides its heading,
	 * divider line and text. All of them survive rotation through the instance bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched or shown; set by the track-info context action before
	 * showDialog, saved in the bundle as GettingTrackInfo, and cleared when an asset cannot be
	 * opened and in onDestroy.
	 */
	AudioItem pendingInfoItem;
	/**
	 * The running info loader, assigned in onPrepareDialog and cancelled in onDestroy.
	 */
	TrackInfoLoader infoTask;
	/**
	 * Result of Playlist.isExpandable for this page's resource arrays; decides whether onCreate
	 * loads a saved playlist through the manager service and whether onStop saves it back.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, updateListView starts track 0 once both a playlist and a bound service exist,
	 * then clears it; onCreate sets it to false.
	 */
	boolean restartPending;

	private boolean retainingConfig;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState, applied once in onResume
	 * and then cleared.
	 */
	private Parcelable savedListState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when the menu drops
	 * that item; showRefreshProgress puts the spinner layout into it.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * replay it; kept in the bundle as StartProgressWhenActionReady.
	 */
	private boolean refreshProgressRequested;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; true whenever the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * onPrepareDialog fills the info dialog, and onSaveInstanceState records its scroll offset,
	 * only while this is true.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list row positions to turn them into playlist indices in list clicks and context
	 * menu handling.
	 */
	private int listOffset;
	
	/**
	 * The playlist this screen shows; built directly in onCreate or replaced when the manager
	 * broadcasts a loaded or expanded playlist. isPlayingThisPlaylist compares it with the
	 * service's playlist.
	 */
	Playlist playlist;
	AudioCacheStore pendingReceiverTask;

	/**
	 * Looked up lazily in resetSeekBar and set to null in onStop, so it is fetched again after a
	 * restart; the receivers skip it while it is null.
	 */
	SeekBar seekBar;
	/**
	 * -1 means unset; onCreate fills it from UiHelper.getActivityIndex and it is then used for
	 * theming and the fallback share text.
	 */
	int themeId = -1;
	
	// Current playback mode.
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * One Toast reused by showToast, whose text is replaced for each new message.
	 */
	private Toast toast = null;
	
	/**
	 * Decides whether playTrack binds to the service and whether onStop unbinds.
	 */
	boolean serviceConnected = false;
    /**
     * Keeps onStart from issuing a second bind while one is outstanding; cleared in onStop after
     * unbinding.
     */
    private boolean bindingPending = false;
	
	/**
	 * Feature switches: the ringtone, notification and alarm actions start off and sharing starts
	 * on in the context menu, while the options menu drops its share provider item while
	 * shareAvailable is false.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareAvailable = false;

	boolean updatePending = false;

	/**
	 * Found lazily by setTimeText; updateNowPlaying posts the progress updater on it, and
	 * stopProgressTimer shows it again.
	 */
	TextView timeCurrentView;
	
	/**
	 * Play and pause are never visible together; updatePlayPauseButtons swaps them.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Null until the player connection provides it and set back to null in onDestroy; the code
	 * here checks it for null or goes through isPlayingThisPlaylist before using it.
	 */
	AudioService audioService; // The current audio service.
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * Last text sent to the title view, stored even when the view is missing; saved in the bundle
	 * so onCreate can restore it, and compared with the no-track string when playback stops.
	 */
	String statusText;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	boolean bound;
	
	/**
	 * When null, the cache, download and delete actions start the cache service with an intent
	 * instead of calling it.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Posts the empty-info and error runnables from onPrepareDialog so they run after dialog
	 * preparation has returned.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 if the display could not be obtained.
	 */
	private int rotation = -1;

	/**
	 * Both connections hold this activity; playerConnection is the one used by bindService in
	 * onStart and playTrack and unbound in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection13(this);

	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable9(this)); // Makes the time display blink.
	
	// Show progress while playing and update time display.
	Runnable progressUpdater = new ProgressUpdater4(this);

	/**
	 * Builds the argument for the listening_to string: the title, then album, artist and year in
	 * parentheses with absent ones left out, then the URI when the item shows it. For example,
	 * title "Song", album "Live" and artist "Band" with no year give "Song (Live, Band)". An item
	 * without a title uses its URI alone, and a null item or one with neither passes an empty
	 * string.
	 */
	private String buildNowPlayingText(AudioItem cursor) {
		String nowPlayingText = "";
		
		// Get title and author data from current track.
		if ( cursor != null ) {
			// Get title
			nowPlayingText = cursor.getTitle();
			if ( nowPlayingText != null && nowPlayingText.length() > 0 ) {
				String album = cursor.getAlbum();
				String artist = cursor.getArtist();
				String year = cursor.getYear();

				// Check for availability
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				// The parentheses are added only when at least one of the three fields is present,
				// so an empty "()" never appears.
				if ( hasAlbum || hasArtist || hasYear ) {
					// Add them to the title. Album goes first.
					nowPlayingText += " (";
					if ( hasAlbum ) {
						nowPlayingText += album;
						if ( hasArtist ) {
							nowPlayingText += ", " + artist;
						}
						if ( hasYear ) {
							nowPlayingText += ", " + year;
						}
					} else if ( hasArtist ) {
						nowPlayingText += artist;
						if ( hasYear ) {
							nowPlayingText += ", " + year;
						}
					} else if ( hasYear ) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				
				// If it's a stream, also add its URI.
				if ( cursor.isUriShown() ) {
					// Check whether we should add a space before this data.
					if ( nowPlayingText.length() > 0 ) {
						// The URI follows the title or closing parenthesis after a single space.
						nowPlayingText += " ";
					}
					nowPlayingText += cursor.getUri();
				}
			} else {
				// No title? Use the URI.
				nowPlayingText = cursor.getUri();
				// A null URI becomes an empty string, so the format argument is never null.
				if ( nowPlayingText == null || nowPlayingText.length() <= 0 ) {
					nowPlayingText = "";
				} else {
					nowPlayingText = cursor.getUri();
				}
			}
		}
		
		// The text is always wrapped by the listening_to resource, even when it is empty.
		return getString(R.string.listening_to, nowPlayingText);
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio90069 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	// Play a track.
	void playTrack(int position) {
		// The cursor moves even when the service is not bound, so the list highlight and
		// isCurrentIndex checks follow the chosen row.
		if ( playlist != null ) {
			// Update playlist cursor.
			playlist.setCurrentIndex(position);
		}

		// Nothing starts unless the adapter has an item at this position and the service is bound.
		if ( (AudioItem) getListAdapter().getItem(position) != null ) {
			if ( audioService != null ) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				// Sent with startService so the service receives the play action with the chosen
				// track index independently of the binding.
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
				startService(intent);
		
				// Force the title TextView to be looked up again.
				trackTitleView = null;
		
				// Bind to service if necessary and not already pending.
				if ( !serviceConnected ) {
					// With no connection yet, the same intent is used to bind; when already
					// connected, the display is refreshed at once.
					bindingPending = true;
					bindService(intent, playerConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	// If the service plays a matching playlist, move its position into the
	// new playlist, then hand the new playlist to the service.
	private void updateServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service and a new playlist. When the service holds a
		// different list that isSamePlaylist rejects, it returns without touching the service;
		// when it holds this activity's current object, only the playback state is copied before
		// the handover.
		if ( audioService != null && newPlaylist != null ) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if ( servicePlaylist != null ) {
				if ( !servicePlaylist.equals(playlist) ) {
					if ( !servicePlaylist.isSamePlaylist(newPlaylist) ) {
						return;
					}
					// The service list's cursor is kept only if it points at the item the service
					// is playing; otherwise the playing item is looked up in the new list, first
					// as an item and then by URI. For example, a cursor of -1 with the playing
					// track at index 5 of the new list gives index 5.
					int index = servicePlaylist.getCurrentIndex();
					if ( index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()) ) {
						AudioItem currentItem = audioService.getCurrentItem();
						if ( currentItem != null ) {
							index = newPlaylist.indexOf(currentItem);
							if ( index == -1 ) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own cursor as it was.
					if ( newPlaylist.isValidIndex(index) ) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whether or not the cursor moved.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	// Returns true if the given URI has a cached file.
	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service gives for it.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Set the TextView that shows the track position.
	void setTimeText(String text) {
		// A failed lookup leaves the field null, so the next call tries findViewById again.
		if ( timeCurrentView == null ) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if ( timeCurrentView != null ) {
			timeCurrentView.setText(text);
		}
	}

	// Set the track title view & save the status text.
	private void setTrackTitle(String text) {
		// statusText is stored before the view check, so the text is kept for onSaveInstanceState
		// even while the view is missing.
		statusText = text;
		if ( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText(text);
		}
	}

	// Stop the time display blinking and make sure it's visible.
	private void stopProgressTimer() {
		// Needs timeCurrentView to be known, because the view is made visible again after the
		// blinking, which may have left it hidden.
		if ( progressTimer != null && timeCurrentView != null ) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	// Make the time display blink.
	private void startProgressTimer() {
		if ( progressTimer != null ) {
			progressTimer.start();
		}
	}

	// Reset the seek bar and the time display.
	private void resetSeekBar() {
		// Same lazy lookup as setTimeText, then the bar and clock both return to zero.
		if ( seekBar == null ) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if ( seekBar != null ) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	// Create a playlist by expanding the playlist template resource and
	// let the playlist manager store it.
	final void expandPlaylist() {
		// Builds a playlist with the folder, modes and owner but no addTracks call, stores it in
		// the manager's static slot before starting the service, and asks the manager to fill it
		// from the four resource arrays and save the result to the same JSON file that onCreate
		// loads.
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio90069_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setFolder("Radio90069/radio_playlist_433380_276233_90069")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if ( newPlaylist != null ) {
			Radio90069_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio90069_track_files);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio90069_track_titles);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio90069_track_descriptions);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio90069_track_types);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
					"Radio90069_playlist.json");
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status, or until onStop hides it.
			showRefreshProgress();
		} else {
			// When the builder returns null the user is told, and the list is refreshed with the
			// playlist the activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
	// Return the current playlist mode.
	final PlaylistMode getPlaylistMode() {
		// The saved preference wins; without one the mode comes from this playlist, then from the
		// service, then defaults to SEQUENTIAL. A stored name that matches no constant makes
		// valueOf throw.
		String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;

		if ( mode == null ) {
			// Get playlist's mode.
			if ( playlist != null ) {
				mode = playlist.getPlaylistMode();
			} else if ( audioService != null ) {
				// Still don't have it? Get mode from player service.
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	// Save the current player state so we can restore it later.
	private void savePlaybackState() {
		// Stores the first visible row and its pixel offset, which updateListView passes back to
		// setSelectionFromTop. For example, row 4 scrolled up by 20 pixels saves listIndex 4 and
		// listTop -20; an empty list saves 0 for the offset.
		int listIndex = getListView().getFirstVisiblePosition();

		View view = getListView().getChildAt(0);
		int listTop = (view == null) ? 0 : view.getTop();

		// These are the activity's own preferences, separate from the shared AudioActivity file
		// that holds the repeat and playlist modes.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				// The playback state name and cursor index are written only when a playlist
				// exists.
				if ( playlist != null ) {
					editor.putString("playerState",
							playlist.getPlaybackState().name());
					int index = playlist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}
				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}

	// Show the refresh progress indicator.
	private void showRefreshProgress() {
		// Before the options menu exists there is no item to hold the spinner, so the request is
		// flagged and onCreateOptionsMenu replays it.
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressRequested = false;
		} else {
			refreshProgressRequested = true;
		}
	}
	
	/**
	 * Clears the flag as well as the spinner, so a menu built later does not show progress that
	 * was already finished.
	 */
	final void hideRefreshProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressRequested = false;
	}

	// Updates the screen to reflect the current audio player & playlist state.
	final void updateNowPlaying() {
		// Check whether the audio service is running.
		if ( audioService != null && isPlayingThisPlaylist() ) {
			// Runs only while the service plays this playlist, so another list's track and
			// progress never show here.
			if ( audioService.hasCurrentTrack() ) {
				// The title is fetched only when the view is not yet known; playTrack and onStop
				// null trackTitleView so the next call fetches the text again.
				if ( trackTitleView == null ) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int pos = audioService.getPosition();
				// A position of -1 means none is known and is shown as 0:00.
				if ( pos != -1 ) {
					setTimeText(TimeFormat.formatDuration(pos));
				} else {
					setTimeText("0:00");
				}

				// setTimeText above has already looked up timeCurrentView, so the updater is
				// posted after 1000 ms unless the layout has no such view.
				if ( audioService.isPlaying() ) {
					// Need to continue updating every second.
					if ( timeCurrentView != null ) {
						// Update every second (interval is ms.)
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			// Play or pause is chosen from the service's current playing flag.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Same handoff as expandPlaylist: the playlist goes into the manager's static slot before the
	 * SAVE intent starts the service, naming the file that onCreate loads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.action.SAVE", null, this,
				Radio90069_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90069_playlist.json");
		Radio90069_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Receives the player service's broadcasts registered in onStart. Every action is ignored
	 * unless the service is playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( isPlayingThisPlaylist() ) {
				if ( "com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action) ) {
					// Get new value for player state.
					String stateValue = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
					intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);

					// Update the display.
					switch( PlaybackState.valueOf(stateValue) ) {
						// While preparing, the pause button shows and the seek bar and clock are
						// zeroed before any audio plays.
						case Preparing:
							if ( audioService != null ) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
							stopProgressTimer();
							if ( seekBar != null ) {
								seekBar.setProgress(0);
							}
							setTimeText("0:00");
							break;

						// On stop the bar and clock are reset, Play shows, and the title is
						// blanked unless it already shows the no-track text, which is kept.
						case Stopped:
							resetSeekBar();
							updatePlayPauseButtons(false);
							stopProgressTimer();

							// Clear the track title unless it shows "no track".
							if ( statusText != null &&
									!statusText.equals(getString(R.string.no_track)) ) {
								setTrackTitle("");
							}
							break;
							
						// Playing refreshes the clock through updateNowPlaying and stops any
						// blinking left over from a pause.
						case Playing:
							// Update time & progress bar.
							updateNowPlaying();
							updatePlayPauseButtons(true);
							stopProgressTimer();
							break;
							
						// Pausing starts the blinking clock and leaves the position at its last
						// value.
						case Paused:
							updatePlayPauseButtons(false);
							startProgressTimer();
							break;

						default:
							break;
					}

					// Rows are redrawn after each state change so they reflect the new state.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}

				} else if ( "com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action) ) {
					// A missing position extra reads as 0; without a seek bar only the clock
					// moves.
					if ( seekBar != null ) {
						int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setTimeText(TimeFormat.formatDuration(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
						setTimeText(TimeFormat.formatDuration(position));
					}
				
				} else if ( "com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
					// Show new song title, or "No track" if a station is stopping.
					String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
					// Empty text means no track and shows the no-track string. Non-empty text that
					// arrives while the service is stopped is blanked unless the title is null or
					// already shows no-track, in which case the new text is shown.
					if ( text == null || text.length() == 0 ) {
						text = getString(R.string.no_track);
					} else {
						if ( audioService != null && audioService.getState() == PlaybackState.Stopped ) {
							if ( statusText != null &&
									!statusText.equals(
											getString(R.string.no_track))) {
								text = "";
							}
						}
					}
					setTrackTitle(text);

				} else if ( "com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action) ) {
					// Nothing to update.
				} else if ( "com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action) ) {
					// An error message replaces the title; a missing message leaves it as it is.
					String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
					if ( text != null ) {
						setTrackTitle(text);
					}
				}
			}
		}
	}

	/**
	 * Handles the manager service's results. A loaded or expanded playlist is read from the
	 * manager's static slot, not from the intent.
	 */
	public class PlaylistManagerReceiver extends
			BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ( "com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
				// Only hand the playlist to the service if it plays this one
				// or none.
				boolean updateService = true;
				// Decided against the old playlist before it is replaced: the service gets the new
				// list only when it is bound and has no playlist or holds one matching the current
				// one.
				if ( audioService == null ||
						audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist) ) {
					updateService = false;
				}

				// The modes are read before the swap, so a saved preference or the old playlist
				// decides them rather than the loaded file.
				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode playlistMode = getPlaylistMode();

				Playlist loadedPlaylist = Radio90069_PlaylistManager.getCurrentPlaylist();
				if ( loadedPlaylist != null ) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					// updateServicePlaylist passes the list to any bound service after aligning
					// its cursor with the playing track.
					updateServicePlaylist(playlist);
				
					// Add playlist items to ListView.
					updateListView(getListView());
					// Saving right away writes the repeat and playlist modes just applied back to
					// the file.
					savePlaylist();
					if ( updateService ) {
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
					}
					
					// Update UI.
					updateNowPlaying();
					// A service paused on this playlist gets the blinking clock, the same as after
					// a Paused broadcast.
					if ( audioService != null && isPlayingThisPlaylist() &&
							audioService.getState() == PlaybackState.Paused ) {
						startProgressTimer();
					}
				}
			} else if ( "com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
				// If no saved playlist file is available, expand the bundled one.
				expandPlaylist();
				
			} else if ( "com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
				boolean updateService = true;
				if ( audioService == null ||
						audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist) ) {
					updateService = false;
				}

				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode playlistMode = getPlaylistMode();

				// Same steps as PLAYLIST_LOADED but without saving or refreshing the now-playing
				// display; expandPlaylist already asked the manager to save after expanding.
				Playlist expandedPlaylist = Radio90069_PlaylistManager.getCurrentPlaylist();
				if ( expandedPlaylist != null ) {
					playlist = expandedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					updateServicePlaylist(playlist);
		
					// Add playlist items to ListView.
					updateListView(getListView());
		
					if ( updateService ) {
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
					}
				}

				// The spinner is hidden even when no expanded playlist came back.
				hideRefreshProgress();
			} else if ( "com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
				// Nothing to do.
			} else if ( "com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.ERROR".equals(action) ) {
				// Something went wrong. If expanding playlist, stop progress.
				String result = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
				// Only ERROR_EXPANDING changes anything; the status extra must name a
				// PlaylistStatus constant, or valueOf throws.
				if ( result != null ) {
					PlaylistStatus status = PlaylistStatus.valueOf(result);
					switch( status ) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Registered in onStart so the ringtone service's results reach the activity while it is
	 * started.
	 */
	public class SetRingtoneReceiver extends
			BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both results are currently ignored.
			String action = intent.getAction();
			if ( "com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action) ) {
			} else if ( "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action) ) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Each button works by starting the service with one of its action strings; play first
		// hands over this playlist so the service plays it from the current cursor, or from index
		// 0 when there is no playlist.
		if ( v != null ) {
			int id = v.getId();
			if ( id == R.id.play ) {		
				if ( audioService != null ) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());

					// The same player-type value that onStart sends when binding.
					intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
					
					int index;
					if ( playlist != null ) {
						index = playlist.getCurrentIndex();
					} else {
						index = 0;
					}
					intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
					startService(intent);

				}
			} else if ( id == R.id.pause) {
				if ( audioService != null ) {
					startService(
						new Intent(audioService.getPauseAction(), null, this,
							(audioService.getClass())));
				}
			} else if ( id == R.id.stop) {
				if ( audioService != null ) {
					startService(
						new Intent(audioService.getStopAction(), null, this,
							(audioService.getClass())));
				}
			} else if ( id == R.id.prev) {
				// When another playlist, or none, is playing, prev and next only move this list's
				// cursor and redraw the rows; playback does not start.
				if ( isPlayingThisPlaylist() ) {
					startService(
						new Intent(audioService.getPreviousAction(), null, this,
								(audioService.getClass())));
				} else {
					// The current playlist is not being played; move its own
					// cursor back.
					if ( playlist != null ) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
							this,
							R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ( id == R.id.next ) {
				// If the current playlist is currently being played, go to the
				// next track in the audio service. Otherwise, set the cursor to
				// the next playlist position.

				if ( isPlayingThisPlaylist() ) {
					startService(
						new Intent(audioService.getNextAction(), null, this,
								(audioService.getClass())));
				} else {
					if ( playlist != null ) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ( id == R.id.indicator_shuffle_box ) {
				// Any mode other than SEQUENTIAL counts as shuffle and switches back to
				// SEQUENTIAL.
				if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL ) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if ( id == R.id.indicator_repeat_box ) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast for each
				// step.
				RepeatMode repeatMode = getRepeatMode();
				switch( repeatMode ) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	// Handle context menu item selection.
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Items from onCreateContextMenu carry the row's visible position as their id; an id of -1
		// cannot be one of them and goes to the superclass.
		boolean success;
		int itemId = item.getItemId();
		if ( itemId != -1 ) {
			// Add offset for scrolling.
			int position = listOffset + itemId;
			
			// Unknown groups go to the superclass; each handled group reports true even when its
			// action was skipped.
			switch (item.getGroupId()) {
				case GROUP_RINGTONE:
					if ( ringtoneEnabled ) {
						setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION:
					if ( notificationEnabled ) {
						setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM:
					if ( alarmEnabled ) {
						setItemAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case GROUP_SHARE:
					if ( shareEnabled ) {
						// The share text comes from buildNowPlayingText for the selected row; when
						// it is empty, the app title wrapped in listening_to is shared instead.
						Intent shareIntent = null;
						if ( playlist != null ) {
							AudioItem item2 = playlist.getItem(position);
							if ( item2 != null ) {
								String shareText = buildNowPlayingText(item2);
								if ( shareText.length() == 0 ) {
									shareText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if ( shareIntent != null ) {
							startActivity(shareIntent);
						}
					}
					break;
				// The item is stored in pendingInfoItem, and onPrepareDialog for the progress
				// dialog starts the loader for it.
				case GROUP_TRACKINFO:
					// Get track info, then show dialog
					if ( playlist != null ) {
						AudioItem item2 = playlist.getItem(position);
						if ( item2 != null ) {
							item2.getSourceType().isLiveStream();
							pendingInfoItem = item2;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;
				// Caching and downloading differ only in the last download argument and the
				// AUTOPLAY extra, which are true for caching and false for downloading.
				case GROUP_CACHE:
					if ( playlist != null ) {
						AudioItem item2 = playlist.getItem(position);
						if ( item2 != null && item2.isCacheable() && !item2.getSourceType().isLiveStream() ) {
							if ( audioCacheService != null ) {
								audioCacheService.download(item2.getUri(), false, true);
								// break leaves the switch once the bound service has the request,
								// so the intent below is sent only while the cache service is
								// unbound.
								break;
							}
							Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case GROUP_DOWNLOAD:
					if ( playlist != null ) {
						AudioItem item2 = playlist.getItem(position);
						if ( item2 != null && item2.isCacheable() && !item2.getSourceType().isLiveStream() ) {
							if ( audioCacheService != null ) {
								audioCacheService.download(item2.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case GROUP_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; there is no intent fallback.
					if ( playlist != null && audioCacheService != null ) {
						AudioItem item2 = playlist.getItem(position);
						if ( item2 != null ) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
					break;
				case GROUP_PLAY:
					playTrack(position);
					break;
				case GROUP_RESUME:
					playTrack(position);
					break;
				case GROUP_PAUSE:
					// Make sure the selected item is the current one in the
					// service's playlist. If so, pause it.
					if ( audioService != null &&
							playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position) ) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						startService(
							new Intent(audioService.getPauseAction(), null, this,
								(audioService.getClass())));
					}
					break;
				case GROUP_STOP:
					// Make sure the selected item is the current one in the
					// service's playlist. If so, stop it.
					if ( audioService != null &&
							playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position) ) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						startService(
							new Intent(audioService.getStopAction(), null, this,
								(audioService.getClass())));
					}
					break;
				case GROUP_DOWNLOAD_STOP:
					// Stop playback if needed, then remove track from the cache.
					if ( audioService != null && playlist != null ) {
						boolean needRefresh;
						// A playing row has its player released before its cached size is set to
						// 0; the rows redraw whenever the player was released or a size was reset.
						if ( playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position) ) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							if ( audioCacheService != null ) {
								audioCacheService.setItemSize(playlist.getItemUri(position), 0);
							}
							needRefresh = true;
						} else if ( audioCacheService != null ) {
							audioCacheService.setItemSize(playlist.getItemUri(position), 0);
							needRefresh = true;
						} else {
							needRefresh = false;
						}
						
						if ( needRefresh ) {
							// Update download status for this item.
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if ( adapter != null ) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case GROUP_DELETE_CACHE:
					// Same bound-or-intent choice as the download groups, but any item may be
					// removed, live streams included.
					if ( playlist != null ) {
						AudioItem item2 = playlist.getItem(position);
						if ( item2 != null ) {
							if ( audioCacheService != null ) {
								audioCacheService.removeFromCache(item2.getUri());
								break;
							}
							Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			success = true;
		} else {
			success = super.onContextItemSelected(item);
		}
		
		return success;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create UI.
		setContentView(R.layout.audio_list);
		// The control bar is a ViewStub replaced by radio_controls; NO_ID lets the inflated root
		// keep its own id.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if ( musicControls != null ) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
			View inflated  = musicControls.inflate();
			if ( inflated == null ) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if ( textView != null ) {
					try {
						// The literal colour always parses, so the catch does not run for this
						// value.
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// The buttons live in the inflated controls, so these lookups must come after the stub is
		// inflated.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if ( playButton != null ) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if ( stopButton != null ) {
			stopButton.setOnClickListener(this);
		}
		
		// Get theme ID, if not set yet.
		if ( themeId == -1 ) {
			themeId = UiHelper.getActivityIndex(this);
		}
	
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			// Home-as-Up comes from galleryHelper for the "gallery" key; the theme index set just
			// above is then applied.
			UiHelper.setupActionBar(actionBar, false, galleryHelper.shouldUseHomeAsUp(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}
	
		// Register for context menu
		ListView audioList = getListView();
		registerForContextMenu(audioList);
	
		// Load background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if ( backgroundImage != null ) {
			// The background is sampled into the ImageView; onDestroy clears it again.
			ImageSampler.loadBitmapInto(backgroundImage, getResources(),
					R.drawable.radio90069_background_image);
		}
	
		// Restore activity state from bundle.
		boolean gettingTrackInfo;
		
		// Track info state is restored so a dialog that was showing or loading before rotation can
		// be rebuilt with the same values.
		if ( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingInfoItem != null || showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if ( statusText != null ) {
				setTrackTitle(statusText);
			}

			refreshProgressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
	
		restartPending = false;
		// With no load in progress, an expandable playlist is requested from the manager as a LOAD
		// of the saved JSON, answered by a broadcast; otherwise the playlist is built here
		// synchronously with its tracks and shown at once.
		if ( !Radio90069_PlaylistManager.isLoading(this) ) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio90069_track_types,
						R.array.Radio90069_track_files);
			if ( playlistExpandable ) {
				needRefreshAction = true;

				// Expire the saved playlist after a day, unless track info is
				// being shown or fetched.
				long maxAgeMillis = 0;
				if ( !showingTrackInfo && !gettingTrackInfo ) {
					// 1000 × 60 × 60 × 24 = 86,400,000 ms; while track info is showing or loading
					// the request carries 0 instead.
					maxAgeMillis = 1000L * 60L * 60L * 24L;
				}
				Intent playlistIntent = new Intent("com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.action.LOAD",
						null, this, Radio90069_PlaylistManager.class);
				playlistIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
						"Radio90069_playlist.json");
				playlistIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(playlistIntent);
			} else {
				// Create playlist by expanding template resource.
				playlist = new PlaylistExpander(this).setFolder("Radio90069/radio_playlist_433380_276233_90069")
						.addTracks(
						this,
						R.array.Radio90069_track_files,
						R.array.Radio90069_track_titles,
						R.array.Radio90069_track_descriptions,
						R.array.Radio90069_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

				// Update the UI with the new playlist.
				updateListView(audioList);
			}
		} else {
			// A load already in progress will broadcast its result, so no new request is made; on
			// a first launch the refresh action is still decided now.
			if ( savedInstanceState == null ) {
				// Always display refresh action immediately if applicable.
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio90069_track_types,
						R.array.Radio90069_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If expanding the playlist, show the progress.
			if ( Radio90069_PlaylistManager.isExpanding(this) ) {
				showRefreshProgress();
			}
		}
		// Volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.trackCreate();

		ServiceHelper.init(this);

		// Save display rotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if ( display != null ) {
			// getRotation returns one of the Surface rotation constants.
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items get the visible row position as their id, and onContextItemSelected adds
		// listOffset again, so both sides reach the same playlist index.
		final int position = info.position + listOffset;

		if ( playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if ( item != null ) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item.
				menu.add(GROUP_TRACKINFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if ( ringtoneEnabled ) {
				// The ringtone entry also needs a phone, which isTelephonyAvailable checks.
				if ( isTelephonyAvailable() ) {
					menu.add(GROUP_RINGTONE, info.position,
							0, R.string.audio_context_menu_ringtone);
				}
			}
			if ( notificationEnabled ) {
				menu.add(GROUP_NOTIFICATION, info.position,
						0, R.string.audio_context_menu_notification_sound);
			}
			if ( alarmEnabled ) {
				menu.add(GROUP_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if ( shareEnabled ) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and reused; onPrepareDialog runs before each
		// showing and does the per-item work.
		Dialog dialog;
		switch(id) {
			case TRACK_INFO_DIALOG:
				LayoutInflater factory = LayoutInflater.from(this);
				// Inflated without a parent because the AlertDialog takes the view through
				// setView.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
		        dialog = new AlertDialog.Builder(this)
		        	.setTitle(R.string.track_info_dialog_title)
		        	.setView(trackInfoView)
		        	.setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
		            .setOnCancelListener(new DismissCancelListener(this))
		            .create();
	        	break;
			
			case TRACK_INFO_PROGRESS_DIALOG:
				ProgressDialog pdialog = new ProgressDialog(this);
				pdialog.setMessage(getString(R.string.getting_track_info));
				pdialog.setIndeterminate(true);
				pdialog.setOnCancelListener(new CancelTaskListener5(this));
				dialog = pdialog;
				break;
				
			case FACTORY_DIALOG:
					dialog = DialogFactory.createDialog(this);
					break;
					
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	// Create the options menu.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The radio menu is inflated first and the default menu second; the refresh item is looked
		// up only after both are in the menu.
		MenuInflater menuInflater = getSupportMenuInflater();
		
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareAvailable) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// The provider is given the share history file name and an intent built from the
				// current track when the menu is created.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		// Keeping the item stores it in refreshMenuItem so a deferred spinner request can be shown
		// now.
		if ( needRefreshAction ) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if ( refreshProgressRequested ) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.trackDestroy(this);
		super.onDestroy();

		AudioService ap = audioService;

		// If a task is in progress, cancel it.
		if ( infoTask != null ) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingInfoItem = null;

		audioService = null;

		// Release the background image.
		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions that become negative after adding listOffset are skipped.
		int offsetPosition = position + listOffset;
		if ( offsetPosition >= 0 ) {
			playTrack(offsetPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	// Called when menu item is selected.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// doClick true means handled here; otherwise UiHelper gets a chance, then the superclass.
		// The shuffle items leave it false, and the repeat items are handled only when a playlist
		// exists.
		boolean doClick = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if ( audioService != null ) {
					startService(
						new Intent(audioService.getStopAction(), null, this,
							(audioService.getClass())));
				}
				doClick = true;
				break;
				
			case R.id.refresh:
				// The scroll position is saved before expanding so updateListView can restore it
				// when the expanded playlist arrives.
				savePlaybackState();
				expandPlaylist();
				doClick = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				doClick = true;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				if ( playlist != null ) {
					setRepeatMode(RepeatMode.OFF, null);
					doClick = true;
				}
				break;

			case R.id.repeat_mode_single:
				if ( playlist != null ) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					doClick = true;
				}
				break;

			case R.id.repeat_mode_all:
				if ( playlist != null ) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					doClick = true;
				}
				break;
				
			case R.id.goto_current_track:
				// A service holding a track scrolls the list to the playlist's current one.
				if (playlist != null && audioService != null && audioService.hasCurrentTrack()
				        && playlist.isValidIndex(playlist.getCurrentIndex())) {
				    getListView().setSelection(playlist.getCurrentIndex());
				    return true;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				doClick = true;
				break;

			default:
				break;
		}
		return doClick || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.trackPause(this);
	    super.onPause();
		
		// Saving here means the scroll position and cursor are stored each time the activity
		// leaves the foreground.
		savePlaybackState();
		
		retainingConfig = false;
	}

	/**
	 * Fills the track info's description from the item whose info is shown, and opens the dialog
	 * at its top. The item is the pending one; an error path has cleared it, leaving no description.
	 */
	void fillInTrackInfo() {
		trackInfoDescription = (pendingInfoItem != null) ? pendingInfoItem.getDescription() : "";
		trackInfoScrollY = 0;
	}

	/** Redraws the list, so each row shows its item as it is now. */
	void redrawList() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// In the info dialog the title always shows, with a placeholder when empty; artist, album,
		// year, the shoutcast line and the description each show heading, line and text only when
		// non-empty.
		super.onPrepareDialog(id, dialog);

		if ( id == TRACK_INFO_DIALOG ) {
			// Show track info. Format as appropriate.
			if ( showingTrackInfo && trackInfoView != null ) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if ( titleView != null ) {
			    	if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						titleView.setText(trackInfoTitle);
			    	} else {
						titleView.setText(getString(R.string.track_has_no_title));
			    	}
		    	}
			
				// Artist
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if ( artistHeadingView != null ) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if ( artistLineView != null ) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if ( artistTextView != null ) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( artistHeadingView != null ) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if ( artistLineView != null ) {
						artistLineView.setVisibility(View.GONE);
					}
					if ( artistTextView != null ) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				// Album
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if ( albumHeadingView != null ) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if ( albumLineView != null ) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if ( albumTextView != null ) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( albumHeadingView != null ) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if ( albumLineView != null ) {
						albumLineView.setVisibility(View.GONE);
					}
					if ( albumTextView != null ) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				
				// Year
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if ( yearHeadingView != null ) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if ( yearLineView != null ) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if ( yearTextView != null ) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( yearHeadingView != null ) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if ( yearLineView != null ) {
						yearLineView.setVisibility(View.GONE);
					}
					if ( yearTextView != null ) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				// Shoutcast status line
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if ( shoutcastHeadingView != null ) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if ( shoutcastLineView != null ) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if ( shoutcastTextView != null ) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( shoutcastHeadingView != null ) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if ( shoutcastLineView != null ) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if ( shoutcastTextView != null ) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
					
				// Description
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if ( descriptionHeadingView != null ) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if ( descriptionLineView != null ) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if ( descriptionTextView != null ) {
						descriptionTextView.setText(
								trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						// Restore previous scroll position.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if ( scrollView != null ) {
							// Posted rather than run now so the scroll applies after the
							// ScrollView has laid out its new text.
							scrollView.post(new ScrollRunnable5(this, scrollView));
						}
					}
				} else {
					if ( descriptionHeadingView != null ) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if ( descriptionLineView != null ) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if ( descriptionTextView != null ) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if ( id == TRACK_INFO_PROGRESS_DIALOG ) {
			// The loader depends on the item: live streams are queried remotely by URI, bundled
			// assets are read through a file descriptor, and other files go to the metadata
			// loader. Each callback receives the item.
			final AudioItem pendingInfoItem2 = pendingInfoItem;
			if ( pendingInfoItem2 != null ) {
				if ( pendingInfoItem2.getSourceType().isLiveStream() ) {
					pendingInfoItem = pendingInfoItem2;
					Radio90069StreamInfoCallback streamCallback = new Radio90069StreamInfoCallback(this, pendingInfoItem2);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(streamCallback);
					infoTask = remoteTask;
					remoteTask.execute(pendingInfoItem2.getUri());
					
				} else {
					pendingInfoItem = pendingInfoItem2;
					
					FileTrackInfoCallback trackCallback = new FileTrackInfoCallback(this, pendingInfoItem2);
					if ( pendingInfoItem2.isAsset() ) {
						// Bundled asset file.
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackCallback);
						infoTask = assetTask;
						try {
							String mediaUri = pendingInfoItem2.getUri();
							// Asset paths are relative to the playlist's audio folder when one is
							// set. For example, folder "audio" and URI "a.mp3" open "audio/a.mp3".
							// While no playlist is loaded, the page's own folder is used.
							String audioFolder = playlist != null ? playlist.getFolder()
									: "Radio90069/radio_playlist_433380_276233_90069";
							if ( audioFolder != null && !"".equals(audioFolder) ) {
								mediaUri = audioFolder + "/" + mediaUri;
							}
							assetTask.execute(getAssets().openFd(mediaUri));
							
						} catch (IOException e) {
							// On failure the task and pending item are dropped, and the empty-info
							// runnable is posted with the item from the local copy, since
							// pendingInfoItem is now null.
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if ( uiHandler != null ) {
								uiHandler.post(new ShowEmptyInfoRunnable(this, pendingInfoItem2));
							}
						}
					} else {
						MetadataLoader metadataLoader = new MetadataLoader(trackCallback);
						infoTask = metadataLoader;
						metadataLoader.execute(pendingInfoItem2.getUri());
					}
				}
			} else {
				// With no pending item, an error toast is posted instead of starting a loader.
				if ( uiHandler != null ) {
					uiHandler.post(new ToastErrorRunnable(this));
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

		if ( playlistExpandable ) {
			AnalyticsTracker.trackRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list exists and can take it.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if ( savedListState != null ) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AnalyticsTracker.trackResume(this);
	
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flagged here and cleared in onPause.
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state goes into the bundle for onRestoreInstanceState; the track info strings
		// are always written, so missing values restore as null.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		if ( pendingInfoItem != null ) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ( showingTrackInfo ) {
			if ( trackInfoView != null ) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if ( view != null ) {
					// The current scroll offset is read from the live dialog view, so reopening
					// after rotation returns to the same place.
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshProgressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.trackStart(this);

		UiHelper.updateActionBar(getSupportActionBar(), themeId);

		// The playback mode is re-read on every start.
		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Binding starts the service if needed; the extra gives the same player type as the play
		// button's intent.
		if ( !serviceConnected && !bindingPending ) {
			bindingPending = true;
			Intent proxyIntent = new Intent(
					"com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
			proxyIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
			bindService(proxyIntent, playerConnection, BIND_AUTO_CREATE);
		}

		// Add audio player receiver.
		if ( audioServiceReceiver == null ) {
			// Listens for the five player broadcasts that AudioServiceReceiver handles.
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if ( audioServiceReceiver != null ) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Add ringtone set receiver.
		if ( setRingtoneReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if ( setRingtoneReceiver != null ) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		// Add playlist manager receiver.
		if ( playlistManagerReceiver == null ) {
			// Listens for the five manager results that PlaylistManagerReceiver handles.
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90069.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if ( playlistManagerReceiver != null ) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Update display with current state.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save current playlist.
		if ( playlistExpandable && !Radio90069_PlaylistManager.isSaving(this) ) {
			savePlaylist();
		}
		
		if ( refreshTask != null ) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		
		// Disconnect from audio player, if possible.
		if ( serviceConnected ) {

			// Unbinding only while connected; the flags are reset so onStart binds again.
			unbindService(playerConnection);
			serviceConnected = false;
			bindingPending = false;
		}
		
		// Remove receivers.
		if ( audioServiceReceiver != null ) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if ( setRingtoneReceiver != null ) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if ( playlistManagerReceiver != null ) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Release UI elements.
		trackTitleView = null;
		// Cached views are dropped and looked up again after the next start.
		seekBar = null;
		
		// Hiding here also clears any deferred spinner request.
		hideRefreshProgress();

		AnalyticsTracker.trackStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService ap = audioService;
	}
	
	// Set the play/pause button state based on current player state.
	private void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service plays this playlist; otherwise Play shows,
		// including while another list is playing.
		boolean pauseVisible = false;
		if ( playing && isPlayingThisPlaylist() ) {
			// Only show "pause" if this playlist is the one being played.
			pauseVisible = true;
		}

		if ( playButton == null ) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if ( playButton != null ) {
			if ( pauseVisible ) {
				playButton.setVisibility(View.GONE);	// "Play"
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			if ( pauseVisible ) {
				pauseButton.setVisibility(View.VISIBLE);	// "Pause"
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Return true if the current playlist is being played.
	final boolean isPlayingThisPlaylist() {
		// Same-list checks go through isSamePlaylist, not object identity.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	// Returns true if the current device has a phone (false if the only
	// connection is WiFi.)
	private boolean isTelephonyAvailable() {
		// Defaults to true when no TelephonyManager is available.
		boolean telephonyAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if ( telephonyManager != null ) {
			telephonyAvailable = telephonyManager.getPhoneType() !=  TelephonyManager.PHONE_TYPE_NONE;
		}
		return telephonyAvailable;
	}

	// Show a transient alert.
	private void showToast(String message) {
		// Null or empty messages show nothing.
		if ( message != null && message.length() > 0 ) {
			if ( toast == null ) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if ( toast != null ) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	private void setItemAsSound(int position, int type) {
		boolean soundSet = false;
		String warningMessage = null;
		
		// Checks run in this order: mounted external storage, a playlist, a valid item, not a live
		// stream, and a phone for ringtones. Only the last path starts SetRingtoneService; each
		// other path ends in a toast.
		if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
			if ( playlist != null ) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if ( item != null ) {
					if ( item.getSourceType().isLiveStream() ) {
						warningMessage = getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type));
					} else if ( !isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE ) {
						warningMessage = getString(R.string.unable_to_set_ringtone_on_wifi);
					} else {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
						soundSet = true;
					}
				} else {
					// Couldn't get current item.
					warningMessage = getString(R.string.error_could_not_get_selected_item);
				}
			} else {
				// No playlist yet.
				warningMessage = getString(R.string.error_no_playlist);
			}
		} else {
			warningMessage = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type));
		}
		
		if ( !soundSet ) {
			// Failure path. Display error message.
			if ( warningMessage != null ) {
				Toast.makeText(this, warningMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Accepts only the three RingtoneManager types used here and throws for any other value.
	 */
	private String getSoundTypeLabel(int type) {
		String value;
		switch( type ) {
			case RingtoneManager.TYPE_ALARM:
				value = getString(R.string.alarm_sound);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				value = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_RINGTONE:
				value = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return value;
	}
	
	private void updateListView(final ListView listView) {
		if ( listView != null ) {
			// Connect adapter to list.
			if ( getListAdapter() == null ) {
				// The first call creates the adapter; later calls only swap its playlist.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90069));
			} else {
				// Already have adapter; just set the playlist.
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist(playlist);
				}
			}

			// Scroll list to prior location.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if ( prefs != null ) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// Restores the scroll position saved by savePlaybackState, defaulting to row 0 at
				// offset 0.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if ( restartPending && playlist != null && audioService != null ) {
				// Start playback now that the playlist is available.
				boolean playingThisPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
				// Plays track 0 when the service is stopped, or paused on a different list; the
				// pending flag is cleared either way.
				if ( audioService.isStopped() ||
						(audioService.isPaused() && !playingThisPlaylist) ) {
					playTrack(0);
				}
				restartPending = false;
			}
		}
	}
	
	/**
	 * Updates the service and the playlist when present, then stores the name in the shared
	 * preferences that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Set playlist & player mode.
		if ( audioService != null ) {
			audioService.setRepeatMode(repeatMode);
		}
		if ( playlist != null ) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// Update preferences to hold new mode.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if ( message != null && message.length() > 0 ) {
			showToast(message);
		}
	}
	
	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}
	
	/**
	 * The new mode goes to this playlist and to the service's playlist when each exists, then into
	 * the preferences read by getPlaylistMode.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if ( playlist != null ) {
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList;
		if ( audioService != null ) {
			serviceList = audioService.getPlaylist();
		} else {
			serviceList = null;
		}
		if ( serviceList != null ) {
			serviceList.setPlaylistMode(mode);
		}
		
		// Save updated mode to shared preferences.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ( message != null && message.length() > 0 ) {
			showToast(message);
		}
	}

	private Intent createShareIntent() {
		String shareText = "";
		// With a current track in the service, the share text is its now-playing text wrapped in
		// listening_to, skipped when it equals the no-track string, followed by the URI when the
		// item shows it.
		if ( audioService != null && audioService.hasCurrentTrack() ) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ( nowPlayingText != null && nowPlayingText.length() > 0 &&
					!nowPlayingText.equals(getString(R.string.no_track)) ) {
				nowPlayingText = getString(R.string.listening_to, nowPlayingText);
				shareText = nowPlayingText;
			}

			// If it's a stream, also add its URI.
			AudioItem item = audioService.getCurrentItem();
			if ( item != null ) {
				if ( item.isUriShown() ) {
					// Check whether we should add a space before this data.
					if ( shareText.length() > 0 ) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		} else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			// Without a service track, the playlist's current item is described by
			// buildNowPlayingText.
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if ( shareText.length() == 0 ) {
			// An empty text falls back to the app title wrapped in listening_to.
			shareText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
}
