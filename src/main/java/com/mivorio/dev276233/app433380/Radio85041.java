/*
 * Activity for a radio playlist screen. It lists the tracks, drives an AudioService with
 * start-service intents, and keeps the play/pause buttons, title and time text in step with it.
 * The playlist is built directly from string-array resources, or, when expandable, comes from
 * Radio85041_PlaylistManager through LOAD, EXPAND and SAVE intents whose replies arrive through
 * PlaylistManagerReceiver. onStart binds the service and registers three receivers; onStop
 * unbinds, unregisters and saves. Shuffle and repeat choices live in shared preferences, so they
 * outlive any one playlist object.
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

public class Radio85041 extends SherlockListActivity
    implements View.OnClickListener {

    /**
     * -1 means not yet resolved; onCreate then asks UiHelper.getActivityIndex for the value used
     * for theming and the share fallback title.
     */
    int themeId = -1;
            
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    private View trackInfoView;
    private Toast toast = null;
    
    /**
     * Cleared in onDestroy. In this class it is only dereferenced after a null check or after
     * isPlayingHere, which includes one.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Stops onStart from issuing a second bindService while one is outstanding. onStop resets it
     * together with serviceBound.
     */
    private boolean bindingPending = false;
    
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    
    private boolean shareAvailable = false;
    
    boolean trackInfoRequested = false;
        
    /**
     * This and the trackInfo fields below hold the track-info dialog's state. onSaveInstanceState
     * writes them and onCreate reads them back under the same keys.
     */
    boolean showingTrackInfo;
    boolean pendingRestore;
    AudioItem pendingTrack;
    int scrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String statusText;
    
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean refreshProgressPending;    
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the refresh item and refreshMenuItem stays null.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;    

    private boolean retainingInstance;
    
    /**
     * Holds the list's scroll parcel from onRestoreInstanceState until onResume applies it once
     * and clears it.
     */
    private Parcelable listViewState;

    private static boolean playlistEnabled = true;
    
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    
    TrackInfoLoader pendingTask;
    /**
     * Added to list positions to form playlist indexes in the list-click and context-menu
     * handlers.
     */
    private int playlistOffset;
    
    private int displayRotation = -1;
    
    AudioCacheStore cacheStore;
    private CacheRefreshTask5 cacheRefreshTask;
    
    boolean serviceStarted;

    /**
     * Created on the thread that constructs the activity. onPrepareDialog uses it to post the
     * track-info fallback and error runnables, so they run after dialog preparation finishes.
     */
    private final Handler handler = new Handler();
    
    private ServiceConnection audioConnection = 
            new AudioServiceConnection85041(this);

    private Radio85041$AudioServiceReceiver audioServiceReceiver;
    private Radio85041$SetRingtoneReceiver setRingtoneReceiver;
    private Radio85041$PlaylistManagerReceiver playlistManagerReceiver;
    
    Playlist playlist;
    
    private ServiceConnection cacheConnection = 
            new CacheServiceConnection85041(this);

    AudioCacheService audioCacheService;
    
    private TextView trackTitleView;
    TextView currentTimeView;    
    SeekBar seekBar;

    /**
     * Drives the blinking of the time text while paused; startTimeBlinking and stopTimeBlinking
     * start and stop it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable85041(this));
        
    /**
     * Posted one second ahead by updateNowPlaying on the time view while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable85041(this);
    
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
     * The control buttons act through the service only when it is available. Prev and next fall
     * back to moving the local playlist cursor when the service is not playing this playlist.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        
        int code = v.getId();
        if (code == R.id.play) {
            // The service is given this playlist before the PLAY intent so the index sent below
            // refers to it. A null playlist is passed through as is.
            if (audioService != null) {
                // Make sure the playlist is loaded in the service.
                
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();

                Intent i = new Intent(audioService.getPlayAction(), 
                        null, this, audioService.getClass());
                // Sends index 0 when there is no playlist. PLAYER_TYPE 3 is the same value onStart
                // puts on the bind intent.
                i.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", 
                        playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                
                startService(i);                            

            }
        } else if (code == R.id.pause) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(i);
            }
        } else if (code == R.id.stop) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(i);                
            }            
        } else if (code == R.id.prev) {
            if (isPlayingHere()) {
                Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(i);                
            } else {
                // Only the highlighted row changes here; nothing plays until a play request is
                // made.
                if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (code == R.id.next) {
            if (isPlayingHere()) {
                Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(i);                
            } else {
                if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (code == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box acts as a
            // two-way toggle.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                applyPlaylistMode(
                        PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                applyPlaylistMode(
                        PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));                
            }
        } else if (code == R.id.indicator_repeat_box) {
            // Each tap advances the cycle OFF → ONE_TRACK → ALL_TRACKS → OFF and shows a toast
            // naming the new mode.
            switch (getRepeatMode()) {
                case OFF:
                    applyRepeatMode(RepeatMode.ONE_TRACK, getString(
                            R.string.repeating_current_song));
                    break;
                    
                case ONE_TRACK:
                    applyRepeatMode(RepeatMode.ALL_TRACKS, getString(
                            R.string.repeating_all_songs));
                    break;
                    
                case ALL_TRACKS:
                    applyRepeatMode(RepeatMode.OFF, getString(
                            R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
     * onCreateContextMenu stores the list position as the item id and the action as the group id,
     * so adding playlistOffset yields the playlist index. Every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Items without a position id are left to the framework.
        if (item.getItemId() == -1) {
            return super.onContextItemSelected(item);
        }
        
        int pos = playlistOffset + item.getItemId();

        switch (item.getGroupId()) {

            case 1:
                // Set as ringtone
                if (ringtoneEnabled) {
                    setRingtoneForItem(pos, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                
            case 2:
                // Set as notification sound
                if (notificationSoundEnabled) {
                    setRingtoneForItem(pos,
                        RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                
            case 3:
                // Set as alarm sound
                if (alarmSoundEnabled) {
                    setRingtoneForItem(pos,
                        RingtoneManager.TYPE_ALARM);
                }
                break;
                
            case 4:
                // Share
                if (shareEnabled) {
                    // Stays null on each error path, so no share chooser starts after a toast.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(pos);
                        if (trackItem != null) {
                            String info = describeTrack(trackItem);

                            if (info.length() == 0) {
                                info = getString(R.string.listening_to,
                                        UiHelper.getAppTitle(this, themeId));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, info);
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

            // Remembers the track and shows dialog 3. Its onPrepareDialog starts the metadata task
            // for pendingTrack.
            case 6:
                // Show track info
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(pos);
                    if (trackItem != null) {
                        trackItem.getSourceType().isLiveStream();
                        pendingTrack = trackItem;
                        showDialog(3);
                    }
                }
                break;                

            // Only cacheable items that are not live streams are downloaded. The bound cache
            // service is used when present; otherwise a DOWNLOAD intent with AUTOPLAY true starts
            // the service.
            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(pos);
                    if (trackItem != null && trackItem.isCacheable() && !trackItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(trackItem.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", trackItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY",
                                    true);
                            startService(downloadIntent);
                        }
                     }
                }
                break;
                
            // Same as group 11, but the DOWNLOAD intent carries AUTOPLAY false.
            case 12:
                // Download
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(pos);
                    if (trackItem != null && trackItem.isCacheable() && !trackItem.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(trackItem.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", trackItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY",
                                    false);
                            startService(downloadIntent);
                        }
                     }                    
                }
                break;
                
            case 13:
                // Cancel download
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem trackItem = playlist.getItem(pos);
                    if (trackItem != null) {
                        audioCacheService.cancelDownload(trackItem.getUri());
                    }
                }
                break;

            case 14:
            case 15:
                // Play
                playTrack(pos);
                break;

            // Pauses only when this playlist is the service's playlist and pos is its current
            // index. Autoplay is switched off before the PAUSE intent goes out.
            case 16:
                // Pause the track if it is the current one
                if (audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);

                    if (isCurrent) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;
                
            case 17:
                // Stop the track if it is the current one
                if (audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);

                    if (isCurrent) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;

            // For the track the service is on, the player is released before the cached size is
            // reset to 0. For any other track only the size is reset. Rows are redrawn only if one
            // of these steps ran.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(pos), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemUri(pos), 0);
                        changed = true;
                    } else {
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
                
            case 19:
                // Delete from cache
                if (playlist != null) {
                    // Removal goes through the bound cache service when present, otherwise through
                    // a DELETE intent that starts AudioCacheService.
                    final AudioItem trackItem = playlist.getItem(pos);
                    if (trackItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.removeFromCache(
                                    trackItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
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

    /**
     * Sets up views, theme and context menu, then restores saved state. After that it either
     * starts a manager LOAD, builds the playlist from resources, or waits for a load already in
     * progress. The service binding and broadcast receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from radio_controls, such as
            // R.id.play, which the lookups below rely on.
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) stubView.findViewById(
                    R.id.track_title);
                if (tv != null) {
                    try {
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        } 
        
        // On a fresh instance these fields are null, so each button is looked up once and wired to
        // onClick.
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
            themeId = UiHelper.getActivityIndex((Context) this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) { 
            UiHelper.setupActionBar(actionBar, false, 
                    homeUpHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView lv = getListView();
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageSampler.loadBitmapInto(backgroundImage, getResources(), 
                    R.drawable.radio85041_background_image);
        }
        
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending track means a metadata fetch was running; either that or an open
            // dialog counts as track info in progress.
            trackInfoPending = pendingTrack != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            // Puts the saved title back and also sets statusText again, which the receivers
            // compare against the no-track text.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
             
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        
        pendingRestore = false;
         
        // When the manager is already loading, its reply reaches PlaylistManagerReceiver, so no
        // new request is made here.
        if (!Radio85041_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                com.mivorio.dev276233.app433380.R.array.Radio85041_track_types,
                com.mivorio.dev276233.app433380.R.array.Radio85041_track_files);
            
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, sent as MAX_AGE_MILLISECS. It
                // becomes 0 while track info is shown or being fetched.
                long maxAgeMilliseconds = 24L * 60L * 60L * 1000L;
                if (showingTrackInfo || trackInfoPending) {
                    maxAgeMilliseconds = 0;
                }
                Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.action.LOAD",
                        null, this, Radio85041_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio85041_playlist.json");
                
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    maxAgeMilliseconds);
                
                startService(intent);
            } else {    
                // The playlist is not expandable, so it is built directly
                // from the resources.
                
                playlist = new PlaylistExpander(this).
                setFolder("Radio85041/radio_playlist_433380_276233_85041").
                addTracks(this,
                    R.array.Radio85041_track_files,
                    R.array.Radio85041_track_titles,
                    R.array.Radio85041_track_descriptions,
                    R.array.Radio85041_track_types).                    
                setSource(PlaylistSource.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(getClass().getName()).
                build();
                                
                // pendingRestore was set false above, so this only binds the adapter and restores
                // scroll; it never auto-plays.
                restoreListState(lv);                
            }
        } else {
            // After a configuration change these flags came from the bundle; only a fresh start
            // recomputes them from resources.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                com.mivorio.dev276233.app433380.R.array.Radio85041_track_types,
                com.mivorio.dev276233.app433380.R.array.Radio85041_track_files);
                
                needRefreshAction = playlistExpandable;
            }
            // If the menu is not built yet, showRefreshProgress only sets refreshProgressPending
            // for onCreateOptionsMenu.
            if (Radio85041_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
            
            // The list state is restored once the playlist manager reports back.
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Builds the items onContextItemSelected handles. Each item id is the raw list position
        // and each group id names the action.
        int pos = playlistOffset + info.position; 
        // An invalid index gives a menu with no header and no items.
        if ((playlist == null) || !playlist.isValidIndex(pos)) {
            return;
        }
                
        AudioItem audioItem = playlist.getItem(pos);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());

            menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }        
        
        // isNotPhoneDevice returns true when the device reports a phone type other than NONE, or
        // when no TelephonyManager is available.
        if (ringtoneEnabled && isNotPhoneDevice()) {
            menu.add(1, info.position, 0,
                R.string.audio_context_menu_ringtone);
        }
        
        if (notificationSoundEnabled) {
            menu.add(2, info.position, 0,
                R.string.audio_context_menu_notification_sound);
        }

        if (alarmSoundEnabled) {
            menu.add(3, info.position, 0,
            R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            menu.add(4, info.position, 0,
            R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 comes from DialogFactory and dialog 3 is the indeterminate "getting track info"
     * progress. Dialog 2 is the track-info alert, whose text onPrepareDialog fills in on each
     * showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog = null;
        
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
                
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(
                    getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskListener85041(this));
                break;
                                
            case 2:
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
                // views.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                
                dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok,
                        new DismissClickListener85041(this)).
                    setOnCancelListener(new DismissCancelListener85041(this)).
                    create();                
                break;
                
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, pos is valid and the
     * item is not a live stream. Only then does it start SetRingtoneService with the item, the
     * playlist folder and the type; each failure shows its own toast.
     */
    private void setRingtoneForItem(int pos, int type) {
        
        final String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                    getTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }        
        
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        
        AudioItem trackItem = null;
        if (playlist.isValidIndex(pos)) {
            trackItem = playlist.getItem(pos);
        }
        
        if (trackItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }
        
        if (trackItem.getSourceType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
                getTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // A ringtone request is refused when isNotPhoneDevice is false; notification and alarm
        // sounds go through either way.
        if (!isNotPhoneDevice() && (type == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
        } else {
                
            Intent i = new Intent(this, SetRingtoneService.class);
            i.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM",
                    trackItem);
            i.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER",
                    playlist.getFolder());
            i.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
            startService(i);   
        }
    }

    /**
     * Throws IllegalArgumentException for any type other than the three RingtoneManager constants.
     * setRingtoneForItem only receives those three.
     */
    private String getTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);    

        // The cast assumes the share item's provider is this ShareActionProvider. It is given the
        // intent built at menu-creation time.
        if (shareAvailable) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider) mi.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());            
            }
        } else {
            menu.removeItem(R.id.share);
        }        
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // A spinner requested before the menu existed is shown here, once refreshMenuItem is set.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running metadata task and drops references so it cannot report into a dead
     * activity. It also clears the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
  
        AudioService s = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        
        pendingTrack = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
        
    }

    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id) {
        // With playlistOffset at 0, list position 3 plays playlist index 3.
        int index = playlistOffset + pos;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, pos, id);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // A false value hands the item on to UiHelper and then to the superclass. The shuffle
        // items set it false after applying their mode, so those handlers see them too.
        boolean didIt = true;
        
        switch (item.getItemId()) {
            
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;
                
            case R.id.refresh:
                // The scroll position is stored first so restoreListState can return to it when
                // the expanded playlist arrives.
                saveListState();
                expandPlaylist();
                break;
                
            case R.id.share:
                startActivity(createShareIntent());
                break;
                
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                didIt = false;
                break;
                
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                didIt = false;
                break;
                
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                } else {
                    didIt = false;
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    didIt = false;
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    didIt = false;
                }
                break;
                
            case R.id.goto_current_track:
                // A service holding a track scrolls the list to the playlist's current one.
                if (playlist != null && audioService != null && audioService.hasCurrentTrack()
                        && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    // Returning here skips the UiHelper and superclass fallbacks.
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                if (playlist != null) {
                    AudioService s = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
                
            default:
                didIt = false;
                break;
        }
        
        if (!didIt) {
            didIt = UiHelper.handleOptionsItem(this, item);
        }
        if (!didIt) {
            didIt = super.onOptionsItemSelected(item);
        }
        
        return didIt;        
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        // Persists scroll position, playback state and current index to preferences every time the
        // screen leaves the foreground.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            // Each optional field with its heading and separator is shown only when the text is
            // non-empty; otherwise all three are hidden. The title falls back to the no-title
            // string instead.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(
                            R.id.title_text);
                    if (tv != null) {
                        if ((trackInfoTitle != null) && 
                                (trackInfoTitle.length() > 0)) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
    
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View sep = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && 
                        (trackInfoArtist.length() > 0)) {

                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }        
    
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    sep = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && 
                        (trackInfoAlbum.length() > 0)) {

                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }        
                    
                    
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    sep = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && 
                        (trackInfoYear.length() > 0)) {

                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }        

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    sep = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && 
                        (trackInfoShoutcast.length() > 0)) {

                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }        
                    
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    sep = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && 
                            (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            final ScrollView sv = (ScrollView) 
                                trackInfoView.findViewById(R.id.scrollview);
                                
                            if (sv != null) {
                                // Posted so the saved scrollY is applied after the dialog has laid
                                // out its text.
                                sv.post(new ScrollToPositionRunnable85041(this, sv));
                                
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (sep != null) {
                            sep.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }        
                    
                }
            }
        } else if (id == 3) {

            // Starts the loader matching the source: RemoteTrackInfoTask for live streams,
            // AssetTrackInfoTask for assets and MetadataLoader for the rest. pendingTask keeps the
            // running one so onDestroy can cancel it.
            AudioItem trackItem = pendingTrack;
            if (trackItem != null) {
                
                // Live streams, assets and other tracks each have their own
                // way of reading the track info.
                
                if (trackItem.getSourceType().isLiveStream()) {
                    pendingTrack = trackItem;
                    MetadataListener85041 listener =
                        new MetadataListener85041(this, trackItem);                    
                    
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                    pendingTask = task;
                    task.execute(new String[] {trackItem.getUri()});
                } else {
                    pendingTrack = trackItem;
                    TrackInfoListener85041 listener = 
                        new TrackInfoListener85041(this, trackItem);                                    
                    
                    if (trackItem.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
                        pendingTask = task;
                        try {

                            // Use an AssetFileDescriptor for this...
                            
                            String filename = trackItem.getUri();
                            // A non-empty folder is put in front of the URI, so folder "A" and URI
                            // "b.mp3" open asset "A/b.mp3".
                            String assetFolder = playlist.getFolder();
                            if (assetFolder != null && !"".equals(assetFolder)) { 
                                filename = assetFolder + "/" + filename;
                            }
                            
                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackRunnable85041(this, trackItem));                                
                            }
                        }
                    } else {
                        MetadataLoader task = new MetadataLoader(listener);
                        pendingTask = task;
                        task.execute(new String[] {trackItem.getUri()});
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorToast85041(this));                    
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
        if (playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The parcel is applied in onResume, after the list has its adapter.
        super.onRestoreInstanceState(savedInstanceState);
        listViewState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (listViewState != null) {
            getListView().onRestoreInstanceState(listViewState);
            listViewState = null;
        }
        AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored in the field as well so a later onResume restores the same position.
        Parcelable p = getListView().onSaveInstanceState();
        listViewState = p;
        outState.putParcelable("listState", p);
        
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        
        outState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);
        
        // The dialog's scroll offset is read only while it is showing; otherwise the last saved
        // scrollY is not written again.
        if (showingTrackInfo && (trackInfoView != null)) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                scrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", 
                trackInfoTitle);
        outState.putString("TrackInfoAlbum", 
                trackInfoAlbum);
        outState.putString("TrackInfoArtist", 
                trackInfoArtist);
        outState.putString("TrackInfoYear",
                trackInfoYear);
        outState.putString("TrackInfoShoutcast",
                trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);     
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once and registers the three receivers. Each receiver field is
     * null-checked so a repeated onStart cannot register twice, and onStop undoes all of it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound) {
            if (!bindingPending) {
                bindingPending = true;
                Intent i = new Intent("com.mivorio.dev276233.app433380.audio.action.START", 
                        null, this, AudioService.class);    
                
                i.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                
                // BIND_AUTO_CREATE creates the service when it is not running. The action and
                // PLAYER_TYPE ride on the bind intent.
                bindService(i, audioConnection, 
                    Context.BIND_AUTO_CREATE);
             }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = 
                new Radio85041$AudioServiceReceiver(this);
            
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }            
        }        
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = 
                new Radio85041$SetRingtoneReceiver(this);
            
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }            
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = 
                new Radio85041$PlaylistManagerReceiver(this);
            
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }            
        }

        // Refreshes title, time and buttons from a service that may already be bound; otherwise it
        // does nothing until the service is available.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the expandable playlist unless the manager is already saving; resource-built
        // playlists are never saved.
        if (playlistExpandable && 
                !Radio85041_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingPending = false;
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
        
        // These views are cleared so the next setTrackTitle or resetProgress looks them up again.
        trackTitleView = null;
        seekBar = null;
                
        // Also clears refreshProgressPending, so a spinner request does not carry over to the next
        // start.
        hideRefreshProgress();
        
        AnalyticsTracker.trackStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService s = audioService;
    }
    
    /**
     * Reads the track from the list adapter, not the playlist, so the adapter must already be set.
     * Nothing happens without a bound service.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem trackItem = (AudioItem) 
            getListAdapter().getItem(index);
        if (trackItem != null) {
            if (audioService != null) {
                // Make sure the playlist is loaded in the service.
                
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                // Autoplay is switched off before the PLAY intent carries the chosen index.
                audioService.setAutoPlay(false);

                Intent i = new Intent(audioService.getPlayAction(), 
                        null, this, audioService.getClass());
                i.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", index);
                startService(i);                            

                // Clearing the cached view lets updateNowPlaying set the title again, since it
                // only writes the title while trackTitleView is null.
                trackTitleView = null;
                
                // When the service is not bound yet, the same PLAY intent is used to bind, and
                // bindingPending blocks a duplicate bind in onStart.
                if (!serviceBound) {
                    bindingPending = true;
                    bindService(i, audioConnection,
                        Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }                
            }
        }        
    }

    /**
     * Returns whether the given URI has a file in the audio cache.
     */
    boolean isCached(String uri) {
        // An empty or null URI, or no bound cache service, counts as not cached. Otherwise the
        // file at the service's path must exist.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track and playback state when it is the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // Compares against the screen's playlist field, not the argument. When the service
                // already holds that object, only the playback state is copied.
                if (!oldPlaylist.equals(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Prefers the service playlist's current index when it still points at the
                    // service's current item. Otherwise it searches the new playlist for that
                    // item, first by item and then by URI. Example: service current item X at old
                    // index 2, with X at index 5 in the new list, gives index 5.
                    int newTrack = oldPlaylist.getCurrentIndex();
                    if (newTrack == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(newTrack),
                            audioService.getCurrentItem())) {
                        AudioItem curItem = audioService.getCurrentItem();
                        if (curItem != null) {
                            newTrack = newPlaylist.indexOf(curItem);
                            if (newTrack == -1) {
                                newTrack = newPlaylist.indexOfUri(curItem.getUri());
                            }
                        } else {
                            newTrack = -1;
                        }
                    }
                    // -1 or an out-of-range index leaves the new playlist's own current index in
                    // place.
                    if (newPlaylist.isValidIndex(newTrack)) {
                        newPlaylist.setCurrentIndex(newTrack);
                    }
                }
                // Copies the service's play state so list rows reflect it.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    void stopTimeBlinking() {
        // The view is made visible again because the blinking may have left it hidden.
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar lazily because onStop clears it.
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

    void startTimeBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }
    
    void setCurrentTime(String displayText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(
                    R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(displayText);
        }
    }
    
    void setTrackTitle(String displayText) {
        // statusText is stored even when the view cannot be found, so onSaveInstanceState keeps it
        // and the receivers can compare against it.
        statusText = displayText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(
                    R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(displayText);
        }
    }

    /**
     * Builds "title (artist, album, year)" from whichever parts are non-empty, then adds the URI
     * when isUriShown. Title "Song", artist "A" and year "1999" give "Song (A, 1999)". With no
     * title only the URI is used, or "" if it has none. The result is wrapped in the listening_to
     * string.
     */
    private String describeTrack(AudioItem trackItem) {
        
        String song = "";
        
        if (trackItem != null) {
            song = trackItem.getTitle();
            
            if ((song != null) && (song.length() > 0)) {
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getYear();
                
                boolean hasArtist = (artist != null) &&
                    (artist.length() > 0);
                boolean hasAlbum = (album != null) &&
                    (album.length() > 0);
                boolean hasYear = (year != null) &&
                    (year.length() > 0);
                
                if (hasArtist || hasAlbum || hasYear) {
                    song += " (";
                    if (hasArtist) {
                        song += artist;
                        if (hasAlbum) {
                            song += ", " + album;
                        }
                        if (hasYear) {
                            song += ", " + year;
                        }
                    } else if (hasAlbum) {
                        song += album;
                        if (hasYear) {
                            song += ", " + year;
                        }
                    } else if (hasYear) {
                        song += year;
                    }
                        
                    song += ")";                        
                }
                
                if (trackItem.isUriShown()) {
                    if (song.length() > 0) {
                        song += " ";
                    }
                    song += trackItem.getUri();
                }                
            } else {
                song = trackItem.getUri();
                if (song == null || song.length() <= 0) {
                    song = "";
                } else {
                    song = trackItem.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, song);
    }
    
    /**
     * Prefers the service's now-playing text, skipping the no-track placeholder, and appends the
     * URI when the item allows it. With no current service track, it describes the playlist's
     * current item. An empty result falls back to the app title.
     */
    private Intent createShareIntent() {
        String info = "";
                
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 &&
                    !track.equals(getString(R.string.no_track))) {
                info = getString(R.string.listening_to, track);
            }
            
            AudioItem trackItem = audioService.getCurrentItem();
            if ((trackItem != null) && trackItem.isUriShown()) {
                if (info.length() > 0) {
                    info += " ";
                }
                info += trackItem.getUri();
            }
        } else {
            if ((playlist != null) && 
                (playlist.getCurrentIndex() != -1)) {
                info = describeTrack(playlist.getCurrentItem());
            }
        }

        if (info.length() == 0) {
            info = getString(R.string.listening_to,
                    UiHelper.getAppTitle(this, themeId));
        }
        
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, info);
        
        return intent;
    }
    
    /**
     * A saved preference wins. Without one, the mode comes from the playlist, then the service,
     * then SEQUENTIAL. valueOf throws if the stored name is not a PlaylistMode constant.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences(
                "com.mivorio.dev276233.app433380.AudioActivity", Context.MODE_PRIVATE)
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
     * Callers use this as the test for whether service broadcasts and controls concern this
     * screen's playlist.
     */
    final boolean isPlayingHere() {
            return ((audioService != null) && (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    void restoreListState(final ListView lv) {
        if (lv == null) {
            return;
        }
        
        // The first call creates the adapter; later calls point the existing PlaylistAdapter at
        // the current playlist, which the cast assumes.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this,
                playlist, R.layout.audio_list_row_radio85041));
        } else {
            PlaylistAdapter plAdapter = 
                (PlaylistAdapter) getListAdapter();
            if (plAdapter != null) {
                plAdapter.setPlaylist(playlist);
            }
        }

        SharedPreferences settings = getPreferences(0);
        if (settings != null) {         
            // Both default to 0, so before any saveListState the list opens at its top.
            int lastIndex = settings.getInt("listIndex", 0);
            int lastOffset = settings.getInt("listTop", 0);
            getListView().setSelectionFromTop(lastIndex, lastOffset);
        }
        
        // Restore the player state
        
        if (pendingRestore && (playlist != null) && (audioService != null)) {
            boolean isPlaying = playlist.isSamePlaylist(
                audioService.getPlaylist());
            
            // Auto-play runs only when pendingRestore is set. Track 0 starts when the service is
            // idle, or stopped while it holds a different playlist.
            if (audioService.isIdle()) {
                playTrack(0);
            } else if (audioService.isStopped()) {
                if (!isPlaying) {
                    playTrack(0);
                }
            }
            pendingRestore = false;
        }            
    }
    
    private boolean isNotPhoneDevice() {
        TelephonyManager manager =
            (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        // Without a TelephonyManager the method reports true, so the ringtone option stays
        // available.
        if (manager == null) {
            return true;
        }
        
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private void showRefreshProgress() {
        // Before onCreateOptionsMenu has found the refresh item, the request is only recorded for
        // it to replay.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }
    
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * The playlist parked in the manager is built without addTracks, unlike the one built in
     * onCreate. The resource array ids go in the intent for the manager to use, with
     * SAVE_AFTER_EXPANDING true. A null build shows a toast and rebinds the current playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio85041_PlaylistManager.class);
        
        final Playlist p = new PlaylistExpander(this).
            setFolder("Radio85041/radio_playlist_433380_276233_85041").    
            setSource(PlaylistSource.AUTOMATIC).
            setPlaylistMode(getPlaylistMode()).
            setRepeatMode(getRepeatMode()).
            setOwner(getClass().getName()).
            build();
        
        if (p != null) {
            Radio85041_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio85041_track_files);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio85041_track_titles);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio85041_track_descriptions);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio85041_track_types);
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                    "Radio85041_playlist.json");
            intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);                
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }                
    }
    
    /**
     * The playlist reaches the manager through its static setter rather than the intent, so it is
     * set just before the SAVE request starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev276233.app433380.Radio85041.PlaylistManager.action.SAVE",
                null, this, Radio85041_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                "Radio85041_playlist.json");
            
        Radio85041_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    private void saveListState() {
        
        // Save the list state
        
        int index = getListView().getFirstVisiblePosition();
        // The first child's top offset keeps a partly scrolled row in place; an empty list stores
        // 0.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(0);
        if (settings != null) {      
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString(
                        "playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", 
                        playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before onPause returns.
                ed.commit();
            }
        }        
    }
    
    /**
     * Applies the given playlist mode and, if the text is not empty,
     * shows it in a toast.
     */
    
    private void applyPlaylistMode(PlaylistMode mode, String toastText) {
        // Updates both the screen's playlist and the service's, which may be distinct objects. It
        // then stores the mode name so getPlaylistMode returns it from then on.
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
        
        SharedPreferences sharedPreferences = 
                getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", 
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }        
        
        if ((toastText != null) && (toastText.length() > 0)) {
          showToast(toastText);
        }                
    }    
    
    /**
     * Applies the given repeat mode and, if the text is not empty,
     * shows it in a toast.
     */
    
    private void applyRepeatMode(RepeatMode repeatMode, String toastText) {
        // The mode goes to the service, the local playlist and preferences, so getRepeatMode and
        // the next loaded playlist use it.
        if (audioService != null) {
            // Make sure the audio service gets the right mode, too
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        SharedPreferences sharedPreferences = 
                getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", 
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor ed = sharedPreferences.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }
        
        if ((toastText != null) && (toastText.length() > 0)) {
          showToast(toastText);
        }
    }

    /** The repeat mode that applyRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        // valueOf throws if the stored name is not a RepeatMode constant.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity",
                MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // One Toast is reused, so a new message replaces the old text instead of queuing
            // another toast.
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
     * Does nothing unless the service plays this playlist. Position -1 shows "0:00", and
     * progressUpdater is rescheduled one second later only while playing.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingHere()) {                
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                if (pos != -1) {
                    setCurrentTime(TimeFormat.formatDuration(pos));
                } else {
                    setCurrentTime("0:00");
                }
                                
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 
                            1000L);  
                }
            } else {
                setCurrentTime("0:00");
            }        

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    void updatePlayPauseButtons(boolean allowPause) {
        // Exactly one of play and pause is visible. Pause shows only when allowed and the service
        // is playing this playlist.
        boolean showPause = allowPause && isPlayingHere();
         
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
}
