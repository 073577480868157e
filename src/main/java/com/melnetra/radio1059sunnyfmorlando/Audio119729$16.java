package com.melnetra.radio1059sunnyfmorlando;

/**
 * Callback for a details lookup on one AudioItem. It forwards the result and keeps some messages
 * on the Audio119729 instance.
 */
final class Audio119729$16 implements DetailsSource.DetailsCallback {

    final Audio119729 this$0;
    final AudioItem val$item;

    Audio119729$16(Audio119729 audio, AudioItem item) {
        this$0 = audio;
        val$item = item;
    }

    @Override
    public final void onResult(TrackResult trackresult) {
        // Passes the captured item along so the result is matched to the item that asked for it.
        Audio119729.access$3100(this$0, val$item, trackresult);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only codes -3 and -1 are kept in lastMessage. Every other code is dropped.
        switch (i) {
            case -3:
            case -1:
                this$0.lastMessage = s;
                break;
            default:
                break;
        }
    }
}
