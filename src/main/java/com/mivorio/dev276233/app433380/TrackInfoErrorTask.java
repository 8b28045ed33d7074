/*
 * Removes dialog 3 from the Radio85043 activity and shows a long toast saying the track info could
 * not be fetched.
 */
package com.mivorio.dev276233.app433380;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

  final Radio85043 radio;

  TrackInfoErrorTask(Radio85043 radio) {
    this.radio = radio;
  }

  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}
