/*
 * Stores and loads user profiles in the SQLite table profiles through the shared Globals.dbHelper,
 * and converts between table rows and the Profile holder class. A static currentProfileId keeps
 * the selected profile in memory. setCurrentProfile and setNewestProfile change it, and
 * getCurrentProfile reads the matching row again on every call. Dates of birth go through the
 * Utils date helpers on write and on read, and a passcode stored as null is read back as an empty
 * string. Deleting a profile first removes its readings and targets through Readings and Targets,
 * then removes the profile row.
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

public class Profiles
{
	/**
	 * These names serve both as schema column names and as ContentValues keys, so renaming one
	 * changes the table layout and every query together.
	 */
	public final static String COLUMN_PROFILE_ID = "id";
	public final static String COLUMN_PROFILE_NAME = "name";
	public final static String COLUMN_PROFILE_DOB = "dob";
	public final static String COLUMN_PROFILE_HEIGHT = "height";
	public final static String COLUMN_PROFILE_GENDER = "gender";
	public final static String COLUMN_PROFILE_PASSCODE = "passcode";
	
	//TABLE
	public final static String TABLE_PROFILE = "profiles";
	
	//create statements
	public final static String PROFILE_TABLE_CREATE = 
			"create table if not exists " + TABLE_PROFILE + "("
			+ COLUMN_PROFILE_ID + " integer primary key autoincrement, "
			+ COLUMN_PROFILE_NAME + " text not null, "
			+ COLUMN_PROFILE_DOB + " text, "
			+ COLUMN_PROFILE_HEIGHT + " double, "
			+ COLUMN_PROFILE_GENDER + " text, "
			+ COLUMN_PROFILE_PASSCODE + " text"
			+ ");";
	
	/**
	 * Starts at -1, which no autoincrement row id in SQLite takes, so getCurrentProfile returns
	 * null until an id is set. The value lives only in memory.
	 */
	static int currentProfileId = -1;
	
	/**
	 * Plain field holder with no logic. serialVersionUID is fixed at 1, so changing the fields
	 * changes the serialized form without changing the version.
	 */
	public static class Profile implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
		/**
		 * Stored as text after Utils.dateToDatabaseDate and parsed back with
		 * Utils.databaseDatetoDate.
		 */
		public Date dob;
		public double height;
		public String gender;
		/**
		 * Profiles read through getProfile or getAllProfilesList never hold null here, because a
		 * null column becomes "".
		 */
		public String passcode;
	}

	public static void setCurrentProfile(int id)
	{
		// Changes only the in-memory selection; unlike setNewestProfile, it writes nothing to
		// AppPreferences.
		currentProfileId = id;
	}
	
	//get the newest profile from db
	public static void setNewestProfile(Context ctx)
	{
		// The query has no ORDER BY, so moveToLast picks whichever row SQLite returns last.
		String selectQuery = "SELECT * FROM " + TABLE_PROFILE;
		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);
		
		// On an empty table the previous currentProfileId, possibly -1, is kept and is still
		// written as the default profile below.
		if(cursor.moveToLast())
		{			
			currentProfileId = cursor.getInt(cursor.getColumnIndex(COLUMN_PROFILE_ID));
		}
		cursor.close();
		
		//set default profile
		AppPreferences.setDefaultProfile(currentProfileId, ctx);
	}
	
	//return the current profile
	public static Profile getCurrentProfile()
	{
		// Queries the database on each call and returns null when no row has the current id.
		return getProfile(currentProfileId);
	}
	
	//return id of current profile
	public static int getCurrentProfileId()
	{
		return currentProfileId;
	}
	
	//add profile
	public static void addProfile(Profile profile)
	{
		// A null profile is ignored. profile.id is not read; the database assigns the new id, and
		// that id is not written back into the object.
		if(profile != null)
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_PROFILE_NAME, profile.name);
			values.put(COLUMN_PROFILE_DOB, Utils.dateToDatabaseDate(profile.dob));
			values.put(COLUMN_PROFILE_HEIGHT, profile.height);
			values.put(COLUMN_PROFILE_GENDER, profile.gender);
			values.put(COLUMN_PROFILE_PASSCODE, profile.passcode);
			
			Globals.dbHelper.getWritableDatabase().insert(TABLE_PROFILE, null, values);
		}
	}

	//get the profile from db id
	public static Profile getProfile(int id)
	{
		Profile p = null;
		
		// The int id is concatenated into the SQL text, so no quoting is involved.
		String selectQuery = "SELECT * FROM " + TABLE_PROFILE+ " WHERE " + COLUMN_PROFILE_ID + " = " + id;
		if(Globals.dbHelper.getReadableDatabase() != null)
		{
			Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);
	
			// id is the primary key, so at most one row matches.
			if (cursor.moveToFirst())
			{
				p = new Profile();
	
				p.id = cursor.getInt(cursor.getColumnIndex(COLUMN_PROFILE_ID));
				p.name = cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_NAME));
				p.dob = Utils.databaseDatetoDate(cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_DOB)));
				p.height = cursor.getDouble(cursor.getColumnIndex(COLUMN_PROFILE_HEIGHT));
				p.gender = cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_GENDER));
				p.passcode = cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_PASSCODE));
				
				if(p.passcode == null)
					p.passcode = "";
				
			}
			cursor.close();
		}
		// Null when the id has no row or when getReadableDatabase returned null.
		return p;
	}

	public static Cursor getAllProfiles()
	{	
		// Aliasing id as _id gives the cursor the column that Android's CursorAdapter needs. The
		// caller owns the returned cursor and must close it.
		String selectQuery = "SELECT " 
		+ COLUMN_PROFILE_ID + " as _id, * "
		+ " FROM " + TABLE_PROFILE;

		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);

		return cursor;
	}
	
	//return all profiles in a list if necessary
	public static List<Profile> getAllProfilesList()
	{
		// An empty table gives an empty list, never null.
		List<Profile> tempProfiles = new ArrayList<Profile>();
		
		String selectQuery = "SELECT " 
		+ COLUMN_PROFILE_ID + " as _id, * "
		+ " FROM " + TABLE_PROFILE;

		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst())
		{
			do
			{
				Profile p = new Profile();
				
				p.id = cursor.getInt(cursor.getColumnIndex(COLUMN_PROFILE_ID));
				p.name = cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_NAME));
				p.dob = Utils.databaseDatetoDate(cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_DOB)));
				p.height = cursor.getDouble(cursor.getColumnIndex(COLUMN_PROFILE_HEIGHT));
				p.gender = cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_GENDER));
				p.passcode = cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_PASSCODE));
				
				if(p.passcode == null)
					p.passcode = "";
				
				tempProfiles.add(p);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		return tempProfiles;
	}
	
	//GET THE ID FROM A CURSOR
	public static int getId(Cursor c)
	{
		// Reads the id column at the cursor's current position; cursors from getAllProfiles carry
		// it through the * in the select.
		int id = c.getInt(c.getColumnIndex(COLUMN_PROFILE_ID));
		return id;
	}
	
	//UPDATE PROFILE
	public static void updateProfile(Profile profile)
	{
		// Overwrites all five data columns of the row whose id equals profile.id. A null passcode
		// is stored as null.
		if(profile != null)
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_PROFILE_NAME, profile.name);
			values.put(COLUMN_PROFILE_DOB, Utils.dateToDatabaseDate(profile.dob));
			values.put(COLUMN_PROFILE_HEIGHT, profile.height);
			values.put(COLUMN_PROFILE_GENDER, profile.gender);
			values.put(COLUMN_PROFILE_PASSCODE, profile.passcode);
			
			Globals.dbHelper.getWritableDatabase().update(TABLE_PROFILE, values, COLUMN_PROFILE_ID + " = ?", new String[] { String.valueOf(profile.id) });
		}
	}
	
	//DELETE PROFILE
	public static void deleteProfile(Profile profile)
	{
		// Readings and targets with this profile id are deleted before the profile row itself.
		if(profile != null)
		{
			//delete all readings AND targets for this profile
			Readings.deleteAllReadingsForProfile(profile.id);
			Targets.deleteAllTargetsForProfile(profile.id);
			
			//now delete profile
			Globals.dbHelper.getWritableDatabase().delete(TABLE_PROFILE, COLUMN_PROFILE_ID + " = ?", new String[] { String.valueOf(profile.id) });
		}
	}
	
	public static void setPassCode(String passcode, int profileId)
	{
		// Updates only the passcode column. An id with no row changes nothing.
		ContentValues values = new ContentValues();
		values.put(Profiles.COLUMN_PROFILE_PASSCODE, passcode);
		
		Globals.dbHelper.getWritableDatabase().update(Profiles.TABLE_PROFILE, values, Profiles.COLUMN_PROFILE_ID + " = ?", new String[] { String.valueOf(profileId) });
	}
}
