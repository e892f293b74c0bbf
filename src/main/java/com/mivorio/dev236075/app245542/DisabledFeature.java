/*
 * An ad banner that reports itself disabled and refuses every operation: it never counts as ready
 * or showable, attach adds nothing and returns false, and both banner dimensions are zero.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledFeature extends AdBannerBase {

		@Override
		protected final boolean isEnabled() {
			return false;
		}

		@Override
		public final boolean canShow(final Activity activity) {
			return false; //Dummy
		}

		@Override
		protected final boolean isReady(final Activity activity, final View ad) {
			return false; //Dummy
		}

		/**
		 * Returning false without touching the container leaves the given layout unchanged.
		 */
		@Override
		public final boolean attach(final Activity activity, final ViewGroup container,
			final ScrollDirection scrollDirection) {
			return false; //Dummy
		}

		@Override
		protected final int getBannerWidth(){
			return 0; //Dummy
		}

		@Override
		protected final int getBannerHeight() {
			return 0; //Dummy
		}

	}
