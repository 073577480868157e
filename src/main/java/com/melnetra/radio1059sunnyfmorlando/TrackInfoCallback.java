package com.melnetra.radio1059sunnyfmorlando;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio119721 owner;
    final AudioItem item;

    TrackInfoCallback(Audio119721 audio, AudioItem audioItem) {
        owner = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. Every track field is assigned before
        // showDialog(2).
        owner.removeDialog(3);
        Audio119721.access$5100(owner);
        owner.trackTitle = item.title;
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackYear = trackInfo.year;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackComment = "";
        owner.trackUrl = item.url;
        Audio119721.access$4900(owner);
        owner.showingTrackInfo = true;
        Audio119721.access$5300(owner);
        owner.showDialog(2);
    }
}
