/*
 * Final class whose only package-visible constructor takes an ignored byte.
 */
package com.mivorio.dev276233.app433380;

public final class NoInstanceOne {

    private NoInstanceOne() {
    }

    NoInstanceOne(byte b) {
        this();
    }

}
