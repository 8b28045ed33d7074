/*
 * Keeps a second set of process-wide static fields whose holder types match SharedState's:
 * fourteen private holders, twenty-eight int slots and a flag. The five releaseHolders methods
 * share one body that copies each non-null holder into a local and assigns no field, so despite
 * their names nothing is released or set to null. No method here resets a slot, and noOpAlt is
 * empty. Everything is static, so all callers share one copy.
 */
package com.mivorio.dev276233.app433380;

public final class StateTracker {

    /**
     * Typed AppConfig like SharedState's configCache; the other thirteen holders take
     * SharedState's names with an Alt suffix.
     */
    private static AppConfig pageCacheF;
    private static StreamingSource fileTrackerAlt;
    private static FileSource fileUpdaterAlt;
    private static ScreenConfig screenConfigAlt;
    private static StateBaseA eventHandlerAlt;
    private static StateBaseB eventInfoAlt;
    private static YStore yStoreAlt;
    private static NavConfig navConfigAlt;
    private static AppAdapter appAdapterAlt;
    private static PageConfig pageConfigAlt;
    private static AppQueue appQueueAlt;
    private static ThemeConfig themeConfigAlt;
    private static MenuConfig menuConfigAlt;
    private static AppRouter appRouterAlt;
    /**
     * Compile-time false; debugEnabledAlt is read only by minBufferSizeAlt.
     */
    private static final boolean debugEnabledAlt = false;
    private static final boolean testModeAlt = false;
    /**
     * Slots run from slotCAlt to slotDdAlt, twenty-eight in all, which is one letter earlier at
     * each end than SharedState's slotD to slotEe.
     */
    private static int slotCAlt = -1;
    private static int slotDAlt = -1;
    private static int slotEAlt = -1;
    private static int slotFAlt = -1;
    private static int slotGAlt = -1;
    /**
     * Only slot here that starts at 0; every other slot starts at -1, and no method shown changes
     * any of them.
     */
    private static int slotHAlt = 0;
    private static int slotIAlt = -1;
    private static int slotJAlt = -1;
    private static int slotKAlt = -1;
    private static int slotLAlt = -1;
    private static int slotMAlt = -1;
    private static int slotNAlt = -1;
    private static int slotOAlt = -1;
    private static int slotPAlt = -1;
    private static int slotQAlt = -1;
    private static int slotRAlt = -1;
    private static int slotSAlt = -1;
    private static int slotTAlt = -1;
    private static int slotUAlt = -1;
    private static int slotVAlt = -1;
    private static int slotWAlt = -1;
    private static int slotXAlt = -1;
    private static int slotYAlt = -1;
    private static int slotZAlt = -1;
    private static int slotAaAlt = -1;
    private static int slotBbAlt = -1;
    private static int slotCcAlt = -1;
    private static int slotDdAlt = -1;
    /**
     * Starts false, and no method in this class sets or clears it; there is no resetPending
     * counterpart here.
     */
    private static boolean resetFlagAlt = false;
    /**
     * Always 9: Math.max(0, 9) with the flag false, and Math.max(1, 9) is still 9 had it been
     * true.
     */
    private static final int minBufferSizeAlt = Math.max(debugEnabledAlt ? 1 : 0, 9);

    /**
     * Reads each of the fourteen holders into a local only when it is non-null and leaves every
     * field, slots included, as it was.
     */
    static void releaseHoldersA() {
        // The null guard means an unset holder is skipped and no read can throw.
        if (pageCacheF != null) {
            AppConfig x = pageCacheF;
        }
        if (fileTrackerAlt != null) {
            StreamingSource x = fileTrackerAlt;
        }
        if (fileUpdaterAlt != null) {
            FileSource x = fileUpdaterAlt;
        }
        if (screenConfigAlt != null) {
            ScreenConfig x = screenConfigAlt;
        }
        if (eventHandlerAlt != null) {
            StateBaseA x = eventHandlerAlt;
        }
        if (eventInfoAlt != null) {
            StateBaseB x = eventInfoAlt;
        }
        if (yStoreAlt != null) {
            YStore x = yStoreAlt;
        }
        if (navConfigAlt != null) {
            NavConfig x = navConfigAlt;
        }
        if (appAdapterAlt != null) {
            AppAdapter x = appAdapterAlt;
        }
        if (pageConfigAlt != null) {
            PageConfig x = pageConfigAlt;
        }
        if (appQueueAlt != null) {
            AppQueue x = appQueueAlt;
        }
        if (themeConfigAlt != null) {
            ThemeConfig x = themeConfigAlt;
        }
        if (menuConfigAlt != null) {
            MenuConfig x = menuConfigAlt;
        }
        if (appRouterAlt != null) {
            AppRouter x = appRouterAlt;
        }
    }

    /**
     * Same body as releaseHoldersA, holder for holder and in the same order.
     */
    static void releaseHoldersB() {
        if (pageCacheF != null) {
            AppConfig x = pageCacheF;
        }
        if (fileTrackerAlt != null) {
            StreamingSource x = fileTrackerAlt;
        }
        if (fileUpdaterAlt != null) {
            FileSource x = fileUpdaterAlt;
        }
        if (screenConfigAlt != null) {
            ScreenConfig x = screenConfigAlt;
        }
        if (eventHandlerAlt != null) {
            StateBaseA x = eventHandlerAlt;
        }
        if (eventInfoAlt != null) {
            StateBaseB x = eventInfoAlt;
        }
        if (yStoreAlt != null) {
            YStore x = yStoreAlt;
        }
        if (navConfigAlt != null) {
            NavConfig x = navConfigAlt;
        }
        if (appAdapterAlt != null) {
            AppAdapter x = appAdapterAlt;
        }
        if (pageConfigAlt != null) {
            PageConfig x = pageConfigAlt;
        }
        if (appQueueAlt != null) {
            AppQueue x = appQueueAlt;
        }
        if (themeConfigAlt != null) {
            ThemeConfig x = themeConfigAlt;
        }
        if (menuConfigAlt != null) {
            MenuConfig x = menuConfigAlt;
        }
        if (appRouterAlt != null) {
            AppRouter x = appRouterAlt;
        }
    }

    /**
     * Identical to releaseHoldersA; any holder added to the class has to go into all five copies
     * to keep them matching.
     */
    static void releaseHoldersC() {
        if (pageCacheF != null) {
            AppConfig x = pageCacheF;
        }
        if (fileTrackerAlt != null) {
            StreamingSource x = fileTrackerAlt;
        }
        if (fileUpdaterAlt != null) {
            FileSource x = fileUpdaterAlt;
        }
        if (screenConfigAlt != null) {
            ScreenConfig x = screenConfigAlt;
        }
        if (eventHandlerAlt != null) {
            StateBaseA x = eventHandlerAlt;
        }
        if (eventInfoAlt != null) {
            StateBaseB x = eventInfoAlt;
        }
        if (yStoreAlt != null) {
            YStore x = yStoreAlt;
        }
        if (navConfigAlt != null) {
            NavConfig x = navConfigAlt;
        }
        if (appAdapterAlt != null) {
            AppAdapter x = appAdapterAlt;
        }
        if (pageConfigAlt != null) {
            PageConfig x = pageConfigAlt;
        }
        if (appQueueAlt != null) {
            AppQueue x = appQueueAlt;
        }
        if (themeConfigAlt != null) {
            ThemeConfig x = themeConfigAlt;
        }
        if (menuConfigAlt != null) {
            MenuConfig x = menuConfigAlt;
        }
        if (appRouterAlt != null) {
            AppRouter x = appRouterAlt;
        }
    }

    /**
     * Identical to releaseHoldersA: guarded reads only, with no assignment to any field.
     */
    static void releaseHoldersD() {
        if (pageCacheF != null) {
            AppConfig x = pageCacheF;
        }
        if (fileTrackerAlt != null) {
            StreamingSource x = fileTrackerAlt;
        }
        if (fileUpdaterAlt != null) {
            FileSource x = fileUpdaterAlt;
        }
        if (screenConfigAlt != null) {
            ScreenConfig x = screenConfigAlt;
        }
        if (eventHandlerAlt != null) {
            StateBaseA x = eventHandlerAlt;
        }
        if (eventInfoAlt != null) {
            StateBaseB x = eventInfoAlt;
        }
        if (yStoreAlt != null) {
            YStore x = yStoreAlt;
        }
        if (navConfigAlt != null) {
            NavConfig x = navConfigAlt;
        }
        if (appAdapterAlt != null) {
            AppAdapter x = appAdapterAlt;
        }
        if (pageConfigAlt != null) {
            PageConfig x = pageConfigAlt;
        }
        if (appQueueAlt != null) {
            AppQueue x = appQueueAlt;
        }
        if (themeConfigAlt != null) {
            ThemeConfig x = themeConfigAlt;
        }
        if (menuConfigAlt != null) {
            MenuConfig x = menuConfigAlt;
        }
        if (appRouterAlt != null) {
            AppRouter x = appRouterAlt;
        }
    }

    /**
     * Identical to releaseHoldersA, so calling any of the five in any order gives the same end
     * state.
     */
    static void releaseHoldersE() {
        if (pageCacheF != null) {
            AppConfig x = pageCacheF;
        }
        if (fileTrackerAlt != null) {
            StreamingSource x = fileTrackerAlt;
        }
        if (fileUpdaterAlt != null) {
            FileSource x = fileUpdaterAlt;
        }
        if (screenConfigAlt != null) {
            ScreenConfig x = screenConfigAlt;
        }
        if (eventHandlerAlt != null) {
            StateBaseA x = eventHandlerAlt;
        }
        if (eventInfoAlt != null) {
            StateBaseB x = eventInfoAlt;
        }
        if (yStoreAlt != null) {
            YStore x = yStoreAlt;
        }
        if (navConfigAlt != null) {
            NavConfig x = navConfigAlt;
        }
        if (appAdapterAlt != null) {
            AppAdapter x = appAdapterAlt;
        }
        if (pageConfigAlt != null) {
            PageConfig x = pageConfigAlt;
        }
        if (appQueueAlt != null) {
            AppQueue x = appQueueAlt;
        }
        if (themeConfigAlt != null) {
            ThemeConfig x = themeConfigAlt;
        }
        if (menuConfigAlt != null) {
            MenuConfig x = menuConfigAlt;
        }
        if (appRouterAlt != null) {
            AppRouter x = appRouterAlt;
        }
    }

    /**
     * Empty body; returns at once without touching any field.
     */
    static void noOpAlt() {
    }

}
