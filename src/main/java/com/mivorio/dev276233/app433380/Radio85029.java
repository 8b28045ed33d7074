/*
 * Activity that shows one radio playlist as a list, with play, pause, stop, previous and next
 * controls, and drives an AudioService through startService intents. onStart binds to the service
 * and registers receivers for playback, ringtone and playlist-manager broadcasts; onStop saves,
 * unbinds and unregisters them. The playlist is either built at once from resource arrays or
 * loaded and expanded by Radio85029_PlaylistManager, whose results arrive through
 * Radio85029$PlaylistManagerReceiver and replace the playlist field. The playlist and repeat modes
 * persist in the "AudioActivity" shared preferences, and the list scroll position persists in the
 * activity's own preferences between onPause and refreshList.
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

/**
 * Activity class for the audio player.
 */
public class Radio85029 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean sFlag = true;
    /**
     * Shared by every instance of the activity; onCreate asks it, with the key "gallery", whether
     * the action bar's home button acts as up.
     */
    private static HomeUpHelper sHelper = new HomeUpHelper();

    /**
     * Created and registered in onStart only while null, and unregistered and nulled in onStop, so
     * a start after a stop registers a fresh receiver exactly once.
     */
    private Radio85029$AudioServiceReceiver audioServiceReceiver;

    private Radio85029$SetRingtoneReceiver ringtoneReceiver;

    private Radio85029$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * -1 means not yet set; onCreate fills it from UiHelper once, and it then selects the action
     * bar theme and the app title used in share text.
     */
    int themeId = -1;

	PodcastDescriptor podcast;

    // the playback source preference, read each time the activity starts
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * One Toast is reused by showToast, so a new mode message replaces the text of the last one
     * rather than queuing a second toast.
     */
    private Toast toast = null;

    /**
     * Looked up lazily by setTimeText; the audio receiver checks it for null before changing its
     * visibility.
     */
    TextView timeCurrentView;

    /**
     * The last title passed to setTrackTitle. It is saved as "StatusText" and compared with the
     * no_track string to decide whether a stopped track's title is cleared.
     */
    String statusText;

    /**
     * Cleared in onStop because the view may be stale afterwards; the receiver looks it up again
     * when playback stops.
     */
    SeekBar seekBar;

    /**
     * Null until the service connection supplies it and again after onDestroy; every command below
     * checks it, directly or through isPlayingPlaylist, before use.
     */
    AudioService audioService;

	AudioCacheService audioCacheService;

	/**
	 * onStart binds only when both flags are false. serviceBinding is set before bindService so
	 * that a second onStart during a pending bind does not bind again, and onStop clears both
	 * after unbinding.
	 */
	boolean serviceBound = false;

    private boolean serviceBinding = false;

	boolean pendingStart = false;

    boolean autoPlayRequested = false;

    /**
     * Added to list positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int playlistOffset;

	// menu items
    private MenuItem refreshMenuItem;

    /**
     * True when a refresh spinner was asked for before the refresh menu item existed;
     * onCreateOptionsMenu starts it later. It is saved as "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist can
     * be expanded and is carried across restarts.
     */
    private boolean needRefreshAction;

	/**
	 * The track-info fields hold the item being looked up and the values shown in dialog 2; all of
	 * them are written to the saved state and read back in onCreate.
	 */
	boolean showingTrackInfo;
    AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Running lookup started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	TrackInfoLoader trackInfoTask;
    /**
     * Inflated in onCreateDialog for dialog 2 and read by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    
    /**
     * List view state taken from onRestoreInstanceState; onResume applies it once and then clears
     * it.
     */
    private Parcelable listState;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    
    // background image
    private ImageView backgroundImage;

    /**
     * Whether the track resources describe a playlist the manager can expand. onStop saves the
     * playlist only when this is set, and onRestart reports analytics only then.
     */
    private boolean playlistExpandable;

    /**
     * Package-visible because the playlist-manager receiver replaces it after a load or an
     * expansion.
     */
    Playlist playlist;
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private PlaylistTask playlistTask;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private TextView trackTitleView;
    
    /**
     * These flags decide both which context menu entries are added and whether their handlers run;
     * with these initial values only Share is offered, and the action-bar share provider is
     * removed.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * Created on the thread that creates the activity; track-info failures are posted to it so
     * they are reported after onPrepareDialog returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * Passed to bindService in onStart and playTrack and to unbindService in onStop; the same
     * instance must be used for both.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnectionAlt(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);
    
    /**
     * The audio receiver starts the timer when playback pauses and stops it when a track is
     * preparing, playing or stopped.
     */
    ProgressTimer progressTimer = new ProgressTimer(new StatusBlinkRunnableAlt(this));
    /**
     * Posted on the time view one second after updatePlaybackUi finds the service playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);
    
    /**
     * When set, the next refreshList that has a bound service starts track 0 if the service is
     * idle, or stopped on a different playlist, and then clears the flag. onCreate resets it.
     */
    boolean pendingListRefresh;

    /**
     * Builds "title (album, artist, year) uri" and formats it into the listening_to resource.
     * Example: title "Song", no album, artist "A", year "1999" and a hidden URI give "Song (A,
     * 1999)". An item with no title uses only its URI, and a null item passes an empty string.
     */
    private String buildTrackLabel(AudioItem item)
    {
        // put together the label for the audio item
        String sharedText = "";
        if(item != null)
        {
            sharedText = item.getTitle();
            // Without a title, the URI stands alone and album, artist, year and the shown-URI
            // suffix are all skipped.
            if(sharedText == null || sharedText.length() <= 0)
            {
                String title = item.getUri();
                if(title != null && title.length() > 0)
                    sharedText = item.getUri();
                else
                    sharedText = "";
            }
            else
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // The parentheses are added only if at least one part exists, and the parts are
                // comma-joined in album, artist, year order, skipping empty ones.
                if(haveAlbum || haveArtist || haveYear)
                {
                    sharedText += " (";
                    if(haveAlbum)
                    {
                        sharedText += album;
                        if(haveArtist)
                            sharedText += ", " + artist;
                        if(haveYear)
                            sharedText += ", " + year;
                    }
                    else if(haveArtist)
                    {
                        sharedText += artist;
                        if(haveYear)
                            sharedText += ", " + year;
                    }
                    else if(haveYear)
                    {
                        sharedText += year;
                    }
                    sharedText += ")";
                }

                // The URI is appended after a space when the item asks for it to be shown.
                if(item.isUriShown())
                {
                    if(sharedText.length() > 0)
                        sharedText += " ";
                    sharedText += item.getUri();
                }
            }
        }

        sharedText = getString(R.string.listening_to, sharedText);
        return sharedText;
    }

    /**
     * Expand the currently selected playlist if needed.
     */
    final void expandPlaylist()
    {
        // Starts an EXPAND request to the playlist manager. The builder gets the current playlist
        // and repeat modes so the expanded list keeps them. The result comes back as a
        // PLAYLIST_EXPANDED or ERROR broadcast, and the receiver hides the spinner either way.
        Intent msgIntent = new Intent("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio85029_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setFolder("Radio85029/radio_playlist_433380_276233_85029")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if(playlist != null)
        {
            // The intent carries only resource ids and a file name, so the playlist reaches the
            // manager through this static setter before the service starts.
            Radio85029_PlaylistManager.setCurrentPlaylist(playlist);
            msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID", R.array.Radio85029_track_files);
            msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio85029_track_titles);
            msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio85029_track_descriptions);
            msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio85029_track_types);
            msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85029_playlist.json");
            msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(msgIntent);

            // The spinner is shown now or deferred until the refresh menu item exists.
            showRefreshProgress();
        }
        else
        {
            // When the builder returns null, the user is told and the list is redrawn with
            // whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Get the playlist mode to use when expanding playlists. The saved mode comes first, then the playlist's or the service's.
     *
     * @return The playlist mode to use.
     */
    final PlaylistMode getPlaylistMode()
    {
        // The saved preference wins, then the held playlist's mode, then the service's, and
        // SEQUENTIAL last. PlaylistMode.valueOf throws IllegalArgumentException if a stored name
        // no longer matches a constant.
        String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if(mode == null)
        {
            if(playlist != null)
                mode = playlist.getPlaylistMode();
            else if(audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Sends the held playlist to the manager for saving under the same file name that LOAD reads.
     * It runs after a load in the receiver and from onStop, and the PLAYLIST_SAVED reply is
     * ignored.
     */
    final void savePlaylist()
    {
        Intent msgIntent = new Intent("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.action.SAVE", null, this, Radio85029_PlaylistManager.class);
        msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85029_playlist.json");
        Radio85029_PlaylistManager.setCurrentPlaylist(playlist);
        startService(msgIntent);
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
	
	/**
	 * Handler for when buttons are clicked.
     *
	 * @param view  The button that received the click event.
	 */
	@Override
	public void onClick(View view)
	{
        // A null view is ignored; otherwise the view id selects the command.
        if(view == null)
            return;

        int buttonId = view.getId();
        if(buttonId == R.id.play)
        {
            // Play first hands this screen's playlist to the service and then asks it to play the
            // playlist's current index, or 0 when there is no playlist, with player type 3.
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = 0;
                if(playlist != null)
                    trackIndex = playlist.getCurrentIndex();
                svcIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackIndex);
                svcIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
                startService(svcIntent);
            }
        }
        else if(buttonId == R.id.pause)
        {
            if(audioService != null)
            {
                Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(svcIntent);
            }
        }
        else if(buttonId == R.id.stop)
        {
            if(audioService != null)
            {
                Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(svcIntent);
            }
        }
        else if(buttonId == R.id.prev)
        {
            // If the service is playing this playlist, the service moves to the previous track.
            // Otherwise only the local playlist's index moves and the rows are redrawn, and
            // nothing starts playing. isPlayingPlaylist being true also guarantees audioService is
            // not null.
            if(isPlayingPlaylist())
            {
                Intent svcIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(svcIntent);
            }
            else
            {
                if(playlist != null)
                {
                    playlist.moveToPrevious();

                    BaseAdapter trackAdapter = (BaseAdapter)getListAdapter();
                    if(trackAdapter != null)
                        trackAdapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(buttonId == R.id.next)
        {
            // Mirrors prev, with the local move marked as MANUAL.
            if(isPlayingPlaylist())
            {
                Intent svcIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(svcIntent);
            }
            else
            {
                if(playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);

                    BaseAdapter trackAdapter = (BaseAdapter)getListAdapter();
                    if(trackAdapter != null)
                        trackAdapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(buttonId == R.id.indicator_shuffle_box)
        {
            PlaylistMode playlistMode = getPlaylistMode();
            // Toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL, each with
            // its own toast.
            if(playlistMode == PlaylistMode.SEQUENTIAL)
                changePlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                changePlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if(buttonId == R.id.indicator_repeat_box)
        {
            RepeatMode repeatMode = getRepeatMode();

            // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
            switch(repeatMode)
            {
                case OFF:
                    changeRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    changeRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    changeRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
            }
        }
	}

    /**
     * Called when an item in a context menu is selected.
     *
     * @param item The menu item that was selected.
     *
     * @return boolean Return false to allow normal context menu processing to proceed, true
     * to consume it here.
     */
	@Override
    public boolean onContextItemSelected(final android.view.MenuItem item)
    {
        int itemId = item.getItemId();
        // An id of -1 carries no list position, so the default handling applies.
        if(itemId == -1)
            return super.onContextItemSelected(item);

        // the item id holds the list position of the selected track
        int trackIndex = playlistOffset + itemId;

        // Group ids match the first argument that onCreateContextMenu passes to menu.add: 1
        // ringtone, 2 notification, 3 alarm, 4 share, 6 track info. Groups 11 to 19 are handled
        // here as well.
        switch(item.getGroupId())
        {
            case 1:
            {
                // Each sound type runs only when its flag allows it, which is the same test that
                // decides whether its entry is offered.
                if(ringtoneEnabled)
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }

			case 2:
			{
				if(notificationEnabled)
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}

			case 3:
			{
				if(alarmEnabled)
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			}

            case 4:
            {
                if(shareEnabled)
                {
                    Intent sendIntent = null;
                    if(playlist != null)
                    {
                        AudioItem sharingItem = playlist.getItem(trackIndex);
                        if(sharingItem != null)
                        {
                            // put together the label for the audio item
                            String sharedText = buildTrackLabel(sharingItem);
                            // If the label comes out empty, the app title is shared in its place.
                            if(sharedText.length() == 0)
                                sharedText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            sendIntent = null;
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        sendIntent = null;
                    }

                    if(sendIntent != null)
                        startActivity(sendIntent);
                }
                break;
            }

            // Stores the item and shows dialog 3; onPrepareDialog then starts the lookup for
            // trackInfoItem.
            case 6:
            {
                if(playlist != null)
                {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if(item1 != null)
                    {
                        item1.getSourceType().isLiveStream();
                        trackInfoItem = item1;
                        showDialog(3);
                    }
                }
            	break;
            }

            // Groups 11 and 12 differ only in the autoplay flag. Each skips live streams and items
            // that can't be cached, calls the bound cache service directly, or else sends a
            // DOWNLOAD intent so the service starts on its own.
            case 11:
            {
                if(playlist != null)
                {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if(item1 != null && item1.isCacheable())
                    {
                        if(item1.getSourceType().isLiveStream() == false)
                        {
                            // use the AudioCacheService to download the track if we have a link to it
                            if(audioCacheService != null)
                            {
                                audioCacheService.download(item1.getUri(), false, true);
                            }
                            else
                            {
                                Intent msgIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item1.getUri());
                                msgIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
                                startService(msgIntent);
                            }
                        }
                    }
                }
                break;
            }

            case 12:
            {
                if(playlist != null)
                {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if(item1 != null && item1.isCacheable())
                    {
                        if(item1.getSourceType().isLiveStream() == false)
                        {
                            // use the AudioCacheService to download the track if we have a link to it
                            if(audioCacheService != null)
                            {
                                audioCacheService.download(item1.getUri(), false, false);
                            }
                            else
                            {
                                Intent msgIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item1.getUri());
                                msgIntent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
                                startService(msgIntent);
                            }
                        }
                    }
                }
                break;
            }

            case 13:
            {
                // A download can be cancelled only through a bound cache service; without one
                // nothing happens.
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if(item1 != null)
                    {
                        audioCacheService.cancelDownload(item1.getUri());
                    }
                }
                break;
            }

        	// Groups 14 and 15 both play the chosen track.
        	case 14:
            {
        		playTrack(trackIndex);
        		break;
            }

        	case 15:
            {
        		playTrack(trackIndex);
        		break;
            }

		    // Pause is sent only when the chosen track is the current track of the playlist the
		    // service is playing. Autoplay is switched off first.
		    case 16:
            {
                boolean requestPause = false;
                if(audioService != null && playlist != null)
                {
                    if(playlist.isSamePlaylist(audioService.getPlaylist()))
                    {
                        if(playlist.isCurrentIndex(trackIndex))
                            requestPause = true;
                    }
                }

                if(requestPause)
                {
                    audioService.notifyPlaylistChanged();
                    audioService.setAutoPlay(false);
                    Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(svcIntent);
                }
                break;
            }

            // Same test as group 16, but it sends the stop action.
            case 17:
            {
                boolean requestStop = false;
                if(audioService != null && playlist != null)
                {
                    if(playlist.isSamePlaylist(audioService.getPlaylist()))
                    {
                        if(playlist.isCurrentIndex(trackIndex))
                            requestStop = true;
                    }
                }

                if(requestStop)
                {
                    audioService.notifyPlaylistChanged();
                    audioService.setAutoPlay(false);
                    Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(svcIntent);
                }
                break;
            }

            // For the track now playing, the player is released before the cached size is zeroed.
            // Other tracks are zeroed only through a bound cache service. The rows are redrawn
            // only when something changed.
            case 18:
            {
                if(audioService != null && playlist != null)
                {
                    boolean updateList;
                    if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                    {
                        // if we're currently playing the file then stop playback before deleting it
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        audioService.releasePlayer();
                        if(audioCacheService != null)
                            audioCacheService.setItemSize(playlist.getItemUri(trackIndex), 0);
                        updateList = true;
                    }
                    else if(audioCacheService != null)
                    {
                        audioCacheService.setItemSize(playlist.getItemUri(trackIndex), 0);
                        updateList = true;
                    }
                    else
                    {
                        updateList = false;
                    }

                    if(updateList)
                    {
                        // update the display to indicate that there is one less cached file
                        BaseAdapter trackAdapter = (BaseAdapter)getListAdapter();
                        if(trackAdapter != null)
                            trackAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            // Removes the cached file directly through the bound service, or otherwise through a
            // DELETE intent.
            case 19:
            {
                if(playlist != null)
                {
                    AudioItem item1 = playlist.getItem(trackIndex);
                    if(item1 != null)
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.removeFromCache(item1.getUri());
                        }
                        else
                        {
                            Intent msgIntent = new Intent("com.mivorio.dev276233.app433380.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            msgIntent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI", item1.getUri());
                            startService(msgIntent);
                        }
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }
		
		// Every group handled above consumes the selection.
		return true;
    }

    /**
     * Called when the activity is created that will display the audio track information.
     *
     * @param savedInstanceState The saved state from a previous instance, or null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is replaced by the radio control layout. NO_ID lets the inflated view keep the
        // id from its own layout, so later findViewById calls for track_title, play and the other
        // controls still work.
        ViewStub radioControls = (ViewStub)findViewById(R.id.music_controls);
        if(radioControls != null)
        {
            radioControls.setLayoutResource(R.layout.radio_controls);
            radioControls.setInflatedId(View.NO_ID);
            View inflated = radioControls.inflate();
            if(inflated == null)
            {
                // hide the view so it doesn't take any room up in the layout
                radioControls.setVisibility(View.GONE);
            }
            else
            {
                View v = inflated.findViewById(R.id.track_title);
                if(v != null)
                {
                    TextView tv = (TextView)v;
                    // Color.parseColor throws IllegalArgumentException for a string it can't
                    // parse; the catch leaves the title in its default color.
                    try
                    {
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException e)
                    {

                    }
                }
            }
        }

        // prepare the controls
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);

        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);

        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);

        // The theme index is fetched once and then reused by onStart, sharing and theming.
        if(themeId == -1)
            themeId = UiHelper.getActivityIndex(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            UiHelper.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }

        // register the list for context menus
		ListView listView = getListView();
		// A long press on a row now calls onCreateContextMenu.
		registerForContextMenu(listView);
    		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null)
		{
			ImageSampler.loadBitmapInto(backgroundImage, getResources(), R.drawable.radio85029_background_image);
		}

        // if we're restarting the activity then restore display state
        boolean needPlaylistScan;
        // A restart brings back the track-info state, the title, and the refresh flags.
        // needPlaylistScan records whether the info dialog was open or a lookup was pending.
        if(savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            needPlaylistScan = trackInfoItem != null || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if(statusText != null)
        		setTrackTitle(statusText);

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            needPlaylistScan = false;
        }

        pendingListRefresh = false;

        // If the manager is not already loading or expanding, this screen either asks it to load
        // the saved playlist or builds a static one at once.
        if(Radio85029_PlaylistManager.isLoadingOrExpanding(this) == false)
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio85029_track_types, R.array.Radio85029_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;

                long loadedTime;
                // The age limit sent with LOAD is 1000 * 60 * 60 * 24 = 86,400,000 ms (24 hours)
                // normally, and 0 when restored track-info state exists.
                if(showingTrackInfo == false && needPlaylistScan == false)
                    loadedTime = 1000 * 60 * 60 * 24;
                else
                    loadedTime = 0;

                // request the Radio85029_PlaylistManager to load the current playlist
                Intent msgIntent = new Intent("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.action.LOAD", null, this, Radio85029_PlaylistManager.class);
                msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME", "Radio85029_playlist.json");
                msgIntent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", loadedTime);
                startService(msgIntent);
            }
            else
            {
                // create a static playlist from the track listing
                playlist = new PlaylistExpander(this)
                    .setFolder("Radio85029/radio_playlist_433380_276233_85029")
                    .addTracks(this, R.array.Radio85029_track_files, R.array.Radio85029_track_titles, R.array.Radio85029_track_descriptions, R.array.Radio85029_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                refreshList(listView);
            }
        }
        else
        {
            // without saved state, check whether the playlist can be expanded
            if(savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio85029_track_types, R.array.Radio85029_track_files);
                needRefreshAction = playlistExpandable;
            }

            if(Radio85029_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // the volume keys control the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AnalyticsTracker.trackCreate();

        ServiceHelper.init(this);

        // The current rotation of the default display is recorded in displayRotation.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Called when a view is pressed and held in the list.
     *
     * @param menu The menu for the item being pressed.
     * @param v The view that was pressed.
     * @param menuInfo The menu info for the pressed item.
     */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
		super.onCreateContextMenu(menu, v, menuInfo);

        // The menu info is cast without a check, so this handler relies on being registered only
        // for the list view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // Entries use the list position as their item id, so onContextItemSelected adds
        // playlistOffset again to recover the track.
        int trackIndex = info.position + playlistOffset;
        // A missing playlist or an out-of-range index returns before any entry is added.
        if(playlist == null || playlist.isValidIndex(trackIndex) == false)
            return;

        AudioItem item = playlist.getItem(trackIndex);
        if(item != null)
        {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
        	menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs phoneIsIdle to be true; the other sound entries depend
        // only on their flags.
        if(ringtoneEnabled && phoneIsIdle())
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        if(notificationEnabled)
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        if(alarmEnabled)
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        if(shareEnabled)
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
     }

    /**
     * Called when we need to load or display a dialog type passed in.
     *
     * @param id The identifier for the dialog to use.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;
    	// Dialog 0 comes from DialogFactory. Dialog 2 shows track details with OK and cancel
    	// listeners, and dialog 3 is an indeterminate "getting info" progress dialog.
    	// onPrepareDialog fills dialog 2 and starts the lookup for dialog 3.
    	switch(id)
    	{
    		case 0:
    		{
    			dialog = DialogFactory.createDialog(this);
    			break;
    		}

    		case 2:
    		{
                LayoutInflater li = LayoutInflater.from(this);
            	// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads
            	// its scroll offset.
            	trackInfoView = li.inflate(R.layout.audio_track_info, null);

            	dialog = new AlertDialog.Builder(this)
            		.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
            		.create();
            	break;
    		}

    		case 3:
    		{
    			final ProgressDialog progDialog = new ProgressDialog(this);
    			dialog = progDialog;
    			progDialog.setMessage(getString(R.string.getting_track_info));
    			progDialog.setIndeterminate(true);
    			progDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
    			break;
    		}

    		default:
    		{
    			dialog = super.onCreateDialog(id);
    			break;
    		}
    	}
    	
    	return dialog;
    }

    /**
     * Called when the activity is created and we need to create the options menu for the action bar
     * button (and overflow).
     *
     * @param menu The menu in which to place the buttons.
     *
     * @return boolean indicating whether the menu was successfully created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // add the Share button
        if(shareProviderEnabled)
        {
            // With the provider enabled, the share item's provider gets a history file and the
            // current share intent. Without it, the item is removed and Share is handled as a
            // plain menu command.
            final MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null)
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

        if(needRefreshAction)
        {
            // add refresh menu option if the current playlist can be expanded online
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner asked for before the menu existed starts now; showRefreshProgress then
            // clears the pending flag.
            if(refreshInProgress)
                showRefreshProgress();
        }
        else
        {
            // Without a refresh action the field is nulled, so showRefreshProgress defers its
            // spinner.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    protected void onDestroy()
    {
        AnalyticsTracker.trackDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

		if(trackInfoTask != null)
		{
			// The running lookup is cancelled with interruption and its references dropped.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		this.audioService = null;

        if(backgroundImage != null)
        {
            // The background drawables are cleared and the view reference is dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called when an item in the list is selected.
     *
     * @param l The list view containing the selected item.
     * @param v The list view item that was selected.
     * @param position The position of the list view item in the list.
     * @param id The ID of the list view item that was selected (optional).
     */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
        // Only non-negative indices reach playTrack.
        int trackIndex = position + playlistOffset;
        if(trackIndex >= 0)
            playTrack(trackIndex);

        super.onListItemClick(l, v, position, id);
	}

    /**
     * Called when an item in the options/action bar menu is selected.
     *
     * @param item The menu item that was selected.
     *
     * @return boolean Returns false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;
        // Only the stop, refresh, share, goto and successful repeat cases set handled. Shuffle,
        // and repeat with no playlist, change state but still fall through to UiHelper and the
        // superclass.
        switch(item.getItemId())
        {
        	case R.id.stop:
        	{
        		if(audioService != null)
        		{
        			Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(svcIntent);
        		}
        		handled = true;
        		break;
        	}

            case R.id.refresh:
            {
                // The list position and playlist state are saved before the expansion replaces the
                // playlist.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            }

            case R.id.share:
            {
                startActivity(createShareIntent());
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on:
            {
                changePlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off:
            {
                changePlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off:
            {
                if(playlist != null)
                {
                    changeRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single:
            {
                if(playlist != null)
                {
                    changeRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all:
            {
                if(playlist != null)
                {
                    changeRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track:
            {
                // A service holding a track scrolls the list to the playlist's current one.
                if (playlist != null && audioService != null && audioService.hasCurrentTrack()
                        && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex());
                    return true;
                }
                if(playlist != null)
                {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            default:
            {
                break;
            }
        }

        // Example: for shuffle_mode_on, handled is false, so UiHelper.handleOptionsItem is asked.
        // If it returns false, the superclass decides the result; if it returns true, the result
        // is true.
        if(handled == false && UiHelper.handleOptionsItem(this, item) == false)
        {
            handled = super.onOptionsItemSelected(item);
        }
        else
        {
            handled = true;
        }

        return handled;
    }

    /**
     * Called when the activity is no longer the frontmost.
     */
    @Override
    protected void onPause()
    {
        AnalyticsTracker.trackPause(this);

        super.onPause();

        // The scroll position and playlist state are saved so that refreshList can restore the
        // list's place.
        savePlaybackPosition();

		retainingConfig = false;
    }

    /**
     * Called to populate the track info dialog or to start loading the track info.
     *
     * @param id The identifier for the dialog to use.
     * @param dialog The dialog instance to use.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled only while showingTrackInfo is set. Each field follows the same
		// pattern: its heading, divider and text are shown for a non-empty value and hidden with
		// GONE otherwise, so empty fields take no space.
		if(id == 2)
		{
	    	if(showingTrackInfo && trackInfoView != null)
	    	{
	    		TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
	    		if(title != null)
	    		{
	    			// An empty or missing title shows track_has_no_title rather than a blank.
	    			if(trackInfoTitle != null && trackInfoTitle.length() > 0)
	    				title.setText(trackInfoTitle);
	    			else
	    				title.setText(getString(R.string.track_has_no_title));
	    		}

	    		View lv1 = trackInfoView.findViewById(R.id.artist_heading);
	    		View lv2 = trackInfoView.findViewById(R.id.artist_line);
	    		TextView ed = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if(trackInfoArtist != null && trackInfoArtist.length() > 0)
    			{
                    if(lv1 != null)
                        lv1.setVisibility(View.VISIBLE);
                    if(lv2 != null)
                        lv2.setVisibility(View.VISIBLE);
                    if(ed != null)
                    {
	    				ed.setText(trackInfoArtist);
                        ed.setVisibility(View.VISIBLE);
                    }
    			}
    			else
    			{
                    if(lv1 != null)
                        lv1.setVisibility(View.GONE);
                    if(lv2 != null)
                        lv2.setVisibility(View.GONE);
                    if(ed != null)
                        ed.setVisibility(View.GONE);
    			}
	    		
	    		lv1 = trackInfoView.findViewById(R.id.album_heading);
                lv2 = trackInfoView.findViewById(R.id.album_line);
	    		ed = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
    			{
                    if(lv1 != null)
                        lv1.setVisibility(View.VISIBLE);
                    if(lv2 != null)
                        lv2.setVisibility(View.VISIBLE);
                    if(ed != null)
                    {
	    				ed.setText(trackInfoAlbum);
                        ed.setVisibility(View.VISIBLE);
                    }
    			}
    			else
    			{
                    if(lv1 != null)
                        lv1.setVisibility(View.GONE);
                    if(lv2 != null)
                        lv2.setVisibility(View.GONE);
                    if(ed != null)
                        ed.setVisibility(View.GONE);
    			}
	    		
	    		lv1 = trackInfoView.findViewById(R.id.year_heading);
                lv2 = trackInfoView.findViewById(R.id.year_line);
	    		ed = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if(trackInfoYear != null && trackInfoYear.length() > 0)
    			{
                    if(lv1 != null)
                        lv1.setVisibility(View.VISIBLE);
                    if(lv2 != null)
                        lv2.setVisibility(View.VISIBLE);
                    if(ed != null)
                    {
	    				ed.setText(trackInfoYear);
                        ed.setVisibility(View.VISIBLE);
                    }
    			}
    			else
    			{
                    if(lv1 != null)
                        lv1.setVisibility(View.GONE);
	    			if(lv2 != null)
	    				lv2.setVisibility(View.GONE);
                    if(ed != null)
                        ed.setVisibility(View.GONE);
    			}
	    		
	    		lv1 = trackInfoView.findViewById(R.id.shoutcast_heading);
                lv2 = trackInfoView.findViewById(R.id.shoutcast_line);
	    		ed = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
    			{
                    if(lv1 != null)
                        lv1.setVisibility(View.VISIBLE);
                    if(lv2 != null)
                        lv2.setVisibility(View.VISIBLE);
                    if(ed != null)
                    {
	    				ed.setText(trackInfoShoutcast);
                        ed.setVisibility(View.VISIBLE);
                    }
    			}
    			else
    			{
                    if(lv1 != null)
                        lv1.setVisibility(View.GONE);
                    if(lv2 != null)
                        lv2.setVisibility(View.GONE);
                    if(ed != null)
                        ed.setVisibility(View.GONE);
    			}
	    		
	    		lv1 = trackInfoView.findViewById(R.id.description_heading);
	    		lv2 = trackInfoView.findViewById(R.id.description_line);
	    		ed = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if(trackInfoDescription != null && trackInfoDescription.length() > 0)
    			{
    				if(lv1 != null)
    					lv1.setVisibility(View.VISIBLE);
    				if(lv2 != null)
    					lv2.setVisibility(View.VISIBLE);
    				if(ed != null)
    				{
	    				ed.setText(trackInfoDescription);
    					ed.setVisibility(View.VISIBLE);

    					// scroll the track info to the saved location
	    			    ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    				// The scroll is queued on the view and runs after this method returns; the
	    				// runnable restores the saved scroll offset.
	    				if(sv != null)
	    				    sv.post(new TrackInfoScrollRunnable(this, sv));
    				}
    			}
    			else
    			{
    				if(lv1 != null)
    					lv1.setVisibility(View.GONE);
	    			if(lv2 != null)
	    				lv2.setVisibility(View.GONE);
    				if(ed != null)
    				    ed.setVisibility(View.GONE);
    			}
	    	}
		}
	    else if(id == 3)
	    {
	    	// For dialog 3, the lookup depends on the item: a live stream is read from its URI by
	    	// RemoteTrackInfoTask, an asset through a file descriptor, and anything else by
	    	// MetadataLoader on its URI. The task is stored so onDestroy can cancel it.
	    	AudioItem item = trackInfoItem;
	    	if(item != null)
	    	{
	    		if(item.getSourceType().isLiveStream())
	    		{
	    			// read the info of a live stream
	    			trackInfoItem = item;
	    			StreamInfoListener streamListener = new StreamInfoListener(this, item);
	    			RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(streamListener);
	    			trackInfoTask = streamTask;
	    			streamTask.execute(new String[] { item.getUri() });
	    		}
	    		else
	    		{
	    			trackInfoItem = item;
	    			TrackInfoListener infoListener = new TrackInfoListener(this, item);
	    			if(item.isAsset())
	    			{
	    				AssetTrackInfoTask assetTask = new AssetTrackInfoTask(infoListener);
	    				trackInfoTask = assetTask;
	    				try
	    				{
	    					String fileName = item.getUri();
	    					String folder = playlist.getFolder();
	    					// The asset path is folder + "/" + file name, or just the file name
	    					// when the folder is null or "". Example: folder
	    					// "Radio85029/radio_playlist_433380_276233_85029" and "x.mp3" give
	    					// "Radio85029/radio_playlist_433380_276233_85029/x.mp3".
	    					String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
	    					assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
	    				}
	    				catch(IOException e)
	    				{
	    					// When the asset can't be opened, the task and item are cleared and a
	    					// runnable is posted to report the failure for this item.
	    					e.printStackTrace();
	    					trackInfoTask = null;
	    					trackInfoItem = null;
	    					if(uiHandler != null)
	    						uiHandler.post(new Radio85029TrackInfoRunnable(this, item));
	    				}
	    			}
	    			else
	    			{
	    				MetadataLoader fileTask = new MetadataLoader(infoListener);
	    				trackInfoTask = fileTask;
	    				fileTask.execute(new String[] { item.getUri() });
	    			}
	    		}
	    	}
	    	else if(uiHandler != null)
	    	{
	    		// With no item to look up, a runnable is posted to report that the info is
	    		// missing.
	    		uiHandler.post(new TrackInfoMissingRunnable(this));
	    	}
	    }
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when the activity is about to be restarted.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        // The restart is reported to analytics only when the playlist can be expanded.
        if(playlistExpandable)
            AnalyticsTracker.trackRestart();
    }

    /**
     * Called to reload the activity after it has previously been saved.
     *
     * @param savedInstanceState The saved state from a previous instance of the screen.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
         super.onRestoreInstanceState(savedInstanceState);

        // restore the position of the list view
         listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called after the activity has been stopped to resume displaying it.
     */
    @Override
    protected void onResume()
    {
    	super.onResume();

    	// restore the position of the list view
        if(listState != null)
        {
            // The state is applied once and cleared, so a later resume keeps whatever scroll the
            // user has made since.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AnalyticsTracker.trackResume(this);
    }

    /**
     * Called by the system and will cause the same object to be returned to the new instance of the activity.
     *
     * @return The object to store in global memory. May be null.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
		// The flag records that a configuration change is retaining this instance; onPause clears
		// it.
		retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to save the state of the activity by putting it in the provided bundle.
     *
     * @param outState A bundle in which to put the saved state.
     *
     * @see Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);

        // save the position of the list view
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

		if(trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null)
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if(sv != null)
			{
				// The dialog's scroll offset is captured only while the info dialog is showing;
				// otherwise the last stored value is not written again.
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Called when the main activity is about to be displayed.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        AnalyticsTracker.trackStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), themeId);

        // get the audio preference (whether to stream or download tracks)
        sourceType = PodcastPreferences.getPlaybackMode(this);

        // bind to the audio service
        if(serviceBound == false && serviceBinding == false)
        {
            // The flag is set before the bind so that a repeated start does not bind twice. Player
            // type 3 matches what the play button sends.
            serviceBinding = true;
            Intent svcIntent = new Intent("com.mivorio.dev276233.app433380.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            svcIntent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
            bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // register to receive audio state change messages
        if(audioServiceReceiver == null)
        {
            // The five actions listed are the ones Radio85029$AudioServiceReceiver branches on.
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio85029$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        // register to receive messages from the Set Ringtone Service for when ringtones are selected
        if(ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio85029$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        // register to receive messages from the Playlist Manager
        if(playlistManagerReceiver == null)
        {
            // The five manager actions listed are the ones Radio85029$PlaylistManagerReceiver
            // handles.
            IntentFilter filter = new IntentFilter("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev276233.app433380.Radio85029.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio85029$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // Until the service is bound this does nothing, because updatePlaybackUi needs
        // audioService.
        updatePlaybackUi();
    }

    /**
     * Called when the activity is about to be stopped.
     */
    @Override
    protected void onStop()
    {
        // Saving is skipped while the manager is already saving or expanding, so the current save
        // or expansion is not overlapped.
        super.onStop();

        // save the current playlist if it's expandable and hasn't already been saved
        if(playlistExpandable && Radio85029_PlaylistManager.isSavingOrExpanding(this) == false)
            savePlaylist();

        // stop the playlist task if it is running and remove it
        if(playlistTask != null)
        {
            playlistTask.cancel(true);
            playlistTask = null;
        }

        // unhook the audio service
		if(serviceBound)
		{
            // The connection is unbound and both flags are cleared, so the next onStart binds
            // again.
            unbindService(audioServiceConnection);
			serviceBound = false;
            serviceBinding = false;
		}

        // unregister from audio service receiver
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // unregister from ringtone receiver
        if(ringtoneReceiver != null)
        {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }

        // unregister from the playlist manager
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // clear out pointers to views on this side that might not be valid by the time onStart executes
        trackTitleView = null;
        seekBar = null;

        // Any spinner is stopped, and the pending-spinner flag is cleared too.
        hideRefreshProgress();

		AnalyticsTracker.trackStop(this);
    }

    /**
     * Called when the user is leaving the activity.
     */
    @Override
    protected void onUserLeaveHint()
    {
    	AudioService service = audioService;
    }

    void setTimeText(String timeStr)
    {
        // The view is looked up on first use; after onStop nulls layout references, the next call
        // finds the view again.
        if(timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if(timeCurrentView != null)
        {
            timeCurrentView.setText(timeStr);
        }
    }

    /**
     * Get a string for the sound type requested.
     *
     * @param type The sound type to get the name for.
     * @return The name for the sound type.
     * @throws IllegalArgumentException if the type is not a valid one.
     */
    private String getSoundTypeName(int type)
    {
        // Maps the three RingtoneManager types to captions. TYPE_ALL and any other value throw
        // IllegalArgumentException, so callers pass only ringtone, notification or alarm.
        String caption;
        switch(type)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                caption = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION:
            {
                caption = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_ALARM:
            {
                caption = getString(R.string.alarm_sound);
                break;
            }

            case RingtoneManager.TYPE_ALL:
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return caption;
    }

    private void setAsSound(int trackIndex, int ringtoneType)
    {
        String dialogTitle;
        String dialogMsg;

        // Setting a sound needs mounted external storage. Live streams are refused with a toast. A
        // ringtone is sent only when phoneIsIdle is true, while notification and alarm sounds are
        // always sent. SetRingtoneService gets the item, the playlist folder and the type.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            AudioItem selectedItem = null;
            if(playlist != null)
            {
                if(playlist.isValidIndex(trackIndex))
                    selectedItem = playlist.getItem(trackIndex);
                if(selectedItem != null)
                {
                    if(selectedItem.getSourceType().isLiveStream())
                    {
                        dialogMsg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, dialogMsg, Toast.LENGTH_LONG).show();
                    }
                    else if(phoneIsIdle() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                    {
                        // the service does the copy since it can take a while for larger files
                        Intent msgIntent = new Intent(Radio85029.this, SetRingtoneService.class);
                        msgIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        msgIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        msgIntent.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(msgIntent);
                    }
                    else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
            dialogTitle = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
            Toast.makeText(this, dialogTitle, Toast.LENGTH_LONG).show();
        }
    }

    void refreshList(ListView listView)
    {
        if(listView != null)
        {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // one, so the list keeps its adapter.
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio85029));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // restore the position of the selected item
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            // The scroll position saved by savePlaybackPosition is restored, and a first run with
            // no saved keys goes to row 0 at offset 0.
            if(prefs != null)
            {
                int podcastListIndex = prefs.getInt("listIndex", 0);
                int podcastListTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(podcastListIndex, podcastListTop);
            }

            if(pendingListRefresh && playlist != null && audioService != null)
            {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: an idle service, or a service stopped on another playlist, starts track
                // 0 of this one. A service stopped on this same playlist is left alone. The
                // pending flag is cleared in both cases.
                if(audioService.isIdle() || (audioService.isStopped() && sameList == false))
                {
                    // start playing from the top of the list
                    playTrack(0);
                }
                pendingListRefresh = false;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to whatever playlist the service holds, saves
     * it as "PLAYLIST_MODE" so getPlaylistMode prefers it, and shows a toast only for non-empty
     * messages.
     */
    private void changePlaylistMode(PlaylistMode playlistMode, String msg)
    {
        if(playlist != null)
            playlist.setPlaylistMode(playlistMode);
        Playlist pl = null;
        if(audioService != null)
            pl = audioService.getPlaylist();
        if(pl != null)
            pl.setPlaylistMode(playlistMode);

        // save the current selection in the application prefs
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so a getPlaylistMode call right after sees the new
                // value.
                editor.commit();
            }
        }

        if(msg != null && msg.length() > 0)
        {
            showToast(msg);
        }
    }

    /**
     * Same pattern as changePlaylistMode: service, then playlist, then the "REPEAT_MODE"
     * preference that getRepeatMode reads.
     */
    private void changeRepeatMode(RepeatMode repeatMode, String msg)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatMode);
        if(playlist != null)
            playlist.setRepeatMode(repeatMode);

        // save the setting in the preferences
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(msg != null && msg.length() > 0)
        {
            showToast(msg);
        }
    }

    /** The repeat mode that changeRepeatMode saved last, or OFF before one is chosen. */
    RepeatMode getRepeatMode()
    {
        // RepeatMode.valueOf throws IllegalArgumentException if the stored name matches no
        // constant.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    private void showToast(String message)
    {
        if(message != null && message.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * statusText is updated even when the title view can't be found, so the saved state still
     * carries the latest title.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    void updatePlayPauseButtons(boolean enable)
    {
        // The pause button shows only when the caller says playback is active and the service is
        // playing this playlist; in every other case the play button shows. Exactly one of the two
        // is visible whenever both exist.
        if(enable && isPlayingPlaylist())
            enable = true;
        else
            enable = false;

        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            if(enable)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            if(enable)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the list adapter that refreshList sets. The index is set on the playlist first, so
     * the service's play action and the adapter agree on the current track.
     */
    void playTrack(int trackIndex)
    {
        if(playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if(item != null)
        {
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                // Autoplay is switched off before the explicit play request.
                audioService.setAutoPlay(false);
                Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                svcIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", trackIndex);
                startService(svcIntent);

                // Clearing the view reference makes setTrackTitle look the view up again. It also
                // lets the following updatePlaybackUi replace the title with the service's
                // now-playing text, since that method sets the title only while the reference is
                // null.
                trackTitleView = null;

                // If the service isn't bound yet, the same play intent is used to bind it;
                // otherwise the screen is updated right away.
                if(serviceBound == false)
                {
                    serviceBinding = true;
                    bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Returns true when there is no TelephonyManager or when the device reports any phone type
     * other than PHONE_TYPE_NONE.
     */
    private boolean phoneIsIdle()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Initiates the animations for showing that a refresh action is
     * in progress. If no refresh menu item is visible the start of the
     * animation is delayed until one shows up.
     */
    private void showRefreshProgress()
    {
        // Without a menu item, only the pending flag is set, and onCreateOptionsMenu starts the
        // spinner later.
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Stops the animations for showing that a refresh action is
     * in progress.
     */
    final void hideRefreshProgress()
    {
        // Clears the action view, if a refresh item exists, and the pending flag, so a spinner is
        // neither shown nor started later.
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Synchronizes a playlist with what audio service is currently playing
     * to make sure we don't lose position in the playlist.
     *
     * @param activity The activity holding the audio service.
     * @param newPlaylist The new playlist to switch to.
     */
    static void syncPlaylist(final Radio85029 activity, Playlist newPlaylist)
    {
        // Hands newPlaylist to the service while keeping the track position the service already
        // had. A service playlist that differs from the activity's and isn't the same playlist as
        // newPlaylist aborts without any handoff. When the service holds no playlist, newPlaylist
        // is passed on unchanged.
        if(activity.audioService != null && newPlaylist != null)
        {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            if(audioPlaylist != null)
            {

                if(audioPlaylist.equals(activity.playlist) == false)
                {
                    // abort the update if this is an unknown list
                    if(audioPlaylist.isSamePlaylist(newPlaylist) == false)
                        return;

                    int position = audioPlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the item actually
                    // playing. Otherwise the playing item is looked up in newPlaylist, first with
                    // indexOf and then by URI. Example: service index 3 holding the current item
                    // means newPlaylist moves to index 3.
                    if(position == -1
                            || AudioItem.isSameItem(audioPlaylist.getItem(position), activity.audioService.getCurrentItem()) == false)
                    {
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if(audioItem != null)
                        {
                            position = newPlaylist.indexOf(audioItem);
                            if(position == -1)
                                position = newPlaylist.indexOfUri(audioItem.getUri());
                        }
                        else
                        {
                            position = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(position))
                        newPlaylist.setCurrentIndex(position);
                }

                // The new playlist takes the service's playback state, so the list rows reflect
                // it.
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Saves the list scroll position and the playlist state in the activity preferences.
     */
    private void savePlaybackPosition()
    {
        // The first visible row and its top offset are stored so setSelectionFromTop can restore
        // the exact scroll; an empty list stores offset 0.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if(playlist != null)
                {
                    // The playback state and current index are saved too, but only when a playlist
                    // exists.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * @return true if the audio service is playing this activity's playlist.
     */
    final boolean isPlayingPlaylist()
    {
        // A true result also guarantees audioService is not null, which callers rely on before
        // dereferencing it.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds the intent used to share what is being listened to.
     */
    private Intent createShareIntent()
    {
        // Prefers the service's now-playing text when it isn't the no_track string, with the URI
        // appended if it is shown. Otherwise it labels the playlist's current item, and if the
        // text is still empty it falls back to the app title.
        String sharedText = "";
        if(audioService != null && audioService.hasCurrentTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                sharedText = getString(R.string.listening_to, nowPlaying);

            AudioItem item = audioService.getCurrentItem();
            if(item != null && item.isUriShown())
            {
                if(sharedText.length() > 0)
                    sharedText += " ";
                sharedText += item.getUri();
            }
        }
        else if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            sharedText = buildTrackLabel(playlist.getCurrentItem());
        }
        if(sharedText.length() == 0)
            sharedText = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
        return shareIntent;
    }

    /**
     * Updates the title, time display and buttons from the audio service state.
     */
    final void updatePlaybackUi()
    {
        // Nothing happens unless the service is playing this playlist. A position of -1 shows
        // "0:00". While playing, progressUpdater is queued for one second later. The buttons
        // follow isPlaying.
        if(audioService != null && isPlayingPlaylist())
        {
            if(audioService.hasCurrentTrack())
            {
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                if(position != -1)
                    setTimeText(TimeFormat.formatDuration(position));
                else
                    setTimeText("0:00");
                if(audioService.isPlaying() && timeCurrentView != null)
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
            }
            else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * @return true if the cache service holds a file for the given uri.
     */
    boolean isFileCached(String uri)
    {
        // Returns false when the cache service isn't bound or the URI is null or empty; otherwise
        // it checks whether a file exists at the path the cache service gives.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
}
