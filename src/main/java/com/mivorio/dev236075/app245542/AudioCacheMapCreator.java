/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel and allocates AudioCacheMap
 * arrays of the requested size.
 */
package com.mivorio.dev236075.app245542;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new AudioCacheMap(parcel, (byte)0);
    }

    public final Object[] newArray(int size)
    {
        return new AudioCacheMap[size];
    }
}
