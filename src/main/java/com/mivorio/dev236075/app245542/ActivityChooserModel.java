/*
 * Keeps one shared model per history file name. Each model holds the activities that can handle an
 * intent and a list of chosen-activity records, and it notifies DataSetObservable observers when
 * these change. getInstance creates or reuses a model and queues a HistoryLoader on a single
 * background thread when both flags allow it. chooseActivity and setDefaultActivity append
 * records, which trims the list, queues a HistoryPersister and passes the activities and records
 * to the ResultCallback. The static map is guarded by LOCK and per-model state by dataLock.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable
{
  static final String TAG = ActivityChooserModel.class.getSimpleName();

  private static final Object LOCK = new Object();

  /**
   * Keyed by the name exactly as passed to getInstance, before any .xml suffix is added.
   */
  private static final Map instances = new HashMap();

  /**
   * A single thread runs loaders and persisters one at a time, in the order they were queued.
   */
  private static final Executor executor = Executors.newSingleThreadExecutor();
  final Context context;
  final Object dataLock = new Object();
  final String historyFileName;
  /**
   * Filled only by setIntent. Index 0 is what getDefaultActivity returns and what
   * setDefaultActivity compares against.
   */
  private final List activities = new ArrayList();

  /**
   * Records in insertion order, oldest first, which is why trimHistory removes from index 0.
   */
  final List historyRecords = new ArrayList();

  private ResultCallback persistence = new AppRanker(this, (byte)0);
  private Intent intent;
  /**
   * For example, 52 records with a limit of 50 makes trimHistory drop the two oldest.
   */
  private int historyLimit = 50;

  /**
   * getInstance queues a load only while both canReadHistory and historyChanged are true.
   * historyRead is set at that point, and addHistoricalRecord throws if it was never set.
   */
  private boolean canReadHistory = true;
  private boolean historyRead = false;
  boolean historyChanged = true;
  /**
   * new Handler() binds to the looper of the thread that first calls getInstance for this name.
   */
  final Handler handler;
  private Checkable listener;

  /**
   * Both flags are cleared or set before the loader is queued, so repeated calls queue at most one
   * load until addHistoricalRecord sets canReadHistory again. With an empty or null name the flags
   * still change, but nothing is loaded.
   */
  public static ActivityChooserModel getInstance(Context context, String historyFileName)
  {
    synchronized (LOCK) {
      ActivityChooserModel dataModel = (ActivityChooserModel)instances.get(historyFileName);
      if (dataModel == null) {
        dataModel = new ActivityChooserModel(context, historyFileName);
        instances.put(historyFileName, dataModel);
      }
      synchronized (dataModel.dataLock) {
        if ((dataModel.canReadHistory) && (dataModel.historyChanged)) {
          dataModel.canReadHistory = false;
          dataModel.historyRead = true;
          if (!TextUtils.isEmpty(dataModel.historyFileName)) {
            executor.execute(new HistoryLoader(dataModel, (byte)0));
          }
        }
      }
      return dataModel;
    }
  }

  private ActivityChooserModel(Context context, String historyFileName)
  {
    this.handler = new Handler();
    // Keeping the application context means the static map holds no Activity context.
    this.context = context.getApplicationContext();
    // For example "history" becomes "history.xml", "history.xml" stays as it is, and null or empty
    // is kept unchanged.
    if ((!TextUtils.isEmpty(historyFileName)) && (!historyFileName.endsWith(".xml")))
      this.historyFileName = (historyFileName + ".xml");
    else
      this.historyFileName = historyFileName;
  }

  /**
   * Everything runs under dataLock. After a successful add, the list is trimmed, a persister is
   * queued when the file name is set, and persistHistory pushes the new state to the callback.
   */
  private boolean addHistoricalRecord(HistoricalRecord historicalRecord)
  {
    synchronized (this.dataLock) {
      boolean added = this.historyRecords.add(historicalRecord);
      if (added) {
        this.historyChanged = true;
        trimHistory();

        // Taking dataLock again is allowed because Java monitors are reentrant.
        synchronized (this.dataLock)
        {
          if (!this.historyRead) {
            throw new IllegalStateException("No preceding call to #readHistoricalData");
          }
          // historyChanged is true right after an add. Clearing it and setting canReadHistory
          // means getInstance reloads only after something sets historyChanged again, for example
          // access$2900.
          if (this.historyChanged) {
            this.historyChanged = false;
            this.canReadHistory = true;
            if (!TextUtils.isEmpty(this.historyFileName)) {
              executor.execute(new HistoryPersister(this, (byte)0));
            }
          }
        }

        persistHistory();
      }
      return added;
    }
  }

  /**
   * Does nothing while there is no callback or the activity list is empty. Otherwise it passes a
   * read-only view of the records, then notifies observers.
   */
  final void persistHistory()
  {
    synchronized (this.dataLock) {
      if ((this.persistence != null) && (!this.activities.isEmpty())) {
        ResultCallback persistence = this.persistence;
        Intent intent = this.intent;
        persistence.deliver(this.activities, Collections.unmodifiableList(this.historyRecords));
        notifyChanged();
      }
    }
  }

  /**
   * historyChanged is set only when at least one record is actually removed.
   */
  final void trimHistory()
  {
    List historyRecords = this.historyRecords;
    int pruneCount = historyRecords.size() - this.historyLimit;
    if (pruneCount <= 0) {
      return;
    }
    this.historyChanged = true;
    for (int i = 0; i < pruneCount; i++) {
      HistoricalRecord historicalRecord = (HistoricalRecord)historyRecords.remove(0);
    }
  }

  static boolean access$2900(ActivityChooserModel model)
  {
    model.historyChanged = true;
    return true;
  }

  public final int getActivityCount()
  {
    synchronized (this.dataLock) {
      return this.activities.size();
    }
  }

  /**
   * Compares by reference, so only ResolveInfo objects taken from this model's list are found. Any
   * other object gives -1.
   */
  public final int getActivityIndex(ResolveInfo activity)
  {
    List activities = this.activities;
    int activityCount = activities.size();
    for (int i = 0; i < activityCount; i++) {
      ActivityRecord currentActivity = (ActivityRecord)activities.get(i);
      if (currentActivity.resolveInfo == activity) {
        return i;
      }
    }
    return -1;
  }

  public final ResolveInfo getActivity(int index)
  {
    synchronized (this.dataLock) {
      return ((ActivityRecord)this.activities.get(index)).resolveInfo;
    }
  }

  /**
   * Passing the same Intent reference is a no-op. A new intent rebuilds the list from
   * queryIntentActivities with flags 0 and pushes it to the callback. A null intent just clears
   * the list and notifies observers.
   */
  public final void setIntent(Intent intent)
  {
    synchronized (this.dataLock) {
      if (this.intent != intent) {
        this.intent = intent;
        this.activities.clear();
        if (this.intent != null) {
          List resolveInfos = this.context.getPackageManager().queryIntentActivities(intent, 0);

          int resolveInfoCount = resolveInfos.size();
          for (int i = 0; i < resolveInfoCount; i++) {
            ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
            this.activities.add(new ActivityRecord(this, resolveInfo));
          }

          persistHistory();
        } else {
          notifyChanged();
        }
      }
    }
  }

  public final void setOnChooseActivityListener(Checkable listener)
  {
    this.listener = listener;
  }

  /**
   * Builds an explicit copy of the current intent aimed at the chosen package and class. If a
   * listener is set and isReady returns true, it returns null and records nothing. Otherwise it
   * records a weight of 1.0 and returns the intent.
   */
  public final Intent chooseActivity(int index)
  {
    ActivityRecord chosenActivity = (ActivityRecord)this.activities.get(index);
    ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName, chosenActivity.resolveInfo.activityInfo.name);
    Intent choiceIntent = new Intent(this.intent);
    choiceIntent.setComponent(chosenName);
    if (this.listener != null)
    {
      Intent choiceIntentCopy = new Intent(choiceIntent);
      boolean handled = this.listener.isReady();
      if (handled) {
        return null;
      }
    }

    HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0F);
    addHistoricalRecord(historicalRecord);
    return choiceIntent;
  }

  public final ResolveInfo getDefaultActivity()
  {
    synchronized (this.dataLock) {
      if (!this.activities.isEmpty()) {
        return ((ActivityRecord)this.activities.get(0)).resolveInfo;
      }
    }
    return null;
  }

  /**
   * The recorded weight is 5 plus the current first activity's weight minus the chosen one's. For
   * example, 3.0 and 1.0 give 7.0, and choosing index 0 itself gives 5.0.
   */
  public final void setDefaultActivity(int index)
  {
    ActivityRecord newDefaultActivity = (ActivityRecord)this.activities.get(index);
    ActivityRecord oldDefaultActivity = (ActivityRecord)this.activities.get(0);

    float weight = oldDefaultActivity != null ? 5.0F + (oldDefaultActivity.weight - newDefaultActivity.weight) : 1.0F;

    ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);

    HistoricalRecord historicalRecord = new HistoricalRecord(defaultName, System.currentTimeMillis(), weight);
    addHistoricalRecord(historicalRecord);
  }

}
