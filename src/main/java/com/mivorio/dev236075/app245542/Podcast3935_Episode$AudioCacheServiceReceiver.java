/*
 * Turns cache-service broadcasts into screen updates for the episode activity it was built with,
 * and starts playback when a finished download asks for autoplay. Every branch except LOADED first
 * compares a URI extra with getCurrentFile(), so events for other episodes are dropped. LOADED
 * instead checks that the FILENAME extra is the cache file name that onStop saves to. DOWNLOADED
 * and ALREADY_IN_CACHE share one handler: it hides the download bar, marks the item DOWNLOADED or
 * PLAYING in the cache service and, with autoplay, sends a PLAY intent. The other branches end in
 * updateDownloadMenu or a status change on the activity.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3935_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, services and playlist every branch reads and updates; it is set once
     * in the constructor.
     */
    final Podcast3935_Episode これ;

    public Podcast3935_Episode$AudioCacheServiceReceiver(Podcast3935_Episode episode) {
        super();
        this.これ = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        // LOADED carries a file name rather than a URI. Only the name that onStop passes to
        // saveCache counts, and any other name is ignored.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(str)) {
            str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (str != null) {
                if (str.equals("Podcast3935_cache.dat")) {
                    this.これ.updateDownloadMenu();
                }

            }
        } else {
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(str)) {
                str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (str != null) {
                    // An empty URI is rejected before the comparison, because getCurrentFile()
                    // returns "" when no item is shown and an empty extra would otherwise match
                    // it.
                    if (str.length() > 0) {
                        if (str.equals(this.これ.getCurrentFile())) {
                            this.これ.updateDownloadMenu();
                        }
                    }
                }

            } else {
                // Neither DOWNLOADED nor ALREADY_IN_CACHE enters this block; both skip past it to
                // the shared FROM_URI handler after the return below.
                if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(str)) {
                    if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(str)) {
                        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(str)) {
                            str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                            if (str != null) {
                                if (str.length() > 0) {
                                    if (str.equals(this.これ.getCurrentFile())) {
                                        // Shows the deleted text at once and posts
                                        // CacheStateRefreshRunnable through the activity's handler
                                        // to run 4500 ms later. The toast is shown whether or not
                                        // a handler exists.
                                        this.これ.setStatus(context.getString(R.string.status_deleted));
                                        if (this.これ.handler != null) {
                                            this.これ.handler.postDelayed(new CacheStateRefreshRunnable(this), 4500);
                                        }
                                        Toast.makeText(this.これ, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            String extra;
                            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(str)) {
                                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                                if (extra != null) {
                                    if (extra.length() > 0) {
                                        if (extra.equals(this.これ.getCurrentFile())) {
                                            this.これ.updateStatus(CacheStatus.CANCELLED);
                                            this.これ.updateDownloadMenu();
                                        }
                                    }
                                }
                            } else {
                                if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(str)) {
                                    str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                                    if (str != null) {
                                        if (str.length() > 0) {
                                            if (str.equals(this.これ.getCurrentFile())) {
                                                // An ERROR_MESSAGE that is present and non-empty is
                                                // shown through the error_message format string.
                                                // Without one, the generic CacheStatus.ERROR label
                                                // is used.
                                                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                                                if (extra != null && extra.length() > 0) {
                                                    this.これ.setStatus(context.getString(R.string.error_message, new Object[]{extra}));
                                                } else {
                                                    this.これ.updateStatus(CacheStatus.ERROR);
                                                }

                                                this.これ.updateDownloadMenu();
                                            }
                                        }
                                    }
                                } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(str)) {
                                    // STATUS_CHANGE identifies the episode by the FILE extra
                                    // rather than FROM_URI, and carries the new status as a
                                    // CacheStatus constant name.
                                    str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                                    if (str != null) {
                                        if (str.length() > 0) {
                                            if (str.equals(this.これ.getCurrentFile())) {
                                                str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                                                if (str == null) {
                                                    return;
                                                }

                                                // A STATUS value that is not a CacheStatus constant
                                                // name makes valueOf throw IllegalArgumentException,
                                                // and nothing here catches it.
                                                CacheStatus status = CacheStatus.valueOf(str);
                                                this.これ.updateStatus(status);
                                                this.これ.updateDownloadMenu();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Every action handled inside this block returns here, so only DOWNLOADED
                        // and ALREADY_IN_CACHE reach the code that follows.
                        return;
                    }
                }

                str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (str != null) {
                    if (str.length() > 0) {
                        if (str.equals(this.これ.getCurrentFile())) {
                            // The bar is looked up lazily and may be missing from the layout. 8 is
                            // View.GONE, which hides the bar once the file is complete.
                            if (this.これ.downloadProgress == null) {
                                this.これ.downloadProgress = (ProgressBar) this.これ.findViewById(R.id.download_progress);
                            }

                            if (this.これ.downloadProgress != null) {
                                this.これ.downloadProgress.setVisibility(8);
                            }

                            this.これ.updateDownloadMenu();
                            // AUTOPLAY defaults to false, so a broadcast without it only records
                            // the finished download and does not start playback.
                            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                            if (!autoplay) {
                                this.これ.updateStatus(CacheStatus.DOWNLOADED);
                                if (str != null) {
                                    if (this.これ.cacheService != null && this.これ.playlist != null) {
                                        // When the bound audio service reports a position, the
                                        // state is stored against that position with setStateAt. A
                                        // result of -1 means no service is bound or the service
                                        // itself returned -1; in that case the code falls back to
                                        // setState on the URL alone.
                                        int position = -1;
                                        if (this.これ.audioService != null) {
                                            position = this.これ.audioService.getPosition();
                                        }

                                        if (position == -1) {
                                            this.これ.cacheService.setState(str, CacheStatus.DOWNLOADED);
                                        } else {
                                            this.これ.cacheService.setStateAt(str, position, CacheStatus.DOWNLOADED);
                                        }
                                    }
                                }

                                return;
                            }

                            // With autoplay, the item is marked PLAYING in both the status line
                            // and the cache. Then a PLAY intent for the shown track, with player
                            // type 2, goes through startAudioService, which starts the service and
                            // binds it if needed.
                            Intent intent1 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.これ.getApplicationContext(), AudioService.class);
                            this.これ.updateStatus(CacheStatus.PLAYING);
                            if (str != null) {
                                if (this.これ.cacheService != null && this.これ.playlist != null) {
                                    int position = -1;
                                    if (this.これ.audioService != null) {
                                        position = this.これ.audioService.getPosition();
                                    }

                                    if (position == -1) {
                                        this.これ.cacheService.setState(str, CacheStatus.PLAYING);
                                    } else {
                                        this.これ.cacheService.setStateAt(str, position, CacheStatus.PLAYING);
                                    }
                                }
                            }

                            intent1.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.これ.currentTrack);
                            intent1.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            this.これ.startAudioService(intent1);
                        }
                    }
                }

            }
        }
    }
}
