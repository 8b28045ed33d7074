/*
 * Shows a radio playlist in a list screen with play, pause and stop controls, and hands playback
 * to a bound AudioService that reports back through broadcasts. The playlist is either built at
 * once from resource arrays or requested from Radio85038_PlaylistManager. That service answers
 * with PLAYLIST_LOADED, PLAYLIST_EXPANDED or ERROR broadcasts, and the playlist travels through
 * the manager's static current-playlist slot rather than the intent. The playlist and audioService
 * fields are shared by almost every method, and most UI updates do nothing unless the service
 * holds the same playlist. Receivers and the service binding are set up in onStart and released in
 * onStop, so broadcasts are only handled while the screen is started. Context menu groups pick the
 * ringtone, share, track info and cache actions; track info runs as dialog 3, which starts a
 * loader, and then as dialog 2, which shows the result.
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

/**
 * Acts as the click listener for the control ids handled in onClick; onCreate registers it only on
 * the play, pause and stop buttons it finds.
 */
public class Radio85038 extends SherlockListActivity implements View.OnClickListener {

    private static boolean isFirstRun = true;
    /**
     * Static, so every instance of this activity shares it; onCreate only asks it whether the
     * action bar uses home-as-up.
     */
    private static GalleryHelper themeStore = new GalleryHelper();

    /**
     * Non-null means registered: onStart registers it only when null, and onStop unregisters it
     * and sets it back to null so the next onStart registers a fresh one.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Only ever cancelled and cleared in onStop.
     */
    private CacheRefreshTask4 playlistLoadTask;
    /**
     * Inflated when dialog 2 is first created; onPrepareDialog fills its fields and
     * onSaveInstanceState reads its scroll view, so both skip their work while it is null.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info scroll view, captured in onSaveInstanceState and read back
     * in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Track info fields come back from the saved bundle in onCreate and are written to it again in
     * onSaveInstanceState. onPrepareDialog shows each one for dialog 2; a null or empty value
     * hides that field's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details dialog 3 is loading. Context menu group 6 sets it, it is saved under
     * "GettingTrackInfo", and onCreate treats a restored value as track info being restored. It is
     * cleared when the asset cannot be opened and in onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Loader started by onPrepareDialog for dialog 3; onDestroy cancels it with interruption
     * allowed and drops the reference.
     */
    TrackInfoLoader trackInfoTask;
    /**
     * True when the resource arrays describe a playlist that must be loaded or expanded by the
     * manager service. It decides whether onStop saves the playlist and whether onRestart is
     * tracked.
     */
    private boolean playlistExpandable;
    /**
     * Read and cleared by showPlaylist, which may start track 0 while it is set; onCreate resets
     * it to false.
     */
    boolean pendingPlaylistRestore;
    private boolean retainingConfig;
    /**
     * List scroll state carried from onSaveInstanceState through onRestoreInstanceState; onResume
     * applies it once and then sets it to null.
     */
    private Parcelable listState;
    /**
     * Only non-null while the options menu includes the refresh item. showRefreshProgress and
     * hideRefreshProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that refresh progress was asked for before the menu existed; onCreateOptionsMenu
     * shows it then, and it survives rotation through the saved bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is showing; it decides whether onPrepareDialog fills dialog
     * 2 and whether the scroll position is saved.
     */
    boolean showingTrackInfo;
    /**
     * Added to every list position before it is used as a playlist index, in the click handler and
     * in both context menu methods.
     */
    private int listOffset;
    /**
     * The playlist behind the list adapter. It is replaced by the load and expand broadcasts, and
     * playTrack and the play button also hand it to the service.
     */
    Playlist playlist;
    AudioListLoader listLoader;
    /**
     * Looked up lazily with findViewById and set back to null in onStop, so it is looked up again
     * after the next start.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText; stopTimeBlink does nothing until this lookup has happened.
     */
    TextView timeText;
    /**
     * Left null on purpose by playTrack and onStop. updatePlaybackViews only rewrites the status
     * text while this is null, and setStatusText then looks the view up again.
     */
    private TextView titleText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setStatusText, kept even when the view is missing so onSaveInstanceState
     * can store it and the receiver can compare it with the no_track string.
     */
    String statusText;
    /**
     * Null until the service connection supplies it and again after onDestroy; the code in this
     * class tests it before each call.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * When null, the cache actions fall back to sending intents to AudioCacheService instead of
     * calling it directly.
     */
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the index has not been looked up yet; onCreate asks UiHelper only in that case.
     */
    int activityIndex = -1;
    private PlaybackMode downloadMode = PlaybackMode.STREAM;
    /**
     * A single toast is reused so that a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * serviceBound marks a finished bind and bindingService a requested one. onStart binds only
     * when both are false, which prevents a second bind while one is still pending. onStop resets
     * both, but only if the service was bound.
     */
    boolean serviceBound = false;
    private boolean bindingService = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    boolean resumeOnBind = false;
    /**
     * Created when the activity object is built, so the runnables it posts run on that thread's
     * message loop.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate through WindowManager; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Both connections are built with this activity, so they can reach its fields when the binding
     * completes.
     */
    private ServiceConnection audioServiceConnection = new Radio85038ServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio85038CacheServiceConnection(this);
    /**
     * Started while the service is paused and stopped on the other states; the listener gets this
     * activity.
     */
    ProgressTimer timeBlinker = new ProgressTimer(new TimeBlinkListener(this));
    /**
     * Posted one second ahead on timeText by updatePlaybackViews while the service is playing.
     */
    Runnable positionUpdater = new Radio85038ProgressUpdater(this);

    /**
     * Builds the share text for one item as the listening_to string wrapped around the item's
     * details. A null item gives the format with an empty string.
     */
    private String getShareText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
                // a title with no artist, album or year stays "Song" with no brackets.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // Only the titled branch appends the URI after a space; an item with no title
                // already uses its URI alone, or "" when that is empty too.
                if (item.isUriShown()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks run in order: external storage must report "mounted", a playlist must exist, the
     * index must be valid, the item must not be a live stream, and type 1 needs telephony. Each
     * failed check shows its own toast and stops there.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type go to SetRingtoneService as
                        // extras; this activity only registers for its RINGTONE_SET and ERROR
                        // broadcasts in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Does nothing for a null view. The first call creates the adapter with this playlist, and
     * later calls only swap the playlist into the existing adapter.
     */
    void showPlaylist(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85038));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Reads the keys saveListState writes to this activity's own preferences; with none
            // saved, the list goes to row 0 with offset 0.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // This runs once and then pendingPlaylistRestore is cleared. Track 0 starts when the
            // service is idle, or when it is stopped on another playlist.
            if (pendingPlaylistRestore && playlist != null && audioService != null) {
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isStopped() && !isServicePlaylist) {
                    playTrack(0);
                }
                pendingPlaylistRestore = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlist, then stores its name
     * under PLAYLIST_MODE. The same preferences file is read by getShuffleMode, so the choice
     * survives restarts.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right after this sees the
                // new value.
                editor.commit();
            }
        }
        // Menu items pass null so the change is silent; the shuffle indicator passes a message to
        // show.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setShuffleMode: the service and the playlist get the mode, and its name is
     * saved under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        // valueOf throws IllegalArgumentException if the stored name matches no RepeatMode
        // constant.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Null or empty messages are ignored. The toast is made once with empty text and then
     * re-texted, so quick repeats update one toast.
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
     * Pause shows only when playing is true and the service holds this playlist. Example:
     * playing=true while the service is on another playlist still shows play and hides pause.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isServicePlayingThisPlaylist();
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
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps the URI to.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Precondition: the list adapter must already be set, because its item is read without a null
     * check. The current index is moved first, so the playlist the service receives already points
     * at the chosen track.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            // The play intent carries the track index as an extra. Starting the service keeps it
            // running beyond any binding.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the view reference makes updatePlaybackViews rewrite the status text for
            // the new track.
            titleText = null;
            // If not yet bound, binding with the same intent and flag 1 (BIND_AUTO_CREATE) lets
            // the connection refresh the views later; otherwise the views are refreshed now.
            if (!serviceBound) {
                bindingService = true;
                bindService(intent, audioServiceConnection, 1);
            } else {
                updatePlaybackViews();
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        // If the service's playlist is another list than newPlaylist, the method returns without
        // touching the service. When the service's playlist is the activity's current one, its
        // index is not recomputed and only the state is copied.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                if (!current.equals(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index while its item matches the service's current item.
                    // Otherwise the item is searched in the new list, first as an item and then by
                    // URI. Example: index -1 and item "a.mp3" found only by URI at 2 gives index
                    // 2.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one past the new list's end leaves the new playlist's own
                    // current index in place.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so rows drawn from the new playlist match
                // what is actually playing; skipped when the service had no playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    void setTimeText(String text) {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }
        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * Only 1, 2 and 4 are accepted, for ringtone, notification sound and alarm sound; any other
     * value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case 1:
                name = getString(R.string.ringtone);
                break;
            case 2:
                name = getString(R.string.notification_sound);
                break;
            case 4:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Stores the text before touching the view, so the saved state keeps it even when no title
     * view exists.
     */
    void setStatusText(String text) {
        this.statusText = text;
        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.track_title);
        }
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * Builds an empty playlist with the folder, saved modes and owner, and passes it through the
     * manager's static slot. The EXPAND intent carries only resource ids and the file name. With
     * SAVE_AFTER_EXPANDING set, the expanded list is also written to the JSON file.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio85038_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setFolder("Radio85038/radio_playlist_433380_276233_85038")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio85038_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio85038_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio85038_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio85038_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio85038_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio85038_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // The answer arrives as a PLAYLIST_EXPANDED or ERROR broadcast, and the receiver hides
            // the progress started on the next line.
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            showPlaylist(getListView());
        }
    }

    /**
     * Order of preference: the saved PLAYLIST_MODE, then the activity's playlist, then the
     * service's mode, then SEQUENTIAL. A saved name that matches no constant makes valueOf throw.
     */
    final PlaylistMode getShuffleMode() {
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
     * Records the first visible row and its pixel offset. Example: row 7 scrolled 12 px under the
     * top edge stores listIndex 7 and listTop -12, which setSelectionFromTop in showPlaylist
     * reproduces.
     */
    private void saveListState() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // With no child views, for example an empty list, the offset is stored as 0.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // The playback state name and the current index are stored only when a playlist
                // exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist that matches this one, whatever the playback
     * state; false while either side is null.
     */
    final boolean isServicePlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until timeText has been looked up; after that the blinker is stopped and the
     * time is made visible.
     */
    void stopTimeBlink() {
        if (timeBlinker != null && timeText != null) {
            timeBlinker.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as a phone. Only a phone type of 0 (PHONE_TYPE_NONE)
     * reports no telephony, which blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    /**
     * The text source is chosen in order: the service's now-playing text, unless it is the
     * no_track placeholder, with the URI added when shown; else the playlist's current item; else
     * the app title in the listening_to format.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getShareText(playlist.getCurrentItem());
        }
        // Example: nothing playing and no current index leaves text empty, so the share says
        // listening to the app's title.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, UiHelper.getAppTitle(this, activityIndex)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    // The refresh item may not exist yet; then the progress is shown once the menu is created.
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Moves the seek bar to 0 when it can be found and always sets the time text to "0:00".
     */
    void resetPosition() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Also clears the deferred flag, so a menu created later does not bring back a spinner for
     * work that has already ended.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service holds this playlist. A position of -1 shows "0:00", and the
     * next position update is posted only while the service is playing and the time view exists.
     */
    final void updatePlaybackViews() {
        if (audioService != null && isServicePlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The status text is rewritten only when the title view reference was cleared, as
                // playTrack and onStop do.
                if (titleText == null) {
                    setStatusText(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.formatDuration(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeText != null) {
                    timeText.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist travels through the manager's static slot, not the intent, so it is set before
     * the service is started with the SAVE action.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.action.SAVE", null, this,
                Radio85038_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85038_playlist.json");
        Radio85038_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Tracked before super.onBackPressed, which may finish the activity.
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Hands the playlist to the service and plays its current index, or 0 when there
                // is no playlist, with player type 3.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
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
                // When the service holds this playlist the service moves tracks; otherwise only
                // the local current index moves and the rows are redrawn to show it.
                if (isServicePlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so one tap always goes back to
                // SEQUENTIAL.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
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
        // The item id is the list position that onCreateContextMenu stored; listOffset turns it
        // into a playlist index. An id of -1 and unknown groups go to the superclass and are not
        // counted as handled here.
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                // Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, and each only acts while its
                // feature flag is on.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, 1);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsRingtone(position, 2);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsRingtone(position, 4);
                    }
                    break;
                case 4:
                    // Same share text as the options menu, but built from the pressed item rather
                    // than the playing one; a missing playlist or item shows a toast and sends
                    // nothing.
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = getShareText(audioItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to,
                                        UiHelper.getAppTitle(this, this.activityIndex)) : text;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSourceType().isLiveStream();
                            // Dialog 3 reads this field in onPrepareDialog to pick and start a
                            // loader, so it must be set before showDialog.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Live streams and non-cacheable items are skipped. With the cache service
                        // bound it is called directly; otherwise a DOWNLOAD intent with AUTOPLAY
                        // true starts it.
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
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Same as group 11, but the download does not start playback afterwards.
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
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause and stop act only when the pressed row is the current track of the
                    // playlist the service holds.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // If the row is the service's current track, the player is released first.
                    // When the cache service is bound, the item's recorded size is set to 0 in
                    // both branches. The rows are redrawn only if something changed.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Removal goes straight to the bound cache service, or else a DELETE intent
                    // starts it.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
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
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, and the controls stub has to be
        // inflated before the play, pause and stop buttons can be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 (View.NO_ID) lets the inflated controls keep the id from their
            // own layout.
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // Color.parseColor can throw IllegalArgumentException. The layout colour then
                    // stays.
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the layout's text colour.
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
        if (activityIndex == -1) {
            activityIndex = UiHelper.getActivityIndex(this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            UiHelper.setupActionBar(supportActionBar, false, themeStore.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, supportActionBar, activityIndex);
        }
        ListView listView = getListView();
        // Registering the list makes long presses call onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85038_background_image);
        }
        boolean restoringTrackInfo;
        // A non-null bundle means the activity is being recreated; the track info fields, status
        // text and menu flags come back from the keys onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a load was in progress or the dialog was showing.
            restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        pendingPlaylistRestore = false;
        // While the manager is not already loading, the playlist is either requested from it or
        // built here. During a load already under way, the result comes later as a broadcast to
        // the receiver registered in onStart.
        if (!Radio85038_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio85038_track_types,
                    R.array.Radio85038_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Only reuse a saved playlist up to a day old unless track info is being restored.
                long maxAge = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.action.LOAD",
                        null, this, Radio85038_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                        "Radio85038_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // Non-expandable playlists are built straight from the four resource arrays with
                // the saved modes and shown at once.
                playlist = new PlaylistExpander(this).setFolder("Radio85038/radio_playlist_433380_276233_85038")
                        .addTracks(this, R.array.Radio85038_track_files,
                        R.array.Radio85038_track_titles,
                        R.array.Radio85038_track_descriptions,
                        R.array.Radio85038_track_types).setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                showPlaylist(listView);
            }
        } else {
            // On recreation the flags were already restored from the bundle, so they are only
            // recomputed on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio85038_track_types,
                        R.array.Radio85038_track_files);
            }
            if (Radio85038_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        // Display rotation is read through the window service at creation.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Every item uses the raw list position as its id and a group id that
        // onContextItemSelected switches on. Nothing is added for a position outside the playlist.
        int position = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item is offered only on devices that report telephony, matching the
            // check in setAsRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and reused; onPrepareDialog fills them on every
        // showDialog. Id 2 shows the loaded track info, id 3 is the spinner that starts the load,
        // and other ids go to the superclass.
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                        .setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner is handled by a listener built with this activity.
                progressDialog.setOnCancelListener(new CancelTrackLoadListener(this));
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
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action provider gets its intent once, when the menu is built; otherwise the
        // share item is removed.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // When the refresh item is kept and progress was asked for earlier, the spinner goes onto
        // it now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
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
        // The task is cancelled and the item dropped so a late result finds no pending request,
        // then the service reference is cleared.
        AudioService service = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;
        // Both drawables are cleared so the loaded bitmap is no longer held by the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A negative index is ignored, but the superclass is still told about the click.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding, so showPlaylist can restore it when
                // the expanded playlist arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items report false, so the item is also passed to UiHelper and then the
                // superclass.
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items only act with a playlist; without one they fall through to the
                // other handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                // A service holding a track scrolls the list to the playlist's current one.
                if (playlist != null && audioService != null && audioService.hasCurrentTrack()
                        && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                if (playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // An item not handled here is offered to UiHelper first and then to the superclass.
        return handled || UiHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        // Saving on every pause keeps the list position ready for showPlaylist in the next
        // instance.
        saveListState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and the view was inflated. Each of
        // the five fields is shown or hidden together with its heading and line.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or missing title shows the track_has_no_title string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting lets the scroll be restored after the description has been
                            // laid out.
                            scrollView.post(new ScrollPositionRestorer(this, scrollView));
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
        } else if (id == 3) {
            // Dialog 3 picks the loader: live streams go to a remote info task with the URI, asset
            // items to an asset task with an opened file descriptor, and the rest to
            // MetadataLoader with the URI.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getSourceType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    Radio85038StreamInfoCallback streamListener = new Radio85038StreamInfoCallback(this, item);
                    RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(streamListener);
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                } else {
                    pendingTrackInfoItem = item;
                    Radio85038TrackInfoCallback listener = new Radio85038TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            // playlist must be non-null here. Example: folder "Radio85038/x" and
                            // URI "a.mp3" open "Radio85038/x/a.mp3"; a null or empty folder opens
                            // "a.mp3".
                            String folder = playlist.getFolder();
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoReadyRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataLoader urlTask = new MetadataLoader(listener);
                        trackInfoTask = urlTask;
                        urlTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable5(this));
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
        // Restarts are tracked only for expandable playlists.
        if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept in the field and applied in onResume, after the list exists.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared, so a later resume without a saved state does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is stored both in the field and in the bundle under "listState".
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The pending item is written only when set; onCreate reads a missing key back as null.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            // The scroll offset is saved only when the dialog is showing and its scroll view
            // exists.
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

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), activityIndex);
        downloadMode = PodcastPreferences.getPlaybackMode(this);
        // Binding sends the START action with player type 3 and flag 1 (BIND_AUTO_CREATE).
        if (!serviceBound && !bindingService) {
            bindingService = true;
            Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, 1);
        }
        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field, so one start never registers it twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshes the controls right away if the service is already bound with this playlist.
        updatePlaybackViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Expandable playlists are saved on stop unless the manager is already saving.
        if (playlistExpandable && !Radio85038_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        // Unbinding only after a finished bind avoids unbinding a connection that was never bound.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingService = false;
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
        // Both view references are dropped so they are looked up again. The null titleText also
        // makes the next updatePlaybackViews rewrite the status text.
        titleText = null;
        seekBar = null;
        hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reacts only while the service holds this playlist; broadcasts about other playlists are
     * ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isServicePlayingThisPlaylist()) {
                if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                    // The state extra must be the exact name of a PlaybackState constant. A null or
                    // unknown name makes valueOf throw.
                    switch (PlaybackState.valueOf(state)) {
                        // Preparing shows the new title with pause visible and resets the time;
                        // Stopped resets position and blanks the status unless it is the no_track
                        // text; Playing refreshes the views; Paused starts the blinking time.
                        case Preparing:
                            if (audioService != null) {
                                setStatusText(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            stopTimeBlink();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;
                        case Stopped:
                            resetPosition();
                            updatePlayPauseButtons(false);
                            stopTimeBlink();
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setStatusText("");
                            }
                            break;
                        case Playing:
                            updatePlaybackViews();
                            updatePlayPauseButtons(true);
                            stopTimeBlink();
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            startTimeBlink();
                            break;
                        default:
                            break;
                    }
                    // The rows are redrawn after every state change so their state reflects the
                    // service.
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                    // The time text follows the broadcast position even when the seek bar has not
                    // been looked up.
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeText(TimeFormat.formatDuration(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormat.formatDuration(position));
                    }
                } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra(
                            "com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text shows no_track. While the service is stopped, a new
                    // text is blanked unless the status already shows no_track.
                    if (nowPlaying != null && nowPlaying.length() != 0) {
                        if (audioService != null && audioService.getState() == PlaybackState.Stopped
                                && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    } else {
                        nowPlaying = getString(R.string.no_track);
                    }
                    setStatusText(nowPlaying);
                } else if (!"com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                    // A missing error message leaves the status text unchanged.
                    String errorMessage = intent.getStringExtra(
                            "com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setStatusText(errorMessage);
                    }
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Whether the service gets the loaded playlist is decided before the field is
            // replaced. It is false when the service is absent or holds a playlist that does not
            // match the current one.
            boolean updateService = true;
            String action = intent.getAction();
            if ("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode shuffleMode = getShuffleMode();
                Playlist loaded = Radio85038_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    // The saved repeat and shuffle modes are applied again so the modes stored in
                    // the loaded file do not override the user's choice.
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(shuffleMode);
                    syncServicePlaylist(playlist);
                    showPlaylist(getListView());
                    // A freshly loaded playlist is saved again right away through the manager.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                    }
                    updatePlaybackViews();
                    // A service paused on this playlist gets the blinking time back after the
                    // reload.
                    if (audioService != null && isServicePlayingThisPlaylist()
                            && audioService.getState() == PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist could be loaded, so one is expanded from the resource arrays
                // instead.
                expandPlaylist();
            } else if ("com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same steps as a load, except nothing is saved here and the refresh spinner is
                // hidden afterwards.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode shuffleMode = getShuffleMode();
                Playlist expanded = Radio85038_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(shuffleMode);
                    syncServicePlaylist(playlist);
                    showPlaylist(getListView());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                    }
                }
                hideRefreshProgress();
            } else if (!"com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.mivorio.dev276233.app433380.Radio85038.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must name a PlaylistStatus constant, because valueOf throws
                // otherwise; only ERROR_EXPANDING hides the spinner.
                String status = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev276233.app433380.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
