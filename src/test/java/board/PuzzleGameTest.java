/*
 * Drives a PuzzleGame in Time Mode directly, calling update by hand. Each test waits for the
 * opening fill, replaces it with a chosen layout, and checks scoring, swaps against the edges and
 * the refill of a stuck board.
 */
package board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

import engine.GameConfig;

/** Time Mode's rules, on the board alone. */
public class PuzzleGameTest
{
	private final GameConfig host = new GameConfig();

	private PuzzleGame timeMode(int[][] gems)
	{
		PuzzleGame game = new PuzzleGame();
		game.host = host;
		game.setListener(new BoardRenderer(game));
		game.setControlMode(PuzzleGame.MODE_NORMAL);
		game.startGame();
		// Phase 2 comes once the opening fill is done; only then is the layout swapped in.
		while (game.phase != 2)
		{
			game.update();
		}
		Boards.set(game, gems);
		// a step of the board each update
		game.cursor.delay = 0;
		return game;
	}

	private static void swap(PuzzleGame game, int col, int row, int key)
	{
		game.cursor.col = col;
		game.cursor.row = row;
		game.handleKey(game.host.keyFire);
		game.handleKey(key);
		game.update();
		while (game.cursor.flag != PuzzleGame.DISP_INVISIBLE)
		{
			game.update();
		}
		// Cleared so that this swap's direction does not carry into the next.
		game.inputDirection = 0;
	}

	@Test
	public void fourInALineScoreTwentyAndAddFifteenToTheGauge()
	{
		int[][] board = Boards.oneMove();
		// On the stuck board (3, 0) was 4 and (4, 0) was 5. The swap now makes exactly four 5s,
		// from (0, 0) to (3, 0), and not five.
		board[3][0] = 5;
		board[4][0] = 2;
		PuzzleGame game = timeMode(board);
		swap(game, 2, 0, host.keyDown);
		assertEquals(20, game.bonus);
		assertEquals(20, game.score);
		// The gauge starts at 200 here, so the four add 15.
		assertEquals(215, game.gauge);
	}

	@Test
	public void swapsAgainstTheBottomLeftAndRightEdgesDoNothing()
	{
		PuzzleGame game = timeMode(Boards.oneMove());
		swap(game, 3, 7, host.keyDown);
		swap(game, 0, 4, host.keyLeft);
		swap(game, 7, 4, host.keyRight);
		assertArrayEquals(Boards.oneMove(), Boards.gems(game));
		assertEquals(0, game.bonus);
	}

	@Test
	public void aBoardWithNoMoveGetsAColumnRefilledAndPlayGoesOn()
	{
		PuzzleGame game = timeMode(Boards.stuck());
		for (int i = 0; i < 20; i++)
		{
			game.update();
		}
		assertEquals(1, game.gameState);
		assertFalse(Arrays.deepEquals(Boards.stuck(), Boards.gems(game)));
	}
}
