package game;

import java.io.IOException;

import engine.GameConfig;
import text.BitmapFont;

/** The global scorecard: up to ten rows from the score server, five shown from offset. */
final class Scoreboard
{
	BitmapFont font;
	String[] entries;
	int top = 90;
	int offset;
	boolean ready;
	final GameConfig config;
	final GameMIDlet midlet;

	/**
	 * Starts with entries null and ready false. LoaderThread fills in both.
	 */
	Scoreboard(GameCanvas canvas)
	{
		config = canvas.gameData;
		midlet = canvas.midlet;
		try
		{
			font = BitmapFont.load("/t/text_N60.fnt", new int[][] { { 0xffffff, 0x000000 } });
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
