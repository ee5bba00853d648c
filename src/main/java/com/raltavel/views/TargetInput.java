/*
 * Single input for a target value whose form depends on the measurement type. setType flips
 * between a plain number field, a WeightInput and a HeightInput, and getValue and setValue read or
 * write whichever child is showing. Values from the weight and height children are in the stored
 * base units; the plain field's are as typed.
 */
package com.raltavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.raltavel.R;

public class TargetInput extends LinearLayout {
	ViewFlipper flipper;
	EditText singleInput;
	HeightInput heightInput;
	WeightInput weightInput;
	String type;
	
	public TargetInput(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		View v = inflate(c, R.layout.target_input, null);
		flipper = (ViewFlipper) v.findViewById(R.id.flipper);
		singleInput = (EditText) v.findViewById(R.id.singleInput);
		heightInput = (HeightInput) v.findViewById(R.id.heightInput);
		weightInput = (WeightInput) v.findViewById(R.id.weightInput);
			
		// Starts on the weight form.
		setType("Weight");
		addView(v);
	}
	
	public double getValue() {
		double num = 0;
		
		// Child indices 0, 1 and 2 follow the choices in setType; unparseable text in the plain
		// field yields 0.
		switch (flipper.getDisplayedChild()) {
			case 0:
				try {
					num = Double.valueOf(singleInput.getText().toString());
				} catch (NumberFormatException e) { }
				break;
			
			case 1:
				num = weightInput.getWeightAsBase();
				break;
				
			case 2:
				num = heightInput.getHeightAsBase();
				break;
		}

		return num;
	}
	
	public void setValue(double val) {
		switch(flipper.getDisplayedChild()) {
		case 0:
			singleInput.setText(String.valueOf(val));
			break;
		case 1:
			weightInput.setDefault(val);
			break;
		case 2:
			heightInput.setDefault(val);
			break;
		}
	}
	
	public void setType(String type) {
		this.type = type;
		
		// A type matching none of these branches keeps whichever child was last shown.
		if (type.equals("BMI") || type.equals("Body Fat")) { 
			flipper.setDisplayedChild(0);
		} else if (type.equals("Weight")) {
			flipper.setDisplayedChild(1);
		} else if (type.equals("Waist") || type.equals("Hip") || type.equals("Neck")
				 || type.equals("Chest/Bust") || type.equals("Upper Leg") || type.equals("Lower Leg")
				 || type.equals("Upper Arm")) 
		{
			flipper.setDisplayedChild(2);
		}
	}
}
