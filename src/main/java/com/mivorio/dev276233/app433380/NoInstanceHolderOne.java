/*
 * Holds one shared NoInstanceOne, built once when the class initializes.
 */
package com.mivorio.dev276233.app433380;

final class NoInstanceHolderOne {

    public static final NoInstanceOne lock = new NoInstanceOne((byte) 0);

}
