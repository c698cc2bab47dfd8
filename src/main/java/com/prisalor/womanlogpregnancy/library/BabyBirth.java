/*
 * Lets the user record, edit or clear the first baby's birth date, time, name, sex, weight and
 * length, and keeps them in the inherited calendarModel. onCreate fills the screen from stored
 * values and wires each field to a managed dialog. onCreateDialog builds each dialog once, and
 * onPrepareDialog refreshes the date, time and length dialogs each time one is shown. The pickers
 * write into the shared fields birthDate, birthTime, babyWeightInKilograms and
 * babyLengthInCentimeters. The save button reads those fields back into the model and broadcasts
 * "day_note.updated".
 */
package com.prisalor.womanlogpregnancy.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prisalor.widget.Lineal;

import java.text.DecimalFormat;
import java.util.Locale;

import net.technologichron.manacalc.NumberPicker;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Weight is stored in the model as a string in ten-thousandths of a kilogram and length in
 * hundredths of a centimetre; this class converts both ways. For example, "35000" is shown as 3.5
 * kg, and "5000" is shown as 50 cm.
 */
public class BabyBirth extends CommonActivity {
	/**
	 * Holds whichever dialog onCreateDialog built last; each case overwrites it before returning
	 * it.
	 */
	private AlertDialog dialog;
	TextView babyWeight;
	TextView babyWeightUnit;
	TextView babyLength;
	TextView babyLengthUnit;
	/**
	 * Working weight in kilograms, whatever unit is shown; 0.0 means no weight has been recorded
	 * yet.
	 */
	Float babyWeightInKilograms;
	/**
	 * Working length in centimetres, whatever unit is shown; 0.0 means no length has been recorded
	 * yet.
	 */
	Float babyLengthInCentimeters;
	Lineal lineal;
	/**
	 * The ids passed to showDialog; onCreateDialog and onPrepareDialog branch on the same values.
	 */
	static final int DIALOG_DATE_PICKER_ID = 50;
	static final int DIALOG_TIME_PICKER_ID = 51;
	static final int DIALOG_BABY_WEIGHT_ID = 52;
	static final int DIALOG_BABY_LENGTH_ID = 53;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.birth_date);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// The note's day from the intent extras is the default birth date; it is replaced below if
		// a birth is already stored. The extras must be present, or getExtras() returns null and
		// this line throws.
		birthDate = new LocalDate(getIntent().getExtras().getInt(
				"dayOfTheNoteYear"), getIntent().getExtras().getInt(
				"dayOfTheNoteMonth"), getIntent().getExtras().getInt(
				"dayOfTheNoteDay"));
		TextView title = (TextView) findViewById(R.id.title);
		try {
			// If the package info lookup fails, the exception is swallowed and the title keeps its
			// layout text.
			title.setText(getPackageManager().getApplicationLabel(
					getApplicationInfo())
					+ " v."
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		textViewForDatePicker = (TextView) findViewById(R.id.babyBirthDate);
		textViewForDatePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE_PICKER_ID);
			}
		});
		textViewForTimePicker = (TextView) findViewById(R.id.babyBirthTime);
		textViewForTimePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_TIME_PICKER_ID);
			}
		});
		babyWeight = (TextView) findViewById(R.id.babyWeight);
		babyWeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_BABY_WEIGHT_ID);
			}
		});
		babyLength = (TextView) findViewById(R.id.babyLength);
		babyLength.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_BABY_LENGTH_ID);
			}
		});
		// birthTime stays null when no birth is stored, so saving without picking a time falls
		// into the untimed branch of the save handler.
		DateTime dateTime = calendarModel.getBaby1BirthDateTime();
		if (dateTime != null) {
			birthDate = dateTime.toLocalDate();
			birthTime = dateTime;
		} else {
			birthTime = null;
		}
		DateTimeFormatter date = DateTimeFormat.longDate().withLocale(
				new Locale(common.getLanguage()));
		textViewForDatePicker = (TextView) findViewById(R.id.babyBirthDate);
		textViewForDatePicker.setText(birthDate.toString(date));
		DateTimeFormatter time = DateTimeFormat.shortTime().withLocale(
				new Locale(common.getLanguage()));
		textViewForTimePicker = (TextView) findViewById(R.id.babyBirthTime);
		// A millisecond value of 999 marks a birth time that was never set
		if (dateTime == null || dateTime.getMillisOfSecond() == 999) {
			textViewForTimePicker.setText("--:--");
		} else {
			textViewForTimePicker.setText(birthTime.toString(time));
		}
		final EditText babyName = (EditText) findViewById(R.id.babyName);
		final RadioGroup babySexChooser = (RadioGroup) findViewById(R.id.babySexChooser);
		babyWeight = (TextView) findViewById(R.id.babyWeight);
		babyLength = (TextView) findViewById(R.id.babyLength);
		babyWeightUnit = (TextView) findViewById(R.id.babyWeightUnit);
		babyLengthUnit = (TextView) findViewById(R.id.babyLengthUnit);
		if (calendarModel.getBaby1Name() != null) {
			babyName.setText(calendarModel.getBaby1Name());
		}
		// The stored value is divided by 10000 to get kilograms and shown in the user's weight
		// unit. If the unit is neither pounds nor kilograms, the text keeps its layout default,
		// but the kilogram field is still set.
		if (calendarModel.getBaby1Weight() != null) {
			if (calendarModel.isUnitOfWeightPound()) {
				babyWeight.setText(new DecimalFormat("#.###").format(calendarModel
								.kilogramsToPounds(Float.valueOf(
										calendarModel.getBaby1Weight())
										.floatValue() / 10000)));
				babyWeightUnit.setText(getResources().getString(R.string.lb));
			} else if (calendarModel.isUnitOfWeightKilogram()) {
				babyWeight.setText(new DecimalFormat("#.###").format(Float
								.valueOf(calendarModel.getBaby1Weight()).floatValue() / 10000));
				babyWeightUnit.setText(getResources().getString(R.string.kg));
			}
			babyWeightInKilograms = Float.valueOf(calendarModel.getBaby1Weight()) / 10000;
		} else {
			// "-.-" is the marker that the save handler checks to store an empty weight instead of
			// 0.
			babyWeightInKilograms = 0.0f;
			babyWeight.setText("-.-");
		}
		if (calendarModel.getBaby1Length() != null) {
			if (calendarModel.isUnitOfLenghtInches()) {
				babyLength.setText(new DecimalFormat("#.#").format(calendarModel
								.centimetersToInches(Float.parseFloat(calendarModel.getBaby1Length()) / 100)));
				babyLengthUnit.setText(getResources().getString(R.string.in));
			} else if (calendarModel.isUnitOfLenghtCentimeters()) {
				babyLength.setText(new DecimalFormat("#.#").format(Float
								.parseFloat(calendarModel.getBaby1Length()) / 100));
				babyLengthUnit.setText(getResources().getString(R.string.cm));
			}
			// Dividing by 100 gives centimetres, so a stored "4950" becomes 49.5 cm.
			babyLengthInCentimeters = Float.parseFloat(calendarModel.getBaby1Length()) / 100;
		} else {
			babyLengthInCentimeters = 0.0f;
			babyLength.setText("-.-");
		}
		// Only "girl" is restored explicitly; any other value leaves the radio group as the layout
		// defines it.
		if ("girl".equals(calendarModel.getBaby1Sex())) {
			((RadioButton) findViewById(R.id.babyGirl)).setChecked(true);
		}
		Button babyBirthSave = (Button) findViewById(R.id.babyBirthSave);
		babyBirthSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Combine date and time in one instance of DateTime
				if (birthTime == null) {
					// With no time chosen, the start of the day is tagged with 999 ms, which
					// onCreate later reads back as "time unknown".
					birthTime = birthDate.toDateTimeAtStartOfDay();
					birthTime = birthTime.withMillisOfSecond(999);
				} else {
					// A time picked in the dialog carries the placeholder date 0001-01-01, so the
					// chosen date fields are copied onto it here.
					birthTime = birthTime.withYear(birthDate.getYear());
					birthTime = birthTime.withMonthOfYear(birthDate.getMonthOfYear());
					birthTime = birthTime.withDayOfMonth(birthDate.getDayOfMonth());
				}
				// Stays null when neither radio button is checked.
				String babySex = null;
				if (babySexChooser.getCheckedRadioButtonId() == R.id.babyBoy) {
					babySex = "boy";
				} else if (babySexChooser.getCheckedRadioButtonId() == R.id.babyGirl) {
					babySex = "girl";
				}
				String babyWeightWithoutUnit = "";
				// Weight and length that were never entered are saved as empty strings. Otherwise
				// the kilograms are scaled back to the storage units; for example, 3.5 kg becomes
				// "35000.0".
				if (!"-.-".equals(babyWeight.getText().toString())) {
					babyWeightWithoutUnit = String.valueOf(babyWeightInKilograms * 10000);
				}
				String babyLengthWithoutUnit = "";
				if (!"-.-".equals(babyLength.getText().toString())) {
					babyLengthWithoutUnit = String.valueOf(babyLengthInCentimeters * 100);
				}
				calendarModel.setBaby1Birth(birthTime, babyName.getText().toString(), babySex,
						babyWeightWithoutUnit, babyLengthWithoutUnit);
				Intent intent = new Intent("day_note.updated");
				sendBroadcast(intent);
				finish();
			}
		});
		Button babyBirthClose = (Button) findViewById(R.id.babyBirthClose);
		babyBirthClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Clears the stored birth and still broadcasts the update, so listeners refresh just as
		// they do after a save.
		Button babyBirthUnset = (Button) findViewById(R.id.babyBirthUnset);
		babyBirthUnset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendarModel.unsetBaby1Birth();
				Intent intent = new Intent("day_note.updated");
				sendBroadcast(intent);
				finish();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DATE_PICKER_ID:
			AlertDialog.Builder dateBuilder = null;
			// When this activity runs inside a parent activity, the parent is used as the
			// builder's context.
			if (getParent() == null) {
				dateBuilder = new AlertDialog.Builder(this);
			} else {
				dateBuilder = new AlertDialog.Builder(getParent());
			}
			final DatePicker datePicker = new DatePicker(this);
			// The fixed id lets onPrepareDialog find this picker inside the dialog.
			datePicker.setId(999);
			dateBuilder
					.setView(datePicker)
					.setTitle(
							getResources().getString(R.string.baby_birth_date))
					.setCancelable(false)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									birthDate = birthDate
											.withYear(datePicker.getYear());
									// DatePicker months are zero-based (0 to 11), so one is added
									// to get Joda's 1 to 12.
									birthDate = birthDate
											.withMonthOfYear(datePicker.getMonth() + 1);
									birthDate = birthDate
											.withDayOfMonth(datePicker
													.getDayOfMonth());
									DateTimeFormatter date = DateTimeFormat
											.longDate().withLocale(
													new Locale(common
															.getLanguage()));
									textViewForDatePicker.setText(birthDate
											.toString(date));
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
			dialog = dateBuilder.create();
			return dialog;
		case DIALOG_TIME_PICKER_ID:
			AlertDialog.Builder timeBuilder = null;
			if (getParent() == null) {
				timeBuilder = new AlertDialog.Builder(this);
			} else {
				timeBuilder = new AlertDialog.Builder(getParent());
			}
			final TimePicker timePicker = new TimePicker(this);
			timePicker.setId(999);
			timeBuilder
					.setView(timePicker)
					.setTitle(
							getResources().getString(R.string.baby_birth_time))
					.setCancelable(false)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the hour and minute matter; the year-1 date is replaced
									// on save. Milliseconds are 0 here, so a picked time is never
									// mistaken for the 999 "unset" marker.
									birthTime = new DateTime(1, 1, 1,
											timePicker.getCurrentHour(),
											timePicker.getCurrentMinute());
									DateTimeFormatter time = DateTimeFormat
											.shortTime().withLocale(
													new Locale(common
															.getLanguage()));
									textViewForTimePicker.setText(birthTime
											.toString(time));
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
			dialog = timeBuilder.create();
			return dialog;
		case DIALOG_BABY_WEIGHT_ID:
			AlertDialog.Builder weightBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			// The weight dialog reuses the mother_weight layout: one whole-number picker and one
			// decimal picker, plus a unit chooser.
			final LinearLayout motherWeight = (LinearLayout) inflater.inflate(
					R.layout.mother_weight, null);
			final NumberPicker weightKilo = (NumberPicker) motherWeight
					.findViewById(R.id.kilo);
			final NumberPicker weightGrams = (NumberPicker) motherWeight
					.findViewById(R.id.grams);
			final RadioGroup weightMetric = (RadioGroup) motherWeight
					.findViewById(R.id.motherWeightMetricChooser);
			// Math.round returns an int, so dividing by 1000 drops the fraction and leaves the
			// whole part; 3.4567 kg rounds to 3457, giving 3.
			weightKilo.setValue(Math.round(babyWeightInKilograms * 1000) / 1000);
			weightGrams.setDecimalValue(babyWeightInKilograms);
			weightGrams.setMaximum(999);
			weightGrams.isDecimal(true);
			// Switching the unit converts the value currently in the pickers. Kilogram reads the
			// pickers as pounds and converts them to kilograms, while pound does the reverse.
			weightMetric
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							float kilograms;
							if (checkedId == R.id.motherWeightKilogram) {
								float pounds = weightKilo.getValue()
										+ weightGrams.getDecimalValue();
								kilograms = calendarModel
										.poundsToKilograms(pounds);
								weightKilo.setValue(Math.round(kilograms * 1000) / 1000);
								weightGrams.setDecimalValue(kilograms);
							} else if (checkedId == R.id.motherWeightPound) {
								kilograms = weightKilo.getValue()
										+ weightGrams.getDecimalValue();
								float pounds = calendarModel
										.kilogramsToPounds(kilograms);
								weightKilo
										.setValue(Math.round(pounds * 1000) / 1000);
								weightGrams.setDecimalValue(pounds);
							}
						}
					});
			// This runs after the listener is attached, so checking pounds converts the kilogram
			// value just loaded into pounds.
			if (calendarModel.isUnitOfWeightPound()) {
				((RadioButton) weightMetric
						.findViewById(R.id.motherWeightPound)).setChecked(true);
			}
			weightBuilder
					.setView(motherWeight)
					.setTitle(
							getResources()
									.getString(R.string.baby_birth_weight))
					.setCancelable(false)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									float kilograms;
									// Whichever unit is chosen, babyWeightInKilograms is kept in
									// kilograms, while the label shows the value in the chosen
									// unit.
									if (weightMetric.getCheckedRadioButtonId() == R.id.motherWeightKilogram) {
										kilograms = weightKilo.getValue()
												+ weightGrams.getDecimalValue();
										babyWeightInKilograms = kilograms;
										babyWeight.setText(new DecimalFormat("#.###")
												.format(kilograms));
										babyWeightUnit.setText(getResources().getString(R.string.kg));
										// Saving in a unit other than the current preference
										// switches the app-wide weight unit and broadcasts
										// "weight_unit.updated".
										if (!calendarModel
												.isUnitOfWeightKilogram()) {
											calendarModel.setWeightUnitToKilogram();
											Intent intent = new Intent("weight_unit.updated");
											sendBroadcast(intent);
										}
									} else if (weightMetric.getCheckedRadioButtonId() == R.id.motherWeightPound) {
										float pounds = weightKilo.getValue()
												+ weightGrams.getDecimalValue();
										kilograms = calendarModel
												.poundsToKilograms(pounds);
										babyWeightInKilograms = kilograms;
										babyWeight.setText(new DecimalFormat("#.###")
												.format(pounds));
										babyWeightUnit.setText(getResources().getString(R.string.lb));
										if (!calendarModel
												.isUnitOfWeightPound()) {
											calendarModel.setWeightUnitToPound();
											Intent intent = new Intent("weight_unit.updated");
											sendBroadcast(intent);
										}
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
			dialog = weightBuilder.create();
			return dialog;
		case DIALOG_BABY_LENGTH_ID:
			AlertDialog.Builder lengthBuilder = new AlertDialog.Builder(this);
			// The ruler view is kept in a field so that onPrepareDialog can call reObserve on it
			// each time the dialog is shown.
			lineal = new Lineal(getApplication());
			lineal.setCentimeters(babyLengthInCentimeters);
			lengthBuilder
					.setView(lineal)
					.setTitle(
							getResources().getString(R.string.baby_birth_length))
					.setCancelable(false)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The label follows the current length preference, but the
									// working value is always kept in centimetres from the ruler.
									if (calendarModel.isUnitOfLenghtInches()) {
										babyLength.setText(new DecimalFormat("#.#")
												.format(lineal.getInches()));
										babyLengthUnit.setText(getResources().getString(R.string.in));
									} else if (calendarModel
											.isUnitOfLenghtCentimeters()) {
										babyLength.setText(new DecimalFormat("#.#")
												.format(lineal.getCentimeters()));
										babyLengthUnit.setText(getResources().getString(R.string.cm));
									}
									babyLengthInCentimeters = lineal.getCentimeters();
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = lengthBuilder.create();
			return dialog;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_DATE_PICKER_ID:
			final DatePicker datePicker = (DatePicker) dialog
					.findViewById(999);
			// Runs before each display, so the picker shows the current birthDate rather than the
			// date it held when first built; the month is converted back to zero-based.
			datePicker.updateDate(birthDate.getYear(),
					birthDate.getMonthOfYear() - 1,
					birthDate.getDayOfMonth());
			break;
		case DIALOG_TIME_PICKER_ID:
			final TimePicker timePicker = (TimePicker) dialog
					.findViewById(999);
			// Matches the picker's 12- or 24-hour mode to the device setting each time the dialog
			// is shown.
			if (DateFormat.is24HourFormat(getApplication())) {
				timePicker.setIs24HourView(true);
			} else {
				timePicker.setIs24HourView(false);
			}
			if (birthTime != null) {
				timePicker.setCurrentHour(birthTime.getHourOfDay());
				timePicker.setCurrentMinute(birthTime.getMinuteOfHour());
			} else {
				// With no birth time stored, the picker starts at the current clock time.
				timePicker.setCurrentHour(DateTime.now().getHourOfDay());
				timePicker.setCurrentMinute(DateTime.now().getMinuteOfHour());
			}
			break;
		case DIALOG_BABY_LENGTH_ID:
			lineal.reObserve();
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
}
