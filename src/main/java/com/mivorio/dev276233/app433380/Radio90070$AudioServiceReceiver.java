/*
 * Turns the audio service's broadcasts into updates of the Radio90070 screen: play and pause
 * buttons, track title, seek bar, elapsed time, the blinking time display and the list rows. The
 * activity constructs it with itself in onStart, registers it there and unregisters it in onStop,
 * so it only hears broadcasts while the activity is started. Each broadcast is dropped unless the
 * activity's playlist is the one the service holds, so playback of another playlist never changes
 * this screen. The action string picks the branch, and each branch reads its values from the
 * intent's extras.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90070$AudioServiceReceiver
extends BroadcastReceiver
{
    final Radio90070 radio;
    
    public Radio90070$AudioServiceReceiver(Radio90070 radio)
    {
      super();
      this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!this.radio.isPlayingThisPlaylist()) {
          return;
      }

      if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(action))
      {
          String stateName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
          intent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
          // Enum.valueOf throws IllegalArgumentException for a name PlaybackState lacks and
          // NullPointerException when the STATE extra is missing.
          PlaybackState state = PlaybackState.valueOf(stateName);
          switch (state)
          {
          case Preparing:
              // audioService may be null, for example after onDestroy clears it, so the title is
              // only read from a service that is set.
              if (this.radio.audioService != null) {
                  String nowPlayingText = this.radio.audioService.getNowPlayingText();
                  this.radio.setTrackTitle(nowPlayingText);
              }
              this.radio.updatePlayButtons(true);
              this.radio.stopTimeBlink();
              if (this.radio.seekBar != null) {
                  this.radio.seekBar.setProgress(0);
              }
              this.radio.setElapsedText("0:00");
              break;
          case Stopped:
              // resetProgress looks the seek bar up again if it was dropped, while the Preparing
              // case simply skips a missing one.
              this.radio.resetProgress();
              this.radio.updatePlayButtons(false);
              this.radio.stopTimeBlink();
              // The title is blanked on stop unless it already shows the no-track string, so that
              // placeholder stays visible.
              if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
                  this.radio.setTrackTitle("");
              }
              break;
          case Playing:
              // refreshPlaybackUi reloads the title only when the title view is unset, and posts
              // the progress updater while the service plays.
              this.radio.refreshPlaybackUi();
              this.radio.updatePlayButtons(true);
              this.radio.stopTimeBlink();
              break;
          case Paused:
              // Paused is the only state that starts the time blink; Preparing, Stopped and
              // Playing each stop it.
              this.radio.updatePlayButtons(false);
              this.radio.startTimeBlink();
              break;
          default:
              break;
          }

          // Rows are redrawn after every state change, whichever case ran, including states the
          // switch does not name.
          BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
          if (adapter != null) {
              adapter.notifyDataSetChanged();
          }
      }
      else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(action))
      {
          // SEEK_POSITION falls back to 0 when the extra is missing; without a seek bar only the
          // elapsed text is updated.
          if (this.radio.seekBar != null) {
              int seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
              this.radio.seekBar.setProgress(seekPosition);
              this.radio.setElapsedText(TimeFormat.formatDuration(seekPosition));
          } else {
              int seekPosition = intent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
              this.radio.setElapsedText(TimeFormat.formatDuration(seekPosition));
          }
      }
      else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
          String nowPlayingText = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
          // A missing or empty text becomes the no-track string. A non-empty text is blanked
          // instead while the service is stopped, unless the title already shows no-track, in
          // which case the new text is shown.
          if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
              nowPlayingText = this.radio.getString(R.string.no_track);
          } else if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped) && (this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
              nowPlayingText = "";
          }
          this.radio.setTrackTitle(nowPlayingText);
      }
      else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(action))
      {
          // Nothing to update on a track change.
      }
      else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(action))
      {
          String errorMessage = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
          // A null message leaves the title as it was; a non-null one replaces it.
          if (errorMessage != null) {
              this.radio.setTrackTitle(errorMessage);
          }
      }
    }
}
