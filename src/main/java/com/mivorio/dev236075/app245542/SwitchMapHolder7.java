/*
 * Maps each PlaylistError and RepeatMode constant, by ordinal, to a case number from 1 to 3 for
 * switching on those enums. Unlisted constants stay 0, and each catch leaves an entry at 0 if that
 * constant is absent at run time.
 */
package com.mivorio.dev236075.app245542;

final class SwitchMapHolder7
{
	static final int[] playlistError = new int[PlaylistError.values().length];
	static final int[] repeatMode;

	static
	{
		try
		{
			playlistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			playlistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			playlistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}

		repeatMode = new int[RepeatMode.values().length];

		try
		{
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
	}
}
