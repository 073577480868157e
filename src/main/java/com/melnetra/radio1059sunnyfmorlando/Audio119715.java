package com.melnetra.radio1059sunnyfmorlando;

/**
 * Audio section 119715: the shared section screen with this section's playlist manager, string
 * arrays and track-info dialog fields.
 */
public class Audio119715 extends AudioSectionActivity {
    String detailsError;
    String detailsName, detailsTitle, detailsArtist, detailsAlbum, detailsExtra, detailsDescription;
    boolean showingDetails;

    @Override
    protected String sectionId() {
        return "Audio119715";
    }

    @Override
    protected Class<?> managerClass() {
        return Audio119715_PlaylistManager.class;
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audio119715_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist p) {
        Audio119715_PlaylistManager.setLoadedPlaylist(p);
    }

    @Override
    protected int[] playlistArrays() {
        return new int[] {R.array.audio119715_files, R.array.audio119715_titles,
                R.array.audio119715_descriptions, R.array.audio119715_track_types};
    }

    @Override
    protected DetailsSource.DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio119715_DetailsCallback(this, item);
    }

    @Override
    protected void onInfoDismissed() {
        showingDetails = false;
    }

    // The lookup's result, on the main thread: tags go to the info listener, none to the item's own
    // data, no result to the error toast.
    void showTrackResult(AudioItem item, TrackResult r) {
        DetailsSource.deliver(r, new Audio119715_TrackInfoListener(this, item),
                new Audio119715_FallbackRunnable(this, item), new Audio119715_ErrorRunnable(this));
    }

    // Ends the lookup.
    void resetDetails() {
        endTrackLookup();
    }

    // Writes the six info fields into dialog 2.
    void refreshDetails() {
        showTrackFields(
                new String[] {"Name", "Title", "Artist", "Album", "Comment", "Description"},
                new String[] {detailsName, detailsTitle, detailsArtist, detailsAlbum, detailsExtra,
                        detailsDescription});
    }
}
