/*
 * Adds nothing to BaseModel; only its type tells it apart.
 */
package com.mivorio.dev276233.app433380;

public final class StreamingSource extends BaseModel {

}
