package com.mivorio.dev276233.app433380;

/**
 * Common base of the holder types kept by SharedState and StateTracker. It declares no members;
 * its subclasses add none either.
 */
public class BaseModel {
}
