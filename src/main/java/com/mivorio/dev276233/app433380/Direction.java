/*
 * Three constants, with ordinals NONE 0, DOWN 1 and UP 2.
 */
package com.mivorio.dev276233.app433380;

public enum Direction {
	NONE, DOWN, UP;
}
