/*
 * Holds one video's data and download state, and sets its grid cell's button label and lock mark.
 */
package com.welrimex.qigongflowmarisa;

import android.view.View;
import android.widget.Button;

public class MovieItem {
	int section;
	int thumbnailResId;
	String description;
	String time;
	String subtitlesFile;
	String videoFile;
	String videoLink;
	String videoMD5;
	long videoSize;
	boolean locked;
	int position;
	boolean downloaded;
	/**
	 * -1 means no download is running; 0 to 100 is shown on the button.
	 */
	int downloadPercentage = -1;

	public void updateView(View view) {
		Button button = (Button) view.findViewById(R.id.download_button);
		// A running download's percentage wins over Delete, which wins over Download.
		if (downloadPercentage >= 0)
			button.setText(downloadPercentage + "%");
		else if (MainActivity.CurrentInstance.getDownloadManager().isDownloaded(this) == true)
			button.setText("Delete");
		else
			button.setText("Download");
		boolean showLock = locked == true
				&& MainActivity.CurrentInstance.isContentUnlocked(section) == false;
		view.findViewById(R.id.lock).setVisibility(showLock ? View.VISIBLE : View.GONE);
	}
}
