/*
 * Five plain constants with no fields or methods.
 */
package com.mivorio.dev276233.app433380;

/**
 * Progress of a background load or save of a playlist file.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
