/*
 * Runs the app's first-launch screen, which either builds the first profile with a starting
 * reading or opens a file browser to restore a database. Both routes end by calling OnFirstRunDone
 * on the host activity. The create dialog and the date picker share the dob fields and dobButton:
 * opening the dialog resets them to today, the picker overwrites them, and the Create handler
 * reads them when pressed. The two unit spinners write their choices to AppPreferences as soon as
 * either one changes.
 */
package com.raltavel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.raltavel.AppPreferences;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.activities.FileBrowserActivity;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.views.HeightInput;
import com.raltavel.views.WeightInput;

import java.util.Calendar;
import java.util.Date;

public class FirstRunFragment extends SherlockFragment {

	/**
	 * Date-of-birth parts in Calendar form, so the month is zero-based (March is 2). The create
	 * dialog and the date picker write them, and Create reads them.
	 */
	int dobYear;
	int dobMonth;
	int dobDay;
	Spinner weightUnit;
	Spinner heightUnit;
	/**
	 * Holds the button of the most recently opened create dialog, which the date listener
	 * relabels, so it has to be set before any date is picked.
	 */
	Button dobButton;
	/**
	 * Set from the host activity in onAttach and called once a profile is created or a restore
	 * returns.
	 */
	OnFirstRunDoneListener firstRunDoneListener;

    public interface OnFirstRunDoneListener {
        public void OnFirstRunDone();
    }	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // A host that does not implement the interface fails here at attach time, with a message
	    // naming it, rather than later on a null listener.
	    try {
	    	firstRunDoneListener = (OnFirstRunDoneListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnFirstRunDoneListener");
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.first_run_fragment, container, false);

		Button createButton = (Button) view.findViewById(R.id.createButton);
		Button restoreButton = (Button) view.findViewById(R.id.restoreButton);

		createButton.setOnClickListener(new CreateButtonListener());
		restoreButton.setOnClickListener(new RestoreButtonListener());
		weightUnit = (Spinner) view.findViewById(R.id.weightUnit);
		heightUnit = (Spinner) view.findViewById(R.id.heightUnit);

		// Each change on either spinner saves both units, so the stored pair matches what the two
		// spinners show.
		weightUnit.setOnItemSelectedListener(new UnitChangedListener());
		heightUnit.setOnItemSelectedListener(new UnitChangedListener());

		return view;
	}

	private class CreateButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Show a dialog allowing the user to create a profile
			AlertDialog.Builder dDialog;
			dDialog = new AlertDialog.Builder(getActivity());
			dDialog.setInverseBackgroundForced(true);
			dDialog.setTitle("Create Profile");
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View view = inflater.inflate(R.layout.profile_new_fragment, null);
			dDialog.setView(view);
			dobButton = (Button) view.findViewById(R.id.DOBButton);

			// Every time the dialog opens, the birth date resets to today, which discards any date
			// picked in an earlier dialog.
			Calendar c = Calendar.getInstance();
			dobYear = c.get(Calendar.YEAR);
			dobMonth = c.get(Calendar.MONTH);
			dobDay = c.get(Calendar.DAY_OF_MONTH);
			dobButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(dobYear, dobMonth, dobDay)));
			dobButton.setOnClickListener(new DOBButtonListener());

			final EditText nameInput = (EditText) view.findViewById(R.id.nameInput);
			final WeightInput weightInput = (WeightInput) view.findViewById(R.id.weightInput);
			final HeightInput heightInput = (HeightInput) view.findViewById(R.id.heightInput);
			final Spinner genderSpinner = (Spinner) view.findViewById(R.id.genderSpinner);

			dDialog.setPositiveButton("Create", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// An empty name is replaced in the field itself, so the getText call below
					// reads "No Name".
					if (nameInput.length() == 0) // make sure they add a name
						nameInput.setText("No Name");

					// Weight and height are taken in base units, so the calculations below do not
					// depend on the unit spinners.
					double weight = weightInput.getWeightAsBase();
					double height = heightInput.getHeightAsBase();

					Profiles.Profile p = new Profiles.Profile();
					p.name = nameInput.getText().toString();
					p.dob = Utils.dateFromComponents(dobYear, dobMonth, dobDay);
					p.height = height;
					p.gender = genderSpinner.getSelectedItem().toString();
					p.passcode = "";
					Profiles.addProfile(p);
					// The metric calculations below read gender and birth date back through
					// Profiles.getCurrentProfile(), so they must run after this call.
					Profiles.setNewestProfile(getActivity());

					// Create new reading based on the information the user
					// entered
					double BMI = Utils.roundNumber(
							Utils.calculateBMI(weight, height), 2);
					double BMR = Utils.roundNumber(
							Utils.calculateBMR(weight, height, Profiles
									.getCurrentProfile().gender, Utils.getAge(Profiles.getCurrentProfile().dob)),2);
					// Body fat is derived from the BMI already rounded to two places, not from
					// weight and height directly.
					double BF = Utils.roundNumber(
							Utils.calculateBF(BMI, Profiles
									.getCurrentProfile().gender, Utils.getAge(Profiles.getCurrentProfile().dob)), 2);

					Readings.Reading r = new Readings.Reading();
					r.profileId = Profiles.getCurrentProfileId();
					r.date = new Date();
					r.weight = weight;
					r.BMI = BMI;
					r.BMR = BMR;
					// Measurements the user was not asked for are stored as zero, and the text
					// fields as empty strings.
					r.HBE = 0;
					r.WHR = 0;
					r.BF = BF;
					r.waist = 0;
					r.hip = 0;
					r.neck = 0;
					r.upperLeg = 0;
					r.lowerLeg = 0;
					r.upperArm = 0;
					r.chest = 0;
					r.note = "";
					r.activity = "";

					Readings.newReading(r); // add to database
					
					// The host is told only after the reading has been added; Cancel leaves this
					// screen showing.
					firstRunDoneListener.OnFirstRunDone();
				}
			});
			dDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							// do nothing.
						}
					});
			dDialog.show();
		}
	}

	// Allows the user to select a DOB
	private class DOBButtonListener implements  View.OnClickListener {

		/**
		 * Stores the chosen date in the fragment's shared fields, where the Create handler picks
		 * it up, and relabels the dialog's button. DatePicker's monthOfYear is zero-based like
		 * Calendar.MONTH, so no shift is needed.
		 */
		private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				dobYear = year;
				dobMonth = monthOfYear;
				dobDay = dayOfMonth;
				dobButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(dobYear, dobMonth, dobDay)));
			}
		};
		
		@Override
		public void onClick(View v) {
			// The picker opens on the stored date, which is today until one is picked.
			DatePickerFragment dpf = DatePickerFragment.newInstance(dateListener, dobYear, dobMonth, dobDay);
			dpf.show(getFragmentManager(), "date picker");
		}
	}

	// Loads a database from an existing file
	private class RestoreButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
			intent.putExtra("mode", FileBrowserFragment.FileBrowserMode.RESTORE_DATABASE);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request and result code, so coming back from the file browser by any
		// route ends the first run.
		firstRunDoneListener.OnFirstRunDone();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class UnitChangedListener implements Spinner.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The selected position indexes the unit string array, so each array must list units
			// in the same order as its spinner.
			AppPreferences.setWeightUnit(
					getResources().getStringArray(R.array.weightUnits)[weightUnit.getSelectedItemPosition()], getActivity());
			AppPreferences.setHeightUnit(
					getResources().getStringArray(R.array.heightUnits)[heightUnit.getSelectedItemPosition()], getActivity());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}	
}
