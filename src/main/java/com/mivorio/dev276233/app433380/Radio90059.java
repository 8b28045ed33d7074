/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls and drives
 * playback through a bound audio service. onCreate either builds the playlist from resource arrays
 * or asks the playlist manager service to load a saved copy, whose answers arrive through the
 * playlist receiver. onStart binds the service and registers three receivers; onStop saves the
 * playlist, unbinds and unregisters them, so service actions only work in between. The activity
 * hands its playlist to the service, and shuffle and repeat modes live in shared preferences so
 * each new playlist gets them again.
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

@SuppressWarnings("deprecation")
public class Radio90059 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds the dialog for each id and
     * onPrepareDialog fills it every time it is shown.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Context menu group ids. Items are added with one of these as the group and the list position
     * as the item id, and onContextItemSelected dispatches on the group.
     */
    private static final int CONTEXT_SET_RINGTONE = 1;
    private static final int CONTEXT_SET_NOTIFICATION = 2;
    private static final int CONTEXT_SET_ALARM = 3;
    private static final int CONTEXT_SHARE = 4;
    private static final int CONTEXT_TRACK_INFO = 6;
    private static final int CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_DOWNLOAD = 12;
    private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_PLAY = 14;
    private static final int CONTEXT_PLAY_AGAIN = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_STOP_AND_CLEAR = 18;
    private static final int CONTEXT_DELETE_FROM_CACHE = 19;
    
    private static boolean sFirstLaunch = true;

    /**
     * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
     * home as up.
     */
    private static HomeUpHelper sGalleryHelper = new HomeUpHelper();
    
    /**
     * -1 means not yet resolved; onCreate sets it once from UiHelper.getActivityIndex, and it then
     * picks the action bar theme and the app title used in shared text.
     */
    int theme = -1;
    
    /**
     * The playlist shown in the list. It is replaced when the manager loads or expands one, and
     * handed to the audio service before playback starts.
     */
    Playlist playlist;
    AudioCacheStore playlistLoader;
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    /**
     * Blinks the elapsed time while playback is paused; startTimeBlink starts it and stopTimeBlink
     * stops it and leaves the time visible.
     */
    ProgressTimer playbackTimer = new ProgressTimer(new Radio90059BlinkTask(this));
    
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    
    /**
     * Last text given to setTrackTitle. It survives recreation through the bundle and is compared
     * with the no-track string before a title is cleared.
     */
    String statusText;
    /**
     * When true and the service is bound, refreshListView may start track 0 once and then clears
     * it; onCreate starts every instance with false.
     */
    boolean needsReload;
    
    /**
     * Scroll offset of the track info dialog. It is saved in the bundle and reapplied by
     * ScrollToPositionRunnable7.
     */
    int trackInfoScrollY;

    /**
     * True while the track info dialog is showing; saved in the bundle so the dialog's contents
     * and scroll position can be restored.
     */
    boolean showingTrackInfo;
    /**
     * Tag values shown in the track info dialog; an empty or null value hides that section of the
     * dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Task fetching tags for pendingItem; onDestroy cancels it. pendingItem is saved in the bundle
     * so a restored instance knows a fetch was running.
     */
    TrackInfoLoader pendingLoadTask;
    AudioItem pendingItem;
    private View trackInfoView;
    /**
     * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * shows the spinner once the item is created.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh menu item is kept; only an expandable playlist needs it.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * List scroll state taken from the bundle; onResume applies it once and clears it.
     */
    private Parcelable listState;
    
    /**
     * Whether the playlist is built by the manager service instead of straight from resource
     * arrays; decides saving in onStop and the refresh menu item.
     */
    private boolean playlistExpandable;
    
    private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
    
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_CURRENT_TRACK = "currentTrack";
    
    /**
     * Single toast reused by showToast.
     */
    private Toast statusToast = null;
    
    /**
     * Added to list positions to get playlist indexes in the click and context menu handlers.
     */
    private int playlistOffset;
    
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Each receiver field is non-null exactly while that receiver is registered, which stops
     * onStart and onStop from registering or unregistering twice.
     */
    private Radio90059$AudioServiceReceiver audioServiceReceiver;
    private Radio90059$SetRingtoneReceiver ringtoneReceiver;
    private Radio90059$PlaylistManagerReceiver playlistReceiver;
    private CacheStatusTask2 infoLoadTask;
    
    /**
     * serviceBound guards unbindService in onStop and decides whether playTrack binds;
     * bindRequested stops a second bindService while one request is pending.
     */
    boolean audioAvailable;
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Switches for the context menu entries; each is checked when the menu is built and again when
     * its item is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;

    boolean autoPlay = false;
    
    /**
     * Posts track info follow-up work from onPrepareDialog onto the main thread after the dialog
     * call returns.
     */
    private final Handler handler = new Handler();
    
    private int rotation = -1;

    /**
     * The audio service connection is used by onStart and playTrack to bind and by onStop to
     * unbind.
     */
    private ServiceConnection audioConnection = new Radio90059PlaybackConnection(this);

    private ServiceConnection cacheConnection = new Radio90059CacheConnection(this);

    /**
     * Posted one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new PositionTickerRunnable(this);
    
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
     * Handles the button taps. Play, pause and stop need a bound service and do nothing without
     * one. Previous and next fall back to moving the local current index when the service plays
     * another playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // The playlist is handed to the service first, so the TRACK_INDEX below
                        // indexes this list; without a playlist the index falls back to 0.
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                        
                        Intent intent = new Intent(audioService.getPlayAction(), null, Radio90059.this, audioService.getClass());
                        
                        // Indicate which track should be played
                        intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);

                        // Same PLAYER_TYPE value onStart sends when binding.
                        intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, Radio90059.this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, Radio90059.this, audioService.getClass()));
                    }
                    break;
                case R.id.prev:
                    // When the service plays this playlist it moves to the previous track itself.
                    // Otherwise only the highlighted current index moves and nothing starts
                    // playing.
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, Radio90059.this, audioService.getClass()));
                    } else if (playlist != null){
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, Radio90059.this, audioService.getClass()));
                    } else if (playlist != null){
                        // MANUAL is the advance mode for a user-driven step, as opposed to the
                        // service reaching the end of a track.
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Only SEQUENTIAL turns shuffle on; any other mode returns to SEQUENTIAL, with
                    // a toast naming the new state.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, e.g.
                    // three taps from OFF end at OFF again.
                    switch (getRepeatMode()) {
                        case OFF: {
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            setRepeatMode(RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                        }
                        default:
                            break;
                    }
                    break;
            }
        }
    }
    
    /**
     * Runs the chosen context menu action on one track. The item id is the list position, so the
     * playlist index is that position plus playlistOffset; with offset 0, the fourth row (position
     * 3) acts on track 3. Any handled group returns true and unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        
        int itemId = item.getItemId();
        if (itemId != -1) {
            
            int index = playlistOffset + itemId;
            
            switch (item.getGroupId()) {
                case CONTEXT_SET_RINGTONE:
                    // The enabled flag is checked again here, so an item can't act after its
                    // feature is switched off.
                    if (ringtoneEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_SET_NOTIFICATION:
                    if (notificationEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_SET_ALARM:
                    if (alarmEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_SHARE:
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                // The shared text is the track's listening text, or the app-title
                                // phrase when that comes back empty.
                                String trackInfo = buildNowPlayingText(selected);
                                String contentText = trackInfo.length() == 0
                                        ? getString(R.string.listening_to, UiHelper.getAppTitle(Radio90059.this, theme))
                                        : trackInfo;
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, contentText);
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
                case CONTEXT_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            selected.getSourceType().isLiveStream();
                            // Stored before showDialog because onPrepareDialog reads pendingItem
                            // to pick the task that fetches the tags.
                            pendingItem = selected;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        // Downloads are offered only for cacheable items that aren't live streams.
                        // A bound cache service is called directly and break leaves the switch,
                        // otherwise an intent starts the cache service.
                        if (selected != null && selected.isCacheable() && !selected.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The last argument matches the AUTOPLAY extra of the intent path
                                // below, true here and false for a plain download.
                                audioCacheService.download(selected.getUri(), false, true);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selected.getUri());
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case CONTEXT_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isCacheable() && !selected.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUri(), false, false);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selected.getUri());
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case CONTEXT_CANCEL_DOWNLOAD:
                    // Cancelling needs a bound cache service; there is no intent path, so without
                    // one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                case CONTEXT_PLAY:
                    playTrack(index);
                    break;
                case CONTEXT_PLAY_AGAIN:
                    playTrack(index);
                    break;
                case CONTEXT_PAUSE:
                    // Pause only acts when the row is the current track of the playlist the
                    // service holds; setAutoPlay(false) is set before the pause intent.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);

                        startService(new Intent(audioService.getPauseAction(), null,
                                Radio90059.this, audioService.getClass()));
                    }
                    break;
                case CONTEXT_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);

                        startService(new Intent(audioService.getStopAction(), null,
                                Radio90059.this, audioService.getClass()));
                    }
                    break;
                case CONTEXT_STOP_AND_CLEAR:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        
                        // On the current track the player is released and the cache entry size
                        // reset. On any other row only the size is reset, and only when the cache
                        // service is bound; the rows are redrawn only after a change.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);

                            // Stop and release the player
                            audioService.releasePlayer();

                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        
                        if (changed) {
                            // Refresh the list view
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CONTEXT_DELETE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (audioCacheService != null) {
                                audioCacheService.removeFromCache(selected.getUri());
                                break;
                            }
                            Intent deleteIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selected.getUri());
                            startService(deleteIntent);
                        }
                    }
                    break;
                default:
                    // Returns at once, so an unhandled group keeps super's answer instead of the
                    // true set below.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the views and chooses how the playlist is obtained. An expandable playlist is
     * requested from the manager service and arrives later through the playlist receiver; any
     * other playlist is built here from resource arrays and shown at once. A manager still loading
     * from a previous instance is left to finish, and its running expansion shows the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            
            // The stub is replaced by the radio controls layout; -1 is View.NO_ID, so the inflated
            // view keeps the id it has in that layout.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        int color = Color.parseColor("#bebebe");
                        textView.setTextColor(color);
                    } catch (IllegalArgumentException e) {}
                }
            }
        }
        
        // Buttons are looked up lazily and only when still null; updatePlayPauseButtons repeats
        // the same lookup.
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
        
        // Resolved only while still -1, so it happens once per instance.
        if (theme == -1) {
            theme = UiHelper.getActivityIndex(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean showActionBar = false;
            // The action bar is set up hidden; the theme is still applied to it.
            UiHelper.setupActionBar(actionBar, showActionBar,
                    sGalleryHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, theme);
        }
        
        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        
        // Load the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageSampler.loadBitmapInto(backgroundImage, getResources(),
                    R.drawable.radio90059_background_image);
        }
        
        boolean expanding = false;
        boolean hasTrackInfo = false;

        if (savedInstanceState != null) {
            
            // Restore track info
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved pendingItem means a tag fetch was running when the old instance went away.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                hasTrackInfo = true;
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
                // Restores the title, since the service broadcasts only on changes.
                setTrackTitle(statusText);
            }
            
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsReload = false;

        // When the manager isn't busy loading, expandability is decided from the track types and
        // files arrays.
        if (!Radio90059_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio90059_track_types, R.array.Radio90059_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Sent as MAX_AGE_MILLISECS: 0 while track info is shown or being fetched,
                // otherwise DateUtils.DAY_IN_MILLIS, which is 86,400,000 ms.
                long maxAgeMillisecs = showingTrackInfo || hasTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
                
                // Try to load the previously saved playlist so we can play tracks quickly.
                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.action.LOAD",
                        null, this, Radio90059_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90059_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
                startService(intent);
            } else {
                
                // A playlist that isn't expandable is built at once from the files, titles,
                // descriptions and types arrays, with the saved shuffle and repeat modes.
                playlist = new PlaylistExpander(this)
                                    .setFolder("Radio90059/radio_playlist_433380_276233_90059")
                                    .addTracks(this, R.array.Radio90059_track_files, R.array.Radio90059_track_titles,
                                            R.array.Radio90059_track_descriptions, R.array.Radio90059_track_types)
                                    .setSource(PlaylistSource.AUTOMATIC)
                                    .setPlaylistMode(getPlaylistMode())
                                    .setRepeatMode(getRepeatMode())
                                    .setOwner(getClass().getName()).build();
                
                // Display the list of tracks
                refreshListView(listView);
            }
        } else {
            // A manager still loading is left alone; only a fresh start recomputes expandability,
            // while a restored instance keeps the bundled values.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio90059_track_types, R.array.Radio90059_track_files);
                needRefreshAction = playlistExpandable;
            }

            // The menu doesn't exist yet at this point, so showProgressAction only sets
            // startProgressWhenReady and onCreateOptionsMenu shows the spinner later.
            expanding = Radio90059_PlaylistManager.isExpanding(this);
            if (expanding) {
                
                // The playlist is being refreshed; let's show progress in case that takes a while.
                showProgressAction();
            }
        }
        
        // Set up the Activity to use the Music stream for volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.trackCreate();
        
        ServiceHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The display rotation is kept from creation; a rotation change recreates the
            // activity, which reads it again.
            rotation = display.getRotation();
        }
    }
    
    /**
     * Builds the long-press menu for a valid playlist row. Every item uses the list position as
     * its id, so onContextItemSelected can add playlistOffset back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // An out-of-range index adds nothing, so no menu items appear for that row.
        int index = info.position + playlistOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info); 
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also requires a phone radio, the same test setItemAsSound
            // applies.
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(CONTEXT_SET_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_SET_NOTIFICATION, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_SET_ALARM, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Creates a managed dialog the first time its id is shown; onPrepareDialog fills it on each
     * showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {
            case DIALOG_ERROR:
                dialog = DialogFactory.createDialog(this);
                break;
                
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can find the views
                // inside the dialog.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                
                // Both the OK button and cancelling go through reset listeners, so the dialog
                // can't close without them.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickResetListener(this))
                        .setOnCancelListener(new DialogCancelResetListener(this))
                        .create();
                break;
                
            case DIALOG_GETTING_TRACK_INFO:
                // The cancel listener lets the user stop the fetch started in onPrepareDialog.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelDialogListener(this));
                break;
                
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }

    /**
     * Adds the options menu. The share item is either wired to a share provider or removed, and
     * the refresh item is kept only when the playlist is expandable.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionShareProvider = (ShareActionProvider) shareItem.getActionProvider();
                // The provider records share history in the named file and starts with the current
                // listening text as its intent.
                actionShareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                actionShareProvider.setShareIntent(shareIntent);
            }
        } else {
            // The share menu item isn't needed. A share option will be added to the context menus.
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Shows the spinner that was requested before this menu existed.
            if (startProgressWhenReady) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels any running tag fetch, drops the service and item references and releases the
     * background image. Unbinding is done in onStop.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        
        AudioService savedService = audioService;
        
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        
        pendingItem = null;
        
        audioService = null;
        
        // Release the background image
        if (backgroundImage != null) {
            // Both the image and the background drawable are cleared so the bitmap isn't held by
            // the view.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position,
            long id) {

        // Negative indexes are skipped; with offset 0 every position is valid.
        int index = playlistOffset + position;
        
        if (index >= 0) {
            // Play the selected track
            playTrack(index);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the options menu. result false passes the item on, first to
     * UiHelper.handleOptionsItem and then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean result = true;
        
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio90059.this, audioService.getClass()));
                }
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshListView can restore it
                // once the expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                break;
            case R.id.share:
                final Intent intent = buildShareIntent();
                startActivity(intent);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // The mode is set, but false lets UiHelper and super also handle the item.
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                // Without a playlist the repeat mode isn't changed and the item is passed on.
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
                    // Returns at once; the list scrolls to the playlist's current index only when
                    // the service has a track and that index is valid.
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // Any other case gets a toast saying there is no current track.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                result = false;
        }
        
        if (!result) {
            result = UiHelper.handleOptionsItem(this, item);
        }
        
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }

    @Override
    protected void onPause() {
        // Saves the scroll position and playback state every time the activity loses focus, and
        // clears retainingConfig.
        AnalyticsTracker.trackPause(this);
        
        super.onPause();
        
        savePlaybackState();
        
        retainingConfig = false;
    }
    
    /**
     * Fills the two track info dialogs each time one is shown. The result dialog shows each tag
     * with its heading and divider only when the tag is non-empty. The progress dialog starts a
     * fetch chosen by where the item lives.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {    
            // Nothing is filled unless showingTrackInfo is set and the dialog's view exists.
            if (showingTrackInfo && trackInfoView != null) {

                // Show the track's title
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // Only the title is always shown; an empty one shows a placeholder text.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                // Show the track's artist, if it is known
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
                
                // Show the track's album, if it is known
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
                
                // Show the track's year, if it is known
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
                
                // Show the track's Shoutcast info, if it is known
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
                
                // Show the track's description, if it is known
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
                            // Posted so the saved scroll offset is applied after the dialog lays
                            // out the new text.
                            scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch is picked by source: live streams query the stream URI, assets open an
            // asset file descriptor, and anything else is read as a file path.
            AudioItem item = pendingItem;
            if (item != null) {
                
                if (item.getSourceType().isLiveStream()) {
                    
                    // Live stream: fetch the info from the stream's URI
                    pendingItem = item;
                    Radio90059MetadataCallback callback = new Radio90059MetadataCallback(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    pendingLoadTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                    
                } else if (item.isAsset()) {
                    // Asset file: read the info from the media file's metadata.
                    pendingItem = item;
                    Radio90059TrackInfoCallback callback = new Radio90059TrackInfoCallback(this, item);
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                    pendingLoadTask = assetTask;
                    
                    try {
                        String assetPath = item.getUri();
                        String assetFolder = playlist.getFolder();
                        // An asset name is prefixed with the playlist's folder when that is set,
                        // e.g. folder "music" and track "a.mp3" open "music/a.mp3".
                        if (assetFolder != null && !"".equals(assetFolder)) {
                            assetPath = assetFolder + "/" + assetPath;
                        }
                        AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetPath);
                        assetTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
                    } catch (IOException e) {
                        // If the asset can't be opened, the pending fields are cleared and a
                        // Radio90059TrackInfoTask for the item is posted through the handler
                        // instead.
                        e.printStackTrace();
                        pendingLoadTask = null;
                        pendingItem = null;
                        
                        if (handler != null) {
                            handler.post(new Radio90059TrackInfoTask(this, item));
                        }
                    }

                } else {
                    // File on the device: read the info from the media file's metadata.
                    pendingItem = item;
                    Radio90059TrackInfoCallback callback = new Radio90059TrackInfoCallback(this, item);
                    MetadataLoader localTask = new MetadataLoader(callback);
                    pendingLoadTask = localTask;
                    localTask.execute(new String[]{item.getUri()});
                }
            } else {
                // The item disappeared
                if (handler != null) {
                    // A missing item posts TrackInfoErrorRunnable7 through the handler.
                    handler.post(new TrackInfoErrorRunnable7(this));
                }
            }

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // The restart is only reported to analytics for an expandable playlist.
        super.onRestart();
        
        if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume applies it to the list.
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
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate reads back: the track info fields, spinner and refresh flags,
     * expandability and the title, plus the list scroll state for onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Save track info
        if (pendingItem != null) {
            // Saved only while a fetch is pending; onCreate treats its presence as a running
            // fetch.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // Save the scroll position to restore later
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Read from the dialog only while it is showing; otherwise the last saved offset
                // is kept.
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
     * Binds the audio service and registers the three receivers before refreshing the playback
     * controls. Each step is skipped when already done, so repeated starts don't bind or register
     * twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.trackStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), theme);
        
        // The playback mode is re-read on every start so preference changes made elsewhere apply.
        playbackSource = PodcastPreferences.getPlaybackMode(this);
        
        // bindRequested blocks a second bind while one is pending; onStop clears both flags after
        // unbinding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null,
                    Radio90059.this, AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Set up to receive notifications from the audio service
        if (audioServiceReceiver == null) {
            // The audio service's state, text, position, track and error broadcasts all go to one
            // receiver.
            IntentFilter s_intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            s_intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio90059$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, s_intentFilter);
            }
        }
        
        // Set up to respond to ringtone changes
        if (ringtoneReceiver == null) {
            IntentFilter s_intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            s_intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio90059$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, s_intentFilter);
            }
        }
        
        // Set up to receive notifications from the playlist manager
        if (playlistReceiver == null) {
            IntentFilter s_intentFilter = new IntentFilter("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.PLAYLIST_LOADED");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.PLAYLIST_SAVED");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            s_intentFilter.addAction("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.broadcast.ERROR");
            s_intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio90059$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, s_intentFilter);
            }
        }
        
        // Brings the controls up to date when the service is already bound; before binding it does
        // nothing.
        refreshPlaybackUi();
    }
    
    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving, cancels
     * the cache status task, unbinds the service and unregisters every receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Save the playlist
        if (playlistExpandable && !Radio90059_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        
        if (serviceBound) {
            // Both flags are cleared so the next onStart binds again.
            unbindService(audioConnection);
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
        
        // Clearing these forces fresh lookups; refreshPlaybackUi then sets the title again because
        // trackTitleView is null.
        trackTitleView = null;
        seekBar = null;
        
        // The refresh spinner is dropped, so an expansion still running after a restart shows no
        // progress until onCreate requests it.
        hideProgressAction();

        AnalyticsTracker.trackStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    /**
     * Builds the listening text for an item. A titled item gives the title plus any artist, album
     * and year in brackets, e.g. "Song (Artist, 1999)", then the URI when isUriShown is set. An
     * untitled item gives its URI or an empty string. The result is always wrapped in the
     * listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        
        if (item != null) {
            text = item.getTitle();
            if (text == null || text.length() <= 0) {
                String uri = item.getUri();
                if (uri == null || uri.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    
                    text += ")";
                }
                
                if (item.isUriShown()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else {
            text = "";
        }
        
        return getString(R.string.listening_to, text);
    }
    
    /**
     * Sends a track to SetRingtoneService as a ringtone, notification or alarm sound. External
     * storage must be mounted and live streams are refused with a toast. A ringtone also needs a
     * phone radio, while notification and alarm sounds don't. The service reports back through
     * SetRingtoneReceiver.
     */
    private void setItemAsSound(int index, int type) {
        // Can we access the sdcard?
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            
            if (playlist != null) {
                // Get the specified item
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    
                    if (item.getSourceType().isLiveStream()) {
                        
                        Toast.makeText(Radio90059.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        
                    } else {
                        
                        boolean isPhoneAvailable = isPhoneAvailable();
                        
                        if (isPhoneAvailable || type != RingtoneManager.TYPE_RINGTONE) {
    
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                            // The folder is sent with the item so the service can locate an asset
                            // inside it, the same prefix onPrepareDialog uses.
                            intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        
                        } else {
                            Toast.makeText(Radio90059.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio90059.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Shows the current playlist. The first call creates the adapter and later calls hand it the
     * new playlist. Then the scroll position from savePlaybackState is restored, and when
     * needsReload is set, playback of track 0 may start once.
     */
    void refreshListView(ListView listView) {
        
        // Display the list of tracks
        if (listView != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90059));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Restore scrolling position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listPos = prefs.getInt(KEY_LIST_INDEX, 0);
                int listTop = prefs.getInt(KEY_LIST_TOP, 0);
                // The row and its pixel offset saved by savePlaybackState, or the top of the list
                // when none was saved.
                getListView().setSelectionFromTop(listPos, listTop);
            }
            
            if (needsReload && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: a stopped service always starts track 0, a paused one
                // only when it holds another playlist, and a playing one never does.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
                needsReload = false;
            }
        }
    }
    
    /**
     * Applies a shuffle mode to the activity's playlist and to the service's, then stores it so
     * getPlaylistMode returns it from now on. A null or empty message shows no toast, which is how
     * the menu items call it.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Repeat mode is set on the service and the activity's playlist and stored for getRepeatMode.
     * Like setPlaylistMode, a null message stays silent.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        // The stored value must be a RepeatMode constant name, otherwise valueOf throws.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
    }
    
    /**
     * One toast is created once and reused, so quick repeated taps replace its text instead of
     * queueing new toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause instead of play only when show is true and the service holds this playlist.
     * Calling with true while another playlist plays still leaves play visible and pause hidden.
     */
    void updatePlayPauseButtons(boolean show) {

        boolean playing = show && isPlayingThisPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the given track has a copy in the audio cache
    boolean isCached(String uri) {
        // getPath gives the cache location for a URI; an unbound service, null or empty URI gives
        // false without touching the file system.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes a track current and asks the service to play it. The item comes from the adapter, so
     * the list must already have one, which refreshListView creates. Without an item or a bound
     * service only the current index changes.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // Get the selected item
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // Autoplay is switched off before the play intent, as in the pause and stop actions.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, Radio90059.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
            startService(intent);
            
            // Cleared so the next refreshPlaybackUi sets the title from the service's new text.
            trackTitleView = null;
            
            // If the service isn't bound yet, the same play intent is used to bind it; otherwise
            // the controls are refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else  {
                refreshPlaybackUi();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track if it is still there
    void syncWithService(Playlist newPlaylist) {
        // Does nothing without a bound service or a playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds this activity's playlist, only the playback state
                // is copied. A playlist that isn't the same list ends here without touching the
                // service.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int pos = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when its item still matches the current
                    // item. Otherwise the item is searched in the new playlist, first as an item
                    // and then by URI, e.g. a track that moved from index 4 to 6 is found at 6.
                    if (pos == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(pos), audioService.getCurrentItem())) {
                        // Look for the service's current item in the new playlist
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            pos = newPlaylist.indexOf(current);
                            if (pos == -1) {
                                // Look by file name (Uri)
                                pos = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    // When the search finds nothing, -1 is invalid, so the new playlist keeps its
                    // own current index.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // The playlist takes the service's state so rows can show what is playing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }
    
    /**
     * Looks the time view up lazily and silently skips the update when the layout has none.
     */
    void setElapsedTime(String s) {
        
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
    
        if (timeCurrentView != null) {
            timeCurrentView.setText(s);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to a display name for the toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String typeName;
        
        switch(type) {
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
     * statusText is updated even when the view isn't found, so the text still survives a save and
     * restore.
     */
    void setTrackTitle(String title) {
        
        statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Asks the manager service to rebuild the playlist from the resource arrays and save it
     * afterwards. The playlist set in the manager's holder has folder and modes but no tracks; the
     * arrays are passed as resource ids. The result arrives as PLAYLIST_EXPANDED, which hides the
     * spinner started here.
     */
    final void expandPlaylist() {

        // Build an intent to expand the playlist
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio90059_PlaylistManager.class);

        Playlist pl = new PlaylistExpander(this)
                    .setFolder("Radio90059/radio_playlist_433380_276233_90059")
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

        if (pl != null) {
            Radio90059_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90059_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90059_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90059_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90059_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90059_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressAction();

        } else {

            // If no playlist shell can be built, the user is told and the list is redrawn with the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Just refresh the list view
            refreshListView(getListView());
        }

    }
    
    /**
     * Returns the stored shuffle mode when one has been saved; otherwise the activity's playlist,
     * then the service, then SEQUENTIAL. Once any mode is stored, it wins over both playlists.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString(KEY_PLAYLIST_MODE, null);
        // A stored value that isn't a PlaylistMode constant name makes valueOf throw.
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
     * Stores the first visible row and its top pixel offset, e.g. row 12 scrolled 30 pixels up
     * gives 12 and -30, along with the playlist's state and current index.
     */
    private void savePlaybackState() {
        
        // Save scrolling position
        int listPosition = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no visible child, the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(KEY_LIST_INDEX, listPosition);
                editor.putInt(KEY_LIST_TOP, top);
                
                if (playlist != null) {
                    editor.putString(KEY_PLAYER_STATE, playlist.getPlaybackState().name());
                    editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }
    }
    
    /**
     * Compares by isSamePlaylist, not by reference, so an equal playlist loaded again still
     * counts.
     */
    final boolean isPlayingThisPlaylist() {
        if (audioService == null || playlist == null) {
            return false;
        }
        return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Stops the paused-time blinking and makes sure the elapsed time is shown
    void stopTimeBlink() {
        // Does nothing until setElapsedTime has found the time view.
        if (playbackTimer != null && timeCurrentView != null) {
            playbackTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A device without a TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports
     * false.
     */
    private boolean isPhoneAvailable() {
        boolean isAvailable = true;
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            isAvailable = telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return isAvailable;
    }
    
    /**
     * Builds the plain-text share intent. A service with a current track gives its now-playing
     * text plus the URI when shown. Otherwise the playlist's current item is described, and when
     * nothing remains the app-title phrase is used.
     */
    private Intent buildShareIntent() {
        String trackInfo = "";

        boolean useTrackInfo = audioService != null && audioService.hasCurrentTrack();

        if (useTrackInfo) {
            String nowPlaying = audioService.getNowPlayingText();
            // The no-track placeholder isn't shared as if it were a title.
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track))) {
                trackInfo = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (trackInfo.length() > 0) {
                    trackInfo += " ";
                }
                trackInfo += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackInfo = buildNowPlayingText(playlist.getCurrentItem());
        }

        String contentText = trackInfo.length() == 0
                ? getString(R.string.listening_to, UiHelper.getAppTitle(this, theme)) : trackInfo;

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, contentText);
        return intent;
    }

    /**
     * Without a refresh menu item the spinner request is only remembered, and onCreateOptionsMenu
     * shows it once the item exists.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Finds the seek bar if needed, moves it to the start and shows 0:00.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedTime("0:00");
    }

    /**
     * Also clears startProgressWhenReady, so a pending spinner request isn't shown later.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        
        startProgressWhenReady = false;
    }
    
    /**
     * Brings the controls in line with the service, but only when it holds this playlist. A known
     * position is formatted and -1 shows 0:00. While playing, positionUpdater is posted one second
     * later.
     */
    final void refreshPlaybackUi() {
        
        if (audioService != null && isPlayingThisPlaylist()) {
            
            if (audioService.hasCurrentTrack()) {
                // The title is only set when the view reference was cleared, so a title set by a
                // broadcast isn't overwritten here.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                
                int time = audioService.getPosition();
                if (time != -1) {
                    setElapsedTime(TimeFormat.formatDuration(time));
                } else {
                    setElapsedTime("0:00");
                }
                
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setElapsedTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * The playlist goes into the manager's static holder instead of the intent; the manager writes
     * it to the named file.
     */
    final void savePlaylist() {
        // Build an intent to save the playlist
        Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio90059.PlaylistManager.action.SAVE", null, this,
                Radio90059_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio90059_playlist.json");
        Radio90059_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Starts blinking the elapsed time while playback is paused
    void startTimeBlink() {
        // Restarts the blink timer each time playback reaches the paused state.
        if (playbackTimer != null) {
            playbackTimer.start();
        }
    }
}
