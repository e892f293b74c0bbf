package com.mivorio.dev236075.app245542;

/**
 * Listener a screen can hand to its PlaylistAdapter; the screens only ever clear it.
 */
interface PlaylistAdapterListener
{
}
