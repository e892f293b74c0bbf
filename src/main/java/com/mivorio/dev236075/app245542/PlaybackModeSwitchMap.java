/*
 * Builds lookup tables from enum ordinals to case numbers 1 to 3 for ErrorType and RepeatMode, so
 * a switch can branch on table[value.ordinal()]; RepeatMode.ONE_TRACK, for example, maps to 2.
 * Each store catches NoSuchFieldError, so a constant absent at run time leaves its slot at 0 and
 * the other entries still load.
 */
package com.mivorio.dev236075.app245542;

final class PlaybackModeSwitchMap {
	static final int[] $SwitchMap$com$mivorio$dev236075$app245542$ErrorType = new int[ErrorType.values().length];
	static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;
	
	static {
		try {
			$SwitchMap$com$mivorio$dev236075$app245542$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev236075$app245542$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev236075$app245542$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError e) { }
		// This array is created inside the static block after the ErrorType entries, while the
		// ErrorType array is created in its declaration.
		$SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError e) { }
	}

}
