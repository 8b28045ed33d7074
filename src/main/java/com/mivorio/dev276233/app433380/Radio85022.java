/*
 * Shows the bundled radio playlist as a list with transport controls and drives a bound
 * AudioService through start-service intents. Three broadcast receivers feed state, position,
 * titles and playlist-manager results back into this activity's package-visible fields. onCreate
 * either asks Radio85022_PlaylistManager to load the saved JSON playlist, for expandable tracks,
 * or builds the playlist from resource arrays at once. onStart binds the service and registers the
 * receivers; onStop saves, unbinds and unregisters them. Repeat and shuffle modes persist in a
 * shared preferences file, scroll position in activity preferences, track-info state in the
 * instance bundle.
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

public class Radio85022 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag = true;
    private static HomeUpHelper iconLoader = new HomeUpHelper();
    /**
     * Receives load, expand, save and error results from the playlist manager; created and
     * registered in onStart, unregistered and nulled in onStop.
     */
    private Radio85022$PlaylistManagerReceiver playlistReceiver;
    private CacheSyncTask infoTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState only while that
     * dialog shows and restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Track-info values rendered by onPrepareDialog for dialog 2 and carried across recreation
     * through the instance bundle; a null or empty value hides its row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched behind progress dialog 3; set by context-menu group 6,
     * saved under GettingTrackInfo, and cleared when its asset cannot be opened or in onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Background info loader started by onPrepareDialog for dialog 3, kept so onDestroy can cancel
     * it.
     */
    TrackInfoLoader pendingTask;
    /**
     * Whether the track resources need expanding by the playlist manager; it picks the async LOAD
     * path in onCreate over the direct build, and lets onStop save the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Consumed by updateListAdapter, which may auto-start track 0 and then clears it; onCreate
     * starts it false.
     */
    boolean needsRefresh;
    private boolean configRetained;
    /**
     * List view state handed from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * The refresh action item, kept only while needRefreshAction is true so the spinner view can
     * be swapped in and out of it.
     */
    private MenuItem refreshItem;
    /**
     * True when a spinner was requested before refreshItem existed; onCreateOptionsMenu replays
     * it, and it is saved as StartProgressWhenActionReady.
     */
    private boolean refreshing;
    /**
     * Whether the options menu keeps its refresh item; it follows the expandability of the
     * playlist.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track-info dialog is showing; it gates onPrepareDialog's filling of dialog 2 and
     * the saved scroll offset, and on recreation selects a max age of 0 for the playlist load.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices; at its default of 0 the two coincide.
     */
    private int listOffset;
    /**
     * The screen's playlist, replaced by the playlist receiver on load or expand; it can be a
     * different object from the service's playlist, so comparisons use isSamePlaylist.
     */
    Playlist playlist;
    PendingOperation pendingOperation;
    /**
     * Found lazily by resetProgress and written by the service receiver; nulled in onStop so the
     * next lookup fetches it again.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setTimeText; stopTimeBlink and updateNowPlaying act on it only once it is
     * non-null.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the service
     * receiver compares it with the no_track string, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Null until the service connection supplies it, and set back to null in onDestroy.
     */
    AudioService audioService;
    private Radio85022$AudioServiceReceiver audioServiceReceiver;
    /**
     * Cache service, possibly null; the context-menu cache actions then fall back to sending
     * intents to AudioCacheService.
     */
    boolean audioCacheReady;
    AudioCacheService audioCacheService;
    private Radio85022$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 until onCreate resolves it through UiHelper.getActivityIndex; used for theming and for
     * the app-title fallback in share text.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlaybackMode streamType = PlaybackMode.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast statusToast = null;
    /**
     * serviceConnected marks a live binding and serviceBindRequested a bind in flight; onStart
     * binds only when neither is set, playTrack binds whenever not connected, and onStop clears
     * both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    /**
     * Gates for context-menu entries and their handlers: ringtone, notification and alarm start
     * off and share starts on, while shareEnabled separately controls the share action in the
     * options menu.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    boolean unusedFlag = false;
    /**
     * Posts the follow-up runnables from onPrepareDialog onto the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; stays -1 when no display is returned.
     */
    private int rotation = -1;
    /**
     * connection is the one passed to every bindService and unbindService call in this class.
     */
    private ServiceConnection connection = new PlaybackServiceConnection2(this);
    private ServiceConnection playerConnection = new CacheServiceConnection2(this);
    /**
     * playbackTimer drives the blinking time text while paused; progressUpdater is posted with a
     * 1000 ms delay by updateNowPlaying while the service plays.
     */
    ProgressTimer playbackTimer = new ProgressTimer(new BlinkRunnable(this));
    Runnable progressUpdater = new ProgressUpdater(this);

    public Radio85022() {
        super();
    }

    /**
     * Builds the share line for one item inside the listening_to format: the title, then whichever
     * of artist, album and year are non-empty in parentheses, then the URI when isUriShown. For
     * example title Song, no artist, album Hits and year 1999 give Song (Hits, 1999). Without a
     * title it falls back to the URI alone, and a null item or empty URI gives an empty argument.
     */
    private String describeTrack(AudioItem audio) {
        String trackInfo = "";

        if (audio != null) {
            String title = audio.getTitle();

            if (title != null && title.length() > 0) {
                String artist = audio.getArtist();
                String album = audio.getAlbum();
                String year = audio.getYear();

                boolean noArtist = artist == null || artist.length() <= 0;
                boolean noAlbum = album == null || album.length() <= 0;
                boolean noYear = year == null || year.length() <= 0;

                trackInfo = title;
                // Parentheses appear only when at least one of the three fields is present, so a
                // bare title stays unadorned.
                if (!noArtist || !noAlbum || !noYear) {
                    trackInfo = trackInfo + " (";
                    if (!noArtist) {
                        trackInfo = trackInfo + artist;
                        if (!noAlbum) {
                            trackInfo = trackInfo + ", " + album;
                        }

                        if (!noYear) {
                            trackInfo = trackInfo + ", " + year;
                        }
                    } else if (!noAlbum) {
                        trackInfo = trackInfo + album;
                        if (!noYear) {
                            trackInfo = trackInfo + ", " + year;
                        }
                    } else if (!noYear) {
                        trackInfo = trackInfo + year;
                    }

                    trackInfo = trackInfo + ")";
                }

                if (audio.isUriShown()) {
                    // A space separates the URI from any text before it.
                    if (trackInfo.length() > 0) {
                        trackInfo = trackInfo + " ";
                    }

                    trackInfo = trackInfo + audio.getUri();
                }
            } else {
                title = audio.getUri();
                trackInfo = "";
                if (title != null && title.length() > 0) {
                    trackInfo = audio.getUri();
                }
            }
        }

        return this.getString(R.string.listening_to, new Object[]{trackInfo});
    }

    /**
     * Starts SetRingtoneService to install a playlist item as a system sound, using
     * getSoundTypeName's codes (1 ringtone, 2 notification, 4 alarm). Checks run in order:
     * external storage mounted, playlist present, valid index, item found, not a live stream, and
     * for ringtones a telephony radio. Each failure shows a toast and stops; the live-stream and
     * storage messages name the sound, so other type codes throw there.
     */
    private void setAsSound(int itemIndex, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            Intent intent;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(itemIndex)) {
                    item = this.playlist.getItem(itemIndex);
                }

                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        String msg = this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(type)});
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service receives the item itself, the playlist's asset folder and
                        // the type; its result comes back through SetRingtoneReceiver.
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(type)});
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds this.playlist to the list, creating the PlaylistAdapter on first use and swapping its
     * playlist afterwards, then restores the scroll position saved by saveListPosition. A null
     * list makes the whole call a no-op. It is also where a pending needsRefresh may auto-start
     * playback.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio85022);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // listIndex is the first visible row and listTop its pixel offset; both default to 0,
            // which puts the list at its top.
            SharedPreferences prefs = this.getPreferences(0);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            Playlist audioPlaylist;
            // Auto-start runs once per needsRefresh. Track 0 plays when the service is idle, or
            // when it is stopped on another playlist. A service playing or paused is left alone.
            // The flag is cleared in every case.
            if (this.needsRefresh && this.playlist != null && this.audioService != null) {
                audioPlaylist = this.audioService.getPlaylist();
                boolean serviceThisPlaylist = this.playlist.isSamePlaylist(audioPlaylist);
                if (this.audioService.isIdle()) {
                    this.playTrack(0);
                } else if (this.audioService.isStopped() && !serviceThisPlaylist) {
                    this.playTrack(0);
                }

                this.needsRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to both the screen's playlist and the service's playlist, which may be
     * separate objects, then persists it under PLAYLIST_MODE for getPlaylistMode and later loads.
     * A null or empty showString, as the options menu passes, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String showString) {
        Playlist audioPlaylist;
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        if (this.audioService != null) {
            audioPlaylist = this.audioService.getPlaylist();
        } else {
            audioPlaylist = null;
        }

        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next getPlaylistMode call already sees the
                // new value.
                editor.commit();
            }
        }

        if (showString != null && showString.length() > 0) {
            this.showToast(showString);
        }

    }

    /**
     * Same flow as setPlaylistMode for repeat, except that the service takes the mode through its
     * own setter rather than through its playlist; the choice is stored under REPEAT_MODE, where
     * getRepeatMode reads it.
     */
    private void setRepeatMode(RepeatMode mode, String showString) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (showString != null && showString.length() > 0) {
            this.showToast(showString);
        }

    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        // valueOf requires the stored text to be an exact constant name; anything else throws
        // IllegalArgumentException.
        return RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Null or empty messages are ignored; the toast is created once and reused afterwards.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.statusToast != null) {
                this.statusToast.setText(msg);
                this.statusToast.show();
            }
        }

    }

    /**
     * Keeps exactly one of play and pause visible: pause shows only when playbackActive is true
     * and the service is playing this playlist, so a service busy with another playlist leaves
     * play visible. Button views are looked up lazily and a missing one is skipped.
     */
    void updatePlayPauseButtons(boolean playbackActive) {
        boolean thisPlaylist = false;
        if (playbackActive && this.isPlayingThisPlaylist()) {
            thisPlaylist = true;
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (thisPlaylist) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (thisPlaylist) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service maps that URI to.
     */
    boolean isAudioCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Plays the track at a playlist index: records it as current, hands the whole playlist to the
     * service, disables autoplay and sends the play action with TRACK_INDEX. The item is read
     * through the list adapter, so the adapter must already be set; without an item or a service
     * nothing is sent.
     */
    void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying call setTrackTitle
            // with the service's now-playing text.
            this.trackTitleView = null;
            // Flag 1 is BIND_AUTO_CREATE; when not yet connected the screen is refreshed later
            // through the connection, while an existing binding refreshes at once.
            if (!this.serviceConnected) {
                this.serviceBindRequested = true;
                this.bindService(intent, this.connection, 1);
            } else {
                this.updateNowPlaying();
            }
        }

    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            // When the service holds an object equal to this.playlist only the playback state is
            // copied, and a different logical playlist returns early so the service keeps its own.
            // Otherwise the service's index is reused if it still points at its current item; if
            // not, that item is searched in newPlaylist by object, then by URI. Example: service
            // index -1 with its item at position 5 of newPlaylist gives 5.
            if (servicePlaylist != null) {
                if (!servicePlaylist.equals(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // A search that found nothing (-1) leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                newPlaylist.setPlaybackState(this.audioService.getState());
            }

            // A service with no playlist yet simply receives newPlaylist as it is.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Sets the elapsed-time text, finding the view on first use; until the layout has that view
     * the call is a no-op.
     */
    void setTimeText(String timeText) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeText);
        }

    }

    /**
     * Maps sound type codes to display names: 1 ringtone, 2 notification sound, 4 alarm sound.
     * Code 3 and any other value throw IllegalArgumentException, which is why the context menu's
     * group 3 passes type 4.
     */
    private String getSoundTypeName(int type) {
        String setSound = null;
        switch (type) {
            case 1:
                setSound = this.getString(R.string.ringtone);
                break;
            case 2:
                setSound = this.getString(R.string.notification_sound);
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case 4:
                setSound = this.getString(R.string.alarm_sound);
        }

        return setSound;
    }

    /**
     * statusText is updated before the view lookup, so the stored title holds even when the view
     * is absent.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. A playlist with
     * the folder, current modes and owner is built here without adding tracks and published as the
     * manager's current playlist. The EXPAND intent names the arrays, the JSON file and
     * SAVE_AFTER_EXPANDING. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
     * hides it. If the build fails, a toast appears and the list rebinds whatever playlist it has.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio85022_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setFolder("Radio85022/radio_playlist_433380_276233_85022").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            Radio85022_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85022_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85022_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85022_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85022_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85022_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }

    }

    /**
     * Resolves the shuffle mode in priority order: the value saved under PLAYLIST_MODE, then
     * this.playlist's mode, then the service's, and finally SEQUENTIAL. A saved name that is not a
     * constant makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Records the first visible row and its top offset for updateListAdapter to restore, plus the
     * playlist's playback state name and current index. An empty list has no child view, so the
     * offset falls back to 0.
     */
    private void saveListPosition() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View firstVisibleItemView = this.getListView().getChildAt(0);
        int listTop = firstVisibleItemView == null ? 0 : firstVisibleItemView.getTop();
        SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * True when the service holds the same logical playlist as this screen, compared with
     * isSamePlaylist rather than identity; the service receiver gates all its handling on this
     * check.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Stops the blink and leaves the time visible; both the timer and the time view must exist, so
     * before the view is found the timer is left running.
     */
    void stopTimeBlink() {
        if (this.playbackTimer != null && this.currentTimeView != null) {
            this.playbackTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a device that returns no telephony manager
     * is treated as having telephony.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        if (telephonyManager != null && telephonyManager.getPhoneType() == 0) {
            hasTelephony = false;
        }

        return hasTelephony;
    }

    /**
     * Builds the plain-text share intent. First choice is the service's now-playing text in the
     * listening_to format plus the track URI when shown; next the description of the playlist's
     * current item; and when both give nothing, the app title in the listening_to format.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            // The no_track placeholder is not shared as if it were a title.
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, new Object[]{title});
            }

            AudioItem track = this.audioService.getCurrentItem();
            if (track != null && track.isUriShown()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }

                shareText = shareText + track.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            AudioItem item = this.playlist.getCurrentItem();
            shareText = this.describeTrack(item);
        }

        if (shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, new Object[]{UiHelper.getAppTitle(this, this.themeId)});
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
        return shareIntent;
    }

    /**
     * With the refresh item present, shows the indeterminate progress view and clears the pending
     * flag; before onCreateOptionsMenu has run it only sets refreshing, so the menu shows the
     * spinner once built.
     */
    private void showRefreshing() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshing = false;
        } else {
            this.refreshing = true;
        }

    }

    /**
     * Puts the seek bar and time text back to zero, finding the seek bar on first use.
     */
    void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setTimeText("0:00");
    }

    /**
     * Removes the spinner and drops any pending request; it also works before any menu exists.
     */
    final void hideRefreshing() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }

        this.refreshing = false;
    }

    /**
     * Refreshes title, elapsed time and buttons from the service, but only while the service plays
     * this playlist. The title is rewritten only when the cached title view is null, as on first
     * use and after playTrack or onStop clear it. A position of -1 shows 0:00, and while playing
     * progressUpdater is posted to run after 1000 ms.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int durationMs = this.audioService.getPosition();
                if (durationMs != -1) {
                    String timeText = TimeFormat.formatDuration(durationMs);
                    this.setTimeText(timeText);
                } else {
                    this.setTimeText("0:00");
                }

                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * Writes the playlist to Radio85022_playlist.json through the manager service; this.playlist
     * is published as the manager's current playlist first, since the SAVE intent only names the
     * file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.action.SAVE", null, this, Radio85022_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85022_playlist.json");
        Radio85022_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    void startTimeBlink() {
        if (this.playbackTimer != null) {
            this.playbackTimer.start();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    public void onBackPressed() {
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the transport and mode controls; a null view is ignored.
     */
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                // Play hands the current playlist to the service and starts it at the playlist's
                // current index, or 0 without a playlist, with player type 3 as onStart also uses.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex = 0;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }

                    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // Prev and next go through the service only when it plays this playlist; otherwise
                // they move the local cursor and redraw the rows without starting playback.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL turns into SHUFFLE, and any other mode turns back to
                // SEQUENTIAL, each with its toast.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                RepeatMode mode = this.getRepeatMode();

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
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Item ids are list positions, as onCreateContextMenu stores them, so listOffset is added to
     * get the playlist index. An id of -1 and unknown group ids go to the superclass. Every
     * recognised group returns true, even when a guard skips the work.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1) {
            itemId = this.listOffset + itemId;
            String downloadUri;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneAllowed) {
                        this.setAsSound(itemId, 1);
                    }
                    break;
                case 2:
                    if (this.notificationAllowed) {
                        this.setAsSound(itemId, 2);
                    }
                    break;
                // Group 3 is the alarm entry, which maps to sound type 4.
                case 3:
                    if (this.alarmAllowed) {
                        this.setAsSound(itemId, 4);
                    }
                    break;
                // Sharing a row describes that item rather than the current track, and falls back
                // to the app title in listening_to when the description is empty.
                case 4:
                    if (this.shareAllowed) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem item1 = this.playlist.getItem(itemId);
                            if (item1 != null) {
                                String shareText = this.describeTrack(item1);
                                if (shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, new Object[]{UiHelper.getAppTitle(this, this.themeId)});
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                // Track info remembers the item and opens progress dialog 3, whose onPrepareDialog
                // starts the loader.
                case 6:
                    if (this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(itemId);
                        if (item1 != null) {
                            item1.getSourceType().isLiveStream();
                            this.pendingTrackInfoItem = item1;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable, non-live item with autoplay on and off
                // respectively; without a bound cache service the same request goes out as a
                // DOWNLOAD intent.
                case 11:
                    if (this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(itemId);
                        if (item1 != null && item1.isCacheable() && !item1.getSourceType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                downloadUri = item1.getUri();
                                this.audioCacheService.download(downloadUri, false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(itemId);
                        if (item1 != null && item1.isCacheable() && !item1.getSourceType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                downloadUri = item1.getUri();
                                this.audioCacheService.download(downloadUri, false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if (this.playlist != null) {
                        if (this.audioCacheService != null) {
                            AudioItem item1 = this.playlist.getItem(itemId);
                            if (item1 != null) {
                                downloadUri = item1.getUri();
                                this.audioCacheService.cancelDownload(downloadUri);
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row.
                case 14:
                    this.playTrack(itemId);
                    break;
                case 15:
                    this.playTrack(itemId);
                    break;
                // Groups 16 and 17 pause or stop the service only when it holds this playlist and
                // the row is its current index; the service is told the playlist changed and
                // autoplay is turned off first.
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        boolean restart = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            restart = true;
                        }

                        if (restart) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean restart = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            restart = true;
                        }

                        if (restart) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                // Group 18 resets the cached size of the row's URI to 0; if the row is the
                // service's current track the player is released first. Rows are redrawn only when
                // something changed.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean removed = false;
                        boolean restart = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                            restart = true;
                        }

                        if (restart) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setItemSize(this.playlist.getItemUri(itemId), 0);
                            }

                            removed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(this.playlist.getItemUri(itemId), 0);
                            removed = true;
                        }

                        if (removed) {
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Group 19 deletes the row's cached file, directly or through a DELETE intent when
                // the cache service is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem item1 = this.playlist.getItem(itemId);
                        if (item1 != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.removeFromCache(item1.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item1.getUri());
                                this.startService(intent);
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

    /**
     * Inflates the radio controls, wires the buttons and theme, and restores dialog and title
     * state from the bundle. It then obtains the playlist: through an async LOAD when the manager
     * is idle and the tracks are expandable, by a direct build otherwise, or by waiting on a
     * manager that is already loading.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView != null) {
                TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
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

        // Local flag that becomes true when the bundle says the info dialog was showing or an info
        // fetch was pending.
        boolean showingTrackInfo = false;
        if (this.themeId == -1) {
            this.themeId = UiHelper.getActivityIndex(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, iconLoader.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, this.themeId);
        }

        ListView list = this.getListView();
        this.registerForContextMenu(list);
        this.backgroundView = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundView != null) {
            ImageSampler.loadBitmapInto(this.backgroundView, this.getResources(), R.drawable.radio85022_background_image);
        }

        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = this.showingTrackInfo;
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                showingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Puts the last title back onto the track title view.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // needsRefresh starts false, so updateListAdapter calls made during creation do not
        // auto-start playback.
        this.needsRefresh = false;
        // When the manager is already loading, no new request is sent; the receiver registered in
        // onStart handles its result.
        if (!Radio85022_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio85022_track_types, R.array.Radio85022_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Max age is 86,400,000 ms, that is 24 hours, in the normal case, and 0 when the
                // track-info dialog was showing or pending.
                long maxAcceptableAgeMillis = !this.showingTrackInfo && !showingTrackInfo ? 86400000L : 0L;
                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.action.LOAD", null, this, Radio85022_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85022_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAcceptableAgeMillis);
                this.startService(intent);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                // A non-expandable playlist is built at once from the four resource arrays with
                // the saved modes, and bound right away.
                this.playlist = expander.setFolder("Radio85022/radio_playlist_433380_276233_85022").addTracks(this, R.array.Radio85022_track_files, R.array.Radio85022_track_titles, R.array.Radio85022_track_descriptions, R.array.Radio85022_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.updateListAdapter(list);
            }
        } else {
            // Without a bundle expandability is recomputed; with one the restored values stand.
            if (savedInstanceState == null) {
                this.needRefreshAction = Playlist.isExpandable(this, R.array.Radio85022_track_types, R.array.Radio85022_track_files);
                this.playlistExpandable = this.needRefreshAction;
            }

            // Re-shows the spinner for an expansion still running; before the menu exists
            // showRefreshing defers it.
            if (Radio85022_PlaylistManager.isExpanding(this)) {
                this.showRefreshing();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }

    }

    /**
     * Builds the per-row menu only for a valid playlist index. Each entry uses the list position
     * as its item id and a group id naming the action: 6 info (only when an item exists), 1
     * ringtone when allowed and the device has telephony, 2 notification, 3 alarm, 4 share.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemIndex = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(itemIndex)) {
            AudioItem item = this.playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneAllowed && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 is the track-info alert, whose inflated view is
     * kept in trackInfoView for onPrepareDialog to fill. Dialog 3 is the indeterminate progress
     * shown while info loads, and cancelling it runs CancelTaskListener. Id 1 and unknown ids go
     * to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 1:
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissOnClickListener(this)).setOnCancelListener(new DismissOnCancelListener(this));
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener(this));
        }

        return dialog;
    }

    /**
     * Inflates the radio menu, then either wires the share provider with a fresh share intent when
     * shareEnabled is set, or removes that item, then appends the default menu. The refresh item
     * is kept only for needRefreshAction, and a spinner requested earlier is applied now that the
     * item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent intent = this.createShareIntent();
                shareActionProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshing) {
                this.showRefreshing();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info loader and drops the references to the service and the background image's
     * drawables; unbinding and receiver removal happen in onStop.
     */
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        AudioService thisService = this.audioService;
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }

    }

    /**
     * A tap plays the row's track, turning the list position into a playlist index with
     * listOffset.
     */
    protected void onListItemClick(ListView list, View v, int position, long id) {
        int itemIndex = this.listOffset + position;
        if (itemIndex >= 0) {
            this.playTrack(itemIndex);
        }

        super.onListItemClick(list, v, position, id);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        Intent intent;
        switch (itemId) {
            case R.id.stop:
                if (this.audioService != null) {
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so the rebuilt list can return to it through
                // updateListAdapter.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                intent = this.createShareIntent();
                this.startActivity(intent);
                handled = true;
                break;
            // The shuffle items leave handled false, so the call also reaches
            // UiHelper.handleOptionsItem and the superclass.
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat items act only with a playlist loaded; otherwise they fall through like the
            // shuffle items.
            case R.id.repeat_mode_off:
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
                if (this.playlist != null) {
                    AudioService thisService = this.audioService;
                }

                // Reached when the service holds no track or the playlist has no valid current
                // index.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Items not handled here go to UiHelper.handleOptionsItem, then the superclass.
        return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause so updateListAdapter can restore it later.
     */
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        this.saveListPosition();
        this.configRetained = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields and starts the loader behind dialog 3.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set and onCreateDialog has inflated
        // its view. Artist, album, year, shoutcast and description each have a heading, divider
        // and text view, all shown for a non-empty value and all hidden otherwise; a missing title
        // shows track_has_no_title.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // post queues ScrollRunnable on the view's thread, so it runs after the
                        // new text has been set.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Picks a loader by source: a remote task for live streams, an asset task for bundled
            // files and a metadata loader for other URIs. Each task is stored in pendingTask so
            // onDestroy can cancel it.
            AudioItem audio = this.pendingTrackInfoItem;
            if (audio != null) {
                if (audio.getSourceType().isLiveStream()) {
                    this.pendingTrackInfoItem = audio;
                    MetadataCallback callback = new MetadataCallback(this, audio);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    this.pendingTask = task;
                    task.execute(new String[]{audio.getUri()});
                } else {
                    this.pendingTrackInfoItem = audio;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audio);
                    if (audio.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        this.pendingTask = task;
                        try {
                            String assetName = audio.getUri();
                            // Asset names are relative to the playlist folder, or to the default
                            // radio folder when there is no playlist; for example track.mp3
                            // becomes folder/track.mp3.
                            String folder = this.playlist != null ? this.playlist.getFolder() : "Radio85022/radio_playlist_433380_276233_85022";
                            if (folder != null && !"".equals(folder)) {
                                assetName = folder + "/" + assetName;
                            }

                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetName)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.pendingTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowTrackInfoRunnable(this, audio));
                            }
                        }
                    } else {
                        MetadataLoader task = new MetadataLoader(callback);
                        this.pendingTask = task;
                        task.execute(new String[]{audio.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new ErrorToastRunnable(this));
            }
        }

    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = super.onPrepareOptionsMenu(menu);
        return ret;
    }

    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }

    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is kept here; onResume applies it once.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        AnalyticsTracker.trackResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        this.configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves under the keys onCreate reads back. The pending info item is written only when set,
     * and the dialog scroll offset only while the dialog shows with a scroll view.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        int trackInfoScrollY;
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                this.trackInfoScrollY = trackInfoScrollY;
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshing);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Re-reads the playback mode, binds the service unless a binding exists or is pending,
     * registers each receiver that onStop removed, then refreshes the now-playing display.
     */
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.streamType = PodcastPreferences.getPlaybackMode(this);
        if (!this.serviceConnected && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            // Binds with the START action and player type 3; flag 1 creates the service if needed.
            Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.connection, 1);
        }

        IntentFilter filter;
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio85022$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio85022$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85022.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio85022$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // With audioService still set from an earlier binding this shows the current state at
        // once; otherwise it does nothing.
        this.updateNowPlaying();
    }

    /**
     * Undoes what onStart set up and saves the playlist.
     */
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving.
        if (this.playlistExpandable && !Radio85022_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }

        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        // Resetting both flags lets the next onStart bind again.
        if (this.serviceConnected) {
            this.unbindService(this.connection);
            this.serviceConnected = false;
            this.serviceBindRequested = false;
        }

        // Receivers are nulled after unregistering so onStart registers fresh ones.
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Dropping the cached views makes the next updateNowPlaying rewrite the title and makes
        // resetProgress look the seek bar up again.
        this.trackTitleView = null;
        this.seekBar = null;
        // Clears any spinner or pending spinner request.
        this.hideRefreshing();
        AnalyticsTracker.trackStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService thisService = this.audioService;
    }
}
