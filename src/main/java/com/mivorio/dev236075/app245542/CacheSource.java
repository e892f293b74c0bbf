package com.mivorio.dev236075.app245542;

/**
 * Where a cache is read from; Podcast3919 keeps one in an unused field.
 */
final class CacheSource
{
}
