/*
 * Holds one podcast's tracks in an ArrayList, together with a current index, repeat and shuffle
 * modes, a player state and a few values copied from the audio service. Indexes run from 0 to size
 * minus one, and -1 means no current track. Lookups answer null or -1 for anything out of range
 * instead of throwing. Navigation wraps at both ends and, when shuffling, picks a random other
 * track. Identity rests on the id, content equality on the items in order, and most methods are
 * aliases that delegate to one core getter, setter or check.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one podcast screen, held in memory, with the current track, the repeat and
 * shuffle modes and the player state. The id is the podcast's asset folder
 * ("PodcastNNNN/podcast_playlist_245542_236075_NNNN"), the name the class name of its episode
 * activity: service connections adopt a playlist when the episode's class equals or contains it.
 * Built by PlaylistExpander, saved by PlaylistStore. Never parcelled.
 */
public class Playlist {

	/**
	 * The string fields start non-null, so id.equals and the substring in getOwnerName need no
	 * null checks as long as package code assigns no null.
	 */
	String id = "";
	String className = "";
	String description = "";
	String author = "";
	String imageUrl = "";
	String link = "";
	String category = "";
	String language = "";
	String pubDate = "";
	String album = "";
	String defaultTrackType = "";
	int firstTrackNumber = 1;
	int options;
	/**
	 * The list object is never replaced, and getTracks hands out this live list, so a caller's
	 * additions or removals change the playlist directly.
	 */
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track; isValidIndex and isCurrentIndex both reject it.
	 */
	int currentIndex = -1;
	RepeatMode repeatMode = RepeatMode.OFF;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	/**
	 * A new playlist is Stopped, which the service connections treat as replaceable, because only
	 * Preparing, Playing and Paused protect a service's playlist.
	 */
	PlayerState playerState = PlayerState.Stopped;
	int playbackState;
	int playMode;
	int playbackPosition;

	/**
	 * One generator shared by every playlist, used only for shuffle steps.
	 */
	private static final Random random = new Random();

	Playlist() {
	}

	// ---- statics ----

	/**
	 * True if a track of the podcast is a feed, which its PlaylistManager expands over the network;
	 * such a playlist is loaded from its saved file instead of being built from the resources.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		// getStringArray throws Resources.NotFoundException for an unknown id, and an empty array
		// yields false.
		String[] types = context.getResources().getStringArray(typesResId);
		for (String type : types) {
			// The first feed type is enough; the remaining types are not examined.
			if (SourceType.fromTrackType(type) == SourceType.FEED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each of these names returns exactly what isExpandable returns, whatever the name suggests.
	 */
	static boolean loadFromResources(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean hasResourceTracks(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean load(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean loadExpandable(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean loadSaved(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean readFromResources(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean containsFolder(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean hasBundledPlaylist(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean hasExpandableTracks(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean hasPlaylistResources(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean hasStaticTracks(Context c, int t, int f) { return isExpandable(c, t, f); }
	static boolean hasStoredPlaylist(Context c, int t, int f) { return isExpandable(c, t, f); }

	// Statements the screens make before comparing, syncing or logging; a playlist keeps no
	// shared state, so there is nothing to do.
	static void beforeCompare() {}
	static void beginMerge() {}
	static void checkConsistency() {}
	static void checkState() {}
	static void clearCache() {}
	static void clearHistory() {}
	static void clearState() {}
	static void debugLog() {}
	static void ensureInitialized() {}
	static void ensureLoaded() {}
	static void getDefault() {}
	static void getDefaultType() {}
	static void getLock() {}
	static void initialize() {}
	static void isDebugEnabled() {}
	static void isFullyExpanded() {}
	static void isLoggingEnabled() {}
	static void logDebugInfo() {}
	static void logState() {}
	static void m() {}
	static void nextId() {}
	static void noTrackIndex() {}
	static void prepare() {}
	static void prepareComparison() {}
	static void prepareSync() {}
	static void refresh() {}
	static void reset() {}
	static void resetAll() {}
	static void validate() {}

	// ---- identity ----

	String getId() {
		return id;
	}

	/** The class name of the episode activity that shows this playlist's tracks. */
	String getName() {
		return className;
	}

	String getClassName() { return getName(); }
	String getOwnerClassName() { return getName(); }
	String getOwnerClass() { return getName(); }
	String getActivityClassName() { return getName(); }
	String getSourceClassName() { return getName(); }
	String getTargetClassName() { return getName(); }
	String getBoundClassName() { return getName(); }

	/** The simple class name of the episode activity (found inside its full class name). */
	String getOwnerName() {
		// For com.mivorio.dev236075.app245542.Podcast3920_Episode this gives Podcast3920_Episode.
		// With no dot, lastIndexOf gives -1 and the whole name is returned.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	String getOwnerTag() { return getOwnerName(); }
	String getActivityName() { return getOwnerName(); }
	String getContainerName() { return getOwnerName(); }
	String getOwnerKeyword() { return getOwnerName(); }
	String getSourceName() { return getOwnerName(); }
	String getActivityTag() { return getOwnerName(); }
	String getBoundClassNamePart() { return getOwnerName(); }
	String getClassNameSuffix() { return getOwnerName(); }
	String getGroup() { return getOwnerName(); }
	String getOwnerPackage() { return getOwnerName(); }
	String getSimpleName() { return getOwnerName(); }
	String getSourceTag() { return getOwnerName(); }
	String getTag() { return getOwnerName(); }
	String getTargetName() { return getOwnerName(); }
	String getTargetPackage() { return getOwnerName(); }

	/** The asset folder of the bundled tracks (the same string as the id). */
	String getFolder() {
		return id;
	}

	String getAudioFolder() { return getFolder(); }
	String getAssetFolder() { return getFolder(); }
	String getFolderName() { return getFolder(); }

	// Details copied from playlist to playlist when it is expanded.
	String getDescription() { return description; }
	String getAuthor() { return author; }
	String getImageUrl() { return imageUrl; }
	String getImage() { return imageUrl; }
	String getLink() { return link; }
	String getCategory() { return category; }
	String getLanguage() { return language; }
	String getAlbum() { return album; }
	String getPubDate() { return pubDate; }
	String getReleaseDate() { return pubDate; }
	String getUpdated() { return pubDate; }
	String getDefaultTrackType() { return defaultTrackType; }
	int getFirstTrackNumber() { return firstTrackNumber; }
	int getOptions() { return options; }
	int getSettings() { return options; }
	int getPlayMode() { return playMode; }
	boolean isShuffled() { return shuffleMode == ShuffleMode.SHUFFLE; }

	List<AudioItem> getTracks() {
		// Returns the backing list itself, not a copy.
		return items;
	}

	List<AudioItem> getEntries() { return getTracks(); }

	// ---- items ----

	int size() {
		return items.size();
	}

	int getCount() { return size(); }
	int getSize() { return size(); }
	int getItemCount() { return size(); }

	boolean isValidIndex(int index) {
		// The valid range is 0 to size minus one: with three items, 0, 1 and 2 pass, while -1 and
		// 3 fail.
		return index >= 0 && index < items.size();
	}

	boolean hasItem(int index) { return isValidIndex(index); }
	boolean hasIndex(int index) { return isValidIndex(index); }
	boolean hasTrack(int index) { return isValidIndex(index); }
	boolean containsIndex(int index) { return isValidIndex(index); }

	/** The item at index, or null for an invalid index. */
	AudioItem getItem(int index) {
		// The range check comes first, so a bad index such as -1 returns null instead of throwing
		// IndexOutOfBoundsException.
		return isValidIndex(index) ? items.get(index) : null;
	}

	AudioItem get(int index) { return getItem(index); }
	AudioItem getTrack(int index) { return getItem(index); }

	/** The URI (cache key) of the item at index, or null for an invalid index. */
	String getUri(int index) {
		AudioItem item = getItem(index);
		// An out-of-range index gives null before any item is touched.
		return item != null ? item.getUri() : null;
	}

	String getFileName(int index) { return getUri(index); }
	String getItemUri(int index) { return getUri(index); }
	String getUriAt(int index) { return getUri(index); }
	String getUrl(int index) { return getUri(index); }
	String getUrlAt(int index) { return getUri(index); }
	String getItemUrl(int index) { return getUri(index); }
	String getFile(int index) { return getUri(index); }
	String getItemName(int index) { return getUri(index); }
	String getTrackUri(int index) { return getUri(index); }
	String getTrackUrl(int index) { return getUri(index); }
	String getCacheKey(int index) { return getUri(index); }
	String getTrackKey(int index) { return getUri(index); }

	int getCurrentIndex() {
		return currentIndex;
	}

	int getPosition() { return getCurrentIndex(); }
	int getPlayingIndex() { return getCurrentIndex(); }
	int getCurrentTrackIndex() { return getCurrentIndex(); }
	int getIndex() { return getCurrentIndex(); }
	int getTrackIndex() { return getCurrentIndex(); }

	/** The current item, or null when there is none. */
	AudioItem getCurrentItem() {
		// With currentIndex at -1 or beyond the end of the list, this returns null.
		return getItem(currentIndex);
	}

	AudioItem getCurrent() { return getCurrentItem(); }
	AudioItem getCurrentItemOrNull() { return getCurrentItem(); }
	AudioItem getPlayingItem() { return getCurrentItem(); }
	AudioItem getSelectedItem() { return getCurrentItem(); }
	AudioItem getCurrentTrack() { return getCurrentItem(); }

	void setCurrentIndex(int index) {
		// Unlike selectTrack, any value is stored: setting 5 on a three-item list makes
		// getCurrentItem return null until the index is moved.
		currentIndex = index;
	}

	void setPosition(int index) { setCurrentIndex(index); }
	void setCurrentTrack(int index) { setCurrentIndex(index); }
	void selectIndex(int index) { setCurrentIndex(index); }

	/** Makes a valid index the current one; false for an invalid index. */
	boolean selectTrack(int index) {
		// An invalid index leaves the current one unchanged.
		if (!isValidIndex(index)) {
			return false;
		}
		setCurrentIndex(index);
		return true;
	}

	boolean isCurrentIndex(int index) {
		// -1 never counts as current, so isCurrentIndex(-1) is false even when no track is
		// selected.
		return currentIndex != -1 && index == currentIndex;
	}

	boolean isCurrent(int index) { return isCurrentIndex(index); }
	boolean isCurrentTrack(int index) { return isCurrentIndex(index); }
	boolean isPlayingIndex(int index) { return isCurrentIndex(index); }

	/** Index of the item with the same URI, or -1. */
	int indexOf(AudioItem item) {
		// Matches by URI, not by object: a different AudioItem with the same URI is found, and a
		// null item gives -1.
		return item != null ? indexOf(item.getUri()) : -1;
	}

	int indexOfItem(AudioItem item) { return indexOf(item); }

	/** Index of the item with this URI, or -1. */
	int indexOf(String uri) {
		if (uri != null) {
			for (int i = 0; i < items.size(); i++) {
				// The first match wins when two items share a URI. Because equals is called on the
				// argument, items with a null URI never match.
				if (uri.equals(items.get(i).getUri())) {
					return i;
				}
			}
		}
		return -1;
	}

	int indexOfUri(String uri) { return indexOf(uri); }
	int indexOfUrl(String uri) { return indexOf(uri); }
	int indexOfFile(String uri) { return indexOf(uri); }
	int indexOfFileName(String uri) { return indexOf(uri); }

	// ---- navigation ----

	/**
	 * Moves to the next track: a random other one when shuffling, else the following one, from
	 * the last back to the first.
	 */
	void advance(AdvanceMode mode) {
		moveNext();
	}

	private void moveNext() {
		int size = items.size();
		if (size == 0) {
			return;
		}
		// Shuffle needs at least two items because nextInt requires a positive bound. A single
		// item falls through to the sequential step, which keeps index 0.
		if (shuffleMode == ShuffleMode.SHUFFLE && size > 1) {
			int index = random.nextInt(size - 1);
			// nextInt(size - 1) picks among the other slots and shifts past the current one. With
			// size 4 and currentIndex 2, results 0, 1 and 2 become 0, 1 and 3, so the current
			// track is never picked again.
			currentIndex = index >= currentIndex ? index + 1 : index;
		} else {
			// Wraps from the last index back to 0; from -1 it starts at 0.
			currentIndex = currentIndex + 1 < size ? currentIndex + 1 : 0;
		}
	}

	void next(AdvanceMode mode) { advance(mode); }
	void moveToNext(AdvanceMode mode) { advance(mode); }
	void moveNext(AdvanceMode mode) { advance(mode); }
	void nextTrack(AdvanceMode mode) { advance(mode); }
	void selectNext(AdvanceMode mode) { advance(mode); }
	void next(TrackChangeSource source) { moveNext(); }
	void next(TrackChangeReason reason) { moveNext(); }

	/** Moves to the previous track, from the first back to the last. */
	void previous() {
		int size = items.size();
		if (size > 0) {
			// From 0, or from -1 when nothing is selected, it wraps to the last index, which is 3
			// with four items.
			currentIndex = currentIndex > 0 ? currentIndex - 1 : size - 1;
		}
	}

	void moveToPrevious() { previous(); }
	void movePrevious() { previous(); }
	void previousTrack() { previous(); }
	void selectPrevious() { previous(); }
	void playPrevious() { previous(); }

	/** Moves on to the next track and returns its URL (null for an empty playlist). */
	String getNextUrl() {
		// The index moves before the URL is read, so this returns the new track's URL, not the
		// current one's.
		moveNext();
		return getUri(currentIndex);
	}

	// ---- modes and player state ----

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}


	ShuffleMode getShuffleMode() {
		return shuffleMode;
	}


	void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}


	PlayerState getPlayerState() {
		return playerState;
	}

	PlayerState getState() { return getPlayerState(); }
	PlayerState getStatus() { return getPlayerState(); }

	PlaybackStatus getPlaybackStatus() {
		// Maps by constant name: Enum.valueOf throws IllegalArgumentException if PlaybackStatus
		// has no constant named like the current state.
		return PlaybackStatus.valueOf(playerState.name());
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	void setState(PlayerState playerState) { setPlayerState(playerState); }

	// Values the screens copy over from the audio service; kept for it.
	void setPlaybackState(int playbackState) { this.playbackState = playbackState; }
	void setPlayMode(int playMode) { this.playMode = playMode; }
	void setPlaybackPosition(int position) { this.playbackPosition = position; }

	// ---- comparisons ----

	/** The same playlist: the other one has this id. */
	boolean isSameAs(Playlist other) {
		// Only ids are compared, so playlists with different tracks but the same id count as the
		// same; null gives false.
		return other != null && id.equals(other.id);
	}

	boolean matches(Playlist other) { return isSameAs(other); }
	boolean isSamePlaylist(Playlist other) { return isSameAs(other); }
	boolean isSame(Playlist other) { return isSameAs(other); }
	boolean isSameSource(Playlist other) { return isSameAs(other); }
	boolean sameAs(Playlist other) { return isSameAs(other); }
	boolean isCurrentPlaylist(Playlist other) { return isSameAs(other); }
	boolean isCompatible(Playlist other) { return isSameAs(other); }
	boolean isCompatibleWith(Playlist other) { return isSameAs(other); }
	boolean isEquivalent(Playlist other) { return isSameAs(other); }

	boolean hasId(String id) {
		// hasId(null) is false, as String.equals(null) is.
		return this.id.equals(id);
	}


	/** The very same object. */
	boolean isSameInstance(Object other) {
		return this == other;
	}

	boolean isEqualTo(Object other) { return isSameInstance(other); }
	boolean isIdentical(Object other) { return isSameInstance(other); }
	boolean isIdenticalTo(Object other) { return isSameInstance(other); }
	boolean a(Object other) { return isSameInstance(other); }
	boolean isSame(Object other) { return isSameInstance(other); }
	boolean matches(Object other) { return isSameInstance(other); }

	/** The same playlist with the same tracks in the same order. */
	boolean hasSameContent(Playlist other) {
		// Order matters: [A, B] and [B, A] with the same id differ at index 0. Items are compared
		// with AudioItem.isSameAs.
		if (!isSameAs(other) || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	boolean hasSameItems(Playlist other) { return hasSameContent(other); }
	boolean contentEquals(Playlist other) { return hasSameContent(other); }
	boolean hasSameTracks(Playlist other) { return hasSameContent(other); }
	boolean hasSameContents(Playlist other) { return hasSameContent(other); }
	boolean sameTracksAs(Playlist other) { return hasSameContent(other); }

	/** An item with the same URI as the given item; any other object only if it is this one. */
	boolean contains(Object o) {
		// An AudioItem is found by URI through indexOf. Any other argument, including a Playlist,
		// is true only for this very object.
		return o instanceof AudioItem ? containsItem((AudioItem)o) : this == o;
	}

	boolean containsItem(AudioItem item) {
		// Delegates to indexOf(AudioItem), so a null item is never contained.
		return indexOf(item) != -1;
	}

	boolean containsUri(String uri) {
		return indexOf(uri) != -1;
	}
}
