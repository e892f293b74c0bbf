/*
 * Receives focus gains and losses; canDuck says whether playback may continue at a lower volume.
 */
package com.mivorio.dev236075.app245542;

public interface FocusListener
{
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
