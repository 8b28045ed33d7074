/*
 * Shows a radio playlist as a list, drives AudioService playback from it and reflects playback
 * state back on screen. The playlist is either built from resource arrays in onCreate or, when
 * expandable, loaded or expanded by Radio85033_PlaylistManager, whose broadcasts return it through
 * that manager's static current-playlist slot. Taps, buttons and menus become intents to the audio
 * or cache service, while the receiver classes call back into package-visible methods such as
 * setTrackTitle, updatePlayPauseButtons and updateNowPlaying. onStart binds the service and
 * registers the receivers; onStop saves, unbinds and unregisters. Shuffle and repeat modes persist
 * in the AudioActivity preferences file.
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

public class Radio85033 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sEnabled = true;
    /**
     * Decides in onCreate whether the action bar home icon acts as Up; shared by every instance of
     * this activity.
     */
    private static HomeUpHelper sThemeHelper = new HomeUpHelper();
    /**
     * -1 means not yet computed; onCreate fills it from UiHelper.getActivityIndex, and it selects
     * the action bar theme and the app title used in share text.
     */
    private int actionBarStyle = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * The playlist this screen shows; the playlist receiver replaces it when the manager delivers
     * one, and it may be a different object from the service's playlist.
     */
    Playlist playlist;
    private View trackInfoView;
    /**
     * Track-info dialog state; these fields go into the saved bundle so the dialog's contents
     * survive recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; set before the progress dialog is shown and read by
     * onPrepareDialog to start the loader.
     */
    AudioItem trackInfoItem;
    /**
     * Running info loader, cancelled in onDestroy.
     */
    TrackInfoLoader trackInfoTask;
    /**
     * One Toast reused by showToast, so repeated mode changes update one toast instead of creating
     * more.
     */
    private Toast toast = null;
    /**
     * Looked up lazily by setCurrentTime and null until then.
     */
    TextView timeCurrentView;
    /**
     * Looked up by the audio receiver on a Stopped broadcast and cleared in onStop.
     */
    SeekBar seekBar;
    boolean showingTrackInfo;
    /**
     * Cleared in onDestroy; code here tests it for null, directly or through
     * isPlayingThisPlaylist, before calling it.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    AudioCacheStore playlistLoader;
    boolean hasPendingAction = false;
    /**
     * When true, the next refreshList may start track 0; onCreate and refreshList reset it to
     * false.
     */
    boolean needsSync;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; saved in the
     * bundle and compared with no_track by the receivers.
     */
    String statusText;
    /**
     * Checked before unbinding in onStop and before binding in onStart and playTrack; the methods
     * here only ever set it to false.
     */
    boolean serviceBound = false;
    boolean bindingPending;
    /**
     * Set when a bind is issued; onStart binds only when this and serviceBound are both false, and
     * onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private Radio85033$AudioServiceReceiver audioServiceReceiver;
    private Radio85033$SetRingtoneReceiver setRingtoneReceiver;
    private Radio85033$PlaylistManagerReceiver playlistManagerReceiver;
    private ImageView backgroundImage;
    /**
     * List scroll state from the saved bundle, applied in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Refresh menu item, non-null only while the menu contains refresh; showRefreshProgress swaps
     * its action view for a spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the playlist comes through the playlist manager rather than straight from resources;
     * it also decides whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Cancelled and dropped in onStop.
     */
    CacheStatusTask loadTask;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean progressPending;
    /**
     * Dialog ids for showDialog and onCreateDialog.
     */
    private static final int IDM_PLAYER_INFO = 0;
    private static final int IDM_TRACK_INFO = 2;
    private static final int IDM_TRACK_INFO_PROGRESS = 3;
    /**
     * Context-menu group ids; each entry's item id is the list position, so onContextItemSelected
     * switches on the group.
     */
    private static final int IDG_SAVE_AS_RINGTONE = 1;
    private static final int IDG_SAVE_AS_NOTIFICATION_SOUND = 2;
    private static final int IDG_SAVE_AS_ALARM_SOUND = 3;
    private static final int IDG_SHARE = 4;
    private static final int IDG_TRACK_INFO = 6;
    private static final int IDG_DOWNLOAD_AND_PLAY = 11;
    private static final int IDG_DOWNLOAD_ONLY = 12;
    private static final int IDG_CANCEL_DOWNLOAD = 13;
    private static final int IDG_PLAY = 14;
    private static final int IDG_READY_TO_PLAY = 15;
    private static final int IDG_PAUSE = 16;
    private static final int IDG_STOP = 17;
    private static final int IDG_REMOVE_FROM_CACHE = 18;
    private static final int IDG_DOWNLOADED = 19;
    /**
     * Bundle keys for state kept across recreation.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Switches for context-menu and options-menu entries; the sound entries are checked again when
     * chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved in
     * the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Bound to the looper of the thread that builds the activity; onPrepareDialog posts its retry
     * and no-item runnables on it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Connection objects for bindService; playerConnection is also passed to unbindService in
     * onStop.
     */
    private ServiceConnection playerConnection = new Radio85033PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Radio85033CacheConnection(this);
    /**
     * Fader driven by ControlsFadeTask: started when playback pauses and stopped when it plays,
     * prepares or stops.
     */
    ProgressTimer controlsFader = new ProgressTimer(new ControlsFadeTask(this));
    /**
     * Posted on the elapsed-time view one second ahead by updateNowPlaying while audio is playing.
     */
    Runnable positionUpdater = new PositionUpdateRunnable(this);
    /**
     * Added to list positions to get playlist indices; nothing in this class assigns it, so it
     * stays 0 and positions equal indices.
     */
    private int positionOffset;

    /**
     * Builds share text for one item as the listening_to string around a label. With a title,
     * album, artist and year follow in brackets, comma-joined and skipping blanks, and the URI is
     * appended after a space when the item asks for it; example: title Song, empty album, artist
     * Band, year 1999 gives Song (Band, 1999). Without a title the label is the URI, and a null
     * item leaves an empty label inside the same listening_to text.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackLabel = "";
        if (item != null) {
            trackLabel = item.getTitle();
            if (trackLabel != null && trackLabel.length() > 0) {
                String album = item.getAlbum();
                boolean hasAlbum = album != null && album.length() > 0;
                String artist = item.getArtist();
                boolean hasArtist = artist != null && artist.length() > 0;
                String year = item.getYear();
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackLabel = trackLabel + " (";
                    if (hasAlbum) {
                        trackLabel = trackLabel + album;
                        if (hasArtist) {
                            trackLabel = trackLabel + ", " + artist;
                        }
                        if (hasYear) {
                            trackLabel = trackLabel + ", " + year;
                        }
                    } else if (hasArtist) {
                        trackLabel = trackLabel + artist;
                        if (hasYear) {
                            trackLabel = trackLabel + ", " + year;
                        }
                    } else if (hasYear) {
                        trackLabel = trackLabel + year;
                    }
                    trackLabel = trackLabel + ")";
                }

                if (item.isUriShown()) {
                    if (trackLabel.length() > 0) {
                        trackLabel = trackLabel + " ";
                    }
                    trackLabel = trackLabel + item.getUri();
                }
            } else {
                String path = item.getUri();
                if (path != null && path.length() > 0) {
                    trackLabel = item.getUri();
                } else {
                    trackLabel = "";
                }
            }
        }

        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Asks SetRingtoneService to install the track at position as a ringtone, notification or
     * alarm sound, checking in order: external storage mounted, a playlist, a valid index, not a
     * live stream, and for ringtones a phone. Each failed check shows a long toast and stops.
     * ringtoneType must be one of the three RingtoneManager types, or getSoundTypeName throws
     * while building a failure toast.
     */
    private void setAsSound(final int position, final int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (this.playlist != null) {
                AudioItem audioItem = null;
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.getSourceType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's folder and the sound type travel as extras; the
                        // service's result comes back as a broadcast to SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Installs or updates the list adapter for the current playlist and restores the scroll
     * position saved by saveListState; a null listView skips everything.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the PlaylistAdapter; later calls keep that adapter and only
            // point it at the new playlist.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio85033));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Reads listIndex and listTop from the activity-private preferences written by
            // saveListState; both default to 0, so a first run starts at the top. The list from
            // getListView is used here, not the argument.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int lastIndex = prefs.getInt("listIndex", 0);
                int lastTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(lastIndex, lastTop);
            }

            // With needsSync set, track 0 starts when the service is idle, or stopped on another
            // playlist; the flag clears either way so this happens once.
            if (this.needsSync && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isStopped() && !samePlaylist)) {
                    this.playTrack(0);
                }

                this.needsSync = false;
            }

        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's playlist, which may
     * be separate objects, then saves it as PLAYLIST_MODE so getPlaylistMode and later playlist
     * builds pick it up. commit writes synchronously. A null or empty toastText shows nothing,
     * which the options menu relies on.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }
    }

    /**
     * Like setPlaylistMode, but the service gets the mode through its own setRepeatMode rather
     * than through its playlist; saved as REPEAT_MODE and read back by getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            this.showToast(toastText);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Creates the shared toast on first use and swaps its text afterwards; null or empty messages
     * are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible: pause only when playing is true and
     * the service holds this screen's playlist, so playback of another list shows play here. Both
     * buttons are looked up lazily and skipped if absent.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing && this.isPlayingThisPlaylist()) {
            showPause = true;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is connected, the URI is non-empty, and a file exists at
     * the path the cache service maps it to.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Starts playback at a playlist index: the index becomes current, the item is taken from the
     * list adapter, and the playlist goes to the service with autoplay off before a play intent
     * carrying TRACK_INDEX starts it. The adapter must already be installed by refreshList, with
     * positions equal to playlist indices. Without a service nothing is started.
     */
    void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(index);
        if (audioItem != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.notifyPlaylistChanged();
                this.audioService.setAutoPlay(false);
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
                this.startService(intent);
                // Clearing the cached title view makes updateNowPlaying, which sets the title only
                // while this reference is null, write the new track's title.
                this.trackTitleView = null;
                // An unbound service is bound with the same play intent; a bound one lets the
                // screen refresh at once.
                if (!this.serviceBound) {
                    this.bindRequested = true;
                    this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
                } else {
                    this.updateNowPlaying();
                }

            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        // A missing service or playlist does nothing.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            // If the service has no playlist, the new one is handed over as it is, with no index
            // or state copied.
            if (servicePlaylist != null) {
                // When the service already holds the activity's playlist object, index matching is
                // skipped and only the state is copied.
                if (!servicePlaylist.equals(this.playlist)) {
                    // If the service holds a different playlist, it keeps it and the new one is
                    // not handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item the service is
                    // playing; otherwise the item is looked up in the new playlist by item, then
                    // by URI. Example: service index 4 no longer matches and the item is found at
                    // 2, so 2 becomes current; if neither search finds it, index is -1 and the new
                    // playlist's own index stays.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new playlist before it is handed
                // over.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Writes the elapsed-time label, looking the view up on first use; a layout without the view
     * makes this do nothing.
     */
    void setCurrentTime(String time) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }

    }

    /**
     * Maps the three RingtoneManager types to display strings for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return this.getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return this.getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return this.getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    void setTrackTitle(String title) {
        // statusText is updated before the view lookup, so the text is remembered even when the
        // layout has no title view.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * Builds an empty playlist carrying folder, source, current shuffle and repeat modes and
     * owner, publishes it through the manager's static slot, and starts EXPAND with the resource
     * array ids for files, titles, descriptions and types. The manager replies with
     * PLAYLIST_EXPANDED, and SAVE_AFTER_EXPANDING asks it to store the result under the same file
     * name LOAD reads.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio85033_PlaylistManager.class);
        Playlist playlist = (new PlaylistExpander(this)).setFolder("Radio85033/radio_playlist_433380_276233_85033")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(this.getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();
        if (playlist != null) {
            // The slot is filled before startService; the playlist receiver later reads the result
            // from that same slot.
            Radio85033_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85033_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85033_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85033_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85033_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85033_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            // When the builder returns null, a toast says so and the list is redrawn from whatever
            // playlist the activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }

    }

    /**
     * Returns the saved PLAYLIST_MODE if present, else the activity playlist's mode, else the
     * service's, else SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
     * throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Records the first visible row and its pixel offset from the list top, which refreshList
     * passes back to setSelectionFromTop; example: row 7 scrolled 12 px above the top gives
     * listIndex 7 and listTop -12. An empty list stores an offset of 0. These go to the activity's
     * own preferences file, separate from the AudioActivity file used for modes.
     */
    private void saveListState() {
        int index = this.getListView().getFirstVisiblePosition();
        View first = this.getListView().getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Playback state name and current index are stored alongside when a playlist
                // exists.
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is set, the activity has a playlist, and isSamePlaylist matches
     * it with the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return (this.audioService != null) && (this.playlist != null) && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Reports a phone radio from TelephonyManager's phone type; with no TelephonyManager it
     * assumes there is one.
     */
    private boolean hasPhone() {
        boolean hasPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasPhone = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }

        return hasPhone;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The text comes from the service's now-playing text
     * plus the URI when the service has a track, otherwise from buildTrackLabel on the playlist's
     * current item, and when both leave it empty from the app title inside listening_to.
     */
    private Intent createShareIntent() {
        Intent shareIntent = null;
        String trackLabel = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String audioTitle = this.audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title.
            if ((audioTitle != null) && (audioTitle.length() > 0) && !audioTitle.equals(this.getString(R.string.no_track))) {
                trackLabel = this.getString(R.string.listening_to, audioTitle);
            }

            AudioItem audioItem = this.audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.isUriShown()) {
                if (trackLabel.length() > 0) {
                    trackLabel = trackLabel + " ";
                }

                trackLabel = trackLabel + audioItem.getUri();
            }
        } else if (this.playlist != null) {
            int selected = this.playlist.getCurrentIndex();
            // Index -1 means no current item, so nothing is built from the playlist.
            if (selected != -1) {
                AudioItem audioItem = this.playlist.getCurrentItem();
                trackLabel = this.buildTrackLabel(audioItem);
            }
        }

        if (trackLabel.length() == 0) {
            trackLabel = this.getString(R.string.listening_to, UiHelper.getAppTitle(this, this.actionBarStyle));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        return shareIntent;
    }

    /**
     * Puts an indeterminate progress view on the refresh item when it exists; otherwise records
     * the request in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Restores the refresh item and drops any pending request, so a spinner asked for before the
     * menu existed is cancelled as well.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * Refreshes title, elapsed time and buttons, but only when the service holds this screen's
     * playlist. A position of -1 shows 0:00. While playing, positionUpdater is posted on the time
     * view one second ahead. The title is rewritten only when trackTitleView was cleared, as
     * playTrack and onStop do.
     */
    final void updateNowPlaying() {
        if ((this.audioService != null) && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int time = this.audioService.getPosition();
                if (time != -1) {
                    this.setCurrentTime(TimeFormat.formatDuration(time));

                } else {
                    this.setCurrentTime("0:00");
                }

                if (this.audioService.isPlaying() && (this.timeCurrentView != null)) {
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                this.setCurrentTime("0:00");
            }

            // Button state follows the service's isPlaying even when it has no current track.
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * Publishes the activity's playlist through the manager's static slot, then starts SAVE with
     * the file name LOAD reads; the slot is filled before the intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.action.SAVE", null, this, Radio85033_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85033_playlist.json");
        Radio85033_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        com.mivorio.dev276233.app433380.AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the on-screen controls. Play, pause and stop go to the service as intents. Previous
     * and next go to the service only when it holds this playlist; otherwise they move the local
     * selection and redraw rows. The shuffle and repeat indicators cycle the saved modes and show
     * a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands the service this playlist first, then asks for the current index, or
                // 0 without a playlist, with player type 3.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and anything else becomes
                // SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; example: a saved
                // ONE_TRACK becomes ALL_TRACKS with the repeating_all_songs toast.
                RepeatMode repeatMode = this.getRepeatMode();
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    default:

                }
            }

        }
    }

    /**
     * Context-menu entries carry the list position as item id and the action as group id.
     * positionOffset turns the position into a playlist index, and an id of -1 or an unknown group
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retVal = true;
        int pos = item.getItemId();
        if (pos != -1) {
            pos += this.positionOffset;
            switch (item.getGroupId()) {
                case IDG_PLAY:
                    this.playTrack(pos);
                    break;
                // Only cacheable, non-live items are downloaded: directly through the connected
                // cache service, or through a DOWNLOAD intent with AUTOPLAY true when it is not
                // connected. Other items are ignored without a message.
                case IDG_DOWNLOAD_AND_PLAY: {
                    AudioItem audioItem = null;
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(pos);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // Same as download-and-play, with AUTOPLAY false.
                case IDG_DOWNLOAD_ONLY: {
                    AudioItem audioItem = null;
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(pos);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                // A ready item plays just as IDG_PLAY does.
                case IDG_READY_TO_PLAY:
                    this.playTrack(pos);
                    break;
                case IDG_PAUSE:
                    // Pause acts only when the chosen row is the current track of the playlist the
                    // service holds; autoplay is switched off before the intent.
                    if ((this.audioService != null) && (this.playlist != null) && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case IDG_STOP:
                    // Stop follows the same current-row rule as pause.
                    if ((this.audioService != null) && (this.playlist != null) && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                // Marks a cached item as size 0. For the track the service is on, the player is
                // released first; for other rows the cache service is needed. Rows are redrawn
                // when a reset happened, and also in the current-track case even without a cache
                // service.
                case IDG_REMOVE_FROM_CACHE:
                    if ((this.audioService != null) && (this.playlist != null)) {
                        boolean clearStatusNow = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos)) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setItemSize(this.playlist.getItemUri(pos), 0);
                            }

                            clearStatusNow = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(this.playlist.getItemUri(pos), 0);
                            clearStatusNow = true;
                        }

                        if (clearStatusNow) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the item's cached file through the cache service, or through a DELETE
                // intent when it is not connected.
                case IDG_DOWNLOADED: {
                    AudioItem audioItem = null;
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(pos);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.removeFromCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case IDG_CANCEL_DOWNLOAD: {
                    // Cancelling needs a connected cache service; otherwise the choice does
                    // nothing.
                    if ((this.playlist != null) && (this.audioCacheService != null)) {
                        AudioItem audioItem = this.playlist.getItem(pos);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case IDG_TRACK_INFO:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(pos);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLiveStream();
                            // The item is remembered before the progress dialog opens, because
                            // onPrepareDialog reads it to start the matching loader.
                            this.trackInfoItem = audioItem;
                            this.showDialog(IDM_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case IDG_SAVE_AS_RINGTONE:
                    // Each sound entry is checked against its switch again before setAsSound runs.
                    if (this.ringtoneEnabled) {
                        this.setAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case IDG_SAVE_AS_NOTIFICATION_SOUND:
                    if (this.notificationSoundEnabled) {
                        this.setAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case IDG_SAVE_AS_ALARM_SOUND:
                    if (this.alarmSoundEnabled) {
                        this.setAsSound(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case IDG_SHARE:
                    // Shares one row's label as plain text, or shows a toast when there is no
                    // playlist or item.
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(pos);
                            if (audioItem != null) {
                                String trackLabel = this.buildTrackLabel(audioItem);
                                if (trackLabel.length() == 0) {
                                    trackLabel = this.getString(R.string.listening_to, UiHelper.getAppTitle(this, this.actionBarStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    /**
     * Inflates the radio controls, wires the buttons and action bar, restores track-info and
     * progress state from the bundle, then picks where the playlist comes from.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean hasTrackInfo = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID lets the inflated layout keep its own id.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView view = (TextView) controls.findViewById(R.id.track_title);
                if (view != null) {
                    // Color.parseColor throws IllegalArgumentException on an unknown string; the
                    // title then keeps its layout color.
                    try {
                        view.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        // Computed once; a value already set is kept.
        if (this.actionBarStyle == -1) {
            this.actionBarStyle = UiHelper.getActivityIndex(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, this.actionBarStyle);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageSampler.loadBitmapInto(this.backgroundImage, this.getResources(), R.drawable.radio85033_background_image);
        }

        // Track-info text, status text and progress flags come back from the bundle; a saved
        // status text goes on screen at once.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (this.trackInfoItem != null) {
                hasTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            this.trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            this.trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            this.trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            this.trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            this.statusText = savedInstanceState.getString(STATUS_TEXT);
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            this.needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        this.needsSync = false;
        // If the manager is already loading, no new LOAD is sent; a fresh start still decides
        // expandability, and a running expansion brings the spinner back.
        if (Radio85033_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio85033_track_types, R.array.Radio85033_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if (Radio85033_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }

        } else {
            // Otherwise an expandable playlist is requested with LOAD, whose result arrives as
            // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio85033_track_types, R.array.Radio85033_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeInMillisecs = 86400000L; // 1 day
                // A track-info dialog that was showing or pending sets the maximum age to 0.
                if (this.showingTrackInfo || hasTrackInfo) {
                    maxAgeInMillisecs = 0L;
                }

                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.action.LOAD", null, this, Radio85033_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85033_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
                this.startService(intent);
            } else {
                // A non-expandable playlist is built right here from the four resource arrays with
                // the saved modes and shown at once.
                this.playlist = (new PlaylistExpander(this)
                        .setFolder("Radio85033/radio_playlist_433380_276233_85033")
                        .addTracks(this, R.array.Radio85033_track_files,
                                R.array.Radio85033_track_titles,
                                R.array.Radio85033_track_descriptions,
                                R.array.Radio85033_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build());
                this.refreshList(listView);
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        com.mivorio.dev276233.app433380.AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        // The display rotation is recorded last.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display default_display = wm.getDefaultDisplay();
        if (default_display != null) {
            this.displayRotation = default_display.getRotation();
        }

    }

    /**
     * Builds the long-press menu for a valid playlist row: track info when the item exists, then
     * ringtone only with a phone, notification, alarm and share entries per their switches. Item
     * ids are the raw list position; onContextItemSelected adds positionOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = info.position + this.positionOffset;
        if (this.playlist != null) {
            if (this.playlist.isValidIndex(pos)) {
                AudioItem audioItem = this.playlist.getItem(pos);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(IDG_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (this.ringtoneEnabled && this.hasPhone()) {
                    menu.add(IDG_SAVE_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if (this.notificationSoundEnabled) {
                    menu.add(IDG_SAVE_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (this.alarmSoundEnabled) {
                    menu.add(IDG_SAVE_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (this.shareEnabled) {
                    menu.add(IDG_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }

        }
    }

    /**
     * Creates the player-info dialog, a cancellable progress dialog shown while track info loads,
     * and the track-info dialog, whose inflated view is kept in trackInfoView for onPrepareDialog
     * and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case IDM_PLAYER_INFO: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            case IDM_TRACK_INFO_PROGRESS: {
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new ProgressCancelListener85033(this));
                dialog = pd;
                break;
            }
            case IDM_TRACK_INFO: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialogBuilder.setTitle(R.string.track_info_dialog_title);
                dialogBuilder.setView(this.trackInfoView);
                dialogBuilder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener85033(this));
                dialogBuilder.setOnCancelListener(new TrackInfoCancelListener85033(this));
                dialog = dialogBuilder.create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, then the default one. The share item keeps a ShareActionProvider
     * with a history file only when shareProviderEnabled; otherwise it is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareProviderEnabled) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) mi.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Check for whether or not to show the Refresh button
        if (this.needRefreshAction) {
            // Save a reference to the menuItem so we can later change the drawable
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the item existed is shown now.
            if (this.progressPending) {
                this.showRefreshProgress();
            }
        } else {
            // Without refresh, the reference is cleared, so progress calls only record a pending
            // request.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track-info loader and clears the service, item and background references; the
     * image view's drawables are set to null before the view reference is dropped.
     */
    @Override
    protected void onDestroy() {
        com.mivorio.dev276233.app433380.AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        AudioService as = this.audioService;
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

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long rowId) {
        // A tap plays the playlist index for the row; negative indices are ignored.
        int index = position + this.positionOffset;
        if (index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(listView, view, position, rowId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // retVal stays false for the shuffle items and for repeat items without a playlist, so
        // those are still offered to UiHelper.handleOptionsItem and then the superclass.
        boolean retVal = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                retVal = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshList restores it when the expanded
                // playlist arrives.
                this.saveListState();
                this.expandPlaylist();
                retVal = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                retVal = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    retVal = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    retVal = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    retVal = true;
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
                    AudioService as = this.audioService;
                }

                // Without a current track, the toast says there is none and the list does not
                // move.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                retVal = true;
                break;
            default:
                break;
        }
        return retVal || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        com.mivorio.dev276233.app433380.AnalyticsTracker.trackPause(this);
        super.onPause();
        // List position and playback state are saved on every pause.
        this.saveListState();
        this.retainingInstance = false;
    }

    /**
     * Runs before each showing of a dialog. For the track-info dialog it fills title, artist,
     * album, year, shoutcast and description, hiding the heading, divider and text of any empty
     * field; a missing title shows track_has_no_title. For the progress dialog it starts the
     * loader that fetches those fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == IDM_TRACK_INFO) {
            // Fields are filled only while showingTrackInfo is set and the dialog view exists.
            if (this.showingTrackInfo && (this.trackInfoView != null)) {
                TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                        title.setText(this.trackInfoTitle);
                    } else {
                        title.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View view = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // When a description is shown, ScrollToBottomRunnable85033 is posted on
                        // the dialog's scroll view.
                        ScrollView trackInfoScrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (trackInfoScrollView != null) {
                            trackInfoScrollView.post(new ScrollToBottomRunnable85033(this, trackInfoScrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

            }
        } else if (id == IDM_TRACK_INFO_PROGRESS) {
            // Live streams use RemoteTrackInfoTask on the URI, assets are opened as file
            // descriptors under the playlist folder, and other items use MetadataLoader on the
            // URI; each task is kept in trackInfoTask.
            AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getSourceType().isLiveStream()) {
                    this.trackInfoItem = audioItem;
                    TrackInfoCallback85033 callback = new TrackInfoCallback85033(this, audioItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    this.trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{audioItem.getUri()});
                } else {
                    this.trackInfoItem = audioItem;
                    TrackInfoLoadCallback loadCallback = new TrackInfoLoadCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(loadCallback);
                        this.trackInfoTask = assetTask;

                        try {
                            String filename = audioItem.getUri();
                            String audioFolder = this.playlist.getFolder();
                            // A non-empty folder prefixes the asset name; example: folder
                            // Radio85033/radio_playlist_433380_276233_85033 and URI a.mp3 open
                            // Radio85033/radio_playlist_433380_276233_85033/a.mp3.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                filename = audioFolder + "/" + filename;
                            }

                            assetTask.execute(this.getAssets().openFd(filename));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared and
                            // RetryTrackInfoRunnable is posted with the item.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new RetryTrackInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        MetadataLoader localTask = new MetadataLoader(loadCallback);
                        this.trackInfoTask = localTask;
                        localTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (this.handler != null) {
                // With no item, NoItemRunnable85033 is posted instead.
                this.handler.post(new NoItemRunnable85033(this));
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
        // The restart analytics event is sent only for expandable playlists.
        if (this.playlistExpandable) {
            com.mivorio.dev276233.app433380.AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // The list state is held until onResume applies it.
        this.listState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied after onStart, then cleared so it is used once.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        com.mivorio.dev276233.app433380.AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves list scroll, the item whose info is pending and the dialog fields; the dialog's scroll
     * offset is saved only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, this.trackInfoItem);
        }

        outState.putBoolean(SHOWING_TRACK_INFO, this.showingTrackInfo);
        if (this.showingTrackInfo && (this.trackInfoView != null)) {
            View trackInfoScrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                this.trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, this.progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, this.needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
        outState.putString(STATUS_TEXT, this.statusText);
    }

    /**
     * Binds to AudioService with the START action and player type 3, registers the three receivers
     * with CATEGORY_DEFAULT filters, and refreshes the now-playing area. Each receiver is created
     * only when its field is null, which onStop restores, so a start and stop cycle registers each
     * one at most once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        com.mivorio.dev276233.app433380.AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(this.getSupportActionBar(), this.actionBarStyle);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio85033$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Radio85033$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85033.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio85033$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        this.updateNowPlaying();
    }

    /**
     * Reverses onStart: saves an expandable playlist unless the manager is already saving, cancels
     * loadTask, unbinds, unregisters all three receivers, and clears the cached title view and
     * seek bar so they are looked up again on the next start. The refresh spinner is removed too.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio85033_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }

        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        if (this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        com.mivorio.dev276233.app433380.AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (this.audioService != null) {
        }
    }
}
