/*
 * Covers the baby birth screen, the week info screen and the landscape main screen, with a
 * pregnancy whose LMP was ten weeks ago. Screens are opened with the dated intent the app passes,
 * holding year, month and day extras. The birth tests fill fields through the screen's dialogs and
 * save, then check the pipe-separated record in the current calendar's baby1Birth parameter or the
 * model's getters, and reopen the screen to see what it loads. Landscape tests select the land
 * resources and read the countdown and the birth summary from the timeTillBirth container.
 */
package com.prisalor.womanlogpregnancy.library;

import static com.prisalor.womanlogpregnancy.harness.Ui.idle;
import static com.prisalor.womanlogpregnancy.harness.Ui.press;
import static com.prisalor.womanlogpregnancy.harness.Ui.dated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prisalor.womanlogpregnancy.harness.RunningApp;
import com.prisalor.womanlogpregnancy.free.BabyBirthFree;
import com.prisalor.womanlogpregnancy.free.MainFree;
import com.prisalor.womanlogpregnancy.free.PregnancyInfoFree;

import net.technologichron.manacalc.NumberPicker;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The landscape main screen, the birth screen and the week info screen. */
@RunWith(RobolectricTestRunner.class)
public class BirthInfoLandscapeTest extends RunningApp {
	/**
	 * Runs before each test: the pending first-run start is dropped and the LMP is set ten weeks
	 * back, which puts today in week 11.
	 */
	@Before
	public void inTheEleventhWeek() {
		pregnancyInItsEleventhWeek();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void birthWithoutATimeKeepsTheMarkerAndReopensInTheChosenUnits() {
		ActivityController<BabyBirthFree> controller = Robolectric.buildActivity(BabyBirthFree.class, dated(BabyBirthFree.class, today)).setup();
		BabyBirth birth = controller.get();
		// Placeholders shown while no time and no weight have been entered.
		assertEquals("--:--", text(birth, R.id.babyBirthTime));
		assertEquals("-.-", text(birth, R.id.babyWeight));
		((EditText) birth.findViewById(R.id.babyName)).setText("Anna");
		((RadioButton) birth.findViewById(R.id.babyGirl)).setChecked(true);

		birth.findViewById(R.id.babyWeight).performClick();
		AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) weight.findViewById(R.id.motherWeightKilogram)).setChecked(true);
		((NumberPicker) weight.findViewById(R.id.kilo)).setValue(3);
		((NumberPicker) weight.findViewById(R.id.grams)).setDecimalValue(0.45f);
		// OK after choosing kilograms stores 3 kg plus 0.45 and also switches the model's weight
		// unit to kilograms.
		press(weight, DialogInterface.BUTTON_POSITIVE);
		assertEquals("3.45", text(birth, R.id.babyWeight));
		assertEquals("kg", text(birth, R.id.babyWeightUnit));
		assertTrue(model.isUnitOfWeightKilogram());

		birth.findViewById(R.id.babyLength).performClick();
		AlertDialog length = ShadowAlertDialog.getLatestAlertDialog();
		idle();
		// The ruler is set to 51 cm between looper runs and laid out again before the dialog's OK
		// is pressed.
		birth.lineal.setCentimeters(51f);
		idle();
		birth.lineal.requestLayout();
		idle();
		press(length, DialogInterface.BUTTON_POSITIVE);
		// Length keeps the default inches: 51 / 2.54 ≈ 20.1.
		assertEquals("20.1", text(birth, R.id.babyLength));
		assertEquals("in", text(birth, R.id.babyLengthUnit));

		birth.findViewById(R.id.babyBirthSave).performClick();
		assertTrue(birth.isFinishing());
		// The record is pipe-separated: birth time in millis, name, sex, weight and length.
		String[] stored = model.getDatabase().getCalendarParameter(model.getDatabase().getActualCalendar(), "baby1Birth").split("\\|");
		// With no time chosen, the day's midnight is stored with 999 milliseconds; this marks the
		// time as unset, so the screen reopens showing "--:--".
		assertEquals(today.toDateTimeAtStartOfDay().withMillisOfSecond(999).getMillis(), Long.parseLong(stored[0]));
		assertEquals("Anna", stored[1]);
		assertEquals("girl", stored[2]);
		// Weight is stored as 3.45 × 10000 = 34500 and length as 51 × 100 = 5100, independent of
		// the units shown.
		assertEquals(34500f, Float.parseFloat(stored[3]), 1f);
		assertEquals(5100f, Float.parseFloat(stored[4]), 1f);
		// Saving announces the change with the day_note.updated broadcast.
		assertTrue(shadowOf(common).getBroadcastIntents().stream().anyMatch(i -> "day_note.updated".equals(i.getAction())));

		// Reopened, the screen reloads every field from the stored record.
		birth = Robolectric.buildActivity(BabyBirthFree.class, dated(BabyBirthFree.class, today)).setup().get();
		assertEquals("--:--", text(birth, R.id.babyBirthTime));
		assertEquals("Anna", text(birth, R.id.babyName));
		assertTrue(((RadioButton) birth.findViewById(R.id.babyGirl)).isChecked());
		assertEquals("3.45", text(birth, R.id.babyWeight));
		assertEquals("20.1", text(birth, R.id.babyLength));
	}

	@Test
	public void birthWithATimeIsStoredAndUnsetClearsIt() {
		BabyBirth birth = Robolectric.buildActivity(BabyBirthFree.class, dated(BabyBirthFree.class, today)).setup().get();
		birth.findViewById(R.id.babyBirthDate).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		LocalDate yesterday = today.minusDays(1);
		((android.widget.DatePicker) date.findViewById(999)).updateDate(yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
		// Yesterday is picked; the button then shows it in the long date format of the app's
		// language.
		press(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals(yesterday.toString(org.joda.time.format.DateTimeFormat.longDate().withLocale(new java.util.Locale(common.getLanguage()))),
				text(birth, R.id.babyBirthDate));
		birth.findViewById(R.id.babyBirthTime).performClick();
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) time.findViewById(999);
		// 14:30 yesterday is stored with ordinary milliseconds, so the 999 no-time marker must be
		// absent.
		picker.setHour(14);
		picker.setMinute(30);
		press(time, DialogInterface.BUTTON_POSITIVE);
		assertFalse("--:--".equals(text(birth, R.id.babyBirthTime)));
		birth.findViewById(R.id.babyBirthSave).performClick();
		DateTime stored = model.getBaby1BirthDateTime();
		assertEquals(today.minusDays(1), stored.toLocalDate());
		assertEquals(14, stored.getHourOfDay());
		assertEquals(30, stored.getMinuteOfHour());
		assertFalse(stored.getMillisOfSecond() == 999);
		// No weight was entered, so none is stored.
		assertNull(model.getBaby1Weight());

		birth = Robolectric.buildActivity(BabyBirthFree.class, dated(BabyBirthFree.class, today)).setup().get();
		((EditText) birth.findViewById(R.id.babyName)).setText("Changed");
		// Close discards the changed name; the saved name stays empty.
		birth.findViewById(R.id.babyBirthClose).performClick();
		assertEquals("", model.getBaby1Name());

		birth = Robolectric.buildActivity(BabyBirthFree.class, dated(BabyBirthFree.class, today)).setup().get();
		// Unset deletes the whole birth record and finishes the screen.
		birth.findViewById(R.id.babyBirthUnset).performClick();
		assertNull(model.getBaby1BirthDateTime());
		assertTrue(birth.isFinishing());
	}

	@Test
	public void weekInfoShowsTheWeekOfTheDateOrNothingOutsideThePregnancy() {
		Activity info = Robolectric.buildActivity(PregnancyInfoFree.class, dated(PregnancyInfoFree.class, today)).setup().get();
		// Today falls in week 11, so the header and description are that week's.
		assertEquals("Week 11", text(info, R.id.fetalDescriptionHeader));
		assertEquals(info.getString(R.string.pregnancy_week_11), text(info, R.id.fetalDescription));
		// In portrait the full-screen area is vertical and an ad view is present.
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) info.findViewById(R.id.fetalDevelopmentFullScreeen)).getOrientation());
		assertNotNull(info.findViewById(R.id.adView));
		info.findViewById(R.id.pregnancyInfoClose).performClick();
		assertTrue(info.isFinishing());

		// Eleven weeks before today precedes the LMP, so no header is shown and no image is set.
		info = Robolectric.buildActivity(PregnancyInfoFree.class, dated(PregnancyInfoFree.class, today.minusWeeks(11))).setup().get();
		assertEquals("", text(info, R.id.fetalDescriptionHeader));
		assertNull(((android.widget.ImageView) info.findViewById(R.id.fetalImage)).getDrawable());
	}

	@Test
	@Config(qualifiers = "land")
	public void weekInfoInLandscapeHasTheBannerFirst() {
		Activity info = Robolectric.buildActivity(PregnancyInfoFree.class, dated(PregnancyInfoFree.class, today)).setup().get();
		LinearLayout root = (LinearLayout) ((android.view.ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		// In landscape the ad area is the first child of the content root.
		assertEquals(R.id.insteadOfBanner, root.getChildAt(0).getId());
		assertNotNull(info.findViewById(R.id.adView));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeCountsDownToTheBirth() {
		Activity main = Robolectric.buildActivity(MainFree.class).setup().get();
		// The window must be visible for the chronometers to start and show their text.
		com.prisalor.womanlogpregnancy.harness.Ui.appVisible(main);
		assertEquals("Week 11", text(main, R.id.fetalDescriptionHeader));
		LinearLayout countdown = (LinearLayout) main.findViewById(R.id.timeTillBirth);
		assertEquals(5, countdown.getChildCount());
		// The countdown targets two weeks before the end date; its first two parts show 30-day
		// months and leftover days, for example 200 days gives "06" and "20".
		int days = Days.daysBetween(DateTime.now(), model.getPregnancyPeriodEndDate().minusWeeks(2).toDateTimeAtStartOfDay()).getDays();
		String[] expected = { String.format("%02d", days / 30), String.format("%02d", days % 30) };
		for (int i = 0; i < 2; i++) {
			LinearLayout part = (LinearLayout) countdown.getChildAt(i);
			assertEquals(expected[i], ((Chronometer) part.getChildAt(0)).getText().toString());
		}
		// The fifth part's label is the seconds string.
		assertEquals(main.getString(R.string.landscape_seconds), ((TextView) ((LinearLayout) countdown.getChildAt(4)).getChildAt(1)).getText().toString());
		assertEquals(R.id.insteadOfBanner, ((LinearLayout) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).getId());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheBirthSummaryOnceABirthIsRecorded() {
		// Metric units, so the summary shows kilograms and centimetres.
		model.setWeightUnitToKilogram();
		model.setLenghtUnitToCentimeters();
		// The stored 34500.0 and 5100.0 use the birth screen's scaling and show as 3.45 kg and 51
		// cm.
		model.setBaby1Birth(DateTime.now().minusDays(2).withTime(9, 15, 0, 0), "Anna", "girl", "34500.0", "5100.0");
		Activity main = Robolectric.buildActivity(MainFree.class).setup().get();
		// A recorded birth replaces the countdown with a congratulation title and a summary text.
		assertEquals(main.getString(R.string.baby_birth_congratulations), text(main, R.id.ladscapeTitle));
		TextView summary = (TextView) ((LinearLayout) main.findViewById(R.id.timeTillBirth)).getChildAt(0);
		String shown = summary.getText().toString();
		assertTrue(shown, shown.startsWith("Girl Anna\n"));
		assertTrue(shown, shown.contains("3.45 kg\n51 cm"));
		// Clicking the summary opens the birth screen with today's date in its intent, not the
		// birth date.
		summary.performClick();
		Intent started = shadowOf(common).getNextStartedActivity();
		assertEquals(BabyBirthFree.class.getName(), started.getComponent().getClassName());
		assertEquals(today.getDayOfMonth(), started.getIntExtra("dayOfTheNoteDay", 0));
	}
}
