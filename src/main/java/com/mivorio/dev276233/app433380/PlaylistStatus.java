/*
 * Loading and expanding each have cancelled and error outcomes; saving has only an error one.
 * Stored names must stay stable for reading back.
 */
package com.mivorio.dev276233.app433380;

/**
 * Status of a playlist manager's work, stored in its preferences by name().
 */
public enum PlaylistStatus {
    UNKNOWN,
    FRESH,
    STALE,
    NOT_FOUND,
    LOADING,
    CANCELLED_LOADING,
    ERROR_LOADING,
    EXPANDING,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    EXPANDED,
    SAVING,
    ERROR_SAVING,
    SAVED
}
