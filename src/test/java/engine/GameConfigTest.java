/*
 * Checks the Build Mode shop's prices and canBuy, and that a missing font resource fails to load.
 */
package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import text.BitmapFont;

public class GameConfigTest
{
	@Test
	public void anItemCostsFifteenHundredAndFiveHundredMoreEachAndIsBoughtOnlyWhenThePointsPay()
	{
		GameConfig config = new GameConfig();
		// The Tower, state 5, costs 1500 + 5 * 500 = 4000, equal to the points, so it can be
		// bought.
		config.notifyState(5, 4000);
		assertArrayEquals(new String[] { "Tower", "Points: 4000", "Price: 4000", "Buy", "Cancel" }, config.texts);
		assertTrue(config.canBuy);
		config.notifyState(1, 1999);
		assertArrayEquals(new String[] { "House", "Points: 1999", "Price: 2000", "Buy", "Cancel" }, config.texts);
		assertFalse(config.canBuy);
		config.notifyState(0, 5000);
		// After a 5000 that could pay, a sold-out -1 must still clear canBuy.
		config.notifyState(0, -1);
		assertArrayEquals(new String[] { "Road", "None left", "Price: 1500", "Buy", "Cancel" }, config.texts);
		assertFalse(config.canBuy);
	}

	@Test(expected = IOException.class)
	public void aMissingFontResourceIsAnError() throws IOException
	{
		// getResourceAsStream gives null here, and load turns that into an IOException.
		BitmapFont.load("/t/missing.fnt", new int[][] { { 0, 0 } });
	}
}
