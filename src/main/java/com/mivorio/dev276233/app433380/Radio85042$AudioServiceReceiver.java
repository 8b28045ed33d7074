/*
 * Updates the owning Radio85042 screen when the audio service broadcasts playback events:
 * play/pause buttons, seek bar, elapsed time and title text. Nothing happens unless the screen's
 * playlist is the one the service is playing, so a screen showing a different list is left alone.
 * A state change is parsed into a PlaybackState and then redraws the list rows. Position, text and
 * error broadcasts each write one piece of the controls. The receiver writes the activity's
 * package-private fields directly, so it only makes sense while registered, which the activity
 * limits to the span from onStart to onStop.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * The actions it sees are the five that Radio85042.onStart adds to its IntentFilter.
 */
public class Radio85042$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose views and fields every branch reads and writes.
	 */
	final Radio85042 activity;


	public Radio85042$AudioServiceReceiver(Radio85042 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist also needs the service to be bound, so broadcasts that arrive before
		// the connection is set up are ignored too.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
				// The new state is always included
				String nameState = intent
						.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
				intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
				// Update the UI as appropriate
				switch (PlaybackState.valueOf(nameState)) {
					// A new track is loading, so the title is taken straight from the service, and
					// the bar and time label start again from zero before any position broadcast
					// arrives.
					case Preparing :
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null
								&& activity.currentTimeView != null) {
							activity.progressTimer.start();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					// updateNowPlaying reads the service's position itself, so the time label is
					// correct even if no position broadcast has arrived yet.
					case Playing :
						// Let's update the UI...
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTimer != null
								&& activity.currentTimeView != null) {
							activity.progressTimer.start();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Stopping the timer leaves the seek bar and time where they are, so resuming
					// continues from the shown position.
					case Paused :
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.stop();
						}
						break;
					// onStop sets seekBar to null, so after the screen comes back the bar may have
					// to be found again before it can be reset.
					case Stopped :
						// Reset the progress bar
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null
								&& activity.currentTimeView != null) {
							activity.progressTimer.start();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// Clear the status text unless it shows the no-track
						// message
						if (activity.statusText == null
								|| activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Leave the current status displayed
						} else {
							activity.setTrackTitle("");
						}
						break;
				}
				// Update the list in case states changed which might
				// change how it is rendered.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				// Redrawing the rows lets each row show the current item's new state.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
				// The same integer drives both the bar progress and the formatted time, so the
				// bar's range has to use the same units as the service's position.
				if (activity.seekBar != null) {
					// update progress
					int position = intent.getIntExtra(
							"com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					// update current time
					activity.setCurrentTime(TimeFormat.formatDuration(position));
				} else {
						// Without a seek bar only the time label moves.
						int position = intent
								.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormat.formatDuration(position));
				}
			} else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// update text view
				String title = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track message. For example, a
				// broadcast with "" shows that string, not a blank line.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					// When stopped, show an empty title instead of the
					// previous one.
					if (activity.statusText == null
							|| activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Leave the current status displayed.
					} else {
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update here.
			} else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
				// Only a non-null message replaces the title, so an error broadcast without text
				// leaves the current status visible.
				String message = intent
						.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
