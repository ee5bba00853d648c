/*
 * Form for adding a new reading or editing an existing one for the current profile, used inside an
 * activity that must implement OnReadingEditedListener, as onAttach enforces. onCreate reads the
 * "reading" and "mode" arguments, onCreateView binds the inputs and calls setup, and setup
 * prefills them from the given reading in EDIT mode or from the latest reading in ADD mode. The
 * edit button checks whether a reading already exists on the chosen date and asks before
 * overwriting. processReading then saves the reading, rewrites the starting stats of targets that
 * begin on that date, and notifies the listener. The chosen date lives in mYear, mMonth and mDay,
 * which setup, the date picker callback and processReading all share.
 */
package com.raltavel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.raltavel.Globals;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;
import com.raltavel.views.HeightInput;
import com.raltavel.views.WeightInput;

import java.util.Calendar;
import java.util.Date;

public class ReadingEditFragment extends SherlockFragment
{
	/**
	 * ADD creates a new reading; EDIT updates the reading passed in the "reading" argument.
	 */
	public enum Reading_Mode
	{
		ADD, EDIT
	};

	Reading_Mode mode;

	WeightInput weightInput;
	HeightInput waistInput;
	HeightInput hipInput;
	HeightInput neckInput;
	HeightInput chestInput;
	HeightInput upperLegInput;
	HeightInput lowerLegInput;
	HeightInput upperArmInput;

	Spinner activity;
	TextView note;
	Button dateButton;
	Button editButton;

	/**
	 * In EDIT this is the reading passed in the arguments; in ADD it stays null until
	 * processReading replaces it with a new object.
	 */
	Readings.Reading r;

	OnReadingEditedListener readingEditedListener;

	/**
	 * mMonth uses the zero-based month of Calendar.MONTH and DatePicker, and is passed to
	 * Utils.dateFromComponents in the same form.
	 */
	int mYear, mMonth, mDay;

	/**
	 * Used only to split a Date into year, month and day components.
	 */
	final Calendar c = Calendar.getInstance();

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// If the cast fails, a new ClassCastException naming the activity is thrown, so the
			// fragment cannot attach to a host that cannot receive the saved-reading callback.
			readingEditedListener = (OnReadingEditedListener)activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnReadingEditedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here. In ADD mode "reading" can be absent, which leaves
		// r null.
		r = (Readings.Reading)getArguments().getSerializable("reading");
		mode = (Reading_Mode)getArguments().getSerializable("mode");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.reading_edit_fragment, container, false);

		// add hooks
		dateButton = (Button)view.findViewById(R.id.dateButton);

		weightInput = (WeightInput)view.findViewById(R.id.weightInput);
		waistInput = (HeightInput)view.findViewById(R.id.waistInput);
		hipInput = (HeightInput)view.findViewById(R.id.hipInput);
		neckInput = (HeightInput)view.findViewById(R.id.neckInput);
		chestInput = (HeightInput)view.findViewById(R.id.chestInput);
		upperLegInput = (HeightInput)view.findViewById(R.id.upperLegInput);
		lowerLegInput = (HeightInput)view.findViewById(R.id.lowerLegInput);
		upperArmInput = (HeightInput)view.findViewById(R.id.upperArmInput);

		activity = (Spinner)view.findViewById(R.id.activitySpinner);
		note = (TextView)view.findViewById(R.id.noteInput);

		editButton = (Button)view.findViewById(R.id.editReadingButton);
		editButton.setOnClickListener(new EditButtonListener());
		if (mode == Reading_Mode.ADD)
			editButton.setText("Add Reading");
		else
			editButton.setText("Edit Reading");

		// Called after all inputs are bound, because setup writes defaults into them.
		setup();

		return view;
	}

	private void setup()
	{
		// disable pro inputs if free version
		if(Globals.version == Globals.VERSION.FREE)
		{
			chestInput.setPro();
			upperLegInput.setPro();
			lowerLegInput.setPro();
			upperArmInput.setPro();					
		}

		if (mode == Reading_Mode.EDIT)
		{
			if (r != null)
			{
				// set date
				c.setTime(r.date);
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				// put components into button
				dateButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(mYear, mMonth, mDay)));
				dateButton.setOnClickListener(new DateButtonListener());

				// set fields
				weightInput.setDefault(r.weight);
				waistInput.setDefault(r.waist);
				hipInput.setDefault(r.hip);
				neckInput.setDefault(r.neck);
				note.setText(r.note);
				// the stored activity is matched by its display text
				for (int i = 0; i < activity.getCount(); i++)
					if (activity.getItemAtPosition(i).toString().equals(r.activity))
						activity.setSelection(i);
				// If several spinner items matched above, the last one stays selected; if none
				// matched, the spinner keeps its default selection.
				if (Globals.version == Globals.VERSION.PRO) // pro version
				{
					chestInput.setDefault(r.chest);
					upperLegInput.setDefault(r.upperLeg);
					lowerLegInput.setDefault(r.lowerLeg);
					upperArmInput.setDefault(r.upperArm);					
				}				
			}
		}
		else
		{
			// configure date picker with current date 
			c.setTime(new Date());
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			// put components into button
			dateButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(mYear, mMonth, mDay)));
			dateButton.setOnClickListener(new DateButtonListener());

			// -1 means no profile is selected.
			if (Profiles.getCurrentProfileId() != -1) // profile has been selected
			{
				// This local variable hides the field r, so in ADD mode the field stays null and
				// the latest reading is only used for defaults.
				Readings.Reading r = Readings.getLatestReading(Profiles.getCurrentProfileId());
				if (r != null)
				{
					// configure inputs with defaults from last reading
					weightInput.setDefault(r.weight);
					waistInput.setDefault(r.waist);
					hipInput.setDefault(r.hip);
					neckInput.setDefault(r.neck);
					if (Globals.version == Globals.VERSION.PRO) // pro version
					{
						chestInput.setDefault(r.chest);
						upperLegInput.setDefault(r.upperLeg);
						lowerLegInput.setDefault(r.lowerLeg);
						upperArmInput.setDefault(r.upperArm);
					}
				}
				else // no previous reading set zero 
				{
					weightInput.setDefault(0.0);
					waistInput.setDefault(0.0);
					hipInput.setDefault(0.0);
					neckInput.setDefault(0.0);
					if (Globals.version == Globals.VERSION.PRO) // pro version
					{
						chestInput.setDefault(0.0);
						upperLegInput.setDefault(0.0);
						lowerLegInput.setDefault(0.0);
						upperArmInput.setDefault(0.0);
					}
				}
			}
			else // no profile selected destroy activity
			{
				Toast toast = Toast.makeText(getActivity(), "No Profile Selected", Toast.LENGTH_SHORT);
				toast.show();
				// Closes the host activity, because a reading cannot be saved without a profile.
				getActivity().finish();
			}			
		}
	}

	private class DateButtonListener implements View.OnClickListener
	{
		/**
		 * Created once for each DateButtonListener. It stores the picked components and redraws
		 * the button text, which the edit button later parses back into a date.
		 */
		private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;

				// put components into button
				dateButton.setText(Utils.dateToLocalDate(getActivity(), Utils.dateFromComponents(mYear, mMonth, mDay)));
			}
		};

		// create DatePickerFragment with listener
		@Override
		public void onClick(View v)
		{
			// The picker opens on the date currently held in the components.
			DatePickerFragment dpf = DatePickerFragment.newInstance(dateListener, mYear, mMonth, mDay);
			dpf.show(getFragmentManager(), "date picker");
		}
	}

	/**
	 * Requires a current profile, and in EDIT mode a non-null r. The computed stats are reset to
	 * zero before Readings.calculateReadingStats is called on the updated fields.
	 */
	private void processReading()
	{
		Profiles.Profile p = Profiles.getCurrentProfile();
		if (mode == Reading_Mode.ADD)
			r = new Readings.Reading();

		r.profileId = p.id;
		r.date = Utils.dateFromComponents(mYear, mMonth, mDay);
		r.weight = weightInput.getWeightAsBase();
		r.BMI = 0.0;
		r.BMR = 0.0;
		r.HBE = 0;
		r.WHR = 0.0;
		r.BF = 0.0;
		r.waist = waistInput.getHeightAsBase();
		r.hip = hipInput.getHeightAsBase();
		r.neck = neckInput.getHeightAsBase();
		r.note = note.getText().toString();
		r.activity = activity.getSelectedItem().toString();

		Readings.calculateReadingStats(r);
		
		if(Globals.version == Globals.VERSION.PRO) // pro version
		{
			r.chest = chestInput.getHeightAsBase();
			r.upperLeg = upperLegInput.getHeightAsBase();
			r.lowerLeg = lowerLegInput.getHeightAsBase();
			r.upperArm = upperArmInput.getHeightAsBase();
		}
		else // free version
		{
			r.chest = 0.0;
			r.upperLeg = 0.0;
			r.lowerLeg = 0.0;
			r.upperArm = 0.0;
		}

		//insert or update reading
		if (mode == Reading_Mode.ADD)
			Readings.newReading(r);
		else
			Readings.updateReading(r);

		// update starting stats for target
		Cursor cursor = Targets.getTargetsForProfileCursor(p.id);
		// Each target of the profile is loaded by id from the cursor row and checked in turn.
		if (cursor.moveToFirst()) // at least one target
		{
			do
			{
				Targets.Target t = Targets.getTarget(Targets.getId(cursor));
				// Only targets whose start date is the same day as this reading take its weight
				// and BMI as their new starting stats.
				if (Utils.compareDates(t.start, r.date) == 0) // target starts with this reading
				{
					double loseBMI = 0.0; // amount target loses in BMI
					double loseWeight = 0.0; // amount target loses in weight
					// Method 1 keeps the amount to lose rather than the absolute goal. For
					// example, start 90 and target 80 give loseWeight 10; a new starting weight of
					// 88 then yields a target of 78. Other methods keep the absolute goal and only
					// recompute its paired value.
					if (t.targetMethod == 1)
					{
						loseBMI = t.startBMI - t.targetBMI;
						loseWeight = t.startWeight - t.targetWeight;
					}
					
					// update (over)write starting stats
					t.startWeight = r.weight;
					t.startBMI = r.BMI;
				
					if (t.targetType.equals("Weight"))
					{
						if (t.targetMethod == 1)
							t.targetWeight = t.startWeight - loseWeight;
						// The paired BMI goal is recomputed from the target weight and the profile
						// height, so the two goals stay consistent.
						t.targetBMI = Utils.calculateBMI(t.targetWeight, p.height);
					}
					else if (t.targetType.equals("BMI"))
					{
						if (t.targetMethod == 1)
							t.targetBMI = t.startBMI - loseBMI;
						t.targetWeight = Utils.BMItoWeight(t.targetBMI, p.height); 
					}
					Targets.updateTarget(t);
				}
			} while (cursor.moveToNext());
		}
		// The cursor is closed after the loop, and also when it has no rows.
		cursor.close();
		
		if (mode == Reading_Mode.ADD)
		{
			Toast toast = Toast.makeText(getActivity(), "Reading Added", Toast.LENGTH_SHORT);
			toast.show();
		}
		else
		{
			Toast toast = Toast.makeText(getActivity(), "Reading Updated", Toast.LENGTH_SHORT);
			toast.show();
		}
		// The host is notified only after the reading and targets have been written.
		readingEditedListener.OnReadingEdited();
	}

	private class EditButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// create confirmation dialog if a reading already exists on that date
			final Date date = Utils.localDatetoDate(getActivity(), (String)dateButton.getText());
			// With no reading on that date, the reading is saved and the activity closes without
			// asking.
			if (Readings.getReading(date, Profiles.getCurrentProfileId()) == null) // no reading exists on date
			{
				// process reading and finish
				processReading();
				getActivity().finish();
			}
			else
			{
				AlertDialog.Builder confirm = new AlertDialog.Builder(getActivity());
				confirm.setMessage("A reading already exists for this date. Adding a new reading will overwrite the existing one. Continue?");

				// set positive button
				confirm.setPositiveButton("Overwrite", new DialogInterface.OnClickListener()
				{
					// In ADD mode the existing reading on that date is deleted before saving. In
					// EDIT mode it is deleted only when the date was changed: for example, moving
					// a reading from the 3rd to the 5th removes the 5th's reading, while keeping
					// the 3rd makes the found reading r itself, which is then updated in place.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// delete old reading (an edit that keeps its own date keeps it)
						if (mode == Reading_Mode.ADD || Utils.compareDates(r.date, date) != 0)
							Readings.deleteReading(date, Profiles.getCurrentProfileId());

						// process reading and finish
						processReading();
						getActivity().finish();
					}
				});

				// set negative button
				confirm.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// do nothing
					}
				});

				// show dialog
				confirm.show();
			}

		}
	}

	/**
	 * Implemented by the host activity, which is called once each time a reading is saved.
	 */
	public interface OnReadingEditedListener
	{
		public void OnReadingEdited();
	}
}
