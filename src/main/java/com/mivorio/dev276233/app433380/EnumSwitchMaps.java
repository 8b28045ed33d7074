/*
 * Declares an empty, package-private final class with no members.
 */
package com.mivorio.dev276233.app433380;

final class EnumSwitchMaps {
}
