/*
 * Deletes one file on AsyncTask's background thread and reports the outcome to the listener on the
 * main thread.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path off the calling thread and passes the result to the listener.
 */
final class DeleteFileTask extends AsyncTask
{
    private final DeleteResultListener listener;

    DeleteFileTask(DeleteResultListener listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        // params[0] must be a String path. File.delete returns false for a missing file or a
        // failed delete, and that is passed on unchanged.
        return Boolean.valueOf(new File((String) params[0]).delete());
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // The Boolean from doInBackground is unboxed here.
        listener.onDeleteResult(((Boolean) result).booleanValue());
    }
}
