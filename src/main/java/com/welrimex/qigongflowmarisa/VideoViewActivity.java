/*
 * Plays one video, from a local file when a path is given and streamed from a link otherwise, with
 * subtitles read from an assets file. The cues are loaded once in onCreate into two parallel
 * lists, times and texts at the same index. While the activity is resumed, a runnable on the main
 * handler shows the cue at the current playback position every 200 ms, or nothing while subtitles
 * are off.
 */
package com.welrimex.qigongflowmarisa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class VideoViewActivity extends Activity {

	VideoView mVideoView;
	TextView mSubtitlesView;
	final ArrayList<long[]> mCueTimes = new ArrayList<long[]>();
	final ArrayList<String> mCueTexts = new ArrayList<String>();
	final Handler mHandler = new Handler();

	final Runnable mSubtitlesUpdater = new Runnable() {
		@Override
		public void run() {
			// The setting is read on each tick, so switching it shows within one tick.
			mSubtitlesView.setText(MainActivity.getSubtitlesEnabled() == true ? cueAt(mVideoView
					.getCurrentPosition()) : "");
			// Reposts itself; onPause removes it and onResume posts it again, so it runs only
			// while resumed.
			mHandler.postDelayed(this, 200);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		Intent intent = getIntent();
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mSubtitlesView = (TextView) findViewById(R.id.subtitles);
		CheckBox toggle = (CheckBox) findViewById(R.id.subtitles_toggle);
		toggle.setChecked(MainActivity.getSubtitlesEnabled());
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				getSharedPreferences("prefName", MODE_PRIVATE).edit()
						.putBoolean("subtitles_enabled", isChecked).apply();
			}
		});
		readSubtitles(intent.getStringExtra("subtitles_file"));

		mVideoView.setMediaController(new MediaController(this));
		String file = intent.getStringExtra("video_file");
		// A local path wins over the link.
		if (file != null)
			mVideoView.setVideoPath(file);
		else
			mVideoView.setVideoURI(Uri.parse(intent.getStringExtra("video_link")));
		mVideoView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.post(mSubtitlesUpdater);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mSubtitlesUpdater);
		super.onPause();
	}

	// Reads the SubRip cues of an assets file: a time line "00:00:01,000 --> 00:00:04,000", then text lines.
	private void readSubtitles(String fileName) {
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					getAssets().open(fileName), "UTF-8"));
			String line;
			while ((line = rd.readLine()) != null) {
				if (line.contains("-->") == false)
					continue;
				String[] times = line.split("-->");
				StringBuilder text = new StringBuilder();
				// Text lines run to the first blank line or the end of the file and are joined
				// with newlines.
				while ((line = rd.readLine()) != null && line.trim().length() > 0)
					text.append(text.length() > 0 ? "\n" : "").append(line);
				// times[0] and times[1] are the start and end sides of the arrow.
				mCueTimes.add(new long[] { toMillis(times[0]), toMillis(times[1]) });
				mCueTexts.add(text.toString());
			}
			rd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes hours, minutes, seconds and milliseconds split on ':', ',' or '.': "00:01:02,500"
	 * gives ((0*60+1)*60+2)*1000+500 = 62500.
	 */
	private static long toMillis(String time) {
		String[] p = time.trim().split("[:,.]");
		return ((Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60 + Long
				.parseLong(p[2])) * 1000 + Long.parseLong(p[3]);
	}

	/**
	 * Returns the first cue whose start and end, both inclusive, hold the position, or an empty
	 * string between cues.
	 */
	String cueAt(long position) {
		for (int i = 0; i < mCueTimes.size(); i++)
			if (position >= mCueTimes.get(i)[0] && position <= mCueTimes.get(i)[1])
				return mCueTexts.get(i);
		return "";
	}
}
