/*
 * Compound height field: one number in the preferred height unit, plus a second inches field shown
 * only when the unit is "ft". getHeightAsBase converts the entries to the stored base value
 * through Utils, and setDefault splits a base value back into the two fields using the same unit
 * preference. setPro replaces the field with a disabled notice.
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

public class HeightInput extends LinearLayout {
	Context ctx;
	EditText height1, height2;
	TextView height1Label, height2Label;
	
	public HeightInput(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.ctx = ctx;
		
		// The layout is inflated without a parent and then added as this view's only child.
		View v = inflate(ctx, R.layout.height_input, null);
		height1 = (EditText) v.findViewById(R.id.height1Input);
		height2 = (EditText) v.findViewById(R.id.height2Input);
		height1Label = (TextView) v.findViewById(R.id.height1Label);
		height2Label = (TextView) v.findViewById(R.id.height2Label);
		
		height1Label.setText(AppPreferences.getHeightUnit(ctx));
		height2Label.setText("in");
		
		if (AppPreferences.getHeightUnit(ctx).equals("cm")) {
			height2Label.setVisibility(View.GONE);
			height2.setVisibility(View.GONE);
		} else if (AppPreferences.getHeightUnit(ctx).equals("m")) {
			height2Label.setVisibility(View.GONE);
			height2.setVisibility(View.GONE);
		} else if (AppPreferences.getHeightUnit(ctx).equals("in")) {
			height2Label.setVisibility(View.GONE);
			height2.setVisibility(View.GONE);
		} else if (AppPreferences.getHeightUnit(ctx).equals("ft")) {
			height2Label.setVisibility(View.VISIBLE);
			height2.setVisibility(View.VISIBLE);
		}
		
		addView(v);
	}
	
	public double getHeightAsBase() {
		// Empty fields are written back as "0" in the widgets themselves so both parse; other
		// non-numeric text makes parseDouble throw NumberFormatException.
		if (height1.length() == 0) { height1.setText("0"); }
		if (height2.length() == 0) { height2.setText("0"); }
		
		return Utils.heightToBase(Double.parseDouble(height1.getText().toString()), Double.parseDouble(height2.getText().toString()), ctx);
	}
	
	public void setDefault(double baseHeight) {
		double[] height = Utils.baseToHeightDouble(baseHeight, ctx);
		height1.setEnabled(true);
		// Parts are rounded to two decimals for display, and the first field and its label, which
		// setPro disables and hides, are restored.
		height1.setText(String.valueOf(Utils.roundNumber(height[0], 2)));
		height2.setText(String.valueOf(Utils.roundNumber(height[1], 2)));
		height1Label.setVisibility(View.VISIBLE);
	}
	
	public void setPro() {
		height1.setText("Pro Version Only");
		height1.setEnabled(false);
		height2.setVisibility(View.GONE);
		height1Label.setVisibility(View.GONE);
		height2Label.setVisibility(View.GONE);
	}
}
