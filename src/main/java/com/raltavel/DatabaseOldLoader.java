/*
 * Moves rows from legacy tables into the current profiles, readings and targets tables during a
 * schema upgrade. Each load...V0 method reads a legacy table by column position into a static
 * list. The matching loadOld...IntoDB method inserts that list into the new table and then clears
 * it. Callers must load before dropping the legacy table and insert after creating the new one. A
 * read that fails with SQLiteException, such as a missing table, is printed, and the list keeps
 * whatever was added before the failure.
 */
package com.raltavel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;

import java.util.ArrayList;

public class DatabaseOldLoader
{
    /**
     * Each list is cleared once its rows are inserted, so a later upgrade in the same process
     * starts empty.
     */
    static ArrayList<Profiles.Profile> profiles = new ArrayList<Profiles.Profile>();
    /**
     * Readings and targets lists follow the same load, insert and clear cycle as the profiles
     * list.
     */
    static ArrayList<Readings.Reading> readings = new ArrayList<Readings.Reading>();
    static ArrayList<Targets.Target> targets = new ArrayList<Targets.Target>();

    /**
     * Profiles go first, so the preserved profile ids are in place before readings and targets
     * that point at them.
     */
    static public void loadIntoDB(SQLiteDatabase database)
    {
        loadOldProfilesIntoDB(database);
        loadOldHistoryIntoDB(database);
        loadOldTargetsIntoDB(database);
    }

    /**
     * The passcode is not put, so the new rows get the column's default.
     */
    static public void loadOldProfilesIntoDB(SQLiteDatabase database)
    {
        for (int i = 0; i < profiles.size(); i++)
        {
            ContentValues values = new ContentValues();
            // the old id, which the legacy readings and targets name
            values.put("id", profiles.get(i).id);
            values.put("name", profiles.get(i).name);
            // Every date column in this class passes through Utils.dateToDatabaseDate before it is
            // inserted.
            values.put("dob", Utils.dateToDatabaseDate(profiles.get(i).dob));
            values.put("height", profiles.get(i).height);
            values.put("gender", profiles.get(i).gender);

            database.insert("profiles", null, values);
        }
        profiles.clear();
    }

    /**
     * No id is put, so each reading gets a fresh autoincrement id. Its profileId keeps the legacy
     * value, which matches the profile id preserved above. chest is not put, so it gets the column
     * default.
     */
    static public void loadOldHistoryIntoDB(SQLiteDatabase database)
    {
        for (int i = 0; i < readings.size(); i++)
        {
            ContentValues values = new ContentValues();
            values.put("profileId", readings.get(i).profileId);
            values.put("date", Utils.dateToDatabaseDate(readings.get(i).date));
            values.put("weight", readings.get(i).weight);
            values.put("BMI", readings.get(i).BMI);
            values.put("BMR", readings.get(i).BMR);
            values.put("HBE", readings.get(i).HBE);
            values.put("WHR", readings.get(i).WHR);
            values.put("BF", readings.get(i).BF);
            values.put("waist", readings.get(i).waist);
            values.put("hip", readings.get(i).hip);
            values.put("neck", readings.get(i).neck);
            values.put("upperLeg", readings.get(i).upperLeg);
            values.put("lowerLeg", readings.get(i).lowerLeg);
            values.put("upperArm", readings.get(i).upperArm);
            values.put("note", readings.get(i).note);
            values.put("activity", readings.get(i).activity);

            database.insert("readings", null, values);
        }
        readings.clear();
    }

    /**
     * Targets also get fresh ids. Their profileId carries over unchanged from the legacy row.
     */
    static public void loadOldTargetsIntoDB(SQLiteDatabase database)
    {
        for (int i = 0; i < targets.size(); i++)
        {
            ContentValues values = new ContentValues();
            values.put("profileId", targets.get(i).profileId);
            values.put("name", targets.get(i).name);
            values.put("startDate", Utils.dateToDatabaseDate(targets.get(i).start));
            values.put("endDate", Utils.dateToDatabaseDate(targets.get(i).end));
            values.put("hasEnd", targets.get(i).hasEnd);
            values.put("targetType", targets.get(i).targetType);
            values.put("targetTypeIndex", targets.get(i).targetTypeIndex);
            values.put("targetMethod", targets.get(i).targetMethod);
            values.put("startWeight", targets.get(i).startWeight);
            values.put("targetWeight", targets.get(i).targetWeight);
            values.put("startBMI", targets.get(i).startBMI);
            values.put("targetBMI", targets.get(i).targetBMI);
            values.put("length", targets.get(i).length);

            database.insert("targets", null, values);
        }
        targets.clear();
    }

    /**
     * Reads each column by position, not by name, so this depends on the legacy person column
     * order.
     */
    static public void loadPersonTableV0(SQLiteDatabase database)
    {
        String selectQuery = "SELECT * FROM person";

        try
        {
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    Profiles.Profile p = new Profiles.Profile();
                    p.id = cursor.getInt(0);
                    p.name = cursor.getString(15);
                    // Legacy date strings go through Utils.databaseDateOldtoDate;
                    // loadOldProfilesIntoDB later converts them with dateToDatabaseDate.
                    p.dob = Utils.databaseDateOldtoDate(cursor.getString(1));
                    p.height = cursor.getDouble(4);
                    p.gender = cursor.getString(2);
                    profiles.add(p);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException sqle)
        {
            sqle.printStackTrace();
        }

    }

    /**
     * Reads history by position. Column 12 holds the owning profile id and column 0 the date.
     */
    static public void loadHistoryTableV0(SQLiteDatabase database)
    {
        String selectQuery = "SELECT * FROM history";

        try
        {
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    Readings.Reading r = new Readings.Reading();
                    r.profileId = cursor.getInt(12);
                    r.date = Utils.databaseDateOldtoDate(cursor.getString(0));
                    r.weight = cursor.getDouble(1);
                    r.BMI = cursor.getDouble(2);
                    r.BMR = cursor.getDouble(3);
                    r.HBE = cursor.getInt(4);
                    r.WHR = cursor.getDouble(5);
                    r.BF = cursor.getDouble(6);
                    r.waist = cursor.getDouble(7);
                    r.hip = cursor.getDouble(8);
                    r.neck = cursor.getDouble(9);
                    // Legacy history rows have no limb measurements, so these are set to zero.
                    r.upperLeg = 0.0;
                    r.lowerLeg = 0.0;
                    r.upperArm = 0.0;
                    r.note = cursor.getString(10);
                    r.activity = cursor.getString(11);
                    readings.add(r);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException sqle)
        {
            sqle.printStackTrace();
        }

    }

    /**
     * Reads the older targets layout by position. Every migrated target is given the same fixed
     * type, method and end flag below.
     */
    static public void loadTargetTableV0(SQLiteDatabase database)
    {
        try
        {
            String selectQuery = "SELECT * FROM targets";
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    int profileId = cursor.getInt(8);
                    Targets.Target t = new Targets.Target();
                    t.profileId = profileId;
                    // Only a row with exactly 10 columns carries a name, in column 9. Narrower
                    // layouts get "No Name".
                    if (cursor.getColumnCount() == 10)
                        t.name = cursor.getString(9);
                    else
                        t.name = "No Name";
                    t.start = Utils.databaseDateOldtoDate(cursor.getString(5));
                    t.end = Utils.databaseDateOldtoDate(cursor.getString(6));
                    // Every legacy target becomes a weight target with an end date, type index 0
                    // and method 1.
                    t.hasEnd = true;
                    t.targetType = "Weight";
                    t.targetTypeIndex = 0;
                    t.targetMethod = 1;
                    t.startWeight = cursor.getDouble(2);
                    t.startBMI = cursor.getDouble(4);
                    t.targetWeight = cursor.getDouble(1);
                    t.targetBMI = cursor.getDouble(3);
                    t.length = cursor.getInt(7);
                    // A null name read from column 9 is also replaced with "No Name".
                    if (t.name == null)
                        t.name = "No Name";

                    targets.add(t);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (SQLiteException sqle)
        {
            sqle.printStackTrace();
        }
    }
}
