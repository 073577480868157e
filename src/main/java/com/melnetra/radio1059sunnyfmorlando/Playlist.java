package com.melnetra.radio1059sunnyfmorlando;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section's playlist: its id, name, tracks and metadata. The playlist managers read it from and
 * write it to the app's private files with PlaylistLoader, and build it from a section's string
 * arrays with PlaylistExpander.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public ArrayList<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * Metadata. Each manager uses its own few of these and copies them onto the expander.
     */
    public String title, description, coverArt, author, category, baseUrl, fileRoot, titleRoot,
            descRoot, trackRoot, source, artwork, imageUrl, annotation, creator, info, image, type,
            dstBaseUrl, date, location, options, genre, url, language;

    public Playlist() {
    }

    /**
     * Reads (new PlaylistLoader()) or writes (new PlaylistLoader(playlist)) one playlist file: the
     * save time as a long, then the Playlist, with Java serialization.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * The managers write CANCELLED here from the main thread while load or save runs on the
         * worker thread. The loader never overwrites CANCELLED.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /**
         * Wall-clock time of the save, in ms. Set by save and read back by load.
         */
        public long timestamp;
        private Playlist playlist;
        private String filename;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads only the save time into timestamp, so a stale file's playlist is never read.
         * Throws FileNotFoundException when the file is missing. Reads nothing once cancelled.
         */
        public void load(Context context, String filename) throws IOException {
            this.filename = filename;
            read(context, false);
        }

        /**
         * Writes even after a cancel, since the managers report the save as done when this
         * returns.
         */
        public void save(Context context, String filename) throws IOException {
            start();
            try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
                timestamp = System.currentTimeMillis();
                out.writeLong(timestamp);
                out.writeObject(playlist);
            } catch (IOException e) {
                end(LoaderState.FAILED);
                throw e;
            }
            end(LoaderState.DONE);
        }

        /**
         * Reads the playlist from the file that load found fresh. Null once cancelled.
         */
        public Playlist getPlaylist(Context context) throws IOException {
            read(context, true);
            return playlist;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        private void read(Context context, boolean withPlaylist) throws IOException {
            if (!start()) {
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
                timestamp = in.readLong();
                if (withPlaylist) {
                    playlist = (Playlist) in.readObject();
                }
            } catch (IOException e) {
                end(LoaderState.FAILED);
                throw e;
            } catch (ClassNotFoundException e) {
                end(LoaderState.FAILED);
                throw new IOException(e);
            }
            end(LoaderState.DONE);
        }

        /**
         * Returns false when a cancel came first.
         */
        private boolean start() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.RUNNING;
            }
            return state == LoaderState.RUNNING;
        }

        private void end(LoaderState newState) {
            if (state == LoaderState.RUNNING) {
                state = newState;
            }
        }
    }

    /**
     * Builds a new playlist from a section's four string arrays, one AudioItem per entry, with
     * the id and name given to the constructor and the metadata fields set on the expander.
     */
    public static class PlaylistExpander {
        private final String id;
        public String name;
        public String description, coverArt, author, category, baseUrl, fileRoot, titleRoot,
                descRoot, trackRoot, source, artwork, imageUrl, annotation, creator, info, image,
                type, dstBaseUrl, date, location, options, genre, url, language;
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;
        private Playlist playlist;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Stops at the next item once cancelled, and then leaves getPlaylist() null.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (state != PlaylistLoader.LoaderState.CANCELLED) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            Playlist result = new Playlist();
            result.id = id;
            result.name = name;
            result.description = description;
            result.coverArt = coverArt;
            result.author = author;
            result.category = category;
            result.baseUrl = baseUrl;
            result.fileRoot = fileRoot;
            result.titleRoot = titleRoot;
            result.descRoot = descRoot;
            result.trackRoot = trackRoot;
            result.source = source;
            result.artwork = artwork;
            result.imageUrl = imageUrl;
            result.annotation = annotation;
            result.creator = creator;
            result.info = info;
            result.image = image;
            result.type = type;
            result.dstBaseUrl = dstBaseUrl;
            result.date = date;
            result.location = location;
            result.options = options;
            result.genre = genre;
            result.url = url;
            result.language = language;
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                result.items.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            if (state == PlaylistLoader.LoaderState.RUNNING) {
                playlist = result;
                state = PlaylistLoader.LoaderState.DONE;
            }
            return this;
        }

        public Playlist getPlaylist() {
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }
    }
}
