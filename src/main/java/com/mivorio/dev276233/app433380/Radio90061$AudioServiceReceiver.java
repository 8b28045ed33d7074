/*
 * Turns playback broadcasts from the audio service into updates of the Radio90061 screen: the play
 * and pause buttons, the seek bar, the elapsed time, the track title and the list rows. Each
 * broadcast is dropped unless the activity's playlist is the one the service is playing. The
 * receiver works only through the activity's package-visible fields and helpers. Radio90061
 * registers it in onStart and unregisters it in onStop, so it only acts while the screen is
 * started.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90061$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and fields are updated. It is set once in the constructor and never
	 * replaced.
	 */
	final Radio90061 radio;

	public Radio90061$AudioServiceReceiver(Radio90061 radio) {
		super();
		this.radio = radio;
	}

	/**
	 * The action picks one branch. STATE_CHANGED is the only one that also refreshes the list
	 * adapter afterwards.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio90061 activity = radio;
		String action = intent.getAction();

		// This guard stops a service that is playing another playlist from overwriting this
		// screen's title, time or buttons.
		if (activity.isPlayingFromHere()) {
			if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
				int playbackType = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);

				// valueOf throws if the STATE extra is missing or is not the exact name of a
				// PlaybackState constant, so the sender must put the enum name.
				PlaybackState playbackState = PlaybackState.valueOf(stateString);
				switch (playbackState) {
				case Playing:
					activity.refreshUi();
					activity.updatePlayPauseButtons(true);
					// Stopping the timer that the Paused case starts and forcing the time view to
					// VISIBLE leaves the elapsed time shown steadily while playing.
					if (activity.progressTimer != null && activity.elapsedTimeView != null) {
						activity.progressTimer.stop();
						activity.elapsedTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				case Stopped:
					// onStop clears seekBar, so a Stopped broadcast can arrive before anything has
					// looked it up again. It is fetched here so the reset to 0 still applies.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null && activity.elapsedTimeView != null) {
						activity.progressTimer.stop();
						activity.elapsedTimeView.setVisibility(View.VISIBLE);
					}

					// The title is cleared only when it is not already the no_track text. For
					// example, "Song A" becomes "", but the no_track placeholder stays on screen.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					// The service's now-playing text is shown as soon as preparation starts, and
					// the seek bar and time are reset to the start.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.elapsedTimeView != null) {
						activity.progressTimer.stop();
						activity.elapsedTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					break;
				default:
					break;
				}
				// Whatever the new state, the list rows are rebuilt so they reflect the playlist's
				// current state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
				// The same integer feeds both setProgress and formatDuration, so the seek bar and
				// the time label read the position in one unit.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setElapsedTime(TimeFormat.formatDuration(position));
				} else {
					// Without a seek bar only the elapsed time is updated.
					int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.setElapsedTime(TimeFormat.formatDuration(position));
				}
			} else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to no_track. A real text is blanked while the
				// service is stopped and the title is not already no_track, which matches the
				// Stopped branch above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
				// Without a message the current title is kept.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
