/*
 * Maps the ordinals of ErrorState and RepeatMode to fixed case numbers 1 to 3, for use as switch
 * keys. Each slot is filled in its own try. A constant missing at run time then leaves only its
 * slot at 0 instead of failing class loading.
 */
package com.mivorio.dev236075.app245542;

final class ErrorAndRepeatSwitchMap
{
	/**
	 * Sized to values().length, so every ordinal has a slot; ordinals not set below stay 0.
	 */
	static final int[] $SwitchMap$com$mivorio$dev236075$app245542$ErrorState = new int[ErrorState.values().length];
	static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

	static
	{
		try
		{
			$SwitchMap$com$mivorio$dev236075$app245542$ErrorState[ErrorState.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev236075$app245542$ErrorState[ErrorState.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev236075$app245542$ErrorState[ErrorState.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
		// Sized the same way after the ErrorState slots are filled. For example, ALL_TRACKS always
		// maps to 3, whatever its ordinal.
		$SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) { }
	}
}
