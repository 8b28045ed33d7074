/*
 * A final subclass of BaseModel that adds no members of its own.
 */
package com.mivorio.dev276233.app433380;

public final class StateBaseA extends BaseModel {
}
