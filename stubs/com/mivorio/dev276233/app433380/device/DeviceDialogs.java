/*
 * Stand-in for the activity's managed dialogs (stubs/): Robolectric's Activity.removeDialog only
 * forgets the dialog, while on a device it also dismisses it when it shows; and Robolectric's
 * showDialog prepares a dialog only when it creates it, while a device prepares it on every show.
 * Given as a shadow (@Config(shadows = DeviceDialogs.class)), removeDialog dismisses the dialog
 * first, and showDialog calls onPrepareDialog before it shows a dialog made earlier.
 */
package com.mivorio.dev276233.app433380.device;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                    ClassParameter.from(Bundle.class, args));
        }
        return super.showDialog(id, args);
    }
}
