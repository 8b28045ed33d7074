/*
 * Handles cancelling Radio85043's progress dialog. It stops the running track info lookup with
 * interruption allowed, forgets both the task and the item it was for, and removes dialog 3.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {

  final Radio85043 radio;

  TaskCancelListener3(Radio85043 radio) {
    this.radio = radio;
  }

  public final void onCancel(DialogInterface dialog) {
    // Does nothing when no task exists. Otherwise it cancels the task and clears the progress and
    // partial track info.
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.pendingTrackInfoItem = null;
      radio.removeDialog(3);
    }
  }
}
