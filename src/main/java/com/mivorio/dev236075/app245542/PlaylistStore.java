/*
 * Reads and writes one playlist as a UTF-8 JSON object in an app-private file, including a
 * savedTime stamp that is copied into eight public fields. A store built with a playlist is for
 * saving and one built without is for loading; isLoading and isSaving tell the two apart by that
 * field and the phase. load must run before getPlaylist, which parses the JSON that load kept. The
 * alias methods only forward to load, getPlaylist, save, isFailed, isRunning or isLoading.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playlist saved as JSON in a private file of the app, with the time it was saved. Loading is two
 * steps: load (reads the file and its save time, throws FileNotFoundException when there is none)
 * and getPlaylist (turns it into a Playlist). The PlaylistManagers cancel a store from the main
 * thread by setting its public state (or status) to a CANCELLED constant of their own enum; a file
 * that holds no readable playlist leaves the store failed without an exception.
 */
public class PlaylistStore {

	private static final int PENDING = 0;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;

	// Set to a CANCELLED constant (TaskState, LoaderState, PlaylistStoreState, ...) to cancel
	public volatile Enum<?> state;
	/**
	 * Either field can cancel; isCancelled checks both, and a value counts only when its
	 * constant's name is exactly CANCELLED.
	 */
	public volatile Enum<?> status;

	// The save time in milliseconds of the file loaded or written, under each name the managers read
	public long timestamp;
	public long savedTimeMillis;
	public long createdMillis;
	public long lastModified;
	public long savedAt;
	public long savedAtMillis;
	public long timestampMillis;
	public long modifiedTime;

	/**
	 * Null for a loading store; isLoading and isSaving depend on that.
	 */
	private final Playlist playlist;
	private JSONObject json;
	/**
	 * Set only when the text read is not a JSON object or lacks a numeric savedTime; load then
	 * returns normally instead of throwing.
	 */
	private volatile boolean failed;
	/**
	 * Each load, getPlaylist or save call sets RUNNING on entry and FINISHED on exit, whatever the
	 * outcome.
	 */
	private volatile int phase = PENDING;

	/** A store that loads a playlist. */
	public PlaylistStore() {
		this(null);
	}

	/** A store that saves the given playlist. */
	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	// ---- load ----

	public void load(Context context, String filename) throws IOException {
		// phase is set before the try so the finally marks FINISHED even on an early cancel or
		// when opening the file throws.
		phase = RUNNING;
		try {
			if (isCancelled()) {
				return;
			}
			// openFileInput throws FileNotFoundException for an absent file; it reaches the caller
			// after phase has become FINISHED.
			InputStream in = context.openFileInput(filename);
			String text;
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Cancellation is checked between 8 KB reads, so a cancel stops reading after the
				// current chunk, and the check below then discards the partial text.
				for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
					bytes.write(buffer, 0, n);
				}
				text = bytes.toString("UTF-8");
			} finally {
				in.close();
			}
			if (isCancelled()) {
				return;
			}
			try {
				json = new JSONObject(text);
				setTime(json.getLong("savedTime"));
			} catch (JSONException e) {
				e.printStackTrace();
				failed = true;
			}
		} finally {
			phase = FINISHED;
		}
	}

	public void open(Context context, String filename) throws IOException { load(context, filename); }
	public void readHeader(Context context, String filename) throws IOException { load(context, filename); }
	public void readFile(Context context, String filename) throws IOException { load(context, filename); }
	public void retrieve(Context context, String filename) throws IOException { load(context, filename); }
	public void loadFromFile(Context context, String filename) throws IOException { load(context, filename); }

	private void setTime(long time) {
		timestamp = savedTimeMillis = createdMillis = lastModified = savedAt = savedAtMillis = timestampMillis =
				modifiedTime = time;
	}

	/** The playlist of the loaded file (after load). */
	public Playlist getPlaylist(Context context) throws IOException {
		// Only load sets json, so a store that never loaded, was cancelled or read text that is
		// not a JSON object throws here.
		if (json == null) {
			throw new IOException("No playlist loaded");
		}
		phase = RUNNING;
		try {
			return fromJson(json);
		} catch (JSONException e) {
			// JSON errors such as a missing key or a value of the wrong type are rethrown as
			// IOException carrying the exception's text.
			throw new IOException(e.toString());
		} finally {
			phase = FINISHED;
		}
	}

	public Playlist readPlaylist(Context context) throws IOException { return getPlaylist(context); }
	public Playlist toPlaylist(Context context) throws IOException { return getPlaylist(context); }
	public Playlist createPlaylist(Context context) throws IOException { return getPlaylist(context); }

	// ---- save ----

	/** Writes the playlist with the current time as its save time. */
	public void save(Context context, String filename) throws IOException {
		phase = RUNNING;
		try {
			// One timestamp is used for both the file content and the time fields, so they match
			// exactly.
			long now = System.currentTimeMillis();
			String text;
			try {
				// Serialising before opening the file means a JSONException leaves any existing
				// file untouched, since openFileOutput in private mode overwrites it.
				text = toJson(playlist, now).toString();
			} catch (JSONException e) {
				throw new IOException(e.toString());
			}
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// The time fields change only after the write and close have succeeded.
			setTime(now);
		} finally {
			phase = FINISHED;
		}
	}

	public void store(Context context, String filename) throws IOException { save(context, filename); }
	public void writeFile(Context context, String filename) throws IOException { save(context, filename); }
	public void saveToFile(Context context, String filename) throws IOException { save(context, filename); }

	// ---- task state ----

	public boolean isCancelled() {
		return isCancel(state) || isCancel(status);
	}

	/**
	 * Matching by name lets any enum type cancel the store if it has a constant called CANCELLED;
	 * names such as CANCELLED_LOADING do not match.
	 */
	private static boolean isCancel(Enum<?> value) {
		return value != null && "CANCELLED".equals(value.name());
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean hasFailed() { return isFailed(); }
	public boolean hasError() { return isFailed(); }

	public boolean isPending() {
		return phase == PENDING;
	}

	public boolean isRunning() {
		return phase == RUNNING;
	}

	public boolean isStarted() { return isRunning(); }

	public boolean isLoading() {
		// A loading store also counts as loading before it starts, because PENDING is not
		// FINISHED.
		return playlist == null && phase != FINISHED;
	}

	public boolean isParsing() { return isLoading(); }

	public boolean isSaving() {
		return playlist != null && phase != FINISHED;
	}

	// ---- JSON ----

	static JSONObject toJson(Playlist playlist, long savedTime) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("savedTime", savedTime);
		o.put("id", playlist.id);
		o.put("name", playlist.className);
		o.put("description", playlist.description);
		o.put("author", playlist.author);
		o.put("imageUrl", playlist.imageUrl);
		o.put("link", playlist.link);
		o.put("category", playlist.category);
		o.put("language", playlist.language);
		o.put("pubDate", playlist.pubDate);
		o.put("album", playlist.album);
		o.put("defaultTrackType", playlist.defaultTrackType);
		o.put("firstTrackNumber", playlist.firstTrackNumber);
		o.put("options", playlist.options);
		o.put("playMode", playlist.playMode);
		o.put("currentIndex", playlist.currentIndex);
		// Enums are written by name, and fromJson reads them back with valueOf, so the stored
		// names must stay in step with the constants.
		o.put("repeatMode", playlist.repeatMode.name());
		o.put("shuffleMode", playlist.shuffleMode.name());
		o.put("playerState", playlist.playerState.name());
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.items) {
			JSONObject t = new JSONObject();
			t.put("url", item.url);
			t.put("title", item.title);
			t.put("description", item.description);
			t.put("artist", item.artist);
			t.put("album", item.album);
			t.put("genre", item.genre);
			t.put("year", item.year);
			t.put("date", item.date);
			t.put("link", item.link);
			t.put("artworkUrl", item.artworkUrl);
			t.put("duration", item.duration);
			t.put("sourceType", item.sourceType.name());
			tracks.put(t);
		}
		o.put("tracks", tracks);
		return o;
	}

	private static String optText(JSONObject o, String name) throws JSONException {
		// A missing key and an explicit JSON null both give null; any other value is returned
		// through getString.
		return o.isNull(name) ? null : o.getString(name);
	}

	static Playlist fromJson(JSONObject o) throws JSONException {
		Playlist playlist = new Playlist();
		playlist.id = optText(o, "id");
		playlist.className = optText(o, "name");
		playlist.description = optText(o, "description");
		playlist.author = optText(o, "author");
		playlist.imageUrl = optText(o, "imageUrl");
		playlist.link = optText(o, "link");
		playlist.category = optText(o, "category");
		playlist.language = optText(o, "language");
		playlist.pubDate = optText(o, "pubDate");
		playlist.album = optText(o, "album");
		playlist.defaultTrackType = optText(o, "defaultTrackType");
		// Numeric fields use getInt with no default, so a missing or non-numeric one aborts the
		// whole parse.
		playlist.firstTrackNumber = o.getInt("firstTrackNumber");
		playlist.options = o.getInt("options");
		playlist.playMode = o.getInt("playMode");
		playlist.currentIndex = o.getInt("currentIndex");
		playlist.repeatMode = RepeatMode.valueOf(o.getString("repeatMode"));
		playlist.shuffleMode = ShuffleMode.valueOf(o.getString("shuffleMode"));
		playlist.playerState = PlayerState.valueOf(o.getString("playerState"));
		JSONArray tracks = o.getJSONArray("tracks");
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject t = tracks.getJSONObject(i);
			// Tracks are appended in array order, keeping the saved order of the items list.
			playlist.items.add(new AudioItem(optText(t, "url"), optText(t, "title"), optText(t, "description"),
					optText(t, "artist"), optText(t, "album"), optText(t, "genre"), optText(t, "year"),
					optText(t, "date"), optText(t, "link"), optText(t, "artworkUrl"), t.getInt("duration"),
					SourceType.valueOf(t.getString("sourceType"))));
		}
		return playlist;
	}
}
