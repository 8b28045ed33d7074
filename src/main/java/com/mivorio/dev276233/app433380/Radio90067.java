/*
 * Shows a radio playlist in a list with play, pause and stop controls, a context menu for track
 * info, ringtone, sharing and cache actions, and a track info dialog. The activity binds to the
 * audio service in onStart and registers three broadcast receivers, which push playback state,
 * position and playlist results back into its package-visible fields; onStop unbinds and
 * unregisters them. The playlist is either built at once from resource arrays or, when expandable,
 * requested from the playlist manager service and delivered later through its receiver. Shuffle
 * and repeat choices live in shared preferences and are pushed to both the activity's and the
 * service's playlist; the list's scroll position is kept in the activity's own preferences.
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

public class Radio90067
extends SherlockListActivity
implements View.OnClickListener
{
    /**
     * Theme index for the action bar; -1 until onCreate asks UiHelper for it.
     */
    int actionBarStyle = -1;
   /**
    * The bound audio service, cleared in onDestroy; every use checks it for null because it is
    * absent before binding.
    */
   AudioService audioService;
   private ServiceConnection audioConnection;
   /**
    * Checked together with bindRequested before binding, so a live or pending bind is not
    * repeated; onStop resets both after unbinding.
    */
   boolean serviceBound = false;
   private boolean bindRequested = false;
   private Radio90067$AudioServiceReceiver audioServiceReceiver;
   private boolean retainingConfig;
   /**
    * Timer built in the constructor around the blink runnable; the service receiver starts it on
    * pause and stops it on stop, prepare and play.
    */
   ProgressTimer positionUpdater;
   Runnable positionRunnable;
   private Radio90067$SetRingtoneReceiver setRingtoneReceiver;
   private Radio90067$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the shown text instead of queuing
     * another toast.
     */
    private Toast toast = null;
    private static boolean enabledFlag = true;
    /**
     * List scroll state from the saved instance; onRestoreInstanceState stores it and onResume
     * applies and clears it.
     */
    private Parcelable listState;

    private ServiceConnection playlistConnection;
    /**
     * The activity's playlist. It is null until it is built or loaded, and the playlist manager
     * receiver replaces it.
     */
    Playlist playlist;

    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string to
     * decide whether to blank the title, and it is saved across recreation.
     */
    String statusText;
    private TextView trackTitleView;
    TextView currentTimeView;
    /**
     * Cached views looked up on first use; trackTitleView and seekBar are cleared in onStop, and
     * trackTitleView also in playTrack, so they are found again.
     */
    SeekBar seekBar;
    
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   
    AudioCacheService audioCacheService;
    
   private static HomeUpHelper themeHelper = new HomeUpHelper();
   

    
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;

    /**
     * Switches for the context menu entries: ringtone, notification and alarm start off, sharing
     * starts on, and the share action in the options menu starts off.
     */
    private boolean alarmEnabled = false;
    private boolean notificationEnabled = false;
    private boolean ringtoneEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Display rotation read in onCreate; stays -1 if no display is available.
     */
    private int rotation=-1;

    /**
     * Whether the playlist is loaded and expanded through the playlist manager; it decides the
     * refresh action, saving in onStop and restart tracking, and is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Added to list positions to get playlist indexes; nothing here changes it from 0, so a row
     * and its playlist index coincide.
     */
    private int positionOffset;
    
    boolean optionFlag = false;
    /**
     * Item whose track info is being fetched; saved across recreation so the lookup can resume,
     * and cleared in onDestroy or when an asset fails to open.
     */
    AudioItem trackInfoItem;
    /**
     * True while the track info dialog is shown; the trackInfo strings below fill it and are saved
     * with the instance state.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    private Radio90067CacheRefreshTask trackInfoTask;
    TrackInfoLoader trackInfoLoader;
    
    private final Handler handler = new Handler();
    AudioCacheStore pendingLoader;
    boolean pendingPlay;
    /**
     * Set false in onCreate; when true, refreshList starts the first track if the service is idle,
     * or stopped on another playlist.
     */
    boolean pendingPlaylistSync;
    

    /**
     * Shared preferences file holding the shuffle and repeat modes, separate from the
     * activity-private preferences that hold the list position and playback state.
     */
    private static final String AUDIO_PREFERENCES = "com.mivorio.dev276233.app433380.AudioActivity";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_LIST_TOP = "listTop";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String MOCHA_BROWN = "#bebebe";
    /**
     * Dialog ids handled in onCreateDialog and onPrepareDialog; id 0 is a DialogFactory dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    
    /**
     * Creates the connections and runnables once per instance, each holding this activity; the
     * same audio connection is used for every bind and for the unbind in onStop.
     */
    public Radio90067() {
       audioConnection = new Radio90067ServiceConnection(this);
       playlistConnection = new Radio90067CacheConnection(this);
       positionUpdater = new ProgressTimer(new Radio90067BlinkRunnable(this));
       positionRunnable = new PositionRunnable(this);
    }

    
    /**
     * Builds "title (album, artist, year)" from the non-empty parts only; for example, title
     * "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". A shown URI is
     * appended after a space. With no title the URI alone is used, and a null item or a missing
     * URI gives an empty name. The name is always wrapped in the listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String albumText = item.getAlbum();
                String artistText = item.getArtist();
                String yearText = item.getYear();
                boolean hasAlbum = albumText != null && albumText.length() > 0;
                boolean hasArtist = artistText != null && artistText.length() > 0;
                boolean hasYear = yearText != null && yearText.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlayingText += " (";
                    if (hasAlbum) {
                        nowPlayingText += albumText;
                        if (hasArtist) {
                            nowPlayingText += ", " + artistText;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + yearText;
                        }
                    } else if (hasArtist) {
                        nowPlayingText += artistText;
                        if (hasYear) {
                            nowPlayingText += ", " + yearText;
                        }
                    } else if (hasYear) {
                        nowPlayingText += yearText;
                    }

                    nowPlayingText += ")";
                }
                if (item.isUriShown()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                nowPlayingText = item.getUri();
                if (nowPlayingText != null && nowPlayingText.length() > 0) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks, in this order: external storage is mounted, a playlist exists and the index is
     * valid, the item is not a live stream, and a plain ringtone has telephony. The first failed
     * check shows a toast. Otherwise the item, its folder and the type are sent to
     * SetRingtoneService. getTypeLabel throws for a type other than ringtone, notification or
     * alarm, even on the error paths.
     */
    private void setItemAsRingtone(int position, int ringtoneType) {
        final String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    if (selectedItem.getSourceType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeLabel(ringtoneType)),
                                        Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent  = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(ringtoneType)),
                            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * saved first visible row and its pixel offset. Nothing happens when listView is null.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio90067));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int top = preferences.getInt(PREF_LIST_INDEX, 0);
                int lastTop = preferences.getInt(PREF_LIST_TOP, 0);
                // Scrolls the activity's own list using the row index and top offset written by
                // savePreferences; both default to 0.
                getListView().setSelectionFromTop(top, lastTop);
            }

            // A pending sync starts track 0 once playlist and service both exist, but only if the
            // service is idle or stopped on another playlist; the flag is cleared whether or not
            // playback starts.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean playlistIsLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !playlistIsLoaded)) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track and playback state when it plays the same playlist.
     * @param newPlaylist - the playlist to hand to the service
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service holds the activity's current playlist object itself, only the
                // playback state is copied; the index search below runs only for a different
                // object.
                if (!servicePlaylist.equals(playlist)) {
                    // A service playing an unrelated playlist is left alone: this returns before
                    // setPlaylist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept while it still points at the item being played.
                    // Otherwise the playing item is searched for in the new list, first as an item
                    // and then by URI, and -1 means not found.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        // try to find the track in the new playlist
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service without a playlist is handed the new one as it is, with no state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Sets the shuffle mode on the playlists and saves it
     * @param newMode   - the new playlist mode (sequential, shuffle)
     * @param toastMsg  - text to display as a toast
     */
    private void setPlaylistMode(PlaylistMode newMode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newMode);
        }

        // save shuffle mode setting for future sessions
        SharedPreferences preferences = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored as the enum name, which getPlaylistMode parses back with valueOf.
                editor.putString(PREF_PLAYLIST_MODE, newMode.name());
                editor.commit();
            }
        }

        // show toast message if supplied
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Sets the repeat mode on the audio service and the playlist and saves it
     * @param newMode   - the new repeat mode (off, repeat one track, all)
     * @param toastMsg  - text to display as a toast
     */
    private void setRepeatMode(RepeatMode newMode, String toastMsg) {
        // Unlike setPlaylistMode, which changes the service's playlist, the repeat mode goes to
        // the service itself.
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        // save repeat mode setting for future sessions
        SharedPreferences preferences = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored under REPEAT_MODE as the enum name; getRepeatMode falls back to OFF when
                // nothing is stored.
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        // show toast message if supplied
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * A null or empty message shows nothing. The single toast is created on first use with empty
     * text and then only has its text replaced.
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
     * Shows either the Play or the Pause button depending on the playback
     * state of the audio service.
     * @param playing - true if currently playing; false, otherwise
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showingPause = false;
        // Pause shows only when playing is true and the service plays this activity's playlist;
        // otherwise Play shows. Once both buttons are found, one is visible and the other gone.
        if (playing && isServicePlayingPlaylist()) {
            showingPause = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file at the cache
     * path for that URI exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Compares the playlists with isSamePlaylist rather than by object, and is false when the
     * service or the playlist is null; it says nothing about whether audio is actually playing.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a phone type of PHONE_TYPE_NONE
     * gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Maps a RingtoneManager type to its label string; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {
        String label;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * Moves the playlist's current index, hands the playlist to the service and sends a play
     * intent carrying the index.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item is taken from the adapter, so the position has to be a valid adapter row. A
        // null item returns before the service is told anything, although the playlist index has
        // already moved.
        final AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item == null) {
            return;
        }

        if (audioService != null) {
           audioService.setPlaylist(playlist);
           audioService.notifyPlaylistChanged();
           audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // Clearing the cached title view makes updateNowPlaying set the title afresh from the
            // service.
            trackTitleView = null;
            // When not yet bound, the same play intent is used to bind; when already bound, the
            // now-playing display is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
               updateNowPlaying();
            }
        }
    }

   /**
    * Looks up the time view on first use; if the layout lacks it, the text is dropped.
    */
   void setCurrentTimeText(String currentTime) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(currentTime);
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands the playlist to the service and sends the current index (0 without a
            // playlist) with player type 3.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go through the service when it plays this playlist. Otherwise
                // only the playlist's current index moves and the rows are redrawn, and without a
                // playlist a toast shows.
                if (isServicePlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes, reading the current one back from the
                // saved preference.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }
    
    /**
     * Each menu item carries its list row as item id and its action as group id; row plus
     * positionOffset gives the playlist index. An item id of -1 and unknown groups go to the
     * superclass; every other group reports the selection as handled, even when it does nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = false;

        int position = menuItem.getItemId();
        if (position != -1) {
            result = true;
            position += positionOffset;
            switch (menuItem.getGroupId()) {
                // Track info only stores the item and opens the progress dialog; onPrepareDialog
                // then starts the lookup for it.
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            item.getSourceType().isLiveStream();
                            trackInfoItem = item;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                    break;
                case 1:
                    // Each sound type acts only if its switch is still on, matching the entries
                    // onCreateContextMenu offered.
                    if (ringtoneEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Share sends a text/plain ACTION_SEND with the item's now-playing text; a
                    // missing playlist or item shows a toast and starts nothing.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                String text = getNowPlayingText(item);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, UiHelper.getAppTitle(this, actionBarStyle));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    break;

               // download context menu commands

                case 11:  // cache then play
                    // The download goes through the bound cache service when there is one,
                    // otherwise through a DOWNLOAD service intent with the same URI and autoplay
                    // flag; items that are not cacheable, and live streams, are skipped.
                    if (playlist != null) {
                        AudioItem item  = playlist.getItem(position);
                        if (item != null && item.isCacheable() && !item.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                               audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:  // cache but don't play
                   // Same as the case above, with autoplay off.
                   if (playlist != null) {
                      AudioItem item  = playlist.getItem(position);
                      if (item != null && item.isCacheable() && !item.getSourceType().isLiveStream()) {
                         if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, false);
                         } else {
                            Intent intent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
                                                       getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                            startService(intent);
                         }
                      }
                   }
                   break;

                case 13:
                    // Cancelling needs the bound cache service; without it the selection does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:  // play
                   playTrack(position);
                   break;

                case 15:  // play
                   playTrack(position);
                   break;

                case 16:  // pause
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentTrack && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                case 17:  // stop
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentTrack && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                case 18:
                    // For the service's current track, the player is released before the cached
                    // size is reset to 0; for any other row only the size is reset, which needs a
                    // bound cache service. The list is redrawn whenever one of these happened.
                    if (audioService != null && playlist != null) {
                        boolean updateList = false;
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isCurrentTrack && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                           if (audioCacheService != null) {
                              audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                           }
                            updateList =true;
                        } else if (audioCacheService != null) {
                           audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                           updateList =true;
                        }

                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:  // delete from cache
                    // Removal uses the bound cache service, or a DELETE service intent with the
                    // item's URI when none is bound.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                           if (audioCacheService != null) {
                              audioCacheService.removeFromCache(audioItem.getUri());
                           } else {
                              Intent intent = new Intent(
                                    "com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                              intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                              startService(intent);
                           }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }


    /**
     * Records the text in statusText even when no title view exists, so the receivers and
     * onSaveInstanceState still see it.
     */
    void setTrackTitle(String track) {
        statusText = track;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(track);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub; if inflation yields no view the stub is
        // hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
           stub.setLayoutResource(R.layout.radio_controls);
           stub.setInflatedId(View.NO_ID);
           View inflatedView = stub.inflate();
           if (inflatedView == null) {
              stub.setVisibility(View.GONE);
           } else {
              TextView trackTextView = (TextView)inflatedView.findViewById(R.id.track_title);
              if (trackTextView != null) {
                 // parseColor throws IllegalArgumentException on a bad color string, and the view
                 // then keeps its layout color.
                 try {
                    trackTextView.setTextColor(Color.parseColor(MOCHA_BROWN));
                 } catch (IllegalArgumentException e) {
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

        // Starts at -1, so the theme index is computed on the first onCreate of each instance.
        if (actionBarStyle == -1) {
            actionBarStyle = UiHelper.getActivityIndex(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, actionBarStyle);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
           ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio90067_background_image);
        }

        boolean needTrackInfo = false;
        // Restores the track info fields, title and refresh flags, so a recreated activity can
        // reopen a dialog or resume a lookup.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved pending lookup item also counts as needing track info.
            needTrackInfo = showingTrackInfo;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needTrackInfo = true;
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

        pendingPlaylistSync = false;
        // When the manager is not already loading, an expandable playlist is requested with a LOAD
        // intent and arrives later through the receiver; otherwise it is built at once from
        // resources.
        if (!Radio90067_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio90067_track_types, R.array.Radio90067_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The age limit is 0 while track info is shown or pending, and 24 hours
                // (86,400,000 ms) otherwise; the manager interprets it.
                long maxAge = 0;
                if (!showingTrackInfo && !needTrackInfo) {
                    maxAge = 24 * 60 * 60 * 1000; // 24 hours
                }
                Intent expandIntent = new Intent(
                        "com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.action.LOAD", null, this,
                        Radio90067_PlaylistManager.class);
                expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                        "Radio90067_playlist.json");
                expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);
                startService(expandIntent);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // with the saved shuffle and repeat modes, and shown right away.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setFolder("Radio90067/radio_playlist_433380_276233_90067")
                        .addTracks(this, R.array.Radio90067_track_files,
                                R.array.Radio90067_track_titles,
                                R.array.Radio90067_track_descriptions,
                                R.array.Radio90067_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // While the manager is loading, a fresh start recomputes whether the refresh action is
            // needed, and an ongoing expansion shows the spinner, which waits for the menu if it
            // does not exist yet.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio90067_track_types,
                        R.array.Radio90067_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio90067_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);

        WindowManager wm =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }


    /**
     * Entries are added only for a valid playlist index. Each uses the raw info.position as item
     * id, which onContextItemSelected offsets again. Track info is offered only when an item
     * exists, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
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


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 0 comes from DialogFactory; the other two are built here, and any other id goes
        // to the superclass.
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio90067TrackInfoCancelListener(this));
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio90067DismissListener(this))
                        .setOnCancelListener(new Radio90067CancelListener(this));
                AlertDialog alertDialog = builder.create();
                dialog = alertDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

            // With the share action off, its item is removed; when on, its provider gets a share
            // intent for the current track.
            if (shareMenuEnabled) {
                MenuItem shareItem = menu.findItem(R.id.share);
                if (shareItem != null) {
                    ShareActionProvider provider = (ShareActionProvider)
                            shareItem.getActionProvider();
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            } else {
                menu.removeItem(R.id.share);
            }
            inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needed, and a spinner requested before the menu
        // existed is shown now.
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

    
    /**
     * Prefers the service's now-playing text, skipping the no-track string, plus the URI when that
     * is shown. Without a service track it uses the playlist's current item. An empty result falls
     * back to listening_to with the app title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, UiHelper.getAppTitle(this, actionBarStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }
    
    /**
     * Before the menu exists, this only records the request in startProgressWhenReady, and
     * onCreateOptionsMenu calls back here once the refresh item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any request that is still waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    
    @Override
    protected void onDestroy() {
        // After the superclass call, a running track info loader is cancelled, the service
        // reference is dropped and the background image's drawables are released.
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        AudioService aService = audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
           backgroundImage.setImageDrawable(null);
           backgroundImage.setBackgroundDrawable(null);
           backgroundImage = null;
        }
    }
    
    
    @Override
    protected void onListItemClick(ListView listView, View selectedView, int position, long id) {
        // A negative playlist index is ignored, but the superclass is still called.
        int trackPosition = position + positionOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }

        super.onListItemClick(listView, selectedView, position, id);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // true means handled here; cases that set false fall through to UiHelper and then the
        // superclass.
        boolean result = true;
        switch (menuItem.getItemId()) {
            case R.id.refresh:
                   // Saves the scroll position before the list is rebuilt by the expansion.
                   savePreferences();
                   expandPlaylist();
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;

            case R.id.share:
               startActivity(createShareIntent());
               break;

            case R.id.shuffle_mode_on:
                // The shuffle and repeat items set the mode and still return false from this
                // switch, so UiHelper and the superclass also see them.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;

            // Repeat changes need a playlist; without one the item is passed on.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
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
                    AudioService aService = audioService;
                }
                // Reached when there is no valid current track to scroll to.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                result = false;
                break;
        }

        if (result || UiHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return false;
    }


    /**
     * Saves list position and playback state whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }


    /**
     * Stores the first visible row and its top pixel offset, which refreshList restores with
     * setSelectionFromTop. When a playlist exists, its playback state name and current index are
     * stored as well.
     */
    private void savePreferences() {
        int top = getListView().getFirstVisiblePosition();
        // read the top item location
        View topView = getListView().getChildAt(0);
        int firstTop =0;
        if (topView != null) {
            firstTop = topView.getTop();
        }
        
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(PREF_LIST_INDEX, top);
                editor.putInt(PREF_LIST_TOP, firstTop);
                if (playlist != null) {
                    editor.putString(PREF_PLAYER_STATE, playlist.getPlaybackState().name());
                    editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }


    /**
     * Fills the track info's description from the item whose info is shown, and opens the dialog
     * at its top. The item is the pending one; an error path has cleared it, leaving no description.
     */
    void fillInTrackInfo() {
        trackInfoDescription = (trackInfoItem != null) ? trackInfoItem.getDescription() : "";
        trackInfoScrollY = 0;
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
        switch (id) {
            // Starts the loader that fits the pending item: remote metadata for live streams, an
            // asset loader for packaged files, and a metadata loader for other URIs. Each reports
            // through a listener built around this activity and the item, and the loader is kept
            // so onDestroy can cancel it.
            case DIALOG_GETTING_TRACK_INFO: {
                AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        trackInfoItem = item;
                        Radio90067MetadataListener callback = new Radio90067MetadataListener(this, item);
                        RemoteTrackInfoTask loader = new RemoteTrackInfoTask(callback);
                        trackInfoLoader = loader;
                        loader.execute(new String[]{item.getUri()});
                    } else {
                        trackInfoItem = item;
                        Radio90067TrackInfoListener callback = new Radio90067TrackInfoListener(this, item);
                        if (item.isAsset()) {
                            AssetTrackInfoTask loader = new AssetTrackInfoTask(callback);
                            trackInfoLoader = loader;
                            try {
                                String fileName = item.getUri();
                                // The asset path is folder/file, with the built-in folder used
                                // when there is no playlist; a null or empty folder gives the bare
                                // file name.
                                String folder = playlist != null ? playlist.getFolder()
                                        : "Radio90067/radio_playlist_433380_276233_90067";
                                String path = folder != null && !"".equals(folder)
                                        ? folder + "/" + fileName : fileName;
                                loader.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                // When the asset cannot be opened, the loader and pending item are
                                // cleared and a runnable for the item is posted instead.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Radio90067TrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            MetadataLoader loader = new MetadataLoader(callback);
                            trackInfoLoader = loader;
                            loader.execute(new String[]{item.getUri()});
                        }
                    }
                } else if (handler != null) {
                    // With no pending item, an error toast runnable is posted instead of a lookup.
                    handler.post(new Radio90067ErrorToast(this));
                }
                break;
            }
            case DIALOG_TRACK_INFO:
                // Each field's heading, line and text are shown only when its text is non-empty,
                // and all three are hidden otherwise; a missing title shows the no-title string
                // instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView;
                    TextView titleTextView = (TextView)
                            trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // if there's an artist then set the text
                    boolean hasArtist = trackInfoArtist != null &&
                            trackInfoArtist.length() > 0;
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.artist_text);
                    if (hasArtist) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // if there's an album then set the text
                    boolean hasAlbum = trackInfoAlbum != null &&
                            trackInfoAlbum.length() > 0;
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.album_text);
                    if (hasAlbum) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // if there's a year then set the text
                    boolean hasYear = trackInfoYear != null &&
                            trackInfoYear.length() > 0;
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.year_text);
                    if (hasYear) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // if there's a shoutcast then set the text
                    boolean hasShoutcast = trackInfoShoutcast != null &&
                            trackInfoShoutcast.length() > 0;
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.shoutcast_text);
                    if (hasShoutcast) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // if there's a description then set the text
                    boolean hasDescription = trackInfoDescription != null &&
                            trackInfoDescription.length() > 0;
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)
                            trackInfoView.findViewById(R.id.description_text);
                    if (hasDescription) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)
                                    trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so it runs after the dialog's views have been laid out.
                                scrollView.post(new Radio90067ScrollRunnable(this,
                                        scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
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
      // Restart is tracked only for expandable playlists.
      if (playlistExpandable) {
         AnalyticsTracker.trackRestart();
      }
   }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       // The list state is held until onResume, which applies it to the list.
       listState = savedInstanceState.getParcelable("listState");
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is also kept in listState for onResume.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo",
                    trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog is shown; otherwise the last stored
        // value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }


    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Binds with a START action and player type 3 unless a bind is already live or pending.
        if (!serviceBound && !bindRequested) {
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev276233.app433380.audio.action.START", null,
                    this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindRequested = true;
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // sets the field back to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio90067$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio90067$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio90067$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the display from the service if it is already bound; otherwise
        // updateNowPlaying does nothing.
        updateNowPlaying();
    }


    /**
     * Publishes a playlist built without tracks, with the saved modes, through the manager's
     * static holder. It then asks the manager to fill it from the four resource arrays and save
     * the result, which arrives as PLAYLIST_EXPANDED, and shows the spinner.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio90067_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander
                        .setFolder("Radio90067/radio_playlist_433380_276233_90067")
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio90067_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio90067_track_files);
            expandIntent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio90067_track_titles);
            expandIntent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio90067_track_descriptions);
            expandIntent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio90067_track_types);
            expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio90067_playlist.json");
            expandIntent.putExtra(
                    "com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // If the builder gives null, a toast shows and the list is refreshed with the existing
            // playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }


    /**
     * The saved preference wins; without one, the playlist's mode is used, then the service's,
     * then SEQUENTIAL. valueOf throws on an unknown saved name.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE).getString(PREF_PLAYLIST_MODE, null);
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


    final void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.mivorio.dev276233.app433380.Radio90067.PlaylistManager.action.SAVE", null,
                this, Radio90067_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90067_playlist.json");
        // The playlist goes to the manager through its static holder rather than the intent, so it
        // is set before startService.
        Radio90067_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }


    /**
     * Acts only when the service plays this playlist. The title is taken from the service only
     * while the title view is not cached, which playTrack and onStop arrange by clearing it.
     */
    final void updateNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int endTime = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (endTime != -1) {
                    setCurrentTimeText(TimeFormat.formatDuration(endTime));
                } else {
                    setCurrentTimeText("0:00");
                }
                // While playing, the position runnable is scheduled on the time view one second
                // later.
                if (audioService.isPlaying() && (currentTimeView != null)) {
                    currentTimeView.postDelayed(positionRunnable, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved unless the manager is already saving.
      if (playlistExpandable && !Radio90067_PlaylistManager.isSaving(this)) {
         savePlaylist();
      }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinding, unregistering and clearing the cached views undo what onStart set up, so the
        // next start binds, registers and looks the views up again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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
        
        trackTitleView = null;
        seekBar = null;

       hideRefreshProgress();
       AnalyticsTracker.trackStop(this);
   }

    @Override
    protected void onUserLeaveHint() {
        AudioService aService = audioService;
    }

}
