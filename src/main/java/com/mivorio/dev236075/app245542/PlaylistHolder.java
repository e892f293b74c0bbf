package com.mivorio.dev236075.app245542;

/**
 * Owner of a PlaylistEntry (a feed's channel record).
 */
final class PlaylistHolder
{
}
