package com.prisalor.womanlogpregnancy.harness;

import static org.robolectric.Shadows.shadowOf;

import com.prisalor.womanlogpregnancy.library.Common;
import com.prisalor.womanlogpregnancy.library.WomanLogPregnancyModel;

import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;

/** The app as Robolectric started it for a test: its Application, its model and today's date. */
public abstract class RunningApp {
	/**
	 * These fields are set for each test instance, after Robolectric has created the Application.
	 */
	protected final Common common = (Common) RuntimeEnvironment.getApplication();
	protected final WomanLogPregnancyModel model = common.getPregnancyCalendarModel();
	protected final LocalDate today = LocalDate.now();

	/** A pregnancy whose LMP was ten weeks ago, with the first-run screen's start forgotten. */
	protected void pregnancyInItsEleventhWeek() {
		// Forgets the FirstRun start from first launch, so later started-activity checks see only
		// the test's own starts.
		shadowOf(common).clearNextStartedActivities();
		model.setPregnancyPeriod(today.minusWeeks(10), "LMP");
	}
}
