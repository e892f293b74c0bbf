/*
 * Keeps one process-wide set of fallback ad network objects in static fields, shared by every
 * instance, and forwards Activity lifecycle events to those that exist. bindView advances a shared
 * fallback index and scans from it up to maxFallbackIndex for a network to show in a container
 * view. release resets the index to 0, so after a release the next bind scans from 1. A chosen
 * network gets this manager as callback, is enabled, and is shown in the view that replaces the
 * container. Only networkK is assigned in this class, lazily inside bindView, so the lifecycle
 * forwards reach only a network that an earlier bind created.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;

/**
 * Picks the next fallback ad network and forwards lifecycle calls to the
 * networks that have been created.
 */
public final class FallbackAdManager implements ViewBinder {
	
	/**
	 * Both flags are compile-time constants; debugEnabled gates the LeadBolt branch in bindView
	 * and the first operand of maxFallbackIndex.
	 */
	private static final boolean debugEnabled = false;
	
	private static final boolean testMode = false;
	private static int adIndexC = -1;
	private static int adIndexD = -1;
	private static int adIndexE = -1;
	private static int adIndexF = -1;
	private static int adIndexG = -1;
	private static int adIndexH = 0;
	private static int adIndexI = -1;
	private static int adIndexJ = -1;
	private static int adIndexK = -1;
	private static int adIndexL = -1;
	private static int adIndexM = -1;
	private static int adIndexN = -1;
	private static int adIndexO = -1;
	private static int adIndexP = -1;
	private static int adIndexQ = -1;
	private static int adIndexR = -1;
	private static int adIndexS = -1;
	private static int adIndexT = -1;
	private static int adIndexU = -1;
	private static int adIndexV = -1;
	private static int adIndexW = -1;
	private static int adIndexX = -1;
	private static int adIndexY = -1;
	private static int adIndexZ = -1;
	private static int adIndexUpperA = -1;
	private static int adIndexUpperB = -1;
	private static int adIndexUpperC = -1;
	private static int adIndexUpperD = -1;
	
	private static boolean adEnabled = false;
	
	/**
	 * Networks are static and live for the process, not for one Activity, so the lifecycle methods
	 * take the Activity as a parameter instead of holding one.
	 */
	private static FirstFallbackAd networkF;
	private static SecondFallbackAd networkG;
	private static ThirdFallbackAd networkH;
	private static FourthFallbackAd networkI;
	private static FifthFallbackAd networkJ;
	private static LeadBoltAd networkK;
	private static SeventhFallbackAd networkL;
	private static EighthFallbackAd networkM;
	private static NinthFallbackAd networkN;
	private static TenthFallbackAd networkO;
	private static EleventhFallbackAd networkP;
	private static TwelfthFallbackAd networkQ;
	private static ThirteenthFallbackAd networkR;
	private static FourteenthFallbackAd networkS;
	
	/**
	 * Starts at 0 as a static int default; bindView increments it before scanning, so the first
	 * bind scans from 1.
	 */
	private static int currentFallbackIndex;
	/**
	 * Evaluates to 9 either way: debugEnabled false gives max(0, 9) = 9 and true gives max(1, 9) =
	 * 9.
	 */
	private static final int maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
	
	/**
	 * Has an empty body; initialize calls it.
	 */
	static void init() {
	}
	
	/**
	 * Each network is null-checked, so networks never created are skipped; calls go in field order
	 * F through S.
	 */
	static void destroyAll(final Activity activity) {
		if (networkF != null) {
			networkF.onDestroy(activity);
		}
		if (networkG != null) {
			networkG.onDestroy(activity);
		}
		if (networkH != null) {
			networkH.onDestroy(activity);
		}
		if (networkI != null) {
			networkI.onDestroy(activity);
		}
		if (networkJ != null) {
			networkJ.onDestroy(activity);
		}
		if (networkK != null) {
			networkK.onDestroy(activity);
		}
		if (networkL != null) {
			networkL.onDestroy(activity);
		}
		if (networkM != null) {
			networkM.onDestroy(activity);
		}
		if (networkN != null) {
			networkN.onDestroy(activity);
		}
		if (networkO != null) {
			networkO.onDestroy(activity);
		}
		if (networkP != null) {
			networkP.onDestroy(activity);
		}
		if (networkQ != null) {
			networkQ.onDestroy(activity);
		}
		if (networkR != null) {
			networkR.onDestroy(activity);
		}
		if (networkS != null) {
			networkS.onDestroy(activity);
		}
	}
	
	/**
	 * Called from onActivityResumed, with the same null-check pattern as destroyAll.
	 */
	static void resumeAll(final Activity activity) {
		if (networkF != null) {
			networkF.onResume(activity);
		}
		if (networkG != null) {
			networkG.onResume(activity);
		}
		if (networkH != null) {
			networkH.onResume(activity);
		}
		if (networkI != null) {
			networkI.onResume(activity);
		}
		if (networkJ != null) {
			networkJ.onResume(activity);
		}
		if (networkK != null) {
			networkK.onResume(activity);
		}
		if (networkL != null) {
			networkL.onResume(activity);
		}
		if (networkM != null) {
			networkM.onResume(activity);
		}
		if (networkN != null) {
			networkN.onResume(activity);
		}
		if (networkO != null) {
			networkO.onResume(activity);
		}
		if (networkP != null) {
			networkP.onResume(activity);
		}
		if (networkQ != null) {
			networkQ.onResume(activity);
		}
		if (networkR != null) {
			networkR.onResume(activity);
		}
		if (networkS != null) {
			networkS.onResume(activity);
		}
	}
	
	/**
	 * Called from onActivityStopped rather than onActivityPaused, so networks are paused when the
	 * Activity stops.
	 */
	static void pauseAll(final Activity activity) {
		if (networkF != null) {
			networkF.onPause(activity);
		}
		if (networkG != null) {
			networkG.onPause(activity);
		}
		if (networkH != null) {
			networkH.onPause(activity);
		}
		if (networkI != null) {
			networkI.onPause(activity);
		}
		if (networkJ != null) {
			networkJ.onPause(activity);
		}
		if (networkK != null) {
			networkK.onPause(activity);
		}
		if (networkL != null) {
			networkL.onPause(activity);
		}
		if (networkM != null) {
			networkM.onPause(activity);
		}
		if (networkN != null) {
			networkN.onPause(activity);
		}
		if (networkO != null) {
			networkO.onPause(activity);
		}
		if (networkP != null) {
			networkP.onPause(activity);
		}
		if (networkQ != null) {
			networkQ.onPause(activity);
		}
		if (networkR != null) {
			networkR.onPause(activity);
		}
		if (networkS != null) {
			networkS.onPause(activity);
		}
	}
	
	/**
	 * Only copies each non-null network into a local; it calls no methods and changes no state.
	 */
	static void peek() {
		if (networkF != null) {
			final FirstFallbackAd network = networkF;
		}
		if (networkG != null) {
			final SecondFallbackAd network = networkG;
		}
		if (networkH != null) {
			final ThirdFallbackAd network = networkH;
		}
		if (networkI != null) {
			final FourthFallbackAd network = networkI;
		}
		if (networkJ != null) {
			final FifthFallbackAd network = networkJ;
		}
		if (networkK != null) {
			final LeadBoltAd network = networkK;
		}
		if (networkL != null) {
			final SeventhFallbackAd network = networkL;
		}
		if (networkM != null) {
			final EighthFallbackAd network = networkM;
		}
		if (networkN != null) {
			final NinthFallbackAd network = networkN;
		}
		if (networkO != null) {
			final TenthFallbackAd network = networkO;
		}
		if (networkP != null) {
			final EleventhFallbackAd network = networkP;
		}
		if (networkQ != null) {
			final TwelfthFallbackAd network = networkQ;
		}
		if (networkR != null) {
			final ThirteenthFallbackAd network = networkR;
		}
		if (networkS != null) {
			final FourteenthFallbackAd network = networkS;
		}
	}
	
	/**
	 * Same as peek: it reads each non-null network into a local and nothing else.
	 */
	static void touch() {
		if (networkF != null) {
			final FirstFallbackAd network = networkF;
		}
		if (networkG != null) {
			final SecondFallbackAd network = networkG;
		}
		if (networkH != null) {
			final ThirdFallbackAd network = networkH;
		}
		if (networkI != null) {
			final FourthFallbackAd network = networkI;
		}
		if (networkJ != null) {
			final FifthFallbackAd network = networkJ;
		}
		if (networkK != null) {
			final LeadBoltAd network = networkK;
		}
		if (networkL != null) {
			final SeventhFallbackAd network = networkL;
		}
		if (networkM != null) {
			final EighthFallbackAd network = networkM;
		}
		if (networkN != null) {
			final NinthFallbackAd network = networkN;
		}
		if (networkO != null) {
			final TenthFallbackAd network = networkO;
		}
		if (networkP != null) {
			final EleventhFallbackAd network = networkP;
		}
		if (networkQ != null) {
			final TwelfthFallbackAd network = networkQ;
		}
		if (networkR != null) {
			final ThirteenthFallbackAd network = networkR;
		}
		if (networkS != null) {
			final FourteenthFallbackAd network = networkS;
		}
	}
	
	/**
	 * AdManager's lifecycle calls: started and paused only peek at the networks, resumed and
	 * destroyed pass on to every created network, and stopped pauses them.
	 */
	void initialize() {
		init();
	}

	void onActivityStarted() {
		peek();
	}

	void onActivityResumed(final Activity activity) {
		resumeAll(activity);
	}

	void onActivityPaused() {
		touch();
	}

	void onActivityStopped(final Activity activity) {
		pauseAll(activity);
	}

	void onActivityDestroyed(final Activity activity) {
		destroyAll(activity);
	}

	@Override
	public void release() {
		// The shared index goes back to 0 for every instance, so the next bindView anywhere scans
		// from 1 again.
		final String msg = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
		currentFallbackIndex = 0;
	}

	@Override
	public void bindView(final Activity context, final View container) {
		// A null container returns before the increment, so the shared index does not move.
		if (container == null) {
			return;
		}
		
		final String msg = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
		final String msg2 = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
		
		FallbackAd chosenNetwork = null;
		// The increment happens whether or not a network is chosen, so each bind moves the start
		// forward. Once the index passes 9 the loop body is skipped until release resets it: an
		// index of 9 becomes 10, and the range 10 to 9 is empty.
		++currentFallbackIndex;
		for (int i = currentFallbackIndex; i <= maxFallbackIndex; ++i) {
			// LeadBolt is only picked for index -1 while debugEnabled is set
			if (debugEnabled && (i == -1)) {
				// The LeadBolt instance is created once and reused on later picks.
				if (networkK == null) {
					networkK = new LeadBoltAd();
				}
				chosenNetwork = networkK;
				final String msg3 = "chose LeadBolt, index: " + i;
				break;
			}
		}
		
		if (chosenNetwork != null) {
			// The callback and enabled flag are set before the view is replaced and the ad shown.
			chosenNetwork.callback = this;
			chosenNetwork.enabled = true;
		}
		
		if (chosenNetwork != null) {
			// showIn runs only when replaceView returns a view; otherwise nothing is shown, but
			// the callback and enabled flag stay set.
			final View view = ViewReplacer.replaceView(container, chosenNetwork.getAdId());
			if (view != null) {
				chosenNetwork.showIn(context, view);
			}
		}
	}

}
