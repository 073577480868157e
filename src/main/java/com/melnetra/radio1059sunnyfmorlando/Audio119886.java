package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119886: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119886 extends AudioSectionActivity {
    String trackInfoError;
    String infoItemTitle, infoArtist, infoAlbum, infoTrack, infoComment, infoItemDescription;
    boolean songInfoReady;

    @Override
    protected String sectionId() {
        return "Audio119886";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119886_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119886_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119886_PlaylistManager.setLoadedPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119886_files, R.array.audio119886_titles,
                R.array.audio119886_descriptions, R.array.audio119886_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new TrackDetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        songInfoReady = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void showTrackDetails(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new TrackInfoHandler(this, item), new ResetRunnable(this, item),
                new ToastRunnable(this));
    }

    // Ends the lookup.
    void cancelTrackInfoRequest() {
        endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    void updateSongInfo() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Track", "Comment", "Description"},
                new String[] {infoItemTitle, infoArtist, infoAlbum, infoTrack, infoComment,
                        infoItemDescription});
    }
}
