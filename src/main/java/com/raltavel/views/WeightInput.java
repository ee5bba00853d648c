/*
 * Compound weight field: one number in the preferred weight unit, plus a second pounds field shown
 * only for "St". getWeightAsBase converts both entries to the stored base value through Utils, and
 * setDefault splits a base value back into the two fields using the same unit preference.
 */
package com.raltavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavel.AppPreferences;
import com.raltavel.R;
import com.raltavel.Utils;

public class WeightInput extends LinearLayout {
	Context ctx;
	EditText weight1, weight2;
	
	public WeightInput(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.ctx = c;
		
		View v = inflate(c, R.layout.weight_input, null);
		weight1 = (EditText) v.findViewById(R.id.weight1Input);
		weight2 = (EditText) v.findViewById(R.id.weight2Input);
		TextView weight1Label = (TextView) v.findViewById(R.id.weight1Label);
		TextView weight2Label = (TextView) v.findViewById(R.id.weight2Label);
		
		weight1Label.setText(AppPreferences.getWeightUnit(ctx));
		weight2Label.setText("lb");
		
		if (AppPreferences.getWeightUnit(ctx).equals("Kg")) { 
			weight2Label.setVisibility(View.GONE);
			weight2.setVisibility(View.GONE);
		} else if (AppPreferences.getWeightUnit(ctx).equals("lb")) {
			weight2Label.setVisibility(View.GONE);
			weight2.setVisibility(View.GONE);
		} else if (AppPreferences.getWeightUnit(ctx).equals("St")) {
			weight2Label.setVisibility(View.VISIBLE);
			weight2.setVisibility(View.VISIBLE);
		}
		
		addView(v);
	}
	
	public double getWeightAsBase() { 
		// Empty fields are written back as "0" so both parse; other non-numeric text makes
		// parseDouble throw NumberFormatException.
		if (weight1.length() == 0) { weight1.setText("0"); }
		if (weight2.length() == 0) { weight2.setText("0"); }
		
		return Utils.weightToBase(Double.parseDouble(weight1.getText().toString()), Double.parseDouble(weight2.getText().toString()), ctx);
	}
	
	public void setDefault(double baseWeight) {  //defaults inputs
		double[] weight = Utils.baseToWeightDouble(baseWeight, ctx);
		
		// Both parts are rounded to two decimals for display; the second is set even while its
		// field is hidden.
		weight1.setText(String.valueOf(Utils.roundNumber(weight[0], 2)));
		weight2.setText(String.valueOf(Utils.roundNumber(weight[1], 2)));
	}
}
