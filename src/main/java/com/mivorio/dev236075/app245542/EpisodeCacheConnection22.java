package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the episode screen to the audio cache service. On connect it loads this screen's cache
 * file, then refreshes status, progress and menu for the selected track.
 */
final class EpisodeCacheConnection22 implements ServiceConnection {
    final Podcast3929_Episode episode;

    EpisodeCacheConnection22(Podcast3929_Episode podcast3929_episode) {
        this.episode = podcast3929_episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        episode.audioCache = (AudioCacheService)((ServiceBinder) ibinder).getService();
        episode.cacheBound = true;
        // cacheBound is already true here even when the binder returned no service, so code
        // reading audioCache must still check it for null.
        if (episode.audioCache == null) {
            return;
        }
        episode.audioCache.requestCache("Podcast3929_cache.dat");
        if (episode.playlist != null) {
            AudioItem audioitem = episode.playlist.getItem(episode.trackIndex);
            if (audioitem != null) {
                episode.updateStatusFor(audioitem.getUrl());
                if (episode.audioService != null) {
                    boolean flag;
                    if (episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    // Saved progress is loaded from the cache only when the player is not on this
                    // playlist and track. Otherwise the progress updater fills the seek bar.
                    if (!flag) {
                        episode.updateProgressFor(audioitem.getUrl());
                    }
                } else {
                    episode.updateProgressFor(audioitem.getUrl());
                }
            }
            episode.updateMenuItems();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
