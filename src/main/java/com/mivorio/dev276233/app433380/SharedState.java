/*
 * Keeps process-wide static state: fourteen private holder fields typed by the app's model and
 * service classes, twenty-eight int slots, and two reset flags. resetFlags is the only method that
 * writes anything, and it works in two steps around resetPending. The five verifyHolders methods
 * share one body that only reads the holders, and noOp is empty. Every member is static, so all
 * callers share the same values.
 */
package com.mivorio.dev276233.app433380;

public final class SharedState {

    /**
     * The fourteen holders are private and this class has no setter for them, so only code inside
     * SharedState can assign them.
     */
    private static AppConfig configCache;
    private static StreamingSource fileTracker;
    private static FileSource fileUpdater;
    private static ScreenConfig screenConfig;
    private static StateBaseA eventHandler;
    private static StateBaseB eventInfo;
    private static YStore yStore;
    private static NavConfig navConfig;
    private static AppAdapter appAdapter;
    private static PageConfig pageConfig;
    private static AppQueue appQueue;
    private static ThemeConfig themeConfig;
    private static MenuConfig menuConfig;
    private static AppRouter appRouter;
    /**
     * When true, the next resetFlags call restores the upper slot range; resetFlags clears it
     * whether or not it was set.
     */
    private static boolean resetPending;
    /**
     * Compile-time false; debugEnabled is read only by minBufferSize, where it cannot change the
     * result.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testMode = false;
    /**
     * Every slot starts at -1. slotD through slotQ, fourteen slots, lie outside the range
     * resetFlags restores and keep their values across a reset.
     */
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = -1;
    private static int slotH = -1;
    private static int slotI = -1;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW = -1;
    private static int slotX = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotAa = -1;
    private static int slotBb = -1;
    private static int slotCc = -1;
    private static int slotDd = -1;
    private static int slotEe = -1;
    /**
     * Restored to false together with slotR to slotEe when a pending reset runs.
     */
    private static boolean resetFlag = false;
    /**
     * Fixed at 9 either way: Math.max(0, 9) is 9 with debugEnabled false, and Math.max(1, 9) would
     * still be 9.
     */
    private static final int minBufferSize = Math.max(debugEnabled ? 1 : 0, 9);

    /**
     * When resetPending is true, the fourteen slots slotR to slotEe go back to -1 and resetFlag to
     * false. Example: with resetPending true and slotR = 5, one call leaves slotR at -1 and
     * resetPending false. A second call then finds resetPending false and touches no slot.
     */
    static void resetFlags() {
        if (resetPending) {
            resetFlag = false;
            slotR = -1;
            slotS = -1;
            slotT = -1;
            slotU = -1;
            slotV = -1;
            slotW = -1;
            slotX = -1;
            slotY = -1;
            slotZ = -1;
            slotAa = -1;
            slotBb = -1;
            slotCc = -1;
            slotDd = -1;
            slotEe = -1;
        }
        // Sits outside the if so that every call ends with resetPending false, and repeat calls
        // change nothing until the flag is set again.
        resetPending = false;
    }

    /**
     * Visits the fourteen holders in declaration order and copies each non-null one into a local;
     * no field is assigned, so calling it before or after resetFlags leaves state the same.
     */
    static void verifyHolders() {
        // A null holder is skipped by its guard, so none of these reads can throw.
        if (configCache != null) {
            AppConfig x = configCache;
        }
        if (fileTracker != null) {
            StreamingSource x = fileTracker;
        }
        if (fileUpdater != null) {
            FileSource x = fileUpdater;
        }
        if (screenConfig != null) {
            ScreenConfig x = screenConfig;
        }
        if (eventHandler != null) {
            StateBaseA x = eventHandler;
        }
        if (eventInfo != null) {
            StateBaseB x = eventInfo;
        }
        if (yStore != null) {
            YStore x = yStore;
        }
        if (navConfig != null) {
            NavConfig x = navConfig;
        }
        if (appAdapter != null) {
            AppAdapter x = appAdapter;
        }
        if (pageConfig != null) {
            PageConfig x = pageConfig;
        }
        if (appQueue != null) {
            AppQueue x = appQueue;
        }
        if (themeConfig != null) {
            ThemeConfig x = themeConfig;
        }
        if (menuConfig != null) {
            MenuConfig x = menuConfig;
        }
        if (appRouter != null) {
            AppRouter x = appRouter;
        }
    }

    /**
     * Same body as verifyHolders, holder for holder; a holder added to the class has to be added
     * to all five copies to keep them matching.
     */
    static void verifyHoldersSecond() {
        if (configCache != null) {
            AppConfig x = configCache;
        }
        if (fileTracker != null) {
            StreamingSource x = fileTracker;
        }
        if (fileUpdater != null) {
            FileSource x = fileUpdater;
        }
        if (screenConfig != null) {
            ScreenConfig x = screenConfig;
        }
        if (eventHandler != null) {
            StateBaseA x = eventHandler;
        }
        if (eventInfo != null) {
            StateBaseB x = eventInfo;
        }
        if (yStore != null) {
            YStore x = yStore;
        }
        if (navConfig != null) {
            NavConfig x = navConfig;
        }
        if (appAdapter != null) {
            AppAdapter x = appAdapter;
        }
        if (pageConfig != null) {
            PageConfig x = pageConfig;
        }
        if (appQueue != null) {
            AppQueue x = appQueue;
        }
        if (themeConfig != null) {
            ThemeConfig x = themeConfig;
        }
        if (menuConfig != null) {
            MenuConfig x = menuConfig;
        }
        if (appRouter != null) {
            AppRouter x = appRouter;
        }
    }

    /**
     * Identical to verifyHolders: reads the non-null holders into locals and assigns nothing.
     */
    static void verifyHoldersThird() {
        if (configCache != null) {
            AppConfig x = configCache;
        }
        if (fileTracker != null) {
            StreamingSource x = fileTracker;
        }
        if (fileUpdater != null) {
            FileSource x = fileUpdater;
        }
        if (screenConfig != null) {
            ScreenConfig x = screenConfig;
        }
        if (eventHandler != null) {
            StateBaseA x = eventHandler;
        }
        if (eventInfo != null) {
            StateBaseB x = eventInfo;
        }
        if (yStore != null) {
            YStore x = yStore;
        }
        if (navConfig != null) {
            NavConfig x = navConfig;
        }
        if (appAdapter != null) {
            AppAdapter x = appAdapter;
        }
        if (pageConfig != null) {
            PageConfig x = pageConfig;
        }
        if (appQueue != null) {
            AppQueue x = appQueue;
        }
        if (themeConfig != null) {
            ThemeConfig x = themeConfig;
        }
        if (menuConfig != null) {
            MenuConfig x = menuConfig;
        }
        if (appRouter != null) {
            AppRouter x = appRouter;
        }
    }

    /**
     * Identical to verifyHolders; reading a holder here never changes any slot or flag.
     */
    static void verifyHoldersFourth() {
        if (configCache != null) {
            AppConfig x = configCache;
        }
        if (fileTracker != null) {
            StreamingSource x = fileTracker;
        }
        if (fileUpdater != null) {
            FileSource x = fileUpdater;
        }
        if (screenConfig != null) {
            ScreenConfig x = screenConfig;
        }
        if (eventHandler != null) {
            StateBaseA x = eventHandler;
        }
        if (eventInfo != null) {
            StateBaseB x = eventInfo;
        }
        if (yStore != null) {
            YStore x = yStore;
        }
        if (navConfig != null) {
            NavConfig x = navConfig;
        }
        if (appAdapter != null) {
            AppAdapter x = appAdapter;
        }
        if (pageConfig != null) {
            PageConfig x = pageConfig;
        }
        if (appQueue != null) {
            AppQueue x = appQueue;
        }
        if (themeConfig != null) {
            ThemeConfig x = themeConfig;
        }
        if (menuConfig != null) {
            MenuConfig x = menuConfig;
        }
        if (appRouter != null) {
            AppRouter x = appRouter;
        }
    }

    /**
     * Identical to verifyHolders, with the same fourteen guarded reads in the same order.
     */
    static void verifyHoldersFifth() {
        if (configCache != null) {
            AppConfig x = configCache;
        }
        if (fileTracker != null) {
            StreamingSource x = fileTracker;
        }
        if (fileUpdater != null) {
            FileSource x = fileUpdater;
        }
        if (screenConfig != null) {
            ScreenConfig x = screenConfig;
        }
        if (eventHandler != null) {
            StateBaseA x = eventHandler;
        }
        if (eventInfo != null) {
            StateBaseB x = eventInfo;
        }
        if (yStore != null) {
            YStore x = yStore;
        }
        if (navConfig != null) {
            NavConfig x = navConfig;
        }
        if (appAdapter != null) {
            AppAdapter x = appAdapter;
        }
        if (pageConfig != null) {
            PageConfig x = pageConfig;
        }
        if (appQueue != null) {
            AppQueue x = appQueue;
        }
        if (themeConfig != null) {
            ThemeConfig x = themeConfig;
        }
        if (menuConfig != null) {
            MenuConfig x = menuConfig;
        }
        if (appRouter != null) {
            AppRouter x = appRouter;
        }
    }

    /**
     * Empty body; calling it changes no state.
     */
    static void noOp() {
    }

}
