/*
 * A list screen for a fixed radio playlist built from resource arrays. It drives a separately
 * running audio service through start-service intents and mirrors that service's state in play,
 * pause, time and title views. onCreate either builds the playlist at once or, when it is
 * expandable, requests it from the playlist manager service, whose broadcasts deliver it. onStart
 * binds the audio service and registers three broadcast receivers, which work on package-visible
 * fields such as playlist, audioService, seekBar and statusText; onStop unbinds, unregisters and
 * saves. Shuffle and repeat modes are kept in a shared preferences file and copied to both the
 * playlist and the service.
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
import android.widget.ListAdapter;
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

public class Radio85034 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sharedFlag = true;
    /**
     * Static helper asked in onCreate whether the action bar's home button should act as up, using
     * the key gallery.
     */
    private static HomeUpHelper galleryHelper = new HomeUpHelper();
    /**
     * Stays -1 until onCreate asks UiHelper for this activity's index; it then themes the action
     * bar and picks the app title used in share text.
     */
    int themeId = -1;
    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * The list shown on screen. It is null until built in onCreate or delivered by the playlist
     * manager receiver, so most methods check it first.
     */
    Playlist playlist;
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView currentTimeView;
    private TextView trackTitleView;
    private PlaylistLoader playlistLoadTask;
    private View trackInfoView;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
     * applied only once.
     */
    private Parcelable savedListState;
    private ImageView backgroundImage;
    /**
     * The showingTrackInfo flag and the trackInfo strings and scroll offset below hold the track
     * info dialog's contents. They are saved and restored across recreation so onPrepareDialog can
     * refill dialog 2.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose metadata dialog 3 loads. It is saved with instance state so a request in progress
     * survives recreation, and cleared in onDestroy.
     */
    AudioItem pendingTrackInfo;
    TrackInfoLoader trackInfoTask;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved with instance state.
     */
    String statusText;
    boolean dialogEnabled = false;
    /**
     * Context menu switches: only share starts enabled, so ringtone, notification and alarm
     * entries are neither added nor acted on unless these change.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * Null until the service connection fills it and again after onDestroy, so every use is
     * guarded; the receivers read it directly.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Receivers registered in onStart and unregistered in onStop; a null field means not
     * registered.
     */
    private Radio85034$SetRingtoneReceiver ringtoneReceiver;
    private Radio85034$AudioServiceReceiver audioServiceReceiver;
    private Radio85034$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cleared in onStop after unbinding. Together with serviceStartRequested it keeps onStart and
     * playTrack from binding a second time.
     */
    boolean serviceBound = false;
    private boolean serviceStartRequested = false;
    private boolean playlistExpandable;
    AudioCacheStore activeTask;
    /**
     * Added to list positions to get playlist indices. Being private and never assigned, it stays
     * 0, so positions and indices match.
     */
    private int positionOffset;
    /**
     * Posts track info results back onto the main thread's queue from onPrepareDialog.
     */
    private final Handler uiHandler = new Handler();
    private boolean configurationRetained;
    private int displayRotationValue = -1;
    /**
     * Remembers a request to show the refresh spinner made before the options menu exists;
     * onCreateOptionsMenu honours it and it is saved with instance state.
     */
    private boolean progressStartPending;
    private MenuItem refreshMenuItem;
    /**
     * Whether the refresh item stays in the options menu; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;
    SeekBar seekBar;
    private boolean shareProviderEnabled = false;
    /**
     * One-shot flag read and cleared by refreshList to auto-play track 0; onCreate resets it to
     * false.
     */
    boolean pendingSelectionRestore;
    boolean reloadRequired;
    /**
     * The connections and runnables get this activity so they can update its fields. progressTimer
     * runs BlinkRunnable4 between startTimeBlink and stopTimeBlink.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable4(this));
    Runnable progressUpdater = new ProgressUpdateRunnable3(this);

    /**
     * Builds a one-line description of an item. With a title it gives the title followed by album,
     * artist and year in parentheses, skipping the empty parts, and then the URI when the item
     * shows it; with no title the URI alone is used. For example, title Song with artist A and
     * year 1999 gives Song (A, 1999). The result is always wrapped in the listening_to string,
     * even a null item's empty text.
     */
    private String describeTrack(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.getTitle();
            if (result == null || result.length() <= 0) {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean includingAlbum = (album != null) && (album.length() > 0);
                boolean includingArtist = (artist != null) && (artist.length() > 0);
                boolean includingYear = (year != null) && (year.length() > 0);
                if (includingAlbum || includingArtist || includingYear) {
                    result += " (";
                    if (includingAlbum) {
                        result += album;
                        if (includingArtist) {
                            result += ", " + artist;
                        }
                        if (includingYear) {
                            result += ", " + year;
                        }
                    } else if (includingArtist) {
                        result += artist;
                        if (includingYear) {
                            result += ", " + year;
                        }
                    } else if (includingYear) {
                        result += year;
                    }
                    result += ")";
                }
                // The URI is appended only in the titled branch; an untitled item already uses the
                // URI as its whole text.
                if (item.isUriShown()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            }
        }
        result = getString(R.string.listening_to, result);
        return result;
    }

    /**
     * Checks storage, playlist, position and item before handing the item to SetRingtoneService,
     * and shows a long toast for each failure. The failures are no mounted external storage, no
     * playlist, a position outside the playlist, a live stream, and a ringtone request while
     * isPhoneIdle is false. ringtoneTypeName throws for a type other than ringtone, notification
     * or alarm.
     */
    private void setAsRingtone(int selectedPosition, final int type) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(selectedPosition)) {
                    selectedItem = playlist.getItem(selectedPosition);
                }
                if (selectedItem != null) {
                    if (selectedItem.getSourceType().isLiveStream()) {
                        Toast t = Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                            Toast.LENGTH_LONG);
                        t.show();
                    } else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast t = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        t.show();
                    } else {
                        // The service gets the item, the playlist's asset folder and the
                        // RingtoneManager type; its result arrives as a broadcast for
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast t = Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG);
                    t.show();
                }
            } else {
                Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                t.show();
            }
        } else {
            Toast t = Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Binds the playlist to the list, creating a PlaylistAdapter on first use and re-pointing the
     * existing one afterwards. It then restores the scroll position saved by saveListPosition. A
     * null listView skips everything, including the one-shot auto-play.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85034));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Defaults of 0 scroll to the top when nothing has been saved yet. For example,
                // listIndex 12 and listTop -30 show row 12 scrolled 30 pixels up.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                listView = getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }
            // One-shot: starts track 0 when the service is idle, or stopped while holding a
            // different playlist. The flag is then cleared, so later refreshes do not restart
            // playback.
            if (pendingSelectionRestore && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) {
                    playTrack(0);
                }
                pendingSelectionRestore = false;
            }
        }
    }

    /**
     * True only when the cache service is connected and the file at the path it maps the URI to
     * exists. A null or empty URI is false without asking the service.
     */
    boolean isCachedLocally(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    // Moves the service's current track into the new playlist when both describe the same list.
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // playlist here is the activity's field, which the receivers set to newPlaylist
                // before calling. A service already holding that object skips the index mapping
                // and only has its state copied.
                if (!servicePlaylist.equals(playlist)) {
                    // A service holding a different list keeps it; the method returns before
                    // setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when it points at the item the service
                    // reports as current. Otherwise the item is looked up in the new list by
                    // identity, then by URI, and -1 means it was not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new list leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes on the service's playback state so its state matches what the
                // service is doing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service holds no playlist, so an idle service is given the new
            // one.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * The time view is looked up once and cached; a missing view makes the call do nothing.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is stored even when no title view exists, so it can still be saved with instance
     * state. trackTitleView is cleared in playTrack and onStop, which forces a fresh lookup here.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service holds this playlist; otherwise play shows, even if another list is playing.
     */
    void updatePlayPauseButtons(boolean playing) {
        final boolean isPlayingThisPlaylist = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The time view is made visible after the timer stops so the time shows steadily. Nothing
     * happens before the time view has been looked up.
     */
    void stopTimeBlink() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Rewinds the seek bar and time display to zero, looking up the seek bar again if onStop
     * cleared it.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Sets the mode on the activity's playlist and on the service's own playlist, which can be a
     * different object. The mode name is then stored under PLAYLIST_MODE, where getPlaylistMode
     * reads it. The toast is skipped for null or empty text, as passed by the options menu.
     */
    private void applyPlaylistMode(final PlaylistMode mode, String toastString) {
        final SharedPreferences preferences;
        final SharedPreferences.Editor editor;

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
        }
        preferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showMessage(toastString);
        }
    }

    /**
     * Unlike applyPlaylistMode, the repeat mode is set on the service itself as well as on the
     * activity's playlist. The name is then saved under REPEAT_MODE for getRepeatMode.
     */
    private void applyRepeatMode(final RepeatMode mode, final String toastString) {
        final SharedPreferences preferences;
        final SharedPreferences.Editor editor;

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        preferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showMessage(toastString);
        }
    }

    /** The repeat mode that applyRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        // valueOf throws if the stored name is not a RepeatMode constant.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Reuses one toast, so quick successive mode changes replace the shown message rather than
     * queueing new toasts.
     */
    private void showMessage(String message) {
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
     * Points the playlist and the service at the index, then starts the service's play action with
     * TRACK_INDEX. If the service is not bound yet it also binds; otherwise the screen is
     * refreshed at once. The playlist index moves even when the adapter row is null or the service
     * is disconnected, in which case nothing reaches the service.
     */
    void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Relies on a list adapter being set. Because positionOffset is 0, the adapter row and the
        // playlist index are the same.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            Intent intent  = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updatePlaybackState rewrite the title
            // from the service.
            trackTitleView = null;
            // Setting serviceStartRequested before binding stops onStart from binding again until
            // onStop resets both flags.
            if (!serviceBound) {
                serviceStartRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackState();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, including from the toasts in setAsRingtone.
     */
    private String ringtoneTypeName(int type) {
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
     * Builds an empty playlist shell holding the asset folder, the current modes and the owner,
     * and hands it to the manager through its static current playlist. It then asks the manager
     * service to fill the shell from the four resource arrays and save it as JSON. The receiver
     * handles the PLAYLIST_EXPANDED or ERROR broadcast that follows. If the builder returns null,
     * a toast is shown and the existing playlist is redrawn.
     */
    final void expandPlaylist() {
        Intent intent  = new Intent("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio85034_PlaylistManager.class);
        Playlist expandablePlaylist = new PlaylistExpander(this)
            .setFolder("Radio85034/radio_playlist_433380_276233_85034").setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName()).build();
        if (expandablePlaylist != null) {
            // The shell is stored before the service is started so it is in place when the request
            // is handled.
            Radio85034_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio85034_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio85034_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio85034_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio85034_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio85034_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner now, or defers it until onCreateOptionsMenu has the refresh item.
            showRefreshProgress();
        } else {
            Toast t = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            t.show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the saved preference. Without one it falls back to the playlist's mode, then the
     * service's, then SEQUENTIAL. valueOf never returns null, so an unknown saved name throws
     * instead of falling back.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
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
     * Checks only the phone type, not the call state. It returns false only when a telephony
     * manager exists and reports PHONE_TYPE_NONE.
     */
    private boolean isPhoneIdle() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order of preference. While the service has a track, it uses the
     * now-playing text, unless empty or no-track, plus the item's URI when shown; for example,
     * text X with shown URI u gives listening_to(X) followed by a space and u. Otherwise it
     * describes the playlist's current item, and finally falls back to listening_to with the app
     * title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        Intent shareIntent = null;
        if (audioService != null && audioService.hasCurrentTrack()) {
            String text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, text);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareText = describeTrack(item);
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * With no refresh item yet, only the pending flag is set; onCreateOptionsMenu calls back here
     * once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressStartPending = false;
        } else {
            progressStartPending = true;
        }
    }

    /**
     * The pending flag is also cleared, so a later menu creation does not restart a spinner that
     * was already hidden.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressStartPending = false;
    }

    /**
     * Stores the first visible row and its pixel offset in the activity's private preferences for
     * refreshList; an empty list stores offset 0. It also stores the playlist's state name and
     * current index.
     */
    private void saveListPosition() {
        int firstListItemPosition = getListView().getFirstVisiblePosition();
        View firstListView = getListView().getChildAt(0);
        int lastListTop = (firstListView == null) ? 0 : firstListView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstListItemPosition);
                editor.putInt("listTop", lastListTop);
                if (playlist != null) {
                    final PlaybackState playlistState = playlist.getPlaybackState();
                    // The playlist's state must be non-null here, since name() is called on it.
                    editor.putString("playerState", playlistState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Passes the playlist through the manager's static slot, as expandPlaylist does, and asks the
     * service to write it to the JSON file; a null playlist is passed along as it is.
     */
    final void savePlaylist() {
        Intent intent  = new Intent("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.action.SAVE",
                null, this, Radio85034_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                "Radio85034_playlist.json");
        Radio85034_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * True when the service holds the same list, whether it is playing, paused or stopped; it does
     * not report whether audio is playing.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isPlaying = false;
        isPlaying = (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
        return isPlaying;
    }

    /**
     * Refreshes the title, time and buttons from the service, but only when it holds this
     * playlist. The title is rewritten only after the cached view was cleared, and position -1
     * shows 0:00. While the service is playing, progressUpdater is posted once on the time view
     * with a delay of 1000 ms.
     */
    final void updatePlaybackState() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormat.formatDuration(position));
                    } else {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            currentTimeView.postDelayed(progressUpdater, 1000);
                        }
                    }
                } else {
                    setCurrentTime("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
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
     * Routes the control buttons. Play, pause and stop send service actions. Prev and next go to
     * the service when it holds this playlist and otherwise only move the local index. The shuffle
     * and repeat indicator boxes cycle their modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The activity's playlist is pushed first so play starts on the list on
                    // screen, at its current index, or at 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE 3 is the same value onStart sends when binding.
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
                // A true result here implies audioService is non-null.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Without the service on this list, only the playlist's current index moves
                    // and the rows redraw; nothing plays.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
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
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list position, which becomes the playlist index, and the group id
     * selects the action. Groups 1 to 4 and 6 match the entries onCreateContextMenu adds. An
     * unknown group or an id of -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = positionOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            // getItem is called without isValidIndex; onCreateContextMenu offers
                            // entries only for valid indices.
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String text = describeTrack(selectedItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId)) : text;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getSourceType().isLiveStream();
                            // The item is stored before showDialog(3) because onPrepareDialog
                            // reads pendingTrackInfo to choose and start the metadata task.
                            pendingTrackInfo = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Only cacheable, non-live items download, either through the connected
                        // cache service or through a DOWNLOAD intent that starts it. Group 11
                        // sends AUTOPLAY true and group 12 sends false.
                        if (selectedItem != null && selectedItem.isCacheable()
                                && !selectedItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isCacheable()
                                && !selectedItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the connected cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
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
                    // Pause and stop apply only when the service holds this playlist and the item
                    // is its current track; autoplay is switched off first.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // For the current track of the service's list, the player is released and,
                    // with a cache service, the item's cached size is reset to 0. Any other track
                    // only has its size reset, and without a cache service nothing counts as
                    // removed and the rows are not redrawn.
                    if (audioService != null && playlist != null) {
                        boolean removed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            }
                            removed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            removed = true;
                        } else {
                            removed = false;
                        }
                        if (removed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            // With the cache service connected the item is removed directly;
                            // otherwise a DELETE intent starts the service with the URI.
                            if (audioCacheService != null) {
                                audioCacheService.removeFromCache(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every known group reports handled, even when its guard skipped the action.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls, wires the buttons, applies the theme and background, and
     * restores saved track info and flags. It then obtains the playlist. When the manager is idle,
     * an expandable playlist is requested with a LOAD intent and a fixed one is built straight
     * from the resource arrays. When the manager is already busy, its coming broadcast supplies
     * the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated controls with the ids from their own layout, so later
            // findViewById calls on the activity find them.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // The track title is tinted grey; parseColor throws
                        // IllegalArgumentException on a string it cannot parse.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // An unparsable colour keeps the default text colour.
                    }
                }
            }
        }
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
        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            UiHelper.setupActionBar(supportActionBar, false, galleryHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, supportActionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85034_background_image);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending request or an open dialog both count as restoring, which changes the
            // maximum age passed to the LOAD request below.
            restoringTrackInfo = pendingTrackInfo != null || showingTrackInfo;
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
            progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Starts false, so refreshList in this pass never auto-plays track 0.
        pendingSelectionRestore = false;
        // When the manager is already loading or expanding, no new request is made. On a fresh
        // start only the flags are recomputed, and the spinner is shown if an expansion is
        // running.
        if (!Radio85034_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio85034_track_types,
                    R.array.Radio85034_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist up to a day old is reused unless track info is being restored.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.action.LOAD",
                        null, this, Radio85034_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                        "Radio85034_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // A fixed list is complete at once, so it is shown without waiting for a manager
                // broadcast.
                playlist = new PlaylistExpander(this).setFolder("Radio85034/radio_playlist_433380_276233_85034")
                        .addTracks(this, R.array.Radio85034_track_files,
                                R.array.Radio85034_track_titles,
                                R.array.Radio85034_track_descriptions,
                                R.array.Radio85034_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these; a restored instance keeps the values read
                // from the bundle above.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio85034_track_types, R.array.Radio85034_track_files);
            }
            if (Radio85034_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotationValue = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because the menu is registered only for the list view in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(
                    trackInfoView).setPositiveButton(
                    android.R.string.ok, new DialogClickListener3(this)).setOnCancelListener(
                    new DialogCancelListener2(this)
                ).create();
                break;
            case 3:
                final ProgressDialog progressDlg = new ProgressDialog(this);
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new TaskCancelListener2(this));
                dialog = progressDlg;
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
        if (shareProviderEnabled) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) mi.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStartPending) {
                showRefreshProgress();
            }
        } else {
            // Clearing the field makes showRefreshProgress only set the pending flag while there
            // is no refresh item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfo = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved before expanding so that refreshList restores it when the
                // PLAYLIST_EXPANDED broadcast installs the new list.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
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
                Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                t.show();
                handled = true;
                break;
            default:
                break;
            }
        // Unhandled items go to UiHelper first and then to the superclass.
        return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // With positionOffset 0 the track index equals the list position, so the negative check
        // only guards the addition.
        int trackIndex = position + positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        // The list position and playlist state are saved on every pause so refreshList can restore
        // them later.
        saveListPosition();
        configurationRetained = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        // An empty or missing title shows the track_has_no_title string rather
                        // than hiding the row.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out.
                            scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem currentItem = pendingTrackInfo;
            if (currentItem != null) {
                if (currentItem.getSourceType().isLiveStream()) {
                    pendingTrackInfo = currentItem;
                    // The started task is kept in trackInfoTask so onDestroy can cancel it.
                    StreamMetadataCallback callback = new StreamMetadataCallback(this, pendingTrackInfo);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { currentItem.getUri() });
                } else {
                    pendingTrackInfo = currentItem;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, pendingTrackInfo);
                    if (currentItem.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            final String fileName = currentItem.getUri();
                            // The asset path is the folder, a slash and the file, for example a
                            // folder F and file x.mp3 give F/x.mp3. Without a playlist the fixed
                            // folder is used, and an empty folder leaves the file name alone.
                            final String folderName = playlist != null ? playlist.getFolder()
                                    : "Radio85034/radio_playlist_433380_276233_85034";
                            String filePath = fileName;
                            if ((folderName != null) && !"".equals(folderName)) {
                                filePath = folderName + "/" + filePath;
                            }
                            assetTask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(filePath) });
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared and
                            // ShowTrackInfoRunnable4 is posted with the item instead of running
                            // the task.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfo = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoRunnable4(this, currentItem));
                            }
                        }
                    } else {
                        MetadataLoader metadataTask = new MetadataLoader(callback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[] {
                            currentItem.getUri() });
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorRunnable4 is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnable4(this));
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        IntentFilter filter;
        boolean needToBind;

        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        // serviceStartRequested stays true until onStop, so a bind started here or in playTrack is
        // not repeated by a later onStart.
        needToBind = !serviceBound && !serviceStartRequested;
        if (needToBind) {
            serviceStartRequested = true;
            Intent intent  = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio85034$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio85034$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85034.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio85034$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // updatePlaybackState does nothing while audioService is still null, as on a first start
        // before the connection reports.
        updatePlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio85034_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStartRequested = false;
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
        // The cached title view and seek bar are cleared so they are looked up again after a
        // restart.
        trackTitleView = null;
        seekBar = null;
        // Hides the spinner and clears any pending request, so a restarted screen shows it only if
        // the manager is still expanding.
        hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
