/*
 * Cancels an in-flight track info load when its dialog is cancelled. It clears the loader and the
 * pending item and removes dialog 3; with no loader set, nothing happens.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class CancelMetadataListener implements DialogInterface.OnCancelListener {
  final Radio85023 radio;

  CancelMetadataListener(Radio85023 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.radio.trackInfoLoader != null) {
      this.radio.trackInfoLoader.cancel(true);
      this.radio.trackInfoLoader = null;
      this.radio.pendingTrackInfoItem = null;
      this.radio.removeDialog(3);
    }
  }
}
