/*
 * Plays a fixed list of audio tracks through a bound audio service, showing them as a list with
 * play, pause, stop, previous and next controls. onCreate either builds the playlist straight from
 * resource arrays or, when those tracks can be expanded, asks the playlist manager service to load
 * a saved copy. That result arrives in Radio90060$PlaylistManagerReceiver, which calls
 * applyPlaylist and updateListAdapter. onStart binds the audio service and registers three
 * receivers, and onStop saves, unbinds and unregisters them, so broadcasts reach this screen only
 * between those two calls. The activity's playlist and the service's playlist are separate
 * objects, compared with isSamePlaylist before a control acts on the service.
 */
package com.mivorio.dev276233.app433380;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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
import android.media.AudioManager;

public class Radio90060 extends
SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    private static HomeUpHelper imageHelper = new HomeUpHelper();
    private Radio90060$PlaylistManagerReceiver playlistManagerReceiver;
    private MetadataCacheStatusTask loadTask;
    private View trackInfoView;
    /**
     * Stays -1 until onCreate asks UiHelper for this activity's index. It is also used to find the
     * app title for share text.
     */
    int themeIndex = -1;
    private PlaybackMode sourceType = PlaybackMode.STREAM;
    /**
     * The track whose info dialog is pending or loading. It is saved across recreation under
     * GettingTrackInfo and cleared in onDestroy.
     */
    AudioItem trackInfoItem;
    TrackInfoLoader trackInfoTask;
    Playlist playlist;
    /**
     * The last text passed to setTrackTitle, kept even when the title view cannot be found, and
     * saved under StatusText.
     */
    String statusText;
    AudioService audioService;
    /**
     * Scroll offset of the info dialog's text. onSaveInstanceState writes it and onCreate reads it
     * back.
     */
    int trackInfoScrollY;
    private Toast statusToast = null;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    /**
     * When true, the next updateListAdapter that runs with a service starts track 0 if the service
     * is free. onCreate sets it to false.
     */
    boolean needsListRefresh;
    private boolean retainingInstance;
    /**
     * Added to list positions to turn them into playlist indices for clicks and context menus.
     */
    private int listOffset;
    AudioCacheStore pendingAction;
    /**
     * The list's scroll state, carried from onRestoreInstanceState to onResume and then dropped.
     */
    private Parcelable listState;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView timeCurrentView;
    SeekBar seekBar;
    /**
     * True while bound. bindRequested keeps onStart from starting a second bind while one is
     * pending; onStop clears both.
     */
    boolean serviceBound;
    private boolean bindRequested;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio90060$AudioServiceReceiver audioServiceReceiver;
    private Radio90060$SetRingtoneReceiver setRingtoneReceiver;
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled;
    boolean refreshPending;
    private final Handler mainHandler;
    private int lastRotation;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Started and stopped by startProgressTimer and stopProgressTimer as the playback state
     * changes.
     */
    ProgressTimer progressUpdater;
    /**
     * Posted on the time view one second after updatePlaybackUi finds the service playing.
     */
    Runnable positionUpdater;
    private MenuItem refreshMenuItem;
    /**
     * Set when refresh progress was asked for before the refresh menu item existed.
     * onCreateOptionsMenu applies it later.
     */
    private boolean showProgress;
    /**
     * Whether the options menu keeps its refresh item. onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * Views and services do not exist yet, so only plain state and the callback objects are set
     * here. new Handler() attaches to the looper of the thread that builds the activity.
     */
    public Radio90060() {
	this.themeIndex = -1;
	this.sourceType = PlaybackMode.STREAM;
	this.playlist = null;
	this.audioService = null;
	this.statusToast = null;
	this.serviceBound = false;
	this.bindRequested = false;
	this.ringtoneEnabled = false;
	this.notificationSoundEnabled = false;
	this.alarmSoundEnabled = false;
	this.shareEnabled = true;
	this.shareProviderEnabled = false;
	this.refreshPending = false;
	this.mainHandler = new Handler();
	this.lastRotation = -1;
	this.audioServiceConnection = new AudioServiceConnection3(this);
	this.cacheServiceConnection = new CacheServiceConnection10(this);
	this.progressUpdater = new ProgressTimer(new BlinkRunnable7(this));
	this.positionUpdater = new ProgressUpdateRunnable6(this);
    }

    /**
     * Builds share text for an item. It starts with the title, then puts the non-empty values
     * among artist, album and year in brackets, then appends the URI when the item asks for it; an
     * untitled item uses its URI instead. For title Song, artist Ann and year 1999 with no album,
     * the inner text is Song (Ann, 1999). The result is always wrapped in the listening_to string,
     * even when the inner text is empty, as it is for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
	String text;
	if (item != null) {
	    text = item.getTitle();
	    if (text != null && text.length() > 0) {
		String artist = item.getArtist();
		String album = item.getAlbum();
		String year = item.getYear();
		boolean hasArtist = artist != null
			&& artist.length() > 0;
		boolean hasAlbum = album != null
			&& album.length() > 0;
		boolean hasYear = year != null
			&& year.length() > 0;
		if (hasArtist || hasAlbum || hasYear) {
		    text = text + " (";
		    if (hasArtist) {
			text = text + artist;
			if (hasAlbum) {
			    text = text + ", " + album;
			}
			if (hasYear) {
			    text = text + ", " + year;
			}
		    } else if (hasAlbum) {
			text = text + album;
			if (hasYear) {
			    text = text + ", " + year;
			}
		    } else if (hasYear) {
			text = text + year;
		    }
		    text = text + ")";
		}
		// The URI follows the title text after a space, for example Song (Ann, 1999) followed by a
		// space and the URI.
		if (item.isUriShown()) {
		    if (text.length() > 0) {
			text = text + " ";
		    }
		    text = text + item.getUri();
		}
	    } else {
		text = item.getUri();
		if (text == null || text.length() <= 0) {
		    text = "";
		} else {
		    text = item.getUri();
		}
	    }
	} else {
	    text = "";
	}
	return getString(R.string.listening_to, new Object[] { text });
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays. The
     * playlist built here, which has no tracks added, is passed over through the manager's static
     * current playlist before the service starts. The result comes back as a PLAYLIST_EXPANDED or
     * ERROR broadcast, and the refresh spinner stays visible until the receiver hides it.
     */
    final void expandPlaylist() {
	Intent expandIntent = new Intent("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio90060_PlaylistManager.class);
	Playlist tempList = new PlaylistExpander(this).setFolder("Radio90060/radio_playlist_433380_276233_90060").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
	if (tempList != null) {
	    Radio90060_PlaylistManager.setCurrentPlaylist(tempList);
	    expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90060_track_files);
	    expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90060_track_titles);
	    expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90060_track_descriptions);
	    expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90060_track_types);
	    expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90060_playlist.json");
	    expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    startService(expandIntent);
	    showRefreshProgress();
	    return;
	}
	// If the builder returns null, a toast reports the failure and the list is rebound to the
	// current playlist.
	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	updateListAdapter(getListView());
    }

    /**
     * A saved preference wins. With none saved, the mode comes from the activity's playlist, then
     * from the service, and otherwise defaults to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
	String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
	PlaylistMode result = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
	if (result == null) {
	    if (playlist != null) {
		return playlist.getPlaylistMode();
	    }
	    if (audioService != null) {
		return audioService.getPlaylistMode();
	    }
	    return PlaylistMode.SEQUENTIAL;
	}
	return result;
    }

    /**
     * Stores the first visible row and its pixel offset so updateListAdapter can restore the
     * scroll. For example, row 5 scrolled up by 12 pixels saves listIndex 5 and listTop -12. When
     * a playlist exists, its playback state and current track index are stored as well.
     */
    private void saveListPosition() {
	int position = getListView().getFirstVisiblePosition();
	View v = getListView().getChildAt(0);
	int top = v == null ? 0 : v.getTop();
	SharedPreferences prefs = getPreferences(0);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putInt("listIndex", position);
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
     * The playlist reaches the manager through its static current playlist, so that field must be
     * set before the service runs. The file name is the same one used for loading and expanding.
     */
    final void savePlaylist() {
	Intent saveIntent = new Intent("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.action.SAVE", null, this, Radio90060_PlaylistManager.class);
	saveIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90060_playlist.json");
	Radio90060_PlaylistManager.setCurrentPlaylist(playlist);
	startService(saveIntent);
    }

    /**
     * False until the service is bound and a playlist exists. Most controls use it to choose
     * between commanding the service and changing only the local playlist.
     */
    final boolean isPlayingCurrentPlaylist() {
	if (audioService == null || playlist == null) {
	    return false;
	}
	return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Also true when no telephony service is available at all.
    private boolean canUsePhone() {
	boolean available = false;
	TelephonyManager handler = (TelephonyManager) getSystemService("phone");
	if (handler == null) {
	    available = true;
	} else if (handler.getPhoneType() != 0) {
	    available = true;
	}
	return available;
    }

    /**
     * When the service holds a track, its now-playing text is used unless it is empty or the
     * no-track placeholder, and the current item's URI is appended when the item shows it.
     * Otherwise the text comes from the playlist's current item. Empty text falls back to
     * listening_to with the app title, so the intent always carries some text.
     */
    private Intent createShareIntent() {
	String text = "";
	if (audioService == null || !audioService.hasCurrentTrack()) {
	    if (!(playlist == null || playlist.getCurrentIndex() == -1)) {
		text = buildNowPlayingText(playlist.getCurrentItem());
	    }
	} else {
	    String trackText = audioService.getNowPlayingText();
	    if (trackText != null && trackText.length() > 0) {
		if (!trackText.equals(getString(R.string.no_track))) {
		    text = getString(R.string.listening_to, new Object[] { trackText });
		}
	    }
	    AudioItem item = audioService.getCurrentItem();
	    if (item != null && item.isUriShown()) {
		if (text.length() > 0) {
		    text = text + " ";
		}
		text = text + item.getUri();
	    }
	}
	if (text.length() == 0) {
	    text = getString(R.string.listening_to, new Object[] { UiHelper.getAppTitle(this, this.themeIndex) });
	}
	Intent intent = new Intent("android.intent.action.SEND");
	intent.setType("text/plain");
	intent.putExtra("android.intent.extra.TEXT", text);
	return intent;
    }

    protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
	AnalyticsTracker.trackBackPressed(this);
	super.onBackPressed();
    }

    /**
     * Play first gives the service the activity's playlist, then sends the play action with the
     * current index (0 when there is no playlist) and player type 3. This way the service plays
     * this screen's list even if it held another.
     */
    public void onClick(View v) {
	if (v != null) {
	    int id = v.getId();
	    if (id == R.id.play) {
		if (audioService != null) {
		    audioService.setPlaylist(playlist);
		    audioService.notifyPlaylistChanged();
		    Intent intent = new Intent(audioService.getPlayAction(),
			    null, this, audioService.getClass());
		    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
		// Previous and next go through the service only when it holds this playlist. Otherwise the
		// local cursor moves and the rows are redrawn, without starting playback.
		if (isPlayingCurrentPlaylist()) {
		    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
		} else if (playlist != null) {
		    playlist.moveToPrevious();
		    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    if (adapter != null) {
			adapter.notifyDataSetChanged();
		    }
		} else {
		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	    } else if (id == R.id.next) {
		if (isPlayingCurrentPlaylist()) {
		    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
		} else if (playlist != null) {
		    playlist.moveToNext(AdvanceMode.MANUAL);
		    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    if (adapter != null) {
			adapter.notifyDataSetChanged();
		    }
		} else {
		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	    } else if (id == R.id.indicator_shuffle_box) {
		// The shuffle box switches between the two modes. The repeat box cycles OFF, ONE_TRACK,
		// ALL_TRACKS and back to OFF.
		if (getPlaylistMode() ==
		PlaylistMode.SEQUENTIAL) {
		    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		} else {
		    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
	    } else if (id == R.id.indicator_repeat_box) {
		RepeatMode repeatMode = getRepeatMode();
		switch (repeatMode) {
		default:
		    break;
		case OFF:
		    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    break;
		case ONE_TRACK:
		    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    break;
		case ALL_TRACKS:
		    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    break;
		}
	    }
	}
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which can be
     * different objects, then saves it so getPlaylistMode returns it later. A null or empty toast
     * text shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
	if (playlist != null) {
	    playlist.setPlaylistMode(mode);
	}
	Playlist aqueue = null;
	if (audioService != null) {
	    aqueue = audioService.getPlaylist();
	}
	if (aqueue != null) {
	    aqueue.setPlaylistMode(mode);
	}
	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putString("PLAYLIST_MODE", mode.name());
		editor.commit();
	    }
	}
	if (toast != null && toast.length() > 0) {
	    showToast(toast);
	}
    }

    /**
     * Does nothing unless the service is playing this playlist. The title is filled from the
     * service only when the title view has not been found yet, and position -1 is shown as 0:00.
     * While playback runs, the position updater is posted once to run one second later.
     */
    final void updatePlaybackUi() {
	if (this.audioService != null && isPlayingCurrentPlaylist()) {
	    int position;
	    if (this.audioService.hasCurrentTrack()) {
		if (this.trackTitleView == null) {
		    setTrackTitle(this.audioService.getNowPlayingText());
		}
		position = this.audioService.getPosition();
		if (position != -1) {
		    setTimeText(TimeFormat.formatDuration(position));
		} else {
		    setTimeText("0:00");
		}
		if (this.audioService.isPlaying() && this.timeCurrentView != null) {
		    this.timeCurrentView.postDelayed(this.positionUpdater, 1000);
		}
	    } else {
		setTimeText("0:00");
	    }
	    updatePlayPauseButtons(this.audioService.isPlaying());
	}
    }

    /**
     * Applies the mode to the service and the activity's playlist, then saves it under
     * REPEAT_MODE, the key getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
	if (this.audioService != null) {
	    this.audioService.setRepeatMode(mode);
	}
	if (this.playlist != null) {
	    this.playlist.setRepeatMode(mode);
	}
	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
	if (prefs != null) {
	    SharedPreferences.Editor editor = prefs.edit();
	    if (editor != null) {
		editor.putString("REPEAT_MODE", mode.name());
		editor.commit();
	    }
	}
	if (toast != null && toast.length() > 0) {
	    showToast(toast);
	}
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
	return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Each item id holds the list position set in onCreateContextMenu, so listOffset plus the id
     * gives the playlist index; id -1 goes to the superclass. Groups 1 to 3 set the track as a
     * sound of type 1, 2 or 4, the codes getRingtoneTypeName names, each only when that sound type
     * is enabled. Every known group returns true even when a check stops its action, and only
     * unknown groups reach the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
	int pos = item.getItemId();
	if (pos == -1) {
	    return super.onContextItemSelected(item);
	}
	boolean handled = true;
	switch (item.getGroupId()) {
	case 1:
	    if (this.ringtoneEnabled) {
		setAsRingtone(listOffset + pos, 1);
		break;
	    }
	    break;
	case 2:
	    if (this.notificationSoundEnabled) {
		setAsRingtone(listOffset + pos, 2);
		break;
	    }
	    break;
	case 3:
	    if (this.alarmSoundEnabled) {
		setAsRingtone(listOffset + pos, 4);
		break;
	    }
	    break;
	case 4:
	    // Shares the selected item's text. A missing item or a missing playlist shows an error
	    // toast, and no activity is started.
	    if (this.shareEnabled) {
		Intent intent = null;
		if (this.playlist != null) {
		    AudioItem item2 = this.playlist.getItem(listOffset + pos);
		    if (item2 != null) {
			String text = buildNowPlayingText(item2);
			if (text.length() == 0) {
			    text = getString(R.string.listening_to, new Object[] { UiHelper.getAppTitle(this, this.themeIndex) });
			}
			intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.TEXT", text);
		    } else {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    }
		} else {
		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		if (intent != null) {
		    startActivity(intent);
		    break;
		}
	    }
	    break;
	case 6:
	    // Remembers the item and opens progress dialog 3. That dialog's onPrepareDialog starts the
	    // info lookup.
	    if (this.playlist != null) {
		AudioItem trackItem = this.playlist.getItem(listOffset + pos);
		if (trackItem != null) {
		    trackItem.getSourceType().isLiveStream();
		    this.trackInfoItem = trackItem;
		    showDialog(3);
		    break;
		}
	    }
	    break;
	case 11:
	    // Cacheable items that are not live streams are downloaded, through the bound cache
	    // service when present or otherwise by starting it with a DOWNLOAD intent. Group 11 asks
	    // for autoplay and group 12 does not.
	    if (this.playlist != null) {
		AudioItem cacheItem = this.playlist.getItem(listOffset + pos);
		if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getSourceType().isLiveStream()) {
		    if (this.audioCacheService != null) {
			this.audioCacheService.download(cacheItem.getUri(), false, true);
			break;
		    }
		    Intent downloadIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", cacheItem.getUri());
		    downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
		    startService(downloadIntent);
		    break;
		}
	    }
	    break;
	case 12:
	    if (this.playlist != null) {
		AudioItem queueItem = this.playlist.getItem(listOffset + pos);
		if (queueItem != null && queueItem.isCacheable() && !queueItem.getSourceType().isLiveStream()) {
		    if (this.audioCacheService != null) {
			this.audioCacheService.download(queueItem.getUri(), false, false);
			break;
		    }
		    Intent queueIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    queueIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", queueItem.getUri());
		    queueIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
		    startService(queueIntent);
		    break;
		}
	    }
	    break;
	case 13:
	    // Cancelling needs the cache service to be bound. Without it, nothing happens.
	    if (this.playlist != null && this.audioCacheService != null) {
		AudioItem stopItem = this.playlist.getItem(listOffset + pos);
		if (stopItem != null) {
		    this.audioCacheService.cancelDownload(stopItem.getUri());
		    break;
		}
	    }
	    break;
	case 14:
	    // Groups 14 and 15 both play the selected row.
	    playTrack(listOffset + pos);
	    break;
	case 15:
	    playTrack(listOffset + pos);
	    break;
	case 16:
	    // Pause here and stop in group 17 act only when the row is the service's current track on
	    // this playlist. Autoplay is turned off before the action is sent.
	    if (this.audioService != null && this.playlist != null) {
		boolean reloaded = false;
		if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listOffset + pos)) {
		    reloaded = true;
		}
		if (reloaded) {
		    this.audioService.notifyPlaylistChanged();
		    this.audioService.setAutoPlay(false);
		    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
		    break;
		}
	    }
	    break;
	case 17:
	    if (this.audioService != null && this.playlist != null) {
		boolean reloaded;
		reloaded = false;
		if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listOffset + pos)) {
		    reloaded = true;
		}
		if (reloaded) {
		    this.audioService.notifyPlaylistChanged();
		    this.audioService.setAutoPlay(false);
		    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
		    break;
		}
	    }
	    break;
	case 18:
	    // Sets the cached size of the row's URI to 0. When the row is the current track on this
	    // playlist, the service's player is released first. The rows are redrawn after either
	    // branch.
	    if (this.audioService != null && this.playlist != null) {
		boolean refresh = false;
		boolean reloaded = false;
		if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listOffset + pos)) {
		    reloaded = true;
		}
		if (reloaded) {
		    this.audioService.notifyPlaylistChanged();
		    this.audioService.setAutoPlay(false);
		    this.audioService.releasePlayer();
		    if (this.audioCacheService != null) {
			this.audioCacheService.setItemSize(this.playlist.getItemUri(listOffset + pos), 0);
		    }
		    refresh = true;
		} else if (this.audioCacheService != null) {
		    this.audioCacheService.setItemSize(this.playlist.getItemUri(listOffset + pos), 0);
		    refresh = true;
		}
		if (refresh) {
		    BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    if (adapter != null) {
			adapter.notifyDataSetChanged();
			break;
		    }
		}
	    }
	    break;
	case 19:
	    if (this.playlist != null) {
		// Removes the item from the cache, through the bound service when present or otherwise
		// with a DELETE intent.
		AudioItem deleteItem = this.playlist.getItem(listOffset + pos);
		if (deleteItem != null) {
		    if (this.audioCacheService != null) {
			this.audioCacheService.removeFromCache(deleteItem.getUri());
			break;
		    }
		    Intent deleteIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		    deleteIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", deleteItem.getUri());
		    startService(deleteIntent);
		    break;
		}
	    }
	    break;
	default:
	    return super.onContextItemSelected(item);
	}
	return handled;
    }

    /**
     * Runs its checks in this order: external storage mounted, a playlist, a valid index, an item
     * that is not a live stream, and, for type 1 only, a phone. The first check that fails shows
     * its toast. On success, SetRingtoneService receives the item, the playlist folder and the
     * type; Radio90060$SetRingtoneReceiver listens for its broadcasts.
     */
    private void setAsRingtone(int position, int ringtoneType) {
	if ("mounted".equals(Environment.getExternalStorageState())) {
	    if (this.playlist != null) {
		AudioItem item = null;
		if (this.playlist.isValidIndex(position)) {
		    item = this.playlist.getItem(position);
		}
		if (item != null) {
		    if (item.getSourceType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
		    } else if (canUsePhone() || ringtoneType != 1) {
			Intent intent = new Intent(this, SetRingtoneService.class);
			intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
			intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
			intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			startService(intent);
		    } else {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    }
		} else {
		    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
	    } else {
		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    }
	} else {
	    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(ringtoneType) }), Toast.LENGTH_LONG).show();
	}
    }

    /**
     * Only 1, 2 and 4 are valid. Any other value throws, so callers must pass one of these three.
     */
    private String getRingtoneTypeName(int type) {
	switch (type) {
	case 1:
	    return getString(R.string.ringtone);
	case 2:
	    return getString(R.string.notification_sound);
	case 4:
	    return getString(R.string.alarm_sound);
	default:
	    throw new IllegalArgumentException("Invalid type: " + type);
	}
    }

    /**
     * A URI counts as cached only while the cache service is bound and a file exists at the path
     * the service gives for that URI.
     */
    boolean isCached(String uri) {
	return this.audioCacheService != null && uri != null && uri.length() > 0
		&& new File(this.audioCacheService.getPath(uri)).exists();
    }

    public void onCreate(Bundle savedInstanceState) {
	boolean loadTracks = false;
	super.onCreate(savedInstanceState);
	setContentView(R.layout.audio_list);
	// The controls layout is inflated into the stub, and the stub is hidden if inflation yields no
	// view. parseColor can throw IllegalArgumentException, so it is wrapped in a try.
	ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
	if (controlsStub != null) {
	    controlsStub.setLayoutResource(R.layout.radio_controls);
	    controlsStub.setInflatedId(-1);
	    View controlsView = controlsStub.inflate();
	    if (controlsView != null) {
		TextView trackText = (TextView) controlsView.findViewById(R.id.track_title);
		if (trackText != null) {
		    try {
			trackText.setTextColor(Color.parseColor("#bebebe"));
		    } catch (IllegalArgumentException iae) {
		    }
		}
	    } else {
		controlsStub.setVisibility(View.GONE);
	    }
	}
	// Each button is looked up only if it is not set yet. Clicks on all three go to onClick.
	if (this.playButton == null) {
	    this.playButton = (ImageButton) findViewById(R.id.play);
	}
	if (this.playButton != null) {
	    this.playButton.setOnClickListener(this);
	}
	if (this.pauseButton == null) {
	    this.pauseButton = (ImageButton) findViewById(R.id.pause);
	}
	if (this.pauseButton != null) {
	    this.pauseButton.setOnClickListener(this);
	}
	if (this.stopButton == null) {
	    this.stopButton = (ImageButton) findViewById(R.id.stop);
	}
	if (this.stopButton != null) {
	    this.stopButton.setOnClickListener(this);
	}
	if (this.themeIndex == -1) {
	    this.themeIndex = UiHelper.getActivityIndex(this);
	}
	ActionBar actionBar = getSupportActionBar();
	if (actionBar != null) {
	    UiHelper.setupActionBar(actionBar, false, imageHelper.shouldUseHomeAsUp(this, "gallery"));
	    UiHelper.applyTheme(this, actionBar, this.themeIndex);
	}
	ListView list = getListView();
	registerForContextMenu(list);
	this.backgroundImage = (ImageView) findViewById(R.id.background_image);
	if (this.backgroundImage != null) {
	    ImageSampler.loadBitmapInto(this.backgroundImage, getResources(), R.drawable.radio90060_background_image);
	}
	// A saved state restores the info dialog fields, the status text and the refresh flags. A
	// saved info item means a lookup was running, which sets loadTracks.
	if (savedInstanceState != null) {
	    this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	    if (this.trackInfoItem != null) {
		loadTracks = true;
	    }
	    this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    this.statusText = savedInstanceState.getString("StatusText");
	    if (this.statusText != null) {
		setTrackTitle(this.statusText);
	    }
	    this.showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	}
	this.needsListRefresh = false;
	// When the manager is not already loading, expandable tracks are loaded from the saved file.
	// Other tracks are built straight from the resource arrays and bound to the list at once.
	if (!Radio90060_PlaylistManager.isLoading(this)) {
	    this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio90060_track_types, R.array.Radio90060_track_files);
	    if (this.playlistExpandable) {
		this.needRefreshAction = true;
		long maxAgeMillis = 0;
		if (!this.showingTrackInfo && !loadTracks) {
		    // Normally a saved file up to 86400000 ms (24 hours) old is asked for. While the info
		    // dialog is showing or pending, 0 is passed instead.
		    maxAgeMillis = 86400000;
		}
		Intent loadIntent = new Intent("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.action.LOAD", null, this, Radio90060_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90060_playlist.json");
		loadIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	    } else {
		this.playlist = new PlaylistExpander(this).setFolder("Radio90060/radio_playlist_433380_276233_90060").addTracks(this, R.array.Radio90060_track_files, R.array.Radio90060_track_titles, R.array.Radio90060_track_descriptions, R.array.Radio90060_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		updateListAdapter(list);
	    }
	} else {
	    // During a load in progress, the flags are set only on a fresh start, because a restored
	    // state already carries them. The spinner comes back if an expansion is running.
	    if (savedInstanceState == null) {
		this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio90060_track_types, R.array.Radio90060_track_files);
		this.needRefreshAction = this.playlistExpandable;
	    }
	    if (Radio90060_PlaylistManager.isExpanding(this)) {
		showRefreshProgress();
	    }
	}
	// Makes the hardware volume keys control music volume on this screen.
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	AnalyticsTracker.trackCreate();
	ServiceHelper.init(this);
	Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
	if (display != null) {
	    this.lastRotation = display.getRotation();
	}
    }

    /**
     * Cancels any running info lookup and clears the background image's drawables so the view no
     * longer holds them.
     */
    protected void onDestroy() {
	AnalyticsTracker.trackDestroy(this);
	super.onDestroy();
	AudioService service = this.audioService;
	if (this.trackInfoTask != null) {
	    this.trackInfoTask.cancel(true);
	    this.trackInfoTask = null;
	}
	this.trackInfoItem = null;
	this.audioService = null;
	if (this.backgroundImage != null) {
	    this.backgroundImage.setImageDrawable(null);
	    this.backgroundImage.setBackgroundDrawable(null);
	    this.backgroundImage = null;
	}
    }

    /**
     * Adds only the info, sound and share entries, each with the list position as its item id so
     * onContextItemSelected can find the row. The ringtone entry also needs a phone, and a row
     * with an invalid index gets no entries.
     */
    public void onCreateContextMenu(ContextMenu menu, View view,
	    ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, view, menuInfo);
	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	int index = info.position + this.listOffset;
	if (this.playlist != null && this.playlist.isValidIndex(index)) {
	    AudioItem item = this.playlist.getItem(index);
	    if (item != null) {
		menu.setHeaderTitle(item.getTitle());
		menu.add(6, info.position, 0,
			R.string.audio_context_menu_track_info);
	    } else {
		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    }
	    if (this.ringtoneEnabled && canUsePhone()) {
		menu.add(1, info.position, 0,
			R.string.audio_context_menu_ringtone);
	    }
	    if (this.notificationSoundEnabled) {
		menu.add(2, info.position, 0,
			R.string.audio_context_menu_notification_sound);
	    }
	    if (this.alarmSoundEnabled) {
		menu.add(3, info.position, 0,
			R.string.audio_context_menu_alarm_sound);
	    }
	    if (this.shareEnabled) {
		menu.add(4, info.position, 0,
			R.string.audio_context_menu_share);
	    }
	}
    }

    /**
     * Dialog 2 shows track info and keeps its view in trackInfoView for onPrepareDialog to fill.
     * Dialog 3 is an indeterminate progress dialog whose cancel listener belongs to the lookup.
     * Any other id goes to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	switch (id) {
	case 0:
	    dialog = DialogFactory.createDialog(this);
	    break;
	case 2:
	    this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	    dialog = new AlertDialog.Builder(this)
		    .setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
		    .setPositiveButton(android.R.string.ok, new MetadataDialogClickListener(this))
		    .setOnCancelListener(new MetadataDialogCancelListener(this)).create();
	    break;
	case 3:
	    ProgressDialog progressDialog = new ProgressDialog(this);
	    dialog = progressDialog;
	    progressDialog.setMessage(getString(R.string.getting_track_info));
	    progressDialog.setIndeterminate(true);
	    progressDialog.setOnCancelListener(new MetadataTaskCancelListener(this));
	    break;
	default:
	    dialog = super.onCreateDialog(id);
	    break;
	}
	return dialog;
    }

    /**
     * The share item stays only when the provider is enabled, and its intent is built now, so it
     * reflects the track at the time the menu is created. The refresh item stays only when
     * needRefreshAction is set, and a spinner asked for earlier appears once the item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.radio_list_options_menu, menu);
	if (this.shareProviderEnabled) {
	    MenuItem shareMenuItem = menu.findItem(R.id.share);
	    if (shareMenuItem != null) {
		ShareActionProvider actionProvider =
			(ShareActionProvider) shareMenuItem.getActionProvider();
		actionProvider.setShareHistoryFileName("share_history.xml");
		actionProvider.setShareIntent(createShareIntent());
	    }
	} else {
	    menu.removeItem(R.id.share);
	}
	inflater.inflate(R.menu.default_options_menu, menu);
	if (this.needRefreshAction) {
	    this.refreshMenuItem = menu.findItem(R.id.refresh);
	    if (this.showProgress) {
		showRefreshProgress();
	    }
	} else {
	    this.refreshMenuItem = null;
	    menu.removeItem(R.id.refresh);
	}
	return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shuffle items leave handled false, so they still pass to UiHelper and the superclass. Repeat
     * items count as handled only when a playlist exists.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = false;
	switch (item.getItemId()) {
	case R.id.stop:
	    if (this.audioService != null) {
		startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
	    }
	    handled = true;
	    break;
	case R.id.refresh:
	    // The scroll position is saved before expanding so that updateListAdapter restores it when
	    // the new playlist is bound.
	    saveListPosition();
	    expandPlaylist();
	    handled = true;
	    break;
	case R.id.share:
	    Intent intent = createShareIntent();
	    startActivity(intent);
	    handled = true;
	    break;
	case R.id.shuffle_mode_on:
	    setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    break;
	case R.id.shuffle_mode_off:
	    setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    break;
	case R.id.repeat_mode_off:
	    if (this.playlist != null) {
		setRepeatMode(RepeatMode.OFF, null);
		handled = true;
	    }
	    break;
	case R.id.repeat_mode_single:
	    if (this.playlist != null) {
		setRepeatMode(RepeatMode.ONE_TRACK, null);
		handled = true;
	    }
	    break;
	case R.id.repeat_mode_all:
	    if (this.playlist != null) {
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
	    if (this.playlist != null) {
		AudioService service = this.audioService;
	    }
	    // Every other case reports that there is no current track.
	    Toast.makeText(this,
		    R.string.no_current_track, Toast.LENGTH_LONG).show();
	    handled = true;
	    break;
	}
	if (!handled && (UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))) {
	    handled = true;
	}
	return handled;
    }

    /**
     * Saves the list position each time the activity leaves the foreground.
     */
    protected void onPause() {
	AnalyticsTracker.trackPause(this);
	super.onPause();
	saveListPosition();
	this.retainingInstance = false;
    }

    /**
     * For dialog 2, each field's heading, divider and text are shown only when its value is
     * non-empty. Only the title instead falls back to a no-title string. Artist, album, year,
     * shoutcast and description all follow the same pattern.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
	super.onPrepareDialog(id, dialog);
	if (id == 2) {
	    if (this.showingTrackInfo && this.trackInfoView != null) {
		String empty;
		TextView text = (TextView) this.trackInfoView.findViewById(R.id.title_text);
		if (text != null) {
		    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
			empty = getString(R.string.track_has_no_title);
			text.setText(empty);
		    } else {
			text.setText(this.trackInfoTitle);
		    }
		}
		View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
		View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
		TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
		if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
		    if (artistHeading != null) {
			artistHeading.setVisibility(View.GONE);
		    }
		    if (artistLine != null) {
			artistLine.setVisibility(View.GONE);
		    }
		    if (artistText != null) {
			artistText.setVisibility(View.GONE);
		    }
		} else {
		    if (artistHeading != null) {
			artistHeading.setVisibility(View.VISIBLE);
		    }
		    if (artistLine != null) {
			artistLine.setVisibility(View.VISIBLE);
		    }
		    if (artistText != null) {
			artistText.setText(this.trackInfoArtist);
			artistText.setVisibility(View.VISIBLE);
		    }
		}
		View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
		View albumLine = this.trackInfoView.findViewById(R.id.album_line);
		TextView albumText =
			(TextView) this.trackInfoView.findViewById(R.id.album_text);
		if (this.trackInfoAlbum == null ||
				this.trackInfoAlbum.length() <= 0) {
		    if (albumHeading != null) {
			albumHeading.setVisibility(View.GONE);
		    }
		    if (albumLine != null) {
			albumLine.setVisibility(View.GONE);
		    }
		    if (albumText != null) {
			albumText.setVisibility(View.GONE);
		    }
		} else {
		    if (albumHeading != null) {
			albumHeading.setVisibility(View.VISIBLE);
		    }
		    if (albumLine != null) {
			albumLine.setVisibility(View.VISIBLE);
		    }
		    if (albumText != null) {
			albumText.setText(this.trackInfoAlbum);
			albumText.setVisibility(View.VISIBLE);
		    }
		}
		View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
		View yearLine = this.trackInfoView.findViewById(R.id.year_line);
		TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
		if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
		    if (yearHeading != null) {
			yearHeading.setVisibility(View.GONE);
		    }
		    if (yearLine != null) {
			yearLine.setVisibility(View.GONE);
		    }
		    if (yearText != null) {
			yearText.setVisibility(View.GONE);
		    }
		} else {
		    if (yearHeading != null) {
			yearHeading.setVisibility(View.VISIBLE);
		    }
		    if (yearLine != null) {
			yearLine.setVisibility(View.VISIBLE);
		    }
		    if (yearText != null) {
			yearText.setText(this.trackInfoYear);
			yearText.setVisibility(View.VISIBLE);
		    }
		}
		View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
		View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
		TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
		if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
		    if (shoutcastHeading != null) {
			shoutcastHeading.setVisibility(View.GONE);
		    }
		    if (shoutcastLine != null) {
			shoutcastLine.setVisibility(View.GONE);
		    }
		    if (shoutcastText != null) {
			shoutcastText.setVisibility(View.GONE);
		    }
		} else {
		    if (shoutcastHeading != null) {
			shoutcastHeading.setVisibility(View.VISIBLE);
		    }
		    if (shoutcastLine != null) {
			shoutcastLine.setVisibility(View.VISIBLE);
		    }
		    if (shoutcastText != null) {
			shoutcastText.setText(this.trackInfoShoutcast);
			shoutcastText.setVisibility(View.VISIBLE);
		    }
		}
		View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
		View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
		TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
		if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
		    if (descriptionHeading != null) {
			descriptionHeading.setVisibility(View.GONE);
		    }
		    if (descriptionLine != null) {
			descriptionLine.setVisibility(View.GONE);
		    }
		    if (descriptionText != null) {
			descriptionText.setVisibility(View.GONE);
		    }
		} else {
		    if (descriptionHeading != null) {
			descriptionHeading.setVisibility(View.VISIBLE);
		    }
		    if (descriptionLine != null) {
			descriptionLine.setVisibility(View.VISIBLE);
		    }
		    if (descriptionText != null) {
			descriptionText.setText(this.trackInfoDescription);
			descriptionText.setVisibility(View.VISIBLE);
			ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
			    // Posts a runnable to the scroll view so it runs after the description text has
			    // been laid out.
			    scroller.post(new MetadataScrollRunnable(this, scroller));
			}
		    }
		}
	    }
	} else if (id == 3) {
	    // Dialog 3 starts the lookup that fits the item: a remote task for live streams, an asset
	    // task for bundled files, and a metadata loader for everything else. The task is kept in
	    // trackInfoTask so onDestroy can cancel it.
	    AudioItem trackItem = this.trackInfoItem;
	    if (trackItem != null) {
		TrackInfoCallback4 callback;
		if (trackItem.getSourceType().isLiveStream()) {
		    this.trackInfoItem = trackItem;
		    RemoteTrackInfoTask remoteTrackInfoTask = new RemoteTrackInfoTask(new MetadataCallback3(this, trackItem));
		    this.trackInfoTask = remoteTrackInfoTask;
		    remoteTrackInfoTask.execute(new String[] { trackItem.getUri() });
		} else {
		    this.trackInfoItem = trackItem;
		    callback = new TrackInfoCallback4(this, trackItem);
		    if (trackItem.isAsset()) {
			AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
			this.trackInfoTask = assetTask;
			try {
			    String fullName;
			    String uri = trackItem.getUri();
			    // Asset paths have the form folder/uri, for example
			    // Radio90060/radio_playlist_433380_276233_90060/a.mp3. An empty folder leaves the
			    // bare URI.
			    String folder = this.playlist != null ? this.playlist.getFolder() : "Radio90060/radio_playlist_433380_276233_90060";
			    if (folder == null || "".equals(folder)) {
				fullName = uri;
			    } else {
				fullName = folder + "/" + uri;
			    }
			    AssetFileDescriptor afd = getAssets().openFd(fullName);
			    assetTask.execute(new AssetFileDescriptor[] { afd });
			} catch (IOException ioe) {
			    // If the asset cannot be opened, the lookup state is cleared and
			    // PlaybackStartRunnable is posted with the item in its place.
			    ioe.printStackTrace();
			    this.trackInfoTask = null;
			    this.trackInfoItem = null;
			    if (this.mainHandler != null) {
				this.mainHandler.post(new PlaybackStartRunnable(this, trackItem));
			    }
			}
		    } else {
			MetadataLoader task = new MetadataLoader(callback);
			this.trackInfoTask = task;
			task.execute(new String[] { trackItem.getUri() });
		    }
		}
	    } else if (this.mainHandler != null) {
		// With no item to look up, TrackInfoErrorToastRunnable is posted and no task starts.
		this.mainHandler.post(new TrackInfoErrorToastRunnable(this));
	    }
	}
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
	return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart() {
	super.onRestart();
	if (this.playlistExpandable) {
	    AnalyticsTracker.trackRestart();
	}
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	this.listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
	super.onResume();
	// Applies the scroll state saved by onRestoreInstanceState once the activity resumes, then
	// drops it so it is applied only once.
	if (this.listState != null) {
	    getListView().onRestoreInstanceState(this.listState);
	    this.listState = null;
	}
	AnalyticsTracker.trackResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
	this.retainingInstance = true;
	return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back, under the same keys. The info scroll offset is read
     * from the view and written only while the info dialog is showing.
     */
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	this.listState = getListView().onSaveInstanceState();
	outState.putParcelable("listState", this.listState);
	if (this.trackInfoItem != null) {
	    outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
	}
	outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
	if (this.showingTrackInfo && this.trackInfoView != null) {
	    View scroller = this.trackInfoView.findViewById(R.id.scrollview);
	    if (scroller != null) {
		this.trackInfoScrollY = scroller.getScrollY();
		outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
	    }
	}
	outState.putString("TrackInfoTitle", this.trackInfoTitle);
	outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
	outState.putString("TrackInfoArtist", this.trackInfoArtist);
	outState.putString("TrackInfoYear", this.trackInfoYear);
	outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
	outState.putString("TrackInfoDescription", this.trackInfoDescription);
	outState.putBoolean("StartProgressWhenActionReady", this.showProgress);
	outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
	outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
	outState.putString("StatusText", this.statusText);
    }

    protected void onStart() {
	super.onStart();
	AnalyticsTracker.trackStart(this);
	UiHelper.updateActionBar(getSupportActionBar(), this.themeIndex);
	this.sourceType = PodcastPreferences.getPlaybackMode(this);
	// Flag 1 is Context.BIND_AUTO_CREATE, so the bind creates the service if it is not running.
	// bindRequested stays set until onStop.
	if (!this.serviceBound && !this.bindRequested) {
	    this.bindRequested = true;
	    Intent serviceIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
	    serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
	    bindService(serviceIntent, this.audioServiceConnection, 1);
	}
	// Each receiver is created and registered only when none is registered, and onStop unregisters
	// all three. Because of this, repeated onStart calls never register a receiver twice.
	if (this.audioServiceReceiver == null) {
	    IntentFilter statusFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
	    statusFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    statusFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
	    statusFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
	    statusFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
	    statusFilter.addCategory("android.intent.category.DEFAULT");
	    this.audioServiceReceiver = new Radio90060$AudioServiceReceiver(this);
	    if (this.audioServiceReceiver != null) {
		registerReceiver(this.audioServiceReceiver, statusFilter);
	    }
	}
	if (this.setRingtoneReceiver == null) {
	    IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
	    ringtoneFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
	    ringtoneFilter.addCategory("android.intent.category.DEFAULT");
	    this.setRingtoneReceiver = new Radio90060$SetRingtoneReceiver(this);
	    if (this.setRingtoneReceiver != null) {
		registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
	    }
	}
	if (this.playlistManagerReceiver == null) {
	    IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90060.PlaylistManager.broadcast.ERROR");
	    playlistFilter.addCategory("android.intent.category.DEFAULT");
	    this.playlistManagerReceiver = new Radio90060$PlaylistManagerReceiver(this);
	    if (this.playlistManagerReceiver != null) {
		registerReceiver(this.playlistManagerReceiver, playlistFilter);
	    }
	}
	// With the receivers now listening, the controls are synced to whatever the service is already
	// doing.
	updatePlaybackUi();
    }

    /**
     * statusText always takes the new title, so it can be saved even when the view is missing. The
     * view is looked up lazily because onStop and playTrack clear it.
     */
    void setTrackTitle(String title) {
	this.statusText = title;
	if (this.trackTitleView == null) {
	    this.trackTitleView = (TextView) findViewById(R.id.track_title);
	}
	if (this.trackTitleView != null) {
	    this.trackTitleView.setText(title);
	}
    }

    protected void onStop() {
	super.onStop();
	// Saves an expandable playlist unless a save is already running. Then it unbinds, unregisters
	// the receivers registered in onStart, and drops cached view references so they are looked up
	// again later.
	if (this.playlistExpandable && !Radio90060_PlaylistManager.isSaving(this)) {
	    savePlaylist();
	}
	if (this.loadTask != null) {
	    this.loadTask.cancel(true);
	    this.loadTask = null;
	}
	if (this.serviceBound) {
	    unbindService(this.audioServiceConnection);
	    this.serviceBound = false;
	    this.bindRequested = false;
	}
	if (this.audioServiceReceiver != null) {
	    unregisterReceiver(this.audioServiceReceiver);
	    this.audioServiceReceiver = null;
	}
	if (this.setRingtoneReceiver != null) {
	    unregisterReceiver(this.setRingtoneReceiver);
	    this.setRingtoneReceiver = null;
	}
	if (this.playlistManagerReceiver != null) {
	    unregisterReceiver(this.playlistManagerReceiver);
	    this.playlistManagerReceiver = null;
	}
	this.trackTitleView = null;
	this.seekBar = null;
	hideRefreshProgress();
	AnalyticsTracker.trackStop(this);
    }

    /**
     * Reuses one toast, so quick mode changes replace its text instead of queueing new toasts.
     */
    private void showToast(String text) {
	if (text != null && text.length() > 0) {
	    if (this.statusToast == null) {
		this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    }
	    if (this.statusToast != null) {
		this.statusToast.setText(text);
		this.statusToast.show();
	    }
	}
    }

    /**
     * When both buttons exist, exactly one of them is visible. Pause shows only while the service
     * is playing this playlist, so playback of another playlist still shows play here.
     */
    void updatePlayPauseButtons(boolean playing) {
	boolean isEffectivelyPlaying = playing && isPlayingCurrentPlaylist();
	if (this.playButton == null) {
	    this.playButton = (ImageButton) findViewById(R.id.play);
	}
	if (this.playButton != null) {
	    if (isEffectivelyPlaying) {
		this.playButton.setVisibility(View.GONE);
	    } else {
		this.playButton.setVisibility(View.VISIBLE);
	    }
	}
	if (this.pauseButton == null) {
	    this.pauseButton = (ImageButton) findViewById(R.id.pause);
	}
	if (this.pauseButton != null) {
	    if (isEffectivelyPlaying) {
		this.pauseButton.setVisibility(View.VISIBLE);
	    } else {
		this.pauseButton.setVisibility(View.GONE);
	    }
	}
    }

    void setTimeText(String text) {
	if (this.timeCurrentView == null) {
	    this.timeCurrentView = (TextView) findViewById(R.id.time_current);
	}
	if (this.timeCurrentView != null) {
	    this.timeCurrentView.setText(text);
	}
    }

    /**
     * Starts only if the time view has already been found, and then makes that view visible.
     */
    void startProgressTimer() {
	if (this.progressUpdater != null && this.timeCurrentView != null) {
	    this.progressUpdater.start();
	    this.timeCurrentView.setVisibility(View.VISIBLE);
	}
    }

    void stopProgressTimer() {
	if (this.progressUpdater != null) {
	    this.progressUpdater.stop();
	}
    }

    /**
     * Needs a list adapter, because the item is read from it by index. The service gets this
     * playlist with autoplay off, then a play intent with the index. The title view is cleared so
     * the next lookup finds it again. When not bound yet, the same intent is used to bind.
     */
    void playTrack(int index) {
	if (this.playlist != null) {
	    this.playlist.setCurrentIndex(index);
	}
	AudioItem trackItem = (AudioItem) getListAdapter().getItem(index);
	if (trackItem != null && this.audioService != null) {
	    this.audioService.setPlaylist(this.playlist);
	    this.audioService.notifyPlaylistChanged();
	    this.audioService.setAutoPlay(false);
	    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
	    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
	    startService(intent);
	    this.trackTitleView = null;
	    if (this.serviceBound) {
		updatePlaybackUi();
	    } else {
		this.bindRequested = true;
		bindService(intent, this.audioServiceConnection, 1);
	    }
	}
    }

    /**
     * Clearing the action view brings back the plain refresh item. Clearing showProgress keeps a
     * later menu creation from showing the spinner.
     */
    final void hideRefreshProgress() {
	if (this.refreshMenuItem != null) {
	    this.refreshMenuItem.setActionView(null);
	}
	this.showProgress = false;
    }

    // Without the refresh item yet, the progress is shown once the menu is created.
    private void showRefreshProgress() {
	if (this.refreshMenuItem != null) {
	    this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    this.showProgress = false;
	    return;
	}
	this.showProgress = true;
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist. Then it restores
     * the scroll position stored by saveListPosition, which defaults to row 0 at offset 0.
     */
    void updateListAdapter(ListView listView) {
	if (listView != null) {
	    if (getListAdapter() == null) {
		setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio90060));
	    } else {
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
		    adapter.setPlaylist(this.playlist);
		}
	    }
	    SharedPreferences prefs = getPreferences(0);
	    if (prefs != null) {
		int listIndex = prefs.getInt("listIndex", 0);
		int listTop = prefs.getInt("listTop", 0);
		getListView().setSelectionFromTop(listIndex, listTop);
	    }
	    if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
		boolean playAndPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		// Starts track 0 when the service is idle, or stopped on a different playlist. A service
		// stopped on this playlist is not restarted.
		if (this.audioService.isIdle() || this.audioService.isStopped() && !playAndPlaying) {
		    playTrack(0);
		}
		this.needsListRefresh = false;
	    }
	}
    }

    /**
     * Hands the playlist to the service while keeping the service's place. A service holding
     * another playlist is left as it is. If the service holds a different object for the same
     * playlist, the current index is copied from it. When that index is -1 or no longer the
     * playing item, the item is searched for in the new playlist, first as an item and then by
     * URI; an invalid result leaves the index unchanged. The service's playback state is copied in
     * before the hand-over.
     */
    void applyPlaylist(Playlist playlist) {
	if (this.audioService != null && playlist != null) {
	    Playlist aqueue = this.audioService.getPlaylist();
	    if (aqueue != null) {
		if (!aqueue.equals(this.playlist)) {
		    if (!aqueue.isSamePlaylist(playlist)) {
			return;
		    }
		    int index = aqueue.getCurrentIndex();
		    if (index == -1 || !AudioItem.isSameItem(aqueue.getItem(index), this.audioService.getCurrentItem())) {
			index = -1;
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null) {
			    index = playlist.indexOf(item);
			    if (index == -1) {
				index = playlist.indexOfUri(item.getUri());
			    }
			}
		    }
		    if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		    }
		}
		playlist.setPlaybackState(this.audioService.getState());
	    }
	    this.audioService.setPlaylist(playlist);
	    this.audioService.notifyPlaylistChanged();
	}
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
	int realPosition = this.listOffset + position;
	// A negative index is ignored. Otherwise the clicked row is played.
	if (realPosition >= 0) {
	    playTrack(realPosition);
	}
	super.onListItemClick(l, v, position, id);
    }

    protected void onUserLeaveHint() {
	AudioService service = this.audioService;
    }

    /**
     * Looks up the seek bar lazily, since onStop clears it, then sets it and the time text to
     * zero.
     */
    void resetSeekBar() {
	if (this.seekBar == null) {
	    this.seekBar = (SeekBar) findViewById(R.id.seekbar);
	}
	if (this.seekBar != null) {
	    this.seekBar.setProgress(0);
	}
	setTimeText("0:00");
    }

}
