/*
 * Mirrors the audio service's broadcasts onto the activity's player controls, but only while the
 * activity's playlist is the one the service holds. A state change updates the title, the play and
 * pause buttons, the seek bar, the elapsed text and the progress timer, then redraws the list.
 * Position, now-playing text and error broadcasts each update a single part of the display. The
 * receiver reads and writes the activity's package-visible fields directly, and looks up the seek
 * bar itself when it is missing.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio90066$AudioServiceReceiver extends BroadcastReceiver {
	final Radio90066 activity;

	public Radio90066$AudioServiceReceiver(Radio90066 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent queueIntent) {
		final String action = queueIntent.getAction();
		// Broadcasts that arrive while the service plays some other playlist are dropped, so this
		// screen's controls never follow another list.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = queueIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
				queueIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
				// The state extra has to name a PlaybackState constant: Enum.valueOf throws
				// NullPointerException when the extra is missing and IllegalArgumentException when
				// it names no constant.
				final PlaybackState state = Enum.valueOf(PlaybackState.class, stateName);
				switch (state) {
					// A track being prepared shows the pause button straight away, halts the
					// progress timer with the time left visible, and resets the seek bar and the
					// elapsed text to the start.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						if ((activity.progressTimer != null) && (activity.timeView != null)) {
							activity.progressTimer.stop();
							activity.timeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setElapsedText("0:00");
						break;
					// updateProgress reads the live position and schedules the next update while
					// the service is playing.
					case Playing:
						activity.updateProgress();
						activity.updatePlayButtons(true);
						if ((activity.progressTimer != null) && (activity.timeView != null)) {
							activity.progressTimer.stop();
							activity.timeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused is the one state that starts the progress timer; Preparing, Playing
					// and Stopped stop it.
					case Paused:
						activity.updatePlayButtons(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
						break;
					case Stopped:
						// onStop drops the seek bar reference, so it is looked up again here
						// before being reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setElapsedText("0:00");
						activity.updatePlayButtons(false);
						if ((activity.progressTimer != null) && (activity.timeView != null)) {
							activity.progressTimer.stop();
							activity.timeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked unless it already shows the no-track text, so that
						// message stays on screen after a stop.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Each state change redraws the list so every row can reflect the new playback
				// state.
				final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}				
			} else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The seek bar takes the raw position and the elapsed text its formatted form;
					// without a seek bar only the text is updated.
					final int position = queueIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setElapsedText(TimeFormat.formatDuration(position));
				} else {
					final int playerPosition = queueIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
					activity.setElapsedText(TimeFormat.formatDuration(playerPosition));
				}
			} else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = queueIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track message; non-empty text is blanked
				// instead when the service is stopped and the title is not already the no-track
				// message, which matches the Stopped case above.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to update
			} else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
				final String message = queueIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the current title in place.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}		
	}	
}
