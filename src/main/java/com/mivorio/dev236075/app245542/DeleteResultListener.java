/*
 * Receives true only when the file was actually deleted.
 */
package com.mivorio.dev236075.app245542;

/**
 * Told by DeleteFileTask whether the file was deleted.
 */
public interface DeleteResultListener
{
    void onDeleteResult(boolean result);
}
