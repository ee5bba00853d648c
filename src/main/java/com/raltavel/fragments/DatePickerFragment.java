/*
 * Shows a date picker dialog whose callback and start date pass through static fields. newInstance
 * stores them and onCreateDialog reads them, so each dialog uses the values from the latest
 * newInstance call in the process, shared by every instance.
 */
package com.raltavel.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class DatePickerFragment extends SherlockDialogFragment 
{
	static int myear;
	static int mmonth;
	static int mday;
	static DatePickerDialog.OnDateSetListener sListener;
	
	public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener dateSetListener, int year, int month, int day)	//Use this instead of the regular constructor
	{
		//Work around to pass the callback method & date in
		sListener = dateSetListener;
		
		myear = year;
		mmonth = month;
		mday = day;
		
	    DatePickerFragment dialog = new DatePickerFragment();
	    return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	    return new DatePickerDialog(getActivity(), sListener, myear, mmonth, mday);
	}
}
