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

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void showTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new AudioTrackInfoListener(this, item),
                new AudioTrackInfoRunnable(this, item), new AudioUnableToGetInfoRunnable(this));
    }

    // Writes the six info fields into dialog 2.
    void refreshTrackDisplay() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Genre", "Comment", "Description"},
                new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment,
                        infoDescription});
    }
}
