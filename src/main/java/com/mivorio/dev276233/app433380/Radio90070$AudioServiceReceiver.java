package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio90070$AudioServiceReceiver
extends BroadcastReceiver
{
    final Radio90070 radio;
    
    public Radio90070$AudioServiceReceiver(Radio90070 paramRadio90070)
    {
      super();
      this.radio = paramRadio90070;
    }
    
    /**
     * Ignores every broadcast while the service plays another playlist. This keeps another list's
     * state from showing here.
     */
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String str1 = paramIntent.getAction();
      if (!this.radio.isPlayingThisPlaylist()) {
          return;
      }

      if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(str1))
      {
          String stateName = paramIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
          paramIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.PLAYER_TYPE", 0);
          // valueOf throws if the state extra is missing or names no PlaybackState.
          PlaybackState state = PlaybackState.valueOf(stateName);
          switch (state)
          {
          case Preparing:
              if (this.radio.audioService != null) {
                  String s = this.radio.audioService.getNowPlayingText();
                  this.radio.setTrackTitle(s);
              }
              this.radio.updatePlayButtons(true);
              this.radio.stopTimeBlink();
              if (this.radio.seekBar != null) {
                  this.radio.seekBar.setProgress(0);
              }
              this.radio.setElapsedText("0:00");
              break;
          case Stopped:
              this.radio.resetProgress();
              this.radio.updatePlayButtons(false);
              this.radio.stopTimeBlink();
              // When stopped, the title is cleared unless it already shows the "no track" text.
              if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
                  this.radio.setTrackTitle("");
              }
              break;
          case Playing:
              this.radio.refreshPlaybackUi();
              this.radio.updatePlayButtons(true);
              this.radio.stopTimeBlink();
              break;
          case Paused:
              // Paused blinks the elapsed time. Every other state stops the blinking.
              this.radio.updatePlayButtons(false);
              this.radio.startTimeBlink();
              break;
          default:
              break;
          }

          BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
          if (adapter != null) {
              adapter.notifyDataSetChanged();
          }
      }
      else if ("com.mivorio.dev276233.app433380.broadcast.POSITION_CHANGED".equals(str1))
      {
          if (this.radio.seekBar != null) {
              int i = paramIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
              this.radio.seekBar.setProgress(i);
              this.radio.setElapsedText(TimeFormat.formatDuration(i));
          } else {
              int i = paramIntent.getIntExtra("com.mivorio.dev276233.app433380.extra.SEEK_POSITION", 0);
              this.radio.setElapsedText(TimeFormat.formatDuration(i));
          }
      }
      else if ("com.mivorio.dev276233.app433380.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
      {
          String str = paramIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.NOW_PLAYING_TEXT");
          // Empty text shows "no track". While stopped, other text is blanked unless "no track" is
          // already shown.
          if ((str == null) || (str.length() == 0)) {
              str = this.radio.getString(R.string.no_track);
          } else if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped) && (this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
              str = "";
          }
          this.radio.setTrackTitle(str);
      }
      else if ("com.mivorio.dev276233.app433380.broadcast.TRACK_CHANGED".equals(str1))
      {
          // Nothing to update on a track change.
      }
      else if ("com.mivorio.dev276233.app433380.broadcast.ERROR".equals(str1))
      {
          String s = paramIntent.getStringExtra("com.mivorio.dev276233.app433380.extra.ERROR_MESSAGE");
          if (s != null) {
              this.radio.setTrackTitle(s);
          }
      }
    }
}
