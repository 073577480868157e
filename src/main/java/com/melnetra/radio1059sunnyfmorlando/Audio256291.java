package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 256291: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio256291 extends AudioSectionActivity {
    String errorMessage;
    String trackTitle, artist, album, genre, composer, trackUrl;
    boolean trackInfoLoaded;

    @Override
    protected String sectionId() {
        return "Audio256291";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio256291_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio256291_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio256291_PlaylistManager.setLoadedPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio256291_files, R.array.audio256291_titles,
                R.array.audio256291_descriptions, R.array.audio256291_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio256291_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        trackInfoLoaded = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void handleTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio256291_TrackInfoListener(this, item),
                new Audio256291_FallbackRunnable(this, item), new Audio256291_ErrorRunnable(this));
    }

    // Ends the lookup.
    void clearTrackInfo() {
        endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "URL"},
                new String[] {trackTitle, artist, album, genre, composer, trackUrl});
    }

    // Refreshes the screen's own views.
    void updateTrackView() {
        refreshScreen();
    }
}
