package game;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** The game as the phone runs it: MicroEmulator's Headless in this JVM, keys sent through its display. */
final class Phone
{
	/**
	 * The same codes GameConfig reads: negative for the device keys, characters for '*' and '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = '*', POUND = '#';

	final GameMIDlet midlet;
	final GameCanvas canvas;

	private Phone(GameMIDlet midlet)
	{
		this.midlet = midlet;
		this.canvas = midlet.screen;
	}

	// starts GameMIDlet afresh and waits out its splash for the intro screen
	static Phone start(String... options) throws Exception
	{
		Phone phone = launch(options);
		waitFor("the intro screen", () -> phone.canvas.state == GameCanvas.IntroScreen, 15000);
		return phone;
	}

	// starts GameMIDlet afresh, on its splash screen
	static Phone launch(String... options) throws Exception
	{
		// The system class loader lets the test cast to GameMIDlet and read its fields. The 240 by
		// 320 device matches the size that screen() and count() assume.
		List<String> args = new ArrayList<String>(Arrays.asList("--appclassloader", "system", "--resizableDevice", "240", "320"));
		args.addAll(Arrays.asList(options));
		args.add("game.GameMIDlet");
		// An earlier test's MIDlet may still be current, so the wait is for a different one.
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(args.toArray(new String[0]));
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && MIDletBridge.getCurrentMIDlet() != before, 5000);
		Phone phone = new Phone((GameMIDlet) MIDletBridge.getCurrentMIDlet());
		waitFor("the canvas", () -> phone.midlet.display.getCurrent() == phone.canvas, 5000);
		return phone;
	}

	// from the intro screen to the main menu
	Phone toMenu() throws Exception
	{
		press(FIRE);
		waitFor("the main menu", () -> canvas.state == GameCanvas.MenuScreen && canvas.menu.state == 0, 2000);
		return this;
	}

	// a key pressed and held a moment, then released, as a thumb does
	void press(int key) throws Exception
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(key);
		// The key is held 250 ms before it is released.
		Thread.sleep(250);
		display.keyReleased(key);
		settle();
	}

	void press(int key, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			press(key);
		}
	}

	// a key held down until the game has done what it should, then released
	void hold(int key, BooleanSupplier done) throws Exception
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(key);
		waitFor("key " + key + " to act", done, 2000);
		display.keyReleased(key);
		settle();
	}

	// the command of that label on the screen shown, chosen as its soft key does
	void command(String label) throws Exception
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (Object ui : display.getCurrentUI().getCommandsUI())
		{
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label))
			{
				// The command goes straight to the screen's listener, as a soft key would send it.
				display.commandAction(command, display.getCurrent());
				settle();
				return;
			}
		}
		fail("no command " + label);
	}

	// waits until the phone has handled every event sent so far
	void settle() throws Exception
	{
		run(() -> {});
	}

	// runs the action on the phone's event thread, between its paints and keys
	void run(Runnable action) throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued. The count down therefore means all of
		// them have been handled.
		midlet.display.callSerially(() -> {
			action.run();
			done.countDown();
		});
		// a MIDlet that has ended handles no more
		done.await(2, TimeUnit.SECONDS);
	}

	// the canvas painted once more, as the screen shows it, in 0xRRGGBB
	int[] screen() throws Exception
	{
		// Painted off screen, on the event thread, so pixels can be read without racing the game's
		// own paints.
		Image image = Image.createImage(240, 320);
		run(() -> canvas.paint(image.getGraphics()));
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < pixels.length; i++)
		{
			// Alpha is dropped so that colours compare as 0xRRGGBB.
			pixels[i] &= 0xffffff;
		}
		return pixels;
	}

	// how many pixels near that colour (text is drawn smoothed) the screen has in the rectangle
	int count(int colour, int x, int y, int width, int height) throws Exception
	{
		int[] pixels = screen();
		int n = 0;
		for (int j = y; j < y + height; j++)
		{
			for (int i = x; i < x + width; i++)
			{
				// The rectangle must lie within 240 by 320, or the index runs outside pixels.
				int pixel = pixels[j * 240 + i];
				boolean near = true;
				for (int shift = 0; shift < 24; shift += 8)
				{
					// Each channel must be within 0x3f. For white, 0xc0c0c0 counts and 0xbfbfbf
					// does not.
					near &= Math.abs((pixel >> shift & 0xff) - (colour >> shift & 0xff)) < 0x40;
				}
				n += near ? 1 : 0;
			}
		}
		return n;
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			// The condition is checked before the deadline, so one that already holds never fails.
			// Polls come every 20 ms.
			if (System.currentTimeMillis() > end)
			{
				fail("waited in vain for " + what);
			}
			Thread.sleep(20);
		}
	}
}
