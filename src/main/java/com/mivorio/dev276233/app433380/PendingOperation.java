package com.mivorio.dev276233.app433380;

/**
 * Type of Radio85022's pendingOperation field. Nothing creates one or calls a member of it.
 */
final class PendingOperation {
}
