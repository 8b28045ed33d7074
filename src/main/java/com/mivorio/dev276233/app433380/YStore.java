/*
 * Gives a distinct final BaseModel type that carries no state or behaviour.
 */
package com.mivorio.dev276233.app433380;

public final class YStore extends BaseModel {

}
