/*
 * Keeps each video in the app's files directory under its videoFile name and downloads it on a
 * worker thread. download streams into a ".part" file through fetch, which reports whole-percent
 * progress to the activity and checks the MD5 before the part is renamed into place. The item's
 * downloaded flag and downloadPercentage (-1 when idle) are what the list shows. One stop flag,
 * shared by every worker, ends all downloads at their next read.
 */
package com.welrimex.qigongflowmarisa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadManager {

	private final MainActivity mActivity;
	private volatile boolean mStopped = false;

	public DownloadManager(MainActivity activity) {
		mActivity = activity;
	}

	public String getVideoFilePath(MovieItem item) {
		return new File(mActivity.getFilesDir(), item.videoFile).getPath();
	}

	public void updateChecked(MovieItem item) {
		// isDownloaded returns this cached flag, not a fresh look at the file.
		item.downloaded = new File(getVideoFilePath(item)).exists();
	}

	public boolean isDownloaded(MovieItem item) {
		return item.downloaded;
	}

	public boolean hasSpaceFor(MovieItem item) {
		return mActivity.getFilesDir().getUsableSpace() > item.videoSize;
	}

	public void deleteLocalContent(MovieItem item) {
		new File(getVideoFilePath(item)).delete();
		item.downloaded = false;
	}

	public void stopAllDownloads() {
		mStopped = true;
	}

	public void download(final MovieItem item) {
		// Set before the thread starts so the list can show 0% at once.
		item.downloadPercentage = 0;
		new Thread() {
			@Override
			public void run() {
				File part = new File(getVideoFilePath(item) + ".part");
				try {
					item.downloaded = fetch(item, part)
							&& part.renameTo(new File(getVideoFilePath(item)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Removes a partial or rejected file; after a good rename nothing is left to
				// delete.
				part.delete();
				item.downloadPercentage = -1;
				if (mStopped == false)
					mActivity.onDownloadFinished(item);
			}
		}.start();
	}

	// Writes the file at item.videoLink to part; true when it is whole and its MD5 is item.videoMD5.
	private boolean fetch(MovieItem item, File part) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(item.videoLink)
				.openConnection();
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		long total = conn.getContentLengthLong() > 0 ? conn.getContentLengthLong()
				: item.videoSize;
		long done = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part)) {
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Checked only after a read returns, so a read blocked on the network delays the
				// stop; the partial file is left for the caller to delete.
				if (mStopped == true)
					return false;
				out.write(buffer, 0, n);
				md5.update(buffer, 0, n);
				done += n;
				// Clamped because the byte count can pass total when total came from videoSize;
				// for example 2 of 5 bytes gives 2*100/5 = 40.
				int percentage = (int) Math.min(100, done * 100 / total);
				if (percentage != item.downloadPercentage) {
					item.downloadPercentage = percentage;
					mActivity.setDownloadPercentageFor(item, percentage);
				}
			}
		} finally {
			conn.disconnect();
		}
		// %032x keeps leading zeros of the digest, and a null videoMD5 never matches.
		return String.format("%032x", new BigInteger(1, md5.digest()))
				.equalsIgnoreCase(item.videoMD5);
	}
}
