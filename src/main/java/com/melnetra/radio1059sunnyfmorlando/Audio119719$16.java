package com.melnetra.radio1059sunnyfmorlando;

/**
 * Detail-lookup callback that applies the result to the activity for the given item.
 */
final class Audio119719$16 implements DetailsSource.DetailsCallback {
    final Audio119719 activity;
    final AudioItem audioItem;

    Audio119719$16(Audio119719 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(TrackResult audio119719_TrackResult) {
        Audio119719.applyTrackResult(this.activity, this.audioItem, audio119719_TrackResult);
    }

    @Override
    public final void onStatus(String str, int i) {
        // Only codes -3 and -1 store the message. Every other code is ignored.
        switch (i) {
            case -3:
            case -1:
                this.activity.statusMessage = str;
                return;
            default:
                return;
        }
    }
}
