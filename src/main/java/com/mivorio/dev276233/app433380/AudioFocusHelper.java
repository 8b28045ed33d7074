/*
 * Requests and abandons focus with itself as the listener, so abandonFocus releases the same
 * request, and forwards each change to the service's onFocusChanged.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for audio focus on behalf of an AudioService and hands every focus change back
 * to it.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager audioManager;
    private final AudioService service;

    AudioFocusHelper(Context context, AudioService service) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.service = service;
    }

    /** True when focus for the given stream was granted. */
    boolean requestFocus(int streamType) {
        // AUDIOFOCUS_GAIN asks for focus of open-ended length.
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    boolean abandonFocus() {
        // True only when the system reports the release as granted.
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        service.onFocusChanged(focusChange);
    }
}
