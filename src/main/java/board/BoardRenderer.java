/*
 * Draws the puzzle game's screens onto an MIDP Graphics. One screen is the gem grid with its
 * status bar, the other is a room view with item slots, locks and placed objects. paint picks the
 * screen from game.controlMode and game.menuState. paintBoard places the grid origin that
 * paintCell reads, and paintStatusBar, paintBonus and paintProgress fill in the bars and slots.
 * Painting also changes the game model as it goes: cell animation counters, savedLevel,
 * cursorStart and menuChoice all advance once per paint, so each paint call is one animation tick.
 * loadImages must run before the board is drawn, and loadRoomImages must run before any room
 * screen is drawn.
 */
package board;

import engine.GameConfig;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import text.BitmapFont;

/**
 * Keeps every image it draws in its own fields, and uses a few int fields as scratch space that
 * its methods share.
 */
public final class BoardRenderer
{
	/**
	 * Game model that the paint methods read and also update for their animation counters.
	 */
	private PuzzleGame	game;
	/**
	 * Grid pitch in pixels. paintCell adds 14, which is half of 28, so a tile anchored HCENTER
	 * sits in the middle of its cell.
	 */
	private int 		cellWidth = 28;
	private int 		cellHeight = 28;
	
	public BitmapFont	font;
	/**
	 * Two palettes chosen through font.setPalette: index 0 uses 16777215 (0xFFFFFF, white) and
	 * index 1 uses 0 (black).
	 */
	private static final int	fontPalette[][] =
	{
		{ 16777215, 16777215 },
   	{ 0, 0 }
	};
	
	/**
	 * Shared loop counter that paintBonus, paintBackground and paintBoard write, so none of them
	 * may call another of these while its loop is running.
	 */
	private int 	i;
	private int 	slot;
	/**
	 * Set at the start of paintBoard and read by paintCell to place tiles, and reused by paint for
	 * the spark position; paintBoard resets it before each use.
	 */
	private int 	originX;
	private int 	originY;
	/**
	 * Step of the six-position spark cycle in paint, in the range 0 to 5.
	 */
	private int 	frame;
	public  	Image	overlayImage;
	public  	Image	hintImage;
	private Image	boardImage;
	private Image[]	tilesA;
	private Image[]	tilesB;
	private Image[]	tilesC;
	private Image[]	tilesD;
	private Image[]	tilesE;
	private Image[]	tilesF;
	private Image	crownImage;
	private Image	popImage;
	private Image	markerImage0;
	private Image	markerImage1;
	private Image	markerImage2;
	private Image	markerImage3;
	private Image	panelBackground;
	private Image	timerImage;
	private Image   arrowImage;
	private Image   playerImage;
	private Image   slotImage;
	private Image	slotHighlightImage;
	private Image   lockImage;
	private Image   wallSegmentImage;
	private Image	cellMarkerA;
	private Image	cellMarkerB;
	private Image	itemImage5;
	private Image	itemImage3;
	private Image	itemImage4;
	private Image	roomTopImage;
	private Image	roomMidImage;
	private Image	roomBottomImage;
	private Image	itemImage2;
	private Image[]	playerIcons;
	private Image[]	playerSparks;
	private Image[]	tileSetA;
	private Image[]	tileSetB;
	private Image[]	arrowImages;
	private Image[]	wallImages;
	public	Image[]	digitImages;
	private Image[]	numberImages;
	private Image[]	tilesG;
	/**
	 * True between loadRoomImages and releaseRoomImages, so that each of them does its work only
	 * once per cycle.
	 */
	private boolean	loaded;
	public	Image	resultImage;
	
	/**
	 * Stores the model and loads the bitmap font; if loading fails the trace is printed and font
	 * stays null. No images are loaded here, so loadImages has to be called before paint.
	 */
	public BoardRenderer(PuzzleGame p)
	{
		game = p;
        try {
        	font = BitmapFont.load("/t/text_N60.fnt", fontPalette);
        } catch(Exception e) {
        	e.printStackTrace();
        }
	}
	
    /**
     * Loads the board image set only, and leaves game and font unset.
     */
    public BoardRenderer() {
        loadImages();
    }
    
	/**
	 * The full-screen clip comes first because paintStatusBar shrinks the clip to the gauge width
	 * and leaves it that way until the next frame.
	 */
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		switch (game.controlMode)
		{
			case PuzzleGame.MODE_NORMAL:
				paintBoard(g);
				paintStatusBar(g);
				return;
			case PuzzleGame.MODE_NET:
				switch (game.menuState)
				{
				// Counts paints in savedLevel and calls reopenShop once the count reaches 20;
				// starting from 0, that happens on the 20th paint.
				case -22:
					game.savedLevel++;
					paintObjects(g);
					paintBackground(g);
					paintProgress(g);
					paintBonus(g);
					if(game.savedLevel >= 20) {
						game.reopenShop();
					}
					break;
				case 1:
				case 2:
				case PuzzleGame.NET_STATE_SETTING:
				case PuzzleGame.NET_STATE_WAIT:
					paintBackground(g);
					paintProgress(g);
					// Popup for the MAX_BAD_SET case. The first and last text lines use palette 1,
					// and the last is pushed down 20 px; with four lines the y values are 120,
					// 140, 150 and 180.
					if (game.usedPatterns == PuzzleGame.MAX_BAD_SET)
					{
						g.drawImage(popImage, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
						for (int i = 0; i < game.host.texts.length; i++)
						{
							if (i == 0)
							{
								font.setPalette(1);
								font.drawString(g, game.host.texts[i], GameConfig.screenWidth / 2, 120 + i * 10, Graphics.HCENTER | Graphics.TOP);
							}
							else if ((i == game.host.texts.length-1))
							{
								font.setPalette(1);
								font.drawString(g, game.host.texts[i], GameConfig.screenWidth / 2, 150 + i * 10, Graphics.HCENTER | Graphics.TOP);
							}else {
								font.setPalette(0);
								font.drawString(g, game.host.texts[i], GameConfig.screenWidth / 2, 130 + i * 10, Graphics.HCENTER | Graphics.TOP);
							}
						}
					}
					else
					{
						// Room popups are drawn only while usedPatterns is still a valid index
						// into game.patterns.
						if (game.usedPatterns < game.patterns.length)
						{
							g.drawImage(popImage, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
							// Horizontal pitch of the slot row: the slot width plus a 3 px gap,
							// measured from x 3.
							int step = 3 + slotImage.getWidth();
							switch (game.menuState)
							{
							case PuzzleGame.NET_STATE_SETTING:
								// A negative matchLength means there is no selection, so only the
								// text list is drawn.
								if (game.matchLength < 0)
								{
									paintMoves(g);
									break;
								}
								// The icon is drawn at y 95; lengths 3 to 5 shift it 10 px further
								// left. playerIcons holds six images, so matchLength must be
								// between 0 and 5.
								switch (game.matchLength)
								{
								case 3:
								case 4:
									g.drawImage(playerIcons[game.matchLength], GameConfig.screenWidth / 2 - 40 - 10, 95, Graphics.LEFT | Graphics.TOP);
									break;
								case 5:
									g.drawImage(playerIcons[game.matchLength], GameConfig.screenWidth / 2 - 10 - 40, 95, Graphics.LEFT | Graphics.TOP);
									break;
								default:
									g.drawImage(playerIcons[game.matchLength], GameConfig.screenWidth / 2 - 40, 95, Graphics.LEFT | Graphics.TOP);
									break;
								}
								// A red rectangle with a black one inset by 2 px leaves a 2 px red
								// frame. Its y value is 231 plus (menuChoice minus 2) times 15, so
								// menuChoice 1 gives 216 and frames the last text line, which is
								// drawn at 220.
								g.setColor(16711680);
								g.fillRect(GameConfig.screenWidth / 2 - game.host.boxHalfWidth, 160 + (-2 + game.menuChoice) * 15 + 30 + 15 + 26, 2 * game.host.boxHalfWidth, 15);
								g.setColor(0);
								g.fillRect(GameConfig.screenWidth / 2 + 2 - game.host.boxHalfWidth, 160 + (-2 + game.menuChoice) * 15 + 30 + 15 + 26 + 2, 2 * game.host.boxHalfWidth - 4, 11);
								for (int i = game.host.texts.length-1; i >= 0; i--)
								{
									if (i >= game.host.texts.length - 2)
									{
										font.setPalette(0);
										font.drawString(g, game.host.texts[i], GameConfig.screenWidth / 2, 160 + (i - game.host.texts.length) * 15 + 30 + 15 + 30, Graphics.HCENTER | Graphics.TOP);
									}
									else if (i == game.host.texts.length - 3) {
										font.setPalette(1);
										font.drawString(g, game.host.texts[i], GameConfig.screenWidth / 2, 188, Graphics.HCENTER | Graphics.TOP);
									}
									else
									{
										if (i == 0) {
											font.setPalette(1);
											font.drawString(g, game.host.texts[i], GameConfig.screenWidth / 2 + 20, 105, Graphics.HCENTER | Graphics.TOP);
										} else {
											font.setPalette(0);
											font.drawString(g, game.host.texts[i], GameConfig.screenWidth / 2, 120 + i * 10, Graphics.HCENTER | Graphics.TOP);
										}
									}
								}
								g.drawImage(slotHighlightImage, 3 + game.matchLength * step, GameConfig.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
								// cursorStart counts paints. Sparks appear at counts 5 to 9, and
								// when the count passes 8 it resets to 0, so the sparks show for 5
								// of every 9 paints.
								game.cursorStart++;
								if (game.cursorStart >= 5)
								{
									// Only on the first spark paint of a burst does the position
									// move to the next of six spots around the highlighted slot.
									// The remaining paints of the burst reuse that spot.
									if (game.cursorStart == 5)
									{
										frame++;
										if (frame >= 6) {
											frame = 0;
										}
										switch(frame)
										{
										case 0:
											originX =  3 + game.matchLength * step + step / 2;
											originY = GameConfig.screenHeight - 30;
											break;
										case 1:
											originX =  3 + game.matchLength * step;
											originY = GameConfig.screenHeight;
											break;
										case 2:
											originX =  game.matchLength * step + step - 5;
											originY = GameConfig.screenHeight - 13;
											break;
										case 3:
											originX =  3 + game.matchLength * step;
											originY = GameConfig.screenHeight - 30;
											break;
										case 4:
											originX =  game.matchLength * step + step - 5;
											originY = GameConfig.screenHeight;
											break;
										case 5:
											originX =  3 + game.matchLength * step;
											originY = GameConfig.screenHeight - 13;
											break;
										}
									}
									// randomRange(2) minus 1 must come to 0 or 1 to pick one of
									// the two spark images.
									g.drawImage(playerSparks[PuzzleGame.randomRange(2) - 1], originX, originY, Graphics.LEFT | Graphics.BOTTOM);
									if (game.cursorStart > 8) {
										game.cursorStart = 0;
									}
								}
								break;
							case PuzzleGame.NET_STATE_WAIT:
								paintMoves(g);
							}
							paintBonus(g);
						}
					}
					break;
				// With no network state active, the board is drawn the same way as in normal mode.
				case PuzzleGame.NET_STATE_NONE:
					paintBoard(g);
					paintStatusBar(g);
					break;
				}
				break;
		}
	}
	
	/**
	 * Converts game.bonus into a count of unlocked slots. Below 1500 the count is 0, each further
	 * 500 adds one, and it is capped at 6 from 4000. Every slot from that count up gets a lock;
	 * bonus 2200 gives 2, which locks slots 2 to 5.
	 */
	private void paintBonus(Graphics g)
	{
		byte level = 0;
		int step = 3 + slotImage.getWidth();
		if ((game.bonus >= 1500) && (game.bonus < 2000)) {
			level = 1;
		}
		else if ((game.bonus >= 2000) && (game.bonus < 2500)) {
			level =  2;
		}
		else if ((game.bonus >= 2500) && (game.bonus < 3000)) {
			level =  3;
		}
		else if ((game.bonus >= 3000) && (game.bonus < 3500)) {
			level =  4;
		}
		else if ((game.bonus >= 3500) && (game.bonus < 4000)) {
			level =  5;
		}
		else if (game.bonus >= 4000) {
			level = 6;
		}
		for (i = level; i < 6; i++) {
			g.drawImage(lockImage, slotImage.getWidth() + i * step - 3, GameConfig.screenHeight - slotImage.getHeight() + 10, Graphics.LEFT | Graphics.BOTTOM);
		}
		// A slot is also locked once itemsBought for it reaches itemLimit, whatever the bonus;
		// such a slot can end up with its lock drawn twice.
		for(i = 0; i < 6; i++) {
			if(game.itemsBought[i] == PuzzleGame.itemLimit(i)) {
				g.drawImage(lockImage, slotImage.getWidth() + i * step - 3, GameConfig.screenHeight - slotImage.getHeight() + 10, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}
	
	/**
	 * Lists game.host.texts centred in palette 0, 12 px apart, starting at y 100.
	 */
	private void paintMoves(Graphics g)
	{
		font.setPalette(0);
		for (int i = 0; i < game.host.texts.length; i++)
		{
			font.setPalette(0);
			font.drawString(g, game.host.texts[i], GameConfig.screenWidth / 2, 85 + i * 12 + 15, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	/**
	 * Draws the level and bonus figures, then shows part of the timer image by clipping it.
	 */
	private void paintStatusBar(Graphics g)
	{
		g.drawImage(panelBackground, 0, GameConfig.screenHeight-2, Graphics.LEFT | Graphics.BOTTOM);
		drawNumber(g, numberImages, 10, GameConfig.screenHeight-9, game.level, 3, Graphics.HCENTER | Graphics.BOTTOM);
		drawNumber(g, numberImages, 214, GameConfig.screenHeight-9, game.bonus, 3, Graphics.HCENTER | Graphics.BOTTOM);
		switch(game.controlMode){
			case PuzzleGame.MODE_NORMAL:
				// The clip width is gauge/4 here and score/5 in network mode, so gauge 400 or
				// score 500 reveals 100 px. These are the same values at which paintBoard starts
				// paintFlash.
				g.setClip(60, GameConfig.screenHeight - 16, game.gauge / 4, 8);
				g.drawImage(timerImage, 62, GameConfig.screenHeight - 16, Graphics.LEFT | Graphics.TOP);
				break;
			case PuzzleGame.MODE_NET:
				g.setClip(60, GameConfig.screenHeight - 16, game.score / 5, 8);
				g.drawImage(timerImage, 62, GameConfig.screenHeight - 16, Graphics.LEFT | Graphics.TOP);
				break;
		}
	}
	
	/**
	 * Fills the area with a 6 by 10 grid of 42x20 tiles starting at y 129, which covers 252 by 200
	 * px, between the top and bottom room images.
	 */
	private void paintBackground(Graphics g)
	{
		g.drawImage(roomTopImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		for (i = 0; i < 10; i++) {
			for (int j = 0; j < 6; j++) {
				g.drawImage(roomMidImage, j * 42, i * 20 + 129, Graphics.LEFT | Graphics.TOP);
			}
		}
		g.drawImage(roomBottomImage, 0, GameConfig.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	/**
	 * Draws the objects first so that the player image and the slot row appear on top of them.
	 */
	private void paintProgress(Graphics g)
	{
		paintObjects(g);
		g.drawImage(playerImage, 0, GameConfig.screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
		int step = 3 + slotImage.getWidth();
		for (int i = 0; i < playerIcons.length; i++)
		{
			g.drawImage(slotImage, 3 + i * step, GameConfig.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			// Sets the gap between icons for each index; icon i is drawn at 3 + i*(slot + icon
			// width), so index 1 with 20 px icons lands at x 30.
			switch (i)
			{
			case 0:
			case 2:
				slot = 5;
				break;
			case 1:
				slot = 7;
				break;
			case 3:
				slot = 4;
				break;
			case 4:
				slot = 4;
				break;
			case 5:
				slot = 3;
			}
			g.drawImage(playerIcons[i], 3 + i * (slot + playerIcons[0].getWidth()), GameConfig.screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
		}
	}
	
	/**
	 * Each pattern row is read as a kind followed by an x and a y. Kinds 3 to 6 are single item
	 * images. Kind 1 draws wall runs only at indices 3, 4, 9, 14, 16 and 23, and draws nothing at
	 * any other index.
	 */
	private void paintObjects(Graphics g)
	{
		for (int i = 0; i < game.patterns.length; i++) {
			switch (game.patterns[i][0])
			{
				case 1:
					if (i == 3)
					{
						paintSlant(g, game.patterns[i][1], game.patterns[i][2], 0, 4);
						paintSlantBack(g, game.patterns[i][1] + 28, game.patterns[i][2] + 16, 4);
					}
					else
					{
						if (i == 4)
						{
							paintSlant(g, game.patterns[i][1], game.patterns[i][2], 0, 5);
						}
						else
						{
							if (i == 9)
							{
								paintSlant(g, game.patterns[i][1] + 4, game.patterns[i][2], 0, 10);
							}
							else
							{
								if (i == 14)
								{
									paintSlantBack(g, game.patterns[i][1], game.patterns[i][2], 0);
									paintSlant(g, game.patterns[i][1] + 4, game.patterns[i][2], 1, 10);
									paintSlant(g, game.patterns[i][1] - 70, game.patterns[i][2] + 40, 0, 10);
								}
								else
								{
									if (i == 16)
									{
										paintSlant(g, game.patterns[i][1], game.patterns[i][2], 0, 5);
									}
									else
									{
										if (i == 23)
										{
											paintSlant(g, game.patterns[i][1], game.patterns[i][2], 0, 8);
										}
									}
								}
							}
						}
					}
					break;
				case 2:
					// Marker layout depends on the index: a single marker, a diamond of four, or a
					// pair of cellMarkerA images 18 px apart in x and 6 px in y.
					if ((i == 1) || (i == 12) || (i == 24))
					{
						g.drawImage(cellMarkerB, game.patterns[i][1], game.patterns[i][2], Graphics.LEFT | Graphics.TOP);
					}
					else if ((i == 2) || (i == 6) || (i == 8) || (i == 21) || (i == 19) || (i == 25))
					{
						for (int j = 0; j < 2; j++) {
							for (int k = 0; k < 2; k++) {
								// The offsets are ((k-j)*15, (j+k)*8), which gives the points
								// (0,0), (15,8), (-15,8) and (0,16).
								g.drawImage(cellMarkerB, game.patterns[i][1] + (k - j) * 15, game.patterns[i][2] + (j << 3) + (k << 3), Graphics.LEFT | Graphics.TOP);
							}
						}
					}
					else
					{
						for (int j = 0; j < 2; j++) {
							g.drawImage(cellMarkerA, game.patterns[i][1] + -j * 18, game.patterns[i][2] + j * 6, Graphics.LEFT | Graphics.TOP);
						}
					}
					break;
				case 3:
					g.drawImage(itemImage2, game.patterns[i][1], game.patterns[i][2], Graphics.LEFT | Graphics.TOP);
					break;
				case 4:
					g.drawImage(itemImage3, game.patterns[i][1], game.patterns[i][2], Graphics.LEFT | Graphics.TOP);
					break;
				case 5:
					g.drawImage(itemImage4, game.patterns[i][1], game.patterns[i][2], Graphics.LEFT | Graphics.TOP);
					break;
				case 6:
					g.drawImage(itemImage5, game.patterns[i][1], game.patterns[i][2], Graphics.LEFT | Graphics.TOP);
					break;
			}
		}
	}
	
	/**
	 * Draws segments stepping down-right by (7,4) for indices from `from` up to `to` minus 1. With
	 * from 0 and to 4 the offsets are (0,0), (7,4), (14,8) and (21,12).
	 */
	private void paintSlant(Graphics g, int x, int y, int from, int to)
	{
		for (int i = from; i < to; i++) {
			g.drawImage(wallSegmentImage, x + i * 7, y + i * 4, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * Draws segments stepping down-left by (6,3) with a 2 px lift, from `from` up to index 13.
	 */
	private void paintSlantBack(Graphics g, int x, int y, int from)
	{
		for (int i = from; i < 14; i++) {
			g.drawImage(wallSegmentImage, x - i * 6, y + i * 3 - 2, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * The board image is centred horizontally and repeated MAP_SIZE times down from y 64, one
	 * strip per row.
	 */
	private void paintBoard(Graphics g)
	{
		originX = (GameConfig.screenWidth - boardImage.getWidth()) / 2;
		originY = 64;
		for (i = 0; i < PuzzleGame.MAP_SIZE; i++) {
			g.drawImage(boardImage, originX, originY + i * boardImage.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		switch (game.phase)
		{
		case 2:
			int j = -1;
			int k = -1;
			// During a swap (phase 2), the cursor cell and its neighbour are drawn first, offset
			// by slideProgress in opposite directions. j and k hold the neighbour's column and row
			// so the grid loop can skip both cells.
			boolean swapping = game.direction > 0;
			switch (game.direction)
			{
			// Direction 1 pairs the cursor with the cell below it (row + 1). Direction 2 uses the
			// cell above, direction 3 the cell to the right and direction 4 the cell to the left.
			case 1:
				paintCell(g, game.cursor.col, game.cursor.row, 0, 0, game.slideProgress);
				paintCell(g, game.swapX, game.swapY, 0, 0, -game.slideProgress);
				j = game.cursor.col;
				k = game.cursor.row + 1;
				break;
			case 2:
				paintCell(g, game.cursor.col, game.cursor.row, 0, 0, -game.slideProgress);
				paintCell(g, game.swapX, game.swapY, 0, 0, game.slideProgress);
				j = game.cursor.col;
				k = game.cursor.row - 1;
				break;
			case 3:
				paintCell(g, game.cursor.col, game.cursor.row, 0, game.slideProgress, 0);
				paintCell(g, game.swapX, game.swapY, 0, -game.slideProgress, 0);
				j = game.cursor.col + 1;
				k = game.cursor.row;
				break;
			case 4:
				paintCell(g, game.cursor.col, game.cursor.row, 0, -game.slideProgress, 0);
				paintCell(g, game.swapX, game.swapY, 0, game.slideProgress, 0);
				j = game.cursor.col - 1;
				k = game.cursor.row;
				break;
			}
			for (i = 0; i < PuzzleGame.MAP_SIZE; i++)
			{
				for (int j2 = 0; j2 < PuzzleGame.MAP_SIZE; j2++)
				{
					// the two swapping cells were already drawn above with their slide offset
					if (swapping && (((i == game.cursor.col) && (j2 == game.cursor.row)) || ((i == j) && (j2 == k)))) {
						continue;
					}
					// A visible cell moves to its next animation frame every fourth paint. Frames
					// 0, 1, 2 and 3 map to sprites 0, 1, 2 and 1, and frame 4 wraps back to 0, so
					// the tile cycles 0-1-2-1.
					if (game.cells[i][j2].flag == PuzzleGame.DISP_VISIBLE)
					{
						if (game.cells[i][j2].counter < 3)
						{
							game.cells[i][j2].counter++;
						}
						else
						{
							game.cells[i][j2].frame++;
							game.cells[i][j2].counter = 0;
						}
						// In normal mode the arrow sits above the cell (i, j2) that matches
						// selectedRow and selectedCol. It bobs with the cell's counter, which
						// lifts it by 0 to 3 px.
						if ((game.controlMode == PuzzleGame.MODE_NORMAL) && (i == game.selectedRow) && (j2 == game.selectedCol) && (game.cursor.flag != PuzzleGame.DISP_VISIBLE)) {
							g.drawImage(arrowImage, originX + i * cellWidth + 14, originY + j2 * cellHeight - 20 - game.cells[i][j2].counter, Graphics.HCENTER | Graphics.TOP);
						}
					}
					switch (game.cells[i][j2].frame)
					{
					case 0:
                      					paintCell(g, i, j2, 0, 0, 0);
                      					break;
					case 1:
					case 3:
						paintCell(g, i, j2, 1, 0, 0);
						break;
					case 2:
						paintCell(g, i, j2, 2, 0, 0);
						break;
					case 4:
						game.cells[i][j2].frame = 0;
						paintCell(g, i, j2, 0, 0, 0);
					}
				}
			}
			break;
		// Phase 1 draws only cells whose falling flag is 1. Modes 1 and 3 walk by column, mode 2
		// walks by row, and any other mode draws no cells.
		case 1:
			switch (game.mode)
			{
			case 2:
				for (int row = 0; row < PuzzleGame.MAP_SIZE; row++) {
					for (int col = 0; col < PuzzleGame.MAP_SIZE; col++)
					{
						if (game.cells[col][row].falling == 1) {
							paintCell(g, col, row, 0, 0, 0);
						}
					}
				}
				break;
			case 1:
			case 3:
				for (int col = 0; col < PuzzleGame.MAP_SIZE; col++) {
					for (int row = 0; row < PuzzleGame.MAP_SIZE; row++)
					{
						if (game.cells[col][row].falling == 1) {
							paintCell(g, col, row, 0, 0, 0);
						}
					}
				}
				break;
			}
		}
		
		// The cursor marker is drawn 4 px up and to the left of the cell corner. For directions 2
		// and 4 during a swap or reject it is placed at swapX/swapY instead of the cursor.
		switch(game.cursor.flag)
		{
		case PuzzleGame.DISP_INVISIBLE: 
			g.drawImage(markerImage0, originX + game.cursor.col * cellWidth - 4, originY + game.cursor.row * cellHeight - 4, Graphics.LEFT | Graphics.TOP);
			break;
		case PuzzleGame.DISP_VISIBLE:
			g.drawImage(markerImage1, originX + game.cursor.col * cellWidth - 4, originY + game.cursor.row * cellHeight - 4, Graphics.LEFT | Graphics.TOP);
			break;
		case PuzzleGame.DISP_SWAPPING: case PuzzleGame.DISP_REJECT:
		{
			switch (game.direction)
			{
			case 1:
				g.drawImage(markerImage2, originX + game.cursor.col * cellWidth - 4, originY + game.cursor.row * cellHeight - 4, Graphics.LEFT | Graphics.TOP);
				break;
			case 3:
				g.drawImage(markerImage3, originX + game.cursor.col * cellWidth - 4, originY + game.cursor.row * cellHeight - 4, Graphics.LEFT | Graphics.TOP);
				break;
			case 2:
				g.drawImage(markerImage2, originX + game.swapX * cellWidth - 4, originY + game.swapY * cellHeight - 4, Graphics.LEFT | Graphics.TOP);
				break;
			case 4:
				g.drawImage(markerImage3, originX + game.swapX * cellWidth - 4, originY + game.swapY * cellHeight - 4, Graphics.LEFT | Graphics.TOP);
				break;
			}
		}
		break;
	}
	switch (game.controlMode)
	{
	case PuzzleGame.MODE_NORMAL:
		if (game.gauge >= 400) {
			paintFlash(g);
		}
		break;
	case PuzzleGame.MODE_NET:
		if (game.score >= 500) {
			paintFlash(g);
		}
		break;
	}
	// The overlay is drawn last so that it covers the board while gameState is -2.
	if (game.gameState == -2) {
		g.drawImage(overlayImage, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
		}
	
	/**
	 * Shows the crown while menuChoice is above -60 and lowers it by one each paint. Starting from
	 * 0 that lasts 60 paints, and it uses the same field that paint treats as the menu row.
	 */
	private void paintFlash(Graphics g)
	{
		if (game.menuChoice > -60)
		{
			g.drawImage(crownImage, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			game.menuChoice -= 1;
		}
	}
	
	/**
	 * Places the tile at the cell centre: col 2 with originX 8 gives x = 8 + 56 + 14 = 78. Gems 1
	 * to 7 select tilesA to tilesG, any other gem value draws nothing, and frame must be 0 to 2.
	 */
	private void paintCell(Graphics g, int col, int row, int frame, int xOff, int yOff)
	{
		int x = xOff + (this.originX + col * this.cellWidth + 14);
		int y = yOff + (this.originY + row * this.cellHeight + 2);
		switch (this.game.cells[col][row].gem) {
		case 1: 
			g.drawImage(tilesA[frame], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 2: 
			g.drawImage(tilesB[frame], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 3: 
			g.drawImage(tilesC[frame], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 4: 
			g.drawImage(tilesD[frame], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 5: 
			g.drawImage(tilesE[frame], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 6: 
			g.drawImage(tilesF[frame], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 7: 
			g.drawImage(tilesG[frame], x, y, Graphics.HCENTER | Graphics.TOP);
		}
	
	}
	
	/**
	 * Draws digits 2*space apart after first moving x right by digitCount*space. For 305 with
	 * space 3, the digits 3, 0 and 5 land at x-3, x+3 and x+9. Zero draws img[0] at x+space, and a
	 * negative number draws nothing because its digit count stays 0.
	 */
	public static void drawNumber(Graphics g, Image[] img, int x, int y, int num, int space, int align)
	{
		int multiplier = 1;
		int num_de_tiles = 0;
		int n = num;
		if (n != 0) {
			while (n > 0)
			{
				num_de_tiles++;
				n /= 10;
			}
			x = x + 2 * (num_de_tiles / 2) * space + (num_de_tiles & 0x1) * space;
			n = num;
			for (int i = 1; i <= num_de_tiles; i++)
			{
				// Builds 10 to the power of (digitCount - i) so that n / multiplier gives the
				// current leading digit; multiplier is reset to 1 after each digit.
				for (int j = 1; j < num_de_tiles - (i - 1); j++) {
					multiplier *= 10;
				}
				g.drawImage(img[(n / multiplier)], x + 2 * (i - num_de_tiles) * space, y, align);
				
				n %= multiplier;
				multiplier = 1;
			}
		} else {
			g.drawImage(img[0], x + space, y, align);
		}
	}
	
	/**
	 * Loads the board screen set: three animation frames for each of the seven gem kinds, two
	 * ten-digit sets and four cursor markers.
	 */
	public final void loadImages()
	{
		crownImage = GameConfig.loadImage("/cr");
		timerImage = GameConfig.loadImage("/p/tm");
		GameConfig.loadImage("/c/+");
		panelBackground = GameConfig.loadImage("/p/pbg");
		boardImage = GameConfig.loadImage("/gd");
		
		tilesA = new Image[3];
		for (int j = 0; j < tilesA.length; j++) {
			tilesA[j] = GameConfig.loadImage("/0" + j);
		}
		tilesB = new Image[3];
		for (int j = 0; j < tilesB.length; j++) {
			tilesB[j] = GameConfig.loadImage("/1" + j);
		}
                tilesC = new Image[3];
		for (int j = 0; j < tilesC.length; j++) {
			tilesC[j] = GameConfig.loadImage("/2" + j);
		}
                tilesD = new Image[3];
		for (int j = 0; j < tilesD.length; j++) {
			tilesD[j] = GameConfig.loadImage("/3" + j);
		}
                tilesE = new Image[3];
		for (int j = 0; j < tilesE.length; j++) {
			tilesE[j] = GameConfig.loadImage("/4" + j);
		}
                tilesF = new Image[3];
		for (int j = 0; j < tilesF.length; j++) {
			tilesF[j] = GameConfig.loadImage("/5" + j);
		}
                tilesG = new Image[3];
		for (int j = 0; j < tilesG.length; j++) {
			tilesG[j] = GameConfig.loadImage("/6" + j);
		}
		digitImages = new Image[10];
		for (int j = 0; j < digitImages.length; j++) {
			digitImages[j] = GameConfig.loadImage("/c/" + j);
		}
		numberImages = new Image[10];
		for (int j = 0; j < numberImages.length; j++) {
			numberImages[j] = GameConfig.loadImage("/p/" + j);
		}
		markerImage0 = GameConfig.loadImage("/c0");
		markerImage1 = GameConfig.loadImage("/c1");
		markerImage2 = GameConfig.loadImage("/c2");
		markerImage3 = GameConfig.loadImage("/c3");
		arrowImage = GameConfig.loadImage("/a");
	}
	
	/**
	 * Runs only when the room images are not already loaded, and sets loaded afterwards, so
	 * repeated calls do not reload anything.
	 */
	public final void loadRoomImages()
	{
		if (!loaded)
		{
			System.out.println("create room Image");
			roomTopImage = GameConfig.loadImage("/b/r_up");
			roomMidImage = GameConfig.loadImage("/b/r_m");
			roomBottomImage = GameConfig.loadImage("/b/r_b");
			playerImage = GameConfig.loadImage("/b/p/pl");
			slotImage = GameConfig.loadImage("/b/p/b0");
			slotHighlightImage = GameConfig.loadImage("/b/p/b1");
			lockImage = GameConfig.loadImage("/b/p/lk");
			popImage = GameConfig.loadImage("/b/pop");
			wallImages = new Image[3];
			for (int j = 0; j < wallImages.length; j++) {
				wallImages[j] = GameConfig.loadImage("/b/w" + j);
			}
			playerIcons = new Image[6];
			for (int j = 0; j < playerIcons.length; j++) {
				playerIcons[j] = GameConfig.loadImage("/b/p/" + j);
			}
			playerSparks = new Image[2];
			for (int j = 0; j < playerSparks.length; j++) {
				playerSparks[j] = GameConfig.loadImage("/b/p/s" + j);
			}
			cellMarkerA = GameConfig.loadImage("/b/1a");
			cellMarkerB = GameConfig.loadImage("/b/1");
			GameConfig.loadImage("/b/w");
			itemImage2 = GameConfig.loadImage("/b/2");
			itemImage3 = GameConfig.loadImage("/b/3");
			itemImage4 = GameConfig.loadImage("/b/4");
			itemImage5 = GameConfig.loadImage("/b/5");
			wallSegmentImage = GameConfig.loadImage("/b/0");
			arrowImages = new Image[3];
			for (int j = 0; j < arrowImages.length; j++) {
				arrowImages[j] = GameConfig.loadImage("/b/" + j);
			}
			tileSetA = new Image[2];
			for (int j = 0; j < tileSetA.length; j++) {
				tileSetA[j] = GameConfig.loadImage("/b/t0" + j);
			}
			tileSetB = new Image[2];
			for (int j = 0; j < tileSetB.length; j++) {
				tileSetB[j] = GameConfig.loadImage("/b/t1" + j);
			}
			loaded = true;
		}
	}
	
	/**
	 * Drops the references to the room images so their memory can be reclaimed. The board images
	 * stay, and loadRoomImages has to run again before any room screen is painted.
	 */
	public final void releaseRoomImages()
	{
		if (loaded)
		{
			System.out.println("release room Image");
			wallSegmentImage = null;
			itemImage4 = null;
			itemImage3 = null;
			itemImage5 = null;
			popImage = null;
			lockImage = null;
			slotHighlightImage = null;
			slotImage = null;
			playerImage = null;
			roomBottomImage = null;
			roomMidImage = null;
			roomTopImage = null;
			playerSparks = null;
			playerIcons = null;
			wallImages = null;
			itemImage2 = null;
			cellMarkerB = null;
			cellMarkerA = null;
			tileSetB = null;
			tileSetA = null;
			arrowImages = null;
			loaded = false;
		}
	}
	
	/**
	 * Loads the result image on its own, apart from both the board set and the room set.
	 */
	public final void loadResultImage() {
		resultImage = GameConfig.loadImage("/r7");
	}
}
