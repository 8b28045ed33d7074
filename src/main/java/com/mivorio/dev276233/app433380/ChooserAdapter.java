/*
 * Lists activities from a ChooserHistory model for an ActivityChooserView. It can hide the default
 * activity, caps the number of rows and can add a footer row. getCount, getItemViewType, getItem
 * and getView share one position mapping: activity rows come first, shifted by one in the model
 * when the default is hidden, and the last row is the footer when showFooter is set. Each setter
 * calls notifyDataSetChanged only when its value really changes. A model must be set before the
 * list asks for its count or items, because those methods dereference it.
 */
package com.mivorio.dev276233.app433380;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {

    final ActivityChooserView chooserView;
    private ChooserHistory model;
    /**
     * Cap on activity rows only; the footer row is added on top of it.
     */
    private int maxActivityCount = 4;
    private boolean showDefault = true;
    private boolean showFooter;
    private boolean highlightDefault;

    private ChooserAdapter(ActivityChooserView view) {
        chooserView = view;
    }

    ChooserAdapter(ActivityChooserView view, byte b) {
        this(view);
    }

    public final int measureContentWidth() {
        int oldMaxActivityCount = maxActivityCount;
        // Lifted to Integer.MAX_VALUE so getCount covers every activity while measuring, and
        // restored before returning so the visible cap is unchanged.
        maxActivityCount = 0x7fffffff;

        int maxWidth = 0;
        View itemView = null;
        // Mode 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural width.
        int widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);

        for (int i = 0, count = getCount(); i < count; i++) {
            // One view is recycled through all rows, since only the widest measurement is kept.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }

        maxActivityCount = oldMaxActivityCount;
        return maxWidth;
    }

    public final void setMaxActivityCount(int count) {
        if (maxActivityCount != count) {
            maxActivityCount = count;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ChooserHistory model) {
        // The old model is read through chooserView's adapter, not through this instance's own
        // field.
        ChooserHistory oldModel = chooserView.adapter.model;

        // Observers are moved only while the view is shown; an IllegalStateException from
        // unregistering is ignored, so the new model is still installed.
        if (oldModel != null && chooserView.isShown()) {
            try {
                oldModel.unregisterObserver(chooserView.modelDataSetObserver);
            } catch (IllegalStateException ignored) { }
        }

        this.model = model;

        if (model != null && chooserView.isShown()) {
            model.registerObserver(chooserView.modelDataSetObserver);
        }

        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean show) {
        if (showFooter != show) {
            showFooter = show;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefaultAndHighlight(boolean showDefault, boolean highlightDefault) {
        if (this.showDefault != showDefault || this.highlightDefault != highlightDefault) {
            this.showDefault = showDefault;
            this.highlightDefault = highlightDefault;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return model.getDefaultActivity();
    }

    public final int getActivityCount() {
        return model.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return maxActivityCount;
    }

    public final ChooserHistory getDataModel() {
        return model;
    }

    public final boolean getShowDefaultActivity() {
        return showDefault;
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 1 is the footer, which can only be the last row; every other row is type 0.
        return showFooter && position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getCount() {
        // Example: 5 activities with the default hidden and present gives 4; a cap of 4 keeps 4;
        // the footer makes 5 rows.
        int model_count = model.getActivityCount();

        // Is the "default" activity shown separately?
        if (!showDefault && model.getDefaultActivity() != null) {
            model_count--;
        }

        // Limit the number of results if needed and add a footer item if requested
        int count = Math.min(model_count, maxActivityCount);

        if (showFooter) {
            count++;
        }

        return count;
    }

    @Override
    public final Object getItem(int position) {
        Object obj = null;

        switch (getItemViewType(position)) {
        case 0:
            int pos = position;

            // When the "default" is shown separately it is skipped in the list,
            // so the activities after it need an offset
            if (!showDefault && model.getDefaultActivity() != null) {
                // Example: with the default hidden, row 0 reads model activity 1 and row 3 reads
                // activity 4.
                pos++;
            }

            obj = model.getActivity(pos);
            break;

        case 1:
            // The footer row has no activity behind it.
            obj = null;
            break;

        default:
            throw new IllegalArgumentException();
        }

        return obj;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
        case 0:
            // A recycled view is reused only if it still has the list-item id; a footer view
            // carries id 1 and is therefore inflated anew here.
            if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
            }

            PackageManager pm = chooserView.context.getPackageManager();
            ImageView icon = (ImageView) convertView.findViewById(R.id.abs__icon);
            ResolveInfo info = (ResolveInfo) getItem(position);
            icon.setImageDrawable(info.loadIcon(pm));

            TextView title = (TextView) convertView.findViewById(R.id.abs__title);
            title.setText(info.loadLabel(pm));

            // setActivated exists from API 11, so highlighting is skipped on older versions.
            if (ActivityChooserView.IS_HONEYCOMB) {
                // Only row 0 is activated, and only when the default is shown and highlighting is
                // on; all other rows are reset because views are recycled.
                if (showDefault && position == 0 && highlightDefault) {
                    convertView.setActivated(true);
                } else {
                    convertView.setActivated(false);
                }
            }

            break;

        case 1:
            // The footer reuses the list-item layout and is tagged with id 1 so it is recognised
            // when recycled; its title is set only on inflation.
            if (convertView == null || convertView.getId() != 1) {
                convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                convertView.setId(1);

                TextView footerTitle = (TextView) convertView.findViewById(R.id.abs__title);
                footerTitle.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
            }

            break;

        default:
            throw new IllegalArgumentException();
        }

        return convertView;
    }
}
