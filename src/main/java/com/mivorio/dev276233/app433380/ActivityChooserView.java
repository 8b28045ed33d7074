/*
 * Shows the activities of a ChooserHistory model as an action view: a default button, an overflow
 * button and a list popup fed by ChooserAdapter. The constructor wires both buttons and the
 * popup's clicks to one ChooserClickHandler. updateAppearance decides whether the default button
 * shows, which in turn changes measuring and which rows the popup lists. setActivityChooserModel
 * must come before showPopup, or showPopupUnchecked throws. While the popup is open a global
 * layout listener is registered; onLayout then re-runs showPopupUnchecked, and dismissPopup or
 * detaching removes the listener.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share provider's action view: a button that starts the default activity of its
 * {@link ChooserHistory} and a button that opens the list of the other activities in a popup.
 * It lays out ActionBarSherlock's abs__activity_chooser_view.
 */
public class ActivityChooserView extends ViewGroup {

    /** Rows can show an activated state from Honeycomb on. */
    static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ChooserAdapter adapter;
    final FrameLayout defaultActivityButton;
    final FrameLayout expandActivityOverflowButton;
    /**
     * Registered with the model in onAttachedToWindow and unregistered in onDetachedFromWindow, so
     * only an attached view follows model changes.
     */
    final ActivityChooserDataObserver modelDataSetObserver;
    /**
     * May stay null; showPopupUnchecked then skips telling it that the popup opened.
     */
    ActionProvider provider;
    PopupWindow.OnDismissListener onDismissListener;
    /**
     * showPopup always resets this to false; while it is true, a newly opened popup lists the
     * default activity highlighted.
     */
    boolean selectingDefaultActivity;
    int initialActivityCount = 4;
    private final ChooserClickHandler clickHandler;
    private final ChooserLayoutListener layoutListener;
    private final View content;
    /**
     * Saved at construction because updateAppearance clears the content background when no
     * activity resolves and must be able to put this one back.
     */
    private final Drawable contentBackground;
    private final ImageView defaultActivityButtonImage;
    private final ImageView expandActivityOverflowButtonImage;
    /**
     * The larger of half the screen width and the dialog width dimension; for example a 720 px
     * wide screen and a 320 px dimension give 360 px, and the popup is never wider than that.
     */
    private final int listPopupMaxWidth;
    /**
     * Null until getListPopupWindow first needs it; isShowingPopup treats null as closed.
     */
    private IcsListPopupWindow listPopupWindow;

    public ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        // Inflated with attachToRoot true so the layout's views become children of this group and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        clickHandler = new ChooserClickHandler(this, (byte) 0);
        layoutListener = new ChooserLayoutListener(this);
        modelDataSetObserver = new ActivityChooserDataObserver(this);

        content = findViewById(R.id.abs__activity_chooser_view_content);
        contentBackground = content.getBackground();

        defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(clickHandler);
        defaultActivityButton.setOnLongClickListener(clickHandler);
        defaultActivityButtonImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);

        expandActivityOverflowButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
        expandActivityOverflowButton.setOnClickListener(clickHandler);
        expandActivityOverflowButtonImage = (ImageView) expandActivityOverflowButton.findViewById(R.id.abs__image);

        adapter = new ChooserAdapter(this, (byte) 0);
        adapter.registerDataSetObserver(new ActivityChooserObserver(this));

        Resources resources = context.getResources();
        listPopupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
    }

    /**
     * An open popup is closed and reopened so its rows and width are rebuilt from the new model;
     * showPopup then starts again from initialActivityCount.
     */
    public void setActivityChooserModel(ChooserHistory model) {
        adapter.setDataModel(model);
        if (isShowingPopup()) {
            dismissPopup();
            showPopup();
        }
    }

    public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandActivityOverflowButtonImage.setImageDrawable(drawable);
    }

    public void setExpandActivityOverflowButtonContentDescription(CharSequence description) {
        expandActivityOverflowButton.setContentDescription(description);
    }

    public void setProvider(ActionProvider provider) {
        this.provider = provider;
    }

    /**
     * Opens the list with at most initialActivityCount rows. Returns false when it is already
     * open or the view is not attached.
     */
    public boolean showPopup() {
        // A null window token means the view is not attached, and the popup would have nothing to
        // anchor to.
        if (isShowingPopup() || getWindowToken() == null) {
            return false;
        }
        selectingDefaultActivity = false;
        showPopupUnchecked(initialActivityCount);
        return true;
    }

    /**
     * Shows up to maxActivityCount activities; when more resolve, the last row is the "see all"
     * footer. Integer.MAX_VALUE lists them all.
     */
    void showPopupUnchecked(int maxActivityCount) {
        if (adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setActivityChooserModel?");
        }
        // dismissPopup and onDetachedFromWindow remove this listener again.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        final boolean defaultActivityButtonShown = defaultActivityButton.getVisibility() == VISIBLE;
        final int activityCount = adapter.getActivityCount();
        // The default activity is not listed while its button shows it, so one more activity fits
        // without a footer.
        final int offset = defaultActivityButtonShown ? 1 : 0;
        // Example with the default button shown and maxActivityCount 4: six activities exceed 4 +
        // 1, so the footer shows and only 3 activities are listed, 4 rows in all; five activities
        // do not exceed 5, so the four non-default ones fill all 4 rows.
        if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + offset) {
            adapter.setShowFooter(true);
            adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            adapter.setShowFooter(false);
            adapter.setMaxActivityCount(maxActivityCount);
        }

        IcsListPopupWindow popupWindow = getListPopupWindow();
        // When the popup is already open, as when onLayout calls in, only the counts above change;
        // highlighting and width stay as they were.
        if (!popupWindow.isShowing()) {
            // While a default is being picked, or there is no default button, the default is
            // listed too (highlighted in the first case).
            if (selectingDefaultActivity || !defaultActivityButtonShown) {
                adapter.setShowDefaultAndHighlight(true, defaultActivityButtonShown);
            } else {
                adapter.setShowDefaultAndHighlight(false, false);
            }
            // The adapter's measured content width, capped at listPopupMaxWidth.
            popupWindow.setContentWidth(Math.min(adapter.measureContentWidth(), listPopupMaxWidth));
            popupWindow.show();
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
            popupWindow.getListView().setContentDescription(context.getString(R.string.abs__activitychooserview_choose_application));
        }
    }

    /**
     * Returns true whether or not a popup was open; the layout listener is removed only while the
     * observer is alive, since a dead ViewTreeObserver cannot be used.
     */
    public boolean dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
        return true;
    }

    public boolean isShowingPopup() {
        return listPopupWindow != null && listPopupWindow.isShowing();
    }

    public ChooserHistory getDataModel() {
        return adapter.getDataModel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only when a model is already set at attach time.
        ChooserHistory model = adapter.getDataModel();
        if (model != null) {
            model.registerObserver(modelDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChooserHistory model = adapter.getDataModel();
        if (model != null) {
            // An IllegalStateException from unregistering is swallowed, so detaching goes on to
            // remove the layout listener.
            try {
                model.unregisterObserver(modelDataSetObserver);
            } catch (IllegalStateException notRegistered) { }
        }
        // Removed here as well, since the popup may still be open when the view leaves the window.
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without the default button the view takes the whole offered height, like a plain
        // action button.
        if (defaultActivityButton.getVisibility() != VISIBLE) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        content.layout(0, 0, right - left, bottom - top);
        if (isShowingPopup()) {
            // Re-run with the adapter's current limit so the open popup follows the new layout.
            showPopupUnchecked(adapter.getMaxActivityCount());
        }
    }

    IcsListPopupWindow getListPopupWindow() {
        if (listPopupWindow == null) {
            // Created once and reused: the adapter, this view as anchor, modality and the click
            // handler for item clicks and dismissal are set only here.
            listPopupWindow = new IcsListPopupWindow(getContext());
            listPopupWindow.setAdapter(adapter);
            listPopupWindow.setAnchorView(this);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(clickHandler);
            listPopupWindow.setOnDismissListener(clickHandler);
        }
        return listPopupWindow;
    }

    /**
     * The overflow button is enabled while anything is listed; the default button shows the
     * first activity's icon while any activity resolves.
     */
    void updateAppearance() {
        expandActivityOverflowButton.setEnabled(adapter.getCount() > 0);
        if (adapter.getActivityCount() > 0) {
            defaultActivityButton.setVisibility(VISIBLE);
            ResolveInfo activity = adapter.getDefaultActivity();
            defaultActivityButtonImage.setImageDrawable(activity.loadIcon(context.getPackageManager()));
            content.setBackgroundDrawable(contentBackground);
        } else {
            defaultActivityButton.setVisibility(View.GONE);
            // With no activity the content loses its background, leaving just the overflow button.
            content.setBackgroundDrawable(null);
        }
    }
}
