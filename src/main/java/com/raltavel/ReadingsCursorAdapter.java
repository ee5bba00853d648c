/*
 * Binds rows of a readings cursor into history rows. Each row shows every enabled measurement of
 * its reading, the difference from the reading in the next cursor row, and an arrow comparing
 * weights. Column flags are read once in the constructor; newView then looks up and shows only the
 * enabled cells, caches them in a ViewHolder tag, and bindView fills them. The last cursor row has
 * nothing to compare against, so it shows a no-change icon and zero differences.
 */
package com.raltavel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavel.objects.Readings;

/*
 * Shows each reading in the enabled columns together with its change from the following reading
 */
public class ReadingsCursorAdapter extends CursorAdapter {

    /**
     * These flags are set only in the constructor, so a preference change does not reach an
     * existing adapter. newView and bindView must see the same flags because bindView writes only
     * into cells that newView looked up.
     */
    boolean weightCol, waistCol, hipCol, neckCol, chestCol, upperLegCol, lowerLegCol, upperArmCol, bmiCol, bmrCol, hbeCol, bfCol, whrCol;
	
    private Context ctx;
    /**
     * Slot 0 holds the up arrow, 1 the down arrow and 2 the no-change icon. They are decoded once
     * here and reused for every bound row.
     */
    private final Bitmap[] images;    
    
    public ReadingsCursorAdapter(Context ctx, Cursor c, boolean autoRequery) {
    	super(ctx, c, autoRequery);
    	this.ctx = ctx;
    	images = new Bitmap[4];
    	images[0] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.arrowup);
    	images[1] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.arrowdown);
    	images[2] = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.nochange);
    	
		// Uses the same index mapping as the header. PRO reads 13 flags, while other versions read
		// 9, with BMI at index 4 and the four body-part columns off.
		boolean[] colsV = AppPreferences.getDefaultHistoryColumns(ctx);
		weightCol = colsV[0];
		waistCol = colsV[1];
		hipCol = colsV[2];
		neckCol = colsV[3];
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
    }

	/**
	 * Fields for disabled columns stay null, since newView looks up only enabled cells; bindView
	 * guards every access with the same flag.
	 */
	public class ViewHolder{	    
		public ImageView image;
	    public TextView date, weight, weightChange, waist, waistChange, hip, hipChange, neck, neckChange, chest, chestChange, upperLeg, 
	    	upperLegChange, lowerLeg, lowerLegChange, upperArm, upperArmChange, bmi, bmiChange, bmr, bmrChange, hbe, hbeChange, bf, bfChange, whr, whrChange;
	}
	 
	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
	    // Inflates with the adapter's stored context rather than the one passed in, and with no
	    // parent.
	    LayoutInflater LI = LayoutInflater.from(ctx);
	    View view = LI.inflate(R.layout.history_row, null);
	    ViewHolder holder = new ViewHolder();	   
	    
	    holder.image = (ImageView) view.findViewById(R.id.image);	    
	    holder.date = (TextView) view.findViewById(R.id.dateLabel);	    

		if (weightCol) {
			holder.weight = (TextView) view.findViewById(R.id.weight);
			holder.weightChange = (TextView) view.findViewById(R.id.weightChange);
			
			// Only enabled columns have their value and change cells made visible. Disabled ones
			// keep whatever visibility the layout gives them.
			holder.weight.setVisibility(View.VISIBLE);
			holder.weightChange.setVisibility(View.VISIBLE);
		}
		if (waistCol) {
			holder.waist = (TextView) view.findViewById(R.id.waist);
		    holder.waistChange = (TextView) view.findViewById(R.id.waistChange);
		    
			holder.waist.setVisibility(View.VISIBLE);
			holder.waistChange.setVisibility(View.VISIBLE);
		}
		if (hipCol) {
			holder.hip = (TextView) view.findViewById(R.id.hip);
			holder.hipChange = (TextView) view.findViewById(R.id.hipChange);
			
			holder.hip.setVisibility(View.VISIBLE);
			holder.hipChange.setVisibility(View.VISIBLE);			
		}

		if (neckCol) {
			holder.neck = (TextView) view.findViewById(R.id.neck);
			holder.neckChange = (TextView) view.findViewById(R.id.neckChange);
			
			holder.neck.setVisibility(View.VISIBLE);
			holder.neckChange.setVisibility(View.VISIBLE);
		}
		if (chestCol) {
			holder.chest = (TextView) view.findViewById(R.id.chest);
			holder.chestChange = (TextView) view.findViewById(R.id.chestChange);
			
			holder.chest.setVisibility(View.VISIBLE);
			holder.chestChange.setVisibility(View.VISIBLE);
		}
		if (upperLegCol) {
			holder.upperLeg = (TextView) view.findViewById(R.id.upperLeg);
			holder.upperLegChange = (TextView) view.findViewById(R.id.upperLegChange);
			
			holder.upperLeg.setVisibility(View.VISIBLE);
			holder.upperLegChange.setVisibility(View.VISIBLE);
		}

		if (lowerLegCol) {
			holder.lowerLeg = (TextView) view.findViewById(R.id.lowerLeg);
			holder.lowerLegChange = (TextView) view.findViewById(R.id.lowerLegChange);
			
			holder.lowerLeg.setVisibility(View.VISIBLE);
			holder.lowerLegChange.setVisibility(View.VISIBLE);
		}
		if (upperArmCol) {
			holder.upperArm = (TextView) view.findViewById(R.id.upperArm);
			holder.upperArmChange = (TextView) view.findViewById(R.id.upperArmChange);
			
			holder.upperArm.setVisibility(View.VISIBLE);
			holder.upperArmChange.setVisibility(View.VISIBLE);
		}
		if (bmiCol) {
			holder.bmi = (TextView) view.findViewById(R.id.bmi);
			holder.bmiChange = (TextView) view.findViewById(R.id.bmiChange);
			
			holder.bmi.setVisibility(View.VISIBLE);
			holder.bmiChange.setVisibility(View.VISIBLE);
		}

		if (bmrCol) {
			holder.bmr = (TextView) view.findViewById(R.id.bmr);
			holder.bmrChange = (TextView) view.findViewById(R.id.bmrChange);
			
			holder.bmr.setVisibility(View.VISIBLE);
			holder.bmrChange.setVisibility(View.VISIBLE);
		}
		if (hbeCol) {
			holder.hbe = (TextView) view.findViewById(R.id.hbe);
			holder.hbeChange = (TextView) view.findViewById(R.id.hbeChange);
			
			holder.hbe.setVisibility(View.VISIBLE);
			holder.hbeChange.setVisibility(View.VISIBLE);
		}
		if (bfCol) {
			holder.bf = (TextView) view.findViewById(R.id.bf);
			holder.bfChange = (TextView) view.findViewById(R.id.bfChange);
			
			holder.bf.setVisibility(View.VISIBLE);
			holder.bfChange.setVisibility(View.VISIBLE);
		}

		if (whrCol) {
			holder.whr = (TextView) view.findViewById(R.id.whr);
			holder.whrChange = (TextView) view.findViewById(R.id.whrChange);
			
			holder.whr.setVisibility(View.VISIBLE);
			holder.whrChange.setVisibility(View.VISIBLE);
		}		

	    // The holder is stored as the view's tag so bindView can reach the cells without searching
	    // the view tree on each bind.
	    view.setTag(holder);
	 
	    return view;
	}
	 
	@Override
	public void bindView(View view, Context context, Cursor cur) {
	    ViewHolder holder = (ViewHolder) view.getTag();
	    
	   	// The full reading is loaded by the id taken from the current cursor row, rather than read
	   	// from the cursor's own columns.
	   	Readings.Reading reading = Readings.getReading(Readings.getId(cur));
	   	
	    holder.date.setText(Utils.dateToShortDate(context, reading.date));
	    if (weightCol)
	    	holder.weight.setText(Utils.baseToWeight(reading.weight, ctx));
	    if (waistCol)
	    	holder.waist.setText(Utils.baseToHeight(reading.waist, ctx));
	    if (hipCol)
	    	holder.hip.setText(Utils.baseToHeight(reading.hip, ctx));	    	    

	    if (neckCol)
	    	holder.neck.setText(Utils.baseToHeight(reading.neck, ctx));	    
	    if (chestCol)
	    	holder.chest.setText(Utils.baseToHeight(reading.chest, ctx));	    	    
	    if (upperLegCol)
	    	holder.upperLeg.setText(Utils.baseToHeight(reading.upperLeg, ctx));	    	    

	    if (lowerLegCol)
	    	holder.lowerLeg.setText(Utils.baseToHeight(reading.lowerLeg, ctx));	    	    
	    if (upperArmCol)
	    	holder.upperArm.setText(Utils.baseToHeight(reading.upperArm, ctx));	    	    
	    if (bmiCol)
	    	holder.bmi.setText(String.valueOf(Utils.roundNumber(reading.BMI, 2)));	    	    

	    if (bmrCol)
	    	holder.bmr.setText(String.valueOf(Utils.roundNumber(reading.BMR, 2)) + " kcal/day");	    	    
	    if (hbeCol)
	    	holder.hbe.setText(String.valueOf(Utils.roundNumber(reading.HBE, 2)) + " kcal/day");	    	    
	    if (bfCol)
	    	holder.bf.setText(String.valueOf(Utils.roundNumber(reading.BF, 2)) + "%");	    	    
	    if (whrCol)
	    	holder.whr.setText(String.valueOf(Utils.roundNumber(reading.WHR, 2)));
	    
	    // The last cursor row has no following reading, so it gets the no-change icon and zero
	    // differences. Length columns show the literal "0.0" followed by the stored height unit,
	    // while weight still goes through baseToWeight with 0.
	    if (cur.getPosition() == cur.getCount() - 1) {
	    	holder.image.setImageResource(R.drawable.nochange);

	    	if (weightCol)
	    		holder.weightChange.setText(Utils.baseToWeight(0.0, ctx));
	    	if (waistCol)
	    		holder.waistChange.setText("0.0" + AppPreferences.getHeightUnit(ctx));
	    	if (hipCol)
	    		holder.hipChange.setText("0.0" + AppPreferences.getHeightUnit(ctx));	    	    

	    	if (neckCol)
	    		holder.neckChange.setText("0.0" + AppPreferences.getHeightUnit(ctx));	    
	    	if (chestCol)
	    		holder.chestChange.setText("0.0" + AppPreferences.getHeightUnit(ctx));	    	    
	    	if (upperLegCol)
	    		holder.upperLegChange.setText("0.0" + AppPreferences.getHeightUnit(ctx));	    
	    	if (lowerLegCol)
	    		holder.lowerLegChange.setText("0.0" + AppPreferences.getHeightUnit(ctx));	    	    
	    	if (upperArmCol) 
	    		holder.upperArmChange.setText("0.0" + AppPreferences.getHeightUnit(ctx));
	    	if (bmiCol)
	    		holder.bmiChange.setText("0.0");	    	    

	    	if (bmrCol)
	    		holder.bmrChange.setText("0.0 kcal/day");	    	    
	    	if (hbeCol)
	    		holder.hbeChange.setText("0.0 kcal/day");	    	    
	    	if (bfCol)
	    		holder.bfChange.setText("0.0%");	    	    
	    	if (whrCol)
	    		holder.whrChange.setText("0.0");
	    } else {
	    	// Moves the cursor one row ahead to load the following reading. CursorAdapter moves
	    	// the cursor to the right position before each bind, so the next bind starts from its
	    	// own row despite this step.
	    	cur.moveToNext();
	    	Readings.Reading nextReading = Readings.getReading(Readings.getId(cur));
	    	
	    	// The arrow follows weight only. A reading of 80 against a following 78 shows the up
	    	// arrow, 78 against 80 shows the down arrow, and equal weights show the no-change
	    	// icon.
	    	if (reading.weight > nextReading.weight)
	    		holder.image.setImageBitmap(images[0]);
        	if (reading.weight < nextReading.weight)
        		holder.image.setImageBitmap(images[1]);
        	if (reading.weight == nextReading.weight)
        		holder.image.setImageBitmap(images[2]);
        	
		   	// Each change is this reading minus the following one, so a smaller value than the
		   	// next row's gives a negative change. For example, waist 90 against a following 92
		   	// gives -2 before unit conversion. The rounded metrics keep 2 decimal places via
		   	// Utils.roundNumber.
		   	if (weightCol)
		    	holder.weightChange.setText(Utils.baseToWeight(reading.weight - nextReading.weight, ctx));
		   	if (waistCol)
		    	holder.waistChange.setText(Utils.baseToHeight(reading.waist - nextReading.waist, ctx));
		   	if (hipCol)
		    	holder.hipChange.setText(Utils.baseToHeight(reading.hip - nextReading.hip, ctx));
		    	    
		   	if (neckCol)
		    	holder.neckChange.setText(Utils.baseToHeight(reading.neck - nextReading.neck, ctx));	    
		   	if (chestCol)
		    	holder.chestChange.setText(Utils.baseToHeight(reading.chest - nextReading.chest, ctx));
		    	    
		   	if (upperLegCol)
		    	holder.upperLegChange.setText(Utils.baseToHeight(reading.upperLeg - nextReading.upperLeg, ctx));	    
		   	if (lowerLegCol)
		    	holder.lowerLegChange.setText(Utils.baseToHeight(reading.lowerLeg - nextReading.lowerLeg, ctx));
		   	if (upperArmCol) 
		    	holder.upperArmChange.setText(Utils.baseToHeight(reading.upperArm - nextReading.upperArm, ctx));
		    	    
		   	if (bmiCol)
		    	holder.bmiChange.setText(String.valueOf(Utils.roundNumber(reading.BMI - nextReading.BMI, 2)));
		   	if (bmrCol)
		    	holder.bmrChange.setText(String.valueOf(Utils.roundNumber(reading.BMR - nextReading.BMR, 2)) + " kcal/day");
		   	if (hbeCol)
		    	holder.hbeChange.setText(String.valueOf(Utils.roundNumber(reading.HBE - nextReading.HBE, 2)) + " kcal/day");	    	    
		    if (bfCol)
		    	holder.bfChange.setText(String.valueOf(Utils.roundNumber(reading.BF - nextReading.BF, 2)) + "%");
		   	if (whrCol)
		    	holder.whrChange.setText(String.valueOf(Utils.roundNumber(reading.WHR - nextReading.WHR, 2)));	    	    
	    }
	}
}
