package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119723: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119723 extends AudioSectionActivity {
    String detailsError;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
    boolean trackInfoSet;

    @Override
    protected String sectionId() {
        return "Audio119723";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119723_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119723_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119723_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119723_files, R.array.audio119723_titles,
                R.array.audio119723_descriptions, R.array.audio119723_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio119723_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        trackInfoSet = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    static void handleTrackResult(Audio119723 a, AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119723_TrackInfoListener(a, item),
                new Audio119723_FallbackRunnable(a, item), new Audio119723_ErrorRunnable(a));
    }

    // Ends the lookup.
    static void clearTrackState(Audio119723 a) {
        a.endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    static void updateTrackViews(Audio119723 a) {
        a.showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "Description"},
                new String[] {a.trackTitle, a.trackArtist, a.trackAlbum, a.trackGenre,
                        a.trackComment, a.trackDescription});
    }
}
