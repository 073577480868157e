package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119887: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119887 extends AudioSectionActivity {
    String detailsMessage;
    String trackTitle, trackArtist, trackAlbum, trackDetails, trackNotes, trackUrl;
    boolean trackInfoReady;

    @Override
    protected String sectionId() {
        return "Audio119887";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119887_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119887_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119887_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119887_files, R.array.audio119887_titles,
                R.array.audio119887_descriptions, R.array.audio119887_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio119887_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        trackInfoReady = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void showTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119887_TrackInfoListener(this, item),
                new Audio119887_FallbackRunnable(this, item), new Audio119887_ErrorRunnable(this));
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Details", "Comment", "URL"},
                new String[] {trackTitle, trackArtist, trackAlbum, trackDetails,
                        trackNotes, trackUrl});
    }
}
