/*
 * Drives MainActivity in Robolectric to check its tabs, e-mail prompt, video grid, playback,
 * subtitles, downloads, deletion, unlocking and web pages. The static helpers start an activity,
 * run queued main-thread work after each action and read or press the newest alert dialog, so each
 * test is a chain of act-then-idle steps checked against what the screen shows. The download test
 * serves bytes from a local HTTP server whose handler can hold a response half sent, letting it
 * watch progress and stop the activity mid-download. Static values such as
 * MainActivity.mFirstStart are set just before the start they affect.
 */
package com.welrimex.qigongflowmarisa;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.tioatum.framework.InAppBilling;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() takes the activity through create, start and resume; the idle afterwards lets work
	 * posted during startup, such as dialogs, happen before the test looks.
	 */
	static MainActivity start(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Runs every main-looper task due now; actions post UI changes there, so without this the
	 * assertions would see the old screen.
	 */
	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Reads the newest dialog ever created, so after an action that shows none it returns an older
	 * message.
	 */
	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * getChildAt counts laid-out children, so this equals the item position only while the grid
	 * shows its items from the first one.
	 */
	static View cell(MainActivity activity, int position) {
		return ((GridView) activity.findViewById(R.id.grid_view)).getChildAt(position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Passes position as both position and id, and goes through the grid's item click listener
	 * rather than the download button.
	 */
	static void tap(MainActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	static void pressButton(MainActivity activity, int position) {
		cell(activity, position).findViewById(R.id.download_button).performClick();
		idle();
	}

	/**
	 * Tabs are numbered from 1 and pager pages from 0; the fragment is found by its section number
	 * argument, and null comes back when none has it.
	 */
	static WebView page(MainActivity activity, int tab) {
		activity.mViewPager.setCurrentItem(tab - 1);
		idle();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f.getArguments().getInt(MainActivity.ARG_SECTION_NUMBER) == tab)
				return (WebView) f.getView().findViewById(R.id.about_webview);
		return null;
	}

	@Test
	public void tabsAndPagerFollowEachOther() {
		MainActivity activity = start(null);
		ActionBar bar = activity.getActionBar();
		assertEquals("Qigong Flow Videos", bar.getTitle());
		String titles = "";
		for (int i = 0; i < bar.getTabCount(); i++)
			titles += ((TextView) bar.getTabAt(i).getCustomView()).getText() + ";";
		assertEquals("VIDEOS;COURSES;MORE APPS;ABOUT;", titles);
		bar.selectTab(bar.getTabAt(3));
		assertEquals(3, activity.mViewPager.getCurrentItem());
		activity.mViewPager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
	}

	@Test
	public void emailIsAskedUntilAValidOneIsKept() {
		MainActivity.mFirstStart = true;
		MainActivity activity = start(null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, again);
		((EditText) shadowOf(again).getView()).setText("me@example.org");
		confirm();
		assertEquals("me@example.org", activity.getSharedPreferences("prefName", 0).getString("email", null));
		MainActivity.mFirstStart = true;
		start(null);
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void gridShowsTheConfiguredVideosWithLockMarks() {
		MainActivity activity = start(null);
		assertEquals(3, ((GridView) activity.findViewById(R.id.grid_view)).getChildCount());
		View locked = cell(activity, 2);
		assertEquals("The full form", text(locked, R.id.description));
		assertEquals("12:40", text(locked, R.id.time));
		assertEquals("Download", text(locked, R.id.download_button));
		assertEquals(2, locked.findViewById(R.id.download_button).getTag());
		assertTrue(locked.findViewById(R.id.lock).isShown());
		assertFalse(cell(activity, 0).findViewById(R.id.lock).isShown());
	}

	@Test
	public void tapPlaysAnOpenVideoOffersALockedOneAndNeedsANetworkToStream() {
		MainActivity activity = start(null);
		tap(activity, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://localhost:8080/video1.mp4", play.getStringExtra("video_link"));
		assertEquals("video1.srt", play.getStringExtra("subtitles_file"));
		assertNull(play.getStringExtra("video_file"));
		tap(activity, 2);
		assertEquals("Do you want to unlock section 2's videos?", dialogMessage());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(activity, 1);
		assertEquals("There is no internet connection available. Please connect and try again.", dialogMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void subtitlesFollowPlaybackWhileSwitchedOn() {
		MainActivity activity = start(null);
		tap(activity, 0);
		VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView subtitles = (TextView) video.findViewById(R.id.subtitles);
		video.mVideoView.seekTo(6000);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", subtitles.getText().toString());
		video.findViewById(R.id.subtitles_toggle).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Let the arms rise.", subtitles.getText().toString());
		video.mVideoView.seekTo(4500);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", subtitles.getText().toString());
	}

	/**
	 * Presses the button, expects the size dialog and confirms, then polls up to 1000 times 10 ms,
	 * that is 10 seconds, for a new toast, idling each time so work posted from the download
	 * thread runs.
	 */
	static String download(MainActivity activity, int position) throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		pressButton(activity, position);
		assertTrue(dialogMessage().startsWith("This video will take 6.00MB"));
		confirm();
		for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(10);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void downloadShowsProgressKeepsOnlyAMatchingFileAndStopsWithTheActivity() throws Exception {
		// Port 0 lets the system pick a free port. The handler promises 5 bytes, sends "he" and
		// flushes, waits on the latch only for "/held", then sends "llo", so a held download sits
		// at 2 of 5 bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		CountDownLatch rest = new CountDownLatch(1);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("he".getBytes());
			exchange.getResponseBody().flush();
			try {
				if (exchange.getRequestURI().getPath().equals("/held"))
					rest.await();
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write("llo".getBytes());
			exchange.close();
		});
		server.start();
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity activity = controller.get();
			MovieItem item = activity.getMovieItems().get(1);
			item.videoLink = "http://127.0.0.1:" + server.getAddress().getPort() + "/video2.mp4";
			File file = new File(activity.getDownloadManager().getVideoFilePath(item));
			// The item's configured MD5 is not that of the served bytes, so the first download
			// must fail and leave no file.
			assertEquals("Download error, please try again.", download(activity, 1));
			assertFalse(file.exists());
			item.videoMD5 = "5d41402abc4b2a76b9719d911017c592"; // MD5 of "hello"
			assertEquals("File Successfully downloaded", download(activity, 1));
			assertTrue(file.exists());
			assertEquals("Delete", text(cell(activity, 1), R.id.download_button));
			tap(activity, 1);
			assertEquals(file.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("video_file"));

			item = activity.getMovieItems().get(0);
			// No device has Long.MAX_VALUE bytes free, so the space dialog must show instead of
			// the size dialog.
			item.videoSize = Long.MAX_VALUE;
			pressButton(activity, 0);
			assertTrue(dialogMessage().startsWith("Not enough space left on the device"));
			item.videoSize = 5;
			item.videoMD5 = "5d41402abc4b2a76b9719d911017c592";
			item.videoLink = "http://127.0.0.1:" + server.getAddress().getPort() + "/held";
			pressButton(activity, 0);
			confirm();
			// Waits for 40%, which is 2 of 5 bytes: 2*100/5 = 40, while the rest is still held.
			for (int i = 0; i < 1000 && item.downloadPercentage != 40; i++)
				Thread.sleep(10);
			idle();
			assertEquals("40%", text(cell(activity, 0), R.id.download_button));
			int toasts = ShadowToast.shownToastCount();
			// The activity is destroyed while the download thread is blocked in a read; once the
			// rest is released the thread must end with percentage -1, keep no file and show no
			// toast.
			controller.pause().stop().destroy();
			idle();
			rest.countDown();
			for (int i = 0; i < 1000 && item.downloadPercentage != -1; i++)
				Thread.sleep(10);
			idle();
			assertFalse(new File(activity.getDownloadManager().getVideoFilePath(item)).exists());
			assertEquals(toasts, ShadowToast.shownToastCount());
		} finally {
			// Released again here so the server thread is not left waiting when an assertion fails
			// first.
			rest.countDown();
			server.stop(0);
		}
	}

	@Test
	public void deleteRemovesAVideoFoundOnTheDeviceAtStart() throws Exception {
		// The file exists before the activity starts, so the grid must already show Delete for it.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "video1.mp4");
		assertTrue(file.createNewFile());
		MainActivity activity = start(null);
		assertEquals("Delete", text(cell(activity, 0), R.id.download_button));
		pressButton(activity, 0);
		assertEquals("Do you want to delete the local video?", dialogMessage());
		confirm();
		assertFalse(file.exists());
		assertEquals("Download", text(cell(activity, 0), R.id.download_button));
	}

	@Test
	public void unlockIsRefusedUnpaidAndUnlocksTheSectionWhenPaid() {
		MainActivity activity = start(null);
		pressButton(activity, 2);
		confirm();
		assertEquals("Error while processing the transaction. Please check your connection and try again.", dialogMessage());
		assertFalse(activity.isContentUnlocked(2));
		InAppBilling.answerPaidInTest(MainActivity.InApps[2]);
		pressButton(activity, 2);
		confirm();
		assertTrue(activity.isContentUnlocked(2));
		assertFalse(cell(activity, 2).findViewById(R.id.lock).isShown());
		assertTrue(shadowOf(page(activity, MainActivity.TAB_Courses)).getLastLoadDataWithBaseURL().data
				.contains("<a href=\"course_2.html\">"));
	}

	@Test
	public void unlockLinkWithAWrongCodeLeavesEverySectionLocked() {
		for (String code : new String[] { Base64.encodeToString("com.example.other".getBytes(),
				Base64.URL_SAFE | Base64.NO_WRAP), "%%" }) {
			MainActivity activity = start(new Intent(Intent.ACTION_VIEW,
					Uri.parse("com.welrimex.qigongflowmarisa://unlock?code=" + code)));
			for (int section = 1; section < MainActivity.InApps.length; section++)
				assertFalse(activity.isContentUnlocked(section));
		}
	}

	@Test
	public void coursesDimLockedSectionsAndFollowTheirLinks() {
		RuntimeEnvironment.getApplication().getSharedPreferences("prefName", 0).edit()
				.putBoolean("content_unlocked_2", true).commit();
		MainActivity activity = start(null);
		WebView courses = page(activity, MainActivity.TAB_Courses);
		String html = shadowOf(courses).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<a ><img src=\"course_1.png\" style=\"opacity: 0.3\">"));
		assertTrue(html.contains("<a href=\"course_2.html\"><img src=\"course_2.png\" style=\"opacity: 1.0\">"));
		WebViewClient client = shadowOf(courses).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(courses, "file:///android_asset/course_2.html"));
		assertEquals("file:///android_asset/course_2.html", shadowOf(courses).getLastLoadedUrl());
		activity.getSharedPreferences("prefName", 0).edit().putBoolean("content_unlocked_2", false).commit();
		assertTrue(client.shouldOverrideUrlLoading(courses, "file:///android_asset/courses.html"));
		assertTrue(shadowOf(courses).getLastLoadDataWithBaseURL().data.contains("course_2.png\" style=\"opacity: 0.3\""));
	}

	@Test
	public void moreAppsOpensStoreAndWebLinksAndAboutLoads() {
		MainActivity activity = start(null);
		assertEquals("file:///android_asset/about.html",
				shadowOf(page(activity, MainActivity.TAB_About)).getLastLoadedUrl());
		WebView moreApps = page(activity, MainActivity.TAB_MoreApps);
		assertEquals("file:///android_asset/moreapps.html", shadowOf(moreApps).getLastLoadedUrl());
		WebViewClient client = shadowOf(moreApps).getWebViewClient();
		client.shouldOverrideUrlLoading(moreApps, "https://www.example.org/");
		assertEquals("https://www.example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/details?id=x")), new android.content.pm.ResolveInfo());
		client.shouldOverrideUrlLoading(moreApps, "market://details?id=x");
		assertEquals("https://play.google.com/store/details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
