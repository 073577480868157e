package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119881: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119881 extends AudioSectionActivity {
    String errorMessage;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackNotes, trackDescription;
    boolean showingTrackInfo;

    @Override
    protected String sectionId() {
        return "Audio119881";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119881_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119881_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119881_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119881_files, R.array.audio119881_titles,
                R.array.audio119881_descriptions, R.array.audio119881_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio119881_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        showingTrackInfo = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void showTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119881_TrackInfoListener(this, item),
                new ShowTrackInfoRunnable(this, item), new TrackInfoFailureRunnable(this));
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "Description"},
                new String[] {trackTitle, trackArtist, trackAlbum, trackGenre,
                        trackNotes, trackDescription});
    }
}
