/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives a bound
 * AudioService by sending it start intents carrying play, pause, stop, previous and next actions.
 * At creation the playlist is either built at once from four resource arrays or requested from
 * Radio85035_PlaylistManager, whose LOADED and EXPANDED broadcasts hand a playlist back through
 * PlaylistManagerReceiver, which installs it, syncs it with the service and refreshes the list.
 * onStart binds the player service and registers three receivers, and onStop unbinds, unregisters
 * them and saves the playlist when it is expandable. AudioServiceReceiver updates the title, time
 * text, seek bar and play/pause buttons, but only while the service holds this activity's
 * playlist. Shuffle and repeat modes are persisted in a shared preferences file and copied into
 * both the activity's playlist and the service's.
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
 * The activity is its own click listener: onCreate attaches it to the play, pause and stop
 * buttons, and onClick dispatches on the view id. Context-menu and list-click handlers add
 * listOffset to adapter positions to get playlist indexes.
 */
public class Radio85035 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;
    /**
     * Both connections are created in the constructor with this activity. playerConnection is
     * passed to bindService in onStart and playItem, and to unbindService in onStop.
     */
    private ServiceConnection cacheConnection;
    private ServiceConnection playerConnection;

    /**
     * Static, so every instance shares one helper; onCreate asks it, with the key "gallery",
     * whether the action bar shows home as up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    AudioCacheStore cacheStore;
    /**
     * Many methods copy this into a local before use. It is read without synchronisation and
     * onDestroy sets it to null, so each caller checks for null first.
     */
    AudioService audioService;
    /**
     * When this is null, the cache actions in onContextItemSelected fall back to sending DOWNLOAD
     * or DELETE intents to AudioCacheService, except cancel, which then does nothing.
     */
    AudioCacheService cacheService;
    boolean active;
    /**
     * Mirrors the last text passed to setTrackTitle, even when the title view is missing. It is
     * saved under "StatusText" and is compared with the no_track string when the service reports
     * Stopped.
     */
    String statusText;

    /**
     * -1 means not yet resolved; onCreate fills it from UiHelper.getActivityIndex, and it selects
     * the theme, the action bar update and the app title used in share text.
     */
    int themeIndex = -1;

    /**
     * Cancelled and cleared in onStop so no refresh work outlives the visible activity.
     */
    private CacheRefreshTask85035 cacheRefreshTask;
    /**
     * Inflated when DIALOG_TRACK_INFO is first created. onPrepareDialog fills its rows, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Found lazily by setCurrentTimeText; showTimeLabel and updateNowPlaying skip their work while
     * it is still null.
     */
    TextView timeCurrent;

    /**
     * Each connection receives this activity so that it can call back into it.
     */
    public Radio85035() {
        cacheConnection = new AltCacheServiceConnection2(this);
        playerConnection = new AltPlayerServiceConnection(this);
    }

    /**
     * When true, the next refreshList that sees both a playlist and a service may restart playback
     * at item 0 and then clears the flag. onCreate resets it to false.
     */
    boolean pendingSync;
    boolean flag;
    private ImageView backgroundImage;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need the playlist manager.
     * It selects the load path in onCreate, the save in onStop and the analytics call in
     * onRestart, and it is saved under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * Replaced in onStart with the value from PodcastPreferences each time the activity becomes
     * visible.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * Null until onCreateOptionsMenu keeps the refresh item, and null again when that item is
     * removed. In that state showRefreshProgress only records the request in startProgressOnReady.
     */
    private MenuItem refreshItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Scroll offset of the track-info dialog. onSaveInstanceState writes it only while that dialog
     * is showing, and onCreate reads it back with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Gates the filling of the DIALOG_TRACK_INFO rows in onPrepareDialog. After recreation it also
     * makes onCreate request the playlist load with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. Group 6 of the context menu sets it before showing the
     * progress dialog, onPrepareDialog reads it, it is saved as "GettingTrackInfo", and onDestroy
     * clears it.
     */
    AudioItem pendingItem;
    /**
     * These six strings feed the track-info dialog; a null or empty value hides that field's
     * heading, divider and text. All six are saved and restored across recreation.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Looked up lazily. onStop nulls it so that the next use finds the view again.
     */
    SeekBar seekBar;
    /**
     * playItem and onStop null this. updateNowPlaying sets the title only when this field is null,
     * so nulling it makes the next update rewrite the title from the service.
     */
    private TextView trackTitleView;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu applies it once the item is found.
     */
    private boolean startProgressOnReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true when the playlist is
     * expandable, and it is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in the following onPause.
     */
    private boolean retaining;
    /**
     * These flags both add the context-menu entries and guard their handlers. Ringtone,
     * notification and alarm entries start disabled and sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Chooses between a ShareActionProvider on the share menu item and removing that item
     * altogether.
     */
    private boolean showShareAction = false;
    /**
     * Added to every adapter position to get the playlist index. With the value 0, position 5
     * refers to playlist item 5.
     */
    private int listOffset;
    /**
     * ListView state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then nulled so it is not applied again.
     */
    private Parcelable listState;
    /**
     * Display rotation read at the end of onCreate; it stays -1 when no default display is
     * returned.
     */
    private int rotation = -1;
    /**
     * One reusable Toast, so repeated mode changes replace the text on screen instead of queueing
     * a new toast for each.
     */
    private Toast toast = null;
    /**
     * Created with the activity, so onPrepareDialog can post its error and update runnables to run
     * after the current dialog callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces it when the manager reports
     * a loaded or expanded playlist.
     */
    Playlist playlist;
    /**
     * onStop unbinds only when this is true and then clears both flags. serviceBinding is set
     * before each bindService so onStart does not bind a second time while a bind is in flight.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * The task fetching track info for pendingItem; onDestroy cancels it.
     */
    TrackInfoLoader trackInfoLoader;

    /**
     * Builds "title (album, artist, year)", with only the fields that are present, and appends the
     * URI when the item asks for it. Example: title "Song", empty album, artist "Band", year
     * "1999" gives "Song (Band, 1999)". Without a title the URI is used, and a null item or URI
     * gives "". The result is wrapped in the listening_to string.
     */
    private String getListeningText(AudioItem item) {
        String uri;

        if (item != null) {
            uri = item.getTitle();
            if (uri != null && uri.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses appear only when at least one of the three fields is present; the
                // fields keep the order album, artist, year and are joined by ", ".
                if (hasAlbum || hasArtist || hasYear) {
                    uri = uri + " (";
                    if (hasAlbum) {
                        uri += album;
                        if (hasArtist) {
                            uri += ", " + artist;
                        }
                        if (hasYear) {
                            uri += ", " + year;
                        }
                    } else if (hasArtist) {
                        uri += artist;
                        if (hasYear) {
                            uri += ", " + year;
                        }
                    } else if (hasYear) {
                        uri += year;
                    }
                    uri += ")";
                }

                // The URI follows the title after one space, e.g. "Song (Band) " followed by the
                // item's URI.
                if (item.isUriShown()) {
                    if (uri.length() > 0) {
                        uri += " ";
                    }
                    uri += item.getUri();
                }
            } else {
                // With no title, the URI stands alone; a null or empty URI becomes "".
                uri = item.getUri();
                if (uri == null || uri.length() <= 0) {
                    uri = "";
                } else {
                    uri = item.getUri();
                }
            }
        } else {
            uri = "";
        }

        return getString(R.string.listening_to, uri);
    }

    /**
     * Asks SetRingtoneService to install the indexed item as a ringtone, notification or alarm
     * sound. Each failed precondition shows a long toast instead: external storage not mounted, no
     * playlist, invalid index, live stream, or a ringtone on a device without phone service. type
     * must be one of the three RingtoneManager constants, because getTypeName throws for any other
     * value.
     */
    private void setAsSound(int index, int type) {
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item;

            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only ringtones need telephony; notification and alarm sounds may be set
                        // on devices with no phone.
                        if (hasPhoneService() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent theIntent = new Intent(this, SetRingtoneService.class);
                            theIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                            theIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            theIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(theIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Installs a PlaylistAdapter on the first call and otherwise swaps the playlist into the
     * existing adapter. It then restores the scroll position that saveListPosition stored and, if
     * a sync is pending, may start playback. The listView argument is only checked for null; the
     * restore uses getListView.
     */
    private void refreshList(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85035));
            } else {
                final PlaylistAdapter adapter;
                adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences pref;
            pref = this.getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                final int index, top;

                // Both values default to 0, so with nothing saved the list opens at its top.
                index = pref.getInt("listIndex", 0);
                top = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingSync && playlist != null && audioService != null) {
                final AudioService audioSvc;
                audioSvc = audioService;
                boolean matches = playlist.isSamePlaylist(audioSvc.getPlaylist());

                // && binds tighter than ||, so this reads isIdle() || (isStopped() && !matches).
                // An idle service restarts at item 0 whether or not its playlist matches.
                if (audioSvc.isIdle() || audioSvc.isStopped() && !matches) {
                    playItem(0);
                }
                // Cleared whether or not playback was started, so only the first refresh after the
                // flag was set can trigger playItem(0).
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be the
     * same object, and then persists it under PLAYLIST_MODE, the key getPlaylistMode reads first.
     * A null or empty message, as the options menu passes, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        final AudioService service;
        service = audioService;

        final Playlist p;
        if (service != null) {
            p = service.getPlaylist();
        } else {
            p = null;
        }

        if (p != null) {
            p.setPlaylistMode(mode);
        }

        final SharedPreferences pref;
        pref = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor editor;
            editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next shuffle tap that calls getPlaylistMode
                // already sees the new value.
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Works the same way as setPlaylistMode, for the repeat mode: it updates the service and the
     * playlist, stores REPEAT_MODE, which getRepeatMode reads, and toasts only a non-empty
     * message.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        final AudioService audioSvc;
        audioSvc = audioService;
        if (audioSvc != null) {
            audioSvc.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences pref;
        pref = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor editor;
            editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Creates the shared Toast on first use with empty text and then only changes its text, so a
     * new message replaces the one on screen.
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
     * Exactly one of play and pause is made visible. Pause shows only when updatePlaying is true
     * and the service holds this activity's playlist. Example: while the service plays another
     * activity's playlist, isPlaybackActive is false, so play shows even for updatePlaying true.
     */
    private void updatePlayPause(boolean updatePlaying) {
        boolean statusIsPlaying;

        if (updatePlaying && isPlaybackActive()) {
            statusIsPlaying = true;
        } else {
            statusIsPlaying = false;
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (statusIsPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (statusIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a downloaded file for the given URI.
    boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

   /**
    * Requires the list adapter to be set, which refreshList does, because the item is read from
    * the adapter. It marks the index as current, gives the playlist to the service with autoplay
    * off, and starts the play action with TRACK_INDEX. If the service is not yet bound it binds
    * with the same intent; otherwise it refreshes the now-playing display at once.
    */
   void playItem(int index) {
       if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            final AudioService audioSvc;

            audioSvc = audioService;
            if (audioSvc != null) {
                Intent _intent;

                audioSvc.setPlaylist(playlist);
                audioSvc.notifyPlaylistChanged();
                audioSvc.setAutoPlay(false);
                _intent = new Intent(audioSvc.getPlayAction(), null, this, audioSvc.getClass());
                _intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
                startService(_intent);

                // Nulling the title view makes updateNowPlaying rewrite the title for the new
                // track.
                trackTitleView = null;

                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(_intent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Gives target to the service. When the service holds a different playlist object with the
     * same source, the service's current position is carried into target first. If that playlist's
     * index still points at the service's current item, the index is kept; otherwise target is
     * searched for the item, then for its URI. Example: index 3 holding the playing item sets
     * target's index to 3, when 3 is valid in target.
     */
    void syncPlaylist(Playlist target) {
        final AudioService audioSvc;
        final Playlist existing;

        audioSvc = audioService;
        if ((audioSvc != null) && (target != null)) {
            existing = audioSvc.getPlaylist();
            if (existing != null) {
                if (!existing.equals(playlist)) {
                    int targetIndex = -1;

                    // A playlist from another source leaves the service untouched, because the
                    // method returns before the hand-over at the end.
                    if (!existing.isSamePlaylist(target)) {
                        return;
                    }

                    targetIndex = existing.getCurrentIndex();
                    if (
                       (targetIndex == -1) ||
                       !AudioItem.isSameItem(existing.getItem(targetIndex), audioSvc.getCurrentItem())
                    ) {
                        AudioItem currentItem = audioSvc.getCurrentItem();
                        if (currentItem != null) {
                            targetIndex = target.indexOf(currentItem);
                            // Matching by URI finds the track when target holds a different
                            // AudioItem object for the same stream.
                            if (targetIndex == -1) {
                                targetIndex = target.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            targetIndex = -1;
                        }
                    }

                    if (target.isValidIndex(targetIndex)) {
                        target.setCurrentIndex(targetIndex);
                    }
                }
                // Copies the service's state so that target's rows show the same playing, paused
                // or stopped state.
                target.setPlaybackState(audioSvc.getState());
            }
            audioSvc.setPlaylist(target);
            audioSvc.notifyPlaylistChanged();
        }
    }

    /**
     * Finds the time label lazily and ignores the call when the layout has none.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Gives the localized name of a RingtoneManager type for the toasts in setAsSound; any other
     * value throws IllegalArgumentException.
     */
    private String getTypeName(int index) {
        switch (index) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + index);
        }
    }

    /**
     * statusText is updated before the view lookup, so saved state and the Stopped check see the
     * text even when the title view is absent.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the playlist manager to expand the resource arrays into a playlist. It builds a
     * playlist with no tracks that carries the folder, the saved modes and the owner, stores it in
     * the manager's static slot, and sends EXPAND with the four array ids, the JSON file name and
     * a save flag. The result arrives as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver.
     * When build gives null, the current playlist is redrawn.
     */
    final void expandPlaylist() {
        Intent _intent;
        _intent = new Intent("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Radio85035_PlaylistManager.class);

        Playlist p = new PlaylistExpander(this)
                .setFolder("Radio85035/radio_playlist_433380_276233_85035")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (p != null) {
            Radio85035_PlaylistManager.setCurrentPlaylist(p);
            _intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85035_track_files);
            _intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85035_track_titles);
            _intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85035_track_descriptions);
            _intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85035_track_types);
            _intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85035_playlist.json");
            _intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(_intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Resolution order: the saved preference, then the playlist's mode, then the service's mode,
     * then SEQUENTIAL. A saved string must name a PlaylistMode constant, because valueOf throws
     * for any other.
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
     * Stores the first visible position and the pixel top of the first child, so that
     * setSelectionFromTop in refreshList lands on the same spot. Example: row 7 scrolled up by 20
     * pixels stores 7 and -20. These go to the activity's own preferences, not the shared
     * AudioActivity file.
     */
    private void saveListPosition() {
        int index;
        View _view;
        int y;

        index = getListView().getFirstVisiblePosition();
        _view = (View)getListView().getChildAt(0);

        if (_view == null) {
            y = 0;
        } else {
            y = _view.getTop();
        }

        final SharedPreferences pref;
        pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor editor;
            editor = pref.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    // The playback state and current index are stored only when a playlist exists.
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service exists and holds the same playlist as this activity.
     * AudioServiceReceiver, the play/pause buttons and prev/next all use it to decide whether the
     * service's state belongs to this screen.
     */
    final boolean isPlaybackActive() {
        boolean result = false;
        final AudioService audioSvc;

        audioSvc = audioService;
        if (audioSvc != null && this.playlist != null) {
            result = this.playlist.isSamePlaylist(audioSvc.getPlaylist());
        }
        return result;
    }

    /**
     * Does nothing until both the blink timer and the time label exist; the label is found by
     * setCurrentTimeText.
     */
    void showTimeLabel() {
        if (blinkTimer != null && timeCurrent != null) {
            blinkTimer.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes phone service when no TelephonyManager is returned; otherwise PHONE_TYPE_NONE means
     * no phone service.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        if (telephony != null) {
            result = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return result;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. Its text comes first from the service's now-playing
     * text, skipped when empty or equal to no_track, plus the item's URI when shown. Next comes
     * the playlist's current item through getListeningText, and last the listening_to string with
     * the app title.
     */
    private Intent createShareIntent() {
        String shareText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName;
            trackName = audioService.getNowPlayingText();

            if (trackName != null && (trackName.length() > 0)
                    && !trackName.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackName);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = getListeningText(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeIndex));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * With no refresh item yet, the request is remembered and onCreateOptionsMenu shows the
     * spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressOnReady = false;
        } else {
            startProgressOnReady = true;
        }
    }

    /**
     * Resets the seek bar and the time text to the start, "0:00".
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * The flag is also cleared, so a later onCreateOptionsMenu does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressOnReady = false;
    }

    /**
     * Acts only while the service holds this activity's playlist. It writes the title once after
     * the title view was nulled, and the position text, with "0:00" when the position is -1 or
     * there is no track. While playing it posts progressRunnable to the time label with a 1000 ms
     * delay. Finally it sets the play/pause buttons from the service's playing state.
     */
    final void updateNowPlaying() {
        boolean isShowing;
        boolean isPlaying;
        final AudioService audioSvc;

        audioSvc = audioService;
        if (audioSvc != null) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        if (isPlaying) {
            isShowing = isPlaybackActive();
        } else {
            isShowing = false;
        }

        if (isShowing) {
            if (audioSvc.hasCurrentTrack()) {
                int pos;

                if (trackTitleView == null) {
                    setTrackTitle(audioSvc.getNowPlayingText());
                }

                pos = audioSvc.getPosition();
                if (pos != -1) {
                    setCurrentTimeText(TimeFormat.formatDuration(pos));
                } else {
                    setCurrentTimeText("0:00");
                }

                if (audioSvc.isPlaying() && timeCurrent != null) {
                    timeCurrent.postDelayed(progressRunnable, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPause(audioSvc.isPlaying());
        }
    }

    /**
     * The playlist goes into the manager's static slot before SAVE is sent; the manager's
     * PLAYLIST_SAVED broadcast causes no further action here.
     */
    final void savePlaylistState() {
        Intent _intent;
        _intent = new Intent("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.action.SAVE", null, this,
                Radio85035_PlaylistManager.class);
        _intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85035_playlist.json");
        Radio85035_PlaylistManager.setCurrentPlaylist(playlist);
        startService(_intent);
    }

    ProgressTimer blinkTimer;
    Runnable progressRunnable;

    {
        blinkTimer = new ProgressTimer(new AltBlinkRunnable2(this));
        progressRunnable = new AltProgressUpdateRunnable(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Analytics is recorded before super, which may finish the activity.
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler for every control. Play, pause and stop talk to the service directly, prev
        // and next depend on whether the service holds this playlist, and the shuffle and repeat
        // boxes cycle the saved modes.
        if (v != null) {
            switch (v.getId()) {
                case R.id.pause:
                    final AudioService audioSvc;
                    audioSvc = audioService;
                    if (audioSvc != null) {
                        Intent _intent;

                        _intent = new Intent(audioSvc.getPauseAction(), null, this, audioSvc.getClass());
                        startService(_intent);
                    }
                    break;
                case R.id.play:
                    final AudioService as;
                    as = audioService;
                    if (as != null) {
                        Intent _intent;
                        // The service receives this playlist first, so the index in TRACK_INDEX
                        // refers to it; index 0 is sent when there is no playlist. PLAYER_TYPE
                        // carries the same value as the binding intent in onStart.
                        as.setPlaylist(playlist);
                        as.notifyPlaylistChanged();
                        _intent = new Intent(as.getPlayAction(), null, this, as.getClass());
                        _intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        _intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                        startService(_intent);
                    }
                    break;
                case R.id.stop:
                    final AudioService audioSvc1;
                    audioSvc1 = audioService;
                    if (audioSvc1 != null) {
                        Intent _intent;
                        _intent = new Intent(audioSvc1.getStopAction(), null, this, audioSvc1.getClass());
                        startService(_intent);
                    }
                    break;
                case R.id.prev:
                    final AudioService audioSvc2;
                    // When the service holds this playlist it moves tracks itself. Otherwise only
                    // the local current index moves and the list is redrawn to show it.
                    if (isPlaybackActive()) {
                        audioSvc2 = audioService;
                        Intent _intent;
                        _intent = new Intent(audioSvc2.getPreviousAction(), null, this, audioSvc2.getClass());
                        startService(_intent);
                    } else if (playlist != null) {
                        BaseAdapter adapter;
                        playlist.moveToPrevious();
                        adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    final AudioService audioSvc3;
                    if (isPlaybackActive()) {
                        audioSvc3 = audioService;
                        Intent _intent;
                        _intent = new Intent(audioSvc3.getNextAction(), null, this, audioSvc3.getClass());
                        startService(_intent);
                    } else if (playlist != null) {
                        BaseAdapter adapter;
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box
                    // toggles between the two.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
                    // step.
                    RepeatMode mode = getRepeatMode();
                    switch(mode) {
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
      * The group id selects the action and the item id carries the adapter position set in
      * onCreateContextMenu. Adding listOffset gives the playlist index; with offset 0 and position
      * 2, index 2. Ids of -1 and groups 7 to 10 or unknown go to super and keep its result; all
      * other groups return true.
      */
     @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        final int index = item.getItemId();

        if (index != -1) {
            final int absIndex;
            result = true;
            absIndex = listOffset + index;

            switch (item.getGroupId()) {
            case 1:
                // Each sound action is guarded by the same flag that added its menu entry.
                if (ringtoneAllowed) {
                    setAsSound(absIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    setAsSound(absIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setAsSound(absIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent intent;
                    intent = null;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(absIndex);
                        if (ai != null) {
                            String shareText = getListeningText(ai);
                            // A share text of length zero falls back to the app-title sentence.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeIndex));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem item1 = playlist.getItem(absIndex);
                    if (item1 != null) {
                        item1.getSourceType().isLiveStream();

                        // pendingItem is set before showDialog because onPrepareDialog reads it to
                        // choose and start the info loader.
                        pendingItem = item1;
                        showDialog(Radio85035.DIALOG_GET_TRACK_INFO);
                    }
                }
                break;

            case 7:
            case 8:
            case 9:
            case 10:
            default:
                result = super.onContextItemSelected(item);
                break;
            case 11:
                if (playlist != null) {
                    AudioItem ai;
                    ai = playlist.getItem(absIndex);
                    // Only cacheable items that are not live streams are downloaded. Group 11
                    // passes true as the third argument and AUTOPLAY true; group 12 passes false
                    // for both.
                    if ((ai != null) && ai.isCacheable() && !ai.getSourceType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(ai.getUri(), false, true);
                        } else {
                            // Without a connected cache service the download is requested by
                            // intent, and AUTOPLAY carries the same choice.
                            Intent intent;
                            intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", ai.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem ai;
                    ai = playlist.getItem(absIndex);
                    if ((ai != null) && ai.isCacheable() && !ai.getSourceType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(ai.getUri(), false, false);
                        } else {
                            Intent intent;
                            intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", ai.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null) {
                    // Cancelling needs the connected cache service; without it nothing is sent.
                    if (cacheService != null) {
                        AudioItem ai;
                        ai = playlist.getItem(absIndex);
                        if (ai != null) {
                            cacheService.cancelDownload(ai.getUri());
                        }
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both start playback at the chosen index.
                playItem(absIndex);
                break;
            case 15:
                playItem(absIndex);
                break;
            case 16:
                // Pause is sent only when the chosen row is the current item of the playlist the
                // service holds.
                if ((audioService != null)
                        && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(absIndex)) {
                    final AudioService audioSvc;
                    audioSvc = audioService;
                    audioSvc.notifyPlaylistChanged();
                    audioSvc.setAutoPlay(false);
                    startService(new Intent(audioSvc.getPauseAction(), null, this, audioSvc.getClass()));
                }
                break;
            case 17:
                // Stop follows the same rule as pause: the row must be the service's current item.
                if ((audioService != null)
                        && (playlist != null)
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(absIndex)) {
                    final AudioService audioSvc;
                    audioSvc = audioService;
                    audioSvc.notifyPlaylistChanged();
                    audioSvc.setAutoPlay(false);
                    startService(new Intent(audioSvc.getStopAction(), null, this, audioSvc.getClass()));
                }
                break;
            case 18:
                // For the service's current item the player is released before the cached size is
                // reset to 0. For any other row only the size is reset, and only when the cache
                // service is connected. The list is redrawn when a size was reset.
                if ((audioService != null) && (playlist != null)) {
                    boolean updateList = false;

                    if ((playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(absIndex)) {
                        final AudioService audioSvc;
                        audioSvc = audioService;
                        audioSvc.notifyPlaylistChanged();
                        audioSvc.setAutoPlay(false);
                        audioSvc.releasePlayer();
                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.getItemUri(absIndex), 0);
                        }
                        updateList = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.getItemUri(absIndex), 0);
                            updateList = true;
                        }
                    }

                    if (updateList) {
                        BaseAdapter adapter;
                        adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Removes the item's cached file through the service, or with a DELETE intent when
                // the service is not connected.
                if (playlist != null) {
                    AudioItem ai;
                    ai = playlist.getItem(absIndex);
                    if (ai != null) {
                        if (cacheService != null) {
                            cacheService.removeFromCache(ai.getUri());
                        } else {
                            Intent intent;
                            intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", ai.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires the buttons, sets up the action bar, list and background,
        // restores saved dialog and title state, and then produces a playlist. While the manager
        // is loading or expanding, nothing new is requested. If the arrays are expandable, LOAD is
        // sent. Otherwise the playlist is built directly from the resource arrays and shown.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // NO_ID keeps the inflated view's own id, so the play, pause and stop ids inside
            // radio_controls can still be found from the activity.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView textTrackTitle;
                textTrackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (textTrackTitle != null) {
                    // parseColor throws IllegalArgumentException for a malformed string; the catch
                    // leaves the layout's own color in place.
                    try {
                        textTrackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        // Play, pause and stop route their clicks to onClick.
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

        if (themeIndex == -1) {
            themeIndex = UiHelper.getActivityIndex((Context)this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(
                    actionBar,
                    false,
                    homeUpHelper.shouldUseHomeAsUp(this, "gallery")
            );

            UiHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows now reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85035_background_image);
        }

        boolean needExtractTask;
        needExtractTask = false;
        // needExtractTask becomes true when the info dialog was showing or a fetch was pending,
        // which later asks the manager for a zero max age.
        if (savedInstanceState != null) {
            needExtractTask = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needExtractTask = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // A manager already at work, for example across rotation, is left to finish and its
        // broadcast fills the playlist. The expandable flag is computed here only on first
        // creation, because the saved state already carries it.
        if (Radio85035_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable
                        = needRefreshAction
                        = Playlist.isExpandable(this,
                                        R.array.Radio85035_track_types,
                                        R.array.Radio85035_track_files
                                );
            }
            if (Radio85035_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable
                    = Playlist.isExpandable(this,
                            R.array.Radio85035_track_types,
                            R.array.Radio85035_track_files
                    );
            if (playlistExpandable) {
                needRefreshAction = true;
                long resetDelay;
                Intent intent;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, a day, is sent as MAX_AGE_MILLISECS;
                // restored dialog state sends 0 instead.
                if (showingTrackInfo || needExtractTask) {
                    resetDelay = 0;
                } else {
                    resetDelay = 24 * 60 * 60 * 1000;
                }
                intent = new Intent("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.action.LOAD", null, this,
                        Radio85035_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85035_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", resetDelay);
                startService(intent);
            } else {
                // Without expansion the playlist comes straight from the four parallel resource
                // arrays and is displayed at once.
                Playlist p = new PlaylistExpander(this)
                        .setFolder("Radio85035/radio_playlist_433380_276233_85035")
                        .addTracks(this,
                                R.array.Radio85035_track_files,
                                R.array.Radio85035_track_titles,
                                R.array.Radio85035_track_descriptions,
                                R.array.Radio85035_track_types
                        )
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                playlist = p;
                refreshList(listView);
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Items are added with the adapter position as their id, not the playlist index, so
        // onContextItemSelected adds listOffset again. Group ids 1, 2, 3, 4 and 6 match the cases
        // there. Invalid indexes get no menu items.
        AdapterView.AdapterContextMenuInfo _menuInfo;
        _menuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int targetIndex = listOffset + _menuInfo.position;
        if ((playlist != null) && playlist.isValidIndex(targetIndex)) {
            final AudioItem item = playlist.getItem(targetIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, _menuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs phone service, matching the check in setAsSound.
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, _menuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, _menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, _menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, _menuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog retval;

        // DIALOG_GET_TRACK_INFO is an indeterminate progress dialog whose loader starts in
        // onPrepareDialog. DIALOG_TRACK_INFO wraps trackInfoView, which onPrepareDialog fills on
        // each show. Other ids go to super.
        switch (id) {
            case Radio85035.DIALOG_ATTRIBUTION:
                retval = DialogFactory.createDialog(this);
                break;
            case Radio85035.DIALOG_GET_TRACK_INFO:
                ProgressDialog trackInfoDialog;
                trackInfoDialog = new ProgressDialog(this);
                trackInfoDialog.setMessage(getString(R.string.getting_track_info));
                trackInfoDialog.setIndeterminate(true);
                trackInfoDialog.setOnCancelListener(new CancelTaskListener85035(this));
                retval = trackInfoDialog;

                break;
            case Radio85035.DIALOG_TRACK_INFO:
                LayoutInflater factory;
                factory = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState read views
                // inside it after creation.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                retval = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener85035(this))
                    .setOnCancelListener(new DismissCancelListener85035(this))
                    .create();
                break;
            default:
                retval =  super.onCreateDialog(id);
                break;
        }

        return retval;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;
        inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share intent is fixed when the menu is built, so it shows the track that was current
        // at that moment.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider
                        = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");

                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when the playlist can be expanded. A spinner requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressOnReady) {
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
        // Cancels any info loader, drops the pending item and the service reference, and clears
        // the background drawables so the bitmap is no longer held by the view.
        AnalyticsTracker.trackDestroy(this);

        super.onDestroy();

        AudioService audioSvc = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int _position;
        // Playlist index = listOffset + position; only non-negative indexes start playback.
        _position = listOffset + position;
        if (_position >= 0) {
            playItem(_position);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;

        // Cases that leave retval false, including both shuffle items and repeat items without a
        // playlist, are then offered to UiHelper.handleOptionsItem and then to super.
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Radio85035.this, audioService.getClass()));
            }
            retval = true;
            break;
        case R.id.refresh:
            // The position is saved first so that the refreshList after expansion returns to it.
            saveListPosition();
            expandPlaylist();
            retval = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            retval = true;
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
                retval = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                retval = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                retval = true;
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
                AudioService audioSvc = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            retval = true;
            break;
        default:
            break;
        }

        if (!retval) {
            if (!UiHelper.handleOptionsItem(this, item)) {
                retval = super.onOptionsItemSelected(item);
            } else {
                retval = true;
            }
        }
        return retval;
    }    @Override
    protected void onPause() {
        // Saves the list position and playback fields on every pause, so refreshList can restore
        // them later.
        AnalyticsTracker.trackPause(this);

        super.onPause();

        saveListPosition();

        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For DIALOG_GET_TRACK_INFO it picks a loader for pendingItem: RemoteTrackInfoTask for
        // live streams, AssetTrackInfoTask for asset files, MetadataLoader for everything else,
        // storing it in trackInfoLoader. Without a pending item an error runnable is posted. For
        // DIALOG_TRACK_INFO, while showingTrackInfo is set, each field's heading, divider and text
        // are shown or hidden together.
        super.onPrepareDialog(id, dialog);

        if (id != DIALOG_TRACK_INFO) {
            if (id == DIALOG_GET_TRACK_INFO) {
                if (pendingItem != null) {
                    boolean isLive;
                    AudioItem item;

                    item = pendingItem;
                    isLive = item.getSourceType().isLiveStream();
                    pendingItem = item;

                    if (isLive) {
                        final AltStreamMetadataCallback altStreamMetadataCallback;
                        final RemoteTrackInfoTask remoteTrackInfoTask;
                        altStreamMetadataCallback = new AltStreamMetadataCallback(this, item);
                        remoteTrackInfoTask = new RemoteTrackInfoTask(altStreamMetadataCallback);
                        trackInfoLoader = remoteTrackInfoTask;
                        remoteTrackInfoTask.execute(item.getUri());
                    } else {
                        final TrackInfoCallback85035 trackInfoCallback85035;
                        trackInfoCallback85035 = new TrackInfoCallback85035(this, item);
                        if (item.isAsset()) {
                            AssetTrackInfoTask assetTrackInfoTask;
                            assetTrackInfoTask = new AssetTrackInfoTask(trackInfoCallback85035);
                            trackInfoLoader = assetTrackInfoTask;
                            try {
                                final String prefix;
                                String encodedUri;

                                encodedUri = item.getUri();
                                // Asset paths are prefixed with the playlist folder. Example:
                                // folder "Radio85035/radio_playlist_433380_276233_85035" and URI
                                // "track.mp3" give
                                // "Radio85035/radio_playlist_433380_276233_85035/track.mp3".
                                prefix = playlist.getFolder();
                                if (prefix != null && !"".equals(prefix)) {
                                    encodedUri = prefix + "/" + encodedUri;
                                }

                                assetTrackInfoTask.execute(getAssets().openFd(encodedUri));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoLoader = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new UpdateTrackRunnable85035(this, item));
                                }
                            }
                        } else {
                            MetadataLoader loader;
                            loader = new MetadataLoader(trackInfoCallback85035);
                            trackInfoLoader = loader;
                            loader.execute(item.getUri());
                        }
                    }
                } else if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable85035(this));
                }
            }
        } else if (showingTrackInfo && (trackInfoView != null)) {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // An empty title still shows a line, the track_has_no_title string, unlike the
                // other fields, which hide.
                if ((trackTitle != null) && (trackTitle.length() > 0)) {
                    titleText.setText(trackTitle);
                } else {
                    titleText.setText(getString(R.string.track_has_no_title));
                }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if ((trackArtist != null) && (trackArtist.length() > 0)) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if ((trackYear != null) && (trackYear.length() > 0)) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if ((trackDescription != null) && (trackDescription.length() > 0)) {
                final ScrollView scrollView;
                scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    if (scrollView != null) {
                        // Posted to the scroll view's queue, so it runs after this pass has set
                        // the description text.
                        scrollView.post(new ScrollToPositionRunnable85035(this, scrollView));
                    }
                }
            } else {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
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

        // Analytics for restarts are recorded only for expandable playlists.
        if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then nulled, so later resumes keep the user's scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining this instance; onPause clears it again.
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key written here is read back in onCreate or onRestoreInstanceState under the same
        // name.
        super.onSaveInstanceState(outState);

        View scrollView;

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the info dialog is showing; otherwise onCreate
        // falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressOnReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the player service unless a bind exists or is in flight, then registers the
        // service, ringtone and playlist-manager receivers. Each receiver is registered only when
        // its field is null, so a second onStart without onStop does not register it twice. Ends
        // by refreshing the now-playing display.
        super.onStart();

        AnalyticsTracker.trackStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START action with PLAYER_TYPE 3 is the same value the play button sends.
            Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlaying();
    }    @Override
    protected void onStop() {
        // Saves the playlist when it is expandable and the manager is not already saving or
        // expanding, cancels the cache task, unbinds, and unregisters and clears each receiver so
        // onStart can register it again. The title and seek-bar views are nulled so they are
        // looked up again, and the spinner and its pending flag are cleared.
        super.onStop();

        if (playlistExpandable && !Radio85035_PlaylistManager.isSavingOrExpanding(this)) savePlaylistState();

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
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
        AudioService svc = audioService;
    }

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; each
     * must differ from the others.
     */
    final private static int DIALOG_ATTRIBUTION = 0;

    final private static int DIALOG_GET_TRACK_INFO = 3;

    final private static int DIALOG_TRACK_INFO = 2;

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio85035 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
            Radio85035 _radio;
            _radio = radio;
        }
    }

    /**
     * Holds the activity and ignores every broadcast unless the service holds the activity's
     * playlist. STATE_CHANGED updates buttons, title, time and the list. POSITION_CHANGED moves
     * the seek bar and time text. NOW_PLAYING_TEXT_CHANGED sets the title and ERROR shows the
     * message as the title.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio85035 radio;

        public AudioServiceReceiver(Radio85035 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action;
            action = intent.getAction();
            if (radio.isPlaybackActive()) {
                if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateName;
                    stateName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlaybackState constant, because Enum.valueOf
                    // rejects any other string.
                    switch(PlaybackState.valueOf(stateName)) {
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayPause(true);
                        radio.showTimeLabel();
                        break;
                    // Preparing shows the service's text as the title, the pause button and a
                    // zeroed seek bar and time.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPause(true);
                        radio.showTimeLabel();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayPause(false);
                        radio.showTimeLabel();
                        // A Stopped state clears the title, unless it is null or already the
                        // no_track string.
                        if ((radio.statusText == null) || radio.statusText.equals(radio.getString(R.string.no_track))) {
                            break;
                        }
                        radio.setTrackTitle("");
                        break;
                    // Paused shows the play button and stops the time label's blink timer.
                    case Paused:
                        radio.updatePlayPause(false);
                        radio.stopBlink();
                        break;
                    default:
                        break;
                    }

                    // The list is redrawn after every state change, so its rows follow the new
                    // state.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                    if (radio.seekBar != null) {
                        // A missing SEEK_POSITION counts as 0; the time text is updated even when
                        // no seek bar was found.
                        final int pos = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                        radio.seekBar.setProgress(pos);
                        radio.setCurrentTimeText(TimeFormat.formatDuration(pos));
                    } else {
                        final int pos = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                        radio.setCurrentTimeText(TimeFormat.formatDuration(pos));
                    }
                } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String trackName;
                    trackName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. Non-empty text while the service is stopped
                    // becomes "" unless the title already reads no_track. Example: "Song" arriving
                    // after Stopped, with title "Song", leaves the title "".
                    if ((trackName != null) && (trackName.length() != 0)) {
                        if ((radio.audioService != null)
                                && ((radio.audioService.getState() == PlaybackState.Stopped))
                                && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            trackName = "";
                        }
                    } else {
                        trackName = radio.getString(R.string.no_track);
                    }
                    radio.setTrackTitle(trackName);
                } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
                    ;
                } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                    String err;
                    err = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                    if (err != null) {
                        radio.setTrackTitle(err);
                    }
                }
            }
        }
    }

    /**
     * LOADED and EXPANDED both install the manager's playlist with the saved modes, sync it with
     * the service and redraw the list. LOADED also saves it, refreshes the now-playing display and
     * stops the blink when paused. EXPANDED hides the spinner. NOT_LOADED starts an expansion, and
     * an ERROR with status ERROR_EXPANDING hides the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio85035 radio;

        public PlaylistManagerReceiver(Radio85035 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                final AudioService audioSvc = radio.audioService;
                boolean updatePlayer = false;
                final RepeatMode mode;
                if (audioSvc != null) {
                    // Decided before radio.playlist is replaced, so it compares the service with
                    // the old playlist; the new one is handed over only if the service had none or
                    // had the old one.
                    updatePlayer = (audioSvc.getPlaylist() == null || audioSvc.getPlaylist().isSamePlaylist(radio.playlist));
                }

                mode = radio.getRepeatMode();
                final PlaylistMode pMode = radio.getPlaylistMode();
                final Playlist p;
                p = Radio85035_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    radio.playlist = p;
                    radio.playlist.setRepeatMode(mode);
                    radio.playlist.setPlaylistMode(pMode);
                    radio.syncPlaylist(radio.playlist);
                    radio.refreshList(radio.getListView());
                    radio.savePlaylistState();
                    // updatePlayer can only be true when audioSvc was non-null above.
                    if (updatePlayer) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.notifyPlaylistChanged();
                    }
                    radio.updateNowPlaying();
                    if ((radio.audioService != null) && radio.isPlaybackActive()
                            && (radio.audioService.getState() == PlaybackState.Paused)) {
                        radio.stopBlink();
                    }
                }
            } else if ("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt by expansion, which ends in
                // PLAYLIST_EXPANDED or ERROR.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                ;
            } else if ("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final AudioService audioSvc = radio.audioService;
                boolean updatePlayer = false;
                final RepeatMode mode;
                if (audioSvc != null) {
                    // Same check as for LOADED: the service gets the new playlist only if it held
                    // none or held the one being replaced.
                    updatePlayer = (audioSvc.getPlaylist() == null || audioSvc.getPlaylist().isSamePlaylist(radio.playlist));
                }

                mode = radio.getRepeatMode();
                final PlaylistMode pMode = radio.getPlaylistMode();
                final Playlist p;
                p = Radio85035_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    radio.playlist = p;
                    radio.playlist.setRepeatMode(mode);
                    radio.playlist.setPlaylistMode(pMode);
                    radio.syncPlaylist(radio.playlist);
                    radio.refreshList(radio.getListView());
                    if (updatePlayer) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.notifyPlaylistChanged();
                    }
                }
                // Hidden even when the manager returned no playlist, so the spinner does not stay
                // on.
                radio.hideRefreshProgress();
            } else if ("com.mivorio.dev276233.app433380.Radio85035.PlaylistManager.broadcast.ERROR".equals(action)) {
                String err;
                err = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
                if (err != null) {
                    // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // changes the screen.
                    switch(PlaylistStatus.valueOf(err)) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions; neither
     * action changes the activity.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio85035 radio;

        public SetRingtoneReceiver(Radio85035 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
                ;
            } else if ("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action)) {
                ;
            }
        }
    }
}
