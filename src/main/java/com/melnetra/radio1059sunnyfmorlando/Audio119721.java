package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119721: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119721 extends AudioSectionActivity {
    String trackStatusMessage;
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackUrl;
    boolean showingTrackInfo;

    @Override
    protected String sectionId() {
        return "Audio119721";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119721_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119721_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119721_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119721_files, R.array.audio119721_titles,
                R.array.audio119721_descriptions, R.array.audio119721_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new TrackResultCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        showingTrackInfo = false;
    }

    // Stage-1 result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    static void access$3100(Audio119721 a, AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new TrackInfoCallback(a, item), new ShowTrackRunnable(a, item),
                new ErrorToastRunnable(a));
    }

    // Ends the lookup.
    static void access$5100(Audio119721 a) {
        a.endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    static void access$4900(Audio119721 a) {
        a.showTrackFields(
                new String[] {"Title", "Artist", "Album", "Year", "Comment", "URL"},
                new String[] {a.trackTitle, a.trackArtist, a.trackAlbum, a.trackYear,
                        a.trackComment, a.trackUrl});
    }

    // Refreshes the screen's own views.
    static void access$5300(Audio119721 a) {
        a.refreshScreen();
    }
}
