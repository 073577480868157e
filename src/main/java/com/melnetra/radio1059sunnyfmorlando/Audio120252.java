package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 120252: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio120252 extends AudioSectionActivity {
    String trackDetailsUrl;
    String currentTitle, currentArtist, currentAlbum, currentArtwork, currentComment, currentUrl;
    boolean trackInfoReady;

    @Override
    protected String sectionId() {
        return "Audio120252";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio120252_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio120252_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio120252_PlaylistManager.setLoadedPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio120252_files, R.array.audio120252_titles,
                R.array.audio120252_descriptions, R.array.audio120252_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new DetailsCallbackHandler(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        trackInfoReady = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void doDetailsResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio120252_TrackInfoListener(this, item),
                new TrackInfoFallbackRunnable(this, item), new TrackInfoErrorRunnable(this));
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Artwork", "Comment", "URL"},
                new String[] {currentTitle, currentArtist, currentAlbum, currentArtwork,
                        currentComment, currentUrl});
    }
}
