/*
 * Maps the ordinals of PlaylistError and RepeatMode constants to fixed case numbers 1 to 3, so a
 * switch can select on those numbers instead of on ordinals.
 */
package com.mivorio.dev236075.app245542;

final class SwitchMapHolder4 {

    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$PlaylistError = new int[ PlaylistError.values().length ];
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

    static {
        // Each slot is filled on its own. A constant that is absent at run time raises
        // NoSuchFieldError, which is swallowed, leaving that slot at 0 and the others intact.
        try { $SwitchMap$com$mivorio$dev236075$app245542$PlaylistError[ PlaylistError.ERROR_SAVING.ordinal() ] = 1; } 
        catch( NoSuchFieldError e ) { ; }
        try { $SwitchMap$com$mivorio$dev236075$app245542$PlaylistError[ PlaylistError.ERROR_LOADING.ordinal() ] = 2; } 
        catch( NoSuchFieldError e ) { ; }
        try { $SwitchMap$com$mivorio$dev236075$app245542$PlaylistError[ PlaylistError.ERROR_EXPANDING.ordinal() ] = 3; } 
        catch( NoSuchFieldError e ) { ; }
        // The array is sized from values().length so every ordinal has a slot.
        $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[ RepeatMode.values().length ];
        try { $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[ RepeatMode.OFF.ordinal() ] = 1; } 
        catch( NoSuchFieldError e ) { ; }
        try { $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[ RepeatMode.ONE_TRACK.ordinal() ] = 2; } 
        catch( NoSuchFieldError e ) { ; }
        try { $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[ RepeatMode.ALL_TRACKS.ordinal() ] = 3; } 
        catch( NoSuchFieldError e ) { ; }
    }
}
