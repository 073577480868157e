package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119729: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119729 extends AudioSectionActivity {
    String lastMessage;
    String dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogUrl;
    boolean trackInfoShown;

    @Override
    protected String sectionId() {
        return "Audio119729";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119729_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119729_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119729_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119729_files, R.array.audio119729_titles,
                R.array.audio119729_descriptions, R.array.audio119729_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio119729_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        trackInfoShown = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void showTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119729_TrackInfoListener(this, item),
                new Audio119729_FallbackRunnable(this, item), new Audio119729_ErrorRunnable(this));
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "URL"},
                new String[] {dialogTitle, dialogArtist, dialogAlbum, dialogGenre,
                        dialogComment, dialogUrl});
    }
}
