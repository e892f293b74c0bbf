/*
 * Holds lookup tables that map ErrorState and RepeatMode constants, by ordinal, to case numbers 1
 * to 3 for switch statements over those enums.
 */
package com.mivorio.dev236075.app245542;

final class SwitchMaps{
  /**
   * The array length follows the enum size, so every ordinal has a slot; slots never assigned stay
   * 0.
   */
  static final int[] $SwitchMap$com$mivorio$dev236075$app245542$ErrorState = new int[ErrorState.values().length];
  static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

  static{
    // Each entry sits in its own try, so a constant missing at run time throws NoSuchFieldError
    // for that entry only, leaving its slot 0 and the others filled.
    try{
      $SwitchMap$com$mivorio$dev236075$app245542$ErrorState[ErrorState.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e){
    }
    try{
      $SwitchMap$com$mivorio$dev236075$app245542$ErrorState[ErrorState.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e){
    }
    try{
      $SwitchMap$com$mivorio$dev236075$app245542$ErrorState[ErrorState.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e){
    }
    // Sized from RepeatMode.values() before any of its entries are written, so every RepeatMode
    // ordinal indexes a slot.
    $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
    try{
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e){
    }
    try{
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e){
    }
    try{
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e){
    }
  }
}
