/*
 * Runnable that closes the fetching dialog and shows track info built only from the item's title
 * and description, with every other field blank. The receiver is registered before the fields are
 * filled.
 */
package com.ixlerel.dev425039.app710032;

final class ShowItemInfoRunnable implements Runnable {
	
	final AudioItem item;
	final Audioplayer_1588167108_64423ebdeb outer;

	ShowItemInfoRunnable(Audioplayer_1588167108_64423ebdeb outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		// dialog 3: fetching track info, dialog 2: track info display
		outer.removeDialog(3);
		
		outer.clearTrackInfo();
		outer.registerForTrackInfoUpdatedReceiver();
		
		final String blank = ""; 
		
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = blank;
		outer.trackInfoAlbum = blank;
		outer.trackInfoYear = blank;
				
		outer.trackInfoShoutcast = blank; 
		outer.trackInfoDescription = item.description;
		
		outer.loadDisplayTrackInfo();
		outer.showingTrackInfo = true;
		
		outer.showDialog(2);
	}

}
