/*
 * Shows and edits the diary entry for one calendar day. The day arrives as year, month and day
 * extras. fillDay loads that day's fetal week picture and texts, the note, and the mother's weight
 * and waist from the inherited calendarModel; prevDay and nextDay move the day and call it again.
 * Tapping the note or a parameter icon opens one of three AlertDialogs built in onCreateDialog,
 * and their save and remove buttons write to calendarModel and then finish the screen. onDestroy
 * broadcasts day_note.updated, and a receiver registered in onCreate refills the view when units,
 * notes or the restored database change.
 */
package com.prisalor.womanlogpregnancy.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prisalor.widget.Lineal;

import java.text.DecimalFormat;
import java.util.Locale;

import net.technologichron.manacalc.NumberPicker;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One screen per diary day; calendarModel and common are used but not declared here, so they come
 * from CommonActivity.
 */
public class DayNote extends CommonActivity
	{
		/**
		 * Dialog ids are the parameter index plus 30 (index 0 gives 30, 4 gives 34, 7 gives 37),
		 * so these constants must keep that spacing for the icon loop to open the right dialog.
		 */
		static final int DIALOG_MOTHER_WEIGHT_ID = 30;
		static final int DIALOG_MOTHER_WAIST_ID = 34;
		static final int DIALOG_DAY_NOTE_ID = 37;
		/**
		 * Localized month names, filled in onCreate from month_1 to month_12.
		 */
		protected String[] MonthTitles;
		TextView currentDay;
		TextView dayNoteText = null;
		/**
		 * The day being shown; prevDay and nextDay replace it, and dialog buttons read it when
		 * clicked, not when the dialog was built.
		 */
		LocalDate dayOfTheNote;
		/**
		 * Created only when the note dialog is first built, so it is null until then;
		 * onPrepareDialog relies on that build having happened.
		 */
		EditText dayNoteEdit;
		TextView fetalDescription;
		TextView fetalDescriptionHeader;
		ImageView fetalImage;
        BroadcastReceiver receiver;
        /**
         * Labels in a fixed order; fillDay reuses entries 0, 4 and 7 as placeholder text, so
         * reordering breaks both the icon loop and fillDay.
         */
        String[] parametersName;
        /**
         * These three views are set inside the icon loop and are used by fillDay, so fillDay must
         * not run before the loop.
         */
        TextView motherWeightView;
        TextView motherWaistView;
        TextView noteView;

				
		@Override
		public void onCreate(Bundle savedInstanceState)
			{
                // A custom title must be requested before setContentView, and setFeatureInt can
                // only be applied after it.
                requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
                setContentView(R.layout.day_note);
                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
                TextView title = (TextView) findViewById(R.id.title);
    			try
                    {
                        // Title reads as the app label, " v." and the version name; if the package
                        // lookup fails, the empty catch leaves the layout's own title text.
                        title.setText(getPackageManager().getApplicationLabel(getApplicationInfo()) + " v."
                                              + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				    }
				catch(PackageManager.NameNotFoundException e)
                    {
				    }
				super.onCreate(savedInstanceState);

                // Any of the four actions simply refills the currently shown day; the action is
                // not used for anything else.
                receiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                        {
                            if(intent.getAction().equals("length_unit.updated"))
                                {
                                    fillDay(dayOfTheNote);
                                }
                            if(intent.getAction().equals("weight_unit.updated"))
                                {
                                    fillDay(dayOfTheNote);
                                }
                            if(intent.getAction().equals("day_note.updated"))
                                {
                                    fillDay(dayOfTheNote);
                                }
                            if(intent.getAction().equals("database.restored"))
                                {
                                    fillDay(dayOfTheNote);
                                }
                        }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction("length_unit.updated");
                filter.addAction("weight_unit.updated");
                filter.addAction("day_note.updated");
                filter.addAction("database.restored");
                // Registered here and unregistered in onDestroy, so every created instance must
                // reach onDestroy to release it.
                registerReceiver(receiver, filter);

        		MonthTitles = new String[] {
                        getResources().getString(R.string.month_1),
                        getResources().getString(R.string.month_2),
                        getResources().getString(R.string.month_3),
                        getResources().getString(R.string.month_4),
                        getResources().getString(R.string.month_5),
                        getResources().getString(R.string.month_6),
                        getResources().getString(R.string.month_7),
                        getResources().getString(R.string.month_8),
                        getResources().getString(R.string.month_9),
                        getResources().getString(R.string.month_10),
                        getResources().getString(R.string.month_11),
                        getResources().getString(R.string.month_12)
                };

				// The starting intent must carry all three extras: without a Bundle, getExtras()
				// returns null, and a missing key reads as 0, which is no valid month or day for
				// LocalDate.
				dayOfTheNote =
		                new LocalDate(getIntent().getExtras().getInt("dayOfTheNoteYear"),
                        getIntent().getExtras().getInt("dayOfTheNoteMonth"),
                        getIntent().getExtras().getInt("dayOfTheNoteDay")
                );

    			currentDay = (TextView) findViewById(R.id.currentDay);

    			dayNoteText = (TextView) findViewById(R.id.noteShow);
    			// The note area opens the note dialog; its text is either the saved note or the
    			// "Note ....." placeholder that the dialog code checks for.
    			dayNoteText.setOnClickListener(new View.OnClickListener()
    				{
    					public void onClick(View v)
    						{
    							showDialog(DIALOG_DAY_NOTE_ID);
						    }
				    });

				TableLayout parameters = (TableLayout) findViewById(R.id.parameters);
                TableRow parameterTableRow = null;

                parametersName =
                        new String[] {
                                getResources().getString(R.string.day_mother_weight),
                                getResources().getString(R.string.day_fetal_foto),
                                getResources().getString(R.string.day_fetal_heart_tone),
                                getResources().getString(R.string.day_contractions),
                                getResources().getString(R.string.day_mother_waist),
                                getResources().getString(R.string.day_doctors_appointment),
                                getResources().getString(R.string.day_fetal_movements),
                                getResources().getString(R.string.note),
                                getResources().getString(R.string.mood),
                                getResources().getString(R.string.day_birth_date)
                        };

                LayoutInflater inflater = getLayoutInflater();
                TextView parameter;

                // Counts only the icons actually added, so row breaks depend on shown icons rather
                // than on i.
                int iconNumber = 0;
   	    		for(int i = 0; i < parametersName.length; i++)
	    			{
                        // Only weight (0), waist (4), note (7) and birth date (9) become icons;
                        // the other names stay in the array but are not shown.
                        if(i == 0 || i == 4 || i == 7 || i == 9)
                            {
                                parameter = (TextView) inflater.inflate(R.layout.parameter, null);
                                parameter.setText(parametersName[i]);
                                // Example: i = 4 gives 34, DIALOG_MOTHER_WAIST_ID; it is final so
                                // each click listener keeps its own copy.
                                final int dialogId = i + DIALOG_MOTHER_WEIGHT_ID;
                                switch (i)
                                {
                                    case 0:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_mother_weight_selector, 0, 0);
                                        motherWeightView = parameter;
                                        break;
                                    case 1:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_fetal_photo_selector, 0, 0);
                                        break;
                                    case 2:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_fetal_heart_tone_selector, 0, 0);
                                        break;
                                    case 3:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_contractions_selector, 0, 0);
                                        break;
                                    case 4:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_waist_selector, 0, 0);
                                        motherWaistView = parameter;
                                        break;
                                    case 5:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_doctors_appointment, 0, 0);
                                        break;
                                    case 6:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_fetal_movements_selector, 0, 0);
                                        break;
                                    case 7:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_note_selector, 0, 0);
                                        noteView = parameter;
                                        break;
                                    case 8:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_mood_selector, 0, 0);
                                        break;
                                    case 9:
                                        parameter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_birth_date_selector, 0, 0);
                                        break;
                                    default:
                                        break;
                                }
                                // The birth-date icon opens another activity for the same day and
                                // closes this one instead of showing a dialog here.
                                if(i == 9)
                                    {
                                        parameter.setOnClickListener(new View.OnClickListener()
                                            {
                                                public void onClick(View v)
                                                    {
                                                        // The target class is chosen by the Common
                                                        // application object; the day is passed with the
                                                        // same three extra keys this screen reads.
                                                        Intent intent = new Intent(getApplication(), ((Common) getApplication()).getBabyBirthClass());
                                                        intent.putExtra("dayOfTheNoteYear", dayOfTheNote.getYear());
                                                        intent.putExtra("dayOfTheNoteMonth", dayOfTheNote.getMonthOfYear());
                                                        intent.putExtra("dayOfTheNoteDay", dayOfTheNote.getDayOfMonth());
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                            });
                                    }
                                else
                                    {
                                        // Weight and note icons open dialogs 30 and 37, and the
                                        // waist icon opens 34.
                                        parameter.setOnClickListener(new View.OnClickListener()
                                            {
                                                public void onClick(View v)
                                                    {
                                                        showDialog(dialogId);
                                                    }
                                            });
                                    }
                                // two parameters per table row
                                if(iconNumber % 2 == 0)
                                    {
                                        parameterTableRow = new TableRow(this);
                                        parameters.addView(parameterTableRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                                LayoutParams.FILL_PARENT, 1.0f));
                                    }
                                iconNumber++;
                                // Equal weights of 1.0 split each row evenly between its two
                                // icons.
                                parameterTableRow.addView(parameter, new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                                        LayoutParams.FILL_PARENT, 1.0f));
                            }
				    }

				LinearLayout fetalDevelopment = (LinearLayout) findViewById(R.id.fetalDevelopment);
				// Opens the pregnancy-information screen for the shown day; unlike the birth-date
				// icon, this screen stays open underneath.
				fetalDevelopment.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
							{
								Intent intent = new Intent(getApplication(), ((Common) getApplication()).getPregnancyInfoClass());
								intent.putExtra("dayOfTheNoteYear", dayOfTheNote.getYear());
								intent.putExtra("dayOfTheNoteMonth", dayOfTheNote.getMonthOfYear());
								intent.putExtra("dayOfTheNoteDay", dayOfTheNote.getDayOfMonth());
								startActivity(intent);
						    }
				    });
				fetalImage = (ImageView) findViewById(R.id.fetalImage);
				fetalDescription = (TextView) findViewById(R.id.fetalDescription);
				fetalDescriptionHeader = (TextView) findViewById(R.id.fetalDescriptionHeader);

				fetalDescription.setTextSize(14);

				fetalDescription.setTextSize(15);

			     Button backToCalendar = (Button) findViewById(R.id.backToCalendar);
			        backToCalendar.setOnClickListener(new View.OnClickListener()
					        {
					            public void onClick(View v)
						            {
						                finish();
					                }
				            });

                // Long date format in the language stored in common; prevDay and nextDay repeat
                // this so the header always matches dayOfTheNote.
                DateTimeFormatter date = DateTimeFormat.longDate()
                        .withLocale(new Locale(common.getLanguage()));
                currentDay.setText(dayOfTheNote.toString(date));

				// Called only after the icon loop so that motherWeightView, motherWaistView and
				// noteView exist.
				fillDay(dayOfTheNote);
		    }

        /**
         * Refreshes every day-dependent view from calendarModel; it reads nothing from the views,
         * so it can be called any number of times.
         */
        private void fillDay(LocalDate dayOfTheNote)
        {
            int res = 0;

            // Week 0 means the date has no pregnancy week, and the fetal section is cleared
            // instead.
            if(calendarModel.getPregnancyWeekByDate(dayOfTheNote) != 0)
                {
                    // Resource names are built from the week number; for week 12 they are
                    // fetal_picture_week_12, pregnancy_week_12 and pregnancy_week_header_12. Every
                    // week the model can return needs all three resources.
                    res =
                            getResources()
                                    .getIdentifier(
                                            "fetal_picture_week_"
                                                    + calendarModel.getPregnancyWeekByDate(dayOfTheNote),
                                            "drawable", getPackageName());
                    fetalImage.setImageResource(res);
                    res =
                            getResources()
                                    .getIdentifier(
                                            "pregnancy_week_" + calendarModel.getPregnancyWeekByDate(dayOfTheNote),
                                            "string", getPackageName());
                    fetalDescription.setText(getResources().getString(res));
                    res =
                            getResources().getIdentifier(
                                    "pregnancy_week_header_" + calendarModel.getPregnancyWeekByDate(dayOfTheNote),
                                    "string", getPackageName());
                    fetalDescriptionHeader.setText(getResources().getString(res));
                }
            else
                {
                    fetalImage.setImageDrawable(null);
                    fetalDescription.setText("");
                    fetalDescriptionHeader.setText("");
                }

            // A null note shows "Note ....."; the note dialog compares against this exact string
            // to tell a placeholder from a real note.
            String dayNote = calendarModel.getNoteForDate(dayOfTheNote);
            if(dayNote != null)
                {
                    dayNoteText.setText(dayNote);
                }
            else
                {
                    dayNoteText.setText(getResources().getString(R.string.note) + " .....");
                }

            // -1 marks a day without a weight; any other value is shown in the user's unit with at
            // most one decimal, such as 72.5 kg, and in bold.
            if(calendarModel.getMotherWeightInKilogramsForDate(dayOfTheNote) != -1)
                {
                    if(calendarModel.isUnitOfWeightPound())
                        {
                            motherWeightView.setText(new DecimalFormat("#.#").format(calendarModel.getMotherWeightInPoundsForDate(dayOfTheNote)) +" "
                                        + getResources().getString(R.string.lb));
                        }
			        else if(calendarModel.isUnitOfWeightKilogram())
			            {
                            motherWeightView.setText(new DecimalFormat("#.#").format(calendarModel.getMotherWeightInKilogramsForDate(dayOfTheNote)) + " "
                                        + getResources().getString(R.string.kg));
			            }
                    motherWeightView.setTypeface(null, Typeface.BOLD);
			    }
			else
			    {
                    // Without a value the icon falls back to its plain label in normal weight, so
                    // a bold label always means data exists.
                    motherWeightView.setText(parametersName[0]);
                    motherWeightView.setTypeface(null, Typeface.NORMAL);
			    }

            // Same pattern as weight, with -1 meaning no waist recorded and the value shown in
            // inches or centimeters.
            if(calendarModel.getMotherWaistInCentimetersForDate(dayOfTheNote) != -1)
                {
                    if(calendarModel.isUnitOfLenghtInches())
                        {
                            motherWaistView.setText(new DecimalFormat("#.#").format(calendarModel.getMotherWaistInInchesForDate(dayOfTheNote)) +" "
                                        + getResources().getString(R.string.in));
                        }
			        else if(calendarModel.isUnitOfLenghtCentimeters())
			            {
                            motherWaistView.setText(new DecimalFormat("#.#").format(calendarModel.getMotherWaistInCentimetersForDate(dayOfTheNote)) + " "
                                        + getResources().getString(R.string.cm));
			            }
                    motherWaistView.setTypeface(null, Typeface.BOLD);
			    }
			else
			    {
                    motherWaistView.setText(parametersName[4]);
                    motherWaistView.setTypeface(null, Typeface.NORMAL);
			    }

			// The icon shows a short preview: more than 10 characters keeps the first 10 plus
			// "...", so "Doctor visit today" becomes "Doctor vis...".
			String note = calendarModel.getNoteForDate(dayOfTheNote);
			if(note != null)
			    {
			    	if(note.length() > 10)
			    		{
			    			note = String.copyValueOf(note.toCharArray(), 0, 10);
                            noteView.setText(note + "...");
			    		}
			    	else
			    		{
                            noteView.setText(note);
			    		}
			    }
			else
			    {
                    noteView.setText(parametersName[7]);
			    }
        }

		@Override
		protected void onPause()
			{
				// Nothing happens here beyond the superclass.
				super.onPause();
		    }

		@Override
		protected void onDestroy()
			{
				super.onDestroy();
                // Unregistering pairs with registerReceiver in onCreate.
                unregisterReceiver(receiver);
                // Every close of this screen tells listeners, including other screens, that a day
                // entry may have changed; the save and remove buttons rely on this because they
                // only call finish().
                Intent intent = new Intent("day_note.updated");
                sendBroadcast(intent);
		    }

		/**
		 * Moves one day back and refreshes the header and content; Joda handles month and year
		 * borders, so 1 March becomes the last day of February. The clicked view is ignored.
		 */
		public void prevDay(View v)
			{
				dayOfTheNote =
				    dayOfTheNote.minusDays(1);
				DateTimeFormatter date = DateTimeFormat.longDate()
		                .withLocale(new Locale(common.getLanguage()));
		        currentDay.setText(dayOfTheNote.toString(date));
				fillDay(dayOfTheNote);
		    }

		/**
		 * Same as prevDay but one day forward.
		 */
		public void nextDay(View v)
			{
				dayOfTheNote =
				    dayOfTheNote.plusDays(1);
                DateTimeFormatter date = DateTimeFormat.longDate()
                        .withLocale(new Locale(common.getLanguage()));
				currentDay.setText(dayOfTheNote.toString(date));
				fillDay(dayOfTheNote);
		    }
		
	    /**
	     * Each dialog is built once per id and then reused by showDialog until removeDialog drops
	     * it; that is why initial values set here can go stale and why the cancel buttons of
	     * weight and waist remove their dialog.
	     */
	    @Override
        protected Dialog onCreateDialog(int dialogId)
    		{
    			Dialog dialog = null;
    	    	switch(dialogId)
    		    	{
			    	    case DIALOG_MOTHER_WEIGHT_ID:
    						AlertDialog.Builder motherWeightBuilder = new AlertDialog.Builder(this);

						    LayoutInflater inflater = getLayoutInflater();
						    LinearLayout motherWeight = (LinearLayout) inflater.inflate(R.layout.mother_weight, null);
                            final NumberPicker weightKilo = (NumberPicker) motherWeight.findViewById(R.id.kilo);
                            final NumberPicker weightGrams = (NumberPicker) motherWeight.findViewById(R.id.grams);

                            final RadioGroup weightMetric = (RadioGroup) motherWeight.findViewById(R.id.motherWeightMetricChooser);

					        // Starting weight comes from this day, then the latest recorded
					        // weight, then 50 kg, with -1 meaning none at each step.
					        float kilograms = calendarModel.getMotherWeightInKilogramsForDate(dayOfTheNote);
                            if(kilograms == -1.0f)
                                {
                                    kilograms = calendarModel.getLatestMotherWeightInKilograms();
                                }
                            if(kilograms == -1.0f)
                                {
                                    kilograms = 50.0f;
                                }
                            // Round to one decimal, then integer division keeps the whole part:
                            // 72.46 gives 725, then 72.
                            weightKilo.setValue(Math.round(kilograms*10)/10);
                            weightGrams.setValue(afterDecimal(kilograms));
                            // Maximum 9 keeps the fraction picker to one digit, so it holds
                            // tenths.
                            weightGrams.setMaximum(9);

                            // convert the shown value when the unit is switched
                            weightMetric.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                            {
                                public void onCheckedChanged(RadioGroup group, int checkedId)
                                    {
                                        if(checkedId == R.id.motherWeightKilogram)
                                            {
                                                // The pickers hold pounds before this switch. Whole
                                                // plus fraction times 0.1 to the power of its digit
                                                // count: 165 and 3 gives 165.3; fraction 0 ("0", one
                                                // digit) adds nothing.
                                                float pounds = (float) (weightKilo.getValue() + (weightGrams.getValue() * Math.pow(0.1, String.valueOf(weightGrams.getValue()).length())));
                                                float kilograms = calendarModel.poundsToKilograms(pounds);
                                                weightKilo.setValue(Math.round(kilograms*10)/10);
                                                weightGrams.setValue(afterDecimal(kilograms));
                                            }
                                        else if(checkedId == R.id.motherWeightPound)
                                            {
                                                // Reverse case: the pickers held kilograms, and the
                                                // value is converted to pounds for display in the
                                                // same two pickers.
                                                float kilograms = (float) (weightKilo.getValue() + (weightGrams.getValue() * Math.pow(0.1, String.valueOf(weightGrams.getValue()).length())));
                                                float pounds = calendarModel.kilogramsToPounds(kilograms);
                                                weightKilo.setValue(Math.round(pounds*10)/10);
                                                weightGrams.setValue(afterDecimal(pounds));
                                            }
                                    }
                            });

					        // Checking the pound button fires the listener above, which converts
					        // the kilogram values already in the pickers to pounds, so the
					        // listener must be attached first.
					        if(calendarModel.isUnitOfWeightPound())
					            {
                                    RadioButton pound = (RadioButton) weightMetric.findViewById(R.id.motherWeightPound);
                                    pound.setChecked(true);
					            }

                            motherWeightBuilder.setView(motherWeight)
						    	.setTitle(getResources().getString(R.string.day_mother_weight))
						    	.setCancelable(false)
								.setPositiveButton(R.string.save,
									    new DialogInterface.OnClickListener()
                                            {
									            public void onClick(DialogInterface dialog, int id)
										            {
                                                        // Which button is checked decides how the picker
                                                        // values are read and stored; saving in the other
                                                        // unit also switches the app-wide weight unit and
                                                        // broadcasts weight_unit.updated so other screens
                                                        // redraw.
                                                        if(weightMetric.getCheckedRadioButtonId() == R.id.motherWeightKilogram)
                                                            {
                                                                float kilograms = (float) (weightKilo.getValue() + (weightGrams.getValue() * Math.pow(0.1, String.valueOf(weightGrams.getValue()).length())));
                                                                calendarModel.setMotherWeightInKilogramsForDate(dayOfTheNote, kilograms);
                                                                if(!calendarModel.isUnitOfWeightKilogram())
                                                                    {
                                                                        calendarModel.setWeightUnitToKilogram();
                                                                        Intent intent = new Intent("weight_unit.updated");
                                                                        sendBroadcast(intent);
                                                                    }
                                                            }
                                                        else if(weightMetric.getCheckedRadioButtonId() == R.id.motherWeightPound)
                                                            {
                                                                float pounds = (float) (weightKilo.getValue() + (weightGrams.getValue() * Math.pow(0.1, String.valueOf(weightGrams.getValue()).length())));
                                                                calendarModel.setMotherWeightInPoundsForDate(dayOfTheNote, pounds);
                                                                if(!calendarModel.isUnitOfWeightPound())
                                                                    {
                                                                        calendarModel.setWeightUnitToPound();
                                                                        Intent intent = new Intent("weight_unit.updated");
                                                                        sendBroadcast(intent);
                                                                    }
                                                            }
                                                        // Save closes the whole screen, and onDestroy then
                                                        // broadcasts day_note.updated.
                                                        finish();
                                                    }
										    })
									    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
										    {
									            public void onClick(DialogInterface dialog, int id)
										            {
										                // Cancel only closes the dialog and keeps the screen
										                // open, unlike save and remove; the dialog is dropped,
										                // so the next one is built for the day shown then.
										                removeDialog(DIALOG_MOTHER_WEIGHT_ID);
									                }
									        })
									    .setNegativeButton(R.string.remove, new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        // Remove deletes this day's weight and closes the
                                                        // screen like save.
                                                        calendarModel.removeMotherWeightForDate(dayOfTheNote);
                                                        finish();
                                                    }
					                        });
											dialog = motherWeightBuilder.create();
        		        				break;						    
			    	
			    	    case DIALOG_MOTHER_WAIST_ID:
                            AlertDialog.Builder waistBuilder = new AlertDialog.Builder(this);
                            
                            // The ruler widget holds the value in centimeters whichever unit is
                            // shown elsewhere, and stores it as centimeters.
                            final Lineal lineal = new Lineal(this);

                            // Starting waist comes from this day, then the latest recorded waist,
                            // then 60 cm.
                            float mother_waist = calendarModel.getMotherWaistInCentimetersForDate(dayOfTheNote);
                            if(mother_waist == -1.0f)
                                {
                                    mother_waist = calendarModel.getLatestMotherWaistInCentimeters();
                                }
                            if(mother_waist == -1.0f)
                                {
                                    mother_waist = 60.0f;
                                }
                            lineal.setCentimeters(mother_waist);
                            
                            waistBuilder.setView(lineal)
                                .setTitle(getResources().getString(R.string.day_mother_waist))
                                .setCancelable(false)
                                .setPositiveButton(R.string.save,
                                        new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                    {
                                                        calendarModel.setMotherWaistInCentimetersForDate(dayOfTheNote, lineal.getCentimeters());
                                                        finish();
                                                    }
                                        })
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                                {
                                                    removeDialog(DIALOG_MOTHER_WAIST_ID);
                                                }
                                        })
                                .setNegativeButton(R.string.remove, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                            {
                                                calendarModel.removeMotherWaistForDate(dayOfTheNote);
                                                finish();
                                            }
                                    });
                            dialog = waistBuilder.create();
                            break;

                        case DIALOG_DAY_NOTE_ID:
    						AlertDialog.Builder noteBuilder = new AlertDialog.Builder(this);

							// Five lines of editable text; the dialog, and with it this view, is
							// cached, and onPrepareDialog refills it on each show.
							dayNoteEdit = new EditText(this);
							dayNoteEdit.setLines(5);
                            // The TOP and LEFT bits do not overlap, so adding them equals
                            // combining them with a bitwise or.
                            dayNoteEdit.setGravity(Gravity.TOP + Gravity.LEFT);

							// The placeholder is not copied in, so a day without a note opens an
							// empty editor; a note that equals the placeholder text would also
							// open empty.
							if(!dayNoteText.getText().equals(getResources().getString(R.string.note) + " ....."))
								{
									dayNoteEdit.setText(dayNoteText.getText());
								}

					    	noteBuilder.setView(dayNoteEdit)
							    .setTitle(getResources().getString(R.string.note_colon))
							    .setCancelable(false)
							    .setPositiveButton(R.string.save,
									    new DialogInterface.OnClickListener()
								    	    {
										        public void onClick(DialogInterface dialog, int id)
											        {
                                                        // Stores the text as it is, so saving an empty
                                                        // editor stores an empty note rather than removing
                                                        // it; the view is updated before the screen closes.
                                                        calendarModel.setNoteForDate(dayOfTheNote, dayNoteEdit.getText().toString());
                                                        dayNoteText.setText(dayNoteEdit.getText());
                                                        finish();
                                                    }
									    })
									.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
										{
										    public void onClick(DialogInterface dialog, int id)
											    {
										            // Cancel keeps the cached dialog; onPrepareDialog
										            // overwrites its text before the next show, so
										            // unsaved edits are dropped.
										            dialog.cancel();
									            }
									    })
									.setNegativeButton(R.string.remove, new DialogInterface.OnClickListener()
										{
										    public void onClick(DialogInterface dialog, int which)
											    {
											        calendarModel.removeNoteForDate(dayOfTheNote);
                                                    finish();
                                                }
									    });
							dialog = noteBuilder.create();
							break;
    					// The birth-date dialog id is inherited and built by the superclass.
    					case DIALOG_BIRTH_DATE_ID:
    						dialog = super.onCreateDialog(dialogId);
							break;
                        default:
                            dialog = super.onCreateDialog(dialogId);
                            break;
		    		}
    		return dialog;
	    	}

		@Override
		protected void onPrepareDialog(int id, Dialog dialog)
    		{
    	        switch(id)
    	    	    {
    			        // Runs before each showing of the note dialog, so its editor always
    			        // matches the note text currently displayed, even after a day change.
    			        case DIALOG_DAY_NOTE_ID:
    			        	if(!dayNoteText.getText().equals(getResources().getString(R.string.note) + " ....."))
								{
									dayNoteEdit.setText(dayNoteText.getText());
								}
								else
								    {
										dayNoteEdit.setText("");
								    }
							break;
						// The superclass dialog works with birthDate, which is set to the shown
						// day before the inherited preparation runs.
						case DIALOG_BIRTH_DATE_ID:
                            birthDate = dayOfTheNote;
							super.onPrepareDialog(id, dialog);
                        default:
                            super.onPrepareDialog(id, dialog);
                            break;
    		    	}
	    	}
	}
