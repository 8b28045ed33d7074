/*
 * For the Radio85023 screen, removes dialog 3 and shows a long toast saying track info is
 * unavailable.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
  final Radio85023 radio;

  TrackInfoErrorToast(Radio85023 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
