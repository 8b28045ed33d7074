/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons,
 * track title, time text and seek bar. The activity registers it in onStart and unregisters it in
 * onStop. Every update is skipped unless the service is playing the activity's own playlist, so
 * broadcasts about another playlist leave this screen as it is. It reads and writes the activity's
 * package-visible fields directly.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90060$AudioServiceReceiver extends BroadcastReceiver {
    final Radio90060 activity;

    public Radio90060$AudioServiceReceiver(Radio90060 activity) {
	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if (this.activity.isPlayingCurrentPlaylist()) {
	    if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
		String state = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
		intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
		// The state extra must hold the name of a PlaybackState constant, because valueOf turns
		// that name back into the enum.
		switch (PlaybackState.valueOf(state)) {
		case Preparing:
		    // Preparing means a new track is starting: the title is taken from the service, the
		    // timer is started, and the seek bar and time text go back to zero.
		    if (this.activity.audioService != null) {
			this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
		    }
		    this.activity.updatePlayPauseButtons(true);
		    this.activity.startProgressTimer();
		    if (this.activity.seekBar != null) {
			this.activity.seekBar.setProgress(0);
		    }
		    this.activity.setTimeText("0:00");
		    break;
		case Playing:
		    this.activity.updatePlaybackUi();
		    this.activity.updatePlayPauseButtons(true);
		    this.activity.startProgressTimer();
		    break;
		case Paused:
		    this.activity.updatePlayPauseButtons(false);
		    this.activity.stopProgressTimer();
		    break;
		case Stopped:
		    this.activity.resetSeekBar();
		    this.activity.updatePlayPauseButtons(false);
		    this.activity.stopProgressTimer();
		    // On stop the title is blanked unless it already shows the no-track text, so that
		    // placeholder stays visible.
		    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
			this.activity.setTrackTitle("");
		    }
		    break;
		default:
		    break;
		}
		// After each state change the list rows are redrawn from the playlist's current state.
		BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
		if (adapter != null) {
		    adapter.notifyDataSetChanged();
		}
	    } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
		// The position always reaches the time text; it reaches the seek bar only once that view
		// has been found.
		if (this.activity.seekBar != null) {
		    int progress = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
		    this.activity.seekBar.setProgress(progress);
		    this.activity.setTimeText(TimeFormat.formatDuration(progress));
		} else {
		    int position = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
		    this.activity.setTimeText(TimeFormat.formatDuration(position));
		}
	    } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		String text = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
		// Empty text becomes the no-track placeholder. Non-empty text is blanked while the service
		// is stopped, unless the title already shows that placeholder.
		if (text == null || text.length() == 0) {
		    text = this.activity.getString(R.string.no_track);
		} else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
		    text = "";
		}
		this.activity.setTrackTitle(text);
	    } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
		String message = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
		// A null message leaves the title as it was.
		if (message != null) {
		    this.activity.setTrackTitle(message);
		}
	    }
	}
    }
}
