/*
 * Fills the details dialog from the item alone: its name and description, with title, artist,
 * album and comment blank.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119715_FallbackRunnable implements Runnable 
{

	final Audio119715 outer;
	final AudioItem item;
	
	Audio119715_FallbackRunnable(Audio119715 audio, AudioItem item)
	{
		this.outer = audio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
    outer.removeDialog(3);
    
    outer.resetDetails();
    outer.refreshScreen();
    outer.detailsName = item.name;
    outer.detailsTitle = "";
    outer.detailsArtist = "";
    outer.detailsAlbum = "";
    outer.detailsExtra = "";
    outer.detailsDescription = item.description;
    // Reads the fields when called, so it must follow their assignments.
    outer.refreshDetails();
    outer.showingDetails = true;
    outer.showDialog(2);
  }

}
