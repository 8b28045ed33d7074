/*
 * Keeps Radio90068's seek bar and time text in step with audioService's playback position. Each
 * run reads getPosition() once and shows it. It then asks isPlaying() whether to post
 * radio.timeUpdater again after one second. Nothing happens while audioService is null, and that
 * also ends the cycle.
 */
package com.mivorio.dev276233.app433380;

/**
 * Refreshes the position on each run and reposts itself every 1000 ms only while playing. Once
 * playback stops, the cycle ends.
 */
final class TimeUpdater implements Runnable {
    final Radio90068 radio;
    
    TimeUpdater(Radio90068 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // The same value feeds both the bar and formatDuration, so the two always agree.
                int position = radio.audioService.getPosition();
                // A position of -1 means none is known, and the time then reads "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormat.formatDuration(position));
                } else {
                    // setProgress still receives -1 here; only the text is replaced.
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
                }
            } else {
                // Without a seek bar, the repost goes through the time view instead.
                int position = radio.audioService.getPosition();
                if (position != -1)
                    radio.setCurrentTime(TimeFormat.formatDuration(position));
                else
                    radio.setCurrentTime("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
            }
        }
    }
}
