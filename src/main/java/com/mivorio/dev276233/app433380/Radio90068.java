/*
 * Shows a radio playlist in a list screen and drives the bound AudioService from it. Expandable
 * playlists are loaded or expanded by the Radio90068_PlaylistManager service, which hands them
 * back through its static current-playlist holder and a broadcast that the playlist receiver
 * installs; other playlists are built in onCreate straight from resource arrays. onStart binds the
 * player and registers three receivers that update title, time, seek bar and buttons, and onStop
 * undoes both and saves the playlist. Playlist and repeat modes are stored in shared preferences
 * and mirrored into the activity's and the service's playlist.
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

public class Radio90068 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not yet resolved; onCreate fills it from UiHelper.getActivityIndex, and it styles
     * the action bar and supplies the app title for share fallbacks.
     */
    int actionBarStyle = -1;
    /**
     * Replaced in onStart from PodcastPreferences.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * The playlist on screen; the receivers replace it, and the service may hold this same
     * playlist or another one.
     */
    Playlist playlist;
    private Toast statusToast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * onStop unbinds only while this is true and then clears it; playTrack binds by itself when it
     * is false.
     */
    boolean serviceBound = false;
    AudioService audioService;
    /**
     * Keeps onStart from issuing a second bindService while one is outstanding; onStop clears it
     * together with serviceBound.
     */
    private boolean bindRequested = false;
    // Defaults showing optional items
    private boolean ringtoneEnabled = false;
    /**
     * These private flags are only read in this class: they decide which items onCreateContextMenu
     * adds and whether onContextItemSelected acts on them, and shareAvailable decides whether the
     * options menu keeps its share action provider.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareAvailable = false;

    boolean stopRequested = false;

    /**
     * Posts the error runnables from onPrepareDialog so they run after the dialog callback
     * returns.
     */
    private final Handler handler = new Handler();

    private int lastRotation = -1;

    /**
     * Scroll state taken from the bundle in onRestoreInstanceState and applied once in onResume,
     * then cleared.
     */
    private Parcelable listState;
    /**
     * Set only while refreshPending when the options menu is built; null means there is no item to
     * turn into a spinner yet.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshPending;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can replay
     * it; saved across recreation.
     */
    private boolean progressPending;
    /**
     * Whether the track arrays describe a playlist that needs the manager service; it decides how
     * onCreate loads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    /**
     * When set, setupListView may start track 0 and then clears it; onCreate resets it to false.
     */
    boolean pendingRestore;


    /**
     * Read by onPrepareDialog and saved in the instance state; a true value makes onCreate load
     * the playlist with a maximum age of zero.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info the progress dialog fetches; saved under GettingTrackInfo so a recreated
     * activity knows a fetch was under way, and cleared on destroy or when its asset cannot be
     * opened.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Track info texts shown by onPrepareDialog; a null or empty value hides that section, and all
     * of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, written to the bundle only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Inflated in onCreateDialog for TRACK_INFO and reused by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Static, so one instance serves every Radio90068 activity.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    // Radio fields
    TextView currentTimeView;
    /**
     * Looked up lazily; playTrack and onStop null it, which also makes refreshNowPlaying take the
     * title from the service again.
     */
    private TextView trackTitleView;
    /**
     * Holds the bitmap loaded in onCreate; onDestroy clears its drawables.
     */
    private ImageView backgroundImage;
    /**
     * Nulled in onStop and looked up again by the receiver's Stopped handling.
     */
    SeekBar seekBar;
    /**
     * Last text given to setTrackTitle, kept even without a view and saved across recreation; the
     * receivers compare it with the no-track string.
     */
    String statusText;
    /**
     * Each receiver is created and registered in onStart only when null, and unregistered and
     * nulled in onStop, so registrations stay paired.
     */
    private Radio90068$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio90068$SetRingtoneReceiver ringtoneReceiver;
    private Radio90068$AudioServiceReceiver audioServiceReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private PlaylistCacheSyncTask2 loadTask;
    AudioCacheStore cacheLoader;
    /**
     * Added to list positions to get playlist indices; no code here assigns it, so it stays 0 and
     * row 5 maps to playlist index 5.
     */
    private int pageOffset;
    /**
     * When set, cache actions call it directly; otherwise they start AudioCacheService with an
     * intent.
     */
    AudioCacheService audioCacheService;

    private ServiceConnection playerConnection = new PlayerConnection(this);
    private ServiceConnection playlistConnection = new PlaylistConnection(this);
    /**
     * The receivers start it while the service is paused and stop it in the Preparing, Playing and
     * Stopped states.
     */
    ProgressTimer progressHelper = new ProgressTimer(new ProgressCallback(this));
    /**
     * Posted on the time view one second after refreshNowPlaying finds the service playing.
     */
    Runnable timeUpdater = new TimeUpdater(this);
    /**
     * The running metadata fetch; onDestroy cancels it.
     */
    TrackInfoLoader trackInfoTask;
    boolean pendingFlag;
    // End radio fields

    private static final int ABOUT_DIALOG = 0;
    /**
     * Dialog ids for showDialog: TRACK_INFO_PROGRESS starts the fetch in onPrepareDialog,
     * TRACK_INFO shows the result, and ABOUT_DIALOG comes from DialogFactory.
     */
    private static final int TRACK_INFO = 2;
    private static final int TRACK_INFO_PROGRESS = 3;
    /**
     * Context-menu group ids: onContextItemSelected picks the action by group and reads the list
     * position from the item id, so each group needs its own value.
     */
    private static final int RINGTONE_MENU_GROUP = 1;
    private static final int NOTIFICATION_MENU_GROUP = 2;
    private static final int ALARM_MENU_GROUP = 3;
    private static final int SHARE_MENU_GROUP = 4;
    private static final int TRACK_INFO_MENU_GROUP = 6;
    private static final int PLAY_MENU_GROUP = 14;
    private static final int PAUSE_MENU_GROUP = 15;
    private static final int STOP_MENU_GROUP = 16;
    private static final int PLAYLIST_REMOVE_MENU_GROUP = 17;
    private static final int PLAYLIST_DELETE_MENU_GROUP = 18;
    private static final int DOWNLOAD_MENU_GROUP = 11;
    private static final int DOWNLOAD_NO_AUTOPLAY_MENU_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
    private static final int PLAYLIST_DELETE_CACHE_GROUP = 19;

    /**
     * Sets the specified list item as a ringtone.
     * @param position list position of the item
     * @param type type of the ringtone; one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM
     */
    private void setAsRingtone(int position, int type) {
        // Setting any type needs mounted external storage; otherwise the user is told which type
        // could not be set.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            AudioItem selectedItem = null;
            if (playlist != null) {
                // An out-of-range position leaves the item null and shows the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    // Don't attempt to set a ringtone for a live stream
                    if (selectedItem.getSourceType().isLiveStream()) {
                        String ringtoneTypeName = this.getRingtoneTypeName(type);
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    // A ringtone can only be set on a device with telephony.
                    else if (!this.isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService does the work, and its RINGTONE_SET or ERROR
                        // broadcast comes back to SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM",
                                selectedItem);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager ones.
            String ringtoneTypeName = this.getRingtoneTypeName(type);
            String message = this.getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Configures the <code>ListView</code> and <code>ListAdapter</code> for the
     * audio menu.
     * @param listView the list to configure
     */
    void setupListView(final ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls, such as after a load or expansion,
            // swap the new playlist into the existing PlaylistAdapter.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90068));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Scroll to the last position, if we saved it
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Values written by saveListPosition; without them the list goes to row 0 at
                // offset 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            // A pending restore starts track 0 when the service is idle, or is stopped on a
            // different playlist, and the flag is cleared so this runs once.
            if (this.pendingRestore && playlist != null && audioService != null) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !sameList)) {
                    this.playTrack(0);
                }
                this.pendingRestore = false;
            }
        }
    }

    /**
     * Hands the given playlist to the player service unless the service plays a
     * different playlist, carrying over the service's current track and state.
     * @param playlist the playlist to hand over
     */
    void syncServicePlaylist(Playlist playlist) {
        // Needs both a bound service and a playlist; otherwise nothing is handed over.
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            // A service without a playlist simply receives this one with its own index and state.
            if (servicePlaylist != null) {
                // When the service already holds the activity's playlist object, only its playback
                // state is copied.
                if (!servicePlaylist.equals(this.playlist)) {
                    // A service playing a different playlist keeps it; nothing is replaced.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index carries over when it still points at the service's
                    // current item; for example, index 3 holding that item makes 3 the new current
                    // index.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex),
                            this.audioService.getCurrentItem())) {
                        // Otherwise the current item is looked up in the new playlist, first as an
                        // item and then by URI; an item now at position 5 gives 5, and a missing
                        // item or no current item gives -1.
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = playlist.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new playlist's current index as it
                    // was.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes on the service's playback state.
                playlist.setPlaybackState(this.audioService.getState());
            }
            // notifyPlaylistChanged follows every hand-over, as in playTrack and onClick.
            this.audioService.setPlaylist(playlist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Determines whether the file for the given URI is in the audio cache.
     * @param uri the URI of the track
     * @return true if the cached file exists
     */
    boolean isCached(String uri) {
        // False without a bound cache service or for a null or empty URI; otherwise it checks
        // whether the file at the cache service's path for the URI exists.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Changes the playlist mode for this activity instance and for the player
     * service's playlist.
     * @param mode the new mode
     * @param message message to show the user if required
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The mode goes to both the activity's and the service's playlist, which may be distinct
        // objects, and then to the preferences that getPlaylistMode reads first.
        if (this.playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit stores the value before returning, so a following getPlaylistMode sees
                // the new mode.
                editor.commit();
            }
        }
        // Callers pass null for a silent change, as the options menu does.
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Changes the repeat mode for this activity instance and for the player service.
     * @param mode the new mode
     * @param message message to show the user if required
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike the playlist mode, the repeat mode is set on the service itself as well as on the
        // activity's playlist, then stored as REPEAT_MODE for getRepeatMode.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences(
                "com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Shows a message in a Toast.
     * @param message the message
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused, so a new message replaces the text of the one on screen instead
            // of queueing another.
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    /**
     * Updates the visibility of the Play and Pause buttons.
     * @param playing whether the player is playing
     */
    void updatePlayPauseButtons(boolean playing) {
        // playing alone is not enough: the service must also hold this playlist. For example,
        // playing=true while the service plays another playlist shows Play and hides Pause; when
        // both buttons exist, exactly one is visible.
        boolean trackLoaded = playing && this.isServicePlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (trackLoaded) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (trackLoaded) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the "listening to" text for the specified <code>AudioItem</code>.
     * @param audioItem the item
     * @return the text, built from the title, artist, album and year of the item
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String itemTitle = "";
        // A null item yields the listening-to text around an empty string.
        if (audioItem != null) {
            itemTitle = audioItem.getTitle();  // Track title
            if (itemTitle != null && itemTitle.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Details go in parentheses, comma separated, in artist, album, year order: title
                // Song with artist A and year 1999 but no album gives Song (A, 1999).
                if (hasArtist || hasAlbum || hasYear) {
                    itemTitle = itemTitle + " (";
                    if (hasArtist) {
                        itemTitle = itemTitle + artist;
                        if (hasAlbum) {
                            itemTitle = itemTitle + ", " + album;
                        }
                        if (hasYear) {
                            itemTitle = itemTitle + ", " + year;
                        }
                    } else if (hasAlbum) {
                        itemTitle = itemTitle + album;
                        if (hasYear) {
                            itemTitle = itemTitle + ", " + year;
                        }
                    } else if (hasYear) {
                        itemTitle = itemTitle + year;
                    }
                    itemTitle = itemTitle + ")";
                }
                // Items that show their URI get it appended after a space.
                boolean live = audioItem.isUriShown();
                if (live) {
                    if (itemTitle.length() > 0) {
                        itemTitle = itemTitle + " ";
                    }
                    itemTitle = itemTitle + audioItem.getUri();
                }
            } else {
                // Without a title the URI stands in, or an empty string when there is none.
                itemTitle = audioItem.getUri();  // File name
                if (itemTitle == null || itemTitle.length() == 0) {
                    itemTitle = "";
                } else {
                    itemTitle = audioItem.getUri();
                }
            }
        }
        return this.getString(R.string.listening_to, itemTitle);
    }

    /**
     * Uses the specified track information to start the player service and begin
     * playing the track.
     * @param index the index of the track in the current list
     */
    void playTrack(int index) {
        // The index is set before the hand-over, so the service receives the playlist already on
        // this track.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter, so the adapter's order must match the playlist's; a
        // null item or a missing service stops here after the index change.
        AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(index);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            // The play intent uses the service's own play action and class and names the track by
            // TRACK_INDEX.
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this,
                    this.audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
            this.startService(serviceIntent);
            // Clearing the view lets refreshNowPlaying() show the new title.
            this.trackTitleView = null;
            // Without a binding, the same intent is used to bind; once bound, the now-playing view
            // is refreshed at once.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshNowPlaying();
            }
        }
    }

    /**
     * Updates the player UI with the current position.
     * @param timeString the formatted position
     */
    void setCurrentTime(String timeString) {
        // Looked up lazily and kept; without the view this does nothing.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = this.getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = this.getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = this.getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, so the text is saved across
        // recreation and compared by the receivers.
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist shell with folder, source, saved modes and owner, publishes it through the
     * manager's static holder, and starts the manager with the resource ids of the track arrays.
     * The manager answers with PLAYLIST_EXPANDED or ERROR, both of which hide the spinner started
     * here. If no shell can be built, the list is set up with the playlist it already has.
     */
    final void expandPlaylist() {
        Intent expanderIntent = new Intent("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio90068_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setFolder("Radio90068/radio_playlist_433380_276233_90068")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();
        if (playlist != null) {
            // Set before startService, so the holder already has this shell when the expansion
            // starts.
            Radio90068_PlaylistManager.setCurrentPlaylist(playlist);
            expanderIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio90068_track_files);
            expanderIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio90068_track_titles);
            expanderIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio90068_track_descriptions);
            expanderIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio90068_track_types);
            expanderIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio90068_playlist.json");
            // Asks the manager to save the expanded playlist to the same JSON file that the LOAD
            // request in onCreate names.
            expanderIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expanderIntent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListView(this.getListView());
        }
    }

    /**
     * Gets the current playlist mode.
     * @return the mode
     */
    final PlaylistMode getPlaylistMode() {
        // Precedence: the saved preference, then the activity's playlist, then the service, then
        // SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw.
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the list position and the playlist state in the preferences.
     */
    private void saveListPosition() {
        // Stores the first visible row and its top offset, which setupListView restores with
        // setSelectionFromTop; for example, row 12 scrolled 30 pixels up saves 12 and -30, and an
        // empty list saves top 0.
        int index = this.getListView().getFirstVisiblePosition();
        View firstView = this.getListView().getChildAt(0);
        int top = firstView == null ? 0 : firstView.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    // The playlist's playback state and current index are stored alongside the
                    // scroll position.
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Determines whether the bound player service is playing this playlist.
     * @return true if it is playing, false otherwise
     */
    final boolean isServicePlayingPlaylist() {
        // True whenever the service holds the same playlist, whatever its state, so a paused or
        // stopped service also counts; false without a service or playlist.
        boolean servicePlaying = false;
        if (this.audioService != null && this.playlist != null) {
            servicePlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        }
        return servicePlaying;
    }

    /**
     * Determines whether telephony is available.
     * @return true if it is, false if not
     */
    private boolean isTelephonyAvailable() {
        // Assumes telephony when no TelephonyManager is available; otherwise only a phone type of
        // NONE counts as missing.
        boolean telephonyAvailable = true;

        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int type = telephonyManager.getPhoneType();
            telephonyAvailable = (type != TelephonyManager.PHONE_TYPE_NONE);
        }
        return telephonyAvailable;
    }

    /**
     * Creates an <code>Intent</code> to share the "listening to" text of the
     * current track.
     * @return the share intent
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        // Without a service track, the label comes from the playlist's current item; with one,
        // from the service's now-playing text unless that is empty or the no-track string.
        if (audioService == null || !audioService.hasCurrentTrack()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem selectedItem = playlist.getCurrentItem();
                nowPlayingText = this.buildTrackLabel(selectedItem);
            }
        } else {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                nowPlayingText = this.getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            // For an item that shows its URI, the URI is appended, so the shared text points at
            // the station.
            if (item != null && item.isUriShown()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.getUri();
            }
        }
        // Falls back to listening to the app title when no label was found.
        if (nowPlayingText.length() == 0) {
            nowPlayingText = this.getString(R.string.listening_to,
                    UiHelper.getAppTitle(this, this.actionBarStyle));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
        return shareIntent;
    }

    /**
     * Turns the refresh item into a spinner, or records the request in progressPending when the
     * menu has not been built yet, so onCreateOptionsMenu can replay it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag even when there is no item, so a cancelled request is not replayed
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Displays information for the current track in the player UI. Has no
     * effect if the service is not playing this playlist.
     */
    final void refreshNowPlaying() {
        if (this.audioService != null && this.isServicePlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is taken from the service only after playTrack or onStop has nulled
                // trackTitleView, so a title set since then by a broadcast stays.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(audioService.getNowPlayingText());
                }
                int trackPosition = this.audioService.getPosition();
                // -1 means the service has no position yet, shown as 0:00.
                if (trackPosition != -1) {
                    this.setCurrentTime(TimeFormat.formatDuration(trackPosition));
                } else {
                    this.setCurrentTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // The time updater is posted on the time view after 1000 ms only while
                    // playing; without the view nothing is scheduled.
                    if (this.currentTimeView != null) {
                        this.currentTimeView.postDelayed(this.timeUpdater, 1000);
                    }
                }
            } else {
                this.setCurrentTime("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Publishes the activity's playlist through the manager's static holder and asks the manager
     * to SAVE it to the JSON file; the receiver does nothing on the PLAYLIST_SAVED reply.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.action.SAVE", null,
                this, Radio90068_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                "Radio90068_playlist.json");
        Radio90068_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    // ====
    // ==== Activity overrides and implementations.
    // ====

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
     * Handles clicks on play menu buttons.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.play) {
            // Play hands the playlist to the service and asks it to play the playlist's current
            // index, or 0 without a playlist.
            if (this.audioService != null) {
                if (audioService != null) {
                    this.audioService.setPlaylist(playlist);
                    this.audioService.notifyPlaylistChanged();
                    Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this,
                            this.audioService.getClass());
                    int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    this.startService(serviceIntent);
                }
            }
        } else if (viewId == R.id.pause) {
            if (this.audioService != null) {
                Intent intent = new Intent(this.audioService.getPauseAction(), null, this,
                        this.audioService.getClass());
                this.startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (this.audioService != null) {
                Intent intent = new Intent(this.audioService.getStopAction(), null, this,
                        this.audioService.getClass());
                this.startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // Previous and next move the service when it plays this playlist; otherwise only the
            // activity's playlist selection moves and the list is redrawn, and without a playlist
            // the user gets an error toast.
            if (this.isServicePlayingPlaylist()) {
                Intent intent = new Intent(this.audioService.getPreviousAction(), null, this,
                        this.audioService.getClass());
                this.startService(intent);
            } else if (this.playlist != null) {
                this.playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (this.isServicePlayingPlaylist()) {
                Intent intent = new Intent(this.audioService.getNextAction(), null, this,
                        this.audioService.getClass());
                this.startService(intent);
            } else if (this.playlist != null) {
                this.playlist.moveToNext(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle_box) {
            // Shuffle toggles against the saved mode from getPlaylistMode, not the playlist's own
            // field.
            if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }

        } else if (viewId == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing each step.
            RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Items are added with the list position as their id, and pageOffset is added back here to
        // reach the playlist index.
        int itemId = item.getItemId();
        int groupId = item.getGroupId();
        // An id of -1 carries no position and goes to the superclass.
        if (itemId != -1) {
            int position = this.pageOffset + itemId;
            switch (groupId) {
                case RINGTONE_MENU_GROUP:
                    // The enable flags are checked again, matching the items onCreateContextMenu
                    // adds.
                    if (ringtoneEnabled) {
                        this.setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_MENU_GROUP:
                    if (notificationEnabled) {
                        this.setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_MENU_GROUP:
                    if (alarmEnabled) {
                        this.setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case DOWNLOAD_MENU_GROUP: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded; the bound
                        // cache service is called directly, else AudioCacheService is started with
                        // a DOWNLOAD intent whose AUTOPLAY extra is true.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case DOWNLOAD_NO_AUTOPLAY_MENU_GROUP: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        // As above, with the autoplay argument and extra set to false.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case CANCEL_DOWNLOAD_MENU_GROUP: {
                    // Cancelling works only through the bound cache service.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case SHARE_MENU_GROUP: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(position);
                            if (selectedItem != null) {
                                // The label is the listening-to text built from the item's fields.
                                String label = this.buildTrackLabel(selectedItem);
                                if (label.length() == 0) {
                                    label = this.getString(R.string.listening_to,
                                            UiHelper.getAppTitle(this, this.actionBarStyle));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, label);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case TRACK_INFO_MENU_GROUP: {
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getSourceType().isLiveStream();
                            // The item is stored before showDialog, because onPrepareDialog for
                            // the progress dialog starts the fetch from it.
                            this.pendingTrackInfoItem = selectedItem;
                            this.showDialog(TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                }
                case PLAY_MENU_GROUP: {
                    // Play and pause items both go through playTrack for the chosen position.
                    this.playTrack(position);
                    break;
                }
                case PAUSE_MENU_GROUP: {
                    this.playTrack(position);
                    break;
                }
                case STOP_MENU_GROUP: {
                    // Acts only when the chosen row is the current track of the playlist the
                    // service holds, and then sends the pause action.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                            if (this.playlist.isCurrentIndex(position)) {
                                this.audioService.notifyPlaylistChanged();
                                this.audioService.setAutoPlay(false);
                                Intent intent = new Intent(this.audioService.getPauseAction(), null, this,
                                        this.audioService.getClass());
                                this.startService(intent);
                            }
                        }

                    }
                    break;
                }
                case PLAYLIST_REMOVE_MENU_GROUP: {
                    // Same check as the stop group, but sends the stop action.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                            if (this.playlist.isCurrentIndex(position)) {
                                this.audioService.notifyPlaylistChanged();
                                this.audioService.setAutoPlay(false);
                                Intent intent = new Intent(this.audioService.getStopAction(), null, this,
                                        this.audioService.getClass());
                                this.startService(intent);
                            }
                        }

                    }
                    break;
                }
                case PLAYLIST_DELETE_MENU_GROUP: {
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        // For the playing item the player is released before its cache size is
                        // reset to 0; any other item only has its cache size reset, and only with
                        // a bound cache service. The list is redrawn when something changed.
                        if (playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(position)) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            // Force the list to update
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case PLAYLIST_DELETE_CACHE_GROUP: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            // Removes the cached file directly when the cache service is bound,
                            // else through a DELETE intent to AudioCacheService.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.removeFromCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            // Every known group reports the item handled, even when its checks stopped it from
            // acting.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // Customize the template.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls stub is filled with the radio layout; NO_ID keeps the inflated root's own
        // id.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color if the value can't be parsed.
                    }
                }
            }
        }
        // Play, Pause and Stop route their clicks to onClick.
        if (this.playButton ==null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (this.pauseButton ==null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (this.stopButton ==null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The style is resolved once and then drives the action bar setup and theme.
        if (actionBarStyle == -1) {
            actionBarStyle = UiHelper.getActivityIndex(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false,
                    homeUpHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        final ListView listView = this.getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageSampler.loadBitmapInto(backgroundImage, this.getResources(),
                    R.drawable.radio90068_background_image);
        }

        boolean gettingTrackInfo = false;
        // Restores the track info, title, spinner and refresh flags saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a track info fetch was under way when the activity was destroyed.
            gettingTrackInfo = this.pendingTrackInfoItem != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared here, so setupListView autoplays only if pendingRestore is set later.
        this.pendingRestore = false;
        // When the manager is not already loading, the track arrays decide: an expandable playlist
        // is loaded from its saved JSON file, and any other is built here at once.
        if (!Radio90068_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio90068_track_types,
                    R.array.Radio90068_track_files);
            if (this.playlistExpandable) {
                this.refreshPending = true;
                // Load the saved playlist
                Intent intent;
                // The maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, or 0 when track info is
                // shown or being fetched.
                long ttl = 24 * 60 * 60 * 1000;     // Twenty four hours
                if (showingTrackInfo || gettingTrackInfo) {
                    ttl = 0;
                }
                intent = new Intent("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.action.LOAD", null,
                        this, Radio90068_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                        "Radio90068_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", ttl);
                this.startService(intent);
            } else {
                // A plain playlist is built from the four resource arrays with the saved modes and
                // shown without any broadcast.
                Playlist playlist = new PlaylistExpander(this)
                        .setFolder("Radio90068/radio_playlist_433380_276233_90068")
                        .addTracks(this, R.array.Radio90068_track_files,
                                R.array.Radio90068_track_titles,
                                R.array.Radio90068_track_descriptions,
                                R.array.Radio90068_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build();
                this.playlist = playlist;
                this.setupListView(listView);
            }
        } else {
            // A load already under way keeps the restored flags; only a fresh start recomputes
            // them.
            if (savedInstanceState == null) {
                this.refreshPending = this.playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Radio90068_track_types,
                                R.array.Radio90068_track_files);
            }
            // An expansion still running shows the spinner, which is deferred if the menu is not
            // built yet.
            if (Radio90068_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();

        ServiceHelper.init(this);

        // The display rotation at creation is kept in lastRotation.
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The playlist position is the adapter position plus pageOffset; each item stores the raw
        // adapter position, and onContextItemSelected adds pageOffset again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem selectedItem;
        int position = info.position + this.pageOffset;
        // An invalid position or a missing playlist produces no menu items.
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            selectedItem = this.playlist.getItem(position);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // Track info is offered only when an item exists; a null item keeps the generic
                // header title.
                menu.add(TRACK_INFO_MENU_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled) {
                // The ringtone item also requires telephony, matching the check in setAsRingtone.
                if (this.isTelephonyAvailable()) {
                    menu.add(RINGTONE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (this.notificationEnabled) {
                menu.add(NOTIFICATION_MENU_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(ALARM_MENU_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once per id; the content is filled in onPrepareDialog each time
        // the dialog is shown.
        Dialog dialog = null;
        switch (id) {
        case TRACK_INFO:
            // The inflated view is kept in trackInfoView for onPrepareDialog and
            // onSaveInstanceState.
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(this.trackInfoView)
                .setPositiveButton(android.R.string.ok,
                            new Radio90068DismissListener(this))
                .setOnCancelListener(new Radio90068CancelListener(this))
                .create();
            break;
        case ABOUT_DIALOG:
            dialog = DialogFactory.createDialog(this);
            break;
        case TRACK_INFO_PROGRESS: {
            // An indeterminate progress dialog with its own cancel listener.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio90068TrackInfoCancelListener(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action provider gets its intent now, built from the track known when the menu
        // is created; without shareAvailable the share item is removed.
        if (this.shareAvailable) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                // Set the share intent or it will never be invoked.
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists, and a spinner requested earlier
        // is replayed on it; otherwise the item is removed and refreshMenuItem cleared.
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                this.showRefreshProgress();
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
        AudioService service = audioService;

        // Cancels the fetch with interrupt and drops the pending item so nothing refers to it
        // after destruction.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        // Drops the image view's drawables so the loaded bitmap is no longer referenced.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Plays the tapped row's playlist index; negative indices are ignored.
        int songIndex = position + this.pageOffset;
        if (songIndex >= 0) {
            this.playTrack(songIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (this.audioService != null) {
                Intent intent = new Intent(this.audioService.getStopAction(), null, this,
                        this.audioService.getClass());
                this.startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // Refresh saves the scroll position first, so setupListView can restore it after the
            // expansion replaces the playlist.
            this.saveListPosition();
            this.expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            handled = true;
            this.startActivity(this.createShareIntent());
            break;
        case R.id.shuffle_mode_on:
            this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat items change the mode only when a playlist exists; otherwise they fall
            // through unhandled.
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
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
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        // Unhandled items go to UiHelper.handleOptionsItem and then to the superclass.
        return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        // The scroll position is saved on every pause, so setupListView can restore it.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Fills the track info's description from the item whose info is shown, and opens the dialog
     * at its top. The item is the pending one; an error path has cleared it, leaving no description.
     */
    void fillInTrackInfo() {
        this.trackInfoDescription = (this.pendingTrackInfoItem != null) ? this.pendingTrackInfoItem.getDescription() : "";
        this.trackInfoScrollY = 0;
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
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO) {
            // Each section shows its heading, divider and text only when its value is non-empty,
            // and otherwise all three are hidden; an empty title shows the no-title string
            // instead.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View headerView = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headerView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headerView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headerView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headerView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog has laid out the new
                            // description.
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS) {
            // Each show of the progress dialog starts a fetch chosen by the item: live streams use
            // RemoteTrackInfoTask on the URI, assets use AssetTrackInfoTask on an opened asset
            // descriptor, and other items use MetadataLoader on the URI.
            AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                if (item.getSourceType().isLiveStream()) {
                    this.pendingTrackInfoItem = item;
                    RemoteTrackInfoListener listener = new RemoteTrackInfoListener(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                    this.trackInfoTask = task;
                    String url = item.getUri();
                    task.execute(new String[] { url });
                } else {
                    pendingTrackInfoItem = item;
                    Radio90068TrackInfoListener listener = new Radio90068TrackInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
                        this.trackInfoTask = task;
                        try {
                            // Assets are opened under the playlist folder: URI a.mp3 in folder F
                            // opens F/a.mp3, and an empty folder leaves the name as it is.
                            String assetName = item.getUri();
                            String playlistDirectory = this.playlist.getFolder();
                            if (playlistDirectory != null && !"".equals(playlistDirectory)) {
                                assetName = playlistDirectory + "/" + assetName;
                            }
                            AssetFileDescriptor assetFD = this.getAssets().openFd(assetName);
                            task.execute(new AssetFileDescriptor[] { assetFD });
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and the error is reported from a posted runnable rather than
                            // inside this callback.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.handler != null) {
                                handler.post(new AssetErrorRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataLoader task = new MetadataLoader(listener);
                        this.trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else if (this.handler != null) {
                // Without a pending item nothing is fetched and an error toast is posted.
                handler.post(new Radio90068ErrorToast(this));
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
        if (this.playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held until onResume applies it to the list.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's scroll state goes into the bundle and is also kept in listState.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is read and written only while it is showing.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        // Spinner and refresh flags are saved so onCreate can restore the menu state while a load
        // is under way.
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshPending);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(this.getSupportActionBar(), this.actionBarStyle);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        // Binds to AudioService once per start; bindRequested blocks a repeat until onStop
        // unbinds.
        if (!this.serviceBound) {
            if (!this.bindRequested) {
                this.bindRequested = true;
                Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Receivers use CATEGORY_DEFAULT filters and are created only after onStop has dropped the
        // previous ones.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio90068$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio90068$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio90068.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio90068$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // Refreshes from the service at once, which has an effect only if it is already bound and
        // holds this playlist.
        this.refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving.
        if (this.playlistExpandable) {
            if (!Radio90068_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Unbinds only when bound and resets both flags so the next onStart binds again.
        if (this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Views are dropped so they are looked up afresh; a later refreshNowPlaying then takes the
        // title from the service.
        this.trackTitleView = null;
        this.seekBar = null;
        // The spinner is hidden and its pending flag cleared.
        this.hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
