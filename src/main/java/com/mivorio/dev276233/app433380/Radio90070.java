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

/**
 * List screen for one radio playlist. It mirrors playback state from the bound AudioService and
 * loads the playlist either straight from resource arrays or through Radio90070_PlaylistManager.
 */
public class Radio90070
extends SherlockListActivity
implements View.OnClickListener
{
    private static boolean firstLaunch = true;
    private static HomeUpHelper styleHelper = new HomeUpHelper();
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceConnected;
    private Radio90070$AudioServiceReceiver audioReceiver;
    private ImageView backgroundImage;
    private Radio90070CacheRefreshTask backgroundTask;
    private boolean playlistExpandable;
    private Radio90070$PlaylistManagerReceiver playlistReceiver;
    private boolean refreshSpinning;
    private ImageButton pauseButton = null;
    private MenuItem refreshItem;
    private ImageButton stopButton = null;
    private ImageButton playButton = null;
    Playlist playlist = null;
    SeekBar seekBar;
    private TextView trackTitleView = null;
    TextView currentTimeView;
    String statusText;
    ProgressTimer progressTracker;
    /**
     * Posted on currentTimeView one second after refreshPlaybackUi sees the service playing.
     */
    Runnable progressUpdater = new ProgressUpdaterAlt(this);
    private Parcelable listState;
    private boolean needRefreshAction;
    boolean initialLoadPending;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    TrackInfoLoader infoTask;
    AudioItem pendingTrackInfo;
    private boolean retainingConfig;
    int themeId = -1;
    private PlaybackMode streamType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * Together with serviceConnected, bindRequested stops onStart and playTrack from binding twice
     * before the connection callback arrives. onStop clears both only after an actual unbind.
     */
    AudioCacheStore currentLoader;
    boolean serviceConnected = false;
    private boolean bindRequested = false;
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
     * Added to adapter positions to get playlist indexes, in the context menu and on list clicks.
     */
    private int listOffset;
    private int screenRotation = -1;
    private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
    private ServiceConnection secondaryConnection = new Radio90070CacheServiceConnection(this);
    
    public Radio90070()
    {
        // The tracker is built here and not at field level because it needs the BlinkRunnable
        // bound to this instance.
        this.progressTracker = new ProgressTimer(new BlinkRunnableAlt(this));
    }
    
    /**
     * Builds the "listening to" share text for one item. Title "A", artist "B", year "C" gives "A
     * (B, C)". With no title the URI stands in. A null item formats an empty string into
     * R.string.listening_to.
     */
    private String describeItem(AudioItem paramAudioItem)
    {
        String str;
        if (paramAudioItem != null)
        {
            str = paramAudioItem.getTitle();
            if ((str != null) && (str.length() > 0))
            {
                String str1 = paramAudioItem.getArtist();
                String str2 = paramAudioItem.getAlbum();
                String str3 = paramAudioItem.getYear();
                boolean bool1 = (str1 != null) && (str1.length() > 0);
                boolean bool2 = (str2 != null) && (str2.length() > 0);
                boolean bool3 = (str3 != null) && (str3.length() > 0);
                if ((bool1) || (bool2) || (bool3))
                {
                    // The bracket only opens when at least one of artist, album or year is
                    // non-empty, so a bare title gets no "()".
                    String str4 = str + " (";
                    if (bool1)
                    {
                        str4 = str4 + str1;
                        if (bool2) {
                            str4 = str4 + ", " + str2;
                        }
                        if (bool3) {
                            str4 = str4 + ", " + str3;
                        }
                    }
                    else if (bool2)
                    {
                        str4 = str4 + str2;
                        if (bool3) {
                            str4 = str4 + ", " + str3;
                        }
                    }
                    else if (bool3)
                    {
                        str4 = str4 + str3;
                    }
                    str = str4 + ")";
                }
                // The URI is appended only when the item allows it, separated by a space.
                if (paramAudioItem.isUriShown())
                {
                    if (str.length() > 0) {
                        str = str + " ";
                    }
                    str = str + paramAudioItem.getUri();
                }
            }
            else
            {
                String str1 = paramAudioItem.getUri();
                if ((str1 != null) && (str1.length() > 0)) {
                    str = paramAudioItem.getUri();
                } else {
                    str = "";
                }
            }
        }
        else
        {
            str = "";
        }
        return getString(R.string.listening_to, new Object[] { str });
    }
    
    /**
     * paramInt1 is a playlist index. paramInt2 is the ringtone type (1, 2 or 4). Checks run in
     * order: storage mounted, playlist present, valid index, not a live stream, phone present for
     * type 1. Only then is SetRingtoneService started. Each failure shows its own long toast.
     */
    private void setAsRingtone(int paramInt1, int paramInt2)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (this.playlist != null)
            {
                AudioItem localAudioItem = null;
                if (this.playlist.isValidIndex(paramInt1)) {
                    localAudioItem = this.playlist.getItem(paramInt1);
                }
                if (localAudioItem != null)
                {
                    if (localAudioItem.getSourceType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
                    }
                    else if ((!hasCellularPhone()) && (paramInt2 == 1))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent localIntent = new Intent(this, SetRingtoneService.class);
                        // The extra keys must match what SetRingtoneService reads. The folder lets
                        // the service resolve asset-relative URIs.
                        localIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                        localIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        localIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", paramInt2);
                        startService(localIntent);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Creates the adapter on first use and reuses it after that, so list state survives playlist
     * swaps. A null ListView makes this a no-op.
     */
    void updateList(ListView paramListView)
    {
        if (paramListView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio90070));
            }
            else
            {
                PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)getListAdapter();
                if (localPlaylistAdapter != null) {
                    localPlaylistAdapter.setPlaylist(this.playlist);
                }
            }
            // Restores the row index and pixel offset written by savePosition.
            SharedPreferences localSharedPreferences = getPreferences(0);
            if (localSharedPreferences != null)
            {
                int i = localSharedPreferences.getInt("listIndex", 0);
                int j = localSharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            // Autoplay on the first load happens once. It triggers when the service is idle, or
            // when it is stopped and holds a different playlist.
            if ((this.initialLoadPending) && (this.playlist != null) && (this.audioService != null))
            {
                boolean bool = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if ((this.audioService.isIdle()) || ((this.audioService.isStopped()) && (!bool))) {
                    playTrack(0);
                }
                this.initialLoadPending = false;
            }
        }
    }
    
    /**
     * Applies the mode to both the local and the service playlist and persists it. A null or empty
     * message skips the toast, so menu paths stay silent.
     */
    private void setPlaylistMode(PlaylistMode paramPlaylistMode, String paramString)
    {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(paramPlaylistMode);
        }
        Playlist localPlaylist = null;
        if (this.audioService != null) {
            localPlaylist = this.audioService.getPlaylist();
        }
        if (localPlaylist != null) {
            localPlaylist.setPlaylistMode(paramPlaylistMode);
        }
        // Stored in a shared file rather than per-activity preferences, so the setting is common
        // to all audio screens that read it.
        SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("PLAYLIST_MODE", paramPlaylistMode.name());
                // commit() writes synchronously, so the value is on disk before the toast shows.
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }
    
    /**
     * Same pattern as setPlaylistMode: service, local playlist, then the persisted preference. The
     * toast appears only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
    {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(paramRepeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(paramRepeatMode);
        }
        SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }
    
    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode()
    {
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    
    /**
     * Reuses one Toast, so rapid messages replace each other instead of queueing.
     */
    private void showToast(String paramString)
    {
        if ((paramString == null) || (paramString.length() <= 0)) {
            return;
        }
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast != null)
        {
            this.toast.setText(paramString);
            this.toast.show();
        }
    }
    
    /**
     * The pause button shows only when the service is playing this activity's playlist, and play
     * is hidden exactly then. Visibility 8 is GONE, 0 is VISIBLE.
     */
    void updatePlayButtons(boolean paramBoolean)
    {
        boolean showPause = (paramBoolean) && (isPlayingThisPlaylist());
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
    boolean isCached(String paramString)
    {
        return (this.audioCacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(this.audioCacheService.getPath(paramString)).exists());
    }
    
    /**
     * Sets the local current index first, then hands the whole playlist to the service with a play
     * intent carrying the index. It needs the list adapter to be set.
     */
    void playTrack(int paramInt)
    {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(paramInt);
        }
        if (((AudioItem)getListAdapter().getItem(paramInt) != null) && (this.audioService != null))
        {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            // Disables auto-resume so the explicit track choice is not overridden.
            this.audioService.setAutoPlay(false);
            Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            localIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", paramInt);
            startService(localIntent);
            // Clearing the cached view makes refreshPlaybackUi re-fetch the title for the new
            // track.
            this.trackTitleView = null;
            if (!this.serviceConnected)
            {
                this.bindRequested = true;
                // Starting the service and binding both use the same intent. Flag 1 is
                // BIND_AUTO_CREATE. The UI refresh then waits for the connection callback.
                bindService(localIntent, this.audioConnection, 1);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }
    
    /**
     * Moves the service onto paramPlaylist, keeping its current track and playback state. It
     * returns early, without handing over, when the service holds a different playlist.
     */
    void syncPlaylistWithService(Playlist paramPlaylist)
    {
        if ((this.audioService != null) && (paramPlaylist != null))
        {
            Playlist localPlaylist = this.audioService.getPlaylist();
            if (localPlaylist != null)
            {
                // If the service holds this very object, index and state are already shared, so
                // only the state copy runs.
                if (!localPlaylist.equals(this.playlist))
                {
                    if (!localPlaylist.isSamePlaylist(paramPlaylist)) {
                        return;
                    }
                    int k = localPlaylist.getCurrentIndex();
                    // The service's own index is trusted only if it still points at the item being
                    // played. Otherwise the item is looked up by identity, then by URI. -1 means
                    // not found.
                    if ((k == -1) || (!AudioItem.isSameItem(localPlaylist.getItem(k), this.audioService.getCurrentItem())))
                    {
                        AudioItem localAudioItem = this.audioService.getCurrentItem();
                        if (localAudioItem != null)
                        {
                            k = paramPlaylist.indexOf(localAudioItem);
                            if (k == -1) {
                                k = paramPlaylist.indexOfUri(localAudioItem.getUri());
                            }
                        }
                        else
                        {
                            k = -1;
                        }
                    }
                    // An unresolved index leaves paramPlaylist's current index unchanged.
                    if (paramPlaylist.isValidIndex(k)) {
                        paramPlaylist.setCurrentIndex(k);
                    }
                }
                paramPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(paramPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }
    
    void setElapsedText(String paramString)
    {
        if (this.currentTimeView == null) {
            this.currentTimeView = ((TextView)findViewById(R.id.time_current));
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(paramString);
        }
    }
    
    /**
     * Codes follow RingtoneManager's type constants: 1 ringtone, 2 notification, 4 alarm. Any
     * other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int paramInt)
    {
        switch (paramInt)
        {
        case 1: 
            return getString(R.string.ringtone);
        case 2: 
            return getString(R.string.notification_sound);
        case 4: 
            return getString(R.string.alarm_sound);
        default: 
            throw new IllegalArgumentException("Invalid type: " + paramInt);
        }
    }
    
    /**
     * statusText is what onSaveInstanceState keeps, so the title survives recreation even before
     * the view exists.
     */
    void setTrackTitle(String paramString)
    {
        this.statusText = paramString;
        if (this.trackTitleView == null) {
            this.trackTitleView = ((TextView)findViewById(R.id.track_title));
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(paramString);
        }
    }
    
    /**
     * Asks Radio90070_PlaylistManager to rebuild the playlist from the track resource arrays and
     * save it as JSON. The spinner runs until an EXPANDED or ERROR broadcast arrives.
     */
    final void expandPlaylist()
    {
        Intent localIntent = new Intent("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio90070_PlaylistManager.class);
        // No tracks are added here. The manager fills them in from the resource ids passed below.
        Playlist localPlaylist = new PlaylistExpander(this).setFolder("Radio90070/radio_playlist_433380_276233_90070").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (localPlaylist != null)
        {
            // The playlist travels through a static slot, not the intent, so it must be set before
            // startService.
            Radio90070_PlaylistManager.setCurrentPlaylist(localPlaylist);
            localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90070_track_files);
            localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90070_track_titles);
            localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90070_track_descriptions);
            localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90070_track_types);
            localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90070_playlist.json");
            localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(localIntent);
            showRefreshing();
            return;
        }
        // If the skeleton playlist cannot be built, the current list is redrawn unchanged.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        updateList(getListView());
    }
    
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
     * Saves the first visible row and its top pixel offset. A negative offset means the row is
     * partly scrolled off. Player state and current track are saved only when a playlist exists.
     */
    private void savePosition()
    {
        int i = getListView().getFirstVisiblePosition();
        View localView = getListView().getChildAt(0);
        int j = 0;
        if (localView != null) {
            j = localView.getTop();
        }
        SharedPreferences localSharedPreferences = getPreferences(0);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putInt("listIndex", i);
                localEditor.putInt("listTop", j);
                if (this.playlist != null)
                {
                    localEditor.putString("playerState", this.playlist.getPlaybackState().name());
                    localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                localEditor.commit();
            }
        }
    }
    
    /**
     * True only when both sides exist and the service's playlist matches this one. Every receiver
     * callback and transport action depends on this.
     */
    final boolean isPlayingThisPlaylist()
    {
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
    }
    
    void stopTimeBlink()
    {
        if ((this.progressTracker != null) && (this.currentTimeView != null))
        {
            this.progressTracker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * True also when TelephonyManager is unavailable. Phone type 0 is PHONE_TYPE_NONE.
     */
    private boolean hasCellularPhone()
    {
        TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
    }
    
    /**
     * Prefers the service's now-playing text, ignoring the placeholder "no track". Without a
     * loaded track it describes the local current item. With nothing at all it falls back to the
     * app title.
     */
    private Intent createShareIntent()
    {
        String str1 = "";
        if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
        {
            String str2 = this.audioService.getNowPlayingText();
            if ((str2 != null) && (str2.length() > 0) && (!str2.equals(getString(R.string.no_track)))) {
                str1 = getString(R.string.listening_to, new Object[] { str2 });
            }
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if ((localAudioItem != null) && (localAudioItem.isUriShown()))
            {
                if (str1.length() > 0) {
                    str1 = str1 + " ";
                }
                str1 = str1 + localAudioItem.getUri();
            }
        }
        else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
        {
            str1 = describeItem(this.playlist.getCurrentItem());
        }
        String str3;
        if (str1.length() == 0) {
            str3 = getString(R.string.listening_to, new Object[] { UiHelper.getAppTitle(this, this.themeId) });
        } else {
            str3 = str1;
        }
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.TEXT", str3);
        return localIntent;
    }
    
    /**
     * If the refresh menu item does not exist yet, the request is remembered in refreshSpinning.
     * onCreateOptionsMenu then starts the spinner.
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
        if (this.seekBar == null) {
            this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }
    
    final void hideRefreshing()
    {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.refreshSpinning = false;
    }
    
    /**
     * Does nothing unless the service is playing this playlist. The title is set only when no
     * title view is cached, so an existing title is not overwritten here.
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
                int i = this.audioService.getPosition();
                // A position of -1 means none is known. It is shown as 0:00.
                if (i != -1) {
                    setElapsedText(TimeFormat.formatDuration(i));
                } else {
                    setElapsedText("0:00");
                }
                if ((this.audioService.isPlaying()) && (this.currentTimeView != null)) {
                    // Progress updates are scheduled only while playing, one second ahead.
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
     * The playlist travels through the manager's static slot, which must be set before the service
     * starts.
     */
    final void savePlaylist()
    {
        Intent localIntent = new Intent("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.action.SAVE", null, this, Radio90070_PlaylistManager.class);
        localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90070_playlist.json");
        Radio90070_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(localIntent);
    }
    
    void startTimeBlink()
    {
        if (this.progressTracker != null) {
            this.progressTracker.start();
        }
    }
    
    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
    }
    
    @Override
    public void onBackPressed()
    {
        AnalyticsTracker.trackBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Transport buttons send intents to the service. Nothing is sent until the service is bound.
     */
    @Override
    public void onClick(View paramView)
    {
        if (paramView == null) {
            return;
        }
        int i = paramView.getId();
        if (i == R.id.play)
        {
            if (this.audioService != null)
            {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.notifyPlaylistChanged();
                Intent localIntent3 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Plays from the local current index, or from index 0 without a playlist.
                localIntent3.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                localIntent3.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                startService(localIntent3);
            }
            return;
        }
        if (i == R.id.pause)
        {
            if (this.audioService != null)
            {
                Intent localIntent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                startService(localIntent2);
            }
            return;
        }
        if (i == R.id.stop)
        {
            if (this.audioService != null)
            {
                Intent localIntent1 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(localIntent1);
            }
            return;
        }
        if (i == R.id.prev)
        {
            // prev and next go to the service only when it plays this playlist. Otherwise just the
            // local cursor moves and the list redraws.
            if (isPlayingThisPlaylist())
            {
                Intent localIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                startService(localIntent);
                return;
            }
            if (this.playlist != null)
            {
                this.playlist.moveToPrevious();
                BaseAdapter localBaseAdapter3 = (BaseAdapter)getListAdapter();
                if (localBaseAdapter3 != null) {
                    localBaseAdapter3.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (i == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                Intent localIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                startService(localIntent);
                return;
            }
            if (this.playlist != null)
            {
                this.playlist.moveToNext(AdvanceMode.MANUAL);
                BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
                if (localBaseAdapter2 != null) {
                    localBaseAdapter2.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        if (i == R.id.indicator_shuffle_box)
        {
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            return;
        }
        if (i == R.id.indicator_repeat_box)
        {
            RepeatMode localRepeatMode = getRepeatMode();
            switch (localRepeatMode)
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
     * The menu item id holds the adapter position. Adding listOffset gives the playlist index;
     * offset 2 and row 3 give index 5. Id -1 goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
    {
        int i = paramMenuItem.getItemId();
        if (i == -1) {
            return super.onContextItemSelected(paramMenuItem);
        }
        int k = this.listOffset + i;
        switch (paramMenuItem.getGroupId())
        {
        // Groups 1 to 3 map to ringtone types 1, 2 and 4. Each is rechecked against its permission
        // flag, because the flag may have changed since the menu was built.
        case 1: 
            if (this.ringtoneAllowed) {
                setAsRingtone(k, 1);
            }
            break;
        case 2: 
            if (this.notificationAllowed) {
                setAsRingtone(k, 2);
            }
            break;
        case 3: 
            if (this.alarmAllowed) {
                setAsRingtone(k, 4);
            }
            break;
        case 4: 
            if (this.shareAllowed)
            {
                Intent localIntent = null;
                if (this.playlist != null)
                {
                    AudioItem localAudioItem = this.playlist.getItem(k);
                    if (localAudioItem != null)
                    {
                        String str1 = describeItem(localAudioItem);
                        if (str1.length() == 0) {
                            str1 = getString(R.string.listening_to, new Object[] { UiHelper.getAppTitle(this, this.themeId) });
                        }
                        String str2 = str1;
                        localIntent = new Intent("android.intent.action.SEND");
                        localIntent.setType("text/plain");
                        localIntent.putExtra("android.intent.extra.TEXT", str2);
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
                if (localIntent != null) {
                    startActivity(localIntent);
                }
            }
            break;
        case 6: 
            if (this.playlist != null)
            {
                AudioItem localAudioItem = this.playlist.getItem(k);
                if (localAudioItem != null)
                {
                    localAudioItem.getSourceType().isLiveStream();
                    // The item is parked for onPrepareDialog(3), which starts the actual lookup.
                    this.pendingTrackInfo = localAudioItem;
                    showDialog(3);
                }
            }
            break;
        // Groups 11 and 12 differ only in the autoplay flag. If the cache service is not bound,
        // the same request goes out as an intent.
        case 11: 
            if (this.playlist != null)
            {
                AudioItem localAudioItem = this.playlist.getItem(k);
                if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getSourceType().isLiveStream()))
                {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(localAudioItem.getUri(), false, true);
                    } else {
                        Intent localIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        localIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", localAudioItem.getUri());
                        localIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                        startService(localIntent);
                    }
                }
            }
            break;
        case 12: 
            if (this.playlist != null)
            {
                AudioItem localAudioItem = this.playlist.getItem(k);
                if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getSourceType().isLiveStream()))
                {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(localAudioItem.getUri(), false, false);
                    } else {
                        Intent localIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        localIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", localAudioItem.getUri());
                        localIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                        startService(localIntent);
                    }
                }
            }
            break;
        // Cancelling needs a bound cache service. There is no intent fallback.
        case 13: 
            if ((this.playlist != null) && (this.audioCacheService != null))
            {
                AudioItem localAudioItem = this.playlist.getItem(k);
                if (localAudioItem != null) {
                    this.audioCacheService.cancelDownload(localAudioItem.getUri());
                }
            }
            break;
        case 14: 
            playTrack(k);
            break;
        case 15: 
            playTrack(k);
            break;
        // Groups 16 and 17 act only when the row is the service's current track in this playlist.
        case 16: 
            if ((this.audioService != null) && (this.playlist != null))
            {
                boolean isCurrent = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(k));
                if (isCurrent)
                {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoPlay(false);
                    Intent localIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(localIntent);
                }
            }
            break;
        case 17: 
            if ((this.audioService != null) && (this.playlist != null))
            {
                boolean isCurrent = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(k));
                if (isCurrent)
                {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoPlay(false);
                    Intent localIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(localIntent);
                }
            }
            break;
        case 18: 
            if ((this.audioService != null) && (this.playlist != null))
            {
                boolean bool2;
                // If the row is the current track, the player is released before its cached size
                // is reset. The list redraws only when something changed.
                if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(k)))
                {
                    this.audioService.notifyPlaylistChanged();
                    this.audioService.setAutoPlay(false);
                    this.audioService.releasePlayer();
                    if (this.audioCacheService != null) {
                        this.audioCacheService.setItemSize(this.playlist.getItemUri(k), 0);
                    }
                    bool2 = true;
                }
                else if (this.audioCacheService != null)
                {
                    this.audioCacheService.setItemSize(this.playlist.getItemUri(k), 0);
                    bool2 = true;
                }
                else
                {
                    bool2 = false;
                }
                if (bool2)
                {
                    BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
                    if (localBaseAdapter != null) {
                        localBaseAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19: 
            if (this.playlist != null)
            {
                AudioItem localAudioItem = this.playlist.getItem(k);
                if (localAudioItem != null)
                {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.removeFromCache(localAudioItem.getUri());
                    } else {
                        Intent localIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        localIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", localAudioItem.getUri());
                        startService(localIntent);
                    }
                }
            }
            break;
        default: 
            return super.onContextItemSelected(paramMenuItem);
        }
        return true;
    }
    
    /**
     * Builds the controls, restores saved dialog and menu state, then loads the playlist. If the
     * manager is already busy, the list stays empty until its broadcast arrives.
     */
    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.audio_list);
        ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
        if (localViewStub != null)
        {
            localViewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own layout id.
            localViewStub.setInflatedId(-1);
            View localView = localViewStub.inflate();
            if (localView == null)
            {
                localViewStub.setVisibility(View.GONE);
            }
            else
            {
                TextView localTextView = (TextView)localView.findViewById(R.id.track_title);
                if (localTextView != null)
                {
                    // A bad color string leaves the default text color.
                    try
                    {
                        localTextView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException localIllegalArgumentException) {}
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
        if (this.themeId == -1) {
            this.themeId = UiHelper.getActivityIndex(this);
        }
        ActionBar localActionBar = getSupportActionBar();
        if (localActionBar != null)
        {
            UiHelper.setupActionBar(localActionBar, false, styleHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, localActionBar, this.themeId);
        }
        ListView localListView = getListView();
        registerForContextMenu(localListView);
        this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
        if (this.backgroundImage != null) {
            ImageSampler.loadBitmapInto(this.backgroundImage, getResources(), R.drawable.radio90070_background_image);
        }
        boolean bool;
        if (paramBundle != null)
        {
            // bool is true when the track-info dialog was open or a lookup was pending at save
            // time.
            boolean bool1 = this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfo = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
            bool = (this.pendingTrackInfo != null) ? true : bool1;
            this.trackTitle = paramBundle.getString("TrackInfoTitle");
            this.trackAlbum = paramBundle.getString("TrackInfoAlbum");
            this.trackArtist = paramBundle.getString("TrackInfoArtist");
            this.trackYear = paramBundle.getString("TrackInfoYear");
            this.trackShoutcast = paramBundle.getString("TrackInfoShoutcast");
            this.trackDescription = paramBundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
            this.statusText = paramBundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.refreshSpinning = paramBundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            bool = false;
        }
        this.initialLoadPending = false;
        if (!Radio90070_PlaylistManager.isLoading(this))
        {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio90070_track_types, R.array.Radio90070_track_files);
            if (this.playlistExpandable)
            {
                this.needRefreshAction = true;
                // Passes a max age of one day (86,400,000 ms), or 0 when restoring the track-info
                // dialog or a pending lookup. The result arrives as PLAYLIST_LOADED or
                // PLAYLIST_NOT_LOADED.
                long l = 86400000L;
                if ((this.showingTrackInfo) || (bool)) {
                    l = 0L;
                }
                Intent localIntent = new Intent("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.action.LOAD", null, this, Radio90070_PlaylistManager.class);
                localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90070_playlist.json");
                localIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
                startService(localIntent);
            }
            else
            {
                // A non-expandable playlist is built synchronously from the resource arrays and
                // shown at once.
                this.playlist = new PlaylistExpander(this).setFolder("Radio90070/radio_playlist_433380_276233_90070").addTracks(this, R.array.Radio90070_track_files, R.array.Radio90070_track_titles, R.array.Radio90070_track_descriptions, R.array.Radio90070_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                updateList(localListView);
            }
        }
        else
        {
            if (paramBundle == null) {
                // Without saved state the flags are recomputed. With saved state they were already
                // restored above.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio90070_track_types, R.array.Radio90070_track_files);
            }
            if (Radio90070_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust playback volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (localDisplay != null) {
            this.screenRotation = localDisplay.getRotation();
        }
    }
    
    /**
     * Each item id is the raw adapter position, and onContextItemSelected adds listOffset back.
     * The ringtone entry also requires a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
    {
        super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
        AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
        int i = localAdapterContextMenuInfo.position + this.listOffset;
        if ((this.playlist != null) && (this.playlist.isValidIndex(i)))
        {
            AudioItem localAudioItem = this.playlist.getItem(i);
            if (localAudioItem != null)
            {
                paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
                paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((this.ringtoneAllowed) && (hasCellularPhone())) {
                paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Id 0 comes from DialogFactory. Id 2 shows loaded track info. Id 3 is the indeterminate
     * progress shown while info loads.
     */
    @Override
    protected Dialog onCreateDialog(int paramInt)
    {
        Dialog localObject;
        switch (paramInt)
        {
        case 0: 
            localObject = DialogFactory.createDialog(this);
            break;
        case 2: 
            LayoutInflater localLayoutInflater = LayoutInflater.from(this);
            // The view is kept so onPrepareDialog and onSaveInstanceState can fill it and read its
            // scroll position.
            this.trackInfoView = localLayoutInflater.inflate(R.layout.audio_track_info, null);
            localObject = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this)).setOnCancelListener(new LoadCancelListener(this)).create();
            break;
        case 3: 
            ProgressDialog localProgressDialog = new ProgressDialog(this);
            localObject = localProgressDialog;
            localProgressDialog.setMessage(getString(R.string.getting_track_info));
            localProgressDialog.setIndeterminate(true);
            localProgressDialog.setOnCancelListener(new Radio90070ProgressCancelListener(this));
            break;
        default: 
            localObject = super.onCreateDialog(paramInt);
            break;
        }
        return localObject;
    }
    
    /**
     * The share entry is removed when sharing is unavailable. The refresh entry exists only for
     * expandable playlists, and a deferred spinner request starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
        MenuInflater localMenuInflater = getSupportMenuInflater();
        localMenuInflater.inflate(R.menu.radio_list_options_menu, paramMenu);
        if (this.shareAvailable)
        {
            MenuItem localMenuItem = paramMenu.findItem(R.id.share);
            if (localMenuItem != null)
            {
                ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
                localShareActionProvider.setShareHistoryFileName("share_history.xml");
                localShareActionProvider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            paramMenu.removeItem(R.id.share);
        }
        localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
        if (this.needRefreshAction)
        {
            this.refreshItem = paramMenu.findItem(R.id.refresh);
            if (this.refreshSpinning) {
                showRefreshing();
            }
        }
        else
        {
            this.refreshItem = null;
            paramMenu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(paramMenu);
    }
    
    /**
     * Cancels any track-info task and drops image drawables so the bitmap is not held after
     * destruction.
     */
    @Override
    protected void onDestroy()
    {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        AudioService localAudioService = this.audioService;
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
    protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
    {
        // A negative index after the offset is ignored, but super is still called.
        int i = paramInt + this.listOffset;
        if (i >= 0) {
            playTrack(i);
        }
        super.onListItemClick(paramListView, paramView, paramInt, paramLong);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        boolean bool;
        switch (paramMenuItem.getItemId())
        {
        case R.id.stop: 
            if (this.audioService != null)
            {
                Intent localIntent2 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(localIntent2);
            }
            bool = true;
            break;
        case R.id.refresh: 
            savePosition();
            expandPlaylist();
            bool = true;
            break;
        case R.id.share: 
            startActivity(createShareIntent());
            bool = true;
            break;
        // These return false, so the item also reaches UiHelper and super after the mode is set.
        case R.id.shuffle_mode_on: 
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            bool = false;
            break;
        case R.id.shuffle_mode_off: 
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            bool = false;
            break;
        case R.id.repeat_mode_off: 
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                bool = true;
            }
            else
            {
                bool = false;
            }
            break;
        case R.id.repeat_mode_single: 
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                bool = true;
            }
            else
            {
                bool = false;
            }
            break;
        case R.id.repeat_mode_all: 
            if (this.playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                bool = true;
            }
            else
            {
                bool = false;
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
                AudioService localAudioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            bool = true;
            break;
        default: 
            bool = false;
            break;
        }
        return (bool) || (UiHelper.handleOptionsItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem));
    }
    
    @Override
    protected void onPause()
    {
        AnalyticsTracker.trackPause(this);
        super.onPause();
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

    /**
     * Dialog 2: each field's heading, divider and text are hidden together when the value is
     * empty. Dialog 3 starts the info loader for pendingTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int paramInt, Dialog paramDialog)
    {
        super.onPrepareDialog(paramInt, paramDialog);
        if (paramInt == 2)
        {
            if ((this.showingTrackInfo) && (this.trackInfoView != null))
            {
                TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (localTextView1 != null)
                {
                    if ((this.trackTitle != null) && (this.trackTitle.length() > 0)) {
                        localTextView1.setText(this.trackTitle);
                    } else {
                        localTextView1.setText(getString(R.string.track_has_no_title));
                    }
                }
                View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
                View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if ((this.trackArtist != null) && (this.trackArtist.length() > 0))
                {
                    if (localView1 != null) {
                        localView1.setVisibility(View.VISIBLE);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(View.VISIBLE);
                    }
                    if (localTextView2 != null)
                    {
                        localTextView2.setText(this.trackArtist);
                        localTextView2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (localView1 != null) {
                        localView1.setVisibility(View.GONE);
                    }
                    if (localView2 != null) {
                        localView2.setVisibility(View.GONE);
                    }
                    if (localTextView2 != null) {
                        localTextView2.setVisibility(View.GONE);
                    }
                }
                View localView3 = this.trackInfoView.findViewById(R.id.album_heading);
                View localView4 = this.trackInfoView.findViewById(R.id.album_line);
                TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackAlbum != null) && (this.trackAlbum.length() > 0))
                {
                    if (localView3 != null) {
                        localView3.setVisibility(View.VISIBLE);
                    }
                    if (localView4 != null) {
                        localView4.setVisibility(View.VISIBLE);
                    }
                    if (localTextView3 != null)
                    {
                        localTextView3.setText(this.trackAlbum);
                        localTextView3.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (localView3 != null) {
                        localView3.setVisibility(View.GONE);
                    }
                    if (localView4 != null) {
                        localView4.setVisibility(View.GONE);
                    }
                    if (localTextView3 != null) {
                        localTextView3.setVisibility(View.GONE);
                    }
                }
                View localView5 = this.trackInfoView.findViewById(R.id.year_heading);
                View localView6 = this.trackInfoView.findViewById(R.id.year_line);
                TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackYear != null) && (this.trackYear.length() > 0))
                {
                    if (localView5 != null) {
                        localView5.setVisibility(View.VISIBLE);
                    }
                    if (localView6 != null) {
                        localView6.setVisibility(View.VISIBLE);
                    }
                    if (localTextView4 != null)
                    {
                        localTextView4.setText(this.trackYear);
                        localTextView4.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (localView5 != null) {
                        localView5.setVisibility(View.GONE);
                    }
                    if (localView6 != null) {
                        localView6.setVisibility(View.GONE);
                    }
                    if (localTextView4 != null) {
                        localTextView4.setVisibility(View.GONE);
                    }
                }
                View localView7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackShoutcast != null) && (this.trackShoutcast.length() > 0))
                {
                    if (localView7 != null) {
                        localView7.setVisibility(View.VISIBLE);
                    }
                    if (localView8 != null) {
                        localView8.setVisibility(View.VISIBLE);
                    }
                    if (localTextView5 != null)
                    {
                        localTextView5.setText(this.trackShoutcast);
                        localTextView5.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (localView7 != null) {
                        localView7.setVisibility(View.GONE);
                    }
                    if (localView8 != null) {
                        localView8.setVisibility(View.GONE);
                    }
                    if (localTextView5 != null) {
                        localTextView5.setVisibility(View.GONE);
                    }
                }
                View localView9 = this.trackInfoView.findViewById(R.id.description_heading);
                View localView10 = this.trackInfoView.findViewById(R.id.description_line);
                TextView localTextView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackDescription != null) && (this.trackDescription.length() > 0))
                {
                    if (localView9 != null) {
                        localView9.setVisibility(View.VISIBLE);
                    }
                    if (localView10 != null) {
                        localView10.setVisibility(View.VISIBLE);
                    }
                    if (localTextView6 != null)
                    {
                        localTextView6.setText(this.trackDescription);
                        localTextView6.setVisibility(View.VISIBLE);
                        ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (localScrollView != null) {
                            // Posted so the saved scroll offset is applied after the dialog has
                            // laid out its text.
                            localScrollView.post(new Radio90070ScrollRestoreRunnable(this, localScrollView));
                        }
                    }
                }
                else
                {
                    if (localView9 != null) {
                        localView9.setVisibility(View.GONE);
                    }
                    if (localView10 != null) {
                        localView10.setVisibility(View.GONE);
                    }
                    if (localTextView6 != null) {
                        localTextView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (paramInt == 3)
        {
            AudioItem localAudioItem = this.pendingTrackInfo;
            if (localAudioItem != null)
            {
                if (localAudioItem.getSourceType().isLiveStream())
                {
                    this.pendingTrackInfo = localAudioItem;
                    StreamInfoCallbackAlt localStreamInfoCallback = new StreamInfoCallbackAlt(this, localAudioItem);
                    RemoteTrackInfoTask localStreamInfoLoader = new RemoteTrackInfoTask(localStreamInfoCallback);
                    this.infoTask = localStreamInfoLoader;
                    localStreamInfoLoader.execute(new String[] { localAudioItem.getUri() });
                }
                else
                {
                    this.pendingTrackInfo = localAudioItem;
                    TrackInfoCallback7 localTrackInfoCallback = new TrackInfoCallback7(this, localAudioItem);
                    if (localAudioItem.isAsset())
                    {
                        AssetTrackInfoTask localAssetInfoLoader = new AssetTrackInfoTask(localTrackInfoCallback);
                        this.infoTask = localAssetInfoLoader;
                        try
                        {
                            String str1 = localAudioItem.getUri();
                            String str2 = this.playlist.getFolder();
                            // Asset path is folder + "/" + uri unless the folder is empty. Folder
                            // "F" and "a.mp3" give "F/a.mp3".
                            String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
                            localAssetInfoLoader.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
                        }
                        catch (IOException localIOException)
                        {
                            localIOException.printStackTrace();
                            this.infoTask = null;
                            // On failure the pending state is cleared and the error is posted, so
                            // it runs after the dialog is prepared.
                            this.pendingTrackInfo = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new ResetTrackInfoRunnable(this, localAudioItem));
                            }
                        }
                    }
                    else
                    {
                        MetadataLoader localMediaInfoLoader = new MetadataLoader(localTrackInfoCallback);
                        this.infoTask = localMediaInfoLoader;
                        localMediaInfoLoader.execute(new String[] { localAudioItem.getUri() });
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
    public boolean onPrepareOptionsMenu(Menu paramMenu)
    {
        return super.onPrepareOptionsMenu(paramMenu);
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
    protected void onRestoreInstanceState(Bundle paramBundle)
    {
        super.onRestoreInstanceState(paramBundle);
        this.listState = paramBundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.listState != null)
        {
            // Applied once and then cleared, so a later resume does not jump back.
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        AnalyticsTracker.trackResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change. onPause resets the flag.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Keys must match those read in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
        this.listState = getListView().onSaveInstanceState();
        paramBundle.putParcelable("listState", this.listState);
        if (this.pendingTrackInfo != null) {
            paramBundle.putParcelable("GettingTrackInfo", this.pendingTrackInfo);
        }
        paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if ((this.showingTrackInfo) && (this.trackInfoView != null))
        {
            View localView = this.trackInfoView.findViewById(R.id.scrollview);
            if (localView != null)
            {
                // The scroll offset is read from the live view only while the dialog is shown.
                // Otherwise the previous value is kept.
                this.trackInfoScrollY = localView.getScrollY();
                paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        paramBundle.putString("TrackInfoTitle", this.trackTitle);
        paramBundle.putString("TrackInfoAlbum", this.trackAlbum);
        paramBundle.putString("TrackInfoArtist", this.trackArtist);
        paramBundle.putString("TrackInfoYear", this.trackYear);
        paramBundle.putString("TrackInfoShoutcast", this.trackShoutcast);
        paramBundle.putString("TrackInfoDescription", this.trackDescription);
        paramBundle.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        paramBundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Binds to AudioService once and registers the three receivers once each. onStop undoes both.
     * It ends by syncing the controls with the service.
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
            Intent localIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            localIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(localIntent, this.audioConnection, 1);
        }
        if (this.audioReceiver == null)
        {
            IntentFilter localIntentFilter1 = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            localIntentFilter1.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            localIntentFilter1.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            localIntentFilter1.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            localIntentFilter1.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            localIntentFilter1.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Radio90070$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, localIntentFilter1);
            }
        }
        if (this.ringtoneReceiver == null)
        {
            IntentFilter localIntentFilter2 = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            localIntentFilter2.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            localIntentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio90070$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, localIntentFilter2);
            }
        }
        if (this.playlistReceiver == null)
        {
            IntentFilter localIntentFilter3 = new IntentFilter("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntentFilter3.addAction("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntentFilter3.addAction("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntentFilter3.addAction("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntentFilter3.addAction("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.ERROR");
            localIntentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio90070$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, localIntentFilter3);
            }
        }
        refreshPlaybackUi();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Expandable playlists are saved on every stop unless a save is already running.
        if ((this.playlistExpandable) && (!Radio90070_PlaylistManager.isSaving(this))) {
            savePlaylist();
        }
        if (this.backgroundTask != null)
        {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }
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
        // Cached views are dropped so they are looked up again after restart.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshing();
        AnalyticsTracker.trackStop(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
        AudioService localAudioService = this.audioService;
    }

}
