package com.melnetra.radio1059sunnyfmorlando;

/**
 * The state a playlist manager is in or ended in. Stored by name in the managers' preferences, so
 * renaming a constant breaks values stored earlier.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
