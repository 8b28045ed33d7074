/*
 * Outside the class, instances come only from the byte constructor.
 */
package com.mivorio.dev276233.app433380;

public final class NoInstanceTwo {

    private NoInstanceTwo() {
    }

    NoInstanceTwo(byte b) {
        this();
    }

}
