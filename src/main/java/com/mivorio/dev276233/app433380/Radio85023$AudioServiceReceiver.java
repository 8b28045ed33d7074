/*
 * Mirrors the audio service's broadcasts onto the radio activity's controls by reaching straight
 * into its package-private fields and helpers. It acts only while the service's playlist is the
 * activity's own, and then dispatches on the action. Playback state changes reset or keep the seek
 * bar, time text, title and play/pause buttons. Position updates move the seek bar and the time,
 * now-playing text updates the title, and errors show their message as the title. Every state
 * change also redraws the list rows, and the activity creates and registers the receiver in
 * onStart.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio85023$AudioServiceReceiver extends BroadcastReceiver {

  /**
   * The activity whose views are updated; onStop unregisters the receiver, so it stops touching
   * those views once the activity is stopped.
   */
  final Radio85023 activity;

  public Radio85023$AudioServiceReceiver(Radio85023 audioActivity) {
    super();

    activity = audioActivity;
  }

  @Override
    public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    // Broadcasts arriving while the service holds another playlist are dropped entirely, so a
    // service busy elsewhere never moves this screen's controls.
    if (activity.isPlayingThisPlaylist()) {
      if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action)) {
        final String state =
            intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
        final int playerType =
            intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
        // The state extra must be a PlaybackState constant name: valueOf throws
        // NullPointerException when the extra is missing and IllegalArgumentException for an
        // unknown name.
        final PlaybackState playbackState = PlaybackState.valueOf(state);
        switch (playbackState) {
          case Stopped:
            // onStop clears the seek bar field, so it is looked up again here before being reset
            // to zero.
            if (activity.seekBar == null) {
              activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
            }

            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }

            activity.setCurrentTimeText("0:00");
            activity.updatePlayPauseButtons(false);
            // Stopped, Preparing and Playing all stop the progress timer and set the time view
            // visible again; only Paused starts the timer.
            if (activity.progressUpdater != null && activity.currentTimeView != null) {
              activity.progressUpdater.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }

            // The title is blanked only when it does not already show the no-track text, so that
            // message survives a stop.
            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }

              break;
          case Preparing:
            // Preparing shows the upcoming title at once and switches to the pause button, with
            // the position reset to 0:00.
            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            if (activity.progressUpdater != null && activity.currentTimeView != null) {
              activity.progressUpdater.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }

            activity.setCurrentTimeText("0:00");
            break;
          case Playing:
              // updateNowPlaying rewrites the time from the service position and schedules the
              // position updater while the service plays.
              activity.updateNowPlaying();
              activity.updatePlayPauseButtons(true);
            if (activity.progressUpdater != null && activity.currentTimeView != null) {
              activity.progressUpdater.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          // Paused shows the play button and is the one state that starts the progress timer.
          case Paused:
            activity.updatePlayPauseButtons(false);
            if (activity.progressUpdater != null) {
              activity.progressUpdater.start();
            }

              break;
        }

        // Whatever the new state, the list rows are redrawn so they can reflect it.
        final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action)) {
        // The time text is updated in both branches; the seek bar moves only when the field is
        // non-null.
        if (activity.seekBar != null) {
          final int seekPosition =
              intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);

          activity.setCurrentTimeText(TimeFormat.formatDuration(seekPosition));
        } else {
          final int seekPosition =
              intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
          activity.setCurrentTimeText(TimeFormat.formatDuration(seekPosition));
        }
      } else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying =
            intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");

        // Missing or empty text becomes the no-track label. Otherwise, while the service is
        // stopped and the title shows something else, the text is blanked to match the Stopped
        // branch. For example, with the service Stopped and the title showing an old track, new
        // text Y still leaves the title empty.
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = activity.getString(R.string.no_track);
        } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
          nowPlaying = "";
        }

        activity.setTrackTitle(nowPlaying);
      } else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action)) {
        final String errorText =
            intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
        // An error broadcast without a message leaves the title untouched.
        if (errorText != null) {
          activity.setTrackTitle(errorText);
        }
      }
    }
  }
}
