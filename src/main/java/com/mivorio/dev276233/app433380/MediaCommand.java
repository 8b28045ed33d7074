/*
 * Table of player calls, each built with a fixed EnumSet of PlayerState values. isAllowedIn
 * answers whether a call fits a given state, and isRecorded singles out NONE. The sets are built
 * once when the enum loads, and nothing here changes them.
 */
package com.mivorio.dev276233.app433380;

import java.util.EnumSet;

/**
 * The MediaPlayer calls MediaPlayerWrapper makes, each with the player states in which MediaPlayer
 * accepts it (the state diagram of android.media.MediaPlayer).
 */
public enum MediaCommand {
    /**
     * NONE, RESET and RELEASE use allOf, so they pass in every state, including any PlayerState
     * constant left out of the other commands' sets.
     */
    NONE(EnumSet.allOf(PlayerState.class)),
    /**
     * Only the seven listed states; any other PlayerState constant rejects this call.
     */
    SET_VOLUME(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    SEEK_TO(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    /**
     * Example: isAllowedIn(PREPARED) is false here, since IDLE is the only entry.
     */
    SET_DATA_SOURCE(EnumSet.of(PlayerState.IDLE)),
    SET_LOOPING(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * STOPPED is listed, so a stopped player can be prepared again.
     */
    PREPARE(EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED)),
    START(EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    IS_PLAYING(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * Unlike START, PREPARED is absent, so a prepared player that was never started rejects PAUSE.
     */
    PAUSE(EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    RESET(EnumSet.allOf(PlayerState.class)),
    RELEASE(EnumSet.allOf(PlayerState.class)),
    GET_CURRENT_POSITION(EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED));

    private final EnumSet<PlayerState> allowedStates;

    private MediaCommand(EnumSet<PlayerState> allowedStates) {
        this.allowedStates = allowedStates;
    }

    /** Every command but NONE becomes the wrapper's last operation. */
    public boolean isRecorded() {
        return this != NONE;
    }

    /** True when MediaPlayer accepts this call in the given state. */
    public boolean isAllowedIn(PlayerState state) {
        // Null gives false.
        return state != null && allowedStates.contains(state);
    }
}
