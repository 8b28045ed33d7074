package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection85041 implements ServiceConnection {
    final Radio85041 radio;

    AudioServiceConnection85041(Radio85041 radio) {
        this.radio = radio;
    }

    /**
     * The service and bound flag are set before refreshControls and the playlist sync, which read
     * them.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
        radio.audioBound = true;
        Radio85041.access$3700();
        radio.refreshControls();
        // Resume applies only when the service was left paused.
        if (radio.audioService != null && radio.isResumeEnabled() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio85041.access$6300(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setPlaybackOption(Radio85041.access$4400());
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.preparePlaylist();
                radio.audioService.setPlaybackOption(Radio85041.access$4400());
                Radio85041.access$4400();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio85041.access$4400();
            // A pending restore runs only after the playlist has been settled.
            if (radio.pendingRestore) {
                Radio85041.access$6900(radio);
                Radio85041.access$7000(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. The audioService reference is kept.
        radio.audioBound = false;
    }
}
