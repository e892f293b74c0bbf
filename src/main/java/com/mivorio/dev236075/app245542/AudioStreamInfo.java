/*
 * Builds a StreamInfo from only a url and a live flag, with every numeric statistic zero.
 */
package com.mivorio.dev236075.app245542;

/**
 * The stream facts an AudioItem knows by itself: its address and whether it is a live stream.
 * It has no server statistics.
 */
public final class AudioStreamInfo extends StreamInfo
{
    AudioStreamInfo(String url, boolean live)
    {
        super(url, 0, 0, 0, 0, 0, 0, "", live);
    }
}
