/*
 * Updates the owning activity's controls, track title, seek bar and elapsed time from the audio
 * service's broadcasts. Every broadcast is dropped unless the service is working on a playlist the
 * activity considers the same as its own, so events for another playlist leave this screen alone.
 * State changes switch the play and pause buttons and the paused-time blinking. Position changes
 * move the seek bar and the clock, and text and error broadcasts replace the title. The activity
 * creates and registers an instance in onStart and unregisters it in onStop, so it only runs
 * between those calls.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90059$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every branch writes to, fixed in the constructor.
     */
    final Radio90059 radio;

    public Radio90059$AudioServiceReceiver(Radio90059 a) {
        radio = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the service is unbound or the activity has no
        // playlist, so broadcasts that arrive before binding change nothing.
        boolean inThisPlaylist = radio.isPlayingThisPlaylist();

        if (inThisPlaylist) {

            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                // The state (not playing anything, preparing, playing, paused)
                // of the current track has changed.
                String state = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the exact name of a PlaybackState constant; a missing or
                // unknown name makes valueOf throw instead of reaching the default branch.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        // Passing true shows the pause button while the service prepares, because
                        // the guard above already proved the service holds this playlist.
                        radio.updatePlayPauseButtons(true);
                        
                        radio.stopTimeBlink();
                        
                        // Reset the seekbar position
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        // The clock is reset even without a seek bar, so a new track never starts
                        // showing the previous track's time.
                        radio.setElapsedTime("0:00");
                        
                        break;

                    case Stopped:
                        // Reset the seekbar position
                        radio.resetSeekBar();

                        radio.updatePlayPauseButtons(false);

                        radio.stopTimeBlink();
                        
                        // Only a real title is cleared; when the label already shows the no-track
                        // text it is left as it is.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                            
                    case Playing:
                        // refreshPlaybackUi also posts positionUpdater one second later while the
                        // service plays, which keeps the clock advancing.
                        radio.refreshPlaybackUi();

                        radio.updatePlayPauseButtons(true);
                        
                        radio.stopTimeBlink();
                        break;

                    case Paused:
                        radio.updatePlayPauseButtons(false);

                        // Paused leaves the play button visible and blinks the elapsed time until
                        // a later Preparing, Stopped or Playing state stops it.
                        radio.startTimeBlink();
                        break;
                            
                    default:
                        break;
                }
                    
                // The rows are redrawn after every state change so that anything they show from
                // the playlist matches the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                // The service is correcting the current track position
                if (radio.seekBar != null) {
                    // The same position, 0 when the extra is missing, drives both the seek bar and
                    // the text from TimeFormat.formatDuration, so the two never disagree.
                    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setElapsedTime(TimeFormat.formatDuration(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    radio.setElapsedTime(TimeFormat.formatDuration(position));
                }
                    
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    
                String trackInfo = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                    
                // A missing or empty text is shown as the no-track string rather than as a blank
                // title.
                if (trackInfo == null || trackInfo.length() == 0) {
                    trackInfo = radio.getString(R.string.no_track);
                } else {
                        
                    // While the service is stopped, new text is replaced by an empty title unless
                    // the label already shows the no-track text.
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            trackInfo = "";
                        }
                    }
                }

                radio.setTrackTitle(trackInfo);

            } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update when the service changes tracks
                    
            } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                // A broadcast without a message keeps the current title.
                String message = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
