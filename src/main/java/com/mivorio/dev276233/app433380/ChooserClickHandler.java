/*
 * Routes clicks on an ActivityChooserView. The default-activity button launches the default
 * target, the overflow button opens the popup, and a long press opens the popup in
 * default-selection mode. selectingDefaultActivity, set by those two buttons, decides whether a
 * later list click sets the default or launches the chosen activity. Dismissal forwards to the
 * view's listener and tells the provider that its sub-UI is hidden. Any other view or row type
 * throws IllegalArgumentException.
 */
package com.mivorio.dev276233.app433380;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserClickHandler
    implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{

    public final void onClick(View view)
    {
        // The popup is closed first. The default ResolveInfo is then mapped back to its index, and
        // chooseActivity returns the intent, which is started only when it is not null.
        if(view == chooserView.defaultActivityButton)
        {
            chooserView.dismissPopup();
            ResolveInfo resolveinfo = chooserView.adapter.getDefaultActivity();
            int i = chooserView.adapter.getDataModel().getActivityIndex(resolveinfo);
            Intent intent = chooserView.adapter.getDataModel().chooseActivity(i);
            if(intent != null)
            {
                chooserView.context.startActivity(intent);
            }
        } else
        if(view == chooserView.expandActivityOverflowButton)
        {
            chooserView.selectingDefaultActivity = false;
            chooserView.showPopupUnchecked(chooserView.initialActivityCount);
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    public final void onDismiss()
    {
        if(chooserView.onDismissListener != null)
        {
            chooserView.onDismissListener.onDismiss();
        }
        if(chooserView.provider != null)
        {
            chooserView.provider.subUiVisibilityChanged(false);
        }
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Row type 0 is an activity entry. Type 1 reopens the popup with Integer.MAX_VALUE as the
        // count instead of initialActivityCount.
        switch(((ChooserAdapter)adapterview.getAdapter()).getItemViewType(i))
        {
        case 0:
            chooserView.dismissPopup();
            if(chooserView.selectingDefaultActivity)
            {
                // Only positions above 0 reach setDefaultActivity, so clicking position 0 in this
                // mode just closes the popup.
                if(i > 0)
                {
                    chooserView.adapter.getDataModel().setDefaultActivity(i);
                }
            } else
            {
                // Without the default entry shown, list positions are shifted by one
                if(!chooserView.adapter.getShowDefaultActivity())
                {
                    // Example: with the default entry hidden, list position 0 picks data-model
                    // index 1.
                    i++;
                }
                Intent intent = chooserView.adapter.getDataModel().chooseActivity(i);
                if(intent != null)
                {
                    chooserView.context.startActivity(intent);
                }
            }
            return;

        case 1:
            chooserView.showPopupUnchecked(0x7fffffff);
            return;
        }
        throw new IllegalArgumentException();
    }

    public final boolean onLongClick(View view)
    {
        if(view == chooserView.defaultActivityButton)
        {
            // With an empty adapter the long press does nothing, but it still returns true, so the
            // event counts as handled.
            if(chooserView.adapter.getCount() > 0)
            {
                chooserView.selectingDefaultActivity = true;
                chooserView.showPopupUnchecked(chooserView.initialActivityCount);
            }
        } else
        {
            throw new IllegalArgumentException();
        }
        return true;
    }

    private ChooserClickHandler(ActivityChooserView activitychooserview)
    {
        chooserView = activitychooserview;
    }

    /**
     * The byte parameter is ignored, and this constructor just delegates to the private one.
     */
    ChooserClickHandler(ActivityChooserView activitychooserview, byte unused)
    {
        this(activitychooserview);
    }

    final ActivityChooserView chooserView;
}
