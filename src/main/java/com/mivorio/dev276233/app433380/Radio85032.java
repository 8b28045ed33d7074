/*
 * Shows a radio playlist in a list screen with play, pause, stop, previous and next controls, and
 * passes the user's choices to a bound audio service through start intents. The playlist is either
 * built straight from resource arrays or loaded and expanded by a playlist manager service, which
 * replies through broadcasts that hand the playlist back to this screen and to the audio service.
 * The screen follows playback through broadcasts from the audio service and updates the title,
 * elapsed time, seek bar and button visibility. Shuffle and repeat modes are stored in shared
 * preferences, so the screen, the service and later sessions read the same values. Long-pressing a
 * row opens a context menu for ringtone, sharing, caching and track-info actions, and track info
 * is fetched in the background behind a progress dialog.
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
 * Registers itself as the click listener for the transport buttons in onCreate, so onClick sends
 * each button press to the audio service or to the local playlist.
 */
public class Radio85032 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by all instances of this screen. Used only to decide whether the action bar shows
	 * home-as-up.
	 */
	private static GalleryHelper themeHelper = new GalleryHelper();
	/**
	 * Holds -1 until onCreate resolves it through UiHelper.getActivityIndex. After that it selects
	 * the action bar theme and the app title used in share text.
	 */
	int themeId = -1;
	/**
	 * Replaced in onStart with the value from PodcastPreferences each time the screen becomes
	 * visible.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * Created lazily by showToast and then reused, so a quick series of mode changes replaces the
	 * visible text instead of stacking new toasts.
	 */
	private Toast toast = null;
	/**
	 * onStart binds only when both connected and bindPending are false. onStop unbinds only when
	 * connected is set, and then clears both flags.
	 */
	boolean serviceBound;
	boolean connected = false;
	private boolean bindPending = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = false;
	boolean cacheServiceBound = false;
	/**
	 * Saved and restored with the instance state. When set, onPrepareDialog fills the track-info
	 * dialog, and onCreate loads the stored playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	private boolean retainingConfig;
	/**
	 * Each receiver is non-null only while registered, from onStart to onStop. The null checks
	 * stop a receiver from being registered twice.
	 */
	private PlaylistManagerReceiver playlistReceiver;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The playlist shown in the list. It is either built in onCreate or replaced by
	 * restorePlaylist when the playlist manager replies.
	 */
	Playlist playlist;
	/**
	 * True when the playlist comes from the playlist manager. In that case onStop saves it and
	 * onRestart reports to analytics.
	 */
	private boolean playlistExpandable;
	private PlaylistLoadTask loadTask;
	/**
	 * The track whose info is being fetched. onSaveInstanceState saves it under GettingTrackInfo,
	 * and onDestroy clears it.
	 */
	AudioItem trackInfoItem;
	TrackInfoLoader trackInfoTask;
	private View trackInfoView;
	/**
	 * onPrepareDialog shows each of these track-info fields. All of them are saved and restored
	 * with the instance state, so the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info description. It is restored by a runnable posted to the
	 * dialog's scroll view.
	 */
	int trackInfoScrollY;
	/**
	 * Captured in onSaveInstanceState or onRestoreInstanceState, applied once in onResume, then
	 * set back to null.
	 */
	private Parcelable listState;
	/**
	 * The action-bar refresh item. It is null whenever the menu has not been created yet or the
	 * item was removed because no refresh action is needed.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when refresh progress is asked for before the refresh menu item exists.
	 * onCreateOptionsMenu then shows the spinner once the item is found.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;
	/**
	 * Added to every list position to turn it into a playlist index, in item clicks and in both
	 * context-menu callbacks.
	 */
	private int listOffset;
	/**
	 * onCreate clears it. When refreshList finds it set, with both a playlist and a service
	 * present, it may start track 0 and then clears it again.
	 */
	boolean needsPlaylistSync;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;
    String statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Posts the track-info error and missing-item runnables, so they run after onPrepareDialog
	 * returns instead of inside it.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	private static boolean autoStart = true;
	/**
	 * Connection to the audio service.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection22(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection22(this);
	/**
	 * Started when playback pauses and stopped when playback prepares, plays or stops.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new PeriodicTaskCallback(this));
	/**
	 * updateNowPlaying posts it 1000 ms ahead on the elapsed-time view while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressRunnable(this);
	PendingLoader pendingLoader;

	/**
	 * Builds the share text for a track. The title comes first, followed by a bracketed artist,
	 * album and year list. When the title is empty, the URI is used alone. Example: title "Song",
	 * artist "A", no album, year "2001" gives "Song (A, 2001)". A null track formats an empty name
	 * into the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem currentTrack) {
		String trackName = "";
		if (currentTrack != null) {
			trackName = currentTrack.getTitle();
			if (trackName == null || trackName.length() <= 0) {
				trackName = currentTrack.getUri();
				if (trackName == null || trackName.length() <= 0)
					trackName = "";
				else
					trackName = currentTrack.getUri();
			} else {
				String stringArtist = currentTrack.getArtist();
				String stringAlbum = currentTrack.getAlbum();
				String stringYear = currentTrack.getYear();
				boolean gotArtist = stringArtist != null && stringArtist.length() > 0;
				boolean gotAlbum = stringAlbum != null && stringAlbum.length() > 0;
				boolean gotYear = stringYear != null && stringYear.length() > 0;
				// The bracket is added only when at least one of the three parts is non-empty, and
				// the parts are joined with ", " in a fixed artist, album, year order.
				if (gotArtist || gotAlbum || gotYear) {
					trackName += " (";
					if (gotArtist) {
						trackName = trackName + stringArtist;
						if (gotAlbum) {
							trackName = trackName + ", " + stringAlbum;
						}
						if (gotYear) {
							trackName = trackName + ", " + stringYear;
						}
					} else if (gotAlbum) {
						trackName = trackName + stringAlbum;
						if (gotYear) {
							trackName = trackName + ", " + stringYear;
						}
					} else if (gotYear) {
						trackName = trackName + stringYear;
					}
					trackName = trackName + ")";
				}
				// Tracks flagged to show their URI get it after the title and details, separated
				// by one space.
				if (currentTrack.isUriShown()) {
					if (trackName.length() > 0)
						trackName = trackName + " ";
					trackName = trackName + currentTrack.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackName);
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
	 * Overridden to handle clicks to our transport controls.
	 * 
	 * @see View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// make sure the service has a reference to our playlist
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					
					// send an intent to start playing
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist the intent asks for index 0. The player-type extra is the
                    // same constant that onStart sends when binding.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    startIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
                    startIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Send an intent to pause playback
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Send an intent to stop playback
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist it does the move. Otherwise only the local
				// current index changes, and the adapter is refreshed so the highlighted row
				// follows.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle switches between the two modes. The current mode is read back through
				// getPlaylistMode, so the saved preference comes first.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast naming
				// the new mode.
				switch (getRepeatMode()) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemHandled = false;
		int menuItemId = item.getItemId();
		if (menuItemId != -1) {

			// get the position
			int position = listOffset + menuItemId;
			// Group ids that are not listed fall to the default case, which returns the superclass
			// result directly and skips the itemHandled assignment below.
			switch (item.getGroupId()) {
				case 1:

					// ringtone
					if (ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:

					// notification sound
					if (notificationEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:

					// alarm sound
					if (alarmEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:

					// share track
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							if (track != null) {
								// The share text is built from this row's track rather than the
								// playing one, so any row can be shared.
								String nowPlayingText = buildNowPlayingText(track);
								// If we couldn't get the now playing text, just build something generic.
								if (nowPlayingText.length() == 0)
									nowPlayingText = getString(R.string.listening_to,
										UiHelper.getAppTitle(this, themeId));
								// put it into an "ACTION_SEND"
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						}
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;

				// Stores the chosen track and opens the progress dialog. onPrepareDialog for id 3
				// then starts the matching info task.
				case 6:
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							if (!track.getSourceType().isLiveStream()) {
								trackInfoItem = track;
								showDialog(3);
							} else {
								trackInfoItem = track;
								showDialog(3);
							}
						}
					}
					break;

				case 11:
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						// Only cacheable tracks that are not live streams are downloaded. A bound
						// cache service is called directly. Otherwise a DOWNLOAD intent starts the
						// service with the same URI and autoplay flag.
						if (track != null && track.isCacheable() && !track.getSourceType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;

				// Same as group 11, but without autoplay, which is passed as false to both the
				// direct call and the intent extra.
				case 12:
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null && track.isCacheable() && !track.getSourceType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(track.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				case 13:
					// Cancelling needs the bound cache service, because no intent fallback exists
					// for it.
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;

				case 14: 
					playTrack(position);
                    break; 

				case 15: 
					playTrack(position);
                    break; 

				// Pauses only when this row is the current track of the playlist the service
				// holds. Auto-play is switched off first so the service does not move on to
				// another track.
				case 16:
					if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
					}
					break;

				// Same checks as the pause entry, but sends the stop action.
				case 17:
					if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
					}
					break;

				// For the playing row, the player is released and its stored size reset. For any
				// other row, only the stored size is reset, which needs the cache service. The
				// adapter is redrawn only when one of these happened.
				case 18:
					if (audioService != null && playlist != null) {
						boolean gotSomething = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.releasePlayer();
							gotSomething = true;
							// set the saved position to 0 so it will start from scratch when selected
							if (audioCacheService != null) {
								audioCacheService.setItemSize(playlist.getItemUri(position), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getItemUri(position), 0);
							gotSomething = true;
						}
						if (gotSomething) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;

				// Removes the track from the cache, either through the bound service or by
				// starting it with a DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							if (audioCacheService != null) {
								audioCacheService.removeFromCache(track.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;

				// Returns at once, so itemHandled is not set for ids this screen does not handle.
				default:
					return super.onContextItemSelected(item);

			}
			itemHandled = true;
		} else {
			itemHandled = super.onContextItemSelected(item);
		}
		return itemHandled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize the layout
		setContentView(R.layout.audio_list);
		// The controls stub is inflated with the radio layout. Passing -1 as the inflated id keeps
		// the inflated view's own id. If inflation yields nothing, the stub is hidden.
		ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.radio_controls);
			controlStub.setInflatedId(-1);
			View controlView = controlStub.inflate();
			if (controlView != null) {
				TextView titleView = (TextView)controlView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string. The
						// exception is caught so the title simply keeps its default color.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iaex) {
					}
				}
			} else {
				controlStub.setVisibility(View.GONE);
			}
		}

		// initialize the play button
		if (playButton == null) 
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) 
			playButton.setOnClickListener(this);
		if (pauseButton == null) 
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) 
			pauseButton.setOnClickListener(this);
		if (stopButton == null) 
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) 
			stopButton.setOnClickListener(this);

		// get the theme
		if (themeId == -1)
			themeId = UiHelper.getActivityIndex(this);
		
		// initialize the Actionbar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on list rows lead to onCreateContextMenu.
		registerForContextMenu(listView);

		// set the background image by resource id
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85032_background_image);
		}

		boolean trackInfoPending = false;

		// fetch bundle contents
		Bundle state = savedInstanceState;
		// trackInfoPending becomes true when a fetch was running or the dialog was open. It later
		// forces a fresh load of the stored playlist.
		if (state != null) {

			// fetch saved state
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)state.getParcelable("GettingTrackInfo");
			trackInfoPending = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");
            if (statusText != null) {
                // Restores the last status line, and setTrackTitle stores it in statusText again.
                setTrackTitle(statusText);
            }
			progressPending = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistSync = false;
		
		// see if the playlist manager is already loading the playlist
		if (!Radio85032_PlaylistManager.isLoading(this)) { 

			boolean playlistFileExists = Playlist.isExpandable(this, 
				R.array.Radio85032_track_types, R.array.Radio85032_track_files);
			
			// an expandable playlist is loaded through the playlist manager
			playlistExpandable = playlistFileExists;
			if (playlistExpandable) {
				
				// refresh action needed
				needRefreshAction = true;
				
				// load the saved playlist; it may be a day old unless track info was being shown
				long maxAge = !showingTrackInfo && !trackInfoPending ?
					86400000L : 0;
				// The LOAD request names the playlist file and a maximum age. Its result comes
				// back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the not-loaded
				// case triggers expandPlaylist.
				Intent intent = new Intent(
					"com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.action.LOAD", 
					null, this, Radio85032_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85032_playlist.json");
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
				
			} else {
				
				// no expandable playlist: just make one from the resources
				playlist = new PlaylistExpander(this)
					.setFolder("Radio85032/radio_playlist_433380_276233_85032")
                    .addTracks(this,
                        R.array.Radio85032_track_files,
                        R.array.Radio85032_track_titles,
                        R.array.Radio85032_track_descriptions,
                        R.array.Radio85032_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
                    .build();

                // update the list
                refreshList(listView);
			}
		
		} else {
			
			// no saved state: determine whether the list is expandable now
			// so we can decide whether to show the refresh ui
			if (state == null) {
				playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio85032_track_types, R.array.Radio85032_track_files);
				needRefreshAction = playlistExpandable;
			}

			// see if the playlist is being expanded
			if (Radio85032_PlaylistManager.isExpanding(this))
				showRefreshProgress();
			
		}
		
		// setup volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);

        // remember the display rotation
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        	rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		AudioItem track = null;
		
		int position = info.position + listOffset;

		/**
		 * Get the track and add appropriate menu items.
		 */
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				track = playlist.getItem(position);
				if (track != null) {
					menu.setHeaderTitle(track.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs a phone. Notification, alarm and share entries
				// depend only on their flags.
				if (ringtoneEnabled) {
					if (hasPhone())
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled)
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				if (alarmEnabled)
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				if (shareEnabled)
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

			case 0:
				dialog = DialogFactory.createDialog(this);
				break;

			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener85032(this))
					.setOnCancelListener(new TrackInfoCancelListener85032(this))
					.create();
				break;

			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener85032(this));
				dialog = progressDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;

		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// add the options menu for all
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// find the refresh item, if we have one
		if (needRefreshAction) {
			// refreshItem must be assigned before showRefreshProgress, because that method
			// attaches the spinner to it and would otherwise just set the pending flag again.
			refreshItem = menu.findItem(R.id.refresh);
			
			// start progress now if needed
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.trackDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// The list position is turned into a playlist index, and a negative result is ignored.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				savePreferences();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				// A service holding a track scrolls the list to the playlist's current one.
				if (playlist != null && audioService != null && audioService.hasCurrentTrack()
				        && playlist.isValidIndex(playlist.getCurrentIndex())) {
				    getListView().setSelection(playlist.getCurrentIndex());
				    return true;
				}
				// Reached whenever the scroll above did not happen, so the user gets a toast
				// saying there is no current track.
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				toast.show();
				handled = true;
				break;
			default:
				break;
		}
		// Menu items left unhandled above, including the shuffle items, fall through to
		// UiHelper and then to the superclass.
		return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Cleanup before visible resources are released
	 */
	@Override
	protected void onPause() {
		AnalyticsTracker.trackPause(this);
		super.onPause();

		// save the list state and scroll position
		savePreferences();
		
		// no longer retaining config
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				ScrollView scrollView;

				// set title
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						String noTitle = getString(R.string.track_has_no_title);
						textView.setText(noTitle);
					}
				}

				// set artist
				View artistSubview = trackInfoView.findViewById(R.id.artist_heading);
				View artistSub2View = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					
					if (artistSubview != null)
						artistSubview.setVisibility(View.VISIBLE);
					if (artistSub2View != null)
						artistSub2View.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistSubview != null)
						artistSubview.setVisibility(View.GONE);
					if (artistSub2View != null)
						artistSub2View.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// set album
				View albumSubview = trackInfoView.findViewById(R.id.album_heading);
				View albumSub2View = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					
					if (albumSubview != null)
						albumSubview.setVisibility(View.VISIBLE);
					if (albumSub2View != null)
						albumSub2View.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumSubview != null)
						albumSubview.setVisibility(View.GONE);
					if (albumSub2View != null)
						albumSub2View.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// set year
				View yearSubview = trackInfoView.findViewById(R.id.year_heading);
				View yearSub2View = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					
					if (yearSubview != null)
						yearSubview.setVisibility(View.VISIBLE);
					if (yearSub2View != null)
						yearSub2View.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearSubview != null)
						yearSubview.setVisibility(View.GONE);
					if (yearSub2View != null)
						yearSub2View.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// set shoutcast
				View shoutcastSubview = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastSub2View = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					
					if (shoutcastSubview != null)
						shoutcastSubview.setVisibility(View.VISIBLE);
					if (shoutcastSub2View != null)
						shoutcastSub2View.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastSubview != null)
						shoutcastSubview.setVisibility(View.GONE);
					if (shoutcastSub2View != null)
						shoutcastSub2View.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				// set description
				View descSubview = trackInfoView.findViewById(R.id.description_heading);
				View descSub2View = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					
					if (descSubview != null)
						descSubview.setVisibility(View.VISIBLE);
					if (descSub2View != null)
						descSub2View.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The scroll restore is posted instead of run now, so it happens after the
						// dialog's text has been laid out.
						scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRestoreRunnable85032(this, scrollView));
						}
					}
				} else {
					if (descSubview != null)
						descSubview.setVisibility(View.GONE);
					if (descSub2View != null)
						descSub2View.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// "getting track info" dialog
			AudioItem track = trackInfoItem;
			// Each fetch task is stored in trackInfoTask so onDestroy can cancel it. Live streams
			// are queried by URI, asset tracks through a file descriptor, and all other tracks
			// through MetadataLoader.
			if (track != null) {
				if (track.getSourceType().isLiveStream()) {
					// live stream
					trackInfoItem = track;
					StreamInfoHandler streamHandler = new StreamInfoHandler(this, track);
					RemoteTrackInfoTask getTask = new RemoteTrackInfoTask(streamHandler);
					trackInfoTask = getTask;
					getTask.execute(new String[] { track.getUri() });
				} else {
					trackInfoItem = track;
					// pending activity complete handler
					TrackInfoHandler85032 completeHandler = new TrackInfoHandler85032(this, track);
					if (track.isAsset()) {
						// local asset file
						AssetTrackInfoTask getTask = new AssetTrackInfoTask(completeHandler);
						trackInfoTask = getTask;

						// open the asset file and initiate the get request
						try {
							// Asset paths are built relative to the playlist folder. Example:
							// folder "radio" and URI "a.mp3" open "radio/a.mp3", while an empty
							// folder opens "a.mp3".
							String fileName = track.getUri();
							String folderName = playlist.getFolder();
							if (folderName != null && !"".equals(folderName))
								fileName = folderName + "/" + fileName;
							getTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable85032(this, track));
							}
						}

					} else {
						// other file
						MetadataLoader getTask = new MetadataLoader(completeHandler);
						trackInfoTask = getTask;
						getTask.execute(new String[] { track.getUri() });
					}
				}
			} else {
				// Without a pending item, a runnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new TrackInfoMissingRunnable85032(this));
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
		if (playlistExpandable) 
			AnalyticsTracker.trackRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	/**
	 * Restores the list state.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// restore the list state, if any
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

        AnalyticsTracker.trackResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the list state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			// since we're fetching track info, set the flag to indicate it's pending
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		// showing track info?
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// save the track info scroll position if showing
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// need refresh action?
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		// playlist 
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// status text
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);

		// Bind to Service
		if (!connected && !bindPending) {
			bindPending = true;
			// The bind intent carries a START action and the same player-type constant used by the
			// play button. BIND_AUTO_CREATE creates the service if it is not running.
			Intent startIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		// sign up for results
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, intentFilter);
		}
		// register to receive results from the ringtone service
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter(
				"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
		}
		// register for results from the PlaylistManager
		if (playlistReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter(
				"com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter
				.addAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter
				.addAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter
				.addAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistIntentFilter);
		}
		// update state-dependent display information
		updateNowPlaying();
	}

	/**
	 * <p>
	 * Saves the playlist, unbinds from the audio service and unregisters the receivers.
	 * </p>
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// save the playlist
		if (playlistExpandable && !Radio85032_PlaylistManager.isSaving(this))
			savePlaylist();
        // terminate any running loads
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// unbind from the audio service
		if (connected) {
			unbindService(audioConnection);
			connected = false;
			bindPending = false;
		}
		// unregister audio receiver
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		// unregister ringtone receiver
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		// unregister playlist receiver
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clearing trackTitleView makes updateNowPlaying set the title again on the next start,
		// because it only sets it when this view is null.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		AnalyticsTracker.trackStop(this);

	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	// utils

	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85032));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// if we need to synch to the playlist (be sure to do this at the very end of
			// completing the load flow)
			if (needsPlaylistSync && playlist != null && audioService != null) {
				if (audioService.isIdle() ||
					(audioService.isStopped() && !playlist.isSamePlaylist(audioService.getPlaylist())))
					playTrack(0);
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track and state if it is playing a matching playlist.
	 */
	private void syncWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				if (!serviceList.equals(playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = serviceList.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							trackIndex = newPlaylist.indexOf(track);
							if (trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(track.getUri());
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}
				// Copies the service's playback state, such as Playing or Paused, into the new
				// playlist so the list draws the right row state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * cache path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Needs mounted external storage and a valid row. Live streams are rejected, and so is the
	 * ringtone type on devices without a phone. Any other request goes to SetRingtoneService with
	 * the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position))
					audioItem = playlist.getItem(position);
				if (audioItem != null) {
					// verify that the item can be used as a ringtone
					if (audioItem.getSourceType().isLiveStream()) {
						// live stream: say we can't set as ringtone
						Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// no phone and they're trying to set as a ringtone
						Toast.makeText(
							this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						// start the service to set the ringtone
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Applies the mode to the local playlist and to the service's playlist, then saves its enum
	 * name under PLAYLIST_MODE, which getPlaylistMode reads first.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
		if (playlist != null) 
			playlist.setPlaylistMode(playlistMode);
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null)
			serviceList.setPlaylistMode(playlistMode);
		SharedPreferences prefs = getSharedPreferences(
			"com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * Same pattern as setPlaylistMode, but the service itself receives the repeat mode, and the
	 * name is saved under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null) 
			playlist.setRepeatMode(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
			"com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		// valueOf throws if the stored string is not a RepeatMode constant name. Only
		// setRepeatMode writes this key, always using name().
		return RepeatMode.valueOf(getSharedPreferences(
			"com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}
	
	/**
	 * Empty or null messages are skipped, so callers can pass null to change a mode without
	 * showing a toast.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) 
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible. Playing counts only when the service holds this
	 * playlist, so another playlist's playback still shows the play button.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		playing = playing && isPlayingThisPlaylist();
		if (playButton == null) 
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else 
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) 
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else 
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the playlist cursor, reads the row from the adapter (which must already be set), hands
	 * the playlist to the service, and starts playback at that index. Without a bound service only
	 * the cursor moves.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		Intent startIntent;
		AudioItem currentTrack;
		currentTrack = (AudioItem)getListAdapter().getItem(index);
		if (currentTrack != null) {
			// start from service
			if (audioService != null) {

                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                audioService.setAutoPlay(false);

				startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
				this.startService(startIntent);
				// Clearing the cached title view makes the next updateNowPlaying show the new
				// track's title.
				trackTitleView = null;

				// if the service isn't bound, bind to it 
				if (!connected) {
					bindPending = true;
					bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
				} else {
					// otherwise update the now-playing info
					updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * The time view is looked up on first use, so early calls before the controls exist do
	 * nothing.
	 */
	void setCurrentTime(String string) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(string);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names and throws for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}
	
	/**
	 * Stores the text in statusText first, so it is saved in the bundle even if the title view
	 * cannot be found.
	 */
	private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * True only when both the service and the playlist exist and the service holds the same
	 * playlist as this screen.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as a phone. Only an explicit PHONE_TYPE_NONE reports no
	 * phone.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * While the service has a track, its now-playing text is used unless it equals the no_track
	 * string, and the URI is appended when flagged. Otherwise the playlist's current item is
	 * formatted. Any empty result falls back to a generic line containing the app title.
	 */
	private Intent createShareIntent() {
		boolean isPlaying = audioService != null && audioService.hasCurrentTrack();
		String nowPlayingText = "";
		if (isPlaying) {
			String trackName = audioService != null ? audioService.getNowPlayingText() : "";
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
				nowPlayingText = getString(R.string.listening_to, trackName);
			// then get now playing
			AudioItem currentTrack = audioService != null ? audioService.getCurrentItem() : null;
			if (currentTrack != null) {
				if (currentTrack.isUriShown()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += currentTrack.getUri();
				}
			}
		} else if (playlist != null) {
			int currentTrackIndex = playlist.getCurrentIndex();
			if (currentTrackIndex != -1) {
				AudioItem currentTrack = playlist.getCurrentItem();
				nowPlayingText = buildNowPlayingText(currentTrack);
			}
		}
		// If we couldn't get the now playing text, just build something generic.
		if (nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to,
				UiHelper.getAppTitle(this, themeId));
		// put it into an "ACTION_SEND"
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	// asynchronous operations
	
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Radio85032_PlaylistManager.class);
        Playlist seedList = new PlaylistExpander(this)
            .setFolder("Radio85032/radio_playlist_433380_276233_85032")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (seedList != null) {
            Radio85032_PlaylistManager.setCurrentPlaylist(seedList);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85032_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85032_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85032_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85032_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85032_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast calls
            // hideRefreshProgress.
            showRefreshProgress();
        } else {
            // If no seed playlist could be built, the user is told and the list is redrawn with
            // the current playlist.
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
	}

	/**
	 * Lookup order: the saved preference, then the local playlist, then the service, then
	 * SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (playlistMode == null) {
            if (playlist != null) { 
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) { 
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * The playlist is passed through the manager's static field before the SAVE intent is sent, so
	 * the service finds it when the intent arrives.
	 */
	final void savePlaylist() {
		// save the playlist
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.action.SAVE",
			null, this, Radio85032_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85032_playlist.json");
		Radio85032_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Saves the list's scroll position and the playlist's state and current track.
	 */
	private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The playback state name and current track index are saved only when a playlist
				// exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					int trackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", trackIndex);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Removes the spinner and clears the pending flag, so a menu created later will not start the
	 * spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * With no refresh item yet, the request is remembered in progressPending and carried out by
	 * onCreateOptionsMenu.
	 */
	final void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Does nothing unless the service holds this playlist. Otherwise it shows the elapsed time
	 * (0:00 when the position is -1 or there is no track), schedules the next tick while playing,
	 * and updates the buttons.
	 */
	final void updateNowPlaying() {
		if (audioService == null || !isPlayingThisPlaylist()) 
			return;
		
		// update current time
		if (audioService.hasCurrentTrack()) {
			// show the track title
			if (trackTitleView == null) 
				setTrackTitle(audioService.getNowPlayingText());
			int mediaPosition = audioService.getPosition();
			if (mediaPosition != -1) {
                setCurrentTime(TimeFormat.formatDuration(mediaPosition));
			} else {
				setCurrentTime("0:00");
			}
            if (audioService.isPlaying() && currentTimeView != null) {
				currentTimeView.postDelayed(progressRunnable, 1000);
			}
		} else {
			setCurrentTime("0:00");
		}

        // Toggle the play, pause button as appropriate.
		updatePlayPauseButtons(audioService.isPlaying());
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		
		Radio85032 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
	
	/**
	 * Follows playback broadcasts and updates the title, time, seek bar, buttons and list rows.
	 * Broadcasts are ignored while the service holds a different playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		
		final Radio85032 activity;

		public AudioServiceReceiver(Radio85032 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!activity.isPlayingThisPlaylist()) 
				return;
			if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
				intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
				// valueOf throws on a missing or unknown state name, so STATE_CHANGED broadcasts
				// must carry a valid PlaybackState name.
				switch (PlaybackState.valueOf(stateName)) {
					// Preparing shows the new title and the pause button, stops the progress
					// updater, and resets the seek bar and elapsed time to zero.
					case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
						activity.updatePlayPauseButtons(true);
						if (activity.progressUpdater != null && activity.currentTimeView != null) {
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					case Playing:
                        activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null && activity.currentTimeView != null) {
                            activity.progressUpdater.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
						break;
					// Pausing starts the progress updater, and the other three states stop it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null)
							activity.progressUpdater.start();
						break;
					// Stopped finds the seek bar on first use, resets it and the time, and blanks
					// the title unless it already shows the no_track string.
					case Stopped:
						if (activity.seekBar == null)
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null) 
							activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressUpdater != null && activity.currentTimeView != null) {
							activity.progressUpdater.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
						break;
					default:
						break;
				}
				// Every state change redraws the rows, so the playing row's look follows the
				// service state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek position updates the seek bar when it has been found, and always
				// updates the elapsed-time text.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
                }
			} else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text becomes the no_track string. A non-empty text received while stopped
				// is blanked, unless the title already reads no_track.
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
				// Playback errors replace the title line, and a null message leaves it unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
		
	}
	
	/**
	 * Handles playlist manager replies. A load or expansion takes over the manager's playlist, a
	 * failed load starts an expansion, and an expansion error removes the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Radio85032 activity;
		
		public PlaylistManagerReceiver(Radio85032 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// playlistMatches is false without a service, true when the service holds no
				// playlist, and otherwise compares with the screen's playlist before
				// restorePlaylist replaces it.
				boolean playlistMatches = false;
                if (activity.audioService == null)
					playlistMatches = false;
				else if (activity.audioService.getPlaylist() == null)
					playlistMatches = true;
				else
					playlistMatches = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
                restorePlaylist(activity, playlistMatches, true);
			} else if ("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistMatches = false;
                if (activity.audioService == null)
					playlistMatches = false;
				else if (activity.audioService.getPlaylist() == null)
					playlistMatches = true;
				else
					playlistMatches = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
                restorePlaylist(activity, playlistMatches, false);
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev276233.app433380.Radio85032.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
	            if (status != null) {
	            	// valueOf throws on a status name that is not a PlaylistStatus constant. Only
	            	// ERROR_EXPANDING has an effect here.
	            	switch (PlaylistStatus.valueOf(status)) {
	                	case ERROR_EXPANDING:
	                		activity.hideRefreshProgress();
	                		break;
	                	default:
	                		break;
					}
	            }
			}
		}
		
		/**
		 * Takes over the playlist from the playlist manager. After a load the playlist
		 * is also saved and the now-playing display is updated.
		 */
		private void restorePlaylist(Radio85032 activity, boolean playlistMatches, boolean loaded) {
			// Takes the manager's playlist, applies the saved repeat mode and keeps the activity's
			// playlist mode. It syncs with the service before refreshList, so the list and any
			// pending playlist sync see the service's current index and player state.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// Nothing changes when the manager has no current playlist.
			Playlist newPlaylist = Radio85032_PlaylistManager.getCurrentPlaylist(); 
			if (newPlaylist != null) {
				// cache for future reference
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				// A freshly loaded playlist is saved again, so its stored file carries the repeat
				// and shuffle modes applied above.
				if (loaded)
					activity.savePlaylist();
				// playlistMatches can only be true when audioService was non-null at receive time,
				// which the receiver's checks ensure.
				if (playlistMatches) {
					activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.notifyPlaylistChanged();
				}
				// After a load, the display is brought up to date, and a service that is paused on
				// this playlist starts the progress updater, as the Paused broadcast would.
				if (loaded) {
					activity.updateNowPlaying();
					if (activity.audioService != null &&
						activity.isPlayingThisPlaylist() &&
						activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressUpdater != null)
							activity.progressUpdater.start();
					}
				}
			}
		}
		
	}
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
		
		final Radio85032 activity;

		public SetRingtoneReceiver(Radio85032 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
			}
		}
		
	}
}
