/*
 * Turns audio service broadcasts into updates of the Radio90065 controls: the play and pause
 * buttons, the progress ticker, the seek bar, the elapsed time and the track title. A broadcast is
 * ignored unless the activity's isPlayingCurrent reports that the service holds the same playlist
 * as the activity, so messages about another playlist leave this screen alone. Each action string
 * matches one registered by the activity in onStart, and the extras are read back with the same
 * key strings.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90065$AudioServiceReceiver extends BroadcastReceiver {
		final Radio90065 activity;

	    /**
	     * Keeps the activity whose fields and methods each branch updates; the activity creates
	     * and registers this receiver in onStart and unregisters it in onStop.
	     */
	    public Radio90065$AudioServiceReceiver(Radio90065 radio90065) {
		    activity = radio90065;
	    }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only react when the service plays our playlist
            if (activity.isPlayingCurrent()) {
                // Handle state change of the audio service
                if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
                    // PlaybackState.valueOf needs an exact constant name: a missing STATE extra
                    // gives a null name, which makes Enum.valueOf throw NullPointerException, and
                    // an unknown name throws IllegalArgumentException.
                    final String stateString
                            = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                    int playerType =
		                    intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
                    switch (PlaybackState.valueOf(stateString)) {
                        // Preparing counts as playing for the buttons and restarts the ticker,
                        // while the seek bar and time text go back to zero.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle
                                        (activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPause(true);
	                        if (activity.progressTicker != null &&
			                        activity.currentTimeView != null) {
		                        activity.progressTicker.start();
		                        activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;
                        case Stopped:
                            // onStop sets seekBar to null, so this branch looks it up again before
                            // resetting it to zero.
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar)activity
                                    .findViewById(R.id.seekbar);

                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            activity.updatePlayPause(false);
	                        if (activity.progressTicker != null &&
			                        activity.currentTimeView != null) {
		                        activity.progressTicker.start();
		                        activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
	                        // Clears the title only when it holds real text and leaves the
	                        // no_track placeholder in place; NOW_PLAYING_TEXT_CHANGED below
	                        // applies the same rule.
	                        if (activity.statusText != null &&
			                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
		                        activity.setTrackTitle("");
	                        }
                            break;
                        case Playing:
                            // refreshPlayerUi fills the time, and the title when trackTitleView is
                            // null, from the service before the buttons switch to pause.
                            activity.refreshPlayerUi();
			                activity.updatePlayPause(true);
	                        if (activity.progressTicker != null &&
			                        activity.currentTimeView != null) {
		                        activity.progressTicker.start();
		                        activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
                            break;
                        case Paused:
	                        // Pausing only stops the ticker; the time text keeps its last value.
	                        activity.updatePlayPause(false);
			                if (activity.progressTicker != null) {
				                activity.progressTicker.stop();
			                }
                            break;
                        default:
                            break;
                    }

                    // Redraw the list
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    // Rows are redrawn after every state change so the adapter shows the new
                    // state.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
                    // SEEK_POSITION defaults to 0 when absent; the seek bar moves only while it is
                    // present, but the time text is updated either way.
                    if (activity.seekBar != null) {
                        int position
                                = intent.getIntExtra(
                                    "com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeText(
                                TimeFormat.formatDuration(position));
                    } else {
                        int position
                                = intent.getIntExtra(
                                    "com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
                        activity.setTimeText(
                                TimeFormat.formatDuration(position));
                    }
                } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	                String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
	                // Set to default if nothing else
	                if (text == null || text.length() == 0) {
		                text = activity.getString(R.string.no_track);
	                } else {
		                // Non-empty text is still blanked while the service is Stopped and the
		                // title is not already the placeholder; for example, with "Song" on screen
		                // and a Stopped service, the new text becomes "".
		                if (activity.audioService != null &&
				                PlaybackState.Stopped == activity.audioService.getState() &&
				                activity.statusText != null &&
				                !activity.statusText.equals(activity.getString(R.string.no_track))) {
			                text = "";
		                }
	                }
                    // setTrackTitle also stores the text in statusText, which the Stopped checks
                    // compare against the placeholder.
                    activity.setTrackTitle(text);
                } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
	                // No action needed when the track changes
                } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
	                String errorMessage
			                = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
                	// Only a non-null ERROR_MESSAGE replaces the title; otherwise the current
                	// title stays.
                	if (errorMessage != null) {
		                activity.setTrackTitle(errorMessage);
	                }
                }
            }
        }
    }
