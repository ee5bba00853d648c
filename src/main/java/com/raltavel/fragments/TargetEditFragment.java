/*
 * Lets the user create a target or change an existing one in a form, then saves it through
 * Targets. onCreate reads the "target" and "mode" arguments, and onCreateView fills the form
 * either from that target or, when it is null, from today's date. The date listeners keep six
 * day/month/year ints for the start and end dates, and these become Date objects only when the
 * form is saved. On save the form is copied into the Target, start weight and BMI are taken from a
 * stored reading, and the goal is worked out in both units. The host activity is then told through
 * OnTargetEditedListener, which onAttach forces it to implement.
 */
package com.raltavel.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Readings.Reading;
import com.raltavel.objects.Targets;
import com.raltavel.objects.Targets.Target;
import com.raltavel.views.TargetInput;

import java.util.Calendar;
import java.util.Date;

public class TargetEditFragment extends SherlockFragment
{
	/**
	 * Read from the "mode" argument: EDIT makes save call updateTarget on the loaded target, while
	 * ADD builds a fresh Target and calls newTarget.
	 */
	public enum Target_Mode
	{
		ADD,
		EDIT
	};
	
	Target_Mode mode;

	/**
	 * The target from the "target" argument, which is null when none was passed; in ADD mode the
	 * save button replaces it with a new object.
	 */
	Target t;
	
	EditText name;
	RadioButton loseRadio;
	RadioButton haveRadio;
	RadioGroup group;
	
	TargetInput targetInput;
	
	Spinner targetSpinner;
	
	Button startButton;
	Button endButton;
	
	CheckBox endCheck;
	
	/**
	 * Date parts as Calendar returns them, so months run from 0; they are turned into Dates only
	 * for button text and on save.
	 */
	int sDay, sMonth, sYear, eDay, eMonth, eYear;
	
	/**
	 * Set in onAttach from the host activity and called only after a successful save.
	 */
	OnTargetEditedListener targetEditedListener;
	
	public interface OnTargetEditedListener
	{
		public void OnTargetEdited();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Failing here at attach time lets the save path call the listener without a null or
			// type check.
			targetEditedListener = (OnTargetEditedListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnTargetEditedListener");
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // getArguments must not be null here; both values are read back as Serializable.
        t = (Target) getArguments().getSerializable("target");
        mode = (Target_Mode) getArguments().getSerializable("mode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.target_edit_fragment, container, false);
		
		loseRadio = (RadioButton) view.findViewById(R.id.loseRadio);
		haveRadio = (RadioButton) view.findViewById(R.id.haveRadio);

		group = (RadioGroup) view.findViewById(R.id.targetRadioGroup);
		// Lose is the default choice and is overwritten below when a target was passed in.
		group.check(loseRadio.getId());

		name = (EditText) view.findViewById(R.id.targetName);
		
		targetSpinner = (Spinner) view.findViewById(R.id.targetHaveSpinner);
		targetSpinner.setOnItemSelectedListener(new TargetSpinnerListener());
		
		targetInput = (TargetInput) view.findViewById(R.id.targetValue);
		
		startButton = (Button) view.findViewById(R.id.startButton);
		endButton = (Button) view.findViewById(R.id.endButton);
		
		endCheck = (CheckBox) view.findViewById(R.id.endCheck);
		
		if (t != null)
		{
			name.setText(t.name);
			// A targetMethod of 1 selects the lose radio; any other value selects the have radio.
			if (t.targetMethod == 1)
				group.check(loseRadio.getId());
			else
				group.check(haveRadio.getId());
			targetSpinner.setSelection(t.targetTypeIndex);
			// The input type is set here from the selected item so the value set below is shown in
			// the matching form.
			targetInput.setType(targetSpinner.getSelectedItem().toString());			//Sets the input type to match the selected spinner item
			
			//Sets the value (from target weight or BMI)
			if (t.targetType.equals("Weight"))
			{
				// For lose the field shows the amount still to lose, start minus target: a start
				// of 80 and a target of 72 shows 8. For have it shows the target itself; for any
				// other type the value is left unset.
				if (t.targetMethod == 1)
					targetInput.setValue(t.startWeight - t.targetWeight);
				else if (t.targetMethod == 2)
					targetInput.setValue(t.targetWeight);
			}
			else if (t.targetType.equals("BMI"))
			{
				if (t.targetMethod == 1)
					targetInput.setValue(t.startBMI - t.targetBMI);
				else if (t.targetMethod == 2)
					targetInput.setValue(t.targetBMI);
			}
			
			//Load the target dates
			Calendar c = Calendar.getInstance();
			
			// The parts are stored so the pickers open on the saved dates; the end parts are kept
			// even when hasEnd is false, so checking the box later brings that date back.
			c.setTime(t.start);
			sYear = c.get(Calendar.YEAR);
			sMonth = c.get(Calendar.MONTH);
			sDay = c.get(Calendar.DAY_OF_MONTH);
			
			c.setTime(t.end);
			eYear = c.get(Calendar.YEAR);
			eMonth = c.get(Calendar.MONTH);
			eDay = c.get(Calendar.DAY_OF_MONTH);
			
			startButton.setText(Utils.dateToLocalDate(getActivity(), t.start));
			
			endCheck.setChecked(t.hasEnd);
			if (t.hasEnd)
				endButton.setText(Utils.dateToLocalDate(getActivity(), t.end));
			else
				endButton.setText("No End Date");
		}
		else
		{
			//Load the current date as target start and end dates
			Calendar c = Calendar.getInstance();
			// A new target starts and ends today; the end checkbox keeps its layout default.
			c.setTime(new Date());
			sYear = c.get(Calendar.YEAR);
			sMonth = c.get(Calendar.MONTH);
			sDay = c.get(Calendar.DAY_OF_MONTH);

			eYear = c.get(Calendar.YEAR);
			eMonth = c.get(Calendar.MONTH);
			eDay = c.get(Calendar.DAY_OF_MONTH);

			startButton.setText(Utils.dateToLocalDate(getActivity(), new Date()));
			endButton.setText(Utils.dateToLocalDate(getActivity(), new Date()));
		}
		
		startButton.setOnClickListener(new StartDateListener());
		endButton.setOnClickListener(new EndDateListener());
		
		endCheck.setOnCheckedChangeListener(new EndCheckListener());
		
		Button editButton = (Button) view.findViewById(R.id.targetButton);
		editButton.setOnClickListener(new EditButtonListener());
		if (mode == Target_Mode.EDIT)
			editButton.setText("Update Target");
		else
			editButton.setText("Add Target");
		
		return view;
	}
	
	private class TargetSpinnerListener implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
		{
			// Switches the input's type whenever the user picks another item.
			targetInput.setType(targetSpinner.getItemAtPosition(position).toString());
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) { }
	};
	
	private class StartDateListener implements OnClickListener
	{
		/**
		 * Stores the picked start date in the s fields and rebuilds a Date only to refresh the
		 * button text.
		 */
		private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
		{				
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				sYear = year;
				sMonth = monthOfYear;
				sDay = dayOfMonth;
				startButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(sYear, sMonth, sDay)));
			}
		};
		
		@Override
		public void onClick(View v)
		{
			// The picker opens on the start date currently stored.
			DatePickerFragment dpf = DatePickerFragment.newInstance(dateListener, sYear, sMonth, sDay);
			dpf.show(getFragmentManager(), "date picker");
		}
	};
	
	private class EndDateListener implements OnClickListener
	{
		private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
		{				
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				eYear = year;
				eMonth = monthOfYear;
				eDay = dayOfMonth;
				endButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(eYear, eMonth, eDay)));
				
				// Picking an end date implies the target has one; checking the box also fires
				// EndCheckListener, which writes the same text again.
				endCheck.setChecked(true);
			}
		};
		
		@Override
		public void onClick(View v)
		{
			DatePickerFragment dpf = DatePickerFragment.newInstance(dateListener, eYear, eMonth, eDay);
			dpf.show(getFragmentManager(), "date picker");
		}
	};
	
	private class EndCheckListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
		{
			// The end parts survive unchecking, so checking again shows the last end date that was
			// picked.
			if (isChecked == true)
			{
				//Update text if has end
				endButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(eYear, eMonth, eDay)));
			}
			else
			{
				//Update text if no end
				endButton.setText("No End Date");
			}
		}
	};
	
	private class EditButtonListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// An empty name is replaced before it is copied into the target.
			if (name.getText().length() == 0)
				name.setText("No Name");
			
			// ADD builds a target for the current profile; EDIT keeps the fields of the loaded
			// target that the form does not set.
			if (mode == Target_Mode.ADD)
			{
				t = new Target();
				t.profileId = Profiles.getCurrentProfileId();
			}
			
			t.name = name.getText().toString();
			
			t.start = Utils.dateFromComponents(sYear, sMonth, sDay);
			t.end = Utils.dateFromComponents(eYear, eMonth, eDay);
			
			t.hasEnd = endCheck.isChecked();
			
			t.targetType = targetSpinner.getSelectedItem().toString();
			t.targetTypeIndex = targetSpinner.getSelectedItemPosition();
			
			// If neither radio is checked, targetMethod keeps its earlier value.
			if (loseRadio.isChecked() == true)
				t.targetMethod = 1;
			else if (haveRadio.isChecked() == true)
				t.targetMethod = 2;
			
			// A length of -1 marks a target with no end date.
			if (t.hasEnd)
				t.length = Utils.daysBetweenDates(t.start, t.end);
			else
				t.length = -1;
				
			//Get the start weight from the reading on the start date, or the latest reading if there is none.
			Reading r = Readings.getReading(t.start, Profiles.getCurrentProfileId());
			// Falls back to the latest reading; with no reading at all, both start values become
			// 0.
			if (r == null)
				r = Readings.getLatestReading(Profiles.getCurrentProfileId());
			if (r != null)
			{
				t.startWeight = r.weight;
				t.startBMI = r.BMI;
			}
			else
			{
				t.startWeight = 0;
				t.startBMI = 0;
			}
			
			// The chosen unit comes from the input, and the other is derived from the profile
			// height. For example, Weight and lose with a start of 80 and an input of 8 gives
			// targetWeight 72, and targetBMI is then computed from 72.
			if (t.targetType.equals("Weight"))
			{
				if (t.targetMethod == 1)
					t.targetWeight = t.startWeight - targetInput.getValue();
				else if (t.targetMethod == 2)
					t.targetWeight = targetInput.getValue();
				t.targetBMI = Utils.calculateBMI(t.targetWeight, Profiles.getCurrentProfile().height);
			}
			else if (t.targetType.equals("BMI"))
			{
				if (t.targetMethod == 1)
					t.targetBMI = t.startBMI - targetInput.getValue();
				else if (t.targetMethod == 2)
					t.targetBMI = targetInput.getValue();
				t.targetWeight = Utils.BMItoWeight(t.targetBMI, Profiles.getCurrentProfile().height);
			}
			
			//Ensure that start date is before end date.
			if (t.hasEnd && t.start.after(t.end))
			{
				Toast toast = Toast.makeText(getActivity(), "Start date must be before end date", Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				if (mode == Target_Mode.EDIT)
					Targets.updateTarget(t);
				else
					Targets.newTarget(t);
				targetEditedListener.OnTargetEdited();
			}
		}
	};
}
