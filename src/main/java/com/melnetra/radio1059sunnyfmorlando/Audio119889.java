package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119889: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119889 extends AudioSectionActivity {
    String detailsMessage;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean trackInfoVisible;

    @Override
    protected String sectionId() {
        return "Audio119889";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119889_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119889_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119889_PlaylistManager.setCurrentPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119889_files, R.array.audio119889_titles,
                R.array.audio119889_descriptions, R.array.audio119889_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio119889_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        trackInfoVisible = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void handleTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119889_TrackInfoListener(this, item),
                new AudioDefaultInfoRunnable(this, item), new AudioInfoErrorRunnable(this));
    }

    // Ends the lookup.
    void cancelTrackInfoRequest() {
        endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    void updateTrackInfo() {
        showTrackFields(
                new String[] {"Title", "Artist", "Album", "Year", "Comment", "Description"},
                new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment,
                        infoDescription});
    }

    // Refreshes the screen's own views.
    void updateViews() {
        refreshScreen();
    }
}
