/*
 * Checks that Robolectric loads the app's resources, by reading the app_name string, which must be
 * Radio Gallery.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() {
        assertEquals("Radio Gallery", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
