/*
 * Runs playback as both a started and a bound service. Commands arrive as intents through
 * onStartCommand or as direct calls from bound pages. Each command ends in setState, which records
 * the state, copies it into the playlist, starts a prepared player, broadcasts the change and
 * updates the notification. Tracks load through playItem, which resets the player and prepares it
 * asynchronously; onPrepared then moves Preparing to Playing unless a pause came first. Both
 * onCompletion and skip go through advance, which asks the playlist for a next track or stops.
 * Audio focus is tracked in focusState, requested before any start and handled in onFocusChanged,
 * which pauses, ducks or resumes.
 */
package com.mivorio.dev276233.app433380;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Plays a page's playlist in the background. Pages bind to it (LocalBinder.getTarget()), hand it
 * their playlist and send it play, pause, stop, next and previous intents; it tells them what
 * happens through broadcasts, shows a notification while it plays and holds audio focus.
 * <p>
 * Entering PlaybackState.Playing starts the prepared player, so a subclass's onPrepared only has
 * to set that state.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Shared prefix of every action, extra and broadcast name below; senders and receivers must
     * use these constants rather than the bare suffixes.
     */
    static final String PREFIX = "com.mivorio.dev276233.app433380.";
    public static final String ACTION_START = PREFIX + "audio.action.START";
    public static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    public static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    public static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    public static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    public static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    /**
     * Read only with ACTION_START, and sent back in every state broadcast.
     */
    public static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    public static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    /**
     * Carries PlaybackState.name(), so receivers turn it back with PlaybackState.valueOf.
     */
    public static final String EXTRA_STATE = PREFIX + "extra.STATE";
    public static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    /**
     * Sent by setState on every call, even when the new state equals the old one.
     */
    public static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String CHANNEL_ID = "playback";
    /** Volume while another app may play over this one. */
    private static final float DUCK_VOLUME = 0.1f;

    /**
     * The wrapper's state field (PlayerState) decides whether playItem resets the player or
     * rebuilds it.
     */
    MediaPlayerWrapper player;
    /**
     * Written only in setState; it starts as Stopped until the first command.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocus;
    private Playlist playlist;
    /** The track in the player; stays after stop, cleared by releasePlayer. */
    private AudioItem currentItem;
    private String nowPlayingText = "";
    private String notificationText = "";
    /**
     * Kept between commands, because ACTION_START without the extra leaves the old value.
     */
    private int playerType;
    /** Resume when audio focus comes back; set when a focus loss paused playback. */
    private boolean autoPlay;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerWrapper();
        // The service registers itself as all three player listeners before any command can
        // arrive.
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        audioFocus = new AudioFocusHelper(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder; pages reach the service through its getTarget.
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Actions are compared through the overridable getters so subclasses can rename them;
            // TextUtils.equals also accepts a null action.
            String action = intent.getAction();
            if (ACTION_START.equals(action)) {
                // Only records the player type; no playback starts here.
                playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            } else if (TextUtils.equals(getPlayAction(), action)) {
                play(intent);
            } else if (TextUtils.equals(getPauseAction(), action)) {
                pause(true);
            } else if (TextUtils.equals(getStopAction(), action)) {
                stop();
            } else if (TextUtils.equals(getNextAction(), action)) {
                skip();
            } else if (TextUtils.equals(getPreviousAction(), action)) {
                rewind();
            }
        }
        // START_NOT_STICKY: once the process is killed, the system does not recreate the service
        // until a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Release is skipped when the player is already RELEASED, so onPlayerReleased runs at most
        // once here.
        if (player != null && player.state != PlayerState.RELEASED) {
            player.release();
            onPlayerReleased();
        }
        if (audioFocus != null) {
            // Unlike giveUpFocus, this abandons focus even when focusState records none held.
            audioFocus.abandonFocus();
        }
        focusState = FocusState.NoFocusNoDuck;
        // True removes the notification as well as the foreground status.
        stopForeground(true);
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    /** The next-track action, which subclasses name through getSkipAction. */
    public String getNextAction() {
        return getSkipAction();
    }

    /** The previous-track action, which subclasses name through getRewindAction. */
    public String getPreviousAction() {
        return getRewindAction();
    }

    public String getSkipAction() {
        return ACTION_NEXT;
    }

    public String getRewindAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the page's playlist as it is; the track in the player plays on. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Called after setPlaylist: the playlist takes over the service's playback state. */
    public void notifyPlaylistChanged() {
        if (playlist != null) {
            // setPlaylist does not copy the state itself, so a new playlist keeps its old state
            // until this runs.
            playlist.setPlaybackState(playbackState);
        }
    }

    /** False drops a pending resume on focus gain; pages call it after their own commands. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    /** Stopped with no track loaded, as after start or releasePlayer. */
    public boolean isIdle() {
        return playbackState == PlaybackState.Stopped && currentItem == null;
    }

    /** True while the track plays from the network rather than from a file. */
    public boolean isStreaming() {
        return player != null && player.isStreamingUrl();
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /** The track in the player, or null. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** Position in ms, or -1 when no track is loaded. */
    public int getPosition() {
        // Also -1 while the wrapper reports the player as not playable, even when a track is still
        // remembered.
        if (currentItem == null || player == null || !player.isPlayable()) {
            return -1;
        }
        return player.getCurrentPosition();
    }

    /** The current track's title (its URI when it has none); empty without a track. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    /** Stops and forgets the track in the player. */
    public void releasePlayer() {
        if (player != null) {
            // Resets rather than releases, so the same player object can take the next track
            // without recreatePlayer.
            player.reset();
        }
        currentItem = null;
        // This broadcasts an empty now-playing text unless the text was already empty.
        setNowPlayingText("");
        setState(PlaybackState.Stopped);
        // setState(Stopped) has already called onPlayerStopped, and this hook runs after it.
        onPlayerReleased();
    }

    /**
     * Plays the track at extra.TRACK_INDEX, or without it the playlist's current track. The track
     * already in the player resumes when paused and plays on when playing.
     */
    void play(Intent intent) {
        // A missing or empty playlist only sends an error broadcast; the state is left as it is.
        if (playlist == null || playlist.size() == 0) {
            sendError(getString(R.string.audio_error_no_playlist));
            return;
        }
        // Without the extra, the playlist's current index is used. An out-of-range index falls
        // back to 0, so index 5 in a 3-track playlist plays track 0.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        AudioItem item = playlist.getItem(index);
        // The playlist's index moves even when the track below merely resumes.
        playlist.setCurrentIndex(index);
        // A track still Preparing counts as not loaded, so repeating play during preparation
        // reloads it through playItem.
        if (item.equals(currentItem) && player.isPlayable() && playbackState != PlaybackState.Preparing) {
            if (playbackState != PlaybackState.Playing) {
                // Focus is requested before setState starts the player, so the track resumes at
                // full volume.
                onFocusGained();
                setState(PlaybackState.Playing);
            }
            return;
        }
        playItem(item, playlist.getFolder());
    }

    /** Pauses; a pause the user asked for also gives audio focus back. */
    void pause(boolean userRequested) {
        // Pausing needs both Playing and the wrapper's consent; otherwise the player is left
        // untouched.
        if (playbackState == PlaybackState.Playing && player.isOperationAllowed(MediaCommand.PAUSE)) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (userRequested && playbackState == PlaybackState.Preparing) {
            // A user pause during preparation only records Paused; onPrepared then sees Paused and
            // does not start the player.
            setState(PlaybackState.Paused);
        }
        // Only a user pause abandons focus, because a pause caused by focus loss still needs the
        // focus-gain callback to resume.
        if (userRequested) {
            giveUpFocus();
        }
    }

    void stop() {
        // currentItem is not cleared, so after a stop isIdle stays false and hasCurrentTrack stays
        // true.
        if (player != null) {
            player.reset();
        }
        setState(PlaybackState.Stopped);
        // Focus is given back on every stop, including the end of the playlist reached through
        // advance.
        giveUpFocus();
    }

    /** Next track by the playlist's order; stops when the playlist has none. */
    void skip() {
        // MANUAL tells the playlist that a command caused the move, unlike the AUTOMATIC move made
        // after a track ends.
        advance(AdvanceMode.MANUAL);
    }

    /** Previous track by the playlist's order; at the first track it starts that one again. */
    void rewind() {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        // When moveToPrevious moves the index, or seeking is not allowed, the playlist's current
        // track is loaded fresh; otherwise the player seeks to 0.
        if (playlist.moveToPrevious() || !player.isOperationAllowed(MediaCommand.SEEK_TO)) {
            playItem(playlist.getCurrentItem(), playlist.getFolder());
        } else {
            player.seekTo(0);
            // A seek does not go through setState, so the position broadcast is sent by hand; 0
            // microseconds becomes 0 ms.
            onProgressChanged(currentItem.getUri(), 0L);
        }
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void openUrl(Intent intent) {
        // An intent with no data does nothing, and the playlist index is never touched here.
        String url = intent.getDataString();
        if (!TextUtils.isEmpty(url)) {
            // The empty folder only matters for assets; playItem uses this URL as it is.
            playItem(new AudioItem(url, url, "", SourceType.LIVE_STREAM, true), "");
        }
    }

    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    /** Resumes the paused item, whichever action started it; an explicit track index plays that track. */
    void playIfPaused(Intent intent) {
        if (playbackState == PlaybackState.Paused) {
            // This resumes currentItem without looking at the playlist's index; with a track
            // index, or no item, play picks the track and may reload it.
            if (currentItem != null && !intent.hasExtra(EXTRA_TRACK_INDEX)) {
                onFocusGained();
                setState(PlaybackState.Playing);
            } else {
                play(intent);
            }
        }
    }

    /**
     * Sets the playback state, starting the prepared player on Playing, and tells the pages. The
     * playlist keeps the state too.
     */
    void setState(PlaybackState state) {
        // Written first so that the player start, the broadcast, the hooks and isPlaying all see
        // the new state.
        playbackState = state;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        // Starting needs the wrapper's consent and a player that is not already STARTED, so
        // repeated Playing states do not restart it.
        if (state == PlaybackState.Playing && player.isOperationAllowed(MediaCommand.START)
                && player.state != PlayerState.STARTED) {
            player.start();
        }
        Intent broadcast = new Intent(BROADCAST_STATE_CHANGED);
        broadcast.putExtra(EXTRA_STATE, state.name());
        broadcast.putExtra(EXTRA_PLAYER_TYPE, playerType);
        send(broadcast);
        // Preparing has no hook, so the notification keeps its previous text while a track loads.
        if (state == PlaybackState.Playing) {
            onPlayerStarted();
        } else if (state == PlaybackState.Paused) {
            onPlayerPaused();
        } else if (state == PlaybackState.Stopped) {
            onPlayerStopped();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A pause that arrived during preparation wins: the state stays Paused and the prepared
        // player is not started.
        if (playbackState != PlaybackState.Paused) {
            setState(PlaybackState.Playing);
        }
    }

    /** A finished track moves the playlist on by its repeat and playlist mode. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // When the playlist has no next track, advance stops and gives focus back.
        advance(AdvanceMode.AUTOMATIC);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player is reset, playback is marked Stopped and an error naming the track is
        // broadcast; currentItem is kept.
        player.reset();
        setState(PlaybackState.Stopped);
        sendError(getString(R.string.audio_error_playing, nowPlayingText));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /** Called when the position jumps; tells the pages the new position. */
    protected void onProgressChanged(String path, long positionUs) {
        Intent broadcast = new Intent(BROADCAST_POSITION_CHANGED);
        // Microseconds become milliseconds, truncated to int: 90,000,000 us becomes 90,000 ms.
        broadcast.putExtra(EXTRA_SEEK_POSITION, (int) (positionUs / 1000L));
        send(broadcast);
    }

    /** Called when another track's text becomes the now-playing text. */
    protected void onTitleChanged(String title) {
        Intent broadcast = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        broadcast.putExtra(EXTRA_NOW_PLAYING_TEXT, title);
        send(broadcast);
    }

    protected void onPlayerStarted() {
        // Every Playing state enters the foreground again with the text "title (playing string)".
        showNotification(nowPlayingText + " (" + getString(R.string.audio_notification_playing) + ")");
    }

    protected void onPlayerPaused() {
        // The service leaves the foreground but keeps the notification, which updateNotification
        // redraws with the paused text under the same id.
        stopForeground(false);
        notificationText = nowPlayingText + " (" + getString(R.string.audio_notification_paused) + ")";
        updateNotification();
    }

    protected void onPlayerStopped() {
        stopForeground(true);
    }

    protected void onPlayerReleased() {
        stopForeground(true);
    }

    /** Request code of the notification's page intent. */
    int getNotificationId() {
        return 3;
    }

    /** Id of the notification shown while playing. */
    int getForegroundId() {
        return 4;
    }

    /** Makes sure the service holds audio focus before it plays, at full volume. */
    void onFocusGained() {
        // Focus is requested only when not already Focused; a refused request leaves both
        // focusState and the volume unchanged.
        if (focusState != FocusState.Focused && audioFocus != null
                && audioFocus.requestFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
        // Full volume here also undoes an earlier duck.
        if (focusState == FocusState.Focused && player.isOperationAllowed(MediaCommand.SET_VOLUME)) {
            player.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * A lasting loss pauses for good; a short one pauses until focus returns; a loss that allows
     * ducking lowers the volume.
     */
    void onFocusChanged(int focusChange) {
        // autoPlay is cleared on every gain, so a later gain never resumes a pause the user made.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = FocusState.Focused;
            if (player.isOperationAllowed(MediaCommand.SET_VOLUME)) {
                player.setVolume(1.0f, 1.0f);
            }
            if (autoPlay && playbackState == PlaybackState.Paused) {
                setState(PlaybackState.Playing);
            }
            autoPlay = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking keeps the track playing at DUCK_VOLUME and leaves autoPlay alone.
            focusState = FocusState.NoFocusCanDuck;
            if (player.isOperationAllowed(MediaCommand.SET_VOLUME)) {
                player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
        } else {
            // This covers every other value, including both permanent and transient loss.
            focusState = FocusState.NoFocusNoDuck;
            // Computed before pause, which would turn Playing into Paused and make it false; only
            // a transient loss while playing sets it.
            autoPlay = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && isPlaying();
            pause(false);
        }
    }

    /** Shows text in the notification and keeps the service in the foreground. */
    void showNotification(String text) {
        notificationText = text;
        // startForeground both posts the notification under getForegroundId and puts the service
        // in the foreground.
        startForeground(getForegroundId(), buildNotification());
    }

    /** Shows the notification again with its current text. */
    void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting under the same id as startForeground replaces the shown notification instead of
        // adding a second one.
        manager.notify(getForegroundId(), buildNotification());
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26, and builders there need the channel id; this runs on every
        // build.
        if (Build.VERSION.SDK_INT >= 26) {
            // Low importance keeps the playback notification silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The notification opens the page that owns the playlist, else the app's start page.
        Intent page = null;
        // The owner is used as an activity class name; an empty owner means there is no page to
        // return to.
        if (playlist != null && playlist.getOwner().length() > 0) {
            page = new Intent().setClassName(this, playlist.getOwner());
        } else {
            page = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        // getLaunchIntentForPackage returns null for an app without a launcher activity, so an
        // empty intent takes its place.
        if (page == null) {
            page = new Intent();
        }
        // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses the
        // page when it is already on top.
        page.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // IMMUTABLE is required on newer API levels; UPDATE_CURRENT refreshes the existing
        // PendingIntent that has the same request code.
        PendingIntent content = PendingIntent.getActivity(this, getNotificationId(), page,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The notification is ongoing only while Playing, so a paused one can be swiped away.
        return builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText)
                .setContentIntent(content)
                .setOngoing(playbackState == PlaybackState.Playing)
                .build();
    }

    /** Loads item into the player and prepares it; onPrepared then starts it. */
    private void playItem(AudioItem item, String folder) {
        // currentItem and the text are set first, so even a failed load below names the track in
        // its error.
        currentItem = item;
        setNowPlayingText(TextUtils.isEmpty(item.getTitle()) ? item.getUri() : item.getTitle());
        send(new Intent(BROADCAST_TRACK_CHANGED));
        onFocusGained();
        // A player in ERROR or RELEASED state is rebuilt; any other state is reset before it takes
        // a new source.
        if (player.state == PlayerState.ERROR || player.state == PlayerState.RELEASED) {
            player.recreatePlayer();
        } else {
            player.reset();
        }
        try {
            if (item.isAsset()) {
                // Asset paths are joined to the folder: folder "music" and URI "a.mp3" open
                // "music/a.mp3", and an empty folder opens "a.mp3".
                AssetFileDescriptor afd = getAssets().openFd(
                        TextUtils.isEmpty(folder) ? item.getUri() : folder + "/" + item.getUri());
                // The offset and length select the asset's byte range inside the file the
                // descriptor points into.
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // RuntimeException also catches state or argument errors from a bad source, such as
            // IllegalStateException.
            player.reset();
            setState(PlaybackState.Stopped);
            sendError(getString(R.string.audio_error_playing, nowPlayingText));
            return;
        }
        // Preparing is set only after prepareAsync is accepted, so a failed load never shows
        // Preparing.
        setState(PlaybackState.Preparing);
    }

    /** Moves the playlist on and plays its new current track, or stops at its end. */
    private void advance(AdvanceMode mode) {
        // The mode goes to the playlist, which picks the next index; a false result, or no
        // playlist, ends in stop.
        if (playlist != null && playlist.moveToNext(mode)) {
            playItem(playlist.getCurrentItem(), playlist.getFolder());
        } else {
            stop();
        }
    }

    private void setNowPlayingText(String text) {
        // Equal text sends nothing, so onTitleChanged fires only on a real change.
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            onTitleChanged(text);
        }
    }

    private void giveUpFocus() {
        // Skipped when no focus is recorded, so repeated stops or pauses abandon focus at most
        // once.
        if (focusState != FocusState.NoFocusNoDuck && audioFocus != null) {
            audioFocus.abandonFocus();
            focusState = FocusState.NoFocusNoDuck;
        }
    }

    private void sendError(String message) {
        Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
        send(broadcast);
    }

    private void send(Intent broadcast) {
        // setPackage limits delivery to this app's own receivers.
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }
}
