package com.prisalor.womanlogpregnancy.library;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.joda.time.LocalDate;

/**
 * This class displays first run instructions
 */
public class FirstRun extends CommonActivity {
	/**
	 * onCreate method used to: display first run options layout, encapsulate the overall
	 * structure of the first run screen, and set the action for the user's option
	 * and close button
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title is requested before setContentView, since window features have to be
		// set before content is added.
		super.onCreate(savedInstanceState);
		//requests a window feature which display the custom title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		//set visible view as first run of log pregnancy
		setContentView(R.layout.first_run);

		// Title layout is applied only after the content view, once the feature request has taken
		// effect.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		//update the title by getting TextView ID named title form the layout
		TextView title = (TextView) findViewById(R.id.title);
		// If the package info lookup fails, the title is left as the layout default.
		try {
			//update the current version of log pregnancy 
			title.setText(getPackageManager().getApplicationLabel(getApplicationInfo()) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		//initialize the DatePicker class and get it form xml
		final DatePicker datePicker = (DatePicker) findViewById(R.id.pregnancyPeriodDatePicker);
		//set the date either from due date or pregnancy period
		datePicker.updateDate(calendarModel.getPregnancyPeriodDate().getYear(),
				calendarModel.getPregnancyPeriodDate().getMonthOfYear() - 1,
				calendarModel.getPregnancyPeriodDate().getDayOfMonth());
		//initialize the Radio Group Class and get option button by it
		final RadioGroup type = (RadioGroup) findViewById(R.id.pregnancyPeriodChooser);
		//check out the method of date calculation from the user's option
		if (calendarModel.isLMP())
			((RadioButton) type.findViewById(R.id.settingsFirstDayOfYourLmp)).setChecked(true);
		// If both flags were true, the due date option is the one left checked, since it is set
		// last.
		if (calendarModel.isDueDate())
			((RadioButton) type.findViewById(R.id.settingsPregnancyDueDate)).setChecked(true);

		//Set up the first run OK button
		Button firstRunOK = (Button) findViewById(R.id.firtRunOK);
		//set listener on the OK button
		firstRunOK.setOnClickListener(new View.OnClickListener() {
			/**
			 * save the user's option log as option is selected by their dates 
			 * and close the screen by calling finish() 
			 */
			@Override
			public void onClick(View v) {
				//get the value based on the option radio group and datePicker is selected
				if (type.getCheckedRadioButtonId() == R.id.settingsFirstDayOfYourLmp) {
					// DatePicker months run 0 to 11 but LocalDate months run 1 to 12, so March
					// comes back as 2 and is stored as 3.
					calendarModel.setPregnancyPeriod(new LocalDate(datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth()), "LMP");
				} else if (type.getCheckedRadioButtonId() == R.id.settingsPregnancyDueDate) {
					calendarModel.setPregnancyPeriod(new LocalDate(datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth()), "DueDate");
				}

				//update the notification of pregnancy period
				Intent intent = new Intent("pregnancy_period.updated");
				// Tells other screens that the pregnancy period changed; if neither option was
				// checked, the broadcast still goes out with no new data.
				sendBroadcast(intent);   
				//close the current screen
				FirstRun.this.finish();
			}
		});

		//Set up the first run close button
		Button firstRunClose = (Button) findViewById(R.id.FirstRunClose);
		// Closing here saves nothing and sends no broadcast, so the stored period stays as it was.
		firstRunClose.setOnClickListener(new View.OnClickListener() {
			/**
			 *  close the current screen
			 */
			@Override
			public void onClick(View v) {
				FirstRun.this.finish();
			}
		});
	}
}
