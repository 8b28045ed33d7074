/*
 * Parcelable creator that rebuilds a Playlist from a Parcel and allocates Playlist arrays for
 * Android's parcel framework; the arrays it returns are filled with nulls.
 */
package com.mivorio.dev276233.app433380;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel source) {
    return new Playlist(source, (byte)0);
  }

  @Override
  public final Object[] newArray(int size) {
    return new Playlist[size];
  }
}
