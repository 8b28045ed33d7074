/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives an audio service
 * that runs separately. On creation it either asks the playlist manager service to load a saved
 * playlist, when the track arrays need expanding, or builds one directly from resource arrays; the
 * manager's results come back through the playlist receiver. onStart binds to the audio service
 * and registers three receivers, and onStop saves the playlist, unbinds and unregisters them.
 * Playback commands go out as startService intents built from the service's action names, and
 * state comes back as broadcasts that update the controls. Shuffle and repeat choices are stored
 * in shared preferences and pushed to both the activity's playlist and the service.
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

public class Radio85026 extends SherlockListActivity implements View.OnClickListener {

    /**
     * These dialog ids are passed to showDialog, and onCreateDialog and onPrepareDialog switch on
     * them.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * These are context menu group ids. onContextItemSelected switches on the group and treats the
     * item id as a list position; it also handles group 14 as a literal, which plays the track
     * just like the play group.
     */
    private static final int CONTEXT_MENU_SET_RINGTONE_GROUPID = 1;
    private static final int CONTEXT_MENU_SET_NOTIFICATION_SOUND_GROUPID = 2;
    private static final int CONTEXT_MENU_SET_ALARM_SOUND_GROUPID = 3;
    private static final int CONTEXT_MENU_SHARE_GROUPID = 4;
    private static final int CONTEXT_MENU_PAUSE_GROUPID = 16;
    private static final int CONTEXT_MENU_STOP_GROUPID = 17;
    private static final int CONTEXT_MENU_TRACK_INFO_GROUPID = 6;
    private static final int CONTEXT_MENU_SYNC_OFFLINE_GROUPID = 18;
    private static final int CONTEXT_MENU_REMOVE_OFFLINE_GROUPID = 19;
    private static final int CONTEXT_MENU_PLAY_GROUPID = 15;
    private static final int CONTEXT_MENU_CACHE_GROUPID = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_GROUPID = 12;
    private static final int CONTEXT_MENU_REMOVE_CACHED_GROUPID = 13;

    private static boolean isFirstLaunch = true;

    /**
     * This helper is static, so all instances share it; onCreate uses it to decide whether the
     * action bar's home button acts as up.
     */
    private static GalleryHelper themeHelper = new GalleryHelper();

    /**
     * The playlist receiver is null while it is not registered; onStart creates and registers it,
     * and onStop unregisters it and clears the field.
     */
    private Radio85026$PlaylistManagerReceiver playlistReceiver;
    private Radio85026CacheSyncTask trackInfoTask;
    private View trackInfoView;
    /**
     * These track-info values are written to and read back from the instance state, so the track
     * info dialog can be filled again after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * This is the item whose info is being fetched. onContextItemSelected sets it before showing
     * the progress dialog, onPrepareDialog reads it to choose a loader, and it is saved under
     * GettingTrackInfo.
     */
    AudioItem pendingTrackItem;
    /**
     * The loader that is running for the track info dialog; onDestroy cancels it.
     */
    TrackInfoLoader trackInfoLoader;
    /**
     * Tells whether the track arrays must go through the playlist manager. It is restored from
     * state, and onStop and onRestart check it.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshListView call with a playlist and a bound service may start track
     * 0, and the flag is cleared there. If the service is still unbound, the flag waits for a
     * later call.
     */
    boolean needsReload;
    private boolean retainingConfig;
    // Parcelable for preserving list scroll state between Intents
    private Parcelable listState;
    /**
     * The refresh item is null until the options menu is built, or when that menu drops the item.
     * progressPending remembers a spinner that was requested while there was no item, so
     * onCreateOptionsMenu can show it later.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved across recreation.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * This offset is added to a list position to get a playlist index; at its default of 0 the two
     * are equal.
     */
    private int listOffset;
    Playlist playlist;
    ImageLoadTask imageLoadTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Holds the last title passed to setTrackTitle. The receivers compare it with the no_track
     * placeholder, and it is saved and restored with the instance state.
     */
    String statusText;
    /**
     * Null before the service connects and again after onDestroy, so callers check it before use.
     */
    AudioService audioService;
    private Radio85026$AudioServiceReceiver audioServiceReceiver;
    boolean serviceReady;
    AudioCacheService audioCacheService;
    private Radio85026$SetRingtoneReceiver ringtoneReceiver;
    /**
     * A value of -1 means the style has not been looked up yet; onCreate fills it in.
     */
    int actionBarStyle = -1;
    private PlaybackMode sourceType = PlaybackMode.STREAM;
    /**
     * One toast is reused, so a quick second message replaces the first instead of queuing behind
     * it.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Set when a bind has been requested, so onStart does not ask again while the connection is
     * pending; onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * These flags decide which context menu entries are added and which are acted upon; only share
     * starts out enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether the action bar's share item is kept in the options menu.
     */
    private boolean shareMenuEnabled = false;
    boolean hasPendingUpdate = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread. onPrepareDialog
     * uses it to run fallback and error work after it returns.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * The same connection objects must be passed to bindService and later to unbindService, so
     * each is created once for the activity.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnectionTwo(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionTwo(this);
    ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnableTwo(this));
    /**
     * updateNowPlaying posts this runnable one second ahead while the service is playing.
     */
    Runnable positionUpdater = new Radio85026ProgressRunnable(this);

    // *********************************************************************************************

    private String describeTrack(AudioItem audioItem) {
        // Builds the listening_to sentence for one item: its title, then artist, album and year in
        // brackets, then the URI when the item shows it. For example, title "Song", artist "A", no
        // album and year "1999" gives "Song (A, 1999)". A null item formats an empty string.
        String trackDescription = "";
        if (audioItem != null) {
            trackDescription = audioItem.getTitle();
            // With no title the URI stands alone, and artist, album, year and the URI-shown flag
            // are not consulted.
            if (trackDescription == null || trackDescription.length() <= 0) {
                trackDescription = audioItem.getUri();
                if (trackDescription == null || trackDescription.length() <= 0) {
                    trackDescription = "";
                }
                else {
                    trackDescription = audioItem.getUri();
                }
            }
            else {
                boolean showArtist = false;
                boolean showAlbum = false;
                boolean showYear = false;
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                if (artist != null && artist.length() > 0) {
                    showArtist = true;
                }
                if (album != null && album.length() > 0) {
                    showAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    showYear = true;
                }
                // Only the parts that are present are joined with ", ", always in the order
                // artist, album, year, so an album and year alone give "(Album, 1999)".
                if (showArtist || showAlbum || showYear) {
                    trackDescription += " (";
                    if (showArtist) {
                        trackDescription += artist;
                        if (showAlbum) {
                            trackDescription += ", " + album;
                        }
                        if (showYear) {
                            trackDescription += ", " + year;
                        }
                    }
                    else if (showAlbum) {
                        trackDescription += album;
                        if (showYear) {
                            trackDescription += ", " + year;
                        }
                    }
                    else if (showYear) {
                        trackDescription += year;
                    }
                    trackDescription += ")";
                }
                // The URI goes after the title and brackets, separated by one space.
                if (audioItem.isUriShown()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";
                    }
                    trackDescription += audioItem.getUri();
                }
            }
        }
        trackDescription = getString(R.string.listening_to, trackDescription);
        return trackDescription;
    }

    private void setAsRingtone(int trackIndex, int ringtoneType) {
        // Setting a sound needs mounted external storage, a playlist, a valid index and a track
        // that is not a live stream. Each failure shows a long toast instead.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.getSourceType().isLiveStream()) {
                        Toast.makeText(Radio85026.this,
                                getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() ||  (!hasTelephony() && ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                        // The ringtone service receives the item, its folder and the type; it
                        // reports back through broadcasts that SetRingtoneReceiver listens for.
                        Intent getRingtoneUri = new Intent(Radio85026.this, SetRingtoneService.class);
                        getRingtoneUri.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", audioItem);
                        getRingtoneUri.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        getRingtoneUri.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(getRingtoneUri);
                    }
                    else {
                        Toast.makeText(Radio85026.this, R.string.unable_to_set_ringtone_on_wifi , Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(Radio85026.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(Radio85026.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(Radio85026.this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    void refreshListView(ListView listView) {
        // A null list view makes this a no-op. The first call creates the adapter, and later calls
        // swap the current playlist into the existing one, so the adapter is never replaced.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Radio85026.this, playlist, R.layout.audio_list_row_radio85026));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position that savePlaybackPosition wrote to this activity's own
            // preferences; when nothing was saved, both values default to 0, which is the top of
            // the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int selectedPosition = prefs.getInt("listIndex", 0);
                int selectedTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(selectedPosition, selectedTop);
            }
            // Playback starts at track 0 only when the service is idle, or stopped on a different
            // playlist; a service that is playing or paused is left as it is.
            if (needsReload && playlist != null && audioService != null) {
                boolean sameAudioSet = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !sameAudioSet)) {
                    playTrack(0);
                }
                needsReload = false;
            }
        }
    }

    // *********************************************************************************************

    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        // The mode is applied to the activity's playlist and the service's playlist separately,
        // since they can be different objects. It is then saved under PLAYLIST_MODE in the shared
        // preferences file that getPlaylistMode reads.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the new mode is on disk before the toast is
                // shown.
                editor.commit();
            }
        }
        // Menu paths pass null to change the mode silently; the on-screen toggles pass a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // *********************************************************************************************

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The repeat mode goes to the service directly rather than to its playlist. It is saved
        // under REPEAT_MODE, which getRepeatMode reads back.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // *********************************************************************************************

    private void showToast(String message) {
        // Empty or null messages are dropped. Otherwise the cached toast's text is replaced and it
        // is shown again.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Radio85026.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // *********************************************************************************************

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button is shown only when playing and when the service is on this activity's
        // playlist; in every other case the play button is shown, so exactly one of the two is
        // visible. Both views are looked up lazily and then cached.
        boolean canPause = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            if (canPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            if (canPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the track with this URI has a cached file on disk.
    boolean isCached(String uri) {
        // The path comes from the cache service, and only the existence of a file at that path is
        // checked.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    void playTrack(int trackIndex) {
        // The playlist's current index is set first, so both the list rows and the service see the
        // chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The track is taken through the list adapter, so an adapter must already exist and the
        // index must be within its range.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // Autoplay is turned off before the play intent, which names the exact track index to
            // start.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio85026.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the cached view makes the next updateNowPlaying call write the new track's
            // title, because that method only sets the title when this cache is null.
            trackTitleView = null;

            // When the activity is not yet bound, it binds with the same play intent and marks the
            // bind as requested, so onStart does not issue a second one.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping its current track if it is
    // also in the new playlist.
    void updateServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service or without a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            // A service with no playlist gets the new one directly, with no index matching and no
            // copied playback state.
            if (oldPlaylist != null) {
                // When the service's playlist equals the activity's, index matching is skipped and
                // only the playback state is copied. A service playing an unrelated playlist is
                // left untouched by the early return.
                if (!oldPlaylist.equals(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    // The old index is kept only when it still points at the service's current
                    // item. Otherwise that item is looked up in the new playlist, first by full
                    // match and then by URI alone; for example, an item at index 3 before a
                    // reorder and at index 5 after it gives 5.
                    if (currentIndex == -1 ||
                        !AudioItem.isSameItem(oldPlaylist.getItem(currentIndex),
                                           audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            // Try to find the track in the new playlist.
                            currentIndex = newPlaylist.indexOf(audioItem);
                            if (currentIndex == -1) {
                                // Try to find a match based on just the URL.
                                currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1, meaning no match, leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's state is copied so the rows in the new playlist can show whether
                // the track is playing or paused.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    void setCurrentTime(String value) {
        // The time label is looked up on first use. stopProgressTimer depends on this cache being
        // filled.
        if (currentTimeView == null) {
            currentTimeView =  ((TextView) findViewById(R.id.time_current));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    // *********************************************************************************************

    private String ringtoneTypeLabel(int ringtoneType) {
        String ringtoneTypeLabel;
        // Maps a RingtoneManager type to its label; any other value throws
        // IllegalArgumentException.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeLabel;
    }

    // *********************************************************************************************

    void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so the receivers and the saved
        // instance state still see the latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView =  ((TextView) findViewById(R.id.track_title));
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        // A stored name that matches no RepeatMode constant makes valueOf throw.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    void stopProgressTimer() {
        // The timer is stopped only once the time label has been cached. The label is then made
        // visible, so it is shown after the timer stops.
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void resetProgress() {
        // Within this class the seek bar is looked up only here, and onStop clears it, so position
        // broadcasts move it only after a reset has found it again.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void startProgressTimer() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    // *********************************************************************************************

    final void expandPlaylist() {
        // Builds a playlist shell without tracks and puts it in the manager's static slot. The
        // intent carries the ids of the four track arrays and the file name, so the manager
        // service fills in the playlist, saves it and answers with PLAYLIST_EXPANDED or ERROR.
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio85026_PlaylistManager.class);

        // This local variable shadows the field, so the activity's current playlist stays as it is
        // until the receiver replaces it.
        Playlist playlist = new PlaylistExpander(Radio85026.this)
                .setFolder("Radio85026/radio_playlist_433380_276233_85026")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (playlist != null) {
            Radio85026_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio85026_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio85026_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio85026_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio85026_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio85026_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays up until the playlist receiver hides it on an expanded or
            // expansion-error broadcast.
            showRefreshProgress();
        }
        else {
            // When the build fails, the list is redrawn with whatever playlist the activity
            // already holds.
            Toast.makeText(Radio85026.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    // *********************************************************************************************

    final PlaylistMode getPlaylistMode() {
        // The mode is chosen in this order: the saved preference, then the activity's playlist,
        // then the bound service, then SEQUENTIAL. A saved name that matches no constant makes
        // valueOf throw.
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    // *********************************************************************************************

    private void savePlaybackPosition() {
        // Saves the first visible row and its pixel offset to the activity's own preferences, a
        // different file from the mode preferences. For example, row 4 scrolled up by 30 pixels is
        // stored as listIndex 4 and listTop -30.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        ListView listView = getListView();
        View firstView = listView.getChildAt(0);
        int top = firstView == null ? 0 : firstView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // The playlist's playback state and current index are stored only when a playlist
                // exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // *********************************************************************************************

    final boolean isPlayingPlaylist() {
        // Returns false while the service is unbound or before a playlist exists; otherwise it
        // asks the activity's playlist whether the service holds the same playlist.
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // *********************************************************************************************

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony, so only a device that reports
        // PHONE_TYPE_NONE is treated as having no phone.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // *********************************************************************************************

    private Intent createShareIntent() {
        // The share text is taken from the service's now-playing text when the service has a
        // track, skipping the no_track placeholder. Without a service track, it describes the
        // playlist's current item. If neither gives any text, it falls back to the app title.
        String trackDescription = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null &&
                title.length() > 0 &&
                !title.equals(getString(R.string.no_track))) {

                trackDescription = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            // When the item shows its URI, the URI is appended after a space, or stands alone when
            // there was no title.
            if (item != null && item.isUriShown()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += item.getUri();
            }
        }
        else {
            // A current index of -1 means no track is selected, which leaves the text empty.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                trackDescription = describeTrack(playlist.getCurrentItem());
            }
        }

        if (trackDescription.length() == 0) {
            trackDescription =
                    getString(R.string.listening_to,
                            UiHelper.getAppTitle(this, actionBarStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
        return shareIntent;
    }

    // *********************************************************************************************

    private void showRefreshProgress() {
        // Before the options menu exists, the request is only recorded; onCreateOptionsMenu shows
        // the spinner later, and the flag also survives recreation through the instance state.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    // *********************************************************************************************

    final void hideRefreshProgress() {
        // The pending flag is cleared as well, so rebuilding the menu later does not bring back a
        // spinner that has already finished.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    // *********************************************************************************************

    final void updateNowPlaying() {
        // Nothing is updated unless the service is playing this activity's playlist.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when the view cache is empty, as after playTrack or
                // onStop. Otherwise text set by the broadcasts is kept.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means none is known, so the label shows 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormat.formatDuration(position));
                }
                else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    // While playing, the position runnable is posted through the time label to run
                    // one second later.
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // *********************************************************************************************

    final void savePlaylist() {
        // The manager reads the playlist from its static slot, so the slot is filled before the
        // SAVE action starts. The file name is the same one used for loading and expanding.
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.action.SAVE",
                null, Radio85026.this, Radio85026_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85026_playlist.json");
        Radio85026_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    // *********************************************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Handles the on-screen control buttons, matched by view id; a null view is ignored.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Plays the playlist's current index, or 0 when there is no playlist, after
                    // handing the activity's playlist to the service.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service is playing this playlist, it is told to go back. Otherwise only
                // the playlist's current index moves and the rows are redrawn, with no playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each press moves to the next repeat mode in the cycle OFF, ONE_TRACK,
                // ALL_TRACKS, OFF, with a toast naming the new mode.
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids are list positions, as set in onCreateContextMenu, and listOffset turns them
        // into playlist indices. An id of -1 and any unknown group go to the superclass. Every
        // known group counts as handled even when its guard skips the action.
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int trackIndex = listOffset + itemId;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_SET_RINGTONE_GROUPID:
                    // The flags are checked again here, because an entry does nothing once its
                    // feature is switched off.
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_SET_NOTIFICATION_SOUND_GROUPID:
                    if (notificationEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_SET_ALARM_SOUND_GROUPID:
                    if (alarmEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_MENU_SHARE_GROUPID:
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String trackDescription = describeTrack(audioItem);
                                if (trackDescription.length() == 0) {
                                    trackDescription = getString(R.string.listening_to,
                                            UiHelper.getAppTitle(this, actionBarStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_INFO_GROUPID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLiveStream();
                            // The item is stored before showDialog, because onPrepareDialog reads
                            // it to pick and start the right loader.
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_MENU_CACHE_GROUPID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        // Only cacheable tracks that are not live streams are downloaded. A bound
                        // cache service is called directly, and the break leaves the switch before
                        // the intent path. Without a bound service, a DOWNLOAD intent with
                        // AUTOPLAY set to true starts the cache service.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD_GROUPID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        // This matches the cache entry, except that the direct call's last
                        // argument and the AUTOPLAY extra are false.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_REMOVE_CACHED_GROUPID:
                    // A bound cache service is required here; there is no intent fallback as the
                    // other cache entries have.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_MENU_PLAY_GROUPID:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_MENU_PAUSE_GROUPID:
                    // A pause is sent only when the chosen track is the current one of the
                    // playlist the service is playing; otherwise nothing happens.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case CONTEXT_MENU_STOP_GROUPID:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case CONTEXT_MENU_SYNC_OFFLINE_GROUPID:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the current track, the player is released before the item's size is
                        // reset to 0 in the cache service. For any other track, only the size is
                        // reset, and only with a bound cache service. The rows are redrawn
                        // whenever something changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(trackIndex), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(trackIndex), 0);
                            changed = true;
                        }
                        else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_REMOVE_OFFLINE_GROUPID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // A bound cache service removes the file directly; otherwise a DELETE
                            // intent starts the cache service with the track's URI.
                            if (audioCacheService != null) {
                                audioCacheService.removeFromCache(audioItem.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Find controls in the layout for later reference
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // With View.NO_ID as the inflated id, the inflated controls keep the id given in their
            // own layout.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                // Layout was not inflated
                controlsStub.setVisibility(View.GONE);
            }
            else {
                // This local variable shadows the field, so the title view cache stays empty until
                // setTrackTitle looks it up.
                TextView trackTitleView = (TextView)
                        controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // parseColor throws IllegalArgumentException for an unparsable string; the
                    // exception is ignored and the default colour stays.
                    try {
                        trackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignore) { }
                }
            }
        }
        if (playButton == null) {
            playButton =  ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = ((ImageButton) findViewById(R.id.stop));
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (actionBarStyle == -1) {
            actionBarStyle = UiHelper.getActivityIndex((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        ListView listView = getListView();
        // Long-pressing a row now opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85026_background_image);
        }
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as in progress when a fetch was pending or the info dialog was
            // showing; this shortens the playlist load's maximum age below.
            gettingTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            gettingTrackInfo = false;
        }
        needsReload = false;
        // A new load starts only if the manager is not already loading; otherwise the activity
        // waits for that load's broadcast.
        if (!Radio85026_PlaylistManager.isLoading(Radio85026.this)) {
            playlistExpandable =
                    Playlist.isExpandable(Radio85026.this,
                            R.array.Radio85026_track_types, R.array.Radio85026_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 86,400,000 ms, which is 24 hours, in the normal case, and 0
                // when track info was being shown or fetched.
                long maxAgeMillis = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.action.LOAD",
                        null, Radio85026.this, Radio85026_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                        "Radio85026_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMillis);
                startService(intent);
            }
            else {
                // When the arrays need no expansion, the playlist is built right here from the
                // four parallel resource arrays and shown at once, without going through the
                // manager service.
                playlist = new PlaylistExpander(Radio85026.this)
                        .setFolder("Radio85026/radio_playlist_433380_276233_85026")
                        .addTracks(Radio85026.this, R.array.Radio85026_track_files,
                        R.array.Radio85026_track_titles,
                        R.array.Radio85026_track_descriptions,
                        R.array.Radio85026_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                refreshListView(listView);
            }
        }
        else {
            // On a fresh launch, expandability is computed again; after recreation the restored
            // values are kept. The spinner is shown only if an expansion is still running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Radio85026.this,
                        R.array.Radio85026_track_types, R.array.Radio85026_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio85026_PlaylistManager.isExpanding(Radio85026.this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // This cast holds because only the list view is registered for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int trackOffset = info.position + listOffset;
        // Entries are added only for a valid playlist index, and each uses the list position as
        // its item id. A null item gets the generic header and no track info entry.
        if (playlist != null && playlist.isValidIndex(trackOffset)) {
            AudioItem item = playlist.getItem(trackOffset);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO_GROUPID, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // A ringtone entry also needs telephony, which matches the check in setAsRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_SET_RINGTONE_GROUPID, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_SET_NOTIFICATION_SOUND_GROUPID, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_SET_ALARM_SOUND_GROUPID, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE_GROUPID, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity's managed-dialog mechanism calls this once per id; onPrepareDialog fills in
        // the content each time the dialog is shown.
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio85026ClickListener(this))
                        .setOnCancelListener(new Radio85026CancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio85026CancelTaskListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menu resources are inflated into the one menu. The share intent is built now, so it
        // reflects what is playing at the moment the menu is created.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept and cached only when a refresh action is needed, and a spinner
        // requested earlier is shown now. Otherwise the cache is cleared, so later requests are
        // only recorded.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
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
        // A running track-info fetch is cancelled before the service reference and the background
        // drawables are released.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int trackOffset = position + listOffset;
        // Positions with a non-negative index start that track.
        if (trackOffset >= 0) {
            playTrack(trackOffset);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Shuffle items leave handled false, so after the mode is set they also go on to UiHelper
        // and the superclass. Repeat items count as handled only when a playlist exists.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expansion, so refreshListView can return the
                // rebuilt list to it.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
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
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // Reached whenever there is no service track or the current index is not valid.
                Toast.makeText(Radio85026.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        // Items not handled here go first to UiHelper, then to the superclass.
        if (!handled) {
            if (UiHelper.handleOptionsItem(this, item)) {
                handled = true;
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // The list position is saved each time the activity leaves the foreground, and the mark
        // set for a configuration change is cleared.
        AnalyticsTracker.trackPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each optional field shows its heading, divider line and text only when it is
                // non-empty, and hides all three otherwise. The title falls back to
                // track_has_no_title. When showingTrackInfo is false the dialog keeps its previous
                // content.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)
                            trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        }
                        else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View lblArtist = trackInfoView.findViewById(R.id.artist_heading);
                    View lineArtist = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)
                            trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (lblArtist != null) {
                            lblArtist.setVisibility(View.VISIBLE);
                        }
                        if (lineArtist != null) {
                            lineArtist.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (lblArtist != null) {
                            lblArtist.setVisibility(View.GONE);
                        }
                        if (lineArtist != null) {
                            lineArtist.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View lblAlbum = trackInfoView.findViewById(R.id.album_heading);
                    View lineAlbum = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)
                            trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (lblAlbum != null) {
                            lblAlbum.setVisibility(View.VISIBLE);
                        }
                        if (lineAlbum != null) {
                            lineAlbum.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (lblAlbum != null) {
                            lblAlbum.setVisibility(View.GONE);
                        }
                        if (lineAlbum != null) {
                            lineAlbum.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View lblYear = trackInfoView.findViewById(R.id.year_heading);
                    View lineYear = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)
                            trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (lblYear != null) {
                            lblYear.setVisibility(View.VISIBLE);
                        }
                        if (lineYear != null) {
                            lineYear.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (lblYear != null) {
                            lblYear.setVisibility(View.GONE);
                        }
                        if (lineYear != null) {
                            lineYear.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View lblShoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View lineShoutcast = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)
                            trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (lblShoutcast != null) {
                            lblShoutcast.setVisibility(View.VISIBLE);
                        }
                        if (lineShoutcast != null) {
                            lineShoutcast.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (lblShoutcast != null) {
                            lblShoutcast.setVisibility(View.GONE);
                        }
                        if (lineShoutcast != null) {
                            lineShoutcast.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View lblDescription = trackInfoView.findViewById(R.id.description_heading);
                    View lineDescription = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)
                            trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (lblDescription != null) {
                            lblDescription.setVisibility(View.VISIBLE);
                        }
                        if (lineDescription != null) {
                            lineDescription.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // This is posted to the scroll view's queue, so it runs after the
                                // current layout work rather than straight away.
                                scrollView.post(new Radio85026ScrollRunnable(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (lblDescription != null) {
                            lblDescription.setVisibility(View.GONE);
                        }
                        if (lineDescription != null) {
                            lineDescription.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // The loader is chosen by source: a remote fetch on the URI for live streams, an
                // asset file descriptor for bundled assets, and a metadata loader on the URI for
                // anything else. Each loader is kept so it can be cancelled later.
                AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        pendingTrackItem = item;
                        StreamTrackInfoCallback callback = new StreamTrackInfoCallback(this, item);
                        RemoteTrackInfoTask fetchTask = new RemoteTrackInfoTask(callback);
                        trackInfoLoader = fetchTask;
                        fetchTask.execute(new String[]{item.getUri()});
                    }
                    else {
                        pendingTrackItem = item;
                        Radio85026TrackInfoCallback callback = new Radio85026TrackInfoCallback(this, item);
                        if (item.isAsset()) {
                            // It is a local asset.
                            AssetTrackInfoTask assetLoader = new AssetTrackInfoTask(callback);
                            trackInfoLoader = assetLoader;
                            try {
                                String uriString = item.getUri();
                                String folder = playlist.getFolder();
                                // The asset path is the folder joined to the URI; for example,
                                // folder "f" and URI "t.mp3" give "f/t.mp3". A null or empty
                                // folder leaves the URI alone.
                                String assetPath = folder != null && !"".equals(folder)
                                        ? folder + "/" + uriString : uriString;
                                assetLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened, the loader and pending item are
                                // cleared, and a follow-up runnable is posted to run after this
                                // method returns.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Radio85026TrackInfoTask(this, item));
                                }
                            }
                        }
                        else {
                            MetadataLoader localLoader = new MetadataLoader(callback);
                            trackInfoLoader = localLoader;
                            localLoader.execute(new String[]{item.getUri()});
                        }
                    }
                }
                else if (handler != null) {
                    // With no pending item, an error runnable is posted instead of starting any
                    // loader.
                    handler.post(new Radio85026TrackInfoError(this));
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restart is tracked only for playlists that need expanding.
        if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is held until onResume, which applies it once and then clears it.
        listState = state.getParcelable("listState");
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
        // Marks the activity as retained for a configuration change; the next onPause clears the
        // mark.
        retainingConfig = true;
        return (super.onRetainNonConfigurationInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The pending item is written only when present, so after recreation onCreate reads null
        // for it.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the info dialog is showing; otherwise
        // no offset is written.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    // Binds to the audio service and registers the broadcast receivers.
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

        // The playback mode is read from the preferences again on every start.
        sourceType = PodcastPreferences.getPlaybackMode(this);

        // At most one bind is requested per start and stop cycle; the START intent carries the
        // same player type that the play button sends.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent playerIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null,
                    Radio85026.this, AudioService.class);
            playerIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop clears
        // the fields, so every start registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio85026$AudioServiceReceiver(Radio85026.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio85026$SetRingtoneReceiver(Radio85026.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85026.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio85026$PlaylistManagerReceiver(Radio85026.this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Refreshes the controls right away in case the service is already connected from earlier.
        updateNowPlaying();
    }

    // Saves the playlist, unbinds from the audio service and unregisters the receivers.
    @Override
    protected void onStop() {
        super.onStop();
        // Only playlists that go through the manager are saved, and not while a save is already
        // running.
        if (playlistExpandable && !Radio85026_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // The service is unbound only when serviceBound is set. If a bind was requested but
        // serviceBound is still false, bindRequested stays true and the next onStart requests no
        // new bind.
        if (serviceBound) {
            unbindService(playerConnection);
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
        // Dropping these caches makes the next updateNowPlaying call rewrite the title. Until
        // resetProgress finds the seek bar again, position broadcasts update only the time label.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
