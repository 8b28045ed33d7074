/*
 * Holds one shared NoInstanceTwo, built once when the class initializes.
 */
package com.mivorio.dev276233.app433380;

final class NoInstanceHolderTwo {

    public static final NoInstanceTwo lock = new NoInstanceTwo((byte) 0);

}
