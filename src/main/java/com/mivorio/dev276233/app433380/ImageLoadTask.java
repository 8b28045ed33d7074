package com.mivorio.dev276233.app433380;

/**
 * Type of Radio85026's imageLoadTask field. Nothing creates one or calls a member of it.
 */
final class ImageLoadTask {
}
