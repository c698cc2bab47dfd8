/*
 * Robolectric tests for the options menu, the backup and restore dialogs and the usage log. They
 * run against a local HTTP service that is started on a free port before each test and stopped
 * after it. The netservice.url system property points at that service during the test and is set
 * back afterwards. Server answers arrive asynchronously, so waitFor polls a condition while it
 * drains the main looper. Dialogs are taken as the newest one Robolectric recorded, so each click
 * must be followed straight away by that lookup.
 */
package com.prisalor.womanlogpregnancy.library;

import static com.prisalor.womanlogpregnancy.harness.Ui.idle;
import static com.prisalor.womanlogpregnancy.harness.Ui.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prisalor.womanlogpregnancy.harness.RunningApp;
import com.prisalor.netlog.NetLogResultMain;
import com.prisalor.netlog.NetLogger;
import com.prisalor.netservice.NetServiceStub;
import com.prisalor.womanlogpregnancy.free.DayNoteFree;
import com.prisalor.womanlogpregnancy.free.HelpAboutFree;
import com.prisalor.womanlogpregnancy.harness.Ui;
import com.prisalor.womanlogpregnancy.free.MainFree;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

/** The menu, backup and restore, and the usage log, with the service stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MenuBackupTest extends RunningApp {
	private NetServiceStub service;
	/**
	 * Holds the property's value from before the test, which is restored afterwards; the
	 * no-service test reuses it as an address where the connection is refused.
	 */
	private String unreachable;

	@Before
	public void startTheService() throws Exception {
		unreachable = System.getProperty("netservice.url");
		// Port 0 lets the system choose a free port, and url() reports the port actually bound.
		service = new NetServiceStub(0);
		System.setProperty("netservice.url", service.url());
		pregnancyInItsEleventhWeek();
	}

	@After
	public void stopTheService() {
		service.stop();
		System.setProperty("netservice.url", unreachable);
	}

	/**
	 * Polls up to 500 times, 10 ms apart, so about five seconds. It drains the main looper on each
	 * pass so results posted back to the screens are applied, and the final assert fails the test
	 * if the condition never became true.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private Calendar calendarTab() {
		MainFree main = Robolectric.buildActivity(MainFree.class).setup().get();
		idle();
		Calendar calendar = (Calendar) main.getLocalActivityManager().getActivity("Calendar");
		// The Calendar must be hosted by the main screen, unlike the day screen in the parentless
		// test.
		assertTrue(calendar.getParent() == main);
		return calendar;
	}

	private static AlertDialog menu(CommonActivity screen, int item) {
		// Clicks the item through the activity's shadow and returns the newest dialog, which is
		// that item's dialog only when the item opens one.
		shadowOf((android.app.Activity) screen).clickMenuItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The backup dialog's button: 0 to the server, 1 from the server, 2 to the SD card, 3 from the SD card. */
	private static AlertDialog backupButton(CommonActivity screen, int button) {
		// The backup dialog's view is a LinearLayout whose children are the buttons, and the
		// method returns the dialog that the clicked button opens.
		LinearLayout buttons = (LinearLayout) shadowOf(menu(screen, R.id.backup)).getView();
		buttons.getChildAt(button).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String weekTitle(Calendar calendar) {
		return ((TextView) calendar.findViewById(R.id.pregnancyWeekTitle)).getText().toString();
	}

	@Test
	public void menuSettingsAndHelp() {
		Calendar calendar = calendarTab();
		// A PopupMenu is used only to supply an empty Menu for onCreateOptionsMenu to fill, and
		// five items are expected.
		Menu menu = new PopupMenu(calendar, calendar.findViewById(R.id.monthYear)).getMenu();
		calendar.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());

		// Picking item 7 of the first-day list must store 7, and the weekday header must then
		// start with Sun.
		shadowOf(menu(calendar, R.id.firstDayOfTheWeek)).clickOnItem(7);
		idle();
		assertEquals(7, common.getChoosedFirstDayOfTheWeek());
		assertEquals("Sun", ((TextView) ((LinearLayout) calendar.findViewById(R.id.weeks)).getChildAt(0)).getText().toString());

		AlertDialog period = menu(calendar, R.id.pregnancyPeriod);
		((RadioButton) period.findViewById(R.id.settingsPregnancyDueDate)).setChecked(true);
		LocalDate due = today.plusWeeks(20);
		((DatePicker) period.findViewById(R.id.pregnancyPeriodDatePicker)).updateDate(due.getYear(), due.getMonthOfYear() - 1, due.getDayOfMonth());
		press(period, DialogInterface.BUTTON_POSITIVE);
		assertTrue(model.isDueDate());
		assertEquals(due, model.getPregnancyPeriodDate());
		// With the due date 20 weeks ahead, 40 − 20 = 20 weeks have passed, so the title shows
		// week 21 of 40.
		assertEquals(calendar.getString(R.string.calendar_pregnancy_week) + " 21/40", weekTitle(calendar));

		AlertDialog unit = menu(calendar, R.id.lenghtUnit);
		// Inches is the unit preselected before any change.
		assertTrue(((RadioButton) unit.findViewById(R.id.unitInches)).isChecked());
		((RadioButton) unit.findViewById(R.id.unitCentimenters)).setChecked(true);
		press(unit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(model.isUnitOfLenghtCentimeters());
		// Saving centimetres stores the unit and broadcasts length_unit.updated.
		assertTrue(shadowOf(common).getBroadcastIntents().stream().anyMatch(i -> "length_unit.updated".equals(i.getAction())));

		// Activities started earlier are cleared, so the next one read is the help screen.
		shadowOf(common).clearNextStartedActivities();
		shadowOf((android.app.Activity) calendar).clickMenuItem(R.id.helpAbout);
		Intent help = shadowOf(common).getNextStartedActivity();
		assertEquals(HelpAboutFree.class.getName(), help.getComponent().getClassName());
		HelpAbout about = Robolectric.buildActivity(HelpAboutFree.class, help).setup().get();
		String text = ((TextView) about.findViewById(R.id.helpAbout1)).getText().toString();
		// The first text must begin with the app name and version, a blank line and help part 2,
		// and the second must end with help part 8.
		assertTrue(text, text.startsWith("Pregnancy Calendar 1.0\n\n" + about.getString(R.string.wlp_help_part_2)));
		assertTrue(((TextView) about.findViewById(R.id.helpAbout2)).getText().toString().endsWith(about.getString(R.string.help_part_8)));
		about.findViewById(R.id.helpAboutClose).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void backupToTheServerAndRestoreFromIt() throws Exception {
		model.setNoteForDate(today, "Kept on the server");
		Calendar calendar = calendarTab();
		// Button 0 opens the dialog for a backup to the server.
		AlertDialog backup = backupButton(calendar, 0);
		((EditText) backup.findViewById(R.id.backupEmail)).setText("mother@example.com");
		press(backup, DialogInterface.BUTTON_POSITIVE);
		// backupResults is set only once the server's answer has been shown, so the test waits for
		// it.
		waitFor(() -> calendar.backupResults != null);
		// The local service numbers backups from 1000, so the first backup gets id 1000, which the
		// result text must show.
		assertEquals("1000", calendar.backupId);
		assertTrue(calendar.backupResults.getText().toString().contains(calendar.getString(R.string.backup_id) + " 1000"));
		// The email is remembered, and it prefills the restore dialog below.
		assertEquals("mother@example.com", common.getEmail());

		// The note is removed so that its return proves the restore worked.
		model.removeNoteForDate(today);
		AlertDialog restore = backupButton(calendar, 1);
		assertEquals("mother@example.com", ((EditText) restore.findViewById(R.id.restoreEmail)).getText().toString());
		((EditText) restore.findViewById(R.id.restoreBackupId)).setText("1000");
		press(restore, DialogInterface.BUTTON_POSITIVE);
		// Pressing the restore dialog's positive button opens a further dialog, which is confirmed
		// as well.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> calendar.getString(R.string.restore_successful).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Kept on the server", model.getNoteForDate(today));
		// Besides the note, the pregnancy start date comes back from the backup, and a
		// database.restored broadcast is sent.
		assertEquals(today.minusWeeks(10), model.getPregnancyPeriodDate());
		assertTrue(shadowOf(common).getBroadcastIntents().stream().anyMatch(i -> "database.restored".equals(i.getAction())));

		// Id 999 was never issued, so the service answers with an empty body; the screen must show
		// Backup not found and leave the data as it was.
		restore = backupButton(calendar, 1);
		((EditText) restore.findViewById(R.id.restoreBackupId)).setText("999");
		press(restore, DialogInterface.BUTTON_POSITIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> calendar.errorMessage != null && "Backup not found".equals(calendar.errorMessage.getText().toString()));
		assertEquals("Kept on the server", model.getNoteForDate(today));
	}

	@Test
	public void backupShowsTheErrorWhenNoServiceAnswers() throws Exception {
		// Pointing back at the earlier address makes the upload fail with a message about the
		// refused connection, and no backup id is kept.
		System.setProperty("netservice.url", unreachable);
		Calendar calendar = calendarTab();
		AlertDialog backup = backupButton(calendar, 0);
		((EditText) backup.findViewById(R.id.backupEmail)).setText("mother@example.com");
		press(backup, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> calendar.errorMessage != null);
		assertTrue(calendar.errorMessage.getText().toString(), calendar.errorMessage.getText().toString().contains("refused"));
		assertNull(calendar.backupId);
	}

	@Test
	public void backupAndRestoreFromAScreenWithoutAParent() throws Exception {
		// The day screen is built on its own, so it has no parent; backup and restore must work
		// without a hosting screen as well.
		DayNote day = Robolectric.buildActivity(DayNoteFree.class, Ui.dated(DayNoteFree.class, today)).setup().get();
		assertNull(day.getParent());
		AlertDialog backup = backupButton(day, 0);
		((EditText) backup.findViewById(R.id.backupEmail)).setText("mother@example.com");
		press(backup, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> day.backupResults != null);
		assertEquals("1000", day.backupId);
		AlertDialog restore = backupButton(day, 1);
		((EditText) restore.findViewById(R.id.restoreBackupId)).setText("1000");
		press(restore, DialogInterface.BUTTON_POSITIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> day.getString(R.string.restore_successful).equals(ShadowToast.getTextOfLatestToast()));

		// The SD card copy and restore are checked without waiting, so their toasts are read
		// straight after the clicks, and no error message may appear.
		backupButton(day, 2);
		assertEquals(day.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
		press(backupButton(day, 3), DialogInterface.BUTTON_POSITIVE);
		assertEquals(day.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());
		assertNull(day.errorMessage);
	}

	@Test
	public void sdCardCopyRestoresAndAMalformedOneKeepsTheData() throws Exception {
		model.setMotherWeightInKilogramsForDate(today, 64f);
		// A weight and a first baby's birth are stored so that both kinds of data go through the
		// copy.
		model.setBaby1Birth(new DateTime(2027, 6, 1, 8, 30), "Anna", "girl", "3.2", "50");
		Calendar calendar = calendarTab();
		backupButton(calendar, 2);
		// The copy is written as backup.xml in a WomanLogPregnancy folder on external storage.
		File file = new File(new File(Environment.getExternalStorageDirectory(), "WomanLogPregnancy"), "backup.xml");
		assertTrue(file.exists());
		assertEquals(calendar.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());

		// The data is changed after the copy: the weight and the birth are removed and a note is
		// added.
		model.removeMotherWeightForDate(today);
		model.unsetBaby1Birth();
		model.setNoteForDate(today, "After the copy");
		// Restoring brings back the weight and the birth and drops the note made after the copy,
		// so the copy replaces the data rather than merging into it.
		press(backupButton(calendar, 3), DialogInterface.BUTTON_POSITIVE);
		assertEquals(64f, model.getMotherWeightInKilogramsForDate(today), 0f);
		assertEquals("Anna", model.getBaby1Name());
		assertNull(model.getNoteForDate(today));
		assertEquals(calendar.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());

		// A truncated XML file is written over the copy.
		FileWriter broken = new FileWriter(file);
		broken.write("<WomanLogPregnancy><Profile name=\"\"");
		broken.close();
		// Restoring the broken file must set errorMessage and keep the 64 kg weight, so a failed
		// parse leaves the data as it was.
		press(backupButton(calendar, 3), DialogInterface.BUTTON_POSITIVE);
		assertNotNull(calendar.errorMessage);
		assertEquals(64f, model.getMotherWeightInKilogramsForDate(today), 0f);
	}

	@Test
	public void usageLogIsSentOnStartAtMostOnceAnHour() throws Exception {
		// NetLogger is a single instance whose lastTime carries over between tests, and setting it
		// to 0 clears the hourly limit so this start sends a log.
		ReflectionHelpers.setField(NetLogger.getInstance(), "lastTime", 0L);
		final String[] received = new String[2];
		// Records the key and url of the message the service sends back with a valid log.
		NetLogger.getInstance().setMessageHandler((key, url) -> { received[0] = key; received[1] = url; });
		service.setMessage("news", "http://127.0.0.1/news");
		Robolectric.buildActivity(HelpAboutFree.class).setup();
		// Waits for exactly one recorded log entry and for the handler's call.
		waitFor(() -> service.logEntries().size() == 1 && received[0] != null);
		assertEquals("WP", service.logEntries().get(0).get("app"));
		assertEquals("F", service.logEntries().get(0).get("appmodification"));
		// firstlaunch must equal the first launch time in milliseconds.
		assertEquals(String.valueOf(common.getFirstLaunchDate().getTime()), service.logEntries().get(0).get("firstlaunch"));
		assertEquals("news", received[0]);
		assertEquals("http://127.0.0.1/news", received[1]);

		// A second start within the hour must send nothing; the 300 ms sleep gives any send time
		// to reach the service before the count is checked.
		Robolectric.buildActivity(HelpAboutFree.class).setup();
		Thread.sleep(300);
		assertEquals(1, service.logEntries().size());

		// Sends a log with checksum 0 directly; the service computes the checksum from the fields
		// and rejects the entry. The \A delimiter makes the Scanner return the whole body as one
		// token.
		String tampered = new java.util.Scanner(new java.net.URL(service.url() + "/log?protocol=2&app=WP&checksum=0").openStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals("Wrong checksum", NetLogResultMain.fromJSON(tampered).getError());
		// A rejected log carries no message.
		assertNull(NetLogResultMain.fromJSON(tampered).getMessage());
		// The handler is cleared so it does not outlive this test.
		NetLogger.getInstance().setMessageHandler(null);
	}
}
