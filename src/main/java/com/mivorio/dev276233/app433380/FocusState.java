/*
 * Three plain constants with no fields; callers compare them directly.
 */
package com.mivorio.dev276233.app433380;

/**
 * Audio focus held by the player: none, none but allowed to play quietly (duck), or full focus.
 */
public enum FocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
