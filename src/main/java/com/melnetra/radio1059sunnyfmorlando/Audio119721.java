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

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void showTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new TrackInfoCallback(this, item),
                new ShowTrackRunnable(this, item), new ErrorToastRunnable(this));
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Year", "Comment", "URL"},
                new String[] {trackTitle, trackArtist, trackAlbum, trackYear,
                        trackComment, trackUrl});
    }
}
