/*
 * Stores and reads the app's user settings in the default SharedPreferences through static getter
 * and setter pairs, each tied to a fixed string key. Every getter supplies its own default when
 * the key has never been written, and every setter writes with commit(), which blocks until the
 * value is on disk. The history column flags travel as a boolean array whose layout depends on
 * Globals.version: 13 slots in PRO and 9 otherwise. The getter and setter use that same layout, so
 * a caller must build the array for the current edition. The chart plot and interval are each
 * saved twice, as a label and as a position, and read back separately.
 */
package com.raltavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class AppPreferences
{
    /**
     * Returns the saved height unit, or "m" when nothing has been stored yet.
     */
    static public String getHeightUnit(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("heightUnits", "m");
    }

    /**
     * commit() writes synchronously and returns a success flag, which is ignored here.
     */
    static public void setHeightUnit(String unit, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putString("heightUnits", unit).commit();
    }

    /**
     * Returns the saved weight unit, or "Kg" when nothing has been stored yet.
     */
    static public String getWeightUnit(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("weightUnits", "Kg");
    }

    static public void setWeightUnit(String unit, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putString("weightUnits", unit).commit();
    }

    /**
     * Saves the id of the profile to use by default; getDefaultProfile reads it back.
     */
    static public void setDefaultProfile(int id, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putInt("defaultProfileId", id).commit();
    }

    /**
     * Returns -1 until a default profile has been saved, so callers must treat -1 as no profile.
     */
    static public int getDefaultProfile(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getInt("defaultProfileId", -1);
    }

    /**
     * Slots 0 to 3 are weight, waist, hip and neck in both editions. In PRO, slots 4 to 7 hold the
     * four limb and chest measures and 8 to 12 the derived values; otherwise slots 4 to 8 hold the
     * derived values. An array shorter than 13 in PRO, or 9 otherwise, throws
     * ArrayIndexOutOfBoundsException.
     */
    static public void setDefaultHistoryColumns(boolean[] columns, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Each flag is its own edit and commit, so each one is a separate disk write; if a later
        // write fails, the earlier flags are already stored.
        settings.edit().putBoolean("weightColumn", columns[0]).commit();
        settings.edit().putBoolean("waistColumn", columns[1]).commit();
        settings.edit().putBoolean("hipColumn", columns[2]).commit();
        settings.edit().putBoolean("neckColumn", columns[3]).commit();

        // The same edition test as in getDefaultHistoryColumns picks the slot mapping, so the pair
        // only round-trips while the edition stays the same.
        if (Globals.version == Globals.VERSION.PRO)
        {
            settings.edit().putBoolean("chestColumn", columns[4]).commit();
            settings.edit().putBoolean("upperLegColumn", columns[5]).commit();
            settings.edit().putBoolean("lowerLegColumn", columns[6]).commit();
            settings.edit().putBoolean("upperArmColumn", columns[7]).commit();
            settings.edit().putBoolean("bmiColumn", columns[8]).commit();
            settings.edit().putBoolean("bmrColumn", columns[9]).commit();
            settings.edit().putBoolean("hbeColumn", columns[10]).commit();
            settings.edit().putBoolean("bfColumn", columns[11]).commit();
            settings.edit().putBoolean("whrColumn", columns[12]).commit();
        }
        else
        {
            // Outside PRO the four PRO-only measures are forced off, so a later read in PRO shows
            // them hidden.
            settings.edit().putBoolean("chestColumn", false).commit();
            settings.edit().putBoolean("upperLegColumn", false).commit();
            settings.edit().putBoolean("lowerLegColumn", false).commit();
            settings.edit().putBoolean("upperArmColumn", false).commit();
            // For example, in the free layout columns[4] is saved as bmiColumn, the key that PRO
            // reads into columns[8].
            settings.edit().putBoolean("bmiColumn", columns[4]).commit();
            settings.edit().putBoolean("bmrColumn", columns[5]).commit();
            settings.edit().putBoolean("hbeColumn", columns[6]).commit();
            settings.edit().putBoolean("bfColumn", columns[7]).commit();
            settings.edit().putBoolean("whrColumn", columns[8]).commit();
        }
    }

    /**
     * Builds the array in the edition's layout. On first use only weight and BMI default to true.
     */
    static public boolean[] getDefaultHistoryColumns(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);

        boolean[] columns;
        if (Globals.version == Globals.VERSION.PRO)
            columns = new boolean[13];
        else
            columns = new boolean[9];

        columns[0] = settings.getBoolean("weightColumn", true);
        columns[1] = settings.getBoolean("waistColumn", false);
        columns[2] = settings.getBoolean("hipColumn", false);
        columns[3] = settings.getBoolean("neckColumn", false);

        if (Globals.version == Globals.VERSION.PRO)
        {
            columns[4] = settings.getBoolean("chestColumn", false);
            columns[5] = settings.getBoolean("upperLegColumn", false);
            columns[6] = settings.getBoolean("lowerLegColumn", false);
            columns[7] = settings.getBoolean("upperArmColumn", false);
            columns[8] = settings.getBoolean("bmiColumn", true);
            columns[9] = settings.getBoolean("bmrColumn", false);
            columns[10] = settings.getBoolean("hbeColumn", false);
            columns[11] = settings.getBoolean("bfColumn", false);
            columns[12] = settings.getBoolean("whrColumn", false);
        }
        else
        {
            columns[4] = settings.getBoolean("bmiColumn", true);
            columns[5] = settings.getBoolean("bmrColumn", false);
            columns[6] = settings.getBoolean("hbeColumn", false);
            columns[7] = settings.getBoolean("bfColumn", false);
            columns[8] = settings.getBoolean("whrColumn", false);
        }

        return columns;
    }

    /**
     * Saves the sort direction label; getSortOrder returns "Descending" until one has been stored.
     */
    static public void setSortOrder(String order, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putString("sortOrder", order).commit();
    }

    static public String getSortOrder(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("sortOrder", "Descending");
    }

    /**
     * Saves the sort column label; getSortColumn returns "Date" until one has been stored.
     */
    static public void setSortColumn(String column, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putString("sortColumn", column).commit();
    }

    static public String getSortColumn(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString("sortColumn", "Date");
    }

    /**
     * The parameter order matches the index order of the array returned by
     * getDefaultChartConfiguration, slots 0 to 6.
     */
    static public void setDefaultChartConfiguration(boolean showHGrid, boolean showVGrid, boolean showTrend, boolean showBMILines, boolean showPlotPoints, boolean showZoomButtons, boolean showLegend, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putBoolean("chartHGrid", showHGrid).commit();
        settings.edit().putBoolean("chartVGrid", showVGrid).commit();
        settings.edit().putBoolean("chartTrend", showTrend).commit();
        settings.edit().putBoolean("chartBMILines", showBMILines).commit();
        settings.edit().putBoolean("chartPlotPoints", showPlotPoints).commit();
        settings.edit().putBoolean("zoomButtons", showZoomButtons).commit();
        settings.edit().putBoolean("chartLegend", showLegend).commit();
    }

    /**
     * Returns seven Boolean values in a fixed order: horizontal grid, vertical grid, trend, BMI
     * lines, plot points, zoom buttons, legend. Each one defaults to true.
     */
    static public Boolean[] getDefaultChartConfiguration(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        List<Boolean> configuration = new ArrayList<Boolean>();
        configuration.add(settings.getBoolean("chartHGrid", true));
        configuration.add(settings.getBoolean("chartVGrid", true));
        configuration.add(settings.getBoolean("chartTrend", true));
        configuration.add(settings.getBoolean("chartBMILines", true));
        configuration.add(settings.getBoolean("chartPlotPoints", true));
        configuration.add(settings.getBoolean("zoomButtons", true));
        configuration.add(settings.getBoolean("chartLegend", true));

        // Passing a zero-length array makes toArray allocate a Boolean array of exactly the list's
        // size, here 7.
        return configuration.toArray(new Boolean[0]);
    }

    /**
     * The label and its position are written in two separate commits and read by two separate
     * getters, with defaults "Weight" and 0.
     */
    static public void setChartPlot(String plot, int plotIndex, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putString("chartPlot", plot).commit();
        settings.edit().putInt("chartPlotIndex", plotIndex).commit();
    }

    static public String getChartPlot(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String plot = settings.getString("chartPlot", "Weight");

        return plot;
    }

    static public int getChartPlotIndex(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        int plotIndex = settings.getInt("chartPlotIndex", 0);

        return plotIndex;
    }

    /**
     * As with setChartPlot, the label and position are stored under separate keys, with defaults
     * "Daily" and 0.
     */
    static public void setChartInterval(String interval, int intervalIndex, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putString("chartInterval", interval).commit();
        settings.edit().putInt("chartIntervalIndex", intervalIndex).commit();
    }

    static public String getChartInterval(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        String interval = settings.getString("chartInterval", "Daily");

        return interval;
    }

    static public int getChartIntervalIndex(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        int intervalIndex = settings.getInt("chartIntervalIndex", 0);

        return intervalIndex;
    }

    /**
     * Returns true until setFirstRun(false, ...) has been called on this device's preferences.
     */
    static public boolean getFirstRun(Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getBoolean("firstRun", true);
    }

    static public void setFirstRun(boolean firstRun, Context ctx)
    {
        SharedPreferences settings;

        settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        settings.edit().putBoolean("firstRun", firstRun).commit();
    }
}
