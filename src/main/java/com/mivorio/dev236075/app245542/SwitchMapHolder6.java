/*
 * Both arrays are filled once, when the class is first loaded. ErrorType's ERROR_SAVING,
 * ERROR_LOADING and ERROR_EXPANDING become 1, 2 and 3, and RepeatMode's OFF, ONE_TRACK and
 * ALL_TRACKS become 1, 2 and 3. Any other constant stays 0. Each assignment has its own try, so a
 * constant that no longer exists fails only its own entry and the rest still fill.
 */
package com.mivorio.dev236075.app245542;

// ordinal lookup tables used by switch statements over ErrorType and RepeatMode
final class SwitchMapHolder6 {
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$ErrorType = new int[ErrorType.values().length];
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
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
