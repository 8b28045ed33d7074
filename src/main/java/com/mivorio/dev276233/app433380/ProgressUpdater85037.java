/*
 * Refreshes Radio85037's seek bar and time text from the audio service's position on each run.
 * While the service plays, it reposts the page's positionUpdater one second later, through the
 * seek bar or, when there is none, through currentTimeText. The state is shared on the page, and
 * this object keeps only the reference.
 */
package com.mivorio.dev276233.app433380;

// Helper class to update timer
// if the state is playing.
final class ProgressUpdater85037 implements Runnable {
    /**
     * The only reference held. The service, the views and the runnable to repost are looked up on
     * the page each run.
     */
    final Radio85037 radio;
    
    ProgressUpdater85037(Radio85037 radio) {
        this.radio = radio;
    }
    
    @Override
    public void run() {
        // With no service bound, the run ends with no update and no repost.
        if(radio.audioService != null) { 
            // Adjust progress bar or timer depending on what model we're in
            if(radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                
                // A position of -1 is still passed to the seek bar, but the time text shows 0:00.
                if(position != -1) {
                    radio.seekBar.setProgress(position);
                    // For any position other than -1, updateTimeText receives the text
                    // formatDuration built from it.
                    radio.updateTimeText(TimeFormat.formatDuration(position));
                }
                else {
                    radio.seekBar.setProgress(position);
                    radio.updateTimeText("0:00");
                }
                
                // Reposts itself every 1000 ms only while playing. Once paused or stopped, the
                // loop ends and must be posted again.
                if(radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            }
            else {
                // Without a seek bar, only the time text is updated.
                int position = radio.audioService.getPosition();

                if(position != -1) {
                    radio.updateTimeText(TimeFormat.formatDuration(position));
                }
                else {
                    radio.updateTimeText("0:00");
                }
                // currentTimeText is posted through without a null check, so it must be set
                // whenever this branch sees a playing service.
                if(radio.audioService.isPlaying()) radio.currentTimeText.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
