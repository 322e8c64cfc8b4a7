/*
 * Drives the game through a simulated phone to check the end-of-game score flow: the local
 * top-five table and whether it survives a restart, the submit form with its country choice, the
 * upload to the score server, and the scorecard read back. gameOver brings a Time Mode game to the
 * submit prompt by forcing a one-move board at a chosen level with gauge 1. scorecard opens the
 * global scores from the main menu and waits for the reply, and retrieve reads the server's kept
 * scores directly. The test that needs the server starts ScoreServer on the http.proxyPort
 * property, because the game's URLs reach it through that proxy, and stops it in finally.
 */
package game;

import static game.Phone.DOWN;
import static game.Phone.FIRE;
import static game.Phone.POUND;
import static game.Phone.RIGHT;
import static game.Phone.STAR;
import static game.Phone.UP;
import static game.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import board.Boards;
import board.PuzzleGame;
import scoreserver.ScoreServer;

/** The local top five, score submission, the global scorecard, and the score server stand-in. */
public class ScoreTest
{
	// a Time Mode game ended at that level, on to the submit prompt
	private static Phone gameOver(Phone phone, int level) throws Exception
	{
		phone.press(FIRE);
		phone.press(FIRE);
		PuzzleGame game = phone.canvas.model;
		// The board is replaced only after the model reports phase 2, the full board.
		waitFor("the full board", () -> game.phase == 2, 6000);
		phone.run(() -> {
			Boards.set(game, Boards.oneMove());
			// The level set here becomes the score the callers check later; level 7 gives
			// topScores[0] of 7 in the first test.
			game.level = level;
			game.gauge = 1;
		});
		waitFor("the level screen", () -> phone.canvas.state == GameCanvas.LevelScreen, 8000);
		phone.press(FIRE);
		// Menu state 7 is the submit prompt: POUND answers no and STAR answers yes.
		assertEquals(7, phone.canvas.menu.state);
		return phone;
	}

	// the global scorecard as the server answers it, from the main menu
	private static Scoreboard scorecard(Phone phone) throws Exception
	{
		// Four RIGHT presses and FIRE pick the fifth main-menu item, then STAR asks for the global
		// scores.
		phone.press(RIGHT, 4);
		phone.press(FIRE);
		phone.press(STAR);
		// A quick answer can skip the wait screen, so either state is accepted here.
		assertTrue(phone.canvas.state == GameCanvas.ScoreWaitScreen || phone.canvas.state == GameCanvas.ScorecardScreen);
		waitFor("the scorecard", () -> phone.canvas.state == GameCanvas.ScorecardScreen, 5000);
		return phone.canvas.scoreboard;
	}

	private static String retrieve() throws Exception
	{
		// Answers one "name<TAB>score" line per kept score, highest first, or an empty string when
		// nothing is kept.
		try (InputStream in = new URL("http://www.gamestudio.example/backend/scoreretrieval.asp?game=Paradisencity&series=N60").openStream())
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void noSavesTheScoreAsAAAInTheTopFiveAndItStaysAfterARestart() throws Exception
	{
		// A file-backed record store with an id unique to this run keeps earlier runs' tables out
		// and lets the table outlive the phone.
		String[] fileStore = { "--rms", "file", "--id", "top" + System.nanoTime() };
		Phone phone = gameOver(Phone.start(fileStore).toMenu(), 7);
		phone.press(POUND);
		assertEquals(0, phone.canvas.menu.state);
		assertEquals("AAA", phone.midlet.topNames[0]);
		assertEquals(7, phone.midlet.topScores[0]);
		assertEquals(0, phone.midlet.topScores[1]);
		phone.press(RIGHT, 3);
		phone.press(FIRE);
		assertEquals(3, phone.canvas.menu.state);

		// Clearing the static field stops the second phone from reusing the first phone's score
		// data, so it has to load the table from the store.
		SubmitScoreForm.scoreData = null;
		Phone again = Phone.start(fileStore);
		assertEquals("AAA", again.midlet.topNames[0]);
		assertEquals(7, again.midlet.topScores[0]);
		assertEquals("B", again.midlet.topNames[1]);
	}

	@Test
	public void yesSendsTheScoreWithNameEmailAndCountryAndTheScorecardShowsThemHighestFirst() throws Exception
	{
		ScoreServer server = ScoreServer.start(Integer.getInteger("http.proxyPort"));
		try
		{
			Phone phone = Phone.start().toMenu();
			// cancel: nothing sent
			gameOver(phone, 4).press(STAR);
			assertEquals(GameCanvas.CountryScreen, phone.canvas.state);
			phone.press(FIRE);
			SubmitScoreForm form = phone.canvas.scoreForm;
			assertEquals(form, phone.midlet.display.getCurrent());
			phone.command("Cancel");
			assertEquals(phone.canvas, phone.midlet.display.getCurrent());
			// Cancel sends nothing, so the server still holds no scores.
			assertEquals("", retrieve());

			// the letter b, its third country; an empty name: the error alert, and the form stays
			gameOver(phone, 3).press(STAR);
			phone.press(DOWN);
			phone.press(RIGHT, 2);
			phone.press(FIRE);
			assertEquals("Belgium", phone.midlet.playerCountry);
			SubmitScoreForm first = phone.canvas.scoreForm;
			// With the name empty, OK shows an Alert, and the form comes back after the alert.
			phone.command("OK");
			assertTrue(phone.midlet.display.getCurrent() instanceof Alert);
			waitFor("the form again", () -> phone.midlet.display.getCurrent() == first, 5000);
			first.nameField.setString("Ann Lee");
			first.emailField.setString("ann@example.org");
			phone.command("OK");
			assertEquals(phone.canvas, phone.midlet.display.getCurrent());
			assertEquals(0, phone.canvas.menu.state);
			assertEquals(3, phone.midlet.topScores[0]);

			// up from a: the letter z; the form keeps the last name and email
			gameOver(phone, 5).press(STAR);
			phone.press(UP);
			phone.press(FIRE);
			assertEquals("Zambia", phone.midlet.playerCountry);
			SubmitScoreForm second = phone.canvas.scoreForm;
			assertEquals("Ann Lee", second.nameField.getString());
			assertEquals("ann@example.org", second.emailField.getString());
			second.nameField.setString("Bob");
			phone.command("OK");
			// The space in "Ann Lee" is sent as an underscore, and Bob comes first because 5 is
			// more than 3.
			assertEquals("Bob\t5\nAnn_Lee\t3\n", retrieve());
			// kept locally too, in order
			assertEquals("Bob", phone.midlet.topNames[0]);
			assertEquals("Ann Lee", phone.midlet.topNames[1]);
			assertEquals(3, phone.midlet.topScores[1]);

			// nine more of one point each: the scorecard takes ten rows, and scrolls five at most
			for (int i = 1; i <= 9; i++)
			{
				// The "N60+" series decodes to "N60 " and is trimmed by the server, so it matches
				// the game's own series.
				new URL("http://www.gamestudio.example/backend/scoresubmission.asp?game=Paradisencity&name=Z" + i
					+ "&score=1&series=N60+&email=z&country=other").openStream().close();
			}
			Scoreboard scoreboard = scorecard(phone);
			assertEquals(10, scoreboard.entries.length);
			assertEquals("1     Bob     5", scoreboard.entries[0]);
			assertEquals("2     Ann_Lee     3", scoreboard.entries[1]);
			// Eleven scores are kept but only ten rows come back. The stable sort keeps the tied Z
			// scores in submission order, so Bob, Ann_Lee and Z1 to Z8 take ranks 1 to 10.
			assertEquals("10     Z8     1", scoreboard.entries[9]);
			// Six DOWN presses stop at offset 5, the largest allowed.
			phone.press(DOWN, 6);
			assertEquals(5, scoreboard.offset);
			phone.press(UP);
			assertEquals(4, scoreboard.offset);
			phone.press(FIRE);
			assertEquals(GameCanvas.MenuScreen, phone.canvas.state);
			assertEquals(0, phone.canvas.menu.state);
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void withTheServerDownTheConnectionFailsTheScoreIsKeptAndTheScorecardSaysSo() throws Exception
	{
		Phone phone = gameOver(Phone.start().toMenu(), 6);
		phone.press(STAR);
		phone.press(FIRE);
		SubmitScoreForm form = phone.canvas.scoreForm;
		form.nameField.setString("Cy");
		form.emailField.setString("cy@example.org");
		phone.command("OK");
		// With no server listening, the form's last item reports the failure, but the local table
		// still takes the score.
		assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
		assertEquals("Cy", phone.midlet.topNames[0]);
		assertEquals(6, phone.midlet.topScores[0]);

		assertNull(scorecard(phone).entries);
		// With no entries, the scorecard still draws white pixels in that area.
		assertTrue(phone.count(0xffffff, 20, 130, 200, 30) > 0);

		// a server that never answers: the waiting screen fetches the scores once, not once a cycle
		phone.press(FIRE);
		// This socket accepts connections on the proxy port but never answers, which holds the
		// game on the wait screen.
		try (ServerSocket silent = new ServerSocket(Integer.getInteger("http.proxyPort"), 50, InetAddress.getByName("127.0.0.1")))
		{
			phone.press(RIGHT, 4);
			phone.press(FIRE);
			phone.press(STAR);
			Thread.sleep(3000);
			assertEquals(GameCanvas.ScoreWaitScreen, phone.canvas.state);
			// Exactly one LoaderThread after three seconds shows that the fetch started once.
			assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof LoaderThread).count());
		}
		waitFor("the scorecard", () -> phone.canvas.state == GameCanvas.ScorecardScreen, 5000);
	}
}
