/*
 * Static helpers that open the store page, show the about dialog and build a feedback email
 * dialog. rate and pro build the same view intent, choosing a market URI or a web store URL by the
 * configured distribution channel. The email dialog lets the user pick a message kind with radio
 * buttons, then on confirm hands a plain-text send intent to a chooser.
 */
package com.raltavel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/*
 * Helpers for rating the app, upgrading, the about dialog and feedback email
 */
public class Settings {
	/*
	 * Open the app's store page for the distribution channel in use
	 */
	public static void rate(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Google builds use the market scheme for the package's store page. Amazon builds use a
		// web URL that carries the package name as a query parameter.
		if (Globals.distribution == Globals.DISTRIBUTION.GOOGLE)
			intent.setData(Uri.parse("market://details?id=" + Globals.packageName));
		else if (Globals.distribution == Globals.DISTRIBUTION.AMAZON)
			intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + Globals.packageName));
		// startActivity throws ActivityNotFoundException when no installed app handles the intent.
		ctx.startActivity(intent);
	}

	/*
	 * Open the app's store page for the distribution channel in use
	 */
	public static void pro(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Globals.distribution == Globals.DISTRIBUTION.GOOGLE)
			intent.setData(Uri.parse("market://details?id=" + Globals.packageName));
		else if (Globals.distribution == Globals.DISTRIBUTION.AMAZON)
			intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + Globals.packageName));
		ctx.startActivity(intent);
	}

	/*
	 * Show the about dialog
	 */
    public static void about(Context ctx) {
		AlertDialog.Builder about = new AlertDialog.Builder(ctx);
		about.setInverseBackgroundForced(true);
		about.setTitle("About");
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View v = inflater.inflate(R.layout.about, null);
		about.setView(v);
		TextView title = (TextView) v.findViewById(R.id.title);
		// Puts the app name in front of whatever title text the about layout already holds.
		title.setText(Globals.appName + " " + title.getText());
		// The click handler needs no body because AlertDialog dismisses itself when one of its
		// buttons is clicked.
		about.setNeutralButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		about.show();    	
    }

	/*
	 * Display a custom Email dialog
	 */
    public static void email(final Context ctx) {
		AlertDialog.Builder email = new AlertDialog.Builder(ctx);
		email.setInverseBackgroundForced(true);
		email.setTitle("Email");

		LinearLayout layout = new LinearLayout(ctx);				
		// A radio group allows only one checked button, and general starts checked, so exactly one
		// of the subject branches below runs.
		final RadioGroup rg = new RadioGroup(ctx);
		final RadioButton general = new RadioButton(ctx);
		general.setText("General");
		final RadioButton bug = new RadioButton(ctx);
		bug.setText("Bug");
		final RadioButton feature = new RadioButton(ctx);
		feature.setText("Feature Request");
		rg.addView(general);
		rg.addView(bug);
		rg.addView(feature);
		general.setChecked(true);
		layout.addView(rg);
		
		email.setView(layout);

		email.setPositiveButton("Email", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

				// General mail gets an empty subject, while bug reports and feature requests use
				// their labels as the subject.
				if (general.isChecked())
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				if (bug.isChecked())
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bug");
				if (feature.isChecked())
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feature Request");
				
				// The chooser lets the user pick among the apps that can send plain text.
				ctx.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		email.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		email.show();    	
    }
}
