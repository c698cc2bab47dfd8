/*
 * Robolectric tests that build the main screen or the day-note screen for a pregnancy set to its
 * eleventh week, then drive the calendar grid, day navigation and the weight, waist and note
 * dialogs. Each test checks both the views and the values stored in the model. The grid helpers
 * find a date's cell by counting days from the first cell, and they work out that cell's date from
 * the day number it shows. Each dialog is taken as the newest one Robolectric recorded, so the
 * click that opens it must come right before the lookup.
 */
package com.prisalor.womanlogpregnancy.library;

import static com.prisalor.womanlogpregnancy.harness.Ui.idle;
import static com.prisalor.womanlogpregnancy.harness.Ui.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prisalor.womanlogpregnancy.harness.RunningApp;
import com.prisalor.widget.Lineal;
import com.prisalor.womanlogpregnancy.free.BabyBirthFree;
import com.prisalor.womanlogpregnancy.harness.Ui;
import com.prisalor.womanlogpregnancy.free.DayNoteFree;
import com.prisalor.womanlogpregnancy.free.MainFree;
import com.prisalor.womanlogpregnancy.free.PregnancyInfoFree;

import net.technologichron.manacalc.NumberPicker;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The calendar tab and the day screen with its weight, waist and note dialogs. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDayTest extends RunningApp {
	/**
	 * Runs before every test, so each one starts from a pregnancy that began ten weeks before
	 * today, which the week-11 and start-date assertions rely on.
	 */
	@Before
	public void inTheEleventhWeek() {
		pregnancyInItsEleventhWeek();
	}

	private Calendar calendarTab() {
		// setup takes the activity through create, start and resume, and idle then runs the work
		// posted to the main looper, so start-up has finished before the Calendar child is looked
		// up.
		MainFree main = Robolectric.buildActivity(MainFree.class).setup().get();
		idle();
		return (Calendar) main.getLocalActivityManager().getActivity("Calendar");
	}

	/**
	 * Maps a 0-based index to a row and a column, seven cells per row, so index 9 is row 1, column
	 * 2. An index past the last row makes getChildAt return null, and the next lookup then throws
	 * a NullPointerException.
	 */
	private static CalendarDay cell(Calendar calendar, int index) {
		TableLayout grid = (TableLayout) calendar.findViewById(R.id.calendar);
		return (CalendarDay) ((TableRow) grid.getChildAt(index / 7)).getChildAt(index % 7);
	}

	/** The date of the first cell, read off the grid: day 1 of the shown month or a day of the month before. */
	private static LocalDate gridStart(Calendar calendar, LocalDate month) {
		// A first cell reading 1 is taken as the shown month's first day, and any other number as
		// a day of the month before. For example, a first cell reading 27 with May shown gives 27
		// April.
		int day = Integer.parseInt(cell(calendar, 0).getText().toString());
		LocalDate first = month.withDayOfMonth(1);
		return day == 1 ? first : first.minusMonths(1).withDayOfMonth(day);
	}

	private CalendarDay cellOf(Calendar calendar, LocalDate month, LocalDate date) {
		// The days from the grid's first cell to the date are used as the cell index, so the date
		// must lie inside the shown grid; a date before the first cell gives a negative index.
		return cell(calendar, org.joda.time.Days.daysBetween(gridStart(calendar, month), date).getDays());
	}

	/**
	 * Gives the name of the drawable resource the background was created from, such as
	 * calendar_day_selector, through Robolectric's shadow of the drawable, so tests compare names
	 * rather than drawable objects.
	 */
	private static String background(View view) {
		return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}

	private ActivityController<DayNoteFree> dayScreen(LocalDate day) {
		// Starts the day screen with the intent the harness builds for the given day. It returns
		// the controller so a test can destroy the activity or read it again.
		return Robolectric.buildActivity(DayNoteFree.class, Ui.dated(DayNoteFree.class, day)).setup();
	}

	@Test
	public void gridShowsTheMonthItsWeeksAndMarksAndNavigates() {
		// These values are stored before the tab is built, so today's cell is drawn with the note
		// mark and the weight from the start.
		model.setNoteForDate(today, "Doctor");
		model.setMotherWeightInKilogramsForDate(today, 61f);
		Calendar calendar = calendarTab();
		LocalDate start = gridStart(calendar, today);
		assertEquals(common.getFirstDayOfTheWeek(), start.getDayOfWeek());
		assertEquals(calendar.weekDayTitles[start.getDayOfWeek() - 1], ((TextView) ((LinearLayout) calendar.findViewById(R.id.weeks)).getChildAt(0)).getText());
		assertEquals(calendar.getString(R.string.calendar_pregnancy_week) + " 11/40", ((TextView) calendar.findViewById(R.id.pregnancyWeekTitle)).getText().toString());
		assertEquals(today.minusWeeks(10).toString(DateTimeFormat.shortDate().withLocale(new java.util.Locale(common.getLanguage()))),
				((TextView) calendar.findViewById(R.id.pregnancyStart)).getText().toString());

		CalendarDay todayCell = cellOf(calendar, today, today);
		assertEquals(Typeface.BOLD, todayCell.getTypeface().getStyle());
		assertTrue(todayCell.note);
		// 61 kg in the default pound unit is 61 × 2.2046 ≈ 134.48 lb, which the cell shows rounded
		// to one decimal as 134.5lb.
		assertEquals("134.5lb", todayCell.position1);
		// Today's cell lies in the current week, so it gets a present-day frame selector; the
		// pattern accepts any of the start, middle and end frames.
		assertTrue(background(todayCell).matches("calendar_day_current_week_frame_(start|middle|end)_present_selector"));
		// The first cell is expected black only when the grid starts on day 1 of today's month; a
		// day carried over from the month before is expected grey.
		assertEquals(start.getMonthOfYear() == today.getMonthOfYear() ? Color.BLACK : Color.GRAY, cell(calendar, 0).getCurrentTextColor());
		// Finds the day today's pregnancy week began by stepping back the remainder of whole weeks
		// since the start date. With the start ten weeks back, daysBetween is 70 and 70 % 7 is 0,
		// so weekStart is today and its cell must show week 11 in firstDay. The guard skips the
		// check when that day lies before the first cell.
		LocalDate weekStart = today.minusDays(org.joda.time.Days.daysBetween(today.minusWeeks(10), today).getDays() % 7);
		if (!weekStart.isBefore(start)) assertEquals(11, cellOf(calendar, today, weekStart).firstDay);

		LocalDate next = today.plusMonths(1);
		// The parent of the month title holds the navigation buttons: child 2 moves one month
		// forward, and child 0, used below, moves one month back.
		View nextButton = ((LinearLayout) calendar.findViewById(R.id.monthYear).getParent()).getChildAt(2);
		nextButton.performClick();
		// The title is the four-digit year, a space and the month name from MonthTitles.
		// MonthTitles counts from 0 while Joda months count from 1.
		assertEquals(next.toString("yyyy") + " " + calendar.MonthTitles[next.getMonthOfYear() - 1], ((TextView) calendar.findViewById(R.id.monthYear)).getText().toString());
		LocalDate firstOfNext = next.withDayOfMonth(1);
		CalendarDay firstCell = cellOf(calendar, next, firstOfNext);
		assertEquals("1", firstCell.getText().toString());
		assertEquals(Color.BLACK, firstCell.getCurrentTextColor());
		// A cell whose typeface was never set returns null, which counts as normal here; only
		// today's cell is expected bold.
		assertEquals(Typeface.NORMAL, firstCell.getTypeface() == null ? Typeface.NORMAL : firstCell.getTypeface().getStyle());
		int week = model.getPregnancyWeekByDate(firstOfNext);
		// The background depends on whether the pregnancy week is odd or even: cells in an even
		// week get the plain selector, and cells in an odd week get a framed one. For example, if
		// day 1 of next month falls in week 15, a framed selector is expected.
		String expected = week % 2 == 0 ? "calendar_day_selector" : "calendar_day_frame_(start|middle|end)_selector";
		assertTrue(background(firstCell), background(firstCell).matches(expected));

		firstCell.performClick();
		// The click starts the day screen with the year, month and day as separate int extras.
		// Their default of 0 makes a missing extra show up as a mismatch.
		Intent started = shadowOf(common).getNextStartedActivity();
		assertEquals(DayNoteFree.class.getName(), started.getComponent().getClassName());
		assertEquals(firstOfNext.getYear(), started.getIntExtra("dayOfTheNoteYear", 0));
		assertEquals(firstOfNext.getMonthOfYear(), started.getIntExtra("dayOfTheNoteMonth", 0));
		assertEquals(1, started.getIntExtra("dayOfTheNoteDay", 0));
		View prevButton = ((LinearLayout) calendar.findViewById(R.id.monthYear).getParent()).getChildAt(0);
		prevButton.performClick();
		// Back on today's month, today's cell must still show the note mark.
		assertTrue(cellOf(calendar, today, today).note);
	}

	@Test
	public void dayScreenShowsTheDayAndMovesBetweenDays() {
		DayNote day = dayScreen(today).get();
		assertEquals(today.toString(DateTimeFormat.longDate().withLocale(new java.util.Locale(common.getLanguage()))), day.currentDay.getText().toString());
		assertEquals("Week 11", day.fetalDescriptionHeader.getText().toString());
		// The picture is checked by the name of its drawable resource, which must carry the week
		// number.
		assertEquals("fetal_picture_week_11", day.getResources().getResourceEntryName(shadowOf(day.fetalImage.getDrawable()).getCreatedFromResId()));
		// With no note stored, the note label is followed by a space and five dots; with no weight
		// stored, the weight view shows only its label.
		assertEquals(day.getString(R.string.note) + " .....", day.dayNoteText.getText().toString());
		assertEquals(day.getString(R.string.day_mother_weight), day.motherWeightView.getText().toString());
		assertTrue(day.findViewById(R.id.adView) != null);

		// nextDay and prevDay are called directly with a null view, so both must accept null.
		day.nextDay(null);
		assertEquals(today.plusDays(1), day.dayOfTheNote);
		// Starting from tomorrow, seven steps back land on today minus 6 days. That is day 64 of
		// the pregnancy, inside week 10 (days 63 to 69), while today is day 70, the first day of
		// week 11.
		for (int i = 0; i < 7; i++) day.prevDay(null);
		assertEquals("Week 10", day.fetalDescriptionHeader.getText().toString());
		// Twenty weeks back plus one day is still before the pregnancy start ten weeks back, so no
		// week applies: the header is empty and the picture is cleared.
		day.dayOfTheNote = today.minusWeeks(20);
		day.nextDay(null);
		assertEquals("", day.fetalDescriptionHeader.getText().toString());
		assertNull(day.fetalImage.getDrawable());

		day.findViewById(R.id.fetalDevelopment).performClick();
		assertEquals(PregnancyInfoFree.class.getName(), shadowOf(common).getNextStartedActivity().getComponent().getClassName());
		TableLayout tiles = (TableLayout) day.findViewById(R.id.parameters);
		// The birth tile is the second cell of the second row of the parameters table.
		View birthTile = ((TableRow) tiles.getChildAt(1)).getChildAt(1);
		birthTile.performClick();
		Intent birth = shadowOf(common).getNextStartedActivity();
		assertEquals(BabyBirthFree.class.getName(), birth.getComponent().getClassName());
		assertEquals(day.dayOfTheNote.getDayOfMonth(), birth.getIntExtra("dayOfTheNoteDay", 0));
		// Opening the birth screen also finishes the day screen.
		assertTrue(day.isFinishing());
	}

	private AlertDialog weightDialog(DayNote day) {
		// The dialog is taken as the newest one Robolectric recorded, so nothing may open another
		// dialog between the click and this lookup.
		day.motherWeightView.performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void weightDialogConvertsBetweenKilogramsAndPounds() {
		ActivityController<DayNoteFree> controller = dayScreen(today);
		AlertDialog dialog = weightDialog(controller.get());
		NumberPicker kilo = (NumberPicker) dialog.findViewById(R.id.kilo);
		NumberPicker grams = (NumberPicker) dialog.findViewById(R.id.grams);
		// The default unit is lb, so 50 kg opens as 110.2 lb.
		assertTrue(((RadioButton) dialog.findViewById(R.id.motherWeightPound)).isChecked());
		// The kilo picker holds the whole units and the grams picker the first decimal, in the
		// unit selected, so 110.23 lb reads as 110 and 2.
		assertEquals(110, kilo.getValue());
		assertEquals(2, grams.getValue());
		((RadioButton) dialog.findViewById(R.id.motherWeightKilogram)).setChecked(true);
		// Switching the radio to kilograms converts the shown value, so the same picker now reads
		// 50.
		assertEquals(50, kilo.getValue());
		kilo.setValue(72);
		grams.setValue(5);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// The pickers combine as 72 + 5/10 = 72.5 kg. Saving also stores kilograms as the unit,
		// broadcasts the unit change and finishes the screen.
		assertEquals(72.5f, model.getMotherWeightInKilogramsForDate(today), 0.001f);
		assertTrue(model.isUnitOfWeightKilogram());
		assertTrue(shadowOf(common).getBroadcastIntents().stream().anyMatch(i -> "weight_unit.updated".equals(i.getAction())));
		assertTrue(((DayNote) controller.get()).isFinishing());

		controller = dayScreen(today);
		// A fresh screen shows the saved value with the unit chosen last.
		assertEquals("72.5 kg", ((DayNote) controller.get()).motherWeightView.getText().toString());
		dialog = weightDialog(controller.get());
		((RadioButton) dialog.findViewById(R.id.motherWeightPound)).setChecked(true);
		kilo = (NumberPicker) dialog.findViewById(R.id.kilo);
		// 72.5 kg × 2.2046225 ≈ 159.84 lb, so the pickers read 159 and 8.
		assertEquals(159, kilo.getValue());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Saving stores 159.8 lb as about 72.485 kg. That is more than the 0.01 tolerance away
		// from 72.5, so the assert proves the value comes from the rounded pickers.
		assertEquals(159.8f / 2.2046225f, model.getMotherWeightInKilogramsForDate(today), 0.01f);
		assertTrue(model.isUnitOfWeightPound());

		controller = dayScreen(today);
		press(weightDialog(controller.get()), DialogInterface.BUTTON_NEGATIVE);
		// The negative button removes the day's weight, and the model reports -1 for a day without
		// one.
		assertEquals(-1f, model.getMotherWeightInKilogramsForDate(today), 0f);
	}

	@Test
	public void waistDialogStoresTheRulersCentimetres() {
		// Centimetres are set first, so the ruler and the shown length read in cm.
		model.setLenghtUnitToCentimeters();
		DayNote day = dayScreen(today).get();
		day.motherWaistView.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Runs the work posted while the dialog opened, so the ruler is laid out before anything
		// reads it.
		idle();
		// The Lineal sits two levels above the scroll view with id lineal, so it is reached
		// through getParent twice.
		Lineal lineal = (Lineal) dialog.findViewById(R.id.lineal).getParent().getParent();
		// The ruler's upper end reads its full 140 cm.
		((HorizontalScrollView) dialog.findViewById(R.id.lineal)).scrollTo(1000000, 0);
		// After each change the ruler is laid out again and the looper is drained before it is
		// read; the later ruler checks follow the same order.
		lineal.requestLayout();
		idle();
		assertEquals(140f, lineal.getCentimeters(), 0.01f);
		// After 72.5 cm is set, an idle, a layout request and another idle run before the length
		// label is read.
		lineal.setCentimeters(72.5f);
		idle();
		lineal.requestLayout();
		idle();
		assertEquals("72.5", ((TextView) dialog.findViewById(R.id.showLengthMeters)).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(72.5f, model.getMotherWaistInCentimetersForDate(today), 0.01f);

		day = dayScreen(today).get();
		// On the next open the stored waist is shown with one decimal and the cm unit.
		assertEquals("72.5 cm", day.motherWaistView.getText().toString());
		day.motherWaistView.performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// As with weight, the negative button removes the day's waist, which then reads back as
		// -1.
		assertEquals(-1f, model.getMotherWaistInCentimetersForDate(today), 0f);
	}

	@Test
	public void weightAndWaistDialogsCancelledThenOpenedOnTheNextDayShowThatDay() {
		// Kilograms and centimetres are fixed so the stored values appear without conversion.
		// Today and tomorrow get different values, so a dialog that shows the wrong day is caught.
		model.setWeightUnitToKilogram();
		model.setLenghtUnitToCentimeters();
		model.setMotherWeightInKilogramsForDate(today, 61f);
		model.setMotherWeightInKilogramsForDate(today.plusDays(1), 63f);
		model.setMotherWaistInCentimetersForDate(today, 80f);
		model.setMotherWaistInCentimetersForDate(today.plusDays(1), 82f);
		DayNote day = dayScreen(today).get();
		// The neutral button closes each dialog on today; the final asserts show that today's
		// values are left as they were.
		press(weightDialog(day), DialogInterface.BUTTON_NEUTRAL);
		day.motherWaistView.performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		// After the move to the next day, both dialogs must read tomorrow's values rather than the
		// ones loaded for today.
		day.nextDay(null);

		day.motherWaistView.performClick();
		AlertDialog waist = ShadowAlertDialog.getLatestAlertDialog();
		idle();
		Lineal lineal = (Lineal) waist.findViewById(R.id.lineal).getParent().getParent();
		lineal.requestLayout();
		idle();
		assertEquals(82f, lineal.getCentimeters(), 0.01f);
		press(waist, DialogInterface.BUTTON_NEUTRAL);

		AlertDialog weight = weightDialog(day);
		assertEquals(63, ((NumberPicker) weight.findViewById(R.id.kilo)).getValue());
		// Saving on tomorrow writes only tomorrow, so today keeps 61 and tomorrow stays 63.
		press(weight, DialogInterface.BUTTON_POSITIVE);
		assertEquals(61f, model.getMotherWeightInKilogramsForDate(today), 0f);
		assertEquals(63f, model.getMotherWeightInKilogramsForDate(today.plusDays(1)), 0f);
	}

	@Test
	public void noteDialogSavesRemovesAndAnEmptyNoteRemoves() {
		// The calendar tab is built first, so its today cell can be checked after each day screen
		// is destroyed.
		Calendar calendar = calendarTab();
		ActivityController<DayNoteFree> controller = dayScreen(today);
		((DayNote) controller.get()).dayNoteText.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DayNote) controller.get()).dayNoteEdit.setText("Ultrasound at ten");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ultrasound at ten", model.getNoteForDate(today));
		// The day screen is destroyed and the looper drained, and then the calendar's today cell
		// must show the note mark.
		controller.destroy();
		idle();
		assertTrue(cellOf(calendar, today, today).note);

		controller = dayScreen(today);
		// A long note is shown shortened with three dots, while the edit field opened from it gets
		// the full text.
		assertEquals("Ultrasound...", ((DayNote) controller.get()).noteView.getText().toString());
		((DayNote) controller.get()).noteView.performClick();
		assertEquals("Ultrasound at ten", ((DayNote) controller.get()).dayNoteEdit.getText().toString());
		((DayNote) controller.get()).dayNoteEdit.setText("");
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(model.getNoteForDate(today));
		controller.destroy();
		idle();
		assertFalse(cellOf(calendar, today, today).note);

		model.setNoteForDate(today, "Short");
		controller = dayScreen(today);
		// A short note is shown whole.
		assertEquals("Short", ((DayNote) controller.get()).noteView.getText().toString());
		((DayNote) controller.get()).dayNoteText.performClick();
		// The negative button also removes the note.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(model.getNoteForDate(today));
	}
}
