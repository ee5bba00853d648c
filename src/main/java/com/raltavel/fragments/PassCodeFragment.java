/*
 * Guards entry to a profile with its passcode: OK switches to the profile given in the arguments
 * only when the typed text matches, then saves it as the default and calls OnPasscodeDone on the
 * host. In OPEN mode the screen also lets the user create a new profile with a starting reading or
 * pick another profile. In other modes it offers Cancel instead. Picking a profile without a
 * passcode finishes at once, while picking one with a passcode retargets profileId so the next OK
 * checks that profile. The create dialog and the date picker share the dob fields and dobButton.
 */
package com.raltavel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.raltavel.AppPreferences;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.views.HeightInput;
import com.raltavel.views.WeightInput;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PassCodeFragment extends SherlockFragment {

	public enum Passcode_Input_Mode {
		OPEN, 
		SELECT;
	}
	
	public interface OnPasscodeDoneListener {
        public void OnPasscodeDone();
    }	
	
	/**
	 * Read from the arguments in onCreate; it decides which buttons stay visible.
	 */
	Passcode_Input_Mode mode;
	OnPasscodeDoneListener passcodeDoneListener;
	EditText passcodeInput;
	/**
	 * The profile whose passcode OK checks. It starts as the "id" argument and changes when a
	 * passcode-protected profile is picked in the select dialog.
	 */
	int profileId;
	/**
	 * The row chosen in the select dialog. It is preset to the highlighted profile so Ok works
	 * without a tap.
	 */
	int selectedId;
	int dobYear;
	int dobMonth;
	int dobDay;
	Button dobButton;
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	passcodeDoneListener = (OnPasscodeDoneListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnPasscodeDoneListener");
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = (Passcode_Input_Mode) getArguments().getSerializable("mode");
		// A bundle without "id" gives 0 here.
		profileId = getArguments().getInt("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pass_code_fragment, container, false);
		
		TextView message = (TextView) view.findViewById(R.id.messageLabel);
		// The label names the profile being unlocked. The select dialog rewrites it when it
		// retargets profileId.
		message.setText(Profiles.getProfile(profileId).name); 

		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		Button okButton = (Button) view.findViewById(R.id.okButton);
		Button createButton = (Button) view.findViewById(R.id.createButton);
		Button selectButton = (Button) view.findViewById(R.id.selectButton);
		
		cancelButton.setOnClickListener(new cancelButtonListener());
		okButton.setOnClickListener(new okButtonListener());
		createButton.setOnClickListener(new createButtonListener());
		selectButton.setOnClickListener(new selectButtonListener());

		// Any mode other than OPEN, including null, takes the else branch and keeps only OK and
		// Cancel.
		if (mode == Passcode_Input_Mode.OPEN) {
			cancelButton.setVisibility(View.GONE);
		} else {
			createButton.setVisibility(View.GONE);
			selectButton.setVisibility(View.GONE);
		}

		passcodeInput = (EditText) view.findViewById(R.id.passcodeEdit);

		return view;
	}

	private class cancelButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The passcode field is cleared on every path that reports done: here, after a correct
			// OK, after Create, and after selecting an open profile.
			passcodeInput.setText("");
			passcodeDoneListener.OnPasscodeDone();
		}
	}

	private class okButtonListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Requires an exact string match, so a profile whose passcode is empty opens with an
			// empty field.
			if (Profiles.getProfile(profileId).passcode.equals(passcodeInput.getText().toString())) {
				passcodeInput.setText("");
				Profiles.setCurrentProfile(profileId);
				// Current and default profile change only on a match. A wrong code changes nothing
				// and just shows a toast.
				AppPreferences.setDefaultProfile(profileId, getActivity());
				passcodeDoneListener.OnPasscodeDone();
			} else {
				Toast toast = Toast.makeText(getActivity(), "Incorrect passcode", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	private class createButtonListener implements View.OnClickListener {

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
					
					if (nameInput.length() == 0) // make sure they add a name
						nameInput.setText("No Name");

					double weight = weightInput.getWeightAsBase();
					double height = heightInput.getHeightAsBase();

					Profiles.Profile p = new Profiles.Profile();
					p.name = nameInput.getText().toString();
					p.dob = Utils.dateFromComponents(dobYear, dobMonth, dobDay);
					p.height = height;
					p.gender = genderSpinner.getSelectedItem().toString();
					p.passcode = "";
					Profiles.addProfile(p);
					Profiles.setNewestProfile(getActivity());
					// The new profile, read back as the current one, is also saved as the default
					// profile.
					AppPreferences.setDefaultProfile(Profiles.getCurrentProfileId(), getActivity());

					// Create new reading based on the information the user entered
					double BMI = Utils.roundNumber(Utils.calculateBMI(weight, height), 2);
					// Gender and birth date come from the current profile, so this depends on
					// setNewestProfile having run above.
					double BMR = Utils.roundNumber(Utils.calculateBMR(weight, height, Profiles.getCurrentProfile().gender, Utils.getAge(Profiles.getCurrentProfile().dob)),2);
					// Body fat uses the BMI already rounded to two places.
					double BF = Utils.roundNumber(Utils.calculateBF(BMI, Profiles.getCurrentProfile().gender, Utils.getAge(Profiles.getCurrentProfile().dob)), 2);

					Readings.Reading r = new Readings.Reading();
					r.profileId = Profiles.getCurrentProfileId();
					r.date = new Date();
					r.weight = weight;
					r.BMI = BMI;
					r.BMR = BMR;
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
					
					// Stats are worked out on the reading before newReading stores it.
					Readings.calculateReadingStats(r);
					Readings.newReading(r); // add to database

					passcodeInput.setText("");
					passcodeDoneListener.OnPasscodeDone();						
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
	private class DOBButtonListener implements View.OnClickListener {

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
			DatePickerFragment dpf = DatePickerFragment.newInstance(dateListener, dobYear, dobMonth, dobDay);
			dpf.show(getActivity().getSupportFragmentManager(), "date picker");
		}
	}	
		
	private class selectButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			AlertDialog.Builder dDialog;
			dDialog = new AlertDialog.Builder(getActivity());
			dDialog.setInverseBackgroundForced(true);
			dDialog.setTitle("Select Profile");
			
			// If profileId matches no profile, the first row stays highlighted. For example, with
			// profile ids 3, 5 and 8 and profileId 5, index becomes 1.
			int index = 0;
			final List<Profiles.Profile> profiles = Profiles.getAllProfilesList();
			for (int i = 0; i < profiles.size(); i++) {
				Profiles.Profile p = profiles.get(i);
				if (profileId == p.id)
					index = i;
			}
			// Needs at least one profile, because get(index) on an empty list throws.
			selectedId = profiles.get(index).id;
			
			// Rows come from the cursor's "name" column, but which is used to index the list, so
			// both must give the profiles in the same order.
			dDialog.setSingleChoiceItems(Profiles.getAllProfiles(), index, "name",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							// Tapping a row only marks that profile; Ok acts on it.
							selectedId = profiles.get(which).id;
						}
					});
			dDialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							// Only a profile without a passcode finishes here. Otherwise the
							// dialog closes and this fragment asks for that profile's passcode.
							Profiles.Profile p = Profiles.getProfile(selectedId);
							// If no profile is found for selectedId, the dialog just closes with
							// nothing changed.
							if (p != null) {
								// only do this if the selected profile has no passcode
								if (p.passcode.equals("")) {
									Profiles.setCurrentProfile(p.id);
									AppPreferences.setDefaultProfile(p.id, getActivity());
									passcodeInput.setText("");
									passcodeDoneListener.OnPasscodeDone();
								} else {
									// After retargeting, the next OK compares against this
									// profile's passcode, and the label shows its name.
									profileId = p.id;
									((TextView) getView().findViewById(R.id.messageLabel)).setText(p.name);
								}
							} 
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
		
}
