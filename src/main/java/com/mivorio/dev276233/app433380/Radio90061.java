/*
 * Drives a radio playlist screen. It lists the tracks, forwards play, pause, stop, previous and
 * next to AudioService as start intents, and keeps the controls in step with the service. onCreate
 * either builds the playlist from resource arrays or asks Radio90061_PlaylistManager to load or
 * expand it, and the results come back through the playlist manager receiver. onStart binds the
 * audio service and registers three receivers; onStop saves the playlist, unbinds the service and
 * unregisters the receivers. Repeat and shuffle modes live in shared preferences and are copied
 * onto both the local and the service playlists. The track context menu drives sharing, caching
 * and an asynchronous track-info dialog.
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

public class Radio90061 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * These are context menu group ids. onContextItemSelected switches on the group and treats the
	 * item id as the row position. The values must stay distinct from each other and from 15,
	 * which that method also handles as a play group.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_DOWNLOAD = 11;
	private static final int MENU_GROUP_CACHE = 12;
	private static final int MENU_GROUP_UNCACHE = 13;
	private static final int MENU_GROUP_REMOVE_CACHE = 19;
	private static final int MENU_GROUP_KEEP_OFFLINE_CACHE = 18;

	/**
	 * Ids for showDialog. Preparing DIALOG_GETTING_TRACK_INFO starts the info task, and
	 * DIALOG_TRACK_INFO shows its result.
	 */
	private static final int DIALOG_DEFAULT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean autoStart = true;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;

	/**
	 * Name of the preferences file shared by the repeat and shuffle setters and getters. List
	 * scroll state uses getPreferences(0) instead.
	 */
	private static final String PERSISTENT_PREFERENCES = "com.mivorio.dev276233.app433380.AudioActivity";

	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private ImageButton playButton, pauseButton, stopButton;
	private ImageView backgroundImage;
	private Toast toast = null;
	private View trackInfoView;
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Stops onStart from binding a second time while a bind is outstanding. onStop clears it,
	 * together with serviceBound, only when serviceBound is set.
	 */
	private boolean bindRequested = false;
	private ServiceConnection playbackConnection = new Radio90061PlaybackConnection(
			this);
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new Radio90061CacheConnection(
			this);
	boolean cacheBound;
	Playlist playlist;
	AudioCacheStore cacheStore;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareInMenu = false;
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	private Radio90061$AudioServiceReceiver audioServiceReceiver;
	private Radio90061$SetRingtoneReceiver setRingtoneReceiver;
	private Radio90061$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * When set, the next updateListAdapter call that has both a playlist and a service may start
	 * the first track, and then clears the flag.
	 */
	boolean playlistNeedsSync;
	boolean showingTrackInfo;
	/**
	 * Records a spinner request made before the options menu exists. onCreateOptionsMenu honours
	 * it, and it is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it from whether
	 * the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean trackInfoReady = false;

	// Set while the activity is kept across a configuration change.
	private boolean retainingInstance;

	// List state set by onRestoreInstanceState() and applied in onResume().
	private Parcelable savedListState;

	private Radio90061CacheSyncTask playlistLoadTask;

	/**
	 * Added to list positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;

	TextView elapsedTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * Scroll offset of the track info dialog's scroll view, kept across recreation under
	 * "TrackInfoScrollY".
	 */
	int trackInfoScrollY;

	/**
	 * The item whose track info is being fetched. It is saved as "GettingTrackInfo" so the fetch
	 * can start again after recreation.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoLoader trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private final Handler handler = new Handler();
	/**
	 * Stays -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * Mirrors the last text given to setTrackTitle. Both receivers compare it with the no_track
	 * string before blanking the title.
	 */
	String statusText;

	/**
	 * Paused starts this timer; Playing, Stopped and Preparing stop it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(
			new Radio90061BlinkRunnable(this));

	/**
	 * refreshUi posts this one second after the view refresh while the service is playing.
	 */
	Runnable progressRunnable = new Radio90061ProgressRunnable(this);
	/**
	 * -1 means the style has not been resolved yet; onCreate resolves it once.
	 */
	int actionBarStyle = -1;

	/**
	 * Builds "Title (Album, Artist, Year)" with empty parts skipped, then appends the URI when the
	 * item allows it, and wraps the result in listening_to. For example, title "Song", no album,
	 * artist "Band" and year "1999" give "Song (Band, 1999)". Without a title only the URI is
	 * used, and a null item gives an empty description.
	 */
	private String describeItem(AudioItem item) {
		String desc = "";
		if (item != null) {
			desc = item.getTitle();
			if (desc != null && desc.length() > 0) {
				String custom1 = item.getAlbum();
				String custom2 = item.getArtist();
				String custom3 = item.getYear();
				boolean custom1valid = custom1 != null && custom1.length() > 0;
				boolean custom2valid = custom2 != null && custom2.length() > 0;
				boolean custom3valid = custom3 != null && custom3.length() > 0;
				if (custom1valid || custom2valid || custom3valid) {
					desc += " (";
					if (custom1valid) {
						desc += custom1;
						if (custom2valid) {
							desc += ", " + custom2;
						}
						if (custom3valid) {
							desc += ", " + custom3;
						}
					} else if (custom2valid) {
						desc += custom2;
						if (custom3valid) {
							desc += ", " + custom3;
						}
					} else if (custom3valid) {
						desc += custom3;
					}
					desc += ")";
				}
				if (item.isUriShown()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUri();
				}
			} else if ((desc = item.getUri()) != null && desc.length() > 0) {
				desc = item.getUri();
			} else {
				desc = "";
			}
		}
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, not a
	 * live stream, and a phone for ringtones. The first failure shows a toast and returns. Only
	 * when all pass are the item, the playlist folder and the sound type handed to
	 * SetRingtoneService.
	 */
	private void setItemAsSound(int position, final int type) {
		String externalStorageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = null;
		if (playlist.isValidIndex(position)) {
			item = playlist.getItem(position);
		}
		if (item == null) {
			Toast.makeText(this,
					R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.getSourceType().isLiveStream()) {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_live_stream,
							getSoundTypeName(type)), Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Only the ringtone type needs telephony. hasPhoneService counts a missing
		// TelephonyManager as having a phone.
		if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(
					this,
					R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent service = new Intent(
				this, SetRingtoneService.class);
		service.putExtra(
				"com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
		service.putExtra(
				"com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER",
				playlist.getFolder());
		service.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);

		startService(service);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It
	 * then restores the scroll position that savePlaybackState stored. A null listView makes the
	 * whole call do nothing.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_radio90061));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			SharedPreferences settings = this
					.getPreferences(0);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// The stored index and top are re-applied on each call, so a rebuilt list returns
				// to where the user was. With nothing stored, both are 0, which means the top of
				// the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// A stopped service starts track 0. A paused service starts track 0 only if it is
			// paused on another playlist, and a playing service is left alone. Without a playlist
			// or service the flag stays set for a later call.
			if (this.playlistNeedsSync && playlist != null
					&& audioService != null) {
				boolean isPlayingFromHere = playlist.isSamePlaylist(audioService
						.getPlaylist());
				// Start the first track unless the service is paused on a
				// track from this playlist.
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused()) {
					if (!isPlayingFromHere)
						playTrack(0);
				}

				playlistNeedsSync = false;
			}
		}

	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, then persists it. A
	 * null or empty message, as the options menu passes, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist currentPlaylist = null;
		if (audioService != null)
			currentPlaylist = audioService.getPlaylist();

		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences preferences = this
				.getSharedPreferences(PERSISTENT_PREFERENCES, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit stores the name before returning, so a getPlaylistMode call right after
				// sees the new mode.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same steps as setPlaylistMode, except the service takes the mode through its own
	 * setRepeatMode rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences preferences = this
				.getSharedPreferences(PERSISTENT_PREFERENCES, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		// valueOf throws if the stored name no longer matches a RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences(PERSISTENT_PREFERENCES, MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * One Toast is reused, so quick toggles replace its text rather than queuing a toast each.
	 */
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
	 * Exactly one of play and pause is visible. Pause shows only when the caller reports playing
	 * and this playlist is the one the service holds. The buttons are looked up on first use.
	 */
	void updatePlayPauseButtons(boolean forControl) {
		boolean playing = forControl && isPlayingFromHere();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the given URI has a file in the audio cache.
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty. Otherwise the
		// service's getPath gives the file, and the result is whether that file exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Marks the position as current, then takes the item from the list adapter. Without an item or
	 * a bound service it stops there, after the index has already changed. Otherwise it hands the
	 * playlist to the service and starts it with TRACK_INDEX.
	 */
	void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);

		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
		if (selectedItem == null || audioService == null)
			return;

		audioService.setPlaylist(playlist);
		audioService.notifyPlaylistChanged();
		audioService.setAutoPlay(false);

		Intent intent = new Intent(audioService.getPlayAction(), null,
				this, audioService.getClass());
		intent.putExtra(
				"com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
		startService(intent);
		// Clearing the cached view makes the next refreshUi look it up again and set the title
		// from the service.
		trackTitleView = null;

		// The service is started and then bound with the same intent. Being started keeps it
		// running after onStop unbinds.
		if (!serviceBound) {
			bindRequested = true;
			bindService(intent, playbackConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			refreshUi();
		}
	}

	// Hands the new playlist to the service, carrying over the service's
	// current track when both playlists hold the same tracks.
	void syncServicePlaylist(Playlist newPlaylist) {
		// If the service's playlist is the activity's current object, only the playback state is
		// copied onto the new playlist. If it holds different tracks, nothing is handed over.
		// Otherwise the new playlist gets the service's current track: the old index if it still
		// points at that item, else a lookup by item and then by URI. For example, old index 3
		// with the track found at 5 in the new playlist makes 5 current.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.equals(this.playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int itemRef = oldPlaylist.getCurrentIndex();
					if (itemRef == -1
							|| !AudioItem.isSameItem(oldPlaylist.getItem(itemRef),
									audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							itemRef = newPlaylist.indexOf(currentTrack);
							if (itemRef == -1) {
								itemRef = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							itemRef = -1;
						}
					}
					// An index of -1 leaves the new playlist's own current index unchanged.
					if (newPlaylist.isValidIndex(itemRef)) {
						newPlaylist.setCurrentIndex(itemRef);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	void setElapsedTime(String time) {
		// The view is looked up lazily because onStop and receivers may call this before it has
		// been found.
		if (elapsedTimeView == null) {
			elapsedTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (elapsedTimeView != null) {
			elapsedTimeView.setText(time);
		}
	}

	/**
	 * Throws for anything other than the three RingtoneManager types; this class passes only those
	 * three.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);

		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);

		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the activity.
	}

	void setTrackTitle(String title) {
		// statusText is updated even when no title view exists, so saved state and the receivers
		// still see the latest text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Unlike the non-expandable path in onCreate, this adds no tracks itself. It publishes the
	 * built playlist through setCurrentPlaylist before starting EXPAND with the resource array
	 * ids. The manager answers with PLAYLIST_EXPANDED or ERROR. If build returns null, a toast is
	 * shown and the existing playlist is listed instead.
	 */
	final void expandPlaylist() {
		// Start the background service that will download and expand the
		// playlist, and show a spinner in the menu.

		Intent intent = new Intent(
				"com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio90061_PlaylistManager.class);

		Playlist currentPlaylist = new PlaylistExpander(
				this)
				.setFolder("Radio90061/radio_playlist_433380_276233_90061")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName()).build();

		if (currentPlaylist != null) {
			Radio90061_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio90061_track_files);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio90061_track_titles);
			intent.putExtra(
					"com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio90061_track_descriptions);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio90061_track_types);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
					"Radio90061_playlist.json");
			intent.putExtra(
					"com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The saved preference wins. Without one, the mode comes from the local playlist, then the
	 * service, and finally SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences(PERSISTENT_PREFERENCES, MODE_PRIVATE)
				.getString("PLAYLIST_MODE", null);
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
	 * Stores the first visible row and its pixel offset so updateListAdapter can restore both with
	 * setSelectionFromTop. It also stores the playlist's state and current index.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(
				0);
		// An empty list has no child 0, so the offset falls back to 0.
		int listTop = itemView == null ? 0 : itemView.getTop();

		SharedPreferences settings = this
				.getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The gate both receivers and the controls use: the service is bound and its playlist holds
	 * the same tracks as this screen's playlist.
	 */
	final boolean isPlayingFromHere() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only PHONE_TYPE_NONE counts as no phone. A null manager is treated as having a phone.
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Intent createShareIntent() {
		// Create the message that is shared.
		String message = "";
		// Sources are tried in order: the service's now-playing text (unless it is the no_track
		// placeholder) plus the URI when shown, then the playlist's current item through
		// describeItem, and finally the app title. So "Song" with a shown URI becomes
		// listening_to("Song") followed by a space and the URI.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShown()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = describeItem(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to, UiHelper.getAppTitle(this,
					this.actionBarStyle));
		}

		// Create the intent that will handle the sharing itself.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		// Add extras that pass the message to the sharing intent.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

		return sharingIntent;
	}

	/**
	 * Only one of the two outcomes applies: the spinner is shown now, or the request is left for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		// The menu may not have been created yet; in that case the spinner
		// is started from onCreateOptionsMenu().
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag stops a menu created later from showing the spinner again.
		startProgressWhenReady = false;
	}

	final void refreshUi() {
		// Does nothing unless this playlist is the service's. The title is set only when no title
		// view is cached yet; playTrack and onStop clear that view. A position of -1 shows 0:00.
		if (audioService != null && this.isPlayingFromHere()) {
			if (audioService.hasCurrentTrack()) {

				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setElapsedTime(TimeFormat.formatDuration(position));
				} else {
					setElapsedTime("0:00");
				}

				if (audioService.isPlaying()) {
					if (elapsedTimeView != null) {
						// Posting on the time view ties the delayed runnable to a view that
						// exists. Without that view no tick is scheduled.
						elapsedTimeView.postDelayed(progressRunnable, 1000);
					}
				}

			} else {
				setElapsedTime("0:00");
			}

			// The buttons follow the service's isPlaying even when it has no current track.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sets the manager's static current playlist before starting SAVE, the same hand-off that
	 * expandPlaylist uses.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.action.SAVE", null, this,
				Radio90061_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
				"Radio90061_playlist.json");
		Radio90061_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.trackBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			// Play hands over this playlist and starts its current index, or 0 without a playlist.
			// Pause and stop only send the action and need a bound service.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra(
							"com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.mivorio.dev276233.app433380.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this playlist, previous and next go through it. Otherwise
				// only the local cursor moves and the rows are redrawn, without starting playback.
				if (this.isPlayingFromHere()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (this.isPlayingFromHere()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}

			} else if (viewId == R.id.indicator_shuffle_box) {
				PlaylistMode mode = this.getPlaylistMode();
				// Any saved mode other than SEQUENTIAL, including SHUFFLE, switches to SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					// Toggle shuffle mode from SEQUENTIAL to SHUFFLE.
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(
							R.string.audio_shuffle_is_on));
				} else {
					// Toggle shuffle mode from SHUFFLE to SEQUENTIAL.
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(
							R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at
				// each step.
				switch (repeat) {
				case ALL_TRACKS:
					// Cycle from repeating all tracks to off.
					setRepeatMode(RepeatMode.OFF, getString(
							R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					// Cycle from repeating one track to repeating all tracks.
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(
							R.string.repeating_all_songs));
					break;
				case OFF:
					// Cycle from off to repeating one track.
					setRepeatMode(RepeatMode.ONE_TRACK, getString(
							R.string.repeating_current_song));

					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		// The item id is the raw row position set in onCreateContextMenu. An id of -1 is passed to
		// the superclass.
		int index = menuItem.getItemId();
		int groupId = menuItem.getGroupId();
		if (index == -1) {
			return super.onContextItemSelected(menuItem);
		}
		int currentTrack = this.listOffset + index;
		switch (groupId) {
		case MENU_GROUP_RINGTONE:
			if (ringtoneEnabled) {
				setItemAsSound(currentTrack, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case MENU_GROUP_NOTIFICATION:
			if (notificationEnabled) {
				setItemAsSound(currentTrack, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case MENU_GROUP_ALARM:
			if (alarmEnabled) {
				setItemAsSound(currentTrack, RingtoneManager.TYPE_ALARM);
			}
			break;
		case MENU_GROUP_SHARE:
			// The message comes from describeItem, with a fallback to the app title, and is sent
			// as a text/plain ACTION_SEND.
			if (shareEnabled) {
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						// Create the message that is shared.
						String message = describeItem(item);
						if (message.length() == 0) {
							message = getString(R.string.listening_to,
									UiHelper.getAppTitle(this,
											this.actionBarStyle));
						}

						// Create the intent that will handle the sharing
						// itself.
						shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");

						// Add extras that pass the message to the sharing
						// intent.
						shareIntent.putExtra(Intent.EXTRA_TEXT, message);
					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		case MENU_GROUP_TRACK_INFO:
			if (playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null) {
					item.getSourceType().isLiveStream();
					// The item is only stored and the progress dialog shown. onPrepareDialog picks
					// the item up and starts the fetch.
					pendingTrackInfoItem = item;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}

			break;
		case MENU_GROUP_DOWNLOAD:
			// DOWNLOAD and CACHE differ only in the last download argument and the AUTOPLAY extra,
			// which are true here and false for CACHE. Without a bound cache service the same
			// request goes out as a start intent.
			if (playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isCacheable() && !(item.getSourceType().isLiveStream())) {
					if (audioCacheService != null) {
						audioCacheService.download(item.getUri(),
								false, true);
					} else {
						// If the service didn't exist, use an intent to
						// start it.
						Intent intent = new Intent(
								"com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.mivorio.dev276233.app433380.extra.FROM_URI",
								item.getUri());
						intent.putExtra(
								"com.mivorio.dev276233.app433380.extra.AUTOPLAY",
								true);
						startService(intent);
					}
				}
			}
			break;
		case MENU_GROUP_CACHE:
			if (playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isCacheable() && !(item.getSourceType().isLiveStream())) {
					// If the service for the cache has been initialized,
					// then just directly call its download method.
					if (audioCacheService != null) {
						audioCacheService.download(item.getUri(),
								false, false);
					} else {
						// If the service didn't exist, use an intent to
						// start it.
						Intent intent = new Intent(
								"com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
								null, this.getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.mivorio.dev276233.app433380.extra.FROM_URI",
								item.getUri());
						intent.putExtra(
								"com.mivorio.dev276233.app433380.extra.AUTOPLAY",
								false);
						startService(intent);
					}
				}
			}
			break;

		case MENU_GROUP_UNCACHE:
			// Cancelling needs the bound cache service; there is no intent fallback here.
			if (playlist != null && audioCacheService != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null) {
					audioCacheService.cancelDownload(item.getUri());
				}
			}
			break;

		case MENU_GROUP_PLAY:
			playTrack(currentTrack);
			break;
		// Group 15 plays the row exactly as MENU_GROUP_PLAY does.
		case 15:
			playTrack(currentTrack);
			break;
		case MENU_GROUP_PAUSE:
			// Pause and stop act only when the row is the current track of the playlist the
			// service holds. Other rows do nothing.
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(currentTrack)) {
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				Intent pauseIntent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
				startService(pauseIntent);
			}

			break;
		case MENU_GROUP_STOP:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(currentTrack)) {
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}

			break;
		case MENU_GROUP_KEEP_OFFLINE_CACHE:
			if (audioService != null && playlist != null) {
				// If the row is the track being played, the player is released first. The cache
				// size for the row's URI is then set to 0 whenever the cache service is bound, and
				// the rows are redrawn whenever anything was done.
				boolean stop = playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(currentTrack);
				if (stop) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					audioService.releasePlayer();
					if (audioCacheService != null) {
						audioCacheService.setItemSize(
								playlist.getItemUri(currentTrack), 0);
					}
				} else if (audioCacheService != null) {
					audioCacheService.setItemSize(
							playlist.getItemUri(currentTrack), 0);
				}
				if (stop
						|| audioCacheService != null) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			}
			break;
		case MENU_GROUP_REMOVE_CACHE:
			// Uses the bound cache service directly, or a DELETE start intent with the URI when it
			// is not bound.
			if (playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null) {
					if (audioCacheService != null) {
						audioCacheService.removeFromCache(item
								.getUri());
					} else {
						Intent intent = new Intent(
								"com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
								null, this.getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.mivorio.dev276233.app433380.extra.FROM_URI",
								item.getUri());
						startService(intent);
					}
				}
			}

			break;
		default:
			return super.onContextItemSelected(menuItem);
		}

		// Every matched group returns true, even when its own checks skipped the action.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		// The stub is swapped for the radio controls. setInflatedId(-1), which is View.NO_ID,
		// keeps the inflated layout's own id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflated
						.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string; catching it
						// keeps the title's default colour.
						int color = Color.parseColor("#bebebe");
						textView.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Each control is looked up only if not already held, and the activity becomes its click
		// listener.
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

		if (actionBarStyle == -1) {
			actionBarStyle = UiHelper.getActivityIndex(this);
		}

        ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar,
                    false, homeUpHelper.shouldUseHomeAsUp(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, actionBarStyle);
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio90061_background_image);
		}

		boolean restoringTrackInfo;
		// restoringTrackInfo is true when a fetch was pending or the dialog was showing. It later
		// shortens the playlist's max age to 0.
		if (savedInstanceState != null) {
			// Restore whether the track info dialog was showing.
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			// If the activity was in the progress of getting track info for an
			// item, keep that item, so it can be acted upon again as soon as
			// the activity is recreated. (See onPrepareDialog().)
			pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

			// Pull out the track info.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");

			// Restore the scrollbar.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore the status message text.
			statusText = savedInstanceState.getString("StatusText");
			// The restored text is written back to the title view as well.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Keep track of whether to start the progress spinner as soon as
			// the menu/actionbar is re-created.
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			// Both flags are restored so the refresh item and spinner reappear in the re-created
			// menu.
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");

		} else {
			restoringTrackInfo = false;
		}

		playlistNeedsSync = false;

		// While the manager is already loading or expanding, no new request is sent. On a fresh
		// start expandability is still computed, and the spinner is shown only for an expansion.
		if (Radio90061_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio90061_track_types,
						R.array.Radio90061_track_files);
				this.needRefreshAction = playlistExpandable;
			}
			if (Radio90061_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio90061_track_types,
					R.array.Radio90061_track_files);

			// An expandable playlist is loaded from its saved file with a 24-hour age limit
			// (86,400,000 ms = 24 × 60 × 60 × 1000), or 0 when the track info dialog is involved.
			// The result arrives through the playlist manager receiver.
			if (playlistExpandable) {
				this.needRefreshAction = true;
				long MAX_AGE_MILLISECS = 86400000; // 24 hours

				if (this.showingTrackInfo || restoringTrackInfo) {
					MAX_AGE_MILLISECS = 0;
				}

				Intent intent = new Intent(
						"com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.action.LOAD", null,
						this, Radio90061_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
						"Radio90061_playlist.json");
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
						MAX_AGE_MILLISECS);
				startService(intent);
			} else {
				// A non-expandable playlist is built in full from the resource arrays and listed
				// at once.
				this.playlist = new PlaylistExpander(this)
						.setFolder("Radio90061/radio_playlist_433380_276233_90061")
						.addTracks(this, R.array.Radio90061_track_files,
								R.array.Radio90061_track_titles,
								R.array.Radio90061_track_descriptions,
								R.array.Radio90061_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName()).build();
				updateListAdapter(listView);
			}
		}

		// Volume keys control the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.trackCreate();

		ServiceHelper.init(this);

		// Remember the current display rotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with the raw row position as their id. onContextItemSelected adds
		// listOffset back.
		int position = info.position + listOffset;
		if (playlist != null) {
			// An invalid position leaves the menu with only what the superclass added.
			if (playlist.isValidIndex(position)) {

				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());

					menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry also needs a phone, matching the check in setItemAsSound.
				if (ringtoneEnabled && hasPhoneService()) {
					menu.add(MENU_GROUP_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(MENU_GROUP_NOTIFICATION, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(MENU_GROUP_ALARM, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(MENU_GROUP_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}

			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio90061CancelTaskListener(
					this));
			break;

		case DIALOG_TRACK_INFO:
			// The inflated view is kept in a field so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio90061ClickResetListener(
									this))
					.setOnCancelListener(
							new Radio90061CancelResetListener(this))
					.create();
			break;

		case DIALOG_DEFAULT:
			dialog = DialogFactory.createDialog(this);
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

		// Initialize the share action provider.
		// If sharing is possible, allow it to be shown in the action bar.
		if (shareInMenu) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item
						.getActionProvider();
				// The provider keeps its share history in the named file and is given the intent
				// built from the current track.
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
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

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Negative positions after the offset is added are ignored.
		int trackPosition = this.listOffset + position;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled cases return true. The rest fall through to UiHelper.handleOptionsItem and then
		// to the superclass. The repeat items count as handled only when a playlist exists.
		boolean itemHandled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent stopIntent = new Intent(this.audioService.getStopAction(),
						null, this, this.audioService.getClass());
				startService(stopIntent);
			}
			itemHandled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first because the expansion rebuilds the list through
			// updateListAdapter, which restores it.
			savePlaybackState();
			expandPlaylist();
			itemHandled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			itemHandled = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle items leave itemHandled false, so they also reach UiHelper.handleOptionsItem()
			// and the superclass.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemHandled = true;
			}
			break;
		case R.id.goto_current_track:
			// A service holding a track scrolls the list to the playlist's current one.
			if (playlist != null && audioService != null && audioService.hasCurrentTrack()
			        && playlist.isValidIndex(playlist.getCurrentIndex())) {
			    // The list scrolls to the current track only when the service holds a track and
			    // the index is valid; otherwise a toast says there is none.
			    getListView().setSelection(playlist.getCurrentIndex());
			    return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			itemHandled = true;
			break;
		}
		return itemHandled
				|| UiHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.trackPause(this);
		super.onPause();

		// Scroll position and playback state are stored every time the screen leaves the
		// foreground.
		savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each section's heading, divider line and text share one visibility, so an empty
				// field leaves no stray heading.
				View artistHeader = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}

				}

				View albumHeader = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeader = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeader = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Use a Runnable to get a callback after the layout is
						// applied, so it can be scrolled to the right place
						// after it's sized.
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						// The scroll is posted so it runs after layout has sized the description.
						if (scrollView != null) {
							scrollView.post(new Radio90061ScrollRunnable(
									this, scrollView));
						}
					}
				} else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getSourceType().isLiveStream()) {
					pendingTrackInfoItem = item;
					StreamMetadataCallback2 callback = new StreamMetadataCallback2(
							this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					Radio90061TrackInfoCallback callback = new Radio90061TrackInfoCallback(
							this, item);

					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(
								callback);
						trackInfoTask = task;

						// Asset paths are the playlist folder joined to the URI when the folder is
						// non-empty. For example, folder F and URI track.mp3 open F/track.mp3.
						try {
							String filename = item.getUri();
							String cacheName = playlist.getFolder();
							if (cacheName != null && !"".equals(cacheName)) {
								filename = cacheName + "/" + filename;
							}

							AssetFileDescriptor afd = this.getAssets()
									.openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio90061ShowInfoRunnable(
										this, item));
							}
						}
					} else {
						MetadataLoader task = new MetadataLoader(
								callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, for instance after a recreation that saved none, an
				// error runnable is posted instead.
				if (handler != null) {
					handler.post(new Radio90061InfoErrorRunnable(this));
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

		// Note that onRestoreInstanceState is called between onStart() and
		// onPostCreate().

		super.onRestoreInstanceState(savedInstanceState);

		// The list state is only stashed here and applied in onResume.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The stashed list state is applied once and then cleared, so a later resume keeps the
		// current scroll.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AnalyticsTracker.trackResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Remember that the activity is kept across a configuration change.
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle save) {
		super.onSaveInstanceState(save);

		// The keys written below must match the ones onCreate reads back.
		savedListState = getListView().onSaveInstanceState();
		save.putParcelable("listState", savedListState);

		// Save whether or not we are getting track info now, and if so, what
		// track.
		if (pendingTrackInfoItem != null) {
			save.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		// Save whether the track info dialog is being shown.
		save.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// If currently showing the dialog, also save the current scroll
		// state.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView
					.findViewById(R.id.scrollview);
			if (sv != null) {
				// The scroll offset is saved only while the dialog is showing. Otherwise the key
				// is absent and onCreate reads 0.
				trackInfoScrollY = sv.getScrollY();
				save.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		save.putString("TrackInfoTitle", trackInfoTitle);
		save.putString("TrackInfoAlbum", trackInfoAlbum);
		save.putString("TrackInfoArtist", trackInfoArtist);
		save.putString("TrackInfoYear", trackInfoYear);
		save.putString("TrackInfoShoutcast", trackInfoShoutcast);
		save.putString("TrackInfoDescription", trackInfoDescription);

		// If the actionbar refresh progress spinner is currently active,
		// remember that, and show the spinner again as soon as possible after
		// recreating the activity.
		save.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		// Both flags let onCreate restore the menu state without recomputing expandability while a
		// load is still running.
		save.putBoolean("NeedRefreshAction", this.needRefreshAction);
		save.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		save.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.trackStart(this);

		UiHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

		playbackMode = PodcastPreferences
				.getPlaybackMode(this);

		// The service is bound at most once per start. bindRequested covers the time before the
		// connection reports back.
		if (!this.serviceBound && !this.bindRequested) {
			bindRequested = true;

			Intent intent = new Intent(
					"com.mivorio.dev276233.app433380.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE",
					3);
			this.bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when none is held; onStop unregisters and
		// clears them so the next start registers fresh ones.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio90061$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio90061$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio90061.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio90061$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Bring the playback controls up to date with the service.
		refreshUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop only when it is expandable and the manager is not already
		// saving or expanding.
		if (playlistExpandable
				&& !Radio90061_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Unbinding resets both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(playbackConnection);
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
		// Cached views are dropped so they are looked up again after restart; refreshUi will then
		// reset the title from the service.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		AnalyticsTracker.trackStop(this);
	}
}
