/*
 * Focus states: no focus without ducking, no focus with ducking allowed, or focused.
 */
package com.mivorio.dev236075.app245542;

enum AudioFocusState
{
    NoFocusNoDuck, NoFocusCanDuck, Focused
}
