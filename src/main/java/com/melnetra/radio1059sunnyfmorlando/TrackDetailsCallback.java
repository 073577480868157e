package com.melnetra.radio1059sunnyfmorlando;

/**
 * Ties the retrieved details, or an error message, back to the item they were requested for.
 */
final class TrackDetailsCallback
	implements					DetailsSource.DetailsCallback
{
	final Audio119886 owner;

	final AudioItem item;

	TrackDetailsCallback(
		Audio119886 _owner, AudioItem _item)
	{
	    owner = _owner;

	    item = _item;
	}

	@Override
	public final void onResult(
		TrackResult result)
	{
		// Hand the retrieved details to the owning activity.
		owner.showTrackDetails(item, result);
	}

	@Override
	public final void onStatus(
		String errorMsg, int errorID)
	{
		// Only these error codes keep their message for display.
		switch (errorID)
		{
		// Messages for other error IDs are dropped without any change to owner.
		case -3:
		case -1:
			owner.trackInfoError = errorMsg;
		}
	}
}
