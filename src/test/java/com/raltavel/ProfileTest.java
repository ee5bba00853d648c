/*
 * Drives the main activity through profile handling: the first-run screen, creating, editing,
 * deleting and choosing profiles, passcodes, the profile tab and the ad bar. Each test resets
 * static state and the database with AppRun.reset, seeds profiles, readings and targets straight
 * through Profiles, Readings and Targets, then starts the app as the launcher does and acts
 * through menus, dialogs and buttons. Other screens are checked only through the intents the app
 * records, and their results are fed back with receiveResult. The action-bar title shows which
 * screen is up: "First Run", "Passcode Entry" or the current profile's name.
 */
package com.raltavel;

import static com.raltavel.AppRun.click;
import static com.raltavel.AppRun.text;
import static com.raltavel.AppRun.dialog;
import static com.raltavel.AppRun.menu;
import static com.raltavel.AppRun.press;
import static com.raltavel.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.android.internal.view.menu.MenuBuilder;
import com.raltavel.activities.CalculatorActivity;
import com.raltavel.activities.FileBrowserActivity;
import com.raltavel.activities.HelpActivity;
import com.raltavel.activities.ReadingEditActivity;
import com.raltavel.activities.SettingsActivity;
import com.raltavel.fragments.FileBrowserFragment.FileBrowserMode;
import com.raltavel.fragments.HelpFragment.HelpMode;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;
import com.raltavel.objects.Targets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest
{
	/**
	 * The confirm button, passed to AppRun.press and AlertDialog.getButton.
	 */
	static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;

	@Before
	public void setUp() throws Exception
	{
		// Resetting also puts the version back to FREE and clears the current profile, so no test
		// sees another's state.
		AppRun.reset();
	}

	private static String title(IxteMex app)
	{
		// The title names the current screen or profile, which most assertions here rely on.
		return app.getSupportActionBar().getTitle().toString();
	}


	@Test
	public void firstRunSavesUnitsAndCreatesTheProfile()
	{
		IxteMex app = AppRun.start().get();
		((Spinner) app.findViewById(R.id.weightUnit)).setSelection(1);
		((Spinner) app.findViewById(R.id.heightUnit)).setSelection(3);
		// Spinner listeners run only once the looper is idled; weight index 1 is saved as "lb" and
		// height index 3 as "ft".
		AppRun.idle();
		assertEquals("lb", AppPreferences.getWeightUnit(app));
		assertEquals("ft", AppPreferences.getHeightUnit(app));

		click(app.getWindow().getDecorView(), R.id.createButton);
		AlertDialog create = dialog();
		// The root of the dialog's own content, so later lookups stay inside the form.
		View form = create.findViewById(R.id.nameInput).getRootView();
		// The form's weight label already follows the unit just saved.
		assertEquals("lb", text(form, R.id.weight1Label));
		type(form, R.id.weight1Input, "154");
		type(form, R.id.height1Input, "5");
		type(form, R.id.height2Input, "6");
		((Spinner) form.findViewById(R.id.genderSpinner)).setSelection(1);
		click(form, R.id.DOBButton);
		// Month 0 is January, so the birth date is stored as 1990-01-15.
		AppRun.pickDate(1990, 0, 15);
		// The name is left empty and is saved as "No Name".
		create.getButton(POSITIVE).performClick();
		AppRun.idle();

		assertEquals("No Name", title(app));
		assertEquals(3, app.getSupportActionBar().getTabCount());
		Profiles.Profile p = Profiles.getCurrentProfile();
		// 5 ft 6 in = 66 in × 25.4 = 1676.4 mm.
		assertEquals(1676.4, p.height, 0.01);
		assertEquals("Male", p.gender);
		assertEquals("1990-01-15", Utils.dateToDatabaseDate(p.dob));
		Readings.Reading r = Readings.getLatestReading(p.id);
		// 154 lb × 453.59237 g/lb ≈ 69852.2 g; the first reading made with the profile stores its
		// weight in grams.
		assertEquals(154 * 453.59237, r.weight, 0.01);
		// BMI is derived from the stored grams and millimetres and kept to two places.
		assertEquals(Utils.roundNumber(Utils.calculateBMI(r.weight, p.height), 2), r.BMI, 0.001);
	}

	/** The first-run screen still shows its buttons. */
	private static void assertFirstRunShown(IxteMex app)
	{
		assertEquals("First Run", title(app));
		// isShown needs the whole parent chain visible, so this proves the screen itself is up.
		assertTrue(app.findViewById(R.id.createButton).isShown());
		assertTrue(app.findViewById(R.id.restoreButton).isShown());
	}

	@Test
	public void firstRunRestoreOpensTheFileBrowserThenGoesOn()
	{
		ActivityController<IxteMex> run = AppRun.start();
		IxteMex app = run.get();
		// The app is paused and resumed before the first-run screen is checked, as when it comes
		// back on screen.
		AppRun.resume(run);
		assertFirstRunShown(app);

		click(app.getWindow().getDecorView(), R.id.restoreButton);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(FileBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(FileBrowserMode.RESTORE_DATABASE, browser.getSerializableExtra("mode"));
		// A cancelled browser result leaves the first-run screen in place.
		shadowOf(app).receiveResult(browser, Activity.RESULT_CANCELED, null);
		AppRun.idle();
		assertFirstRunShown(app);

		click(app.getWindow().getDecorView(), R.id.restoreButton);
		browser = shadowOf(app).getNextStartedActivity();
		// The profile is written before the OK result arrives, so the app finds it on receiving
		// the result and shows it.
		AppRun.profile("Restored", "Female", 1600, "1970-01-01");
		shadowOf(app).receiveResult(browser, Activity.RESULT_OK, null);
		AppRun.idle();
		assertEquals("Restored", title(app));
	}

	@Test
	public void createProfileFromTheMenuMakesItCurrent()
	{
		AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		IxteMex app = AppRun.start().get();

		menu(app, app.create_profile_menu_id);
		View form = dialog().findViewById(R.id.nameInput).getRootView();
		type(form, R.id.nameInput, "Bob");
		type(form, R.id.weight1Input, "80");
		type(form, R.id.height1Input, "1.8");
		// 80 typed in kilograms is stored as 80000 g.
		press(POSITIVE);

		assertEquals("Bob", title(app));
		// The new profile is saved as the default as well as made current.
		assertEquals(Profiles.getCurrentProfileId(), AppPreferences.getDefaultProfile(app));
		assertEquals(80000, Readings.getLatestReading(Profiles.getCurrentProfileId()).weight, 0.01);
	}

	@Test
	public void editProfileSavesItAndRecomputesItsReadings()
	{
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		AppRun.reading(ann, "2024-01-01", 70000);
		IxteMex app = AppRun.start().get();

		menu(app, R.id.editProfile);
		View form = dialog().findViewById(R.id.nameInput).getRootView();
		assertEquals("Ann", text(form, R.id.nameInput));
		// Height is shown in metres: 1650 mm becomes "1.65".
		assertEquals("1.65", text(form, R.id.height1Input));
		type(form, R.id.nameInput, "Anna");
		type(form, R.id.height1Input, "1.75");
		((Spinner) form.findViewById(R.id.genderSpinner)).setSelection(1);
		press(POSITIVE);

		assertEquals("Anna", title(app));
		Profiles.Profile p = Profiles.getProfile(ann);
		assertEquals(1750, p.height, 0.01);
		assertEquals("Male", p.gender);
		Readings.Reading r = Readings.getLatestReading(ann);
		// BMI is recomputed with the new height: 70 / 1.75² = 70 / 3.0625 ≈ 22.86.
		assertEquals(22.86, r.BMI, 0.001);
		// BMR is recomputed for the new gender and height as well.
		assertEquals(Utils.roundNumber(Utils.calculateBMR(70000, 1750, "Male", Utils.getAge(p.dob)), 2), r.BMR, 0.001);

		// a profile whose readings were all cleared is still edited
		Readings.deleteAllReadingsForProfile(ann);
		menu(app, R.id.editProfile);
		type(dialog().findViewById(R.id.nameInput).getRootView(), R.id.nameInput, "Annie");
		press(POSITIVE);
		assertEquals("Annie", title(app));
	}

	@Test
	public void deleteProfileTakesItsDataThenLeavesTheFirstRunScreen()
	{
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		int bob = AppRun.profile("Bob", "Male", 1800, "1975-03-03");
		AppRun.reading(bob, "2024-01-01", 90000);
		Targets.Target t = new Targets.Target();
		t.profileId = bob;
		t.name = "Goal";
		t.start = t.end = Utils.databaseDatetoDate("2024-01-01");
		t.targetType = "Weight";
		Targets.newTarget(t);
		IxteMex app = AppRun.start().get();
		// The last profile added, Bob, is current at start.
		assertEquals("Bob", title(app));

		menu(app, R.id.deleteProfile);
		// Deleting Bob removes his readings and targets and switches to the remaining profile.
		press(POSITIVE);
		assertEquals("Ann", title(app));
		assertNull(Readings.getLatestReading(bob));
		assertTrue(Targets.getTargetsForProfileList(bob).isEmpty());

		menu(app, R.id.deleteProfile);
		press(POSITIVE);
		// With no profile left the app falls back to the first-run screen.
		assertEquals("First Run", title(app));
		assertNull(Profiles.getProfile(ann));
	}

	@Test
	public void passcodeMustBeFourCharactersOrEmpty()
	{
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		IxteMex app = AppRun.start().get();
		// Each case is typed text, expected toast and the passcode stored afterwards; any length
		// other than 4 is refused and keeps the previous passcode, so "12345" leaves "1234", while
		// empty text removes it.
		String[][] cases = { { "12", "Passcode must be 4 digits long", "" }, { "1234", "Passcode set", "1234" },
				{ "12345", "Passcode must be 4 digits long", "1234" }, { "", "Passcode removed", "" } };
		for (String[] c : cases)
		{
			menu(app, R.id.profilePasscode);
			type(dialog().findViewById(R.id.passcodeEdit).getRootView(), R.id.passcodeEdit, c[0]);
			press(POSITIVE);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// Read back from the database after each attempt.
			assertEquals(c[2], Profiles.getProfile(ann).passcode);
		}
	}

	@Test
	public void choosingAProfileFromTheMenu()
	{
		int bob = AppRun.profile("Bob", "Male", 1800, "1975-03-03");
		Profiles.setPassCode("1111", bob);
		int cat = AppRun.profile("Cat", "Female", 1700, "1985-03-03");
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		ActivityController<IxteMex> run = AppRun.start();
		IxteMex app = run.get();

		// The options menu is built by hand to read the profiles submenu, whose item ids are the
		// profile ids.
		MenuBuilder menu = new MenuBuilder(app);
		app.onCreatePanelMenu(0, menu);
		app.onPreparePanel(0, null, menu);
		android.view.Menu profiles = menu.findItem(R.id.profiles_menu).getSubMenu();
		assertEquals("Create Profile", profiles.getItem(0).getTitle());
		assertEquals("Bob", profiles.findItem(bob).getTitle());
		assertEquals("Ann", profiles.findItem(ann).getTitle());

		// Cat has no passcode, so picking her switches at once.
		menu(app, cat);
		assertEquals("Cat", title(app));

		menu(app, bob);
		// Opened from the menu, Bob's passcode screen offers Cancel and hides Select.
		assertEquals("Passcode Entry", title(app));
		assertEquals(View.VISIBLE, app.findViewById(R.id.cancelButton).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.selectButton).getVisibility());
		click(app.getWindow().getDecorView(), R.id.cancelButton);
		// Cancel returns to the profile shown before.
		assertEquals("Cat", title(app));
		// Cancel leaves Cat the default: the app back on screen still shows it
		AppRun.resume(run);
		assertEquals("Cat", title(app));
		assertEquals(3, app.getSupportActionBar().getTabCount());

		menu(app, bob);
		type(app.getWindow().getDecorView(), R.id.passcodeEdit, "1111");
		// The right passcode switches to Bob.
		click(app.getWindow().getDecorView(), R.id.okButton);
		assertEquals("Bob", title(app));
	}

	@Test
	public void menuOpensSettingsHelpAndCalculator()
	{
		AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		IxteMex app = AppRun.start().get();

		menu(app, R.id.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu(app, R.id.help);
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(HelpMode.GENERAL, help.getSerializableExtra("mode"));
		menu(app, R.id.calculator);
		assertEquals(CalculatorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passcodeScreenAtStart()
	{
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		Profiles.setPassCode("4321", ann);
		IxteMex app = AppRun.start().get();
		View screen = app.getWindow().getDecorView();
		// A locked default profile opens on the passcode screen, which names the profile and
		// offers no Cancel.
		assertEquals("Passcode Entry", title(app));
		assertEquals("Ann", text(screen, R.id.messageLabel));
		assertEquals(View.GONE, screen.findViewById(R.id.cancelButton).getVisibility());

		type(screen, R.id.passcodeEdit, "0000");
		click(screen, R.id.okButton);
		// A wrong code shows a toast and keeps the screen.
		assertEquals("Incorrect passcode", ShadowToast.getTextOfLatestToast());
		assertEquals("Passcode Entry", title(app));

		type(screen, R.id.passcodeEdit, "4321");
		click(screen, R.id.okButton);
		assertEquals("Ann", title(app));
		assertEquals(3, app.getSupportActionBar().getTabCount());
	}

	@Test
	public void passcodeScreenSelectsAndCreatesProfiles() throws Exception
	{
		AppRun.profile("Bob", "Male", 1800, "1975-03-03");
		int cat = AppRun.profile("Cat", "Female", 1700, "1985-03-03");
		Profiles.setPassCode("9999", cat);
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		Profiles.setPassCode("4321", ann);
		IxteMex app = AppRun.start().get();
		View screen = app.getWindow().getDecorView();

		// a locked profile picked here asks for its own passcode
		click(screen, R.id.selectButton);
		ListView list = dialog().getListView();
		// The select dialog lists all three profiles; position 1 here is Cat.
		assertEquals(3, list.getCount());
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		press(POSITIVE);
		assertEquals("Passcode Entry", title(app));
		assertEquals("Cat", text(screen, R.id.messageLabel));
		// Picking Cat does not change the default yet; Ann stays default until Cat's passcode is
		// given.
		assertEquals(ann, AppPreferences.getDefaultProfile(app));
		type(screen, R.id.passcodeEdit, "4321");
		click(screen, R.id.okButton);
		// Ann's passcode does not open Cat.
		assertEquals("Incorrect passcode", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.passcodeEdit, "9999");
		click(screen, R.id.okButton);
		assertEquals("Cat", title(app));

		AppRun.reset();
		app = AppRun.start().get();
		click(app.getWindow().getDecorView(), R.id.selectButton);
		list = dialog().getListView();
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		press(POSITIVE);
		// Bob, at position 0, has no passcode, so choosing him opens his profile straight away.
		assertEquals("Bob", title(app));

		AppRun.reset();
		Profiles.setCurrentProfile(-1);
		// Ann is made the default again so the app opens on the passcode screen, whose create
		// button opens the same form as the menu.
		AppPreferences.setDefaultProfile(ann, app);
		app = AppRun.start().get();
		click(app.getWindow().getDecorView(), R.id.createButton);
		type(dialog().findViewById(R.id.nameInput).getRootView(), R.id.nameInput, "Cat");
		press(POSITIVE);
		// A name already used by another profile is accepted and the new profile becomes current.
		assertEquals("Cat", title(app));
	}

	@Test
	public void profileTabShowsDetailsAndLatestStats()
	{
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		AppRun.reading(ann, "2024-01-01", 80000);
		Readings.Reading r = AppRun.reading(ann, "2024-02-01", 75000);
		IxteMex app = AppRun.start().get();
		View tab = app.findViewById(R.id.switcher);

		assertEquals("Female", text(tab, R.id.genderView));
		// Heights are shown in metres and weights in kilograms with a unit suffix.
		assertEquals("1.65m", text(tab, R.id.heightView));
		assertEquals("Moderate", text(tab, R.id.activityView));
		assertEquals("75.0Kg", text(tab, R.id.weightView));
		// Loss is the first reading less the latest: 80.0 − 75.0 = 5.0 kg.
		assertEquals("5.0Kg", text(tab, R.id.lossView));
		// 75 / 1.65² = 75 / 2.7225 ≈ 27.55, labelled Overweight.
		assertEquals("27.55 (Overweight)", text(tab, R.id.BMIView));
		assertEquals(r.BMR + " kcal/day", text(tab, R.id.BMRView));
		// HBE is stored as a whole number and shown with ".0".
		assertEquals(r.HBE + ".0 kcal/day", text(tab, R.id.HBEView));
		assertEquals(r.BF + "%", text(tab, R.id.BFView));
		// In the FREE version the chest field shows this text instead of a value.
		assertEquals("Pro Version Only", text(tab, R.id.chestView));

		ViewSwitcher switcher = (ViewSwitcher) tab;
		click(app.getWindow().getDecorView(), R.id.statsButton);
		// The switcher's two children are told apart by their tags.
		assertEquals("stats", switcher.getCurrentView().getTag());
		click(app.getWindow().getDecorView(), R.id.profileButton);
		assertEquals("profile", switcher.getCurrentView().getTag());

		click(app.getWindow().getDecorView(), R.id.addReadingButton);
		Intent add = shadowOf(app).getNextStartedActivity();
		// Adding a reading only starts the edit activity.
		assertEquals(ReadingEditActivity.class.getName(), add.getComponent().getClassName());
	}

	@Test
	public void adBarShowsInFreeOnly()
	{
		IxteMex app = AppRun.start().get();
		// Starting through the launcher passes the FREE version, so the ad bar is visible.
		assertEquals(View.VISIBLE, app.findViewById(R.id.ad).getVisibility());

		Intent pro = new Intent(app, IxteMex.class).putExtra("version", Globals.VERSION.PRO);
		// A PRO version extra given straight to the main activity hides the ad bar.
		app = Robolectric.buildActivity(IxteMex.class, pro).setup().get();
		assertEquals(View.GONE, app.findViewById(R.id.ad).getVisibility());
	}
}
