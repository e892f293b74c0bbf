/*
 * Holds lookup tables that map the ordinal of each CacheFileError and RepeatMode constant to a
 * fixed case number from 1 to 3. Switches over these enums can then use stable numbers even if the
 * enum order changes.
 */
package com.mivorio.dev236075.app245542;

final class SwitchMapHolder
{
  static final int[] $SwitchMap$com$mivorio$dev236075$app245542$CacheFileError = new int[CacheFileError.values().length];
  static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

  static
  {
    // A constant missing at run time raises NoSuchFieldError, which is swallowed so the other
    // entries still load; that slot stays 0 and matches no case.
    try
    {
      $SwitchMap$com$mivorio$dev236075$app245542$CacheFileError[CacheFileError.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev236075$app245542$CacheFileError[CacheFileError.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev236075$app245542$CacheFileError[CacheFileError.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
  }
}
