/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio85030 screen,
 * reading each intent's action and extras and calling the activity's package-visible helpers and
 * fields. Nothing happens unless the activity reports that the service holds its own playlist, so
 * while the service holds a different playlist this screen stays as it is. State changes drive the
 * play/pause buttons, the time display and the seek bar, then redraw the list. Position changes
 * move the seek bar and time text, and now-playing and error broadcasts set the title line.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio85030$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The screen this receiver updates; fixed at construction and read on every broadcast.
	 */
	final Radio85030 activity;

	public Radio85030$AudioServiceReceiver(Radio85030 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
				String newState = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
				intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
				// A missing state extra, or a name that matches no PlaybackState constant, ends
				// handling before the list is redrawn.
				if (newState == null) {
					return;
				}
				PlaybackState state;
				try {
					state = PlaybackState.valueOf(newState);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (state) {
				// Preparing starts a track from zero: the title comes from the service when bound,
				// pause is shown and the time is steady at 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// A null statusText or one holding the no-track string is left alone; any
					// other title is cleared when playback stops.
					if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
					} else {
						//Only replace status when something's currently playing.
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.blinkCurrentTime();
					break;
				default:
					break;
				}
				// Runs after every recognised state so each row is redrawn against the new state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing extra gives 0, shown as 0:00; the time text is set from the same value
				// whether or not a seek bar is present.
				int seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
				} else {
					activity.setCurrentTime(TimeFormat.formatDuration(seekPosition));
				}
			} else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string; a real title is blanked
				// while the service is stopped, unless the screen already shows the no-track
				// string.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						//Don't bother changing the text if we're stopped, unless
						//	we want to tell them we have no track.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
						} else {
							//Only replace status when something's currently playing.
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if (!"com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
				// Error broadcasts put their message in the title line; one without a message
				// changes nothing.
				String error = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
