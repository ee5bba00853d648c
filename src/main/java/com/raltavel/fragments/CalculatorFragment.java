/*
 * Shows a body-measurement calculator. onCreateView inflates the form, binds the inputs and result
 * labels, and attaches the calculate listener. It also pre-fills weight, height, waist and age
 * from the current profile and its latest reading. On each tap the listener reads the inputs in
 * base units and computes five figures with Utils helpers. It writes them into the labels, showing
 * 0 for any figure whose input is missing.
 */
package com.raltavel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.views.HeightInput;
import com.raltavel.views.WeightInput;

public class CalculatorFragment extends SherlockFragment
{
	WeightInput weightInput;
	HeightInput heightInput;
	HeightInput waistInput;
	Spinner genderSpinner;
	EditText ageInput;
	Spinner activitySpinner;
	Button calculateButton;
	TextView bmiLabel;
	TextView bmrLabel;
	TextView hbeLabel;
	TextView bfLabel;
	TextView whrLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View view = inflater.inflate(R.layout.calculator_fragment, container, false);
    	
    	weightInput = (WeightInput) view.findViewById(R.id.weightInput);
    	heightInput = (HeightInput) view.findViewById(R.id.heightInput);
    	waistInput = (HeightInput) view.findViewById(R.id.waistInput);
    	genderSpinner = (Spinner) view.findViewById(R.id.genderSpinner);
    	ageInput = (EditText) view.findViewById(R.id.ageInput);
    	activitySpinner = (Spinner) view.findViewById(R.id.activitySpinner);
    	
    	calculateButton = (Button) view.findViewById(R.id.calculateButton);
    	calculateButton.setOnClickListener(new CalculateButtonListener());
    	
    	Profiles.Profile p = Profiles.getCurrentProfile();
    	if(p != null)
    	{
	    	Readings.Reading r = Readings.getLatestReading(p.id);
	    	// Defaults are set only when both a current profile and a reading exist. With a
	    	// profile but no readings, even height and age, which come from the profile, keep
	    	// their layout defaults.
	    	if(r != null)
	    	{
	    		weightInput.setDefault(r.weight);
	    		heightInput.setDefault(p.height);
	    		waistInput.setDefault(r.waist);
	    		ageInput.setText(String.valueOf(Utils.getAge(p.dob)));
	    	}
    	}
    	
    	bmiLabel = (TextView) view.findViewById(R.id.BMILabel);
    	bmrLabel = (TextView) view.findViewById(R.id.BMRLabel);
    	hbeLabel = (TextView) view.findViewById(R.id.HBELabel);
    	bfLabel = (TextView) view.findViewById(R.id.BFLabel);
    	whrLabel = (TextView) view.findViewById(R.id.WHRLabel);

        return view;
    }
    
    private class CalculateButtonListener implements View.OnClickListener
    {
		@Override
		public void onClick(View v)
		{
			// An empty age is written back as "0" in the field itself, so parseInt below gets a
			// number instead of empty text.
			if(ageInput.getText().length() == 0)
				ageInput.setText("0");
			
			double weight = weightInput.getWeightAsBase();
			double waist = waistInput.getHeightAsBase();
			double height = heightInput.getHeightAsBase();
			int age = Integer.parseInt(ageInput.getText().toString());
			String activity = activitySpinner.getSelectedItem().toString();
			String gender = genderSpinner.getSelectedItem().toString();
			
			double bmi = 0, bmr = 0, hbe = 0, bf = 0, whr = 0;
			// Weight gates the first four figures. With weight 0 they stay 0, and the labels read
			// "0.0", "0.0 kcal/day", "0.0 kcal/day" and "0.0%". BMR is rounded to 2 places before
			// it feeds calculateHBE, whose result is shown unrounded.
			if(weight > 0)
			{
				bmi = Utils.roundNumber(Utils.calculateBMI(weight, height), 2);
				bmr = Utils.roundNumber(Utils.calculateBMR(weight, height, gender, age), 2);
				hbe = Utils.calculateHBE(activity, bmr);
				bf = Utils.roundNumber(Utils.calculateBF(bmi, gender, age), 2);
			}
			// This figure needs only a positive waist, so it is computed even when weight is 0.
			if(waist > 0)
				whr = Utils.roundNumber(Utils.calculateWHR(waist, height), 2);
			
			bmiLabel.setText(String.valueOf(bmi));
			bmrLabel.setText(String.valueOf(bmr) + " kcal/day");
			hbeLabel.setText(String.valueOf(hbe) + " kcal/day");
			bfLabel.setText(String.valueOf(bf) + "%");
			whrLabel.setText(String.valueOf(whr));
		}
    }
}
