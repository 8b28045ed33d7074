/*
 * Reorders the chooser's candidate list whenever the lists change: each candidate's weight is
 * reset to zero, then the history entries add their weight to the candidate with the same package
 * name, with more recent entries (from the end of the history list) counting more. The candidates
 * are finally sorted by their own ordering.
 */
package com.mivorio.dev276233.app433380;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreSorter implements ListsChangeListener {
    final ChooserHistory owner;
    /**
     * Package name to candidate, cleared and rebuilt on each call.
     */
    private final Map packageScores;

    private PackageScoreSorter(ChooserHistory owner) {
        this.owner = owner;
        this.packageScores = new HashMap();
    }

    /**
     * The byte argument is ignored; this only delegates.
     */
    PackageScoreSorter(ChooserHistory owner, byte b) {
        this(owner);
    }

    @Override
    public final void onListsChanged(List list1, List list2) {
        float num;
        Map map = this.packageScores;
        map.clear();
        int size = list1.size();
        int max = 0;
        while(true) {
            // Duplicate package names among candidates keep only the last one in the map, so
            // earlier duplicates stay at zero weight.
            if (max >= size) {
                // Walk the history from the last entry backwards, decaying the factor by 0.95 after each match.
                max = list2.size() - 1;
                num = 1.0f;
                while(true) {
                    if (max < 0) {
                        // An empty history leaves every weight at zero before sorting.
                        Collections.sort(list1);
                        return;
                    }
                    ActivityTimeWeight atw = (ActivityTimeWeight)list2.get(max);
                    ResolveWeight rw = (ResolveWeight) map.get(atw.activity.getPackageName());
                    if (rw != null) {
                        // Example: three matching entries of weight 1, newest first, add 1 + 0.95
                        // + 0.9025 = 2.8525. Entries with no matching candidate leave the factor
                        // unchanged.
                        rw.weight += atw.weight * num;
                        num *= 0.95f;
                    }
                    max--;
                }
            } else {
                ResolveWeight rw = (ResolveWeight) list1.get(max);
                rw.weight = 0.0f;
                map.put(rw.resolveInfo.activityInfo.packageName, rw);
                max++;
            }
        }
    }
}
