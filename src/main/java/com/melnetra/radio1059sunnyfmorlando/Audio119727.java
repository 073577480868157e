package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119727: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119727 extends AudioSectionActivity {
    String detailsMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    boolean showingTrackInfo;

    @Override
    protected String sectionId() {
        return "Audio119727";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119727_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119727_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119727_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119727_files, R.array.audio119727_titles,
                R.array.audio119727_descriptions, R.array.audio119727_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new AudioDetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        showingTrackInfo = false;
    }

    // Stage-1 result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    static void access$3100(Audio119727 a, AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new AudioTrackInfoListener(a, item), new AudioTrackInfoRunnable(a,
                item), new AudioUnableToGetInfoRunnable(a));
    }

    // Ends the lookup.
    static void access$5100(Audio119727 a) {
        a.endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    static void access$4900(Audio119727 a) {
        a.showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "Description"},
                new String[] {a.infoTitle, a.infoArtist, a.infoAlbum, a.infoGenre, a.infoComment,
                        a.infoDescription});
    }

    // Refreshes the screen's own views.
    static void access$5300(Audio119727 a) {
        a.refreshScreen();
    }
}
