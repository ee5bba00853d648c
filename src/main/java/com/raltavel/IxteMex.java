package com.raltavel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.raltavel.Globals.VERSION;
import com.raltavel.activities.CalculatorActivity;
import com.raltavel.activities.HelpActivity;
import com.raltavel.activities.SettingsActivity;
import com.raltavel.fragments.DatePickerFragment;
import com.raltavel.fragments.FirstRunFragment;
import com.raltavel.fragments.HelpFragment.HelpMode;
import com.raltavel.fragments.HistoryFragment;
import com.raltavel.fragments.PassCodeFragment;
import com.raltavel.fragments.PassCodeFragment.Passcode_Input_Mode;
import com.raltavel.fragments.ProfileFragment;
import com.raltavel.fragments.TargetFragment;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Profiles.Profile;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Readings.Reading;
import com.raltavel.views.HeightInput;
import com.raltavel.views.WeightInput;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IxteMex extends SherlockFragmentActivity implements
		FirstRunFragment.OnFirstRunDoneListener,
		PassCodeFragment.OnPasscodeDoneListener {

	enum View_Mode {
		NORMAL, FIRST_RUN, PASSCODE_ENTRY
	}

	// View vars
	LinearLayout detailLayout;
	View_Mode viewMode;

	// View Fragments
	FirstRunFragment firstRunFragment;
	PassCodeFragment passcodeFragment;

	// Normal View fragments
	String profileTabTag = "profile";
	String addReadingTabTag = "add reading";
	String historyTabTag = "history";
	String targetTabTag = "target";

	// Ad
	View ads;

	// create and edit profile
	Button dobButton;
	int dobYear;
	int dobMonth;
	int dobDay;

	// Menu
	int create_profile_menu_id = 0x0055E650;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// store information
		Globals.version = (Globals.VERSION) this.getIntent().getSerializableExtra("version");
		Globals.distribution = (Globals.DISTRIBUTION) this.getIntent().getSerializableExtra("distribution");
		Globals.appName = this.getIntent().getStringExtra("appName");
		Globals.packageName = this.getIntent().getStringExtra("packageName");

		// setup view
		setContentView(R.layout.activity_layout);

		// PATCHES
		patchDatabaseVersion(this);

		// setup database
		Globals.dbHelper = new DatabaseHelper(this);

		// setup view fragments
		this.ads = this.findViewById(R.id.ad);
		this.detailLayout = (LinearLayout) findViewById(R.id.layout);
		firstRunFragment = new FirstRunFragment();

		if (Globals.version == VERSION.FREE) {
			this.ads.setVisibility(View.VISIBLE);
		} else if (Globals.version == VERSION.PRO) {
			this.ads.setVisibility(View.GONE);
		}

	}

	/**
	 * PATCH: Set Database version to one if it is zero. Run before a helper is created on the file
	 * (at start, and after a restore).
	 */
	public static void patchDatabaseVersion(Context ctx) {
		try {
			// Opens the same database file the helper uses before the helper is created, so a file
			// left at version 0 is already at version 1 by the time the helper opens it. Any
			// failure here is only printed and startup continues.
			SQLiteDatabase db = ctx.openOrCreateDatabase("WeightLossDB",
					Context.MODE_PRIVATE, null);

			if (db.getVersion() == 0) {
				db.setVersion(1);
			}

			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// end patch
	}

	@Override
	protected void onResume() {
		super.onResume();

		// setMode must run before refresh because refresh only reads viewMode and the current
		// profile, and setMode is what sets both.
		this.setMode();
		this.refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		super.onOptionsItemSelected(item);

		int itemId = item.getItemId();

		// Profile ids double as menu item ids, so any id not matched by the fixed items falls
		// through to the profile lookup. A profile whose id equals one of the ids above would be
		// caught by that branch instead.
		if (itemId == this.create_profile_menu_id) {
			this.createProfile();
		} else if (itemId == R.id.editProfile) {
			this.editProfile();
		} else if (itemId == R.id.deleteProfile) {
			this.deleteProfile();
		} else if (itemId == R.id.profilePasscode) {
			this.profilePasscode();
		} else if (itemId == R.id.settings) {
			this.onClickSettings();
		} else if (itemId == R.id.help) {
			this.onClickHelp();
		} else if (itemId == R.id.calculator) {
			this.onClickCalculator();
		} else {
			// check for profile
			Profile p = Profiles.getProfile(itemId);
			// Choosing the profile already in use, or an id that is no profile, returns false so
			// the item is left to the framework.
			if (p != null && p.id != Profiles.getCurrentProfileId()) {

				// change profile
				if (p.passcode.equals("")) {
					Profiles.setCurrentProfile(itemId);
					AppPreferences.setDefaultProfile(
							itemId, this);

				} else { // if profile has a passcode switch to passcode
							// mode

					viewMode = View_Mode.PASSCODE_ENTRY;
					passcodeFragment = new PassCodeFragment();

					Bundle b = new Bundle();
					b.putInt("id", itemId);
					b.putSerializable("mode",
							Passcode_Input_Mode.SELECT);
					passcodeFragment.setArguments(b);
				}

				this.refresh();
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;

		// The menu is only built in NORMAL mode. Returning false in the first run and passcode
		// screens keeps the menu from showing.
		if (viewMode == View_Mode.NORMAL) {
			// get profiles menu item
			MenuItem profileItem = menu.findItem(R.id.profiles_menu);
			// get profiles sub menu instance
			Menu profileSubMenu = profileItem.getSubMenu();
			// clear current list of sub menu items
			profileSubMenu.clear();

			// add "create profile" menu item
			profileSubMenu.add(0, create_profile_menu_id, 0, "Create Profile");
			// add "select a profile" header item and disable it
			profileSubMenu.add("Select a Profile:");
			// Index 1 is the header only because "Create Profile" was added first at index 0. Keep
			// that order if items are added here.
			profileSubMenu.getItem(1).setEnabled(false);
			// add profiles to list of sub menu items
			Cursor c = Profiles.getAllProfiles();
			if (c.moveToFirst()) {
				do {
					// Each profile is added with its own id as the item id, which
					// onOptionsItemSelected relies on to recognise a profile choice.
					Profile p = Profiles.getProfile(c.getInt(
							c.getColumnIndex("id")));
					profileSubMenu.add(0, p.id, 0, p.name);
				} while (c.moveToNext());
			}
			c.close();

			result = super.onPrepareOptionsMenu(menu);
		}

		return result;
	}

	/**
	 * Sets viewMode and the current profile by examining the system. The order of
	 * events is as follows:
	 * <ol>
	 * <li>checks if there are any profiles, if not the first run screen is used
	 * <li>
	 * <li>checks for the last active profile and tries to use that.
	 * <li>
	 * <li>if 2. fails the first available profile is used
	 * <li>
	 * <li>if the profile has a passcode the passcode entry screen is used
	 * <li>
	 * </ol>
	 * 
	 * <p>
	 * <b>Note:</b> This function is designed to be run in
	 * {@link #onResume()} and before calling {@link #refresh()}, as
	 * {@link #refresh()} assumes that viewMode is already set correctly.
	 */
	public void setMode() {
		// check if there are any profiles, if there aren't show the first run
		// fragment
		Cursor profiles = Profiles.getAllProfiles();
		int profileCount = profiles.getCount();
		profiles.close();
		if (profileCount == 0) {
			// With no profiles left, both the in-memory and the stored profile are set to -1 so no
			// stale id is reused on the next resume.
			this.viewMode = View_Mode.FIRST_RUN;
			Profiles.setCurrentProfile(-1);
			AppPreferences.setDefaultProfile(
					-1, this);
		}
		// if there is more than 0 profiles
		else {
			// check for the last active profile (ID stored in preferences) and
			// get the profile if found and set tempId
			int tempId = AppPreferences.getDefaultProfile(this);
			// The stored id may point to a deleted profile or be -1. The outer check guarantees at
			// least one row, so tempId is replaced by the first profile.
			if (Profiles.getProfile(tempId) == null) // when there's no last
														// profile
			{
				// grab the first profile from the list
				String selectQuery = "SELECT * FROM profiles";

				SQLiteDatabase db = Globals.dbHelper.getReadableDatabase();

				Cursor cursor = db.rawQuery(selectQuery, null);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					tempId = cursor.getInt(cursor
							.getColumnIndex("id"));
				}
				cursor.close();
			}// end -- get first profile

			// set mode to NORMAL when there is no passcode
			if (Profiles.getProfile(tempId).passcode.equals("")) {
				this.viewMode = View_Mode.NORMAL;
				Profiles.setCurrentProfile(tempId);
				AppPreferences.setDefaultProfile(
						tempId, this);
			}
			// set mode to PASSCODE ENTRY if there is a passcode
			else {
				this.viewMode = View_Mode.PASSCODE_ENTRY;
				passcodeFragment = new PassCodeFragment();

				Bundle b = new Bundle();
				b.putInt("id", tempId);
				// OPEN is used when unlocking at startup or resume; the menu switch uses SELECT
				// instead.
				b.putSerializable("mode", Passcode_Input_Mode.OPEN);
				passcodeFragment.setArguments(b);
			}

		}

	}

	/**
	 * Refreshes the display to reflect <code>viewMode</code>.
	 */
	public void refresh() {

		ActionBar actionBar = this.getSupportActionBar();

		// Forces onPrepareOptionsMenu to run again, so the profile list and menu visibility match
		// the new mode.
		this.invalidateOptionsMenu();
		// Tabs are cleared on every refresh. Only NORMAL adds them back, so the other modes show
		// no tabs.
		actionBar.removeAllTabs();

		switch (this.viewMode) {
		case NORMAL:
			// remove other fragments from view
			FragmentTransaction fTran = getSupportFragmentManager()
					.beginTransaction();
			if (firstRunFragment != null) {
				fTran.remove(firstRunFragment);
			}
			if (passcodeFragment != null){
				fTran.remove(passcodeFragment);
			}
			// Allowing state loss lets refresh run from dialog callbacks and onResume without
			// throwing once the activity state has been saved.
			fTran.commitAllowingStateLoss();

			// setup tabs
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.Tab profileTab = actionBar.newTab().setText("Profile");
			ActionBar.Tab historyTab = actionBar.newTab()
					.setText("Readings");
			ActionBar.Tab targetTab = actionBar.newTab().setText("Targets");

			profileTab.setTabListener(new TabListener<ProfileFragment>(this,
					profileTabTag, ProfileFragment.class));
			historyTab.setTabListener(new TabListener<HistoryFragment>(
					this, historyTabTag, HistoryFragment.class));
			targetTab.setTabListener(new TabListener<TargetFragment>(this,
					targetTabTag, TargetFragment.class));

			// The first tab added becomes selected, so its listener puts the profile fragment on
			// screen.
			actionBar.addTab(profileTab);
			actionBar.addTab(historyTab);
			actionBar.addTab(targetTab);
			
			// This needs a current profile, which setMode or the caller sets before choosing
			// NORMAL.
			actionBar.setTitle(Profiles.getCurrentProfile().name);
			break;
		case FIRST_RUN:
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle("First Run");
			
			FragmentTransaction fTransaction = getSupportFragmentManager()
					.beginTransaction();
			fTransaction.replace(detailLayout.getId(), firstRunFragment);
			fTransaction.commitAllowingStateLoss();

			break;
		case PASSCODE_ENTRY:
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle("Passcode Entry");
			
			FragmentTransaction fTransaction1 = getSupportFragmentManager()
					.beginTransaction();
			fTransaction1.replace(detailLayout.getId(), passcodeFragment);
			fTransaction1.commitAllowingStateLoss();
			break;
		default:
			break;
		}

		// Clear the backstack
		try {
			// Any failure while popping the back stack is ignored.
			this.getSupportFragmentManager().popBackStack();
		} catch (Exception ex) {
		}
	}

	// menu commands

	public void onClickSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		this.startActivity(intent);
	}

	public void onClickCalculator() {
		Intent intent = new Intent(this, CalculatorActivity.class);
		this.startActivity(intent);
	}

	public void onClickHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mode", HelpMode.GENERAL);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * Sets the view mode to NORMAL and refreshes the screen on first run done.
	 */
	@Override
	public void OnFirstRunDone() {
		this.viewMode = View_Mode.NORMAL;
		// setMode derives the mode and the current profile again from the database, so the profile
		// made during first run is picked up. A passcode on it would lead to PASSCODE_ENTRY
		// instead.
		this.setMode();
		this.refresh();
	}

	/**
	 * Shows a dialog box to create a new profile.
	 */
	private void createProfile() {

		// ** init all controls **
		AlertDialog.Builder dDialog = new AlertDialog.Builder(this);

		dDialog.setInverseBackgroundForced(true);

		dDialog.setTitle("Create Profile");
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.profile_new_fragment, null);
		dDialog.setView(view);

		this.dobButton = (Button) view.findViewById(R.id.DOBButton);
		Calendar c = Calendar.getInstance();

		// The date of birth defaults to today. Months are zero-based as in Calendar, the same
		// convention the date picker callback uses.
		this.dobYear = c.get(Calendar.YEAR);
		this.dobMonth = c.get(Calendar.MONTH);
		this.dobDay = c.get(Calendar.DAY_OF_MONTH);

		this.dobButton.setText(Utils.dateToLocalDate(this, Utils.dateFromComponents(this.dobYear, this.dobMonth, this.dobDay)));
		this.dobButton.setOnClickListener(new DOBButtonListener());

		final EditText nameInput = (EditText) view.findViewById(R.id.nameInput);
		final WeightInput weightInput = (WeightInput) view.findViewById(R.id.weightInput);
		final HeightInput heightInput = (HeightInput) view
				.findViewById(R.id.heightInput);
		final Spinner genderSpinner = (Spinner) view
				.findViewById(R.id.genderSpinner);

		// ** run dialog **
		dDialog.setPositiveButton("Create", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// create name if needed
				if (nameInput.length() == 0) {
					// An empty name is stored as "No Name", never as an empty string.
					nameInput.setText("No Name");
				}

				// weight and height as base units
				final double weight = weightInput.getWeightAsBase();
				final double height = heightInput.getHeightAsBase();

				// create profile and set as current
				// create profile, set default
				Profile p = new Profile();
				p.name = nameInput.getText().toString();
				p.dob = Utils.dateFromComponents(dobYear, dobMonth, dobDay);
				p.height = height;
				p.gender = genderSpinner.getSelectedItem().toString();
				p.passcode = "";
				Profiles.addProfile(p);
				// This makes the new profile current. The BMR and BF steps below read gender and
				// date of birth back from the current profile, so this call must come first.
				Profiles.setNewestProfile(getApplicationContext());
				AppPreferences.setDefaultProfile(
						Profiles.getCurrentProfileId(), getApplicationContext());

				// setup first reading
				double BMI = Utils.roundNumber(Utils.calculateBMI(weight, height), 2);

				double BMR = Utils.roundNumber(
						Utils.calculateBMR(weight, height,
								Profiles.getCurrentProfile().gender,
								Utils.getAge(Profiles.getCurrentProfile().dob)), 2);

				double BF = Utils.roundNumber(
						Utils.calculateBF(BMI, Profiles.getCurrentProfile().gender,
								Utils.getAge(Profiles.getCurrentProfile().dob)), 2);

				Reading r = new Reading();

				r.profileId = Profiles.getCurrentProfileId();
				r.date = new Date();
				r.weight = weight;
				r.BMI = BMI;
				r.BMR = BMR;
				// Values not asked for at creation are stored as 0 or an empty string.
				r.HBE = 0;
				r.WHR = 0;
				r.BF = BF;
				r.waist = 0;
				r.hip = 0;
				r.neck = 0;
				r.upperLeg = 0;
				r.lowerLeg = 0;
				r.upperArm = 0;
				r.chest = 0;
				r.note = "";
				r.activity = "";

				// Derived stats are filled in before the reading is inserted.
				Readings.calculateReadingStats(r);
				Readings.newReading(r);

				// change mode back to normal
				viewMode = View_Mode.NORMAL;

				// refresh view
				refresh();
			}
		});

		dDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

		dDialog.show();
	}

	private void deleteProfile() {
		final Profile p = Profiles.getCurrentProfile();

		if (p != null) {
			AlertDialog.Builder dDialog = new AlertDialog.Builder(this);

			dDialog.setTitle("Delete Profile");
			dDialog.setMessage("Delete Profile " + p.name
					+ "? This cannot be undone.");
			dDialog.setPositiveButton("Delete",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Profiles.deleteProfile(p);
							
							setMode();
							refresh();
						}
					});

			dDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			dDialog.show();
		}
	}

	private void editProfile() {
		final Profile p = Profiles.getCurrentProfile();

		if (p != null) {
			// ** init all controls **
			AlertDialog.Builder dDialog = new AlertDialog.Builder(this);

			dDialog.setInverseBackgroundForced(true);

			dDialog.setTitle("Edit Profile");
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.profile_edit_fragment, null);
			dDialog.setView(view);

			Calendar c = Calendar.getInstance();

			this.dobButton = (Button) view.findViewById(R.id.DOBButton);
			
			// The date fields are loaded from the stored date of birth so the picker opens on it
			// rather than on today.
			c.setTime(p.dob);
			
			this.dobYear = c.get(Calendar.YEAR);
			this.dobMonth = c.get(Calendar.MONTH);
			this.dobDay = c.get(Calendar.DAY_OF_MONTH);
			
			this.dobButton.setText(Utils.dateToLocalDate(this, Utils.dateFromComponents(this.dobYear, this.dobMonth, this.dobDay)));
			this.dobButton.setOnClickListener(new DOBButtonListener());

			final EditText nameInput = (EditText) view
					.findViewById(R.id.nameInput);
			final HeightInput heightInput = (HeightInput) view
					.findViewById(R.id.heightInput);
			final Spinner genderSpinner = (Spinner) view
					.findViewById(R.id.genderSpinner);

			// init controls with existing values
			nameInput.setText(p.name);
			heightInput.setDefault(p.height);
			// Only "Female" selects position 0; any other stored value selects position 1.
			if (p.gender.equals("Female")) {
				genderSpinner.setSelection(0);
			} else {
				genderSpinner.setSelection(1);
			}

			// ** run dialog **
			dDialog.setPositiveButton("Edit",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// create name if needed
							if (nameInput.length() == 0) {
								nameInput.setText("No Name");
							}

							// height as base units
							final double height = heightInput.getHeightAsBase();

							// update profile
							p.name = nameInput.getText().toString();
							p.dob = Utils.dateFromComponents(dobYear, dobMonth, dobDay);
							p.height = height;
							p.gender = genderSpinner.getSelectedItem()
									.toString();

							// Readings are recomputed after the update because their stats depend
							// on profile height, gender and age, as in createProfile.
							Profiles.updateProfile(p);

							// recalculate readings related to
							// this profile (none after Clear Readings: a null bound gives an
							// empty list)
							Reading oldest = Readings.getOldestReading(p.id);
							Reading latest = Readings.getLatestReading(p.id);
							List<Reading> readings = Readings
									.getReadingsForProfileList(
											p.id,
											oldest != null ? oldest.date : null,
											latest != null ? latest.date : null);
							for (Reading r : readings) {
								Readings.calculateReadingStats(r);
								Readings.updateReading(r);
							}

							refresh();

						}
					});

			dDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			dDialog.show();
		}
	}

	private void profilePasscode() {
		final Profile p = Profiles.getCurrentProfile();
		
		if (p!= null){
		AlertDialog.Builder dDialog = new AlertDialog.Builder(this);

		dDialog.setInverseBackgroundForced(true);
		dDialog.setTitle("Profile Passcode");
		dDialog.setMessage("Enter a 4 digit passcode below. Leave the field empty to remove the passcode.\nIMPORTANT: There is currently no way to retreive a forgotten passcode.");
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.passcode_input, null);
		
		final EditText passcodeEdit = (EditText) view.findViewById(R.id.passcodeEdit);
		passcodeEdit.setText(p.passcode);
		dDialog.setView(view);

		dDialog.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// An empty field removes the passcode and exactly four characters set it. Any
				// other length changes nothing and shows a toast. Only the length is checked here.
				if (passcodeEdit.getText().toString().length() == 0){
					Profiles.setPassCode(passcodeEdit.getText().toString(),
							p.id);
					Toast toast = Toast.makeText(getApplicationContext(),
							"Passcode removed", Toast.LENGTH_LONG);
					toast.show();
				}
				else if (passcodeEdit.getText().toString().length() == 4){
					Profiles.setPassCode(passcodeEdit.getText().toString(),
							p.id);
					Toast toast = Toast.makeText(getApplicationContext(),
							"Passcode set", Toast.LENGTH_LONG);
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Passcode must be 4 digits long", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});

		
		dDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
		});
		
		dDialog.show();
		}
	}
	
	@Override
	public void OnPasscodeDone() {
		// Hides the soft keyboard. Any failure is ignored, for example when no view has focus.
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getApplicationWindowToken(), 0);
		} catch (Exception ex) {
		}

		// setMode is not run again here, so the current profile stays as it was when the passcode
		// fragment finished.
		this.viewMode = View_Mode.NORMAL;
		this.refresh();
	}

	// DOB button listener
	private class DOBButtonListener implements OnClickListener {
		/**
		 * Writes into the activity's date fields, which the create and edit dialogs read when
		 * confirmed.
		 */
		private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dobYear = year;
				dobMonth = monthOfYear;
				dobDay = dayOfMonth;
				
				dobButton.setText(Utils.dateToLocalDate(getApplicationContext(), Utils.dateFromComponents(dobYear, dobMonth, dobDay)));
			}
		};

		@Override
		public void onClick(View v) {
			DatePickerFragment dpf = DatePickerFragment.newInstance(
					this.dateListener, dobYear, dobMonth, dobDay);

			dpf.show(getSupportFragmentManager(), "date picker");
		}
	}

	/**
	 * Every tab selection creates a new fragment instance, so tab fragments keep no state between
	 * switches.
	 */
	private class TabListener<T extends Fragment> implements
			ActionBar.TabListener {
		private final FragmentActivity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		private Fragment mFragment;

		public TabListener(SherlockFragmentActivity activity, String tag,
				Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;

			// Transaction used to detach an existing fragment for this tab
			FragmentTransaction ft = mActivity.getSupportFragmentManager()
					.beginTransaction();

			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(
					mTag);

			// if the fragment exists and is attached, detach it
			if (mFragment != null && !mFragment.isDetached()) {
				ft.detach(mFragment);
			}
		}

		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			FragmentTransaction fTran = mActivity.getSupportFragmentManager()
					.beginTransaction();
			if (mFragment == null) {

				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				fTran.add(detailLayout.getId(), mFragment, mTag);
				fTran.commitAllowingStateLoss();
			} else { // otherwise just replace with the new
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				fTran.replace(detailLayout.getId(), mFragment, mTag);
				fTran.commitAllowingStateLoss();
			}

		}

		/**
		 * Detaching keeps the fragment in the manager under its tag until the next selection
		 * replaces it.
		 */
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			FragmentTransaction fTran = mActivity.getSupportFragmentManager()
					.beginTransaction();
			if (mFragment != null) {
				fTran.detach(mFragment);
				fTran.commitAllowingStateLoss();
			}
		}

		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.
		}
	}

}
