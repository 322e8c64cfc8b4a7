package engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import text.BitmapFont;

/** A page of text, wrapped into lines and drawn centred on the screen. */
public final class TextPanel
{
	/**
	 * Empty until showText runs, so draw shows nothing before then.
	 */
	private String[] lines = new String[0];

	// wraps the text at spaces into lines of at most width characters
	public final void showText(String text, int width)
	{
		Vector wrapped = new Vector();
		int start = 0;
		while (start < text.length())
		{
			int end = Math.min(start + width, text.length());
			// lastIndexOf searches at or before end, so a space exactly at the limit still breaks
			// there. A word longer than width has no space after start and is cut at width.
			int space = text.lastIndexOf(' ', end);
			if (end < text.length() && space > start)
			{
				end = space;
			}
			wrapped.addElement(text.substring(start, end).trim());
			start = end;
			while (start < text.length() && text.charAt(start) == ' ')
			{
				start++;
			}
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
	}

	public final void draw(Graphics g, int y, int spacing, BitmapFont font)
	{
		for (int i = 0; i < lines.length; i++)
		{
			font.drawString(g, lines[i], GameConfig.screenWidth / 2, y + i * spacing, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
