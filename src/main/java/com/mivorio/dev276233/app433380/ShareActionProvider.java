/*
 * Builds the share menu item's view and ties it to one history file. onCreateActionView makes an
 * ActivityChooserView whose model comes from ChooserHistory.getInstance for the current file name.
 * setShareIntent hands the intent to the model for that same name. Both look the model up by name
 * each time, so they reach the same model only while the name stays unchanged.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action provider: its action view is an {@link ActivityChooserView} over the
 * activities that take the share intent, ordered by the choices kept in the history file.
 */
public class ShareActionProvider extends ActionProvider {

    /** The history file used until setShareHistoryFileName names another. */
    public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

    private final Context context;
    /**
     * Read when the view is made and on each setShareIntent. Changing it later leaves an
     * already-made view on its old model.
     */
    private String shareHistoryFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.setActivityChooserModel(ChooserHistory.getInstance(context, shareHistoryFileName));
        TypedValue value = new TypedValue();
        // The overflow button drawable comes from the theme's actionModeShareDrawable, with
        // references resolved. If the theme does not define it, the setter is skipped.
        if (context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true)) {
            view.setExpandActivityOverflowButtonDrawable(context.getResources().getDrawable(value.resourceId));
        }
        view.setExpandActivityOverflowButtonContentDescription(context.getString(R.string.abs__shareactionprovider_share_with));
        // The view is given this provider back after its model, drawable and description are set.
        view.setProvider(this);
        return view;
    }

    /** Names the file the choices are kept in; call it before setShareIntent. */
    public void setShareHistoryFileName(String shareHistoryFile) {
        shareHistoryFileName = shareHistoryFile;
    }

    public void setShareIntent(Intent shareIntent) {
        ChooserHistory.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
    }
}
