/*
 * Activity screen for one radio playlist: it lists the tracks, binds to the audio service to play,
 * pause, stop and step through them, and mirrors the service's state through broadcast receivers
 * registered in onStart and removed in onStop. The playlist is either built directly from resource
 * arrays or loaded, expanded and saved by Radio85025_PlaylistManager, with results passed back
 * through that manager's static current-playlist slot and its broadcasts. Repeat and shuffle modes
 * live in shared preferences and are pushed into both the local and the service's playlist.
 * Long-pressing a row offers ringtone, share and track-info actions, the last fetched by a
 * background task started while progress dialog 3 is up.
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

public class Radio85025 extends SherlockListActivity implements View.OnClickListener {
    Playlist playlist;
    /**
     * Index of this screen among the app's activities, looked up through UiHelper in onCreate
     * while still -1; it picks the action-bar theme and the app title used in share text.
     */
    int listPosition = -1;
    private static boolean autoStartEnabled = true;
    /**
     * Overwritten from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * Single toast reused by showToast, created on first use.
     */
    private Toast toast = null;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState only while that
     * dialog is showing and restored in onCreate with 0 as default.
     */
    int trackInfoScrollY;
    /**
     * Track-info values that onPrepareDialog shows in dialog 2; each is saved and restored under
     * its TrackInfo key so the dialog survives a rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * onPrepareDialog fills dialog 2 only while this is true; it is saved as ShowingTrackInfo.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; set by the track-info context action, saved as
     * GettingTrackInfo and restored in onCreate.
     */
    AudioItem pendingTrackItem;
    /**
     * serviceBound and bindRequested together keep onStart from binding twice; onStop clears both
     * after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Flags gating the context-menu actions; each is checked when the menu is built and again when
     * an item is picked.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    boolean playbackRequested = false;
    /**
     * True when the track resources describe a playlist the manager has to expand; chooses between
     * manager loading and a direct build, and is saved as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;
    /**
     * Inflated content of dialog 2, kept so onPrepareDialog and onSaveInstanceState can reach its
     * child views.
     */
    private View trackInfoView;
    /**
     * Created with the activity on the main thread, so runnables posted through it run on that
     * thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Rotation of the default display read at the end of onCreate; -1 means none was read.
     */
    private int displayRotation = -1;
    /**
     * When true, the next refreshList that finds both a playlist and a service may start track 0,
     * and then clears it.
     */
    boolean needsPlaylistSync = false;
    private static HomeUpHelper galleryHelper = new HomeUpHelper();
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
     * shows it once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Added to list positions to get playlist indexes in the click and context-menu handlers; 0
     * unless assigned.
     */
    private int listOffset;

	/**
	 * Builds an item's share text: the title, then whichever of album, artist and year are
	 * non-empty in parentheses joined by commas, then the URI if the item shows it, all wrapped in
	 * the listening_to format. Example: title Song, empty album, artist Band, year 1999 gives Song
	 * (Band, 1999). An untitled item uses only its URI, or an empty string when it has none; a
	 * null item also formats an empty string.
	 */
	private String buildTrackLabel(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.getTitle();
            if (result != null && result.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    StringBuilder sb = new StringBuilder(result);
                    sb.append(" (");
                    if (hasAlbum) {
                        sb.append(album);
                        if (hasArtist) {
                            sb.append(", ").append(artist);
                        }
                        if (hasYear) {
                            sb.append(", ").append(year);
                        }
                    } else if (hasArtist) {
                        sb.append(artist);
                        if (hasYear) {
                            sb.append(", ").append(year);
                        }
                    } else if (hasYear) {
                        sb.append(year);
                    }
                    sb.append(")");
                    result = sb.toString();
                }
                // The URI suffix applies only to titled items; the untitled branch already uses
                // the URI as the whole label.
                if (item.isUriShown()) {
                    if (result.length() > 0) {
                        result = result + " ";
                    }
                    result = result + item.getUri();
                }
            } else {
                result = item.getUri();
                if (result == null || result.length() <= 0) {
                    result = "";
                } else {
                    result = item.getUri();
                }
            }
        }
        result = this.getString(R.string.listening_to, result);
        return result;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream, and for type 1 that isPhoneIdle() is true; each failure
     * shows its own toast. On success the item, playlist folder and type go to SetRingtoneService,
     * whose outcome arrives as a RINGTONE_SET or ERROR broadcast.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem item;
            if(this.playlist != null) {
                // An out-of-range position yields null and the could-not-get-item toast instead of
                // an exception.
                if(this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                else {
                    item = null;
                }

                if(item != null) {
                    if(item.getSourceType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{this.getRingtoneTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
                    }
                    else if(!this.isPhoneIdle() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent ringtoneIntent = new Intent(((Context)this), SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(ringtoneIntent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getRingtoneTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Bound audio service, nulled in onDestroy; play, pause and stop clicks do nothing while it is
     * null.
     */
    AudioService audioService;
    /**
     * Each receiver exists only between onStart and onStop; a null field means it is not
     * registered.
     */
    private Radio85025$AudioServiceReceiver audioServiceReceiver;
    private Radio85025$SetRingtoneReceiver setRingtoneReceiver;
    private Radio85025$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cache service when bound; the context actions fall back to starting it with an intent when
     * this is null.
     */
    AudioCacheService audioCacheService;
    boolean audioServiceBound;
    /**
     * Cached title view; onStop and playTrack clear it, which also makes updateNowPlaying write
     * the title on its next run.
     */
    private TextView trackTitleView;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable savedListState;

    /**
     * Maps the type codes used by setAsRingtone to labels: 1 ringtone, 2 notification sound, 4
     * alarm sound; any other code throws IllegalArgumentException, so a new type needs a case here
     * too.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        switch(ringtoneType) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
        }

        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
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
    public void onClick(View v) {
        if(v != null) {
            int viewId = v.getId();
            if(viewId == R.id.play) {
                if(this.audioService != null) {
                    // Play first gives the service this screen's playlist, then sends the play
                    // action with the playlist's current index, or 0 without a playlist, so the
                    // service starts the track selected here.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.notifyPlaylistChanged();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                    this.startService(playIntent);
                }
            }
            else if(viewId == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(viewId == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if(viewId == R.id.prev) {
                // When the service is on this playlist it steps; otherwise only the local cursor
                // moves and the list redraws, and nothing starts playing.
                if(this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(viewId == R.id.next) {
                if(this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if(this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the toggle always
                // lands on one of the two.
                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if(viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = this.getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step stored and
                // toasted by setRepeatMode.
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dispatches a context action by group id. The item id carries the row's list position as set
     * in onCreateContextMenu, and listOffset is added here to reach the playlist index. An id of
     * -1 goes to the superclass, an unknown group returns the superclass's answer, and every
     * handled group returns true whether or not it acted.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int position = item.getItemId();
        if(position == -1) {
            result = super.onContextItemSelected(item);
        }
        else {
            position += this.listOffset;
            switch(item.getGroupId()) {
                // Groups 1 to 3 check their flag again before acting; group 3 passes type 4, the
                // alarm code.
                case 1: {
                    if(this.ringtoneEnabled) {
                        this.setAsRingtone(position, 1);
                    }
                    break;
                }
                case 2: {
                    if(this.notificationSoundEnabled) {
                        this.setAsRingtone(position, 2);
                    }
                    break;
                }
                case 3: {
                    if(this.alarmSoundEnabled) {
                        this.setAsRingtone(position, 4);
                    }
                    break;
                }
                case 4: {
                    if(this.shareEnabled) {
                        Intent shareIntent = null;
                        if(this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(position);
                            if(selectedItem != null) {
                                String text = this.buildTrackLabel(selectedItem);
                                // A blank label falls back to listening_to with the app title, the
                                // same fallback createShareIntent uses.
                                if(text.length() == 0) {
                                    text = this.getString(R.string.listening_to, new Object[]{UiHelper.getAppTitle(this, this.listPosition)});
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                }
                // Group 6 remembers the item and opens progress dialog 3, whose onPrepareDialog
                // starts the matching info task.
                case 6: {
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem != null) {
                            selectedItem.getSourceType().isLiveStream();
                            this.pendingTrackItem = selectedItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 skip items that are not cacheable or are live streams; a bound
                // cache service downloads directly, otherwise a DOWNLOAD intent starts
                // AudioCacheService, with AUTOPLAY true for 11 and false for 12, the same value
                // passed as the last download argument.
                case 11: {
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem == null || !selectedItem.isCacheable() || selectedItem.getSourceType().isLiveStream()) {
                            break;
                        }
                        else {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, true);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                            this.startService(downloadIntent);
                            break;
                        }
                    }
                    break;
                }
                case 12: {
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem == null) {
                            break;
                        }
                        else if(!selectedItem.isCacheable() || selectedItem.getSourceType().isLiveStream()) {
                            break;
                        }
                        else {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, false);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                            break;
                        }
                    }
                    break;
                }
                // Cancelling needs a bound cache service; without one the group does nothing.
                case 13: {
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem == null) {
                            break;
                        }
                        else {
                            this.audioCacheService.cancelDownload(selectedItem.getUri());
                            break;
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrack(position);
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    break;
                }
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds, and first switch off the service's auto-play flag.
                case 16: {
                    if(this.audioService != null && this.playlist != null && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case 17: {
                    if(this.audioService != null && this.playlist != null && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                // Group 18 releases the player when the row is the service's current track, and
                // with a bound cache service resets the row's cached size to 0; the list redraws
                // only if one of these happened.
                case 18: {
                    if(this.audioService != null && this.playlist != null) {
                        if((this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.audioService.releasePlayer();
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setItemSize(this.playlist.getItemUri(position), 0);
                            }

                            result = true;
                        }
                        else if(this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(this.playlist.getItemUri(position), 0);
                            result = true;
                        }

                        if(result) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            break;
                        }
                    }
                    break;
                }
                // Removal goes through the bound cache service when present, otherwise through a
                // DELETE intent to AudioCacheService.
                case 19: {
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(position);
                        if(selectedItem == null) {
                            break;
                        }
                        else if(this.audioCacheService != null) {
                            this.audioCacheService.removeFromCache(selectedItem.getUri());
                            break;
                        }
                        else {
                            Intent deleteIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", selectedItem.getUri());
                            this.startService(deleteIntent);
                            break;
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Builds the screen and starts getting a playlist. Layout and controls come first, then saved
     * state is read, and only then is the playlist source chosen, because the track-info flags
     * restored from the bundle change the load request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if(controlsStub != null) {
            // The stub is switched to the radio controls layout; with setInflatedId(-1),
            // View.NO_ID, the inflated view keeps the id from its layout, and a failed inflate
            // hides the stub.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if(controls == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A colour string that parseColor rejects is ignored and the layout's
                        // colour stays.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException ignored) {
                    }
                }
            }
        }

        boolean restoringTrackInfo = false;
        // Buttons are looked up once and reused; updatePlayPauseButtons does the same lazy lookup.
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(((View.OnClickListener)this));
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(((View.OnClickListener)this));
        }

        if(this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }

        if(this.stopButton != null) {
            this.stopButton.setOnClickListener(((View.OnClickListener)this));
        }

        if(this.listPosition == -1) {
            this.listPosition = UiHelper.getActivityIndex(((Context)this));
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, galleryHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(((Context)this), actionBar, this.listPosition);
        }

        ListView lv = this.getListView();
        // The whole list registers for long-press menus, built in onCreateContextMenu.
        this.registerForContextMenu(lv);

        this.backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageSampler.loadBitmapInto(this.backgroundImage, this.getResources(), R.drawable.radio85025_background_image);
        }

        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was in progress or the dialog was
            // showing.
            restoringTrackInfo = this.pendingTrackItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The status line is put back before any service connects, so the title survives
            // rotation.
            if (statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.needsPlaylistSync = false;
        // With the manager idle, an expandable playlist is loaded by the manager with a one-day
        // age limit (86,400,000 ms), or 0 while track info is being restored or shown, and a plain
        // one is built here from the resource arrays. With the manager busy, this screen waits for
        // its broadcast and only shows the spinner when it is expanding.
        if(!Radio85025_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio85025_track_types, R.array.Radio85025_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis = 86400000L;
                if (this.showingTrackInfo || restoringTrackInfo) {
                    maxAgeMillis = 0;
                }

                Intent loadIntent = new Intent("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.action.LOAD", null, this, Radio85025_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85025_playlist.json");
                loadIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                this.startService(loadIntent);
            }
            else {
                // Built synchronously, so the list is filled right away without waiting for a
                // broadcast.
                this.playlist = new PlaylistExpander(this)
                        .setFolder("Radio85025/radio_playlist_433380_276233_85025")
                        .addTracks(this, R.array.Radio85025_track_files, R.array.Radio85025_track_titles, R.array.Radio85025_track_descriptions, R.array.Radio85025_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build();
                refreshList(lv);
            }
        }
        else {
            // After a restart with saved state the flags already came from the bundle; only a
            // fresh start recomputes them.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio85025_track_types, R.array.Radio85025_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if(Radio85025_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);
        // Rotation is read last, from the window manager's default display.
        Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu. The header shows the item's title, entries are added per enabled
     * flag under groups 1 to 4 and 6, and each entry's id is the unadjusted info.position, which
     * onContextItemSelected offsets. Nothing beyond the superclass entries is added for an invalid
     * position or a missing playlist, the track-info entry needs a non-null item, and the ringtone
     * entry also needs isPhoneIdle().
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.ringtoneEnabled && this.isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Attaches or updates the adapter, restores scroll from listIndex and listTop saved by
     * savePlaybackState, and handles a pending sync; a null list view does nothing. Example:
     * stored listIndex 12 and listTop -30 place row 12 with its top 30 pixels above the list's top
     * edge.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio85025));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences prefs = this.getPreferences(0);
            int position;
            int offset;
            if (prefs != null) {
                position = prefs.getInt("listIndex", 0);
                offset = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(position, offset);
            }

            // needsPlaylistSync is cleared only when playlist and service both exist, so it waits
            // for a later call that has both.
            if (needsPlaylistSync && this.playlist != null && this.audioService != null) {
                boolean sync = playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Starts track 0 when the service is idle, or when it is stopped and not already
                // holding this playlist.
                if (this.audioService.isIdle() || (this.audioService.isStopped() && !sync)) {
                    this.playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, stores its name under
     * PLAYLIST_MODE, and toasts only when text is given; the options menu passes null for no
     * toast.
     */
    private void setPlaylistMode(PlaylistMode newMode, String toastMessage) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(newMode);
        }

        if(this.audioService != null) {
            Playlist serviceList = this.audioService.getPlaylist();
            if(serviceList != null) {
                serviceList.setPlaylistMode(newMode);
            }
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                // commit writes synchronously, so getPlaylistMode reads the new value straight
                // after.
                editor.commit();
            }
        }

        if(toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Prefers the stored PLAYLIST_MODE; without one it takes the local playlist's mode, then the
     * service's, then SEQUENTIAL. A stored name matching no PlaylistMode constant makes valueOf
     * throw.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode result = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                result = this.audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Same pattern as setPlaylistMode, but the service is told directly rather than through its
     * playlist, and the name goes under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(newMode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if(toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /** The repeat mode that setRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Reuses one Toast and only changes its text instead of creating a new one per message; null
     * or empty messages are dropped.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Creates dialogs by id: 0 from DialogFactory, 2 the track-info dialog whose inflated view is
     * kept in trackInfoView, and 3 an indeterminate getting-track-info progress dialog whose
     * cancel listener receives this activity. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelListener(this));
                dialog = progress;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Inflates the radio menu, then the default menu. Share is kept only when shareActionEnabled,
     * its provider given createShareIntent's text as it is when the menu is built; refresh is kept
     * only when needRefreshAction, and a spinner requested earlier is started on it now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info fetch, drops the service and pending item, and clears the
     * background image's drawables so the view no longer references the loaded image.
     */
    @Override
    protected void onDestroy() {
        AnalyticsTracker.trackDestroy(this);
        super.onDestroy();
        AudioService serviceRef = this.audioService;
        if(this.fetchTask != null) {
            this.fetchTask.cancel(true);
            this.fetchTask = null;
        }

        this.pendingTrackItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it; the row position plus listOffset is the playlist index, and negative
     * indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + this.listOffset;
        if(index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * True only when a service is bound, this screen has a playlist, and isSamePlaylist says the
     * service holds it; the audio receiver and updatePlayPauseButtons both depend on it.
     */
    final boolean isPlaylistActive() {
        boolean result;
        if(this.audioService == null || this.playlist == null || !this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
            result = false;
        }
        else {
            result = true;
        }

        return result;
    }

    /**
     * Returns true when no TelephonyManager is available or the device reports a phone type other
     * than PHONE_TYPE_NONE.
     */
    private boolean isPhoneIdle() {
        TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Handles this screen's items; anything that leaves result false, including both shuffle items
     * after they apply their mode, then goes to UiHelper.handleOptionsItem and finally the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;
        switch(id) {
            // This path builds a fresh intent at click time, unlike the provider set up in
            // onCreateOptionsMenu.
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                result = true;
                break;
            }
            case R.id.stop: {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                result = true;
                break;
            }
            case R.id.goto_current_track: {
                // A service holding a track scrolls the list to the playlist's current one.
                if (playlist != null && audioService != null && audioService.hasCurrentTrack()
                        && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
            case R.id.refresh: {
                // Scroll position is stored first so refreshList can restore it when the expanded
                // playlist arrives.
                this.savePlaybackState();
                this.expandPlaylist();
                result = true;
                break;
            }
            case R.id.repeat_mode_all: {
                // Repeat items need a playlist; without one they fall through to the fallback
                // handlers.
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
        }

        if(!result) {
            if(UiHelper.handleOptionsItem(this, item)) {
                result = true;
            }
            else if(super.onOptionsItemSelected(item)){
                result = true;
            }
            else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Stores scroll and playback position each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        AnalyticsTracker.trackPause(this);
        super.onPause();
        this.savePlaybackState();
        this.configChanging = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields, or for dialog 3 starts the fetch task for the
     * pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(this.showingTrackInfo && trackInfoView != null) {
                // Each optional section (artist, album, year, shoutcast, description) shows its
                // heading, divider and text only when its value is non-empty, otherwise all three
                // are GONE; a missing title shows the track_has_no_title text.
                boolean hasTitle = this.trackInfoTitle != null && this.trackInfoTitle.length() > 0;
                boolean hasAlbum = this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0;
                boolean hasArtist = this.trackInfoArtist != null && this.trackInfoArtist.length() > 0;
                boolean hasYear = this.trackInfoYear != null && this.trackInfoYear.length() > 0;
                boolean hasShoutcast = this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0;
                boolean hasDescription = this.trackInfoDescription != null && this.trackInfoDescription.length() > 0;
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (hasTitle) {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (hasArtist) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                if (hasAlbum) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (hasYear) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if(yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (hasShoutcast) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(hasDescription) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            scrollView.post(new ScrollRunnable2(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 picks the fetcher by source: live streams use RemoteTrackInfoTask on the
            // URI, assets use AssetTrackInfoTask on an opened asset descriptor, and everything
            // else MetadataLoader on the URI. The running task is kept in fetchTask so onDestroy
            // can cancel it.
            AudioItem item = pendingTrackItem;
            if(item != null) {
                if(item.getSourceType().isLiveStream()) {
                    this.pendingTrackItem = item;
                    MetadataCallback2 callback = new MetadataCallback2(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    this.fetchTask = task;
                    task.execute(new String[]{item.getUri()});
                }
                else {
                    this.pendingTrackItem = item;
                    InfoCallback callback = new InfoCallback(this, item);
                    if(item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                        this.fetchTask = task;
                        String localPath = item.getUri();
                        try {
                            // Asset paths are relative to the playlist folder when one is set; an
                            // empty folder leaves the URI as it is. While no playlist is loaded, the
                            // page's folder is used.
                            String baseDir = this.playlist != null ? this.playlist.getFolder() : "Radio85025/radio_playlist_433380_276233_85025";
                            // Example: folder Radio85025/radio_playlist_433380_276233_85025 and
                            // URI track.mp3 open
                            // Radio85025/radio_playlist_433380_276233_85025/track.mp3 from the
                            // assets.
                            if(baseDir != null && !"".equals(baseDir)) {
                                localPath = baseDir + "/" + localPath;
                            }
                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(localPath)});
                        }
                        catch(IOException e) {
                            // An asset that cannot be opened clears the fetch state and posts
                            // ShowTrackInfoRunnable2 for the item instead of running a task.
                            e.printStackTrace();
                            this.fetchTask = null;
                            this.pendingTrackItem = null;
                            if(this.uiHandler != null) {
                                this.uiHandler.post(new ShowTrackInfoRunnable2(this, item));
                            }
                        }
                    }
                    else {
                        MetadataLoader task = new MetadataLoader(callback);
                        this.fetchTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }
            else {
                // With no pending item, TrackInfoErrorRunnable is posted instead of starting a
                // task.
                if (this.uiHandler != null) {
                    this.uiHandler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The restart is reported to the analytics tracker only for expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AnalyticsTracker.trackRestart();
        }
    }

    /**
     * Only the list state is taken here; the other keys were read in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.savedListState != null) {
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }

        AnalyticsTracker.trackResume(this);
    }

    /**
     * Marks a configuration change in progress; nothing extra is retained.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and every key onCreate reads, under the same names. TrackInfoScrollY is
     * written only while dialog 2 is showing, so otherwise onCreate reads its default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.savedListState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.savedListState);
        // The pending item is written only while a fetch is in flight; its absence reads back as
        // null.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle; saved as StatusText and compared with the no_track text
     * by the audio receiver.
     */
    String statusText;

    /**
     * Started when the service reports Paused and stopped on Stopped, Preparing and Playing, each
     * stop followed by making currentTimeView visible.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable2(this));
    /**
     * Posted on currentTimeView one second after updateNowPlaying finds the service playing.
     */
    Runnable progressRunnable = new ProgressUpdater2(this);
    TextView currentTimeView;
    /**
     * Looked up lazily by the audio receiver and cleared in onStop.
     */
    SeekBar seekBar;
    /**
     * Task started by onPrepareDialog for dialog 3; cancelled in onDestroy.
     */
    TrackInfoLoader fetchTask;

    /**
     * Binds to the audio service and registers the three receivers, each guarded so repeated
     * starts do not bind or register twice, then refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(this);
        UiHelper.updateActionBar(this.getSupportActionBar(), this.listPosition);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if(!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev276233.app433380.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            // Flag 1 is Context.BIND_AUTO_CREATE, creating the service if needed; bindRequested
            // stops a second bind while this one is still pending.
            this.bindService(intent, this.audioServiceConnection, 1);
        }

        if(this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            // With the DEFAULT category in the filter, a broadcast matches whether it carries no
            // category or that one.
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio85025$AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio85025$SetRingtoneReceiver(this);
            if(this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio85025$PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // With no service bound yet, this call does nothing.
        this.updateNowPlaying();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving, cancels
     * trackInfoTask, unbinds, unregisters all three receivers, clears the cached title and
     * seek-bar views so later updates look them up again, and hides the refresh spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Radio85025_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }

        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        if(this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            // Clearing bindRequested together with serviceBound lets the next onStart bind again.
            this.bindRequested = false;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AnalyticsTracker.trackStop(this);
    }

    /**
     * Created once with the activity and reused for every bind and unbind, since unbindService
     * must receive the same connection object that was bound.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Plays the track at a playlist index: moves the playlist cursor, gives the playlist to the
     * service with auto-play off, and sends the play action with TRACK_INDEX. The item is read
     * from the list adapter, so an adapter must already be set; with no item or no service only
     * the cursor moves. Clearing trackTitleView makes updateNowPlaying write the new title, and
     * when not bound the play intent is also used to bind.
     */
    void playTrack(int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
            this.startService(playIntent);
            this.trackTitleView = null;
            if(!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(playIntent, this.audioServiceConnection, 1);
            }
            else {
                this.updateNowPlaying();
            }
        }
    }

    /**
     * Asks the manager to expand the playlist from the track resource arrays. A playlist built
     * with folder, source, modes and owner but without addTracks is stored in the manager's static
     * slot first, then the resource ids, file name and SAVE_AFTER_EXPANDING go in the intent and
     * the spinner starts; the PLAYLIST_EXPANDED or ERROR broadcast hides it. If build returns
     * null, a toast appears and the current list is refreshed instead.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio85025_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setFolder("Radio85025/radio_playlist_433380_276233_85025")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(this.getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();
        if(playlist != null) {
            Radio85025_PlaylistManager.setCurrentPlaylist(playlist);
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85025_track_files);
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85025_track_titles);
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85025_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85025_track_types);
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85025_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(serviceIntent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }

    /**
     * The playlist travels through the manager's static slot, not the intent, so the slot is set
     * before startService; the file name matches the one the LOAD request in onCreate uses.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev276233.app433380.Radio85025.PlaylistManager.action.SAVE", null, this, Radio85025_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85025_playlist.json");
        Radio85025_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(serviceIntent);
    }

    /**
     * Refreshes title, time and buttons from the service, and only when it holds this playlist.
     * The title is written only while trackTitleView is null, after onStop or playTrack cleared
     * it; a position of -1 or no current track shows 0:00. While playing, progressRunnable is
     * posted on the time view one second later.
     */
    final void updateNowPlaying() {
        if(this.audioService != null && this.isPlaylistActive()) {
            if(this.audioService.hasCurrentTrack()) {
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int time = this.audioService.getPosition();
                if (time != -1) {
                    this.setCurrentTime(TimeFormat.formatDuration(time));
                }
                else {
                    setCurrentTime("0:00");
                }

                if(this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Stores the text in statusText even when no view exists, so it is saved with the instance
     * state and the audio receiver can compare it.
     */
    void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    void setCurrentTime(String timeString) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if(this.currentTimeView != null) {
            this.currentTimeView.setText(timeString);
        }
    }

    /**
     * Shows pause while playing and play otherwise, one of the two visible; a true flag is ignored
     * unless the service holds this screen's playlist.
     */
    void updatePlayPauseButtons(boolean playing) {
        if(!playing || !this.isPlaylistActive()) {
            playing = false;
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(playing) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the plain-text share intent. With a service track it wraps the now-playing text in
     * listening_to (skipped when that text is no_track) and appends the URI if the item shows it;
     * otherwise it uses the local playlist's current item label; if still empty, listening_to with
     * the app title. Example: now-playing Song with a shown URI u gives the formatted Song, a
     * space, then u.
     */
    private Intent createShareIntent() {
        String text = "";
        Intent shareIntent;
        if(this.audioService != null && this.audioService.hasCurrentTrack()) {
            String trackTitle = this.audioService.getNowPlayingText();
            if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, new Object[]{trackTitle});
            }

            AudioItem shareItem = this.audioService.getCurrentItem();
            if(shareItem != null && shareItem.isUriShown()) {
                if(text.length() > 0) {
                    text += ' ';
                }

                text += shareItem.getUri();
            }
        }
        else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildTrackLabel(this.playlist.getCurrentItem());
        }

        if(text.length() == 0) {
            text = this.getString(R.string.listening_to, new Object[]{UiHelper.getAppTitle(this, this.listPosition)});
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Shows the spinner on the refresh item, or before the options menu exists sets
     * startProgressWhenReady so onCreateOptionsMenu starts it later.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any pending request, so a menu built later will not show it.
     */
    final void hideRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.startProgressWhenReady = false;
    }

    // Hands a newly loaded playlist to the audio service, carrying over its current track and state
    void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens; if the service has no playlist yet,
        // the new one is simply set.
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                // When the service holds a playlist other than this screen's, the new one is
                // handed over only if isSamePlaylist matches; otherwise the service keeps its own
                // and the method returns.
                if(!servicePlaylist.equals(this.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if its item there is the one playing;
                    // otherwise the playing item is searched in the new playlist by item, then by
                    // URI. Example: index 3 holds another track and the playing item sits at 5 in
                    // the new list, so 5 is set; no match gives -1 and the index is left alone.
                    if(currentTrackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = this.audioService.getCurrentItem();
                        if(currentAudioItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentAudioItem);
                            if(currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
                            }
                        }
                        else {
                            currentTrackIndex = -1;
                        }
                    }

                    if(newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }

                // Whenever the service had a playlist, its current state is copied onto the new
                // one before the handover.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the path the
     * service gives for it.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    AudioCacheStore playlistTask;

    /**
     * Records the first visible row and its top offset in pixels for refreshList, and with a
     * playlist its playback state name and current index. Example: row 12 scrolled 30 px up stores
     * listIndex 12 and listTop -30; an empty list stores 0 and 0.
     */
    private void savePlaybackState() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View listFirstRow = this.getListView().getChildAt(0);
        int listTop = listFirstRow == null ? 0 : listFirstRow.getTop();
        SharedPreferences settings = this.getPreferences(0);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Task cancelled and cleared in onStop.
     */
    CacheRefreshTaskTwo trackInfoTask;
}
