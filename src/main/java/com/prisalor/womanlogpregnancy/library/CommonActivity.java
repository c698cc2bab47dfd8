/*
 * Base activity that supplies the shared options menu and the dialogs behind it: week start,
 * pregnancy period, length unit, interface language, baby birth details, and backup or restore of
 * the database to external storage or a remote server. onCreate takes the application object, its
 * model and the database adapter. The menu opens dialogs by key; onCreateDialog builds each one
 * once and onPrepareDialog refreshes its contents before each showing. Dialogs pass data through
 * shared fields: the restore email dialog stores the address and backup id that the confirmation
 * step sends, and worker threads set backupId or lastError before posting to a Handler that opens
 * the results or error dialog. Settings changes go to the model or application object and are
 * announced with broadcast intents.
 */
package com.prisalor.womanlogpregnancy.library;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.prisalor.netbackup.NetBackup;
import com.prisalor.netlog.NetLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class CommonActivity extends ActivityGroup {

	/**
	 * The backup file on external storage is BACKUP_DIRECTORY/BACKUP_FILE_NAME plus ".xml". The SD
	 * save and the SD restore each build this path from the same constants, so changing either
	 * constant moves both.
	 */
	private static final String BACKUP_DIRECTORY = "WomanLogPregnancy";
	private static final String BACKUP_FILE_NAME = "backup";
	protected LocalDate date;
	protected int calendar;
	/**
	 * Database adapter taken from the model in onCreate. Its backup() gives the string that every
	 * save path writes or uploads, and its restore(String) loads what every restore path reads.
	 */
	WomanLogPregnancyDbAdapter mDbHelper;
	WomanLogPregnancyModel calendarModel;
	Common common;

	// Dialogs
	static final int DIALOG_FIRST_RUN_ID = 0;
	/**
	 * Keys passed to showDialog. onCreateDialog and onPrepareDialog switch on them, so each value
	 * must stay unique. An id with no case in onCreateDialog makes it return null.
	 */
	static final int DIALOG_FIRST_DAY_OF_THE_WEEK_ID = 10;
	static final int DIALOG_PREGNANCY_PERIOD_ID = 11;
	static final int DIALOG_USER_INTERFACE_LANGUAGE_ID = 12;
	static final int DIALOG_BACKUP_ID = 13;
	static final int DIALOG_RESTORE_FROM_SD_ID = 14;
	static final int DIALOG_SET_WAIST_UNIT_ID = 15;
	static final int DIALOG_HELP_ABOUT_ID = 16;
	static final int DIALOG_BACKUP_TO_SERVER_ID = 17;
	static final int DIALOG_RESTORE_FROM_SERVER_ID = 18;
	static final int DIALOG_ERROR_ID = 19;
	static final int DIALOG_BACKUP_TO_SERVER_RESULTS_ID = 20;
	static final int DIALOG_RESTORE_FROM_SERVER_EMAIL_ID = 21;
	static final int DIALOG_DATE_PICKER_ID = 22;
	static final int DIALOG_TIME_PICKER_ID = 23;
	static final int DIALOG_BIRTH_DATE_ID = 39;

	/**
	 * Id returned by the server backup. The worker thread writes it before posting its success
	 * message, and the results dialog reads it when it is built or prepared.
	 */
	String backupId;
	/**
	 * Address and backup id captured by the restore email dialog. The restore thread sends these
	 * to the server, so they must be set before DIALOG_RESTORE_FROM_SERVER_ID is shown.
	 */
	String restoreEmail;
	String restoreBackupId;
	/**
	 * Message of the most recent caught exception. Every failure path in the backup and restore
	 * dialogs stores it before showing DIALOG_ERROR_ID, which displays it.
	 */
	String lastError;

	/**
	 * Views made once by onCreateDialog and kept so onPrepareDialog can change their text on later
	 * showings.
	 */
	TextView errorMessage;
	TextView backupResults;
	EditText restoreEmailBox;
	EditText backupEmail;
	/**
	 * Working values for the birth dialog. birthTime holds the picked hour and minute, or the
	 * stored timestamp; birthDate holds the picked day. The Save button merges the two.
	 */
	DateTime birthTime;
	LocalDate birthDate;
	/**
	 * Labels in the birth dialog that open the pickers and show the picked values. onPrepareDialog
	 * binds them again from the dialog.
	 */
	TextView textViewForDatePicker;
	TextView textViewForTimePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast holds only if the manifest names Common, or a subclass of it, as the
		// application class.
		common = (Common) getApplication();
		calendarModel = common.getPregnancyCalendarModel();
		mDbHelper = calendarModel.getDatabase();

		common.isFirstLaunch();
	}

	/**
	 * Recreates the UI after a locale change. This activity finishes and a new instance of the
	 * main class starts, so its views are inflated with the updated configuration.
	 */
	private void refresh() {
		finish();
		Intent intent = new Intent(getApplication(),
				((Common) getApplication()).getMainClass());
		startActivity(intent);
	}

	/**
	 * Inflates the shared menu for every subclass; returning true lets the menu be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.firstDayOfTheWeek) {
			showDialog(DIALOG_FIRST_DAY_OF_THE_WEEK_ID);
		} else if (item.getItemId() == R.id.pregnancyPeriod) {
			showDialog(DIALOG_PREGNANCY_PERIOD_ID);
		} else if (item.getItemId() == R.id.backup) {
			showDialog(DIALOG_BACKUP_ID);
		} else if (item.getItemId() == R.id.lenghtUnit) {
			showDialog(DIALOG_SET_WAIST_UNIT_ID);
		} else if (item.getItemId() == R.id.helpAbout) {
			Intent intent = new Intent(getApplication(),
					((Common) getApplication()).getHelpAboutClass());
			startActivity(intent);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_RESTORE_FROM_SERVER_ID:
			// Last step of the server restore flow. It is shown after the email dialog has filled
			// restoreEmail and restoreBackupId.
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			final TextView restoreAccept = new TextView(this);
			restoreAccept.setGravity(Gravity.CENTER);
			restoreAccept.setText(R.string.restore_warning);
			builder.setView(restoreAccept)
					.setTitle(R.string.restore_date_from_server)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, int id) {
									// An indeterminate, modal progress dialog stays up until the
									// handler below receives a result message.
									dialog.dismiss();
									final ProgressDialog waitDialog = ProgressDialog
											.show(getParent() == null ? CommonActivity.this : getParent(),
													"",
													getResources()
															.getString(
																	R.string.please_wait),
													true);
									Thread backupThread = new Thread() {
										// The Handler is created while the Thread object is built
										// inside onClick on the UI thread, so it binds to the main
										// looper and handleMessage can touch dialogs and views. A
										// what of 0 means success and 1 means failure.
										private Handler handler = new Handler() {
											@Override
											public void handleMessage(Message msg) {
												// The progress dialog is dismissed before either
												// outcome is shown.
												waitDialog.dismiss();
												if (msg.what == 0) {
													// Broadcast that tells other registered components
													// the stored data was replaced.
													Intent intent = new Intent(
															"database.restored");
													sendBroadcast(intent);
													Toast t = Toast
															.makeText(
																	getParent() == null ? CommonActivity.this : getParent(),
																	getResources()
																			.getString(
																					R.string.restore_successful),
																	Toast.LENGTH_LONG);
													t.setGravity(
															Gravity.CENTER_VERTICAL,
															0, 0);
													t.show();
												}
												if (msg.what == 1) {
													showDialog(DIALOG_ERROR_ID);
												}
											}
										};

										public void run() {
											// Fetches the backup for the entered address and id,
											// loads it into the database, then notifies the model.
											// Any exception in these steps is reported as message
											// 1, with lastError set first.
											try {
												mDbHelper
														.restore(NetBackup
																.getInstance()
																.restore(getParent(),
																		restoreEmail,
																		restoreBackupId));
												calendarModel
														.notifyDatabaseChanged();
												handler.sendEmptyMessage(0);
											} catch (Exception e) {
												e.printStackTrace();
												lastError = e.getMessage();
												handler.sendEmptyMessage(1);
											}
										}
									};
									backupThread.start();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_BACKUP_TO_SERVER_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			LayoutInflater inflater = getLayoutInflater();
			// backupEmail is kept in a field so that onPrepareDialog can refill it with the saved
			// address on each showing.
			View backupEmailView = inflater.inflate(R.layout.backup_server_email, null);
			backupEmail = (EditText) backupEmailView.findViewById(R.id.backupEmail);
			if (common.getEmail() != null)
			{
				backupEmail.setText(common.getEmail());
			}
			TextView backupEmailPrompt = (TextView)  backupEmailView.findViewById(R.id.backupEmailPrompt);
			backupEmailPrompt.setText(getResources().getString(R.string.enter_email) + "\n");
			builder.setView(backupEmailView)
					.setTitle(R.string.save_data_to_server)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int id) {
									// The address is saved before the upload starts, so it is
									// prefilled next time even if the upload fails.
									common.setEmail(backupEmail.getText()
											.toString());
									dialog.dismiss();
									final ProgressDialog waitDialog = ProgressDialog
											.show(getParent() == null ? CommonActivity.this : getParent(),
													"",
													getResources()
															.getString(
																	R.string.please_wait),
													true);
									Thread backupThread = new Thread() {
										private Handler handler = new Handler() {
											@Override
											public void handleMessage(Message msg) {
												waitDialog.dismiss();
												if (msg.what == 0) {
													showDialog(DIALOG_BACKUP_TO_SERVER_RESULTS_ID);
												}
												if (msg.what == 1) {
													showDialog(DIALOG_ERROR_ID);
												}
											}
										};

										public void run() {
											try {
												// Uploads the current database dump under the
												// entered address and keeps the returned id. On
												// success the results dialog shows the id; on
												// failure the error dialog shows lastError.
												backupId = NetBackup
														.getInstance()
														.backup(getParent() == null ? CommonActivity.this : getParent(),
																backupEmail
																		.getText()
																		.toString(),
																mDbHelper
																		.backup());
												handler.sendEmptyMessage(0);
											} catch (Exception e) {
												e.printStackTrace();
												lastError = e.getMessage();
												handler.sendEmptyMessage(1);
											}

										}
									};
									backupThread.start();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_RESTORE_FROM_SERVER_EMAIL_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			// restoreEmailBox is a field because onPrepareDialog refills it. The backup id box is
			// a captured local, so it keeps whatever text it last held.
			View restoreEmailView = getLayoutInflater().inflate(R.layout.restore_server_email, null);
			restoreEmailBox = (EditText) restoreEmailView.findViewById(R.id.restoreEmail);
			final EditText restoreBackupIdBox = (EditText) restoreEmailView.findViewById(R.id.restoreBackupId);
			if (common.getEmail() != null)
			{
				restoreEmailBox.setText(common.getEmail());
			}
			TextView restoreEmailPrompt = (TextView) restoreEmailView.findViewById(R.id.restoreEmailPrompt);
			restoreEmailPrompt.setText(getResources().getString(R.string.enter_email) + "\n");

			builder.setView(restoreEmailView)
					.setTitle(R.string.restore_date_from_server)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, int id) {
									// Stores both values for the confirmation dialog. It also
									// saves the address as the default for later backup and
									// restore dialogs.
									restoreEmail = restoreEmailBox.getText()
											.toString();
									common.setEmail(restoreEmailBox.getText()
											.toString());
									restoreBackupId = restoreBackupIdBox.getText()
											.toString();
									showDialog(DIALOG_RESTORE_FROM_SERVER_ID);
									dialog.dismiss();

								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_BACKUP_TO_SERVER_RESULTS_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			// Text is set here for the first showing and again in onPrepareDialog, because this
			// dialog is created once while backupId changes with each upload.
			backupResults = new TextView(this);
			backupResults.setTextSize(15);
			backupResults.setText(getResources()
					.getString(R.string.backup_successful)
					+ "\n"
					+ getResources().getString(R.string.backup_id)
					+ " "
					+ backupId
					+ "\n"
					+ getResources().getString(R.string.please_check_your_email));
			builder.setView(backupResults).setPositiveButton(
					android.R.string.ok, null);
			dialog = builder.create();
			break;
		case DIALOG_ERROR_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			// Error box whose message comes from lastError; onPrepareDialog refreshes it before
			// each showing.
			errorMessage = new TextView(this);
			errorMessage.setGravity(Gravity.CENTER);
			errorMessage.setTextSize(15);
			errorMessage.setText(lastError);
			builder.setView(errorMessage)
					.setTitle(getResources().getString(R.string.error))
					.setPositiveButton(android.R.string.ok, null);
			dialog = builder.create();
			break;
		case DIALOG_BIRTH_DATE_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			// Baby details form. The date and time labels open the picker dialogs, which write
			// birthDate and birthTime and update these labels.
			View babyInfoView = getLayoutInflater().inflate(R.layout.birth_date, null);
			textViewForDatePicker = (TextView) babyInfoView.findViewById(R.id.babyBirthDate);
			textViewForDatePicker.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_DATE_PICKER_ID);
				}
			});
			textViewForTimePicker = (TextView)  babyInfoView.findViewById(R.id.babyBirthTime);
			textViewForTimePicker.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_TIME_PICKER_ID);
				}
			});
			final EditText babyName = (EditText)  babyInfoView.findViewById(R.id.babyName);
			final RadioGroup babySexChooser = (RadioGroup) babyInfoView.findViewById(R.id.babySexChooser);
			final TextView babyWeight = (TextView)  babyInfoView.findViewById(R.id.babyWeight);
			final TextView babyLength = (TextView)  babyInfoView.findViewById(R.id.babyLength);

			// Not cancelable with the back key, so it closes only through Save or Cancel.
			builder.setView(babyInfoView)
					.setTitle(getResources().getString(R.string.day_birth_date))
					.setCancelable(false)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Millisecond 999 marks a birth with no time set
									if (birthTime == null) {
										// With no time picked, the stored value is 00:00:00.999 on
										// the picked day.
										birthTime = birthDate.toDateTimeAtStartOfDay();
										birthTime = birthTime.withMillisOfSecond(999);
									} else {
										// Keeps the picked hour and minute and replaces the year,
										// month and day with birthDate. A time from the picker
										// sits on January 1 of year 1, so setting the month never
										// meets a short month. When birthTime came from the stored
										// value, Joda clamps the day while the month is set, and
										// the next call then sets the real day.
										birthTime = birthTime
												.withYear(birthDate.getYear());
										birthTime = birthTime
												.withMonthOfYear(birthDate.getMonthOfYear());
										birthTime = birthTime
												.withDayOfMonth(birthDate.getDayOfMonth());
									}
									// Sex stays null when neither radio button is checked.
									String babySex = null;
									if (babySexChooser.getCheckedRadioButtonId() == R.id.babyBoy) {
										babySex = "boy";
									} else if (babySexChooser.getCheckedRadioButtonId() == R.id.babyGirl) {
										babySex = "girl";
									}
									calendarModel.setBaby1Birth(birthTime,
											babyName.getText().toString(),
											babySex, babyWeight.getText().toString(),
											babyLength.getText().toString());
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_DATE_PICKER_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}

			// Id 999 lets onPrepareDialog find this picker inside the dialog again, since the
			// picker is created in code rather than inflated from a layout.
			final DatePicker datePicker = new DatePicker(this);
			datePicker.setId(999);
			builder.setView(datePicker)
					.setTitle(
							getResources()
									.getString(R.string.day_birth_date))
					.setCancelable(false)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Android DatePicker months run 0 to 11 and Joda months 1 to
									// 12, hence the +1: picking March gives 2 from the picker and
									// month 3 here. This starts from the current birthDate, so
									// that field must already hold a date.
									birthDate = birthDate.withYear(datePicker
											.getYear());
									birthDate = birthDate
											.withMonthOfYear(datePicker
													.getMonth() + 1);
									birthDate = birthDate.withDayOfMonth(datePicker
											.getDayOfMonth());
									// The label uses the long date style of the app's chosen
									// language rather than the device locale.
									DateTimeFormatter date = DateTimeFormat
											.longDate()
											.withLocale(
													new Locale(
															common.getLanguage()));
									textViewForDatePicker.setText(birthDate
											.toString(date));

									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;

		case DIALOG_TIME_PICKER_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			final TimePicker timePicker = new TimePicker(this);
			timePicker.setId(999);
			builder.setView(timePicker)
					.setTitle(
							getResources()
									.getString(R.string.day_birth_date))
					.setCancelable(false)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Only the hour and minute are kept from the picker. The date
									// part is overwritten from birthDate when the birth dialog is
									// saved, and the millisecond is 0, so this value is never read
									// as the no-time marker.
									birthTime = new DateTime(1, 1, 1, timePicker
											.getCurrentHour().intValue(), timePicker
											.getCurrentMinute().intValue());
									DateTimeFormatter time = DateTimeFormat
											.shortTime()
											.withLocale(
													new Locale(
															common.getLanguage()));
									textViewForTimePicker.setText(birthTime
											.toString(time));

									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_BACKUP_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			// Backup menu built in code. Each of its four buttons either opens the next dialog or
			// performs the SD save, and then closes this menu with dismissDialog.
			LinearLayout backupRestore = new LinearLayout(this);
			backupRestore.setOrientation(LinearLayout.VERTICAL);
			Button backupToServer = new Button(this);
			backupToServer.setText(R.string.save_data_to_server);
			backupToServer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_BACKUP_TO_SERVER_ID);
					dismissDialog(DIALOG_BACKUP_ID);
				}
			});
			Button restoreFromServer = new Button(this);
			restoreFromServer.setText(R.string.restore_date_from_server);
			restoreFromServer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_RESTORE_FROM_SERVER_EMAIL_ID);
					dismissDialog(DIALOG_BACKUP_ID);
				}
			});
			Button backupToSD = new Button(this);
			backupToSD.setText(R.string.save_data_to_sd_card);
			backupToSD.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// Creates the directory if needed, then writes the database dump to the
						// backup file as bytes in the platform default charset. The channel is
						// closed in finally even if the write fails; any exception puts its
						// message in the error dialog.
						File sdDir = new File(
								Environment.getExternalStorageDirectory(),
								BACKUP_DIRECTORY);
						if (!sdDir.exists()) {
							sdDir.mkdirs();
						}
						File sdFile = new File(sdDir, BACKUP_FILE_NAME
								+ ".xml");
						// createNewFile does nothing if the file already exists. The
						// FileOutputStream below truncates the file, so an old backup is replaced.
						sdFile.createNewFile();
						String backup = mDbHelper.backup();
						final ByteBuffer buff = ByteBuffer.wrap(backup
								.getBytes());
						final FileChannel c = new FileOutputStream(sdFile)
								.getChannel();
						try {
							c.write(buff);
						} finally {
							c.close();
						}
						Toast t = Toast.makeText(
								getParent() == null ? CommonActivity.this : getParent(),
								getResources().getString(
										R.string.backup_successful),
								Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						t.show();
					} catch (Exception e) {
						lastError = e.getMessage();
						showDialog(DIALOG_ERROR_ID);
					}
					// The menu closes after both success and failure.
					dismissDialog(DIALOG_BACKUP_ID);
				}
			});
			Button restoreFromSD = new Button(this);
			restoreFromSD.setText(R.string.restore_date_from_sd_card);
			restoreFromSD.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DIALOG_RESTORE_FROM_SD_ID);
					dismissDialog(DIALOG_BACKUP_ID);
				}
			});
			backupRestore.addView(backupToServer);
			backupRestore.addView(restoreFromServer);
			backupRestore.addView(backupToSD);
			backupRestore.addView(restoreFromSD);
			builder.setView(backupRestore)
					.setTitle(R.string.backup)
					.setCancelable(true)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_RESTORE_FROM_SD_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			TextView restoreFromSDAccept = new TextView(this);
			restoreFromSDAccept.setGravity(Gravity.CENTER);
			restoreFromSDAccept.setText(R.string.restore_warning);
			builder.setView(restoreFromSDAccept)
					.setTitle(R.string.restore_date_from_sd_card)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									try {
										// Uses the same path as the SD save. The whole file is
										// memory-mapped read-only and decoded with the default
										// charset, matching how the save encoded it.
										File tmpFile = new File(
												Environment
														.getExternalStorageDirectory()
														+ File.separator
														+ BACKUP_DIRECTORY,
												BACKUP_FILE_NAME + ".xml");
										FileInputStream xmlInputStream = new FileInputStream(
												tmpFile);
										FileChannel fc = xmlInputStream
												.getChannel();
										MappedByteBuffer bb = fc.map(
												FileChannel.MapMode.READ_ONLY,
												0, fc.size());

										String backupAsUnicodeString = Charset
												.defaultCharset().decode(bb)
												.toString();
										xmlInputStream.close();
										// Replaces the database contents, then notifies the model
										// and broadcasts, in the same order as the server restore.
										mDbHelper.restore(backupAsUnicodeString);
										calendarModel.notifyDatabaseChanged();
										Intent intent = new Intent(
												"database.restored");
										sendBroadcast(intent);
										Toast t = Toast
												.makeText(
														getParent() == null ? CommonActivity.this : getParent(),
														getResources()
																.getString(
																		R.string.restore_successful),
														Toast.LENGTH_LONG);
										t.setGravity(Gravity.CENTER_VERTICAL,
												0, 0);
										t.show();
									} catch (Exception e) {
										lastError = e.getMessage();
										showDialog(DIALOG_ERROR_ID);
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_SET_WAIST_UNIT_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			LayoutInflater waistUnitInflater = this.getLayoutInflater();
			View waistUnitView = waistUnitInflater
					.inflate(R.layout.waist_unit, null);
			final RadioGroup waistUnitChooser = (RadioGroup) waistUnitView
					.findViewById(R.id.waistUnitChooser);
			// Inches is preselected when the model reports inches; otherwise the button checked by
			// the layout stays selected.
			if (calendarModel.isUnitOfLenghtInches()) {
				RadioButton radio = (RadioButton) waistUnitChooser
						.findViewById(R.id.unitInches);
				radio.setChecked(true);
			}
			builder.setView(waistUnitView)
					.setTitle(
							getResources().getString(
									R.string.settings_choose_unit_of_measure))
					.setCancelable(true)
					.setPositiveButton(R.string.select,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// A setter is called only when the unit actually changes, but
									// the update broadcast is sent in every case.
									if (waistUnitChooser
											.getCheckedRadioButtonId() == R.id.unitCentimenters) {
										if (!calendarModel
												.isUnitOfLenghtCentimeters()) {
											calendarModel
													.setLenghtUnitToCentimeters();
										}
									} else if (waistUnitChooser
											.getCheckedRadioButtonId() == R.id.unitInches) {
										if (!calendarModel
												.isUnitOfLenghtInches()) {
											calendarModel
													.setLenghtUnitToInches();
										}
									}
									Intent intent = new Intent(
											"length_unit.updated");
									sendBroadcast(intent);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_PREGNANCY_PERIOD_ID:
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			LayoutInflater pregnancyPeriodInflater = this.getLayoutInflater();
			View pregnancyPeriodView = pregnancyPeriodInflater.inflate(
					R.layout.preg_period_date, null);
			final DatePicker pregnancyPeriodDate = (DatePicker) pregnancyPeriodView
					.findViewById(R.id.pregnancyPeriodDatePicker);
			// Model months are 1-based and the picker's are 0-based, hence the -1.
			pregnancyPeriodDate.updateDate(
					calendarModel.getPregnancyPeriodDate().getYear(),
					calendarModel.getPregnancyPeriodDate().getMonthOfYear() - 1,
					calendarModel.getPregnancyPeriodDate().getDayOfMonth());
			final RadioGroup type = (RadioGroup) pregnancyPeriodView
					.findViewById(R.id.pregnancyPeriodChooser);
			// The preselected radio button follows the stored type of the period date.
			if (calendarModel.isLMP()) {
				RadioButton radio = (RadioButton) type
						.findViewById(R.id.settingsFirstDayOfYourLmp);
				radio.setChecked(true);
			}
			if (calendarModel.isDueDate()) {
				RadioButton radio = (RadioButton) type
						.findViewById(R.id.settingsPregnancyDueDate);
				radio.setChecked(true);
			}
			builder.setView(pregnancyPeriodView)
					.setTitle(R.string.settings_pregnancy_period)
					.setCancelable(false)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The date is saved with the tag "LMP" or "DueDate", matching
									// the checked button. With neither checked nothing is saved,
									// yet the broadcast is still sent.
									if (type.getCheckedRadioButtonId() == R.id.settingsFirstDayOfYourLmp) {
										calendarModel
												.setPregnancyPeriod(
														new LocalDate(pregnancyPeriodDate
																.getYear(),
																pregnancyPeriodDate
																		.getMonth() + 1,
																pregnancyPeriodDate
																		.getDayOfMonth()),
														"LMP");
									} else if (type.getCheckedRadioButtonId() == R.id.settingsPregnancyDueDate) {
										calendarModel
												.setPregnancyPeriod(
														new LocalDate(pregnancyPeriodDate
																.getYear(),
																pregnancyPeriodDate
																		.getMonth() + 1,
																pregnancyPeriodDate
																		.getDayOfMonth()),
														"DueDate");
									}
									Intent intent = new Intent(
											"pregnancy_period.updated");
									sendBroadcast(intent);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_FIRST_DAY_OF_THE_WEEK_ID:
			// Index 0 stands for the phone setting and 1 to 7 for Monday to Sunday. The chosen
			// index itself is stored, so picking Wednesday saves 3.
			String[] weekdaysFullNames = new String[8];
			weekdaysFullNames[0] = getResources().getString(
					R.string.phone_settings);
			weekdaysFullNames[1] = getResources().getString(
					R.string.weekday_long_mon);
			weekdaysFullNames[2] = getResources().getString(
					R.string.weekday_long_tue);
			weekdaysFullNames[3] = getResources().getString(
					R.string.weekday_long_wed);
			weekdaysFullNames[4] = getResources().getString(
					R.string.weekday_long_thu);
			weekdaysFullNames[5] = getResources().getString(
					R.string.weekday_long_fri);
			weekdaysFullNames[6] = getResources().getString(
					R.string.weekday_long_sat);
			weekdaysFullNames[7] = getResources().getString(
					R.string.weekday_long_sun);
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			// The current choice from the application object preselects an item. A click applies
			// the choice at once and closes the dialog; there is no OK button.
			builder.setTitle(R.string.week_starts_with)
					.setSingleChoiceItems(weekdaysFullNames,
							common.getChoosedFirstDayOfTheWeek(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									common.setFirstDayOfTheWeek(item);
									Intent intent = new Intent(
											"first_week_day.updated");
									sendBroadcast(intent);
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_USER_INTERFACE_LANGUAGE_ID:
			// Parallel arrays: the name listed at an index matches the locale code at the same
			// index, and the empty code means the phone setting. The current code's index
			// preselects an item; if the code is not found, -1 leaves no item checked.
			final String[] userInterfaceLanguagesShort = new String[4];
			String[] userInterfaceLanguagesListed = new String[4];
			userInterfaceLanguagesListed[0] = getResources().getString(
					R.string.phone_settings);
			userInterfaceLanguagesShort[0] = "";
			userInterfaceLanguagesListed[1] = "English";
			userInterfaceLanguagesShort[1] = "en_US";
			userInterfaceLanguagesListed[2] = "Latviešu";
			userInterfaceLanguagesShort[2] = "lv_LV";
			userInterfaceLanguagesListed[3] = "Русский";
			userInterfaceLanguagesShort[3] = "ru_RU";
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			builder.setTitle(R.string.user_interface_languages)
					.setSingleChoiceItems(
							userInterfaceLanguagesListed,
							getArrayIndex(userInterfaceLanguagesShort,
									common.getLanguage()),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// Stores the new code, then compares it with the current
									// configuration. If it is already in effect, the dialog just
									// closes. Otherwise the default locale and the resource
									// configuration are replaced, and refresh restarts the main
									// activity to apply them.
									common.setLanguage(userInterfaceLanguagesShort[item]);

									Configuration config = getBaseContext()
											.getResources().getConfiguration();
									if (("".equals(common.getLanguage()) && config.locale
											.getLanguage().equals(
													common.getSystemLanguage()))
											|| config.locale.getLanguage()
													.equals(common
															.getLanguage())) {
										dialog.dismiss();
									} else {
										Locale locale = new Locale(common
												.getLanguage());
										Locale.setDefault(locale);
										config.locale = locale;
										getBaseContext().getResources()
												.updateConfiguration(
														config,
														getBaseContext()
																.getResources()
																.getDisplayMetrics());
										refresh();
									}
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_FIRST_RUN_ID:
			LayoutInflater firstRunInflater = this.getLayoutInflater();
			View firstRunView = firstRunInflater.inflate(R.layout.first_run,
					null);
			if (getParent() == null) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new AlertDialog.Builder(getParent());
			}
			builder.setView(firstRunView)
					.setTitle(R.string.first_run_start_1)
					.setCancelable(false)
					.setPositiveButton(R.string.select,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The first-run welcome leads straight into the pregnancy
									// period dialog, which also cannot be cancelled with the back
									// key.
									showDialog(DIALOG_PREGNANCY_PERIOD_ID);
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Runs before each showing of a managed dialog and reloads state that may have changed since
	 * the dialog was created. Most cases return early; the time picker case breaks instead and,
	 * like ids with no case here, reaches the superclass call.
	 */
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		switch (dialogId) {
		case DIALOG_BIRTH_DATE_ID:
			// A stored birth sets both working values. With none stored, birthTime is cleared
			// while birthDate keeps its earlier value, which the date label then shows.
			DateTime dateTime = calendarModel.getBaby1BirthDateTime();
			if (dateTime != null) {
				birthDate = dateTime.toLocalDate();
				birthTime = dateTime;
			} else {
				birthTime = null;
			}
			DateTimeFormatter date = DateTimeFormat.longDate()
					.withLocale(new Locale(common.getLanguage()));
			textViewForDatePicker = (TextView) dialog
					.findViewById(R.id.babyBirthDate);
			textViewForDatePicker.setText(birthDate.toString(date));
			
			DateTimeFormatter time = DateTimeFormat.shortTime()
					.withLocale(new Locale(common.getLanguage()));
			textViewForTimePicker = (TextView) dialog
					.findViewById(R.id.babyBirthTime);
			// Millisecond 999 marks a date saved without a time, so the time label shows --:--
			// instead of midnight.
			if (dateTime != null && dateTime.getMillisOfSecond() != 999) {
				textViewForTimePicker.setText(birthTime.toString(time));
			} else {
				textViewForTimePicker.setText("--:--");
			}
			final EditText babyName = (EditText) dialog.findViewById(R.id.babyName);
			final TextView babyWeight = (TextView) dialog.findViewById(R.id.babyWeight);
			final TextView babyLength = (TextView) dialog.findViewById(R.id.babyLength);
			if (calendarModel.getBaby1Name() != null) {
				babyName.setText(calendarModel.getBaby1Name());
			}
			if (calendarModel.getBaby1Weight() != null) {
				babyWeight.setText(calendarModel.getBaby1Weight());
			}
			if (calendarModel.getBaby1Length() != null) {
				babyLength.setText(calendarModel.getBaby1Length());
			}
			// Only the girl button is set here; in every other case the radio group keeps its
			// previous state.
			if ("girl".equals(calendarModel.getBaby1Sex())) {
				RadioButton radio = (RadioButton) dialog.findViewById(R.id.babyGirl);
				radio.setChecked(true);
			}
			return;
		case DIALOG_RESTORE_FROM_SERVER_EMAIL_ID:
			if (common.getEmail() != null) {
				restoreEmailBox.setText(common.getEmail());
			}
			return;
		case DIALOG_BACKUP_TO_SERVER_RESULTS_ID:
			backupResults.setText(getResources().getString(
					R.string.backup_successful)
					+ "\n"
					+ getResources().getString(R.string.backup_id)
					+ " "
					+ backupId
					+ "\n"
					+ getResources().getString(
							R.string.please_check_your_email));
			return;
		case DIALOG_ERROR_ID:
			errorMessage.setText(lastError);
			return;
		case DIALOG_DATE_PICKER_ID:
			// Finds the picker by the id 999 given in onCreateDialog and moves it to birthDate,
			// converting Joda's 1-based month to the picker's 0-based one.
			DatePicker datePicker = (DatePicker) dialog.findViewById(999);
			datePicker.updateDate(birthDate.getYear(),
					birthDate.getMonthOfYear() - 1,
					birthDate.getDayOfMonth());
			return;
		case DIALOG_TIME_PICKER_ID:
			TimePicker timePicker = (TimePicker) dialog.findViewById(999);
			// Follows the device's 12/24-hour setting. The picker starts from the working
			// birthTime, or from the current time when there is none.
			if (DateFormat.is24HourFormat(getApplication())) {
				timePicker.setIs24HourView(true);
			} else {
				timePicker.setIs24HourView(false);
			}
			if (birthTime != null) {
				timePicker.setCurrentHour(birthTime.getHourOfDay());
				timePicker.setCurrentMinute(birthTime.getMinuteOfHour());
			} else {
				timePicker.setCurrentHour(DateTime.now().getHourOfDay());
				timePicker.setCurrentMinute(DateTime.now().getMinuteOfHour());
			}
			break;

		case DIALOG_BACKUP_TO_SERVER_ID:
			if (common.getEmail() != null) {
				backupEmail.setText(common.getEmail());
			}
			return;
		}
		super.onPrepareDialog(dialogId, dialog);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sends a launch log entry
		try {
			// Logging failures are caught and printed, so an exception from the logger does not
			// stop the activity from starting.
			NetLogger.getInstance().log(this, common.getFirstLaunchDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Walks the content view tree so that drawables drop their callbacks to views and the
		// views are removed, letting the hierarchy be collected after the activity ends.
		unbindDrawables(findViewById(android.R.id.content));
		System.gc();
	}

	/**
	 * Depth first: all children are handled before their parent's child list is cleared.
	 * removeAllViews is wrapped because some ViewGroups, such as AdapterView, throw on it.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns the first decimal digit of value after rounding its fraction to one place. For 3.46,
	 * the fraction is 0.46, Math.round(4.6f) gives 5, 5/10f is 0.5, and the integer division 5/10
	 * is 0, so (0.5 - 0) * 10 gives 5. For 3.96, the fraction rounds to 10, and 1.0 - 1 is 0, so
	 * the result is 0.
	 */
	public int afterDecimal(float value) {
		int intPart = (int) value; // Drops the fractional part
		float fractionalPart = value - intPart; // Get fractional part
		return (int) ((Math.round(fractionalPart * 10f) / 10f
				- Math.round(fractionalPart * 10f) / 10) * 10f);
	}

	/**
	 * Linear search for the first element equal to value, returning its index or -1. A null value
	 * matches nothing and yields -1, while a null element would throw NullPointerException.
	 */
	protected int getArrayIndex(String[] myArray, String value) {
		int index = -1;
		for (int i = 0; i < myArray.length; i++) {
			if (myArray[i].equals(value)) {
				index = i;
				break;
			}
		}
		return index;
	}
}
