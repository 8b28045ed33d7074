/*
 * Connects the Radio85022 activity to the playback service and reconciles playlists. An empty
 * service playlist receives the activity's. An equal one replaces the activity's and the
 * adapter's, so all three share the service's instance. A different one is left alone, and a
 * pending flag then starts the first track.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
	final Radio85022 radio;

	PlaybackServiceConnection2(Radio85022 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.radio.audioService = ((AudioService)((LocalBinder)binder).getTarget());
    this.radio.serviceConnected = true;
    
		this.radio.updateNowPlaying();

		// The time blink starts only when this activity's playlist is the one loaded and playback
		// is paused.
		if ((this.radio.audioService != null) && this.radio.isPlayingThisPlaylist() && (this.radio.audioService.getState() == PlaybackState.Paused))
			this.radio.startTimeBlink();
		// Without a playlist or a service it returns here, and needsRefresh stays set for a later
		// connect.
		if (this.radio.playlist == null)
			return;
		if (this.radio.audioService == null)
			return;
		{
	    Playlist serviceList = this.radio.audioService.getPlaylist();
	    if ((serviceList == null) || (serviceList.size() == 0))
			{
	        this.radio.audioService.setPlaylist(this.radio.playlist);
	        this.radio.audioService.notifyPlaylistChanged();
	    } else {
	    	if (this.radio.playlist.isSamePlaylist(serviceList)) {
	    		this.radio.playlist = serviceList;
		        this.radio.audioService.notifyPlaylistChanged();
	          PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
	          if (adapter != null)
	          	adapter.setPlaylist(serviceList);
	        }
	    }

	    if (this.radio.needsRefresh)	{
		  radio.playTrack(0);
		  // Cleared only after playTrack(0), so each time the flag is set the first track is
		  // requested once.
		  radio.needsRefresh = false;
	    }
	  }
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceConnected = false;
	}
}
