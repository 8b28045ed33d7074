/*
 * Button listener for a Radio85024 dialog; it keeps a reference to that page and resets the page's
 * showingTrackInfo flag on every click.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press, whatever the value of which.
 */
final class DefaultConfirmDialogClickListener implements DialogInterface.OnClickListener {
  final Radio85024 radio;

  DefaultConfirmDialogClickListener(Radio85024 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.radio.showingTrackInfo = false;
  }
}
