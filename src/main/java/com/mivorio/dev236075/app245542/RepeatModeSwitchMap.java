/*
 * Tables that map enum ordinals to case numbers starting at 1, for switches over FileResult and
 * RepeatMode. Each slot is set inside its own try, so a constant missing at run time raises a
 * NoSuchFieldError that is swallowed; that slot stays 0, which matches no case, and the other
 * slots still fill.
 */
package com.mivorio.dev236075.app245542;

final class RepeatModeSwitchMap {
    /**
     * Indexed by FileResult ordinal: ERROR_SAVING maps to 1, ERROR_LOADING to 2, ERROR_EXPANDING
     * to 3, and any other constant stays 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$FileResult = new int[FileResult.values().length];
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$FileResult[FileResult.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$FileResult[FileResult.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$FileResult[FileResult.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        // Sized from RepeatMode.values() at class init: OFF maps to 1, ONE_TRACK to 2, ALL_TRACKS
        // to 3, and any other constant stays 0.
        $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
    }
}
