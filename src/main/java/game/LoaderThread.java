/*
 * Runs on its own thread. It fetches the score list over HTTP, turns up to ten tab-separated lines
 * into numbered rows, and then publishes a Scoreboard to the canvas. The Scoreboard is marked
 * ready even when the fetch or the parse fails.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import engine.GameConfig;

/** Fetches the global scores ("name<TAB>score" a line, highest first) and hands the canvas its Scoreboard. */
final class LoaderThread extends Thread
{
	private final GameCanvas canvas;

	LoaderThread(GameCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		Scoreboard scoreboard = new Scoreboard(canvas);
		HttpConnection connection = null;
		InputStream in = null;
		try
		{
			connection = (HttpConnection)Connector.open("http://www.gamestudio.example/backend/scoreretrieval.asp" +
				"?game=" + GameConfig.gameId + "&series=" + GameConfig.series);
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
			{
				// Any status other than 200 goes to the catch and leaves the scoreboard's entries
				// unset.
				throw new Exception("score server: " + connection.getResponseCode());
			}
			in = connection.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1)
			{
				data.write(c);
			}
			String text = new String(data.toByteArray(), "UTF-8");

			// Rows beyond the lines received stay null, and the font draws nothing for them.
			String[] entries = new String[10];
			int start = 0;
			for (int i = 0; i < entries.length && start < text.length(); i++)
			{
				int end = text.indexOf('\n', start);
				String line = text.substring(start, end < 0 ? text.length() : end);
				int tab = line.indexOf('\t');
				// The first line "AAA\t900" becomes "1     AAA     900". A line with no tab
				// throws, and the rows parsed so far are dropped, because entries is stored only
				// after the loop.
				entries[i] = (i + 1) + "     " + line.substring(0, tab) + "     " + line.substring(tab + 1);
				// With or without a final newline, start reaches the text's length after the last
				// line and the loop ends.
				start = end < 0 ? text.length() : end + 1;
			}
			scoreboard.entries = entries;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (Exception exception)
			{
			}
		}
		// Set before the scoreboard goes to the canvas, whether the load succeeded or failed.
		scoreboard.ready = true;
		canvas.scoreboard = scoreboard;
	}
}
