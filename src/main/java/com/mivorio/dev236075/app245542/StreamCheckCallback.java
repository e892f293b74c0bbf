/*
 * Decides what follows a stream check. An offline stream or a file error shows an error message;
 * otherwise playback stops and a retry is posted.
 */
package com.mivorio.dev236075.app245542;

final class StreamCheckCallback implements MetadataListener
{
    final AudioService service;

    StreamCheckCallback(AudioService service)
    {
        super();
        this.service = service;
    }

    public final void onStreamInfo(StreamInfo streamInfo)
    {
        // StreamInfo.empty() is compared by identity as the no-result marker and is handled like
        // null.
        if(streamInfo != null && streamInfo != StreamInfo.empty())
        {
            if(!streamInfo.isAvailable())
            {
                AudioService.showError(service, service.getString(R.string.shoutcast_stream_offline));
            }
            else if(!service.fileError)
            {
                // The retry is posted 100 ms ahead; focus is then released and the state set to
                // Stopped before playback stops.
                service.handler.postDelayed(service.retryRunnable, 100);
                service.focusHelper.abandonFocus();
                service.state = PlayerState.Stopped;
                AudioService.stopPlayback(service);
            }
            else
            {
                AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
            }
        }
        else
        {
            AudioService.showError(service, service.getString(R.string.error_accessing_audio_file));
        }
    }
}
