/*
 * Resets showingTrackInfo on the Radio85024 screen when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio85024CancelFlagListener implements DialogInterface.OnCancelListener {
  final Radio85024 radio;

  Radio85024CancelFlagListener(Radio85024 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.radio.showingTrackInfo = false;
  }
}
