/*
 * Checks the calculator screen end to end under Robolectric. Each test starts from one profile,
 * Ann (1650 mm, female), with a single reading of 70000 g and an 800 mm waist. It opens the
 * calculator from the main menu and builds the activity from the intent the app recorded. Expected
 * labels are computed with the same Utils formulas, so the tests check how inputs reach the
 * formulas and results reach the labels.
 */
package com.raltavel;

import static com.raltavel.AppRun.click;
import static com.raltavel.AppRun.text;
import static com.raltavel.AppRun.menu;
import static com.raltavel.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.raltavel.activities.CalculatorActivity;
import com.raltavel.activities.HelpActivity;
import com.raltavel.objects.Profiles;
import com.raltavel.objects.Readings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest
{
	IxteMex app;

	@Before
	public void setUp() throws Exception
	{
		AppRun.reset();
		int ann = AppRun.profile("Ann", "Female", 1650, "1980-05-01");
		// Weight is stored in grams and waist in millimetres; the calculator is expected to show
		// 70.0 kg and 0.8 m.
		Readings.Reading r = AppRun.reading(ann, "2024-01-01", 70000);
		r.waist = 800;
		// The waist is added to the reading already saved, so updateReading has to store it.
		Readings.updateReading(r);
		app = AppRun.start().get();
	}


	private View calculator()
	{
		menu(app, R.id.calculator);
		// The menu item only records an intent; Robolectric does not launch it, so the activity is
		// built from that intent here.
		CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		AppRun.idle();
		assertEquals("Calculator", calc.getSupportActionBar().getTitle());
		return calc.getWindow().getDecorView();
	}

	@Test
	public void calculatorStartsFromTheLatestReadingAndComputes()
	{
		View calc = calculator();
		int age = Utils.getAge(Profiles.getCurrentProfile().dob);
		assertEquals("70.0", text(calc.findViewById(R.id.weightInput), R.id.weight1Input));
		assertEquals("1.65", text(calc.findViewById(R.id.heightInput), R.id.height1Input));
		// The waist field reuses the height input layout, hence height1Input looked up inside
		// waistInput.
		assertEquals("0.8", text(calc.findViewById(R.id.waistInput), R.id.height1Input));
		assertEquals(String.valueOf(age), text(calc, R.id.ageInput));

		((Spinner) calc.findViewById(R.id.activitySpinner)).setSelection(2);
		click(calc, R.id.calculateButton);
		double bmr = Utils.roundNumber(Utils.calculateBMR(70000, 1650, "Female", age), 2);
		// BMI: 70 / 1.65² = 70 / 2.7225 ≈ 25.71.
		assertEquals("25.71", text(calc, R.id.BMILabel));
		assertEquals(bmr + " kcal/day", text(calc, R.id.BMRLabel));
		// Spinner index 2 has factor 1.55, and the result is cut to a whole number then printed as
		// a double: a BMR of 1400.5 gives 2170.775, shown as "2170.0".
		assertEquals((double) (int) (1.55 * bmr) + " kcal/day", text(calc, R.id.HBELabel));
		assertEquals(Utils.roundNumber(Utils.calculateBF(25.71, "Female", age), 2) + "%", text(calc, R.id.BFLabel));
		// Waist to height: 800 / 1650 ≈ 0.4848, shown as 0.48.
		assertEquals("0.48", text(calc, R.id.WHRLabel));
	}

	@Test
	public void zeroWeightZeroWaistAndEmptyAge()
	{
		View calc = calculator();
		type(calc, R.id.ageInput, "");
		((Spinner) calc.findViewById(R.id.genderSpinner)).setSelection(1);
		click(calc, R.id.calculateButton);
		// An empty age field is read as 0 and written back into the field.
		assertEquals("0", text(calc, R.id.ageInput));
		assertEquals(Utils.roundNumber(Utils.calculateBMR(70000, 1650, "Male", 0), 2) + " kcal/day", text(calc, R.id.BMRLabel));

		type(calc.findViewById(R.id.weightInput), R.id.weight1Input, "0");
		type(calc.findViewById(R.id.waistInput), R.id.height1Input, "");
		click(calc, R.id.calculateButton);
		// A zero weight turns every derived value into 0.0 rather than an error, and an empty
		// waist gives a ratio of 0.0.
		assertEquals("0.0", text(calc, R.id.BMILabel));
		assertEquals("0.0 kcal/day", text(calc, R.id.BMRLabel));
		assertEquals("0.0 kcal/day", text(calc, R.id.HBELabel));
		assertEquals("0.0%", text(calc, R.id.BFLabel));
		assertEquals("0.0", text(calc, R.id.WHRLabel));
	}

	@Test
	public void energyPerActivityLevel()
	{
		String[] levels = app.getResources().getStringArray(R.array.activity);
		// Factors 1.2, 1.375, 1.55, 1.725 and 1.9 applied to 1000, in the order of the activity
		// array; empty text or null gives 0.
		int[] expected = { 1200, 1375, 1550, 1725, 1900 };
		for (int i = 0; i < levels.length; i++)
			assertEquals(levels[i], expected[i], Utils.calculateHBE(levels[i], 1000));
		assertEquals(0, Utils.calculateHBE("", 1000));
		assertEquals(0, Utils.calculateHBE(null, 1000));
	}

	@Test
	public void helpFromTheMenuShowsTheGeneralPage()
	{
		menu(app, R.id.help);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Help", help.getSupportActionBar().getTitle());
		// Child 0 of the flipper is the general page, which the Help menu item asks for.
		assertEquals(0, ((ViewFlipper) help.findViewById(R.id.flipper)).getDisplayedChild());
	}
}
