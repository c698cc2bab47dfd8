/*
 * Keeps the pregnancy tracker's data in a local SQLite database behind one adapter object: a
 * key/value settings table, profile rows with dated per-profile records, baby-name lists and saved
 * favorites. Callers build the adapter with a Context, call open() before any query and close()
 * when done, and every method works on the shared mDb handle that open() sets. Dates are stored as
 * yyyy-MM-dd text and parsed back by character position. backup() turns profiles and their records
 * into an XML string and restore() replaces them from one. restore() and ImportBabyNames() each
 * run their deletes and inserts inside one transaction.
 */
package com.prisalor.womanlogpregnancy.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class WomanLogPregnancyDbAdapter {
	/**
	 * Log tag for the upgrade messages written by DatabaseHelper.
	 */
	private static final String TAG = "WomanLogPregnancy_DbAdapter";
	/**
	 * Set once by the constructor and used to build the helper in open().
	 */
	private final Context mCtx;
	/**
	 * Created anew by each open(); close() closes it and the database it opened.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Writable handle shared by every query method; it stays null until open() has run.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * File name handed to SQLiteOpenHelper; profiles live in the Profile table and dated records
	 * in the Record table.
	 */
	private static final String DATABASE_NAME = "WomanLogPregnancy";
	private static final String DATABASE_TABLE_SETTINGS = "settings";
	private static final String DATABASE_TABLE_CALENDARS = "Profile";
	private static final String DATABASE_TABLE_PARAMETERS = "Record";
	private static final String DATABASE_TABLE_ORIGIN = "Origin";
	private static final String DATABASE_TABLE_TOP = "Top";
	private static final String DATABASE_TABLE_FAVORITE = "Favorite";
	/**
	 * Element names expected in the baby-name XML; ORIGIN and TOP also act as the import handler's
	 * current-section markers.
	 */
	private static final String ORIGIN = "ORIGIN";
	private static final String NAME = "NAME";
	private static final String BABYNAMES = "BABYNAMES";
	private static final String TOP = "TOP";
	private static final String YEAR = "YEAR";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored number; versions below 68
	 * lose all data there and 68 gets one added column.
	 */
	private static final int DATABASE_VERSION = 69;
	
	/**
	 * Joda pattern for every stored date; the zero-padded form makes text comparison and MAX()
	 * follow calendar order, and the substring parsing below depends on its fixed positions.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final String SETTINGS_PARAMETER = "parameter";
	private static final String SETTINGS_VALUE = "value";
	
	private static final String CALENDARS_ID = "ID";
	private static final String CALENDARS_NAME = "name";
	private static final String CALENDARS_ACTUAL = "actual";
	private static final String CALENDARS_LAST_ACCESS = "lastAccess";
	private static final String CALENDARS_PREGNANCY_PERIOD_DATE = "pregnancyPeriodDate";
	private static final String CALENDARS_PREGNANCY_PERIOD_DATE_TYPE = "pregnancyPeriodDateType";
	private static final String CALENDARS_BABY_1_BIRTH_TYPE = "baby1Birth";
	
	private static final String PARAMETERS_TYPE = "type";
	private static final String PARAMETERS_FLOAT_VALUE = "floatValue";
	private static final String PARAMETERS_STRING_VALUE = "stringValue";
	private static final String PARAMETERS_DATE = "date";
	private static final String PARAMETERS_CALENDAR = "profileID";
	
	private static final String ORIGIN_NAME = "name";
	private static final String ORIGIN_SEX = "sex";
	private static final String ORIGIN_LANGUAGE = "language";
	
	private static final String TOP_YEAR = "year";
	private static final String TOP_COUNTRY = "country";
	private static final String TOP_NAME = "name";
	private static final String TOP_SEX = "sex";
	private static final String TOP_NUMBER = "number";
	
	private static final String FAVORITE_NAME = "name";
	private static final String FAVORITE_SEX = "sex";
	
	/**
	 * Seeds five settings rows in one statement through a UNION of constant SELECTs; the interface
	 * language comes from the default locale when this class initializes, not when the statement
	 * runs, and INSERT OR REPLACE overwrites rows that share a parameter key.
	 */
	private static final String INSERT_INITIAL_SETTINGS = "INSERT OR REPLACE INTO settings " +
			"SELECT 'firstDayOfTheWeek' AS parameter, '0' AS value UNION " +
            "SELECT 'userInterfaceLanguage', '" + Locale.getDefault().getLanguage() + "' UNION " +
            "SELECT 'weightUnit', 'lb' UNION " +
            "SELECT 'lenghtUnit', 'in' UNION " +
            "SELECT 'firstLaunch', ''";
	
	// Database creation sql statements
	private static final String CREATE_TABLE_SETTINGS =
			"CREATE TABLE IF NOT EXISTS settings (" +
			"parameter TEXT PRIMARY KEY, " +
			"value TEXT NOT NULL);";
	
	/**
	 * ID is AUTOINCREMENT; actual is a 0/1 flag for the selected profile and lastAccess holds
	 * epoch milliseconds.
	 */
	private static final String CREATE_TABLE_CALENDARS =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CALENDARS + " ( " +
			CALENDARS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			CALENDARS_NAME + " TEXT, " +
			CALENDARS_ACTUAL + " INTEGER NOT NULL, " +
			CALENDARS_LAST_ACCESS + " INTEGER NOT NULL, " +
			CALENDARS_PREGNANCY_PERIOD_DATE + " TEXT, " +
			CALENDARS_PREGNANCY_PERIOD_DATE_TYPE + " TEXT, " +
			CALENDARS_BABY_1_BIRTH_TYPE + " TEXT" +
			")";
	
	/**
	 * The upsert methods keep one row per type, date and profileID; a value lands in floatValue or
	 * stringValue depending on which overload wrote it.
	 */
	private static final String CREATE_TABLE_PARAMETERS =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_PARAMETERS + " ( " +
			PARAMETERS_DATE + " TEXT NOT NULL, " +
			PARAMETERS_TYPE + " TEXT NOT NULL, " +
			PARAMETERS_FLOAT_VALUE + " REAL, " +
			PARAMETERS_STRING_VALUE + " TEXT, " +
			"intValue INTEGER, " +
			PARAMETERS_CALENDAR + " INTEGER NOT NULL" +
			")";
	
	private static final String CREATE_TABLE_ORIGIN =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ORIGIN + " ( " +
			ORIGIN_LANGUAGE + " TEXT NOT NULL, " +
			ORIGIN_SEX + " TEXT NOT NULL, " +
			ORIGIN_NAME + " TEXT NOT NULL" +
			")";
	
	/**
	 * number is kept as text and may be null.
	 */
	private static final String CREATE_TABLE_TOP =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TOP + " ( " +
			TOP_YEAR + " TEXT NOT NULL, " +
			TOP_COUNTRY + " TEXT NOT NULL, " +
			TOP_SEX + " TEXT NOT NULL, " +
			TOP_NAME + " TEXT NOT NULL, " +
			TOP_NUMBER + " TEXT" +
			")";
	
	private static final String CREATE_TABLE_FAVORITE =
			"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FAVORITE + " ( " +
			FAVORITE_SEX + " TEXT NOT NULL, " +
			FAVORITE_NAME + " TEXT NOT NULL" +
			")";
	
	/**
	 * Creates and migrates the schema for open(); SQLiteOpenHelper picks the callback by comparing
	 * the stored version with DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			db.execSQL(CREATE_TABLE_SETTINGS);
			// Settings are seeded right after their table exists, so a newly created database
			// starts with the default rows.
			setInitialSettingsParameters(db);
			
			db.execSQL(CREATE_TABLE_CALENDARS);

			db.execSQL(CREATE_TABLE_PARAMETERS);
			
			db.execSQL(CREATE_TABLE_ORIGIN);
			
			db.execSQL(CREATE_TABLE_TOP);
			
			db.execSQL(CREATE_TABLE_FAVORITE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Trace: from version 50 all six tables are dropped and rebuilt by onCreate, which
			// already includes baby1Birth, and the switch below falls through to default; from 68
			// the data is kept and only the column is added.
			if (oldVersion < 68) {
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SETTINGS);
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CALENDARS);
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PARAMETERS);
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ORIGIN);
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TOP);
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FAVORITE);
				onCreate(db);
			} else
				Log.w(TAG, "Upgrading database from version " + oldVersion + " to "+ newVersion);
			
			// Cases are cascaded so all previous statements are run.
			switch (oldVersion) {
			// Only version 68 needs this, because older versions received the column from onCreate
			// above.
			case 68:
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_CALENDARS + " ADD COLUMN " + CALENDARS_BABY_1_BIRTH_TYPE + " TEXT");
			default:
				break;
			}
		}
		
		private void setInitialSettingsParameters(SQLiteDatabase db) {
			db.execSQL(INSERT_INITIAL_SETTINGS);
		}
		
	}
	
	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public WomanLogPregnancyDbAdapter(Context ctx) {
		// Only stores the context; the database is not touched until open().
		this.mCtx = ctx;
	}
	
	/**
	 * Open the database. If it cannot be opened, try to create a new instance of
	 * the database. If it cannot be created, throw an exception to signal the
	 * failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public WomanLogPregnancyDbAdapter open() throws SQLException {
		// getWritableDatabase is where onCreate or onUpgrade actually runs, and it throws if the
		// file can be neither opened nor created.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Delete data from Profile and Record.
	 * 
	 */
	private void clear() {
		// Called from restore after its transaction has begun, so these deletes roll back if
		// parsing fails.
		this.mDb.execSQL("DELETE FROM " + DATABASE_TABLE_CALENDARS);
		this.mDb.execSQL("DELETE FROM " + DATABASE_TABLE_PARAMETERS);
	}
	
	/**
	 * Delete data from Origin and Top.
	 * 
	 */
	private void clearBabyNames() {
		// Called from ImportBabyNames inside its transaction; Favorite is not cleared, so saved
		// names survive a reload.
		this.mDb.execSQL("DELETE FROM " + DATABASE_TABLE_ORIGIN);
		this.mDb.execSQL("DELETE FROM " + DATABASE_TABLE_TOP);
	}
	
	public boolean isOpen() {
		// Reports on the handle from the latest open(); restore, backup and ImportBabyNames use it
		// to reopen after close().
		return mDb.isOpen();
	}
	
	public void close() {
		// Closes the helper and its database; a later open() builds a fresh helper.
		mDbHelper.close();
	}
	
	// Settings **************************************************************
	
	public boolean setSettings(String parameter, String value) {
		// Upsert: an existing key is updated and a missing one inserted; the result is true when a
		// row changed or a row ID came back, and insert's -1 on failure gives false.
		boolean updateCorrect = true;
		ContentValues args = new ContentValues();
		args.put(SETTINGS_PARAMETER, parameter);
		args.put(SETTINGS_VALUE, value);
		
		// Because value is NOT NULL, a null from getSettings can only mean the key has no row.
		if (getSettings(parameter) != null) // Parameter exists
			updateCorrect = mDb.update(DATABASE_TABLE_SETTINGS, args,
					SETTINGS_PARAMETER + "=?", new String[] { parameter }) > 0;
		else
			updateCorrect = mDb.insert(DATABASE_TABLE_SETTINGS, null, args) > 0;
		
		return updateCorrect;
	}
	
	public String getSettings(String parameter) {
		
		// parameter is the primary key, so at most one row matches; the result is its value or
		// null when the key is absent.
		Cursor mCursor = mDb.query(DATABASE_TABLE_SETTINGS,
				new String[] { SETTINGS_VALUE }, SETTINGS_PARAMETER + "=?",
				new String[] { parameter }, null, null, null);
		
		String result = null;
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find the first (only) row.
			result = mCursor.getString(0);
		}

		mCursor.close();
		
		return result;
		
	}
	
	// Profiles **************************************************************
	
	public boolean createCalendar(String name, int actual,
			LocalDate pregnancyPeriodDate, String pregnancyPeriodDateType) {
		
		// Clearing the flag on every row before the insert makes the new profile the only actual
		// one right after this call; with actual 0 the existing flags stay as they are.
		if (actual == 1) {
			ContentValues notActual = new ContentValues();
			notActual.put(CALENDARS_ACTUAL, 0);
			this.mDb.update(DATABASE_TABLE_CALENDARS, notActual, null, null);
		}
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(CALENDARS_NAME, name);
		initialValues.put(CALENDARS_ACTUAL, actual);
		
		DateTime now = DateTime.now();
		// Stored as epoch milliseconds, the same long that restore parses back from lastAccess.
		initialValues.put(CALENDARS_LAST_ACCESS, now.getMillis());
		
		initialValues.put(CALENDARS_PREGNANCY_PERIOD_DATE,
				pregnancyPeriodDate.toString(DATE_FORMAT));
		initialValues.put(CALENDARS_PREGNANCY_PERIOD_DATE_TYPE,
				pregnancyPeriodDateType);
		
		// insert returns the new row ID, or -1 on failure.
		return mDb.insert(DATABASE_TABLE_CALENDARS, null, initialValues) > 0;
	}
	
	public int getActualCalendar() {
		
		// Yields the ID of the first row flagged actual=1, or -1 when no row is flagged.
		Cursor mCursor = mDb.query(DATABASE_TABLE_CALENDARS,
				new String[] { CALENDARS_ID }, CALENDARS_ACTUAL + "=1", null,
				null, null, null);
		
		int result = -1;
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find first (only) row.
			result = mCursor.getInt(0); // Get ID.
		}

		mCursor.close();
		
		return result;
	}
	
	/**
	 * parameter is used as the column name, so it must be one of the Profile columns; true when
	 * the profile with that ID was changed.
	 */
	public boolean updateCalendarTypeInt(int calendar, String parameter,
			int value) {
		
		ContentValues args = new ContentValues();

		args.put(parameter, value);
		
		return mDb.update(DATABASE_TABLE_CALENDARS, args,
				CALENDARS_ID + "=?", new String[] { String.valueOf(calendar) }) > 0;
	}
	
	public boolean updateCalendarTypeDate(int calendar, String parameter,
			LocalDate value) {
		
		ContentValues args = new ContentValues();

		// Written in the same yyyy-MM-dd text that getCalendarParameterTypeDate parses.
		args.put(parameter, value.toString(DATE_FORMAT));
		
		return mDb.update(DATABASE_TABLE_CALENDARS, args,
				CALENDARS_ID + "=?", new String[] { String.valueOf(calendar) }) > 0;
	}
	
	public boolean updateCalendar(int calendar, String parameter, String value) {
		
		ContentValues args = new ContentValues();
		
		args.put(parameter, value);
		
		return mDb.update(DATABASE_TABLE_CALENDARS, args,
				CALENDARS_ID + "=?", new String[] { String.valueOf(calendar) }) > 0;
	}
	
	/**
	 * Reads the column as an int, or -1 when no profile has that ID.
	 */
	public int getCalendarParameterTypeInt(int calendar, String parameter) {
		
		Cursor mCursor = mDb.query(DATABASE_TABLE_CALENDARS,
				new String[] { parameter }, CALENDARS_ID + "=?",
				new String[] { String.valueOf(calendar) }, null, null, null);
		
		int result = -1;
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find first (only) row.
			result = mCursor.getInt(0);
		}

		mCursor.close();
		
		return result;
	}
	
	/**
	 * Parses the stored text by position: characters 0-3 are the year, 5-6 the month and 8-9 the
	 * day, skipping the dashes; null when no profile has that ID.
	 */
	public LocalDate getCalendarParameterTypeDate(int calendar, String parameter) {
		
		Cursor mCursor = mDb.query(DATABASE_TABLE_CALENDARS,
				new String[] { parameter }, CALENDARS_ID + "=?",
				new String[] { String.valueOf(calendar) }, null, null, null);
		
		LocalDate result = null;
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			result = new LocalDate(Integer.parseInt(mCursor.getString(0)
					.substring(0, 4)), Integer.parseInt(mCursor.getString(0)
					.substring(5, 7)), Integer.parseInt(mCursor.getString(0)
					.substring(8, 10)));
		}

		mCursor.close();
		
		return result;
	}
	
	/**
	 * Raw text of the column, or null both when the ID is absent and when the column itself is
	 * null.
	 */
	public String getCalendarParameter(int calendar, String parameter) {
		
		Cursor mCursor = mDb.query(DATABASE_TABLE_CALENDARS,
				new String[] { parameter }, CALENDARS_ID + "=?",
				new String[] { String.valueOf(calendar) }, null, null, null);
		
		String result = null;
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find first (only) row.
			result = mCursor.getString(0);
		}

		mCursor.close();
		
		return result;
	}
	
	// Parameters **************************************************************
	
	private long createParameter(String parameter, String value,
			LocalDate date, Integer calendar) {
		// Inserts a text-valued record and returns the new row ID or -1; public callers reach it
		// through addParameter, which checks for an existing row first.
		ContentValues initialValues = new ContentValues();
		initialValues.put(PARAMETERS_TYPE, parameter);
		initialValues.put(PARAMETERS_STRING_VALUE, value);
		initialValues.put(PARAMETERS_DATE, date.toString(DATE_FORMAT));
		initialValues.put(PARAMETERS_CALENDAR, calendar);

		return mDb.insert(DATABASE_TABLE_PARAMETERS, null, initialValues);
	}
	
	private long createParameter(String parameter, float value, LocalDate date,
			Integer calendar) {
		// Float counterpart of the insert above, storing the value in floatValue.
		ContentValues initialValues = new ContentValues();

		initialValues.put(PARAMETERS_TYPE, parameter);
		initialValues.put(PARAMETERS_FLOAT_VALUE, Float.valueOf(value));
		initialValues.put(PARAMETERS_DATE, date.toString(DATE_FORMAT));
		initialValues.put(PARAMETERS_CALENDAR, calendar);

		return mDb.insert(DATABASE_TABLE_PARAMETERS, null, initialValues);
	}
	
	private boolean deleteParameter(String parameter, LocalDate date,
			Integer calendar) {
		
		// Deletes the records matching type, date and profile; true when any were removed.
		return mDb.delete(
				DATABASE_TABLE_PARAMETERS,
				PARAMETERS_TYPE + "=? AND " + PARAMETERS_DATE + "=? AND "
						+ PARAMETERS_CALENDAR + "=?",
				new String[] { parameter, date.toString(DATE_FORMAT),
						calendar.toString() }) > 0;
	}
	
	public HashMap<LocalDate, Float> fetchAllDaysWithParameterTypeFloat(
			String parameter, Integer calendar) {
		// Maps each date to its value for every record of this type in the profile, or returns
		// null rather than an empty map when there are none; rows sharing a date leave only the
		// value read last.
		HashMap<LocalDate, Float> data = new HashMap<LocalDate, Float>();
		
		Cursor dataCursor = mDb.query(DATABASE_TABLE_PARAMETERS, new String[] {
				PARAMETERS_DATE, PARAMETERS_FLOAT_VALUE }, PARAMETERS_TYPE
				+ "=? AND " + PARAMETERS_CALENDAR + "=?", new String[] {
				parameter, calendar.toString() }, null, null, null);
		
		LocalDate date;
		Float dataTypeFloat;
		
		if (dataCursor != null && dataCursor.getCount() > 0) {
			
			// Moves before the first row so the loop's first moveToNext lands on row 0.
			dataCursor.moveToPosition(-1);
			
			while (dataCursor.moveToNext()) {
				// Same positional yyyy-MM-dd parse as getCalendarParameterTypeDate.
				date = new LocalDate(Integer.parseInt(dataCursor.getString(0)
						.substring(0, 4)), Integer.parseInt(dataCursor
						.getString(0).substring(5, 7)), Integer
						.parseInt(dataCursor.getString(0).substring(8, 10)));
				dataTypeFloat = dataCursor.getFloat(1);

				data.put(date, dataTypeFloat);
			}
		} else
			data = null;

		dataCursor.close();
		
		return data;
	}
	
	public HashMap<LocalDate, Boolean> fetchDaysWithParameterTypeBoolean(
			String parameter, LocalDate startDate, LocalDate endDate,
			Integer calendar) {
		HashMap<LocalDate, Boolean> data = new HashMap<LocalDate, Boolean>();
		
		// Because dates are zero-padded yyyy-MM-dd text, the >= and <= string comparisons select
		// the inclusive calendar range from startDate to endDate.
		Cursor dataCursor = mDb.query(DATABASE_TABLE_PARAMETERS,
				new String[] { PARAMETERS_DATE }, PARAMETERS_TYPE
						+ "=? AND " + PARAMETERS_DATE + ">=? AND "
						+ PARAMETERS_DATE + "<=? AND " + PARAMETERS_CALENDAR
						+ "=?", new String[] { parameter,
						startDate.toString(DATE_FORMAT),
						endDate.toString(DATE_FORMAT), calendar.toString() },
				null, null, null);
		
		LocalDate date;
		
		if (dataCursor != null && dataCursor.getCount() > 0) {
			
			dataCursor.moveToPosition(-1);
			
			while (dataCursor.moveToNext()) {
				date = new LocalDate(Integer.parseInt(dataCursor.getString(0)
						.substring(0, 4)), Integer.parseInt(dataCursor
						.getString(0).substring(5, 7)), Integer
						.parseInt(dataCursor.getString(0).substring(8, 10)));

				// Only presence matters: each returned date maps to true, and days without a
				// record are missing from the map.
				data.put(date, true);
			}
		} else
			data = null;
		
		dataCursor.close();
		
		return data;
	}
	
	public HashMap<LocalDate, Float> fetchDaysWithParameterTypeFloat(
			String parameter, LocalDate startDate, LocalDate endDate,
			Integer calendar) {
		// Same inclusive range and null-when-empty result as the boolean query, with floatValue as
		// the map value.
		HashMap<LocalDate, Float> data = new HashMap<LocalDate, Float>();
		
		Cursor dataCursor = mDb.query(DATABASE_TABLE_PARAMETERS, new String[] {
				PARAMETERS_DATE, PARAMETERS_FLOAT_VALUE }, PARAMETERS_TYPE
				+ "=? AND " + PARAMETERS_DATE + ">=? AND " + PARAMETERS_DATE
				+ "<=? AND " + PARAMETERS_CALENDAR + "=?", new String[] {
				parameter, startDate.toString(DATE_FORMAT),
				endDate.toString(DATE_FORMAT), calendar.toString() }, null,
				null, null);
		
		LocalDate date;
		Float dataTypeFloat;
		
		if (dataCursor != null && dataCursor.getCount() > 0) {
			
			dataCursor.moveToPosition(-1);
			
			while (dataCursor.moveToNext()) {
				date = new LocalDate(Integer.parseInt(dataCursor.getString(0)
						.substring(0, 4)), Integer.parseInt(dataCursor
						.getString(0).substring(5, 7)), Integer
						.parseInt(dataCursor.getString(0).substring(8, 10)));
				dataTypeFloat = dataCursor.getFloat(1);

				data.put(date, dataTypeFloat);
			}
		} else
			data = null;
		
		dataCursor.close();
		
		return data;
	}
	
	public String getParameter(String parameter, LocalDate date, Integer calendar) {

		// Text value of the record for that type, day and profile, or null when there is none or
		// its stringValue is null.
		Cursor mCursor = mDb.query(DATABASE_TABLE_PARAMETERS,
				new String[] { PARAMETERS_STRING_VALUE }, PARAMETERS_TYPE
						+ "=? AND " + PARAMETERS_DATE + "=? AND "
						+ PARAMETERS_CALENDAR + "=?", new String[] { parameter,
						date.toString(DATE_FORMAT), calendar.toString() }, null,
				null, null);
		
		String result = null;
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find the first (only) row.
			result = mCursor.getString(0);
		}

		mCursor.close();
		
		return result;
		
	}
	
	public float getParameterTypeFloat(String parameter, LocalDate date,
			Integer calendar) {
		Cursor mCursor = mDb.query(DATABASE_TABLE_PARAMETERS,
				new String[] { PARAMETERS_FLOAT_VALUE }, PARAMETERS_TYPE
						+ "=? AND " + PARAMETERS_DATE + "=? AND "
						+ PARAMETERS_CALENDAR + "=?", new String[] { parameter,
						date.toString(DATE_FORMAT), calendar.toString() }, null,
				null, null);
		
		// -1 marks no matching row; addParameter(float) relies on this to choose between insert
		// and update.
		float result = -1;
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find the first (only) row.
			result = mCursor.getFloat(0);
		}
		
		mCursor.close();

		return result;
	}
	
	public float getLatestParameterTypeFloat(String parameter, Integer calendar) {
		// The subquery finds the latest date recorded for this type and profile, and the outer
		// query reads the value on that date; the arguments fill the four ? marks in order, type
		// and profile twice each. With no records the subquery yields NULL, no row matches and -1
		// is returned.
		Cursor mCursor = mDb.query(DATABASE_TABLE_PARAMETERS,
				new String[] { PARAMETERS_FLOAT_VALUE }, PARAMETERS_TYPE
						+ "=? AND " + PARAMETERS_DATE + "=(SELECT MAX("
						+ PARAMETERS_DATE + ") FROM " + DATABASE_TABLE_PARAMETERS
						+ " WHERE " + PARAMETERS_TYPE + "=? AND "
						+ PARAMETERS_CALENDAR + "=?) AND " + PARAMETERS_CALENDAR + "=?", new String[] { parameter, parameter,
						calendar.toString(), calendar.toString() }, null,
				null, null);
		
		float result = -1;
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find the first (only) row.
			result = mCursor.getFloat(0);
		}
		
		mCursor.close();

		return result;
	}

	public String getParameter(String parameter) {

		// Matches records of this type whose date and profileID are both NULL, returning the first
		// one's stringValue or null.
		Cursor mCursor = mDb.query(DATABASE_TABLE_PARAMETERS,
				new String[] { PARAMETERS_STRING_VALUE }, PARAMETERS_TYPE
						+ "=? AND " + PARAMETERS_DATE + " IS NULL AND "
						+ PARAMETERS_CALENDAR + " IS NULL", new String[] { parameter }, null,
				null, null);
		
		String result = null;
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find the first (only) row.
			result = mCursor.getString(0);
		}

		mCursor.close();
		
		return result;
	}

	public LocalDate getParameterTypeDate(String parameter) {
		
		// Reads stringValue of the first record of this type from any date or profile and parses
		// it as yyyy-MM-dd; null when none exists.
		Cursor mCursor = mDb.query(DATABASE_TABLE_PARAMETERS, new String[] { PARAMETERS_STRING_VALUE },
				PARAMETERS_TYPE + "=?", new String[] { parameter }, null, null, null);
		
		LocalDate result = null;
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst(); // Find the first (only) row.
			result = new LocalDate(Integer.parseInt(mCursor.getString(0)
					.substring(0, 4)), Integer.parseInt(mCursor.getString(0)
					.substring(5, 7)), Integer.parseInt(mCursor.getString(0)
					.substring(8, 10)));
		}

		mCursor.close();

		return result;
	}

	public boolean changeParameter(String parameter, String value) {
		
		ContentValues args = new ContentValues();
		
		args.put(PARAMETERS_TYPE, parameter);
		args.put(PARAMETERS_STRING_VALUE, value);
		
		// Sets stringValue on every record of this type, whatever its date or profile.
		return mDb.update(DATABASE_TABLE_PARAMETERS, args,
				PARAMETERS_TYPE + "=?", new String[] { parameter }) > 0;
	}

	public boolean changeParameter(String parameter, String value,
			LocalDate date, Integer calendar) {
		
		ContentValues args = new ContentValues();
		
		args.put(PARAMETERS_TYPE, parameter);
		args.put(PARAMETERS_STRING_VALUE, value);
		args.put(PARAMETERS_DATE, date.toString(DATE_FORMAT));
		args.put(PARAMETERS_CALENDAR, calendar);
		
		// Rewrites the record keyed by type, date and profile; the key columns are written with
		// the same values the WHERE clause matches, so they do not change.
		return mDb.update(DATABASE_TABLE_PARAMETERS, args,
				PARAMETERS_TYPE + "=? AND " + PARAMETERS_DATE + "=? AND "
						+ PARAMETERS_CALENDAR + "=?", new String[] { parameter,
						date.toString(DATE_FORMAT), calendar.toString() }) > 0;
	}
	
	public boolean changeParameter(String parameter, float value,
			LocalDate date, Integer calendar) {
		
		ContentValues args = new ContentValues();

		args.put(PARAMETERS_TYPE, parameter);
		args.put(PARAMETERS_FLOAT_VALUE, value);
		args.put(PARAMETERS_DATE, date.toString(DATE_FORMAT));
		args.put(PARAMETERS_CALENDAR, calendar);
		
		// Float counterpart of the keyed update above.
		return mDb.update(DATABASE_TABLE_PARAMETERS, args,
				PARAMETERS_TYPE + "=? AND " + PARAMETERS_DATE + "=? AND "
						+ PARAMETERS_CALENDAR + "=?", new String[] { parameter,
						date.toString(DATE_FORMAT), calendar.toString() }) > 0;
	}
	
	public boolean changeParameterTypeDate(String parameter, LocalDate value) {
		
		ContentValues args = new ContentValues();

		args.put(PARAMETERS_TYPE, parameter);
		// Stores the date as text in stringValue on every record of this type, the form
		// getParameterTypeDate reads back.
		args.put(PARAMETERS_STRING_VALUE, value.toString(DATE_FORMAT));
		
		return mDb.update(DATABASE_TABLE_PARAMETERS, args,
				PARAMETERS_TYPE + "=?", new String[] { parameter }) > 0;
	}
	
	public boolean addParameter(String parameter, String value,
			LocalDate date, Integer calendar) {
		// Update when a text value already exists for this key, insert otherwise.
		if (getParameter(parameter, date, calendar) == null) // Parameter doesn't exist
			return createParameter(parameter, value, date, calendar) > 0;
		else
			return changeParameter(parameter, value, date, calendar);
	}
	
	public boolean addParameter(String parameter, float value, LocalDate date,
			Integer calendar) {
		// A -1 lookup result is taken as no existing record, so a new row is inserted; any other
		// value means the keyed row is updated.
		if (getParameterTypeFloat(parameter, date, calendar) == -1)
			return createParameter(parameter, value, date, calendar) > 0;
		else
			return changeParameter(parameter, value, date, calendar);
	}
	
	public boolean removeParameter(String parameter, LocalDate date,
			Integer calendar) {
		
		// Public wrapper over deleteParameter.
		return deleteParameter(parameter, date, calendar);
	}
	
	/**
	 * SAX handler that rebuilds Profile and Record rows from backup() output; currentCalendar
	 * carries the ID of the latest inserted profile, so the Record elements after it are attached
	 * to that profile.
	 */
	private class RestoreXMLHandler extends DefaultHandler {
		/**
		 * -1 until the first Profile element is seen, so Record elements before any Profile are
		 * skipped.
		 */
		int currentCalendar = -1;
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			ContentValues initialValues = new ContentValues();
			
			// The root element carries no data; other elements are handled by name, and unknown
			// names are ignored.
			if (!localName.equals("WomanLogPregnancy")) {
				if (localName.equals("Profile")) {
					initialValues.put(CALENDARS_NAME,
							attributes.getValue("name"));
					// actual and lastAccess must be present and numeric, otherwise parsing throws
					// NumberFormatException; restore does not catch it, so its transaction ends
					// without being marked successful and the earlier deletes roll back.
					initialValues.put(CALENDARS_ACTUAL, Integer
							.parseInt(attributes.getValue("actual")));
					initialValues.put(CALENDARS_LAST_ACCESS, Long
							.parseLong(attributes.getValue("lastAccess")));
					initialValues.put(CALENDARS_PREGNANCY_PERIOD_DATE,
							attributes.getValue("pregnancyPeriodDate"));
					initialValues.put(CALENDARS_PREGNANCY_PERIOD_DATE_TYPE,
							attributes.getValue("pregnancyPeriodDateType"));
					// The attribute names match the column names because backup() writes each
					// column under its own name.
					initialValues.put(CALENDARS_BABY_1_BIRTH_TYPE,
							attributes.getValue(CALENDARS_BABY_1_BIRTH_TYPE));

					mDb.insert(DATABASE_TABLE_CALENDARS, null, initialValues);

					// Reads back the new ID through MAX(ID); with AUTOINCREMENT the row just
					// inserted has the highest ID.
					String maxID = "select MAX(" + CALENDARS_ID
							+ ") from " + DATABASE_TABLE_CALENDARS;

					Cursor maxIDCursor = mDb.rawQuery(maxID, new String[] {});

					if (maxIDCursor.moveToFirst()) {

						currentCalendar = maxIDCursor.getInt(0);
					}
					maxIDCursor.close();
				} else if (localName.equals("Record")
						&& currentCalendar != -1) {
					initialValues.put(PARAMETERS_TYPE,
							attributes.getValue("type"));
					// The number arrives as text, and SQLite's REAL column affinity converts
					// numeric text to a number on insert.
					initialValues.put(PARAMETERS_FLOAT_VALUE,
							attributes.getValue("floatValue"));
					initialValues.put(PARAMETERS_STRING_VALUE,
							attributes.getValue("stringValue"));
					initialValues.put(PARAMETERS_DATE,
							attributes.getValue("date"));
					// profileID comes from the enclosing Profile rather than the XML, because
					// backup() leaves it out.
					initialValues
							.put(PARAMETERS_CALENDAR, currentCalendar);
					
					mDb.insert(DATABASE_TABLE_PARAMETERS, null, initialValues);
				}
			}
		}
	}
	
	/**
	 * Replaces all profiles and records with the content of an XML string produced by backup();
	 * returns true on success and throws otherwise.
	 */
	public boolean restore(String backup) throws Exception {
		if (!isOpen())
			open();
		// The transaction starts before clear(), so the deletes and every insert commit together
		// or not at all.
		mDb.beginTransaction();
		this.clear();

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace-aware parsing fills in localName, which the handler matches on.
			spf.setNamespaceAware(true);
			SAXParser sp;
			sp = spf.newSAXParser();
			
			XMLReader xr = sp.getXMLReader();
			RestoreXMLHandler restoreXMLHandler = new RestoreXMLHandler();

			xr.setContentHandler(restoreXMLHandler);

			// getBytes encodes the string with the platform default charset for the parser.
			xr.parse(new InputSource(new ByteArrayInputStream(backup
					.getBytes())));
			
			// Reached only when parsing completes; without this call endTransaction rolls
			// everything back.
			mDb.setTransactionSuccessful();
			
		} catch (SAXException e) {
			e.printStackTrace();
			// Checked parser exceptions are rethrown as a plain Exception that carries only the
			// message.
			throw(new Exception(e.getMessage()));
		} catch (IOException e) {
			e.printStackTrace();
			throw(new Exception(e.getMessage()));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw(new Exception(e.getMessage()));
		} finally {
			// Runs on success and on failure, committing or rolling back depending on whether
			// setTransactionSuccessful was reached.
			mDb.endTransaction();
		}
		
		return true;
	}
	
	/**
	 * Writes every profile as a Profile element with its records as nested Record elements under a
	 * WomanLogPregnancy root, and returns the XML text that restore() reads.
	 */
	public String backup() throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		if (!isOpen())
			open();
		
		String profile = "select * from " + DATABASE_TABLE_CALENDARS;
		Cursor profileCursor = mDb.rawQuery(profile, new String[] {});
		
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "WomanLogPregnancy");
			
			if (profileCursor.moveToFirst()) {
				do {
					serializer.startTag("", "Profile");
					
					for (int i = 0; i < profileCursor.getColumnCount(); i++) {
						// Null columns are left out and ID is dropped because restore assigns new
						// IDs; restore reads an absent attribute as null.
						if (profileCursor.getString(i) != null
								&& !profileCursor.getColumnName(i)
										.equalsIgnoreCase(CALENDARS_ID)) {
							serializer.attribute("",
									profileCursor.getColumnName(i),
									profileCursor.getString(i));
						}
					}
					
					String profileID = profileCursor
							.getString(profileCursor
									.getColumnIndex(CALENDARS_ID));
					
					// Records are fetched per profile with the bound profile ID, which keeps each
					// Record inside its own Profile element.
					String record = "select * from "
							+ DATABASE_TABLE_PARAMETERS + " where "
							+ PARAMETERS_CALENDAR + "=?";
					Cursor recordCursor = mDb.rawQuery(record,
							new String[] { profileID });
					
					if (recordCursor.moveToFirst()) {
						do {
							serializer.startTag("", "Record");
							
							for (int i = 0; i < recordCursor.getColumnCount(); i++) {
								// profileID is omitted because the nesting already ties the record
								// to its profile.
								if (recordCursor.getString(i) != null
										&& !recordCursor
												.getColumnName(i)
												.equalsIgnoreCase(
														PARAMETERS_CALENDAR))
									serializer.attribute("", recordCursor
											.getColumnName(i), recordCursor
											.getString(i));
							}
							serializer.endTag("", "Record");
						} while (recordCursor.moveToNext());

					}
					recordCursor.close();
					serializer.endTag("", "Profile");
					
				} while (profileCursor.moveToNext());
			}
			
			serializer.endTag("", "WomanLogPregnancy");
			serializer.endDocument();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw(new Exception(e.getMessage()));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw(new Exception(e.getMessage()));
		} catch (IOException e) {
			e.printStackTrace();
			throw(new Exception(e.getMessage()));
		} finally {
			// The profile cursor is closed on any exit; each record cursor is closed inside the
			// loop.
			profileCursor.close();
		}
		
		return writer.toString();
	}
	
	/**
	 * Handler for the baby-name XML: startElement remembers the current section and its
	 * attributes, and characters inserts a row for each text chunk using them.
	 */
	private class ImportBabyNamesXMLHandler extends DefaultHandler {
		/**
		 * database holds the ORIGIN or TOP constant itself, so the == tests compare against the
		 * same String objects that were assigned.
		 */
		String currentLanguage, currentCountry, currentYear, sex, number,
				database;
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			
			if (!localName.equals(BABYNAMES)) {
				if (localName.equals(ORIGIN)) {
					// An ORIGIN element starts a language section, and its NAME children supply
					// only the sex.
					currentLanguage = attributes.getValue(ORIGIN_LANGUAGE);
					database = ORIGIN;
				} else if (localName.equals(NAME)) {
					if (database == ORIGIN) {
						sex = attributes.getValue(ORIGIN_SEX);
					} else if (database == TOP) {
						sex = attributes.getValue(TOP_SEX);
						number = attributes.getValue(TOP_NUMBER);
					}
				} else if (localName.equals(TOP)) {
					// A TOP element starts a country section; YEAR children set the year, and
					// their NAME children also carry a rank number.
					currentCountry = attributes.getValue(TOP_COUNTRY);
					database = TOP;
				} else if (localName.equals(YEAR)) {
					currentYear = attributes.getValue(TOP_YEAR);
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			ContentValues initialValues = new ContentValues();

			// Each text callback becomes one row, with the text as the name plus the section's
			// stored language or country, year, sex and number.
			if (database == ORIGIN) {
				initialValues.put(ORIGIN_LANGUAGE, currentLanguage);
				initialValues.put(ORIGIN_SEX, sex);
				initialValues.put(ORIGIN_NAME, new String(ch, start, length));

				mDb.insert(DATABASE_TABLE_ORIGIN, null, initialValues);
			} else if (database == TOP) {
				initialValues.put(TOP_COUNTRY, currentCountry);
				initialValues.put(TOP_YEAR, currentYear);
				initialValues.put(TOP_SEX, sex);
				initialValues.put(TOP_NAME, new String(ch, start, length));
				initialValues.put(TOP_NUMBER, number);
				
				mDb.insert(DATABASE_TABLE_TOP, null, initialValues);
			}
		}
	}

	/**
	 * Reloads the Origin and Top tables from an XML stream in one transaction; on a parse or read
	 * error the stack trace is printed and the transaction rolls back, including the clear, while
	 * true is still returned.
	 */
	public boolean ImportBabyNames(InputStream inputStream) {
		if (!isOpen())
			open();
		
		mDb.beginTransaction();
		this.clearBabyNames();
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp;
			sp = spf.newSAXParser();
			
			XMLReader xr = sp.getXMLReader();
			ImportBabyNamesXMLHandler importBabyNamesXMLHandler = new ImportBabyNamesXMLHandler();
			
			xr.setContentHandler(importBabyNamesXMLHandler);

			xr.parse(new InputSource(inputStream));

			mDb.setTransactionSuccessful();
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		mDb.endTransaction();
		
		return true;
	}
	
	public Cursor getSearchNames(String language, String sex) {

		// The left join with Favorite puts the name in the favorite column when it is saved for
		// that sex and NULL otherwise, and number is NULL so the columns line up with
		// getSearchNamesFromTop. rowid is exposed as _id, the column Android's CursorAdapter
		// needs. sex is matched with LIKE, so a pattern can be passed.
		return mDb.rawQuery("SELECT origin.rowid AS _id, favorite.name AS "
				+ "favorite, NULL AS number, origin.name AS "
				+ "name, origin.sex AS sex "
				+ "FROM " + DATABASE_TABLE_ORIGIN + " AS origin LEFT OUTER JOIN "
				+ DATABASE_TABLE_FAVORITE + " AS favorite ON origin." + ORIGIN_NAME
				+ "=favorite." + FAVORITE_NAME + " AND origin." + ORIGIN_SEX
				+ "=favorite." + FAVORITE_SEX + " WHERE "
				+ "origin." + ORIGIN_LANGUAGE + "=? AND "
				+ "origin." + ORIGIN_SEX + " LIKE ? " + "ORDER BY origin."
				+ ORIGIN_NAME, new String[] { language, sex });
		
	}
	
	public Cursor getSearchNamesFromTop(String country, String topYear, String sex) {
		// number becomes a prefix, so 3 gives '3. ', and a NULL number gives an empty string
		// through IFNULL.
		return mDb.rawQuery("SELECT top.rowid AS _id, favorite.name AS "
				+ "favorite, IFNULL(top.number || \". \", \"\") AS number"
				+ ", top.name AS name, top.sex AS sex "
				+ "FROM " + DATABASE_TABLE_TOP + " AS top LEFT OUTER JOIN " + DATABASE_TABLE_FAVORITE
				+ " AS favorite ON top." + TOP_NAME + "=favorite." + FAVORITE_NAME + " AND "
				+ "top." + TOP_SEX + "=favorite." + FAVORITE_SEX + " WHERE "
				+ "top." + TOP_COUNTRY + "=? AND " + "top." + TOP_YEAR + "=? AND " + "top." + TOP_SEX
				+ " LIKE ?", new String[] { country, topYear, sex });
	}
	
	public String[] getBabyNamesLanguages() {

		Cursor mCursor = mDb.rawQuery(
				"SELECT DISTINCT " + ORIGIN_LANGUAGE + " FROM " + DATABASE_TABLE_ORIGIN,
				null);
		
		// The array is sized from the row count and filled by cursor position, so it holds each
		// distinct language once; it is empty when no names are loaded.
		String[] result = new String[mCursor.getCount()];
		
		if (mCursor.moveToFirst()) {
			do {
				result[mCursor.getPosition()] = mCursor.getString(0);
			} while (mCursor.moveToNext());
		}

		mCursor.close();
		
		return result;
	}
	
	public String[] getBabyNamesTopYear() {
		
		// Each entry joins country and year with ' - ', so country X and year Y give 'X - Y'.
		Cursor mCursor = mDb.rawQuery("SELECT DISTINCT " +
				TOP_COUNTRY + " || ' - ' || " + TOP_YEAR + " FROM " + DATABASE_TABLE_TOP, null);
		
		String[] result = new String[mCursor.getCount()];
		
		if (mCursor.moveToFirst()) {
			do {
				result[mCursor.getPosition()] = mCursor.getString(0);
			} while (mCursor.moveToNext());
		}
		
		mCursor.close();
		
		return result;
		
	}

	public Cursor getFavoriteNames() {

		// rowid is exposed as _id for cursor adapters.
		return mDb.rawQuery("SELECT rowid AS _id, "
				+ FAVORITE_NAME + " AS name, "
				+ FAVORITE_SEX + " AS sex "
				+ "FROM " + DATABASE_TABLE_FAVORITE, null);
	}

	public boolean existsFavoriteName(String name, String sex) {

		Cursor mCursor = mDb.query(DATABASE_TABLE_FAVORITE,
				new String[] { FAVORITE_NAME }, FAVORITE_NAME
						+ "=? AND " + FAVORITE_SEX + "=?", new String[] {
						name, sex }, null, null, null);
		
		boolean result;
		
		// True when at least one favorite row matches both name and sex.
		if (mCursor != null && mCursor.getCount() > 0)
			result = true;
		else
			result = false;

		mCursor.close();
		
		return result;
		
	}

	public boolean addFavoriteName(String name, String sex) {
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(FAVORITE_NAME, name);
		initialValues.put(FAVORITE_SEX, sex);
		
		// No duplicate check is made here; existsFavoriteName can be called first.
		return mDb.insert(DATABASE_TABLE_FAVORITE, null, initialValues) > 0;
		
	}

	public boolean removeFavoriteName(String name, String sex) {

		// Removes every row matching name and sex, duplicates included; true if any were removed.
		return mDb.delete(DATABASE_TABLE_FAVORITE, FAVORITE_NAME
				+ "=? AND " + FAVORITE_SEX + "=?", new String[] {
				name, sex }) > 0;
		
	}
}
