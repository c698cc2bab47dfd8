/*
 * Checks the first launch and the portrait main screen as the Application, CommonFree, and its
 * launcher activity MainFree build them. The first-run tests take the FirstRun intent the
 * Application started, build that activity from it, press OK or Close, and reload a fresh model
 * from the same Application to see what was saved. The main-screen test switches tabs so both
 * child activities exist, then checks their parent, the calendar header and grid, and the ad area.
 */
package com.prisalor.womanlogpregnancy.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prisalor.womanlogpregnancy.library.Calendar;
import com.prisalor.womanlogpregnancy.library.Common;
import com.prisalor.womanlogpregnancy.library.FirstRun;
import com.prisalor.womanlogpregnancy.library.R;
import com.prisalor.womanlogpregnancy.library.WeightChart;
import com.prisalor.womanlogpregnancy.library.WomanLogPregnancyModel;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first launch and the main screen in portrait, as CommonFree and MainFree join them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Robolectric creates the Application anew for each test, so the field is that test's own
	 * Application.
	 */
	private final Common common = (Common) RuntimeEnvironment.getApplication();

	/**
	 * Fails unless the next started activity is FirstRun; getNextStartedActivity removes that
	 * intent, so a second call would not find it again.
	 */
	private FirstRun firstRun() {
		Intent started = shadowOf(common).getNextStartedActivity();
		assertEquals(FirstRun.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(FirstRun.class, started).setup().get();
	}

	@Test
	public void firstLaunchWritesDefaultsAndOkSavesTheLmpDate() {
		assertTrue(common instanceof CommonFree);
		assertTrue(common.isFirstLaunch());
		// The first launch has already written defaults: "0" for the first day of the week and a
		// non-empty firstLaunch marker.
		assertEquals("0", common.getPregnancyCalendarModel().getDatabase().getSettings("firstDayOfTheWeek"));
		assertFalse("".equals(common.getPregnancyCalendarModel().getDatabase().getSettings("firstLaunch")));
		FirstRun firstRun = firstRun();
		((RadioButton) firstRun.findViewById(R.id.settingsFirstDayOfYourLmp)).setChecked(true);
		((DatePicker) firstRun.findViewById(R.id.pregnancyPeriodDatePicker)).updateDate(2026, 8, 1);
		// The date set just before uses month 8, which is September because DatePicker months
		// count from zero, hence 2026-09-01 below.
		firstRun.findViewById(R.id.firtRunOK).performClick();
		assertTrue(firstRun.isFinishing());
		// A new model reads the database again, so the checks see what OK saved, not state held in
		// memory.
		WomanLogPregnancyModel reloaded = new WomanLogPregnancyModel(common);
		assertEquals(new LocalDate(2026, 9, 1), reloaded.getPregnancyPeriodDate());
		assertTrue(reloaded.isLMP());
	}

	@Test
	public void firstRunCloseSavesNothing() {
		LocalDate before = common.getPregnancyCalendarModel().getPregnancyPeriodDate();
		FirstRun firstRun = firstRun();
		((RadioButton) firstRun.findViewById(R.id.settingsPregnancyDueDate)).setChecked(true);
		((DatePicker) firstRun.findViewById(R.id.pregnancyPeriodDatePicker)).updateDate(2020, 0, 1);
		// Due date and 2020-01-01 were chosen, yet Close must keep both the old date and the
		// non-due-date mode.
		firstRun.findViewById(R.id.FirstRunClose).performClick();
		assertTrue(firstRun.isFinishing());
		WomanLogPregnancyModel reloaded = new WomanLogPregnancyModel(common);
		assertEquals(before, reloaded.getPregnancyPeriodDate());
		assertFalse(reloaded.isDueDate());
		// The default pregnancy began five weeks ago: today is in its sixth week, and it ends 40 weeks after it began.
		assertEquals(6, reloaded.getPregnancyWeekByDate(LocalDate.now()));
		assertEquals(before.plusWeeks(40), reloaded.getPregnancyPeriodEndDate());
	}

	@Test
	public void portraitMainRunsBothTabsAsChildActivities() {
		MainFree main = Robolectric.buildActivity(MainFree.class).setup().get();
		TextView title = (TextView) main.findViewById(R.id.title);
		assertEquals("Pregnancy Calendar v.1.0", title.getText().toString());
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
		// Visiting tab 1 and back creates both tab activities, which are then fetched by tag.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
		Calendar calendar = (Calendar) main.getLocalActivityManager().getActivity("Calendar");
		WeightChart chart = (WeightChart) main.getLocalActivityManager().getActivity("Weight chart");
		assertTrue(calendar instanceof CalendarFree);
		// Both tab activities report MainFree as their parent, which the harness's getParent
		// shadow returns from the field LocalActivityManager set.
		assertSame(main, calendar.getParent());
		assertSame(main, chart.getParent());
		LocalDate today = LocalDate.now();
		// The header is today's year and the English month name.
		assertEquals(today.toString("yyyy") + " " + today.toString("MMMM", java.util.Locale.ENGLISH),
				((TextView) calendar.findViewById(R.id.monthYear)).getText().toString());
		TableLayout grid = (TableLayout) calendar.findViewById(R.id.calendar);
		int cells = 0;
		for (int w = 0; w < grid.getChildCount(); w++)
			cells += ((TableRow) grid.getChildAt(w)).getChildCount();
		// Cells are summed over every row of the grid, whatever the row count.
		assertEquals(42, cells);
		assertNotNull(main.findViewById(R.id.adView));
		// The area beside the ad view holds exactly one child.
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.insteadOfBanner)).getChildCount());
	}
}
