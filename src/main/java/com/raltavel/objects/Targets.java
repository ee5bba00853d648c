/*
 * Stores targets for a profile (name, start and end dates, weights, BMI values, length) in a
 * SQLite table through the shared Globals.dbHelper, mapping each row to and from the serializable
 * Target holder. The column constants build TARGET_TABLE_CREATE and also name the fields in every
 * insert, update and cursor read, so renaming a column here changes the schema and every query at
 * once. Writes go through ContentValues with dates turned into text by Utils.dateToDatabaseDate,
 * and reads turn them back with Utils.databaseDatetoDate, so those two Utils methods must stay
 * inverse. Queries alias id as _id so a cursor can also feed Android list adapters, which look for
 * that column.
 */
package com.raltavel.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.raltavel.Globals;
import com.raltavel.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is a static class that stores and reads targets in the database.
 * 
 */
public class Targets {
	/**
	 * Target table -- Table name.
	 * 
	 * 
	 */
	public static final String TABLE_TARGETS = "targets";
	/**
	 * Target table -- Table Key.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_ID = "id";
	/**
	 * Target table -- TargetProfileId.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_PROFILE_ID = "profileId";
	/**
	 * Target table -- TargetName.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_NAME = "name";
	/**
	 * Target table -- TargetStartDate.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_START_DATE = "startDate";
	/**
	 * Target table -- TargetEndDate.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_END_DATE = "endDate";
	/**
	 * Target table -- TargetHasEnd.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_HAS_END = "hasEnd";
	/**
	 * Target table -- TargetType.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_TYPE = "targetType";
	/**
	 * Target table -- TargetTypeIndex.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_TYPE_INDEX = "targetTypeIndex";
	/**
	 * Target table -- TargetMethod.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_METHOD = "targetMethod";
	/**
	 * Target table -- StartWeight.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_START_WEIGHT = "startWeight";
	/**
	 * Target table -- TargetWeight.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_TARGET_WEIGHT = "targetWeight";
	/**
	 * Target table -- StartBMI.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_START_BMI = "startBMI";
	/**
	 * Target table -- TargetBMI.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_TARGET_BMI = "targetBMI";
	/**
	 * Target table -- Length of target.
	 * 
	 * 
	 */
	public static final String COLUMN_TARGET_LENGTH = "length";

	/**
	 * Target table -- Create table.
	 * 
	 * 
	 */
	public static final String TARGET_TABLE_CREATE = "create table if not exists "
			+ TABLE_TARGETS
			+ "("
			+ COLUMN_TARGET_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_TARGET_PROFILE_ID
			+ " integer not null, "
			+ COLUMN_TARGET_NAME
			+ " text not null, "
			+ COLUMN_TARGET_START_DATE
			+ " text, "
			+ COLUMN_TARGET_END_DATE
			+ " text, "
			+ COLUMN_TARGET_HAS_END
			+ " integer, "
			+ COLUMN_TARGET_TYPE
			+ " text, "
			+ COLUMN_TARGET_TYPE_INDEX
			+ " integer, "
			+ COLUMN_TARGET_METHOD
			+ " int, "
			+ COLUMN_TARGET_START_WEIGHT
			+ " double, "
			+ COLUMN_TARGET_TARGET_WEIGHT
			+ " double, "
			+ COLUMN_TARGET_START_BMI
			+ " double, "
			+ COLUMN_TARGET_TARGET_BMI
			+ " double, "
			+ COLUMN_TARGET_LENGTH
			+ " integer" 
			+ ");";

	/**
	 * newTarget - Adds a target to the database.
	 * 
	 * @param t
	 *            Target for adding.
	 */
	public static void newTarget(Target t) {
		// A null target is ignored without any effect; t.id is never written, so the autoincrement
		// key picks the new row's id.
		if (t != null) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_TARGET_PROFILE_ID, t.profileId);
			values.put(COLUMN_TARGET_NAME, t.name);
			// Dates are stored as text produced by Utils, and the readers parse them back with
			// Utils.databaseDatetoDate, so both sides must agree on the format.
			values.put(COLUMN_TARGET_START_DATE,
					Utils.dateToDatabaseDate(t.start));
			values.put(COLUMN_TARGET_END_DATE, Utils.dateToDatabaseDate(t.end));
			// hasEnd goes in as a Boolean, which SQLite keeps as 1 or 0 in the integer column; the
			// readers turn it back with a greater-than-zero test.
			values.put(COLUMN_TARGET_HAS_END, t.hasEnd);
			values.put(COLUMN_TARGET_TYPE, t.targetType);
			values.put(COLUMN_TARGET_TYPE_INDEX, t.targetTypeIndex);
			values.put(COLUMN_TARGET_METHOD, t.targetMethod);
			values.put(COLUMN_TARGET_START_WEIGHT, t.startWeight);
			values.put(COLUMN_TARGET_TARGET_WEIGHT, t.targetWeight);
			values.put(COLUMN_TARGET_START_BMI, t.startBMI);
			values.put(COLUMN_TARGET_TARGET_BMI, t.targetBMI);
			values.put(COLUMN_TARGET_LENGTH, t.length);
			// The row id returned by insert is not kept and the passed Target keeps its old id, so
			// a caller that needs the new id must read it back from the table.
			Globals.dbHelper.getWritableDatabase().insert(TABLE_TARGETS, null,
					values);
		}
	}

	/**
	 * getTarget - Returns target for specified id.
	 * 
	 * @param id
	 *            Table id field.
	 * 
	 * @return Target, or null if none was found.
	 */
	public static Target getTarget(int id) {
		// Stays null when no row has this id, which is what the caller receives on a miss.
		Target t = null;
		// The id is an int, so concatenation yields plain digits in the SQL; the _id alias
		// duplicates the key, and the * still returns the id column read below.
		String selectQuery = "SELECT " + COLUMN_TARGET_ID + " as _id, * FROM "
				+ TABLE_TARGETS + " WHERE " + COLUMN_TARGET_ID + " = " + id;
		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(
				selectQuery, null);
		// moveToFirst is false on an empty result, so the mapping is skipped; because id is the
		// primary key at most one row can match.
		if (cursor.moveToFirst()) {
			t = new Target();
			// Every column is looked up by name with getColumnIndex, so the column order in the
			// table does not matter; this mapping must be kept in step with
			// getTargetsForProfileList and with both writers.
			t.id = cursor.getInt(cursor.getColumnIndex(COLUMN_TARGET_ID));
			t.profileId = cursor.getInt(cursor
					.getColumnIndex(COLUMN_TARGET_PROFILE_ID));
			t.name = cursor.getString(cursor.getColumnIndex(COLUMN_TARGET_NAME));
			t.start = Utils.databaseDatetoDate(cursor.getString(cursor
					.getColumnIndex(COLUMN_TARGET_START_DATE)));
			t.end = Utils.databaseDatetoDate(cursor.getString(cursor
					.getColumnIndex(COLUMN_TARGET_END_DATE)));
			// Any stored value above zero counts as true, matching the 1 that newTarget and
			// updateTarget store for true.
			t.hasEnd = cursor
					.getInt(cursor.getColumnIndex(COLUMN_TARGET_HAS_END)) > 0;
			t.targetType = cursor.getString(cursor
					.getColumnIndex(COLUMN_TARGET_TYPE));
			t.targetTypeIndex = cursor.getInt(cursor
					.getColumnIndex(COLUMN_TARGET_TYPE_INDEX));
			t.targetMethod = cursor.getInt(cursor.getColumnIndex(COLUMN_TARGET_METHOD));
			t.startWeight = cursor.getDouble(cursor.getColumnIndex(COLUMN_TARGET_START_WEIGHT));
			t.startBMI = cursor.getDouble(cursor.getColumnIndex(COLUMN_TARGET_START_BMI));
			t.targetWeight = cursor.getDouble(cursor.getColumnIndex(COLUMN_TARGET_TARGET_WEIGHT));
			t.targetBMI = cursor.getDouble(cursor.getColumnIndex(COLUMN_TARGET_TARGET_BMI));
			t.length = cursor.getInt(cursor
					.getColumnIndex(COLUMN_TARGET_LENGTH));
		}
		// The cursor is closed on both the found and the not-found path before the result is
		// returned.
		cursor.close();

		return t;
	}

	/**
	 * getTargets - Returns all the targets for a profile
	 * 
	 * @param profileId
	 *            Profile id for retrieving targets.
	 * 
	 * @return Cursor with query.
	 */
	public static Cursor getTargetsForProfileCursor(int profileId) {
		// Unlike the other readers this returns the cursor still open and positioned before the
		// first row, so the caller owns it and must close it; the _id alias lets it back a
		// CursorAdapter.
		String selectQuery = "SELECT " + COLUMN_TARGET_ID + " as _id, * FROM "
				+ TABLE_TARGETS + " WHERE " + COLUMN_TARGET_PROFILE_ID + " = "
				+ profileId;
		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(
				selectQuery, null);
		return cursor;
	}
	
	/**
	 * getTargets - Returns all the targets for a profile
	 * 
	 * @param profileId
	 *            Profile id for retrieving targets.
	 * 
	 * @return List<Target>.
	 */
	public static List<Target> getTargetsForProfileList(int profileId) {
		// An empty list, not null, is returned when the profile has no targets.
		List<Target> tempTargets = new ArrayList<Target>();
		String selectQuery = "SELECT " + COLUMN_TARGET_ID + " as _id, * FROM "
				+ TABLE_TARGETS + " WHERE " + COLUMN_TARGET_PROFILE_ID + " = "
				+ profileId;
		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery(
				selectQuery, null);
		// The do-while maps the current row before calling moveToNext, so each row is read once
		// and the loop ends when moveToNext returns false after the last row.
		if (cursor.moveToFirst()) {
			do {
				Target t = new Target();
				// Same by-name mapping as getTarget; a change to one reader has to be mirrored in
				// the other.
				t.id = cursor.getInt(cursor.getColumnIndex(COLUMN_TARGET_ID));
				t.profileId = cursor.getInt(cursor
						.getColumnIndex(COLUMN_TARGET_PROFILE_ID));
				t.name = cursor.getString(cursor.getColumnIndex(COLUMN_TARGET_NAME));
				t.start = Utils.databaseDatetoDate(cursor.getString(cursor
						.getColumnIndex(COLUMN_TARGET_START_DATE)));
				t.end = Utils.databaseDatetoDate(cursor.getString(cursor
						.getColumnIndex(COLUMN_TARGET_END_DATE)));
				t.hasEnd = cursor
						.getInt(cursor.getColumnIndex(COLUMN_TARGET_HAS_END)) > 0;
				t.targetType = cursor.getString(cursor
						.getColumnIndex(COLUMN_TARGET_TYPE));
				t.targetTypeIndex = cursor.getInt(cursor
						.getColumnIndex(COLUMN_TARGET_TYPE_INDEX));
				t.targetMethod = cursor.getInt(cursor.getColumnIndex(COLUMN_TARGET_METHOD));
				t.startWeight = cursor.getDouble(cursor.getColumnIndex(COLUMN_TARGET_START_WEIGHT));
				t.startBMI = cursor.getDouble(cursor.getColumnIndex(COLUMN_TARGET_START_BMI));
				t.targetWeight = cursor.getDouble(cursor.getColumnIndex(COLUMN_TARGET_TARGET_WEIGHT));
				t.targetBMI = cursor.getDouble(cursor.getColumnIndex(COLUMN_TARGET_TARGET_BMI));
				t.length = cursor.getInt(cursor
						.getColumnIndex(COLUMN_TARGET_LENGTH));
				tempTargets.add(t);
			} while (cursor.moveToNext());
		}
		// Closing here is possible because every value has already been copied into the Target
		// objects in the list.
		cursor.close();
		return tempTargets;
	}

	/**
	 * getId - Return id field in dbtable for cursor.
	 * 
	 * @param c
	 *            Cursor with info on db table object.
	 * 
	 * @return id.
	 */
	public static int getId(Cursor c) {
		// Reads the id column of the cursor's current row, so the cursor must already be moved
		// onto a row; cursors from getTargetsForProfileCursor carry both id and _id.
		int id = c.getInt(c.getColumnIndex(COLUMN_TARGET_ID));
		return id;
	}

	/**
	 * updateTarget - Updates a target in the table.
	 * 
	 * @param t
	 *            Target to be updated.
	 */
	public static void updateTarget(Target t) {
		// Every column except the key is rewritten from t, so all stored fields are replaced; the
		// row is chosen by t.id, and an id with no row changes nothing.
		if (t != null) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_TARGET_PROFILE_ID, t.profileId);
			values.put(COLUMN_TARGET_NAME, t.name);
			values.put(COLUMN_TARGET_START_DATE,
					Utils.dateToDatabaseDate(t.start));
			values.put(COLUMN_TARGET_END_DATE, Utils.dateToDatabaseDate(t.end));
			values.put(COLUMN_TARGET_HAS_END, t.hasEnd);
			values.put(COLUMN_TARGET_TYPE, t.targetType);
			values.put(COLUMN_TARGET_TYPE_INDEX, t.targetTypeIndex);
			values.put(COLUMN_TARGET_METHOD, t.targetMethod);
			values.put(COLUMN_TARGET_START_WEIGHT, t.startWeight);
			values.put(COLUMN_TARGET_TARGET_WEIGHT, t.targetWeight);
			values.put(COLUMN_TARGET_START_BMI, t.startBMI);
			values.put(COLUMN_TARGET_TARGET_BMI, t.targetBMI);
			values.put(COLUMN_TARGET_LENGTH, t.length);
			Globals.dbHelper.getWritableDatabase().update(TABLE_TARGETS,
					values, COLUMN_TARGET_ID + "=?",
					new String[] { String.valueOf(t.id) });
		}
	}

	/**
	 * deleteTarget - Deletes a target in the table.
	 * 
	 * @param id
	 *            Id of target to delete.
	 */
	public static void deleteTarget(int id) {
		// Removes at most one row because id is the primary key; an unknown id deletes nothing.
		Globals.dbHelper.getWritableDatabase().delete(TABLE_TARGETS,
				COLUMN_TARGET_ID + "=?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * deleteAllTargetsForProfile - Deletes all the targets for a profile.
	 * 
	 * @param profileId
	 */
	public static void deleteAllTargetsForProfile(int profileId) {
		// Removes every target row whose profileId matches; a profile with no targets leaves the
		// table unchanged.
		Globals.dbHelper.getWritableDatabase().delete(TABLE_TARGETS,
				COLUMN_TARGET_PROFILE_ID + "=?", new String[] { String.valueOf(profileId) });
	}

	/*
	 * Target Object.
	 */
	public static class Target implements Serializable {
		/**
		 * Java serialization checks this number when a Target is read back; the public fields
		 * mirror the table columns one to one, and id is meaningful only on objects read from the
		 * table.
		 */
		private static final long serialVersionUID = 1L;
		public int id;
		public int profileId;
		public String name;
		public Date start;
		public Date end;
		/**
		 * hasEnd is a separate flag from end; both writers store end whether or not hasEnd is set.
		 */
		public boolean hasEnd;
		public String targetType;
		public int targetTypeIndex;
		public double startWeight;
		public double targetWeight;
		public double startBMI;
		public double targetBMI;
		public int length;
		public int targetMethod;
	}
}
