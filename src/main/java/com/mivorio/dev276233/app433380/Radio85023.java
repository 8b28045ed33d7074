/*
 * List activity that shows a radio playlist and drives playback through a bound AudioService.
 * onCreate either asks the playlist manager service to load a saved playlist, when the track
 * arrays are expandable, or builds the playlist directly from resource arrays. onStart binds the
 * audio service and registers three broadcast receivers, and onStop unbinds and unregisters them.
 * The receivers call back into package-private fields and helpers such as playlist, seekBar,
 * progressUpdater, setTrackTitle and updateNowPlaying to keep the controls in step. Shuffle and
 * repeat modes persist in a named preferences file and are pushed into both the activity's
 * playlist and the service. Buttons, the context menu and the options menu turn into service
 * intents, cache actions, sharing and sound requests.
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

public class Radio85023 extends SherlockListActivity implements View.OnClickListener {
  private static boolean sessionFlag = true;
  /**
   * Shared by all instances; onCreate uses it once to decide whether the action bar shows
   * home-as-up for the "gallery" key.
   */
  private static HomeUpHelper themeHelper = new HomeUpHelper();

  private ServiceConnection cacheServiceConnection = new AltCacheServiceConnection(this);

  private CacheSyncTask2 backgroundTask;
  private Parcelable listState;
  private View trackInfoView;
  boolean showingTrackInfo;
  /**
   * -1 means the theme index is not resolved yet; onCreate fills it, and it then selects the
   * action bar theme and the app title used in share text.
   */
  int themeId = -1;
  /**
   * Set when a refresh spinner is requested before the options menu exists. onCreateOptionsMenu
   * replays it, and it is saved with instance state so a pending spinner survives recreation.
   */
  private boolean startProgressWhenReady;
  /**
   * The track info dialog fields are saved in onSaveInstanceState, restored in onCreate and shown
   * by onPrepareDialog for dialog 2, which hides any section whose value is empty.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private ImageView backgroundImage;
  /**
   * Whether the options menu keeps the refresh item; onCreate sets it from whether the playlist is
   * expandable.
   */
  private boolean needsRefreshAction;
  /**
   * Decides whether the playlist is loaded through the playlist manager or built directly, and
   * whether onStop saves it.
   */
  private boolean playlistExpandable;
  private boolean retainingConfiguration;
  private int lastRotation = -1;
  /**
   * These flags gate both the context menu entries and their handlers, so an entry that was not
   * offered does nothing even if selected.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationSoundAllowed = false;
  private boolean alarmSoundAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareAvailable = false;
  private PlaybackMode playerType = PlaybackMode.STREAM;
  Playlist playlist;
  /**
   * When set, the next updateList that has a playlist and a service starts track 0 if the service
   * is idle or stopped on another playlist, then clears itself; onCreate resets it to false.
   */
  boolean pendingListSync;
  boolean playbackPending = false;
  /**
   * Added to list positions to turn them into playlist indices in click and context menu handling.
   */
  private int playlistOffset;
  private Toast toast = null;
  private MenuItem refreshMenuItem;
  /**
   * Posted once on the current time view's queue, one second after updateNowPlaying sees the
   * service playing.
   */
  Runnable positionUpdater = new PlaybackProgressUpdater(this);
  /**
   * Started when the service pauses on this playlist and stopped by the other playback states.
   */
  ProgressTimer progressUpdater = new ProgressTimer(new AltBlinkRunnable(this));
  /**
   * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved with
   * instance state and compared against the no-track label by the receivers.
   */
  String statusText;
  AudioService audioService;
  /**
   * bindRequested blocks a second bind while one is pending; onStop clears both flags after
   * unbinding, so the next onStart binds again.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  private ServiceConnection audioServiceConnection = new AltPlaybackServiceConnection(this);
  private Radio85023$AudioServiceReceiver audioServiceReceiver;
  private Radio85023$SetRingtoneReceiver setRingtoneReceiver;
  private Radio85023$PlaylistManagerReceiver playlistManagerReceiver;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  boolean audioReady;
  AudioCacheService audioCacheService;
  private final Handler handler = new Handler();
  private TextView trackTitleView;
  TextView currentTimeView;
  SeekBar seekBar;
  /**
   * Item whose details dialog 3 is loading; it is saved under GettingTrackInfo so a recreated
   * activity knows a lookup was in progress.
   */
  AudioItem pendingTrackInfoItem;
  AudioCacheStore pendingLoader;
  /**
   * The running details lookup; onDestroy cancels it.
   */
  TrackInfoLoader trackInfoLoader;

  /**
   * Builds "title (album, artist, year)" from whichever parts are non-empty and appends the URI
   * when the item asks for it. An untitled item falls back to its URI alone. The result is always
   * wrapped in the listening_to format. Example: title Song, no album, artist Band, year 1999
   * gives Song (Band, 1999).
   */
  private String getNowPlayingText(final AudioItem audioItem) {
    String nowPlaying = "";

    if (audioItem != null) {
      final String trackInfo = audioItem.getTitle();
      nowPlaying = trackInfo;

      if (trackInfo != null && trackInfo.length() > 0) {
        final String albums = audioItem.getAlbum();
        final String artists = audioItem.getArtist();
        final String years = audioItem.getYear();
        final int albumsLength = albums != null ? albums.length() : 0;
        final int artistsLength = artists != null ? artists.length() : 0;
        final int yearsLength = years != null ? years.length() : 0;
        final boolean haveAlbums = albumsLength > 0;
        final boolean haveArtists = artistsLength > 0;
        final boolean haveYears = yearsLength > 0;
        // The parentheses are added only when at least one part exists, so a bare title gets no
        // empty ().
        if (haveAlbums || haveArtists || haveYears) {
          String meta = trackInfo + " (";
          if (haveAlbums) {
            meta += albums;
            if (haveArtists) {
              meta += ", " + artists;
            }
            if (haveYears) {
              meta += ", " + years;
            }
          } else if (haveArtists) {
            meta += artists;
            if (haveYears) {
              meta += ", " + years;
            }
          } else if (haveYears) {
            meta += years;
          }

          meta += ")";
          nowPlaying = meta;
        }

        // A space separates the URI from any text before it, for example Song (Band) followed by
        // the URI.
        if (audioItem.isUriShown()) {
          if (nowPlaying.length() > 0) {
            nowPlaying += " ";
          }

          nowPlaying += audioItem.getUri();
        }
      } else {
        final String shoutcast = audioItem.getUri();
        if (shoutcast != null && shoutcast.length() > 0) {
          nowPlaying = audioItem.getUri();
        } else {
          nowPlaying = "";
        }
      }

    }

    return getString(R.string.listening_to, nowPlaying);
  }

  /**
   * Starts the ringtone service for one playlist item after a chain of checks, each of which fails
   * with its own toast. External storage must be mounted, a playlist must exist and the index must
   * be valid. The item must not be a live stream, and a ringtone additionally needs phone
   * hardware. The type must be one of the three RingtoneManager types, because getSoundTypeLabel
   * throws for any other.
   */
  private void setAsSound(final int trackId, final int type) {
    final String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        final AudioItem audioItem = playlist.isValidIndex(trackId) ? playlist.getItem(trackId) : null;
        if (audioItem != null) {
          if (audioItem.getSourceType().isLiveStream()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)),
                Toast.LENGTH_LONG).show();
          } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            // The service receives the item, the playlist's folder and the sound type as extras.
            final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
            ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM",
                audioItem);
            ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE",
                type);
            startService(ringtoneIntent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
              .show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(
          this,
          getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Shows the activity's playlist in the list. It creates the adapter on first use and otherwise
   * swaps the playlist into the existing one, then restores the scroll position that
   * savePlaybackState stored. Does nothing when the list view is null.
   */
  void updateList(final ListView listView) {
    if (listView != null) {
      final ListAdapter listAdapter = getListAdapter();
      if (listAdapter == null) {
        setListAdapter(new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_radio85023));
      } else {
        // Any existing adapter is taken to be a PlaylistAdapter; an adapter of another type would
        // make this cast throw ClassCastException.
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
        if (playlistAdapter != null) {
          playlistAdapter.setPlaylist(playlist);
        }
      }

      // These activity-private preferences hold only the list position, apart from the named
      // preferences file that holds the shuffle and repeat modes.
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        final int index = prefs.getInt("listIndex", 0);
        final int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      // A pending sync auto-plays only when it would interrupt nothing: an idle service, or a
      // stopped one holding another playlist. The flag is cleared after the check even when
      // nothing plays.
      if (pendingListSync && playlist != null && audioService != null) {
        final boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist)) {
          playTrack(0);
        }

        pendingListSync = false;
      }
    }
  }

  /**
   * Applies the mode to the activity's playlist and, separately, to the service's playlist, since
   * after syncServicePlaylist these can be different objects. It then persists the mode name so
   * getPlaylistMode returns it on later starts; commit writes synchronously. A null or empty
   * message shows no toast, which is how the options menu paths change the mode silently.
   */
  private void setPlaylistMode(final PlaylistMode newMode, final String message) {
    if (playlist != null) {
      playlist.setPlaylistMode(newMode);
    }

    Playlist aPlaylist = null;
    if (audioService != null) {
      aPlaylist = audioService.getPlaylist();
    }

    if (aPlaylist != null) {
      aPlaylist.setPlaylistMode(newMode);
    }

    final SharedPreferences prefs =
        getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
            Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", newMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Same pattern as setPlaylistMode, except the service receives the mode through its own setter
   * rather than through its playlist.
   */
  private void setRepeatMode(final RepeatMode newMode, final String message) {
    if (audioService != null) {
      audioService.setRepeatMode(newMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(newMode);
    }

    final SharedPreferences prefs =
        getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
            Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", newMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
  RepeatMode getRepeatMode() {
    return RepeatMode.valueOf(getSharedPreferences(
        "com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
  }

  /**
   * Reuses one Toast, so repeated toggles replace the text of that toast instead of creating a new
   * one per call.
   */
  private void showToast(final String message) {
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
   * Shows exactly one of play and pause: pause only when playing is requested and the service is
   * on this playlist. The buttons are looked up lazily and skipped when they are absent from the
   * layout.
   */
  void updatePlayPauseButtons(final boolean playing) {
    final boolean showPause = playing && isPlayingThisPlaylist();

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

  /** Whether the audio cache holds a downloaded file for the given URI. */
  boolean isCached(final String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * Plays the given index. It selects the index in the playlist, pushes the playlist to the
   * service with auto-play off, and starts the service's play action with that index. The item
   * comes from the list adapter, so the adapter must already be installed and its positions must
   * equal playlist indices. Nothing is started without a service, or when the adapter returns
   * null.
   */
  void playTrack(final int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    final AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
    if (audioItem != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.notifyPlaylistChanged();
        audioService.setAutoPlay(false);

        final Intent intent =
            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
        startService(intent);

        // Clearing the cached title view makes updateNowPlaying write the new track's title, here
        // or after binding, because it only sets the title while this field is null.
        trackTitleView = null;

        // An unbound activity binds with the same intent; a bound one refreshes the now-playing
        // area immediately.
        if (!serviceBound) {
          bindRequested = true;
          bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateNowPlaying();
        }
      }
    }
  }

  /**
   * Hands the given playlist to the audio service, keeping the track the service is on selected.
   */
  void syncServicePlaylist(final Playlist newPlaylist) {
    // When the service holds a different object, the new playlist replaces it only if
    // isSamePlaylist says both describe the same playlist, and then takes over the service's
    // current index. That index is kept when its item matches the service's current item;
    // otherwise the item is looked up with indexOf, then indexOfUri. Example: service index 4 no
    // longer matches its current item, indexOf finds that item at 2 in the new copy, so 2 is
    // chosen. An index that stays -1 or is out of range leaves the new playlist's index as it was.
    if (audioService != null && newPlaylist != null) {
      final Playlist svcPlaylist = audioService.getPlaylist();
      if (svcPlaylist != null) {
        if (!svcPlaylist.equals(playlist)) {
          // the service is busy with another playlist, leave it alone
          if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }

          int svcIndex = svcPlaylist.getCurrentIndex();
          if (svcIndex == -1
              || !AudioItem.isSameItem(svcPlaylist.getItem(svcIndex), audioService.getCurrentItem())) {
            final AudioItem serviceItem = audioService.getCurrentItem();
            if (serviceItem != null) {
              svcIndex = newPlaylist.indexOf(serviceItem);
              if (svcIndex == -1) {
                svcIndex = newPlaylist.indexOfUri(serviceItem.getUri());
              }
            } else {
              svcIndex = -1;
            }
          }

          if (newPlaylist.isValidIndex(svcIndex)) {
            newPlaylist.setCurrentIndex(svcIndex);
          }
        }

        // The service's playback state is copied whenever the service had a playlist, including
        // when that playlist equals the activity's.
        newPlaylist.setPlaybackState(audioService.getState());
      }

      // A service with no playlist simply receives the new one.
      audioService.setPlaylist(newPlaylist);
      audioService.notifyPlaylistChanged();
    }
  }

  void setCurrentTimeText(final String time) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }

  /**
   * statusText is updated before the view lookup, so the text is kept for saved state and for the
   * receivers' checks even when the title view is not in the layout.
   */
  void setTrackTitle(final String text) {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }

    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Maps a RingtoneManager type to the label used in setAsSound's toasts; any other type throws
   * IllegalArgumentException.
   */
  private String getSoundTypeLabel(final int type) {
    final String label;
    switch (type) {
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
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return label;
  }

  /**
   * Asks the playlist manager service to expand the playlist from the four track resource arrays.
   * A playlist with the folder, saved modes and owner is built first and published through the
   * manager's static setter. The EXPAND intent then carries the array ids, the save file name and
   * a save-after-expanding flag, and the refresh spinner is shown until the receiver's expanded or
   * error branch hides it. If no playlist can be built, a toast appears and the list is redrawn
   * with the current playlist.
   */
  final void expandPlaylist() {
    final Intent svcIntent =
        new Intent("com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio85023_PlaylistManager.class);

    final PlaylistExpander playlistExpander = new PlaylistExpander(this);
    final Playlist expandedPlaylist =
        playlistExpander
            .setFolder("Radio85023" + "/"
                + "radio_playlist_433380_276233_85023")
            .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName()).build();

    if (expandedPlaylist != null) {
      Radio85023_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

      svcIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio85023_track_files);

      svcIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio85023_track_titles);

      svcIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio85023_track_descriptions);

      svcIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio85023_track_types);

      // The LOAD and SAVE requests use the same file name, so load, expand and save all work on
      // one file.
      svcIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
          "Radio85023" + "_"
              + "playlist.json");

      svcIntent.putExtra(
          "com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(svcIntent);

      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateList(getListView());
    }
  }

  /**
   * A saved mode takes priority. Without one, the activity's playlist supplies the mode, then the
   * service, and SEQUENTIAL is the last fallback. A saved string that is not a PlaylistMode name
   * makes valueOf throw.
   */
  final PlaylistMode getPlaylistMode() {
    String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
        MODE_PRIVATE).getString("PLAYLIST_MODE", null);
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

  /**
   * Stores the first visible row and its pixel offset so that updateList can restore the scroll
   * with setSelectionFromTop. Example: row 12 scrolled 30 px off the top saves listIndex 12 and
   * listTop -30, and an empty list saves offset 0. The playlist's playback state and current index
   * are stored alongside when a playlist exists.
   */
  private void savePlaybackState() {
    final int firstVisiblePosition = getListView().getFirstVisiblePosition();
    final View v = getListView().getChildAt(0);
    final int top = (v == null) ? 0 : v.getTop();

    final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", firstVisiblePosition);
        editor.putInt("listTop", top);

        if (playlist != null) {
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * True only when both the service and a playlist exist and isSamePlaylist matches them, the same
   * test syncServicePlaylist applies to objects that are not equal.
   */
  final boolean isPlayingThisPlaylist() {
    boolean result = false;

    if (audioService != null && playlist != null) {
      result = playlist.isSamePlaylist(audioService.getPlaylist());
    }

    return result;
  }

  /**
   * A missing TelephonyManager counts as phone-capable; only a reported phone type of NONE counts
   * as no telephony, which blocks ringtones.
   */
  private boolean hasTelephony() {
    final TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null
        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Builds share text from the best source available. It first uses the service's now-playing text
   * unless that is the no-track label, plus the URI when the item shows it. Otherwise it uses the
   * playlist's current item, and when both yield nothing, the app title in the listening_to
   * format.
   */
  private Intent createShareIntent() {
    String nowPlaying = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
      final String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        nowPlaying = getString(R.string.listening_to, title);
      }

      final AudioItem audioItem = audioService.getCurrentItem();
      if (audioItem != null && audioItem.isUriShown()) {
        if (nowPlaying.length() > 0) {
          nowPlaying += " ";
        }

        nowPlaying += audioItem.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      nowPlaying = getNowPlayingText(playlist.getCurrentItem());
    }

    if (nowPlaying.length() == 0) {
      nowPlaying =
          getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
    }

    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

    return shareIntent;
  }

  /**
   * If the refresh item exists, the spinner replaces it now; otherwise the request is remembered
   * and onCreateOptionsMenu shows it once the item is created.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    } else {
      startProgressWhenReady = true;
    }
  }

  /**
   * The pending flag is always cleared, so a spinner requested before the menu existed is not
   * shown later.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }

    startProgressWhenReady = false;
  }

  /**
   * Refreshes the title, time and buttons from the service, but only when it is on this playlist.
   * The title is written only while the cached view is null, which it is after onStop or playTrack
   * clear it. A position of -1 shows 0:00. While the service plays, the position updater is posted
   * once on the time view, one second later.
   */
  final void updateNowPlaying() {
    if (audioService != null && isPlayingThisPlaylist()) {
      if (audioService.hasCurrentTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }

        final int position = audioService.getPosition();
        if (position != -1) {
          setCurrentTimeText(TimeFormat.formatDuration(position));
        } else {
          setCurrentTimeText("0:00");
        }

        if (audioService.isPlaying() && currentTimeView != null) {
          currentTimeView.postDelayed(positionUpdater, 1000);
        }
      } else {
        setCurrentTimeText("0:00");
      }

      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * Publishes the activity's playlist through the manager's static setter, then starts the SAVE
   * action with the shared file name; the setter comes first because the intent itself carries no
   * playlist.
   */
  final void savePlaylist() {
    final Intent savePlaylistIntent =
        new Intent("com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.action.SAVE", null,
            this, Radio85023_PlaylistManager.class);

    savePlaylistIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
        "Radio85023" + "_" + "playlist.json");

    Radio85023_PlaylistManager.setCurrentPlaylist(playlist);

    startService(savePlaylistIntent);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    AnalyticsTracker.trackBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Handles the control buttons. Play pushes the playlist and resumes at its current index, or 0
   * without a playlist; pause and stop go straight to the service. Previous and next go to the
   * service when it plays this playlist, and otherwise only move the local selection. The shuffle
   * box toggles between SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK,
   * ALL_TRACKS and back to OFF, each with a toast.
   */
  @Override
  public void onClick(final View view) {
    if (view != null) {
      final int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.notifyPlaylistChanged();

          final Intent intent =
              new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);

          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          final Intent intent =
              new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          final Intent intent =
              new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        if (isPlayingThisPlaylist()) {
          final Intent intent =
              new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToPrevious();
          final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
          if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingThisPlaylist()) {
          final Intent intent =
              new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToNext(AdvanceMode.MANUAL);

          final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
          if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        final RepeatMode repeatMode = getRepeatMode();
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
        }
      }
    }
  }

  /**
   * Menu item ids are list positions, as onCreateContextMenu adds them, and playlistOffset turns
   * them back into playlist indices; the group id picks the action. An id of -1 or an unknown
   * group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(final android.view.MenuItem item) {
    boolean result = true;
    final int itemId = item.getItemId();
    if (itemId != -1) {
      final int position = playlistOffset + itemId;

      switch (item.getGroupId()) {
        case 1:
          // Each sound type runs only if its flag allows it, repeating the check made when the
          // menu was built.
          if (ringtoneAllowed) {
            setAsSound(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 3:
          if (alarmSoundAllowed) {
            setAsSound(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 2:
          if (notificationSoundAllowed) {
            setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 4:
          // Shares the chosen row's text rather than the current track's, falling back to the app
          // title when the text comes out empty.
          if (shareAllowed) {
            Intent shareIntent = null;
            if (playlist != null) {
              final AudioItem audioItem = playlist.getItem(position);
              if (audioItem != null) {
                String text = getNowPlayingText(audioItem);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to,
                      UiHelper.getAppTitle(this, themeId));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
        case 6:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              final boolean isRemoteContent = audioItem.getSourceType().isLiveStream();
              // Showing dialog 3 makes the framework call onPrepareDialog, which starts the
              // details lookup for this item.
              pendingTrackInfoItem = audioItem;
              showDialog(3);
            }
          }
          break;
        case 13:
          if (playlist != null && audioCacheService != null) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }

          break;
        case 12:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(position);
            // Downloads are only for cacheable, non-live items. With the cache service connected
            // the call goes direct; otherwise an intent starts the service with the URI and the
            // auto-play flag. That flag is false here and true for group 11, matching the third
            // argument of the direct call.
            if (audioItem != null && audioItem.isCacheable()
                && !audioItem.getSourceType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, false);
              } else {
                final Intent intent =
                    new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
                    audioItem.getUri());
                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        case 11:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(position);
            // Same as group 12, but with auto-play requested.
            if (audioItem != null && audioItem.isCacheable()
                && !audioItem.getSourceType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUri(), false, true);
              } else {
                final Intent intent =
                    new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
                    audioItem.getUri());
                intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case 19:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              // Removal goes to the connected cache service or, without one, to a DELETE intent
              // carrying the URI.
              if (audioCacheService != null) {
                audioCacheService.removeFromCache(audioItem.getUri());
              } else {
                final Intent intent =
                    new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
                    audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        // Groups 14 and 15 both play the chosen row.
        case 14:
          playTrack(position);
          break;
        case 15:
          playTrack(position);
          break;
        case 17:
          if (audioService != null && playlist != null) {
            // Stop, and pause below, act only on the row that is the current track of the playlist
            // the service is playing; auto-play is switched off first.
            if (isPlayingThisPlaylist() && playlist.isCurrentIndex(position)) {
              audioService.notifyPlaylistChanged();
              audioService.setAutoPlay(false);
              final Intent intent =
                  new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        case 16:
          if (audioService != null && playlist != null) {
            if (isPlayingThisPlaylist() && playlist.isCurrentIndex(position)) {
              audioService.notifyPlaylistChanged();
              audioService.setAutoPlay(false);
              final Intent intent =
                  new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        case 18:
          if (audioService != null && playlist != null) {
            // Resets the cached size of the row's item to 0, releasing the player first if that
            // item is the playing track. The list is redrawn only when something was reset.
            boolean changed = false;
            if (isPlayingThisPlaylist() && playlist.isCurrentIndex(position)) {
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
            }

            if (changed) {
              final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
              if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
              }
            }
          }
          break;
        default:
          result = super.onContextItemSelected(item);
      }
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // The controls layout is inflated into the stub. An inflated id of -1, which is View.NO_ID,
    // keeps the ids from the controls layout itself, which the later findViewById calls use.
    final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (controlsStub != null) {
      controlsStub.setLayoutResource(R.layout.radio_controls);
      controlsStub.setInflatedId(-1);
      final View inflated = controlsStub.inflate();
      if (inflated == null) {
        controlsStub.setVisibility(View.GONE);
      } else {
        final TextView trackTextView = (TextView) inflated.findViewById(R.id.track_title);
        if (trackTextView != null) {
          // parseColor throws IllegalArgumentException for a malformed string, in which case the
          // layout's own color stays.
          try {
            trackTextView.setTextColor(Color.parseColor("#bebebe"));
          } catch (final IllegalArgumentException e) {
            // keep the default text color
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

    // The theme index drives the action bar styling below and the app title used in share text.
    if (themeId == -1) {
      themeId = UiHelper.getActivityIndex((Context) this);
    }

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      UiHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "gallery"));
      UiHelper.applyTheme(this, actionBar, themeId);
    }

    final ListView listView = getListView();
    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageSampler.loadBitmapInto(backgroundImage, getResources(),
          R.drawable.radio85023_background_image);
    }

    boolean needData = false;

    // Restores the track info dialog fields, the title and the menu flags. needData is true when
    // the info dialog was showing or a lookup was pending.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      needData = showingTrackInfo || pendingTrackInfoItem != null;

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

      needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    pendingListSync = false;
    // A load already in progress is not restarted; its broadcast is handled by the playlist
    // manager receiver registered in onStart.
    final boolean loading = Radio85023_PlaylistManager.isLoading(this);
    if (!loading) {
      playlistExpandable =
          Playlist
              .isExpandable(this,
                  R.array.Radio85023_track_types,
                  R.array.Radio85023_track_files);

      // An expandable playlist is loaded by the manager service with a maximum age of 0 when track
      // info is needed, and one day otherwise (1000 × 60 × 60 × 24 = 86,400,000 ms). The
      // receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches handle the outcome.
      if (playlistExpandable) {
        needsRefreshAction = true;

        final long maxAgeMillis;
        if (showingTrackInfo || needData) {
          maxAgeMillis = 0;
        } else {
          maxAgeMillis = 1000L * 60 * 60 * 24;
        }

        final Intent svcIntent =
            new Intent("com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.action.LOAD",
                null, this, Radio85023_PlaylistManager.class);

        svcIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
            "Radio85023" + "_"
                + "playlist.json");

        svcIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);

        startService(svcIntent);
      } else {
        // A playlist that cannot be expanded is built right here from the four track resource
        // arrays with the saved modes, and is shown immediately.
        final PlaylistExpander playlistExpander = new PlaylistExpander(this);
        playlist =
            playlistExpander.setFolder("Radio85023" + "/"
                + "radio_playlist_433380_276233_85023")
                .addTracks(this, R.array.Radio85023_track_files, R.array.Radio85023_track_titles,
                    R.array.Radio85023_track_descriptions, R.array.Radio85023_track_types)
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();

        updateList(listView);
      }
    } else {
      // While a load is running, expandability is recomputed only on a fresh start, because
      // recreation already restored it; the spinner is shown again if the manager is expanding.
      if (savedInstanceState == null) {
        playlistExpandable =
            Playlist
                .isExpandable(this,
                    R.array.Radio85023_track_types,
                    R.array.Radio85023_track_files);
        needsRefreshAction = playlistExpandable;
      }

      if (Radio85023_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // While this activity is in front, the volume keys control the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AnalyticsTracker.trackCreate();

    ServiceHelper.init(this);

    final Display display =
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
  }

  /**
   * Builds the row menu, for valid playlist rows only. Each entry's id is the list position, and
   * its group id is the action onContextItemSelected runs: 6 details, 1 ringtone, 2 notification,
   * 3 alarm, 4 share. The ringtone entry also needs telephony. A row without an item gets a
   * generic header but still offers the sound and share entries.
   */
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View view,
      final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    // menuInfo must be an AdapterContextMenuInfo, as it is for the list view that onCreate
    // registers.
    final AdapterView.AdapterContextMenuInfo adapterMenuInfo =
        (AdapterView.AdapterContextMenuInfo) menuInfo;
    final int trackIndex = adapterMenuInfo.position + playlistOffset;
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      final AudioItem audioItem = playlist.getItem(trackIndex);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(
            6,
            adapterMenuInfo.position,
            0,
            R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneAllowed && hasTelephony()) {
        menu.add(
            1,
            adapterMenuInfo.position,
            0,
            R.string.audio_context_menu_ringtone);
      }

      if (notificationSoundAllowed) {
        menu.add(
            2,
            adapterMenuInfo.position,
            0,
            R.string.audio_context_menu_notification_sound);
      }

      if (alarmSoundAllowed) {
        menu.add(
            3,
            adapterMenuInfo.position,
            0,
            R.string.audio_context_menu_alarm_sound);
      }

      if (shareAllowed) {
        menu.add(
            4,
            adapterMenuInfo.position,
            0,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 0 comes from DialogFactory. Dialog 2 is the track info dialog, whose inflated view is
   * kept in trackInfoView for onPrepareDialog to fill. Dialog 3 is an indeterminate progress
   * dialog shown during a details lookup, with a cancel listener.
   */
  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;

    switch (id) {
      case 0:
        dialog = DialogFactory.createDialog(this);
        break;
      case 2:
        trackInfoView =
            LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog =
            new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                    new ConfirmDialogClickListener(this)).setOnCancelListener(
                    new RadioCancelFlagListener(this)).create();
        break;
      case 3:
        final ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new CancelMetadataListener(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * Inflates the radio menu, then the default menu. When sharing is available, the share item gets
   * a share intent built at this moment; otherwise the item is removed. The refresh item is kept
   * and remembered only when needsRefreshAction is set, and a spinner requested earlier is shown
   * on it now.
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareAvailable) {
      final MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        final ShareActionProvider shareProvider =
            (ShareActionProvider) shareItem.getActionProvider();
        shareProvider.setShareHistoryFileName("share_history.xml");
        shareProvider.setShareIntent(createShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }

    menuInflater.inflate(R.menu.default_options_menu, menu);
    if (needsRefreshAction) {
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
   * Cancels any running details lookup and drops the service and pending item references. It also
   * clears the background image's drawables so the view no longer holds the loaded bitmap.
   */
  @Override
  protected void onDestroy() {
    AnalyticsTracker.trackDestroy(this);

    super.onDestroy();

    final AudioService svc = audioService;
    if (trackInfoLoader != null) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }

    pendingTrackInfoItem = null;
    audioService = null;

    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * List positions map to playlist indices through playlistOffset; a negative result plays
   * nothing.
   */
  @Override
  protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
    final int trackIndex = playlistOffset + position;
    if (trackIndex >= 0) {
      playTrack(trackIndex);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Items that set handled return true. The shuffle items change the mode but leave handled false,
   * so they continue to UiHelper.handleOptionsItem and then the superclass. The repeat items count
   * as handled only with a playlist, and refresh saves the scroll position before expanding.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          final Intent intent =
              new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }

        handled = true;
        break;
      case R.id.refresh:
        savePlaybackState();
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
          final AudioService svc = audioService;
        }
        // Reached when there is no playlist, no service, no current track or no valid current
        // index.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }

    // Fallback order: handled here, then UiHelper, then the superclass.
    return handled ? true : UiHelper.handleOptionsItem(this, item) ? true : super
        .onOptionsItemSelected(item);
  }

  /**
   * Saves the scroll position and playback state on every pause and resets the flag that
   * onRetainNonConfigurationInstance sets.
   */
  @Override
  protected void onPause() {
    AnalyticsTracker.trackPause(this);

    super.onPause();

    savePlaybackState();

    retainingConfiguration = false;
  }

  /**
   * Fills dialog 2 from the trackInfo fields, and for dialog 3 starts the lookup for
   * pendingTrackInfoItem.
   */
  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          // An empty title shows the track_has_no_title text rather than hiding the row.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleView.setText(trackInfoTitle);
          } else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }

        final View artistsHeading = trackInfoView.findViewById(R.id.artist_heading);
        final View artistsLine = trackInfoView.findViewById(R.id.artist_line);
        final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Artist, album, year, shoutcast and description each show their heading, divider line and
        // text together when the value is non-empty, and hide all three otherwise.
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistsHeading != null) {
            artistsHeading.setVisibility(View.VISIBLE);
          }

          if (artistsLine != null) {
            artistsLine.setVisibility(View.VISIBLE);
          }

          if (artistView != null) {
            artistView.setText(trackInfoArtist);
            artistView.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistsHeading != null) {
            artistsHeading.setVisibility(View.GONE);
          }

          if (artistsLine != null) {
            artistsLine.setVisibility(View.GONE);
          }

          if (artistView != null) {
            artistView.setVisibility(View.GONE);
          }
        }

        final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        final View albumLine = trackInfoView.findViewById(R.id.album_line);
        final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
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

        final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        final View yearLine = trackInfoView.findViewById(R.id.year_line);
        final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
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

        final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        final TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

        final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        final TextView descriptionView =
            (TextView) trackInfoView.findViewById(R.id.description_text);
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

            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll position is applied from a runnable posted to the scroll view rather
              // than set here directly.
              scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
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
      final AudioItem audioItem = pendingTrackInfoItem;
      if (audioItem != null) {
        // Live streams go to the remote task with the URI; other items are read from assets or
        // through MetadataLoader.
        if (audioItem.getSourceType().isLiveStream()) {
          pendingTrackInfoItem = audioItem;
          final AltMetadataCallback callback = new AltMetadataCallback(this, audioItem);
          final RemoteTrackInfoTask remoteTrackInfoTask = new RemoteTrackInfoTask(callback);
          trackInfoLoader = remoteTrackInfoTask;
          remoteTrackInfoTask.execute(audioItem.getUri());
        } else {
          pendingTrackInfoItem = audioItem;
          final TrackInfoReadyListener trackInfoReadyListener =
              new TrackInfoReadyListener(this, audioItem);

          if (audioItem.isAsset()) {
            final AssetTrackInfoTask assetTrackInfoTask =
                new AssetTrackInfoTask(trackInfoReadyListener);
            trackInfoLoader = assetTrackInfoTask;

            try {
              // Asset names are relative to the playlist folder: URI a.mp3 in folder F opens
              // F/a.mp3, and an empty or null folder leaves the name as it is.
              String assetFileName = audioItem.getUri();
              final String playlistFolder = playlist.getFolder();
              if (playlistFolder != null && !"".equals(playlistFolder)) {
                assetFileName = playlistFolder + "/" + assetFileName;
              }

              final AssetFileDescriptor fd = getAssets().openFd(assetFileName);
              assetTrackInfoTask.execute(fd);
            } catch (final IOException e) {
              e.printStackTrace();
              trackInfoLoader = null;
              pendingTrackInfoItem = null;
              if (handler != null) {
                handler.post(new UnknownTrackInfoRunnable(this, audioItem));
              }
            }
          } else {
            final MetadataLoader metadataLoader = new MetadataLoader(trackInfoReadyListener);
            trackInfoLoader = metadataLoader;

            metadataLoader.execute(audioItem.getUri());
          }
        }
      } else if (handler != null) {
        // With no pending item, an error toast runnable is posted instead of starting a lookup.
        handler.post(new TrackInfoErrorToast(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AnalyticsTracker.trackRestart();
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // The list state is only stored here; onResume applies it once the list is ready and then
    // clears it.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      // Cleared so that later resumes do not jump back to this saved position.
      listState = null;
    }

    AnalyticsTracker.trackResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that a configuration change is retaining the instance; onPause resets the flag.
    retainingConfiguration = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves the list scroll, the dialog state and the flags onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // The info dialog's scroll offset is read from the live view only while the dialog shows;
    // otherwise no offset is saved and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      final View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollViewView != null) {
        trackInfoScrollY = scrollViewView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);

    outState.putString("TrackInfoAlbum", trackInfoAlbum);

    outState.putString("TrackInfoArtist", trackInfoArtist);

    outState.putString("TrackInfoYear", trackInfoYear);

    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);

    outState
        .putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady",
        startProgressWhenReady);

    outState.putBoolean("NeedRefreshAction", needsRefreshAction);

    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  /**
   * Binds the audio service once per start and registers the three receivers if they are not
   * registered. It then refreshes the now-playing area from the service.
   */
  @Override
  protected void onStart() {
    super.onStart();
    AnalyticsTracker.trackStart(this);

    UiHelper.updateActionBar(getSupportActionBar(), themeId);

    playerType = PodcastPreferences.getPlaybackMode(this);

    // bindRequested covers the time between bindService and the connection being marked bound, so
    // a second onStart does not bind twice.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      final Intent intent =
          new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this,
              AudioService.class);
      intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");

      // Each filter adds the default category alongside its actions.
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new Radio85023$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (setRingtoneReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");

      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      setRingtoneReceiver = new Radio85023$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter(
              "com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction(
          "com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction(
          "com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction(
          "com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction(
          "com.mivorio.dev276233.app433380.Radio85023.PlaylistManager.broadcast.ERROR");

      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new Radio85023$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

    updateNowPlaying();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving, and cancels the background
   * task. It then unbinds and unregisters everything onStart set up, and clears the cached title
   * view and seek bar so they are looked up again after the next start.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (playlistExpandable) {
      if (!Radio85023_PlaylistManager.isSaving(this)) {
        savePlaylist();
      }
    }

    if (backgroundTask != null) {
      backgroundTask.cancel(true);
      backgroundTask = null;
    }

    if (serviceBound) {
      unbindService(audioServiceConnection);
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

    // A null title view also makes the next updateNowPlaying rewrite the title.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    AnalyticsTracker.trackStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    final AudioService svc = audioService;
  }
}
