/*
 * Scores the activities of a chooser model from usage history and sorts them. deliver resets every
 * entry's weight to zero and indexes entries by package name. It then walks the history from the
 * last record to the first, adding each matching record's weight times a shrinking factor. Finally
 * it sorts the list using the entries' own ordering.
 */
package com.mivorio.dev236075.app245542;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Weights activities by their history, newest records counting most, then sorts them.
final class AppRanker implements ResultCallback
{
	final ActivityChooserModel activity;
	/**
	 * Package name to entry, cleared and rebuilt on each deliver call; two entries with the same
	 * package keep only the later one.
	 */
	private final Map infoByPackage;

  private AppRanker(ActivityChooserModel model)
  {
		this.activity = model;
		this.infoByPackage = new HashMap();
	}

  AppRanker(ActivityChooserModel model, byte unused)
  {
	  this(model);
  }

  public final void deliver(List activities, List history) {
		Map byPackage = this.infoByPackage;
		byPackage.clear();
		int count = activities.size();

		int index;
		for(index = 0; index < count; ++index) {
			ActivityEntry entry = (ActivityEntry)activities.get(index);
			entry.weight = 0.0F;
			String packageName = entry.resolveInfo.activityInfo.packageName;
			byPackage.put(packageName, entry);
		}

		index = history.size() - 1;
		float factor = 1.0F;

		while(true) {
			if(index < 0) {
				Collections.sort(activities);
				return;
			}

			HistoricalRecord record = (HistoricalRecord)history.get(index);
			String packageName = record.activity.getPackageName();
			Object found = byPackage.get(packageName);
			ActivityEntry entry = (ActivityEntry)found;
			if(entry != null) {
				float oldWeight = entry.weight;
				float added = record.weight * factor;
				float newWeight = oldWeight + added;
				entry.weight = newWeight;
				// The factor shrinks only after a matching record, so unmatched records do not age
				// later ones; e.g. two matching records of weight 1 add 1.0 and then 0.95.
				factor *= 0.95F;
			}

			--index;
		}
	}
}
