package com.raltavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.IxteMex.Launcher;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its host does: the launcher from the manifest, then the activity it starts.
 */
public class AppRun
{
	public static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Clears what one run leaves in static state and opens the database the app will open. As a
	 * device would, it makes the data folder the app copies for backup and restore,
	 * $ANDROID_DATA/data/<package>, lead to this run's data folder.
	 */
	public static void reset() throws IOException
	{
		Globals.version = Globals.VERSION.FREE;
		Profiles.setCurrentProfile(-1);
		Globals.dbHelper = new DatabaseHelper(context());
		Path link = Paths.get(Environment.getDataDirectory().getPath(), "data", context().getPackageName());
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(context().getApplicationInfo().dataDir));
	}

	public static ActivityController<IxteMex> start()
	{
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity launcher = Robolectric.buildActivity(Launcher.class, launch).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		ActivityController<IxteMex> app = Robolectric.buildActivity(IxteMex.class, next).setup();
		idle();
		return app;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 500 && !condition.call(); i++)
		{
			idle();
			Thread.sleep(10);
		}
		idle();
	}

	/** Opens the tab at the index (0 Profile, 1 Readings, 2 Targets). */
	public static void tab(IxteMex app, int index)
	{
		app.getSupportActionBar().selectTab(app.getSupportActionBar().getTabAt(index));
		idle();
	}

	/** Picks a menu item as a tap on it does. */
	public static void menu(Activity activity, int id)
	{
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	public static AlertDialog dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Long-presses the row at the position and picks the item (by position) of its context menu. */
	public static void longPress(ListView list, int position, int item)
	{
		list.showContextMenuForChild(list.getChildAt(position));
		idle();
		ListView menu = dialog().getListView();
		menu.performItemClick(null, item, menu.getItemIdAtPosition(item));
		idle();
	}

	/** Taps a button (DialogInterface.BUTTON_*) of the dialog on screen. */
	public static void press(int button)
	{
		dialog().getButton(button).performClick();
		idle();
	}

	/** Sets the date picker on screen to the date and confirms it; month counts from 0. */
	public static void pickDate(int year, int month, int day)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePickerDialog) d).updateDate(year, month, day);
		((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static void type(View root, int id, String text)
	{
		((TextView) root.findViewById(id)).setText(text);
	}

	public static void click(View root, int id)
	{
		root.findViewById(id).performClick();
		idle();
	}

	public static int profile(String name, String gender, double heightMm, String dob)
	{
		Profiles.Profile p = new Profiles.Profile();
		p.name = name;
		p.gender = gender;
		p.height = heightMm;
		p.dob = Utils.databaseDatetoDate(dob);
		p.passcode = "";
		Profiles.addProfile(p);
		Profiles.setNewestProfile(context());
		return Profiles.getCurrentProfileId();
	}

	public static Readings.Reading reading(int profileId, String date, double grams)
	{
		Readings.Reading r = new Readings.Reading();
		r.profileId = profileId;
		r.date = Utils.databaseDatetoDate(date);
		r.weight = grams;
		r.note = "";
		r.activity = "Moderate";
		Readings.calculateReadingStats(r);
		Readings.newReading(r);
		return Readings.getReading(r.date, profileId);
	}

	public static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list on screen, laid out so that its rows exist as on a device. */
	public static ListView list(View root)
	{
		ListView list = (ListView) root.findViewById(android.R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		return list;
	}

	/** The app back on screen after another screen closes. */
	public static void resume(ActivityController<IxteMex> app)
	{
		app.pause().resume();
		idle();
	}

	/** The first view of the class in the tree, with the text if one is given. */
	public static View find(View v, Class<?> type, String... text)
	{
		if (type.isInstance(v) && (text.length == 0 || ((TextView) v).getText().toString().equals(text[0])))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Every text shown in the tree, in order. */
	public static List<String> texts(View v)
	{
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
