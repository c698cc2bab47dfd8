/*
 * Keeps the pregnancy calendar state for one user and routes every read and write through the
 * database adapter opened in the constructor. The constructor seeds a calendar when none is
 * active, then caches the calendar id, unit settings and pregnancy reference date with its type;
 * notifyDatabaseChanged must be called after outside edits to refresh the calendar-dependent
 * cache. Date helpers turn the reference date into a start date, from which week numbers and week
 * boundaries are derived. Mother weight and waist are always stored in kilograms and centimeters,
 * and pound or inch accessors convert on the way in and out.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;

public class WomanLogPregnancyModel {

	private WomanLogPregnancyDbAdapter mDbHelper;
	/**
	 * Id of the calendar that all parameter reads and writes target; it changes only in the
	 * constructor and in notifyDatabaseChanged.
	 */
	private int currentCalendar;
	private LocalDate pregnancyPeriodDate;
	/**
	 * Only DueDate is handled specially below; LMP, the seeded "None" or any other string is
	 * treated as a start date.
	 */
	private String pregnancyPeriodDateType;
	/**
	 * Both unit fields come from settings; the isUnit checks call equals on the constant, so an
	 * unset setting makes both checks of a pair return false.
	 */
	private String currentWeightUnit;
	private String currentLenghtUnit;

	/**
	 * Full term in weeks, used to move between a due date and a start date.
	 */
	static final int WEEK_COUNT = 40;
	/**
	 * Weeks the calendar displays, two past term, so late days still get a week number.
	 */
	static final int SHOW_WEEK_COUNT = 42;

	static final String KILOGRAM = "kg";
	static final String POUND = "lb";
	static final String CENTIMETERS = "cm";
	static final String INCHES = "in";

    static final String PREGNANCY_DATE_LMP = "LMP";
    static final String PREGNANCY_DATE_DUE_DATE = "DueDate";

	public WomanLogPregnancyModel(Context ctx) {
		mDbHelper = new WomanLogPregnancyDbAdapter(ctx);
		mDbHelper.open();

		// -1 means no active calendar, so one is created with a reference date five weeks back and
		// type "None", which the date methods treat like an LMP.
		if (mDbHelper.getActualCalendar() == -1) {
			mDbHelper.createCalendar("", 1, LocalDate.now().minusWeeks(5), "None");
		}

		// Read only after the seeding step, so a calendar id exists even on first run.
		currentCalendar = mDbHelper.getActualCalendar();
		currentWeightUnit = mDbHelper.getSettings("weightUnit");
        currentLenghtUnit = mDbHelper.getSettings("lenghtUnit");
		pregnancyPeriodDate = mDbHelper.getCalendarParameterTypeDate(currentCalendar, "pregnancyPeriodDate");
		pregnancyPeriodDateType = mDbHelper.getCalendarParameter(currentCalendar, "pregnancyPeriodDateType");
	}

	public WomanLogPregnancyDbAdapter getDatabase() {
		return mDbHelper;
	}

	public void notifyDatabaseChanged() {
		// Units are global settings rather than per-calendar values, so they are not reloaded
		// here.
		currentCalendar = mDbHelper.getActualCalendar();
		pregnancyPeriodDate = mDbHelper.getCalendarParameterTypeDate(currentCalendar, "pregnancyPeriodDate");
		pregnancyPeriodDateType = mDbHelper.getCalendarParameter(currentCalendar, "pregnancyPeriodDateType");
	}

	public void setPregnancyPeriod(LocalDate date, String dateType) {

		// The cached field and the stored value are updated together so getters need no database
		// read.
		pregnancyPeriodDate = date;
		mDbHelper.updateCalendarTypeDate(currentCalendar, "pregnancyPeriodDate", pregnancyPeriodDate);
		pregnancyPeriodDateType = dateType;
		mDbHelper.updateCalendar(currentCalendar, "pregnancyPeriodDateType", pregnancyPeriodDateType);

	}

	public void setBaby1Birth(DateTime date, String name, String sex, String weight, String length) {
		// Stored as one record "millis|name|sex|weight|length"; the getters below pick a field by
		// position, so a value containing "|" shifts every later field, and a null argument is
		// stored as the text "null".
		mDbHelper.updateCalendar(currentCalendar, "baby1Birth", String.valueOf(date.getMillis()) + "|" + name + "|" + sex + "|" + weight + "|" + length);
	}

	public void unsetBaby1Birth() {
		mDbHelper.updateCalendar(currentCalendar, "baby1Birth", null);
	}

	public DateTime getBaby1BirthDateTime() {
		String entries = mDbHelper.getCalendarParameter(currentCalendar, "baby1Birth");
		// Each getter checks the field count before indexing; String.split drops trailing empty
		// strings, so an empty length or weight field makes its getter return null.
		if (entries != null && entries.split("\\|").length > 0)
			return new DateTime(Long.valueOf(entries.split("\\|")[0]));
		else
			return null;
	}

	public String getBaby1Name() {
		String entries = mDbHelper.getCalendarParameter(currentCalendar, "baby1Birth");
		if (entries != null && entries.split("\\|").length > 1)
			return entries.split("\\|")[1];
		else
			return null;
	}

	public String getBaby1Sex() {
		String entries = mDbHelper.getCalendarParameter(currentCalendar, "baby1Birth");
		if (entries != null && entries.split("\\|").length > 2)
			return entries.split("\\|")[2];
		else
			return null;
	}

	public String getBaby1Weight() {
		String entries = mDbHelper.getCalendarParameter(currentCalendar, "baby1Birth");
		if (entries != null && entries.split("\\|").length > 3)
			return entries.split("\\|")[3];
		else
			return null;
	}

	public String getBaby1Length() {
		String entries = mDbHelper.getCalendarParameter(currentCalendar, "baby1Birth");
		if (entries != null && entries.split("\\|").length > 4)
			return entries.split("\\|")[4];
		else
			return null;
	}

	public LocalDate getPregnancyPeriodDate() {
		return pregnancyPeriodDate;
	}

	public boolean isLMP() {
		return pregnancyPeriodDateType.equals(PREGNANCY_DATE_LMP);
	}

	public boolean isDueDate() {
		return pregnancyPeriodDateType.equals(PREGNANCY_DATE_DUE_DATE);
	}

	public LocalDate getPregnancyPeriodStartDate() {
		if (pregnancyPeriodDateType.equals(PREGNANCY_DATE_DUE_DATE))
			return pregnancyPeriodDate.minusWeeks(WEEK_COUNT);
		return pregnancyPeriodDate;
	}

	/**
	 * This mirrors getPregnancyPeriodStartDate. Any type but a due date, including "None", is a
	 * start date and is moved forward 40 weeks.
	 */
	public LocalDate getPregnancyPeriodEndDate() {
		if (!pregnancyPeriodDateType.equals(PREGNANCY_DATE_DUE_DATE))
			return pregnancyPeriodDate.plusWeeks(WEEK_COUNT);
		return pregnancyPeriodDate;
	}

	/**
	 * Both branches give the same day: LMP (or a "None" start) + 42 weeks, or due date + 2 weeks,
	 * which is also start + 42. This shows two weeks past the 40-week term.
	 */
	public LocalDate getPregnancyPeriodEndDateToShow() {
		if (!pregnancyPeriodDateType.equals(PREGNANCY_DATE_DUE_DATE))
			return pregnancyPeriodDate.plusWeeks(SHOW_WEEK_COUNT);
		return pregnancyPeriodDate.plusWeeks(2);
	}

	public int getPregnancyWeekByDate(LocalDate date) {
		// The range is start inclusive (after start minus one day) and end-to-show exclusive.
		// Example: the start day and the next six days are week 1, start plus 7 days is week 2,
		// start plus 293 days is week 42, and start plus 294 days or any day before start returns
		// 0.
		if (date.isAfter(getPregnancyPeriodStartDate().minusDays(1)) && date.isBefore(getPregnancyPeriodEndDateToShow()))
			return Weeks.weeksBetween(getPregnancyPeriodStartDate(), date).getWeeks() + 1;
		else
			return 0;
	}

	public boolean isEvenPregnancyWeek(LocalDate date) {
		// A 0 result means the date is outside the shown period and counts as neither even nor
		// odd.
		return (getPregnancyWeekByDate(date) != 0 && getPregnancyWeekByDate(date) % 2 == 0);
	}
	
	public boolean isOddPregnancyWeek(LocalDate date) {
		return (getPregnancyWeekByDate(date) != 0 && getPregnancyWeekByDate(date) % 2 == 1);
	}
	
	public boolean isLastDayOfPregnancyWeek(LocalDate date){
		// True when the next day has a different week number. Example: start plus 6 days is week 1
		// and start plus 7 is week 2, so it is a last day; the final shown day also counts because
		// the day after returns 0.
		return (getPregnancyWeekByDate(date) != 0 && getPregnancyWeekByDate(date) != getPregnancyWeekByDate(date.plusDays(1)));
	}
	
	public boolean isFirstDayOfPregnancyWeek(LocalDate date){
		// The start day itself is a first day because the day before it returns 0.
		return (getPregnancyWeekByDate(date) != 0 && getPregnancyWeekByDate(date) != getPregnancyWeekByDate(date.minusDays(1)));
	}

	public void setWeightUnitToPound() {
		currentWeightUnit = POUND;
		mDbHelper.setSettings("weightUnit", POUND);
	}

	public void setWeightUnitToKilogram() {
		currentWeightUnit = KILOGRAM;
		mDbHelper.setSettings("weightUnit", KILOGRAM);
	}

	public boolean isUnitOfWeightPound() {
		return POUND.equals(currentWeightUnit);
	}

	public boolean isUnitOfWeightKilogram() {
		return KILOGRAM.equals(currentWeightUnit);
	}

    public void setLenghtUnitToCentimeters() {
        currentLenghtUnit = CENTIMETERS;
        mDbHelper.setSettings("lenghtUnit", CENTIMETERS);
    }

    public void setLenghtUnitToInches() {
        currentLenghtUnit = INCHES;
        mDbHelper.setSettings("lenghtUnit", INCHES);
    }

    public boolean isUnitOfLenghtCentimeters() {
        return CENTIMETERS.equals(currentLenghtUnit);
    }

    public boolean isUnitOfLenghtInches() {
        return INCHES.equals(currentLenghtUnit);
    }
	
	public void setNoteForDate(LocalDate date, String note) {
		// An empty note deletes the stored entry rather than saving an empty value.
		if (!"".equals(note))
			mDbHelper.addParameter("NOTE", note, date, currentCalendar);
		else
			mDbHelper.removeParameter("NOTE", date, currentCalendar);
	}

	public String getNoteForDate(LocalDate date) {
		return mDbHelper.getParameter("NOTE", date, currentCalendar);
	}

	public void removeNoteForDate(LocalDate date) {
		mDbHelper.removeParameter("NOTE", date, currentCalendar);
	}

	public HashMap<LocalDate, Boolean> getDaysWithNotesForPeriod(LocalDate start, LocalDate end) {
		return mDbHelper.fetchDaysWithParameterTypeBoolean("NOTE", start, end, currentCalendar);
	}
	
	/**
	 * Mother weight
	 */

	public float getMotherWeightInKilogramsForDate(LocalDate date) {
		// Kilograms are the stored unit; pound methods convert around these same "WEIGHT" entries.
		return mDbHelper.getParameterTypeFloat("WEIGHT", date, currentCalendar);
	}

	public float getMotherWeightInPoundsForDate(LocalDate date) {
		return kilogramsToPounds(mDbHelper.getParameterTypeFloat("WEIGHT", date, currentCalendar));
	}

	public void setMotherWeightInKilogramsForDate(LocalDate date, float value) {
		mDbHelper.addParameter("WEIGHT", value, date, currentCalendar);
	}
	
	public void setMotherWeightInPoundsForDate(LocalDate date, float value) {
		// Converted before storing, so 154.32 lb is saved as about 70 kg.
		mDbHelper.addParameter("WEIGHT", poundsToKilograms(value), date, currentCalendar);
	}

	public HashMap<LocalDate, Float> getMotherWeightInKilogramsForPeriod(LocalDate start, LocalDate end) {
		return mDbHelper.fetchDaysWithParameterTypeFloat("WEIGHT", start, end, currentCalendar);
	}
	
	public HashMap<LocalDate, Float> getMotherWeightInKilograms() {
		return mDbHelper.fetchAllDaysWithParameterTypeFloat("WEIGHT", currentCalendar);
	}

	public HashMap<LocalDate, Float> getMotherWeightInPoundsForPeriod(LocalDate start, LocalDate end) {
		// The fetched map is converted in place and returned; no separate kilogram copy is kept.
		return kilogramsToPounds(mDbHelper.fetchDaysWithParameterTypeFloat("WEIGHT", start, end, currentCalendar));
	}
	
	public HashMap<LocalDate, Float> getMotherWeightInPounds() {
		return kilogramsToPounds(mDbHelper.fetchAllDaysWithParameterTypeFloat("WEIGHT", currentCalendar));
	}

	/**
	 * Only a kilogram form exists; callers wanting pounds must pass the result through
	 * kilogramsToPounds.
	 */
	public float getLatestMotherWeightInKilograms() {
		return mDbHelper.getLatestParameterTypeFloat("WEIGHT", currentCalendar);
	}
	
	public void removeMotherWeightForDate(LocalDate date) {
		mDbHelper.removeParameter("WEIGHT", date, currentCalendar);
	}

    /**
     * Mother waist
     */

    public float getMotherWaistInCentimetersForDate(LocalDate date) {
        return mDbHelper.getParameterTypeFloat("WAIST", date, currentCalendar);
    }

    public float getMotherWaistInInchesForDate(LocalDate date) {
        // Stored in centimeters, so 80 cm reads back as about 31.5 in.
        return centimetersToInches(mDbHelper.getParameterTypeFloat("WAIST", date, currentCalendar));
    }

    public void setMotherWaistInCentimetersForDate(LocalDate date, float value) {
        mDbHelper.addParameter("WAIST", value, date, currentCalendar);
    }

    public void setMotherWaistInInchesForDate(LocalDate date, float value) {
        // Converted before storing so every "WAIST" entry stays in centimeters.
        mDbHelper.addParameter("WAIST", inchesToCentimeters(value), date, currentCalendar);
    }

    public HashMap<LocalDate, Float> getMotherWaistInCentimetersForPeriod(LocalDate start, LocalDate end) {
        return mDbHelper.fetchDaysWithParameterTypeFloat("WAIST", start, end, currentCalendar);
    }

    public HashMap<LocalDate, Float> getMotherWaistInCentimeters() {
        return mDbHelper.fetchAllDaysWithParameterTypeFloat("WAIST", currentCalendar);
    }

    public HashMap<LocalDate, Float> getMotherWaistInInchesForPeriod(LocalDate start, LocalDate end) {
        return centimetersToInches(mDbHelper.fetchDaysWithParameterTypeFloat("WAIST", start, end, currentCalendar));
    }

    public HashMap<LocalDate, Float> getMotherWaistInInches() {
        return centimetersToInches(mDbHelper.fetchAllDaysWithParameterTypeFloat("WAIST", currentCalendar));
    }

    public float getLatestMotherWaistInCentimeters() {
        return mDbHelper.getLatestParameterTypeFloat("WAIST", currentCalendar);
    }

    public void removeMotherWaistForDate(LocalDate date) {
        mDbHelper.removeParameter("WAIST", date, currentCalendar);
    }

	/**
	 * Converters
	 */
	
	public float centimetersToInches(float value) {
		// Example: 2.54 cm gives 1 in, 80 cm gives about 31.496 in.
		return value / 2.54F;
	}
	
	public HashMap<LocalDate, Float> centimetersToInches(HashMap<LocalDate, Float> data) {
		// A null map is returned as null without conversion.
		if (data != null) {
			Iterator<LocalDate> keys = data.keySet().iterator();
			while (keys.hasNext()) {
				LocalDate key = keys.next();
				// Replacing the value of an existing key is not a structural change, so writing
				// while iterating the key set does not break the iterator; the caller's map is
				// changed in place.
				data.put(key, centimetersToInches(data.get(key)));
			}
		}
		return data;
	}

	public float kilogramsToPounds(float value) {
		// Example: 70 kg times 2.2046225 gives about 154.32 lb.
		return 2.2046225F * value;
	}

	public HashMap<LocalDate, Float> kilogramsToPounds(HashMap<LocalDate, Float> data) {
		// Same in-place rule as the centimeter version: the given map is modified and returned,
		// and null passes through.
		if (data != null) {
			Iterator<LocalDate> keys = data.keySet().iterator();
			while (keys.hasNext()) {
				LocalDate key = keys.next();
				data.put(key, kilogramsToPounds(data.get(key)));
			}
		}
		return data;
	}

    public float inchesToCentimeters(float value) {
        return 2.54F * value;
    }

    public float poundsToKilograms(float value) {
        // Inverse of kilogramsToPounds, so a value written in pounds and read in pounds comes back
        // equal up to float rounding.
        return value / 2.2046225F;
    }

}
