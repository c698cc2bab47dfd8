/*
 * Prints what the app shows on launch instead of asserting it: it lets the Application start,
 * completes the first-run screen if one was started, builds MainFree and writes its title and
 * contents to standard output. The layout decides the branch: with no tab host, the landscape
 * layout, it prints the week description and each countdown part; otherwise it visits every tab to
 * print its tag and icon resource name, then prints the calendar header from the first tab.
 */
package com.prisalor.womanlogpregnancy.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prisalor.womanlogpregnancy.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: Robolectric creates the Application from the manifest (CommonFree), then the launcher
 * screen MainFree is built, and what the screen shows is printed. Not a test; run it with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false (add -Dqualifiers=land for landscape).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Fails with a ClassCastException or NullPointerException if the view is absent or is not a
	 * TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = "")
	public void start() {
		// An empty or absent property keeps the configuration given by @Config.
		String qualifiers = System.getProperty("qualifiers", "");
		if (!qualifiers.isEmpty()) org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers);
		StringBuilder screen = new StringBuilder();
		// The Application starts the first-run screen on first launch; a null intent means nothing
		// was started and that step is skipped.
		android.content.Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started != null) {
			// First launch: the first-run screen opens; its OK keeps the offered date as the LMP.
			Activity firstRun = Robolectric.buildActivity(com.prisalor.womanlogpregnancy.library.FirstRun.class, started).setup().get();
			((android.widget.RadioButton) firstRun.findViewById(R.id.settingsFirstDayOfYourLmp)).setChecked(true);
			android.widget.DatePicker date = (android.widget.DatePicker) firstRun.findViewById(R.id.pregnancyPeriodDatePicker);
			// DatePicker months count from zero, hence the +1 in the printed date.
			screen.append("first run: OK with LMP ").append(date.getYear()).append('-').append(date.getMonth() + 1).append('-').append(date.getDayOfMonth()).append('\n');
			firstRun.findViewById(R.id.firtRunOK).performClick();
		}
		MainFree main = Robolectric.buildActivity(MainFree.class).setup().get();
		// Makes the window visible so running views such as the countdown chronometers start
		// before their text is read.
		com.prisalor.womanlogpregnancy.harness.Ui.appVisible(main);
		screen.append("== ").append(text(main, R.id.title)).append(" ==\n");
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
		// Only the portrait layout holds a tab host, so null selects the landscape printout.
		if (tabHost == null) {
			screen.append(text(main, R.id.ladscapeTitle)).append('\n')
					.append(text(main, R.id.fetalDescriptionHeader)).append(": ").append(text(main, R.id.fetalDescription)).append('\n');
			android.view.ViewGroup countdown = (android.view.ViewGroup) main.findViewById(R.id.timeTillBirth);
			for (int i = 0; i < countdown.getChildCount(); i++) {
				android.view.View part = countdown.getChildAt(i);
				// A plain TextView child is printed on its own line; any other child is taken as a
				// group whose first two children are a value and its label.
				if (part instanceof TextView) screen.append(((TextView) part).getText()).append('\n');
				else {
					android.view.ViewGroup unit = (android.view.ViewGroup) part;
					screen.append(((TextView) unit.getChildAt(0)).getText()).append(' ').append(((TextView) unit.getChildAt(1)).getText()).append("  ");
				}
			}
		} else {
			for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
				// Making a tab current is what creates its child activity.
				tabHost.setCurrentTab(i);
				ImageView icon = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabTitle);
				screen.append("tab ").append(tabHost.getCurrentTabTag()).append(" [icon ")
						.append(main.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())).append("]\n");
			}
			// Returns to the first tab so the Calendar activity is current before its views are
			// read.
			tabHost.setCurrentTab(0);
			Activity calendar = main.getLocalActivityManager().getActivity("Calendar");
			screen.append(text(calendar, R.id.monthYear)).append('\n')
					.append(text(calendar, R.id.pregnancyWeekTitle)).append("  ")
					.append(text(calendar, R.id.pregnancyStart)).append(" - ").append(text(calendar, R.id.pregnancyEnd)).append('\n');
		}
		System.out.println(screen);
	}
}
