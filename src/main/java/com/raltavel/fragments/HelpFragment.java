/*
 * Shows the help layout and picks which page of its flipper to display, based on the "mode"
 * argument read in onCreate.
 */
package com.raltavel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragment;
import com.raltavel.R;

public class HelpFragment extends SherlockFragment {

	public enum HelpMode {
		GENERAL,
		TARGET;
	}
	
	HelpMode mode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an arguments bundle. A bundle without "mode" gives null here.
		mode = (HelpMode) getArguments().getSerializable("mode");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_fragment, container, false);
		
		ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipper);
		
		// A null mode or GENERAL shows the first page. Any other mode, such as TARGET, shows the
		// second.
		if (mode != null) {
			if (mode == HelpMode.GENERAL)
				flipper.setDisplayedChild(0);
			else
				flipper.setDisplayedChild(1);
		}
		else {
			flipper.setDisplayedChild(0);
		}
		
		return view;
	}
}
