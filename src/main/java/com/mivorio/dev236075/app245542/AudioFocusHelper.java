/*
 * Wraps AudioManager focus for the music stream and turns focus-change events into FocusListener
 * calls. A gain maps to onFocusGained, a full or transient loss to onFocusLost(false), and a loss
 * that allows ducking to onFocusLost(true).
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    AudioManager audioManager;
    FocusListener listener;

    public AudioFocusHelper(Context context, FocusListener focusListener)
    {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        listener = focusListener;
    }

    public boolean abandonFocus()
    {
        // A result of 1 is AudioManager's request-granted code, so true means the call succeeded.
        return 1 == audioManager.abandonAudioFocus(this);
    }

    public boolean requestFocus(int durationHint)
    {
        return 1 == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // With no listener, every change is dropped; other focus codes, such as transient gains,
        // pass through the switch unhandled.
        if(listener != null)
        {
            switch(focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
            }
        }
    }
}
