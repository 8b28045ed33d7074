/*
 * A soundboard audio service built on AudioService that supplies its own action strings and
 * notification ids and routes each start intent to a playback command by its action. Preparation
 * finishes in onPrepared, which switches to Playing and refreshes the notification unless a pause
 * arrived first. Repeating play on a track that is already playing seeks back to the start before
 * the base play runs. The progress, title and player lifecycle hooks are left empty.
 */
package com.mivorio.dev276233.app433380;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

public class SoundboardService extends AudioService {

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new LocalBinder wrapping this service.
        return new LocalBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once the media is ready; the state becomes Playing before the notification text is
        // built and refreshed. A pause that came while preparing keeps the track paused.
        if (isPaused()) {
            return;
        }
        setState(PlaybackState.Playing);
        showNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        updateNotification();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing. An action that matches none of the branches below is also
        // ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(getPlayAction(), action))
                play(intent);
            else if (TextUtils.equals(getPauseAction(), action))
                pause(true);
            else if (TextUtils.equals(getSkipAction(), action))
                skip();
            else if (TextUtils.equals(getStopAction(), action))
                stop();
            else if (TextUtils.equals(getRewindAction(), action))
                rewind();
            else if (TextUtils.equals("com.mivorio.dev276233.app433380.soundboard.action.URL", action))
                openUrl(intent);
            else if (TextUtils.equals("com.mivorio.dev276233.app433380.soundboard.action.PAUSE_IF_PLAYING", action))
                pauseIfPlaying();
            else if (TextUtils.equals("com.mivorio.dev276233.app433380.soundboard.action.PLAY_IF_PAUSED", action))
                playIfPaused(intent);
        }
            
        // If the process is killed, the system does not recreate the service unless new start
        // intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    final void play(Intent intent) {
        // If the user taps play twice, the second tap rewinds the current sound to 0 and hands the
        // intent to the base play. The rewind only happens when the player reports that seeking is
        // allowed.
        if (playbackState == PlaybackState.Playing && 
            player != null &&
            player.isOperationAllowed(MediaCommand.SEEK_TO)) {
            player.seekTo(0);
        }
        
        super.play(intent);
    }

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev276233.app433380.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev276233.app433380.soundboard.action.PAUSE";
    }

    @Override
    public final String getSkipAction() {
       return "com.mivorio.dev276233.app433380.soundboard.action.SKIP";
    }

    @Override
    public final String getStopAction() {
       return "com.mivorio.dev276233.app433380.soundboard.action.STOP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev276233.app433380.soundboard.action.REWIND";
    }

    /**
     * Progress and title updates are deliberately not handled here.
     */
    @Override
    protected final void onProgressChanged(String path, long positionUs) {
    }
    
    @Override
    protected final void onTitleChanged(String path) {
    }
    
    @Override
    protected final void onPlayerStarted() {
    }
    
    @Override
    protected final void onPlayerPaused() {
    }
    
    @Override
    protected final void onPlayerStopped() {
    }
    
    @Override
    protected final void onPlayerReleased() {
    }
    
    @Override
    final int getNotificationId() {
        // Kept distinct from getForegroundId, which returns 2.
        return 0x00000001;
    }
    
    @Override
    final int getForegroundId() {
        return 0x00000002;
    }
    
    @Override
    final void onFocusGained() {
        // Asks for focus only when it isn't already held and a focus helper exists. The state
        // changes only on a grant, so after a denial a later call will try again.
        if (focusState != FocusState.Focused && audioFocus != null) {
            boolean granted = audioFocus.requestFocus(AudioManager.STREAM_MUSIC);
            if (granted)
                focusState = FocusState.Focused;
        }
    }
}
