/*
 * Loads persisted usage history from an XML file and merges it into an ActivityChooserModel. run
 * opens and parses the file on the calling thread, then posts merge to the model's handler with
 * the parsed records. merge builds the union under the model's dataLock, and only when it has more
 * records does it replace the history, trim it and persist it. Any parse or number error is logged
 * and leaves the history untouched.
 */
package com.mivorio.dev236075.app245542;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file on the model's executor and merges the records, ahead of any
 * made since, into the model's history on the main thread. A missing file leaves the history as it
 * is.
 */
final class HistoryLoader implements Runnable
{
    /**
     * HistoryPersister writes with these same names, so the two sides must change together.
     */
    static final String TAG_HISTORICAL_RECORDS = "historical-records";
    static final String TAG_HISTORICAL_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    final ActivityChooserModel model;

    HistoryLoader(ActivityChooserModel model, byte unused)
    {
        this.model = model;
    }

    @Override
    public final void run()
    {
        FileInputStream fis;
        try {
            // A missing file is a normal first run: nothing is logged and nothing is merged.
            fis = this.model.context.openFileInput(this.model.historyFileName);
        } catch (FileNotFoundException fnfe) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, null);
            int type = XmlPullParser.START_DOCUMENT;
            // Skips anything before the first element, such as the XML declaration. The root
            // element must be historical-records.
            while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
                type = parser.next();
            }
            if (!TAG_HISTORICAL_RECORDS.equals(parser.getName())) {
                throw new XmlPullParserException("Share records file does not start with " + TAG_HISTORICAL_RECORDS);
            }
            final List readRecords = new ArrayList();
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Any other element inside the root, at any depth, aborts the whole file.
                if (!TAG_HISTORICAL_RECORD.equals(parser.getName())) {
                    throw new XmlPullParserException("Share records file not well-formed");
                }
                String activity = XmlUtils.getAttributeValue(parser, ATTRIBUTE_ACTIVITY);
                // A missing or non-numeric time or weight throws NumberFormatException, which is
                // caught below, so every record read so far is dropped.
                long time = Long.parseLong(XmlUtils.getAttributeValue(parser, ATTRIBUTE_TIME));
                float weight = Float.parseFloat(XmlUtils.getAttributeValue(parser, ATTRIBUTE_WEIGHT));
                readRecords.add(new HistoricalRecord(activity, time, weight));
            }
            // The post happens only after the loop has finished, so a file that fails partway
            // never changes the history.
            this.model.handler.post(new Runnable() {
                @Override
                public void run() {
                    merge(readRecords);
                }
            });
        } catch (XmlPullParserException xppe) {
            Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + this.model.historyFileName, xppe);
        } catch (IOException ioe) {
            Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + this.model.historyFileName, ioe);
        } catch (NumberFormatException nfe) {
            Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + this.model.historyFileName, nfe);
        } finally {
            // The stream is closed on every path once it has been opened, including after an
            // error.
            try {
                fis.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * The read records come first, the ones added since the load started after them; a record
     * already present is kept once.
     */
    final void merge(List readRecords)
    {
        synchronized (this.model.dataLock) {
            // The set keeps the order in which records are first seen and drops duplicates by
            // HistoricalRecord.equals. For example, read [A, B] with history [B, C] gives [A, B,
            // C].
            Set uniqueRecords = new LinkedHashSet(readRecords);
            List historyRecords = this.model.historyRecords;
            uniqueRecords.addAll(historyRecords);
            // When the union holds as many records as the history already does, nothing is
            // replaced, trimmed or written again.
            if (uniqueRecords.size() == historyRecords.size()) {
                return;
            }
            historyRecords.clear();
            historyRecords.addAll(uniqueRecords);
            ActivityChooserModel.access$2900(this.model);
            // Trimming comes before persisting, so the file always matches the trimmed list.
            this.model.trimHistory();
            this.model.persistHistory();
        }
    }
}
