/*
 * Shows a fixed radio playlist in a list screen and drives an AudioService from it. The playlist
 * is either built at once from four resource arrays or loaded and expanded by
 * Radio85028_PlaylistManager, whose results come back through the playlist receiver into the
 * playlist field. onStart binds the audio service and registers three receivers; onStop saves the
 * playlist, unbinds and unregisters them. In between, the receivers feed service state into the
 * buttons, seek bar, time and title views. Repeat and playlist modes live in the shared
 * AudioActivity preferences and are pushed to both the activity's and the service's playlist,
 * while context and options menus route tracks to the ringtone, cache, share and track-info paths.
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

public class Radio85028 extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean defaultFlag = true;

    /**
     * Static helper that onCreate asks whether the action bar shows home as up.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();
    private Radio85028$PlaylistManagerReceiver playlistReceiver;

    private PlaylistCacheTaskAlt playlistTask;
    private View trackInfoView;
    /**
     * Track-info dialog state: the scroll offset plus the title, album, artist, year, shoutcast
     * and description strings. onPrepareDialog shows them in dialog 2, onSaveInstanceState carries
     * them across recreation, and an empty or null string hides its section.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching. It is saved as GettingTrackInfo so a recreated
     * activity knows a fetch was under way, and it is cleared when an asset can't be opened or the
     * activity is destroyed.
     */
    AudioItem pendingTrackInfo;
    /**
     * Loader started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoLoader trackInfoTask;
    private boolean playlistExpandable;
    /**
     * When true, the next updateListView starts track 0 if the service is idle or is stopped on
     * another list, and then clears the flag; onCreate resets it to false.
     */
    boolean resumePending;
    private boolean retainingConfig;
    /**
     * List scroll state from onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * Set when refresh progress is requested before the options menu exists; onCreateOptionsMenu
     * shows the progress once it has found the refresh item.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices. As a private field that is never assigned,
     * it stays 0, so positions and indices are the same.
     */
    private int playlistOffset;
    Playlist playlist;
    AudioCacheStore playlistLoader;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last title given to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no-track string, and it is saved as StatusText.
     */
    String statusText;
    AudioService audioService;
    private Radio85028$AudioServiceReceiver audioServiceReceiver;
    boolean serviceReady;
    AudioCacheService audioCacheService;
    private Radio85028$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Handler bound to the thread that constructs the activity; onPrepareDialog posts track-info
     * results and errors through it.
     */
    private final Handler handler;
    /**
     * -1 until onCreate resolves it with UiHelper.getActivityIndex; it feeds theming and the app
     * title used in share text.
     */
    int themeId;
    private PlaybackMode playerType;
    private Toast toast;
    /**
     * serviceBound and bindRequested together keep bindService from being called twice: a bind is
     * requested only when neither is set, and onStop clears both after unbinding.
     */
    boolean serviceBound;
    private boolean bindRequested;
    /**
     * Context-menu switches: the ringtone, notification and alarm entries start off and share
     * starts on, while the share action in the options menu starts off.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean showShareAction;
    boolean unusedFlag;
    /**
     * Display rotation read in onCreate, or -1 if no display was found.
     */
    private int displayRotation;
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * Timer around StatusBlinkRunnable, driven by startStatusBlink and stopStatusBlink; the Paused
     * state starts it.
     */
    ProgressTimer progressTimer;
    /**
     * Posted on the time view one second after refreshPlaybackState sees the service playing.
     */
    Runnable progressUpdater;

    /**
     * Both service connections and the progress runnables are built here around this activity, so
     * they exist before onStart first binds.
     */
    public Radio85028() {
        super();
        this.themeId = -1;
        this.playerType = PlaybackMode.STREAM;
        this.handler = new Handler();
        this.toast = null;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneEnabled = false;
        this.notificationSoundEnabled = false;
        this.alarmSoundEnabled = false;
        this.shareEnabled = true;
        this.showShareAction = false;
        this.unusedFlag = false;
        this.displayRotation = -1;
        this.playerConnection = new AudioServiceConnection2(this);
        this.cacheConnection = new CacheServiceConnection5(this);
        this.progressTimer = new ProgressTimer(new StatusBlinkRunnable(this));
        this.progressUpdater = new ProgressUpdateRunnable2(this);
    }

    /**
     * Builds label text from an item: its title, then a parenthesized list of whichever of artist,
     * album and year are non-empty, then the URI if the item shows it, all passed through the
     * listening_to format. For title "Song", artist "A", no album and year "1999", the label
     * inside the format is "Song (A, 1999)". An item without a title uses its URI alone, and a
     * null item puts an empty label into the format.
     */
    private String buildTrackLabel(AudioItem item) {
        String label;
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    label += " (";
                    if (hasArtist) {
                        label += artist;
                        if (hasAlbum) {
                            label += ", " + album;
                        }

                        if (hasYear) {
                            label += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        label += album;
                        if (hasYear) {
                            label += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        label += year;
                    }

                    label += ")";
                }

                if (item.isUriShown()) {
                    if (label.length() > 0) {
                        label += " ";
                    }

                    label += item.getUri();
                }
            }
            else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                }
                else {
                    label = "";
                }
            }
        }
        else {
            label = "";
        }

        return this.getString(R.string.listening_to, label);
    }

    /**
     * Starts SetRingtoneService for the track at index after a chain of checks, each failing check
     * ending in a long toast. The checks are: external storage mounted, a playlist present, a
     * valid index, not a live stream, and, for type 1, phone service. ringtoneType has to be 1, 2
     * or 4, because getRingtoneTypeName throws for any other value on the storage and live-stream
     * error paths.
     */
    private void setTrackAsRingtone(int index, int ringtoneType) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (this.playlist != null) {
            AudioItem item;
            if (this.playlist.isValidIndex(index)) {
                item = this.playlist.getItem(index);
            }
            else {
                item = null;
            }

            if (item != null) {
                // Live streams are refused for every ringtone type.
                if (item.getSourceType().isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                }
                else if (!this.hasPhoneService() && ringtoneType == 1) {
                    // Type 1, the ringtone, is refused on a device without phone service, while
                    // notification and alarm sounds still go ahead.
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    // The service receives the item, the playlist's folder and the type as extras.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the current playlist: the first call creates the PlaylistAdapter, and later calls hand
     * it the new playlist. It then restores the scroll spot that savePlaybackPosition stored in
     * the activity's private preferences and, if a resume is pending, may start playback. A null
     * listView makes the whole call a no-op, but the scroll restore itself always uses
     * getListView().
     */
    void updateListView(ListView listView) {
        if (listView == null) {
            return;
        }

        if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio85028));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            // Defaults of 0 and 0 put the first row at the top when nothing was saved.
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(listIndex, listTop);
        }

        if (this.resumePending && this.playlist != null && this.audioService != null) {
            boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            // Because && binds tighter than ||, this plays when the service is idle, or when it is
            // stopped while holding a different playlist. A service busy with this list is left
            // alone, and the flag is cleared either way.
            if (this.audioService.isIdle() || this.audioService.isStopped() && !samePlaylist) {
                this.playTrackAt(0);
            }

            this.resumePending = false;
        }
    }

    /**
     * Applies the mode to the activity's playlist and the service's playlist, then stores its name
     * under PLAYLIST_MODE in the shared AudioActivity preferences, which currentPlaylistMode reads
     * first. commit writes synchronously, so the choice is stored before the toast appears. A null
     * or empty message, as the options menu passes, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showMessage(message);
        }
    }

    /**
     * Same shape as setPlaylistMode, but for REPEAT_MODE: the service is told directly as well as
     * through the playlist, and getRepeatMode reads the value back.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showMessage(message);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Reuses one Toast created on first use, so repeated shuffle or repeat taps replace its text
     * instead of queueing several toasts; null or empty messages are ignored.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service holds this playlist, so a service playing another list still shows play. Each button
     * is looked up by id on first use and skipped if the layout lacks it.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isServicePlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps the URI to.
     */
    boolean isTrackCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes index current, hands the playlist to the service and asks it to play that index. The
     * index is changed first, so it changes even when nothing is sent because the adapter has no
     * item there or no service is bound.
     */
    private void playTrackAt(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        // The adapter is indexed by the playlist index, so the two must line up, which holds while
        // playlistOffset is 0.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Forgetting the title view makes refreshPlaybackState treat the title as unset and
            // fetch the now-playing text again.
            this.trackTitleView = null;
            // Without a binding, the play intent is also bound with flag 1, BIND_AUTO_CREATE, and
            // bindRequested stops onStart from binding a second time. With a binding, the controls
            // are refreshed at once.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, 1);
            }
            else {
                this.refreshPlaybackState();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected in it.
    void attachPlaylistToService(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Index recovery runs only when the service holds a different Playlist object;
                // when it already holds this.playlist, the new list is attached as it is.
                if (!servicePlaylist.equals(this.playlist)) {
                    // A service playing an unrelated playlist is left untouched, and the new list
                    // is not handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the service's current
                    // item; otherwise the item is searched for in the new list, first as an item
                    // and then by URI. Example: a service index of 3 that no longer matches, with
                    // the current item at position 5 of the new list, selects 5. If neither search
                    // finds it, the index stays -1 and the new list keeps its own current index.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new list takes the service's playback state whenever the service already had
                // a playlist.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Looks the time view up once and caches it; the text is dropped when the layout has no such
     * view.
     */
    void setTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Maps the three accepted types to display names: 1 to the ringtone, 2 to the notification
     * sound and 4 to the alarm sound. Any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case 1: {
                name = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                name = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                name = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }

        return name;
    }

    /**
     * Stores the title in statusText before touching the view, so onSaveInstanceState keeps it
     * even when the title view can't be found. The view is looked up once and cached until onStop
     * or playTrackAt clears it.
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
     * Asks Radio85028_PlaylistManager to rebuild the playlist from the track resource arrays. The
     * playlist built here has a folder, modes and an owner but no tracks. It is stored as the
     * manager's current playlist before the EXPAND intent starts, because the intent carries only
     * resource IDs, the file name and the save flag. The receiver's expanded and error branches
     * hide the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio85028_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setFolder("Radio85028/radio_playlist_433380_276233_85028").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.currentPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Radio85028_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85028_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85028_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85028_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85028_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85028_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            // If the builder returns null, the user is told, and the list is redrawn with whatever
            // playlist the activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListView(this.getListView());
        }
    }

    /**
     * Picks the playlist mode from, in order: the saved PLAYLIST_MODE preference, the activity's
     * playlist, the service, and finally SEQUENTIAL. A stored name that matches no PlaylistMode
     * constant makes valueOf throw.
     */
    final PlaylistMode currentPlaylistMode() {
        String savedMode = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the list's scroll spot to the activity's private preferences for updateListView, plus
     * the playlist's state name and current index. top is the first visible row's pixel offset:
     * with row 5 at the top and 12 pixels of it hidden, this stores listIndex 5 and listTop -12,
     * and setSelectionFromTop(5, -12) puts the list back. An empty list stores top 0.
     */
    private void savePlaybackPosition() {
        int firstVisible = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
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
     * The gate used by the receivers and controls: true only when a service reference exists and
     * the activity's playlist counts as the same as the service's under isSamePlaylist.
     */
    final boolean isServicePlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been looked up. Otherwise it stops the timer and leaves
     * the time view visible, whatever state the timer left it in.
     */
    void stopStatusBlink() {
        if (this.progressTimer != null && this.timeCurrentView != null) {
            this.progressTimer.stop();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phone type 0 means no phone radio. A missing TelephonyManager is treated as having one, so
     * the ringtone option stays available.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * Share text comes from the first source that yields something. First is the service's
     * now-playing text, unless it is the no-track string, plus the URI when the current item shows
     * it. Next is the activity's current item through buildTrackLabel, and last the app title in
     * the listening_to format. The result is a plain-text SEND intent.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriShown()) {
                if (text.length() > 0) {
                    text = text + " ";
                }

                text = text + currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildTrackLabel(this.playlist.getCurrentItem());
        }

        String shareText = text.length() == 0 ? this.getString(R.string.listening_to, UiHelper.getAppTitle(this, this.themeId)) : text;

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Before the options menu exists, the request is only remembered; onCreateOptionsMenu calls
     * this again once it knows the refresh item.
     */
    private void showRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Unlike the receivers, this looks the seek bar up by id when needed before zeroing it, then
     * sets the time to 0:00.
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
     * Clears the spinner if the menu exists and drops any remembered request, so a later menu
     * creation won't show it.
     */
    final void hideRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * Pulls the service's state into the controls, but only when the service holds this playlist.
     * The title is set only when no title view is cached, which is the case after onStop or
     * playTrackAt. A position of -1 or no current track shows 0:00. While the service plays,
     * progressUpdater is posted once, one second later, on the time view, and the buttons are then
     * matched to isPlaying.
     */
    final void refreshPlaybackState() {
        if (this.audioService != null && this.isServicePlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormat.formatDuration(position));
                }
                else {
                    this.setTimeText("0:00");
                }

                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The save intent carries only the file name, so the playlist reaches the manager through
     * setCurrentPlaylist before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.action.SAVE", null, this, Radio85028_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85028_playlist.json");
        Radio85028_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Counterpart of stopStatusBlink, called for the Paused state and for a paused service after a
     * playlist reload.
     */
    void startStatusBlink() {
        if (this.progressTimer != null) {
            this.progressTimer.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Records the back press before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators. Play, pause and stop need
     * a service reference and otherwise do nothing. Previous and next fall back to moving within
     * the activity's own playlist when the service holds another one.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.notifyPlaylistChanged();
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Plays the playlist's current index, or 0 when there is no playlist, after giving
                // the service this playlist.
                intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                this.startService(intent);
            }
        }
        else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            // With the service on this list, the service moves; otherwise only the local current
            // index moves and the rows are redrawn, and no sound starts.
            if (this.isServicePlayingPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (this.isServicePlayingPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.moveToNext(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as on, so the next toggle turns it off.
            if (this.currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            }
            else {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            // Repeat steps through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per tap,
            // toasting each new state.
            RepeatMode repeatMode = this.getRepeatMode();
            switch (repeatMode) {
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

    /**
     * Context-menu items carry the list position as item id and an action as group id; position
     * plus playlistOffset gives the playlist index. Groups 1 to 3 set the ringtone, notification
     * or alarm sound (types 1, 2, 4) when enabled, and 4 shares the item. Group 6 fetches track
     * info, 11 to 13 download or cancel a cached copy, 14 and 15 play, 16 and 17 pause or stop the
     * current track, 18 resets it and 19 deletes the cached copy. Every listed group returns true,
     * even when its guard skips the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 goes to the superclass without any action here.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int index = this.playlistOffset + itemId;
        switch (item.getGroupId()) {
            case 1: {
                if (this.ringtoneEnabled) {
                    this.setTrackAsRingtone(index, 1);
                }
                break;
            }
            case 2: {
                if (this.notificationSoundEnabled) {
                    this.setTrackAsRingtone(index, 2);
                }
                break;
            }
            case 3: {
                if (this.alarmSoundEnabled) {
                    this.setTrackAsRingtone(index, 4);
                }
                break;
            }
            // The share text is the item's label, or the app title in the listening_to format when
            // the label is empty.
            case 4: {
                if (this.shareEnabled) {
                    Intent shareIntent;
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(index);
                        if (selected != null) {
                            String label = this.buildTrackLabel(selected);
                            String shareText = label.length() == 0
                                    ? this.getString(R.string.listening_to, UiHelper.getAppTitle(this, this.themeId)) : label;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }

                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            }
            // Remembers the item and shows progress dialog 3; onPrepareDialog then starts the
            // loader that matches the item's source.
            case 6: {
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(index);
                    if (selected != null) {
                        selected.getSourceType().isLiveStream();
                        this.pendingTrackInfo = selected;
                        this.showDialog(3);
                    }
                }
                break;
            }
            // Group 11 downloads with autoplay true and group 12 with false, and both need a
            // cacheable, non-live item. A bound cache service is called directly; otherwise a
            // DOWNLOAD intent with the URI and the autoplay flag starts it.
            case 11: {
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(index);
                    if (selected != null && selected.isCacheable() && !selected.getSourceType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(selected.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selected.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            case 12: {
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(index);
                    if (selected != null && selected.isCacheable() && !selected.getSourceType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(selected.getUri(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selected.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            // Cancelling needs a bound cache service; without one, nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem selected = this.playlist.getItem(index);
                    if (selected != null) {
                        this.audioCacheService.cancelDownload(selected.getUri());
                    }
                }
                break;
            }
            case 14: {
                this.playTrackAt(index);
                break;
            }
            case 15: {
                this.playTrackAt(index);
                break;
            }
            // Pause and stop act only on the service's current track of this playlist; any other
            // row does nothing.
            case 16: {
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Resetting the current track releases the service's player before setting its cached
            // size to 0. Any other row only gets the size reset, and only with a bound cache
            // service. The rows are redrawn only when something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        this.audioService.releasePlayer();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(this.playlist.getItemUri(index), 0);
                        }

                        changed = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemSize(this.playlist.getItemUri(index), 0);
                        changed = true;
                    }
                    else {
                        changed = false;
                    }

                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deleting goes through the bound cache service or, without one, a DELETE intent
            // carrying the URI.
            case 19: {
                if (this.playlist != null) {
                    AudioItem selected = this.playlist.getItem(index);
                    if (selected != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.removeFromCache(selected.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selected.getUri());
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Builds the screen and restores saved dialog and status state, then gets a playlist. While
     * the manager isn't busy, an expandable playlist is requested from the manager and any other
     * is built from the resource arrays at once; while it is busy, only the flags and progress are
     * restored. Service binding and receiver registration wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own layout id instead of
            // taking one from the stub.
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // keep the default text color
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

        // Resolved only once; a themeId that is already set is kept.
        if (this.themeId == -1) {
            this.themeId = UiHelper.getActivityIndex(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, Radio85028.themeHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, this.themeId);
        }

        ListView listView = this.getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            // The background bitmap is loaded through ImageSampler, and onDestroy clears it again.
            ImageSampler.loadBitmapInto(this.backgroundImage, this.getResources(), R.drawable.radio85028_background_image);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending when a fetch was under way or the dialog was showing;
            // either one sets the load's max age below to 0.
            if (this.pendingTrackInfo != null) {
                trackInfoPending = true;
            }
            else {
                trackInfoPending = this.showingTrackInfo;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // A restored title is shown at once, before any broadcast arrives.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }

        this.resumePending = false;
        // While the manager is loading or expanding, no new request is started, so a recreated
        // activity doesn't request the playlist twice.
        if (!Radio85028_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio85028_track_types, R.array.Radio85028_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Reload at most once a day unless track info is being restored
                long maxAge = !this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
                // The receiver registered in onStart handles the loaded and not-loaded answers,
                // and a not-loaded answer starts expandPlaylist.
                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.action.LOAD", null, this, Radio85028_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85028_playlist.json");
                // The one-day age is 24 × 60 × 60 × 1000 = 86400000 milliseconds.
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                this.startService(intent);
            }
            else {
                // A non-expandable playlist is built synchronously with all its tracks from the
                // four resource arrays and shown at once, with no manager request.
                this.playlist = new PlaylistExpander(this).setFolder("Radio85028/radio_playlist_433380_276233_85028").addTracks(this, R.array.Radio85028_track_files, R.array.Radio85028_track_titles, R.array.Radio85028_track_descriptions, R.array.Radio85028_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.currentPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
                this.updateListView(listView);
            }
        }
        else {
            // After recreation the saved flags are kept; only a fresh start computes them again.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio85028_track_types, R.array.Radio85028_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            // Only an expansion shows the refresh progress; a load in progress shows none.
            if (Radio85028_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // The volume keys on this screen change the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Each item stores the list position as
     * item id, which onContextItemSelected turns back into an index, and its group id is one of
     * the codes handled there.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = this.playlistOffset + info.position;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The info entry appears only when the row has an item. The ringtone, sound and
                // share entries depend only on their switches, and the ringtone one also needs
                // phone service.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs: the platform creates each id once through this method and calls
     * onPrepareDialog before every showing, so the content is filled there. Dialog 2 keeps its
     * inflated view in trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is the
     * indeterminate progress shown while track info loads, and cancelling it goes through
     * CancelTaskOnCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener2(this)).setOnCancelListener(new DismissOnCancelListener2(this)).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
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
     * The share action is added only when showShareAction is set, with a fresh share intent;
     * otherwise the share item is removed. The refresh item is kept only when needRefreshAction is
     * set, and a refresh progress requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(this.createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info loader, drops the pending item and the service reference, and clears
     * the background drawables so the view no longer holds the bitmap.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackInfo = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A negative playlist index is ignored; any other tapped row is played.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.playlistOffset + position;
        if (index >= 0) {
            this.playTrackAt(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items left with handled false fall through to UiHelper.handleOptionsItem and then to the
     * superclass, so shared menu items keep working.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so updateListView can restore it when the
                // expanded playlist arrives.
                this.savePlaybackPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                // The shuffle items return false, so they still fall through to
                // UiHelper.handleOptionsItem and the superclass.
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            // The repeat items apply only with a playlist; without one they fall through and the
            // saved mode stays unchanged.
            case R.id.repeat_mode_off: {
                handled = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }

                break;
            }
            case R.id.repeat_mode_single: {
                handled = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;
            }
            case R.id.repeat_mode_all: {
                handled = false;
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;
            }
            case R.id.goto_current_track: {
                // A service holding a track scrolls the list to the playlist's current one.
                if (playlist != null && audioService != null && audioService.hasCurrentTrack()
                        && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }

                // No service track, or an invalid current index, shows the no-current-track toast
                // and still counts as handled.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Each pause saves the scroll position and playback state for updateListView to read back
     * later.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        this.savePlaybackPosition();
        this.retainingConfig = false;
    }

    /**
     * Dialog 2 fills its info view from the trackInfo fields, and dialog 3 starts the loader for
     * pendingTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Filled only while showingTrackInfo is set and the view exists. Artist, album, year,
        // shoutcast and description all follow one rule: a non-empty value shows its heading, line
        // and text, and an empty or null one hides all three. A missing title shows the
        // track_has_no_title string instead.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                    else {
                        titleText.setText(this.trackInfoTitle);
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
                }
                else {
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
                }
                else {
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
                }
                else {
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
                }
                else {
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
                        // The scroll is posted so that it runs after this pass has set the
                        // description text.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                }
                else {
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
        }
        else if (id == 3) {
            // Live streams go to RemoteTrackInfoTask with the URI, assets are opened from the
            // app's assets, and anything else goes to MetadataLoader with the URI. Each loader is
            // stored in trackInfoTask so onDestroy can cancel it. With no pending item, an error
            // runnable is posted instead.
            AudioItem item = this.pendingTrackInfo;
            if (item != null) {
                if (item.getSourceType().isLiveStream()) {
                    this.pendingTrackInfo = item;
                    StreamMetadataListener listener = new StreamMetadataListener(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                    this.trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                }
                else {
                    this.pendingTrackInfo = item;
                    TrackInfoDialogUpdater updater = new TrackInfoDialogUpdater(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(updater);
                        this.trackInfoTask = task;
                        try {
                            String fileName = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : "Radio85028/radio_playlist_433380_276233_85028";
                            // The asset path is folder plus "/" plus URI: folder F and URI x.mp3
                            // give F/x.mp3. A null or empty folder uses the URI alone, and without
                            // a playlist the fixed radio folder is used.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        }
                        catch (IOException e) {
                            // An asset that can't be opened clears the task and the pending item,
                            // then posts ShowTrackInfoRunnable3 with the item instead.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfo = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowTrackInfoRunnable3(this, item));
                            }
                        }
                    }
                    else {
                        MetadataLoader task = new MetadataLoader(updater);
                        this.trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }
            else if (this.handler != null) {
                this.handler.post(new TrackInfoErrorRunnable2(this));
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
        // Restarts are counted only for expandable playlists.
        if (this.playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which restores the list once and then clears it.
        this.listState = savedInstanceState.getParcelable("listState");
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
        // Marks a configuration-change retain; onPause clears the flag again.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes what onCreate and onRestoreInstanceState read back: the list state, the pending info
     * item only when there is one, and the dialog scroll only when the info view exists. It also
     * writes the info strings, the progress flags and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfo);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service unless it is bound or a bind is pending, registers each of the three
     * receivers once, and syncs the controls. onStop nulls the receiver fields, so every start
     * registers fresh ones.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            // Flag 1 is BIND_AUTO_CREATE, so binding also creates the service; PLAYER_TYPE 3 is
            // the same value the play button sends.
            this.bindService(intent, this.playerConnection, 1);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            // TRACK_CHANGED is received, but AudioServiceReceiver has no branch for it, so it
            // changes nothing.
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio85028$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio85028$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85028.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio85028$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Acts only when a service reference already exists; bindService is asynchronous, so right
        // after a new bind the reference may still be null.
        this.refreshPlaybackState();
    }

    /**
     * Mirrors onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels playlistTask, and unbinds, clearing both bind flags so the next onStart
     * binds again. It then unregisters every receiver, drops the cached title view and seek bar so
     * they are looked up afresh, and hides the refresh progress.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable) {
            if (!Radio85028_PlaylistManager.isSavingOrExpanding(this)) {
                this.savePlaylist();
            }
        }

        if (this.playlistTask != null) {
            this.playlistTask.cancel(true);
            this.playlistTask = null;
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

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
