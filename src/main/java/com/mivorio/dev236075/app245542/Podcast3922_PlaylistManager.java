package com.mivorio.dev236075.app245542;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p />
 * Background service that loads, expands and saves playlists.
 * 
 * <p />
 * Loading restores a playlist from a file. Expansion builds the complete playlist
 * from the current one and the string array resources passed with the intent.
 * 
 * <p />
 * The status of the most recent operation is stored in the shared preferences and
 * announced through broadcasts, so other components can read it at any time.
 */
public class Podcast3922_PlaylistManager extends IntentService
{
	/**
	 * <p />
	 * The current playlist, set after loading or expanding, or from outside.
	 */
	private static Playlist currentPlaylist;

	/**
	 * <p />
	 * Store used for the most recent load or save, and expander used for the most recent expansion.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * Both fields are written on the worker thread and read by onStartCommand and onDestroy on the
	 * main thread, which is why they are volatile.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * <p />
	 * Most recent status of the playlist operations.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * <p />
	 * Set once a cancel action has been received.
	 */
	private volatile boolean cancelled;


	/**
	 * currentPlaylist is static, so it outlives any one service instance and is shared across the
	 * process. It stays null until a load, an expansion or setCurrentPlaylist sets it.
	 */
	static Playlist getCurrentPlaylist()
	{
		return Podcast3922_PlaylistManager.currentPlaylist;
	}


	/**
	 * <p />
	 * Load the playlist stored in the specified file. If the file is older than the maximum age,
	 * the status is set to stale and no playlist is returned; otherwise the playlist is read and
	 * the status is set to fresh. The playlist is not expanded.
	 * 
	 * @return The loaded playlist, or null if nothing was loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds)
	{
		Playlist o = null;

		try
		{
			this.playlistFile = new PlaylistStore();

			if (this.playlistFile != null)
			{
				long fileCreatedTimeMilliseconds = 0L;
				long currentTimeMilliseconds = 0L;

				// The clock is read before the load, so the age is measured from when loading
				// began.
				currentTimeMilliseconds = System.currentTimeMillis();

				this.playlistFile.load(this, filename);

				// A cancelled store sets no status here, so the status stays LOADING as the caller
				// left it; a failed one sets ERROR_LOADING.
				if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed())
				{
					fileCreatedTimeMilliseconds = this.playlistFile.timestamp;

					long ageOfFileMilliseconds = currentTimeMilliseconds - fileCreatedTimeMilliseconds;

					// A maximum age of zero or less turns the age check off. A negative age means
					// the stored timestamp lies in the future, and that counts as stale too.
					// Example: with the default of 86400000 ms, a file stamped 90000000 ms ago is
					// stale and one stamped 3600000 ms ago is fresh.
					if ((maxAgeMilliseconds > 0L) && ((ageOfFileMilliseconds < 0L) || (ageOfFileMilliseconds > maxAgeMilliseconds)))
					{
						this.setStatus(PlaylistStatus.STALE);
					}
					else
					{
						o = this.playlistFile.createPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (this.playlistFile.hasFailed())
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// Java rejects a subclass catch placed after its superclass, so this catch must stay
			// ahead of the IOException one.
			this.setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();

			this.setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return o;
	}



	/**
	 * <p />
	 * Static method to read the most recent status of the playlist from the preferences
	 * even if that status was set by a different instance of the service class in the past.
	 */
	static PlaylistStatus readStatus(final ContextWrapper ctx)
	{
		PlaylistStatus o = PlaylistStatus.UNKNOWN;

		// The preferences name is specific to this class, so this status never mixes with
		// Podcast3921_PlaylistManager's. setStatus must use the same name.
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager", 0);

		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			// valueOf throws IllegalArgumentException for a name that matches no constant.
			// Renaming or removing a PlaylistStatus constant therefore breaks reading a status
			// stored earlier.
			o = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return o;
	}


	/**
	 * <p />
	 * Static "setter" method to set current playlist from external class.
	 */
	static void setCurrentPlaylist(final Playlist o)
	{
		Podcast3922_PlaylistManager.currentPlaylist = o;
	}


	/**
	 * <p />
	 * Serialize playlist to the named file for later reloading.
	 * Sends an error broadcast if nothing was saved.
	 */
	private void savePlaylist(final Playlist o, final String filename)
	{
		boolean saved = false;

		// A null playlist, or a null or empty filename, skips the save and falls through to
		// ERROR_SAVING.
		if ((o != null) && (filename != null) && (!"".equals(filename)))
		{
			this.setStatus(PlaylistStatus.SAVING);

			this.playlistFile = new PlaylistStore(o);

			if (this.playlistFile != null)
			{
				try
				{
					this.playlistFile.save(this, filename);

					// SAVED is stored before the broadcast, so receivers that read the status see
					// it.
					this.setStatus(PlaylistStatus.SAVED);

					saved = true;

					Intent i = new Intent();
					i.setAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(i);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		if (!saved)
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);

			this.broadcastError(filename, null);
		}
	}


	/**
	 * <p />
	 * Sets the status and stores it in the shared preferences.
	 */
	private void setStatus(final PlaylistStatus o)
	{
		this.status = o;

		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager", 0);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				// The status is stored by enum name, which readStatus turns back into a constant
				// with valueOf.
				editor.putString("STATUS", o.name());
				// commit writes synchronously, so a readStatus made after this returns sees the
				// new value. setStatus is only reached from onHandleIntent on the worker thread.
				editor.commit();
			}
		}
	}


	/**
	 * <p />
	 * Broadcasts the current status as an error, with the file name and playlist id when given.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		Intent i = new Intent();
		i.setAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra carries this.status, so callers must set the status before calling this
		// method.
		i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) i.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		this.sendBroadcast(i);
	}


	static boolean isExpanding(final ContextWrapper ctx)
	{
		// These checks read the persisted status rather than the field, so they work without a
		// running instance. A status left by a process that died mid-operation still reads as in
		// progress.
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}


	static boolean isLoadingOrExpanding(final ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}


	static boolean isSavingOrExpanding(final ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}



	/**
	 * <p />
	 * Creates the service with a named worker thread.
	 */
	public Podcast3922_PlaylistManager()
	{
		super("Podcast3922_PlaylistManager");
	}


	/**
	 * <p />
	 * Called by the system when the service is first created. Do not call this method directly.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}


	/**
	 * <p />
	 * Called by the system to notify a Service that it is no longer used and is being removed. The service should clean up any
	 * resources it holds (threads, registered receivers, etc) at this point. Upon return, there will be no more calls in to this Service object and it is effectively dead.
	 * Do not call this method directly.
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		if (this.status != PlaylistStatus.SAVING)
		{
			if (this.playlistFile != null)
			{
				if ((this.playlistFile.isPending()) || (this.playlistFile.isRunning()))
				{
					// A save in progress is left to finish; other store operations are cancelled.

					this.playlistFile.state = TaskState.CANCELLED;
				}
			}
		}

		if (this.expander != null)
		{
			if ((this.expander.isPending()) || (this.expander.isRunning()))
			{
				this.expander.cancel();
			}
		}

		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(final Intent i)
	{
		if (i != null)
		{
			final String action = i.getAction();

			// Action names carry this class's prefix, while the extra keys are shared with
			// Podcast3921_PlaylistManager.
			if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.action.LOAD".equals(action))
			{
				this.setStatus(PlaylistStatus.LOADING);

				Playlist playlist = null;
				String filename = i.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
				// Default maximum age is one day.
				long maxAgeMilliseconds = i.getLongExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename != null) && (!"".equals(filename)))
				{
					playlist = this.loadPlaylist(filename, maxAgeMilliseconds);

					// onStartCommand can set cancelled from the main thread while the load runs.
					if ((this.cancelled) || ((this.playlistFile != null) && (this.playlistFile.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
					{
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);

						this.broadcastError(filename, null);
					}
					else if (playlist != null) // Playlist loaded successfully.
					{
						if (playlist != null)
						{
							Intent j = new Intent();
							j.setAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_LOADED");
							j.addCategory(Intent.CATEGORY_DEFAULT);

							// Update the current playlist before broadcasting.
							Podcast3922_PlaylistManager.currentPlaylist = playlist;

							j.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(j);
						}
					}
					else
					{
						Intent j = new Intent();
						j.setAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						j.addCategory(Intent.CATEGORY_DEFAULT);
						// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						j.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS", this.status.name());
						j.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(j);
					}
				}
				else
				{
					// Filename passed in was null or an empty string.

					this.setStatus(PlaylistStatus.ERROR_LOADING);

					this.broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.action.EXPAND".equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from the static current playlist, so a load or
				// setCurrentPlaylist must come first. Otherwise ERROR_EXPANDING is broadcast
				// without an id.
				Playlist playlistToExpand = Podcast3922_PlaylistManager.currentPlaylist;
				Playlist playlistExpanded = null;
				String playlistId = null;

				int intExtra_FilesResourceId = 0;
				int intExtra_TitlesResourceId = 0;
				int intExtra_DescriptionsResourceId = 0;
				int intExtra_TrackTypesResourceId = 0;
				String filename = null;
				boolean saveAfterExpanding = false;

				if (playlistToExpand != null)
				{
					playlistId = playlistToExpand.getId();

					// A missing id extra defaults to 0, and getStringArray throws
					// Resources.NotFoundException for 0. All four ids must therefore be sent.
					intExtra_FilesResourceId = i.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILES_RES_ID", 0);
					intExtra_TitlesResourceId = i.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TITLES_RES_ID", 0);
					intExtra_DescriptionsResourceId = i.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					intExtra_TrackTypesResourceId = i.getIntExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = i.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");
					// A null filename still reads the flag; savePlaylist then rejects it and
					// broadcasts ERROR_SAVING.
					if (!"".equals(filename)) saveAfterExpanding = i.getBooleanExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// This catches only a cancel that arrived before the expander exists. Later
					// cancels reach it through expander.cancel() and are checked after build.
					if (this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						this.broadcastError(null, playlistToExpand.getId());
					}
					else
					{
						Resources res = this.getResources();

						if (res != null)
						{
							this.expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());

							if (this.expander != null)
							{
								String[] files = res.getStringArray(intExtra_FilesResourceId);
								String[] titles = res.getStringArray(intExtra_TitlesResourceId);
								String[] descriptions = res.getStringArray(intExtra_DescriptionsResourceId);
								String[] trackTypeCss = res.getStringArray(intExtra_TrackTypesResourceId);

								// Description, play mode, position and repeat mode are copied from
								// the current playlist; only the tracks come from the resources.
								playlistExpanded = this.expander.setDescription(playlistToExpand.getDescription()).setPlayMode(playlistToExpand.getPlayMode()).setPosition(playlistToExpand.getPosition()).setRepeatMode(playlistToExpand.getRepeatMode()).setTracks(files, titles, descriptions, trackTypeCss).build();
							}
						}
					}

					// This check comes first, so a build that finished after a cancel is reported
					// as cancelled and never becomes the current playlist.
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// Already reported when the cancel was seen before expanding
					}
					else if ((this.expander != null) && (this.expander.isCancelled()))
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						this.broadcastError(null, playlistId);
					}
					else if (playlistExpanded != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);

						if (playlistExpanded != null)
						{
							Intent j = new Intent();
							j.setAction("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							j.addCategory(Intent.CATEGORY_DEFAULT);

							// Update the current playlist before broadcasting.
							Podcast3922_PlaylistManager.currentPlaylist = playlistExpanded;

							j.putExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.PLAYLIST_ID", playlistExpanded.getId());
							this.sendBroadcast(j);
						}

						// The save runs after the broadcast, so receivers get PLAYLIST_EXPANDED
						// before PLAYLIST_SAVED or the save error.
						if (saveAfterExpanding) this.savePlaylist(playlistExpanded, filename);
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);

						this.broadcastError(null, playlistId);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);

					this.broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.action.SAVE".equals(action))
			{
				// While the status is SAVING, onDestroy leaves the store running.
				this.setStatus(PlaylistStatus.SAVING);

				String filename = i.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.FILENAME");

				// currentPlaylist may be null, and savePlaylist reports that as ERROR_SAVING.
				this.savePlaylist(Podcast3922_PlaylistManager.currentPlaylist, filename);
			}
			else if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}


	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev236075.app245542.Podcast3922.PlaylistManager.action.CANCEL".equals(action))
			{
				// onStartCommand runs on the main thread when the intent arrives, while
				// onHandleIntent works through queued intents one at a time. Handling CANCEL here
				// lets it reach a running operation instead of waiting behind it.
				this.cancelled = true;

				if (this.playlistFile != null)
				{
					this.playlistFile.state = TaskState.CANCELLED;
				}

				if (this.expander != null)
				{
					this.expander.cancel();
				}

				// With no start id, this stops the service without waiting for the queue to empty.
				this.stopSelf();
			}
		}

		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
