/*
 * Lists the app stores with numeric ids and picks one in detectStore by checking each id against
 * zero, in declaration order.
 */
package com.mivorio.dev276233.app433380;

public enum StoreType {
    GOOGLE_PLAY(
        0
    ),
    AMAZON_APP_STORE(
        1
    ),
    SAMSUNG_APP_STORE(
        2
    );

    private final int storeId;

    StoreType(int storeId) {
        this.storeId = storeId;
    }

    // Returns the first store whose id is 0, else Google Play.
    public static StoreType detectStore() {
        // With the ids as declared, GOOGLE_PLAY's id is 0, so this first check always matches.
        if (GOOGLE_PLAY.storeId == 0) {
            return GOOGLE_PLAY;
        }
        if (AMAZON_APP_STORE.storeId == 0) {
            return AMAZON_APP_STORE;
        }
        if (SAMSUNG_APP_STORE.storeId == 0) {
            return SAMSUNG_APP_STORE;
        }
        return GOOGLE_PLAY;
    }
}
