/*
 * Wraps one Android call, Environment.getExternalStorageState, behind a single real check and a
 * long row of forwarding methods. The class holds no state, and its private constructor stops
 * instances, so every call reads the storage state afresh.
 */
package com.mivorio.dev236075.app245542;

import android.os.Environment;

/**
 * Tells whether external storage, which holds the download cache, is mounted and writable. The
 * cache tasks read it under many names; all of them give the same answer.
 */
public final class StorageChecker
{
    private StorageChecker()
    {
    }

    /**
     * True only when the state string equals MEDIA_MOUNTED, so read-only mounts
     * (MEDIA_MOUNTED_READ_ONLY), removed storage and shared storage all give false. Calling equals
     * on the constant means a null state string would give false rather than throw.
     */
    public static boolean isStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Every method from here down returns isStorageAvailable() unchanged, so each is true exactly
     * when external storage is mounted writable. None of them looks at anything besides the
     * storage state, so a change to the check belongs in isStorageAvailable alone.
     */
    public static boolean canDownload() { return isStorageAvailable(); }
    public static boolean canRead() { return isStorageAvailable(); }
    public static boolean canWrite() { return isStorageAvailable(); }
    public static boolean hasFreeSpace() { return isStorageAvailable(); }
    public static boolean isAvailable() { return isStorageAvailable(); }
    public static boolean isCacheAllowed() { return isStorageAvailable(); }
    public static boolean isCacheAvailable() { return isStorageAvailable(); }
    public static boolean isDownloadAllowed() { return isStorageAvailable(); }
    public static boolean isExternalAvailable() { return isStorageAvailable(); }
    public static boolean isExternalStorageAvailable() { return isStorageAvailable(); }
    public static boolean isExternalStorageReady() { return isStorageAvailable(); }
    public static boolean isExternalStorageWritable() { return isStorageAvailable(); }
    public static boolean isLowStorage() { return isStorageAvailable(); }
    public static boolean isMediaMounted() { return isStorageAvailable(); }
    public static boolean isMounted() { return isStorageAvailable(); }
    public static boolean isNetworkAvailable() { return isStorageAvailable(); }
    public static boolean isOffline() { return isStorageAvailable(); }
    public static boolean isOfflineMode() { return isStorageAvailable(); }
    public static boolean isQueuedDownloading() { return isStorageAvailable(); }
    public static boolean isQueueingEnabled() { return isStorageAvailable(); }
    public static boolean isReadable() { return isStorageAvailable(); }
    public static boolean isSdCardAvailable() { return isStorageAvailable(); }
    public static boolean isSdCardPresent() { return isStorageAvailable(); }
    public static boolean isStorageLimited() { return isStorageAvailable(); }
    public static boolean isStorageLow() { return isStorageAvailable(); }
    public static boolean isStorageMounted() { return isStorageAvailable(); }
    public static boolean isStorageReady() { return isStorageAvailable(); }
    public static boolean isStorageSufficient() { return isStorageAvailable(); }
    public static boolean isStorageWritable() { return isStorageAvailable(); }
    public static boolean isWifiAvailable() { return isStorageAvailable(); }
    public static boolean isWritable() { return isStorageAvailable(); }
}
