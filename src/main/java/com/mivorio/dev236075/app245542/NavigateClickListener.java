/*
 * Click handler that starts playback on its episode screen in the episode's current playMode; the
 * byte argument of the package constructor is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class NavigateClickListener implements View.OnClickListener
{
	final Podcast3908_Episode episode;
	 
    private NavigateClickListener(Podcast3908_Episode podcast3908_episode)
    {
        super();
        episode = podcast3908_episode;
    }


    NavigateClickListener(Podcast3908_Episode podcast3908_episode, byte unused)
    {
        this(podcast3908_episode);
    }

    @Override
    public final void onClick(View view)
    {
        episode.startPlayback(episode.playMode);
    }
}
