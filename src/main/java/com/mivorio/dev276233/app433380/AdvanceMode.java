/*
 * A bare enum with two constants and no state of its own.
 */
package com.mivorio.dev276233.app433380;

/**
 * Why a playlist moves on: MANUAL when the user asks for the next track, AUTOMATIC when a track
 * has ended. Only an automatic advance repeats a track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
