/*
 * Carries one int through view state saving. The parcel constructor reads the superclass state and
 * then the int, and writeToParcel writes them in that same order, so the two must change together
 * or restored values shift.
 */
package com.mivorio.dev276233.app433380;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    int value;

    private SlidingPanel$SavedState(Parcel parcel) {
        super(parcel);
        this.value = parcel.readInt();
    }

    /**
     * Gives code outside this class a way to reach the private parcel constructor; the byte
     * argument is ignored.
     */
    SlidingPanel$SavedState(Parcel parcel, byte unused) {
        this(parcel);
    }
    
    /* (non-Javadoc)
     * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(value);
    }

    // required field that makes Parcelables from a Parcel
    public static final Parcelable.Creator CREATOR = 
        new SavedStateCreator();
}
