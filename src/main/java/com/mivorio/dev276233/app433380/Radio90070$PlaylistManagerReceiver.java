/*
 * Applies the playlist manager service's results to the Radio90070 activity. A loaded or expanded
 * playlist is read from the manager's static current playlist, given the modes stored by the
 * activity, synced with the audio service and shown in the list. When no playlist could be loaded,
 * an expansion from resources starts; its result comes back here as PLAYLIST_EXPANDED, or as ERROR
 * with status ERROR_EXPANDING, and both end the refresh spinner. Each action is matched on the
 * intent's action string.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90070$PlaylistManagerReceiver
extends BroadcastReceiver
{
    final Radio90070 radio;
    
    public Radio90070$PlaylistManagerReceiver(Radio90070 radio)
    {
      super();
      this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
          // Computed before this.radio.playlist is replaced: the service takes the new playlist
          // only when it holds none or holds the one this screen showed until now.
          boolean serviceTakesPlaylist = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)));
          RepeatMode repeatMode = this.radio.getRepeatMode();
          PlaylistMode playlistMode = this.radio.getPlaylistMode();
          // The result arrives through the manager's static slot rather than through the intent's
          // extras.
          Playlist loadedPlaylist = Radio90070_PlaylistManager.getCurrentPlaylist();
          if (loadedPlaylist != null)
          {
              this.radio.playlist = loadedPlaylist;
              // The modes are read before the swap and set on the new playlist, so the stored
              // repeat and shuffle choices win over whatever the loaded file carries.
              this.radio.playlist.setRepeatMode(repeatMode);
              this.radio.playlist.setPlaylistMode(playlistMode);
              this.radio.syncPlaylistWithService(this.radio.playlist);
              this.radio.updateList(this.radio.getListView());
              // Only this branch saves after updating; the expand request already asks the manager
              // to save once it has expanded.
              this.radio.savePlaylist();
              // syncPlaylistWithService has already handed the playlist over when the service held
              // the same one; this repeats it so an idle service with no playlist also receives
              // it.
              if (serviceTakesPlaylist)
              {
                  this.radio.audioService.setPlaylist(this.radio.playlist);
                  this.radio.audioService.notifyPlaylistChanged();
              }

              this.radio.refreshPlaybackUi();
              // refreshPlaybackUi never starts the blink, so a paused service needs it started
              // here to match the Paused broadcast behaviour.
              if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
                  this.radio.startTimeBlink();
              }
          }
      }
      else if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
          // No saved playlist came back, so the playlist is rebuilt from the resource arrays; that
          // reply arrives as PLAYLIST_EXPANDED.
          this.radio.expandPlaylist();
      }
      else if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
          // Same check as for a loaded playlist, taken before the field is replaced.
          boolean serviceTakesPlaylist = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)));
          RepeatMode repeatMode = this.radio.getRepeatMode();
          PlaylistMode playlistMode = this.radio.getPlaylistMode();
          Playlist expandedPlaylist = Radio90070_PlaylistManager.getCurrentPlaylist();
          if (expandedPlaylist != null)
          {
              this.radio.playlist = expandedPlaylist;
              this.radio.playlist.setRepeatMode(repeatMode);
              this.radio.playlist.setPlaylistMode(playlistMode);
              this.radio.syncPlaylistWithService(this.radio.playlist);
              this.radio.updateList(this.radio.getListView());
              if (serviceTakesPlaylist)
              {
                  this.radio.audioService.setPlaylist(this.radio.playlist);
                  this.radio.audioService.notifyPlaylistChanged();
              }
          }
          // Runs whether or not a playlist came back, so the spinner stops after every expansion
          // reply.
          this.radio.hideRefreshing();
      }
      else if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.mivorio.dev276233.app433380.Radio90070.PlaylistManager.broadcast.ERROR".equals(action))
      {
          // A missing STATUS extra ends the handling with no UI change.
          String status = intent.getStringExtra("com.mivorio.dev276233.app433380.PlaylistManager.extra.STATUS");
          if (status != null)
          {
              // valueOf throws on a status name PlaylistStatus lacks; of the statuses, only
              // ERROR_EXPANDING causes work here.
              switch (PlaylistStatus.valueOf(status))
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
