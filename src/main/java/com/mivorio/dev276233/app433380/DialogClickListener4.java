/*
 * Click listener for a Radio85043 dialog; it ignores which button was pressed, so every button
 * ends the page's track-info state.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {

  final Radio85043 radio;

  DialogClickListener4(Radio85043 radio) {
    this.radio = radio;
  }

  /**
   * Any button clears the flag, just as cancelling the dialog does.
   */
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }
}
