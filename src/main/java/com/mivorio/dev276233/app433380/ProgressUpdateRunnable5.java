/*
 * Shows the audio service's playback position on Radio85042's seek bar and current-time text.
 * While playback continues it reposts radio.progressUpdater one second later, so updates stop once
 * playing stops. Nothing happens while no audio service is bound.
 */
package com.mivorio.dev276233.app433380;

final class ProgressUpdateRunnable5 implements Runnable {

    final Radio85042 radio;

    ProgressUpdateRunnable5(Radio85042 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();

                // Position -1 is shown as "0:00"; in this branch -1 is still passed to
                // setProgress.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime(TimeFormat.formatDuration(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Repost delay is 1000 ms, so the display refreshes about once a second.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                int pos = radio.audioService.getPosition();

                if (pos != -1) {
                    radio.setCurrentTime(TimeFormat.formatDuration(pos));
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through currentTimeView, so that view
                    // must exist on this path.
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
