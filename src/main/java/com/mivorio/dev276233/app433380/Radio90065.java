/*
 * List activity that shows a radio playlist, drives a bound AudioService through start-service
 * intents and mirrors its state in play, pause and stop controls, a time label and the track
 * title. onCreate either builds the playlist straight from string-array resources or asks
 * Radio90065_PlaylistManager to load a saved JSON copy, whose result the playlist receiver later
 * installs. onStart binds the audio service and registers three broadcast receivers; onStop
 * unbinds, unregisters them and saves an expandable playlist. The field playlist is the activity's
 * own copy, and isPlayingCurrent compares it with the service's playlist before the controls and
 * receivers act. Shuffle and repeat choices persist in the shared preferences file ending in
 * AudioActivity, while the list scroll position goes to the activity's private preferences.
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

public class Radio90065 extends SherlockListActivity implements View.OnClickListener {
    // Context menu groups
    private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_AS_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_SET_AS_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_PLAY_FILE = 14;
    private static final int CONTEXT_MENU_PLAY_LIVE_STREAM = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_RESET = 18;
    private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 19;

    // Dialog ids
    private static final int FADE_DELAY_DIALOG = 0;
    /**
     * The track info lookup uses two managed dialogs: onPrepareDialog starts the lookup task when
     * the progress dialog is shown, and fills the info dialog from the trackInfo fields.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * Static, so one helper serves every instance; onCreate asks it whether the action bar home
     * button acts as up.
     */
    private static HomeUpHelper sThemeHelper = new HomeUpHelper();

    // Create a new service connection
    private ServiceConnection audioConnection = new PlaybackServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection12(this);

    // Get the current theme
    int themeId = -1;

    /**
     * Read again from PodcastPreferences in every onStart.
     */
    private PlaybackMode streamType = PlaybackMode.STREAM;

	/**
	 * Found lazily by setTrackTitle. playTrack and onStop set it to null, which forces a fresh
	 * lookup and makes refreshPlayerUi load the title from the service again.
	 */
	private TextView trackTitleView;

	/**
	 * Package-visible for the audio receiver, which shows it alongside the ticker; setTimeText
	 * finds it lazily.
	 */
	TextView currentTimeView;

	/**
	 * Not looked up in onCreate; the Stopped branch of the audio receiver finds it and onStop
	 * clears it, so each user checks it for null.
	 */
	SeekBar seekBar;

	/**
	 * The three control buttons are found in onCreate with this activity as click listener;
	 * updatePlayPause finds play and pause again when they are null.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * onDestroy clears its drawables and this reference, dropping the bitmap loaded in onCreate.
	 */
	private ImageView backgroundImage;

    // Background task cancelled when the activity stops
	 private SecondaryCacheRefreshTask downloadTask;

    // This stores whether or not the audio service is connected to our activity
    boolean serviceConnected = false;

    // This stores whether or not the audio service is being bound
    private boolean serviceBinding = false;

    boolean cacheServiceConnected;

    // A receiver for audio messages
    private Radio90065$AudioServiceReceiver audioReceiver;

    // The audio cache service, once connected
    AudioCacheService audioCacheService;

    // A receiver for set ringtone messages
    private Radio90065$SetRingtoneReceiver ringtoneReceiver;

    // A receiver for messages from the playlist manager
    private Radio90065$PlaylistManagerReceiver playlistReceiver;

    /**
     * Set to true in onRetainNonConfigurationInstance and back to false by onPause.
     */
    private boolean retainingConfig;

    // This is the toast which is shown to the user
    private Toast toast = null;

    // This stores the status text from the now playing message
    String statusText;

    // This handles timer updates
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable8(this));

    /**
     * A reference to the audio service. This will be null until we
     * have connection to the service.
     */
    AudioService audioService;

    /**
     * This is the local playlist, not to be confused with the
     * playlist managed by the audio service.
     */
    Playlist playlist;

    // Offset added to list positions to get playlist indexes
    private int offset;

    // This is the saved state of the list view
    private Parcelable listState;

    /**
     * Gate both the context menu entries and their handlers; with these initial values only
     * sharing is offered, and shareMenuVisible being false removes the share item from the action
     * bar.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuVisible = false;
    /**
     * Whether the track resources call for expansion by the playlist manager. In onCreate it
     * selects between building the playlist from resources and loading the saved JSON, and it
     * makes onStop save the playlist; it survives recreation under PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList with both a playlist and a service starts track 0 if the
     * service is idle, or stopped on another playlist, and then clears the flag; onCreate resets
     * it to false.
     */
    boolean pendingAudioSync;
    AudioCacheStore pendingTask;

    private static boolean sEnabled = true;

    /**
     * Null until onCreateOptionsMenu keeps the refresh item; while null, showProgressIndicator
     * only records progressWhenReady.
     */
    private MenuItem refreshMenuItem;

    // Track info has manually been set to open
    boolean showingTrackInfo;

    // This is the AudioItem which is having track info fetched
    AudioItem pendingInfoItem;

    // Buffered track info values - one dialog is used for all tracks and is updated when used
    String trackInfoTitle;
    /**
     * These values go into the saved state and come back in onCreate; onPrepareDialog hides each
     * row whose value is null or empty.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // This stores whether or not app bar progress should begin when the refresh icon
    // becomes available for use
    private boolean progressWhenReady;

    // This stores whether or not the app bar has a refresh action
    private boolean needRefreshAction;

    // Stores the last rotation
    private int lastRotation = -1;

    boolean fetchingInfo = false;

    // The currently shown track info dialog
    private View trackInfoView;

    // The task used to get track info
    TrackInfoLoader infoTask;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * onPrepareDialog run there.
     */
    private final Handler handler = new Handler();

    /**
     * Builds the share text for one item: the title, then a parenthesised list of the non-empty
     * artist, album and year, then the URI when the item shows it. For title "Song", artist "A",
     * no album and year "1999" the text is "Song (A, 1999)". With no title the URI alone is used,
     * or "" without one, and in every case the result goes through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem currentItem) {
		String text = null;

		if (currentItem != null) {
			text = currentItem.getTitle();
			if (text != null && text.length() > 0) {
				// Build the now playing string
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				boolean haveArist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArist || haveAlbum || haveYear) {
					// Start with track
					StringBuilder builder = new StringBuilder();
					builder.append(text);

					// Append album info
					builder.append(" (");
					if (haveArist) {
						builder.append(artist);
						if (haveAlbum) {
							builder.append(", ").append(album);
						}
						if (haveYear) {
							builder.append(", ").append(year);
						}
					} else if (haveAlbum) {
						builder.append(album);
						if (haveYear) {
							builder.append(", ").append(year);
						}
					} else if (haveYear) {
						builder.append(year);
					}
					builder.append(")");
					text = builder.toString();
				}
				if (currentItem.isUriShown()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += currentItem.getUri();
				}
			} else {
				// Without a title the URI is used whether or not isUriShown is set.
				String fileName = currentItem.getUri();
				if (fileName != null && fileName.length() > 0) {
					text = currentItem.getUri();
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
     * This sets the currently playing audio as either the ringtone, the notification ringtone,
     * or the alarm tone.
     * @param index The index of the track
     * @param type The type of ringtone
     */
    private void setAudioAs(int index, int type) {
	    // Test for external storage
        String state = Environment.getExternalStorageState();
        // All three sound types need mounted external storage; otherwise the toast names the
        // chosen type through getTypeLabel.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

		    // Get the current track
		    AudioItem item = null;
		    if (playlist == null) {
			    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    } else {
			    // An invalid index leaves item null and ends in the could-not-get-item toast.
			    if (playlist.isValidIndex(index)) {
				    item = playlist.getItem(index);
			    }
                if (item != null) {
	                // Live stream items are refused for every type, and the ringtone type is also
	                // refused when isPhoneAvailable reports no phone radio.
	                if (item.getSourceType().isLiveStream()) {
		                Toast.makeText(
				                this,
				                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
				                Toast.LENGTH_LONG).show();
	                } else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
		                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	                } else {
		                // SetRingtoneService does the work from the item, the playlist folder and
		                // the type; its result broadcasts reach the ringtone receiver registered
		                // in onStart.
		                Intent service = new Intent(this, SetRingtoneService.class);
		                service.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_ITEM", item);
		                service.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.AUDIO_FOLDER",
		                                 playlist.getFolder());
		                service.putExtra("com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_TYPE", type);
		                startService(service);
	                }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else {
	        Toast.makeText(
			        this,
			        getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
			        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the current playlist to the list: the first call creates a PlaylistAdapter, later
     * calls only swap its playlist. It then restores the scroll position stored by savePosition
     * and finally carries out a pending audio sync. A null listView skips all of this.
     */
    void refreshList(ListView listView) {
	    if (listView != null) {
		    // Set up our list adapter
		    if (getListAdapter() == null) {
			    setListAdapter(new PlaylistAdapter(Radio90065.this, playlist,
					                R.layout.audio_list_row_radio90065));
		    } else {
			    // Update the adapter content
			    PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			    if (adapter != null) {
				    adapter.setPlaylist(playlist);
			    }
		    }
	    	// listIndex and listTop default to 0, so a first run starts at the top of the list.
	    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		    if (prefs != null) {
			    int index = prefs.getInt("listIndex", 0);
			    int top = prefs.getInt("listTop", 0);
			    getListView().setSelectionFromTop(index, top);
		    }
		    // For example, with the service idle, or stopped while holding a different playlist,
		    // track 0 of this playlist starts; a playing or paused service, or one stopped on this
		    // same playlist, is left alone.
		    if (pendingAudioSync && playlist != null && audioService != null) {
			    boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
			    if (audioService.isIdle() || (audioService.isStopped() && !playlistMatches)) {
				    // Just play the first track on the playlist
				    playTrack(0);
			    }
			    pendingAudioSync = false;
		    }
	    }
    }

	/**
	 * Applies shuffle or sequential order to the local playlist and to whatever playlist the
	 * service holds, then stores the mode name under PLAYLIST_MODE, which currentPlaylistMode
	 * reads first. A null or empty message suppresses the toast, as the options menu path does.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String message) {
		// Update the saved playlist
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		// Change the playlist if the audio service has one
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs
				= getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Present a message to the user
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode on the service itself, not on its playlist, and on the local playlist,
	 * then stores its name under REPEAT_MODE for getRepeatMode.
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save the new mode
		SharedPreferences prefs
				= getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Present a message to the user
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/** The repeat mode that applyRepeatMode saved last, or OFF before one is chosen. */
	RepeatMode getRepeatMode() {
		// RepeatMode.valueOf throws IllegalArgumentException if the stored name matches no
		// constant.
		return RepeatMode.valueOf(getSharedPreferences(
				"com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE)
				.getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * One Toast is created on first use and then reused with new text for each message; null or
	 * empty messages show nothing.
	 */
	private void showToast(String message) {
		// Create the toast
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio90065.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	// Updates the play/pause buttons
	void updatePlayPause(boolean isPlaying) {
		// Playing only counts while the service holds this activity's playlist; for example, a
		// call with true while another playlist plays still shows play and hides pause.
		isPlaying = isPlaying && isPlayingCurrent();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				// Show pause - hide play
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				// Hide pause - show play
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the given item has a cached copy on disk
	boolean isCached(String uri) {
		// True only with a connected cache service, a non-empty uri and an existing file at the
		// path the cache service gives for that uri.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Starts the track at position: it moves the local playlist to that index, reads the item
	 * through the list adapter, which must already be set, and when the service is known hands it
	 * the whole local playlist and sends the play action with TRACK_INDEX. Without a service
	 * reference only the local index changes.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// Get the audio item at this position
		AudioItem audioItem
				= (AudioItem)getListAdapter().getItem(position);

		if (audioItem != null) {
			// Change the audio service's playlist
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);

				// Start the service
				Intent serviceIntent
						= new Intent(audioService.getPlayAction(),
						             null,
						             this,
						             audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX", position);
				startService(serviceIntent);

				// Clearing the reference makes the next refreshPlayerUi take the title from the
				// service and makes setTrackTitle look the view up again.
				trackTitleView = null;

				// While not connected, the same play intent also binds the service, with
				// serviceBinding marking the bind as under way.
				if (!serviceConnected) {
					// Bind to the service
					serviceBinding = true;
					bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					// The audio service is already connected, pre-load the title and progress text
					refreshPlayerUi();
				}
			}
		}
	}

	/**
     * Applies a new playlist to the audio service, that being after updating from a playlist
     * loaded from file, and before events from the currently playing track have modified the
     * old playlist.
     */
    void applyPlaylist(Playlist newList) {
	    if (audioService != null) {
            if (newList != null) {
                // Get the existing playlist from the audio service
                Playlist servicePlaylist = audioService.getPlaylist();

                // With no service playlist this block is skipped and newList is handed over
                // without a state copy. When the service playlist equals the local one, the index
                // search is skipped but the state copy and hand-over still happen.
                if (servicePlaylist != null) {
                    // Only do this if the playlist has changed
                    if (!servicePlaylist.equals(playlist)) {
                        // Leave the service alone if the new playlist does not match its playlist
                        if (!servicePlaylist.isSamePlaylist(newList)) {
                            // A service holding an unrelated playlist keeps it; this is the only
                            // exit that gives newList nothing.
                            return;
                        }

                        // Find the position of the current track from the audio service in
                        // the new playlist
                        int index = servicePlaylist.getCurrentIndex();
                        // The service's own index is kept while it still points at the service's
                        // current item; otherwise that item is searched in newList, first as an
                        // item and then by its URI. For example, index 3 holding current item X
                        // stays 3, while index -1 with X at position 5 of newList becomes 5.
                        if (index == -1
                                || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                                                          audioService.getCurrentItem())) {
                            // Try to find the item in the new playlist
                            AudioItem item = audioService.getCurrentItem();
                            if (item != null) {
                                index = newList.indexOf(item);
                                if (index == -1) {
                                    index = newList.indexOfUri(item.getUri());
                                }
                            } else {
                                index = -1;
                            }
                        }

                        // An index still -1 or out of range leaves newList's own current index
                        // unchanged.
                        if (newList.isValidIndex(index)) {
                            newList.setCurrentIndex(index);
                        }
                    }

                    // Copy the player state from the current list to the new list.
                    newList.setPlaybackState(audioService.getState());
                }

                audioService.setPlaylist(newList);
                audioService.notifyPlaylistChanged();
            }
        }
    }

	/**
	 * Finds the time view on first use; nothing is shown while the layout lacks it.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to the word used in toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String result;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
		return result;
	}

	/**
	 * Records the text in statusText even when the title view is missing; statusText is saved in
	 * the instance state and compared with the no_track text by the audio receiver.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
	        trackTitleView.setText(text);
        }
    }

	/**
	 * Asks Radio90065_PlaylistManager to rebuild the playlist from the track resources. A playlist
	 * built with folder, modes and owner but no tracks added becomes the manager's static current
	 * playlist, the EXPAND intent carries the resource ids and file name, and the progress
	 * indicator shows until the PLAYLIST_EXPANDED or ERROR broadcast hides it. If that playlist
	 * cannot be built, a toast appears and the list is redrawn from the existing playlist.
	 */
	final void expandPlaylist() {
		Intent service = new Intent("com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.action.EXPAND",
		                            null, getApplicationContext(), Radio90065_PlaylistManager.class);
		// A local variable; activity.playlist changes only when the manager's broadcast arrives.
		Playlist playlist
                = new PlaylistExpander(this)
				.setFolder("Radio90065/radio_playlist_433380_276233_90065")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(currentPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(Radio90065.this.getClass().getName()).build();
		if (playlist != null) {
			Radio90065_PlaylistManager.setCurrentPlaylist(playlist);
			service.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILES_RES_ID",
			                 R.array.Radio90065_track_files);
			service.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TITLES_RES_ID",
			                 R.array.Radio90065_track_titles);
			service.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                             R.array.Radio90065_track_descriptions);
			service.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			                 R.array.Radio90065_track_types);
			service.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
			                 "Radio90065_playlist.json");
            // SAVE_AFTER_EXPANDING goes with the same Radio90065_playlist.json name that onCreate
            // loads and savePlaylist writes.
            service.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            Radio90065.this.startService(service);
            showProgressIndicator();
        } else {
            Toast.makeText(Radio90065.this, R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshList(listView);
	    }
    }

	/**
	 * Returns, in order of preference, the mode stored under PLAYLIST_MODE, the local playlist's
	 * mode, the service's mode, and SEQUENTIAL; a stored name matching no constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	final PlaylistMode currentPlaylistMode() {
	    String savedMode = getSharedPreferences("com.mivorio.dev276233.app433380.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
	    PlaylistMode result = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, which refreshList passes to
	 * setSelectionFromTop, plus the playlist's playback state and current index. With no child
	 * view yet the offset is 0.
	 */
	private void savePosition() {
		// Save the index and scroll state
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * True when the service exists and holds the same playlist as this activity by isSamePlaylist;
	 * next, previous, the play and pause buttons and both receivers branch on it.
	 */
	final boolean isPlayingCurrent() {
		boolean result
				= (audioService != null
                   && playlist != null
                   && playlist.isSamePlaylist(audioService.getPlaylist()));
		return result;
	}

	private boolean isPhoneAvailable() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE makes this false.
		boolean result = (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return result;
	}

	/**
	 * Builds the plain-text share intent: the service's now playing text plus the URI when the
	 * item shows it; failing a current service track, the local playlist's current item through
	 * buildNowPlayingText; and when both give nothing, a listening_to message with the app title.
	 */
	private Intent buildShareIntent() {
		String messageText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();

			// The no_track placeholder is never shared as a title.
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				messageText += getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (messageText.length() > 0) {
					messageText += " ";
				}
				messageText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();
			messageText += buildNowPlayingText(currentItem);
		}

		if (messageText.length() == 0) {
			// No track from service or local playlist, just share the app
			messageText = getString(R.string.listening_to,
			                        UiHelper.getAppTitle(Radio90065.this, themeId));
		}

		// Send an intent with the message
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
		return sendIntent;
	}

	/**
	 * Before onCreateOptionsMenu has found the refresh item, the request is kept in
	 * progressWhenReady and replayed there.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also drops a deferred request, so a later menu creation shows no progress.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Brings the controls up to date from the service, only while it holds this playlist. The
	 * title is read from the service only after trackTitleView was cleared, a position of -1 shows
	 * 0:00, and a playing service also schedules timeUpdater one second later on the time view.
	 */
	final void refreshPlayerUi() {
        if (audioService != null && isPlayingCurrent()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.formatDuration(position));
                } else {
                    setTimeText("0:00");
                }

				// Update progress timer
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(timeUpdater, 1000);
				}
            } else {
                // Display defaults
                setTimeText("0:00");
            }
			// Runs whether or not the service has a current track, so the buttons follow isPlaying
			// in both cases.
			updatePlayPause(audioService.isPlaying());
        }
	}

	/**
	 * The SAVE intent carries only the file name; the playlist itself is handed to the manager
	 * through setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent service = new Intent("com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.action.SAVE", null,
                                    Radio90065.this, Radio90065_PlaylistManager.class);
		service.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
		                 "Radio90065_playlist.json");
		Radio90065_PlaylistManager.setCurrentPlaylist(playlist);
		Radio90065.this.startService(service);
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

    /**
     * Handles the control buttons. Play hands the local playlist to the service and starts its
     * current index, or 0 without a playlist; pause and stop go straight to the service. Previous
     * and next go to the service only while it plays this playlist, otherwise they move the local
     * playlist and redraw the list. The shuffle box toggles SEQUENTIAL and SHUFFLE, and the repeat
     * box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
     */
    @Override
    public void onClick(View v) {
	    if (v != null) {
		    int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service takes the local playlist on every play press, even when it held
                    // another one.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    // Start the service with the currently selected track
                    Intent intent
                            = new Intent(audioService.getPlayAction(),
                                         null,
                                         this,
                                         audioService.getClass());
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
					startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(),
                                            null,
                                            this,
                                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
	            if (isPlayingCurrent()) {
		            startService(new Intent(audioService.getPreviousAction(),
		                                    null,
		                                    this,
		                                    audioService.getClass()));
	            } else {
		            // Previous from local playlist
		            if (playlist != null) {
			            // Only the local playlist moves here; no intent goes to the service.
			            playlist.moveToPrevious();

			            // Redraw the list
			            BaseAdapter adapter = (BaseAdapter)getListAdapter();
			            if (adapter != null) {
				            adapter.notifyDataSetChanged();
			            }
		            } else {
			            Toast.makeText(
					            Radio90065.this,
					            R.string.error_no_playlist,
					            Toast.LENGTH_LONG).show();
		            }
	            }
            } else if (id == R.id.next) {
	            if (isPlayingCurrent()) {
		            startService(new Intent(audioService.getNextAction(),
		                                    null,
		                                    this,
		                                    audioService.getClass()));
	            } else {
		            // Next from local playlist
		            if (playlist != null) {
			            playlist.moveToNext(AdvanceMode.MANUAL);

			            // Redraw the list
			            BaseAdapter adapter = (BaseAdapter)getListAdapter();
			            if (adapter != null) {
				            adapter.notifyDataSetChanged();
			            }
		            } else {
			            Toast.makeText(
					            Radio90065.this,
					            R.string.error_no_playlist,
					            Toast.LENGTH_LONG).show();
		            }
	            }
            } else if (id == R.id.indicator_shuffle_box) {
	            // Any mode other than SEQUENTIAL counts as on, so the box turns it to SEQUENTIAL.
	            if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
		            // Turning shuffle on
		            applyPlaylistMode(PlaylistMode.SHUFFLE,
		                              getString(R.string.audio_shuffle_is_on));
	            } else {
		            // Turning shuffle off
		            applyPlaylistMode(PlaylistMode.SEQUENTIAL,
		                              getString(R.string.audio_shuffle_is_off));
	            }
            } else if (id == R.id.indicator_repeat_box) {
	            // Setting is changing to the next setting. If it is already
	            // toggled, just turn it off.
	            RepeatMode mode = getRepeatMode();

	            // For example, OFF becomes ONE_TRACK and a second press gives ALL_TRACKS; each
	            // step stores the mode and shows a toast.
	            switch (mode) {
	                case OFF:
		                // Currently it's off, turn it on
		                applyRepeatMode(RepeatMode.ONE_TRACK,
		                                getString(R.string.repeating_current_song));
		                break;
	                case ONE_TRACK:
		                // Currently it's one track, turn it on to all tracks
		                applyRepeatMode(RepeatMode.ALL_TRACKS,
		                                getString(R.string.repeating_all_songs));
		                break;
	                case ALL_TRACKS:
		                // Currently it's all tracks, turn it off
		                applyRepeatMode(RepeatMode.OFF,
		                                getString(R.string.repeat_is_off));
		                break;
	                default:
		                break;
                }
            }
        }
    }

    /**
     * Context item ids carry the list position, and offset turns it into a playlist index. Every
     * group handled here returns true even when its allowed flag blocks the action, so only
     * unknown groups and an item id of -1 reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = itemId + offset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case CONTEXT_MENU_SHARE:
	                if (shareAllowed) {
		                // Check for playlist
		                Intent sendIntent = null;
		                if (playlist == null) {
			                Toast.makeText(
					                this,
					                R.string.error_no_playlist,
					                Toast.LENGTH_LONG).show();
		                } else {
			                // Get audio item
			                AudioItem currentItem = playlist.getItem(position);
			                // The shared text describes the long-pressed item rather than the
			                // service's current track used by buildShareIntent.
			                if (currentItem != null) {
				                String messageText = buildNowPlayingText(currentItem);
				                if (messageText.length() == 0) {
					                // No track from service or local playlist, just share the app
					                messageText = getString(R.string.listening_to,
					                                        UiHelper.getAppTitle(Radio90065.this, themeId));
				                }

				                // Send an intent with the message
				                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				                sendIntent.setType("text/plain");
				                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
			                } else {
				                // Could not get the audio item, cannot share
				                Toast.makeText(
						                this,
						                R.string.error_could_not_get_selected_item,
						                Toast.LENGTH_LONG).show();
			                }
		                }

		                if (sendIntent != null) {
			                startActivity(sendIntent);
		                }
	                }
                    result = true;
                    break;
	            case CONTEXT_MENU_TRACK_INFO:
	                // The lookup itself starts in onPrepareDialog for the progress dialog, which
	                // reads pendingInfoItem.
	                if (playlist != null) {
		                AudioItem clickedItem = playlist.getItem(position);
		                if (clickedItem != null) {
			                clickedItem.getSourceType().isLiveStream();
							// Get the track info
			                pendingInfoItem = clickedItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
		                }
	                }
	                result = true;
	                break;
                case CONTEXT_MENU_PLAY_FILE:
                    playTrack(position);
                    result = true;
                    break;
                case CONTEXT_MENU_PLAY_LIVE_STREAM:
                    playTrack(position);
                    result = true;
                    break;
                case CONTEXT_MENU_PAUSE:
	                // Pause and stop act only when the long-pressed row is the current track of
	                // the playlist the service holds; other rows do nothing.
	                if (audioService != null && playlist != null) {
		                if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position)) {
			                audioService.notifyPlaylistChanged();
			                audioService.setAutoPlay(false);
			                startService(new Intent(audioService.getPauseAction(),
			                                        null,
			                                        this,
			                                        audioService.getClass()));
		                }
	                }
                    result = true;
                    break;
                case CONTEXT_MENU_STOP:
	                if (audioService != null && playlist != null) {
		                if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position)) {
	                        // Reset the current player
			                audioService.notifyPlaylistChanged();
			                audioService.setAutoPlay(false);
			                startService(new Intent(audioService.getStopAction(),
			                                        null,
			                                        this,
			                                        audioService.getClass()));
		                }
	                }
                    result = true;
                    break;
                case CONTEXT_MENU_SET_AS_RINGTONE:
                    if (ringtoneAllowed) {
	                    setAudioAs(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case CONTEXT_MENU_SET_AS_NOTIFICATION:
                    if (notificationAllowed) {
	                    setAudioAs(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case CONTEXT_MENU_SET_AS_ALARM:
                    if (alarmAllowed) {
                        setAudioAs(position, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case CONTEXT_MENU_RESET:
                    // For the current track the player is released and the cached size zeroed; for
                    // any other row only the cached size is zeroed, which needs the cache service.
                    // The list is redrawn whenever either happened.
                    if (audioService != null && playlist != null) {
	                    boolean reloadLocalPlaylist;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position)) {
	                        // Reset the current player
	                        audioService.notifyPlaylistChanged();
	                        audioService.setAutoPlay(false);
	                        audioService.releasePlayer();
	                        if (audioCacheService != null) {
		                        audioCacheService.setItemSize(playlist.getItemUri(position), 0);
							}
	                        reloadLocalPlaylist = true;
                        } else if (audioCacheService != null) {
	                        audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                            reloadLocalPlaylist = true;
                        } else {
	                        reloadLocalPlaylist = false;
                        }
	                    if (reloadLocalPlaylist) {
							// Redraw the list
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
                    }
                    result = true;
                    break;
				case CONTEXT_MENU_DELETE_FROM_CACHE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// A connected cache service is called directly; otherwise an intent
							// with the action and FROM_URI starts the cache service to do the
							// same.
							if (audioCacheService != null) {
								audioCacheService.removeFromCache(audioItem.getUri());
							} else {
								// Create an intent for the service
								Intent intent = new Intent(
										"com.mivorio.dev276233.app433380.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
								                audioItem.getUri());
								startService(intent);
							}
						}
					}
					result = true;
					break;
				case CONTEXT_MENU_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					result = true;
					break;
				case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Only cacheable items that are not live streams can be downloaded; this
						// case and the plain download differ only in the autoplay flag.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								// Create an intent for the service
								Intent intent = new Intent(
										"com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
								                audioItem.getUri());
								intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					result = true;
					break;
				case CONTEXT_MENU_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								// Create an intent for the service
								Intent intent = new Intent(
										"com.mivorio.dev276233.app433380.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev276233.app433380.extra.FROM_URI",
								                audioItem.getUri());
								intent.putExtra("com.mivorio.dev276233.app433380.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					result = true;
					break;
            }
            if (!result) {
                result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up the screen: inflates the radio controls, wires the buttons, styles the action bar,
     * loads the background and restores saved fields. It then either builds the playlist straight
     * from the track resources or, for an expandable playlist, asks the playlist manager to load
     * the saved JSON file, whose result arrives through the playlist receiver registered in
     * onStart. If the manager is already loading, only the refresh and progress state is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

	    // Inflate the radio controls
	    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
	    if (stub != null) {
		    stub.setLayoutResource(R.layout.radio_controls);
		    // NO_ID keeps the id that the inflated layout declares.
		    stub.setInflatedId(View.NO_ID);
		    View inflated = stub.inflate();
		    if (inflated == null) {
			    stub.setVisibility(View.GONE);
		    } else {
			    // Set the colors for the controls
			    TextView timeText = (TextView)inflated
					    .findViewById(R.id.track_title);
			    if (timeText != null) {
				    try {
					    int color = Color.parseColor("#bebebe");
					    timeText.setTextColor(color);
				    } catch (IllegalArgumentException ex) {
                        // Ignore errors and retain default color
				    }
			    }
		    }
	    }

	    playButton = (ImageButton)findViewById(R.id.play);
	    if (playButton != null) {
		    playButton.setOnClickListener(this);
	    }

	    pauseButton = (ImageButton)findViewById(R.id.pause);
	    if (pauseButton != null) {
		    pauseButton.setOnClickListener(this);
	    }

	    stopButton = (ImageButton)findViewById(R.id.stop);
	    if (stopButton != null) {
		    stopButton.setOnClickListener(this);
	    }

	    // Get the current theme
        if (themeId == -1) {
            // Looked up once; -1 marks a theme not yet known.
            themeId = UiHelper.getActivityIndex(this);
        }

        // Style the action bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        UiHelper.setupActionBar(actionBar, false,
	                   sThemeHelper.shouldUseHomeAsUp(this, "gallery"));
	        UiHelper.applyTheme(this, actionBar, themeId);
        }

	    ListView listView = getListView();
	    // Long presses on rows open the menu built by onCreateContextMenu.
	    registerForContextMenu(listView);

        // Get the background image
        backgroundImage
                = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
		    // The bitmap loaded here is released again in onDestroy.
		    ImageSampler.loadBitmapInto(backgroundImage, getResources(),
		                                R.drawable.radio90065_background_image);
	    }
        
        // Restore the audio activity from the saved state
        boolean fetchingInfo = false;
        if (savedInstanceState != null) {
            // Restore showing track info
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a lookup was in flight; this local flag only shortens the
            // playlist maximum age below.
            fetchingInfo = pendingInfoItem != null;
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

	        // Set the saved status text
	        statusText = savedInstanceState.getString("StatusText");
	        // Restores the last title, including the no_track placeholder or an error message.
	        if (statusText != null) {
		        setTrackTitle(statusText);
	        }

            // Set progress
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        // needRefreshAction and progressWhenReady survive recreation, so the refresh item and
	        // its progress come back with the menu.
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            // Saved state
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
    
        pendingAudioSync = false;

        // Check if we are loading
        if (!Radio90065_PlaylistManager.isLoading(this)) {
            // Update the playlistExpandable as needed
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio90065_track_types,
                                                    R.array.Radio90065_track_files);

            // Check if it is expandable
            if (!playlistExpandable) {
                // Build the playlist from the resources
                playlist = new PlaylistExpander(this)
		                .setFolder("Radio90065/radio_playlist_433380_276233_90065")
	                    .addTracks(this,
				                      R.array.Radio90065_track_files,
				                      R.array.Radio90065_track_titles,
			                          R.array.Radio90065_track_descriptions,
                                      R.array.Radio90065_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(currentPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(Radio90065.this.getClass().getName()).build();

			    // refreshList creates the adapter; the playlist manager is not involved on this
			    // path.
			    refreshList(listView);
            } else {
                // Makes onCreateOptionsMenu keep the refresh item, through which expandPlaylist
                // can run again.
                needRefreshAction = true;

                // Create a new intent to load the playlist. Only use max age here if
                // not retrieving track info
                long maxAge = 86400000;
                // The default maximum age is 86400000 ms, that is 24 × 60 × 60 × 1000, one day;
                // with the info dialog showing or a lookup pending, 0 is sent instead.
                if (showingTrackInfo || fetchingInfo) {
                    maxAge = 0;
                }
	            Intent intent = new Intent(
	                    "com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.action.LOAD", null, this,
	                    Radio90065_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.FILENAME",
                                "Radio90065_playlist.json");
                intent.putExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            }
        } else {
            // Playlist is loading in this process
            // Set flag to retrieve refresh action
	        if (savedInstanceState == null) {
                // Only a fresh start recomputes these; after recreation the values restored from
                // the bundle stand.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio90065_track_types,
                        R.array.Radio90065_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Show a progress indicator if needed
	        boolean isProcessing = Radio90065_PlaylistManager.isExpanding(this);
            // An expansion already under way gets its progress indicator back.
            if (isProcessing) {
				showProgressIndicator();
            }
        }

        // Set the volume control stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.trackCreate();
        ServiceHelper.init(this);

        // Remember the current rotation
	    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if (display != null) {
		    lastRotation = display.getRotation();
	    }
    }

    /**
     * Builds the long-press menu for a valid playlist row: a header with the track title, or a
     * generic title for a null item, then the track info entry for a non-null item and the
     * ringtone, notification, alarm and share entries their flags allow. Each entry's item id is
     * info.position without offset, which onContextItemSelected adds back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Get the adapter info (selected item)
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The menu info position is a row position; offset converts it to a playlist index.
        int index = info.position + offset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                // Build the title
                String title = item.getTitle();

                menu.setHeaderTitle(title);

                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, the same test setAudioAs repeats.
            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(CONTEXT_MENU_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each managed dialog once. The info dialog's inflated view is kept in trackInfoView,
     * so one dialog serves every track and onPrepareDialog refills it on each showing; cancelling
     * the progress dialog goes to SecondaryCancelTaskListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case FADE_DELAY_DIALOG:
                dialog = DialogFactory.createDialog(this);
                break;
            case TRACK_INFO_PROGRESS_DIALOG:
                // Create the dialog
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
	            progress.setIndeterminate(true);
                progress.setOnCancelListener(new SecondaryCancelTaskListener(this));
                break;
            case TRACK_INFO_DIALOG:
                // Create the dialog - use a default title for now
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new SecondaryDismissClickListener(this));
                builder.setOnCancelListener(new SecondaryCancelListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Builds the options menu in two passes: the radio items, then the default items after them.
     * The share item gets a ShareActionProvider fed by buildShareIntent only when shareMenuVisible
     * is set and is removed otherwise; the refresh item stays only when needRefreshAction is set,
     * and a deferred progress request is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate our menu from the resources XML file
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible) {
	        MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
	            // Lookup the share action provider
	            ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();

	            // Set the history filename for the action provider
	            shareProvider.setShareHistoryFileName("share_history.xml");

	            // Configure the intent on the share action provider
	            shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
	        // Remove the item
	        menu.removeItem(R.id.share);
        }

        // Add the default options menu only AFTER the additional items
        inflater.inflate(R.menu.default_options_menu, menu);

	    if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressWhenReady) {
	            showProgressIndicator();
	        }
        } else {
            refreshMenuItem = null;

	        // Remove the item
	        menu.removeItem(R.id.refresh);
        }

        // Continue the superclass handling
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels any track info task, forgets the pending item, drops the service reference and
     * releases the background image; unbinding and receiver removal already happened in onStop.
     */
    @Override
    protected void onDestroy() {
	    AnalyticsTracker.trackDestroy(this);
        super.onDestroy();

	    AudioService audioService = this.audioService;

	    // Finish any task
	    if (infoTask != null) {
		    infoTask.cancel(true);
		    infoTask = null;
	    }

	    // Stop fetching info
	    pendingInfoItem = null;

	    this.audioService = null;

	    // Recycle the background
        if (backgroundImage != null) {
	        backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
	        backgroundImage = null;
        }
    }

    /**
     * Adds offset to the row position; a negative index plays nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Build the list index, adding the offset
        int index = position + offset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * found stays true for actions handled completely here. The shuffle items, and the repeat
     * items without a playlist, set it false, so UiHelper.handleOptionsItem and then the
     * superclass also see them; goto_current_track returns at once when it can scroll and
     * otherwise shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
	    boolean found = true;
        switch (item.getItemId()) {
            case R.id.stop:
	            if (audioService != null) {
		            startService(new Intent(audioService.getStopAction(), null,
		                                    this, audioService.getClass()));
	            }
	            break;
	        // Refresh saves the scroll position first, so refreshList can restore it when the
	        // expanded playlist arrives.
	        case R.id.refresh:
                // Save the current position
                savePosition();

                // Refresh from the service
	            expandPlaylist();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
	            break;
	        case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
	            found = false;
	            break;
	        case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	            found = false;
	            break;
	        case R.id.repeat_mode_off:
	            // Turn repeat off
	            if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
		            break;
                } else {
		            found = false;
	            }
                break;
	        case R.id.repeat_mode_single:
	            // Repeat the current track
	            if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
		            break;
                } else {
		            found = false;
	            }
                break;
	        case R.id.repeat_mode_all:
	            // Repeat all tracks
	            if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
		            break;
                } else {
		            found = false;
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
                    AudioService service = audioService;
                }
                // Shown when there is no playlist, no service, no current service track or no
                // valid index.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                break;
            default:
            	found = false;
        }

	    if (!found) {
	        // Check shared options menu handling
	        result = UiHelper.handleOptionsItem(this, item);

	        if (!result) {
                // Continue underlying handling (no handling here)
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /**
     * Saves the list position each time the activity leaves the foreground, so refreshList can
     * restore it later.
     */
    @Override
    protected void onPause() {
	    AnalyticsTracker.trackPause(this);
        super.onPause();

        // Save the state
        savePosition();

	    retainingConfig = false;
    }

    /**
     * The info dialog shows each of artist, album, year, Shoutcast and description only when its
     * value is non-empty, hiding heading, line and text together; an empty title shows
     * track_has_no_title. The progress dialog starts the lookup that fits pendingInfoItem, and
     * with no item it posts the error runnable at once.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                // Set the track name in its text view
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Set the artist name and update the visibility of the view
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
                    // Target artist display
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
                    // Set to hidden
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

                // Set the album name and update the visibility of the view
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    // Show button and text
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
                    // Hide button and text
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

                // Set the year and update the visibility of the view
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0 ) {
                    // Show button and text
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
                    // Hide button and text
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

                // Set the Shoutcast Metadata and update the visibility
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    // Show button and text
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
                    // Hide button and text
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

                // Set the description and update the visibility of the view
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    // Show button and text
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Scroll to top to ensure view is not partially pre-scrolled
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                    if (scrollView != null) {
		                    scrollView.post(new SecondaryScrollRunnable(this, scrollView));
	                    }
                    }
                } else {
                    // Hide button and text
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
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            if (pendingInfoItem != null) {
                // Live streams go to RemoteTrackInfoTask with a StreamStatusHandler, assets to
                // AssetTrackInfoTask with an opened file descriptor, and other items to
                // MetadataLoader; infoTask keeps whichever one runs so onDestroy can cancel it.
                if (pendingInfoItem.getSourceType().isLiveStream()) {
                    // A stream fetch task
                    final AudioItem clickedItem = pendingInfoItem;

	                // Save item
	                pendingInfoItem = clickedItem;

                    // Set the status handler
                    StreamStatusHandler statusHandler
                            = new StreamStatusHandler(this, pendingInfoItem);
                    RemoteTrackInfoTask task
                            = new RemoteTrackInfoTask(statusHandler);
                    infoTask = task;

                    // Get track info for the stream
                    task.execute(clickedItem.getUri());
                } else {
                    final AudioItem clickedItem = pendingInfoItem;
                    pendingInfoItem = clickedItem;

                    // Fetch track info off the UI thread
                    SecondaryMetadataResultHandler resultHandler
		                    = new SecondaryMetadataResultHandler(this, pendingInfoItem);
                    if (clickedItem.isAsset()) {
                        AssetTrackInfoTask task
                                = new AssetTrackInfoTask(resultHandler);
                        infoTask = task;
                        try {
                            String assetPath = clickedItem.getUri();
                            // Asset paths are relative to the playlist folder: folder
                            // "Radio90065/radio_playlist_433380_276233_90065" and uri "a.mp3" open
                            // "Radio90065/radio_playlist_433380_276233_90065/a.mp3"; an empty
                            // folder leaves the uri as it is.
                            String assetFolder = playlist != null ? playlist.getFolder()
                                    : "Radio90065/radio_playlist_433380_276233_90065";
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + assetPath;
                            }
			                AssetFileDescriptor afd = getAssets().openFd(assetPath);
			                task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();

	                        // Clear the pending item
	                        infoTask = null;
	                        pendingInfoItem = null;

                            // Post a show error runnable to the handler
                            // to clear the progress dialog
                            if (handler != null) {
                                handler.post(
                                        new SecondaryShowTrackRunnable(this,
		                                                      clickedItem));
                            }
                        }
                    } else {
                        // Get the track info without blocking the UI
                        MetadataLoader task
                                = new MetadataLoader(resultHandler);
                        infoTask = task;
                        task.execute(clickedItem.getUri());
                    }
                }
            } else {
                // Post an error runnable to the handler
                // to clear the progress dialog and indicate
	            if (handler != null) {
                    // Posted rather than run at once, so it runs after the dialog has been
                    // prepared and shown.
                    handler.post(new SecondaryShowTrackErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	    boolean result = super.onPrepareOptionsMenu(menu);
	    return result;
    }

    /**
     * The restart is tracked only for expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
	    if (playlistExpandable) {
		    AnalyticsTracker.trackRestart();
	    }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state waits in listState until onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
	    super.onResume();
	    // Applied once and then cleared, so a later resume without a new restore keeps the current
	    // scroll.
	    if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

	    AnalyticsTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the configuration change; onPause sets it back to false.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Each key written here is read back in onCreate or onRestoreInstanceState, so the names must
     * stay in step. GettingTrackInfo is written only with a pending lookup, and TrackInfoScrollY
     * only while the info dialog is showing, which otherwise leaves scrollY at 0 after a restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save list state
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // Save track info state
        if (pendingInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

	    if (showingTrackInfo && trackInfoView != null) {
		    View view = trackInfoView.findViewById(R.id.scrollview);
		    if (view != null) {
			    scrollY = view.getScrollY();
			    savedInstanceState.putInt("TrackInfoScrollY", scrollY);
		    }
	    }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // Save progress and app bar state
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
	    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or binding, registers the audio, ringtone and
     * playlist manager receivers, and refreshes the controls. Each receiver is registered only
     * while its field is null, and onStop clears those fields, so each start registers each
     * receiver once.
     */
    @Override
    protected void onStart() {
        super.onStart();

	    // Track the start
	    AnalyticsTracker.trackStart(this);

	    UiHelper.updateActionBar(getSupportActionBar(), themeId);

	    // Get the stream type
	    streamType = PodcastPreferences.getPlaybackMode(this);

        // Get the audio service
        if (!serviceConnected && !serviceBinding) {
            // Bind the service to us now
            serviceBinding = true;
            // The bind intent carries the START action and PLAYER_TYPE 3, the same player type the
            // play button sends.
            Intent intent
                    = new Intent("com.mivorio.dev276233.app433380.audio.action.START",
                                 null,
                    this,
                    AudioService.class);
		    intent.putExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 3);
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the audio state receiver
        if (audioReceiver == null) {
            // Create a new intent filter and add the intent action strings
            IntentFilter commands = new IntentFilter(
                    "com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED");
            commands.addAction("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED");
            commands.addAction("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED");
            commands.addAction("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED");
            commands.addAction("com.mivorio.dev276233.app433380.broadcast.ERROR");
            commands.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio90065$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, commands);
            }
        }

        // Register the set ringtone receiver
        if (ringtoneReceiver == null) {
            IntentFilter commands = new IntentFilter(
                    "com.mivorio.dev276233.app433380.SetRingtoneService.RINGTONE_SET");
            commands.addAction("com.mivorio.dev276233.app433380.SetRingtoneService.ERROR");
            commands.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio90065$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, commands);
            }
        }

        // Register the playlist manager receiver
        if (playlistReceiver == null) {
            IntentFilter commands = new IntentFilter(
                    "com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.PLAYLIST_LOADED");
            commands.addAction(
                    "com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            commands.addAction(
                    "com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.PLAYLIST_SAVED");
            commands.addAction(
                    "com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            commands.addAction("com.mivorio.dev276233.app433380.Radio90065.PlaylistManager.broadcast.ERROR");
            commands.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio90065$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, commands);
            }
        }

	    // Has no effect until audioService is set, since refreshPlayerUi requires it.
	    refreshPlayerUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the download task,
     * unbinds the service, unregisters the three receivers and drops view references so the lazy
     * lookups run again after the next start.
     */
    @Override
    protected void onStop() {
        super.onStop();

	    // Save the playlist if appropriate
	    if (playlistExpandable &&!Radio90065_PlaylistManager.isSaving(this)) {
		    savePlaylist();
	    }

        // Kill any running task
        if (downloadTask != null) {
	        downloadTask.cancel(true);
	        downloadTask = null;
        }

        // Unbind from the Audio Service
        if (serviceConnected) {
            // Both flags are cleared so the next onStart binds again.
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        // Unregister the audio state change receiver
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Unregister the set ringtone receiver
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister the playlist manager receiver
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Free references
        trackTitleView = null;
        // The Stopped branch of the audio receiver finds the seek bar again when it needs it.
        seekBar = null;

        // Hide progress if still visible
	    hideProgressIndicator();

	    // Track the end of the activity
	    AnalyticsTracker.trackStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
	    AudioService audioService = this.audioService;
    }

	// Scroll position of the track info dialog
    int scrollY;

	// Updates the elapsed time display
	Runnable timeUpdater = new ProgressUpdateRunnable8(this);
}
