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
        return new Audio119407_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        infoDialogShown = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void showTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119407_TrackInfoListener(this, item),
                new Audio119407_FallbackRunnable(this, item), new Audio119407_ErrorRunnable(this));
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "Description"},
                new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment,
                        infoDescription});
    }
}
