/*
 * Applies playlist manager results to the list screen. A loaded or expanded playlist becomes the
 * screen's playlist, with repeat set to OFF and the screen's shuffle mode. It is then reconciled
 * with the audio service: a service list that matches keeps its current track and its repeat mode,
 * while a service playing an unrelated list is left alone. A not-loaded result falls back to
 * expansion. The LOADED and EXPANDED branches share their logic, but only LOADED saves the
 * playlist afterwards and only EXPANDED stops the refresh spinner; an ERROR with status
 * ERROR_EXPANDING also stops it.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3926$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast3926 podcast;

	public Podcast3926$PlaylistManagerReceiver(Podcast3926 podcast) {
		this.podcast = podcast;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();                    
		if("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the screen's playlist is replaced. It is true when a service is
			// bound and either has no playlist or holds the list the screen showed until now; it
			// is used at the end to push the new list to the service.
			boolean autoPlay = podcast.audioService != null &&                               
				(podcast.audioService.getPlaylist() == null || 
				podcast.audioService.getPlaylist().isSameAs(podcast.playlist));                               
			// The screen's copy starts with repeat off. When the lists are synced below, the
			// service's repeat mode replaces it.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			// The manager hands its result over through a static current playlist, not through the
			// intent. A null result means there is nothing to apply, and the rest of the branch is
			// skipped.
			Playlist loadedPlaylist = Podcast3926_PlaylistManager.getCurrentPlaylist();
			if(loadedPlaylist != null) {
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				if(podcast.audioService != null && loadedPlaylist != null) {
					Playlist audioPlaylist = podcast.audioService.getPlaylist();
					boolean syncPlaylist = true;
					// With no service playlist, syncPlaylist stays true and the service simply
					// receives the new list below.
					if(audioPlaylist != null) {                                                                
						Playlist.clearHistory();
						if(!(audioPlaylist.isSameAs(podcast.playlist))) {
							// Carry-over path. It keeps the service's current index, unless that
							// index is -1 or the service's item at that index differs from its
							// current item; in that case the current item is looked up in the
							// loaded list.
							if(audioPlaylist.isSameAs(loadedPlaylist)) {                                        
							//audioPlaylist includes loadedPlaylist or is loadedPlaylist
								int audioPlaylistCurrentIndex = audioPlaylist.getCurrentIndex();
								int newIndex = audioPlaylistCurrentIndex;

							//Is the current song the same?
								if(audioPlaylistCurrentIndex == -1 ||
									!AudioItem.isSameItem(audioPlaylist
									.getItem(audioPlaylistCurrentIndex),
									podcast.audioService.getCurrentItem())) {
								//Must find the current song and then use that to
								//sync the playlist up to the displayed list
									AudioItem currentItem = podcast.audioService.getCurrentItem();
									int currentIndex = -1;
									if(currentItem != null) {
										// The lookup is first by item, then by URL string, so an
										// item rebuilt from a new expansion still matches by its
										// address. If neither lookup finds it, the result stays
										// -1.
										currentIndex = loadedPlaylist.indexOf(currentItem);
										if(currentIndex == -1) {
											currentIndex = loadedPlaylist.indexOf(currentItem.getUrl());
										}
									}
									newIndex = currentIndex;                                                   	
								}
								// hasItem rejects -1 and out-of-range values. A current item
								// missing from the new list therefore leaves the loaded list's own
								// current index untouched.
								if(loadedPlaylist.hasItem(newIndex)) {
									loadedPlaylist.setCurrentIndex(newIndex);
								}                                                                                   
							} else {
							//Another playlist is being played: leave the audio service alone
								syncPlaylist = false;
							}
						}
						// The service's repeat mode overrides the OFF set above, so syncing does
						// not change repeat behaviour for the listener.
						if(syncPlaylist) {
							//Sync repeat mode
							loadedPlaylist.setRepeatMode(podcast.audioService.getRepeatMode());
						}
					}
					if(syncPlaylist) {
						// setPlaylist followed by updatePlaylist is the pair this screen always
						// uses when handing a list to the service.
						podcast.audioService.setPlaylist(loadedPlaylist);
						podcast.audioService.updatePlaylist();
					}
				}
				// Rebinds the adapter to the new list and restores the saved scroll position.
				podcast.updateListAdapter(podcast.getListView());                                                
				//Also save it so it is synced properly
				podcast.savePlaylist();   				

				// autoPlay was judged against the previous list, so a service that held that list
				// now receives its replacement.
				if(autoPlay) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
				}
				// The options menu is rebuilt because the visibility of goto-current-track depends
				// on the playlist.
				podcast.invalidateOptionsMenu();
			}
		} else if("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {            
			// No usable saved playlist, so a fresh expansion is requested. Its result arrives
			// later as PLAYLIST_EXPANDED or ERROR.
			podcast.expandPlaylist();            	
		} else if("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {            	            	                                            
			// Same reconciliation as the PLAYLIST_LOADED branch above; the comments there apply
			// here.
			boolean autoPlay = podcast.audioService != null &&                               
				(podcast.audioService.getPlaylist() == null || 
				podcast.audioService.getPlaylist().isSameAs(podcast.playlist));                                
			RepeatMode repeatMode = RepeatMode.OFF;
        	ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist loadedPlaylist = Podcast3926_PlaylistManager.getCurrentPlaylist();
			if(loadedPlaylist != null) {     
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				if(podcast.audioService != null && loadedPlaylist != null) {
					Playlist audioPlaylist = podcast.audioService.getPlaylist(); 
					boolean syncPlaylist = true;                                                               
					if(audioPlaylist != null) {                                                                
						Playlist.clearHistory();
						if(!(audioPlaylist.isSameAs(podcast.playlist))) {
							if(audioPlaylist.isSameAs(loadedPlaylist)) {                                        
							//audioPlaylist includes loadedPlaylist or is loadedPlaylist
								int audioPlaylistCurrentIndex = audioPlaylist.getCurrentIndex();
								int newIndex = audioPlaylistCurrentIndex;
							//Is the current song the same?
								if(audioPlaylistCurrentIndex == -1 ||
									!AudioItem.isSameItem(audioPlaylist
									.getItem(audioPlaylistCurrentIndex),
									podcast.audioService.getCurrentItem())) {
								//Must find the current song and then use that to
								//sync the playlist up to the displayed list
									AudioItem currentItem = podcast.audioService.getCurrentItem();
									int currentIndex = -1;
									if(currentItem != null) {
										currentIndex = loadedPlaylist.indexOf(currentItem);
										if(currentIndex == -1) {
											currentIndex = loadedPlaylist.indexOf(currentItem.getUrl());
										}
									}
									newIndex = currentIndex;                                                   	
								}
								if(loadedPlaylist.hasItem(newIndex)) {
									loadedPlaylist.setCurrentIndex(newIndex);
								}                                                                                   
							} else {
							//Another playlist is being played: leave the audio service alone
								syncPlaylist = false;
							}
						}
						if(syncPlaylist) {
							//Sync repeat mode
							loadedPlaylist.setRepeatMode(podcast.audioService.getRepeatMode());
						}
					}
					if(syncPlaylist) {
						podcast.audioService.setPlaylist(loadedPlaylist);
						podcast.audioService.updatePlaylist();
					}
				}    

				podcast.updateListAdapter(podcast.getListView());                                                

				if(autoPlay) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.updatePlaylist();
				}
				podcast.invalidateOptionsMenu();
			}  
			// Runs even when the manager returned no playlist, so the spinner stops either way.
			podcast.hideRefreshProgress();    	              	              
		} else if("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {            	            	
            //Do nothing
		} else if("com.mivorio.dev236075.app245542.Podcast3926.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if(statusName != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant. Only ERROR_EXPANDING has an effect here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status) {
				case ERROR_EXPANDING:
					podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}            	                                	
	}
}
