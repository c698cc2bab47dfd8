/*
 * Shows the fetal picture, header and description for the pregnancy week that contains a day
 * passed in the launching intent, in a full-screen layout with a close button. The day comes from
 * the int extras dayOfTheNoteYear, dayOfTheNoteMonth and dayOfTheNoteDay. calendarModel maps that
 * day to a week number, and the number selects the resources by name.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.LocalDate;

public class PregnancyInfo extends CommonActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.pregnancy_info_fullscreen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView title = (TextView) findViewById(R.id.title);
		try {
			title.setText(getPackageManager().getApplicationLabel(getApplicationInfo()) + " v." +
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// nothing
		}
		LinearLayout fetalDevelopment = (LinearLayout) findViewById(R.id.fetalDevelopmentFullScreeen);
		// The layout is stacked vertically only in portrait; in landscape it keeps the orientation
		// set in the layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			fetalDevelopment.setOrientation(LinearLayout.VERTICAL);
		}
		fetalDevelopment.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		ImageView fetalImage = (ImageView)findViewById(R.id.fetalImage);
		TextView fetalDescription = (TextView)findViewById(R.id.fetalDescription);
		TextView fetalDescriptionHeader = (TextView)findViewById(R.id.fetalDescriptionHeader);
		
		// All three extras are needed: a missing one reads as 0, and a month or day of 0 makes the
		// LocalDate constructor throw.
		LocalDate dayOfTheNote = new LocalDate(getIntent().getExtras().getInt("dayOfTheNoteYear"), getIntent().getExtras().getInt("dayOfTheNoteMonth"), getIntent().getExtras().getInt("dayOfTheNoteDay"));
		// Week 9, for example, loads fetal_picture_week_9, pregnancy_week_9 and
		// pregnancy_week_header_9; week 0 clears all three views instead.
		if (calendarModel.getPregnancyWeekByDate(dayOfTheNote) != 0) {
			fetalImage.setImageResource(getResources().getIdentifier(
					"fetal_picture_week_" + calendarModel.getPregnancyWeekByDate(dayOfTheNote), "drawable", getPackageName()));
			fetalDescription.setText(getResources().getString(
					getResources().getIdentifier(
							"pregnancy_week_" + calendarModel.getPregnancyWeekByDate(dayOfTheNote), 
							"string",
							getPackageName())));
			fetalDescriptionHeader.setText(getResources().getString(
					getResources().getIdentifier(
							"pregnancy_week_header_" + calendarModel.getPregnancyWeekByDate(dayOfTheNote), 
							"string",
							getPackageName())));
		} else {
			fetalImage.setImageDrawable(null);
			fetalDescription.setText("");
			fetalDescriptionHeader.setText("");
		}
		
        Button pregnancyInfoClose = (Button)findViewById(R.id.pregnancyInfoClose);
        
        pregnancyInfoClose.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View view) {			
        			finish();
        		}
        });
	}
}
