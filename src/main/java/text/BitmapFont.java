package text;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text: the device font that the font resource names, drawn in a
 * colour pair (text, shadow) picked from a palette.
 */
public final class BitmapFont
{
	private final int face;
	private final int size;
	private int style;
	private final int[][] palette;
	private int colours;

	private BitmapFont(int face, int style, int size, int[][] palette)
	{
		this.face = face;
		this.style = style;
		this.size = size;
		this.palette = palette;
	}

	// the resource holds the device font's face, style and size as numbers, e.g. "0 0 8"
	public static BitmapFont load(String path, int[][] palette) throws IOException
	{
		InputStream in = BitmapFont.class.getResourceAsStream(path);
		if (in == null)
		{
			throw new IOException("font not found: " + path);
		}
		int[] values = new int[3];
		int count = 0;
		boolean digits = false;
		int c;
		// Stops after three numbers, and any non-digit ends a number. With "0 0 8" the result is
		// face 0, style 0, size 8. Numbers missing from the file stay 0.
		while ((c = in.read()) != -1 && count < values.length)
		{
			if (c >= '0' && c <= '9')
			{
				values[count] = values[count] * 10 + c - '0';
				digits = true;
			}
			else if (digits)
			{
				count++;
				digits = false;
			}
		}
		in.close();
		return new BitmapFont(values[0], values[1], values[2], palette);
	}

	/**
	 * index must lie within the palette. Every palette given in these files has one pair, so only
	 * 0 fits.
	 */
	public final void setPalette(int index)
	{
		colours = index;
	}

	public final void setStyle(int style)
	{
		this.style = style;
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		// a row that was never filled draws nothing
		if (s == null)
		{
			return;
		}
		g.setFont(Font.getFont(face, style, size));
		// The shadow is drawn only when its colour differs from the text colour. It goes one pixel
		// right and down, first, so the text lands on top.
		if (palette[colours][1] != palette[colours][0])
		{
			g.setColor(palette[colours][1]);
			g.drawString(s, x + 1, y + 1, anchor);
		}
		g.setColor(palette[colours][0]);
		g.drawString(s, x, y, anchor);
	}
}
