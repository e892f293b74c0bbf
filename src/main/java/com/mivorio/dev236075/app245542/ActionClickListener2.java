package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {
				
				final Podcast3918_Episode episode;
				
				private ActionClickListener2(Podcast3918_Episode episode) {
					this.episode = episode;
				}
				
				ActionClickListener2(Podcast3918_Episode episode, byte b) {
					this(episode);
				}
				
				@Override
				public void onClick(View v) {
					// playMode is read at click time; startPlayback plays the track in it.
					final PlayMode curMode = episode.playMode;
					episode.startPlayback(curMode);
				}
			}
