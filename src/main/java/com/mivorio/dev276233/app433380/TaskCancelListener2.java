package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    //region Constructors

    TaskCancelListener2(Radio85034 radio) {
        this.radio = radio;
    }

    //endregion

    //region DialogInterface.OnCancelListener

    @Override
    public final void onCancel(DialogInterface dialogInterface) {

        // If the track info task is running, then cancel it.
        if (radio.trackInfoTask != null) {
            // Passing true allows the running task to be interrupted. The cleanup steps and dialog
            // removal only run when a task exists.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfo = null;
            radio.removeDialog(3);
        }
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    //endregion

}
