/*
 * Runnable that loads the XML file named by owner.historyFile into a fresh list, appends the
 * owner's in-memory records after it, and swaps the merged list in under owner.dataLock. Parsing
 * finishes before the lock is taken, so a malformed file only logs and leaves owner.historyRecords
 * untouched. When the merge changes the list, historyChanged is set and a ServiceRefresher is
 * posted to owner.handler. Once the file is open, the stream is closed on every path.
 */
package com.mivorio.dev276233.app433380;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model's history file into its records, then has the owner trim and re-sort on the
 * owner's handler. A missing file means no history yet and is not an error.
 */
final class ReadHistoryTask implements Runnable {

    /**
     * Model that supplies the context, file name, lock, record list, change flag and handler that
     * this task reads and updates.
     */
    final ChooserHistory owner;

    ReadHistoryTask(ChooserHistory owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FileInputStream in;
        // openFileInput reads from the app's private files. The early return below sits outside
        // the later try, so there is no stream to close on that path.
        try {
            in = owner.context.openFileInput(owner.historyFile);
        } catch (FileNotFoundException e) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // Skips the prolog and any leading text up to the first start tag. An empty file
            // reaches END_DOCUMENT with a null name, and the check below throws.
            int type = parser.next();
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next();
            }
            if (!WriteHistoryTask.TAG_RECORDS.equals(parser.getName())) {
                throw new XmlPullParserException("History file does not start with " + WriteHistoryTask.TAG_RECORDS);
            }
            List readRecords = new ArrayList();
            // Only start tags are examined, so text and end tags between records are skipped.
            // Every start tag after the root must be a record.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!WriteHistoryTask.TAG_RECORD.equals(parser.getName())) {
                    throw new XmlPullParserException("History file is not well-formed");
                }
                String activity = parser.getAttributeValue(null, WriteHistoryTask.ATTRIBUTE_ACTIVITY);
                // A non-numeric time or weight raises NumberFormatException, which ends the read
                // before any record is merged.
                long time = Long.parseLong(parser.getAttributeValue(null, WriteHistoryTask.ATTRIBUTE_TIME));
                float weight = Float.parseFloat(parser.getAttributeValue(null, WriteHistoryTask.ATTRIBUTE_WEIGHT));
                readRecords.add(new ActivityTimeWeight(activity, time, weight));
            }
            synchronized (owner.dataLock) {
                // The file holds the older records; those added since the model was made follow
                // them, and a record already read is not added twice.
                List records = owner.historyRecords;
                // contains relies on ActivityTimeWeight equality. For example, file records A,B
                // and memory records B,C merge to A,B,C.
                for (int i = 0, count = records.size(); i < count; i++) {
                    if (!readRecords.contains(records.get(i))) {
                        readRecords.add(records.get(i));
                    }
                }
                // For example, file A and memory A,B merge to A,B, the same size as before, so the
                // list is left as it is and nothing is posted.
                if (readRecords.size() == records.size()) {
                    return;
                }
                // The same list object is refilled rather than replaced, so every holder of
                // owner.historyRecords sees the merged contents.
                records.clear();
                records.addAll(readRecords);
                owner.historyChanged = true;
                // Posting defers the refresh to the handler's thread instead of running it here
                // under dataLock.
                owner.handler.post(new ServiceRefresher(this));
            }
        } catch (XmlPullParserException e) {
            // All three parse failures are logged the same way and leave the owner's records and
            // historyChanged unchanged.
            Log.e(ChooserHistory.TAG, "Error reading history file " + owner.historyFile, e);
        } catch (IOException e) {
            Log.e(ChooserHistory.TAG, "Error reading history file " + owner.historyFile, e);
        } catch (NumberFormatException e) {
            Log.e(ChooserHistory.TAG, "Error reading history file " + owner.historyFile, e);
        } finally {
            try {
                // A failure to close is ignored, because the records have already been read or the
                // read has already failed.
                in.close();
            } catch (IOException ignored) { }
        }
    }
}
