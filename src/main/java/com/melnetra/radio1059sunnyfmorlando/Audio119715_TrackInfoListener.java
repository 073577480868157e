/*
 * Shows dialog 2 with the item's name and description and the looked-up title, artist and album.
 * It first closes dialog 3 and ends the lookup through resetDetails.
 */
package com.melnetra.radio1059sunnyfmorlando;

final class Audio119715_TrackInfoListener implements TrackInfoListener 
{
	final Audio119715 outer;
	final AudioItem item;
	
	  Audio119715_TrackInfoListener(Audio119715 audio, AudioItem item)
	  {
		this.outer = audio;
		this.item = item;
	  }
	
	  @Override
	  public final void onTrackInfo(TrackInfo trackInfo)
	  {
	    outer.removeDialog(3);
	    
	    outer.resetDetails();
	    outer.detailsName = item.name;
	    // Without info the three tag fields are blanked.
	    if (trackInfo != null)
	    {
	    	outer.detailsTitle = trackInfo.title;
	    	outer.detailsArtist = trackInfo.artist;
	    	outer.detailsAlbum = trackInfo.album;
	    }
	    else
	    {
	      outer.detailsTitle = "";
	      outer.detailsArtist = "";
	      outer.detailsAlbum = "";
	    }
	    
	    // detailsExtra, shown as Comment, is blank in both cases.
	    outer.detailsExtra = "";
	    outer.detailsDescription = item.description;
	    // Runs after all six fields are set, as it reads them at call time.
	    outer.refreshDetails();
	    outer.showingDetails = true;
	    outer.refreshScreen();
	    outer.showDialog(2);
	  }
}
