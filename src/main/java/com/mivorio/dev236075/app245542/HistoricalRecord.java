/*
 * Holds one use of an activity: which activity, when, and with what weight. Two records are equal
 * only when all three fields match, and hashCode uses the same three fields, so records can be
 * deduplicated safely in hash-based sets. toString prints the weight exactly through BigDecimal.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Immutable record of one activity use with its time and weight; equality and hashCode cover all
 * three fields.
 */
public final class HistoricalRecord {

	public final ComponentName activity;
	public final long time;
	public final float weight;

	/**
	 * Nothing is checked here: the activity may be null, and any time or weight is accepted.
	 */
	public HistoricalRecord(final ComponentName aActivity, final long aTime,
			final float aWeight) {
		activity = aActivity;
		time = aTime;
		weight = aWeight;
	}

	public HistoricalRecord(final String aActivity, final long aTime, final float aWeight) {
		// A string not in flattened component form yields a null activity, which equals and
		// hashCode accept.
		this(ComponentName.unflattenFromString(aActivity), aTime, aWeight);
	}

	@Override
	public boolean equals(final Object object) {
		boolean result = false;
		if (this == object) {
			result = true;
		} else if (object == null) {
			result = false;
		} else if (getClass() != object.getClass()) {
			result = false;
		} else {
			final HistoricalRecord other = (HistoricalRecord) object;
			if (activity == null) {
				if (other.activity != null) {
					return false;
				}
			} else if (!activity.equals(other.activity)) {
				return false;
			}
			if (time != other.time) {
				result = false;
			} else if (Float.floatToIntBits(weight) != Float
					.floatToIntBits(other.weight)) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// A null activity contributes 0, matching equals, where two null activities count as
		// equal.
		int result = 31 + ((activity == null) ? 0 : activity.hashCode());
		// Folds the 64-bit time into 32 bits by XOR of its two halves.
		result = result * 31 + (int) (time ^ (time >>> 32));
		result = result * 31 + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append("[");
		result.append("; activity:").append(activity);
		result.append("; time:").append(time);
		// BigDecimal prints the float's exact binary value, e.g. 0.1f shows as
		// 0.100000001490116119384765625.
		result.append("; weight:").append(new BigDecimal(weight));
		result.append("]");
		return result.toString();
	}

}
