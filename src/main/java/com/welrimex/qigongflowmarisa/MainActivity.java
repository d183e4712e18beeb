/*
 * Shows a four-page tabbed screen: a grid of videos read from the videos_info.xml asset, a courses
 * HTML page, a more-apps page and an about page. Purchased sections are kept as
 * content_unlocked_<section> flags in the "prefName" preferences; the video grid and the courses
 * page both check these flags to lock or dim items. The static CurrentInstance lets the nested
 * fragment, static helpers and callers outside this class reach the live activity; it is set in
 * onCreate and cleared in onDestroy. Grid item clicks play a video, while clicks on views tagged
 * with a position start a download or delete, and download callbacks redraw the visible grid cell
 * on the UI thread.
 */
package com.welrimex.qigongflowmarisa;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tioatum.framework.InAppBilling;
import com.tioatum.framework.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class MainActivity extends FragmentActivity implements
		ActionBar.TabListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Index 0 is a blank placeholder so that each index equals a section number; every loop over
	 * product ids starts at 1, and InApps[section] is looked up directly.
	 */
	public static final String[] InApps = { "", "com.qigongflowmarisa.unlock_1",
			"com.qigongflowmarisa.unlock_2", "com.qigongflowmarisa.unlock_3",
			"com.qigongflowmarisa.unlock_4", "com.qigongflowmarisa.unlock_5",
			"com.qigongflowmarisa.unlock_6", "com.qigongflowmarisa.unlock_7",
			"com.qigongflowmarisa.unlock_8", "com.qigongflowmarisa.unlock_9" };

	static MainActivity CurrentInstance;

	InAppBilling mInApps;
	DownloadManager mDownloadManager;
	EmailAggregator mEmailAggregator;

	public enum TransactionState {
		Success, Canceled, Failed, Restored, NotReady
	}

	SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	ArrayList<MovieItem> mMovieItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must be set before checkForUnlockIntent, because that method and setContentUnlocked read
		// preferences and the package name through CurrentInstance.
		CurrentInstance = this;

		// Each unlock product id, 1 to 9, is registered before init so the billing helper knows
		// the full product set.
		mInApps = new InAppBilling(this);
		for (int i = 1; i < InApps.length; i++)
			mInApps.addInAppProductId(InApps[i], true);
		mInApps.init();

		// Created before readVideosConfig, which calls mDownloadManager.updateChecked for every
		// parsed item.
		mDownloadManager = new DownloadManager(this);
		mEmailAggregator = new EmailAggregator(this);
		mMovieItems = readVideosConfig();

		checkForUnlockIntent();

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.setIcon(R.drawable.ymaa_logo);
		actionBar
				.setTitle(getResources().getString(R.string.app_name));

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Swiping the pager selects the matching tab, and onTabSelected moves the pager in turn,
		// which keeps both in step.
		mViewPager
				.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		// One tab per pager page, in the same order, with a custom view that holds the upper-cased
		// page title.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {

			ActionBar.Tab tab = actionBar.newTab();
			View tabView = getLayoutInflater().inflate(R.layout.tab_view, null);
			TextView tabText = (TextView) tabView.findViewById(R.id.tab_layout);
			tabText.setText(mSectionsPagerAdapter.getPageTitle(i));

			tab.setCustomView(tabView);
			tab.setTabListener(this);
			actionBar.addTab(tab);
		}
	}

	/**
	 * Unlocks every section at once when the launching intent carries a "code" query parameter
	 * whose web-safe Base64 text, decoded as UTF-8, equals this app's package name.
	 */
	private void checkForUnlockIntent() {
		// Skipped entirely once sections 1 to 9 are all unlocked.
		boolean allUnlocked = true;
		for (int i = 1; i < InApps.length; i++)
			allUnlocked = allUnlocked && isContentUnlocked(i);
		if (allUnlocked == true)
			return;

		Intent intent = getIntent();
		String action = intent.getAction();
		Uri data = intent.getData();

		// Intents without an action or a data URI, such as a normal launcher start, leave the
		// flags unchanged.
		if (action == null || data == null)
			return;
		String codeStrBase64 = data.getQueryParameter("code");
		if (codeStrBase64 == null)
			return;
		String decodedStr = null;
		try {
			byte[] codeBytes = Base64.decodeWebSafe(codeStrBase64);
			decodedStr = new String(codeBytes, "UTF-8");
		} catch (Exception e) {
			return;
		}
		if (decodedStr.equals(CurrentInstance.getPackageName()) == true) {
			for (int i = 1; i < InApps.length; i++) {
				setContentUnlocked(i);
			}
		}
	}

	@Override
	protected void onDestroy() {
		mInApps.onDestroy();

		if (mDownloadManager != null) {
			mDownloadManager.stopAllDownloads();
		}
		// Once cleared, getSubtitlesEnabled returns false and code that goes through
		// CurrentInstance must not run.
		CurrentInstance = null;
		super.onDestroy();
	}

	/**
	 * Static, so it survives recreating the activity: the email aggregator is shown only on the
	 * first start in each process.
	 */
	static boolean mFirstStart = true;

	@Override
	protected void onStart() {
		if (mFirstStart == true) {
			mEmailAggregator.show();
			mFirstStart = false;
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		mInApps.onResume();
		super.onResume();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Builds the view for one pager page, picked by the 1-based section number stored in its
	 * arguments.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * sectionNumber is expected to be one of TAB_Videos through TAB_About; any other value
		 * gets the default view that shows only the number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Routes link clicks: file URLs stay in the WebView, courses.html is rebuilt with lock
		 * styling, and http and market links open in outside activities.
		 */
		private void configureWebView(WebView webView) {
			webView.setVerticalScrollBarEnabled(true);
			WebSettings webSettings = webView.getSettings();
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("file") == true) {
						// A courses.html link is rebuilt from the asset so locked courses stay
						// dimmed; if that rebuild fails, or the link is another file, the URL
						// loads as is.
						if (url.contains("courses.html") == false
								|| loadCoursesUrl("file:///android_asset/",
										"courses.html", view) == false)
							view.loadUrl(url);
						return true;
					} else if (url.startsWith("http") == true) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
						return true;
					} else if (url.startsWith("market") == true) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(url)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/"
											+ url.substring(9))));
						}
						return true;
					}
					// Any other scheme is left for the WebView to load itself.
					return false;
				}
			});

		}

		/**
		 * Parses the number after the first "course_" up to ".html" and, when that section is
		 * locked, removes the link and dims the image. Example: `<a href="course_3.html"><img
		 * style="opacity: 1.0">` with section 3 locked becomes `<a ><img style="opacity: 0.3">`.
		 * The line must contain ".html" after "course_", plus "href" and "><img", or parsing
		 * throws.
		 */
		private String convertCourseLine(String line) {
			int pos = line.indexOf("course_");
			if (pos == -1)
				return line;
			String subStr = line.substring(pos + 7);
			int courseNo = Integer.parseInt(subStr.substring(0,
					subStr.indexOf(".html")));
			if (CurrentInstance.isContentUnlocked(courseNo) == true)
				return line;
			return line.substring(0, line.indexOf("href"))
					+ line.substring(line.indexOf("><img")).replaceFirst(
							"opacity: 1.0", "opacity: 0.3");
		}

		private boolean loadCoursesUrl(String base, String url, WebView wv) {
			try {
				AssetManager assetManager = getContext().getAssets();
				InputStream is = assetManager.open(url);
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					if (line.contains("src=\"course_"))
						line = convertCourseLine(line);
					sb.append(line);
				}
				rd.close();
				wv.loadDataWithBaseURL(base, sb.toString(), "text/html",
						"UTF-8", "");
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		private void loadURL(String url, WebView wv) {
			configureWebView(wv);
			wv.loadUrl(url);
		}

		private View createDefaultView(LayoutInflater inflater,
				ViewGroup container, int sectionNumber) {
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			TextView textView = (TextView) rootView
					.findViewById(R.id.section_label);
			textView.setText(Integer.toString(sectionNumber));
			return rootView;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = null;
			// The value comes from newInstance, which SectionsPagerAdapter calls with position +
			// 1.
			int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
			switch (sectionNumber) {

			case TAB_Videos:
				rootView = inflater.inflate(R.layout.movie_list, container,
						false);
				GridView gv = (GridView) rootView.findViewById(R.id.grid_view);
				// The adapter shares the activity's item list, so later changes to MovieItem
				// objects show up after notifyDataSetChanged.
				MovieListArrayAdapter adapter = new MovieListArrayAdapter(
						getActivity().getApplicationContext(), 0,
						CurrentInstance.getMovieItems());
				// Clicks go to MainActivity.onItemClick, which uses the grid position as an index
				// into the same list.
				gv.setOnItemClickListener(CurrentInstance);
				gv.setAdapter(adapter);
				break;

			case TAB_Courses:
				rootView = inflater.inflate(R.layout.about_view, container,
						false);
				WebView wv = (WebView) rootView
						.findViewById(R.id.about_webview);
				configureWebView(wv);
				// If the courses asset cannot be read, the page shows the plain numbered view
				// instead of an empty WebView.
				if (loadCoursesUrl("file:///android_asset/", "courses.html", wv) == false) {
					rootView = createDefaultView(inflater, container,
							sectionNumber);
				}
				break;

			case TAB_MoreApps:
				rootView = inflater.inflate(R.layout.about_view, container,
						false);
				wv = (WebView) rootView.findViewById(R.id.about_webview);
				loadURL("file:///android_asset/moreapps.html", wv);
				break;

			case TAB_About:
				rootView = inflater.inflate(R.layout.about_view, container,
						false);
				wv = (WebView) rootView.findViewById(R.id.about_webview);
				loadURL("file:///android_asset/about.html", wv);
				break;

			default:
				rootView = createDefaultView(inflater, container, sectionNumber);
			}

			return rootView;
		}
	}

	/**
	 * Supplies the four pages; getItem and getPageTitle both turn the 0-based pager position into
	 * the 1-based TAB_ constants.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// Must match the TAB_ constants 1 to 4; a larger count would give default views and
			// null titles.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position + 1) {

			case TAB_Videos:
				return getString(R.string.title_section1).toUpperCase(l);
			case TAB_Courses:
				return getString(R.string.title_section2).toUpperCase(l);
			case TAB_MoreApps:
				return getString(R.string.title_section3).toUpperCase(l);
			case TAB_About:
				return getString(R.string.title_section4).toUpperCase(l);
			}
			// Only reached for positions outside 0 to 3.
			return null;
		}
	}

	/**
	 * Section numbers of the pager pages; position 0 maps to TAB_Videos.
	 */
	static final int TAB_Videos = 1;
	static final int TAB_Courses = 2;
	static final int TAB_MoreApps = 3;
	static final int TAB_About = 4;

	/**
	 * A locked item whose section is not yet bought opens the purchase prompt. Otherwise the video
	 * plays, which needs a network unless the file is already on the device.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position is used directly as the list index; this depends on the grid adapter
		// showing mMovieItems in order.
		final MovieItem item = mMovieItems.get(position);
		if (item.locked == true && isContentUnlocked(item.section) == false) {
			showUnlockMessage(item.section);
		} else {
			boolean movieOnDevice = mDownloadManager.isDownloaded(item);
			if (movieOnDevice == false && isNetworkAvailable() == false) {
				showNoInternetDialog();
			} else {
				Intent intent = new Intent(this, VideoViewActivity.class);
				intent.putExtra("video_link", item.videoLink);
				intent.putExtra("subtitles_file", item.subtitlesFile);
				// video_file is added only for downloaded items, so the player gets the link, and
				// the local path only when one exists.
				if (movieOnDevice == true) {
					intent.putExtra("video_file", mDownloadManager.getVideoFilePath(item));
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Handles the download/delete control: the view's tag must hold the item's Integer position,
	 * since unboxing a null tag throws.
	 */
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		final MovieItem item = mMovieItems.get(position);
		if (item.locked == true && isContentUnlocked(item.section) == false) {
			showUnlockMessage(item.section);
		} else {
			// Not on the device: check network, then free space, then ask to confirm; already on
			// the device: ask to delete.
			if (mDownloadManager.isDownloaded(item) == false) {
				if (isNetworkAvailable() == false) {
					showNoInternetDialog();
				} else if (mDownloadManager.hasSpaceFor(item) == false) {
					showNotEnoughSpaceDialog(item);
				} else {
					showConfirmDownloadDialog(item);
				}
			} else {
				showConfirmDeleteDialog(item);
			}
		}
	}

	/**
	 * section indexes InApps, so it must be 1 to 9.
	 */
	void showUnlockMessage(final int section) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String productPrice = mInApps.getProductPrice(InApps[section]);
		// The price is null until the billing helper has it, so the prompt then leaves the amount
		// out.
		if (productPrice != null)
			alert.setMessage("Do you want to unlock section " + section
					+ "'s videos for " + productPrice + " ?");
		else
			alert.setMessage("Do you want to unlock section " + section
					+ "'s videos?");
		alert.setPositiveButton("Unlock", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The purchase request is posted to the UI thread through the current activity.
				CurrentInstance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mInApps.addInappBuyRequest(InApps[section]);
					}
				});
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.create().show();
	}

	public ArrayList<MovieItem> getMovieItems() {
		return mMovieItems;
	}

	/**
	 * Copies every attribute of the current tag into a map, keyed by name.
	 */
	private Map<String, String> getAttributes(XmlPullParser parser)
			throws Exception {
		int count = parser.getAttributeCount();
		// XmlPullParser returns -1 from getAttributeCount when the current event is not a
		// START_TAG.
		if (count == -1) {
			throw new Exception("Required entity attributes missing");
		}

		Map<String, String> attributes = new HashMap<String, String>(count);
		for (int i = 0; i < count; i++) {
			attributes.put(parser.getAttributeName(i),
					parser.getAttributeValue(i));
		}
		return attributes;
	}

	/**
	 * Builds one MovieItem per start tag in the asset, numbering them in file order. Any parse
	 * error stops the loop, and the items read so far are still returned.
	 */
	ArrayList<MovieItem> readVideosConfig() {
		ArrayList<MovieItem> list = new ArrayList<MovieItem>();
		InputStream stream = null;
		try {
			Resources res = getResources();
			String pkName = getPackageName();
			AssetManager assetManager = getAssets();
			XmlPullParser parser = Xml.newPullParser();
			stream = assetManager.open("videos_info.xml");
			parser.setInput(stream, null);
			// The first nextTag moves to the root element and the second to its first child, so
			// the root tag itself never becomes an item.
			parser.nextTag();
			int eventType = parser.nextTag();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					Map<String, String> data = getAttributes(parser);
					MovieItem item = new MovieItem();
					// section and size are parsed as numbers; a missing or non-numeric value
					// throws, which ends parsing.
					item.section = Integer.parseInt(data.get("section"));
					// getIdentifier returns 0 when no drawable has that name.
					item.thumbnailResId = res.getIdentifier(data.get("thumbnail"), "drawable", pkName);
					item.description = data.get("description");
					item.time = data.get("time");
					item.subtitlesFile = data.get("subtitles");
					item.videoFile = data.get("video");
					item.videoLink = data.get("link");
					item.videoMD5 = data.get("md5");
					item.videoSize = Long.parseLong(data.get("size"));
					item.locked = Boolean.parseBoolean(data.get("locked"));
					// position is the item's index in the list, which is also its grid position
					// and is used later to find its visible cell.
					item.position = list.size();
					mDownloadManager.updateChecked(item);
					list.add(item);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return list;
	}
	
	/**
	 * Static so code without an activity reference can read the flag; it returns false while no
	 * activity exists.
	 */
	public static boolean getSubtitlesEnabled() {
		if (CurrentInstance == null)
			return false;
		SharedPreferences settings = CurrentInstance.getSharedPreferences("prefName", MODE_PRIVATE);
		return settings.getBoolean("subtitles_enabled", false);
	}

	/**
	 * Redraws the video grid and rebuilds the courses page after a purchase changes the unlock
	 * flags.
	 */
	public void refreshUI() {
		if (MovieListArrayAdapter.CurrentInstance != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MovieListArrayAdapter.CurrentInstance.notifyDataSetChanged();
				}
			});
		}
		List<Fragment> al = getSupportFragmentManager().getFragments();
		Fragment frag;
		for (Iterator<Fragment> it = al.iterator(); it.hasNext();) {
			frag = it.next();
			Bundle bundle = frag.getArguments();
			int sectionNumber = bundle.getInt(ARG_SECTION_NUMBER);
			switch (sectionNumber) {
			// Detaching and attaching the courses fragment recreates its view, so loadCoursesUrl
			// runs again against the new flags.
			case TAB_Courses:
				getSupportFragmentManager().beginTransaction().detach(frag)
						.attach(frag).commit();
				break;
			}
		}
	}

	/**
	 * Success and Restored both unlock the product's section and redraw; NotReady and Failed show
	 * an error; Canceled does nothing.
	 */
	public void onTransactionComplete(String pid, TransactionState tState) {
		switch (tState) {
		case Success:
		case Restored:
			setContentUnlockedFor(pid);
			refreshUI();
			break;
		case NotReady:
		case Failed:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Error while processing the transaction. Please check your connection and try again.");
			alert.setNeutralButton("OK", null);
			alert.create().show();
			break;
		}
	}

	public void onInAppDetailsFetched() {
	}

	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	/**
	 * Maps a product id back to its section by its index in InApps.
	 */
	public void setContentUnlockedFor(String pid) {
		for (int i = 0; i < InApps.length; i++) {
			if (InApps[i].equals(pid) == true)
				setContentUnlocked(i);
		}
	}
	
	/**
	 * The key is content_unlocked_<section>, the same one isContentUnlocked reads. apply writes to
	 * disk in the background but updates the in-memory preferences at once, so a read that follows
	 * sees the change.
	 */
	public void setContentUnlocked(int section) {
		SharedPreferences settings = CurrentInstance.getSharedPreferences("prefName", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean("content_unlocked_" + section, true);
		prefEditor.apply();
	}

	public boolean isContentUnlocked(int section) {
		SharedPreferences settings = getSharedPreferences("prefName", MODE_PRIVATE);
		return settings.getBoolean("content_unlocked_" + section, false);
	}
	
	/**
	 * Only visible cells exist as children of the grid. Example: with positions 6 to 11 on screen,
	 * position 8 is child 2, and position 3 gives null.
	 */
	public View getViewByGridPosition(GridView gridView, int position) {
		if (gridView == null)
			return null;

		final int firstListItemPosition = gridView.getFirstVisiblePosition();
		final int lastListItemPosition = gridView.getLastVisiblePosition();

		if (position < firstListItemPosition
				|| position > lastListItemPosition) {
			return null;
		} else {
			final int childIndex = position - firstListItemPosition;
			return gridView.getChildAt(childIndex);
		}
	}

	/**
	 * True only when there is an active network that is both available and connected.
	 */
	boolean isNetworkAvailable() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	void showNoInternetDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("There is no internet connection available. Please connect and try again.");
		alert.setNegativeButton("Ok", null);
		alert.create().show();
	}

	/**
	 * videoSize is in bytes and is shown in MB: 52428800 bytes prints as 50.00MB.
	 */
	void showNotEnoughSpaceDialog(final MovieItem movieItem) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(String
				.format("Not enough space left on the device to download this video file. You will need to have %.2fMB available.",
						movieItem.videoSize / 1024f / 1024f));
		alert.setNegativeButton("Ok", null);
		alert.create().show();
	}

	void showConfirmDownloadDialog(final MovieItem movieItem) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(String
				.format("This video will take %.2fMB of space on your device. Do you want to download it?",
						movieItem.videoSize / 1024f / 1024f));
		alert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CurrentInstance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The cell is redrawn right after the download starts, so its
								// state shows without waiting for a progress callback.
								mDownloadManager.download(movieItem);
								GridView gv = (GridView) findViewById(R.id.grid_view);
								View view = getViewByGridPosition(gv, movieItem.position);
								if (view != null)
									movieItem.updateView(view);
							}
						});
					}
				});
		alert.setNegativeButton("Cancel", null);
		alert.create().show();
	}

	void showConfirmDeleteDialog(final MovieItem movieItem) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Do you want to delete the local video?");
		alert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CurrentInstance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDownloadManager.deleteLocalContent(movieItem);
								GridView gv = (GridView) findViewById(R.id.grid_view);
								View view = getViewByGridPosition(gv, movieItem.position);
								if (view != null)
									movieItem.updateView(view);
							}
						});
					}
				});
		alert.setNegativeButton("Cancel", null);
		alert.create().show();
	}

	/**
	 * Safe to call from any thread because the work is posted to the UI thread; the cell redraws
	 * from the MovieItem's own state.
	 */
	public void setDownloadPercentageFor(final MovieItem movieItem, final int percentage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GridView gv = (GridView) findViewById(R.id.grid_view);
				// The grid is null while the videos page has no view.
				if (gv != null) {
					View view = getViewByGridPosition(gv, movieItem.position);
					if (view != null)
						movieItem.updateView(view);
				}
			}
		});
	}

	public void onDownloadFinished(final MovieItem movieItem) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Success is judged by checking again whether the file is on the device.
				if (mDownloadManager.isDownloaded(movieItem) == true) {
					Toast.makeText(MainActivity.this,
							"File Successfully downloaded", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(MainActivity.this,
							"Download error, please try again.",
							Toast.LENGTH_LONG).show();
				}
				GridView gv = (GridView) findViewById(R.id.grid_view);
				if (gv != null) {
					View view = getViewByGridPosition(gv, movieItem.position);
					if (view != null)
						movieItem.updateView(view);
				}
			}
		});
	}
}
