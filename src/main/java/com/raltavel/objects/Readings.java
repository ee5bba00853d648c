/*
 * Stores body measurement readings per profile in the readings table and maps rows to the Reading
 * holder class. Inserts and updates write every field of a Reading. Lookups find rows by id, by
 * date and profile, or by an inclusive date range, and return either lists or cursors that the
 * caller must close. The sort column and direction for the display cursor come from AppPreferences
 * and are mapped to fixed column names. calculateReadingStats fills the derived BMI, BMR, HBE, WHR
 * and BF fields from the reading and its profile. newReading and updateReading store those fields
 * as they are, so the stored values are computed ones only if calculateReadingStats ran first.
 */
package com.raltavel.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltavel.AppPreferences;
import com.raltavel.Globals;
import com.raltavel.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Readings
{
	//readings columns
	public final static String COLUMN_READING_ID = "id";
	/**
	 * Holds the id of the owning row in the profiles table; deleteAllReadingsForProfile and every
	 * per-profile query filter on it.
	 */
	public final static String COLUMN_READING_PROFILE_ID = "profileId";
	public final static String COLUMN_READING_DATE = "date";
	public final static String COLUMN_READING_WEIGHT = "weight";
	/**
	 * BMI, BMR, HBE, WHR and BF are derived columns that calculateReadingStats fills in.
	 */
	public final static String COLUMN_READING_BMI = "BMI";
	public final static String COLUMN_READING_BMR = "BMR";
	public final static String COLUMN_READING_HBE = "HBE";
	public final static String COLUMN_READING_WHR = "WHR";
	public final static String COLUMN_READING_BF = "BF";
	public final static String COLUMN_READING_WAIST = "waist";
	public final static String COLUMN_READING_HIP = "hip";
	public final static String COLUMN_READING_NECK = "neck";
	public final static String COLUMN_READING_UPPER_LEG = "upperLeg";
	public final static String COLUMN_READING_LOWER_LEG = "lowerLeg";
	public final static String COLUMN_READING_UPPER_ARM = "upperArm";
	public final static String COLUMN_READING_NOTE = "note";
	public final static String COLUMN_READING_ACTIVITY = "activity";
	public final static String COLUMN_READING_CHEST = "chest";
	
	public final static String TABLE_READING = "readings";
	
	/**
	 * Only profileId, date and weight are declared not null; the other measurement and stat
	 * columns accept null.
	 */
	public final static String READING_TABLE_CREATE = 
	"create table if not exists " + TABLE_READING + "("
	+ COLUMN_READING_ID + " integer primary key autoincrement, "
	+ COLUMN_READING_PROFILE_ID + " integer not null, "
	+ COLUMN_READING_DATE + " text not null, "
	+ COLUMN_READING_WEIGHT + " double not null, "
	+ COLUMN_READING_BMI + " double, "
	+ COLUMN_READING_BMR + " double, "
	+ COLUMN_READING_HBE + " integer, "
	+ COLUMN_READING_WHR + " double, "
	+ COLUMN_READING_BF + " double, "
	+ COLUMN_READING_WAIST + " double, "
	+ COLUMN_READING_HIP + " double, "
	+ COLUMN_READING_NECK + " double, "
	+ COLUMN_READING_UPPER_LEG + " double, "
	+ COLUMN_READING_LOWER_LEG + " double, "
	+ COLUMN_READING_UPPER_ARM + " double, "
	+ COLUMN_READING_NOTE + " text, "
	+ COLUMN_READING_ACTIVITY + " text, "
	+ COLUMN_READING_CHEST + " double"
	+ ");";
	
	/**
	 * Plain field holder. Its doubles default to 0.0, and those zeros are stored as they are when
	 * the reading is written.
	 */
	public static class Reading implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public int id;
		public int profileId;
		public Date date;
		public double weight;
		public double BMI;
		public double BMR;
		/**
		 * An int, matching the integer type of the HBE column.
		 */
		public int HBE;
		public double WHR;
		public double BF;
		public double waist;
		public double hip;
		public double neck;
		public double upperLeg;
		public double lowerLeg;
		public double upperArm;
		public String note;
		/**
		 * Besides being stored, activity is the input that Utils.calculateHBE reads in
		 * calculateReadingStats.
		 */
		public String activity;
		public double chest;
	}	
	
	//create new reading
	public static void newReading(Reading r)
	{
		// A null reading is ignored. r.id is not written; the database assigns the id.
		if(r != null)
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_READING_PROFILE_ID, r.profileId);
			// The date is stored as the text from Utils.dateToDatabaseDate, and every date
			// comparison in this class works on that text.
			values.put(COLUMN_READING_DATE, Utils.dateToDatabaseDate(r.date));
			values.put(COLUMN_READING_WEIGHT, r.weight);
			values.put(COLUMN_READING_BMI, r.BMI);
			values.put(COLUMN_READING_BMR, r.BMR);
			values.put(COLUMN_READING_HBE, r.HBE);
			values.put(COLUMN_READING_WHR, r.WHR);
			values.put(COLUMN_READING_BF, r.BF);
			values.put(COLUMN_READING_WAIST, r.waist);
			values.put(COLUMN_READING_HIP, r.hip);
			values.put(COLUMN_READING_NECK, r.neck);
			values.put(COLUMN_READING_UPPER_LEG, r.upperLeg);
			values.put(COLUMN_READING_LOWER_LEG, r.lowerLeg);
			values.put(COLUMN_READING_UPPER_ARM, r.upperArm);
			values.put(COLUMN_READING_CHEST, r.chest);
			values.put(COLUMN_READING_NOTE, r.note);
			values.put(COLUMN_READING_ACTIVITY, r.activity);

			Globals.dbHelper.getWritableDatabase().insert(TABLE_READING, null, values);
		}
	}
	
	//get reading with given id
	public static Reading getReading(int id)
	{
		Reading r = null;

		// Selects by primary key, so at most one row comes back. _id is added only to match the
		// other queries.
		String selectQuery = "SELECT " 
					+ COLUMN_READING_ID + " as _id, * "
					+ " FROM " + TABLE_READING
					+ " WHERE " + COLUMN_READING_ID + " = " + id;

		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst())
		{
			r = new Reading();

			r.id = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_ID));
			r.profileId = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_PROFILE_ID));
			r.date = Utils.databaseDatetoDate(cursor.getString(cursor.getColumnIndex(COLUMN_READING_DATE)));
			r.weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WEIGHT));
			r.BMI = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BMI));
			r.BMR = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BMR));
			r.HBE = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_HBE));
			r.WHR = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WHR));
			r.BF = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BF));
			r.waist = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WAIST));
			r.hip = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_HIP));
			r.neck = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_NECK));
			r.upperLeg = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_UPPER_LEG));
			r.lowerLeg = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_LOWER_LEG));
			r.upperArm = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_UPPER_ARM));
			r.chest = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_CHEST));
			// note and activity come back null when their columns are null; no empty-string
			// substitution is made here, unlike the passcode in Profiles.
			r.note = cursor.getString(cursor.getColumnIndex(COLUMN_READING_NOTE));
			r.activity = cursor.getString(cursor.getColumnIndex(COLUMN_READING_ACTIVITY));
			
		}
		cursor.close();
		
		// Null when no row has this id.
		return r;
	}
	
	//GET THE ID FROM A CURSOR
	public static int getId(Cursor c)
	{
		// Reads the id column at the cursor's current position. The cursors from this class select
		// *, so they include it next to _id.
		int id = c.getInt(c.getColumnIndex(COLUMN_READING_ID));
		return id;
	}
	
	//get reading for given date
	public static Reading getReading(Date date, int profileId)
	{
		Reading r = null;
		
		// Matches on exact equality of the converted date text, so two Date values match when
		// Utils.dateToDatabaseDate gives the same string for both.
		String selectQuery = "SELECT " 
			+ COLUMN_READING_ID + " as _id, * "
			+ " FROM " + TABLE_READING
			+ " WHERE " + COLUMN_READING_DATE + " = '" + Utils.dateToDatabaseDate(date) + "'"
			+ " AND " + COLUMN_READING_PROFILE_ID + " = " + profileId;

		if(Globals.dbHelper.getReadableDatabase() != null)
		{
			Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);
	
			// With no ORDER BY, if several readings share the date and profile, which one is read
			// first is not fixed.
			if (cursor.moveToFirst())
			{
				r = new Reading();
	
				r.id = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_ID));
				r.profileId = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_PROFILE_ID));
				r.date = Utils.databaseDatetoDate(cursor.getString(cursor.getColumnIndex(COLUMN_READING_DATE)));
				r.weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WEIGHT));
				r.BMI = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BMI));
				r.BMR = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BMR));
				r.HBE = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_HBE));
				r.WHR = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WHR));
				r.BF = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BF));
				r.waist = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WAIST));
				r.hip = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_HIP));
				r.neck = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_NECK));
				r.upperLeg = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_UPPER_LEG));
				r.lowerLeg = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_LOWER_LEG));
				r.upperArm = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_UPPER_ARM));
				r.chest = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_CHEST));
				r.note = cursor.getString(cursor.getColumnIndex(COLUMN_READING_NOTE));
				r.activity = cursor.getString(cursor.getColumnIndex(COLUMN_READING_ACTIVITY));
				
			}
			cursor.close();
		}
		
		return r;
	}

	//get all readings for selected profile id in a list if necessary
	public static List<Reading> getReadingsForProfileList(int profileId, Date from, Date to)
	{					
		List<Reading> tempReadings = new ArrayList<Reading>();
		
		// When either bound is null, no query runs and an empty list is returned.
		if(from != null && to != null)
		{
			// BETWEEN includes both ends and compares the stored date text with the converted
			// bounds as strings, so the result follows the string order of the converted dates.
			String selectQuery = "SELECT " 
				+ COLUMN_READING_ID + " as _id, * "
				+ " FROM " + TABLE_READING
				+ " WHERE " + COLUMN_READING_PROFILE_ID + " = " + profileId
				+ " AND " + COLUMN_READING_DATE + " BETWEEN '" + Utils.dateToDatabaseDate(from) 
				+ "' AND '" + Utils.dateToDatabaseDate(to) + "'";

			Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst())
			{
				do
				{
					Reading r = new Reading();
					
					r.id = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_ID));
					r.profileId = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_PROFILE_ID));
					r.date = Utils.databaseDatetoDate(cursor.getString(cursor.getColumnIndex(COLUMN_READING_DATE)));
					r.weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WEIGHT));
					r.BMI = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BMI));
					r.BMR = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BMR));
					r.HBE = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_HBE));
					r.WHR = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WHR));
					r.BF = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BF));
					r.waist = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WAIST));
					r.hip = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_HIP));
					r.neck = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_NECK));
					r.upperLeg = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_UPPER_LEG));
					r.lowerLeg = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_LOWER_LEG));
					r.upperArm = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_UPPER_ARM));
					r.chest = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_CHEST));
					r.note = cursor.getString(cursor.getColumnIndex(COLUMN_READING_NOTE));
					r.activity = cursor.getString(cursor.getColumnIndex(COLUMN_READING_ACTIVITY));
					
					tempReadings.add(r);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return tempReadings;
	}
	
	//get all readings in a list (ordered by date ascending)
		public static List<Reading> getReadingsForProfileListOrderedByDate(int profileId, Date from, Date to)
		{					
			// Unlike getReadingsForProfileList, there is no null guard; from and to go straight to
			// Utils.dateToDatabaseDate.
			List<Reading> tempReadings = new ArrayList<Reading>();
			
			// ASC on the date text sorts by string order of the stored dates, oldest first if the
			// stored format sorts that way.
			String selectQuery = "SELECT " 
				+ COLUMN_READING_ID + " as _id, * "
				+ " FROM " + TABLE_READING
				+ " WHERE " + COLUMN_READING_PROFILE_ID + " = " + profileId
				+ " AND " + COLUMN_READING_DATE + " BETWEEN '" + Utils.dateToDatabaseDate(from) 
				+ "' AND '" + Utils.dateToDatabaseDate(to) + "'"
				+ " ORDER BY " + COLUMN_READING_DATE + " ASC";

			Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst())
			{
				do
				{
					Reading r = new Reading();
					
					r.id = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_ID));
					r.profileId = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_PROFILE_ID));
					r.date = Utils.databaseDatetoDate(cursor.getString(cursor.getColumnIndex(COLUMN_READING_DATE)));
					r.weight = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WEIGHT));
					r.BMI = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BMI));
					r.BMR = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BMR));
					r.HBE = cursor.getInt(cursor.getColumnIndex(COLUMN_READING_HBE));
					r.WHR = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WHR));
					r.BF = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_BF));
					r.waist = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_WAIST));
					r.hip = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_HIP));
					r.neck = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_NECK));
					r.upperLeg = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_UPPER_LEG));
					r.lowerLeg = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_LOWER_LEG));
					r.upperArm = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_UPPER_ARM));
					r.chest = cursor.getDouble(cursor.getColumnIndex(COLUMN_READING_CHEST));
					r.note = cursor.getString(cursor.getColumnIndex(COLUMN_READING_NOTE));
					r.activity = cursor.getString(cursor.getColumnIndex(COLUMN_READING_ACTIVITY));
					
					tempReadings.add(r);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			
			return tempReadings;
		}
	
	//get reading cursor ordered by the sort preferences
	public static Cursor getReadingsForProfileCursor(int profileId, Date from, Date to, Context ctx)
	{					
		// The caller owns and must close the returned cursor. Only column constants chosen in
		// getOrderColumn and the words ASC or DESC from getOrder reach the ORDER BY clause, never
		// raw preference text.
		String selectQuery = "SELECT " 
			+ COLUMN_READING_ID + " as _id, * "
			+ " FROM " + TABLE_READING
			+ " WHERE " + COLUMN_READING_PROFILE_ID + " = " + profileId
			+ " AND " + COLUMN_READING_DATE + " BETWEEN '" + Utils.dateToDatabaseDate(from) 
			+ "' AND '" + Utils.dateToDatabaseDate(to) + "'"
			+ " ORDER BY " + getOrderColumn(ctx) + " " + getOrder(ctx);

		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);
		
		return cursor;

	}
	
	//get the reading with latest date for a profile
	public static Reading getLatestReading(int profileId)
	{
		Reading reading = null;
		
		// Sorts all of the profile's readings newest first and keeps only the first row's id,
		// which getReading then loads in full. Readings on the same date have no fixed tie order.
		String selectQuery = "SELECT " 
			+ COLUMN_READING_ID + " as _id, * "
			+ " FROM " + TABLE_READING
			+ " WHERE " + COLUMN_READING_PROFILE_ID + " = " + profileId
			+ " ORDER BY " + COLUMN_READING_DATE + " DESC";
			
		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);

		if(cursor.moveToFirst())
		{
			// A second query by id builds the Reading, so this cursor is only used to find the id.
			reading = getReading(cursor.getInt(cursor.getColumnIndex(COLUMN_READING_ID)));
		}
		cursor.close();
		
		return reading;
	}
	
	//get the reading with OLDEST date for a profile
		public static Reading getOldestReading(int profileId)
		{
			Reading reading = null;
			
			// Same steps as getLatestReading but ascending, so the first row has the earliest date
			// text.
			String selectQuery = "SELECT " 
				+ COLUMN_READING_ID + " as _id, * "
				+ " FROM " + TABLE_READING
				+ " WHERE " + COLUMN_READING_PROFILE_ID + " = " + profileId
				+ " ORDER BY " + COLUMN_READING_DATE + " ASC";
				
			Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);

			if(cursor.moveToFirst())
			{
				reading = getReading(cursor.getInt(cursor.getColumnIndex(COLUMN_READING_ID)));
			}
			cursor.close();
			
			return reading;
		}
	
	//UPDATE READING
	public static void updateReading(Reading r)
	{
		// Keyed by r.id. profileId and date are rewritten too, so an update can move a reading to
		// another profile or date. A null reading is ignored.
		if(r != null)
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_READING_PROFILE_ID, r.profileId);
			values.put(COLUMN_READING_DATE, Utils.dateToDatabaseDate(r.date));
			values.put(COLUMN_READING_WEIGHT, r.weight);
			values.put(COLUMN_READING_BMI, r.BMI);
			values.put(COLUMN_READING_BMR, r.BMR);
			values.put(COLUMN_READING_HBE, r.HBE);
			values.put(COLUMN_READING_WHR, r.WHR);
			values.put(COLUMN_READING_BF, r.BF);
			values.put(COLUMN_READING_WAIST, r.waist);
			values.put(COLUMN_READING_HIP, r.hip);
			values.put(COLUMN_READING_NECK, r.neck);
			values.put(COLUMN_READING_UPPER_LEG, r.upperLeg);
			values.put(COLUMN_READING_LOWER_LEG, r.lowerLeg);
			values.put(COLUMN_READING_UPPER_ARM, r.upperArm);
			values.put(COLUMN_READING_CHEST, r.chest);
			values.put(COLUMN_READING_NOTE, r.note);
			values.put(COLUMN_READING_ACTIVITY, r.activity);
			
			Globals.dbHelper.getWritableDatabase().update(TABLE_READING, values, COLUMN_READING_ID + "=?", new String[] { String.valueOf(r.id) });
		}
	}
	
	//delete reading with this id
	public static void deleteReading(int id)
	{		
		// Uses a bound argument; an id with no row deletes nothing.
		Globals.dbHelper.getWritableDatabase().delete(TABLE_READING, COLUMN_READING_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	//delete reading for this date and profile ID
	public static void deleteReading(Date date, int profileId)
	{
		// Removes every reading of this profile whose stored date text equals the converted date,
		// not just one.
		Globals.dbHelper.getWritableDatabase().delete(TABLE_READING, COLUMN_READING_DATE + "=? AND " + COLUMN_READING_PROFILE_ID + "=?", new String[] { Utils.dateToDatabaseDate(date), String.valueOf(profileId) });
	}
	
	//delete all readings for profile ID
	public static void deleteAllReadingsForProfile(int profileId)
	{
		// Called by Profiles.deleteProfile before the profile row is removed.
		Globals.dbHelper.getWritableDatabase().delete(TABLE_READING, Readings.COLUMN_READING_PROFILE_ID + "=?", new String[] { String.valueOf(profileId) });
	}
	
	//return the column name to order by
	private static String getOrderColumn(Context ctx)
	{
		// Maps the sort preference label to a column, ignoring case; for example "weight" gives
		// weight and "Avg Energy Expenditure" gives HBE. Any unmatched label falls back to date.
		String sortMethod = AppPreferences.getSortColumn(ctx);
		String sortColumn = COLUMN_READING_DATE;
		
		if(sortMethod.equalsIgnoreCase("Date"))
			sortColumn = COLUMN_READING_DATE;
		else if(sortMethod.equalsIgnoreCase("Weight"))
			sortColumn = COLUMN_READING_WEIGHT;
		else if(sortMethod.equalsIgnoreCase("Waist"))
			sortColumn = COLUMN_READING_WAIST;
		else if(sortMethod.equalsIgnoreCase("Hip"))
			sortColumn = COLUMN_READING_HIP;
		else if(sortMethod.equalsIgnoreCase("Neck"))
			sortColumn = COLUMN_READING_NECK;
		else if(sortMethod.equalsIgnoreCase("Chest/Bust"))
			sortColumn = COLUMN_READING_CHEST;
		else if(sortMethod.equalsIgnoreCase("Upper Leg"))
			sortColumn = COLUMN_READING_UPPER_LEG;
		else if(sortMethod.equalsIgnoreCase("Lower Leg"))
			sortColumn = COLUMN_READING_LOWER_LEG;
		else if(sortMethod.equalsIgnoreCase("Upper Arm"))
			sortColumn = COLUMN_READING_UPPER_ARM;
		else if(sortMethod.equalsIgnoreCase("BMI"))
			sortColumn = COLUMN_READING_BMI;
		else if(sortMethod.equalsIgnoreCase("BMR"))
			sortColumn = COLUMN_READING_BMR;
		else if(sortMethod.equalsIgnoreCase("Avg Energy Expenditure"))
			sortColumn = COLUMN_READING_HBE;
		else if(sortMethod.equalsIgnoreCase("Body Fat"))
			sortColumn = COLUMN_READING_BF;
		else if(sortMethod.equalsIgnoreCase("Waist-Height Ratio"))
			sortColumn = COLUMN_READING_WHR;
			
		return sortColumn;
	}
	
	//return ordering parameter for reading query
	private static String getOrder(Context ctx)
	{
		// Only a label equal to "Ascending", ignoring case, gives ASC; "Descending" and any other
		// text give the default DESC.
		String sortMethod = AppPreferences.getSortOrder(ctx);
		String order = "DESC";
		
		if(sortMethod.equalsIgnoreCase("Ascending"))
			order = "ASC";
		else if(sortMethod.equalsIgnoreCase("Descending"))
			order = "DESC";
		
		return order;
	}
	
	//calculate stats for a reading
	public static void calculateReadingStats(Reading r)
	{
		// The profile supplies height, gender and date of birth. If the reading is null or its
		// profile row is missing, the reading is left unchanged.
		Profiles.Profile p = (r != null) ? Profiles.getProfile(r.profileId) : null;
		
		if(r != null && p != null)
		{
			//calculate BMI and BMR
			r.BMI = Utils.roundNumber(Utils.calculateBMI(r.weight, p.height), 2);
			r.BMR = Utils.roundNumber(Utils.calculateBMR(r.weight, p.height, p.gender, Utils.getAge(p.dob)), 2);		
			
			//calculate HBE
			r.HBE = Utils.calculateHBE(r.activity, r.BMR);
			
			//calculate WHR
			r.WHR = Utils.roundNumber(Utils.calculateWHR(r.waist, p.height), 2);
			
			//calculate body fat
			r.BF = Utils.roundNumber(Utils.calculateBF(r.BMI, p.gender, Utils.getAge(p.dob)), 2);
		}
	}
}
