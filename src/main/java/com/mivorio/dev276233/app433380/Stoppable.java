/*
 * Lets a caller ask an object whether it has been stopped.
 */
package com.mivorio.dev276233.app433380;

public interface Stoppable {

    boolean isStopped();

}
