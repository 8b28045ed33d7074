/*
 * Activity that shows a radio playlist as a list with play, pause and stop controls and drives a
 * bound AudioService. The playlist is either built at once from resource arrays or loaded and
 * expanded by Radio90066_PlaylistManager, whose results come back through the playlist receiver,
 * while the audio receiver keeps the controls in step with playback. Both receivers and the
 * service binding are set up in onStart and torn down in onStop. Before touching playback, several
 * actions check through isPlayingPlaylist that the service holds this activity's playlist.
 * Playlist and repeat modes and the list scroll position persist in shared preferences, and track
 * info is fetched by a background task shown through dialogs.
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
import android.content.res.Resources;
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

public class Radio90066 extends SherlockListActivity
		implements View.OnClickListener {

	/**
	 * Scroll offset of the track info dialog; it is saved with the instance state and reset to the
	 * top by fillInTrackInfo.
	 */
	int scrollY;
	/**
	 * When set, updateListAdapter plays track 0 if the service is idle, or is stopped on another
	 * playlist, and then clears the flag; onCreate starts it as false.
	 */
	boolean needsListRefresh;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Set when showRefreshing runs before the refresh menu item exists, so that
	 * onCreateOptionsMenu can show the spinner later; saved across instance state.
	 */
	private boolean startProgress;
	private boolean retainingConfig;
	private View trackInfoView;
	Runnable progressUpdater;
	private MenuItem refreshItem;
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn them into playlist indexes for list clicks and context
	 * menus.
	 */
	private int listOffset;

	private static HomeUpHelper homeUpHelper;

	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable.
	 */
	private boolean refreshAction;
	private Radio90066$AudioServiceReceiver audioReceiver;
	private Radio90066$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Result of Playlist.isExpandable on the track resource arrays; decides in onCreate whether
	 * the manager loads the playlist and in onStop whether it is saved.
	 */
	private boolean playlistExpandable;

	/**
	 * These track fields feed the track info dialog and are saved and restored with the instance
	 * state.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Track whose info is being fetched; set before dialog 3 is shown and cleared when opening its
	 * asset fails.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task, kept so onDestroy can cancel it.
	 */
	TrackInfoLoader infoLoader;
	boolean showingTrackInfo;
	/**
	 * Last text passed to setTrackTitle, even when no title view was found; the receivers compare
	 * it with the no-track string and onSaveInstanceState saves it.
	 */
	String statusText;

	boolean serviceReady;
	AudioService audioService;
	AudioCacheService audioCacheService;

	boolean pendingRefresh = false;
	Playlist playlist;
	AudioCacheStore cacheStore;

	/**
	 * -1 until onCreate resolves it through UiHelper.getActivityIndex.
	 */
	int theme = -1;

	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	private Toast toast = null;
	private Radio90066$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * binding is set when bindService is called so onStart does not bind a second time while a
	 * connection is pending; onStop clears both flags after unbinding.
	 */
	boolean bound = false;
	private boolean binding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
	private final Handler handler = new Handler();
	private int rotation = -1;
	private LoadTask pendingLoad;
	private  static boolean enabled = true;
	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new Radio90066ServiceConnection(this);
	private ServiceConnection playlistConnection = new Radio90066CacheConnection(this);

	/**
	 * Started when playback pauses and stopped on every other state change, by the receivers.
	 */
	ProgressTimer progressTimer;
	private ImageView backgroundView;
	SeekBar seekBar;
	TextView timeView;
	private TextView titleView;

	static {
		homeUpHelper = new HomeUpHelper();
	}

	public Radio90066() {
		super();

		// Both helpers are created with the activity, so they already exist when a receiver or
		// updateProgress first uses them.
		this.progressTimer = new ProgressTimer(new ProgressTick(this));
		this.progressUpdater = new Radio90066PositionRunnable(this);
	}

	/**
	 * Builds "title (artist, album, year)" from whichever parts are non-empty, appends the URI
	 * when the item shows it, and falls back to the URI alone when the title is empty; the result
	 * always passes through the listening_to format. Example: title "Song", no artist, album "LP",
	 * year "1999" gives "Song (LP, 1999)". A null track yields listening_to formatted with an
	 * empty string.
	 */
	private String describeTrack(AudioItem track) {
		String status = "";
		if (track != null) {
			status = track.getTitle();
			if ((status != null) && (status.length() > 0)) {
				final String artist = track.getArtist();
				final String album = track.getAlbum();
				final String year = track.getYear();
				
				final boolean hasArtist = (artist != null) && (artist.length() > 0);
				final boolean hasAlbum = (album != null) && (album.length() > 0);
				final boolean hasReleaseDate = (year != null) && (year.length() > 0);

				if (hasArtist || hasAlbum || hasReleaseDate) {
					status += " (";

					// firstItem decides whether a ", " separator goes before the next part, so the
					// first part present never has one.
					boolean firstItem = true;
					if (hasArtist) {
						status += artist;
						firstItem = false;
					}

					if (hasAlbum) {
						if (firstItem) {
							status += album;
							firstItem = false;
						} else {
							status += ", " + album;
						}
					}

					if (hasReleaseDate) {
						if (firstItem) {
							status += year;
						} else {
							status += ", " + year;
						}
					}

					status += ")";
				}

				if (track.isUriShown()) {
					if (status.length() > 0) {
						status += " ";
					}
					status += track.getUri();
				}
			} else {
				status = track.getUri();
				if ((status == null) || (status.length() <= 0)) {
					status = "";
				}
			}
		}

		status = getString(R.string.listening_to,
				status);

		return status;
	}

	/**
	 * Checks in turn that external storage is mounted, that a playlist exists, that the index
	 * holds an item, that the item is not a live stream and, for ringtones only, that the device
	 * has telephony; each failure shows a toast naming the reason. When all checks pass,
	 * SetRingtoneService receives the item, the playlist folder and the type, and its result
	 * broadcasts go to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {
		/* Need external storage to exist */
		final String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						// getTypeLabel throws for any type other than the three RingtoneManager
						// constants that the context menu passes.
						final String typeLabel = getTypeLabel(type);
						final String message = getString(R.string.unable_to_set_live_stream, typeLabel);
						final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
						if (toast != null) {
							toast.show();
						}
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						final Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						if (toast != null) {
							toast.show();
						}						
					} else {
						/* Attempt to set the ringtone */
						final Intent setIntent = new Intent(this, SetRingtoneService.class);
						setIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
						setIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setIntent);
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			final String typeLabel = getTypeLabel(type);
			final String message = getString(R.string.unable_to_set_no_external_storage, typeLabel);
			final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			if (toast != null) {
				toast.show();
			}			
		}
	}

	/**
	 * The first call creates the PlaylistAdapter, and later calls hand the current playlist to the
	 * existing adapter. Nothing happens when listView is null.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			final ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90066));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset stored by savePreferences; both
			// default to 0, the top of the list.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// A one-shot autoplay: track 0 starts only when the service is idle, or stopped while
			// holding a different playlist, and the flag is cleared whether or not it played.
			if (needsListRefresh && (playlist != null) && (audioService != null)) {
				boolean serviceHasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || ((audioService.isStopped() && !serviceHasPlaylist))) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which can be
	 * separate objects, then stores its name so getPlaylistMode and the playlist receiver pick it
	 * up later. commit writes synchronously. A toast appears only for a non-empty message, so the
	 * menu items pass null to change the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		final Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for the repeat mode, with the service updated through its
	 * own setter and the name stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		// valueOf throws IllegalArgumentException if the stored text names no RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * One Toast is created lazily and reused, so a new message replaces the text of the previous
	 * one instead of queueing another toast.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * The pause button shows only while this activity's playlist is playing, and the play button
	 * shows otherwise. Both are looked up on first use because they come from the control layout
	 * inflated into the stub.
	 */
	void updatePlayButtons(boolean playing) {
		// A service that is playing some other playlist still gets the play button here.
		playing = playing && isPlayingPlaylist();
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

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service gives for that URI.
	 */
	boolean isCached(String from) {
		boolean isCached = false;
		if (this.audioCacheService != null) {
			if ((from != null) && (from.length() > 0)) {
				final File cacheFile = new File(this.audioCacheService.getPath(from));
				if (cacheFile != null) {
					isCached = cacheFile.exists();
				}
			}
		}
		return isCached;
	}

	/**
	 * Selects the track, hands the whole playlist to the service with autoplay off, and starts the
	 * service's play action with the index as TRACK_INDEX. The item is read from the list adapter,
	 * so the adapter is expected to be set before a track is played; a null item or an unbound
	 * service skips everything after the index change.
	 */
	void playTrack(int selectedTrack) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(selectedTrack);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(selectedTrack);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			playIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
					selectedTrack);
			startService(playIntent);
			// updateProgress only reloads the title when titleView is null, so clearing it makes
			// the next update show the new track's text.
			this.titleView = null; //<= force title view refresh

			// An unbound activity binds with the same intent so the connection can finish setup; a
			// bound one refreshes the progress display at once.
			if (!bound) {
				binding = true;
				bindService(playIntent, this.audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	/**
	 * Hands source to the service while keeping the playing track selected. When the service's
	 * playlist differs (by equals) from the activity's but is the same playlist as source,
	 * source's current index becomes the service's index if that slot still holds the playing
	 * item, otherwise source's index of the item, otherwise of its URI. Example: service index 5
	 * no longer matches the playing item, which source holds at 2, so source selects 2. The
	 * service's playback state is copied to source whenever the service had a playlist.
	 */
	static void applyPlaylist(Radio90066 activity, Playlist source) {
		if ((activity.audioService != null) && (source != null)) {
			/* Keep the track the service is playing selected in the new playlist. */
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.equals(activity.playlist)) {
					if (servicePlaylist.isSamePlaylist(source)) {
						/* Find the item in the new list that matches the one being played */
						final int originalPlayingIndex = servicePlaylist.getCurrentIndex();
						int currentPlayingPositionIndex = -1;
						if ((originalPlayingIndex != -1) && AudioItem.isSameItem(servicePlaylist.getItem(originalPlayingIndex), activity.audioService.getCurrentItem())) {
							currentPlayingPositionIndex = originalPlayingIndex;
						} else {
							final AudioItem currentPlayingItem = activity.audioService.getCurrentItem();
							if (currentPlayingItem != null) {
								currentPlayingPositionIndex = source.indexOf(currentPlayingItem);
								if (currentPlayingPositionIndex == -1) {
									currentPlayingPositionIndex = source.indexOfUri(currentPlayingItem.getUri());
								}
							}
						}
						if (source.isValidIndex(currentPlayingPositionIndex)) {
							source.setCurrentIndex(currentPlayingPositionIndex);
						}
					} else {
						// A service playing a different playlist keeps it; source is not handed
						// over.
						return;
					}
				}
				final PlaybackState state = activity.audioService.getState();
				source.setPlaybackState(state);
			}
			activity.audioService.setPlaylist(source);
			activity.audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * The time view is looked up on first use, so this works before and after the receivers set
	 * it.
	 */
	void setElapsedText(String text) {
		if (this.timeView == null) {
			this.timeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeView != null) {
			this.timeView.setText(text);
		}
	}

	private String getTypeLabel(int type) {
		String typeLabel = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeLabel;
	}

	/**
	 * statusText is recorded even when no title view is found, so receivers and saved state see
	 * the latest title.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;
		if (this.titleView == null) {
			this.titleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}

	/**
	 * Builds a base playlist with folder, modes and owner but no tracks, and asks the manager to
	 * expand it from the resource arrays and save it to the JSON file afterwards. The refresh
	 * spinner stays on until the playlist receiver handles the expansion result or error. If the
	 * build returns null, a toast is shown and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio90066_PlaylistManager.class);
		final Playlist basePlaylist = new PlaylistExpander(this)
				.setFolder("Radio90066/radio_playlist_433380_276233_90066")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (basePlaylist != null) {
			// The base playlist goes into the manager's static slot before the service is started,
			// since the intent carries only resource ids and flags.
			Radio90066_PlaylistManager.setCurrentPlaylist(basePlaylist);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio90066_track_files);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio90066_track_titles);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio90066_track_descriptions);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio90066_track_types);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
					"Radio90066_playlist.json");
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			final Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Resolution order: the saved preference, then the activity's playlist, then the service, then
	 * SEQUENTIAL. valueOf throws if the stored text names no PlaylistMode constant.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			mode = (this.playlist != null) ? this.playlist.getPlaylistMode() :
					((this.audioService != null) ? this.audioService.getPlaylistMode() :
						PlaylistMode.SEQUENTIAL);
		}

		return mode;
	}

	/**
	 * Stores the first visible position and its row's top pixel offset, negative when the row is
	 * partly scrolled out (for example -30), for updateListAdapter's setSelectionFromTop, plus the
	 * playlist's playback state and current index. getPreferences is the activity's own file,
	 * separate from the AudioActivity file that holds the modes.
	 */
	private void savePreferences() {
		final View firstRowView = getListView().getChildAt(0);
		final int index = getListView().getFirstVisiblePosition();
		final int top = (firstRowView == null) ? 0 : firstRowView.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlaybackState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Compares with isSamePlaylist rather than by reference, and is false when either the service
	 * or the playlist is missing.
	 */
	final boolean isPlayingPlaylist() {
		return ((this.audioService != null) && (this.playlist != null)) &&
				this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * Telephony is assumed when no TelephonyManager is returned; otherwise a phone type of NONE
	 * means the device has none.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		final TelephonyManager telephonyManager =  (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			hasTelephony = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return hasTelephony;
	}

	/**
	 * With a current service track, the text is the now-playing text (skipped when empty or the
	 * no-track message) with the URI appended when the item shows it; otherwise it describes the
	 * playlist's current item. If the text is still empty, the app title is used. The result is a
	 * plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String status = "";
		if ((this.audioService != null) && this.audioService.hasCurrentTrack()) {
			final String title = this.audioService.getNowPlayingText();
			if (title != null) {
				if ((title.length() > 0) &&
						!title.equals(getString(R.string.no_track))) {
					status = getString(R.string.listening_to, title);
				}
			}
			final AudioItem item = this.audioService.getCurrentItem();
			if ((item != null) && item.isUriShown()) {
				if (status.length() > 0) {
					status += " ";
				}

				status += item.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				final AudioItem item = playlist.getCurrentItem();
				status = describeTrack(item);
			}
		}

		if (status.length() == 0) {
			final String app = UiHelper.getAppTitle(this, this.theme);
			status = getString(R.string.listening_to, app);
		}

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_TEXT, status);
		return emailIntent;
	}

	/**
	 * Before the menu exists there is no refresh item, so startProgress defers the spinner until
	 * onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgress = false;
		} else {
			this.startProgress = true;
		}
	}

	/**
	 * Clears startProgress too, so a deferred spinner is not shown when the menu is built later.
	 */
	final void hideRefreshing() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.startProgress = false;
	}

	/**
	 * Does nothing unless the service is playing this playlist. A position of -1 shows "0:00", and
	 * while the service is playing and the time view exists, progressUpdater is posted to run 1000
	 * ms later. The buttons follow the service's playing flag.
	 */
	final void updateProgress() {
		if ((this.audioService != null) && isPlayingPlaylist()) {
			if (this.audioService.hasCurrentTrack()) {
				if (this.titleView == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}

				int duration = this.audioService.getPosition();
				if (duration != -1) {
					setElapsedText(TimeFormat.formatDuration(duration));
				} else {
					setElapsedText("0:00");			
				}

				if (this.audioService.isPlaying() && (this.timeView != null)) {
					this.timeView.postDelayed(this.progressUpdater,
							1000);
				}
			} else {
				setElapsedText("0:00");			
			}
			updatePlayButtons(this.audioService.isPlaying());
		}
	}

	/**
	 * Uses the same static-slot handoff as expandPlaylist: the slot gets the activity's playlist,
	 * then the SAVE action names the file.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.action.SAVE",
				null, this, Radio90066_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
				"Radio90066_playlist.json");
		Radio90066_PlaylistManager.setCurrentPlaylist(playlist);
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
			final int id = view.getId();
			// Play hands the playlist to the service and starts it at the playlist's current
			// index, or at 0 without a playlist.
			if (id == R.id.play) {
				if (this.audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(this.audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					this.startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					this.startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it plays this playlist; otherwise
				// they just move the local selection and redraw the list.
				if (isPlayingPlaylist()) {
					this.startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else {
					if (this.playlist != null) {
						this.playlist.moveToPrevious();
						final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					this.startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else {
					if (this.playlist != null) {
						this.playlist.moveToNext(AdvanceMode.MANUAL);
						final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the resolved current
				// mode, with a toast each time.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
			}
		}
	}

	/**
	 * Menu items were added with the adapter position as their id and the action as their group,
	 * so id plus listOffset gives the playlist index; for example position 3 with an offset of 0
	 * gives index 3. Items with id -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		final int itemId = item.getItemId();
		if (itemId != -1) {
			final int position = itemId + this.listOffset;
			consumed = true;
			final int groupId = item.getGroupId();
			switch (groupId) {
				case 1:
					// Groups 1 to 3 recheck the same enabled flag that decided whether
					// onCreateContextMenu added them.
					if (this.ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (this.notificationEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (this.alarmEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// share
					if (this.shareEnabled) {
						// The share text describes the pressed row, falling back to the app title
						// when empty; a missing playlist or item shows a toast and starts no
						// activity.
						Intent intent = null;
						if (this.playlist != null) {
							final AudioItem track = this.playlist.getItem(position);
							if (track != null) {
								String status = describeTrack(track);
								if (status.length() == 0) {
									final String app = UiHelper.getAppTitle(this, this.theme);
									status = getString(R.string.listening_to, app);
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, status);
							} else {
								Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
								toast.show();
							}
						} else {
							Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					// track info
					if (this.playlist != null) {
						AudioItem track = this.playlist.getItem(position);
						if (track != null) {
							track.getSourceType().isLiveStream();
							// Dialog 3's onPrepareDialog starts the info task for this pending
							// item.
							this.pendingItem = track;
							showDialog(3);
						}
					}
					break;
				case 11:
					// download and play
					if (this.playlist != null) {
						AudioItem track = this.playlist.getItem(position);
						// Groups 11 and 12 download only cacheable, non-live items: directly
						// through a bound cache service, or else through a DOWNLOAD intent
						// carrying the URI and the autoplay flag, true for 11 and false for 12.
						if ((track != null) && track.isCacheable() && !track.getSourceType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(track.getUri(), false, true);
							} else {
								final Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					// download
					if (this.playlist != null) {
						AudioItem track = this.playlist.getItem(position);
						if ((track != null) && track.isCacheable() && !track.getSourceType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(track.getUri(), false, false);
							} else {
								final Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", track.getUri());
								intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// load to memory
					if ((this.playlist != null) && (this.audioCacheService != null)) {
						AudioItem track = this.playlist.getItem(position);
						if (track != null) {
							// Group 13 cancels any download of the row's URI through the bound
							// cache service.
							this.audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				case 14:
					// play
					playTrack(position);
					break;
				case 15:
					// play
					playTrack(position);
					break;
				case 16:
					// pause
					if ((this.audioService != null) && (this.playlist != null)) {
						// Groups 16 and 17 act only when the row is the current track of the
						// playlist the service holds, so they cannot pause or stop a track from
						// another list.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.notifyPlaylistChanged();
							this.audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass()));
						}
					}
					break;
				case 17:
					// stop
					if ((this.audioService != null) && (this.playlist != null)) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.notifyPlaylistChanged();
							this.audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(),
									null, this, audioService.getClass()));
						}
					}
					break;
				case 18:
					// clear
					if ((this.audioService != null) && (this.playlist != null)) {
						boolean needsRefresh = false;
						// Group 18 releases the player first when the row is the playing track,
						// then zeroes the cached size when the cache service is bound; other rows
						// need a bound cache service. The list is redrawn only when something
						// changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							this.audioService.notifyPlaylistChanged();
							this.audioService.setAutoPlay(false);
							this.audioService.releasePlayer();
							if (this.audioCacheService != null) {
								this.audioCacheService.setItemSize(playlist.getItemUri(position), 0);
							}
							needsRefresh = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setItemSize(playlist.getItemUri(position), 0);
							needsRefresh = true;
						}
						if (needsRefresh) {
							final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// delete
					if (this.playlist != null) {
						final AudioItem track = this.playlist.getItem(position);
						if (track != null) {
							// Group 19 removes the cached file directly or, without a bound cache
							// service, through a DELETE intent.
							if (this.audioCacheService != null) {
								this.audioCacheService.removeFromCache(track.getUri());
							} else {
								final Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", track.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					consumed = super.onContextItemSelected(item);
					break;
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Inflates the radio controls into their stub, wires the buttons, themes the action bar,
	 * registers the list for context menus and restores saved state, then starts getting the
	 * playlist. The playlist comes from the manager when expandable, or is built here from
	 * resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final String textColorString = "#bebebe";
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated layout keeps its own id instead of taking one from the
			// stub.
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView title = (TextView) inflated.findViewById(R.id.track_title);
				if (title != null) {
					// parseColor throws IllegalArgumentException for an unparsable string, in
					// which case the title keeps its layout colour.
					try {
						final int textColor = Color.parseColor(textColorString);
						title.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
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

		if (this.theme == -1) {
			this.theme = UiHelper.getActivityIndex(this);
		}

		final ActionBar bar  = getSupportActionBar();
		if (bar != null) {
			final boolean showTitle = homeUpHelper.shouldUseHomeAsUp(this, "gallery");
			UiHelper.setupActionBar(bar,
					false,
					showTitle);
			UiHelper.applyTheme(this, bar, this.theme);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			final Resources resources = getResources();
			ImageSampler.loadBitmapInto(
					backgroundView, resources, R.drawable.radio90066_background_image);
		}

		String newStatusText = null;

		boolean needIntialize = false;
		boolean gettingTrackInfo = false;
		// gettingTrackInfo is true when a fetch was pending or the info dialog was showing.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (this.pendingItem != null) || this.showingTrackInfo;
			this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackYear = savedInstanceState.getString("TrackInfoYear");
			this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
			this.scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			newStatusText = savedInstanceState.getString("StatusText");
			if (newStatusText != null) {
				setTrackTitle(newStatusText);
			}
			this.startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.refreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			needIntialize = true;
		}

		this.needsListRefresh = false;

		// Loading starts only when the manager is not already loading. For an expandable playlist
		// the LOAD action gets a maximum age of 0 while track info is involved, otherwise
		// 86,400,000 ms (24 hours), and the result reaches the playlist receiver; otherwise the
		// playlist is built here and shown at once.
		if (!Radio90066_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio90066_track_types,
						R.array.Radio90066_track_files);
			if (this.playlistExpandable) {
				this.refreshAction = true;
				long maxAge = (this.showingTrackInfo || gettingTrackInfo) ?
						0 : 86400000L;
				final Intent intent = new Intent(
						"com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.action.LOAD",
						null, this, Radio90066_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
						"Radio90066_playlist.json");
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAge);
				startService(intent);
			} else {
				this.playlist = new PlaylistExpander(this)
					.setFolder("Radio90066/radio_playlist_433380_276233_90066")
					.addTracks(this,
							R.array.Radio90066_track_files,
							R.array.Radio90066_track_titles,
							R.array.Radio90066_track_descriptions,
							R.array.Radio90066_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);
			}
		} else {
			/* The playlist manager is already working */
			if (needIntialize) {
				// The manager is already at work: a fresh start still decides expandability and
				// the refresh item, and an expansion in progress gets the spinner.
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio90066_track_types,
						R.array.Radio90066_track_files);
				this.refreshAction = this.playlistExpandable;
			}
			if (Radio90066_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.trackCreate();

		ServiceHelper.init(this);

		// The display rotation is recorded when the window manager has a default display.
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}

	/**
	 * Item ids carry the adapter position and groups the action. This menu adds only groups 1, 2,
	 * 3, 4 and 6, each behind its enabled flag; the ringtone entry also needs telephony, and track
	 * info needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		final int position = adapterInfo.position + this.listOffset;

		if ((this.playlist != null) && this.playlist.isValidIndex(position)) {
			final AudioItem track = this.playlist.getItem(position);
			if (track != null) {
				final String status = track.getTitle();
				menu.setHeaderTitle(status);
				menu.add(6, adapterInfo.position, ContextMenu.NONE,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);			
			}
			if (this.ringtoneEnabled && hasTelephony()) {
				menu.add(1, adapterInfo.position, ContextMenu.NONE,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2, adapterInfo.position, ContextMenu.NONE,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, adapterInfo.position, ContextMenu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, adapterInfo.position, ContextMenu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track info view, kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState, and 3 is an indeterminate progress dialog shown
	 * while info loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio90066DismissListener(this))
					.setOnCancelListener(new Radio90066CancelListener(this))
					.create();
				break;
			case 3:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio90066TrackInfoCancelListener(this));
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share provider gets a history file and the current share intent only when shareVisible
	 * is set; otherwise the share item is removed. The refresh item is kept for refreshAction, and
	 * a deferred spinner is shown now that it exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				/* Look for any share history. */
				final ShareActionProvider shareProvider = (ShareActionProvider) item
						.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.refreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.startProgress) {
				showRefreshing();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info task, clears the pending item and the service reference, and drops the
	 * background drawables so the bitmap is no longer referenced.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.trackDestroy(this);
		super.onDestroy();

		final AudioService service = this.audioService;

		if (this.infoLoader != null) {
			this.infoLoader.cancel(true);
			this.infoLoader = null;
		}
		this.pendingItem = null;

		this.audioService = null;

		/* Release background image */
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
		
	}

	/**
	 * Converts the row position to a playlist index; a negative result starts no track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int selectedTrack = position + this.listOffset;
		if (selectedTrack >= 0) {
			playTrack(selectedTrack);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Stop, refresh and share are handled here. Refresh saves the scroll position first so
	 * updateListAdapter can restore it. The repeat items count as handled only when a playlist
	 * exists, and the shuffle items leave _return false, so they are still offered to UiHelper and
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean _return = false;

		switch (item.getItemId()) {
			case R.id.stop: {
				if (this.audioService != null) {
					this.startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				_return = true;
			}
			break;
			case R.id.refresh: {
				savePreferences();
				expandPlaylist();
				_return = true;
			}
			break;
			case R.id.share:{
				startActivity(createShareIntent());
				_return = true;
			}
			break;
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
			}
			break;
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			}
			break;
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					_return = true;
				}
			break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					_return = true;
				}
			break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					_return = true;
				}
			break;
			case R.id.goto_current_track: {
				// A service holding a track scrolls the list to the playlist's current one.
				if (playlist != null && audioService != null && audioService.hasCurrentTrack()
				        && playlist.isValidIndex(playlist.getCurrentIndex())) {
				    getListView().setSelection(playlist.getCurrentIndex());
				    return true;
				}
				if (this.playlist != null) {
					final AudioService service = this.audioService;
				}
				Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				toast.show();
				_return = true;
			}
			break;
			default:
				break;
		}
		// A handled item returns true; otherwise UiHelper gets it, then the superclass.
		return _return ? _return : UiHelper.handleOptionsItem(this, item) ? true : (_return || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		AnalyticsTracker.trackPause(this);
		super.onPause();
		// The scroll position and playback state are written on every pause.
		savePreferences();
		this.retainingConfig = false;
	}

	/**
	 * Fills the track info's description from the item whose info is shown, and opens the dialog
	 * at its top. The item is the pending one; an error path has cleared it, leaving no description.
	 */
	void fillInTrackInfo() {
		this.trackDescription = (this.pendingItem != null) ? this.pendingItem.getDescription() : "";
		this.scrollY = 0;
	}

	/** Redraws the list, so each row shows its item as it is now. */
	void redrawList() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Dialog 2 fills each info field; an empty field hides its heading, divider and text together.
	 * Dialog 3 picks and starts the info task for the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && (this.trackInfoView != null)) {
				TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					// An empty title shows a placeholder rather than hiding the section like the
					// other fields.
					if ((this.trackTitle == null) || (this.trackTitle.length() <= 0)) {
						title.setText(getString(R.string.track_has_no_title));
					} else {
						title.setText(this.trackTitle);
					}
				}

				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artist = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackArtist != null) && (this.trackArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(this.trackArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				final TextView album = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackAlbum != null) && (this.trackAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(this.trackAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				final TextView year = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackYear != null) && (this.trackYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(this.trackYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcast = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackShoutcast != null) && (this.trackShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(this.trackShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				final TextView description = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackDescription != null) && (this.trackDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(this.trackDescription);
						description.setVisibility(View.VISIBLE);

						final ScrollView scroll = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							// Posted to the scroll view's queue rather than run now, so it runs
							// after the current pass with the new text in place.
							scroll.post(new Radio90066ScrollRunnable(this, scroll));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}

			}
		} else if (id == 3) {
			final AudioItem item = this.pendingItem;
			if (item != null) {
				// Live streams go to the remote task by URI; assets are opened from the playlist
				// folder, and other items go to the metadata loader by URI. Example: folder
				// "music" and URI "a.mp3" open "music/a.mp3", and an empty folder opens just
				// "a.mp3".
				if (item.getSourceType().isLiveStream()) {
					this.pendingItem = item;
					final RemoteInfoCallback listener = new RemoteInfoCallback(this, item);
					final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
					this.infoLoader = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					this.pendingItem = item;
					final LocalInfoCallback listener = new LocalInfoCallback(this, item);
					if (item.isAsset()) {
						final AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
						this.infoLoader = assetTask;
						AssetFileDescriptor afd;
						try {
							String fileName = item.getUri();
							String dirName = this.playlist.getFolder();
							String suffix = ((dirName == null) || "".equals(dirName)) ? "" : (dirName + "/");
							afd = getAssets().openFd(suffix + fileName);
							assetTask.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, the task and the pending item are
							// cleared and an item error is posted to the handler.
							e.printStackTrace();
							this.infoLoader = null;
							this.pendingItem = null;
							if (this.handler != null) {
								this.handler.post(new ShowItemErrorRunnable(this, item));
							}
						}
					} else {
						final MetadataLoader metadataLoader = new MetadataLoader(listener);
						this.infoLoader = metadataLoader;
						metadataLoader.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, an error toast is posted instead of starting a task.
				if (this.handler != null) {
					this.handler.post(new Radio90066ErrorToast(this));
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

		// The restart is tracked only for an expandable playlist.
		if (this.playlistExpandable) {
			AnalyticsTracker.trackRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume applies it once and clears it.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		AnalyticsTracker.trackResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the mark.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys mirror those read in onCreate, and listState is read back in
	 * onRestoreInstanceState. scrollY is captured only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && (this.trackInfoView != null)) {
			final View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.scrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", this.scrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackTitle);
		outState.putString("TrackInfoAlbum", this.trackAlbum);
		outState.putString("TrackInfoArtist", this.trackArtist);
		outState.putString("TrackInfoYear", this.trackYear);
		outState.putString("TrackInfoShoutcast", this.trackShoutcast);
		outState.putString("TrackInfoDescription", this.trackDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.startProgress);
		outState.putBoolean("NeedRefreshAction", this.refreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackStart(this);

		UiHelper.updateActionBar(getSupportActionBar(), this.theme);

		// The playback mode is reread from the preferences on each start.
		final PlaybackMode playbackMode = PodcastPreferences.getPlaybackMode(this);
		this.playbackMode = playbackMode;

		/* Make sure that a service for playing music is running.
		 */

		if (!bound && !binding) {
			// binding blocks a second bind until onStop resets the flags.
			binding = true;
			final Intent playIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START",
					null, this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
			bindService(playIntent, this.audioConnection, 
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so each start registers it once.
		if (this.audioReceiver == null) {
			final IntentFilter audioFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Radio90066$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				registerReceiver(this.audioReceiver, audioFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio90066$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, ringtoneFilter);
			}
		}
		
		if (this.playlistReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90066.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Radio90066$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				registerReceiver(this.playlistReceiver, playlistFilter);
			}
		}

		// Brings the title, time and buttons up to date with a service that may have moved on
		// while stopped.
		updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();

		/* Save the playlist if it was loaded through the playlist manager */
		if (this.playlistExpandable && !Radio90066_PlaylistManager.isLoading(this)) {
			// An expandable playlist is saved on stop, but not while the manager is still loading
			// it.
			savePlaylist();
		}

		// A pending load task is cancelled and dropped.
		if (this.pendingLoad != null) {
			this.pendingLoad.cancel(true);
			this.pendingLoad = null;
		}

		// The binding is released and both flags cleared so the next onStart binds again.
		if (bound) {
			unbindService(this.audioConnection);
			bound = false;
			binding = false;
		}

		if (this.audioReceiver != null) {
			unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		/* Clear references to views that may have been set after bind. */
		this.titleView = null;
		this.seekBar = null;
		
		// The spinner and any deferred spinner are cleared; the menu is rebuilt with fresh state
		// on return.
		hideRefreshing();

		AnalyticsTracker.trackStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = this.audioService;
	}
}
