/*
 * Shows a radio playlist as a list screen and controls playback through a separate audio service.
 * onCreate either asks the Radio85021_PlaylistManager service to load a saved JSON playlist, when
 * the track resources can be expanded, or builds the playlist directly from resource arrays. The
 * manager's answers arrive through a receiver that calls back into this activity. onStart binds
 * the audio service and registers three receivers, and onStop saves, unbinds and unregisters them,
 * so broadcasts are handled only between the two. Commands reach the service as startService
 * intents built from the service's own action strings, usually after the activity's playlist is
 * handed over with setPlaylist and notifyPlaylistChanged. Repeat and playlist modes persist in a
 * shared preferences file, and the list scroll position persists in the activity's own
 * preferences.
 */
package com.mivorio.dev276233.app433380;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.format.DateUtils;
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
 * Radio85021 app.
 */
public class Radio85021 extends SherlockListActivity implements View.OnClickListener {
    /**
     * This instance is shared by all instances of the activity. onCreate asks it, with the key
     * gallery, whether the action bar shows home as up.
     */
    private static HomeUpHelper sThemeProvider = new HomeUpHelper();
    
    private static boolean sEnabled = true;

    /**
     * The bottom status text.
     */
    String statusText;
    /**
     * The audio service connection.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    /**
     * The audio service connection flag.
     */
    boolean bound = false;
    /**
     * The audio service binding flag.
     */
    private boolean binding = false;
    /**
     * The audio service broadcast receiver.
     */
    private Radio85021$AudioServiceReceiver audioServiceReceiver;
    /**
     * The set ringtone broadcast receiver.
     */
    private Radio85021$SetRingtoneReceiver ringtoneReceiver;
    /**
     * The playlist manager broadcast receiver.
     */
    private Radio85021$PlaylistManagerReceiver playlistReceiver;
    /**
     * The audio cache service connection.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * The audio cache service connection flag.
     */
    boolean cacheServiceBound;
    /**
     * Indicates if ringtones feature is enabled.
     */
    private boolean ringtoneEnabled = false;
    /**
     * Indicates if notification sound feature is enabled.
     */
    private boolean notificationEnabled = false;
    /**
     * Indicates if alarm sound feature is enabled.
     */
    private boolean alarmEnabled = false;
    /**
     * Indicates if share feature is enabled.
     */
    private boolean shareEnabled = true;
    /**
     * Indicates if share action feature is enabled.
     */
    private boolean shareActionEnabled = false;
    /**
     * Indicates if playback is pending.
     */
    boolean pendingPlay = false;
    /**
     * The "now playing" text view.
     */
    private TextView trackTitleView;
    /**
     * The seek bar.
     */
    SeekBar seekBar;
    /**
     * The time text view.
     */
    TextView timeCurrentView;
    /**
     * The play button.
     */
    private ImageButton playButton;
    /**
     * The pause button.
     */
    private ImageButton pauseButton;
    /**
     * The stop button.
     */
    private ImageButton stopButton;
    /**
     * The background image view.
     */
    private ImageView backgroundImage;
    /**
     * The action bar style selected.
     */
    int themeId = -1;
    /**
     * The playlist currently loaded.
     */
    Playlist playlist;
    /**
     * The list refresh task.
     */
    ListRefreshTask listRefreshTask;
    /**
     * The audio service.
     */
    AudioService audioService;
    /**
     * The preferred streaming type.
     */
    private PlaybackMode streamType = PlaybackMode.STREAM;
    /**
     * The toast notification.
     */
    private Toast toast = null;
    /**
     * Indicates if the playlist can be expanded by the playlist manager.
     */
    private boolean playlistExpandable;
    /**
     * The cache service.
     */
    AudioCacheService audioCacheService;
    /**
     * Indicates if the activity is retaining an instance.
     */
    private boolean retainingInstance;
    /**
     * Indicates if a refresh action icon is needed.
     */
    private boolean needRefreshAction;
    /**
     * Indicates if a progress operation should start when the refresh action is ready.
     */
    private boolean startProgressWhenReady;
    /**
     * The refresh menu item.
     */
    private MenuItem refreshMenuItem;
    /**
     * List state.
     */
    private Parcelable listState;
    /**
     * The Handler.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Indicates if playback should start once the list has been refreshed.
     */
    boolean pendingSync;

    /**
     * The progress timer for updating audio progress.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkIndicatorRunnable(this));
    /**
     * The current display rotation;
     */
    private int rotation = -1;

    /**
     * Task in progress, cancelled when the activity stops.
     */
    private PendingTask trackInfoTask;

    /**
     * TrackInfoLoader in progress.
     */
    TrackInfoLoader loadTask;
    /**
     * Indicates if the track info dialog is showing.
     */
    boolean showingTrackInfo;

    /**
     * The track info dialog content view.
     */
    private View trackInfoView;
    /**
     * The current scroll position of the track info dialog.
     */
    int trackInfoScrollY;

    /**
     * Item to get track info on.
     */
    AudioItem trackInfoItem;
    /**
     * TrackInfo title.
     */
    String trackInfoTitle;
    /**
     * TrackInfo album.
     */
    String trackInfoAlbum;
    /**
     * TrackInfo artist.
     */
    String trackInfoArtist;
    /**
     * TrackInfo year.
     */
    String trackInfoYear;
    /**
     * TrackInfo shoutcast.
     */
    String trackInfoShoutcast;
    /**
     * TrackInfo description.
     */
    String trackInfoDescription;

    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset = 0;

    /**
     * Handles a time updated notification.
     */
    Runnable timeUpdater = new Runnable() {
        /**
         * {@inheritDoc}
         */
        public void run() {
            // This is one tick of the elapsed-time display. While the service plays, it writes the
            // position through TimeFormat and posts itself on the time view again 1000 ms later,
            // so the text changes once a second. A position of -1 leaves the text as it is, and a
            // missing time view ends the chain. updateNowPlaying posts the first tick.
            if (audioService != null && audioService.isPlaying()) {
                int duration = audioService.getPosition();
                if (duration != -1) {
                    setTimeText(TimeFormat.formatDuration(duration));
                }

                if (timeCurrentView != null) {
                    timeCurrentView.postDelayed(timeUpdater, 1000);
                }
            }
            else {
                // Once the service is missing or not playing, the display falls back to 0:00 and
                // nothing is rescheduled.
                setTimeText("0:00");
            }
        }
    };

    /**
     * Builds the now playing text to display.
     * @param item item to describe.
     * @return string containing the now playing text to display.
     */
    private String describeItem(AudioItem item) {
        // Builds the text from the title, an optional parenthesised part of album, artist and year
        // joined by commas in that order, and the URI when the item asks for it. Example: title
        // Song, no album, artist Ann, year 1999 gives Song (Ann, 1999). Without a title only a
        // non-empty URI is used, and a null item gives an empty message. The message is always
        // passed through the listening_to format string.
        String message = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                message = title;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                if (hasAlbum || hasArtist || hasYear) {
                    message += " (";
                    if (hasAlbum) {
                        message += album;
                        if (hasArtist) {
                            message += ", " + artist;
                        }
                        if (hasYear) {
                            message += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        message += artist;
                        if (hasYear) {
                            message += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        message += year;
                    }

                    message += ")";
                }
                
                if (item.isUriShown()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.getUri();
                }
            }
            else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    message = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, message);
    }
    
    /**
     * Sets an item as ringtone, notification sound, or alarm sound.
     * @param position the position of the current track.
     * @param type the type to set the ringtone.
     */
    private void setRingtone(int position, int type) {
        // Checks run in this order: external storage mounted, a playlist, an item at a valid
        // index, not a live stream and, for the ringtone type only, a device with telephony. Each
        // failure shows its own toast. Only when every check passes is the work handed to
        // SetRingtoneService.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // isValidIndex guards getItem, so an out-of-range position ends in the
                // could-not-get-item toast rather than a lookup.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Only the ringtone type is refused without telephony; notification and
                        // alarm sounds still go ahead.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service receives the item, the playlist's folder and the
                        // RingtoneManager type. Its result comes back as a broadcast to
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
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
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Refreshes the list.
     * @param list the list view.
     */
    void refreshList(ListView list) {
        // Called after a playlist is built here or delivered by the manager, and after a failed
        // expansion. Without a list view nothing happens, including the pending sync below.
        if (list != null) {
            // The adapter is created on the first call, and later calls only hand the existing
            // adapter the current playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85021));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Restores the scroll position that savePlaybackState stored under listIndex and
            // listTop. With nothing stored, both default to 0 and the list shows its first row at
            // the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int pos = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(pos, top);
            }
            
            // A pending sync plays track 0 only when the service is idle, or stopped while holding
            // a different playlist. The flag is cleared even when nothing is played, so the check
            // runs at most once per request.
            if (pendingSync && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }
    
    /**
     * Hands a playlist to the audio service, keeping the service's current track when it plays the same list.
     * @param newPlaylist the playlist to hand over.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // When the service has no playlist, it simply receives the new one. When it holds a
        // playlist that differs from the activity's, the new list is handed over only if it is the
        // same playlist, with the service's current track located in it. The service's playback
        // state is copied into the new list whenever the service had a playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                if (!svcPlaylist.equals(playlist)) {
                    // The service is holding some other playlist, so the method returns and the
                    // service keeps its own list.
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only if the item at that index is
                    // the service's current item. Otherwise the current item is searched for in
                    // the new list, first as an item and then by URI. Example: the track was at 3
                    // in the old list and is at 5 after a reload, so indexOf gives 5. With no
                    // service item the index becomes -1.
                    int currentIndex = svcPlaylist.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.isSameItem(svcPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem svcItem = audioService.getCurrentItem();
                        if (svcItem != null) {
                            currentIndex = newPlaylist.indexOf(svcItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(svcItem.getUri());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }

                    // An index that is not valid in the new list, such as -1, is ignored and the
                    // new list keeps its own current index.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Every path that reaches here gives the service the new object and then tells it the
            // playlist changed.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Indicates if a cached copy of the given uri exists.
     * @param uri the uri of the track.
     * @return true if the cache file exists.
     */
    boolean isCached(String uri) {
        // True only with a bound cache service and a non-empty URI whose cache path, as the
        // service computes it, exists on disk. The file check runs on every call.
        return audioCacheService != null
                && uri != null
                && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Sets the playlist mode.
     * @param mode the playlist mode.
     * @param message the message to display.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The mode is applied to both the activity's playlist and the service's playlist, so
        // neither waits for the next handoff to see it.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }

        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(mode);
        }
        
        // The mode is saved under PLAYLIST_MODE in the same shared file that getPlaylistMode reads
        // first, so the choice outlives the current playlist object. commit writes synchronously
        // before the method returns.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Options-menu callers pass null and get no toast, while the shuffle indicator passes a
        // message to show.
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }
    
    /**
     * Sets the repeat mode.
     * @param mode the repeat mode.
     * @param message the message to display.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike setPlaylistMode, the service receives the repeat mode directly rather than
        // through its playlist. The value is stored under REPEAT_MODE for getRepeatMode.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
        // valueOf throws if the stored text is not the name of a RepeatMode constant.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
                MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Shows a toast message.
     * @param message the toast message.
     */
    private void showMessage(String message) {
        // A single Toast is created once and reused, with only its text replaced, so successive
        // messages do not each create a new toast.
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
     * Sets the play and pause button state.
     * @param playing true if currently playing or prepare to play, false if paused.
     */
    void updatePlayPauseButtons(boolean playing) {
        // A true argument is honoured only while the service holds this playlist, so this screen
        // shows the play button while another playlist plays. When both buttons are found, exactly
        // one is visible afterwards. The buttons are looked up lazily because the fields may still
        // be null.
        playing = playing && isServicePlayingPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Plays the selected track.
     * @param position the track position.
     */
    void playTrack(int position) {
        // The playlist's current index is set before the item is read from the adapter, which must
        // already exist because getListAdapter is not null-checked. Nothing is sent unless there
        // is an item and a bound service.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();

            // Auto-play is turned off and the play intent names the track through TRACK_INDEX, so
            // the service starts the chosen position.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);

            startService(intent);

            // Clearing the cached title view makes the next updateNowPlaying write the title from
            // the service, because that method sets the title only while this field is null.
            trackTitleView = null;

            // When the service is not bound yet, the same intent is used to bind it and binding is
            // marked. Otherwise the display is updated at once.
            if (!bound) {
                binding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Sets the current play time text for the seek bar.
     * @param time the time string.
     */
    void setTimeText(String time) {
        // The view is looked up lazily because onCreate does not fetch it and it may be absent
        // from the layout.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Gets the name of the ringtone type to display.
     * @param type the ringtone type.
     * @return the ringtone type to display.
     * @throws IllegalArgumentException if the ringtone type is not valid.
     */
    private String getRingtoneTypeName(int type) {
        // Callers pass only the three RingtoneManager constants handled here; any other value
        // throws IllegalArgumentException.
        String typeName = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Sets the track title widget.
     * @param title the track title.
     */
    void setTrackTitle(String title) {
        // statusText keeps the last title even when no view is found. onSaveInstanceState saves
        // it, onCreate restores it, and the receiver compares it with the no-track text.
        statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Starts the PlaylistManager to begin the playlist expansion process.
     */
    final void expandPlaylist() {
        // A skeleton playlist carrying the folder, source, saved modes and owner is put into the
        // manager's static slot before the service starts. The intent itself carries only the
        // resource ids of the four track arrays, the JSON filename and the save-after-expanding
        // flag. PlaylistManagerReceiver hides the spinner shown here when the result arrives as
        // PLAYLIST_EXPANDED or ERROR.
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio85021_PlaylistManager.class);
        
        Playlist tempPlaylist = new PlaylistExpander(this)
            .setFolder("Radio85021/radio_playlist_433380_276233_85021")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        
        if (tempPlaylist != null) {
            Radio85021_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio85021_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio85021_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio85021_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio85021_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio85021_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(intent);
            
            showRefreshProgress();
        }
        else {
            // If no skeleton could be built, the existing list is redrawn and no spinner is shown.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Gets the playlist mode to use.
     * @return the playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
        // A saved choice wins. Without one, the mode comes from the activity's playlist, then from
        // the service, and finally falls back to SEQUENTIAL. Example: on first launch with no
        // playlist and no bound service, the result is SEQUENTIAL. A saved text that is not a
        // PlaylistMode name makes valueOf throw.
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
                MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    
    /**
     * Saves the current position in the listview and the current track to the shared preferences.
     */
    private void savePlaybackState() {
        // Stores the first visible row and its pixel offset, which refreshList passes to
        // setSelectionFromTop. Example: row 12 scrolled 30 px above the top stores listIndex 12
        // and listTop -30. An empty list stores a top of 0.
        int pos = getListView().getFirstVisiblePosition();
        int top = 0;

        View child = getListView().getChildAt(0);
        if (child != null) {
            top = child.getTop();
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);

                // The playlist's playback state name and current index are stored alongside the
                // scroll position when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }
    
    /**
     * Returns true if the audio service holds this activity's playlist.
     * @return true if the service is playing this playlist.
     */
    final boolean isServicePlayingPlaylist() {
        // The gate used across this class and its receivers. It is false whenever the service or
        // the playlist is null, and otherwise defers to isSamePlaylist.
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Indicates if the device supports telephony.
     * @return true if the device supports telephony, i.e. has a mobile adapter.
     */
    private boolean hasTelephony() {
        // A null TelephonyManager counts as telephony being present, so only a device that reports
        // PHONE_TYPE_NONE is treated as lacking it.
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates an intent to share the currently playing item.
     * @return a new intent to share the currently playing item.
     */
    private Intent createShareIntent() {
        // The text is chosen in this order. First, the service's current track, using its
        // now-playing text unless that is the no-track text, plus the URI if the item shows it.
        // Next, the playlist's current item through describeItem. Last, a listening_to line with
        // the app title.
        String message = "";
        // The service branch is taken whenever the service has a current track, even if that track
        // belongs to another playlist.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(this.getString(R.string.no_track))) {
                message = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = describeItem(item);
        }
        
        if (message.length() == 0) {
            message = getString(R.string.listening_to,
                    UiHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        
        return intent;
    }

    /**
     * Shows the refresh action icon as a progress indicator.
     */
    private void showRefreshProgress() {
        // Until the options menu exists there is no refresh item, so the request is kept in
        // startProgressWhenReady. onCreateOptionsMenu calls this method again once the item
        // exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Hides the refresh action icon as a progress indicator.
     */
    final void hideRefreshProgress() {
        // Clearing the flag as well as the action view stops a menu created later from showing a
        // spinner for work that has already ended.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Updates the now playing text, time and buttons from the audio service.
     */
    final void updateNowPlaying() {
        // Does nothing unless the service holds this playlist. The title is written only when the
        // title view is not cached, meaning after playTrack or onStop. A position of -1 shows
        // 0:00. While the service plays, the first timeUpdater tick is scheduled. The buttons
        // follow isPlaying.
        if (audioService != null) {
            if (isServicePlayingPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int duration = audioService.getPosition();
                    if (duration != -1) {
                        setTimeText(TimeFormat.formatDuration(duration));
                    }
                    else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            timeCurrentView.postDelayed(timeUpdater, 1000);
                        }
                    }
                }
                else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Starts the PlaylistManager to begin the playlist saving process.
     */
    final void savePlaylist() {
        // The playlist travels through the manager's static slot, set before the SAVE intent
        // starts, and the intent names only the file. The PLAYLIST_SAVED broadcast needs no
        // action.
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.action.SAVE",
                null, this, Radio85021_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85021_playlist.json");
        Radio85021_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // The back press is recorded before the default handling, which may finish the activity.
        AnalyticsTracker.trackBackPressed(this);

        super.onBackPressed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Button clicks arrive here, dispatched by view id. Transport actions go to the service as
        // intents, while the shuffle and repeat indicators only change stored modes.
        if (v != null) {
            int id = v.getId();
            // Play hands the service this playlist and starts the play action at the playlist's
            // current index, or 0 without a playlist, with the same PLAYER_TYPE of 3 used when
            // onStart binds.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this playlist it moves to the previous track itself.
                // Otherwise only the local playlist's current index moves and the list is redrawn,
                // without starting playback.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                // Next follows the same rule as previous, with the local move marked MANUAL.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads the mode through getPlaylistMode, so a saved choice decides
                // which way it flips.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step saved
                // and announced with a toast.
                RepeatMode repeat = getRepeatMode();
                
                switch (repeat) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        // Each item's id is the list position that onCreateContextMenu gave it, and the group id
        // selects the action. An id of -1 and any unknown group go to the default handling.
        boolean result = true;
        
        int index = aItem.getItemId();
        if (index != -1) {
            // listOffset turns the list position into a playlist index. With the offset at 0,
            // position 4 is index 4.
            index += listOffset;
            switch(aItem.getGroupId()) {
            case 1:
                // The feature flags are checked again here, so a disabled action does nothing even
                // if its item is selected.
                if (ringtoneEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        
                        if (item != null) {
                            String message = describeItem(item);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
                            }
                            
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // The chosen item is stored in trackInfoItem before dialog 3 is shown, because
            // onPrepareDialog starts the lookup from that field.
            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        item.getSourceType().isLiveStream();
                        trackInfoItem = item;
                        showDialog(3);
                    }
                }
                break;
            // Group 11 downloads with auto-play and group 12 without. A bound cache service is
            // called directly, otherwise a DOWNLOAD intent starts it. Items that cannot be cached,
            // and live streams, are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null
                        && item.isCacheable()
                        && !item.getSourceType().isLiveStream()) {

                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null
                        && item.isCacheable()
                        && !item.getSourceType().isLiveStream()) {
                        
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling a download needs a bound cache service; without one this group does
            // nothing.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16:
                // Groups 16 and 17 act only when the index is the current track of the playlist
                // the service is holding. They then turn off auto-play and send pause or stop.
                if (audioService != null && playlist != null) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    
                    if (isPlaying) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    
                    if (isPlaying) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;
            // Group 18 releases the player when the index is the current track, then sets the
            // item's cached size to 0 in a bound cache service. The list is redrawn only when
            // something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean needRefresh = false;
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    
                    if (isPlaying) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();
                        
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                        }
                        
                        needRefresh = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                        needRefresh = true;
                    }

                    if (needRefresh) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Removing from the cache calls a bound cache service directly and otherwise starts it
            // with a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.removeFromCache(item.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(aItem);
                break;
            }
        }
        else {
            result = super.onContextItemSelected(aItem);
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, restores any saved dialog and refresh state, and then either starts a
        // manager load or builds the playlist at once. The order matters: the saved flags are read
        // before showingTrackInfo is used to pick the load's maximum age.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id given in their layout.
            controlsStub.setInflatedId(-1);

            View controls = controlsStub.inflate();

            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException for text it cannot parse. The
                    // exception is caught and the title keeps its layout colour.
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException ignore) {
                    }
                }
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

        // themeId is -1 until UiHelper picks the index, so a value that is already set is kept.
        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false,
                sThemeProvider.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85021_background_image);
        }

        boolean gettingTrackInfo = false;
        
        // These keys mirror those written by onSaveInstanceState. A saved trackInfoItem means a
        // lookup was under way.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // When the manager is already loading for this activity, no second load is started; only
        // the flags and the spinner are restored.
        if (!Radio85021_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio85021_track_types,
                    R.array.Radio85021_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age passed to the manager is one day (DateUtils.DAY_IN_MILLIS,
                // 86,400,000 ms). It is 0 when a track info dialog was showing or being fetched
                // before recreation.
                long maxAge = (!showingTrackInfo && !gettingTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L;
                
                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.action.LOAD",
                        null, this, Radio85021_PlaylistManager.class);
                
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                        "Radio85021_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            }
            else {
                // A playlist that cannot be expanded is built synchronously from the four resource
                // arrays, so the list can be filled at once.
                playlist = new PlaylistExpander(this)
                    .setFolder("Radio85021/radio_playlist_433380_276233_85021")
                    .addTracks(this,
                            R.array.Radio85021_track_files,
                            R.array.Radio85021_track_titles,
                            R.array.Radio85021_track_descriptions,
                            R.array.Radio85021_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                
                refreshList(list);
            }
        }
        else {
            // On a fresh start the expandable flag is worked out again. After recreation the saved
            // value read above is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio85021_track_types,
                        R.array.Radio85021_track_files);
                
                needRefreshAction = playlistExpandable;
            }

            if (Radio85021_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // While this screen is in front, the hardware volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display d = wm.getDefaultDisplay();
            if (d != null) {
                rotation = d.getRotation();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each entry gets the list position as its item id, and onContextItemSelected adds
        // listOffset to it again. Nothing is added unless the index is valid in the playlist.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int index = info.position;
        
        index += listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info, in group 6, is offered only when an item exists. Without one, the
                // header falls back to the generic title.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires telephony, matching the check in setRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 3 is the spinner shown while track info loads, dialog 2 shows the result, and
        // dialog 0 comes from DialogFactory.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 3: {
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;

                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling the spinner cancels the running loader and drops it.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    /**
                     * {@inheritDoc}
                     */
                    public void onCancel(DialogInterface dialog) {
                        if (loadTask != null) {
                            loadTask.cancel(true);
                            loadTask = null;
                        }
                    }
                });
                break;
            }
            case 2: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it
                // and onSaveInstanceState can read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // OK ends the info session completely. Cancel clears only showingTrackInfo and
                    // leaves trackInfoItem set.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showingTrackInfo = false;
                        trackInfoItem = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                
                dialog = builder.create();
                
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When enabled, the share provider gets its history file and an intent built from
        // createShareIntent at menu creation time. Otherwise the share item is removed.
        if (shareActionEnabled) {
            MenuItem mnuShare = menu.findItem(R.id.share);
            if (mnuShare != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)mnuShare.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set. A spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();

        // A running track info loader is cancelled, and the references to the item and the service
        // are dropped.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Removing both drawables means the view no longer references the background bitmap loaded
        // in onCreate.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(ListView list, View view, int index, long id) {
        // The list position plus listOffset gives the track index, and negative results are
        // ignored.
        int trackIndex = index + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(list, view, index, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass()));
            }
            break;
        case R.id.refresh:
            // The scroll position is saved before expanding, so the refreshList that follows the
            // expansion can restore it.
            savePlaybackState();
            expandPlaylist();
            break;
        case R.id.share:
            startActivity(createShareIntent());
            break;
        // The shuffle items set the mode silently but leave handled false, so UiHelper and the
        // superclass still see the selection.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            // The repeat items need a playlist. Without one they are passed on as unhandled.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            }
            else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            else {
                handled = false;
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
            break;
        default:
            handled = false;
            break;
        }
        
        // Anything not handled above goes to UiHelper first and then to the superclass.
        if (!handled) {
            handled = UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);

        super.onPause();

        // Saving on every pause keeps the stored scroll position current for the next refreshList.
        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows values already loaded into the trackInfo fields, and only while
        // showingTrackInfo is set. For artist, album, year, shoutcast and description, the
        // heading, divider line and text are all shown when the value is non-empty and all hidden
        // otherwise. A missing title shows the no-title text instead.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View view = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descText != null) {
                        descText.setText(trackInfoDescription);
                        descText.setVisibility(View.VISIBLE);
    
                        // The scroll is posted so that it runs after the description has been laid
                        // out. The runnable receives the activity, which holds trackInfoScrollY.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable21(this, scrollView));
                        }
                    }
                }
                else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the lookup for trackInfoItem and keeps the task in loadTask, so that
            // cancelling the spinner or onDestroy can stop it. Live streams use
            // RemoteTrackInfoTask on the URI, assets use AssetTrackInfoTask on an asset file
            // descriptor, and other items use MetadataLoader on the URI.
            if (trackInfoItem != null) {
                AudioItem item = trackInfoItem;
                
                if (item.getSourceType().isLiveStream()) {
                    trackInfoItem = item;
                    
                    Radio85021TrackInfoCallback callback = new Radio85021TrackInfoCallback(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    loadTask = task;
                    task.execute(item.getUri());
                }
                else {
                    trackInfoItem = item;
                    Radio85021TrackInfoCallbackAlt callback = new Radio85021TrackInfoCallbackAlt(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        loadTask = task;
                        try {
                            String path = item.getUri();
                            String folder = playlist.getFolder();
                            
                            // A non-empty playlist folder is prefixed to the asset path. Example:
                            // folder Radio85021/radio_playlist_433380_276233_85021 and URI a.mp3
                            // give Radio85021/radio_playlist_433380_276233_85021/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup state is dropped and
                            // ApplyTrackInfoRunnable21 is posted instead.
                            e.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ApplyTrackInfoRunnable21(this, item));
                            }
                        }
                    }
                    else {
                        MetadataLoader task = new MetadataLoader(callback);
                        loadTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else if (mainHandler != null){
                // With no item to look up, the error runnable is posted to the main handler
                // instead of being run during dialog preparation.
                mainHandler.post(new ShowTrackInfoErrorRunnable21(this));
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // The restart is recorded only for expandable playlists.
        if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved list state is held here and applied in onResume, then cleared so that it is
        // used once.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.trackResume(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set while the activity hands back a retained instance; onPause sets it back to false.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // List state, the track info session, the refresh flags and the title are saved under the
        // keys that onCreate and onRestoreInstanceState read.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The dialog's scroll offset is read only while the dialog is showing. Otherwise the
        // previously stored trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        
        // The preferred playback mode is re-read on each start, so changes made on other screens
        // apply when this one returns.
        streamType = PodcastPreferences.getPlaybackMode(this);

        // The binding flag stops a second bindService while a bind is already under way. The bind
        // intent uses the START action with PLAYER_TYPE 3.
        if (!bound && !binding) {
            binding = true;
            Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is registered only while its field is null. onStop unregisters and nulls
        // each one, so every start leaves exactly one of each registered. The filters list the
        // same action strings the receivers compare.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio85021$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio85021$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85021.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio85021$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // The controls are brought up to date at once, without waiting for the next broadcast.
        updateNowPlaying();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved when the screen stops, unless the manager is already
        // saving.
        if (playlistExpandable && !Radio85021_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinding happens only if a connection was made, and both flags are cleared so that the
        // next onStart binds again.
        if (bound) {
            unbindService(audioConnection);
            bound = false;
            binding = false;
        }
        
        // Receivers are unregistered and nulled so that broadcasts stop reaching a stopped screen
        // and onStart registers them afresh.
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

        // The cached views are dropped so they are looked up again. updateNowPlaying treats the
        // null title view as its cue to rewrite the title.
        trackTitleView = null;
        seekBar = null;
        
        // Also clears any pending spinner request, so a menu rebuilt after a restart does not show
        // a stale spinner.
        hideRefreshProgress();

        AnalyticsTracker.trackStop(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUserLeaveHint() {
    }

}
