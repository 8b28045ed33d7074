/*
 * Refreshes the playback position shown by Radio85038 and reschedules itself every second while
 * the audio service plays. With a seek bar, both the bar and the time text are updated and the
 * repost goes through the bar; without one, only the time text is updated and timeText does the
 * repost. Nothing runs while audioService is null.
 */
package com.mivorio.dev276233.app433380;

// Helper class to update timer
// if the state is playing.
final class Radio85038ProgressUpdater implements Runnable {
    final Radio85038 radio;
    
    Radio85038ProgressUpdater(Radio85038 radio) {
        this.radio = radio;
    }
    
    public void run() {
        if(radio.audioService != null) { 
            // Adjust progress bar or timer depending on what model we're in
            if(radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                
                // A position of -1 shows 0:00 in place of a formatted time.
                if(position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormat.formatDuration(position));
                }
                else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                
                // Reposting only while playing ends the loop once playback pauses or stops, so the
                // updater must be posted again to restart it.
                if(radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            }
            else {
                int position = radio.audioService.getPosition();

                if(position != -1) {
                    radio.setTimeText(TimeFormat.formatDuration(position));
                }
                else {
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying()) radio.timeText.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
