package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from AudioService broadcasts. Every broadcast is ignored unless the service
 * holds this activity's playlist.
 */
public class Radio85026$AudioServiceReceiver extends BroadcastReceiver {

	final Radio85026 activity;

	public Radio85026$AudioServiceReceiver(Radio85026 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent receivedIntent) {

		String action = receivedIntent.getAction();

		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = receivedIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
				receivedIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
				// valueOf throws on a null or unknown name, so STATE_CHANGED must always carry a
				// valid STATE extra.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Pause is shown while preparing, before any audio starts.
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTimer();
						if (activity.statusText != null &&
						   !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// The progress timer runs only while paused. The other states stop it.
						activity.startProgressTimer();
						break;
					default:
						break;
				}
				// The rows are redrawn so they show the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = receivedIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormat.formatDuration(position));
				}
				else {
					int position = receivedIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormat.formatDuration(position));
				}
			}
			else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String newText = receivedIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While stopped, any text other than
				// the placeholder is blanked.
				if (newText == null || newText.length() == 0) {
					newText = activity.getString(R.string.no_track);
				}
				else {
					if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null &&
						   !activity.statusText.equals(activity.getString(R.string.no_track))) {
							newText = "";
						}
					}
				}
				activity.setTrackTitle(newText);
			}
			else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
				String newText = receivedIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (newText != null) {
					activity.setTrackTitle(newText);
				}
			}
		}
	}
}
