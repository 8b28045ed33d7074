/*
 * Builds the Gallery activity under Robolectric and checks that its list has one row per entry of
 * the page_classes array, with titles as row items. It then taps a row and checks which activity
 * that tap starts.
 */
package com.mivorio.dev276233.app433380;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void listsThePagesByTitleAndOpensTheTappedOne() {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        ListView list = gallery.getListView();
        assertEquals(gallery.getResources().getStringArray(R.array.page_classes).length, list.getCount());
        assertEquals("Website 273581", list.getItemAtPosition(1));

        // Robolectric records started activities instead of launching them, so the intent from
        // this tap is read back from the shadow.
        list.performItemClick(null, 1, 1);

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Website273581.class.getName(), started.getComponent().getClassName());
    }
}
