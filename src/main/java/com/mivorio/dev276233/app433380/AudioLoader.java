package com.mivorio.dev276233.app433380;

/**
 * Type of Radio85024's audioLoader field. Nothing creates one or calls a member of it.
 */
final class AudioLoader {
}
