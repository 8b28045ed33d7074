/*
 * Runs the Radio90070 screen: a list of audio tracks with play, pause and stop controls, backed by
 * a bound AudioService, an optional AudioCacheService for downloads, and the
 * Radio90070_PlaylistManager service, which loads, expands and saves the playlist file. onCreate
 * either asks the manager to load the saved playlist or builds it straight from resource arrays;
 * the manager answers by broadcast, and the receivers registered in onStart store the result in
 * playlist and hand it to the service. Buttons, list rows and menus send start intents to the
 * services, while the service's broadcasts come back through Radio90070$AudioServiceReceiver to
 * refresh the controls. Shuffle and repeat choices live in shared preferences and are pushed into
 * both this playlist and the service's. Track-info dialogs load metadata in background tasks and
 * keep their fields across recreation through instance state.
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

public class Radio90070
extends SherlockListActivity
implements View.OnClickListener
{
    private static boolean firstLaunch = true;
    private static HomeUpHelper styleHelper = new HomeUpHelper();
    /**
     * Null before it is set and again after onDestroy, so each use here checks it or goes through
     * isPlayingThisPlaylist first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceConnected;
    private Radio90070$AudioServiceReceiver audioReceiver;
    private ImageView backgroundImage;
    private Radio90070CacheRefreshTask backgroundTask;
    /**
     * True when the track resources describe an expandable playlist; the playlist then comes from
     * the manager service and is saved again in onStop.
     */
    private boolean playlistExpandable;
    private Radio90070$PlaylistManagerReceiver playlistReceiver;
    /**
     * Holds a spinner request made while the refresh menu item did not exist yet, so
     * onCreateOptionsMenu can start it; it is saved across recreation.
     */
    private boolean refreshSpinning;
    private ImageButton pauseButton = null;
    private MenuItem refreshItem;
    private ImageButton stopButton = null;
    private ImageButton playButton = null;
    /**
     * The playlist shown in the list; null until it is built or loaded, and replaced by the
     * playlist receiver.
     */
    Playlist playlist = null;
    SeekBar seekBar;
    private TextView trackTitleView = null;
    TextView currentTimeView;
    /**
     * Last text passed to setTrackTitle; compared with the no-track string to decide whether to
     * blank the title, and saved in instance state.
     */
    String statusText;
    ProgressTimer progressTracker;
    /**
     * Posted one second ahead by refreshPlaybackUi while the service plays.
     */
    Runnable progressUpdater = new ProgressUpdaterAlt(this);
    private Parcelable listState;
    private boolean needRefreshAction;
    /**
     * When set, the next updateList may start track 0; updateList clears it after its check, and
     * onCreate sets it to false.
     */
    boolean initialLoadPending;
    /**
     * The fields from here through trackDescription hold the track-info dialog's contents and
     * scroll offset; they are saved and restored with instance state.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The running metadata lookup for the track-info dialog; onDestroy cancels it.
     */
    TrackInfoLoader infoTask;
    /**
     * Item whose info is loading or shown; set from the context menu before showDialog(3) and
     * saved as GettingTrackInfo.
     */
    AudioItem pendingTrackInfo;
    private boolean retainingConfig;
    /**
     * -1 until onCreate asks UiHelper for the activity index.
     */
    int themeId = -1;
    private PlaybackMode streamType = PlaybackMode.STREAM;
    private Toast toast = null;
    AudioCacheStore currentLoader;
    boolean serviceConnected = false;
    /**
     * Keeps onStart from binding again while a bind started by onStart or playTrack is
     * outstanding; onStop clears it along with serviceConnected.
     */
    private boolean bindRequested = false;
    /**
     * These flags decide which context-menu entries appear and whether their selections act.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareAvailable = false;
    private Radio90070$SetRingtoneReceiver ringtoneReceiver;
    private View trackInfoView;
    boolean inTransition = false;
    private final Handler uiHandler = new Handler();
    /**
     * Added to a list position to turn it into a playlist index.
     */
    private int listOffset;
    private int screenRotation = -1;
    private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
    private ServiceConnection secondaryConnection = new Radio90070CacheServiceConnection(this);
    
    public Radio90070()
    {
        // startTimeBlink and stopTimeBlink drive this tracker, which runs BlinkRunnableAlt.
        this.progressTracker = new ProgressTimer(new BlinkRunnableAlt(this));
    }
    
    /**
     * Builds the listening-to text for an item: the title, then the non-empty ones of artist,
     * album and year in parentheses joined by commas, then the URI when the item shows it. For
     * example, title T with artist A and year Y but no album gives T (A, Y). With no title the URI
     * alone is used and the details are skipped; a null item, or one with neither title nor URI,
     * passes an empty string to the format.
     */
    private String describeItem(AudioItem item)
    {
        String result;
        if (item != null)
        {
            result = item.getTitle();
            if ((result != null) && (result.length() > 0))
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if ((hasArtist) || (hasAlbum) || (hasYear))
                {
                    String details = result + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    result = details + ")";
                }
                if (item.isUriShown())
                {
                    if (result.length() > 0) {
                        result = result + " ";
                    }
                    result = result + item.getUri();
                }
            }
            else
            {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            }
        }
        else
        {
            result = "";
        }
        return getString(R.string.listening_to, new Object[] { result });
    }
    
    /**
     * position is a playlist index. type is the ringtone type (1, 2 or 4). Checks run in
     * order: storage mounted, playlist present, valid index, not a live stream, phone present for
     * type 1. Only then is SetRingtoneService started. Each failure shows its own long toast.
     */
    private void setAsRingtone(int position, int type)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (this.playlist != null)
            {
                AudioItem item = null;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null)
                {
                    // A live-stream item is refused with a toast that names the chosen sound type.
                    if (item.getSourceType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
                    }
                    else if ((!hasCellularPhone()) && (type == 1))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The service receives the item, the playlist's folder and the type as
                        // extras.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * On the first call it attaches a PlaylistAdapter; later calls give the existing adapter the
     * current playlist. It then restores the scroll position stored by savePosition and may
     * autoplay once. A null listView skips everything.
     */
    void updateList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio90070));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // listIndex and listTop default to 0, the top of the list, before savePosition has
            // run.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null)
            {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Autoplay on the first load happens once. It triggers when the service is idle, or
            // when it is stopped and holds a different playlist.
            if ((this.initialLoadPending) && (this.playlist != null) && (this.audioService != null))
            {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if ((this.audioService.isIdle()) || ((this.audioService.isStopped()) && (!samePlaylist))) {
                    playTrack(0);
                }
                this.initialLoadPending = false;
            }
        }
    }
    
    /**
     * Applies the mode to this playlist and to the service's, which can be a different object,
     * then stores it under PLAYLIST_MODE so getPlaylistMode returns it. commit writes
     * synchronously. A null or empty message shows no toast, which is how the options menu calls
     * it.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    
    /**
     * The service gets the mode through its own setRepeatMode rather than through its playlist.
     * The value is stored under REPEAT_MODE, which getRepeatMode, expandPlaylist and the playlist
     * receiver read back.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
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
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    
    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode()
    {
        // valueOf throws if the stored name is not a RepeatMode constant.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    
    /**
     * Keeps one Toast and changes its text, instead of creating a new Toast for each message; null
     * or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if ((message == null) || (message.length() <= 0)) {
            return;
        }
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast != null)
        {
            this.toast.setText(message);
            this.toast.show();
        }
    }
    
    /**
     * Pause shows in place of play only when playing is true and this screen's playlist is the
     * service's; in every other case play shows. The buttons are looked up on first use and
     * cached.
     */
    void updatePlayButtons(boolean playing)
    {
        boolean showPause = (playing) && (isPlayingThisPlaylist());
        if (this.playButton == null) {
            this.playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (this.playButton != null)
        {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (this.pauseButton != null)
        {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    // True when the given item has a cached copy on disk.
    boolean isCached(String uri)
    {
        // False when the cache service is unset or the uri is null or empty; otherwise the cache
        // service maps the uri to a path that is checked on disk.
        return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(this.audioCacheService.getPath(uri)).exists());
    }
    
    /**
     * Makes position current, hands the playlist to the service and sends its play action with
     * TRACK_INDEX. Without a service nothing is sent, though the playlist's index has still moved.
     * Dropping the title view makes refreshPlaybackUi, which only sets the title while that view
     * is null, reload it from the service.
     */
    void playTrack(int position)
    {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        if (((AudioItem)getListAdapter().getItem(position) != null) && (this.audioService != null))
        {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
            startService(playIntent);
            this.trackTitleView = null;
            // Not yet bound: bind with the same play intent and mark the bind as requested so
            // onStart does not bind a second time.
            if (!this.serviceConnected)
            {
                this.bindRequested = true;
                bindService(playIntent, this.audioConnection, 1);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }
    
    /**
     * Moves the service onto newPlaylist, keeping its current track and playback state. It
     * returns early, without handing over, when the service holds a different playlist.
     */
    void syncPlaylistWithService(Playlist newPlaylist)
    {
        if ((this.audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // When the service already holds this screen's current playlist object, the index
                // is left alone and only the state is copied.
                if (!servicePlaylist.equals(this.playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is kept only when its item matches the
                    // service's current item; otherwise the item is looked up in newPlaylist,
                    // first by indexOf, then by URI, and -1 when there is no current item.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if ((currentIndex == -1) || (!AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), this.audioService.getCurrentItem())))
                    {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            currentIndex = -1;
                        }
                    }
                    // An unresolved index leaves newPlaylist's current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The state is copied whenever the service held a playlist; with none, newPlaylist
                // is handed over as it is.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }
    
    /**
     * The time view is found on first use and cached; unlike the title view and seek bar, onStop
     * does not clear it.
     */
    void setElapsedText(String elapsed)
    {
        if (this.currentTimeView == null) {
            this.currentTimeView = ((TextView)findViewById(R.id.time_current));
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(elapsed);
        }
    }
    
    /**
     * Maps the types setAsRingtone accepts (1, 2 and 4) to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type)
    {
        switch (type)
        {
        case 1: 
            return getString(R.string.ringtone);
        case 2: 
            return getString(R.string.notification_sound);
        case 4: 
            return getString(R.string.alarm_sound);
        default: 
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    /**
     * statusText is stored even when no title view is found, so the text still reaches instance
     * state.
     */
    void setTrackTitle(String title)
    {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = ((TextView)findViewById(R.id.track_title));
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }
    
    /**
     * Builds an empty playlist shell holding the folder, the AUTOMATIC source, the stored modes
     * and this class as owner, places it in the manager's static slot, and asks the manager to
     * fill it from the four track resource arrays and save the file afterwards. The reply arrives
     * at the playlist receiver as PLAYLIST_EXPANDED or ERROR. If no shell can be built, a toast
     * shows and the list is refreshed with the playlist it already has.
     */
    final void expandPlaylist()
    {
        Intent expandIntent = new Intent("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio90070_PlaylistManager.class);
        Playlist skeletonPlaylist = new PlaylistExpander(this).setFolder("Radio90070/radio_playlist_433380_276233_90070").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (skeletonPlaylist != null)
        {
            Radio90070_PlaylistManager.setCurrentPlaylist(skeletonPlaylist);
            expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90070_track_files);
            expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90070_track_titles);
            expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90070_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90070_track_types);
            expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90070_playlist.json");
            expandIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshing();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        updateList(getListView());
    }
    
    /**
     * Order of sources: the stored PLAYLIST_MODE, else this playlist's mode, else the service's,
     * else SEQUENTIAL. A stored name that PlaylistMode lacks makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode()
    {
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (this.playlist != null) {
                return this.playlist.getPlaylistMode();
            }
        }
        else
        {
            return mode;
        }
        if (this.audioService != null) {
            return this.audioService.getPlaylistMode();
        }
        return PlaylistMode.SEQUENTIAL;
    }
    
    /**
     * Stores the first visible row and its pixel offset for updateList to restore, plus the
     * playlist's state name and current index when there is a playlist. getChildAt(0) is null for
     * an empty list, leaving the offset at 0.
     */
    private void savePosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        int listTop = 0;
        if (firstRow != null) {
            listTop = firstRow.getTop();
        }
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (this.playlist != null)
                {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    final boolean isPlayingThisPlaylist()
    {
        // False while no service is set; play buttons, progress and the audio receiver all depend
        // on this check.
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
    }
    
    void stopTimeBlink()
    {
        // Does nothing until the time view has been found; after stopping the tracker it makes the
        // time view visible.
        if ((this.progressTracker != null) && (this.currentTimeView != null))
        {
            this.progressTracker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    private boolean hasCellularPhone()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        // A missing TelephonyManager counts as having a phone; phone type 0 is
        // TelephonyManager.PHONE_TYPE_NONE.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != 0);
    }
    
    /**
     * Share text comes from the service's now-playing text wrapped in listening-to, with the URI
     * appended when the item shows it; failing that, from describeItem on this playlist's current
     * item; and when still empty, from the app title.
     */
    private Intent createShareIntent()
    {
        String shareText = "";
        if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
        {
            String nowPlaying = this.audioService.getNowPlayingText();
            // The no-track placeholder is never shared as though it were a title.
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
                shareText = getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if ((currentItem != null) && (currentItem.isUriShown()))
            {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + currentItem.getUri();
            }
        }
        else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
        {
            shareText = describeItem(this.playlist.getCurrentItem());
        }
        String extraText;
        if (shareText.length() == 0) {
            extraText = getString(R.string.listening_to, new Object[] { UiHelper.getAppTitle(this, this.themeId) });
        } else {
            extraText = shareText;
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", extraText);
        return shareIntent;
    }
    
    /**
     * When the refresh menu item exists it turns into a progress view at once; otherwise the
     * request is kept in refreshSpinning until onCreateOptionsMenu.
     */
    private void showRefreshing()
    {
        if (this.refreshItem != null)
        {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshSpinning = false;
            return;
        }
        this.refreshSpinning = true;
    }
    
    void resetProgress()
    {
        // The seek bar is looked up again because onStop drops it.
        if (this.seekBar == null) {
            this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }
    
    /**
     * Clears both the progress view and any spinner request still waiting for the menu.
     */
    final void hideRefreshing()
    {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.refreshSpinning = false;
    }
    
    /**
     * Acts only while the service plays this playlist. A position of -1 shows 0:00.
     * progressUpdater is posted one second ahead only when the service is playing and the time
     * view exists, and the buttons always follow isPlaying.
     */
    final void refreshPlaybackUi()
    {
        if ((this.audioService != null) && (isPlayingThisPlaylist()))
        {
            if (this.audioService.hasCurrentTrack())
            {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setElapsedText(TimeFormat.formatDuration(position));
                } else {
                    setElapsedText("0:00");
                }
                if ((this.audioService.isPlaying()) && (this.currentTimeView != null)) {
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            }
            else
            {
                setElapsedText("0:00");
            }
            updatePlayButtons(this.audioService.isPlaying());
        }
    }
    
    /**
     * Passes the playlist to the manager through its static slot, not the intent, set just before
     * the save request goes out for Radio90070_playlist.json.
     */
    final void savePlaylist()
    {
        Intent saveIntent = new Intent("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.action.SAVE", null, this, Radio90070_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90070_playlist.json");
        Radio90070_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }
    
    void startTimeBlink()
    {
        if (this.progressTracker != null) {
            this.progressTracker.start();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view)
    {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.play)
        {
            if (this.audioService != null)
            {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.notifyPlaylistChanged();
                Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Starts at the playlist's current index, or 0 with no playlist; PLAYER_TYPE 3 is
                // the same value onStart binds with.
                playIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                startService(playIntent);
            }
            return;
        }
        if (viewId == R.id.pause)
        {
            if (this.audioService != null)
            {
                Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                startService(pauseIntent);
            }
            return;
        }
        if (viewId == R.id.stop)
        {
            if (this.audioService != null)
            {
                Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(stopIntent);
            }
            return;
        }
        if (viewId == R.id.prev)
        {
            // When the service plays this playlist it moves tracks itself; otherwise prev and next
            // only move this playlist's cursor and redraw the rows.
            if (isPlayingThisPlaylist())
            {
                Intent previousIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                startService(previousIntent);
                return;
            }
            if (this.playlist != null)
            {
                this.playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (viewId == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                startService(nextIntent);
                return;
            }
            if (this.playlist != null)
            {
                this.playlist.moveToNext(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (viewId == R.id.indicator_shuffle_box)
        {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE; every mode other than SEQUENTIAL
            // switches back to SEQUENTIAL.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            return;
        }
        if (viewId == R.id.indicator_repeat_box)
        {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the
            // new mode.
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode)
            {
            case OFF: 
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                return;
            case ONE_TRACK: 
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                return;
            case ALL_TRACKS: 
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                return;
            default: 
                return;
            }
        }
    }

    /**
     * Menu items carry the list position as their id and the action as their group, and listOffset
     * turns the id into a playlist index. Id -1 and unknown groups go to the superclass; every
     * handled group returns true even when its checks stop it from acting.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int index = this.listOffset + itemId;
        switch (item.getGroupId())
        {
        // Each of groups 1 to 3 acts only when its matching allow flag is set; group 3 maps to
        // type 4.
        case 1: 
            if (this.ringtoneAllowed) {
                setAsRingtone(index, 1);
            }
            break;
        case 2: 
            if (this.notificationAllowed) {
                setAsRingtone(index, 2);
            }
            break;
        case 3: 
            if (this.alarmAllowed) {
                setAsRingtone(index, 4);
            }
            break;
        case 4: 
            if (this.shareAllowed)
            {
                Intent shareIntent = null;
                if (this.playlist != null)
                {
                    AudioItem trackItem = this.playlist.getItem(index);
                    if (trackItem != null)
                    {
                        String shareText = describeItem(trackItem);
                        if (shareText.length() == 0) {
                            shareText = getString(R.string.listening_to, new Object[] { UiHelper.getAppTitle(this, this.themeId) });
                        }
                        String extraText = shareText;
                        shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra("android.intent.extra.TEXT", extraText);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;
        // The progress dialog's onPrepareDialog starts the lookup for pendingTrackInfo.
        case 6: 
            if (this.playlist != null)
            {
                AudioItem trackItem = this.playlist.getItem(index);
                if (trackItem != null)
                {
                    trackItem.getSourceType().isLiveStream();
                    this.pendingTrackInfo = trackItem;
                    showDialog(3);
                }
            }
            break;
        // Groups 11 and 12 differ only in the AUTOPLAY extra and the last argument to download;
        // both need a cacheable, non-live item, and without a bound cache service they start it
        // with a DOWNLOAD intent.
        case 11: 
            if (this.playlist != null)
            {
                AudioItem trackItem = this.playlist.getItem(index);
                if ((trackItem != null) && (trackItem.isCacheable()) && (!trackItem.getSourceType().isLiveStream()))
                {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(trackItem.getUri(), false, true);
                    } else {
                        Intent downloadIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", trackItem.getUri());
                        downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                        startService(downloadIntent);
                    }
                }
            }
            break;
        case 12: 
            if (this.playlist != null)
            {
                AudioItem trackItem = this.playlist.getItem(index);
                if ((trackItem != null) && (trackItem.isCacheable()) && (!trackItem.getSourceType().isLiveStream()))
                {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(trackItem.getUri(), false, false);
                    } else {
                        Intent downloadIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", trackItem.getUri());
                        downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    }
                }
            }
            break;
        // Cancelling needs the cache service to be set; without it, nothing happens.
        case 13: 
            if ((this.playlist != null) && (this.audioCacheService != null))
            {
                AudioItem trackItem = this.playlist.getItem(index);
                if (trackItem != null) {
                    this.audioCacheService.cancelDownload(trackItem.getUri());
                }
            }
            break;
        case 14: 
            playTrack(index);
            break;
        case 15: 
            playTrack(index);
            break;
        // Pause and stop act only when the row is the current track of the playlist the service
        // holds.
        case 16: 
            if ((this.audioService != null) && (this.playlist != null))
            {
                boolean isCurrent = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index));
                if (isCurrent)
                {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoPlay(false);
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
            }
            break;
        case 17: 
            if ((this.audioService != null) && (this.playlist != null))
            {
                boolean isCurrent = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index));
                if (isCurrent)
                {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoPlay(false);
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
        // For the playing row the player is released before the cached size is set to 0; for other
        // rows only the size is reset, and only when the cache service is set. Rows are redrawn
        // whenever something changed.
        case 18: 
            if ((this.audioService != null) && (this.playlist != null))
            {
                boolean changed;
                if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
                {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoPlay(false);
                    this.audioService.releasePlayer();
                    if (this.audioCacheService != null) {
                        this.audioCacheService.setItemSize(this.playlist.getItemUri(index), 0);
                    }
                    changed = true;
                }
                else if (this.audioCacheService != null)
                {
                    this.audioCacheService.setItemSize(this.playlist.getItemUri(index), 0);
                    changed = true;
                }
                else
                {
                    changed = false;
                }
                if (changed)
                {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        // Removal goes through the cache service when it is set, or through a DELETE intent that
        // starts it otherwise.
        case 19: 
            if (this.playlist != null)
            {
                AudioItem trackItem = this.playlist.getItem(index);
                if (trackItem != null)
                {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.removeFromCache(trackItem.getUri());
                    } else {
                        Intent deleteIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", trackItem.getUri());
                        startService(deleteIntent);
                    }
                }
            }
            break;
        default: 
            return super.onContextItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The radio controls are inflated into the music_controls stub; if inflation returns null
        // the stub is hidden, and a color parse error leaves the default title color.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null)
        {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View controlsView = controlsStub.inflate();
            if (controlsView == null)
            {
                controlsStub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleText = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleText != null)
                {
                    try
                    {
                        titleText.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = ((ImageButton)findViewById(R.id.stop));
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        // themeId stays as computed once it is set.
        if (this.themeId == -1) {
            this.themeId = UiHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            UiHelper.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
        if (this.backgroundImage != null) {
            ImageSampler.loadBitmapInto(this.backgroundImage, getResources(), R.drawable.radio90070_background_image);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null)
        {
            // restoringTrackInfo is true when the track-info dialog was open or a lookup was pending at save
            // time.
            boolean wasShowingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfo = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
            restoringTrackInfo = (this.pendingTrackInfo != null) ? true : wasShowingTrackInfo;
            this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackYear = savedInstanceState.getString("TrackInfoYear");
            this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Restores the title text before any service state arrives.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            restoringTrackInfo = false;
        }
        this.initialLoadPending = false;
        // When the manager is not already loading, either a load of the saved file starts or, for
        // a non-expandable playlist, the playlist is built from resources right away. A load
        // already running will broadcast its result later, so only the flags and the spinner are
        // restored.
        if (!Radio90070_PlaylistManager.isLoading(this))
        {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio90070_track_types, R.array.Radio90070_track_files);
            if (this.playlistExpandable)
            {
                this.needRefreshAction = true;
                // 86,400,000 ms is one day; 0 is passed while track info is shown or being
                // restored.
                long maxAge = 86400000L;
                if ((this.showingTrackInfo) || (restoringTrackInfo)) {
                    maxAge = 0L;
                }
                Intent loadIntent = new Intent("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.action.LOAD", null, this, Radio90070_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90070_playlist.json");
                loadIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);
            }
            else
            {
                this.playlist = new PlaylistExpander(this).setFolder("Radio90070/radio_playlist_433380_276233_90070").addTracks(this, R.array.Radio90070_track_files, R.array.Radio90070_track_titles, R.array.Radio90070_track_descriptions, R.array.Radio90070_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                updateList(listView);
            }
        }
        else
        {
            if (savedInstanceState == null) {
                // Restored state already holds these flags, so they are recomputed only on a fresh
                // start.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio90070_track_types, R.array.Radio90070_track_files);
            }
            if (Radio90070_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.screenRotation = display.getRotation();
        }
    }
    
    /**
     * Entries are added only for a valid index, with the list position as item id and a group that
     * onContextItemSelected maps to an action. A null item gets a generic header and no info
     * entry, and the ringtone entry also needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = adapterInfo.position + this.listOffset;
        if ((this.playlist != null) && (this.playlist.isValidIndex(index)))
        {
            AudioItem trackItem = this.playlist.getItem(index);
            if (trackItem != null)
            {
                menu.setHeaderTitle(trackItem.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((this.ringtoneAllowed) && (hasCellularPhone())) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 3 is the indeterminate progress shown while onPrepareDialog loads the info, and
     * dialog 2 shows the result; trackInfoView is kept for onPrepareDialog and
     * onSaveInstanceState. Dialog 0 comes from DialogFactory, and other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case 0: 
            dialog = DialogFactory.createDialog(this);
            break;
        case 2: 
            LayoutInflater inflater = LayoutInflater.from(this);
            this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this)).setOnCancelListener(new LoadCancelListener(this)).create();
            break;
        case 3: 
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio90070ProgressCancelListener(this));
            break;
        default: 
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With shareAvailable false, the share item is removed from the menu.
        if (this.shareAvailable)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when refreshing is possible, and a spinner requested
        // before the menu existed starts now; otherwise refreshItem is cleared so showRefreshing
        // keeps its request pending.
        if (this.needRefreshAction)
        {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshSpinning) {
                showRefreshing();
            }
        }
        else
        {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancels the info task and drops the service, the pending item and the background bitmap;
        // unbinding and receiver removal happen in onStop.
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.infoTask != null)
        {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingTrackInfo = null;
        this.audioService = null;
        if (this.backgroundImage != null)
        {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // The row's position plus listOffset is played; a negative index is ignored.
        int index = position + this.listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
        // Shuffle entries return handled as false, so UiHelper and the superclass also see them;
        // repeat entries are handled only when there is a playlist.
        case R.id.stop: 
            if (this.audioService != null)
            {
                Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;
        case R.id.refresh: 
            // The scroll position is stored first so updateList can restore it once the expanded
            // playlist arrives.
            savePosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share: 
            startActivity(createShareIntent());
            handled = true;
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
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single: 
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            else
            {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all: 
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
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
            if (this.playlist != null) {
                AudioService service = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default: 
            handled = false;
            break;
        }
        return (handled) || (UiHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item));
    }
    
    @Override
    protected void onPause()
    {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        // Stores the scroll position for updateList and clears retainingConfig, which
        // onRetainNonConfigurationInstance sets.
        savePosition();
        this.retainingConfig = false;
    }
    
    /**
     * Fills the track info's description from the item whose info is shown, and opens the dialog
     * at its top. The item is the pending one; an error path has cleared it, leaving no description.
     */
    void fillInTrackInfo() {
        this.trackDescription = (this.pendingTrackInfo != null) ? this.pendingTrackInfo.getDescription() : "";
        this.trackInfoScrollY = 0;
    }

    /** Redraws the list, so each row shows its item as it is now. */
    void redrawList() {
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        // For dialog 2, each optional field shows its heading, line and text only when it is
        // non-empty, and hides all three otherwise. The title falls back to a no-title string
        // instead of hiding.
        if (id == 2)
        {
            if ((this.showingTrackInfo) && (this.trackInfoView != null))
            {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if ((this.trackTitle != null) && (this.trackTitle.length() > 0)) {
                        titleText.setText(this.trackTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if ((this.trackArtist != null) && (this.trackArtist.length() > 0))
                {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(this.trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackAlbum != null) && (this.trackAlbum.length() > 0))
                {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(this.trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackYear != null) && (this.trackYear.length() > 0))
                {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(this.trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackShoutcast != null) && (this.trackShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(this.trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackDescription != null) && (this.trackDescription.length() > 0))
                {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(this.trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll offset is restored by a runnable posted to the scroll view,
                        // so it runs after this call.
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio90070ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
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
        }
        else if (id == 3)
        {
            // Dialog 3 starts the lookup for the pending item: stream info for live streams, an
            // asset file descriptor for assets, and MetadataLoader for anything else. A missing
            // item posts ShowTrackErrorRunnable2 instead.
            AudioItem trackItem = this.pendingTrackInfo;
            if (trackItem != null)
            {
                if (trackItem.getSourceType().isLiveStream())
                {
                    this.pendingTrackInfo = trackItem;
                    StreamInfoCallbackAlt streamInfoCallback = new StreamInfoCallbackAlt(this, trackItem);
                    RemoteTrackInfoTask streamInfoTask = new RemoteTrackInfoTask(streamInfoCallback);
                    this.infoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] { trackItem.getUri() });
                }
                else
                {
                    this.pendingTrackInfo = trackItem;
                    TrackInfoCallback7 trackInfoCallback = new TrackInfoCallback7(this, trackItem);
                    if (trackItem.isAsset())
                    {
                        AssetTrackInfoTask assetInfoTask = new AssetTrackInfoTask(trackInfoCallback);
                        this.infoTask = assetInfoTask;
                        try
                        {
                            String uri = trackItem.getUri();
                            String folder = this.playlist.getFolder();
                            // For example, folder F and uri a.mp3 give F/a.mp3; a null or empty
                            // folder leaves the uri as it is.
                            String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
                            assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        }
                        catch (IOException e)
                        {
                            // An unreadable asset clears the task and the pending item, then posts
                            // ResetTrackInfoRunnable to the UI handler.
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingTrackInfo = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new ResetTrackInfoRunnable(this, trackItem));
                            }
                        }
                    }
                    else
                    {
                        MetadataLoader metadataLoader = new MetadataLoader(trackInfoCallback);
                        this.infoTask = metadataLoader;
                        metadataLoader.execute(new String[] { trackItem.getUri() });
                    }
                }
            }
            else if (this.uiHandler != null)
            {
                this.uiHandler.post(new ShowTrackErrorRunnable2(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (this.playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept until onResume applies it once and clears it.
        this.listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.listState != null)
        {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AnalyticsTracker.trackResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise no
        // TrackInfoScrollY is written, and onCreate then reads 0.
        if ((this.showingTrackInfo) && (this.trackInfoView != null))
        {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackTitle);
        outState.putString("TrackInfoAlbum", this.trackAlbum);
        outState.putString("TrackInfoArtist", this.trackArtist);
        outState.putString("TrackInfoYear", this.trackYear);
        outState.putString("TrackInfoShoutcast", this.trackShoutcast);
        outState.putString("TrackInfoDescription", this.trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }
    
    /**
     * Binds the audio service unless bound or a bind is outstanding, then registers the three
     * receivers that onStop removes. Finally it refreshes the controls from any service that is
     * already set.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), this.themeId);
        this.streamType = PodcastPreferences.getPlaybackMode(this);
        if ((!this.serviceConnected) && (!this.bindRequested))
        {
            this.bindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, this.audioConnection, 1);
        }
        if (this.audioReceiver == null)
        {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Radio90070$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, audioFilter);
            }
        }
        if (this.ringtoneReceiver == null)
        {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio90070$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null)
        {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio90070$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        refreshPlaybackUi();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if ((this.playlistExpandable) && (!Radio90070_PlaylistManager.isSaving(this))) {
            savePlaylist();
        }
        if (this.backgroundTask != null)
        {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }
        // Unbinding clears both bind flags so the next onStart binds again.
        if (this.serviceConnected)
        {
            unbindService(this.audioConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null)
        {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null)
        {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null)
        {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // The title view and seek bar are dropped so they are looked up again after the next
        // start.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshing();
        AnalyticsTracker.trackStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = this.audioService;
    }

}
