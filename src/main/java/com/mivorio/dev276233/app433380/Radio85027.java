/*
 * Runs a radio playlist screen. It lists the tracks, mirrors the player service's state in a title
 * line, elapsed time, seek bar and play/pause buttons, and sends play, pause, stop, skip, download
 * and cache commands as service intents or direct calls. onCreate builds the playlist directly or
 * asks Radio85027_PlaylistManager to load or expand it, with playlists passing through the
 * manager's static slot; onStart then binds the player service and registers the three receivers
 * that onStop unregisters and unbinds again. The receivers work on the package-visible fields here
 * (playlist, audioService, seekBar, positionTimer, statusText), and most updates apply only while
 * isSamePlaylist says the service is on this screen's list. Shuffle and repeat choices persist in
 * the shared AudioActivity preferences and are copied onto both the activity's and the service's
 * playlists, while list scroll and playback state go to the activity's own preferences on pause
 * and refresh.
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

import java.io.IOException;

public class Radio85027 extends SherlockListActivity
    implements
        View.OnClickListener
{
    /**
     * Marks playerTypeId as not yet chosen; onCreate then replaces it with
     * UiHelper.getActivityIndex.
     */
    private static final int NO_PLAYER_TYPE_ID = -1;

    /**
     * ONE_DAY_MS is 24 × 3,600,000 = 86,400,000 ms, which still fits in an int; onCreate passes it
     * as the maximum age of the stored playlist.
     */
    private static final int ONE_HOUR_MS = 60*60*1000;
    private static final int ONE_DAY_MS = 24*ONE_HOUR_MS;

    /**
     * A context-menu item's group id picks the action in onContextItemSelected, while its item id
     * carries the list row; onCreateContextMenu adds items only from groups 1 to 4 and 6.
     */
    private static final int CONTEXT_MENU_RINGTONE_GROUP_ID = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND_GROUP_ID = 3;
    private static final int CONTEXT_MENU_SHARE_GROUP_ID = 4;
    private static final int CONTEXT_MENU_TRACK_INFO_GROUP_ID = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_ONLY_GROUP_ID = 12;
    private static final int CONTEXT_MENU_DOWNLOAD_CANCEL_GROUP_ID = 13;
    private static final int CONTEXT_MENU_SET_SELECTED_GROUP_ID = 14;
    private static final int CONTEXT_MENU_PLAY_SELECTED_GROUP_ID = 15;
    private static final int CONTEXT_MENU_PAUSE_SELECTED_GROUP_ID = 16;
    private static final int CONTEXT_MENU_STOP_SELECTED_GROUP_ID = 17;
    private static final int CONTEXT_MENU_JUMP_TO_SELECTED_GROUP_ID = 18;
    private static final int CONTEXT_MENU_CLEAR_CACHE_GROUP_ID = 19;

    /**
     * Ids for showDialog: onCreateDialog builds each dialog once, and onPrepareDialog refills it
     * every time it is shown.
     */
    private static final int DIALOG_TYPE_STANDARD = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_PREPARE = 3;

    /**
     * Bundle keys written by onSaveInstanceState; onCreate reads them back, except listState,
     * which onRestoreInstanceState reads.
     */
    private static final String STATE_PARTIAL_LIST = "listState";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE= "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";

    /**
     * Passed to UiHelper for theming, for the action bar and for the app title used in share text.
     */
    int playerTypeId = NO_PLAYER_TYPE_ID;

    private PlaybackMode playerType = PlaybackMode.STREAM;

    private static boolean autoPlayEnabled = true;
    /**
     * The list this screen shows. The playlist receiver replaces it when the manager finishes, and
     * isSamePlaylist against the service's list decides whether player broadcasts and controls
     * apply to it.
     */
    Playlist playlist;
    /**
     * Added to a list row index to get a playlist index. It is private and nothing here assigns
     * it, so it stays 0 and rows map one to one onto playlist items.
     */
    private int listOffset;
    /**
     * True when the track resources need expansion. In onCreate it chooses between loading through
     * the manager service and building the list directly, and in onStop it decides whether to
     * save.
     */
    private boolean playlistExpandable;
    private Radio85027$PlaylistManagerReceiver playlistReceiver;
    private PlaylistCacheTask loadTask;

    /**
     * When set, the next refreshList starts track 0 if the service is idle, or stopped on another
     * list, and then clears the flag.
     */
    boolean needsPlaylistSync;

    /**
     * Null until a service instance is stored here, and null again after onDestroy; callers check
     * it or go through isServicePlayingPlaylist, which is false without it.
     */
    AudioService audioService;
    /**
     * serviceBound tells onStop whether to unbind. bindRequested keeps onStart and playTrack from
     * binding again while a bind is pending, and onStop clears the two together.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean serviceConnected;
    /**
     * When set, downloads, cancels and cache deletes call it directly; otherwise downloads and
     * deletes go out as intents to AudioCacheService, and a cancel does nothing.
     */
    AudioCacheService audioCacheService;

    /**
     * These private flags are not changed anywhere in the class, so the context menu offers only
     * track info and share, and onCreateOptionsMenu removes the share action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInActionBar = false;

    AudioCacheStore playlistLoader;

    /**
     * Content of the track info dialog. onPrepareDialog reads it, and the saved-state bundle keeps
     * it across recreation together with the description's scroll offset.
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
     * Copy of the last text given to setTrackTitle, so receivers can compare it with the no-track
     * string and it can be restored after recreation.
     */
    String statusText;

    /**
     * Item whose details DIALOG_TRACK_PREPARE is fetching. It must be set before showDialog,
     * because onPrepareDialog starts the fetch from it and posts an error runnable without it.
     */
    AudioItem pendingTrackItem;
    /**
     * The running track info fetch; onDestroy cancels it.
     */
    TrackInfoLoader trackInfoTask;

    /**
     * The refresh action from the options menu, or null while the menu doesn't exist or hides
     * refresh; the spinner is shown by swapping its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the refresh action is offered; onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    private boolean retainingConfig;

    private View trackInfoView;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu shows the
     * spinner once the menu is built.
     */
    private boolean startProgressWhenReady;

    private Radio85027$AudioServiceReceiver audioServiceReceiver;
    private Radio85027$SetRingtoneReceiver ringtoneReceiver;

    boolean exitRequested = false;
    /**
     * Looked up lazily by setTimeText and the state receiver; onStop drops seekBar so it is looked
     * up again after a restart.
     */
    TextView timeCurrentView;
    SeekBar seekBar;

    /**
     * Cached title view. playTrack and onStop null it, and updateNowPlaying only rewrites the
     * title while it is null, so clearing it is how a fresh title is requested.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * A single reused Toast, so a quick series of messages replaces one another instead of
     * queuing.
     */
    private Toast toast = null;
    /**
     * Created with the activity on the main thread; onPrepareDialog posts the track info fallback
     * and error runnables through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at creation, or -1 if no display was returned.
     */
    private int displayRotation = -1;

    /**
     * Preference key for the saved playlist mode, written by setPlaylistMode and read first by
     * getPlaylistMode.
     */
    private static final String STATE_PLAYLIST_MODE = "PLAYLIST_MODE";

    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    private ServiceConnection audioServiceConnection = new Radio85027PlayerConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio85027CacheConnection(this);

    /**
     * The player receiver starts it for the Paused state and stops it for the other states.
     */
    ProgressTimer positionTimer = new ProgressTimer(new Radio85027BlinkRunnable(this));
    /**
     * updateNowPlaying posts it one second ahead while the service plays.
     */
    Runnable positionUpdater = new Radio85027ProgressRunnable(this);

    /**
     * Builds the listening-to text for one item: its title, then in parentheses whichever of
     * artist, album and year are non-empty, comma-separated, then the URI if the item says to show
     * it. An untitled item uses just its URI. Title "Song", artist "A", no album and year "1999"
     * give "Song (A, 1999)". A null item still goes through the R.string.listening_to template,
     * with an empty string.
     */
    private String getNowPlayingText(AudioItem audioItem)
    {
        String text = "";
        if (audioItem != null)
        {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0)
            {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                // Parentheses appear only when at least one of the three is present; otherwise the
                // title stands alone.
                if (haveArtist || haveAlbum || haveYear)
                {
                    text += " (";
                    if (haveArtist)
                    {
                        text += artist;
                        if (haveAlbum)
                        {
                            text += ", " + album;
                        }
                        if (haveYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (haveAlbum)
                    {
                        text += album;
                        if (haveYear)
                        {
                            text += ", " + year;
                        }
                    }
                    else if (haveYear)
                    {
                        text += year;
                    }
                    text += ")";
                }

                // The URI is appended only after a title, because the untitled branch already
                // shows it alone.
                if (audioItem.isUriShown())
                {
                    if (text.length() > 0)
                    {
                        text += " ";
                    }
                    text += audioItem.getUri();
                }
            }
            else
            {
                text = audioItem.getUri();
                // A null URI becomes the empty string, so the template never receives null.
                if (text == null || text.length() == 0)
                {
                    text = "";
                }
                else
                {
                    text = audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream and, for TYPE_RINGTONE, that the device has telephony; the
     * first failed check shows a long toast. An item that passes every check goes to
     * SetRingtoneService with the item, the playlist folder and the type.
     */
    private void setItemAsRingtone(final int position, final int ringtoneType)
    {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state))
        {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
        else if (playlist != null)
        {
            AudioItem audioItem = null;
            // An out-of-range position leaves the item null and ends at the could-not-get-item
            // toast.
            if (playlist.isValidIndex(position))
            {
                audioItem = playlist.getItem(position);
            }

            if (audioItem != null)
            {

                // Live streams are refused for all three sound types, while notification and alarm
                // sounds skip the telephony check that ringtones need.
                if (audioItem.getSourceType().isLiveStream())
                {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG)
                         .show();
                }
                else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                         .show();
                }
                else
                {
                    final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", audioItem);
                    ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(ringtoneIntent);
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                     .show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                 .show();
        }
    }

    /**
     * Names the sound type for toasts. Any type other than alarm, notification or ringtone throws
     * IllegalArgumentException, and setItemAsRingtone only passes those three.
     */
    private String getRingtoneTypeName(int type)
    {
        String ringtoneActionName;
        switch (type)
        {
            case RingtoneManager.TYPE_ALARM:
                ringtoneActionName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneActionName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneActionName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ringtoneActionName;
    }

    /**
     * Installs a PlaylistAdapter for the current playlist or points the existing one at it,
     * scrolls to the row saved by savePlayerPreferences and, if needsPlaylistSync is set, may
     * start playback. A null list argument skips all of this; otherwise the list is fetched again
     * through getListView for the scroll.
     */
    void refreshList(ListView list)
    {
        if (list != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this,
                                                    playlist,
                                                    R.layout.audio_list_row_radio85027));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop default to 0, so a first run starts at the top.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int position = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                list = getListView();
                list.setSelectionFromTop(position, top);
            }

            if (needsPlaylistSync && playlist != null && audioService != null)
            {
                boolean sync = playlist.isSamePlaylist(audioService.getPlaylist());
                // With the service stopped on the same list, nothing starts; with it stopped on
                // another list, or idle, track 0 plays through playTrack.
                if (audioService.isIdle() || (audioService.isStopped() && !sync))
                {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the sync is tried only once.
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlists and stores it under
     * PLAYLIST_MODE in the shared AudioActivity preferences, which getPlaylistMode reads before
     * anything else. The message becomes a toast only when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(STATE_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Same pattern for repeat: sets the mode on the service and on the activity's playlist and
     * stores it under REPEAT_MODE, which getRepeatMode and the playlist receivers read back.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode()
    {
        // valueOf throws if the stored string is not a RepeatMode name.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Ignores null or empty text; otherwise reuses one short toast, so a new message replaces the
     * one on screen.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when the caller asks for the playing look and the service is
     * on this playlist; every other case shows play and hides pause. Each button is looked up on
     * first use and then cached.
     */
    void updatePlayPauseButtons(boolean playOrPause)
    {
        boolean playingSelection = false;
        if (playOrPause && isServicePlayingPlaylist())
        {
            playingSelection = true;
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playingSelection)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (playingSelection)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes position the playlist's current track, hands the whole playlist to the service with
     * autoplay off, and starts the service's play action with TRACK_INDEX set. Without a bound
     * service it also binds with that intent; when bound it refreshes the now-playing display at
     * once.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        // The item comes from the adapter, so with listOffset at 0 a row index and a playlist
        // index name the same track.
        final AudioItem selectedItem = (AudioItem)getListAdapter().getItem(position);
        // Without a service nothing is sent, although the playlist's current index has already
        // moved.
        if ((selectedItem != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(),
                                              null,
                                              Radio85027.this,
                                              audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
            startService(serviceIntent);

            // Nulling the cached title view makes updateNowPlaying rewrite the title from the
            // service's text.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands the given playlist to the player service, keeping the player's
     * current track and state when the service already plays a matching list.
     */
    void syncPlaylistToPlayer(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // Both callers set the playlist field to newPlaylist first, so this compares the
                // service's list with the new one and is true when they are different objects.
                if (!servicePlaylist.equals(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        // A service on an unrelated list keeps it: newPlaylist is not handed over.
                        return;
                    }

                    // The service's index is reused only while it still points at the service's
                    // current item; otherwise that item is searched in newPlaylist, first as an
                    // item and then by URI. If index 3 still holds the current item, newPlaylist
                    // becomes current at 3; if that item sits at 5 in the new list, the search
                    // yields 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves newPlaylist's own current index alone.
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state onto the new list, also when both references
                // were already the same object.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist yet, which then simply takes the new
            // one.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Looks the time view up on first use; if the layout has none, the text is dropped.
     */
    void setTimeText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so saved state and the receivers still
     * see the intended title.
     */
    void setTrackTitle(String titleText)
    {
        statusText = titleText;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Builds the playlist without adding tracks (unlike the direct build in onCreate), parks it in
     * the manager's static slot, and asks the manager service to fill it from the four track
     * resource arrays and save the result to Radio85027_playlist.json. The refresh spinner runs
     * until the playlist receiver handles EXPANDED or ERROR_EXPANDING. If the builder returns
     * null, a toast is shown and the current list is redrawn instead.
     */
    final void expandPlaylist()
    {
        Intent playlistManagerIntent = new Intent("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.action.EXPAND",
                                                  null,
                                                  getApplicationContext(),
                                                  Radio85027_PlaylistManager.class);

        Playlist playlist =
                new PlaylistExpander(this)
                    .setFolder("Radio85027/radio_playlist_433380_276233_85027")
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

        if (playlist != null)
        {
            final Playlist static_playlist = playlist;
            // The intent carries only resource ids and the file name, so the playlist itself
            // travels through this static slot.
            Radio85027_PlaylistManager.setPlaylist(static_playlist);

            playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio85027_track_files);
            playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio85027_track_titles);
            playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio85027_track_descriptions);
            playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio85027_track_types);

            playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio85027_playlist.json");
            playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistManagerIntent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                 .show();
            refreshList(getListView());
        }
    }

    /**
     * Takes the saved PLAYLIST_MODE first, then the activity's playlist, then the service, and
     * SEQUENTIAL when none of them exists; valueOf throws if the saved string is not a
     * PlaylistMode name.
     */
    final PlaylistMode getPlaylistMode()
    {
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString(STATE_PLAYLIST_MODE, null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset for refreshList, plus the playlist's
     * playback state and current index. A list showing row 12 with that row 30 pixels above the
     * top stores listIndex 12 and listTop -30, which setSelectionFromTop restores exactly.
     */
    private void savePlayerPreferences()
    {
        int index = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int top = (item == null ? 0 : item.getTop());

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and a playlist exist and isSamePlaylist matches them; the
     * receivers and the controls use it to tell whether the service is on this screen's list.
     */
    final boolean isServicePlayingPlaylist()
    {
        boolean playingPlaylist = false;

        if ((audioService != null) && (playlist != null))
        {
            playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playingPlaylist;
    }

    /**
     * A missing TelephonyManager counts as telephony present, so only a device reporting
     * PHONE_TYPE_NONE is refused ringtones.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Chooses share text in order. First comes the service's now-playing text (unless it is the
     * no-track string), plus the item's URI when shown; then the playlist's current item through
     * getNowPlayingText; then listening-to with the app title. A service track whose text is the
     * no-track string and whose URI is hidden leaves the text empty, so the app title is used.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown())
            {
                if (text.length() > 0)
                {
                    text += " ";
                }
                text += audioItem.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            text = getNowPlayingText(playlist.getCurrentItem());
        }

        if (text.length() == 0)
        {
            text = getString(R.string.listening_to, UiHelper.getAppTitle(this, playerTypeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Swaps the refresh action for an indeterminate progress view. If the menu is not built yet,
     * it sets startProgressWhenReady so onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }

    /**
     * Restores the refresh action and cancels any pending spinner request, so a later menu
     * creation does not show one.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service is on this playlist. With a current track, it writes the
     * title only when the cached title view is null and sets the time from the service position,
     * where -1 shows 0:00. While the service plays, it posts positionUpdater for one second later.
     * The buttons follow isPlaying whether or not there is a current track.
     */
    final void updateNowPlaying()
    {
        if ((audioService != null) && isServicePlayingPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getPosition();
                if (currentPosition != -1)
                {
                    setTimeText(TimeFormat.formatDuration(currentPosition));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    if (timeCurrentView != null)
                    {
                        timeCurrentView.postDelayed(positionUpdater, 1000L);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the current playlist into the manager's static slot and starts the SAVE action for
     * Radio85027_playlist.json; the intent names only the file, so the list travels through the
     * same slot expandPlaylist uses.
     */
    final void savePlaylist()
    {
        Intent playlistManagerIntent = new Intent("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.action.SAVE",
                                                  null,
                                                  this,
                                                  Radio85027_PlaylistManager.class);
        playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85027_playlist.json");
        final Playlist static_playlist = playlist;
        Radio85027_PlaylistManager.setPlaylist(static_playlist);
        startService(playlistManagerIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports the back press to AnalyticsTracker before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the activity's playlist to the service and starts its play action at the
     * playlist's current index (0 without a playlist) with PLAYER_TYPE 3; pause and stop only send
     * their actions. Prev and next go through the service when it plays this list; otherwise they
     * move the playlist's own cursor and redraw the rows. Shuffle toggles between SEQUENTIAL and
     * SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Handing over the list first makes the service play this screen's list even
                    // if it held another.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(),
                                                      null,
                                                      this,
                                                      audioService.getClass());
                    int index = 0;
                    if (playlist != null)
                    {
                        index = playlist.getCurrentIndex();
                    }
                    serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
                    serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                                      null,
                                                      this,
                                                      audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                                                      null,
                                                      this,
                                                      audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isServicePlayingPlaylist())
                {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                                                      null,
                                                      this,
                                                      audioService.getClass());
                    startService(serviceIntent);
                }
                else if (playlist != null)
                {
                    // Without the service on this list, only the playlist's current index moves
                    // and the rows are redrawn; nothing is sent to the service.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                }
            }
            else if (id == R.id.next)
            {
                if (isServicePlayingPlaylist())
                {
                    Intent serviceIntent = new Intent(audioService.getNextAction(),
                                                      null,
                                                      this,
                                                      audioService.getClass());
                    startService(serviceIntent);
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                         .show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeat = getRepeatMode();
                switch (repeat)
                {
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
     * The item id holds the list row (as added in onCreateContextMenu) and the group id holds the
     * action. An item id of -1 goes straight to the superclass, as do unknown groups. Pause, stop
     * and jump act only on the current item of the list the service is playing, and downloads only
     * on cacheable items that are not live streams.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled = true;
        int menuId = menuItem.getItemId();
        if (menuId != -1)
        {
            // With listOffset at 0, row 4 stays playlist index 4.
            final int position = menuId + listOffset;
            final int groupId = menuItem.getGroupId();
            switch (groupId)
            {
                case CONTEXT_MENU_TRACK_INFO_GROUP_ID:
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            boolean remote = audioItem.getSourceType().isLiveStream();

                            // Stored before showDialog, because onPrepareDialog starts the fetch
                            // from this field.
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_TRACK_PREPARE);
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_SHARE_GROUP_ID:
                {
                    if (shareEnabled)
                    {
                        Intent chooserIntent = null;
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null)
                            {
                                String nowPlayingText = getNowPlayingText(audioItem);

                                // Empty text falls back to listening-to with the app title.
                                if (nowPlayingText.length() == 0)
                                {
                                    nowPlayingText =
                                            getString(R.string.listening_to,
                                                      UiHelper.getAppTitle(this, playerTypeId));
                                }
                                chooserIntent = new Intent(Intent.ACTION_SEND);
                                chooserIntent.setType("text/plain");
                                chooserIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                     .show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                 .show();
                        }
                        if (chooserIntent != null)
                        {
                            startActivity(chooserIntent);
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_RINGTONE_GROUP_ID:
                {
                    if (ringtoneEnabled)
                    {
                        setItemAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID:
                {
                    if (notificationSoundEnabled)
                    {
                        setItemAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case CONTEXT_MENU_ALARM_SOUND_GROUP_ID:
                {
                    if (alarmSoundEnabled)
                    {
                        setItemAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Both set and play start the track through playTrack.
                case CONTEXT_MENU_SET_SELECTED_GROUP_ID:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_PLAY_SELECTED_GROUP_ID:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_PAUSE_SELECTED_GROUP_ID:
                    if (audioService != null && playlist != null)
                    {
                        // Pausing applies only when this list is on the service and the row is its
                        // current track; other rows do nothing.
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent)
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                    null,
                                    Radio85027.this,
                                    audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_STOP_SELECTED_GROUP_ID:
                    if (audioService != null && playlist != null)
                    {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent)
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(),
                                    null,
                                    Radio85027.this,
                                    audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD_ONLY_GROUP_ID:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if ((audioItem != null) &&
                                audioItem.isCacheable() &&
                                !audioItem.getSourceType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                // When connected, the cache service is called directly; otherwise
                                // an intent carries the URI with AUTOPLAY false.
                                audioCacheService.download(
                                        audioItem.getUri(),
                                        false,
                                        false);
                            }
                            else
                            {
                                Intent serviceIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                                                  null,
                                                                  getApplicationContext(),
                                                                  AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if ((audioItem != null) &&
                            audioItem.isCacheable() &&
                            !audioItem.getSourceType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                // Same as download-only, but with autoplay true in both paths.
                                audioCacheService.download(
                                    audioItem.getUri(),
                                    false,
                                    true);
                            }
                            else
                            {
                                Intent serviceIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD_CANCEL_GROUP_ID:
                    // Cancelling needs the connected cache service; without it, nothing happens.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_MENU_JUMP_TO_SELECTED_GROUP_ID:
                {
                    boolean listNeedsUpdate = false;

                    if (audioService != null && playlist != null)
                    {
                        // For the current track the player is released, and whenever the cache
                        // service is connected the item's cached size is reset to 0; either change
                        // redraws the list.
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (isCurrent)
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.releasePlayer();
                            listNeedsUpdate = true;
                        }
                        if (audioCacheService != null)
                        {
                            audioCacheService.setItemSize(
                                playlist.getItemUri(position),
                                0);
                            listNeedsUpdate = true;
                        }
                    }
                    if (listNeedsUpdate)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_CLEAR_CACHE_GROUP_ID:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null)
                        {
                            // Removes the item from the cache directly, or through a DELETE intent
                            // with its URI when the cache service is not connected.
                            if (audioCacheService != null)
                            {
                                audioCacheService.removeFromCache(
                                    audioItem.getUri());
                            }
                            else
                            {
                                Intent serviceIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", audioItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Lays out the screen, wires the buttons, themes the action bar and restores saved state,
        // then gets a playlist. If the manager is not already loading, an expandable playlist is
        // requested with a LOAD intent, whose results the playlist receiver handles, while a fixed
        // one is built from the track arrays and shown at once. If the manager is loading, only
        // the flags and the spinner are restored.
        super.onCreate(savedInstanceState);

        // Set our content view
        setContentView(R.layout.audio_list);

        // The controls live in a ViewStub that is filled with the radio controls layout.
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated root with the id from its own layout instead of overriding
            // it.
            musicControls.setInflatedId(ViewStub.NO_ID);
            View inflatedView = musicControls.inflate();
            if (inflatedView == null)
            {
                musicControls.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView)inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    try
                    {
                        // parseColor throws IllegalArgumentException for a malformed string; the
                        // catch then leaves the default text color.
                        int nowPlayingTextColor = Color.parseColor("#bebebe");
                        trackTitle.setTextColor(nowPlayingTextColor);
                    }
                    catch (IllegalArgumentException x)
                    {
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // Assigned only while still unset, so the activity index is computed once per instance.
        if (playerTypeId == NO_PLAYER_TYPE_ID)
        {
           playerTypeId = UiHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            UiHelper.setupActionBar(actionBar,
                    false,
                    homeUpHelper.shouldUseHomeAsUp(this, "gallery"));

            UiHelper.applyTheme(this, actionBar, playerTypeId);
        }

        ListView list = getListView();
        // Long-pressing a row builds the menu in onCreateContextMenu.
        registerForContextMenu(list);

        boolean savedStateHasTrackInfo = false;
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85027_background_image);
        }

        // restore any saved state
        if (savedInstanceState != null)
        {
            // if we're waiting for track info when
            // the activity is destroyed, we need to
            // restore what we were getting

            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);

            pendingTrackItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);

            // A pending item means a track info fetch was in progress, and it makes the LOAD below
            // pass a maximum age of 0 instead of one day.
            if (pendingTrackItem != null)
            {
                savedStateHasTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // Restoring the title through setTrackTitle also refills statusText.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            startProgressWhenReady =
                    savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            this.needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        }

        needsPlaylistSync = false;
        // If the manager is already loading, no new request is made; the playlist receiver
        // registered in onStart handles its result.
        if (!Radio85027_PlaylistManager.isLoading(this))
        {
            this.playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio85027_track_types,
                            R.array.Radio85027_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;

                long maxCacheAgeMillisecs = 0;
                // The maximum age is one day, 86,400,000 ms, unless track info is showing or
                // pending, in which case 0 is sent.
                if (!showingTrackInfo && !savedStateHasTrackInfo)
                {
                    maxCacheAgeMillisecs = ONE_DAY_MS;
                }

                // Try to load the playlist, expand if needed
                Intent playlistManagerIntent = new Intent("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.action.LOAD",
                                                          null,
                                                          this,
                                                          Radio85027_PlaylistManager.class);
                playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                                               "Radio85027_playlist.json");
                playlistManagerIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAgeMillisecs);
                startService(playlistManagerIntent);
            }
            else
            {
                // A list that needs no expansion is built right away from the four track arrays
                // and shown without the manager.
                playlist =
                    new PlaylistExpander(this)
                    .setFolder("Radio85027/radio_playlist_433380_276233_85027")
                    .addTracks(this,
                                    R.array.Radio85027_track_files,
                                    R.array.Radio85027_track_titles,
                                    R.array.Radio85027_track_descriptions,
                                    R.array.Radio85027_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                refreshList(list);
            }
        }
        else
        {
            // With saved state, these flags already came from the bundle; otherwise they are
            // computed as in the branch above.
            if (savedInstanceState == null)
            {
                this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio85027_track_types,
                        R.array.Radio85027_track_files);
                this.needRefreshAction = playlistExpandable;
            }

            // A running expansion gets its spinner back, or a pending request for one if the menu
            // is not built yet.
            if (Radio85027_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // The volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu only for a valid playlist index. Each item's id is the raw row
     * index (info.position), to which onContextItemSelected adds listOffset. Track info appears
     * only for a non-null item, ringtone also needs telephony, and the sound and share entries
     * follow their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        AudioItem audioItem;

        if ((playlist != null) && playlist.isValidIndex(position))
        {
            audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO_GROUP_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony())
            {
                menu.add(CONTEXT_MENU_RINGTONE_GROUP_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled)
            {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled)
            {
                menu.add(CONTEXT_MENU_ALARM_SOUND_GROUP_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(CONTEXT_MENU_SHARE_GROUP_ID,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the track info dialog around an inflated view, which is kept in trackInfoView for
     * onPrepareDialog. It also builds an indeterminate progress dialog with
     * Radio85027CancelTaskListener on cancel, and the standard dialog from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DIALOG_TRACK_INFO:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio85027ClickListener(this))
                    .setOnCancelListener(new Radio85027CancelListener(this))
                    .create();
                break;
            }
            case DIALOG_TRACK_PREPARE:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio85027CancelTaskListener(this));
                break;
            case DIALOG_TYPE_STANDARD:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The share action stays only with
     * shareInActionBar, and refresh only with needRefreshAction, in which case refreshMenuItem is
     * kept and a spinner requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareInActionBar)
        {
            MenuItem shareAction = menu.findItem(R.id.share);
            if (shareAction != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)shareAction.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");

                Intent shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info fetch, drops the pending item and the service reference, and
     * clears the background image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it; an index that is negative after adding listOffset is ignored.
     */
    @Override
    protected void onListItemClick(ListView list,
                                   View view,
                                   int index,
                                   long id)
    {
        int actualIndex = index + listOffset;

        if (actualIndex >= 0)
        {
            playTrack(actualIndex);
        }

        super.onListItemClick(list, view, index, id);
    }

    /**
     * Stop, refresh, share and go-to-current are handled here. Shuffle items set the mode without
     * a toast and still count as unhandled; repeat items set the mode only when a playlist exists
     * and are unhandled otherwise. Unhandled items go to UiHelper.handleOptionsItem and then to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                            null,
                            Radio85027.this,
                            audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case R.id.refresh:
                // Saving the scroll position first lets refreshList return to the same row after
                // the expansion.
                savePlayerPreferences();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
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
                if (playlist != null)
                {
                    AudioService service = audioService;
                }
                // Reached when there is no service track or no valid current index.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                     .show();
                break;
            default:
                handled = false;
                break;
        }

        // Call superclass, if needed
        if (!handled)
        {
            if (UiHelper.handleOptionsItem(this, item))
            {
                handled = true;
            }
            else
            {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Saves the scroll position and playback state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        AnalyticsTracker.trackPause(this);

        super.onPause();
        savePlayerPreferences();
        retainingConfig = false;
    }

    /**
     * For the track info dialog, fills the title (or a no-title string) and shows each of artist,
     * album, year, shoutcast and description with its heading and divider only when non-empty,
     * hiding all three otherwise. For the prepare dialog, starts the fetch for pendingTrackItem
     * and picks a loader by source: live streams by URI, assets by file descriptor, other items by
     * metadata read from the URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO)
        {
            // Filled only when showingTrackInfo is set and onCreateDialog has inflated the view.
            if (showingTrackInfo && trackInfoView != null)
            {
                View trackInfoHeading;
                View trackInfoLine;
                TextView trackInfoText;

                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.artist_line);
                trackInfoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setText(trackInfoArtist);
                        trackInfoText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }

                trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.album_line);
                trackInfoText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setText(trackInfoAlbum);
                        trackInfoText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }

                trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.year_line);
                trackInfoText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setText(trackInfoYear);
                        trackInfoText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }

                trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.shoutcast_line);
                trackInfoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setText(trackInfoShoutcast);
                        trackInfoText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }

                trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
                trackInfoLine = trackInfoView.findViewById(R.id.description_line);
                trackInfoText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setText(trackInfoDescription);
                        trackInfoText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The scroll is posted to run later rather than now, while the
                            // dialog's views are still being filled.
                            scrollView.post(new Radio85027ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (trackInfoHeading != null)
                    {
                        trackInfoHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoLine != null)
                    {
                        trackInfoLine.setVisibility(View.GONE);
                    }
                    if (trackInfoText != null)
                    {
                        trackInfoText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_TRACK_PREPARE)
        {
            if (pendingTrackItem != null)
            {
                final AudioItem trackItem = pendingTrackItem;

                // Live streams get a remote lookup on their URI.
                boolean remote = trackItem.getSourceType().isLiveStream();
                if (remote)
                {
                    pendingTrackItem = trackItem;
                    Radio85027StreamInfoCallback callback = new Radio85027StreamInfoCallback(this, trackItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(trackItem.getUri());
                }
                else
                {
                    pendingTrackItem = trackItem;
                    Radio85027TrackInfoCallback callback = new Radio85027TrackInfoCallback(this, trackItem);
                    if (trackItem.isAsset())
                    {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                        trackInfoTask = assetTask;
                        try
                        {
                            final String path = trackItem.getUri();
                            // The folder "Radio85027/radio_playlist_433380_276233_85027" with the
                            // URI "track.mp3" opens
                            // "Radio85027/radio_playlist_433380_276233_85027/track.mp3". An empty
                            // folder uses the URI alone, and the default folder applies when there
                            // is no playlist.
                            String assetPath = playlist != null ? playlist.getFolder() : "Radio85027/radio_playlist_433380_276233_85027";
                            if ((assetPath == null) || ("".equals(assetPath)))
                            {
                                assetPath = path;
                            }
                            else
                            {
                                assetPath += "/" + path;
                            }

                            final AssetFileDescriptor fileDescriptor = getAssets().openFd(assetPath);
                            assetTask.execute(fileDescriptor);
                        }
                        catch (final IOException iox)
                        {
                            // On failure the fetch state is cleared, and Radio85027TrackInfoTask
                            // is posted with the item rather than run inline.
                            iox.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                            {
                                handler.post(new Radio85027TrackInfoTask(this, trackItem));
                            }
                        }
                    }
                    else
                    {
                        MetadataLoader metadataTask = new MetadataLoader(callback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(trackItem.getUri());
                    }
                }
            }
            else if (handler != null)
            {
                // Without a pending item, an error runnable is posted instead of starting a fetch.
                handler.post(new Radio85027TrackInfoError(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Records the restart only for expandable playlists.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AnalyticsTracker.trackRestart();
        }
    }

    /**
     * Keeps the list state for onResume instead of applying it now.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(STATE_PARTIAL_LIST);
    }

    /**
     * Applies the restored scroll state once and then drops it, so later resumes keep the current
     * scroll.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AnalyticsTracker.trackResume(this);
    }

    /**
     * Sets a flag that onPause clears again.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending item when there is one, the track info texts and flags,
     * and the status text. The dialog's scroll offset is written only while the dialog is showing
     * with its scroll view present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_PARTIAL_LIST, listState);

        if (pendingTrackItem != null)
        {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the player service once, registers whichever of the three receivers are not
     * registered, then refreshes the now-playing display; onStop undoes the binding and the
     * registrations.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        AnalyticsTracker.trackStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), playerTypeId);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // bindRequested blocks a second bind while one from playTrack or an earlier onStart is
        // pending.
        if (!serviceBound && !bindRequested)
        {
            // bind to the player service, creating it if needed
            bindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START",
                                              null,
                                              this,
                                              AudioService.class);
            // The same PLAYER_TYPE value, 3, that the play button sends.
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio85027$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio85027$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85027.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio85027$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // While audioService is still null, this does nothing.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels loadTask,
     * unbinds, unregisters all three receivers, drops the cached title and seek bar views, and
     * hides the spinner.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Radio85027_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // bindRequested is cleared only together with serviceBound, so after a completed bind the
        // next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Nulled so the next updateNowPlaying rewrites the title after a restart.
        trackTitleView = null;

        seekBar = null;

        hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
