/*
 * Holds one resolved activity together with the model it belongs to and a mutable weight;
 * ActivityRecord extends it.
 */
package com.mivorio.dev236075.app245542;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a ResolveInfo with a weight. Ordering, equality and hash use only the weight.
 */
public class ActivityEntry implements Comparable {
   final ActivityChooserModel chooser;
   public final ResolveInfo resolveInfo;
   public float weight;

   public ActivityEntry(final ActivityChooserModel chooser, final ResolveInfo info) {
      this.chooser = chooser;
      this.resolveInfo = info;
   }


   @Override
   public int compareTo(final Object otherObj) {
      ActivityEntry other = (ActivityEntry) otherObj;
      // For non-negative weights the float bit patterns rise with the value, so higher weights
      // sort first: this weight 2.0 against another of 1.0 gives a negative result.
      return Float.floatToIntBits(other.weight)
            - Float.floatToIntBits(this.weight);
   }

   @Override
   public boolean equals(final Object object) {
      if (this == object) return true;
      if (object == null) return false;
      if (this.getClass() != object.getClass()) return false;
      ActivityEntry other = (ActivityEntry) object;
      // The bit comparison treats NaN as equal to NaN but 0.0 as unequal to -0.0, unlike ==.
      if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;
      return true;
   }

   @Override
   public int hashCode() {
      // Matches equals: equal weights have equal bits and so equal hashes.
      return 31 + Float.floatToIntBits(weight);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append("resolveInfo:").append(resolveInfo.toString());
      // BigDecimal prints the float's exact binary value, so 0.1f shows as
      // 0.100000001490116119384765625.
      builder.append("; weight:").append(new BigDecimal(weight));
      builder.append("]");
      return builder.toString();
   }
}
