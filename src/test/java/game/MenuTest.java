/*
 * Starts the real MIDlet in the headless emulator and moves through the main menu with key
 * presses. Checks menu states, entries and the pixel colours found in rectangles of the 240 by 320
 * screen.
 */
package game;

import static game.Phone.FIRE;
import static game.Phone.LEFT;
import static game.Phone.POUND;
import static game.Phone.RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import engine.GameConfig;

/** The menus, from the MIDlet's own start. */
public class MenuTest
{
	/**
	 * GOLD and WHITE are the selected and normal text colours of the fonts.
	 */
	private static final int GOLD = 0xddc12e, WHITE = 0xffffff, CURSOR = 0xff8000;

	@Test
	public void splashShowsItsGrowingLoadingBarThenTheIntroThenFireOpensTheMainMenu() throws Exception
	{
		Phone phone = Phone.launch();
		assertEquals(GameCanvas.SplashScreen, phone.canvas.state);
		Phone.waitFor("the bar", () -> phone.canvas.counter > 20, 5000);
		// Red pixels in the loading bar's strip are counted twice, and the second count must be
		// higher.
		int bar = phone.count(0xff0000, 70, 300, 100, 6);
		Phone.waitFor("more bar", () -> phone.canvas.counter > 70, 5000);
		assertTrue(phone.count(0xff0000, 70, 300, 100, 6) > bar);

		Phone.waitFor("the intro screen", () -> phone.canvas.state == GameCanvas.IntroScreen, 10000);
		phone.toMenu();
		assertEquals(7, phone.canvas.gameData.menuItems.length);
		assertEquals("New Game", phone.canvas.gameData.menuItems[0]);
	}

	// the entry drawn in gold, the cursor image beside it
	private static int selectedEntry(Phone phone) throws Exception
	{
		for (int j = 0; j < phone.canvas.gameData.menuItems.length; j++)
		{
			// Entries are 25 pixels apart, starting at y 94; the cursor image is searched for from
			// 8 pixels above the entry.
			if (phone.count(GOLD, 30, 94 + j * 25, 180, 14) > 0)
			{
				assertTrue("cursor image beside entry " + j, phone.count(CURSOR, 120, 94 + j * 25 - 8, 100, 20) > 0);
				return j;
			}
		}
		// Returns -1 when no entry is drawn in gold.
		return -1;
	}

	@Test
	public void leftAndRightMoveThroughTheSevenEntriesWithTheCursorImage() throws Exception
	{
		Phone phone = Phone.start().toMenu();
		assertEquals(0, selectedEntry(phone));
		for (int j = 1; j < 7; j++)
		{
			phone.press(RIGHT);
			assertEquals(j, selectedEntry(phone));
		}
		phone.press(RIGHT);
		// There are seven entries, so right from the last wraps to the first, and left from the
		// first wraps to the last.
		assertEquals(0, selectedEntry(phone));
		phone.press(LEFT);
		assertEquals(6, selectedEntry(phone));
		// The cursor-coloured pixels must fill one 14 by 20 patch but not two, so a single cursor
		// image is drawn.
		assertEquals(1, phone.count(CURSOR, 0, 0, 240, 320) / (14 * 20));
	}

	@Test
	public void helpShowsTheTimeModeAndBuildModePagesThenBack() throws Exception
	{
		Phone phone = Phone.start().toMenu();
		phone.press(RIGHT);
		phone.press(FIRE);
		// Entry 1 is Help; its submenu is state 21, whose first entry is Back.
		assertEquals(21, phone.canvas.menu.state);
		assertEquals("Back", phone.canvas.gameData.menuItems[0]);

		phone.press(RIGHT);
		phone.press(FIRE);
		// Entry 1 of the help submenu opens the Time Mode page.
		assertEquals(211, phone.canvas.menu.state);
		// the title, then the page wrapped at 25 characters: seven lines, 13 pixels apart, nothing below
		assertTrue(phone.count(WHITE, 30, 94, 180, 12) > 0);
		for (int line = 0; line < 7; line++)
		{
			assertTrue("line " + line, phone.count(WHITE, 30, 114 + line * 13, 180, 12) > 0);
		}
		// The seven lines end at y 205, and the 60 pixels below must hold no white.
		assertEquals(0, phone.count(WHITE, 30, 114 + 7 * 13, 180, 60));

		phone.press(FIRE);
		assertEquals(21, phone.canvas.menu.state);
		// Back at state 21 the choice is on Back again, so two steps reach Build Mode.
		phone.press(RIGHT, 2);
		phone.press(FIRE);
		assertEquals(212, phone.canvas.menu.state);
		// The Build Mode page runs to at least a tenth line, at y 231.
		assertTrue(phone.count(WHITE, 30, 114 + 9 * 13, 180, 12) > 0);

		phone.press(FIRE);
		// The first fire leaves the page, and the second picks Back.
		phone.press(FIRE);
		assertEquals(0, phone.canvas.menu.state);
	}

	@Test
	public void topScoreShowsTheFiveScoresAndAboutItsTextAndFireReturns() throws Exception
	{
		Phone phone = Phone.start().toMenu();
		phone.press(RIGHT, 3);
		phone.press(FIRE);
		assertEquals(3, phone.canvas.menu.state);
		// Rows are 17 pixels apart, starting at y 137.
		for (int i = 0; i < 5; i++)
		{
			// the place and the score on each of the five rows, between the lines
			assertTrue(phone.count(WHITE, 60, 137 + i * 17, 40, 13) > 0);
			assertTrue(phone.count(WHITE, 140, 137 + i * 17, 40, 13) > 0);
		}
		phone.press(FIRE);
		assertEquals(0, phone.canvas.menu.state);

		phone.press(RIGHT, 5);
		phone.press(FIRE);
		assertEquals(5, phone.canvas.menu.state);
		assertTrue(phone.count(WHITE, 30, 95, 180, 12) > 0);
		assertTrue(phone.count(WHITE, 30, 95 + 6 * 15, 180, 12) > 0);
		phone.press(FIRE);
		assertEquals(0, phone.canvas.menu.state);
	}

	@Test
	public void globalScorecardShowsItsNoticeAndBackReturns() throws Exception
	{
		Phone phone = Phone.start().toMenu();
		phone.press(RIGHT, 4);
		phone.press(FIRE);
		assertEquals(4, phone.canvas.menu.state);
		// Continue(*) on the left, Back(#) on the right, 58 pixels from the bottom
		assertTrue(phone.count(WHITE, 20, 262, 80, 12) > 0);
		assertTrue(phone.count(WHITE, 160, 262, 60, 12) > 0);
		phone.press(FIRE);
		// Fire leaves the notice up; only '#' goes back.
		assertEquals(4, phone.canvas.menu.state);
		phone.press(POUND);
		assertEquals(0, phone.canvas.menu.state);
		assertEquals(GameCanvas.MenuScreen, phone.canvas.state);
	}

	@Test
	public void theSoundEntrySwitchesSoundOffAndOnAndSaysWhich() throws Exception
	{
		Phone phone = Phone.start().toMenu();
		GameConfig config = phone.canvas.gameData;
		assertEquals(1, config.soundFlag);
		assertEquals("Sound On", config.menuItems[2]);
		phone.press(RIGHT, 2);
		phone.press(FIRE);
		assertEquals(0, config.soundFlag);
		assertEquals("Sound Off", config.menuItems[2]);
		// Fire again, with the choice still on entry 2, switches sound back on.
		phone.press(FIRE);
		assertEquals(1, config.soundFlag);
		assertEquals("Sound On", config.menuItems[2]);
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception
	{
		Phone phone = Phone.start().toMenu();
		// Left from entry 0 wraps to entry 6, Exit.
		phone.press(LEFT);
		phone.press(FIRE);
		// Once another MIDlet, or none, is current, this one has ended.
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet, 2000);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
