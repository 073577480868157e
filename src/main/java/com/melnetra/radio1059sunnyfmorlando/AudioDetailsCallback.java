package com.melnetra.radio1059sunnyfmorlando;

final class AudioDetailsCallback implements DetailsSource.DetailsCallback {

	private final Audio119727 outer;
	private final AudioItem item;

	AudioDetailsCallback(Audio119727 audio, AudioItem audioItem) {
		this.outer = audio;
		this.item = audioItem;
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		outer.showTrackResult(item, trackResult);
	}

	@Override
	public final void onStatus(String errorMessage, final int status) {
		// Only statuses -1 and -3 store the message. Any other status leaves detailsMessage
		// unchanged.
		switch (status) {
			// Keep the message for these statuses so it can be shown to the user
			case -1:
				outer.detailsMessage = errorMessage;
				break;

			case -3:
				outer.detailsMessage = errorMessage;
				break;

			default:
				break;
		}
	}
}
