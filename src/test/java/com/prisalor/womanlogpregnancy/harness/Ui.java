package com.prisalor.womanlogpregnancy.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the tests and the start do as Android or a user would: run the main looper, show the window, press a dialog button, open a dated screen. */
public final class Ui {
	private Ui() {
	}

	public static void idle() {
		// Runs every task queued on the main looper, including pending broadcasts and posted work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the window manager does when the app's window shows: running views such as chronometers start. */
	public static void appVisible(Activity activity) {
		// handleAppVisibility is a hidden ViewRootImpl method reached by reflection. The activity
		// must already be set up and attached to its window.
		ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		idle();
	}

	public static void press(AlertDialog dialog, int button) {
		// Idling lets the work posted by the button's listener finish before the caller checks.
		dialog.getButton(button).performClick();
		idle();
	}

	/** The intent with the year, month and day extras that the day, birth and week info screens read. */
	public static Intent dated(Class<?> screen, LocalDate day) {
		// The month extra is Joda's 1 to 12, not DatePicker's zero-based month.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("dayOfTheNoteYear", day.getYear())
				.putExtra("dayOfTheNoteMonth", day.getMonthOfYear()).putExtra("dayOfTheNoteDay", day.getDayOfMonth());
	}
}
