/*
 * Plays the running MIDlet through the emulator. Each test starts a game from the main menu and
 * waits on the live board with timeouts. Chosen layouts are swapped in on the event thread through
 * phone.run. Checks model fields and screen pixels for Time Mode scoring and time, the Build Mode
 * shop and city, and the pause menu.
 */
package game;

import static game.Phone.DOWN;
import static game.Phone.FIRE;
import static game.Phone.LEFT;
import static game.Phone.LEFT_SOFT;
import static game.Phone.RIGHT;
import static game.Phone.RIGHT_SOFT;
import static game.Phone.UP;
import static game.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import board.Boards;
import board.PuzzleGame;

/** Time Mode, Build Mode and the pause menu, from the main menu's new-game entry. */
public class PlayTest
{
	private static final int GAME_OVER = 0x802020;

	private static PuzzleGame play(Phone phone, int mode) throws Exception
	{
		phone.toMenu().press(FIRE);
		assertEquals(10, phone.canvas.menu.state);
		// Mode 0 stays on Time Mode; mode 1 moves to Build Mode, the second of menu 10's entries.
		phone.press(RIGHT, mode);
		phone.press(FIRE);
		assertEquals(GameCanvas.GameScreen, phone.canvas.state);
		// The chosen index becomes the model's control mode.
		assertEquals(mode, phone.canvas.model.controlMode);
		return phone.canvas.model;
	}

	@Test
	public void timeModeBoardFillsAndTheCursorPicksAndSwapsGems() throws Exception
	{
		Phone phone = Phone.start();
		PuzzleGame game = play(phone, 0);
		// cell by cell
		waitFor("a few cells", () -> filled(game) > 3 && filled(game) < 40, 3000);
		waitFor("the full board", () -> game.phase == 2, 6000);
		assertEquals(64, filled(game));
		// Runs on the event thread, between paints and keys, like the game's own steps.
		phone.run(() -> Boards.set(game, Boards.oneMove()));

		// the cursor moves with the arrows and 2/4/6/8 and wraps at the edges
		phone.hold(RIGHT, () -> game.cursor.col == 1);
		// '2' moves up, so from row 0 it wraps to row 7; down from row 7 wraps back to 0.
		phone.hold('2', () -> game.cursor.row == 7);
		phone.hold(DOWN, () -> game.cursor.row == 0);
		phone.hold(LEFT, () -> game.cursor.col == 0);
		// '4' from column 0 wraps to column 7, and '6' from column 7 wraps to column 0.
		phone.hold('4', () -> game.cursor.col == 7);
		phone.hold('6', () -> game.cursor.col == 0);

		// fire picks the gem under the cursor, fire again lets it go
		phone.press(FIRE);
		assertEquals(1, game.cursor.flag);
		// The picked cell is marked as well as the cursor.
		assertEquals(1, game.cells[0][0].flag);
		phone.press(FIRE);
		assertEquals(0, game.cursor.flag);

		// against the board's edge: nothing
		int[][] before = Boards.gems(game);
		phone.press(FIRE);
		// At (0, 0) there is no gem above to swap with.
		phone.hold(UP, () -> game.cursor.flag == 0);
		assertArrayEquals(before, Boards.gems(game));
		phone.hold(DOWN, () -> game.cursor.row == 0);

		// a swap that lines up nothing swaps back
		int bonus = game.bonus;
		phone.press(FIRE);
		// With no line made, the cursor shows the reject flag before the gems go back.
		phone.hold(DOWN, () -> game.cursor.flag == PuzzleGame.DISP_REJECT);
		waitFor("the swap back", () -> game.cursor.flag == 0, 2000);
		assertArrayEquals(before, Boards.gems(game));
		assertEquals(bonus, game.bonus);

		// a swap that lines up three clears them, adds points and time, and the board refills from the top
		phone.hold(UP, () -> game.cursor.row == 0);
		phone.hold(RIGHT, () -> game.cursor.col == 1);
		// (2, 0) down is oneMove's move: the 5 from (2, 1) joins the 5s at (0, 0) and (1, 0).
		phone.hold(RIGHT, () -> game.cursor.col == 2);
		phone.press(FIRE);
		int gauge = game.gauge;
		phone.hold(DOWN, () -> game.bonus > bonus);
		// Three in a line are worth at least 15 points.
		assertTrue(game.bonus >= bonus + 15);
		assertTrue(game.gauge > gauge);
		waitFor("the cleared gems", () -> game.cells[0][0].gem < 0, 2000);
		waitFor("the refill", () -> filled(game) == 64, 3000);
	}

	private static int filled(PuzzleGame game)
	{
		int n = 0;
		for (int x = 0; x < 8; x++)
		{
			for (int y = 0; y < 8; y++)
			{
				// Counts cells whose falling is 1 and whose gem is positive; a full board has all
				// 64.
				n += game.cells[x][y].falling == 1 && game.cells[x][y].gem > 0 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void timeModeGaugeDrainsHintsCrownsTheLevelAndEndsTheGame() throws Exception
	{
		Phone phone = Phone.start();
		PuzzleGame game = play(phone, 0);
		waitFor("the full board", () -> game.phase == 2, 6000);
		phone.run(() -> Boards.set(game, Boards.oneMove()));
		int gauge = game.gauge;
		Thread.sleep(2500);
		// The gauge drains in real time.
		assertTrue(game.gauge < gauge);

		// left alone: the hint arrow over (2, 1), whose move up makes the match
		waitFor("the hint", () -> game.cells[2][1].flag == 1, 10000);
		// More than 100 white pixels there show that the hint arrow is drawn.
		assertTrue(phone.count(0xffffff, 72, 66, 12, 20) > 100);

		// A gauge of 400 fills it: the gold crown shows, then level 2 starts with the gauge back
		// at 200.
		phone.run(() -> game.gauge = 400);
		assertTrue(phone.count(0xffd700, 80, 130, 80, 60) > 4000);
		waitFor("the next level", () -> game.level == 2 && game.phase == 1, 5000);
		assertEquals(200, game.gauge);

		waitFor("the full board", () -> game.phase == 2, 6000);
		phone.run(() -> {
			Boards.set(game, Boards.oneMove());
			// A gauge of 1 runs out within the wait.
			game.gauge = 1;
		});
		waitFor("game over", () -> game.gameState == -2, 5000);
		assertTrue(phone.count(GAME_OVER, 40, 130, 160, 60) > 9000);
		waitFor("the level screen", () -> phone.canvas.state == GameCanvas.LevelScreen, 5000);
		// the level reached (one digit) and the points
		assertEquals(16 * 24, phone.count(0xffffff, 0, 125, 240, 24));
		assertTrue(phone.count(0xffffff, 0, 185, 240, 24) > 0);
		phone.press(FIRE);
		assertEquals(7, phone.canvas.menu.state);
	}

	@Test
	public void buildModeShopBuysItemsForTheCityAndPlaysLevels() throws Exception
	{
		Phone phone = Phone.start();
		PuzzleGame game = play(phone, 1);
		// Build Mode opens on the shop's entry, state -3; fire moves on to the shop, state -2,
		// which shows the points.
		assertEquals(-3, game.menuState);
		phone.press(FIRE);
		assertEquals(-2, game.menuState);
		assertEquals("Points: 0", game.host.texts[0]);

		phone.run(() -> game.bonus = 3500);
		phone.press(RIGHT);
		// The first right enters the items at Road, the cheapest at 1500.
		assertArrayEquals(new String[] { "Road", "Points: 3500", "Price: 1500", "Buy", "Cancel" }, game.host.texts);
		// 3500 points pay for five kinds of item: a lock on the sixth only
		assertTrue(phone.count(0x800000, 228, 282, 12, 12) > 100);
		// The Stadium, fifth, costs 1500 + 4 * 500 = 3500, exactly the points, so it has no lock;
		// the Tower costs 4000.
		assertEquals(0, phone.count(0x800000, 189, 282, 12, 12));

		phone.press(RIGHT, 3);
		assertEquals("Mall", game.host.texts[0]);
		// The Mall is index 3: 1500 + 3 * 500 = 3000.
		assertEquals("Price: 3000", game.host.texts[2]);
		phone.press(DOWN);
		// Down moves the choice from Buy to the next entry, and up brings it back before fire
		// buys.
		assertEquals(1, Boards.menuChoice(game));
		phone.press(UP);
		phone.press(FIRE);
		// 3500 - 3000 leaves 500.
		assertEquals(500, game.bonus);
		// the mall stands in the city
		assertTrue(phone.count(0x3060c0, 165, 140, 32, 32) > 900);
		waitFor("the shop", () -> game.menuState == -2, 3000);

		phone.press(RIGHT, 4);
		// Four rights from the shop reach the Mall again, now sold out, so canBuy is false.
		assertEquals("None left", game.host.texts[1]);
		assertFalse(game.host.canBuy);
		phone.press(LEFT, 3);
		assertEquals("Road", game.host.texts[0]);
		// 500 points can't pay 1500, so fire on Buy spends nothing.
		assertFalse(game.host.canBuy);
		phone.press(FIRE);
		assertEquals(500, game.bonus);
		waitFor("the shop", () -> game.menuState == -2, 3000);

		// fire at the shop's entry: play; 500 points: the next level, and the shop again
		phone.press(FIRE);
		assertEquals(-1, game.menuState);
		waitFor("the full board", () -> game.phase == 2, 6000);
		// 500 points in play are enough to finish level 1 here.
		phone.run(() -> game.score = 500);
		waitFor("the shop", () -> game.menuState == -2 && game.level == 2, 5000);
	}

	@Test
	public void buildModeCityIsCompleteAndNoMoveLeftEndsTheGame() throws Exception
	{
		Phone phone = Phone.start();
		PuzzleGame game = play(phone, 1);
		phone.press(FIRE);
		phone.run(() -> {
			Boards.buyAllButOneRoad(game);
			// With only the last road left, 1500 points pay exactly for it.
			game.bonus = 1500;
		});
		phone.press(RIGHT);
		phone.press(FIRE);
		assertEquals("Congratulations!", game.host.texts[0]);
		// The road leaves 0 points, so all 25000 come with the finished city.
		assertEquals(25000, game.bonus);
		waitFor("the shop", () -> game.menuState == -2, 3000);

		phone.press(FIRE);
		waitFor("the full board", () -> game.phase == 2, 6000);
		phone.run(() -> Boards.set(game, Boards.stuck()));
		// In Time Mode a stuck board gets a column refilled, but here a board with no move ends
		// the game.
		waitFor("game over", () -> game.gameState == -2, 3000);
		assertTrue(phone.count(GAME_OVER, 40, 130, 160, 60) > 9000);
		waitFor("the level screen", () -> phone.canvas.state == GameCanvas.LevelScreen, 5000);
	}

	@Test
	public void pauseHoldsTheGaugeAndThePauseMenuResumesRestartsLeavesAndExits() throws Exception
	{
		Phone phone = Phone.start();
		PuzzleGame game = play(phone, 0);
		waitFor("the full board", () -> game.phase == 2, 6000);
		phone.press(RIGHT_SOFT);
		assertTrue(phone.canvas.paused);
		assertTrue(phone.count(0xffffff, 70, 145, 100, 12) > 0);
		int gauge = game.gauge;
		Thread.sleep(1500);
		// While paused, the gauge does not drain.
		assertEquals(gauge, game.gauge);
		phone.press(RIGHT_SOFT);
		assertFalse(phone.canvas.paused);

		phone.press(LEFT_SOFT);
		// The left soft key opens the pause menu, state 99, and its first entry, Resume, returns
		// to play.
		assertEquals(99, phone.canvas.menu.state);
		phone.press(FIRE);
		assertEquals(GameCanvas.GameScreen, phone.canvas.state);
		assertFalse(phone.canvas.paused);

		// restart: a fresh board
		phone.run(() -> game.bonus = 100);
		phone.press(LEFT_SOFT);
		phone.press(RIGHT);
		phone.press(FIRE);
		assertEquals(GameCanvas.GameScreen, phone.canvas.state);
		// Restart clears the points and refills the board from phase 1.
		assertEquals(0, game.bonus);
		assertEquals(1, game.phase);

		// main menu, then Build Mode, its restart, and exit
		phone.press(LEFT_SOFT);
		phone.press(RIGHT, 2);
		phone.press(FIRE);
		assertEquals(0, phone.canvas.menu.state);
		// New Game, then Build Mode, then two fires: one from the shop's entry to the shop, one
		// from the shop to play.
		phone.press(FIRE);
		phone.press(RIGHT);
		phone.press(FIRE);
		phone.press(FIRE);
		phone.press(FIRE);
		waitFor("the full board", () -> game.phase == 2, 6000);
		phone.press(LEFT_SOFT);
		// Set while the pause menu is open, so the test can see restart return to level 1.
		phone.run(() -> game.level = 3);
		phone.press(RIGHT);
		phone.press(FIRE);
		assertEquals(1, game.phase);
		waitFor("a fresh board", () -> game.phase == 2 && game.level == 1, 6000);
		phone.press(LEFT_SOFT);
		// Left from Resume wraps to Exit, the last entry.
		phone.press(LEFT);
		phone.press(FIRE);
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet, 2000);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
