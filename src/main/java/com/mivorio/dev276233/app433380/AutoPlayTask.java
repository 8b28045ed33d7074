package com.mivorio.dev276233.app433380;

/**
 * Type of Radio85020's autoPlayTask field. Nothing creates one or calls a member of it; the page
 * only clears the field.
 */
final class AutoPlayTask {
}
