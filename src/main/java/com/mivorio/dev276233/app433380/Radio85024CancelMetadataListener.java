/*
 * On dialog cancel, stops the Radio85024 screen's currentTask with interruption allowed, then
 * clears the task and the pending item and removes dialog 3. When no task is set, it does nothing.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class Radio85024CancelMetadataListener implements DialogInterface.OnCancelListener {
  final Radio85024 radio;

  Radio85024CancelMetadataListener(Radio85024 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.radio.currentTask != null) {
      this.radio.currentTask.cancel(true);
      this.radio.currentTask = null;
      this.radio.pendingItem = null;
      this.radio.removeDialog(3);
    }
  }
}
