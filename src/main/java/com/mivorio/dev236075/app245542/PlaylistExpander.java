/*
 * Collects playlist details and track rows, then turns them into a Playlist in build(). Copied
 * tracks go straight into playlist.items, while array tracks wait in rows until build converts
 * them, so copied tracks always come first whatever the call order. build walks the rows in order
 * and appends a track for each non-feed row. For a feed row it either skips the row or calls
 * readFeed, which downloads and pull-parses the RSS and appends one remote track per enclosure
 * item. state moves PENDING, RUNNING, FINISHED across one build. The volatile cancelled flag is
 * polled between rows and between XML events.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen uses new PlaylistExpander(context): the podcast's asset folder, its
 * four track arrays (files, titles, descriptions, types), the modes and the episode activity, built
 * on the UI thread without touching the network (feed tracks are left to the PlaylistManager). A
 * PlaylistManager uses new PlaylistExpander(id, name): the tracks and details of the current
 * playlist are copied, the resource tracks appended, and on its worker thread each "feed" track is
 * downloaded and its items appended as remote tracks. cancel() may come from another thread; build
 * then returns null and isCancelled() stays true. Every setter returns this.
 */
public class PlaylistExpander {

	/**
	 * Task states for the is* queries: PENDING until build starts, RUNNING during it, FINISHED
	 * after it, including when it returns null.
	 */
	private static final int PENDING = 0;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;

	/**
	 * 15000 ms, applied separately to the connect and to each read, so one feed can take longer
	 * than 15 s in total.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * The one Playlist instance that setters write into and build returns; build does not clear
	 * rows, so every call appends them to this same instance.
	 */
	private final Playlist playlist = new Playlist();

	// Rows of files, titles, descriptions and track types still to be turned into tracks
	private final List<String[]> rows = new ArrayList<String[]>();

	// Only a PlaylistManager's expander downloads feeds: it runs on a worker thread
	private final boolean expandFeeds;

	/**
	 * volatile so a cancel() from another thread is seen by the loops in build and readFeed.
	 */
	private volatile boolean cancelled;
	/**
	 * volatile so the is* queries from other threads see the current state.
	 */
	private volatile int state = PENDING;

	/**
	 * The context is not kept; id and className stay at the Playlist defaults until a setter fills
	 * them.
	 */
	public PlaylistExpander(Context context) {
		expandFeeds = false;
	}

	/**
	 * Null arguments become "", so this constructor never leaves id or className null (later
	 * setters still can).
	 */
	public PlaylistExpander(String id, CharSequence name) {
		playlist.id = id != null ? id : "";
		playlist.className = name != null ? name.toString() : "";
		expandFeeds = true;
	}

	// ---- folder (the playlist id) ----

	public PlaylistExpander setAssetFolder(String folder) {
		// The folder and all its aliases below write playlist.id, so the last call wins.
		playlist.id = folder;
		return this;
	}

	public PlaylistExpander setName(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setPath(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setFileName(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setFolder(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setId(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setPlaylistName(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setFilename(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setFilePath(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setBaseFolder(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setPlaylistId(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander setStorageKey(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander directory(String folder) { return setAssetFolder(folder); }
	public PlaylistExpander withFileName(String folder) { return setAssetFolder(folder); }

	// ---- episode activity (the playlist name) ----

	public PlaylistExpander setDetailActivity(String className) {
		// All the aliases below write playlist.className; the last call wins.
		playlist.className = className;
		return this;
	}

	public PlaylistExpander setItemClass(String className) { return setDetailActivity(className); }
	public PlaylistExpander setItemClassName(String className) { return setDetailActivity(className); }
	public PlaylistExpander setEpisodeActivity(String className) { return setDetailActivity(className); }
	public PlaylistExpander setDetailActivityName(String className) { return setDetailActivity(className); }
	public PlaylistExpander setPlayerActivity(String className) { return setDetailActivity(className); }
	public PlaylistExpander setActivityClass(String className) { return setDetailActivity(className); }
	public PlaylistExpander setActivityClassName(String className) { return setDetailActivity(className); }
	public PlaylistExpander setActivityName(String className) { return setDetailActivity(className); }
	public PlaylistExpander setDetailActivityClassName(String className) { return setDetailActivity(className); }
	public PlaylistExpander setEpisodeClassName(String className) { return setDetailActivity(className); }
	public PlaylistExpander setItemActivityClassName(String className) { return setDetailActivity(className); }
	public PlaylistExpander setDetailActivityClass(String className) { return setDetailActivity(className); }
	public PlaylistExpander setDetailsActivity(String className) { return setDetailActivity(className); }
	public PlaylistExpander setItemType(String className) { return setDetailActivity(className); }
	public PlaylistExpander setPlaylistType(String className) { return setDetailActivity(className); }
	public PlaylistExpander withItemClass(String className) { return setDetailActivity(className); }
	public PlaylistExpander episodeActivity(String className) { return setDetailActivity(className); }

	// ---- modes ----

	// Playlists are only expanded on request of their screen (MANUAL), the one mode there is.
	public PlaylistExpander setExpandMode(ExpandMode mode) {
		// The mode is ignored, so this and its aliases only keep a call chain going.
		return this;
	}

	public PlaylistExpander setMode(ExpandMode mode) { return setExpandMode(mode); }
	public PlaylistExpander withExpandMode(ExpandMode mode) { return setExpandMode(mode); }
	public PlaylistExpander expandMode(ExpandMode mode) { return setExpandMode(mode); }

	// Tracks stay in the order of the arrays and the feed (MANUAL), the one order there is.
	public PlaylistExpander setOrder(PlaylistOrder order) {
		// The order is ignored as well.
		return this;
	}

	/**
	 * The sort mode is dropped; setOrder receives null and ignores it.
	 */
	public PlaylistExpander setSortMode(SortMode mode) { return setOrder(null); }

	public PlaylistExpander setShuffleMode(ShuffleMode mode) {
		playlist.shuffleMode = mode;
		return this;
	}

	public PlaylistExpander withShuffleMode(ShuffleMode mode) { return setShuffleMode(mode); }
	public PlaylistExpander shuffleMode(ShuffleMode mode) { return setShuffleMode(mode); }
	public PlaylistExpander with(ShuffleMode mode) { return setShuffleMode(mode); }

	public PlaylistExpander setShuffled(boolean shuffled) {
		// true maps to SHUFFLE and false to SEQUENTIAL.
		return setShuffleMode(shuffled ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL);
	}

	public PlaylistExpander setRepeatMode(RepeatMode mode) {
		playlist.repeatMode = mode;
		return this;
	}

	public PlaylistExpander withRepeatMode(RepeatMode mode) { return setRepeatMode(mode); }
	public PlaylistExpander repeatMode(RepeatMode mode) { return setRepeatMode(mode); }
	public PlaylistExpander with(RepeatMode mode) { return setRepeatMode(mode); }

	// ---- resource tracks ----

	/** Appends the tracks of the four parallel arrays (read from the resources at once). */
	public PlaylistExpander setTrackResources(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int typesResId) {
		// All four arrays are read now, and getStringArray throws Resources.NotFoundException for
		// an unknown id, before any row is added.
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
	}

	public PlaylistExpander setResources(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander setTracks(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander addTracks(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander setSource(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander setSources(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander setTrackArrays(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander loadFromResources(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander fromResources(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander withResources(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander withSource(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }
	public PlaylistExpander tracks(Context c, int f, int t, int d, int y) { return setTrackResources(c, f, t, d, y); }

	/**
	 * Appends one track per file; a missing title, description or type counts as empty, and an
	 * empty type takes the playlist's default track type.
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		// The files array sets the row count. Example: 3 files with 2 titles gives the third row
		// the title "", and titles beyond the third are ignored.
		for (int i = 0; i < files.length; i++) {
			rows.add(new String[] { files[i], at(titles, i), at(descriptions, i), at(trackTypes, i) });
		}
		return this;
	}

	private static String at(String[] values, int i) {
		// Both a null array and an index past its end give "".
		return values != null && i < values.length ? values[i] : "";
	}

	public PlaylistExpander withTracks(String[] f, String[] t, String[] d, String[] y) { return addTracks(f, t, d, y); }
	public PlaylistExpander setTracks(String[] f, String[] t, String[] d, String[] y) { return addTracks(f, t, d, y); }
	public PlaylistExpander setResources(String[] f, String[] t, String[] d, String[] y) { return addTracks(f, t, d, y); }
	public PlaylistExpander expand(String[] f, String[] t, String[] d, String[] y) { return addTracks(f, t, d, y); }
	public PlaylistExpander withResources(String[] f, String[] t, String[] d, String[] y) { return addTracks(f, t, d, y); }
	public PlaylistExpander withTrackResources(String[] f, String[] t, String[] d, String[] y) { return addTracks(f, t, d, y); }
	public PlaylistExpander addTrackArrays(String[] f, String[] t, String[] d, String[] y) { return addTracks(f, t, d, y); }

	// ---- copied from the current playlist ----

	public PlaylistExpander setTracks(List<AudioItem> tracks) {
		if (tracks != null) {
			// Appended directly to items, ahead of every row track, which build adds only later.
			playlist.items.addAll(tracks);
		}
		return this;
	}

	public PlaylistExpander withTracks(List<AudioItem> tracks) { return setTracks(tracks); }
	public PlaylistExpander addTracks(List<AudioItem> tracks) { return setTracks(tracks); }
	public PlaylistExpander withEntries(List<AudioItem> tracks) { return setTracks(tracks); }

	public PlaylistExpander setPosition(int index) {
		// Stored as given, without checking it against the number of items.
		playlist.currentIndex = index;
		return this;
	}

	public PlaylistExpander withPosition(int index) { return setPosition(index); }
	public PlaylistExpander setCurrentTrackIndex(int index) { return setPosition(index); }
	public PlaylistExpander with(int index) { return setPosition(index); }

	/** Makes the copied track with the URI of item the current one. */
	public PlaylistExpander with(AudioItem item) {
		// Only tracks already added with setTracks can be found, so this has to follow setTracks.
		return setPosition(playlist.indexOf(item));
	}

	public PlaylistExpander withState(PlayerState state) {
		playlist.playerState = state;
		return this;
	}

	public PlaylistExpander setDescription(String description) {
		playlist.description = description;
		return this;
	}

	public PlaylistExpander withDescription(String description) { return setDescription(description); }

	public PlaylistExpander setAuthor(String author) {
		playlist.author = author;
		return this;
	}

	public PlaylistExpander withAuthor(String author) { return setAuthor(author); }

	public PlaylistExpander setImageUrl(String imageUrl) {
		playlist.imageUrl = imageUrl;
		return this;
	}

	public PlaylistExpander withImageUrl(String imageUrl) { return setImageUrl(imageUrl); }
	public PlaylistExpander setImage(String imageUrl) { return setImageUrl(imageUrl); }

	public PlaylistExpander setLink(String link) {
		playlist.link = link;
		return this;
	}

	public PlaylistExpander setLanguage(String language) {
		playlist.language = language;
		return this;
	}

	public PlaylistExpander setPubDate(String pubDate) {
		playlist.pubDate = pubDate;
		return this;
	}

	public PlaylistExpander setCategory(String category) {
		playlist.category = category;
		return this;
	}

	public PlaylistExpander withAlbum(String album) {
		playlist.album = album;
		return this;
	}

	// Which detail a bare string is cannot be told apart; these details are never shown.
	public PlaylistExpander with(String detail) {
		// The string is ignored; this and withDetail change nothing.
		return this;
	}

	public PlaylistExpander withDetail(String detail) { return with(detail); }

	public PlaylistExpander setDefaultTrackType(String trackType) {
		// build reads this when it converts rows, so it also applies to rows added before this
		// call.
		playlist.defaultTrackType = trackType;
		return this;
	}

	public PlaylistExpander setFirstTrackNumber(int number) {
		playlist.firstTrackNumber = number;
		return this;
	}

	public PlaylistExpander setOptions(int options) {
		playlist.options = options;
		return this;
	}

	public PlaylistExpander setSettings(int options) { return setOptions(options); }
	public PlaylistExpander withSettings(int options) { return setOptions(options); }

	public PlaylistExpander setPlayMode(int playMode) {
		playlist.playMode = playMode;
		return this;
	}

	// ---- build ----

	/**
	 * The playlist with the resource tracks appended; a feed track is expanded into the feed's
	 * items by a PlaylistManager's expander and skipped by a screen's. Null if cancelled or if a
	 * feed could not be read.
	 */
	public Playlist build() {
		// Set before the loop; the finally block sets FINISHED on every exit, including a cancel
		// or an exception.
		state = RUNNING;
		try {
			for (String[] row : rows) {
				// Checked once per row; a cancel during a feed download is also noticed inside
				// readFeed.
				if (cancelled) {
					return null;
				}
				// A row with an empty type takes the default track type current at build time.
				String type = row[3].length() > 0 ? row[3] : playlist.defaultTrackType;
				SourceType sourceType = SourceType.fromTrackType(type);
				if (sourceType != SourceType.FEED) {
					// Fields this row does not carry are passed as "" and the duration as 0.
					playlist.items.add(new AudioItem(row[0], row[1], row[2], "", "", "", "", "", "", "", 0, sourceType));
				} else if (expandFeeds) {
					// Feed items are appended where the feed row stands, so they keep their place
					// relative to the other rows.
					readFeed(row[0]);
				}
			}
			// A cancel after some tracks were appended still yields null.
			return cancelled ? null : playlist;
		} catch (IOException e) {
			e.printStackTrace();
			// One unreadable feed makes the whole build return null, even though tracks already
			// appended remain in the playlist object.
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} finally {
			state = FINISHED;
		}
	}

	public Playlist expand() { return build(); }

	// Downloads an RSS feed and appends a remote track for each <item> with an enclosure.
	private void readFeed(String feedUrl) throws IOException, XmlPullParserException {
		// A malformed URL throws MalformedURLException, an IOException, which build catches.
		HttpURLConnection connection = (HttpURLConnection)new URL(feedUrl).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			// Any status other than 200, for example 404, is turned into an IOException that ends
			// the build.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUrl);
			}
			InputStream in = connection.getInputStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				// Tags are matched by their written names ("itunes:duration")
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				// A null encoding lets the parser detect the encoding from the XML declaration or
				// the input.
				parser.setInput(in, null);
				// The fields of the item being read; each <item> start tag resets them.
				String title = null, description = null, date = null, url = null, author = null, link = null;
				int duration = 0;
				boolean inItem = false;
				// Cancellation is checked per parse event; an item whose end tag has not been
				// reached yet is not added.
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
					// getName is null for text events, so every comparison puts the literal first.
					String name = parser.getName();
					if (event == XmlPullParser.START_TAG) {
						// Tags outside an item, such as the channel title, are ignored because
						// inItem is false.
						if ("item".equals(name)) {
							inItem = true;
							// Resetting keeps values of the previous item from carrying into one
							// that lacks those tags.
							title = description = date = url = author = link = null;
							duration = 0;
						} else if (inItem) {
							if ("title".equals(name)) {
								title = XmlUtils.readText(parser);
							} else if ("description".equals(name)) {
								description = XmlUtils.readText(parser);
							} else if ("pubDate".equals(name)) {
								date = XmlUtils.readText(parser);
							} else if ("link".equals(name)) {
								link = XmlUtils.readText(parser);
							} else if ("itunes:author".equals(name)) {
								author = XmlUtils.readText(parser);
							} else if ("itunes:duration".equals(name)) {
								duration = parseDuration(XmlUtils.readText(parser));
							} else if ("enclosure".equals(name)) {
								// Only the url attribute is read; with several enclosures in one
								// item the last one wins.
								url = XmlUtils.getAttributeValue(parser, "url");
							}
						}
					} else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
						inItem = false;
						// Items without a non-empty enclosure URL add no track.
						if (url != null && url.length() > 0) {
							// Feed tracks are always REMOTE, and their album-like fields are
							// passed as "".
							playlist.items.add(new AudioItem(url, title, description, author, "", "", "", date, link, "",
									duration, SourceType.REMOTE));
						}
					}
				}
			} finally {
				// The stream is closed before disconnect, even when parsing throws.
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	// "h:mm:ss", "mm:ss" or plain seconds; 0 if unreadable
	static int parseDuration(String text) {
		// Each ':'-separated part shifts the total by 60. Example: "1:02:03" gives ((1*60)+2)*60+3
		// = 3723 and "45" gives 45; "" or "abc" make parseInt throw, so the result is 0.
		int seconds = 0;
		try {
			for (String part : text.trim().split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}

	// ---- task state ----

	public void cancel() {
		// Only sets the flag; a connect or read already in progress is not interrupted, and the
		// flag is seen at the next row or parse event.
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isPending() {
		// Only true before build is first called.
		return state == PENDING;
	}

	public boolean isRunning() {
		// False again once build has returned, so after a build both isPending and isRunning are
		// false.
		return state == RUNNING;
	}

	public boolean isStarted() { return isRunning(); }
	public boolean isPreparing() { return isPending(); }
	public boolean isExpanding() { return isRunning(); }
	/**
	 * True from construction until build returns.
	 */
	public boolean isLoading() { return isPending() || isRunning(); }
	public boolean isSaving() { return isRunning(); }
}
