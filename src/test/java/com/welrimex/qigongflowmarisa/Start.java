/*
 * Asserts nothing, so it passes whenever startup does not throw. It prints the action bar title,
 * each tab label, then one line per laid-out grid cell with description, time, a lock note when
 * the lock mark shows and the button label, and last the number of dialogs shown with the newest
 * one's message.
 */
package com.welrimex.qigongflowmarisa;

import android.app.ActionBar;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

// Starts the app in Robolectric as a phone would (MainApplication, then MainActivity from the manifest)
// and prints what its first screen shows. Run: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// setupActivity takes the activity through create, start and resume, so the first screen
		// is built before it is read.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ActionBar bar = activity.getActionBar();
		System.out.println("Action bar: " + bar.getTitle());
		for (int i = 0; i < bar.getTabCount(); i++)
			System.out.println("Tab: " + ((TextView) bar.getTabAt(i).getCustomView()).getText());
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		for (int i = 0; i < grid.getChildCount(); i++) {
			android.view.View cell = grid.getChildAt(i);
			System.out.println("Video: " + ((TextView) cell.findViewById(R.id.description)).getText()
					+ ", " + ((TextView) cell.findViewById(R.id.time)).getText()
					+ (cell.findViewById(R.id.lock).isShown() ? ", locked" : "") + ", ["
					+ ((TextView) cell.findViewById(R.id.download_button)).getText() + "]");
		}
		System.out.println("Dialog: " + ShadowAlertDialog.getShownDialogs().size() + " shown, the last asking: "
				+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
