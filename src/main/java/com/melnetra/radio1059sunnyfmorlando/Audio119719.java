package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119719: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119719 extends AudioSectionActivity {
    String statusMessage;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
    boolean trackInfoShown;

    @Override
    protected String sectionId() {
        return "Audio119719";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119719_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119719_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119719_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119719_files, R.array.audio119719_titles,
                R.array.audio119719_descriptions, R.array.audio119719_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio119719_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        trackInfoShown = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    static void applyTrackResult(Audio119719 a, AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119719_TrackInfoListener(a, item),
                new Audio119719_FallbackRunnable(a, item), new Audio119719_ErrorRunnable(a));
    }

    // Ends the lookup.
    void resetTrackInfo() {
        endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "Description"},
                new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment,
                        trackDescription});
    }
}
