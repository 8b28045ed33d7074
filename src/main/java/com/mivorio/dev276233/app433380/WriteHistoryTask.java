/*
 * Saves a ChooserHistory's records as an XML file when run. It takes a snapshot of the records
 * under the owner's dataLock, then writes the file outside the lock, so the list can change while
 * the write is in progress. The file name and context come from the owner.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of a model's history records to its history file, oldest first, as
 * historical-record elements with the activity's flattened name, the time and the weight.
 */
final class WriteHistoryTask implements Runnable {

    /**
     * Element and attribute names of the file format; each record becomes one historical-record
     * element inside the single historical-records root.
     */
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    final ChooserHistory owner;

    WriteHistoryTask(ChooserHistory owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        List records;
        synchronized (owner.dataLock) {
            // The lock is held only for the copy, so slow file output never blocks other users of
            // dataLock, and changes made during the write go to the next run.
            records = new ArrayList(owner.historyRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file and keeps it to this app.
            out = owner.context.openFileOutput(owner.historyFile, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            // UTF-8 is declared both on the stream and in the XML header, so the two always agree;
            // true marks the document as standalone.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_RECORDS);
            // Records are written in list order. An empty list still yields a file with an empty
            // root element.
            for (int i = 0, count = records.size(); i < count; i++) {
                ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
                serializer.startTag(null, TAG_RECORD);
                serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, TAG_RECORD);
            }
            serializer.endTag(null, TAG_RECORDS);
            // endDocument closes any open tags and flushes the serializer's output before the
            // stream is closed.
            serializer.endDocument();
        } catch (IOException e) {
            // Only I/O failures are caught; they are logged, and the file may be left partly
            // written.
            Log.e(ChooserHistory.TAG, "Error writing history file " + owner.historyFile, e);
        } finally {
            if (out != null) {
                try {
                    // Closing always runs, even after a failure; a failed close is ignored, since
                    // the write has already ended.
                    out.close();
                } catch (IOException ignored) { }
            }
        }
    }
}
