package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90070$PlaylistManagerReceiver
extends BroadcastReceiver
{
    final Radio90070 radio;
    
    public Radio90070$PlaylistManagerReceiver(Radio90070 paramRadio90070)
    {
      super();
      this.radio = paramRadio90070;
    }
    
    /**
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED install the manager's playlist. NOT_LOADED falls back
     * to expanding. ERROR stops the spinner only for ERROR_EXPANDING.
     */
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String str1 = paramIntent.getAction();
      if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str1))
      {
          // Computed before the swap: the service takes the new playlist only if it had none or
          // held the old one.
          boolean bool1 = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)));
          RepeatMode localRepeatMode = this.radio.getRepeatMode();
          PlaylistMode localPlaylistMode = this.radio.getPlaylistMode();
          Playlist localPlaylist1 = Radio90070_PlaylistManager.getCurrentPlaylist();
          if (localPlaylist1 != null)
          {
              this.radio.playlist = localPlaylist1;
              this.radio.playlist.setRepeatMode(localRepeatMode);
              this.radio.playlist.setPlaylistMode(localPlaylistMode);
              this.radio.syncPlaylistWithService(this.radio.playlist);
              this.radio.updateList(this.radio.getListView());
              // Written back so the file reflects the repeat and playlist modes applied here.
              this.radio.savePlaylist();
              if (bool1)
              {
                  this.radio.audioService.setPlaylist(this.radio.playlist);
                  this.radio.audioService.notifyPlaylistChanged();
              }

              this.radio.refreshPlaybackUi();
              if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
                  this.radio.startTimeBlink();
              }
          }
      }
      else if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str1))
      {
          this.radio.expandPlaylist();
      }
      else if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str1))
      {
          boolean bool2 = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)));
          RepeatMode localRepeatMode = this.radio.getRepeatMode();
          PlaylistMode localPlaylistMode = this.radio.getPlaylistMode();
          Playlist localPlaylist1 = Radio90070_PlaylistManager.getCurrentPlaylist();
          if (localPlaylist1 != null)
          {
              this.radio.playlist = localPlaylist1;
              this.radio.playlist.setRepeatMode(localRepeatMode);
              this.radio.playlist.setPlaylistMode(localPlaylistMode);
              this.radio.syncPlaylistWithService(this.radio.playlist);
              this.radio.updateList(this.radio.getListView());
              if (bool2)
              {
                  this.radio.audioService.setPlaylist(this.radio.playlist);
                  this.radio.audioService.notifyPlaylistChanged();
              }
          }
          // Runs even when no playlist came back, so the spinner always stops.
          this.radio.hideRefreshing();
      }
      else if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str1))
      {
      }
      else if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.ERROR".equals(str1))
      {
          String s = paramIntent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
          if (s != null)
          {
              // valueOf throws if the status names no PlaylistStatus.
              switch (PlaylistStatus.valueOf(s))
              {
              case ERROR_EXPANDING:
                  this.radio.hideRefreshing();
                  break;
              default:
                  break;
              }
          }
      }
    }
}
