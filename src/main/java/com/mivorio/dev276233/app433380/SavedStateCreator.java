/*
 * Parcelable creator for SlidingPanel$SavedState. createFromParcel passes the parcel to the
 * state's two-argument constructor, always with a byte argument of 0.
 */
package com.mivorio.dev276233.app433380;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SlidingPanel$SavedState objects from a Parcel. newArray returns a typed array of the
 * requested size.
 */
final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new SlidingPanel$SavedState(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
