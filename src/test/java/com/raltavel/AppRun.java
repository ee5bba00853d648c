package com.raltavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IxteMex.Launcher;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as its host does: the launcher from the manifest, then the activity it starts.
 */
class AppRun
{
	static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Clears what one run leaves in static state and opens the database the app will open. */
	static void reset()
	{
		Globals.version = Globals.VERSION.FREE;
		Profiles.setCurrentProfile(-1);
		Globals.dbHelper = new DatabaseHelper(context());
	}

	static ActivityController<IxteMex> start()
	{
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity launcher = Robolectric.buildActivity(Launcher.class, launch).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		ActivityController<IxteMex> app = Robolectric.buildActivity(IxteMex.class, next).setup();
		idle();
		return app;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int profile(String name, String gender, double heightMm, String dob)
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

	static Readings.Reading reading(int profileId, String date, double grams)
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

	/** Every text shown in the tree, in order. */
	static List<String> texts(View v)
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
