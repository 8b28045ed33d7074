/*
 * Keeps the owning activity's playback controls in step with player-service broadcasts, but only
 * while the service plays the activity's own playlist, as isPlayingFromPlaylist decides. State
 * changes drive the play and pause buttons, the seek bar, the elapsed-time text and the progress
 * timer, then redraw the list. Position broadcasts move the seek bar and time text, now-playing
 * text broadcasts set the title line, and error broadcasts put their message there. All work goes
 * through fields and methods of the activity given to the constructor, which registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receive broadcasts from the player service and keep the playback controls in step.
 */
public class Radio85024$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, timer and service this receiver reads and changes; fixed at
	 * construction.
	 */
	final Radio85024 activity;

	public Radio85024$AudioServiceReceiver(Radio85024 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped so this screen doesn't show someone else's
		// playback; with no bound service (audioService null) every broadcast is dropped too.
		if (!activity.isPlayingFromPlaylist()) {
			return;
		}

		if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
			intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
			// Enum.valueOf throws IllegalArgumentException for a name that isn't a PlaybackState
			// constant, and NullPointerException when the STATE extra is missing.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
			case Preparing:
				if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
				activity.updatePlayPauseVisibility(true);
				// Only the Paused case starts the progress timer; every other handled state stops
				// it and leaves the time text visible.
				if (activity.progressTimer != null && activity.timeView != null) {
					activity.progressTimer.stop();
					activity.timeView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null) activity.seekBar.setProgress(0);
				activity.setElapsedTime("0:00");
				break;
			case Stopped:
				// onStop nulls the seek bar, so it is looked up again before being reset.
				if (activity.seekBar == null) activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				if (activity.seekBar != null) activity.seekBar.setProgress(0);
				activity.setElapsedTime("0:00");
				activity.updatePlayPauseVisibility(false);
				if (activity.progressTimer != null && activity.timeView != null) {
					activity.progressTimer.stop();
					activity.timeView.setVisibility(View.VISIBLE);
				}
				// The title is cleared on stop unless it already shows the no-track text.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) activity.setTrackTitle("");
				break;
			case Playing:
				activity.refreshPlaybackUi();
				activity.updatePlayPauseVisibility(true);
				if (activity.progressTimer != null && activity.timeView != null) {
					activity.progressTimer.stop();
					activity.timeView.setVisibility(View.VISIBLE);
				}
				break;
			case Paused:
				activity.updatePlayPauseVisibility(false);
				if (activity.progressTimer != null) activity.progressTimer.start();
				break;
			default:
				break;
			}
			// Every state change, including unhandled ones, redraws the list so each row reflects
			// the new player state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
			// Both branches set the time text from the SEEK_POSITION extra, 0 when absent; only
			// moving the seek bar depends on the view being there.
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setElapsedTime(TimeFormat.formatDuration(position));
			} else {
				int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
				activity.setElapsedTime(TimeFormat.formatDuration(position));
			}
		} else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String info = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the no-track string; a real text is blanked
			// while the service is stopped, unless the title already shows the no-track text.
			if (info == null || info.length() == 0) {
				info = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) info = "";
				}
			}
			activity.setTrackTitle(info);
		} else if (!"com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)
				&& "com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
			// Only the ERROR action reaches here, and TRACK_CHANGED changes nothing; a missing
			// message leaves the title as it is.
			String message = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
			if (message != null) activity.setTrackTitle(message);
		}
	}
}
