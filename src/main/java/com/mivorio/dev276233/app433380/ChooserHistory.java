/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * and a capped list of past choices. getInstance creates or reuses the model and queues a read of
 * the file on a single background thread. Each choice or default change adds a weighted,
 * time-stamped record, trims the list, queues a write on that same thread and passes activities
 * and history to the ListsChangeListener. Observers are notified after each reorder or intent
 * change, and dataLock guards the lists and flags.
 */
package com.mivorio.dev276233.app433380;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistory extends DataSetObservable {

    final static String TAG = ChooserHistory.class.getSimpleName();
    /**
     * Guards modelsByFile, so every caller asking for the same file name gets the same instance.
     */
    private static final Object LOCK = new Object();
    final Handler handler;
    final Context context;
    final Object dataLock = new Object();
    final List historyRecords;
    private static final Executor executor;
    private static final Map modelsByFile;
    final String historyFile;
    private final List activities;
    private ListsChangeListener persistence;
    private int historySize;
    private boolean canReadHistory;
    private boolean historyRead;
    boolean historyChanged;
    private Stoppable listener;
    private Intent intent;

    static {
        executor = Executors.newSingleThreadExecutor();
        modelsByFile = new HashMap();
    }

    private ChooserHistory(Context context, String historyFile) {
        activities = new ArrayList();
        historyRecords = new ArrayList();
        persistence = new PackageScoreSorter(ChooserHistory.this, (byte) 0);
        // At most 50 history records are kept; trimHistory drops the oldest beyond that.
        historySize = 50;
        // Starting with canReadHistory and historyChanged both true lets the first getInstance
        // call queue a read and set historyRead.
        canReadHistory = true;
        historyRead = false;
        historyChanged = true;
        handler = new Handler();
        this.context = context.getApplicationContext();
        // A name such as "history" becomes "history.xml"; an empty or null name is kept as is, and
        // then no read or write task is ever queued.
        if (!TextUtils.isEmpty(historyFile) && !historyFile.endsWith(".xml")) {
            this.historyFile = historyFile + ".xml";
        } else {
            this.historyFile = historyFile;
        }
    }

    public static ChooserHistory getInstance(Context context, String historyFile) {
        ChooserHistory dataModel;
        synchronized (LOCK) {
            dataModel = (ChooserHistory) modelsByFile.get(historyFile);
            if (dataModel == null) {
                dataModel = new ChooserHistory(context, historyFile);
                modelsByFile.put(historyFile, dataModel);
            }
            synchronized (dataModel.dataLock) {
                // Clearing canReadHistory stops later calls from queueing another read until a
                // write sets it back; historyRead marks that a read was requested, which
                // addHistoricalRecord requires.
                if (dataModel.canReadHistory && dataModel.historyChanged) {
                    dataModel.canReadHistory = false;
                    dataModel.historyRead = true;
                    if (!TextUtils.isEmpty(dataModel.historyFile)) {
                        executor.execute(new ReadHistoryTask(dataModel));
                    }
                }
            }
        }
        return dataModel;
    }

    private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
        synchronized (dataLock) {
            final boolean added = historyRecords.add(historicalRecord);
            if (added) {
                historyChanged = true;
                trimHistory();

                // Throws if no getInstance call ever requested a read. The write goes to the same
                // single-thread executor, so it runs after any read queued before it.
                synchronized (dataLock) {
                    if (!historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    if (historyChanged) {
                        historyChanged = false;
                        canReadHistory = true;
                        if (!TextUtils.isEmpty(historyFile)) {
                            executor.execute(new WriteHistoryTask(ChooserHistory.this));
                        }
                    }
                }

                updateActivities();
            }
            return added;
        }
    }

    final void updateActivities() {
        synchronized (dataLock) {
            // Nothing is reordered or announced while no activities are loaded; the listener only
            // gets a read-only view of the history.
            if (persistence != null && !activities.isEmpty()) {
                persistence.onListsChanged(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    final void trimHistory() {
        final List historyRecords = this.historyRecords;
        // Example: 53 records with a cap of 50 give pruneCount 3, so the three oldest records at
        // the front are removed.
        final int pruneCount = historyRecords.size() - historySize;
        if (pruneCount <= 0) {
            return;
        }
        historyChanged = true;
        for (int i = 0; i < pruneCount; i++) {
            historyRecords.remove(0);
        }
    }

    // =========================================================================
    // Public Methods
    // =========================================================================

    public final int getActivityCount() {
        synchronized (dataLock) {
            return activities.size();
        }
    }

    /**
     * Matches by reference, so only ResolveInfo objects held by this model are found; any other
     * object gives -1.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List activities = this.activities;
        for (int i = 0, count = activities.size(); i < count; i++) {
            ResolveWeight activityResolveWeight = (ResolveWeight) activities.get(i);
            if (activityResolveWeight.resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (dataLock) {
            return ((ResolveWeight) activities.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (dataLock) {
            // Passing the same Intent object again does nothing; a different one rebuilds the
            // activity list from the package manager, and null leaves it empty and only notifies
            // observers.
            if (this.intent != intent) {
                this.intent = intent;
                activities.clear();
                if (this.intent != null) {
                    List resolveInfos = context.getPackageManager().queryIntentActivities(this.intent, 0);
                    for (int i = 0, count = resolveInfos.size(); i < count; i++) {
                        final ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                        activities.add(new ResolveWeight(ChooserHistory.this, resolveInfo));
                    }

                    updateActivities();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setOnChooseListener(Stoppable listener) {
        this.listener = listener;
    }

    public final Intent chooseActivity(int index) {
        final ResolveWeight chosenResolveWeight = (ResolveWeight) activities.get(index);
        final ComponentName chosenName = new ComponentName(chosenResolveWeight.resolveInfo.activityInfo.packageName, chosenResolveWeight.resolveInfo.activityInfo.name);

        // The copy names the chosen package and class explicitly, so it resolves to that one
        // activity.
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(chosenName);

        if (listener != null) {
            new Intent(choiceIntent);
            // A stopped listener cancels the choice: null is returned and no history record is
            // added.
            if (listener.isStopped()) {
                return null;
            }
        }

        // Each completed choice is recorded with weight 1.0 and the current time.
        final long now = System.currentTimeMillis();
        final float weight = 1.0F;
        addHistoricalRecord(new ActivityTimeWeight(chosenName, now, weight));

        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (dataLock) {
            if (!activities.isEmpty()) {
                return ((ResolveWeight) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    public final void setDefaultActivity(int index) {
        final ResolveWeight newDefaultResolveWeight = (ResolveWeight) activities.get(index);
        final ResolveWeight oldDefaultResolveWeight = (ResolveWeight) activities.get(0);

        float weight;
        if (oldDefaultResolveWeight != null) {
            // Example: a first entry weighing 3.0 and a chosen entry weighing 1.5 give a record
            // weight of 6.5, the gap plus 5; a null first entry gives 1.0.
            weight = (oldDefaultResolveWeight.weight - newDefaultResolveWeight.weight) + 5F;
        } else {
            weight = 1.0F;
        }
        final ComponentName defaultName = new ComponentName(newDefaultResolveWeight.resolveInfo.activityInfo.packageName, newDefaultResolveWeight.resolveInfo.activityInfo.name);

        final long now = System.currentTimeMillis();
        addHistoricalRecord(new ActivityTimeWeight(defaultName, now, weight));
        return;
    }
}
