/*
 * Maps each FileError and RepeatMode constant, by its ordinal, to a fixed case number from 1 to 3
 * for switch statements.
 */
package com.mivorio.dev236075.app245542;

final class EnumSwitchMap3 {
    /**
     * Sized by the enum's current constant count; any ordinal left unset stays 0, which matches no
     * case.
     */
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$FileError =
            new int[FileError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

    static {
        // Each assignment has its own catch, so a constant missing from the enum at run time skips
        // only its own slot and leaves the rest of the table filled.
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$FileError[FileError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
