/*
 * Drives the whole game screen as a state machine on the int state. The timer task calls repaint
 * about every 60 ms, so paint also serves as the per-frame update: it advances counter, moves
 * between screens and starts the score loader. keyPressed and keyReleased route input by the same
 * state. The menu, country picker, scoreboard and TransitionScreen all draw through this canvas.
 * They share its fields counter, state, levelScore, paused, model, view and background, which
 * those classes also read or change directly.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import board.BoardRenderer;
import board.PuzzleGame;
import engine.GameConfig;

public final class GameCanvas extends FullCanvas
{
	//////////////////////////////////////////////////////////

	final static int LoadingScreen = -3;
	final static int ScorecardScreen = -4;
	final static int CopyrightScreen = -10;
	final static int SplashScreen = -1;

	final static int IntroScreen = 0;
	final static int MenuScreen = 1;
	final static int GameScreen = 3;
	final static int ShowHScreen = 8;
	final static int LevelScreen = 11;
	final static int CountryScreen = 10;
	final static int ScoreWaitScreen = 12;

	/////////////////////////////////////////////////////////
	public GameMIDlet midlet;
	/**
	 * Shared frame counter for the splash, loading and score-wait screens and for
	 * TransitionScreen.tick. Each user resets it as it leaves, so a new screen starts from 0.
	 */
	int counter;
	int state;
	int levelScore;
	GameMenu menu;
	Image background;
	SubmitScoreForm scoreForm;

	Scoreboard scoreboard;

	CountryPicker countryPicker;

	GameConfig gameData;
	private TransitionScreen playScreen;
	PuzzleGame model;
	BoardRenderer view;
	/**
	 * Read by CanvasTickTask too. While it is true, the gauge stops draining, the game is not
	 * ticked and only the pause box is drawn.
	 */
	boolean paused;

	private CanvasTickTask tickTask;
	
	/**
	 * Wires the renderer as the model's listener and starts on the splash screen with its logo
	 * image. It then schedules the tick task with a 1 ms delay and a 60 ms period, so painting
	 * begins at once.
	 */
	public GameCanvas(GameMIDlet midlet, GameConfig configuration)
	{
		this.midlet = midlet;
		this.gameData = configuration;
		this.model = new PuzzleGame();
		model.host = configuration;
		this.view = new BoardRenderer(this.model);
		this.model.setListener(this.view);

		state = SplashScreen;
		view.overlayImage =
			GameConfig.loadImage("/l_s60");
		tickTask = new CanvasTickTask(this);
		new Timer().schedule(tickTask, 1, 60);
	}


	/**
	 * On the first call, creating TransitionScreen already resets the model and loads the board
	 * images, hence the early return. Later calls only reset the model. counter is cleared first
	 * because TransitionScreen.tick uses it to time the end-of-game sequence.
	 */
	final void restartLevel()
	{
		counter = 0;
		state = GameScreen;
		
		paused = false;
		levelScore = 0;
		
		if (playScreen == null)
		{
			playScreen = new TransitionScreen(this);
			return;
		}
		playScreen.reset();
	}


	public final void paint(Graphics g)
	{
		switch (state)
		{
			case GameScreen:
			{
				// When paused, tick is skipped as well as drawing, so the model freezes instead of
				// just being hidden.
				if ( !paused)
				{
					playScreen.paint(g);
					playScreen.tick();
				}
				else
				{
					g.setColor(0);
					g.fillRect((GameConfig.screenWidth - 100) / 2,
							   (GameConfig.screenHeight / 2) - 20, 100, 20);
					TextRenderer.draw
						(g, "- PAUSE -", GameConfig.screenWidth / 2,
						 (GameConfig.screenHeight / 2) - 15, gameData.pauseFont);
				}
				break;
			}
			case MenuScreen:
			{
				menu.paint(g);
				break;
			}
			case IntroScreen:
			{
				g.drawImage(this.view.overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				break;
			}
			case LoadingScreen:
			{
				g.setColor(0);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

				// hold the counter at its last value
				counter++;
				// Each frame bumps counter, and at 21 it is pushed back, so it settles at 20.
				switch ( counter )
				{
					case 21:
						counter--;
						break;
				}
				break;
			}
			case SplashScreen:
			{
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

				g.drawImage(this.view.overlayImage, (GameConfig.screenWidth) / 2, (GameConfig.screenHeight) / 2, Graphics.HCENTER | Graphics.VCENTER);

				// counter is both the frame count and the width of the red progress bar (counter -
				// 5). Between 11 and 90 an extra step is added, which is undone up to 60. A frame
				// entering at 30 ends at 31, but one entering at 61 ends at 63, so the bar speeds
				// up. Past 90 it moves by one again, so it lands exactly on 106.
				counter++;
				if (counter < 105)
				{
					g.setColor(0, 0, 0);
					g.fillRect((GameConfig.screenWidth - 100) / 2, GameConfig.screenHeight - 20, 100, 6);
				}

				if (counter <= 105 && counter >= 5)
				{
					if (counter > 10 && counter <= 90)
					{
						counter++;
					}
					if (counter > 15 && counter <= 60)
					{
						counter--;
					}
					g.setColor(255, 0, 0);
					g.fillRect((GameConfig.screenWidth - 100) / 2, GameConfig.screenHeight - 20, counter - 5, 6);
				}
				switch ( counter )
				{
					// Leaving the splash loads the intro image and starts the tune. IntroScreen
					// waits for fire to go on to the menu.
					case 106:
					{
						state = IntroScreen;
						counter=0;
						
						view.overlayImage = null;
						view.overlayImage =
							GameConfig.loadImage("/it");
						gameData.createPlayer();
						gameData.soundFlag = 1;
						gameData.loadTune();
						gameData.playTune();
						gameData.rewindTune();
						break;
					}
					
				}// end switch
				break;
			}
			case ShowHScreen:
			{
				// draw the background
				drawBackground(g);
				break;
			}
			case CountryScreen:
			{
				// draw the background
				drawBackground(g);
				countryPicker.paint(g);
				break;
			}
			case ScorecardScreen:
			{
				drawBackground(g);
				scoreboard.font.setStyle(0);

				if (scoreboard.entries != null)
				{
					int top = scoreboard.top + 15;

					// draw the score table frame
					g.setColor(0xffffff);
					g.fillRect(53, top, 140, 95);
					g.setColor(0x000000);
					g.fillRect(55, top + 2, 136, 91);
					g.setColor(0xffffff);

					// draw the visible rows of the score table
					for (int i = 0; i < 5; i++)
					{
						// keyPressed keeps offset between 0 and 5, so rows offset..offset+4 are
						// read, up to index 9. Null entries leave a blank row but still draw its
						// divider.
						if (scoreboard.entries[scoreboard.offset + i] != null)
						{
							scoreboard.font.drawString(g, scoreboard.entries[scoreboard.offset + i],
								123, top + 20 + i * 15, Graphics.HCENTER | Graphics.TOP);
						}
						g.drawLine(57, top + 16 + i * 15, 188, top + 16 + i * 15);
					}

					// draw the column headers and the title
					scoreboard.font.drawString(g, "Name", 105, top + 7, Graphics.HCENTER | Graphics.TOP);
					scoreboard.font.drawString(g, "Score", 158, top + 7, Graphics.HCENTER | Graphics.TOP);
					scoreboard.font.drawString(g, "No", 70, top + 7, Graphics.HCENTER | Graphics.TOP);
					scoreboard.font.setStyle(1);
					scoreboard.font.drawString(g, "Global Scorecard", 123, scoreboard.top, Graphics.HCENTER | Graphics.TOP);
				}
				else
				{
					scoreboard.font.drawString(g, "Couldn't retrieve",
						GameConfig.screenWidth >> 1, scoreboard.top + 40, Graphics.HCENTER | Graphics.TOP);
					scoreboard.font.drawString(g, "data from the server.",
						GameConfig.screenWidth >> 1, scoreboard.top + 55, Graphics.HCENTER | Graphics.TOP);
				}
				break;
			}
			case ScoreWaitScreen:
			{
				drawBackground(g);
				// draw the loading text
				TextRenderer.draw(g, "Please wait", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, GameConfig.waitFont);

				// update the counter; it wraps past the first pass, so the scores are fetched once
				counter++;
				// Because the wrap goes to 2 and never to 0, counter equals 1 only if it was 0 or
				// -1 on entry to this state. Otherwise the loader is never started.
				if (counter > 20)
				{
					counter = 2;
				}

				// update the loading dots
				for (int i = 0; i < counter / 4; i++)
				{
					TextRenderer.draw(g, ".", GameConfig.screenWidth / 2 - 10 + i * 5, GameConfig.screenHeight / 2 + 10, GameConfig.waitFont);
				}

				// check if this is the first pass
				if (counter == 1)
				{
					// start retrieving the scores
					LoaderThread loader = new LoaderThread(this);
					loader.start();
				}

				// check if the score board is ready
				if (scoreboard != null && scoreboard.ready)
				{
					// indicate that the score board is ready
					state = ScorecardScreen;
					counter = 0;
				}

				break;
			}
			case CopyrightScreen:
			{
				break;
			}
			case LevelScreen:
			{	
				// clear the background
				g.setColor(0x000000);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				
				// draw the main background
				drawBackground(g);
				
				// draw the overlay stage transitional screen
				g.drawImage
					(this.view.overlayImage, GameConfig.screenWidth / 2, 110,
					 Graphics.HCENTER | Graphics.TOP);
				// The level number is drawn right-aligned at the centre line under the first
				// overlay. The bonus is drawn under the hint image further down.
				BoardRenderer.drawNumber(g, this.view.digitImages,
					 GameConfig.screenWidth / 2, 125, this.model.level,
										 9, Graphics.RIGHT | Graphics.TOP);
				
				// draw the second overlay image
				g.drawImage
					(this.view.hintImage, GameConfig.screenWidth / 2, 170,
					 Graphics.HCENTER | Graphics.TOP);
				BoardRenderer.drawNumber(g, this.view.digitImages,
					 GameConfig.screenWidth / 2, 185, this.model.bonus, 9,
										 Graphics.RIGHT | Graphics.TOP);
				break;
			}
		}
	}


	public final void keyPressed(int keyCode)
	{
		// determine what input to process based on the current state

		switch (state)
		{
			case CopyrightScreen:
			{
				if (keyCode == gameData.keyFire || keyCode == gameData.keyFire2)
				{
					// show the menu system
					state = GameCanvas.MenuScreen;
					view.overlayImage = null;
				}

				break;
			}
			case ScorecardScreen:
			{

				if (keyCode == gameData.keyFire || keyCode == gameData.keyFire2)
				{
					// show the menu
					state = GameCanvas.MenuScreen;
					menu.setState(0);

					// clear the score board
					scoreboard = null;
				}
				else if (keyCode == scoreboard.config.keyDown || keyCode == scoreboard.config.keyDown2)
				{
					// scroll the score table down
					if (scoreboard.offset < 5)
					{
						scoreboard.offset++;
					}
				}
				else if (keyCode == scoreboard.config.keyUp || keyCode == scoreboard.config.keyUp2)
				{
					// scroll the score table up
					if (scoreboard.offset > 0)
					{
						scoreboard.offset--;
					}
				}
				else if (keyCode == scoreboard.config.keyFire || keyCode == scoreboard.config.keyFire2)
				{
					scoreboard.midlet.screen.menu.setState(0);
					scoreboard.midlet.display.setCurrent(scoreboard.midlet.screen);
				}

				break;
			}
			case LoadingScreen:
			{
				if (keyCode == gameData.keyFire || keyCode == gameData.keyFire2)
				{
					// Fire here either returns to the main menu, when the menu is in state -99, or
					// starts the level again from a fresh model.
					if (menu.state == -99)
					{
						menu.setState(0);
					}
					else
					{
						restartLevel();
					}
				}
				break;
			}
			case ScoreWaitScreen:
			{

				break;
			}
			case IntroScreen:
			{
				if (keyCode == gameData.keyFire || keyCode == gameData.keyFire2)
				{
					// The background loaded here is the one drawBackground and
					// TransitionScreen.paint draw. Any later screen that uses it relies on the
					// player having passed through the intro first.
					view.overlayImage = null;
					view.loadResultImage();
					menu=new GameMenu(this,0);
					
					//load background
					background = GameConfig.loadImage("/mbg");

					// show the menu system
					state = MenuScreen;
				}
				break;
			}
			case MenuScreen:
			{
				menu.handleKey(keyCode);
				break;
			}
			case GameScreen:
			{
				if (keyCode == gameData.menuKeyA || keyCode == gameData.menuKeyB)
				{
					// In net mode with the model's menu open (menuState 1), the menu key only
					// closes it and frees the room images. Otherwise it toggles paused and opens
					// the game menu in state 99, creating the menu if the intro never made one.
					if (model.controlMode == PuzzleGame.MODE_NET &&
						model.menuState == 1)
					{
						model.menuState = -1;
						view.releaseRoomImages();
					}
					else
					{
						paused = !paused;
						if (menu == null)
						{
							menu=new GameMenu(this,99);
						}
						else
						{
							menu.setState(99);
						}
						state = MenuScreen;	
					}
				}
				else if (keyCode == gameData.pauseKeyA || keyCode == gameData.pauseKeyB)
				{
					// The pause key only flips paused and leaves state on GameScreen, so paint
					// shows the pause box.
					paused = !paused;
				}
				else
				{
					playScreen.handleKey(keyCode);
				}
				break;
			}

			case ShowHScreen:
			{

				break;
			}
			case CountryScreen:
			{
				countryPicker.handleKey(keyCode);

				break;
			}
			case LevelScreen:
			{
				if (keyCode == gameData.keyFire || keyCode == gameData.keyFire2)
				{
					// The bonus shown on this screen is carried into levelScore before menu state
					// 7 takes over. Dropping both overlay images frees them once they are no
					// longer drawn.
					levelScore = model.bonus;
					System.out.println("GameCanvas levelScore = " +
									   levelScore);

					menu.setState(7);
					view.overlayImage = null;
					view.hintImage = null;
				}

				break;
			}
		}// end switch
	}


	// key release events are reported here
	public final void keyReleased(int keyValue)
	{
		// determine what input to process based on the current state
		switch (state)
		{
			case GameCanvas.GameScreen:
				// Releasing any key during play zeroes the model's input direction, so held
				// movement stops.
				playScreen.clearInput();
				break;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	public final void drawBackground(Graphics graphics)
	{
		// Draws a 205-pixel-wide gold frame centred horizontally from y = 80, two outlines thick,
		// then fills its inside black at an inset of 2. For a 240-pixel screen the frame starts at
		// x = 17.
		graphics.drawImage
			(background, 0, 0, Graphics.LEFT | Graphics.TOP);
		graphics.setColor(0xddc12e);
		graphics.drawRect((GameConfig.screenWidth - 205) / 2,
						  80, 205 + 0, 200 + 2);
		graphics.drawRect(((GameConfig.screenWidth - 205) / 2) + 1, 81, 203,
						  200);
		graphics.setColor(0x000000);
		graphics.fillRect(((GameConfig.screenWidth - 205) / 2) + 2,
						  82, 201, 198);
	}
	
	/**
	 * Text is chosen only while on the menu screen, by menuState; other menu states show nothing.
	 * menuState 7 wraps at a fixed width of 20 instead of lineLength. levelScore is set to index
	 * in every case.
	 */
	final void showHelp(int menuState, int index, int lineLength)
	{
		switch (this.state)
		{
		case MenuScreen:
    		switch (menuState)
			{
			case 1:
				if (index == 0)
				{
					GameConfig.panel.showText
						("Daisy the Cow leads a typical bovine lifestyle soaking in the sun," +
						 " munching cud and farting. Yes,farting!!." +
						 "That seemingly innocent cow is actually releasing toxic methane " +
						 "vapours, quietly responsible for an", lineLength);
				}
				else if (index == 1)
				{
					GameConfig.panel.showText
						("Daisy the Cow leads a typical bovine lifestyle soaking in the sun," +
						 " munching cud and farting. Yes,farting!!." +
						 "That seemingly innocent cow is actually releasing toxic methane " +
						 "vapours, quietly responsible for an", lineLength);
				}
				break;
			case 5:
				GameConfig.panel.showText
					("Did you know that Blowfish is a fatal delicacy? Now experience " +
					 "the same heart pounding but  yet deliciously prepared menu of games " +
					 " @www.gamestudio.example. What r u waiting " +
					 " for? Get Hooked!", lineLength);
				
				break;
			case 4:
				GameConfig.panel.showText("Retrieval of Global Scorecard " +
											 "depends on carrier network and " +
											 "handset compatibility", lineLength);
				
				break;	 
			case 7:
				GameConfig.panel.showText("Submit your score to compete with" +
											 " gamers all around the globe. " +
											 "(This feature will depend on " +
											 "carrier networks and handset " +
											 "compatibility)", 20);

				break;
			case 211:
				GameConfig.panel.showText("The game ends when the timer bar " +
											 "at the bottom runs out. Each " +
											 "successful move adds some time " +
											 "to the bar. Fill up the bar to " +
											 "move to the next level.", lineLength);
				
				break;
			case 212:
				GameConfig.panel.showText("Fill up the progress bar at the " +
											 "bottom to move to the next " +
											 "level. Collect points along " +
											 "the way that can be used to " +
											 "purchase items for your city. " +
											 "Build up your city and be " +
											 "crowned a real estate mogul. " +
											 "Play until no more combinations " +
											 "are possible.", lineLength);
				
				break;
			}
		}
		
		this.levelScore = index;
	}

}
