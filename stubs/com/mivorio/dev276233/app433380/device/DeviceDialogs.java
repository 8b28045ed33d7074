/*
 * Stand-in for the activity's managed dialogs (stubs/): Robolectric's Activity.removeDialog only
 * forgets the dialog, while on a device it also dismisses it when it shows. Given as a shadow
 * (@Config(shadows = DeviceDialogs.class)), removeDialog dismisses the dialog first.
 */
package com.mivorio.dev276233.app433380.device;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class DeviceDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
