package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3926AudioConnection implements ServiceConnection {

	final Podcast3926 podcast;
	
	Podcast3926AudioConnection(Podcast3926 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
		this.podcast.audioBound = true;
		// syncPlayback() runs before the playlist checks, whether or not a service was returned.
		Podcast3926.syncPlayback();
		if ((null != this.podcast.playlist) && (null != this.podcast.audioService)) {
			Playlist playlist = this.podcast.audioService.getPlaylist();
			// An empty service playlist gets this screen's playlist. An equal one is
			// adopted and the adapter is pointed at it, so both share one object. A different one
			// is left alone.
			if ((null == playlist) || (playlist.size() == 0)) {
				//Use the new playlist
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.updatePlaylist();
				this.podcast.audioService.setCachingEnabled(Podcast3926.getPlaybackMode());
			} else if (this.podcast.playlist.isSameAs(playlist)) {
				//Use the service's playlist
				this.podcast.playlist = playlist;
				this.podcast.audioService.updatePlaylist();
				this.podcast.audioService.setCachingEnabled(Podcast3926.getPlaybackMode());
				Podcast3926.getPlaybackMode();
				PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(playlist);
				}
			}
			Podcast3926.getPlaybackMode();
			Podcast3926.refreshViews(this.podcast);
			// When a playlist load is pending, playback resumes and track info updates after the
			// views refresh.
			if (this.podcast.pendingSync) {
				Podcast3926.resumePlayback(this.podcast);
				Podcast3926.updateTrackInfo(this.podcast);
			}
		}
		// The menu is rebuilt whether or not a service was obtained.
		this.podcast.invalidateOptionsMenu();
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.podcast.audioBound = false;
	}

}
