/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a separately
 * running AudioService and AudioCacheService. onCreate builds the playlist from resource arrays
 * or, when it is expandable, asks Radio85043_PlaylistManager to load a saved copy; the answer
 * returns through Radio85043$PlaylistManagerReceiver, which calls refreshList, syncServicePlaylist
 * and savePlaylist here. onStart binds the audio service and registers three receivers, and onStop
 * unbinds, unregisters, saves the playlist and clears cached views. Playback commands go to the
 * service as started intents, while state, position and title come back through
 * Radio85043$AudioServiceReceiver into the shared fields. Repeat and playlist modes live in shared
 * preferences and are read back on each use.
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

public class Radio85043 extends SherlockListActivity implements View.OnClickListener {

    private static boolean cachedPlaylistFlag = true;
    /**
     * Theme index from UiHelper; -1 means unset, and onCreate fills it only then.
     */
    int themeId = -1;
    /**
     * Overwritten from PodcastPreferences in every onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    /**
     * Created on the first showToast and reused afterwards, with only its text changed.
     */
    private Toast toast = null;
    /**
     * The playlist this screen shows; null until onCreate builds it or a manager broadcast
     * supplies it, and replaced by each loaded or expanded playlist.
     */
    Playlist playlist;
    /**
     * Set through playerConnection and cleared in onDestroy; callers check it for null before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean audioServiceOpen;
    private Radio85043$AudioServiceReceiver audioServiceReceiver;
    private Radio85043$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * With serviceBindPending, keeps onStart and playTrack from binding twice: pending is set when
     * bindService is called, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBindPending = false;
    /**
     * These flags decide which context-menu items onCreateContextMenu adds and whether
     * onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    private Radio85043$PlaylistManagerReceiver playlistManagerReceiver;
    private PlaylistLoadTask2 playlistLoadTask;
    private static HomeUpHelper galleryHelper = new HomeUpHelper();
    boolean resumed = false;
    /**
     * The options menu's refresh item, or null when the menu has none; showRefreshProgress then
     * only records progressPendingOnRefresh.
     */
    private MenuItem refreshMenuItem;
    /**
     * True for an expandable playlist; decides whether onCreateOptionsMenu keeps the refresh item,
     * and survives recreation in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * Set when progress was requested before the refresh item existed, so onCreateOptionsMenu can
     * show it once the item is built.
     */
    private boolean progressPendingOnRefresh;
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList with a bound service and a playlist may start track 0 and
     * then clears it; onCreate always resets it to false.
     */
    boolean selectionRestorePending;
    private boolean retainingInstance;
    /**
     * List scroll state taken from the saved bundle and applied once in onResume, then dropped.
     */
    private Parcelable savedListState;
    /**
     * Offset from a list position to a playlist index; as a private field with no assignment here
     * it holds 0, so positions map one to one.
     */
    private int playlistIndexOffset;
    /**
     * Cached title view; playTrack and onStop reset it to null, and updatePlaybackUi treats null
     * as the cue to fetch the title from the service again.
     */
    private TextView trackTitleView;
    /**
     * Also the view that positionUpdater is posted on, so no update is scheduled while it is null.
     */
    TextView currentTimeView;
    private ImageView backgroundImageView;
    /**
     * Set to null in onStop and found again lazily by the receiver's Stopped branch.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last title passed to setTrackTitle; saved as StatusText across recreation and compared
     * with the no-track text by the receiver.
     */
    String statusText;
    /**
     * Started while the service is paused on this playlist and stopped for the other states.
     */
    ProgressTimer positionTicker;
    /**
     * Used to post follow-up work when a track-info fetch cannot start.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection playerConnection = new Radio85043PlaybackConnection(this);
    private ServiceConnection audioCacheConnection = new Radio85043CacheConnection(this);
    Runnable positionUpdater = new Radio85043ProgressTask(this);
    /**
     * True while the track-info dialog shows; the trackInfo strings below feed its fields and are
     * saved across recreation so the dialog can be refilled.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details dialog 3 is fetching; onPrepareDialog starts the task for it and
     * onDestroy drops it.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info loader, kept so onDestroy can cancel it.
     */
    TrackInfoLoader trackInfoTask;
    AudioCacheStore pendingPlaylistTask;

    public Radio85043()
    {
        // The ticker wraps a task bound to this activity and is created once per instance, before
        // any lifecycle method runs.
        positionTicker = new ProgressTimer(new Radio85043BlinkTask(this));
    }

    /**
     * Builds share text for an item: the title, then a parenthesised list of whichever of artist,
     * album and year are non-empty, then the URI if the item asks for it; with no title the URI
     * alone is used and nothing else is added. Example: title "Song", artist "A", no album, year
     * "1999" gives "Song (A, 1999)", which is then wrapped in the listening_to string. A null item
     * passes an empty string to that format.
     */
    private String buildTrackLabel(AudioItem audioItem)
    {
        String result;

        if (audioItem != null) {
            result = audioItem.getTitle();
            if (result == null || result.length() <= 0) {
                result = audioItem.getUri();
                if (result == null || result.length() <= 0) {
                    result = "";
                } else {
                    result = audioItem.getUri();
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Commas go only between present parts, so the text never holds an empty slot such
                // as "(, 1999)".
                if (haveArtist || haveAlbum || haveYear) {
                    result = result + " (";
                    if (haveArtist) {
                        result = result + artist;
                        if (haveAlbum) {
                            result = result + ", " + album;
                        }
                        if (haveYear) {
                            result = result + ", " + year;
                        }
                    } else if (haveAlbum) {
                        result = result + album;
                        if (haveYear) {
                            result = result + ", " + year;
                        }
                    } else if (haveYear) {
                        result = result + year;
                    }
                    result = result + ")";
                }
                if (audioItem.isUriShown()) {
                    if (result.length() > 0) {
                        result = result + " ";
                    }
                    result = result + audioItem.getUri();
                }
            }
        } else {
            result = "";
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for a ringtone, the device has telephony; each failure shows
     * its own toast. Only when all pass is SetRingtoneService started with the item, the playlist
     * folder and the RingtoneManager type. ringtoneType must be one of the three RingtoneManager
     * types, since ringtoneTypeName throws for anything else.
     */
    private void setAsSound(int trackIndex, int ringtoneType)
    {
        AudioItem audioItem;

        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getSourceType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", audioItem);
                        i.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Attaches a PlaylistAdapter on the first call and later just swaps its playlist, then scrolls
     * to the row and offset savePlaybackState stored, or to row 0 at offset 0 if nothing was
     * saved. A null list view makes the whole call do nothing.
     */
    void refreshList(ListView lv)
    {
        int listIndex;
        int topOffset;
        SharedPreferences settings;

        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85043));
            } else {
                PlaylistAdapter playlistAdapter;
                playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                listIndex = settings.getInt("listIndex", 0);
                topOffset = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, topOffset);
            }
            // Needs a bound service and a playlist; without them the pending flag stays set for a
            // later call.
            if (selectionRestorePending && playlist != null && audioService != null) {
                boolean trackWasActive = playlist.isSamePlaylist(audioService.getPlaylist());
                // An idle service starts track 0 every time. A stopped one does so only
                // when the service is not already on this playlist, so an existing session is not
                // restarted.
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isStopped()) {
                    if (!trackWasActive) {
                        playTrack(0);
                    }
                }
                selectionRestorePending = false;
            }
        }
    }

    // Hands a freshly loaded playlist to the audio service, keeping its current track and state.
    void syncServicePlaylist(Playlist loadedPlaylist)
    {
        if (audioService != null && loadedPlaylist != null) {
            Playlist playlistInService = audioService.getPlaylist();
            if (playlistInService != null) {
                // When the service already holds this activity's own playlist object, only its
                // playback state is copied onto the loaded one below.
                if (!playlistInService.equals(playlist)) {
                    if (!playlistInService.isSamePlaylist(loadedPlaylist)) {
                        // A service on an unrelated playlist keeps it and is not told about the
                        // loaded one.
                        return;
                    }
                    int index = playlistInService.getCurrentIndex();
                    // The service's own index is kept when it still points at the service's
                    // current item; otherwise the current item is searched in the loaded playlist,
                    // first by equality and then by URI, and a missing current item gives -1.
                    if (index == -1 || !AudioItem.isSameItem(playlistInService.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the loaded playlist's own current
                    // index as it was.
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                loadedPlaylist.setPlaybackState(audioService.getState());
            }
            // A service that held no playlist simply receives the loaded one.
            audioService.setPlaylist(loadedPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    // Whether the cache service has a local file for the given URI.
    boolean isCachedFileAvailable(String uri)
    {
        // Needs a bound cache service and a non-empty URI; the check is on the path the cache
        // service maps that URI to.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Applies the mode to both the activity's and the service's playlist, then stores it under
     * PLAYLIST_MODE, which getPlaylistMode reads before anything else. commit writes
     * synchronously, so the next read sees the new value. A null or empty toast text shows
     * nothing, which the options menu relies on.
     */
    private void applyPlaylistMode(PlaylistMode newMode, String toastText)
    {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The service receives the repeat mode directly rather than through its playlist; the mode is
     * then stored under REPEAT_MODE for getRepeatMode and for newly loaded playlists.
     */
    private void applyRepeatMode(RepeatMode newMode, String toastText)
    {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /** The repeat mode that applyRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode()
    {
        // valueOf throws if the stored string is not a RepeatMode constant name.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    private void showToast(String toastText)
    {
        // Empty text is ignored so a mode change made from the options menu stays silent.
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Pause is shown only when requested and the service is on this playlist; otherwise play is
     * shown, so once both views are found exactly one of them is visible.
     */
    void updatePlayPauseButtons(boolean showPause)
    {
        showPause = showPause && isPlayingFromPlaylist();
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
     * Makes the index current, hands the playlist to the service with auto-play off and sends the
     * service's play action for that index. Requires the list adapter, which refreshList sets,
     * because getItem is called on it unchecked. Clearing trackTitleView makes the next
     * updatePlaybackUi reload the title from the service.
     */
    void playTrack(int playIndex)
    {
        Intent i;

        if (playlist != null) {
            playlist.setCurrentIndex(playIndex);
        }
        if ((AudioItem) getListAdapter().getItem(playIndex) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", playIndex);
            startService(i);
            trackTitleView = null;
            // An unbound service is bound with the same play intent, and the controls refresh once
            // the connection comes up; a bound one refreshes at once.
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Finds the time view lazily, so the call is harmless before the controls are inflated.
     */
    void setElapsedText(String elapsedText)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(elapsedText);
        }
    }

    /**
     * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    void setTrackTitle(String trackTitle)
    {
        // statusText is recorded even when no title view exists, so it still reaches the saved
        // state.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Builds a playlist shell carrying folder, modes and owner but no tracks, publishes it as the
     * manager's current playlist and asks the manager to fill it from the four resource arrays and
     * save the result to the playlist file. The local playlist shadows the field, which stays
     * unchanged until the receiver assigns the expanded one. Progress stays visible until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist()
    {
        Intent intent;
        Playlist playlist;

        intent = new Intent("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio85043_PlaylistManager.class);
        playlist = new PlaylistExpander(this)
            .setFolder("Radio85043/radio_playlist_433380_276233_85043")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (playlist != null) {
            Radio85043_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85043_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85043_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85043_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85043_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85043_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When the builder yields nothing, the list is redrawn with whatever playlist the
            // field already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Order of sources: stored preference, then the activity's playlist, then the service, then
     * SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode()
    {
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    /**
     * Records the first visible row and its pixel offset so refreshList can restore the scroll;
     * with no child rows the offset is 0. Player state and current track are stored only when a
     * playlist exists.
     */
    private void savePlaybackState()
    {
        int listIndex;
        int topOffset;
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        View rowView;

        listIndex = getListView().getFirstVisiblePosition();
        rowView = getListView().getChildAt(0);
        topOffset = (rowView == null ? 0 : rowView.getTop());
        settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", topOffset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingFromPlaylist()
    {
        // False with no service or no playlist; most UI updates here and in the receivers use this
        // as their gate.
        return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a device reporting
     * PHONE_TYPE_NONE is refused a ringtone.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager;

        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, unless it is the no-track placeholder, plus the
     * current item's URI when it is to be shown. Without a current track in the service it labels
     * the playlist's current item through buildTrackLabel, and when both give nothing it names the
     * app.
     */
    private Intent createShareIntent()
    {
        String title;
        String artist;
        Intent shareIntent;

        title = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            artist = audioService.getNowPlayingText();
            if (artist != null && artist.length() > 0 && !artist.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, artist);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown()) {
                if (title.length() > 0) {
                    title = title + " ";
                }
                title = title + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = buildTrackLabel(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
        }
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    /**
     * When the menu is not built yet the request is only remembered, and onCreateOptionsMenu
     * replays it.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPendingOnRefresh = false;
        } else {
            progressPendingOnRefresh = true;
        }
    }

    /**
     * Clearing the pending flag too keeps a later menu build from showing stale progress.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPendingOnRefresh = false;
    }

    /**
     * Acts only when the service plays this playlist. A position of -1 shows 0:00, and while
     * playing, positionUpdater is posted once after 1000 ms on the time view. The title is fetched
     * from the service only when the cached title view was cleared.
     */
    final void updatePlaybackUi()
    {
        int pos;

        if (audioService != null && isPlayingFromPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                pos = audioService.getPosition();
                if (pos != -1) {
                    setElapsedText(TimeFormat.formatDuration(pos));
                } else {
                    setElapsedText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setElapsedText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through the static current-playlist slot, not the intent,
     * so it is set before the service is started.
     */
    final void savePlaylist()
    {
        Intent i;

        i = new Intent("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.action.SAVE", null, this, Radio85043_PlaylistManager.class);
        i.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85043_playlist.json");
        Radio85043_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Each button forwards a command to the service as a started intent; shuffle and repeat change
     * only stored modes and both playlists.
     */
    @Override
    public void onClick(View view)
    {
        Intent i;

        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                        i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Starts at the playlist's current index, or at 0 without a playlist;
                        // player type 3 is the same value onStart binds with.
                        i.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        i.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                        startService(i);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case R.id.prev:
                    // With the service on this playlist it changes track; otherwise only the local
                    // current index moves and the list redraws, without playback.
                    if (isPlayingFromPlaylist()) {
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
                    break;
                case R.id.next:
                    if (isPlayingFromPlaylist()) {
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
                    break;
                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                    switch (getRepeatMode()) {
                        case OFF:
                            applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The item id is the list position set in onCreateContextMenu, so adding playlistIndexOffset
     * gives the playlist index, and the group id selects the action. Id -1 and unknown groups go
     * to the superclass; known groups report handled even when a flag or null check skipped the
     * work.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        Intent i = null;
        Intent shareIntent = null;
        boolean handled = false;
        AudioItem audioItem;

        boolean playingFromPlaylistIndex;
        boolean isDownloadedOrCached;
        int trackIndex;

        int itemId = item.getItemId();
        if (itemId != -1) {
            trackIndex = playlistIndexOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String trackTitle = buildTrackLabel(audioItem);
                                if (trackTitle.length() == 0) {
                                    trackTitle = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                // Stores the item and opens progress dialog 3, whose onPrepareDialog starts the
                // fetch.
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLiveStream();
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                // Downloads with autoplay: a bound cache service is called directly, otherwise a
                // DOWNLOAD intent starts it; live streams and non-cacheable items are skipped.
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                i = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Same as group 11 but without autoplay.
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                i = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancelling needs a bound cache service; without one nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    playTrack(trackIndex);
                    handled = true;
                    break;
                case 15:
                    playTrack(trackIndex);
                    handled = true;
                    break;
                // Pause, like stop and reset below, acts only when the chosen row is the service's
                // current track of this playlist.
                case 16:
                    if (audioService != null && playlist != null) {
                        playingFromPlaylistIndex = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex);
                        if (playingFromPlaylistIndex) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        playingFromPlaylistIndex = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex);
                        if (playingFromPlaylistIndex) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;
                // For the playing row the player is released first, then the cached size for the
                // row's URI is set to 0; the list redraws when the row was playing or a cache
                // service was bound.
                case 18:
                    if (audioService != null && playlist != null) {
                        playingFromPlaylistIndex = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex);
                        if (playingFromPlaylistIndex) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            isDownloadedOrCached = true;
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(trackIndex), 0);
                            }
                        } else {
                            isDownloadedOrCached = false;
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(trackIndex), 0);
                                isDownloadedOrCached = true;
                            }
                        }
                        if (isDownloadedOrCached) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Removes the item from the cache directly when bound, otherwise through a DELETE
                // intent.
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.removeFromCache(audioItem.getUri());
                            } else {
                                i = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }
        if (!handled) {
            return super.onContextItemSelected(item);
        } else {
            return true;
        }
    }

    /**
     * Inflates the controls, wires the buttons, restores saved track-info and menu flags, then
     * obtains the playlist either by asking the manager or by building it from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        View trackInfoRoot;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated root keep the id from its own layout instead of taking the
            // stub's.
            viewStub.setInflatedId(View.NO_ID);
            trackInfoRoot = viewStub.inflate();
            if (trackInfoRoot != null) {
                TextView titleView = (TextView) trackInfoRoot.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws IllegalArgumentException on a bad color string; the
                    // layout's color is kept then.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            } else {
                viewStub.setVisibility(View.GONE);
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
        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean showHomeAsUp = galleryHelper.shouldUseHomeAsUp(this, "gallery");
            UiHelper.setupActionBar(actionBar, false, showHomeAsUp);
            UiHelper.applyTheme(this, actionBar, themeId);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        backgroundImageView = (ImageView)findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            ImageSampler.loadBitmapInto(backgroundImageView, getResources(), R.drawable.radio85043_background_image);
        }
        boolean hasTrackInfo = false;
        if (savedInstanceState != null) {
            // hasTrackInfo is true when the info dialog was showing or a fetch was pending.
            hasTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                hasTrackInfo = true;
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
            progressPendingOnRefresh = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        selectionRestorePending = false;
        // If the manager is already loading or expanding, no new request is sent and the result
        // arrives through the receiver.
        if (!Radio85043_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio85043_track_types, R.array.Radio85043_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 is sent when track info is involved, otherwise 86400000 ms, which
                // is 24 hours.
                long maxAge = showingTrackInfo || hasTrackInfo ? 0 : 86400000L;
                Intent i = new Intent("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.action.LOAD", null, this, Radio85043_PlaylistManager.class);
                i.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85043_playlist.json");
                i.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(i);
            } else {
                // A playlist that cannot be expanded is built at once from the resource arrays and
                // shown without the manager.
                playlist = new PlaylistExpander(this)
                    .setFolder("Radio85043/radio_playlist_433380_276233_85043")
                    .addTracks(this, R.array.Radio85043_track_files, R.array.Radio85043_track_titles, R.array.Radio85043_track_descriptions, R.array.Radio85043_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                refreshList(lv);
            }
        } else {
            // Restored state already carries these flags, so they are recomputed only on a fresh
            // start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio85043_track_types, R.array.Radio85043_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio85043_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids are list positions, so onContextItemSelected adds playlistIndexOffset back. The
     * info item appears only when the row has an item, and the ringtone item also needs telephony.
     * menuInfo is cast to AdapterContextMenuInfo, which holds for the list registered in onCreate.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        int position;
        AudioItem audioItem;

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        position = info.position + playlistIndexOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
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

    /**
     * Dialog 0 comes from DialogFactory, 2 shows track info and 3 is the progress shown while info
     * is fetched; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        View layout;

        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                layout = factory.inflate(R.layout.audio_track_info, null);
                // Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's views.
                this.trackInfoView = layout;
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
                    .setOnCancelListener(new DialogCancelListener3(this))
                    .create();
                break;
            case 3:
                ProgressDialog loadingDialog;
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new TaskCancelListener3(this));
                dialog = (Dialog)loadingDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider is set up only when enabled, otherwise its item is removed. The refresh
     * item is kept only when needRefreshAction is set, and a progress request made earlier is
     * replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        ShareActionProvider shareProvider;
        Intent shareIntent;
        MenuItem actionItem;
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            actionItem = menu.findItem(R.id.share);
            if (actionItem != null) {
                shareProvider = (ShareActionProvider)actionItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPendingOnRefresh) {
                showRefreshProgress();
            }
        } else {
            // Cleared so showRefreshProgress falls back to the pending flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task and drops references to the service, the pending item and the
     * background image; unbinding and receivers are handled in onStop.
     */
    @Override
    protected void onDestroy()
    {
        AudioService service;

        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int trackIndex;

        trackIndex = playlistIndexOffset + position;
        // Negative indexes are ignored, and the superclass still sees every click.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so refreshList can restore it when
                // the expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent i = createShareIntent();
                startActivity(i);
                handled = true;
                break;
            // The shuffle items leave handled false, so UiHelper and the superclass also see them.
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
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
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Unhandled items go to UiHelper first, then to the superclass.
        if (!handled) {
            if (!UiHelper.handleOptionsItem(this, item)) {
                return super.onOptionsItemSelected(item);
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onPause()
    {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        // Saving on every pause keeps the stored scroll position current for refreshList.
        savePlaybackState();
        retainingInstance = false;
    }

    /**
     * For dialog 2, each of artist, album, year, shoutcast and description hides its heading, line
     * and text when empty, and the title falls back to a placeholder. For dialog 3, live streams
     * use RemoteTrackInfoTask, asset items AssetTrackInfoTask and others MetadataLoader; each task
     * is stored in trackInfoTask so onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        View trackInfoRoot;

        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            trackInfoRoot = trackInfoView;
            if (showingTrackInfo) {
                if (trackInfoRoot != null) {
                    TextView textView;
                    textView = (TextView)trackInfoRoot.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            textView.setText(getString(R.string.track_has_no_title));
                        } else {
                            textView.setText(trackInfoTitle);
                        }
                    }
                    View heading = trackInfoRoot.findViewById(R.id.artist_heading);
                    View line = trackInfoRoot.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoRoot.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoRoot.findViewById(R.id.album_heading);
                    line = trackInfoRoot.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoRoot.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoRoot.findViewById(R.id.year_heading);
                    line = trackInfoRoot.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoRoot.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoRoot.findViewById(R.id.shoutcast_heading);
                    line = trackInfoRoot.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoRoot.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoRoot.findViewById(R.id.description_heading);
                    line = trackInfoRoot.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoRoot.findViewById(R.id.description_text);
                    ScrollView scrollView;
                    final Runnable scrollToDescription;
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            scrollView = (ScrollView) trackInfoRoot.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting defers the scroll until after the dialog's layout pass.
                                scrollToDescription = new ScrollToDescription(this, scrollView);
                                scrollView.post(scrollToDescription);
                            }
                        }
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getSourceType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    AltRadioMetadataCallback callback = new AltRadioMetadataCallback(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    this.trackInfoTask = task;
                    String mediaId = item.getUri();
                    task.execute(new String[]{mediaId});
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoResultHandler callback = new TrackInfoResultHandler(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        this.trackInfoTask = task;
                        try {
                            String mediaId = item.getUri();
                            String playlistFolder = playlist.getFolder();
                            // The asset path is the playlist folder joined with the item URI, for
                            // example folder "music" and URI "a.mp3" give "music/a.mp3"; an empty
                            // folder leaves the URI alone.
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                mediaId = playlistFolder + "/" + mediaId;
                            }
                            AssetFileDescriptor inputDescriptor = getAssets().openFd(mediaId);
                            task.execute(new AssetFileDescriptor[]{inputDescriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio85043TrackInfoTask(this, item));
                            }
                        }
                    } else {
                        MetadataLoader task = new MetadataLoader(callback);
                        this.trackInfoTask = task;
                        String mediaId = item.getUri();
                        task.execute(new String[]{mediaId});
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorTask is posted instead of a fetch.
                if (handler != null) {
                    handler.post(new TrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only an expandable playlist reports the restart.
        if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view is ready to take it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // onPause resets this flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog shows; otherwise no TrackInfoScrollY
        // is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView;
            scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPendingOnRefresh);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless bound or a bind is pending, and registers each receiver only
     * when its field is null, which onStop restores after unregistering. Ends by refreshing the
     * controls from whatever service is already connected.
     */
    @Override
    protected void onStart()
    {
        IntentFilter audioServiceFilter;
        IntentFilter setRingtoneFilter;
        IntentFilter playlistManagerFilter;
        Intent audioServiceIntent;

        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackSource = PodcastPreferences.getPlaybackMode(this);
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            audioServiceIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START",null, this, AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(audioServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            audioServiceFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio85043$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            setRingtoneFilter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio85043$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            playlistManagerFilter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev276233.app433380.Radio85043.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio85043$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds and unregisters. The cached title view and seek bar are cleared because
     * they are looked up again lazily, and refresh progress is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Radio85043_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindPending = false;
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
        hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService;

        audioService = this.audioService;
    }
}
