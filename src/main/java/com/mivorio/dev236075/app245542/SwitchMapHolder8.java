/*
 * Holds two lookup tables that turn the ordinals of CacheFileError and RepeatMode into case
 * numbers 1 to 3 for switch statements. Both arrays are sized from values() and filled once in the
 * static initializer when the class first loads.
 */
package com.mivorio.dev236075.app245542;

final class SwitchMapHolder8 {
    /**
     * Maps CacheFileError constants to switch case numbers.
     */
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$CacheFileError =
    new int[CacheFileError.values().length];

    /**
     * Maps RepeatMode constants to switch case numbers.
     */
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

    static {
        // Each assignment sits in its own try, so a constant that cannot be resolved leaves its
        // slot at 0 while the rest still fill. For example, if ERROR_SAVING has ordinal 2, index 2
        // holds 1.
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$CacheFileError[
            CacheFileError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$CacheFileError[
            CacheFileError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$CacheFileError[
            CacheFileError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // Ignore
        }
        // The second table is created here in the static block, after the first table is filled.
        $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode =
        new int[RepeatMode.values().length];
        try {
            // Any ordinal not listed keeps 0, which matches none of the cases 1 to 3.
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[
            RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[
            RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // Ignore
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[
            RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // Ignore
        }
    }
}
