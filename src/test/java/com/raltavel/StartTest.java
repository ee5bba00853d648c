/*
 * Checks the first screen the app shows. With no profile stored, it opens on the First Run form
 * with create, restore and unit controls. With one profile stored, the action bar is titled with
 * that profile's name and has three tabs.
 */
package com.raltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Before
	public void setUp() throws Exception
	{
		// Runs before each test. The first test relies on no profile being stored when the app
		// starts.
		AppRun.reset();
	}

	@Test
	public void firstRunScreenWithoutProfiles()
	{
		IxteMex app = AppRun.start().get();

		assertEquals("First Run", app.getSupportActionBar().getTitle());
		assertNotNull(app.findViewById(R.id.createButton));
		assertNotNull(app.findViewById(R.id.restoreButton));
		assertNotNull(app.findViewById(R.id.weightUnit));
		assertNotNull(app.findViewById(R.id.heightUnit));
		assertEquals("IxteMex", Globals.appName);
	}

	@Test
	public void tabsUnderTheProfileName()
	{
		AppRun.profile("Ann", "Female", 1650, "1980-05-01");

		IxteMex app = AppRun.start().get();

		ActionBar bar = app.getSupportActionBar();
		assertEquals("Ann", bar.getTitle());
		assertEquals(3, bar.getTabCount());
		assertEquals("Profile", bar.getTabAt(0).getText());
		assertEquals("Readings", bar.getTabAt(1).getText());
		assertEquals("Targets", bar.getTabAt(2).getText());
		assertNotNull(app.findViewById(R.id.switcher));
		// The gender given to AppRun.profile must appear among the texts found under the layout
		// view.
		assertTrue(AppRun.texts(app.findViewById(R.id.layout)).contains("Female"));
	}
}
