package board;

import java.lang.reflect.Field;

import model.Cell;

/** Lays out the board for a test, and reads what only the board package sees. */
public final class Boards
{
	// gem (x, y) = 1 + (x + 2y) % 7: no line of three, and no swap makes one
	public static int[][] stuck()
	{
		int[][] gems = new int[8][8];
		for (int x = 0; x < 8; x++)
		{
			for (int y = 0; y < 8; y++)
			{
				// For example, (0, 0) = 1, (1, 0) = 2 and (0, 1) = 3.
				gems[x][y] = 1 + (x + 2 * y) % 7;
			}
		}
		return gems;
	}

	// the stuck board with one move: (2, 0) down swaps in a 5 beside the two 5s at (0, 0) and (1, 0)
	public static int[][] oneMove()
	{
		// Here (2, 1) holds 1 + (2 + 2) % 7 = 5.
		int[][] gems = stuck();
		gems[0][0] = 5;
		gems[1][0] = 5;
		return gems;
	}

	// the board takes these gems and looks itself over again, as after a fill
	public static void set(PuzzleGame game, int[][] gems)
	{
		for (int x = 0; x < 8; x++)
		{
			for (int y = 0; y < 8; y++)
			{
				Cell cell = game.cells[x][y];
				cell.gem = gems[x][y];
				// Marks, counters and flags are cleared so that nothing from the earlier board
				// carries over.
				cell.mark = cell.counter = cell.flag = 0;
			}
		}
		set(game, "subState", PuzzleGame.STAT_SET);
		set(game, "pendingAction", PuzzleGame.SET_AUTO);
		set(game, "moveCount", 0);
	}

	// every item of the city bought but the last road
	public static void buyAllButOneRoad(PuzzleGame game)
	{
		for (int i = 0; i < game.patterns.length; i++)
		{
			// Index 23 stays unbought, and the test then buys it with exactly 1500 points.
			if (i != 23)
			{
				game.patterns[i][0] = -game.patterns[i][0];
				game.itemsBought[game.patterns[i][0] - 1]++;
				game.usedPatterns++;
			}
		}
	}

	public static int[][] gems(PuzzleGame game)
	{
		int[][] gems = new int[8][8];
		for (int x = 0; x < 8; x++)
		{
			for (int y = 0; y < 8; y++)
			{
				gems[x][y] = game.cells[x][y].gem;
			}
		}
		return gems;
	}

	public static int menuChoice(PuzzleGame game)
	{
		return game.menuChoice;
	}

	/**
	 * The field names must match PuzzleGame's private fields. A missing name fails the test as an
	 * AssertionError.
	 */
	private static void set(PuzzleGame game, String name, int value)
	{
		try
		{
			Field field = PuzzleGame.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(game, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
