/*
 * Static holder whose initializer fills both arrays once, when the class is first used. Each array
 * maps a constant's ordinal to case numbers 1 to 3.
 */
package com.mivorio.dev236075.app245542;

// Ordinal lookup tables for switch statements over FileError and RepeatMode
final class SwitchMapHolder5 {
    /**
     * Sized to the FileError constants present at run time. Any slot not assigned below stays 0,
     * which matches no numbered case.
     */
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$FileError = new int[FileError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

    static {
        try {
            // Catching NoSuchFieldError lets class initialization finish when a constant is
            // absent. For example, if ERROR_EXPANDING were missing, only that entry would be
            // skipped.
            $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
