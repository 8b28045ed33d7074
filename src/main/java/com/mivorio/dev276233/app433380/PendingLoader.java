package com.mivorio.dev276233.app433380;

/**
 * Type of Radio85032's pendingLoader field. Nothing creates one, reads the field or calls a member
 * of it.
 */
final class PendingLoader {
}
