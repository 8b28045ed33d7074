/*
 * Shows a bundled radio playlist as a list with playback controls and drives a bound AudioService
 * mostly by starting it with action intents. onCreate either asks Radio85024_PlaylistManager to
 * load a saved playlist, whose result PlaylistManagerReceiver applies later, or builds one
 * straight from the track resource arrays. onStart binds the player and registers three receivers
 * that keep the controls in step; onStop saves the playlist, unbinds and unregisters them. Repeat
 * and shuffle modes live in shared preferences and are copied onto both the activity's and the
 * service's playlist. Track info is fetched by background tasks and shown in managed dialogs whose
 * data survives recreation through the instance-state bundle.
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
import android.content.res.AssetFileDescriptor;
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

public class Radio85024 extends SherlockListActivity implements View.OnClickListener {

	private static boolean logEnabled = true;
	/**
	 * Shared by every instance; decides in onCreate whether the action bar's home button acts as
	 * up navigation.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills it on
	 * each show.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_TRACK_INFO_LOADING = 3;

	/**
	 * Context-menu group ids; onContextItemSelected switches on the group while the item id
	 * carries the list position.
	 */
	private static final int ITEM_CONTEXT_MENU_RINGTONE_ID = 1;
	private static final int ITEM_CONTEXT_MENU_NOTIFICATION_ID = 2;
	private static final int ITEM_CONTEXT_MENU_ALARM_ID = 3;
	private static final int ITEM_CONTEXT_MENU_SHARE_ID = 4;
	private static final int ITEM_CONTEXT_MENU_TRACK_INFO_ID = 6;
	private static final int ITEM_CONTEXT_MENU_DOWNLOAD_AND_PLAY_ID = 11;
	private static final int ITEM_CONTEXT_MENU_DOWNLOAD_ID = 12;
	private static final int ITEM_CONTEXT_MENU_CANCEL_DOWNLOAD_ID = 13;
	private static final int ITEM_CONTEXT_MENU_PLAY_ID = 14;
	private static final int ITEM_CONTEXT_MENU_PLAY_NOW_ID = 15;
	private static final int ITEM_CONTEXT_MENU_PAUSE_ID = 16;
	private static final int ITEM_CONTEXT_MENU_STOP_ID = 17;
	private static final int ITEM_CONTEXT_MENU_MARK_FOR_REDOWNLOAD_ID = 18;
	private static final int ITEM_CONTEXT_MENU_DELETE_ID = 19;

	/**
	 * Null while unregistered; onStart checks for null so it never registers twice, and onStop
	 * nulls it after unregistering.
	 */
	private Radio85024$PlaylistManagerReceiver playlistReceiver;
	private InfoTask infoTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int scrollY;
	/**
	 * Save track info while the dialog's showing and afterward.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Item whose info is being fetched; set before the loading dialog is shown so onPrepareDialog
	 * knows what to fetch, and saved across recreation.
	 */
	AudioItem pendingItem;
	/**
	 * Running info fetch, cancelled and dropped in onDestroy.
	 */
	TrackInfoLoader currentTask;
	/**
	 * True when the track resources can be expanded into a playlist file; then the playlist goes
	 * through the manager's load, expand and save instead of being built in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * While true, the next refreshListAdapter with a playlist and a service may start track 0,
	 * then clears it; onCreate sets it false.
	 */
	boolean pendingSync;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied there once and
	 * dropped.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show it later.
	 */
	private boolean refreshSpinning;
	/**
	 * When false the refresh item is removed from the options menu.
	 */
	private boolean needsRefresh;
	/**
	 * True while the track-info dialog is up; saved across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;
	Playlist playlist;
	AudioLoader audioLoader;
	SeekBar seekBar;
	TextView timeView;
	private TextView titleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing, and saved
	 * across recreation.
	 */
	String statusText;
	/**
	 * Bound player service; null until the connection sets it and again after onDestroy, so every
	 * use checks it.
	 */
	AudioService audioService;
	private Radio85024$AudioServiceReceiver audioReceiver;
	boolean bindPending;
	AudioCacheService cacheService;
	private Radio85024$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 until onCreate reads this activity's theme index.
	 */
	int themeId = -1;
	/**
	 * Refreshed from the podcast preferences on each onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * One toast reused by showMessage, so each new message replaces the text of the last.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and serviceBinding together stop onStart and playTrack from binding again while
	 * bound or binding; onStop clears both only once bound.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Ringtone, notification and alarm start disabled and nothing here enables them, so their
	 * context-menu entries never appear; share starts allowed.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * False keeps the share action out of the options menu.
	 */
	private boolean shareEnabled = false;
	boolean trackInfoPending = false;
	/**
	 * Main-thread handler on which onPrepareDialog posts the unknown-info and error runners.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation recorded once in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Each connection is given this activity to report the bound service back to.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	/**
	 * Update the seek bar on the activity while playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinker(this));
	/**
	 * Posted to run one second later by refreshPlaybackUi while the player is playing.
	 */
	Runnable timeTicker = new PlaybackProgressRefresher(this);

	/**
	 * Builds share text as the item's name followed by whichever of title, artist and album are
	 * non-empty in parentheses, comma-separated, then the URI when the item asks for it, all
	 * passed through the listening_to format. Name and title both come from getTitle. Example:
	 * title "Song", artist "Band", no album gives "Song (Song, Band)". With no title the text is
	 * the URI alone; with a null item the format gets an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String info = "";
		if (item != null) {
			final String name = item.getTitle();
			if (name != null && name.length() > 0) {
				final String title = item.getTitle();
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final boolean hasTitle = (title != null && title.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);

				info = name;
				if (hasTitle || hasArtist || hasAlbum) {
					info += " (";
					if (hasTitle) {
						info += title;
						if (hasArtist) {
							info += ", " + artist;
						}
						if (hasAlbum) {
							info += ", " + album;
						}
					} else {
						if (hasArtist) {
							info += artist;
							if (hasAlbum) {
								info += ", " + album;
							}
						} else {
							if (hasAlbum) {
								info += album;
							}
						}
					}
					info += ")";
				}
				if (item.isUriShown()) {
					if (info.length() > 0) {
						info += " ";
					}
					info += item.getUri();
				}
			} else {
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					info = item.getUri();
				}
			}
		}
		info = getString(R.string.listening_to, info);
		return info;
	}
	/**
	 * Applies the mode to the service and the activity's playlist, then commits it under
	 * REPEAT_MODE, which getRepeatMode and every playlist load read back; a null or empty message
	 * skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences shared = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if (shared != null) {
			SharedPreferences.Editor editor = shared.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	/** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		// An unknown stored name makes valueOf throw.
		return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}
	/**
	 * Unlike setRepeatMode, this also updates the service's own playlist object, which may be a
	 * different object from the activity's.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) playlist.setPlaylistMode(mode);
		Playlist activePlaylist = null;
		if (audioService != null) activePlaylist = audioService.getPlaylist();
		if (activePlaylist != null) activePlaylist.setPlaylistMode(mode);
		SharedPreferences shared = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if (shared != null) {
			SharedPreferences.Editor editor = shared.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(Radio85024.this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	/**
	 * A stored PLAYLIST_MODE wins; without one the mode comes from the activity's playlist, then
	 * from the service, and finally SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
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
	 * Stores the first visible row and its pixel offset so refreshListAdapter can return the list
	 * to the same spot, plus the playlist's state and current index. Example: row 5 scrolled 20 px
	 * past the top saves listIndex 5 and listTop -20; an empty list saves top 0.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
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
	 * True only with a bound service whose playlist matches this activity's by
	 * Playlist.isSamePlaylist; the broadcast handlers and controls use it to tell this playlist's
	 * playback from another's.
	 */
	final boolean isPlayingFromPlaylist() {
		if (audioService == null || playlist == null) return false;
		return playlist.isSamePlaylist(audioService.getPlaylist());
	}
	/**
	 * A missing telephony service counts as having telephony; only PHONE_TYPE_NONE reports none,
	 * which hides the ringtone entry and blocks setting a ringtone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	/**
	 * Whether the cache service holds a local copy of the given URI.
	 */
	boolean isCachedFileAvailable(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}
	/**
	 * The adapter is created on first call and afterwards just given the current playlist, then
	 * the list scrolls to the spot saved by savePlaybackState, row 0 at offset 0 when none was
	 * saved. A null list does nothing.
	 */
	void refreshListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85024));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}
			// A pending sync starts track 0 only if the player is idle, or stopped on another
			// playlist, so running playback isn't interrupted; the flag is cleared either way.
			if (pendingSync && playlist != null && audioService != null) {
				boolean activeListMatches = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !activeListMatches)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}
	/**
	 * Hand a freshly loaded playlist to the audio service, keeping the track it is on.
	 */
	void syncServicePlaylist(Playlist loaded) {
		if (audioService != null && loaded != null) {
			Playlist playing = audioService.getPlaylist();
			// A service with no playlist just receives the loaded one.
			if (playing != null) {
				// When the service holds a different object than the activity's playlist, its
				// track is found in the loaded copy: by the service's index if that still names
				// the playing item, else by item and then by URI. An index that isn't found leaves
				// the copy's index as it is, and a service on an unrelated playlist is left
				// untouched.
				if (!playing.equals(playlist)) {
					if (!playing.isSamePlaylist(loaded)) {
						return;
					}
					int trackIndex = playing.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(playing.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = loaded.indexOf(currentItem);
							if (trackIndex == -1) trackIndex = loaded.indexOfUri(currentItem.getUri());
						} else {
							trackIndex = -1;
						}
					}
					if (loaded.isValidIndex(trackIndex)) {
						loaded.setCurrentIndex(trackIndex);
					}
				}
				// The copy takes the live player state so the list shows what is really playing.
				loaded.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(loaded);
			audioService.notifyPlaylistChanged();
		}
	}
	/**
	 * Redraws the time text and play/pause buttons from the service, only when it plays this
	 * activity's playlist. A position of -1 shows 0:00. The title is taken from the service only
	 * while titleView is still null, which playTrack and onStop force by clearing it.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null) {
			boolean fromPlaylist = isPlayingFromPlaylist();
			if (fromPlaylist) {
				if (audioService.hasCurrentTrack()) {
					if (titleView == null) setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1) {
						setElapsedTime(TimeFormat.formatDuration(position));
					} else {
						setElapsedTime("0:00");
					}
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying && timeView != null) {
						// Schedules timeTicker 1000 ms ahead while playing.
						timeView.postDelayed(timeTicker, 1000);
					}
				} else {
					setElapsedTime("0:00");
				}
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseVisibility(isPlaying);
			}
		}
	}
	/**
	 * Pause shows and play hides only when playing and the service plays this playlist; in every
	 * other case play shows. Buttons are looked up lazily because they live in the inflated
	 * controls stub.
	 */
	void updatePlayPauseVisibility(boolean isPlaying) {
		boolean fromPlaylist = isPlaying && isPlayingFromPlaylist();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (fromPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (fromPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The playlist is put in the manager's static slot before the SAVE intent is sent, so the
	 * manager saves this one; the file name matches the one LOAD and EXPAND use.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.action.SAVE", null, Radio85024.this, Radio85024_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85024_playlist.json");
		Radio85024_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	/**
	 * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String labelText = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			labelText = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			labelText = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			labelText = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return labelText;
	}
	/**
	 * Checks run in order: external storage mounted, playlist present, valid index and item, not a
	 * live stream, telephony when the type is ringtone. Each failure shows a long toast; only when
	 * all pass is SetRingtoneService started with the item, its folder and the type.
	 */
	private void setAsRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) item = playlist.getItem(index);
				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						String text = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String text = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Marks trackOffset current, hands the playlist to the service with autoplay off, and starts
	 * its play action with that index. The first play also binds the service; once bound the
	 * controls refresh at once. Without a service or an item at that row only the current index
	 * changes.
	 */
	void playTrack(int trackOffset) {
		if (playlist != null) playlist.setCurrentIndex(trackOffset);
		if ((AudioItem)getListAdapter().getItem(trackOffset) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Radio85024.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackOffset);
			startService(intent);
			// Clearing the cached view lets the next refreshPlaybackUi take the title from the
			// service.
			titleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	void setElapsedTime(String duration) {
		if (timeView == null) timeView = (TextView)findViewById(R.id.time_current);
		if (timeView != null) timeView.setText(duration);
	}
	/**
	 * statusText is stored first so the text survives when the view isn't found yet.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (titleView == null) titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setText(text);
		}
	}
	/**
	 * Builds a playlist shell with the folder, source, saved modes and owner, parks it in the
	 * manager's static slot, and asks the manager to fill it from the four track resource arrays
	 * and save it under the shared file name, showing the spinner meanwhile. If build returns null
	 * it toasts and rebinds the list with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio85024_PlaylistManager.class);
		Playlist scan = new PlaylistExpander(this)
		.setFolder("Radio85024/radio_playlist_433380_276233_85024")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (scan != null) {
			Radio85024_PlaylistManager.setCurrentPlaylist(scan);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85024_track_files);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85024_track_titles);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85024_track_descriptions);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85024_track_types);
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85024_playlist.json");
			intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// Recorded before the default handling finishes the activity.
		AnalyticsTracker.trackBackPressed(this);
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
				switch (viewId) {
				case R.id.play:
					// Play first hands this playlist to the service, then starts its play action
					// at the playlist's current index, or 0 without a playlist.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
						Intent intent = new Intent(audioService.getPlayAction(), null, Radio85024.this, audioService.getClass());
						int position = (playlist != null) ? playlist.getCurrentIndex() : 0;
						intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
						intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
						startService(intent);
					}
					break;

				case R.id.pause:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getPauseAction(), null, Radio85024.this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(), null, Radio85024.this, audioService.getClass());
						startService(intent);
					}
					break;

				case R.id.prev:
					// Previous and next go through the service only when it plays this playlist;
					// otherwise they only move the list's current row and redraw it.
					if (isPlayingFromPlaylist()) {
						Intent intent = new Intent(audioService.getPreviousAction(), null, Radio85024.this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.next:
					if (isPlayingFromPlaylist()) {
						Intent intent = new Intent(audioService.getNextAction(), null, Radio85024.this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;

				case R.id.indicator_shuffle_box:
					// Any mode other than SEQUENTIAL counts as on, so the toggle always turns it
					// back to SEQUENTIAL.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;

				case R.id.indicator_repeat_box:
					// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
					// step.
					RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode) {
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
					break;
			}
		}
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int contextId = item.getItemId();
		// Entries were added with the list position as item id, so adding listOffset gives the
		// playlist index; the group id then picks the action, and unknown groups go to the
		// superclass.
		if (contextId != -1) {
			contextId += listOffset;
			switch (item.getGroupId()) {
			case ITEM_CONTEXT_MENU_RINGTONE_ID:
				if (ringtoneAllowed) setAsRingtone(contextId, RingtoneManager.TYPE_RINGTONE);
				break;
			case ITEM_CONTEXT_MENU_NOTIFICATION_ID:
				if (notificationAllowed) setAsRingtone(contextId, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case ITEM_CONTEXT_MENU_ALARM_ID:
				if (alarmAllowed) setAsRingtone(contextId, RingtoneManager.TYPE_ALARM);
				break;
			case ITEM_CONTEXT_MENU_SHARE_ID:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(contextId);
						if (audioItem != null) {
							String info = buildNowPlayingText(audioItem);
							if (info.length() == 0) {
								info = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, info);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case ITEM_CONTEXT_MENU_TRACK_INFO_ID: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(contextId);
					if (audioItem != null) {
						boolean liveStream = audioItem.getSourceType().isLiveStream();
						// The item is stored for onPrepareDialog, which starts the fetch when the
						// loading dialog is shown.
						pendingItem = audioItem;
						showDialog(DIALOG_TRACK_INFO_LOADING);
					}
				}
				break;
			}
			case ITEM_CONTEXT_MENU_DOWNLOAD_AND_PLAY_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(contextId);
					// Only cacheable, non-live items download; a bound cache service is called
					// directly, otherwise a DOWNLOAD intent starts it with the URI and autoplay
					// flag.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case ITEM_CONTEXT_MENU_DOWNLOAD_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(contextId);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case ITEM_CONTEXT_MENU_CANCEL_DOWNLOAD_ID:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(contextId);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case ITEM_CONTEXT_MENU_PLAY_ID:
				playTrack(contextId);
				break;
			case ITEM_CONTEXT_MENU_PLAY_NOW_ID:
				playTrack(contextId);
				break;
			case ITEM_CONTEXT_MENU_PAUSE_ID:
				if (audioService != null) {
					// Pause and stop act only when the row is the current track of the playlist
					// the service is playing.
					boolean isSame = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextId));
					if (isSame) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent2 = new Intent(audioService.getPauseAction(), null, Radio85024.this, audioService.getClass());
						startService(intent2);
					}
				}
				break;
			case ITEM_CONTEXT_MENU_STOP_ID:
				if (audioService != null) {
					boolean isSame = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextId));
					if (isSame) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent2 = new Intent(audioService.getStopAction(), null, Radio85024.this, audioService.getClass());
						startService(intent2);
					}
				}
				break;
			case ITEM_CONTEXT_MENU_MARK_FOR_REDOWNLOAD_ID: {
				if (audioService != null && playlist != null) {
					boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextId);
					boolean update = false;
					// For the playing track the player is released and the cached size reset to 0;
					// for other rows only the size is reset, and only with a bound cache service.
					// The list redraws only if something changed.
					if (isSame) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setItemSize(playlist.getItemUri(contextId), 0);
						}
						update = true;
					} else {
						if (cacheService != null) {
							cacheService.setItemSize(playlist.getItemUri(contextId), 0);
							update = true;
						}
					}
					if (update) {
						BaseAdapter updatedAdapter = (BaseAdapter)getListAdapter();
						if (updatedAdapter != null) updatedAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case ITEM_CONTEXT_MENU_DELETE_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(contextId);
					if (audioItem != null) {
						// A bound cache service removes the file directly; otherwise a DELETE
						// intent starts the service.
						if (cacheService != null) {
							cacheService.removeFromCache(audioItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls come from a stub; ViewStub.NO_ID keeps the inflated root's own id, and a
		// null inflate hides the stub.
		ViewStub controlSplit = (ViewStub)findViewById(R.id.music_controls);
		if (controlSplit != null) {
			controlSplit.setLayoutResource(R.layout.radio_controls);
			controlSplit.setInflatedId(ViewStub.NO_ID);
			View controlGroup = controlSplit.inflate();
			if (controlGroup == null) {
				controlSplit.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView)controlGroup.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						titleText.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the layout's colour if the value can't be parsed.
					}
				}
			}
		}
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		// Read once; a recreated instance starts at -1 and reads it again.
		if (themeId == -1) themeId = UiHelper.getActivityIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeAsUpNav = themeHelper.shouldUseHomeAsUp(Radio85024.this, "gallery");
			UiHelper.setupActionBar(actionBar, false, useHomeAsUpNav);
			UiHelper.applyTheme(this, actionBar, themeId);
		}
		ListView mainList = getListView();
		registerForContextMenu(mainList);
		backgroundView = (ImageView)findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageSampler.loadBitmapInto(backgroundView, getResources(), R.drawable.radio85024_background_image);
		}
		boolean trackInfoRequested;
		// Restores the track-info fields and flags onSaveInstanceState stored; trackInfoRequested
		// is true if a fetch was pending or the dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoRequested = pendingItem != null ? true : showingTrackInfo;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoRequested = false;
		}
		pendingSync = false;
		// With no load running, an expandable playlist is requested from the manager's saved file
		// and applied later by PlaylistManagerReceiver; otherwise the playlist is built here from
		// the resource arrays and bound at once. With a load already running, only the flags and
		// spinner are restored.
		if (!Radio85024_PlaylistManager.isLoading(Radio85024.this)) {
			playlistExpandable = Playlist.isExpandable(Radio85024.this, R.array.Radio85024_track_types, R.array.Radio85024_track_files);
			if (playlistExpandable) {
				needsRefresh = true;
				// Accept a saved playlist up to one day old, unless track info is involved.
				long maxAge = (!showingTrackInfo && !trackInfoRequested) ? 24 * 60 * 60 * 1000L : 0;
				Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.action.LOAD", null, Radio85024.this, Radio85024_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85024_playlist.json");
				intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				playlist = new PlaylistExpander(Radio85024.this)
				.setFolder("Radio85024/radio_playlist_433380_276233_85024")
				.addTracks(Radio85024.this, R.array.Radio85024_track_files, R.array.Radio85024_track_titles, R.array.Radio85024_track_descriptions, R.array.Radio85024_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				refreshListAdapter(mainList);
			}
		} else {
			// Without saved state the flags are recomputed; with it they were restored above.
			if (savedInstanceState == null) needsRefresh = playlistExpandable = Playlist.isExpandable(Radio85024.this, R.array.Radio85024_track_types, R.array.Radio85024_track_files);
			if (Radio85024_PlaylistManager.isExpanding(Radio85024.this)) showRefreshSpinner();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.trackCreate();
		ServiceHelper.init(Radio85024.this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();
	}
	/**
	 * Entries use the adapter position as item id and the action as group, as
	 * onContextItemSelected expects. Track info appears only when the row has an item, and the
	 * ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = adapterInfo.position;
		index += listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(ITEM_CONTEXT_MENU_TRACK_INFO_ID, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(ITEM_CONTEXT_MENU_RINGTONE_ID, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) menu.add(ITEM_CONTEXT_MENU_NOTIFICATION_ID, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed) menu.add(ITEM_CONTEXT_MENU_ALARM_ID, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed) menu.add(ITEM_CONTEXT_MENU_SHARE_ID, adapterInfo.position, ContextMenu.NONE, R.string.audio_context_menu_share);
		}
	}
	/**
	 * Managed dialogs are built once per id here; the fetch and field filling happen in
	 * onPrepareDialog, which runs on each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TRACK_INFO_LOADING: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio85024CancelMetadataListener(this));
			break;
		}
		case DIALOG_ABOUT_ID:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID: {
			// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's fields.
			trackInfoView = LayoutInflater.from(Radio85024.this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Radio85024.this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DefaultConfirmDialogClickListener(this))
			.setOnCancelListener(new Radio85024CancelFlagListener(this))
			.create();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Two menus are inflated into one. Share is removed unless shareEnabled, and refresh is kept
	 * only when needsRefresh, replaying a spinner request that came before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = buildShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning) showRefreshSpinner();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Prefers the service's now-playing text, treating the no-track string as empty, plus the URI
	 * when shown; without a service track it uses the playlist's current item; with nothing it
	 * falls back to the app title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && nowPlayingText.equals(getString(R.string.no_track))) nowPlayingText = "";
			if (nowPlayingText != null && (nowPlayingText.length() > 0)) {
				text = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShown()) {
				if (text.length() > 0) text += " ";
				text += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}
	/**
	 * Without a menu item the request is remembered in refreshSpinning for onCreateOptionsMenu;
	 * once the spinner is shown the flag is cleared.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		refreshSpinning = false;
	}
	/**
	 * Cancels any running info fetch and drops the service and background image references so they
	 * aren't kept by this destroyed instance.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.trackDestroy(this);
		super.onDestroy();
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position plus listOffset is the playlist index; negative results are ignored.
		int itemId = position + listOffset;
		if (itemId >= 0) {
			playTrack(itemId);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent2 = new Intent(audioService.getStopAction(), null, Radio85024.this, audioService.getClass());
				startService(intent2);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saving the scroll spot first lets refreshListAdapter restore it when the expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent sendIntent = buildShareIntent();
			startActivity(sendIntent);
			handled = true;
			break;
		// Shuffle items change the mode but leave handled false, so they still pass to UiHelper
		// and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only when a playlist exists.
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
			Toast.makeText(Radio85024.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Unhandled items go to UiHelper first, then to the superclass.
		if (!handled) {
			if (UiHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				if (super.onOptionsItemSelected(item)) {
					handled = true;
				}
			}
		}
		return handled;
	}
	@Override
	protected void onPause() {
		AnalyticsTracker.trackPause(this);
		super.onPause();
		// Scroll position and playback state are saved on every pause.
		savePlaybackState();
		configChanging = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		// Each field's heading, divider and text show only when its value is non-empty; an empty
		// title shows track_has_no_title instead. A shown description also posts a scroll task to
		// the scroll view.
		case DIALOG_TRACK_INFO_ID:
			if (showingTrackInfo && trackInfoView != null)  {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						textView.setText(infoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(infoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							Runnable scrollToPosition = new ScrollToPositionTask(this, scrollView);
							scrollView.post(scrollToPosition);
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		// The fetch starts here: live streams use RemoteTrackInfoTask, asset items read through an
		// AssetFileDescriptor under the playlist folder, and others use MetadataLoader; each
		// reports to a listener holding the item.
		case DIALOG_TRACK_INFO_LOADING: {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSourceType().isLiveStream()) {
					pendingItem = item;
					StreamMetadataReadyListener onArrived = new StreamMetadataReadyListener(Radio85024.this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(onArrived);
					currentTask = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					pendingItem = item;
					TrackInfoArrivedListener onArrived = new TrackInfoArrivedListener(Radio85024.this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask local = new AssetTrackInfoTask(onArrived);
						currentTask = local;
						try {
							String name = item.getUri();
							// Example: folder "music" and URI "a.mp3" open "music/a.mp3"; an empty
							// folder leaves the name as it is.
							String path = playlist != null ? playlist.getFolder() : "Radio85024/radio_playlist_433380_276233_85024";
							if (path != null && !"".equals(path)) {
								name = path + "/" + name;
							}
							AssetFileDescriptor afd = getAssets().openFd(name);
							local.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new UnknownTrackInfoRunner(Radio85024.this, item));
							}
						}
					} else {
						MetadataLoader loader = new MetadataLoader(onArrived);
						currentTask = loader;
						loader.execute(item.getUri());
					}
				}
			} else {
				// With no pending item an error notifier is posted instead of a fetch.
				if (handler != null) {
					handler.post(new TrackInfoErrorNotifier(Radio85024.this));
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
		// Restart is tracked only for expandable playlists.
		if (playlistExpandable) AnalyticsTracker.trackRestart();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list applies it.
		listState = savedInstanceState.getParcelable("listState");
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AnalyticsTracker.trackResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		// Everything written here is read back under the same keys in onCreate and
		// onRestoreInstanceState; the dialog scroll is only captured while the info dialog is up.
		super.onSaveInstanceState(out);
		listState = getListView().onSaveInstanceState();
		out.putParcelable("listState", listState);
		if (pendingItem != null) out.putParcelable("GettingTrackInfo", pendingItem);
		out.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)  {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				out.putInt("TrackInfoScrollY", scrollY);
			}
		}
		out.putString("TrackInfoTitle", infoTitle);
		out.putString("TrackInfoAlbum", infoAlbum);
		out.putString("TrackInfoArtist", infoArtist);
		out.putString("TrackInfoYear", infoYear);
		out.putString("TrackInfoShoutcast", infoShoutcast);
		out.putString("TrackInfoDescription", infoDescription);
		out.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		out.putBoolean("NeedRefreshAction", needsRefresh);
		out.putBoolean("PlaylistIsExpandable", playlistExpandable);
		out.putString("StatusText", statusText);
	}
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlaybackMode(this);
		// Binds once, guarded by both flags; the bind creates the service if needed.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, Radio85024.this, AudioService.class);
			intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, so repeated starts never
		// double-register.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio85024$AudioServiceReceiver(this);
			if (audioReceiver != null) registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio85024$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev276233.app433380.Radio85024.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio85024$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
		}
		// Brings the controls up to date with the service if it is already bound.
		refreshPlaybackUi();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless a save is already running.
		if (playlistExpandable && !Radio85024_PlaylistManager.isSaving(Radio85024.this)) {
			savePlaylist();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Unbinds only when bound; a bind still in flight leaves serviceBinding set.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cleared so setTrackTitle and the receivers look the views up again after the next start.
		titleView = null;
		seekBar = null;
		hideRefreshSpinner();
		AnalyticsTracker.trackStop(this);
	}
	@Override
	protected void onUserLeaveHint() {
		// Playback carries on in the service; nothing to do here.
	}
}
