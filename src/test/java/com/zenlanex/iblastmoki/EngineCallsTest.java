/*
 * Calls iBlastMoki's static engine methods by reflection, as the native engine would. It checks
 * their return values, the bytes they write into buffers the caller provides, the intents they
 * start, and the toasts and log lines from the OpenFeint calls. Asset and device-fact loaders
 * return byte counts and write no more than the length they are given. User-file calls return 1 or
 * 0 instead.
 */
package com.zenlanex.iblastmoki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EngineCallsTest extends GameTest
{
	@Before
	public void start()
	{
		startGame();
	}

	@Test
	public void assetFilesAreCopiedUpToTheBufferLength() throws Exception
	{
		// The path is relative, so the test must run with the module directory as its working
		// directory.
		byte[] page = Files.readAllBytes(new File("src/main/assets/edhelp.html").toPath());
		assertEquals(page.length, engine("getAssetFileLength", "edhelp.html"));
		// Eight spare bytes show that the copy stops at the file's length rather than filling the
		// buffer.
		byte[] data = new byte[page.length + 8];
		assertEquals(page.length, engine("loadAssetFile", "edhelp.html", data, data.length));
		assertArrayEquals(page, Arrays.copyOf(data, page.length));
		byte[] head = new byte[10];
		// A limit of 10 truncates: only the first 10 bytes are copied, and 10 is returned.
		assertEquals(10, engine("loadAssetFile", "edhelp.html", head, 10));
		assertArrayEquals(Arrays.copyOf(page, 10), head);
		// A missing asset gives 0 from both calls, not an exception.
		assertEquals(0, engine("loadAssetFile", "missing.dat", head, 10));
		assertEquals(0, engine("getAssetFileLength", "missing.dat"));
	}

	@Test
	public void userFilesGiveBackWhatWasSaved() throws Exception
	{
		byte[] level = "balloons:3;bombs:1".getBytes();
		assertEquals(1, engine("saveUserFile", "level1.dat", level, level.length));
		byte[] data = new byte[level.length];
		assertEquals(1, engine("loadUserFile", "level1.dat", data, data.length));
		assertArrayEquals(level, data);
		// A buffer one byte longer than what was saved gives 0.
		assertEquals(0, engine("loadUserFile", "level1.dat", new byte[level.length + 1], level.length + 1));
		assertEquals(0, engine("loadUserFile", "level2.dat", data, data.length));
	}

	@Test
	public void deviceFactsAreTerminatedOnlyWhereThereIsRoom() throws Exception
	{
		byte[] data = new byte[8];
		Arrays.fill(data, (byte)'x');
		assertEquals(3, engine("loadPKGVersion", data, 8));
		// "1.0" is 3 bytes. With 8 bytes of room a NUL follows it, the rest stays 'x', and 3 is
		// returned.
		assertEquals("1.0\0xxxx", new String(data));
		Arrays.fill(data, (byte)'x');
		assertEquals(2, engine("loadPKGVersion", data, 2));
		// With room for 2 bytes only "1." is written, with no terminator, and 2 is returned.
		assertEquals("1.xxxxxx", new String(data));
		Arrays.fill(data, (byte)'x');
		assertEquals(2, engine("loadLocale", data, 3));
		// "en" with room 3 takes 2 bytes plus the NUL. The count of 2 leaves out the terminator.
		assertEquals("en\0xxxxx", new String(data));

		// Nobody is signed in, so nothing is written and 0 is returned.
		assertEquals(0, engine("loadUserName", data, 8));
		User user = new User();
		user.name = "Moki";
		OpenFeint.setCurrentUser(user);
		try
		{
			assertEquals(4, engine("loadUserName", data, 8));
			assertEquals("Moki\0", new String(data, 0, 5));
		}
		finally
		{
			// The current user is static, so signing out in finally keeps later tests from seeing
			// this user.
			OpenFeint.setCurrentUser(null);
		}
	}

	@Test
	public void webPagesOpenInTheBrowserAndEditorHelpInItsOwnScreen() throws Exception
	{
		engine("openWebURL", "http://example.com/levels");
		Intent web = shadowOf(m_game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://example.com/levels", web.getDataString());

		engine("openWebEdHelp");
		Intent help = shadowOf(m_game).getNextStartedActivity();
		assertEquals(EdHelpActivity.class.getName(), help.getComponent().getClassName());
		// The started intent builds a real EdHelpActivity, so the test can check which page its
		// WebView loads.
		EdHelpActivity helpScreen = Robolectric.buildActivity(EdHelpActivity.class, help).setup().get();
		ViewGroup content = helpScreen.findViewById(android.R.id.content);
		WebView page = (WebView)content.getChildAt(0);
		assertEquals("file:///android_asset/edhelp.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void unlockedAchievementsAreDownloadedIntoTheCache() throws Exception
	{
		engine("unlockAchievement", "first_blast");
		engine("downloadAchievements");
		// Only the unlocked achievement is in the downloaded list, and the list lands in the
		// application's static cache.
		assertEquals(1, iBlastMokiApplication.achievements.size());
		assertEquals("first_blast", iBlastMokiApplication.achievements.get(0).resourceID());
		assertTrue(iBlastMokiApplication.achievements.get(0).isUnlocked);
		// No toast means that neither call failed, since failures toast, as the next test shows.
		assertEquals(0, ShadowToast.shownToastCount());

		engine("openDashboard");
		engine("openAchievements");
		engine("openLeaderboards");
		// Each dashboard call writes its own line, and matching the whole list shows that open was
		// called exactly once.
		assertEquals(List.of("Dashboard.open"), calls("Dashboard.open"));
		assertEquals(1, calls("Dashboard.openAchievements").size());
		assertEquals(1, calls("Dashboard.openLeaderboards").size());
	}

	@Test
	public void serviceFailuresShowAToast() throws Exception
	{
		engine("unlockAchievement", "");
		assertEquals("Error (no achievement id) unlocking achievement.", ShadowToast.getTextOfLatestToast());
		engine("submitLeaderboard", "", 1200);
		assertEquals("Error (no leaderboard id) posting score.", ShadowToast.getTextOfLatestToast());
		engine("submitLeaderboard", "best_scores", 1200);
		// A valid leaderboard id succeeds without a toast, so the count stays at the two failures.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void aScoreBlobShowsAsAToastAndClosesTheDashboard() throws Exception
	{
		// Score keeps the delegate the game set in a private static field, so reflection fetches
		// it to fire a blob download by hand.
		Field kept = Score.class.getDeclaredField("m_blobDelegate");
		kept.setAccessible(true);
		Score score = new Score(1200, null);
		score.blob = "Moki was here".getBytes("UTF-8");
		((Score.BlobDownloadedDelegate)kept.get(null)).blobDownloadedForScore(score);
		assertEquals("Moki was here", ShadowToast.getTextOfLatestToast());
		// The blob is shown as UTF-8 text, and the dashboard is closed once.
		assertEquals(1, calls("Dashboard.close").size());
	}
}
