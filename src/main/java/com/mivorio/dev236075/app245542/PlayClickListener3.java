/*
 * On each click it pauses playback for its episode; the byte constructor ignores its byte and
 * delegates.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener3 implements View.OnClickListener {
				
				final Podcast3918_Episode episode;
				
				private PlayClickListener3(Podcast3918_Episode episode) {
					this.episode = episode;
				}
				
				PlayClickListener3(Podcast3918_Episode episode, byte b) {
					this(episode);
				}
				
				@Override
				public void onClick(View v) {
					episode.pausePlayback();
				}
			}
