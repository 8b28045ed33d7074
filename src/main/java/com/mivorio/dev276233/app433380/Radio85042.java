/*
 * Runs a radio playlist screen. It builds or loads the playlist, shows it as a list, and sends
 * play, pause, stop, previous and next commands to AudioService as start intents, while reading
 * the service's state through a bound connection. Playlist loading and expansion happen in
 * Radio85042_PlaylistManager, which hands the result over through a static field and a broadcast,
 * and Radio85042$PlaylistManagerReceiver then calls refreshList, savePlaylist and updateNowPlaying
 * here. Playback broadcasts reach Radio85042$AudioServiceReceiver, which writes the
 * package-private fields (seekBar, currentTimeView, statusText, progressTimer). onStart binds the
 * service and registers the receivers, and onStop undoes both. Shuffle and repeat choices are
 * stored in shared preferences and copied to the displayed playlist and to the service's playlist.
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

/**
 * Implements OnClickListener so one onClick handles the transport buttons and the shuffle and
 * repeat indicators.
 */
public class Radio85042 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Bound playback service. Every use here checks for null first, and onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new Radio85042PlaybackConnection(this);
	private Radio85042$AudioServiceReceiver audioServiceReceiver;	
	/**
	 * May be null. The cache actions in onContextItemSelected then fall back to starting
	 * AudioCacheService with an intent instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheConnection = new CacheServiceConnection9(this);
	/**
	 * The playlist shown in the list. It can differ from the one the service is playing, and
	 * isPlayingPlaylist tells the two cases apart.
	 */
	Playlist playlist;
	private Radio85042$PlaylistManagerReceiver playlistReceiver;	
	private PlaylistCacheSyncTask loadTask;
	/**
	 * Started and stopped by the playback receiver as the state changes between preparing,
	 * playing, paused and stopped.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable6(this));
	AudioCacheStore cacheStore;
	private Radio85042$SetRingtoneReceiver ringtoneReceiver;
	private ImageView backgroundImage;
	/**
	 * -1 means the theme has not been resolved yet. onCreate then takes it from
	 * UiHelper.getActivityIndex.
	 */
	int themeStyle = -1;
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	
	private Toast toast = null;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	/**
	 * onStop sets both flags back to false after unbinding. bindRequested keeps onStart and
	 * playTrack from calling bindService a second time while a bind is pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These four flags decide which entries onCreateContextMenu adds. onContextItemSelected checks
	 * them again before acting on the set-sound and share groups.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	/**
	 * Static, so one value is shared by every instance of this screen.
	 */
	private static boolean enabled = true;
	
	/**
	 * True when the track arrays need the playlist manager to expand them. In that case onCreate
	 * loads a cached playlist and onStop saves it.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * The refresh menu item, held so its action view can be switched between a progress spinner
	 * and the normal icon. It is null while the menu has not been built or has no refresh entry.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when progress should show before the menu exists. onCreateOptionsMenu checks it and
	 * shows the spinner once refreshItem is available.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh entry in the options menu. It is only true when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	boolean refreshing = false;

	private final Handler handler = new Handler();
	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable5(this);
	
	private int lastRotation = -1; 

	/**
	 * The item whose track info is being fetched. onSaveInstanceState saves it so dialog 3 can
	 * fetch again after the screen is recreated.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running track-info task. onDestroy cancels it.
	 */
	TrackInfoLoader trackInfoTask;
	/**
	 * These fields hold the last fetched track info, which onPrepareDialog case 2 shows and
	 * onSaveInstanceState keeps across recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Added to every list position to get a playlist index. With 0, list row 3 is playlist item 3.
	 */
	private int playlistOffset;	
	/**
	 * The text last given to setTrackTitle. Receivers compare it with the no-track string, and it
	 * is restored in onCreate.
	 */
	String statusText;
	boolean playerReady;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	/**
	 * When true, the next refreshList with a bound service may start the new playlist from track 0
	 * and then clears the flag.
	 */
	boolean pendingSync;

	/**
	 * Builds the "listening to" text for the given track
	 */
	private String describeTrack(AudioItem item) {
		// Builds the text as title, then any of artist, album and year in parentheses joined by
		// commas, then the URI if the item shows it. For example, title "Song", artist "A", no
		// album and year "1999" give "Song (A, 1999)". An item without a title falls back to its
		// URI alone. A null item still returns the listening_to text, filled with an empty string.
		String s = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				s = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					s += " (";
					if (hasArtist) {
						s += artist;
						if (hasAlbum) {
							s += ", " + album;
						}
						if (hasYear) {
							s += ", " + year;
						}
					} else if (hasAlbum) {
						s += album;
						if (hasYear) {
							s += ", " + year;
						}
					} else if (hasYear) {
						s += year;
					}
					s += ")";
				}
				if (item.isUriShown()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					s = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, s);
	}

	/**
	 * Checks in order: external storage mounted, playlist present, item found, item not a live
	 * stream, and phone service for ringtones. Only then does it hand the item, the playlist
	 * folder and the type to SetRingtoneService. soundType must be one of the three
	 * RingtoneManager types, because getSoundTypeName throws for anything else.
	 */
	private void setItemAsSound(int position, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
						// a ringtone cannot be set on a device without phone
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The first call creates the adapter, and later calls only swap its playlist. It then restores
	 * the scroll position stored by saveListPosition. It does nothing when listView is null.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio85042));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Runs once per pendingSync. It starts the new list at track 0 if the service is
			// playing, or if it is paused on a different list.
			if (pendingSync && playlist != null && audioService != null) {
				// sync playlist
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPlaying() || (audioService.isPaused() && !isSameList)) {
					// we were playing previous playlist,
					// so start playing the new one
					int trackIndex = 0;
					playTrack(trackIndex);
				}
				pendingSync = false;
			}
		}
	}
	
	/**
	 * Sets the mode on the displayed playlist and on the service's playlist, so both shuffle the
	 * same way. The name is then stored for getPlaylistMode and createPlaylist to read back.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}
		// Store the mode in the app preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Unlike setPlaylistMode, this goes through the service's own setRepeatMode rather than its
	 * playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Store the mode in the app preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		// Enum valueOf throws if the stored name no longer matches a RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
				MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * One Toast is reused, so repeated taps replace its text instead of queuing a new message for
	 * each tap.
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
	 * Exactly one of play and pause is visible. Pause shows only when playback is running and the
	 * service's playlist is the one on this screen, otherwise play shows.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = (isPlaying && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Whether the given uri has a cached file on the device.
	 */
	boolean isCachedLocally(String uri) {
		// True only with a bound cache service, a non-empty URI, and a file at the path the
		// service maps that URI to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * index must be valid for the adapter, because getListAdapter().getItem is called without a
	 * check. The current index is set first so the row is highlighted even if the service is not
	 * bound yet.
	 */
	void playTrack(int index) {
		// highlight selected item
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// The service gets this playlist and autoplay turned off before the play intent, so
			// the TRACK_INDEX in the intent names a track in this list.
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
			startService(intent);
			// In some cases, we may not have updated yet. So ensure we update
			// when playback begins.
			trackTitleView = null;
			// Clearing trackTitleView makes updateNowPlaying or the next setTrackTitle look the
			// view up again. When not yet bound, the bind is started with the same play intent.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Finds the time view once and reuses it. If the layout has no such view, the text is dropped.
	 */
	void setCurrentTime(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so the text survives to
	 * onSaveInstanceState and the receivers' no-track checks.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private String getSoundTypeName(int soundType) {
		String type;
		switch (soundType) {
		case RingtoneManager.TYPE_ALARM:
			type = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			type = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			type = getString(R.string.ringtone);
			break;
		default:
			// Any type other than alarm, notification or ringtone stops setItemAsSound here with
			// an exception.
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return type;
	}

	/**
	 * Puts a playlist with no tracks, built with the stored shuffle and repeat modes, into the
	 * manager's static slot. It then sends EXPAND with the resource ids of the four track arrays
	 * and the save filename. The manager answers with PLAYLIST_EXPANDED or ERROR, and the playlist
	 * receiver then replaces the list and hides the spinner.
	 */
	final void createPlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio85042_PlaylistManager.class);
		Playlist p = new PlaylistExpander(this)
			.setFolder("Radio85042/radio_playlist_433380_276233_85042")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (p != null) {
			Radio85042_PlaylistManager.setCurrentPlaylist(p);
			// Pass the name of the array containing the resource ids of the
			// audio files
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio85042_track_files);
			// ...the array containing the titles
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio85042_track_titles);
			// ...the array containing the descriptions
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio85042_track_descriptions);
			// ...the array containing the track types
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Radio85042_track_types);
			// ...and the name of the file that the playlist is saved in
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
					"Radio85042_playlist.json");
			// ... and we want it saved after it's expanded
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			// Start the service
			startService(intent);
			// Show some progress
			showRefreshProgress();
		} else {
			// If the builder gives nothing, the list is redrawn with whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The order is the stored preference, then the displayed playlist's mode, then the service's
	 * mode, and finally SEQUENTIAL when none of them exists.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
				MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			// Get the mode from a playlist, if available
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
	 * Stores the first visible row and its pixel offset for refreshList to pass to
	 * setSelectionFromTop. For example, row 12 scrolled 30 px off the top saves 12 and -30. It
	 * also records the playlist's playback state and current index.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// Save current location
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Compares with isSamePlaylist rather than reference equality, so a reloaded copy of the same
	 * list still counts as the playing one.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Only a device reporting PHONE_TYPE_NONE counts as having no phone. A missing
	 * TelephonyManager is treated as a phone.
	 */
	private boolean hasPhoneService() {
		boolean result = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		return result;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track message, and adds the URI when
	 * the item shows it. Without a current service track it describes the playlist's current item.
	 * If the text is still empty, it uses the app title.
	 */
	private Intent createShareIntent() {
		String s = "";
		// Get current track
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				s = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (s.length() > 0) {
					s += " ";
				}
				s += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			s = describeTrack(playlist.getCurrentItem());
		}
		if (s.length() == 0) {
			s = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeStyle));
		}
		// Send an intent with some text which might be emailed, posted to
		// another device, twitter, facebook...
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, s);
		return intent;
	}

	/**
	 * Without a refresh item yet, only the flag is set, and onCreateOptionsMenu shows the spinner
	 * later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The item isn't ready yet, so as soon as the menu is created
			// we should show some progress.
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears the flag as well, so a menu built later does not show a spinner for work that has
	 * already ended.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service is playing this screen's playlist. A position of -1 shows
	 * "0:00". While playing, progressUpdater is queued one second ahead on the time view.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					this.setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormat.formatDuration(position));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the filename, so the playlist is put in the manager's static slot
	 * before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.action.SAVE", null, this,
				Radio85042_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
				"Radio85042_playlist.json");
		Radio85042_PlaylistManager.setCurrentPlaylist(playlist);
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
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				// Play sends the service this playlist and the playlist's current index, or 0 when
				// there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// When the service is playing another list or is not bound, previous and next only
				// move the local selection and redraw the rows.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					// refresh the UI to highlight the new selection
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					// refresh the UI to highlight the new selection
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Tapping the shuffle indicator switches between SEQUENTIAL and SHUFFLE, based on
				// the stored mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Tapping the repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
				// with a toast for each step.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
				}
				break;
			}
		}
	}

	/**
	 * The menu item id is the list position that onCreateContextMenu stored, and playlistOffset is
	 * added here to get the playlist index. The group id picks the action. An id of -1 or an
	 * unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int id = (int)item.getItemId();
		if (id != -1) {
			AudioItem audioItem;
			id += playlistOffset;
			switch (item.getGroupId()) {
			case 1:// set ringtone
				if (ringtoneEnabled) {
					setItemAsSound(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:// set notification sound
				if (notificationSoundEnabled) {
					setItemAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:// set alarm sound
				if (alarmSoundEnabled) {
					setItemAsSound(id, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:// share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(id);
						if (audioItem != null) {
							String s = describeTrack(audioItem);
							if (s.length() == 0) {
								s = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, s);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Opening dialog 3 runs onPrepareDialog case 3, which starts the fetch for
			// pendingTrackInfoItem.
			case 6:// show track info
				if (playlist != null) {
					audioItem = playlist.getItem(id);
					if (audioItem != null) {
						audioItem.getSourceType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Cases 11 and 12 differ only in autoplay, passed as the third download argument or as
			// the AUTOPLAY extra. Live streams and items that cannot be cached are skipped.
			case 11:// pre-cache track and play
				if (playlist != null) {
					audioItem = playlist.getItem(id);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
							// Send it!
							startService(intent);
						}
					}
				}
				break;
			case 12:// stream and cache audio
				if (playlist != null) {
					audioItem = playlist.getItem(id);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
							// Send it!
							startService(intent);
						}
					}
				}
				break;
			case 13:// cancel cached item download
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(id);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:// play direct
				playTrack(id);
				break;
			case 15:// play cached
				playTrack(id);
				break;
			case 16:// pause item
				// Pause and stop act only on the service's current item in this playlist. A
				// request for any other row is ignored.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:// stop item
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				break;
			// If the item is the one playing, the player is released before its cached size is set
			// to 0. Rows are redrawn only if something changed.
			case 18:// delete cached copy of item
				if (audioService != null && playlist != null) {
					boolean dataChanged = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getItemUri(id), 0);
						}
						dataChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemSize(playlist.getItemUri(id), 0);
						dataChanged = true;
					}
					if (dataChanged) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:// clean cache
				if (playlist != null) {
					audioItem = playlist.getItem(id);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.removeFromCache(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the radio controls, wires the buttons and theme, and restores saved fields. It then
	 * either starts a playlist load or waits for one already in progress.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View controlView = stub.inflate();
			if (controlView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)controlView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A colour string that cannot be parsed leaves the title at its layout
						// colour instead of failing the whole create.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// just ignore it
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
		// Setup the custom action bar, if configured
		if (themeStyle == -1) {
			themeStyle = UiHelper.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// We have an ActionBar supplied by ActionBarSherlock, so use it.
			UiHelper.setupActionBar(actionBar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "gallery")
					);
			UiHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageSampler.loadBitmapInto(backgroundImage, getResources(),
					R.drawable.radio85042_background_image);
		}
		boolean showTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				showTrackInfo = true;
			} else if (showingTrackInfo) {
				showTrackInfo = true;
			}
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
		}
		pendingSync = false;
		// The LOAD request is only sent when the manager is idle. A load or expand already running
		// will broadcast its result to the playlist receiver once onStart registers it.
		if (!Radio85042_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio85042_track_types, R.array.Radio85042_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Set the max age in milliseconds: zero while track info is
				// being shown, otherwise one day.
				long maxAge = (!showingTrackInfo && !showTrackInfo) ? 24L * 60L * 60L * 1000L : 0L;
				// Now start the PlaylistManager service to load the cached
				// playlist
				Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.action.LOAD", null, this,
						Radio85042_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
						"Radio85042_playlist.json");
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// A playlist that cannot be expanded is built here directly from the four resource
				// arrays and shown at once, without the manager.
				playlist = new PlaylistExpander(this)
						.setFolder("Radio85042/radio_playlist_433380_276233_85042")
						.addTracks(this,
								R.array.Radio85042_track_files,
								R.array.Radio85042_track_titles,
								R.array.Radio85042_track_descriptions,
								R.array.Radio85042_track_types
								)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();
				refreshList(listView);
			}
		} else {
			// After recreation the saved flags are kept. Only a fresh start works out whether the
			// playlist can be expanded.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio85042_track_types, R.array.Radio85042_track_files);
			}
			// The playlist is being expanded, so show some progress indication
			if (Radio85042_PlaylistManager.isExpanding(this)) {
				// Kick off the progress indicator
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Track this create event
		AnalyticsTracker.trackCreate();
		ServiceHelper.init(this);
		// Remember the current display rotation
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			// The rotation is stored in lastRotation.
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu entries store the list position without the offset, and onContextItemSelected
		// adds the offset back. Group ids 1, 2, 3, 4 and 6 must match the cases handled there.
		int id = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem item = playlist.getItem(id);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Enable set-as-ringtone option only if phone is supported
			// on this device
			if (ringtoneEnabled && hasPhoneService()) {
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

	/**
	 * Dialog 2 shows track info and dialog 3 shows progress while it is fetched. Both are filled
	 * in by onPrepareDialog each time they open.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0 :
				dialog = DialogFactory.createDialog(this);
				break;
			case 2 :
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = (View)inflater.inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new RadioDismissListener(this))
					.setOnCancelListener(
							new RadioCancelListener(this))
					.create();
				break;
			case 3 :
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(
						new RadioDialogCancelListener(this));
				dialog = (Dialog)pd;
				break;
			default :
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu,
				menu);
		// The share provider gets its intent only when the menu is built, so it describes the
		// track current at that moment.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider)shareItem
						.getActionProvider();
				share.setShareHistoryFileName("share_history.xml");
				share.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem is kept so later calls can change its action view. A pending progress
		// request is applied here because the item did not exist before.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Track this destroy event
		AnalyticsTracker.trackDestroy(this);
		// Cancelling the track-info task keeps it from finishing against a screen that is being
		// torn down.
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		// Release the reference to the background image for good measure
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	// Called when the user selects a track
	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		// Negative indexes are skipped, so only rows that map to a playlist index start playback.
		int index = position + playlistOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Let's see which item they selected, and respond
		// appropriately
		boolean handled = false;

		// Just use a switch statement for convenience
		switch (item.getItemId()) {
			case R.id.share :
				// Send an intent with some text which might be emailed, posted to
				// another device, twitter, facebook...
				Intent intent = createShareIntent();
				if (intent != null) {
					startActivity(intent);
					handled = true;
				}
				break;
			case R.id.stop :
				if (audioService != null) {
					Intent intent2 = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent2);
				}
				handled = true;
				break;
			case R.id.shuffle_mode_on :
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// The scroll position is saved first, so that the refreshList after expansion returns
			// to the same rows.
			case R.id.refresh :
				// Remember where we were and then use the playlist manager
				// service to re-create the playlist. Start the progress
				// indicator at the same time.
				saveListPosition();
				createPlaylist();
				handled = true;
				break;
			case R.id.goto_current_track :
				// A service holding a track scrolls the list to the playlist's current one.
				if (playlist != null && audioService != null && audioService.hasCurrentTrack()
				        && playlist.isValidIndex(playlist.getCurrentIndex())) {
				    getListView().setSelection(playlist.getCurrentIndex());
				    return true;
				}
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default :
				// Not one of ours.
				handled = false;
				break;
		}

		if (!handled) {
			handled = UiHelper.handleOptionsItem(this, item);
		}

		// We didn't handle any, so let's let the superclass handle it.
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.trackPause(this);
		super.onPause();
		// Saving on every pause means refreshList can restore the scroll position after any return
		// to the screen.
		saveListPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2 :
				// Each optional field shows its heading, divider and text together when the value
				// is non-empty, and hides all three otherwise, so no empty section is left in the
				// dialog.
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle
								.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View labelView = trackInfoView
							.findViewById(R.id.artist_heading);
					View dividerView = trackInfoView
							.findViewById(R.id.artist_line);
					TextView infoText = (TextView)trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist
							.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.VISIBLE);
						}
						if (infoText != null) {
							infoText.setText(trackInfoArtist);
							infoText.setVisibility(View.VISIBLE);
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.GONE);
						}
						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}
					labelView = trackInfoView.findViewById(R.id.album_heading);
					dividerView = trackInfoView.findViewById(R.id.album_line);
					infoText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.VISIBLE);
						}
						if (infoText != null) {
							infoText.setText(trackInfoAlbum);
							infoText.setVisibility(View.VISIBLE);
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.GONE);
						}
						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}
					labelView = trackInfoView.findViewById(R.id.year_heading);
					dividerView = trackInfoView.findViewById(R.id.year_line);
					infoText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.VISIBLE);
						}
						if (infoText != null) {
							infoText.setText(trackInfoYear);
							infoText.setVisibility(View.VISIBLE);
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.GONE);
						}
						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}
					labelView = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					dividerView = trackInfoView
							.findViewById(R.id.shoutcast_line);
					infoText = (TextView)trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast
							.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.VISIBLE);
						}
						if (infoText != null) {
							infoText.setText(trackInfoShoutcast);
							infoText.setVisibility(View.VISIBLE);
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.GONE);
						}
						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}
					labelView = trackInfoView
							.findViewById(R.id.description_heading);
					dividerView = trackInfoView
							.findViewById(R.id.description_line);
					infoText = (TextView)trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription
							.length() > 0) {
						if (labelView != null) {
							labelView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.VISIBLE);
						}
						if (infoText != null) {
							infoText.setText(trackInfoDescription);
							infoText.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView)trackInfoView
									.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll is posted so that it runs after the description has
								// been laid out and the saved offset can be reached.
								sv.post(new ScrollToPositionRunnable6(this, sv));
							}
						}
					} else {
						if (labelView != null) {
							labelView.setVisibility(View.GONE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.GONE);
						}
						if (infoText != null) {
							infoText.setVisibility(View.GONE);
						}
					}
				}
				break;
			case 3 :
				// Live streams are queried by URI with RemoteTrackInfoTask. Assets are opened at
				// folder/uri, for example "F" and "a.mp3" give "F/a.mp3", and handed to
				// AssetTrackInfoTask. Other items go to MetadataLoader.
				final AudioItem item = pendingTrackInfoItem;
				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						pendingTrackInfoItem = item;
						final RadioMetadataCallback callback =
								new RadioMetadataCallback(this, item);
						final RemoteTrackInfoTask radioTask =
								new RemoteTrackInfoTask(callback);
						trackInfoTask = radioTask;
						radioTask.execute(new String[]{ item.getUri()});
					} else {
						pendingTrackInfoItem = item;
						final RadioInfoCallback callback =
								new RadioInfoCallback(this, item);
						if (item.isAsset()) {
							AssetTrackInfoTask trackTask = new AssetTrackInfoTask(callback);
							trackInfoTask = trackTask;
							try {
								String path = item.getUri();
								String folder = playlist.getFolder();
								if (folder != null && !"".equals(folder)) {
									path = folder + "/" + path;
								}
								trackTask.execute(new AssetFileDescriptor[]{
										getAssets().openFd(path)});
							} catch (IOException e) {
								// We couldn't open the asset, so track info is
								// not available
								e.printStackTrace();
								// When the asset cannot be opened, the task and pending item are
								// cleared and a reset is posted to the handler rather than done
								// inside the dialog callback.
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								if (handler != null) {
									handler.post(new RadioResetRunnable(this, item));
								}
							}
						} else {
							MetadataLoader task = new MetadataLoader(callback);
							trackInfoTask = task;
							task.execute(new String[]{ item.getUri()});
						}
					}
				} else {
					// Oops, there's no item to get info on,
					// so just reset the UI.
					if (handler != null) {
						// With no item to look up, the error reset is posted to the handler.
						handler.post(new TrackInfoErrorRunnable6(this));
					}
				}
				break;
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
		// Read back here and applied in onResume, once the list has its adapter.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Clearing it makes sure the saved scroll is applied only once and not again on later
			// resumes.
			listState = null;
		}
		AnalyticsTracker.trackResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the screen as being recreated for a configuration change. onPause sets it back to
		// false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			// We need to save this one, otherwise we won't know what track to
			// get info on if the activity is destroyed and recreated before
			// the task finishes
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// The dialog's scroll offset is saved only while it is showing, so reopening it
				// after recreation can scroll back to the same place.
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		// Track this start event
		AnalyticsTracker.trackStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeStyle);
		playbackMode = PodcastPreferences.getPlaybackMode(this);
		// The bind is requested only once between onStart and onStop. The same intent's
		// PLAYER_TYPE matches the value onClick sends with play.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// Bind to the audio service
			Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null, and onStop sets the
		// fields back to null. This pairs every registerReceiver with one unregisterReceiver.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio85042$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio85042$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85042.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio85042$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Refreshes the controls at once from the service, if it is already connected, without
		// waiting for a broadcast.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when it is managed by the manager and the manager is not
		// already saving or expanding, so this save does not run alongside another manager job.
		if (playlistExpandable && !Radio85042_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the playlist (including any changes to play/pause/stop) to
			// cache so it can be synced when the user returns to this screen
			savePlaylist();
		}
		// Cancel any song load task we might have initiated
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Release the service
		if (serviceBound) {
			// Unbinding resets both flags so that the next onStart binds again.
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// Unregister the receivers
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clear cached view references
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AnalyticsTracker.trackStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
