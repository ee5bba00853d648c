/*
 * Shows the details of one weight-loss target that arrives in the fragment arguments under
 * "target", comparing its start and target weight and BMI with the current profile's latest
 * reading. onAttach keeps the host activity as a listener, onCreate reads the target, and
 * onCreateView binds every text view and then calls setup, which fills them from the target and
 * the reading. The previous and next menu items swap the target held in t, run setup again and
 * tell the host the new name. setup writes into the view fields, so it can only run once
 * onCreateView has bound them.
 */
package com.raltavel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raltavel.AppPreferences;
import com.raltavel.R;
import com.raltavel.Utils;
import com.raltavel.activities.HelpActivity;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;

import java.util.Date;
import java.util.List;

public class TargetDetailsFragment extends SherlockFragment{

	/**
	 * The target on screen, set from the arguments in onCreate and replaced when the menu steps to
	 * another target.
	 */
	Targets.Target t = null;
	TextView startWeight, targetWeight, currentWeight, lostWeight, remainingWeight;
	TextView startBMI, targetBMI, currentBMI, lostBMI, remainingBMI;
	TextView avgLossWeight, avgLossBMI, requiredWeight, requiredBMI, endEstWeight, endEstBMI;
	TextView from, to, length, remainingTime, tillTarget;
	/**
	 * The host activity, used to report the name of each target reached through the menu.
	 */
	OnTargetChangedListener targetChangedListener;
	
	public interface OnTargetChangedListener {
        public void OnTargetChanged(String name);
    }
	
	@Override
	public void onAttach(Activity a){
		super.onAttach(a);
		// The cast fails at attach time with a message naming the activity, not later when a
		// target change is reported.
		try{
			targetChangedListener = (OnTargetChangedListener) a;
        }catch(ClassCastException e){
        	throw new ClassCastException(a.toString() + " must implement OnTargetChangedListener");
        }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The arguments must be set and hold a Targets.Target under "target"; getArguments returns
        // null when none were set, and the next line would then throw.
        Bundle bundle = this.getArguments();
        t = (Targets.Target) bundle.getSerializable("target");
    }
	
	@Override
	public void onActivityCreated(Bundle bundle){
		super.onActivityCreated(bundle);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.target_details_fragment, container, false);
        startWeight = (TextView) v.findViewById(R.id.startWeight);
        targetWeight = (TextView) v.findViewById(R.id.targetWeight);
        currentWeight = (TextView) v.findViewById(R.id.currentWeight);
        lostWeight = (TextView) v.findViewById(R.id.lostWeight);
        remainingWeight = (TextView) v.findViewById(R.id.remainingWeight);
        startBMI = (TextView) v.findViewById(R.id.startBMI); 
        targetBMI = (TextView) v.findViewById(R.id.targetBMI); 
        currentBMI = (TextView) v.findViewById(R.id.currentBMI); 
        lostBMI = (TextView) v.findViewById(R.id.lostBMI); 
        remainingBMI = (TextView) v.findViewById(R.id.remainingBMI);
        avgLossWeight = (TextView) v.findViewById(R.id.avgLossWeight);
        avgLossBMI = (TextView) v.findViewById(R.id.avgLossBMI);
        requiredWeight = (TextView) v.findViewById(R.id.requiredWeight);
        requiredBMI = (TextView) v.findViewById(R.id.requiredBMI);
        endEstWeight = (TextView) v.findViewById(R.id.endEstWeight);
        endEstBMI = (TextView) v.findViewById(R.id.endEstBMI);
        from = (TextView) v.findViewById(R.id.from);
        to = (TextView) v.findViewById(R.id.to);
        length = (TextView) v.findViewById(R.id.length);
        remainingTime = (TextView) v.findViewById(R.id.remainingTime);
        tillTarget = (TextView) v.findViewById(R.id.tillTarget);
		// Runs last, since setup writes into every field bound above.
		setup();
		return v;
    }
	
	/**
	 * Leaves all views at their layout defaults when there is no target or no current profile.
	 * Weights pass through Utils.baseToWeight after a cast to int, and BMI values are rounded to
	 * two places.
	 */
	private void setup() {
		Profiles.Profile p = Profiles.getCurrentProfile();
		Readings.Reading latest = p != null ? Readings.getLatestReading(p.id) : null;
		
		if(t!=null && p!=null){
			startWeight.setText(Utils.baseToWeight((int)t.startWeight, getActivity()));
			startBMI.setText(String.valueOf(Utils.roundNumber(t.startBMI, 2)));
			targetWeight.setText(Utils.baseToWeight((int)t.targetWeight, getActivity()));
			targetBMI.setText(String.valueOf(Utils.roundNumber(t.targetBMI, 2)));
			if(latest!=null){
				currentWeight.setText(Utils.baseToWeight(latest.weight, getActivity()));
				currentBMI.setText(String.valueOf(Utils.roundNumber(latest.BMI, 2)));
				// Lost is start minus latest and remaining is latest minus target. For example,
				// start 90, latest 85 and target 80 show 5 lost and 5 remaining, and a gain shows
				// a negative loss.
				lostWeight.setText(Utils.baseToWeight((int)(t.startWeight - latest.weight), getActivity()));
				lostBMI.setText(String.valueOf(Utils.roundNumber((t.startBMI - latest.BMI), 2)));
				remainingWeight.setText(Utils.baseToWeight((int)(latest.weight - t.targetWeight), getActivity()));
				remainingBMI.setText(String.valueOf(Utils.roundNumber((latest.BMI - t.targetBMI), 2)));
			}else{
				currentWeight.setText("No Readings");
				currentBMI.setText("No Readings");
				lostWeight.setText("No Readings");
				lostBMI.setText("No Readings");
				remainingWeight.setText("No Readings");
				remainingBMI.setText("No Readings");
			}
			from.setText(Utils.dateToLocalDate(getActivity(), t.start));
			if(t.hasEnd){
				to.setText(Utils.dateToLocalDate(getActivity(), t.end));
				length.setText(String.valueOf(t.length) + " Days");
				// The end date is already past, so the average covers the whole span from start to
				// end rather than from start to today. The forward-looking values no longer apply
				// and show "N/A".
				if(t.end.before(new java.util.Date())){
					remainingTime.setText("Target Ended");
					if(latest!=null){
						// A start and end on the same day give a span of zero, which would be a
						// division by zero, so a plain zero with the weight unit is shown.
						if(Utils.daysBetweenDates(t.start, t.end)!=0){
							avgLossWeight.setText(Utils.baseToWeight(
									(int)((t.startWeight - latest.weight)/Utils.daysBetweenDates(t.start, t.end)), getActivity()));
							avgLossBMI.setText(String.valueOf(Utils.roundNumber(
									(t.startBMI - latest.BMI)/Utils.daysBetweenDates(t.start, t.end), 2)));
						}else{
							avgLossWeight.setText("0"+AppPreferences.getWeightUnit(getActivity()));
							avgLossBMI.setText("0");
						}
						requiredWeight.setText("N/A");
						requiredBMI.setText("N/A");
						endEstWeight.setText("N/A");
						endEstBMI.setText("N/A");
						tillTarget.setText("N/A");
					}else{
						avgLossWeight.setText("No Readings");
						avgLossBMI.setText("No Readings");
						requiredWeight.setText("No Readings");
						requiredBMI.setText("No Readings");
						endEstWeight.setText("No Readings");
						endEstBMI.setText("No Readings");
						tillTarget.setText("No Readings");
					}
				}else{
					// One is added to the day count between the end and now, and the same count
					// plus one is reused below for the required pace and the end estimate.
					remainingTime.setText(String.valueOf(Utils.daysBetweenDates(t.end, new java.util.Date()) + 1) + " Days");
					if(latest!=null){
						// The average runs from the start to today, so a target started today has
						// no pace and shows zeros.
						if(Utils.daysBetweenDates(t.start, new java.util.Date())!=0){
							avgLossWeight.setText(Utils.baseToWeight(
									(int)((t.startWeight - latest.weight)/Utils.daysBetweenDates(t.start, new java.util.Date())), getActivity()));
							avgLossBMI.setText(String.valueOf(Utils.roundNumber(
									(t.startBMI - latest.BMI)/Utils.daysBetweenDates(t.start, new java.util.Date()), 2)));
							// The end estimate carries the current pace over the remaining days.
							// For example, 6 lost over 30 days is 0.2 a day, and with a count of
							// 10 plus one the estimate is 2.2 below the latest weight, before the
							// cast to int.
							endEstWeight.setText(Utils.baseToWeight((int)(latest.weight - ((Utils.daysBetweenDates(t.end, new java.util.Date()) + 1) * 
									(t.startWeight - latest.weight)/Utils.daysBetweenDates(t.start, new java.util.Date()))), getActivity()));
							endEstBMI.setText(String.valueOf(Utils.roundNumber(latest.BMI - ((Utils.daysBetweenDates(t.end, new java.util.Date()) + 1) * 
									(t.startBMI - latest.BMI)/Utils.daysBetweenDates(t.start, new java.util.Date())), 2)));
						}else{
							avgLossWeight.setText("0"+AppPreferences.getWeightUnit(getActivity()));
							avgLossBMI.setText("0");
							endEstWeight.setText("0"+AppPreferences.getWeightUnit(getActivity()));
							endEstBMI.setText("0");
						}
						// The required pace is the weight still to lose spread over the remaining
						// day count plus one. For example, 5 to go with a count of 9 plus one
						// needs 0.5 a day.
						requiredWeight.setText(Utils.baseToWeight(
								(int)((latest.weight - t.targetWeight)/(Utils.daysBetweenDates(t.end, new java.util.Date()) + 1)), getActivity()));
						requiredBMI.setText(String.valueOf(Utils.roundNumber(
								(latest.BMI - t.targetBMI)/(Utils.daysBetweenDates(t.end, new java.util.Date()) + 1), 2)));
						// Days until target at the current pace: weight still to lose divided by
						// the average daily loss since the start. A negative result means the
						// weight is moving away from the target, and no change or no day since the
						// start gives no pace, so "Never" is shown instead.
						int tillTar = (int)Utils.roundNumber(((latest.weight - t.targetWeight)/
								((t.startWeight - latest.weight)/Utils.daysBetweenDates(t.start, new java.util.Date()))), 0);
						if(tillTar>=0 && t.startWeight != latest.weight && Utils.daysBetweenDates(t.start, new java.util.Date())!=0) tillTarget.setText(String.valueOf(tillTar) + " Days");
						else tillTarget.setText("Never");
					}else{
						avgLossWeight.setText("No Readings");
						avgLossBMI.setText("No Readings");
						requiredWeight.setText("No Readings");
						requiredBMI.setText("No Readings");
						endEstWeight.setText("No Readings");
						endEstBMI.setText("No Readings");
						tillTarget.setText("No Readings");
					}
				}
			}else{
				// With no end date only the average since the start can be worked out. Every value
				// that depends on an end shows "N/A".
				if(latest!=null){
					if(Utils.daysBetweenDates(t.start, new java.util.Date())!=0){
						avgLossWeight.setText(Utils.baseToWeight(
								(int)((t.startWeight - latest.weight)/Utils.daysBetweenDates(t.start, new java.util.Date())), getActivity()));
						avgLossBMI.setText(String.valueOf(Utils.roundNumber(
								(t.startBMI - latest.BMI)/Utils.daysBetweenDates(t.start, new java.util.Date()), 2)));
					}else{
						avgLossWeight.setText("0"+AppPreferences.getWeightUnit(getActivity()));
						avgLossBMI.setText("0");
					}
				}else{
					avgLossWeight.setText("No Readings");
					avgLossBMI.setText("No Readings");
				}
				to.setText("No End Date Set");
				length.setText("N/A");
				remainingTime.setText("N/A");
				requiredWeight.setText("N/A");
				requiredBMI.setText("N/A");
				endEstWeight.setText("N/A");
				endEstBMI.setText("N/A");
				tillTarget.setText("N/A");
			}
		}
		
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.target_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.previousTarget || itemId == R.id.nextTarget) {
        	// Steps through the profile's targets in the Targets tab's order. At the first or the
        	// last target the screen stays as it is.
        	List<Targets.Target> targets = Targets.getTargetsForProfileList(Profiles.getCurrentProfileId());
        	int i = 0;
        	while (i < targets.size() && targets.get(i).id != t.id) i++;
        	i = i + (itemId == R.id.nextTarget ? 1 : -1);
        	// Moving past either end of the list leaves t unchanged and sends no notification.
        	if (i >= 0 && i < targets.size()) {
        		t = targets.get(i);
        		setup();
        		// The host hears about the change only after setup has redrawn the views for the
        		// new target.
        		targetChangedListener.OnTargetChanged(t.name);
        	}
        } else if (itemId == R.id.targetHelp) {
        	onClickHelp();
        }
        // Every item is reported as handled, including ids that match neither branch.
        return true;
    }
	
	/**
	 * Opens the help screen in its target mode, which is passed as a serializable "mode" extra.
	 */
	public void onClickHelp(){
		Intent i = new Intent(getActivity(), HelpActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("mode", HelpFragment.HelpMode.TARGET);
		i.putExtras(b);
    	startActivity(i);
    }
	
}
