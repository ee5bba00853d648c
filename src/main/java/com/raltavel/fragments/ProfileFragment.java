/*
 * Shows the current profile and its latest reading as text, and lets the user switch between a
 * profile page and a stats page or go on to add a reading. onCreateView inflates the layout, wires
 * the three buttons and binds every TextView field, then calls setup, which fills those fields;
 * setup may run only after that binding. setup chooses among three cases: no current profile, a
 * profile with no readings, or a profile with a latest reading. The two page buttons share the
 * ViewSwitcher and swap highlight backgrounds between themselves, while the add button starts
 * ReadingEditActivity in ADD mode.
 */
package com.raltavel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.raltavel.AppPreferences;
import com.raltavel.Globals;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.activities.ReadingEditActivity;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;

// Fragment for viewing profiles
public class ProfileFragment extends SherlockFragment
{
	/**
	 * Holds two children tagged "profile" and "stats"; the page button listeners decide whether to
	 * flip by reading the tag of the child currently shown.
	 */
	ViewSwitcher switcher;
	ImageButton profileButton;
	ImageButton statsButton;
	Button addReadingButton;

	TextView dob;
	TextView gender;
	TextView height;
	TextView activity;
	TextView weight;
	TextView waist;
	TextView hip;
	TextView neck;
	TextView chest;
	TextView upperLeg;
	TextView lowerLeg;
	TextView upperArm;
	TextView loss;
	TextView BMI;
	TextView BMR;
	TextView HBE;
	TextView WHR;
	TextView BF;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.profile_fragment, container, false);

		// add hooks and listeners
		switcher = (ViewSwitcher)view.findViewById(R.id.switcher);
		profileButton = (ImageButton)view.findViewById(R.id.profileButton);
		profileButton.setOnClickListener(new ProfileButtonListener());
		statsButton = (ImageButton)view.findViewById(R.id.statsButton);
		statsButton.setOnClickListener(new StatsButtonListener());
		addReadingButton = (Button)view.findViewById(R.id.addReadingButton);
		addReadingButton.setOnClickListener(new AddReadingButtonListener());
		// The profile button starts highlighted, and each listener later sets the two backgrounds
		// as an opposite pair, so exactly one button looks selected.
		profileButton.setBackgroundResource(R.drawable.background);
		statsButton.setBackgroundResource(R.drawable.background_unselected);

		// add hooks for views
		dob = (TextView)view.findViewById(R.id.DOBView);
		gender = (TextView)view.findViewById(R.id.genderView);
		activity = (TextView)view.findViewById(R.id.activityView);
		height = (TextView)view.findViewById(R.id.heightView);
		weight = (TextView)view.findViewById(R.id.weightView);
		waist = (TextView)view.findViewById(R.id.waistView);
		hip = (TextView)view.findViewById(R.id.hipView);
		neck = (TextView)view.findViewById(R.id.neckView);
		chest = (TextView)view.findViewById(R.id.chestView);
		upperLeg = (TextView)view.findViewById(R.id.upperLegView);
		lowerLeg = (TextView)view.findViewById(R.id.lowerLegView);
		upperArm = (TextView)view.findViewById(R.id.upperArmView);
		loss = (TextView)view.findViewById(R.id.lossView);
		BMI = (TextView)view.findViewById(R.id.BMIView);
		BMR = (TextView)view.findViewById(R.id.BMRView);
		HBE = (TextView)view.findViewById(R.id.HBEView);
		WHR = (TextView)view.findViewById(R.id.WHRView);
		BF = (TextView)view.findViewById(R.id.BFView);

		// Runs only after every TextView field above has been assigned, because setup writes to
		// all of them.
		setup();

		return view;
	}

	/**
	 * Public, so it can be called again to refresh the text after profile or reading data changes.
	 * Lengths go through Utils.baseToHeight and weights through Utils.baseToWeight, which turn the
	 * stored base values into display strings.
	 */
	public void setup()
	{
		Profiles.Profile p = Profiles.getCurrentProfile();
		if (p != null)
		{
			dob.setText(Utils.dateToLocalDate(getActivity(), p.dob));
			gender.setText(p.gender);
			height.setText(Utils.baseToHeight(p.height, getActivity()));

			Readings.Reading r = Readings.getLatestReading(p.id);
			if (r != null)
			{
				activity.setText(r.activity);
				weight.setText(Utils.baseToWeight(r.weight, getActivity()));
				waist.setText(Utils.baseToHeight(r.waist, getActivity()));
				hip.setText(Utils.baseToHeight(r.hip, getActivity()));
				neck.setText(Utils.baseToHeight(r.neck, getActivity()));
				
				// The free version shows a placeholder instead of the four extra measurements,
				// whether or not the reading holds values for them.
				if (Globals.version == Globals.VERSION.PRO)
				{
					chest.setText(Utils.baseToHeight(r.chest, getActivity()));
					upperLeg.setText(Utils.baseToHeight(r.upperLeg, getActivity()));
					lowerLeg.setText(Utils.baseToHeight(r.lowerLeg, getActivity()));
					upperArm.setText(Utils.baseToHeight(r.upperArm, getActivity()));
				}
				else // free version
				{
					chest.setText("Pro Version Only");
					upperLeg.setText("Pro Version Only");
					lowerLeg.setText("Pro Version Only");
					upperArm.setText("Pro Version Only");
				}
				
				
				// calculate status of BMI
				String BMIExtra = "";
				// Bands are checked in order, for example 24.9 gives "Normal" and 25.0 gives
				// "Overweight"; exactly 40.0 is still "Severely Obese" because that band is
				// inclusive at the top. A NaN BMI matches no band and leaves the label empty.
				if (r.BMI < 16.0)
					BMIExtra = "Severely Underweight";
				else if (r.BMI >= 16.0 && r.BMI < 18.5)
					BMIExtra = "Underweight";
				else if (r.BMI >= 18.5 && r.BMI < 25.0)
					BMIExtra = "Normal";
				else if (r.BMI >= 25.0 && r.BMI < 30.0)
					BMIExtra = "Overweight";
				else if (r.BMI >= 30.0 && r.BMI < 35.0)
					BMIExtra = "Obese";
				else if (r.BMI >= 35.0 && r.BMI <= 40.0)
					BMIExtra = "Severely Obese";
				else if (r.BMI > 40.0)
					BMIExtra = "Morbidly Obese";
				
				// Loss is the oldest reading's weight minus the latest one, for example 80 - 75 =
				// 5 in base units before conversion. With a single reading both are the same
				// reading, so the result is 0, and a weight gain shows as a negative loss.
				double totalLoss = Readings.getOldestReading(p.id).weight - r.weight;
				
				loss.setText(Utils.baseToWeight(totalLoss, getActivity()));
				BMI.setText(Utils.roundNumber(r.BMI, 2) + " (" + BMIExtra + ")");
				BMR.setText(Utils.roundNumber(r.BMR, 2) + " kcal/day");
				HBE.setText(Utils.roundNumber(r.HBE, 2) + " kcal/day");
				WHR.setText("" + Utils.roundNumber(r.WHR, 2));
				BF.setText(Utils.roundNumber(r.BF, 2) + "%");	
			}
			else
			{
				// With a profile but no readings, every reading-based field shows zero with the
				// unit suffix from AppPreferences.
				activity.setText("None");
				weight.setText("0" + AppPreferences.getWeightUnit(getActivity()));
				waist.setText("0" + AppPreferences.getHeightUnit(getActivity()));
				hip.setText("0" + AppPreferences.getHeightUnit(getActivity()));
				neck.setText("0" + AppPreferences.getHeightUnit(getActivity()));
				if (Globals.version == Globals.VERSION.PRO)
				{
					chest.setText("0" + AppPreferences.getHeightUnit(getActivity()));
					upperLeg.setText("0" + AppPreferences.getHeightUnit(getActivity()));
					lowerLeg.setText("0" + AppPreferences.getHeightUnit(getActivity()));
					upperArm.setText("0" + AppPreferences.getHeightUnit(getActivity()));
				}
				else // free version
				{
					chest.setText("Pro Version Only");
					upperLeg.setText("Pro Version Only");
					lowerLeg.setText("Pro Version Only");
					upperArm.setText("Pro Version Only");
				}
				loss.setText("0.0" + AppPreferences.getWeightUnit(getActivity()));
				BMI.setText("0.0 (Severely Underweight)");
				BMR.setText("0.0 kcal/day");
				HBE.setText("0.0 kcal/day");
				WHR.setText("0.0");
				BF.setText("0.0%");
			}
		}
		else // no profile
		{
			dob.setText("");
			gender.setText("");
			// With no current profile, personal fields are blanked and all measurements show zero
			// in the preferred units.
			height.setText("0.0" + AppPreferences.getHeightUnit(getActivity()));
			activity.setText("None");
			weight.setText("0.0" + AppPreferences.getWeightUnit(getActivity()));
			waist.setText("0.0" + AppPreferences.getHeightUnit(getActivity()));
			hip.setText("0.0" + AppPreferences.getHeightUnit(getActivity()));
			neck.setText("0.0" + AppPreferences.getHeightUnit(getActivity()));
			if (Globals.version == Globals.VERSION.PRO)
			{
				chest.setText("0" + AppPreferences.getHeightUnit(getActivity()));
				upperLeg.setText("0.0" + AppPreferences.getHeightUnit(getActivity()));
				lowerLeg.setText("0.0" + AppPreferences.getHeightUnit(getActivity()));
				upperArm.setText("0.0" + AppPreferences.getHeightUnit(getActivity()));
			}
			else // free version
			{
				chest.setText("Pro Version Only");
				upperLeg.setText("Pro Version Only");
				lowerLeg.setText("Pro Version Only");
				upperArm.setText("Pro Version Only");
			}
			loss.setText("0.0" + AppPreferences.getWeightUnit(getActivity()));
			BMI.setText("0.0 (Severely Underweight)");
			BMR.setText("0.0 kcal/day");
			HBE.setText("0.0 kcal/day");
			WHR.setText("0.0");
			BF.setText("0.0%");			
		}
	}

	private class ProfileButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// ViewSwitcher holds only two children, so showNext from the stats child always lands
			// on the other child; nothing happens if the profile page is already shown.
			if (switcher.getCurrentView().getTag().equals("stats"))
				switcher.showNext();
			profileButton.setBackgroundResource(R.drawable.background);
			statsButton.setBackgroundResource(R.drawable.background_unselected);
		}
	}

	private class StatsButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Mirrors the profile listener: showPrevious is called only while the profile child is
			// shown.
			if (switcher.getCurrentView().getTag().equals("profile"))
				switcher.showPrevious();
			statsButton.setBackgroundResource(R.drawable.background);
			profileButton.setBackgroundResource(R.drawable.background_unselected);
		}
	}

	private class AddReadingButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(getActivity(), ReadingEditActivity.class);
			// ADD mode makes the edit form start blank or prefilled from the latest reading, and
			// save a new reading rather than update one.
			i.putExtra("mode", ReadingEditFragment.Reading_Mode.ADD);
			// Started for a result with request code 1.
			startActivityForResult(i, 1);
		}
	}
}
