/*
 * Each table is indexed by an enum constant's ordinal and holds that constant's case number, 1 to
 * 3. Any slot left unset stays 0, which matches no case.
 */
package com.mivorio.dev236075.app245542;

// Lookup tables used by switch statements over FileError and RepeatMode.
final class PlayerSwitchMaps {
   static final int[] $SwitchMap$com$mivorio$dev236075$app245542$FileError = new int[FileError.values().length];
   static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

   static {
      // Each entry is set in its own try block. A constant absent at run time throws
      // NoSuchFieldError and is skipped, and the other entries are still filled.
      try {
         $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      // For example, RepeatMode.ONE_TRACK at ordinal k makes slot k of this table hold 2.
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
      try {
         $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
