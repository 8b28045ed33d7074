/*
 * Turns audio service broadcasts into updates of the Radio85040 activity's title, play and pause
 * buttons, seek bar, time text and list. onReceive first asks the activity whether the service
 * holds its playlist, then branches on the action. State changes map each PlaybackState to a fixed
 * set of activity calls and then redraw the list. Position changes move the seek bar and time
 * text, now-playing changes set the title, and errors show their message as the title. The
 * receiver holds no state of its own and works only through the activity's package-private fields
 * and methods.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Passes audio service broadcasts to the activity's views. While the service holds a different
 * playlist, every broadcast is ignored.
 */
public class Radio85040$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor. Every handler reads and writes the activity's fields through
     * it, so the receiver must be built by the activity it updates.
     */
    final Radio85040 radio;
    
    public Radio85040$AudioServiceReceiver(Radio85040 radio) {
       this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
 
        // A null action matches none of the branches below, because each one calls equals on the
        // constant with action as the argument.
        String action = intent.getAction();
         
        // isPlaylistActive is also false when audioService or the activity's playlist is null, so
        // broadcasts that arrive before binding or before a playlist exists are dropped.
        if (radio.isPlaylistActive()) {
            
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                
                // Enum.valueOf throws for a missing or unknown state name.
                PlaybackState state = PlaybackState.valueOf(s);
                switch (state) {
                    // Preparing shows the pause button and sets the seek bar and time back to
                    // zero, so the previous track's position is not shown while the next one
                    // loads.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlinking();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;

                    // resetProgress looks the seek bar up by id when the field is null, so unlike
                    // the Preparing branch it still zeroes the bar after onStop has cleared the
                    // field.
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.stopTimeBlinking();
                        
                        // When stopped, the title is cleared unless it already shows the no_track
                        // text.
                        if (radio.statusText != null && 
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }                            
                        break;

                    // updatePlaybackUi sets the time from the service position and, while the
                    // service is playing, posts the progress runnable to run one second later.
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlinking();
                        break;

                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        // Paused makes the current time blink; the other states stop the blinking.
                        radio.startTimeBlinking();
                        break;

                    default:
                        break;
                }
                
                // The adapter is the PlaylistAdapter set in restoreListState. It stays null until
                // a playlist has been shown, hence the check.
                BaseAdapter adapter = 
                    (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    // The list is redrawn so rows reflect the new playback state.
                    adapter.notifyDataSetChanged();
                }
                
            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {

                    // A missing position counts as 0. The time text is updated even without a seek
                    // bar.
                    int seekPosition = intent.getIntExtra(
                        "com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0); 
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime(TimeFormat.formatDuration(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra(
                        "com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);    
                   
                    radio.setCurrentTime(TimeFormat.formatDuration(seekPosition));
                }
                
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // getStringExtra gives null when the extra is missing, and the test below treats
                // that the same way as an empty string.
                String nowPlaying = intent.getStringExtra(
                    "com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");                                
                
                // Empty text shows no_track. While the service is stopped and the title shows
                // something else, the title is blanked instead.
                if (nowPlaying == null || nowPlaying.length() == 0) { 
                    nowPlaying = radio.getString(R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getState() == PlaybackState.Stopped
                        && radio.statusText != null
                        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                
                // setTrackTitle also stores the text in statusText, which the Stopped branch and
                // later broadcasts compare with no_track.
                radio.setTrackTitle(nowPlaying);
                
            } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the title as it is.
                String errorMessage = intent.getStringExtra(
                    "com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        } 
    }
}
