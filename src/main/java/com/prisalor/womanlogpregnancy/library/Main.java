/*
 * Builds the start screen in one of two forms, chosen once in onCreate from the current
 * orientation. In landscape it shows the fetal picture and text for the current pregnancy week.
 * Below that it shows either a five-part live countdown to a target moment, or a tappable birth
 * summary once the pregnancy period is over or a recorded birth time has passed. In portrait it
 * sets up a two-tab host that runs the calendar activity and the weight chart activity. Both paths
 * read the shared calendarModel and store today in birthDate.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Main extends CommonActivity {
	
	TabHost portraitView;
	TextView fetalDescriptionHeaderLandscape;
	TextView fetalDescriptionLandscape;
	ImageView fetalImageLandscape;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The custom title feature has to be requested before setContentView; after that the title
        // layout is installed and filled.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView title = (TextView) findViewById(R.id.title);
		try {
			// Shows the app label, " v." and the package version name; if the package lookup
			// fails, the title keeps the content of the title layout.
			title.setText(getPackageManager().getApplicationLabel(getApplicationInfo()) + " v." +
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// nothing
		}
		// Orientation is read only here, so the screen matches the orientation the activity was
		// created in.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentForLandscape();
		} else {
			setContentForPortrait();
		}
	}
	
	private void setContentForLandscape() {
		birthDate = LocalDate.now();
		// Fetal info is filled only while no birth time is recorded or that time is still in the
		// future; otherwise these views keep their layout content.
		if (calendarModel.getBaby1BirthDateTime() == null || calendarModel.getBaby1BirthDateTime().isAfterNow()) {
			fetalImageLandscape = (ImageView)findViewById(R.id.fetalImage);
			fetalDescriptionHeaderLandscape = (TextView)findViewById(R.id.fetalDescriptionHeader);
			fetalDescriptionLandscape = (TextView)findViewById(R.id.fetalDescription);
			// The week number picks resources by name: week 12 loads drawable
			// fetal_picture_week_12 and strings pregnancy_week_12 and pregnancy_week_header_12, so
			// resources must exist for every week the model returns. Week 0 clears the image and
			// both texts instead.
			if (calendarModel.getPregnancyWeekByDate(LocalDate.now()) != 0) {
				fetalImageLandscape.setImageResource(getResources().getIdentifier(
						"fetal_picture_week_" + calendarModel.getPregnancyWeekByDate(LocalDate.now()), "drawable", getPackageName()));
				fetalDescriptionLandscape.setText(getResources().getString(
						getResources().getIdentifier(
								"pregnancy_week_" + calendarModel.getPregnancyWeekByDate(LocalDate.now()), 
								"string",
								getPackageName())));
				fetalDescriptionHeaderLandscape.setText(getResources().getString(
						getResources().getIdentifier(
								"pregnancy_week_header_" + calendarModel.getPregnancyWeekByDate(LocalDate.now()), 
								"string",
								getPackageName())));
			} else {
				fetalImageLandscape.setImageDrawable(null);
				fetalDescriptionLandscape.setText("");
				fetalDescriptionHeaderLandscape.setText("");
			}
		}
		LayoutInflater inflater = getLayoutInflater();
		long timeTillBirth;
		// The target is the start of the day two weeks before the pregnancy period end; if that
		// moment has passed, the target becomes the next midnight, so it lies in the future when
		// it is set.
		DateTime endDate = calendarModel.getPregnancyPeriodEndDate().minusWeeks(2).toDateTimeAtStartOfDay();
		if (endDate.isAfter(DateTime.now())) {
			timeTillBirth = endDate.getMillis();
		} else {
			timeTillBirth = DateTime.now().withTimeAtStartOfDay().plusDays(1).getMillis();
		}
		
		LinearLayout timeTillBirthLayout = (LinearLayout)findViewById(R.id.timeTillBirth);
		// The countdown shows only while the period end is after today and no birth is recorded,
		// or now is before the recorded birth time.
		if (calendarModel.getPregnancyPeriodEndDate().isAfter(LocalDate.now()) && (calendarModel.getBaby1BirthDateTime() == null || DateTime.now().isBefore(calendarModel.getBaby1BirthDateTime()))) {
			// Each of the five inflated rows must hold its Chronometer as child 0 and its label
			// TextView as child 1, or the casts fail.
			for (int i = 0; i < 5; i++) {
				LinearLayout chronometerLayout = (LinearLayout) inflater.inflate(R.layout.chronometer, null);
				Chronometer chronoNumbers = (Chronometer)chronometerLayout.getChildAt(0);
				TextView chronoWord = (TextView)chronometerLayout.getChildAt(1);
				switch (i) {
				case 0:
					chronoWord.setText(getResources().getString(R.string.landscape_months));
					chronoNumbers.setOnChronometerTickListener(new OnChronometerTickListener() {
						@Override
						public void onChronometerTick(Chronometer chrono) {
							// Months are 30-day blocks of the total remaining days, not calendar
							// months; with 95 days left this shows 03.
							chrono.setText(
									String.format("%02d", new Period(chrono.getBase() - DateTime.now().getMillis()).normalizedStandard(PeriodType.days()).getDays() / 30));
						}
					});
					break;
				case 1:
					chronoWord.setText(getResources().getString(R.string.landscape_days));
					chronoNumbers.setOnChronometerTickListener(new OnChronometerTickListener() {
						@Override
						public void onChronometerTick(Chronometer chrono) {
							// Days are the remainder after those 30-day blocks, so 95 days left
							// shows 05.
							chrono.setText(
									String.format("%02d", new Period(chrono.getBase() - DateTime.now().getMillis()).normalizedStandard(PeriodType.days()).getDays() % 30));
						}
					});
					break;
				case 2:
					chronoWord.setText(getResources().getString(R.string.landscape_hours));
					chronoNumbers.setOnChronometerTickListener(new OnChronometerTickListener() {
						@Override
						public void onChronometerTick(Chronometer chrono) {
							// Normalizing to the standard type splits off whole days, so this
							// shows only the leftover hours; the minutes and seconds rows take
							// their leftover fields the same way.
							chrono.setText(
									String.format("%02d", new Period(chrono.getBase() - DateTime.now().getMillis()).normalizedStandard().getHours()));
						}
					});
					break;
				case 3:
					chronoWord.setText(getResources().getString(R.string.landscape_minutes));
					chronoNumbers.setOnChronometerTickListener(new OnChronometerTickListener() {
						@Override
						public void onChronometerTick(Chronometer chrono) {
							chrono.setText(
									String.format("%02d", new Period(chrono.getBase() - DateTime.now().getMillis()).normalizedStandard().getMinutes()));
						}
					});
					break;
				case 4:
					chronoWord.setText(getResources().getString(R.string.landscape_seconds));
					chronoNumbers.setOnChronometerTickListener(new OnChronometerTickListener() {
						@Override
						public void onChronometerTick(Chronometer chrono) {
							chrono.setText(
									String.format("%02d", new Period(chrono.getBase() - DateTime.now().getMillis()).normalizedStandard().getSeconds()));
						}
					});
					break;
				default:
						break;
				}
				// The base holds the target wall-clock time in milliseconds, and each tick
				// listener subtracts the current time from it instead of using the chronometer's
				// own elapsed count.
				chronoNumbers.setBase(timeTillBirth);  
				chronoNumbers.start();
			    timeTillBirthLayout.addView(chronometerLayout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
									android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			}
		} else {
			// The title changes to the congratulations text only when a birth time exists.
			if (calendarModel.getBaby1BirthDateTime() != null) {
				TextView landscapeTitle = (TextView)findViewById(R.id.ladscapeTitle);
				landscapeTitle.setText(R.string.baby_birth_congratulations);
				
			}
			TextView birthSummary = (TextView) inflater.inflate(R.layout.parameter, null);
			birthSummary.setTextSize(25);
			birthSummary.setTextColor(Color.BLACK);
			String information = "";
			// A sex value other than exactly "boy" or "girl" adds no word, so the name follows a
			// single space.
			if ("boy".equals(calendarModel.getBaby1Sex())) {
				information += getResources().getString(R.string.boy);
			} else if ("girl".equals(calendarModel.getBaby1Sex())) {
				information += getResources().getString(R.string.girl);
			}
			information += " " + calendarModel.getBaby1Name() + "\n";
			DateTimeFormatter dtfOutLong = DateTimeFormat.longDate().withLocale(new Locale(common.getLanguage()));
			DateTimeFormatter dtfOutShort = DateTimeFormat.shortTime().withLocale(new Locale(common.getLanguage()));
			// The birth date and time are printed only when a birth time exists and its
			// millisecond field is not 999.
			if (calendarModel.getBaby1BirthDateTime() != null &&
					!(calendarModel.getBaby1BirthDateTime().getMillisOfSecond() == 999)) {
			    information += calendarModel.getBaby1BirthDateTime().toString(dtfOutLong) + " - " + calendarModel.getBaby1BirthDateTime().toString(dtfOutShort) + "\n";
			}
			if(calendarModel.getBaby1Weight() != null) {
				// Weight might be in pounds or kilograms
				if (calendarModel.isUnitOfWeightPound()) {
					// Weight is kept as a string scaled by 10000, so "35000" becomes 3.5 kg, shown
					// with at most three decimals. The pound branch converts that kilogram value.
					// If neither unit flag is set, only the line break is added.
					information += new DecimalFormat("#.###").format(calendarModel.kilogramsToPounds(Float.valueOf(calendarModel.getBaby1Weight())/10000));
					information += " " + getResources().getString(R.string.lb);
				} else if (calendarModel.isUnitOfWeightKilogram()) {
					information += new DecimalFormat("#.###").format(Float.valueOf(calendarModel.getBaby1Weight())/10000);
					information += " " +  getResources().getString(R.string.kg);
				}
				information += "\n";
			}
			if(calendarModel.getBaby1Length() != null) {
				// Length might be in inches or centimeters
				if (calendarModel.isUnitOfLenghtInches()) {
					// Length is kept as a string scaled by 100, so "5050" becomes 50.5 cm, shown
					// with at most one decimal. A non-numeric string makes parseFloat throw.
					information += new DecimalFormat("#.#").format(calendarModel.centimetersToInches(Float.parseFloat(calendarModel.getBaby1Length())/100));
					information += " " +  getResources().getString(R.string.in);
				} else if (calendarModel.isUnitOfLenghtCentimeters()) {
					information += new DecimalFormat("#.#").format(Float.parseFloat(calendarModel.getBaby1Length())/100);
					information += " " +  getResources().getString(R.string.cm);
				}
			}
			birthSummary.setText(information);
			
			// When tapped, the summary opens the class from getBabyBirthClass, passing today's
			// year, month and day as extras.
			birthSummary.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.day_birth_date_selector, 0, 0);
			birthSummary.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View view) {
	    			Intent intent = new Intent(getApplication(), ((Common)getApplication()).getBabyBirthClass());
	    			
	    			LocalDate today = LocalDate.now();
	    			intent.putExtra("dayOfTheNoteYear", today.getYear());
	    			intent.putExtra("dayOfTheNoteMonth", today.getMonthOfYear());
	    			intent.putExtra("dayOfTheNoteDay", today.getDayOfMonth());

	    			startActivity(intent);
	    		}
	    	});
			timeTillBirthLayout.addView(birthSummary, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		}
	}

	private void setContentForPortrait() {
		birthDate = LocalDate.now();
		/*
		 * Portrait
		 */
        TabHost tabHost = (TabHost)findViewById(R.id.tabhost);  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        // Setup with the local activity manager must come before addTab, because the tab contents
        // are intents.
        tabHost.setup(getLocalActivityManager());

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(getApplication(), ((Common)getApplication()).getCalendarClass());

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Calendar").setIndicator(LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabs, null)).setContent(intent);
        tabHost.addTab(spec);
		// getChildAt(0) finds the tab just added, so the icon lookups depend on this order of
		// adding tabs; both indicators come from R.layout.tabs and differ only in the tabTitle
		// image.
		ImageView ivCalendar = (ImageView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.tabTitle);
		ivCalendar.setImageResource(R.drawable.top_1month_calendari);

		// Do the same for the other tabs
        intent = new Intent().setClass(getApplication(), WeightChart.class);
        spec = tabHost.newTabSpec("Weight chart").setIndicator(LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tabs, null)).setContent(intent);
        tabHost.addTab(spec);
		ImageView ivWeightChart = (ImageView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.tabTitle);
		ivWeightChart.setImageResource(R.drawable.top_graphs);
	}
	
}
