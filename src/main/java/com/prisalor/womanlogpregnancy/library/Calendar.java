/*
 * Shows one month as a fixed 6 by 7 grid of CalendarDay cells, headed by localized weekday names
 * that start at the user's chosen first weekday. Each cell is marked with pregnancy-week framing,
 * today, a birth date, day notes and the mother's weight and waist. onCreate builds the grid once
 * and registers a receiver. From then on, fillMonth relabels the 42 cells from the field date and
 * calls fillMonthsDays to restyle them, both for month navigation and whenever a settings or data
 * broadcast arrives. firstDayOfTheWeek and firstDayOfTheWeekCorrection must change together before
 * any refill, since both grid passes derive the first cell's date from them.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Calendar extends CommonActivity
{
	/**
	 * Number of grid rows; six are enough for any month, since a 31-day month whose first day
	 * falls in the last column fills 1 cell of row one, 4 full rows and 2 cells of a sixth row.
	 */
	final static int WEEKS = 6;
	
	private TextView monthYear;
	private TableLayout mCalendar;
	/**
	 * Cells indexed by [row][column]; filled once in onCreate and reused for every month shown, so
	 * each refill must reset every cell attribute.
	 */
	private ArrayList<ArrayList<TextView>> monthDays = new ArrayList<ArrayList<TextView>>();
	/**
	 * Kept equal to 7 minus firstDayOfTheWeek; added to a day-of-week and taken mod 7, it gives
	 * how many days the first of the month lies after the grid's first column.
	 */
	private int firstDayOfTheWeekCorrection;
	
    BroadcastReceiver receiver;
    /**
     * Day-of-week number on the 1 (Monday) to 7 (Sunday) scale that getDayOfWeek returns, which
     * the index arithmetic in fillWeek and fillMonth relies on.
     */
    int firstDayOfTheWeek;
    LocalDate pregnancyPeriodDate;
    String pregnancyPeriodDateType;
    
    /**
     * Indexed 0 for Monday to 6 for Sunday, that is, day-of-week minus one.
     */
    protected String[] weekDayTitles;
    /**
     * Indexed by month of year minus one.
     */
    protected String[] MonthTitles;
	
    /**
     * Month currently displayed; only its year and month matter for the grid, and its day is
     * whatever navigation carried along.
     */
    LocalDate date;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// The layout is set before super.onCreate, so the superclass initialisation runs with
    	// these views already in place.
    	setContentView(R.layout.calendar);
        
        super.onCreate(savedInstanceState);
        
        firstDayOfTheWeek = this.common.getFirstDayOfTheWeek();
        
    	// Every action handled below ends in fillMonth, so the grid reflects the new setting or
    	// data.
    	receiver = new BroadcastReceiver()
    	{
    	 	@Override
    	 	public void onReceive(Context context, Intent intent)
    	 	{
    	 		// The header labels and the grid offset both derive from the first weekday, so the
    	 		// correction is recomputed before the month is refilled.
    	 		if (intent.getAction().equals("first_week_day.updated"))
     			{
    	 			firstDayOfTheWeek = Calendar.this.common.getFirstDayOfTheWeek();
    	 			Calendar.this.fillWeek();
    	 			firstDayOfTheWeekCorrection = (7-firstDayOfTheWeek);
        			fillMonth(date);
     			}
    	 		
    	 		// Both the progress bar and the cell framing depend on the pregnancy period, so
    	 		// both are rebuilt.
    	 		if (intent.getAction().equals("pregnancy_period.updated"))
    	 		{
    	 			Calendar.this.fillPregnancyWeekProgressBar();
    	 			fillMonth(date);
    	 		}
    	 		
    	 		if (intent.getAction().equals("day_note.updated"))
    	 		{
    	 			fillMonth(date);
    	 		}
    	 		
    	 		if (intent.getAction().equals("length_unit.updated"))
    	 		{
    	 			fillMonth(date);
    	 		}
    	 		
    	 		if (intent.getAction().equals("weight_unit.updated"))
    	 		{
    	 			fillMonth(date);
    	 		}
    	 		
    	 		// A restored database can change any stored value, so both the progress bar and
    	 		// the grid are redrawn.
    	 		if (intent.getAction().equals("database.restored"))
   	 			{
   	 				Calendar.this.fillPregnancyWeekProgressBar();
   	 				fillMonth(date);
   	 			}
    	 	}
    	 };
    	 IntentFilter filter = new IntentFilter();
    	 filter.addAction("first_week_day.updated");
    	 filter.addAction("pregnancy_period.updated");
    	 filter.addAction("day_note.updated");
    	 filter.addAction("database.restored");
    	 filter.addAction("length_unit.updated");
    	 filter.addAction("weight_unit.updated");
    	 // Registered here and unregistered in onDestroy; the actions added match those checked in
    	 // onReceive.
    	 this.registerReceiver(receiver, filter);
 		
        // The screen opens on the month containing today.
        date = new LocalDate();
        firstDayOfTheWeekCorrection = (7-firstDayOfTheWeek);
        
		// Built from resources, so the titles follow the app's locale.
		weekDayTitles = new String[] {
		getResources().getString(R.string.weekday_short_mon),
		getResources().getString(R.string.weekday_short_tue),
		getResources().getString(R.string.weekday_short_wed),
		getResources().getString(R.string.weekday_short_thu),
		getResources().getString(R.string.weekday_short_fri),
		getResources().getString(R.string.weekday_short_sat),
		getResources().getString(R.string.weekday_short_sun)
		};
        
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
        
		monthYear = (TextView) this.findViewById(R.id.monthYear);
		
		mCalendar = (TableLayout) findViewById(R.id.calendar);
		
		TableRow currentTableRow;
		
		TextView currentCell;
		LayoutInflater inflater = getLayoutInflater();
		
		int w = 0;
		int d = 0;
		
		// Builds WEEKS rows of seven cells, each row and cell weighted 1, so the grid shares the
		// table's space evenly.
		while (w < WEEKS)
		{
			currentTableRow = new TableRow(this);
			mCalendar.addView(currentTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1));
			
			monthDays.add(new ArrayList<TextView>());
			
			d = 0;
			while (d < 7)
			{
				// The root of the calendar_day layout must be a CalendarDay, since this cast and
				// the one in fillMonthsDays depend on it.
				currentCell = (CalendarDay) inflater.inflate(R.layout.calendar_day, null);
				currentTableRow.addView(currentCell, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1));
                
				monthDays.get(w).add(currentCell);
				
				d++;
			}
			
			w++;
		}
		
		// Title is the four-digit year followed by the month name from MonthTitles.
		monthYear.setText(date.toString("yyyy")+" "+MonthTitles[(date.getMonthOfYear()-1)]);
        
		
		// The progress bar, the header and then the grid are filled, all of which need
		// firstDayOfTheWeek and the views found above.
		this.fillPregnancyWeekProgressBar();
		this.fillWeek();
		this.fillMonth(date);
    }
    
    /**
     * Updates the pregnancy week bar, its title and the start and end dates for today. A week of 0
     * from getPregnancyWeekByDate is treated as no pregnancy period: the texts are blanked and the
     * bar gets -1 for both count and current bar.
     */
    private void fillPregnancyWeekProgressBar()
    {
    	LocalDate now = new LocalDate();
    	
    	PregnancyWeek pregnancyWeek = (PregnancyWeek) findViewById(R.id.pregnancyWeekProgressBar);
    	TextView pregnancyWeekTitle = (TextView) findViewById(R.id.pregnancyWeekTitle);
    	
		if (calendarModel.getPregnancyWeekByDate(now) != 0)
		{
			pregnancyWeek.setBarsCount(WomanLogPregnancyModel.WEEK_COUNT);
			pregnancyWeek.setcurrentBar(calendarModel.getPregnancyWeekByDate(now));
			
			// Past WEEK_COUNT the title drops the total, so week 41 shows just 41 instead of
			// 41/WEEK_COUNT.
			if (calendarModel.getPregnancyWeekByDate(now) <= WomanLogPregnancyModel.WEEK_COUNT)
			{
				pregnancyWeekTitle.setText(getResources().getString(R.string.calendar_pregnancy_week)+" "+calendarModel.getPregnancyWeekByDate(now)+"/"+WomanLogPregnancyModel.WEEK_COUNT);
			}
			else
			{
				pregnancyWeekTitle.setText(getResources().getString(R.string.calendar_pregnancy_week)+" "+calendarModel.getPregnancyWeekByDate(now));
			}
			
			TextView pregnancyStart = (TextView) findViewById(R.id.pregnancyStart);
			TextView pregnancyEnd = (TextView) findViewById(R.id.pregnancyEnd);
			
			// Short date style in the language from common, so the start and end dates follow that
			// language's format.
			DateTimeFormatter date = DateTimeFormat.shortDate().withLocale(new Locale(common.getLanguage()));
			pregnancyStart.setText(calendarModel.getPregnancyPeriodStartDate().toString(date));
			pregnancyEnd.setText(calendarModel.getPregnancyPeriodEndDate().toString(date));
		}
		else
		{
			 pregnancyWeek.setBarsCount(-1);
		     pregnancyWeek.setcurrentBar(-1);
		     
		     pregnancyWeekTitle.setText("");
		     ((TextView) findViewById(R.id.pregnancyStart)).setText("");
		     ((TextView) findViewById(R.id.pregnancyEnd)).setText("");
		}
    }
    
    /**
     * Writes the seven header labels starting at firstDayOfTheWeek; with firstDayOfTheWeek 7,
     * column 0 gets index (7+0-1)%7 = 6 (Sunday) and column 1 gets 0 (Monday).
     */
    private void fillWeek()
    {
		int w = 0;
		int day = 0;
		while (w < 7)
		{
			LinearLayout weekDays = (LinearLayout) findViewById(R.id.weeks);
			TextView weekDay = (TextView) weekDays.getChildAt(w);
			
			day = (firstDayOfTheWeek+w-1)%7;
			weekDay.setText(weekDayTitles[day]);
			
			w++;
		}
    }
    
    /**
     * Labels all 42 cells with day-of-month numbers for the grid that contains date, then applies
     * the markers through fillMonthsDays.
     */
    private void fillMonth(LocalDate date)
    {
    	LocalDate currentMonth = date;
    	LocalDate cellDate;
    	
    	cellDate = currentMonth.dayOfMonth().setCopy(1);
    	// Steps back to the grid's first column. If the first of the month is a Wednesday (3) and
    	// the week starts on Monday (correction 6), it goes (3+6)%7 = 2 days back. A month that
    	// begins on the first weekday gives 0, so the first row never holds a full week of the
    	// previous month.
    	cellDate = cellDate.minusDays((currentMonth.dayOfMonth().setCopy(1).getDayOfWeek()+firstDayOfTheWeekCorrection)%7);
    	
    	int w = 0;
		int d = 0;
		
		while (w < WEEKS)
		{
			d = 0;
			while (d < 7)
			{
				monthDays.get(w).get(d).setText(cellDate.dayOfMonth().getAsString());
				
				// Dates keep running past the month's end, so the trailing cells show the next
				// month's days.
				cellDate = cellDate.plusDays(1);
				
				d++;
			}
			
			w++;
		}
		
		this.fillMonthsDays();
		
		currentMonth.dayOfMonth().setCopy(1);
    }
    
    
    /**
     * Restyles every cell for the grid of the field date: clears per-cell state, picks a
     * background from the pregnancy week, and adds the today, month, birth date, note, weight and
     * waist markers. Model data for the 42-day span is fetched once before the loop and then
     * looked up per cell by LocalDate.
     */
    private void fillMonthsDays()
    {
    	LocalDate now = new LocalDate();
    	
    	HashMap<LocalDate, Float> mother_weight = null;
    	HashMap<LocalDate, Float> mother_waist = null;
    	
    	LocalDate calendarStart = date.dayOfMonth().setCopy(1);
        // Same first-cell computation as fillMonth, so cell (w, d) here is the date fillMonth
        // labelled there.
        calendarStart = calendarStart.minusDays((date.dayOfMonth().setCopy(1).getDayOfWeek()+firstDayOfTheWeekCorrection)%7);
    	
    	// If the length unit is neither centimetres nor inches, mother_waist stays null and no
    	// waist is drawn; weight below works the same way.
    	if (calendarModel.isUnitOfLenghtCentimeters())
    	{
    		mother_waist = calendarModel.getMotherWaistInCentimetersForPeriod(calendarStart, calendarStart.plusWeeks(WEEKS));
    	}
    	else if (calendarModel.isUnitOfLenghtInches())
    	{
    		mother_waist = calendarModel.getMotherWaistInInchesForPeriod(calendarStart, calendarStart.plusWeeks(WEEKS));
    	}
    	
    	if (calendarModel.isUnitOfWeightKilogram())
    	{
    		mother_weight = calendarModel.getMotherWeightInKilogramsForPeriod(calendarStart, calendarStart.plusWeeks(WEEKS));
    	}
    	else if (calendarModel.isUnitOfWeightPound())
    	{
    		mother_weight = calendarModel.getMotherWeightInPoundsForPeriod(calendarStart, calendarStart.plusWeeks(WEEKS));
    	}
    	
    	HashMap<LocalDate, Boolean> day_note = calendarModel.getDaysWithNotesForPeriod(calendarStart, calendarStart.plusWeeks(WEEKS));
    	
    	int w = 0;
		int d = 0;
		ArrayList<TextView> week = null;
		
		CalendarDay day = null;
		while (w < monthDays.size())
		{
			week = monthDays.get(w);
			
			d = 0;
			while (d < week.size())
			{
				day = (CalendarDay) week.get(d);
				
				// Row-major offset: row 2, column 3 is calendarStart plus 17 days.
				final LocalDate day_date = calendarStart.plusDays((w*7)+d);
				
				// Cells are reused across months and refills, so every marker is cleared before it
				// may be set again.
				day.setPosition1("");
	    		day.setPosition2("");
	    		
	    		day.setFirstDay(-1);
	    		day.setNote(false);
	    		day.setBirthDate(false);
	    		
	    		day.setTypeface(null, Typeface.NORMAL);
	    		
				// A pregnancy week of 0 means the date lies outside the pregnancy period and gets
				// the plain background.
				if (calendarModel.getPregnancyWeekByDate(day_date) != 0)
				{
					// Drawing the pregnancy data
	    			
	    			// Day is the end of the pregnancy period.
		    		if (day_date.equals(calendarModel.getPregnancyPeriodEndDate()))
		    		{
		    			// On the end date, a cell that is neither today nor the first day of a
		    			// week is left with its previous background.
		    			if (day_date.equals(now))
			    		{
		    				day.setBackgroundResource(R.drawable.calendar_day_frame_start_current_last_week_birth_present_selector);
			    		}
		    			else if (calendarModel.isFirstDayOfPregnancyWeek(day_date))
			    		{
		    				day.setBackgroundResource(R.drawable.calendar_day_frame_start_last_week_birth_selector);
			    		}
		    		}
		    		// Day is in the current pregnancy week, one of the last weeks.
		    		else if (calendarModel.getPregnancyWeekByDate(day_date) == calendarModel.getPregnancyWeekByDate(now) && calendarModel.getPregnancyWeekByDate(day_date) >= 37)
		    		{
		    			// These branches must come before the plain 37-and-above branch, or the
		    			// current late week would lose its current-week frames.
		    			if (day_date.equals(now))
			    		{
		    				if (calendarModel.isFirstDayOfPregnancyWeek(day_date))
				    		{
		    					day.setBackgroundResource(R.drawable.calendar_day_frame_start_current_last_week_present_selector);
				    		}
		    				else if (calendarModel.isLastDayOfPregnancyWeek(day_date))
				    		{
		    					day.setBackgroundResource(R.drawable.calendar_day_frame_end_current_last_week_present_selector);
				    		}
				    		else
				    		{
				    			day.setBackgroundResource(R.drawable.calendar_day_frame_middle_current_last_week_present_selector);
				    		}
			    		}
				    	else if (calendarModel.isFirstDayOfPregnancyWeek(day_date))
				    	{
				    		day.setBackgroundResource(R.drawable.calendar_day_frame_start_current_last_week_selector);
				    	}
				    	else if (calendarModel.isLastDayOfPregnancyWeek(day_date))
				    	{
				    		day.setBackgroundResource(R.drawable.calendar_day_frame_end_current_last_week_selector);
				    	}
				    	else
				    	{
				    		day.setBackgroundResource(R.drawable.calendar_day_frame_middle_current_last_week_selector);
				    	}
		    		}
		    		// Day is in one of the last pregnancy weeks.
		    		else if (calendarModel.getPregnancyWeekByDate(day_date) >= 37)
		    		{
		    			if (calendarModel.isFirstDayOfPregnancyWeek(day_date))
			    		{
		    				day.setBackgroundResource(R.drawable.calendar_day_frame_start_last_week_selector);
			    		}
		    			else if (calendarModel.isLastDayOfPregnancyWeek(day_date))
			    		{
		    				day.setBackgroundResource(R.drawable.calendar_day_frame_end_last_week_selector);
			    		}
		    			else
		    			{
		    				day.setBackgroundResource(R.drawable.calendar_day_frame_middle_last_week_selector);
		    			}
		    		}
		    		// Day is in the current pregnancy week.
		    		else if (calendarModel.getPregnancyWeekByDate(day_date) == calendarModel.getPregnancyWeekByDate(now))
		    		{
		    			// Even weeks use unframed backgrounds and odd weeks use start, middle and
		    			// end frames, so adjacent weeks stay distinct; today gets the present
		    			// variant of either.
		    			if (day_date.equals(now))
			    		{
				    		if (calendarModel.isEvenPregnancyWeek(day_date))
				    		{
				    			day.setBackgroundResource(R.drawable.calendar_day_present_selector);
				    		}
				    		else
				    		{
				    			if (calendarModel.isFirstDayOfPregnancyWeek(day_date))
					    		{
					    			day.setBackgroundResource(R.drawable.calendar_day_current_week_frame_start_present_selector);
					    		}
				    			else if (calendarModel.isLastDayOfPregnancyWeek(day_date))
					    		{
					    			day.setBackgroundResource(R.drawable.calendar_day_current_week_frame_end_present_selector);
					    		}
					    		else
					    		{
					    			day.setBackgroundResource(R.drawable.calendar_day_current_week_frame_middle_present_selector);
					    		}
				    		}
			    		}
				    	else if (calendarModel.isEvenPregnancyWeek(day_date))
				    	{
				    		day.setBackgroundResource(R.drawable.calendar_day_current_week_selector);
				    	}
				    	else if (calendarModel.isFirstDayOfPregnancyWeek(day_date))
				    	{
				    		day.setBackgroundResource(R.drawable.calendar_day_current_week_frame_start_selector);
				    	}
				    	else if (calendarModel.isLastDayOfPregnancyWeek(day_date))
				    	{
				    		day.setBackgroundResource(R.drawable.calendar_day_current_week_frame_end_selector);
				    	}
				    	else
				    	{
				    		day.setBackgroundResource(R.drawable.calendar_day_current_week_frame_middle_selector);
				    	}
		    		}
		    		// Day is in another, odd pregnancy week.
		    		else if (calendarModel.isOddPregnancyWeek(day_date))
		    		{
		    			if (calendarModel.isFirstDayOfPregnancyWeek(day_date))
			    		{
			    			day.setBackgroundResource(R.drawable.calendar_day_frame_start_selector);
			    		}
		    			else if (calendarModel.isLastDayOfPregnancyWeek(day_date))
			    		{
			    			day.setBackgroundResource(R.drawable.calendar_day_frame_end_selector);
			    		}
			    		else
			    		{
			    			day.setBackgroundResource(R.drawable.calendar_day_frame_middle_selector);
			    		}
		    		}
		    		// Day is in another, even pregnancy week.
		    		else if (calendarModel.isEvenPregnancyWeek(day_date))
		    		{
		    			day.setBackgroundResource(R.drawable.calendar_day_selector);
		    		}
		    		
		    		// Each week's first day carries the week number badge, so the first day of
		    		// week 12 shows 12.
		    		if (calendarModel.isFirstDayOfPregnancyWeek(day_date))
					{
		    			day.setFirstDay(calendarModel.getPregnancyWeekByDate(day_date));
					}
				}
				// Not in pregnancy period.
				else
				{
					day.setBackgroundResource(R.drawable.calendar_day_selector);
				}
				
				// day_date is a new final per cell, so each listener opens the note for its own
				// cell's date.
				day.setOnClickListener (new View.OnClickListener()
	    		{
					@Override
					public void onClick(View v)
					{
						dayNote(day_date);
					}
	    		});
				
				// Days spilling in from the adjacent months are drawn grey.
				if (day_date.getMonthOfYear() == date.getMonthOfYear())
				{
					day.setTextColor(Color.BLACK);
				}
				else
				{
					day.setTextColor(Color.GRAY);
				}
				
				if (day_date.equals(now))
				{
					day.setTypeface(null, Typeface.BOLD);
				}
				
				// Day is birth date for baby 1.
	    		if (calendarModel.getBaby1BirthDateTime() != null && calendarModel.getBaby1BirthDateTime().toLocalDate().equals(day_date))
	    		{
	    			day.setBirthDate(true);
	    		}
				
				// Drawing day note
	    		if (day_note != null && day_note.containsKey(day_date) && day_note.get(day_date))
				{
	    			// The map value must also be true; a date mapped to false draws no note.
	    			day.setNote(true);
				}
	    		
	    		// Drawing the mother weight
	    		if (mother_weight != null && mother_weight.containsKey(day_date))
				{
	    			// The suffix follows the current unit, and '#.#' keeps at most one decimal, so
	    			// 62.47 shows as 62.5 and 62.0 as 62.
	    			if (calendarModel.isUnitOfWeightPound())
		    		{
	    				day.setPosition1(new DecimalFormat("#.#").format(mother_weight.get(day_date))+getResources().getString(R.string.lb));
		    		}
	    			else if (calendarModel.isUnitOfWeightKilogram())
		    		{
	    				day.setPosition1(new DecimalFormat("#.#").format(mother_weight.get(day_date))+getResources().getString(R.string.kg));
		    		}
				}
	    		
	    		// Drawing the mother waist.
	    		if (mother_waist != null && mother_waist.containsKey(day_date))
				{
	    			if (calendarModel.isUnitOfLenghtInches())
					{
		    			day.setPosition2(new DecimalFormat("#.#").format(mother_waist.get(day_date))+getResources().getString(R.string.in));
					}
	    			else if (calendarModel.isUnitOfLenghtCentimeters())
					{
		    			day.setPosition2(new DecimalFormat("#.#").format(mother_waist.get(day_date))+getResources().getString(R.string.cm));
					}
				}
	    		
				d++;
			}
			
			w++;
		}
    }
	
	/**
	 * Moves back one month. Joda clamps the day, so the 31st minus one month lands on the last day
	 * of the shorter month; only the year and month are shown. The public void (View) signature is
	 * the form Android needs for onClick handlers named in a layout.
	 */
	public void prevMonth(View v)
	{
		date = date.minusMonths(1);
			
		monthYear.setText(date.toString("yyyy")+" "+MonthTitles[(date.getMonthOfYear()-1)]);
    	
    	this.fillMonth(date);
	}
	
	/**
	 * Forward counterpart of prevMonth; the title has to be set here too, because fillMonth does
	 * not touch it.
	 */
	public void nextMonth(View v)
	{
		date = date.plusMonths(1);
		
		monthYear.setText(date.toString("yyyy")+" "+MonthTitles[(date.getMonthOfYear()-1)]);
    	
    	this.fillMonth(date);
	}
	
	/**
	 * Passes the date as three int extras (year, month 1 to 12, day) to the activity class that
	 * the Common application supplies; the receiving screen must read the same keys.
	 */
	public void dayNote(LocalDate dayOfTheNote)
	{
		Intent intent = new Intent(getApplication(), ((Common) getApplication()).getDayNoteClass());
		intent.putExtra("dayOfTheNoteYear", dayOfTheNote.getYear());
		intent.putExtra("dayOfTheNoteMonth", dayOfTheNote.getMonthOfYear());
		intent.putExtra("dayOfTheNoteDay", dayOfTheNote.getDayOfMonth());
		startActivity(intent);
	}
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Applied on every resume, so the sensor decides the orientation each time this screen
        // returns to the foreground.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    
	@Override
	protected void onDestroy()
	{
		// Drops the cell references and unregisters the receiver registered in onCreate, so it
		// does not stay registered past this activity's life.
		super.onDestroy();
		
		monthDays.clear();
		
		this.unregisterReceiver(this.receiver);
	}
}
