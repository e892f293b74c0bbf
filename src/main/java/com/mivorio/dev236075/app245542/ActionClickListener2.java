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
					// repeatMode is read at click time; cycleRepeatMode derives the next mode from
					// it.
					final int curMode = episode.repeatMode;
					episode.cycleRepeatMode(curMode);
				}
			}
