/*
 * Updates the list activity's play/pause buttons, seek bar, elapsed time and track title from
 * player-service broadcasts. Every broadcast is ignored unless isServicePlayingPlaylist finds that
 * the bound service holds the same playlist as the activity. State changes switch button
 * visibility and the progress timer through the activity's static helpers, then redraw the list.
 * Position, now-playing-text and error broadcasts only touch the seek bar, elapsed time or title.
 * The receiver keeps a reference to the activity and reads and writes its fields directly; the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio85020$AudioServiceReceiver extends BroadcastReceiver {

    final Radio85020 activity;

    public Radio85020$AudioServiceReceiver(final Radio85020 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the equals tests below, so such an intent does nothing.
        String action = intent.getAction();

        // Only broadcasts about this activity's playlist are of interest.
        if (activity.isServicePlayingPlaylist()) {
            // Errors are ignored too when the service is on a different playlist, because they sit
            // inside the same check.
            if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws NullPointerException if the STATE extra is missing and
                // IllegalArgumentException if it names no PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing: shows the new title, switches to the pause button and rewinds the
                    // bar and elapsed time to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            Radio85020.updateTrackTitle(activity, activity.audioService.getNowPlayingText());
                        }
                        // True, with the playlist check above already passed, makes
                        // updatePlayControls hide play and show pause.
                        Radio85020.setPlayControls(activity, true);
                        // stopProgressTimer only acts once timeCurrentView has been found;
                        // otherwise this call changes nothing.
                        Radio85020.stopProgressTimer(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio85020.updateElapsedTime(activity, "0:00");
                        break;
                    // Stopped: clears the progress, shows the play button and blanks the title,
                    // unless the title already shows the no-track text.
                    case Stopped:
                        Radio85020.resetSeekBar(activity);
                        Radio85020.setPlayControls(activity, false);
                        Radio85020.stopProgressTimer(activity);
                        // statusText holds the last title set, so this compares the shown text
                        // with the no-track resource string.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            Radio85020.updateTrackTitle(activity, "");
                        }
                        break;
                    // Playing: refreshPlaybackUi redraws position and title and schedules the
                    // one-second ticker; hasSeekBar and hasElapsedTime return constants.
                    case Playing:
                        Radio85020.hasSeekBar();
                        Radio85020.hasElapsedTime();
                        activity.refreshPlaybackUi();
                        Radio85020.setPlayControls(activity, true);
                        Radio85020.stopProgressTimer(activity);
                        break;
                    // Paused: false shows the play button again while the progress timer is
                    // started.
                    case Paused:
                        Radio85020.setPlayControls(activity, false);
                        Radio85020.startProgressTimer(activity);
                        break;
                    default:
                        break;
                }
                // Runs after every state change so rows that mark the current track or state are
                // redrawn.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                // Reflect a seek in the progress bar and elapsed time.
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, which moves the bar to the start
                    // and shows formatTime(0).
                    int newPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPosition);
                    Radio85020.updateElapsedTime(activity, Radio85020.formatTime(newPosition));
                } else {
                    // Without a seek bar only the elapsed-time text follows the seek.
                    Radio85020.hasElapsedTime();
                    int newPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                    Radio85020.updateElapsedTime(activity, Radio85020.formatTime(newPosition));
                }
            } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio85020.hasNowPlayingText();
                String s = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track message instead.
                if (s != null && s.length() != 0) {
                    // A stopped service clears any text other than the no-track message.
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        s = "";
                    }
                } else {
                    s = activity.getString(R.string.no_track);
                }
                // Also stores the text in statusText, which later broadcasts compare against.
                Radio85020.updateTrackTitle(activity, s);
            } else if (!"com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
                // The first test only excludes TRACK_CHANGED, so this branch runs for ERROR alone;
                // a TRACK_CHANGED broadcast has no effect. A missing message leaves the title as
                // it was.
                String errorMessage = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Radio85020.updateTrackTitle(activity, errorMessage);
                }
            }
        }
    }
}
