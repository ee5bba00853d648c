/*
 * Static helpers shared by the app. Date helpers convert between Date and "yyyy-MM-dd" database
 * strings, older "dd/MM/yyyy" strings and the device's locale date format. Heights and weights are
 * held in base units, millimetres and grams as the conversion factors show. They are converted to
 * and from the unit named by AppPreferences, and the BMI, BMR and BMI-to-weight formulas take base
 * units. Also provided are fragment transaction helpers, a byte-for-byte file copy and a CSV
 * export of the readings table.
 */
package com.raltavel;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.raltavel.objects.Readings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
	
	public static String dateToDatabaseDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	/**
	 * A string that does not match yyyy-MM-dd makes parse throw, and the method then returns null,
	 * so callers must allow for a null Date.
	 */
	public static Date databaseDatetoDate(String databaseDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(databaseDate);
		} catch (ParseException e) {
	
		}
		
		return date;
	}
	
	/**
	 * Reads the older dd/MM/yyyy layout and, like databaseDatetoDate, returns null when parsing
	 * fails.
	 */
	public static Date databaseDateOldtoDate(String databaseDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		try {
			date = sdf.parse(databaseDate);
		} catch (ParseException e) {
	
		}
		
		return date;
	}

	
	/**
	 * Returns an empty string when either the date or the context is null, rather than throwing.
	 */
	public static String dateToLocalDate(final Context context, Date date) {
		String output = "";
		if(date != null && context != null) {
			DateFormat df = android.text.format.DateFormat.getDateFormat(context);
		    output = df.format(date);
		}

		return output;
	}
	
	/**
	 * Formats the day and the abbreviated month name in the default locale, e.g. "05 Mar".
	 */
	public static String dateToShortDate(final Context context, Date date) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
		
		return sdf.format(date);

	}
	
	
	/**
	 * Parses with the same locale format that dateToLocalDate writes, and returns null on a parse
	 * failure.
	 */
	public static Date localDatetoDate(final Context context, String localDate) {
		DateFormat df = android.text.format.DateFormat.getDateFormat(context);
		Date date = null;
		try {
			date = df.parse(localDate);
		} catch (ParseException e) {

					
		}
		
		return date;
	}
	
	
	/**
	 * month is zero-based, as Calendar requires. Only the date fields are set, so the hour, minute
	 * and second of the current time are kept.
	 */
	public static Date dateFromComponents(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		return c.getTime();
	}
	
	
	/**
	 * value2 is used only for "ft", where it holds the extra inches: 5 ft 10 in gives (60 + 10) *
	 * 25.4 = 1778 mm. An unrecognised unit returns 0.
	 */
	public static double heightToBase(double value1, double value2, Context ctx) {
		double base = 0.0;
		
		if(AppPreferences.getHeightUnit(ctx).compareTo("m" ) == 0) {
			base = value1 * 1000;
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("cm") == 0) { 
			base = value1 * 10;
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("in") == 0) {
			base = value1 * 25.4;
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("ft") == 0) {
			base = (value1 * 12 + value2) * 25.4;
		}
		
		return base;
	}
	
	/**
	 * For "ft", 1778 mm * 0.0393700787 = 70.0 in, giving 5 feet and 10.0 inches, so "5ft 10.0in".
	 * An unrecognised unit returns an empty string.
	 */
	public static String baseToHeight(double base, Context ctx) {
		
		double height;
		String output = "";
		
		if(AppPreferences.getHeightUnit(ctx).compareTo("m" ) == 0) {
			height = base * 0.001;
			output = String.valueOf(roundNumber(height, 2)) + "m";
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("cm") == 0) { 
			height = base * 0.1;
			output = String.valueOf(roundNumber(height, 2)) + "cm";
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("in") == 0) {
			height = base * 0.0393700787;
			output = String.valueOf(roundNumber(height, 2)) + "in";
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("ft") == 0) {
			height = base * 0.0393700787;
			int feet = (int) (height / 12);
			double inches = height % 12;
			output = String.valueOf(feet) + "ft " + String.valueOf(roundNumber(inches, 1)) + "in";
		}		
		
		
		return output;
	}
	
	/**
	 * Returns the value paired with 0 for single-value units, or [feet, inches] for "ft". An
	 * unrecognised unit leaves both elements 0.
	 */
	public static double[] baseToHeightDouble(double baseHeight, Context ctx) {
		double output[] = new double[2];
		
		if(AppPreferences.getHeightUnit(ctx).compareTo("m" ) == 0) {
			output[0] = roundNumber(baseHeight * 0.001, 2);
			output[1] = 0;
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("cm") == 0) { 
			output[0] = roundNumber(baseHeight * 0.1, 2);
			output[1] = 0;
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("in") == 0) {
			output[0] = roundNumber(baseHeight * 0.0393700787, 2);
			output[1] = 0;
		} else if(AppPreferences.getHeightUnit(ctx).compareTo("ft") == 0) {
			double height = baseHeight * 0.0393700787;
			output[0] = (int) (height / 12);
			output[1] = roundNumber(height % 12, 1);
	
		}		
		
		
		return output;
	}
	
	
	
	
	/**
	 * value2 is used only for "St", where it holds the extra pounds: 11 St 4 lb gives (154 + 4) *
	 * 453.59237, about 71667.6 g. An unrecognised unit returns 0.
	 */
	public static double weightToBase(double value1, double value2, Context ctx) {
		double base = 0.0;
		
		if(AppPreferences.getWeightUnit(ctx).compareTo("Kg" ) == 0) {
			base = value1 * 1000;
		} else if(AppPreferences.getWeightUnit(ctx).compareTo("lb") == 0) { 
			base = value1 * 453.59237;
		} else if(AppPreferences.getWeightUnit(ctx).compareTo("St") == 0) {
			base = (value1 * 14 + value2) *  453.59237;
		}
		
		return base;
	}
	
	public static String baseToWeight(double base, Context ctx) {
		
		double weight;
		String output = "";
		
		if(AppPreferences.getWeightUnit(ctx).compareTo("Kg" ) == 0) {
			weight = base * 0.001;
			output = String.valueOf(roundNumber(weight, 2)) + "Kg";
		} else if(AppPreferences.getWeightUnit(ctx).compareTo("lb") == 0) { 
			weight = base * 0.00220462262;
			output = String.valueOf(roundNumber(weight, 2)) + "lb";		} 
		else if(AppPreferences.getWeightUnit(ctx).compareTo("St") == 0) {
			weight = base * 0.00220462262;
			int stone = (int) (weight / 14);
			double pounds = weight % 14; //lb
			// A remainder of 13.5 lb or more rolls over to the next stone. For example, 153.6 lb
			// is 10 St with 13.6 left, so it is shown as "11St 0.0lb".
			if(pounds >= 13.5) {
				pounds = 0;
				stone = stone+1;
			}
			output = String.valueOf(stone) + "St " + String.valueOf(roundNumber(pounds, 2)) + "lb";
		}		
		
		
		return output;
	}
	
	/**
	 * Unlike baseToWeight, the Kg and lb results here are not rounded. Only "St" splits into
	 * [stone, pounds], with the same 13.5 lb roll-over.
	 */
	public static double[] baseToWeightDouble(double base, Context ctx) {
		double output[] = new double[2];
		
		if(AppPreferences.getWeightUnit(ctx).compareTo("Kg" ) == 0) {
			output[0] = base * 0.001;
			output[1] = 0;
		} else if(AppPreferences.getWeightUnit(ctx).compareTo("lb") == 0) { 
			output[0] = base * 0.00220462262;
			output[1] = 0;		} 
		else if(AppPreferences.getWeightUnit(ctx).compareTo("St") == 0) {
			double weight = base * 0.00220462262;
			output[0] = (int) (weight / 14);
			output[1] = weight % 14; //lb
			
			if(output[1] >= 13.5) {
				output[1] = 0;
				output[0] = output[0]+1;
			}
		}		
		
		
		return output;
	}
	
	
	
	
	/**
	 * commitAllowingStateLoss does not throw if the activity has already saved its state, but the
	 * change can then be lost on restore. The other helpers use commit, which throws in that case.
	 */
	public static void addFragment(SherlockFragment fragment, int container, FragmentManager fm) {
		FragmentTransaction fTransaction = fm.beginTransaction();
		fTransaction.add(container, fragment);
		fTransaction.commitAllowingStateLoss();
	}
	
	public static void addListFragment(SherlockListFragment fragment, int container, FragmentManager fm) {
		FragmentTransaction fTransaction = fm.beginTransaction();
		fTransaction.add(container, fragment);
		fTransaction.commit();
	}
	
	public static void addSettingsFragment(PreferenceFragment settingsFragment, int container, android.app.FragmentManager fm) {
		android.app.FragmentTransaction fTransaction = fm.beginTransaction();
		fTransaction.add(container, settingsFragment);
		fTransaction.commit();
	}
	
	
	/**
	 * When backStack is true, the Back button reverses the replace, and
	 * removeFragmentFromBackStack pops it.
	 */
	public static void replaceFragment(SherlockFragment fragment, int container, FragmentManager fm, boolean backStack) {
		FragmentTransaction fTransaction = fm.beginTransaction();
		fTransaction.replace(container, fragment);
		if(backStack) fTransaction.addToBackStack(null);
		fTransaction.commit();
	}
	
	public static void replaceFragment(SherlockListFragment fragment, int container, FragmentManager fm, boolean backStack) {
		FragmentTransaction fTransaction = fm.beginTransaction();
		fTransaction.replace(container, fragment);
		if(backStack) fTransaction.addToBackStack(null);
		fTransaction.commit();
	}
	
	public static void removeFragmentFromBackStack(FragmentManager fm) {
		fm.popBackStack();
	}
	
	
	/**
	 * True on API level 11 (Honeycomb) and later.
	 */
	public static boolean isNew() {
		 return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; 
	}
	
	
	/**
	 * Takes grams and millimetres and returns kg/m². For example, 70000 g and 1750 mm give 70 /
	 * 3.0625 ≈ 22.86. A zero height gives an infinite or NaN quotient, which is turned into 0.
	 */
	public static double calculateBMI(double weight, double height) {		
		double bmi = weight/1000;
		
		bmi = bmi / ((height/1000) * (height/1000));
		if(Double.isNaN(bmi) || Double.isInfinite(bmi)) bmi = 0;
		
		
		return bmi;
		 
	}
	
	/**
	 * Uses the Harris-Benedict equations with weight in kg and height in cm, converted from base
	 * units. A gender other than "Female" or "Male" returns 0.
	 */
	public static double calculateBMR(double weight, double height, String gender, int age) {
		double bmr = 0.0;
		
		if(gender.equals("Female")) {
			
			bmr = 655 + (9.6 * (weight/1000)) + (1.8 * (height/10)) - (4.7 * age);
			
		} else if(gender.equals("Male")) {
			
			bmr = 66 + (13.7 * (weight/1000)) + (5 * (height/10)) - (6.8 * age);
			
			
		}
		
		if(Double.isNaN(bmr) || Double.isInfinite(bmr)) bmr = 0;

		
		return bmr;
	}
	
	/**
	 * Multiplies BMR by an activity factor and truncates to int; for example, BMR 1500 with
	 * "Moderate" gives 2325. A null or unrecognised activity returns 0.
	 */
	public static int calculateHBE(String activity, double BMR) {
		int hbe = 0;

		if(activity != null) {
		
			if(activity.compareTo("Little/None") == 0) hbe = (int) (1.2 * BMR);
			if(activity.compareTo("Light") == 0) hbe = (int) (1.375 * BMR);
			if(activity.compareTo("Moderate") == 0) hbe = (int) (1.55 * BMR);
			if(activity.compareTo("Active") == 0) hbe = (int) (1.725 * BMR);
			if(activity.compareTo("Very Active") == 0) hbe = (int) (1.9 * BMR);
		}
		
		return hbe;
	}
	
	/**
	 * Divides the two values as given, so waist and height must be in the same unit. A zero for
	 * either returns 0.
	 */
	public static double calculateWHR(double waist, double height) {
		double whr = 0.0;
		
		if(waist != 0 && height != 0) whr = waist/height;
		
		
		if(Double.isNaN(whr) || Double.isInfinite(whr)) whr = 0;

		return whr;
	}

	/**
	 * The male branch subtracts a further 10.8. For example, BMI 25 at age 30 gives 31.5 for a
	 * female and 20.7 for a male. Negative results are clamped to 0.
	 */
	public static double calculateBF(double BMI, String gender, int age) {
		double bf = 0.0;
		
		if(gender.equals("Female")) {
			
			bf = (1.2 * BMI) + (0.23 * age) - 5.4;

		} else if(gender.equals("Male")) {
			
			bf = (1.2 * BMI) + (0.23 * age) - 10.8 - 5.4;

		}
		
		if(Double.isNaN(bf) || Double.isInfinite(bf) || bf < 0) bf = 0;
		
		return bf;
	}
	
	/**
	 * The birthday counts as reached when today's month is later, or the month is the same and the
	 * day is equal or later. Born 15 June 1990, on 14 June 2020 the age is 29.
	 */
	public static int getAge(final Date DOB) {
		int age = 0;
		
		Calendar cal = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(DOB);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		
		
		
		if(cal.get(Calendar.MONTH) > month || (cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) >= day)) {
			age = cal.get(Calendar.YEAR) - year;
		} else {
			age = (cal.get(Calendar.YEAR) - year) - 1;
		}
		

		return age;
	}
	
	/**
	 * Inverse of calculateBMI, returning grams: BMI 22.86 at 1750 mm gives about 70000 g.
	 */
	public static double BMItoWeight(double BMI, double height) {
		double weight = 0;
		
		weight = (height/1000) * (height/1000) * BMI * 1000;
		return weight;
	}


	/**
	 * Infinite and NaN inputs return 0. new BigDecimal(double) keeps the exact binary value, so
	 * 2.675, stored just below itself, rounds to 2.67 at 2 places.
	 */
	public static double roundNumber(double number, int places) {
		double output = 0;
	
		if(!Double.isInfinite(number) && !Double.isNaN(number)) {
		    BigDecimal bd = new BigDecimal(number);
		    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
		    output = bd.doubleValue();
		}
		    
		return output;
	}
	
	/**
	 * Compares by calendar year, month and day only, ignoring the time of day. It returns -1, 0 or
	 * 1 as date is before, on or after compareAgainst.
	 */
	public static int compareDates(final Date date, final Date compareAgainst) {
		int compare = 0;
		Calendar dateCal = Calendar.getInstance();
		dateCal.setTime(date);
		int dateDay = dateCal.get(Calendar.DAY_OF_MONTH);
		int dateMonth = dateCal.get(Calendar.MONTH);
		int dateYear = dateCal.get(Calendar.YEAR);
		
		Calendar compareCal = Calendar.getInstance();
		compareCal.setTime(compareAgainst);
		int compareDay = compareCal.get(Calendar.DAY_OF_MONTH);
		int compareMonth = compareCal.get(Calendar.MONTH);
		int compareYear = compareCal.get(Calendar.YEAR);


		if(dateYear == compareYear) {
			if(dateMonth == compareMonth) {
				if(dateDay == compareDay) {
					compare = 0;
				} else if(dateDay < compareDay) {
					compare = -1;
				} else if(dateDay > compareDay) {
					compare = 1;
				}
			} else if(dateMonth < compareMonth)  {
				compare = -1;
			} else if(dateMonth > compareMonth)  {
				compare = 1;

			}
			
		} else if(dateYear < compareYear) {
			compare = -1;
		} else if(dateYear > compareYear) {
			compare = 1;
		}

		
		return compare;
	}
	
	/**
	 * The millisecond difference is divided by 86,400,000 and truncated, then made positive, so
	 * argument order does not matter. 47 hours counts as 1 day.
	 */
	public static int daysBetweenDates(final Date date1, final Date date2) {
		
		int days = (int) ((date1.getTime() - date2.getTime()) / (86400000));
		
		if(days < 0) days = days * -1;

		
		return days;
	}
	
	/**
	 * Scales by the display density, so 10 dp at density 2.0 gives 20 px.
	 */
	public static float dpTopx(final int dp, Context ctx) {
	     Resources r = ctx.getResources();
	     float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	     return px;
	}
	
	
	/**
	 * Returns 1 only after the whole file is written. It returns 0 if the source does not exist or
	 * any exception is thrown. An existing destination is overwritten.
	 */
	public static int copyDatabase(File source, File destination) {
		int result = 0; 
		
		try {
			if(source.exists()) {
				 InputStream in = new FileInputStream(source);
			     OutputStream out = new FileOutputStream(destination);

			     // Transfer bytes from in to out
			     byte[] buffer = new byte[1024];
			     int read;
			     // read returns -1 at end of file, and only the count it reports is written, so
			     // the last partial buffer is not padded.
			     while((read = in.read(buffer)) != -1){
			    	 out.write(buffer, 0, read);
			     }
			     in.close();

			     // write the output file
			     out.flush();
			     out.close();
			     result = 1;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		return result;
	}

	
	/**
	 * Writes the readings table to destination: a header of the column names, then one line per
	 * reading. A value holding a comma, quote or line break is quoted.
	 */
	public static void exportCSV(File destination) {
		// Reads every column of every row through the shared Globals.dbHelper. The header and the
		// values follow the cursor's column order.
		Cursor cursor = Globals.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + Readings.TABLE_READING, null);
		try {
			PrintWriter out = new PrintWriter(new FileWriter(destination));
			out.println(TextUtils.join(",", cursor.getColumnNames()));
			while (cursor.moveToNext()) {
				String[] values = new String[cursor.getColumnCount()];
				for (int i = 0; i < values.length; i++) {
					// A null column is written as an empty field, so it cannot be told apart from
					// an empty string in the file.
					String value = cursor.isNull(i) ? "" : cursor.getString(i);
					// Embedded quotes are doubled inside the surrounding quotes, so a"b becomes
					// "a""b".
					if (value.contains(",") || value.contains("\"") || value.contains("\n"))
						value = "\"" + value.replace("\"", "\"\"") + "\"";
					values[i] = value;
				}
				out.println(TextUtils.join(",", values));
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after the try block, so the cursor is closed even when writing fails with an
		// IOException.
		cursor.close();
	}
	
	




}
