package game;

import javax.microedition.lcdui.Graphics;

import text.BitmapFont;

/**
 * Uses whatever palette and style the font has at that moment.
 */
final class TextRenderer
{
	// the text centred on x, its top at y
	static void draw(Graphics g, String text, int x, int y, BitmapFont font)
	{
		font.drawString(g, text, x, y, Graphics.HCENTER | Graphics.TOP);
	}
}
