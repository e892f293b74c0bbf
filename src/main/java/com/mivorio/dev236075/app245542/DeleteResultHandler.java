/*
 * Handles the result of deleting a cached file. On success it clears the key's boolean flag, marks
 * the key READY and broadcasts the deletion. On failure it broadcasts an error message.
 */
package com.mivorio.dev236075.app245542;

final class DeleteResultHandler implements DeleteResultListener
{
    final AudioCacheService service;
    final String key;
    final String path;

    DeleteResultHandler(AudioCacheService service, String key, String path)
    {
        super();
        this.service = service;
        this.key = key;
        this.path = path;
    }

    public final void onDeleteResult(boolean result)
    {
        if(result)
        {
            service.cache.putBoolean(key, false);
            service.cache.setState(key, CacheStatus.READY);
            service.broadcastDeleted(key, path);
        }
        else
        {
            // The message is formatted with the file path, not the key.
            String message = service.getString(R.string.unable_to_delete_file, path);
            service.broadcastErrorMessage(key, message);
        }
    }
}
