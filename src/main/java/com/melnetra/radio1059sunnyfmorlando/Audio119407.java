package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119407: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119407 extends AudioSectionActivity {
    String trackInfoMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    boolean infoDialogShown;

    @Override
    protected String sectionId() {
        return "Audio119407";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119407_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119407_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119407_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119407_files, R.array.audio119407_titles,
                R.array.audio119407_descriptions, R.array.audio119407_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio119407$16(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        infoDialogShown = false;
    }

    // Stage-1 result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    static void access$3100(Audio119407 a, AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119407$17(a, item), new Audio119407$18(a, item),
                new Audio119407$19(a));
    }

    // Ends the lookup.
    static void access$5100(Audio119407 a) {
        a.endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    static void access$4900(Audio119407 a) {
        a.showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "Description"},
                new String[] {a.infoTitle, a.infoArtist, a.infoAlbum, a.infoGenre, a.infoComment,
                        a.infoDescription});
    }

    // Refreshes the screen's own views.
    static void access$5300(Audio119407 a) {
        a.refreshScreen();
    }
}
