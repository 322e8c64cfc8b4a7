/*
 * Holds the screen size, key codes, fonts, menu entries, sound player and Build Mode shop texts,
 * which the screens read and write as public fields. Construction loads the four fonts, and
 * setResolution fills the static screen size. loadScreen picks the entries for a menu state, and
 * notifyState sets the shop overlay's lines, price and canBuy. Sound runs createPlayer, then
 * loadTune, then playTune, with rewindTune and stopSound around them; each does nothing while no
 * player exists. soundFlag gates both the tune and the match tone, and toggleSound flips it and
 * rewrites the main menu's sound entry.
 */
package engine;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import text.BitmapFont;

/** The game's settings and services: screen, keys, fonts, menus, sound and the Build Mode overlay. */
public final class GameConfig
{
	///////////////////////////////////////////////////////////////////////////
	// screen
	public static int screenWidth;
	public static int screenHeight;
	public static final Random random = new Random();

	// what the score server knows the game by
	public static final String gameId = "Paradisencity";
	public static final String series = "N60";

	private String title;

	///////////////////////////////////////////////////////////////////////////
	// keys: fire -5, up -1, down -2, left -3, right -4, left soft -6, right soft -7, '*' 42, '#' 35
	public final int keyUp = -1, keyUp2 = '2';
	public final int keyDown = -2, keyDown2 = '8';
	public final int keyLeft = -3, keyLeft2 = '4';
	public final int keyRight = -4, keyRight2 = '6';
	public final int keyFire = -5, keyFire2 = '5';
	public final int keyStar = '*', keyStar2 = -6;
	public final int keyHash = '#', keyHash2 = -7;
	// in play: the pause menu on the left soft key or '0', pause on the right soft key or '#'
	public final int menuKeyA = -6, menuKeyB = '0';
	public final int pauseKeyA = -7, pauseKeyB = '#';

	///////////////////////////////////////////////////////////////////////////
	// fonts
	private static final String FONT = "/t/text_N60.fnt";
	/**
	 * Static, so every GameConfig shares these two, and each new instance loads them again.
	 */
	public static BitmapFont normalFont;
	public static BitmapFont waitFont;
	/**
	 * Same colour pair as waitFont but a separate object, so setPalette or setStyle on one leaves
	 * the other alone.
	 */
	public BitmapFont selectedFont;
	public BitmapFont pauseFont;

	// the text panel of the help, about and notice pages
	public static final TextPanel panel = new TextPanel();

	///////////////////////////////////////////////////////////////////////////
	// menus
	public String[] menuItems;
	public String[] overlayItems;
	public int menuX;
	public int menuY;
	public int menuSpacing;
	public int bottomOffset;

	///////////////////////////////////////////////////////////////////////////
	// sound
	public int soundFlag;
	/**
	 * Stays null until createPlayer succeeds, and also when the device answers with no tone
	 * player; every sound method checks it first.
	 */
	private Player player;
	/**
	 * Handed unchanged to ToneControl.setSequence by loadTune.
	 */
	private static final byte[] TUNE =
	{
		ToneControl.VERSION, 1, ToneControl.TEMPO, 30,
		ToneControl.C4, 8, ToneControl.C4 + 4, 8, ToneControl.C4 + 7, 8, ToneControl.C4 + 12, 16
	};

	///////////////////////////////////////////////////////////////////////////
	// Build Mode overlay
	public String[] texts;
	public int boxHalfWidth;
	public boolean canBuy;
	public Object pendingData;
	private static final String[] ITEMS = { "Road", "House", "Park", "Mall", "Stadium", "Tower" };

	public GameConfig()
	{
		try
		{
			// All four fonts read the same resource and differ only in their one-entry colour
			// palette.
			normalFont = BitmapFont.load(FONT, new int[][] { { 0xffffff, 0x000000 } });
			waitFont = BitmapFont.load(FONT, new int[][] { { 0xddc12e, 0x000000 } });
			selectedFont = BitmapFont.load(FONT, new int[][] { { 0xddc12e, 0x000000 } });
			pauseFont = BitmapFont.load(FONT, new int[][] { { 0xffffff, 0x000000 } });
		}
		catch (IOException e)
		{
			// The font that failed and those after it keep their earlier value, which is null on a
			// first instance.
			e.printStackTrace();
		}
	}

	// "N240_320": 240 wide, 320 high
	public final void setResolution(String name)
	{
		int split = name.indexOf('_');
		// Skips the first character, whatever it is; a name without '_' gives a split of -1, and
		// substring throws.
		screenWidth = Integer.parseInt(name.substring(1, split));
		screenHeight = Integer.parseInt(name.substring(split + 1));
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public static Image loadImage(String name)
	{
		try
		{
			// The caller names the image without its extension; null comes back when it can't be
			// loaded, so callers must check.
			return Image.createImage(name + ".png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public final void loadScreen(int state)
	{
		// A state not listed here leaves menuItems as it was.
		switch (state)
		{
		case 0:
			// The sound label is read at load time, so it matches soundFlag; index 2 is the entry
			// toggleSound rewrites.
			menuItems = new String[] { "New Game", "Help", soundLabel(), "Top Score", "Global Scorecard", "About", "Exit" };
			break;
		case 10:
			menuItems = new String[] { "Time Mode", "Build Mode" };
			break;
		case 21:
			menuItems = new String[] { "Back", "Time Mode", "Build Mode" };
			break;
		case 99:
			menuItems = new String[] { "Resume", "Restart", "Main Menu", "Exit" };
			break;
		}
	}

	public final void showFrame(int y, int x, int spacing)
	{
		// The arguments come in the order y, then x.
		menuY = y;
		menuX = x;
		menuSpacing = spacing;
	}

	///////////////////////////////////////////////////////////////////////////
	// the tone player and its tune (MicroEmulator 2.0.4 has no tone player: it answers null)
	public final void createPlayer()
	{
		try
		{
			player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
			if (player != null)
			{
				// Realized here so that loadTune can ask it for its ToneControl.
				player.realize();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void loadTune()
	{
		try
		{
			if (player != null)
			{
				((ToneControl) player.getControl("ToneControl")).setSequence(TUNE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void playTune()
	{
		try
		{
			// Plays only while soundFlag is 1, and the sequence must already have been set by
			// loadTune.
			if (player != null && soundFlag == 1)
			{
				player.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void rewindTune()
	{
		try
		{
			if (player != null)
			{
				// Media time 0 puts the tune back at its start.
				player.setMediaTime(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void stopSound()
	{
		try
		{
			if (player != null)
			{
				player.stop();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// the main menu's sound entry: sound on and off
	public final void toggleSound()
	{
		// Turns 1 into 0 and 0 into 1.
		soundFlag = 1 - soundFlag;
		// Call this only while loadScreen(0)'s entries are loaded: another menu's entry 2 would be
		// overwritten, and menu 10's two entries would throw.
		menuItems[2] = soundLabel();
	}

	private String soundLabel()
	{
		return soundFlag == 1 ? "Sound On" : "Sound Off";
	}

	public final void onMatch()
	{
		try
		{
			if (soundFlag == 1)
			{
				// Plays the note 12 semitones above C4 for 80 milliseconds at volume 60 through
				// Manager, without the player, so it sounds even when no player was made.
				Manager.playTone(ToneControl.C4 + 12, 80, 60);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Build Mode: the lines of the overlay for a state of the shop
	public final void notifyState(int state, int value)
	{
		// Reset on every call, whichever lines follow.
		boxHalfWidth = 30;
		switch (state)
		{
		// Both shop-entry states share one screen that shows the points.
		case -3:
		case -2:
			texts = new String[] { "Points: " + value, "Right: the items", "Fire: play" };
			break;
		case 10:
			texts = new String[] { "Congratulations!", "Your city", "is complete" };
			break;
		default:
			// An item's price is 1500 plus 500 per index: index 3, the Mall, costs 1500 + 1500 =
			// 3000, and index 5, the Tower, costs 4000.
			int price = 1500 + 500 * state;
			// state must be 0 to 5 to index ITEMS; a negative value means the item is sold out.
			texts = new String[] { ITEMS[state], value < 0 ? "None left" : "Points: " + value, "Price: " + price, "Buy", "Cancel" };
			// Set only in this case, so the shop and completion states keep the last value; a
			// negative value is always below the price.
			canBuy = value >= price;
			break;
		}
	}
}
