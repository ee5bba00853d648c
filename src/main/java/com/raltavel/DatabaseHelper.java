/*
 * Opens, creates and migrates the SQLite database named WeightLossDB at schema version 5 through
 * SQLiteOpenHelper. A fresh install gets the profiles, readings and targets tables from onCreate.
 * An existing file at a lower version runs each later migration step in order. Steps 2 and 3 copy
 * rows out of the legacy tables into DatabaseOldLoader's static lists, drop and recreate the
 * tables, and then reinsert the rows, so loading must come before dropping. Steps 4 and 5 add
 * single columns with ALTER TABLE. The CREATE statements appear in several places and must stay
 * identical.
 */
package com.raltavel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "WeightLossDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and each new
     * number needs its own step in onUpgrade.
     */
    private static final int DATABASE_VERSION = 5;
    Context ctx;

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context;
    }

    /**
     * The "if not exists" clauses leave any table that is already present untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        database.execSQL("create table if not exists profiles(id integer primary key autoincrement, name text not null, dob text, height double, gender text, passcode text);");
        database.execSQL("create table if not exists readings(id integer primary key autoincrement, profileId integer not null, date text not null, weight double not null, BMI double, BMR double, HBE integer, WHR double, BF double, waist double, hip double, neck double, upperLeg double, lowerLeg double, upperArm double, note text, activity text, chest double);");
        database.execSQL("create table if not exists targets(id integer primary key autoincrement, profileId integer not null, name text not null, startDate text, endDate text, hasEnd integer, targetType text, targetTypeIndex integer, targetMethod int, startWeight double, targetWeight double, startBMI double, targetBMI double, length integer);");
    }

    /**
     * The checks are separate ifs, not else-if, so steps run in sequence. For example, oldVersion
     * 2 runs the steps for 3, 4 and 5 in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        if (oldVersion < 2)
            upgradeToVersion2(database);
        if (oldVersion < 3)
            upgradeToVersion3(database);
        if (oldVersion < 4)
            upgradeToVersion4(database);
        if (oldVersion < 5)
            upgradeToVersion5(database);
    }

    private void upgradeToVersion2(SQLiteDatabase database)
    {
        // All three legacy tables are read into memory first, because the drops below delete them.
        DatabaseOldLoader.loadPersonTableV0(database);
        DatabaseOldLoader.loadHistoryTableV0(database);
        DatabaseOldLoader.loadTargetTableV0(database);

        database.execSQL("DROP TABLE IF EXISTS history");
        database.execSQL("DROP TABLE IF EXISTS person");

        // Recreate and populate profile table.
        database.execSQL("DROP TABLE IF EXISTS profiles");
        database.execSQL("create table if not exists profiles(id integer primary key autoincrement, name text not null, dob text, height double, gender text, passcode text);");

        database.execSQL("DROP TABLE IF EXISTS readings");
        database.execSQL("create table if not exists readings(id integer primary key autoincrement, profileId integer not null, date text not null, weight double not null, BMI double, BMR double, HBE integer, WHR double, BF double, waist double, hip double, neck double, upperLeg double, lowerLeg double, upperArm double, note text, activity text, chest double);");

        database.execSQL("DROP TABLE IF EXISTS targets");
        database.execSQL("create table if not exists targets(id integer primary key autoincrement, profileId integer not null, name text not null, startDate text, endDate text, hasEnd integer, targetType text, targetTypeIndex integer, targetMethod int, startWeight double, targetWeight double, startBMI double, targetBMI double, length integer);");

        // Reinserts profiles, then readings, then targets, and then clears the static lists.
        DatabaseOldLoader.loadIntoDB(database);
    }

    /**
     * Each legacy table is migrated only if it still exists, so a database already converted by
     * step 2 passes through unchanged.
     */
    private void upgradeToVersion3(SQLiteDatabase database)
    {
        if(checkTableExists(database, "person"))
        {
            DatabaseOldLoader.loadPersonTableV0(database);
            database.execSQL("DROP TABLE IF EXISTS person");
            database.execSQL("DROP TABLE IF EXISTS profiles");
            database.execSQL("create table if not exists profiles(id integer primary key autoincrement, name text not null, dob text, height double, gender text, passcode text);");
            DatabaseOldLoader.loadOldProfilesIntoDB(database);
        }
        if(checkTableExists(database, "history"))
        {
            DatabaseOldLoader.loadHistoryTableV0(database);
            database.execSQL("DROP TABLE IF EXISTS history");
            database.execSQL("DROP TABLE IF EXISTS readings");
            database.execSQL("create table if not exists readings(id integer primary key autoincrement, profileId integer not null, date text not null, weight double not null, BMI double, BMR double, HBE integer, WHR double, BF double, waist double, hip double, neck double, upperLeg double, lowerLeg double, upperArm double, note text, activity text, chest double);");
            DatabaseOldLoader.loadOldHistoryIntoDB(database);
        }
        if(checkTableExists(database, "targets"))
        {
            // Reads only the column count from the cursor metadata.
            int columns = tableColumnCount(database, "targets");
            // A targets table with fewer than 13 columns is treated as the older layout, and
            // targets is then rebuilt from it.
            if (columns < 13)
            {
                DatabaseOldLoader.loadTargetTableV0(database);
                database.execSQL("DROP TABLE IF EXISTS targets");
                database.execSQL("create table if not exists targets(id integer primary key autoincrement, profileId integer not null, name text not null, startDate text, endDate text, hasEnd integer, targetType text, targetTypeIndex integer, targetMethod int, startWeight double, targetWeight double, startBMI double, targetBMI double, length integer);");
                DatabaseOldLoader.loadOldTargetsIntoDB(database);
            }
        }
    }

    /**
     * Tables recreated by steps 2 and 3 already have chest, so this ALTER then throws
     * SQLiteException for the duplicate column. The exception is only printed, and the upgrade
     * continues.
     */
    private void upgradeToVersion4(SQLiteDatabase database)
    {
        if(checkTableExists(database, "readings"))
        {
            try
            {
                database.execSQL("ALTER TABLE readings ADD chest double DEFAULT 0");
            }
            catch (SQLiteException sqle)
            {
                sqle.printStackTrace();
            }
        }
    }

    /**
     * As in step 4, profiles recreated earlier already include passcode, so the duplicate-column
     * error is printed and skipped. Existing rows get an empty passcode.
     */
    private void upgradeToVersion5(SQLiteDatabase database)
    {
        if(checkTableExists(database, "profiles"))
        {
            try
            {
                database.execSQL("ALTER TABLE profiles ADD passcode text DEFAULT ''");
            }
            catch (SQLiteException sqle)
            {
                sqle.printStackTrace();
            }
        }
    }

    /**
     * Looks up the name in sqlite_master and returns true if at least one row matches. The cursor
     * is closed on both paths.
     */
    private boolean checkTableExists(SQLiteDatabase database, String tableName)
    {
        Cursor c = database.rawQuery(
                "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = '" + tableName + "'",
                null);
        if (c != null)
        {
            if (c.getCount() > 0)
            {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /**
     * Runs SELECT * only to read the column count from the cursor's metadata; no rows are walked.
     * Returns 0 when the cursor is null.
     */
    private int tableColumnCount(SQLiteDatabase database, String tableName)
    {
        int columns = 0;
        Cursor c = database.rawQuery(
                "SELECT * FROM " + tableName,
                null);
        if (c != null)
        {
            columns = c.getColumnCount();
            c.close();
        }
        return columns;
    }
}
