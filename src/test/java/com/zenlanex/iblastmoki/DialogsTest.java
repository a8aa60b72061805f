/*
 * Calls the dialog methods of iBlastMoki through GameTest.engine, then checks the AlertDialogs
 * they open and the native calls logged when a button or item is clicked. The tests show that each
 * kind of dialog is one object that is reused: opening it again shows the same AlertDialog with
 * the new text or level.
 */
package com.zenlanex.iblastmoki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogsTest extends GameTest
{
	@Before
	public void start()
	{
		startGame();
	}

	/**
	 * Idling after performClick runs any work the click posted to the main thread before the next
	 * check.
	 */
	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anInfoAlertShowsItsOwnTextEachTime() throws Exception
	{
		engine("openAlertDialog", "Level saved", "Your level is saved.");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level saved", shadowOf(alert).getTitle().toString());
		assertEquals("Your level is saved.", shadowOf(alert).getMessage().toString());
		click(alert, AlertDialog.BUTTON_POSITIVE);

		engine("openAlertDialog", "No network", "Try again later.");
		// The same dialog object is showing again and holds the new title and message, not the
		// first ones.
		assertTrue(alert.isShowing());
		assertEquals("No network", shadowOf(alert).getTitle().toString());
		assertEquals("Try again later.", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void renamingALevelHandsTheNewNameToTheEngine() throws Exception
	{
		engine("renameLevel", "Moki Hill");
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText box = rename.findViewById(R.id.name_edit);
		assertEquals("Moki Hill", box.getText().toString());
		box.setText("Moki Mountain");
		click(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("nativeEditName Moki Mountain"), calls("nativeEditName"));
		// OK empties the box, and the next rename fills it from the name passed in.
		assertEquals("", box.getText().toString());

		engine("renameLevel", "");
		click(rename, AlertDialog.BUTTON_POSITIVE);
		engine("renameLevel", "Moki Lake");
		click(rename, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", box.getText().toString());
		// Neither OK on an empty name nor Cancel reaches the engine, so the count stays at the one
		// call from above. Cancel also empties the box.
		assertEquals(1, calls("nativeEditName").size());
	}

	@Test
	public void ratingTheGameTellsTheEngineAndOpensTheMarket() throws Exception
	{
		engine("openRatingiBlastMokiDialog", "Rate now", "Later");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// The first argument labels the positive button and the second labels the negative one.
		assertEquals("Later", rate.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Rate now", rate.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(rate, AlertDialog.BUTTON_POSITIVE);

		assertEquals(1, calls("nativeSetRatediBlastMoki").size());
		// Besides the engine call, the positive button starts a view intent on the game's market
		// page.
		Intent market = shadowOf(m_game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/details?id=com.zenlanex.iblastmoki", market.getDataString());
	}

	@Test
	public void ratingALevelGivesFiveStarsLessTheChoice() throws Exception
	{
		engine("openRatingLevelDialog", 12);
		ShadowAlertDialog rating = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, rating.getItems().length);
		rating.clickOnItem(1);
		// Reopening with level 7 makes the next click on the same dialog rate level 7, so the
		// dialog keeps the latest level id.
		engine("openRatingLevelDialog", 7);
		rating.clickOnItem(4);
		// Stars are 5 minus the item index: item 1 for level 12 gives 4, and item 4 for level 7
		// gives 1.
		assertEquals(List.of("nativeSetRatedLevel 12 4", "nativeSetRatedLevel 7 1"), calls("nativeSetRatedLevel"));
	}
}
