/*
 * Runs one play session on the canvas: it resets the model, draws the board over the menu
 * background and forwards keys to the model. Each frame, tick either updates the model or, once
 * the game state drops to 0 or below, times a closing sequence with the canvas counter. That
 * sequence ends on the level screen.
 */
package game;

import javax.microedition.lcdui.Graphics;

import board.PuzzleGame;
import engine.GameConfig;

final class TransitionScreen
{
	private final GameCanvas canvas;
	
	TransitionScreen(GameCanvas canvas)
	{
		this.canvas = canvas;
		reset();
		canvas.view.loadImages();
	}

	final void reset()
	{
		canvas.model.startGame();
	}

	final void paint(Graphics graphics)
	{
		graphics.drawImage
			(canvas.background, 0, 0, Graphics.LEFT | Graphics.TOP);
		canvas.view.paint(graphics);
	}

	final void handleKey(int keyValue)
	{
		canvas.model.handleKey(keyValue);
	}

	final void tick()
	{
		// With no live game, counter frames pace the close. At 5, a mode-specific overlay is
		// loaded and gameState is set to -2. At 50, state becomes LevelScreen, after which paint
		// no longer calls tick, so the switch runs once.
		if (canvas.model.gameState > 0)
		{
			canvas.model.update();
		}
		else
		{
			canvas.counter++;
			if (canvas.counter < 50)
			{
				if (canvas.counter == 5)
				{
					canvas.view.overlayImage = null;
					
					switch (canvas.model.controlMode)
					{
					case PuzzleGame.MODE_NORMAL:
						canvas.view.overlayImage =
							GameConfig.loadImage("/tgo");
						break;							
					case PuzzleGame.MODE_NET:
						canvas.view.overlayImage =
							GameConfig.loadImage("/mgo");
						break;
					}
					canvas.model.gameState = -2;
				}
			}
			else
			{
				canvas.state = GameCanvas.LevelScreen;
				canvas.view.overlayImage = null;
				canvas.view.overlayImage =
					GameConfig.loadImage("/t_l");
				canvas.view.hintImage = null;
				canvas.view.hintImage =
					GameConfig.loadImage("/t_s");
			}
		}
	}

	final void clearInput()
	{
		canvas.model.inputDirection = 0;
	}
}
