/*
 * A list screen for one fixed radio playlist: it builds or loads the playlist, shows it through
 * PlaylistAdapter and drives the bound AudioService with play, pause, stop, previous and next
 * intents. onCreate either asks Radio85020_PlaylistManager to load a saved playlist, when the
 * tracks are expandable, or builds one straight from resource arrays. The three receivers
 * registered in onStart then feed loaded playlists and player state back into shared fields such
 * as playlist, audioService, seekBar and statusText. Package-level static wrappers such as
 * updateTrackTitle and setPlayControls give those receivers access to private methods. onStart
 * binds the service and registers receivers, and onStop unbinds, unregisters and saves. Shuffle
 * and repeat modes persist in a named preferences file, and the list scroll position in the
 * activity's own preferences.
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

public class Radio85020 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enableFlag = true;
    /**
     * Shared by all instances; onCreate asks it whether the action-bar home button should act as
     * up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    /**
     * Checked for null before each use in this class; onDestroy sets it back to null.
     */
    AudioService audioService;
    // Stopped while the track plays, started while it is paused.
    ProgressTimer progressTracker = new ProgressTimer(new ProgressTimerListener(this));
    // Refreshes the elapsed time once a second while playing.
    Runnable progressTicker = new ProgressTickRunnable(this);
    /**
     * The playlist shown in the list; the playlist receiver replaces it when the manager loads or
     * expands one, and isSamePlaylist against the service's playlist decides whether service
     * broadcasts concern this screen.
     */
    Playlist playlist;
    /**
     * Looked up lazily by resetSeekBar and dropped in onStop, so every user checks it for null.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setElapsedTime; stopProgressTimer does nothing while it is still null, and
     * refreshPlaybackUi posts the ticker on it.
     */
    TextView timeCurrentView;
    /**
     * When non-null, the cache actions call it directly; when null, they start AudioCacheService
     * with an intent instead.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    AutoPlayTask autoPlayTask;
    /**
     * Stays -1 until onCreate asks UiHelper for this activity's index, which is then used for
     * theming and for the app title in share texts.
     */
    int displayedIndex = -1;
    private TextView trackTitleView;
    private ImageButton playButton, pauseButton, stopButton;
    private ImageView backgroundImage;
    // Audio player state
    private PlaybackMode playerType = PlaybackMode.STREAM;
    // Playlist
    private int listOffset;

    /**
     * Cancelled and cleared in onStop when set.
     */
    private AudioSamplerTask sampleTask;
    // Toast is used to show text messages without disturbing the UI
    private Toast toast = null;
    // Flag to indicate if this activity is bound to the player service.
    boolean serviceBound = false;
    /**
     * Set as soon as a bind is issued, so onStart does not bind a second time before serviceBound
     * turns true; onStop clears both flags.
     */
    private boolean bindRequested = false;
    // Feature flags and UI components influenced by them.
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * Enables the share entry in the list's context menu.
     */
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the share action instead of wiring up a
     * ShareActionProvider.
     */
    private boolean shareActionEnabled = false;
    boolean trackInfoPending = false;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so it is registered at most once at a time.
     */
    private Radio85020$AudioServiceReceiver audioServiceReceiver;
    private Radio85020$SetRingtoneReceiver ringtoneReceiver;
    private Radio85020$PlaylistManagerReceiver playlistReceiver;
    /**
     * Saved in onSaveInstanceState, read back in onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable listState;
    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new Radio85020PlaybackConnection(this);
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
    /**
     * Created on the thread that builds the activity; onPrepareDialog posts track-info results and
     * errors to it so they run after the current call returns.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the display's rotation.
     */
    private int screenRotation = -1;

    /**
     * True when the track resources can be expanded by the playlist manager; decides whether
     * onCreate loads a saved playlist and whether onStop saves one, and survives recreation in the
     * saved state.
     */
    private boolean playlistExpandable;
    /**
     * When true, updateTrackList may start track 0 on an idle service; onCreate starts it false
     * and updateTrackList clears it after one check.
     */
    boolean needsRefresh;

    private boolean retainingConfig;
    /**
     * Null until a menu with a refresh item is built; the progress methods swap its action view
     * between a spinner and nothing.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress made before the menu existed;
     * onCreateOptionsMenu honours it, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    // Flags for the selected track info
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track-info dialog, saved and restored with the instance state.
     */
    int trackInfoScrollY;
    /**
     * These info fields fill dialog 2; a null or empty value hides that row's heading, line and
     * text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being looked up: set by context-menu group 6, read when dialog 3 is
     * prepared, and saved as a parcelable so the lookup can resume after recreation.
     */
    AudioItem pendingTrackInfo;
    /**
     * The running info lookup; onDestroy cancels it.
     */
    TrackInfoLoader pendingTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog; null until that dialog has been
     * created.
     */
    private View trackInfoView;
    /**
     * The last text passed to setTrackTitle; receivers compare it with the no-track string, and it
     * is saved and restored with the instance state.
     */
    String statusText;

    /**
     * Used by the service receiver to turn a seek position into elapsed-time text through
     * TimeFormat.formatDuration.
     */
    static String formatTime(int position) {
        return TimeFormat.formatDuration(position);
    }

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty and appends the URI
     * when the item asks for it. Example: title "Song", no album, artist "Band", year "1999" gives
     * "Song (Band, 1999)"; with only a year it gives "Song (1999)". An untitled item uses its URI
     * alone. The result is always passed through the listening_to string, even for a null item.
     */
    private String formatTrackTitle(AudioItem info) {
        String result = "";
        if (info != null) {
            String title = info.getTitle();
            if (title != null && title.length() > 0) {
                result = title;
                String album = info.getAlbum();
                String artist = info.getArtist();
                String year = info.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    result += " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasArtist) {
                        result += artist;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }
                // Only titled items get the URI appended; the untitled branch already shows it.
                if (info.isUriShown()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += info.getUri();
                }
            } else {
                String url = info.getUri();
                if (url != null && url.length() > 0) {
                    result = info.getUri();
                }
            }
        }
        // Formats even an empty result, so a null item still yields the listening_to text with an
        // empty argument.
        result = getString(R.string.listening_to, result);
        return result;
    }

    /**
     * Checks in turn that external storage is mounted, that a playlist exists, that the index
     * gives an item, that the item is not a live stream and, for ringtones, that the device has a
     * phone radio. The first failing check shows a long toast and stops. Otherwise
     * SetRingtoneService is started with the item, the playlist folder and the sound type.
     */
    private void setTrackAsSound(int position, int type) {
        // Make sure we have external storage, otherwise this ain't gonna work.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        // soundTypeLabel throws IllegalArgumentException for any type other than
                        // ringtone, notification or alarm, so type must be one of these three.
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        soundTypeLabel(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!isNotGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        // isNotGsmPhone is false only when the device reports no phone radio, so
                        // ringtones are refused on such devices while notification and alarm
                        // sounds are still allowed.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(
                                "com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra(
                                "com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            soundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only hands it the current
     * playlist, which assumes the existing adapter is a PlaylistAdapter; any other type throws
     * ClassCastException. It then restores the saved list position and may start the first track.
     * A null listView does nothing at all.
     */
    private void updateTrackList(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter = null;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio85020);
                setListAdapter(adapter);
            } else {
                // We have an adapter, so just hand it the current playlist.
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the previous list position.
            SharedPreferences stateSettings = getPreferences(MODE_PRIVATE);
            // listIndex and listTop are written by savePlaybackState; both default to 0, the top
            // of the list.
            if (stateSettings != null) {
                int curTop = stateSettings.getInt("listIndex", 0);
                int listTop = stateSettings.getInt("listTop", 0);
                getListView().setSelectionFromTop(curTop, listTop);
            }
            // Play the first track if the service is idle, or stopped on
            // another playlist.
            if (needsRefresh && playlist != null && audioService != null) {
                // Example: an idle service starts track 0; a service stopped on this same playlist
                // keeps its place; one stopped on another playlist starts track 0 here.
                boolean trackInList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isStopped() && !trackInList)) {
                    playTrack(0);
                }
                // Cleared even when nothing was started, so the auto-start is tried only once per
                // refresh request.
                needsRefresh = false;
            }
        }
    }

    /**
     * Lets the playlist receiver rebuild the list through the private method.
     */
    static void refreshTrackList(Radio85020 activity, ListView listView) {
        activity.updateTrackList(listView);
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object, then stores the mode name under PLAYLIST_MODE for getPlaylistMode. A null
     * or empty toastValue shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastValue) {
        // If we have a current playlist we are using, set its shuffle flag
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        // Set the service playlist shuffle mode if we have a playlist
        Playlist servicePlaylist = null;
        // Without a bound service only the local playlist and the preference change.
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        // Finally write the new shuffle mode to settings.
        SharedPreferences prefsData = getSharedPreferences(
                "com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
        if (prefsData != null) {
            SharedPreferences.Editor editData = prefsData.edit();
            if (editData != null) {
                editData.putString("PLAYLIST_MODE", mode.name());
                editData.commit();
            }
        }
        if (toastValue != null && toastValue.length() > 0) {
            showToast(toastValue);
        }
    }

    /**
     * Repeat mode goes to the service itself rather than to its playlist, then to the activity's
     * playlist, then to REPEAT_MODE in the shared preferences that getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode mode, String toastValue) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Write the new repeat mode to settings.
        SharedPreferences prefsData = getSharedPreferences(
                "com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
        if (prefsData != null) {
            SharedPreferences.Editor editData = prefsData.edit();
            if (editData != null) {
                editData.putString("REPEAT_MODE", mode.name());
                editData.commit();
            }
        }
        if (toastValue != null && toastValue.length() > 0) {
            showToast(toastValue);
        }
    }

    /**
     * Reuses a single Toast, setting its text each time; null or empty messages show nothing.
     */
    private void showToast(String aMessage) {
        if (aMessage != null && aMessage.length() > 0) {
            // The toast is created on demand.
            if (toast == null) {
                // Created with empty text because setText below supplies the message.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(aMessage);
                toast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when hasMediaPlayer is true and the service holds this
     * playlist; in every other case play is shown and pause hidden. The buttons are looked up on
     * first use, and the stop button is left as it is.
     */
    private void updatePlayControls(boolean hasMediaPlayer) {
        boolean playing = hasMediaPlayer && this.isServicePlayingPlaylist();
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

    static boolean hasSeekBar() {
        return false;
    }

    /**
     * A URI counts as cached only when the cache service is bound and a file exists at the path it
     * maps the URI to; a null or empty URI or a missing service gives false.
     */
    static boolean isCached(Radio85020 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Moves the playlist's current index first, then, if the adapter has an item there and the
     * service is bound, hands the service this playlist, turns auto-play off and starts its play
     * action with TRACK_INDEX. With no bound service nothing is sent after the index moves.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = null;
        // Requires the list adapter to be set; a null adapter makes this throw
        // NullPointerException.
        item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
            startService(intent);
            // refreshPlaybackUi only takes the title from the service while this view is null, so
            // clearing it makes the next refresh show the new track's title.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                bindRequested = true;
                // Binds with the same play intent; once bound, the connection is expected to
                // refresh the UI instead of the else branch here.
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }
    }

    // Hands the given playlist to the service, keeping the position of the
    // track the service is currently playing.
    static void syncServicePlaylist(Radio85020 activity, Playlist newPlaylist) {
        // Needs both a bound service and a new playlist; otherwise nothing is handed over.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the activity's playlist object, the index search
                // is skipped and only the player state is copied.
                if (!servicePlaylist.equals(activity.playlist)) {
                    // A service on an unrelated playlist is left alone entirely: the method
                    // returns before setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only if its item there matches the
                    // service's current item. Otherwise the current item is looked up in the new
                    // playlist, first by equality and then by URI. Example: service index 3 but
                    // the playing item sits at 5 in the new list, so indexOf gives 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Respect the current player state.
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }
            // Also reached when the service has no playlist, so a fresh service always receives
            // the new one.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.notifyPlaylistChanged();
        }
    }

    static void setPlayControls(Radio85020 activity, boolean hasMediaPlayer) {
        activity.updatePlayControls(hasMediaPlayer);
    }

    /**
     * Finds the view on first use; if the layout has no such view, the text is dropped.
     */
    private void setElapsedTime(String elapsed) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(elapsed);
        }
    }

    static boolean hasElapsedTime() {
        return true;
    }

    private String soundTypeLabel(int soundType) {
        String result = "";
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                // Any other type is a caller error and ends the calling action with an exception.
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return result;
    }

    /**
     * statusText is updated even when the title view cannot be found, so the saved state still
     * holds the text.
     */
    private void setTrackTitle(String aTitle) {
        // Save the title so it can be restored with the instance state.
        this.statusText = aTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(aTitle);
        }
    }

    static boolean hasNowPlayingText() {
        return true;
    }

    static AudioItem clearPendingTrackInfo(Radio85020 activity) {
        activity.pendingTrackInfo = null;
        return null;
    }

    static boolean isCachingEnabled() {
        return false;
    }

    static int resetTrackInfoScroll(Radio85020 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        // valueOf throws IllegalArgumentException if the stored name matches no RepeatMode
        // constant.
        return RepeatMode.valueOf(getSharedPreferences(
                "com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    static TrackInfoLoader clearPendingTask(Radio85020 activity) {
        activity.pendingTask = null;
        return null;
    }

    /**
     * Builds a playlist without tracks, unlike the direct build in onCreate, sets the saved modes
     * and owner, makes it the manager's current playlist, and starts the EXPAND action with the
     * four track resource arrays and the save file name. The playlist receiver's PLAYLIST_EXPANDED
     * branch later reads the manager's current playlist. If the build returns null, a toast is
     * shown and the list is redrawn with the old playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(),
                Radio85020_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expanded = expander
                .setFolder("Radio85020/" + "radio_playlist_433380_276233_85020")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (expanded != null) {
            Radio85020_PlaylistManager.setCurrentPlaylist(expanded);
            // The same four resource arrays that onCreate feeds into addTracks when the playlist
            // is not expandable.
            intent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio85020_track_files);
            intent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio85020_track_titles);
            intent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio85020_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio85020_track_types);
            intent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio85020_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            // Started on the application context's component, so the request does not depend on
            // this activity staying alive.
            this.startService(intent);
            // If the menu does not exist yet, this only records the request for
            // onCreateOptionsMenu.
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            this.updateTrackList(this.getListView());
        }
    }

    /**
     * Resolution order: the saved PLAYLIST_MODE, then the activity playlist's mode, then the
     * service's, then SEQUENTIAL. Example: nothing saved, no playlist yet and a service in SHUFFLE
     * gives SHUFFLE. A saved name that is no constant makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences(
                "com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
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
     * Stores the first visible row and its pixel offset for updateTrackList, plus the playlist's
     * state and current index, in the activity's own preferences.
     */
    private void savePlaybackState() {
        // Remember where the list is scrolled to, so it can be restored.
        int curTop = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int listTop = topView == null ? 0 : topView.getTop();
        SharedPreferences prefsSettings = getPreferences(MODE_PRIVATE);
        if (prefsSettings != null) {
            SharedPreferences.Editor editSettings = prefsSettings.edit();
            if (editSettings != null) {
                editSettings.putInt("listIndex", curTop);
                editSettings.putInt("listTop", listTop);
                if (playlist != null) {
                    // Skipped without a playlist, so older playerState and currentTrack values
                    // remain.
                    editSettings.putString("playerState", playlist.getPlaybackState().name());
                    editSettings.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editSettings.commit();
            }
        }
    }

    static void updateTrackTitle(Radio85020 activity, String title) {
        activity.setTrackTitle(title);
    }

    static void updateElapsedTime(Radio85020 activity, String elapsed) {
        activity.setElapsedTime(elapsed);
    }

    /**
     * True when both the playlist and the service exist and isSamePlaylist matches; the player
     * state is not consulted, so a stopped or paused service on this playlist also counts.
     */
    final boolean isServicePlayingPlaylist() {
        boolean result = audioService != null && playlist != null;
        if (result) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Needs timeCurrentView to have been found; before that, neither the timer stops nor the view
     * is made visible.
     */
    static void stopProgressTimer(Radio85020 activity) {
        if (activity.progressTracker != null && activity.timeCurrentView != null) {
            activity.progressTracker.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    // True unless the device reports no phone radio at all.
    private boolean isNotGsmPhone() {
        boolean result = false;
        TelephonyManager telMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager also counts as a phone, so only an explicit PHONE_TYPE_NONE
        // gives false.
        result = (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return result;
    }

    /**
     * Picks the share text in order: the service's now-playing text, unless it is the no-track
     * text, with the item URI when shown; else the playlist's current item formatted by
     * formatTrackTitle; else the app title inside listening_to. Returns a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent() {
        String trackInfo = "";
        // The service branch is chosen whenever the service has a track, even if that track
        // belongs to another playlist.
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(this.getString(R.string.no_track))) {
                trackInfo = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShown()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.getUri();
                }
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            trackInfo = formatTrackTitle(this.playlist.getCurrentItem());
        }
        // Reached for example when no service track exists and the playlist has no current index.
        if (trackInfo.length() == 0) {
            trackInfo = getString(R.string.listening_to,
                    UiHelper.getAppTitle(this, displayedIndex));
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", trackInfo);
        return shareIntent;
    }

    /**
     * Swaps the refresh action for an indeterminate spinner, or defers the swap until
     * onCreateOptionsMenu finds the item.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // The menu is not ready yet; show the progress once it is.
            startProgressWhenReady = true;
        }
    }

    /**
     * Unlike stopProgressTimer, looks the seek bar up itself, so a reset works before any other
     * code has found it.
     */
    static void resetSeekBar(Radio85020 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setElapsedTime("0:00");
    }

    /**
     * Also clears the deferred request, so a menu built later does not show a spinner for a
     * finished refresh.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service holds this playlist. The title is reloaded from the service
     * only while trackTitleView is null, which playTrack and onStop arrange; a position of -1
     * shows 0:00. Play and pause visibility finally follow isPlaying.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && this.isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    this.setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    this.setElapsedTime(TimeFormat.formatDuration(position));
                } else {
                    this.setElapsedTime("0:00");
                }
                // While playing, refresh the elapsed time every second.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // One tick is scheduled per call, 1000 ms ahead, and only while the service
                    // reports playing and the time view exists.
                    timeCurrentView.postDelayed(progressTicker, 1000L);
                }
            } else {
                this.setElapsedTime("0:00");
            }
            updatePlayControls(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist itself is handed over through
     * setCurrentPlaylist just before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.action.SAVE",
                null, this, Radio85020_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                "Radio85020_playlist.json");
        Radio85020_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    static void startProgressTimer(Radio85020 activity) {
        if (activity.progressTracker != null) {
            activity.progressTracker.start();
        }
    }

    static void playFirstTrack(Radio85020 activity) {
        activity.playTrack(0);
    }

    static boolean clearNeedsRefresh(Radio85020 activity) {
        activity.needsRefresh = false;
        return false;
    }

    static AutoPlayTask clearAutoPlayTask(Radio85020 activity) {
        activity.autoPlayTask = null;
        return null;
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
     * Routes button clicks: play, pause and stop send service intents; previous and next go
     * through the service when it holds this playlist, and otherwise only move the local
     * playlist's cursor and redraw; the two indicator boxes cycle shuffle and repeat modes. A null
     * view does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        RepeatMode repeatMode = RepeatMode.OFF;
        BaseAdapter adapter = null;

        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    // Play always hands this activity's playlist to the service first, so pressing
                    // play moves the service onto this playlist.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Without a playlist the track index falls back to 0.
                        intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // Without a playlist in the service, previous and next only change which row
                    // is current; nothing starts playing.
                    if (isServicePlayingPlaylist()) {
                        intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isServicePlayingPlaylist()) {
                        intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Toggles the mode; any mode other than SEQUENTIAL, including null, switches
                    // to SEQUENTIAL.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    repeatMode = getRepeatMode();
                    // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, showing a toast for the new mode.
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
                default:
                    break;
            }
        }
    }

    /**
     * The item id carries the list position and the group id selects the action; the position plus
     * listOffset gives the playlist index. Every known group returns true even when its action was
     * skipped, and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        Intent intent;
        int index = item.getItemId();
        // An item id of -1 carries no position, so the superclass handles it.
        if (index != -1) {
            // listOffset keeps its default 0 in this class, so list positions and playlist indexes
            // match.
            index += this.listOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setTrackAsSound(index,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case 4:
                    // Share the track.
                    if (shareEnabled) {
                        // Stays null when no item can be found, so no chooser is started after the
                        // error toast.
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem item4 = playlist.getItem(index);
                            if (item4 != null) {
                                String shareInfo = formatTrackTitle(item4);
                                // A safety net for an empty text, which falls back to the app
                                // title.
                                if (shareInfo.length() == 0) {
                                    shareInfo = getString(R.string.listening_to,
                                            UiHelper.getAppTitle(this, this.displayedIndex));
                                }
                                sendIntent = new Intent(
                                        "android.intent.action.SEND");
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra("android.intent.extra.TEXT",
                                        shareInfo);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            this.startActivity(sendIntent);
                        }
                    }
                    result = true;
                    break;
                case 6:
                    // Show track info; the progress dialog starts the lookup.
                    if (playlist != null) {
                        AudioItem item6 = playlist.getItem(index);
                        if (item6 != null) {
                            item6.getSourceType().isLiveStream();
                            pendingTrackInfo = item6;
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                case 11:
                    // Download the track and play it once it is cached.
                    if (this.playlist != null) {
                        AudioItem item11 = playlist.getItem(index);
                        if (item11 != null) {
                            // Only cacheable, non-live items are downloaded; other items are
                            // skipped without a message.
                            if (item11.isCacheable()) {
                                if (!item11.getSourceType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        // The third argument corresponds to the AUTOPLAY extra of
                                        // the intent fallback: true here, false in group 12.
                                        audioCacheService.download(item11.getUri(), false, true);
                                    } else {
                                        intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                                null, this.getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev276233.app433380.extra.FROM_URI",
                                                item11.getUri());
                                        intent.putExtra(
                                                "com.mivorio.dev276233.app433380.extra.AUTOPLAY",
                                                true);
                                        this.startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 12:
                    // Cache the track in the background.
                    if (this.playlist != null) {
                        AudioItem item12 = playlist.getItem(index);
                        if (item12 != null) {
                            if (item12.isCacheable()) {
                                if (!item12.getSourceType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item12.getUri(), false, false);
                                    } else {
                                        intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                                null, this.getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev276233.app433380.extra.FROM_URI",
                                                item12.getUri());
                                        intent.putExtra(
                                                "com.mivorio.dev276233.app433380.extra.AUTOPLAY",
                                                false);
                                        this.startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 13:
                    // Cancel the current download.
                    if (playlist != null && audioCacheService != null) {
                        // Cancelling needs a bound cache service; unlike the download entries,
                        // there is no intent fallback.
                        AudioItem item13 = playlist.getItem(index);
                        if (item13 != null) {
                            audioCacheService.cancelDownload(item13.getUri());
                        }
                    }
                    result = true;
                    break;
                // Groups 14 and 15 both play the item at the index.
                case 14:
                    playTrack(index);
                    result = true;
                    break;
                case 15:
                    playTrack(index);
                    result = true;
                    break;
                case 16:
                    // Pause the track
                    if (audioService != null && playlist != null) {
                        // Pausing only acts when the item is the current one on the playlist the
                        // service holds.
                        boolean playNow = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (playNow) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    result = true;
                    break;
                case 17:
                    // Stop the track
                    if (audioService != null && playlist != null) {
                        boolean result7 = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (result7) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    result = true;
                    break;
                case 18:
                    // Clear the track
                    if (audioService != null && playlist != null) {
                        boolean changedList;
                        // For the item that is playing, the player is released before its cached
                        // size is reset to 0; for any other item only the size is reset, and only
                        // with a cache service.
                        if (playlist.isSamePlaylist(audioService
                                .getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            }
                            changedList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            changedList = true;
                        } else {
                            changedList = false;
                        }
                        // The list is redrawn only when something changed.
                        if (changedList) {
                            BaseAdapter adapter18 = (BaseAdapter) getListAdapter();
                            if (adapter18 != null) {
                                adapter18.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                case 19:
                    // Remove the file from the cache.
                    if (playlist != null) {
                        AudioItem item19 = playlist.getItem(index);
                        if (item19 != null) {
                            if (audioCacheService != null) {
                                // Without a bound cache service, the DELETE action is started with
                                // the URI instead.
                                audioCacheService.removeFromCache(item19.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev276233.app433380.extra.FROM_URI",
                                        item19.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                // Returns at once, so result is not used for unknown groups.
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Replace the music controls
        ViewStub stubView = (ViewStub) this.findViewById(R.id.music_controls);
        if (stubView != null) {
            stubView.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps the id from its own layout.
            stubView.setInflatedId(View.NO_ID);
            View stubData = stubView.inflate();
            if (stubData == null) {
                stubView.setVisibility(View.GONE);
            } else {
                // Get the Song Title and set its text color.
                TextView titleView = (TextView) stubData.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad colour string,
                        // which is caught here so the default colour remains.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default colour.
                    }
                }
            }
        }
        // The buttons found here are cached in the fields that updatePlayControls reuses.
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
        // Set up the action bar
        if (displayedIndex == -1) {
            // Kept once set, so the index is looked up only once per instance.
            displayedIndex = UiHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, displayedIndex);
        }
        ListView listView = getListView();
        // Long presses on rows reach onCreateContextMenu.
        registerForContextMenu(listView);
        // Populate background bitmap
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            // Samples the bitmap into the view instead of decoding the drawable at full size.
            ImageSampler.loadBitmapInto(this.backgroundImage, this.getResources(), R.drawable.radio85020_background_image);
        }
        boolean gettingTrackInfo = false;
        // Restores track-info and menu state saved by onSaveInstanceState; a fresh start skips all
        // of it.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo", false);
            pendingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A lookup counts as in progress when an item was pending or the info dialog was
            // showing.
            gettingTrackInfo = pendingTrackInfo != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The restored title is shown again at once through setTrackTitle.
            this.statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Starts false on every create, so updateTrackList does not auto-play from here.
        needsRefresh = false;
        // When the manager is already loading, no second load is started; the playlist receiver
        // delivers the result.
        if (!Radio85020_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio85020_track_types, R.array.Radio85020_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A saved playlist up to a day old is reused, unless track info
                // is being shown or fetched, in which case any age is refused.
                long lMaxAge = 0L;
                if (!showingTrackInfo && !gettingTrackInfo) {
                    // 24 × 60 × 60000 = 86,400,000 ms, one day; with 0 any saved playlist is
                    // refused.
                    lMaxAge = 24L * 60L * 60000L;
                }
                // The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the playlist
                // receiver, which expands the tracks in the second case.
                Intent intent = new Intent(
                        "com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.action.LOAD",
                        null, this, Radio85020_PlaylistManager.class);
                intent.putExtra(
                        "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                        "Radio85020_playlist.json");
                intent.putExtra(
                        "com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        lMaxAge);
                startService(intent);
            } else {
                // Non-expandable tracks are built into a playlist right here, so the list is
                // filled without the manager.
                PlaylistExpander expander = new PlaylistExpander(this);
                this.playlist = expander.setFolder("Radio85020/" + "radio_playlist_433380_276233_85020")
                        .addTracks(this,
                                R.array.Radio85020_track_files,
                                R.array.Radio85020_track_titles,
                                R.array.Radio85020_track_descriptions,
                                R.array.Radio85020_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
                updateTrackList(listView);
            }
        } else {
            // The playlist is being loaded by the playlist manager.
            if (savedInstanceState == null) {
                // A restored state keeps its saved flags instead of recomputing them.
                this.playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Radio85020_track_types,
                                R.array.Radio85020_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // Usually the menu does not exist yet, so this only sets startProgressWhenReady.
            if (Radio85020_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // getDefaultDisplay can return null, which leaves screenRotation at -1.
            screenRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // ListView supplies an AdapterContextMenuInfo, which the cast below relies on.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = aMenuInfo.position;
        // Items are added with the raw list position as id; onContextItemSelected adds listOffset
        // again itself.
        index += this.listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The info entry appears only when the index gives an item; the sound and share
                // entries appear for any valid index.
                menu.add(6, aMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // With the three sound flags false, none of these entries are added; ringtones also
            // need a phone radio.
            if (ringtoneEnabled && isNotGsmPhone()) {
                menu.add(1, aMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, aMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, aMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, aMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 2 shows the track info and dialog 3 the lookup progress; onPrepareDialog fills
        // the first and starts the lookup for the second.
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                // Track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                this.trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DismissFlagOnClick(this))
                        .setOnCancelListener(new DismissFlagOnCancel(this))
                        .create();
                break;
            case 3:
                // Progress while the track info is looked up
                ProgressDialog dialogp = new ProgressDialog(this);
                // Indeterminate, because the lookup reports no progress.
                dialog = dialogp;
                dialogp.setMessage(getString(R.string.getting_track_info));
                dialogp.setIndeterminate(true);
                dialogp.setOnCancelListener(new CancelLookupOnCancel(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share intent is built once here, so it reflects the track at the time the menu is
        // created.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Assumes the share item's provider is a ShareActionProvider; any other type
                // throws ClassCastException.
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                provider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default items are added after the radio items, so they appear after them.
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set, and a deferred spinner
        // request is applied now that the item exists.
        if (this.needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            // Cleared so the progress methods do not touch an item from an older menu.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        AudioService serviceRef = this.audioService;
        // A running lookup is cancelled so it does not report into a destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackInfo = null;
        this.audioService = null;
        // Releases the background drawables so the view no longer holds the bitmap.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index plays nothing, but the superclass still receives the click.
        int index = position + this.listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for the shuffle items and for repeat items without a playlist, so UiHelper
        // and the superclass still see those.
        boolean wasHandled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                wasHandled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so updateTrackList can restore it after the
                // expanded playlist arrives.
                savePlaybackState();
                this.expandPlaylist();
                wasHandled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                wasHandled = true;
                break;
            // Shuffle choices take effect with no toast and leave wasHandled false.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat choices need a playlist; without one nothing changes and the item is not
            // marked handled.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    wasHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    wasHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    wasHandled = true;
                }
                break;
            case R.id.goto_current_track:
                // A service holding a track scrolls the list to the playlist's current one.
                if (playlist != null && audioService != null && audioService.hasCurrentTrack()
                        && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    // Scrolls only; the current track is not played again.
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                // Shown whenever the checks above fail, including when the service has a track but
                // the playlist has no valid current index.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                wasHandled = true;
                break;
            default:
                break;
        }
        // Items not handled above go first to UiHelper, then to the superclass.
        return wasHandled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        // Runs on every pause, so the scroll position is stored before the activity can be stopped
        // or destroyed.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while showingTrackInfo is set and the view exists; otherwise the dialog
            // keeps its previous contents.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                // Title.
                TextView labelTextView = (TextView) this.trackInfoView
                        .findViewById(R.id.title_text);
                // The title row is always shown, with a fallback text when the title is missing.
                if (labelTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        labelTextView.setText(trackInfoTitle);
                    } else {
                        labelTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist.
                View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                labelTextView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Each optional field below follows the same rule: a non-empty value shows
                // heading, divider line and text; null or empty hides all three.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setText(trackInfoArtist);
                        labelTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setVisibility(View.GONE);
                    }
                }
                // Album.
                headingView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                labelTextView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setText(trackInfoAlbum);
                        labelTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setVisibility(View.GONE);
                    }
                }
                // Year.
                headingView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                labelTextView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setText(trackInfoYear);
                        labelTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setVisibility(View.GONE);
                    }
                }
                // Shoutcast.
                headingView = this.trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                labelTextView = (TextView) this.trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setText(trackInfoShoutcast);
                        labelTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setVisibility(View.GONE);
                    }
                }
                // Description.
                headingView = this.trackInfoView
                        .findViewById(R.id.description_heading);
                lineView = this.trackInfoView
                        .findViewById(R.id.description_line);
                labelTextView = (TextView) this.trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setText(trackInfoDescription);
                        labelTextView.setVisibility(View.VISIBLE);

                        // Restore the scroll position once the text is laid out.
                        ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        // The scroll offset is restored only when a description is shown.
                        if (sv != null) {
                            sv.post(new ScrollToPositionRunnable(this, sv));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (labelTextView != null) {
                        labelTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams use RemoteTrackInfoTask, asset tracks use AssetTrackInfoTask on a file
            // descriptor, and other items use MetadataLoader with the URI; each task is kept in
            // pendingTask so onDestroy can cancel it. Without a pending item an error runnable is
            // posted.
            AudioItem mi = this.pendingTrackInfo;
            if (mi != null) {
                if (mi.getSourceType().isLiveStream()) {
                    this.pendingTrackInfo = mi;
                    TrackInfoTaskCallback cb = new TrackInfoTaskCallback(this, mi);
                    RemoteTrackInfoTask loadTask = new RemoteTrackInfoTask(cb);
                    this.pendingTask = loadTask;
                    loadTask.execute(new String[]{mi.getUri()});
                } else {
                    this.pendingTrackInfo = mi;
                    RadioTrackInfoCallback cb2 = new RadioTrackInfoCallback(this, mi);
                    // Tracks in the assets are read through a file descriptor.
                    if (mi.isAsset()) {
                        // Only items reported as assets take this path; a live stream never
                        // reaches it.
                        AssetTrackInfoTask loadTask = new AssetTrackInfoTask(cb2);
                        this.pendingTask = loadTask;
                        try {
                            String trackname = mi.getUri();
                            // Example: folder "Radio85020/radio_playlist_433380_276233_85020" and
                            // URI "a.mp3" give
                            // "Radio85020/radio_playlist_433380_276233_85020/a.mp3"; a null or
                            // empty folder leaves the URI as it is.
                            String songsFolder = playlist != null ? playlist.getFolder()
                                    : "Radio85020/radio_playlist_433380_276233_85020";
                            if (songsFolder != null && !"".equals(songsFolder)) {
                                trackname = songsFolder + "/" + trackname;
                            }
                            // openFd throws IOException when the asset cannot be opened as a
                            // descriptor.
                            AssetFileDescriptor afd = getAssets().openFd(trackname);
                            loadTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // On failure the pending state is cleared and a runnable for the item
                            // is posted, so it runs after onPrepareDialog returns.
                            e.printStackTrace();
                            this.pendingTask = null;
                            this.pendingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new ApplyTrackInfoRunnable(this, mi));
                            }
                        }
                    } else {
                        MetadataLoader loadTask = new MetadataLoader(cb2);
                        this.pendingTask = loadTask;
                        loadTask.execute(new String[]{mi.getUri()});
                    }
                }
            } else {
                // Reached when dialog 3 is prepared with no pending item.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable(this));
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
        // Only expandable playlists report the restart.
        if (this.playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Kept until onResume, which applies it to the list.
        listState = inState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the list where the user left it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and reset in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field; onResume applies it if the activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Saved only while a lookup is pending, so onCreate sees null otherwise.
        if (this.pendingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view; when the dialog is not showing, the
        // last stored value is not written.
        if (showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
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
        // These flags let onCreate rebuild the refresh action and its spinner without asking the
        // playlist manager again.
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), displayedIndex);
        // Read on each start, so a change in the preferences applies from the next start.
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        // Bind to the player service.
        if (!serviceBound && !bindRequested) {
            // Set before bindService, so a second onStart before the connection completes does not
            // bind again.
            bindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service when it is not running.
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Register a receiver for service status messages.
        if (audioServiceReceiver == null) {
            // The service receiver listens for five actions; it acts on TRACK_CHANGED with
            // nothing.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to each filter, matching broadcasts sent with or without
            // that category.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio85020$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        // Register a receiver for ringtone status messages.
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio85020$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        // Register a receiver for playlist status updates.
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85020.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio85020$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Brings the controls up to date right away instead of waiting for the next broadcast.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only expandable playlists are saved, and not while a save is still running.
        if (this.playlistExpandable) {
            boolean isBusy = Radio85020_PlaylistManager.isSaving(this);
            if (!isBusy) {
                savePlaylist();
            }
        }
        if (sampleTask != null) {
            sampleTask.cancel(true);
            sampleTask = null;
        }
        // Unbinding only happens when bound; a bind still pending keeps bindRequested set.
        if (serviceBound) {
            this.unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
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
        // Dropping the cached views makes refreshPlaybackUi reload the title and resetSeekBar look
        // up the bar again after the next start.
        trackTitleView = null;
        seekBar = null;
        // Clears the spinner and any deferred request while the screen is not visible.
        hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
