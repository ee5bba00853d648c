/*
 * Builds the header row of the history table. It inflates the same row layout that list entries
 * use, labels its date cell "Date", and fills the value row with one bold, fixed-width title cell
 * per enabled column. The enabled columns come from the stored history-column preferences, and how
 * that flag array is read depends on whether the build is the PRO version. update can be called
 * again to rebuild the titles after those preferences change.
 */
package com.raltavel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

/*
 * Header row showing the titles of the enabled history columns
 */
public class HistoryTableHeader extends LinearLayout {
	ImageView arrow;
	TextView date, weight, waist, hip, neck, chest, upperLeg, lowerLeg, upperArm, bmi, bmr, hbe, bf, whr;	
	TableRow valueRow;
	
	/**
	 * These flags mirror the preference array. In non-PRO builds the chest, upperLeg, lowerLeg and
	 * upperArm flags are forced to false.
	 */
	boolean weightCol, waistCol, hipCol, neckCol, chestCol, upperLegCol, lowerLegCol, upperArmCol, bmiCol, bmrCol, hbeCol, bfCol, whrCol;
	
    // Column widths in dp, converted to pixels when the header cells are created
    final int weightWidth = 90;
    final int waistWidth = 90;
    final int hipWidth = 90;
    final int neckWidth = 90;
    final int chestWidth = 90;
    final int upperLegWidth = 90;
    final int lowerLegWidth = 90;
    final int upperArmWidth = 90;
    final int bmiWidth = 60;
    final int bmrWidth = 120;
    final int hbeWidth = 120;
    final int bfWidth = 60;
    final int whrWidth = 150;
    
    
    public HistoryTableHeader(Context context, AttributeSet attrs) {
    	super(context, attrs);
		// The row is inflated without a parent because the constructor adds it itself at the end.
		// The date label and the value row are looked up inside this inflated tree.
		View row = inflate(context, R.layout.history_row, null);				

		date = (TextView) row.findViewById(R.id.dateLabel);
		date.setText("Date");
		date.setTypeface(null, Typeface.BOLD);
		
		valueRow = (TableRow) row.findViewById(R.id.valueRow);
		
		// update must run after valueRow is assigned, since it clears and refills that row.
		update(context);		
		addView(row);
    }
    
    public void update(Context context) {
    	// Clearing first lets update be called repeatedly without titles piling up; every call
    	// recreates the title cells from scratch.
    	valueRow.removeAllViews();
    	
		boolean[] colsV = AppPreferences.getDefaultHistoryColumns(context);
		weightCol = colsV[0];
		waistCol = colsV[1];
		hipCol = colsV[2];
		neckCol = colsV[3];

		// The preference array is indexed differently per version. PRO reads 13 flags with BMI at
		// index 8, while other versions read 9 flags with BMI at index 4 and no body-part columns.
		// For example, colsV[5] is the upper-leg flag in PRO but the BMR flag otherwise.
		if (Globals.version == Globals.VERSION.PRO) {
			chestCol = colsV[4];
			upperLegCol = colsV[5];
			lowerLegCol = colsV[6];
			upperArmCol = colsV[7];
			bmiCol = colsV[8];
			bmrCol = colsV[9];
			hbeCol = colsV[10];
			bfCol = colsV[11];
			whrCol = colsV[12];
		} else {
			chestCol = false;
			upperLegCol = false;
			lowerLegCol = false;
			upperArmCol = false;
			bmiCol = colsV[4];
			bmrCol = colsV[5];
			hbeCol = colsV[6];
			bfCol = colsV[7];
			whrCol = colsV[8];
		}		

		// Cells are appended in this fixed order, so titles run left to right as weight, waist,
		// hip, neck, chest, upper leg, lower leg, upper arm, BMI, BMR, energy expenditure, body
		// fat, W/H ratio, skipping any that are disabled.
		if (weightCol) {
			weight = createTextView(weightWidth, context);				
			weight.setText("Weight");
			valueRow.addView(weight);
		}
		if (waistCol) {
			waist = createTextView(waistWidth, context);
			waist.setText("Waist");
			valueRow.addView(waist);
		}
		if (hipCol) {
			hip = createTextView(hipWidth, context);
			hip.setText("Hip");
			valueRow.addView(hip);
		}
		if (neckCol) {
			neck = createTextView(neckWidth, context);
			neck.setText("Neck");
			valueRow.addView(neck);
		}
		if (chestCol) {
			chest = createTextView(chestWidth, context);
			chest.setText("Chest/Bust");
			valueRow.addView(chest);
		}
		if (upperLegCol) {
			upperLeg = createTextView(upperLegWidth, context);
			upperLeg.setText("Upper Leg");
			valueRow.addView(upperLeg);
		}
		if (lowerLegCol) {
			lowerLeg = createTextView(lowerLegWidth, context);
			lowerLeg.setText("Lower Leg");
			valueRow.addView(lowerLeg);
		}
		if (upperArmCol) {
			upperArm = createTextView(upperArmWidth, context);
			upperArm.setText("Upper Arm");
			valueRow.addView(upperArm);
		}
		if (bmiCol) {
			bmi = createTextView(bmiWidth, context);
			bmi.setText("BMI");
			valueRow.addView(bmi);
		}
		if (bmrCol) {
			bmr = createTextView(bmrWidth, context);
			bmr.setText("BMR");
			valueRow.addView(bmr);
		}
		if (hbeCol) {
			hbe = createTextView(hbeWidth, context);
			hbe.setText("Avg Energy Exp");
			valueRow.addView(hbe);
		}
		if (bfCol) {
			bf = createTextView(bfWidth, context);
			bf.setText("Body Fat");
			valueRow.addView(bf);
		}
		if (whrCol) {
			whr = createTextView(whrWidth, context);
			whr.setText("W/H Ratio");
			valueRow.addView(whr);
		}		
    }
    
    // Creates a bold header cell; the width is given in dp
	private TextView createTextView(int width, Context ctx) {
		TextView textView = new TextView(ctx);				
		// Utils.dpTopx turns the dp width into a pixel value for this context, and the cast
		// truncates it to a whole number of pixels.
		textView.setWidth((int) Utils.dpTopx(width, ctx));
		textView.setTypeface(null, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		return textView;		
	}
}
