/*
 * Declares an empty public final class that holds no state or behavior.
 */
package com.mivorio.dev276233.app433380;

public final class Placeholder {}
