/*
 * Launcher list activity: the page_titles resource fills a simple text list, and a tap looks up
 * the class name at the same index in page_classes and hands both to ActivityLauncher.
 */
package com.mivorio.dev276233.app433380;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start page: lists the app's pages by title from the page table and opens the tapped one.
 * Home/up on a page comes back here.
 */
public class Gallery extends SherlockListActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.page_titles)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes both arrays, so page_classes must list one class per title, in the same
        // order.
        String[] classes = getResources().getStringArray(R.array.page_classes);
        String[] titles = getResources().getStringArray(R.array.page_titles);
        ActivityLauncher.launchActivityByName(this, classes[position], titles[position]);
    }
}
