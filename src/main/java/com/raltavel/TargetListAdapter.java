/*
 * Fills each row of a target list from a cursor of targets. newView inflates a target_row layout,
 * and bindView fills its labels. For each row, bindView looks up the full target by the cursor's
 * "id" column and shows its name, start date and duration. It then reads the current profile's
 * latest and oldest readings to show the current value, the goal and what is left, in weight or
 * BMI terms depending on the target type. Weights pass through Utils.baseToWeight, so they appear
 * in the unit chosen in preferences.
 */
package com.raltavel;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;

import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class TargetListAdapter extends CursorAdapter {

	/**
	 * Created once in the constructor from the adapter's context and reused by every newView call.
	 */
	private LayoutInflater inflater;


	public TargetListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		inflater = LayoutInflater.from(context);
	
	}

	@Override
	public void bindView(View view, Context c, Cursor cr) {
		
		TextView name = (TextView) view.findViewById(R.id.nameLabel);
		TextView target = (TextView) view.findViewById(R.id.targetLabel);
		TextView current = (TextView) view.findViewById(R.id.currentLabel);
		TextView left = (TextView) view.findViewById(R.id.leftabel);
		TextView startDate = (TextView) view.findViewById(R.id.startDate);
		TextView duration = (TextView) view.findViewById(R.id.duration);

		
		
		// Only the id is read from the cursor. Every other value shown comes from the Target
		// returned by Targets.getTarget.
		final Targets.Target t =  Targets.getTarget(cr.getInt(cr.getColumnIndex("id")));

		String finishText = "";
		// A target whose end date is earlier than now gets " (Target Ended)" added to its name. A
		// target with no end never does.
		if(t.hasEnd && t.end.before(new Date())) {
			finishText = " (Target Ended)";
		}
		
		name.setText(t.name+finishText);
		startDate.setText(Utils.dateToLocalDate(c, t.start));
				
		if(t.hasEnd) {
			// daysBetweenDates gives whole days regardless of order, so a start on the 1st and an
			// end on the 31st of the same month shows "30 days".
			duration.setText(String.valueOf(Utils.daysBetweenDates(t.start, t.end)) + " days");
		} else {
			duration.setText("No Limit");
		}
		
		String targetString = "";
		String currentString = "";
		String leftString = "";	
		
		
		Readings.Reading latest = Readings.getLatestReading(Profiles.getCurrentProfileId());
		Readings.Reading oldest = Readings.getOldestReading(Profiles.getCurrentProfileId());
		List<Readings.Reading> readings = null;
		// readings stays null unless both a latest and an oldest reading exist. Below, the list
		// only decides whether readings exist; every shown value comes from latest.
		if(latest != null && oldest != null) readings = Readings.getReadingsForProfileList(Profiles.getCurrentProfileId(), oldest.date, latest.date); 

		// A target type other than "Weight" or "BMI", or a method other than 1 or 2, leaves the
		// matching labels as empty strings.
		if(t.targetType.equals("Weight")) {
			if(readings != null && readings.size() > 0) {
				currentString = String.valueOf(Utils.baseToWeight(latest.weight, c));
			} else {
				currentString = "No Readings";
			}
			
			// For method 1 the amount left is (latest - start) + (start - target), which equals
			// latest - target. With base values start 90000, target 80000 and latest 85000, it is
			// -5000 + 10000 = 5000, shown as 5.0Kg when the unit is Kg. The int casts drop any
			// fraction before conversion.
			if(t.targetMethod == 1) {
				targetString = "To lose " + Utils.baseToWeight((int) (t.startWeight-t.targetWeight), c);
				if(readings != null && readings.size() > 0)
					leftString = String.valueOf(Utils.baseToWeight((int) ((latest.weight - t.startWeight)+(t.startWeight-t.targetWeight)), c));
				else 
					leftString = "No Readings";

			} else if(t.targetMethod == 2) {
				// Method 2 shows the absolute goal weight, and the amount left is the latest
				// weight minus that goal. The result is negative once the reading is below the
				// goal.
				targetString = "To weigh " + Utils.baseToWeight((int) t.targetWeight, c);
				if(readings != null && readings.size() > 0)
					leftString = String.valueOf(Utils.baseToWeight((int) ((latest.weight - t.targetWeight)), c));
				else 
					leftString = "No Readings";
			}
		} else if(t.targetType.equals("BMI")) {
			if(readings != null && readings.size() > 0) {
				currentString = String.valueOf(latest.BMI);
			} else {
				currentString = "No Readings";
			}
			
			if(t.targetMethod == 1) {
				// The BMI difference in this label is not rounded, unlike the amount-left value,
				// which roundNumber trims to 2 places.
				targetString = "To lose " + (t.startBMI-t.targetBMI) + " from my BMI";
				if(readings != null && readings.size() > 0)
					leftString = String.valueOf(Utils.roundNumber((latest.BMI - t.startBMI)+(t.startBMI-t.targetBMI), 2));
				else 
					leftString = "No Readings";

			} else if(t.targetMethod == 2) {
				targetString = "To have a BMI of " + t.targetBMI;
				if(readings != null && readings.size() > 0)
					leftString = String.valueOf(Utils.roundNumber(latest.BMI - t.targetBMI, 2));
				else 
					leftString = "No Readings";
			}
			
		}		
		
		target.setText(targetString);
		current.setText(currentString);
		left.setText(leftString);
	}
									
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The row is inflated with no parent, so the layout's root layout parameters are not
		// applied against the list.
		return inflater.inflate(R.layout.target_row, null);
	}
}
