/*
 * Saves a snapshot of the model's history as XML in app-private storage. run copies the records
 * under dataLock, then writes them outside the lock. It uses the tag and attribute names
 * HistoryLoader reads, so a saved file can be loaded back. Errors are logged and never escape run.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history to its file on the model's executor, in the format HistoryLoader
 * reads.
 */
final class HistoryPersister implements Runnable
{
    final ActivityChooserModel model;

    HistoryPersister(ActivityChooserModel model, byte unused)
    {
        this.model = model;
    }

    @Override
    public final void run()
    {
        List records;
        // The copy is taken under the lock, so the file write holds no lock, and later changes to
        // the history do not affect this write.
        synchronized (this.model.dataLock) {
            records = new ArrayList(this.model.historyRecords);
        }
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces the existing file rather than appending to it, so each write
            // holds exactly the current snapshot.
            fos = this.model.context.openFileOutput(this.model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, null);
            serializer.startDocument("UTF-8", Boolean.TRUE);
            serializer.startTag(null, HistoryLoader.TAG_HISTORICAL_RECORDS);
            for (int i = 0; i < records.size(); i++) {
                HistoricalRecord record = (HistoricalRecord)records.get(i);
                serializer.startTag(null, HistoryLoader.TAG_HISTORICAL_RECORD);
                // The flattened form is what the string constructor of HistoricalRecord unflattens
                // again when the file is loaded.
                serializer.attribute(null, HistoryLoader.ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, HistoryLoader.ATTRIBUTE_TIME, String.valueOf(record.time));
                // String.valueOf of a float gives text that Float.parseFloat reads back to the
                // same value.
                serializer.attribute(null, HistoryLoader.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, HistoryLoader.TAG_HISTORICAL_RECORD);
            }
            serializer.endTag(null, HistoryLoader.TAG_HISTORICAL_RECORDS);
            serializer.endDocument();
        } catch (IOException ioe) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + this.model.historyFileName, ioe);
        } catch (IllegalArgumentException iae) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + this.model.historyFileName, iae);
        } catch (IllegalStateException ise) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + this.model.historyFileName, ise);
        } finally {
            // fos stays null if openFileOutput itself failed, so there is nothing to close in that
            // case.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
