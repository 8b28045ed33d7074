/*
 * Keeps static state shared by the helper's subclasses and a receiver for audio service
 * broadcasts. When a STATE_CHANGED broadcast reports Paused while pendingResume is set, the
 * receiver stores the broadcast's current item in currentItem and clears pendingResume, so it
 * captures an item only once per pending resume.
 */
package com.mivorio.dev276233.app433380;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static AudioServiceReceiver audioServiceReceiver;
    static boolean pendingResume;
    static AudioItem currentItem;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message;
            if (intent != null) {
                String broadcast = intent.getAction();
                message = "AudioServiceReceiver onReceive(): " + broadcast;
                if ("com.mivorio.dev276233.app433380.broadcast.STATE_CHANGED".equals(broadcast)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev276233.app433380.extra.STATE");
                    message = "AudioServiceReceiver onReceive(): " + stateName;
                    // Enum valueOf throws on a null or unknown state name, so every STATE_CHANGED
                    // broadcast must carry a valid state extra.
                    PlaybackState state = PlaybackState.valueOf(stateName);

                    // Items that arrive with any other state, or when no resume is pending, are
                    // ignored.
                    if (state == PlaybackState.Paused && InterstitialHelperBase.pendingResume) {
                        InterstitialHelperBase.currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev276233.app433380.extra.CURRENT_ITEM");
                        InterstitialHelperBase.pendingResume = false;
                    }
                }
            }
        }
    }
}
